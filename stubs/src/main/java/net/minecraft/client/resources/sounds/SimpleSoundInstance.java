package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** Stand-in for Minecraft's SimpleSoundInstance: a sound event played once, in the world or in the UI. */
public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final SoundSource source;
    private final float volume, pitch;
    private final double x, y, z;
    private final boolean relative;

    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random,
                               double x, double y, double z) {
        // The random source is dropped here, unlike Minecraft, which keeps it to pick among the
        // sound event's variants when the sound is played.
        this(sound, source, volume, pitch, x, y, z, false);
    }

    private SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y, double z,
                                boolean relative) {
        this.sound = sound;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    /** A UI sound (a click, a page turn) at a quarter volume. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, SoundSource.MASTER, 0.25f, pitch, 0, 0, 0, true);
    }

    @Override public ResourceLocation getLocation() { return sound.getLocation(); }
    @Override public SoundSource getSource() { return source; }
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getZ() { return z; }
    @Override public boolean isRelative() { return relative; }

    @Override public String toString() {
        return "Sound[" + getLocation() + " " + source + " v" + volume + " p" + pitch
                + (relative ? " ui" : String.format(" @ %.2f, %.2f, %.2f", x, y, z)) + "]";
    }
}
