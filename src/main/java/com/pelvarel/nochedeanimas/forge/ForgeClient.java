/*
 * Bridges the shared client code to Forge's client events. Setup and the renderer and particle
 * registration listeners go on the mod bus, while the per-tick callback goes on the global Forge
 * bus. Each registration listener hands AnimasClient a short-lived Registrar that forwards only
 * the calls its own event can serve and ignores the rest. This lets the same shared registration
 * code run against both events.
 */
package com.pelvarel.nochedeanimas.forge;

import com.pelvarel.nochedeanimas.client.AnimasClient;

import java.util.function.Function;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only wiring for Forge; this class is never loaded on a dedicated server. */
final class ForgeClient {
    private ForgeClient() {}

    static void init(IEventBus modBus) {
        // enqueueWork defers client init to the main thread rather than running it on the parallel
        // setup worker.
        modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(AnimasClient::init));
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e) -> {
            // ClientTickEvent fires in both START and END phases, so checking for END makes
            // clientTick run once per tick, after the game's own tick work.
            if (e.phase == TickEvent.Phase.END) AnimasClient.clientTick();
        });
        // Renderer-phase adapter: block entity and entity renderers go straight to the event,
        // while particle and render-layer calls are no-ops here.
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) ->
                AnimasClient.registerRenderers(new AnimasClient.Registrar() {
                    @Override public <T extends BlockEntity> void blockEntityRenderer(BlockEntityType<T> type,
                                                                                      BlockEntityRendererProvider<T> p) { e.registerBlockEntityRenderer(type, p); }
                    @Override public <T extends Entity> void entityRenderer(EntityType<T> type,
                                                                            EntityRendererProvider<T> p) { e.registerEntityRenderer(type, p); }
                    @Override public <T extends ParticleOptions> void particle(ParticleType<T> type,
                                                                               Function<SpriteSet, ParticleProvider<T>> p) {}
                    @Override public void renderLayer(Block block, RenderType renderType) {}
                }));
        // Particle-phase adapter: only particle providers are forwarded, and every other call is
        // dropped.
        modBus.addListener((RegisterParticleProvidersEvent e) ->
                AnimasClient.registerParticles(new AnimasClient.Registrar() {
                    @Override public <T extends BlockEntity> void blockEntityRenderer(BlockEntityType<T> type,
                                                                                      BlockEntityRendererProvider<T> p) {}
                    @Override public <T extends Entity> void entityRenderer(EntityType<T> type,
                                                                            EntityRendererProvider<T> p) {}
                    @Override public <T extends ParticleOptions> void particle(ParticleType<T> type,
                                                                               Function<SpriteSet, ParticleProvider<T>> p) {
                        // p::apply adapts the shared factory to Forge's sprite-set provider
                        // callback, which passes in the particle's SpriteSet.
                        e.registerSpriteSet(type, p::apply);
                    }
                    @Override public void renderLayer(Block block, RenderType renderType) {}
                }));
    }
}
