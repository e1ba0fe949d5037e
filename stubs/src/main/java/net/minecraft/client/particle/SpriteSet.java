package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft's SpriteSet: a particle type's sprites, in the order its sprite list names them. */
public interface SpriteSet {
    /** The sprite for a point of a lifetime: index age * (count - 1) / lifetime. */
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);
}
