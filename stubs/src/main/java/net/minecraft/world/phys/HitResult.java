package net.minecraft.world.phys;

/** Stand-in for Minecraft's HitResult: where a look or click lands. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() { return location; }
}
