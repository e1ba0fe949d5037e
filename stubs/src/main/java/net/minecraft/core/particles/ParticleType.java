package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Stand-in for Minecraft's ParticleType: how a particle's options are coded. */
public abstract class ParticleType<T extends ParticleOptions> {
    /** @param overrideLimiter whether the particles ignore the client's particle limit */
    protected ParticleType(boolean overrideLimiter) {}
    public abstract MapCodec<T> codec();

    public abstract StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();
}
