/*
 * The provider handed to factories offers only SpriteSet's two get methods, unlike Fabric's, which
 * also gives the atlas and the sprite list.
 */
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

/** Stand-in for Fabric API's ParticleFactoryRegistry: hands particle factories on to the client's particle engine. */
public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();

    private ParticleFactoryRegistry() {}

    public static ParticleFactoryRegistry getInstance() { return INSTANCE; }

    /** Registers a factory that is given the type's sprites; the client must exist. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        Minecraft.getInstance().particleEngine.register(type, sprites -> factory.create(fabric(sprites)));
    }

    private static FabricSpriteProvider fabric(SpriteSet sprites) {
        return new FabricSpriteProvider() {
            @Override public TextureAtlasSprite get(int age, int lifetime) { return sprites.get(age, lifetime); }
            @Override public TextureAtlasSprite get(RandomSource random) { return sprites.get(random); }
        };
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(FabricSpriteProvider sprites);
    }
}
