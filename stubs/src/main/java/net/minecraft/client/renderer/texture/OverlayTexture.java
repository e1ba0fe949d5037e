package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft's OverlayTexture: packed overlay values (u | v << 16). */
public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {}
}
