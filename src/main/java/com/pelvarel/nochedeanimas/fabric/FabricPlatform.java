/*
 * Fabric implementation of the loader abstraction used by common code. Registration writes each
 * object into its built-in registry at once and hands back a supplier of that instance, which is
 * why afterRegistration can run its task immediately. The server tick, player join and
 * flammability hooks are thin adapters onto the matching Fabric events and registry.
 */
package com.pelvarel.nochedeanimas.fabric;

import com.pelvarel.nochedeanimas.compat.V;
import com.pelvarel.nochedeanimas.platform.Platform;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.Registry;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric 1.21.1 implementation of {@link Platform}. Registration happens
 * immediately, so {@link Platform#afterRegistration} runs its task right away.
 */
public final class FabricPlatform implements Platform {

    @Override
    public String loaderName() {
        // A fixed label; it does not query the loader for its actual version.
        return "Fabric 1.21.1";
    }

    @Override
    public <R, T extends R> Supplier<T> register(ResourceKey<Registry<R>> registry,
                                                 String name, Supplier<T> factory) {
        // Resolve the registry key to the actual registry and register the value directly.
        Registry<R> reg = (Registry<R>) BuiltInRegistries.REGISTRY
                .get(registry.location());
        // factory.get is called exactly once, here, so the object is created and registered at the
        // moment register is called, and the returned supplier always yields that same instance.
        T value = Registry.register(reg, V.id(name), factory.get());
        return () -> value;
    }

    @Override
    public void onServerTick(Consumer<MinecraftServer> listener) {
        ServerTickEvents.END_SERVER_TICK.register(listener::accept);
    }

    @Override
    public void onPlayerJoin(Consumer<ServerPlayer> listener) {
        // Of the handler, packet sender and server passed on join, only the handler's player
        // reaches the listener.
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> listener.accept(handler.player));
    }

    @Override
    public void flammable(Block block, int encouragement, int flammability) {
        // Fabric takes the same order as the game: encouragement, then flammability.
        FlammableBlockRegistry.getDefaultInstance().add(block, encouragement, flammability);
    }

    @Override
    public void afterRegistration(Runnable task) {
        task.run();
    }
}
