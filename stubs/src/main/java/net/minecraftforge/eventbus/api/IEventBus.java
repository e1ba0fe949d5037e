package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** Stand-in for Forge's IEventBus: listeners by event type, and posting to them. */
public interface IEventBus {
    /** Adds a listener for the event type of its parameter (a typed lambda or method reference). */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Hands the event to every listener of its class or of a superclass of it, in the order they were added. */
    void post(Event event);
}
