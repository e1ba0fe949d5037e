package net.minecraft.core;

/** Stand-in for Minecraft's HolderLookup: the registries handed to saving and loading. */
public interface HolderLookup {
    interface Provider {
    }
}
