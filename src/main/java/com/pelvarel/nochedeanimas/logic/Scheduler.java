package com.pelvarel.nochedeanimas.logic;

import com.pelvarel.nochedeanimas.Animas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Trabajo aplazado en ticks (server y cliente) + estado de los toggles. La cola del
 * server se reinicia con cada mundo; las tareas cliente se vacían al salir del mundo.
 */
public final class Scheduler {
    private Scheduler() {}

    private record Task(long due, Runnable run) {}

    private static final Queue SERVER = new Queue();
    private static final Queue CLIENT = new Queue();
    private static MinecraftServer current;
    private static final List<Runnable> RESET = new ArrayList<>();

    private static final class Queue {
        final List<Task> tasks = new ArrayList<>();
        long now;
        /**
         * A delay is at least one tick, so a task never runs in the same tick it was added, even
         * with 0 or a negative value.
         */
        void add(int ticks, Runnable r) { tasks.add(new Task(now + Math.max(1, ticks), r)); }
        void tick() {
            now++;
            if (tasks.isEmpty()) return;
            List<Task> due = new ArrayList<>();
            // Due tasks are taken out before any of them runs, so a task that schedules another
            // only changes the list, never the loop; the new task waits for a later tick.
            tasks.removeIf(t -> { if (t.due() <= now) { due.add(t); return true; } return false; });
            for (Task t : due) {
                // A failing task is logged, and the rest of the batch still runs.
                try { t.run().run(); } catch (RuntimeException e) { Animas.LOG.warn("Noche de Ánimas: fallo en una tarea", e); }
            }
        }
    }

    public static long now() { return SERVER.now; }

    // limpiar estado al cambiar de mundo
    public static void onReset(Runnable r) { RESET.add(r); }

    public static void later(int ticks, Runnable run) { SERVER.add(ticks, run); }

    public static void at(Level level, int ticks, Runnable run) {
        // A zero or negative delay runs the task immediately on the calling thread, unlike
        // later(), which always waits at least one tick.
        if (ticks <= 0) run.run();
        else if (level.isClientSide) CLIENT.add(ticks, run);
        else SERVER.add(ticks, run);
    }

    public static void tick(MinecraftServer server) {
        // A new server instance means a new world, so pending tasks, toggle state and registered
        // resets are cleared. The tick counter is not reset and keeps growing.
        if (server != current) {
            current = server;
            SERVER.tasks.clear();
            LAST_FIRED.clear();
            ANIMATING.clear();
            RESET.forEach(Runnable::run);
        }
        SERVER.tick();
    }

    public static void clientTick(boolean inWorld) {
        if (!inWorld) { CLIENT.tasks.clear(); return; }
        CLIENT.tick();
    }

    // ===== estado de los toggles ==============================================

    /** Último tick (server) en que cada toggle disparó, para el cooldown. */
    public static final Map<String, Long> LAST_FIRED = new HashMap<>();
    /** Toggles con animación en curso. */
    public static final Set<String> ANIMATING = new HashSet<>();

    /** Cooldown de toggle: true si pasó `ticks` desde la última vez para esta clave. */
    public static boolean cooldown(String key, int ticks) {
        // With no previous fire, the far-past default makes the first call always succeed.
        long last = LAST_FIRED.getOrDefault(key, -1_000_000_000L);
        // Only a successful call records the tick, so refused calls do not extend the wait.
        if (now() - last < ticks) return false;
        LAST_FIRED.put(key, now());
        return true;
    }
}
