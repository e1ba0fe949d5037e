/*
 * Particle options for the mod's FX particle type, carrying an effect id plus colour, size and
 * spread overrides. CODEC decodes them from map data and sets any missing override to -1.
 * STREAM_CODEC sends them over the network through write and read, which must keep the same field
 * order. The nested Type ties both codecs to the particle type that getType returns.
 */
package com.pelvarel.nochedeanimas.compat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.pelvarel.nochedeanimas.Content;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/// Particle options: effect id plus color, size and spread overrides.
/// Overrides missing from the codec default to -1.
public record FxOptions(String effect, float r, float g, float b, float a,
                        float size, float spread) implements ParticleOptions {

    /**
     * Only effect is required; each of the six floats is optional and decodes to -1 when absent.
     */
    public static final MapCodec<FxOptions> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.fieldOf("effect").forGetter(FxOptions::effect),
            Codec.FLOAT.optionalFieldOf("r", -1f).forGetter(FxOptions::r),
            Codec.FLOAT.optionalFieldOf("g", -1f).forGetter(FxOptions::g),
            Codec.FLOAT.optionalFieldOf("b", -1f).forGetter(FxOptions::b),
            Codec.FLOAT.optionalFieldOf("a", -1f).forGetter(FxOptions::a),
            Codec.FLOAT.optionalFieldOf("size", -1f).forGetter(FxOptions::size),
            Codec.FLOAT.optionalFieldOf("spread", -1f).forGetter(FxOptions::spread))
            .apply(i, FxOptions::new));

    /**
     * Sends both directions through write and read below.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FxOptions> STREAM_CODEC =
            StreamCodec.of((buf, o) -> o.write(buf), buf -> read(buf));

    /**
     * Reads a UTF string and then six floats in record order (r, g, b, a, size, spread); it must
     * mirror write exactly, or every field after a mismatch shifts.
     */
    public static FxOptions read(FriendlyByteBuf buf) {
        return new FxOptions(buf.readUtf(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat());
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(effect);
        buf.writeFloat(r);
        buf.writeFloat(g);
        buf.writeFloat(b);
        buf.writeFloat(a);
        buf.writeFloat(size);
        buf.writeFloat(spread);
    }

    @Override
    public ParticleType<?> getType() {
        // Looks up the particle type through Content.FX on each call.
        return Content.FX.get();
    }

    /**
     * Particle type whose codec methods return the shared static codecs above.
     */
    public static final class Type extends ParticleType<FxOptions> {

        public Type() {
            super(false);
        }

        @Override
        public MapCodec<FxOptions> codec() {
            return FxOptions.CODEC;
        }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, FxOptions> streamCodec() {
            return FxOptions.STREAM_CODEC;
        }
    }
}
