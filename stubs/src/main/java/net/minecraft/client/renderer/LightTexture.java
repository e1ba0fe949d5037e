package net.minecraft.client.renderer;

/** Stand-in for Minecraft's LightTexture: packed light values (block light << 4 | sky light << 20). */
public final class LightTexture {
    public static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    private LightTexture() {}
}
