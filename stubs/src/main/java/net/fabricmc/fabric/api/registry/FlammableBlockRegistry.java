package net.fabricmc.fabric.api.registry;

import net.minecraft.world.level.block.Block;

import java.util.IdentityHashMap;
import java.util.Map;

/** Stand-in for Fabric API's FlammableBlockRegistry: how readily each block burns and spreads fire. */
public final class FlammableBlockRegistry {
    private static final FlammableBlockRegistry DEFAULT = new FlammableBlockRegistry();
    private final Map<Block, Entry> entries = new IdentityHashMap<>();

    private FlammableBlockRegistry() {}

    public static FlammableBlockRegistry getDefaultInstance() { return DEFAULT; }

    public void add(Block block, int burn, int spread) {
        entries.put(block, new Entry(burn, spread));
    }

    /** The block's values, or null if it was never added. */
    public Entry get(Block block) { return entries.get(block); }

    public record Entry(int burn, int spread) {}
}
