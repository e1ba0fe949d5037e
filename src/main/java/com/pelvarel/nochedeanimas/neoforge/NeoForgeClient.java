/*
 * Connects NeoForge client events to AnimasClient. Setup work is queued through the setup event,
 * and each post-client-tick is forwarded to `clientTick`. Two Registrar adapters pass renderer and
 * particle registrations on to the matching NeoForge event. Each adapter implements only the calls
 * its event can handle and leaves the rest empty, so those calls do nothing there. Neither adapter
 * handles render layers.
 */
package com.pelvarel.nochedeanimas.neoforge;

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
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Eventos de cliente del loader: lo declarativo se hace en AnimasClient. */
final class NeoForgeClient {
    private NeoForgeClient() {}

    static void init(IEventBus modBus) {
        // `enqueueWork` defers AnimasClient.init to the main thread instead of the parallel setup
        // thread.
        modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(AnimasClient::init));
        // The tick listener goes on the game event bus, not the mod bus.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> AnimasClient.clientTick());

        // In this adapter only block-entity and entity renderers reach the event.
        modBus.addListener((EntityRenderersEvent.RegisterRenderers r) -> AnimasClient.registerRenderers(new AnimasClient.Registrar() {
            @Override public <T extends BlockEntity> void blockEntityRenderer(BlockEntityType<T> t, BlockEntityRendererProvider<T> p) { r.registerBlockEntityRenderer(t, p); }
            @Override public <T extends Entity> void entityRenderer(EntityType<T> t, EntityRendererProvider<T> p) { r.registerEntityRenderer(t, p); }
            @Override public <T extends ParticleOptions> void particle(ParticleType<T> t, Function<SpriteSet, ParticleProvider<T>> p) {}
            @Override public void renderLayer(Block b, RenderType l) {}
        }));

        modBus.addListener((RegisterParticleProvidersEvent r) -> AnimasClient.registerParticles(new AnimasClient.Registrar() {
            @Override public <T extends BlockEntity> void blockEntityRenderer(BlockEntityType<T> t, BlockEntityRendererProvider<T> p) {}
            @Override public <T extends Entity> void entityRenderer(EntityType<T> t, EntityRendererProvider<T> p) {}
            @Override public <T extends ParticleOptions> void particle(ParticleType<T> t, Function<SpriteSet, ParticleProvider<T>> p) {
                // `registerSpriteSet` expects a SpriteSet-to-provider function, and `p::apply`
                // adapts the java.util Function to it.
                r.registerSpriteSet(t, p::apply);
            }
            @Override public void renderLayer(Block b, RenderType l) {}
        }));
    }
}
