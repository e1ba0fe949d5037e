package net.minecraftforge.eventbus.api;

import net.jodah.typetools.TypeResolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Stand-in for Forge's BusBuilder: makes a new, plain event bus. */
public final class BusBuilder {
    private BusBuilder() {}

    public static BusBuilder builder() { return new BusBuilder(); }

    public IEventBus build() { return new Bus(); }

    private static final class Bus implements IEventBus {
        private record Listener(Class<?> type, Consumer<Event> consumer) {}

        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Event> void addListener(Consumer<T> listener) {
            Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
            if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type))
                throw new IllegalArgumentException("Cannot find the event type of listener " + listener);
            listeners.add(new Listener(type, (Consumer<Event>) listener));
        }

        /**
         * Unlike Forge's event bus, this one has no listener priorities or cancellation, and post
         * returns nothing rather than whether the event was cancelled.
         */
        @Override
        public void post(Event event) {
            for (Listener l : listeners) if (l.type().isInstance(event)) l.consumer().accept(event);
        }
    }
}
