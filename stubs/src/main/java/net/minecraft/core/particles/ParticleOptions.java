package net.minecraft.core.particles;

/** Stand-in for Minecraft's ParticleOptions: a particle type with its parameters. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
