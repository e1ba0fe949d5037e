package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

/**
 * Stand-in for Minecraft's own particles (CritParticle, HeartParticle, ...): one plain sprite
 * particle for every vanilla simple type, which remembers the options it was made for.
 */
public class VanillaParticle extends TextureSheetParticle {
    private final ParticleOptions options;

    public VanillaParticle(ParticleOptions options, ClientLevel level, double x, double y, double z,
                           double dx, double dy, double dz) {
        super(level, x, y, z);
        this.options = options;
        xd = dx;
        yd = dy;
        zd = dz;
    }

    public ParticleOptions options() { return options; }

    @Override public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_OPAQUE; }
}
