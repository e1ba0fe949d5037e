package net.fabricmc.api;

/** Stand-in for Fabric Loader's ModInitializer: a "main" entrypoint, run on both sides. */
public interface ModInitializer {
    void onInitialize();
}
