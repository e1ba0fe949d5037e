package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's SynchedEntityData: an entity's values that the server sends to
 * clients. Changed values are marked dirty until {@link #packDirty()} collects them.
 */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final DataItem<?>[] items;
    private boolean dirty;

    private SynchedEntityData(DataItem<?>[] items) {
        this.items = items;
    }

    /** Ids continue from the superclass's, so each class in a hierarchy gets its own. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.getOrDefault(owner, -1);
        if (id < 0) {
            id = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass())
                if (NEXT_ID.containsKey(c)) { id = NEXT_ID.get(c); break; }
        }
        // No limit applies here, while Minecraft throws once an id passes 254.
        NEXT_ID.put(owner, id + 1);
        return serializer.createAccessor(id);
    }

    public <T> T get(EntityDataAccessor<T> key) { return item(key).value; }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        DataItem<T> i = item(key);
        // A null value throws here, and the owner's onSyncedDataUpdated is never called, unlike
        // Minecraft's set.
        if (!value.equals(i.value)) {
            i.value = value;
            i.dirty = true;
            dirty = true;
        }
    }
    /** The changed values, now no longer dirty; null when nothing changed. */
    public List<DataValue<?>> packDirty() {
        if (!dirty) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> i : items) if (i != null && i.dirty) { i.dirty = false; out.add(i.pack()); }
        dirty = false;
        return out;
    }

    /**
     * This gives an empty list when every value is at its default, while Minecraft returns null
     * then.
     */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> i : items) if (i != null && !i.value.equals(i.initial)) out.add(i.pack());
        return out;
    }

    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) assign(v);
    }

    private <T> void assign(DataValue<T> v) {
        // Minecraft checks the serializer and calls the owner's update callbacks here, and this
        // stub does neither.
        @SuppressWarnings("unchecked") DataItem<T> i = (DataItem<T>) items[v.id()];
        i.value = v.value();
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        DataItem<?> i = key.id() < items.length ? items[key.id()] : null;
        if (i == null) throw new IllegalArgumentException("Unknown data id " + key.id());
        return (DataItem<T>) i;
    }

    public record DataValue<T>(int id, T value) {}

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initial;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initial = value;
            this.value = value;
        }

        DataValue<T> pack() { return new DataValue<>(accessor.id(), value); }
    }

    public static class Builder {
        private final List<DataItem<?>> items = new ArrayList<>();

        public Builder(Object owner) {}

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            while (items.size() <= key.id()) items.add(null);
            if (items.get(key.id()) != null) throw new IllegalArgumentException("Duplicate id value for " + key.id());
            items.set(key.id(), new DataItem<>(key, value));
            return this;
        }

        /**
         * Ids that were never defined stay as null slots, while Minecraft's build throws for them.
         */
        public SynchedEntityData build() { return new SynchedEntityData(items.toArray(new DataItem<?>[0])); }
    }
}
