package net.minecraft.network.protocol.game;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's ClientboundLevelParticlesPacket. The options travel as bytes: the
 * type's id, then what the type's stream codec writes; {@link #getParticle()} reads them back.
 */
public final class ClientboundLevelParticlesPacket implements Packet<ClientGamePacketListener> {
    private final ByteBuf bytes = Unpooled.buffer();
    private final boolean overrideLimiter;
    private final double x, y, z;
    private final float xDist, yDist, zDist, maxSpeed;
    private final int count;

    public ClientboundLevelParticlesPacket(ParticleOptions options, boolean overrideLimiter, double x, double y, double z,
                                           float xDist, float yDist, float zDist, float maxSpeed, int count) {
        this.overrideLimiter = overrideLimiter;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xDist = xDist;
        this.yDist = yDist;
        this.zDist = zDist;
        this.maxSpeed = maxSpeed;
        this.count = count;
        // Encodes the options at once through the type's stream codec; Minecraft keeps the options
        // object itself.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(bytes, RegistryAccess.EMPTY);
        buf.writeUtf(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()).toString());
        write(options.getType(), options, buf);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ParticleOptions> void write(ParticleType<T> type, ParticleOptions o, RegistryFriendlyByteBuf buf) {
        ((StreamCodec<RegistryFriendlyByteBuf, T>) type.streamCodec()).encode(buf, (T) o);
    }

    public ParticleOptions getParticle() {
        // Decodes a fresh value on each call from a duplicate view, so the bytes are never used
        // up; Minecraft returns the stored options.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(bytes.duplicate(), RegistryAccess.EMPTY);
        ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.get(ResourceLocation.parse(buf.readUtf()));
        return type.streamCodec().decode(buf);
    }

    public boolean isOverrideLimiter() { return overrideLimiter; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getXDist() { return xDist; }
    public float getYDist() { return yDist; }
    public float getZDist() { return zDist; }
    public float getMaxSpeed() { return maxSpeed; }
    public int getCount() { return count; }

    @Override public void handle(ClientGamePacketListener h) { h.handleParticleEvent(this); }
}
