/*
 * Implements Platform on NeoForge. Every `register` call is collected into one DeferredRegister
 * per registry key, which AnimasNeoForge later attaches to the mod bus. Server tick and login
 * listeners go on the game bus. The after-registration tasks need `modBus` to be set first.
 */
package com.pelvarel.nochedeanimas.neoforge;

import com.pelvarel.nochedeanimas.platform.Platform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Árbol de registros de NeoForge + eventos del servidor. Cada registro declarativo se
 *  acumula en su DeferredRegister; el loader lo materializa en el mod bus. */
public final class NeoForgePlatform implements Platform {
    /**
     * The linked map keeps the registers in the order their registries were first used.
     */
    static final Map<ResourceKey<?>, DeferredRegister<?>> REGISTERS = new LinkedHashMap<>();
    /** Set en el constructor de AnimasNeoForge. */
    static IEventBus modBus;

    @Override public String loaderName() { return "NeoForge 1.21.1"; }

    @SuppressWarnings("unchecked")
    @Override public <R, T extends R> Supplier<T> register(ResourceKey<Registry<R>> registry, String name, Supplier<T> factory) {
        // The register for a registry is created the first time that registry is seen, under the
        // "nochedeanimas" namespace. The unchecked cast holds because each key maps to a register
        // built for that same registry.
        DeferredRegister<R> reg = (DeferredRegister<R>) REGISTERS.computeIfAbsent(
                registry, k -> DeferredRegister.create(registry, "nochedeanimas"));
        return reg.register(name, factory);
    }

    @Override public void onServerTick(Consumer<MinecraftServer> listener) {
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> listener.accept(e.getServer()));
    }

    @Override public void onPlayerJoin(Consumer<ServerPlayer> listener) {
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            // Only server-side players are forwarded to the listener.
            if (e.getEntity() instanceof ServerPlayer p) listener.accept(p);
        });
    }

    @Override public void afterRegistration(Runnable task) {
        // Reads `modBus`, so it fails if called before the AnimasNeoForge constructor sets it. The
        // task runs queued during common setup.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(task));
    }
}
