package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's EntityDimensions: width, height and eye height in blocks. */
public record EntityDimensions(float width, float height, float eyeHeight) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85f);
    }

    public EntityDimensions withEyeHeight(float eye) { return new EntityDimensions(width, height, eye); }

    /** The box standing on (x, y, z), centred horizontally. */
    public AABB makeBoundingBox(double x, double y, double z) {
        double w = width / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }
}
