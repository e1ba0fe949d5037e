package com.pelvarel.nochedeanimas.compat.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;

/** Client-side calls in their 1.21.1 form. */
public final class VClient {
    private VClient() {
    }

    /** One vertex of an entity quad: white, with overlay, light and normal. */
    public static void entityVertex(VertexConsumer c, float x, float y, float z, float u, float v,
            int overlay, int light, float nx, float ny, float nz) {
        // The colour is fixed to opaque white, so the texture shows untinted. Only overlay, light
        // and normal vary per call.
        c.addVertex(x, y, z).setColor(1f, 1f, 1f, 1f).setUv(u, v).setOverlay(overlay).setLight(light)
                .setNormal(nx, ny, nz);
    }

    /** One vertex of a particle quad. */
    public static void vertex(VertexConsumer c, float x, float y, float z, float u, float v,
            float r, float g, float b, float a, int light) {
        // Particle vertices have no overlay and no normal, unlike entityVertex. Colour and alpha
        // come from the caller.
        c.addVertex(x, y, z).setUv(u, v).setColor(r, g, b, a).setLight(light);
    }

    /** Atlas u of a 0..1 position within the sprite. */
    public static float u(TextureAtlasSprite s, float f) {
        return s.getU(f);
    }

    /**
     * The v counterpart of u: the atlas v of a 0..1 position within the sprite.
     */
    public static float v(TextureAtlasSprite s, float f) {
        return s.getV(f);
    }

    /** Draws with additive blending, then puts the default blending back. */
    public static void additive(VertexConsumer buffer, Consumer<VertexConsumer> draw) {
        RenderSystem.enableBlend();
        // SRC_ALPHA, ONE adds the source colour, scaled by its alpha, onto what is already drawn.
        // Overlapping quads therefore brighten, and alpha 0 adds nothing.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        draw.accept(buffer);
        // Only the blend function is reset here; blending itself stays enabled.
        RenderSystem.defaultBlendFunc();
    }

    /** A new creative, peaceful, flat test world, which the client then joins. */
    public static void createTestWorld(Minecraft mc, String name) {
        // The arguments are: the name, creative mode, not hardcore, peaceful, commands allowed,
        // and fresh default game rules.
        LevelSettings settings = new LevelSettings(name, GameType.CREATIVE, false, Difficulty.PEACEFUL, true,
                new GameRules());
        // The world uses seed 0, with no structures and no bonus chest. The same name serves as
        // the folder and the display name.
        mc.createWorldOpenFlows().createFreshLevel(name, settings, new WorldOptions(0L, false, false));
    }

    /** A screen whose subclasses draw in {@link #draw} and scroll in {@link #scrolled}. */
    public abstract static class VScreen extends Screen {
        protected VScreen(Component title) {
            super(title);
        }

        protected abstract void draw(GuiGraphics g, int mouseX, int mouseY, float partial);

        /** @param amount wheel movement, positive upwards */
        protected abstract boolean scrolled(double mouseX, double mouseY, double amount);

        @Override
        public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
            draw(g, mouseX, mouseY, partial);
            // The subclass draws first, so the widgets drawn by super.render land on top of it.
            super.render(g, mouseX, mouseY, partial);
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
            // Horizontal scrolling is dropped; subclasses only ever see the vertical amount.
            return scrolled(mouseX, mouseY, scrollY);
        }
    }
}
