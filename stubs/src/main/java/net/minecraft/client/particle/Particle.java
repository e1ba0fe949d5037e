package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.List;

/**
 * Stand-in for Minecraft's Particle: a short-lived point with motion, gravity, friction and, when
 * it has physics, collision with blocks. It lives {@code lifetime} ticks.
 */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected int age;
    /**
     * Fixed here; Minecraft picks a random lifetime per particle.
     */
    protected int lifetime = 20;
    protected float gravity;
    protected float friction = 0.98f;
    protected float bbWidth = 0.2f, bbHeight = 0.2f;
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1;
    private AABB bb;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    /** Ages, then falls by its gravity, moves and slows by its friction; gone after its lifetime. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    /** Moves by up to (dx, dy, dz): with physics, as far as blocks let it. */
    public void move(double dx, double dy, double dz) {
        double wantY = dy;
        // Minecraft also skips collision past a speed cap, freezes the particle once its fall is
        // blocked and zeroes blocked sideways motion; not here.
        if (hasPhysics && (dx != 0 || dy != 0 || dz != 0)) {
            Vec3 got = Entity.collideBoundingBox(null, new Vec3(dx, dy, dz), getBoundingBox(), level, List.of());
            dx = got.x;
            dy = got.y;
            dz = got.z;
        }
        if (dx != 0 || dy != 0 || dz != 0) {
            setBoundingBox(getBoundingBox().move(dx, dy, dz));
            setLocationFromBoundingbox();
        }
        onGround = wantY != dy && wantY < 0;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = bbWidth / 2;
        bb = new AABB(x - w, y, z - w, x + w, y + bbHeight, z + w);
    }

    protected void setSize(float width, float height) {
        bbWidth = width;
        bbHeight = height;
        setPos(x, y, z);
    }

    public AABB getBoundingBox() { return bb; }

    public void setBoundingBox(AABB box) { bb = box; }

    /** Puts the position at the bottom centre of the bounding box. */
    protected void setLocationFromBoundingbox() {
        x = (bb.minX + bb.maxX) / 2;
        y = bb.minY;
        z = (bb.minZ + bb.maxZ) / 2;
    }

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }

    /**
     * The packed light it is drawn with. The stand-in world has no light engine: open sky (15) and,
     * as block light, the light the block it is in gives off.
     */
    protected int getLightColor(float partialTick) {
        int block = level.getBlockState(BlockPos.containing(x, y, z)).getLightEmission();
        return 15 << 20 | block << 4;
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    @Override public String toString() {
        return getClass().getSimpleName() + String.format("[%.2f, %.2f, %.2f age %d/%d]", x, y, z, age, lifetime);
    }
}
