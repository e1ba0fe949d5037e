package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager.DestFactor;
import com.mojang.blaze3d.platform.GlStateManager.SourceFactor;

/**
 * Stand-in for Minecraft's RenderSystem: the blend state, kept where a run can read it
 * ({@link #isBlendEnabled}, {@link #blendSource}, {@link #blendDest}).
 */
public final class RenderSystem {
    private static boolean blend;
    private static SourceFactor src = SourceFactor.ONE;
    private static DestFactor dst = DestFactor.ZERO;

    private RenderSystem() {}

    /**
     * Skips Minecraft's render-thread assertion and only records the flag.
     */
    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void defaultBlendFunc() { blendFunc(SourceFactor.SRC_ALPHA, DestFactor.ONE_MINUS_SRC_ALPHA); }

    public static void blendFunc(SourceFactor source, DestFactor dest) {
        src = source;
        dst = dest;
    }

    public static boolean isBlendEnabled() { return blend; }
    public static SourceFactor blendSource() { return src; }
    public static DestFactor blendDest() { return dst; }
}
