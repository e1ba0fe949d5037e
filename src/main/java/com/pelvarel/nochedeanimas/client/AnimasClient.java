package com.pelvarel.nochedeanimas.client;

import com.pelvarel.nochedeanimas.Animas;
import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.block.BlockSpec;
import com.pelvarel.nochedeanimas.client.figure.FigureRenderer;
import com.pelvarel.nochedeanimas.client.fx.FxParticle;
import com.pelvarel.nochedeanimas.entity.FigureEntity;
import com.pelvarel.nochedeanimas.logic.Scheduler;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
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

/**
 * All client-only wiring. Renderer/particle/layer registration is driven through the
 * {@link Registrar} interface, so this body never touches loader API directly.
 */
public final class AnimasClient {
    private AnimasClient() {}

    /** Static client wiring. */
    public static void init() {
        // Opening the guide screen is set here because it uses Minecraft, which exists only on the
        // client.
        Animas.openGuide = () -> Minecraft.getInstance().setScreen(new GuideScreen());
    }

    /** Per-client-tick work (scheduler reset + dev tour). */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Passing false clears scheduler state when no level is loaded, so nothing carries
            // over between worlds.
            Scheduler.clientTick(false); // drop logic state when disconnected
        } else if (!mc.isPaused()) {
            // While the game is paused the scheduler is not ticked, so timed logic freezes with
            // the game.
            Scheduler.clientTick(true);
        }
        // DevTour ticks on every client tick, whether or not a level is loaded or the game is
        // paused.
        DevTour.clientTick();
    }

    /** Register block-entity and entity renderers. */
    public static void registerRenderers(Registrar registrar) {
        registrar.blockEntityRenderer(Content.BLOCK_ENTITY.get(), AnimRenderer::new);
        // Every figure type shares FigureRenderer.
        for (Supplier<EntityType<FigureEntity>> entry : Content.FIGURES.values()) {
            registrar.entityRenderer(entry.get(), FigureRenderer::new);
        }
    }

    /** Register particle providers. */
    public static void registerParticles(Registrar registrar) {
        registrar.particle(Content.FX.get(), FxParticle::provider);
    }

    /** Assign render layers to the authored blocks. */
    public static void registerLayers(Registrar registrar) {
        for (Map.Entry<String, BlockSpec> e : Content.SPECS.entrySet()) {
            String layer = e.getValue().render;
            if ("solid".equals(layer)) {
                // Blocks marked solid are skipped; any value other than "translucent" gets
                // cutoutMipped.
                continue; // default is solid/opaque
            }
            // Every key in SPECS needs a matching entry in BLOCKS, otherwise this lookup fails.
            registrar.renderLayer(Content.BLOCKS.get(e.getKey()).get(),
                    "translucent".equals(layer) ? RenderType.translucent() : RenderType.cutoutMipped());
        }
    }

    /**
     * The client registration API for renderers, particles and render layers, so
     * {@link AnimasClient}'s registration logic stays shared.
     */
    public interface Registrar {
        <T extends BlockEntity> void blockEntityRenderer(BlockEntityType<T> type, BlockEntityRendererProvider<T> provider);

        <T extends Entity> void entityRenderer(EntityType<T> type, EntityRendererProvider<T> provider);

        <T extends ParticleOptions> void particle(ParticleType<T> type, Function<SpriteSet, ParticleProvider<T>> provider);

        /**
         * Implementations supply the actual registration for each loader; this class only decides
         * what gets registered.
         */
        void renderLayer(Block block, RenderType layer);
    }
}
