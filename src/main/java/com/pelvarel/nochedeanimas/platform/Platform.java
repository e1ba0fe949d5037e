package com.pelvarel.nochedeanimas.platform;

import java.util.ServiceLoader;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

/**
 * Abstracción de plataforma: la implementación se obtiene mediante ServiceLoader.
 * core nunca importa clases de loader; solo usa esta interfaz.
 */
public interface Platform {

    /**
     * Resolved once when the interface is first initialized; if no implementation is on the
     * classpath this throws, and class initialization of Platform fails. With several
     * implementations, only the first found by ServiceLoader is used.
     */
    Platform INSTANCE = ServiceLoader.load(Platform.class)
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("Animas: no hay implementación de Platform"));

    /**
     * Always returns the same instance; no lookup is repeated.
     */
    static Platform get() {
        return INSTANCE;
    }

    String loaderName();

    <R, T extends R> Supplier<T> register(ResourceKey<Registry<R>> type, String path, Supplier<T> factory);

    /**
     * The callback receives the running server on each tick.
     */
    void onServerTick(Consumer<MinecraftServer> fn);

    void onPlayerJoin(Consumer<ServerPlayer> fn);

    /** Marca un bloque como inflamable (no-op por defecto, en plataformas sin soporte). */
    default void flammable(Block block, int encouragement, int flammability) {}

    /** Programa una tarea para ejecutarse después de que los registros carguen. */
    void afterRegistration(Runnable fn);
}
