package net.minecraft.core;

/** Stand-in for Minecraft's RegistryAccess: here only the built-in registries exist. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
