/*
 * Forge implementation of the shared Platform interface. Registry entries are queued into one
 * DeferredRegister per registry key, and AnimasForge attaches these to the mod bus after shared
 * init. Tick and login hooks go on the global Forge bus, and post-registration work runs during
 * common setup. modBus must be set before afterRegistration is called.
 */
package com.pelvarel.nochedeanimas.forge;

import com.pelvarel.nochedeanimas.platform.Platform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;

public final class ForgePlatform implements Platform {
    /**
     * Insertion-ordered, so registers are attached to the bus in the order their registries were
     * first used.
     */
    static final Map<ResourceKey<?>, DeferredRegister<?>> REGISTERS = new LinkedHashMap<>();
    static IEventBus modBus;

    @Override public String loaderName() { return "Forge 1.20.1"; }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <R, T extends R> Supplier<T> register(ResourceKey<Registry<R>> registry, String name,
                                                 Supplier<T> factory) {
        // The first call for a registry key creates its register, and later calls reuse it. The
        // cast is unchecked because the map holds mixed value types.
        var reg = (DeferredRegister<R>) REGISTERS.computeIfAbsent(registry,
                k -> DeferredRegister.create(registry, "nochedeanimas"));
        return reg.register(name, factory);
    }

    @Override
    public void onServerTick(Consumer<MinecraftServer> listener) {
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ServerTickEvent e) -> {
            if (e.phase == TickEvent.Phase.END) listener.accept(e.getServer());
        });
    }

    @Override
    public void onPlayerJoin(Consumer<ServerPlayer> listener) {
        MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            var player = e.getEntity();
            // PlayerLoggedInEvent exposes a Player, and only ServerPlayer instances reach the
            // listener.
            if (player instanceof ServerPlayer p) listener.accept(p);
        });
    }

    @Override
    public void afterRegistration(Runnable task) {
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(task));
    }
}
