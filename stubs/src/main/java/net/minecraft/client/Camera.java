package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/**
 * Stand-in for Minecraft's Camera: where the frame is seen from. Its rotation turns camera space
 * (looking along -Z, +Y up) into the world: yaw 0 looks south, 90 west; pitch 90 looks down.
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private float xRot, yRot;

    /** Puts the camera at the entity's eyes, between its last and current place, looking its way. */
    public void setup(Entity entity, float partialTick) {
        // Eye height is the current one, not smoothed between ticks as in Minecraft.
        position = new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight(),
                Mth.lerp(partialTick, entity.zo, entity.getZ()));
        yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        rotation.rotationYXZ((float) Math.toRadians(180 - yRot), (float) Math.toRadians(-xRot), 0);
    }

    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
}
