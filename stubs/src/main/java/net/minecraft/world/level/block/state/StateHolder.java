package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.Property;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's StateHolder: one combination of property values. Every combination is
 * built once by {@link StateDefinition}, so setValue hands back the shared instance.
 */
public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Property<?>, Map<Comparable<?>, S>> neighbours = new HashMap<>();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + this);
        return p.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> p, V value) {
        Map<Comparable<?>, S> row = neighbours.get(p);
        if (row == null) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + this);
        S s = row.get(value);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + this);
        return s;
    }
    void link(Map<Map<Property<?>, Comparable<?>>, S> all) {
        for (Property<?> p : values.keySet()) {
            Map<Comparable<?>, S> row = new HashMap<>();
            for (Object v : p.getPossibleValues()) {
                Map<Property<?>, Comparable<?>> k = new java.util.LinkedHashMap<>(values);
                k.put(p, (Comparable<?>) v);
                row.put((Comparable<?>) v, all.get(k));
            }
            neighbours.put(p, row);
        }
    }

    /**
     * Prints the owner and the raw map, with each key shown as name plus value list; Minecraft
     * prints the owner followed by [name=value,...].
     */
    @Override public String toString() { return owner + "" + values; }
}
