package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Stand-in for NeoForge's setup-event base: listeners queue work with {@link #enqueueWork}, and
 * the loader runs it on the main thread once the event has been posted.
 */
public abstract class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();
    private final List<CompletableFuture<Void>> done = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> f = new CompletableFuture<>();
        work.add(task);
        done.add(f);
        return f;
    }

    /** Runs the queued work in order; called by the loader after the event. */
    public void runEnqueuedWork() {
        for (int i = 0; i < work.size(); i++) {
            work.get(i).run();
            done.get(i).complete(null);
        }
        work.clear();
        done.clear();
    }
}
