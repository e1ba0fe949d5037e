/*
 * Unlike Minecraft's, these enums carry no GL constant and lack the constant-colour factors.
 */
package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's GlStateManager: only its blend factor names. */
public final class GlStateManager {
    private GlStateManager() {}

    public enum SourceFactor { ZERO, ONE, SRC_COLOR, ONE_MINUS_SRC_COLOR, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, DST_ALPHA, ONE_MINUS_DST_ALPHA, DST_COLOR, ONE_MINUS_DST_COLOR }

    public enum DestFactor { ZERO, ONE, SRC_COLOR, ONE_MINUS_SRC_COLOR, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, DST_ALPHA, ONE_MINUS_DST_ALPHA, DST_COLOR, ONE_MINUS_DST_COLOR }
}
