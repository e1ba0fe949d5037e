package com.pelvarel.nochedeanimas.fabric;

import com.pelvarel.nochedeanimas.client.AnimasClient;

import java.util.function.Function;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_4002;
import net.minecraft.class_5614;
import net.minecraft.class_5616;
import net.minecraft.class_5617;
import net.minecraft.class_707;

/**
 * Fabric client entrypoint. Acts as the {@link AnimasClient.Registrar} that
 * forwards renderer, particle and render layer registration to Fabric.
 */
public final class AnimasFabricClient implements ClientModInitializer, AnimasClient.Registrar {

    @Override
    public void onInitializeClient() {
        // Client init runs before any registration so that later steps can rely on its state.
        AnimasClient.init();
        // Passing this makes every renderer, particle and layer registration go through the
        // Fabric-backed methods below.
        AnimasClient.registerRenderers(this);
        AnimasClient.registerParticles(this);
        AnimasClient.registerLayers(this);
        // The client instance is ignored; clientTick runs once at the end of every client tick.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> AnimasClient.clientTick());
    }

    @Override
    public <T extends class_2586> void blockEntityRenderer(class_2591<T> type,
                                                            class_5614<T> provider) {
        // Block entity renderers are registered through the vanilla factory map rather than a
        // Fabric registry.
        class_5616.method_32144(type, provider);
    }

    @Override
    public <T extends class_1297> void entityRenderer(class_1299<T> type,
                                                       class_5617<T> provider) {
        EntityRendererRegistry.register(type, provider);
    }

    @Override
    public <T extends class_2394> void particle(class_2396<T> type,
                                                 Function<class_4002, class_707<T>> provider) {
        // The method reference adapts the shared Function to Fabric's factory interface, which
        // takes the same sprite set argument.
        ParticleFactoryRegistry.getInstance().register(type, provider::apply);
    }

    @Override
    public void renderLayer(class_2248 block, class_1921 type) {
        BlockRenderLayerMap.INSTANCE.putBlock(block, type);
    }
}
