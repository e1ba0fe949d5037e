package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** Stand-in for Minecraft's ParticleTypes: the vanilla particles the mod names. */
public final class ParticleTypes {
    private ParticleTypes() {}

    /**
     * Only these eight particle types are registered by this stub; Minecraft's ParticleTypes
     * registers many more.
     */
    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
    public static final SimpleParticleType ENCHANT = register("enchant");
    public static final SimpleParticleType HEART = register("heart");
    public static final SimpleParticleType SPLASH = register("splash");
    public static final SimpleParticleType SPORE_BLOSSOM_AIR = register("spore_blossom_air");
    public static final SimpleParticleType FALLING_SPORE_BLOSSOM = register("falling_spore_blossom");
    public static final SimpleParticleType POOF = register("poof");

    private static SimpleParticleType register(String id) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, id, new SimpleParticleType(false));
    }

    public static void bootstrap() {}
}
