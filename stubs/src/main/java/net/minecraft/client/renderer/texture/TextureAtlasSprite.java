package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's TextureAtlasSprite: a placeholder sprite, a rectangle (u0, v0)-(u1, v1)
 * of a virtual atlas with no pixels.
 */
public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0, v0, u1, v1;

    public TextureAtlasSprite(ResourceLocation name, float u0, float v0, float u1, float v1) {
        this.contents = new SpriteContents(name);
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    public SpriteContents contents() { return contents; }
    public float getU0() { return u0; }
    public float getU1() { return u1; }
    public float getV0() { return v0; }
    public float getV1() { return v1; }

    /** A point across the sprite, 0..1, as an atlas u. */
    public float getU(float f) { return u0 + (u1 - u0) * f; }

    /** A point down the sprite, 0..1, as an atlas v. */
    public float getV(float f) { return v0 + (v1 - v0) * f; }

    @Override public String toString() { return "TextureAtlasSprite[" + contents.name() + "]"; }
}
