package net.minecraft.client.particle;

import net.minecraft.client.renderer.RenderType;

/** Stand-in for Minecraft's ParticleRenderType: how a particle is drawn, each (but NO_RENDER) into its own buffer. */
public final class ParticleRenderType {
    public static final ParticleRenderType PARTICLE_SHEET_OPAQUE = new ParticleRenderType("PARTICLE_SHEET_OPAQUE");
    public static final ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType("PARTICLE_SHEET_TRANSLUCENT");
    public static final ParticleRenderType PARTICLE_SHEET_LIT = new ParticleRenderType("PARTICLE_SHEET_LIT");
    public static final ParticleRenderType CUSTOM = new ParticleRenderType("CUSTOM");
    public static final ParticleRenderType NO_RENDER = new ParticleRenderType("NO_RENDER");

    private final String name;
    private final RenderType renderType;

    private ParticleRenderType(String name) {
        this.name = name;
        this.renderType = name.equals("NO_RENDER") ? null : new RenderType("particle[" + name + "]");
    }

    /** The buffer's render type its particles are drawn with; null for NO_RENDER. */
    public RenderType renderType() { return renderType; }

    @Override public String toString() { return name; }
}
