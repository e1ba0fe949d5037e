package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's CompoundTag: a map of named values. */
public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public boolean contains(String key) { return tags.containsKey(key); }
    public boolean isEmpty() { return tags.isEmpty(); }

    public void putInt(String key, int v) { tags.put(key, v); }
    public void putLong(String key, long v) { tags.put(key, v); }
    /**
     * Stores a copy of the array, and getIntArray hands back a copy, whereas Minecraft's
     * CompoundTag keeps and returns the same array.
     */
    public void putIntArray(String key, int[] v) { tags.put(key, v.clone()); }

    public int getInt(String key) { return tags.get(key) instanceof Number n ? n.intValue() : 0; }
    public long getLong(String key) { return tags.get(key) instanceof Number n ? n.longValue() : 0L; }
    public int[] getIntArray(String key) { return tags.get(key) instanceof int[] a ? a.clone() : new int[0]; }

    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v instanceof int[] a ? a.clone() : v));
        return c;
    }

    @Override public String toString() { return tags.toString(); }
}
