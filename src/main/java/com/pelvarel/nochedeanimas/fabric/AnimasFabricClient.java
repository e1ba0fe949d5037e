/*
 * Connects the loader-neutral client setup in AnimasClient to Fabric's client APIs. On client
 * initialization it runs AnimasClient.init, then passes itself as the Registrar to the renderer,
 * particle and render layer registration steps, and hooks AnimasClient.clientTick onto the end of
 * every client tick. The four Registrar methods each forward one registration straight to the
 * matching Fabric or vanilla registry without keeping any state of their own.
 */
package com.pelvarel.nochedeanimas.fabric;

import com.pelvarel.nochedeanimas.client.AnimasClient;

import java.util.function.Function;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.Block;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.particle.ParticleProvider;

/**
 * Fabric client entrypoint. Acts as the {@link AnimasClient.Registrar} that
 * forwards renderer, particle and render layer registration to Fabric.
 */
public final class AnimasFabricClient implements ClientModInitializer, AnimasClient.Registrar {

    @Override
    public void onInitializeClient() {
        AnimasClient.init();
        AnimasClient.registerRenderers(this);
        AnimasClient.registerParticles(this);
        AnimasClient.registerLayers(this);
        // Registered after the registration steps; the client instance the event supplies is
        // ignored because clientTick takes no arguments.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> AnimasClient.clientTick());
    }

    @Override
    public <T extends BlockEntity> void blockEntityRenderer(BlockEntityType<T> type,
                                                            BlockEntityRendererProvider<T> provider) {
        // Uses the vanilla BlockEntityRenderers table directly rather than a Fabric registry.
        BlockEntityRenderers.register(type, provider);
    }

    @Override
    public <T extends Entity> void entityRenderer(EntityType<T> type,
                                                       EntityRendererProvider<T> provider) {
        EntityRendererRegistry.register(type, provider);
    }

    @Override
    public <T extends ParticleOptions> void particle(ParticleType<T> type,
                                                 Function<SpriteSet, ParticleProvider<T>> provider) {
        // provider::apply turns the Function into Fabric's pending factory type, so the particle
        // provider is built only once Fabric supplies the sprite set.
        ParticleFactoryRegistry.getInstance().register(type, provider::apply);
    }

    @Override
    public void renderLayer(Block block, RenderType type) {
        BlockRenderLayerMap.INSTANCE.putBlock(block, type);
    }
}
