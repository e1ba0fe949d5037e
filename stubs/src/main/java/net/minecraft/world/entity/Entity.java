package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Minecraft's Entity: position, motion with block collision, synced data, and the
 * hooks the game calls on player actions.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean onGround, noGravity;
    public int tickCount;
    private boolean removed;
    private UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    protected final SynchedEntityData entityData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder b = new SynchedEntityData.Builder(this);
        defineSynchedData(b);
        this.entityData = b.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public SynchedEntityData getEntityData() { return entityData; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getEyeHeight() { return type.getDimensions().eyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float r) { yRot = r; }
    public void setXRot(float r) { xRot = r; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public boolean isNoGravity() { return noGravity; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean b) { onGround = b; }
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB box) { bb = box; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        bb = type.getDimensions().makeBoundingBox(x, y, z);
    }

    /** Places the entity with a rotation, its previous position and rotation too. */
    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        yRot = yRotO = yaw;
        xRot = xRotO = pitch;
    }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    /**
     * Does nothing here. The game's Entity.tick runs baseTick, which handles fire, fluid contact
     * and similar state each tick.
     */
    public void tick() {}

    /**
     * Moves by up to {@code movement}, stopped by block collision shapes; then steps on the block
     * below when on the ground and touches the blocks the box is inside.
     */
    public void move(MoverType type, Vec3 movement) {
        // The mover type is ignored here, and there is no step-up and no block speed factor. So an
        // entity never climbs a slab and soul sand slows nothing, unlike the game's move.
        Vec3 got = collideBoundingBox(this, movement, bb, level, List.of());
        setPos(x + got.x, y + got.y, z + got.z);
        boolean vertical = Math.abs(got.y - movement.y) > 1e-7;
        onGround = vertical && movement.y < 0;
        if (Math.abs(got.x - movement.x) > 1e-7) deltaMovement = new Vec3(0, deltaMovement.y, deltaMovement.z);
        if (Math.abs(got.z - movement.z) > 1e-7) deltaMovement = new Vec3(deltaMovement.x, deltaMovement.y, 0);
        if (vertical) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        if (onGround) {
            BlockPos on = BlockPos.containing(x, y - 0.2, z);
            BlockState s = level.getBlockState(on);
            s.getBlock().stepOn(level, on, s, this);
        }
        checkInsideBlocks();
    }

    protected void checkInsideBlocks() {
        AABB box = bb.deflate(1e-5);
        for (int bx = (int) Math.floor(box.minX); bx <= (int) Math.floor(box.maxX); bx++)
            for (int by = (int) Math.floor(box.minY); by <= (int) Math.floor(box.maxY); by++)
                for (int bz = (int) Math.floor(box.minZ); bz <= (int) Math.floor(box.maxZ); bz++) {
                    BlockPos p = new BlockPos(bx, by, bz);
                    level.getBlockState(p).entityInside(level, p, this);
                }
    }

    /**
     * The part of a movement of {@code box} that block collision shapes (and the given extra
     * shapes) allow: clipped along Y first, then X, then Z.
     */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> extra) {
        // Only block shapes and the extra shapes are gathered here. The game's version also adds
        // the world border.
        List<AABB> boxes = new ArrayList<>();
        for (VoxelShape s : extra) boxes.addAll(s.toAabbs());
        AABB reach = box.expandTowards(movement.x, movement.y, movement.z);
        CollisionContext ctx = CollisionContext.of(entity);
        for (int bx = (int) Math.floor(reach.minX) - 1; bx <= (int) Math.floor(reach.maxX); bx++)
            for (int by = (int) Math.floor(reach.minY) - 1; by <= (int) Math.floor(reach.maxY); by++)
                for (int bz = (int) Math.floor(reach.minZ) - 1; bz <= (int) Math.floor(reach.maxZ); bz++) {
                    BlockPos p = new BlockPos(bx, by, bz);
                    for (AABB b : level.getBlockState(p).getCollisionShape(level, p, ctx).toAabbs())
                        boxes.add(b.move(bx, by, bz));
                }
        // Here X is always clipped before Z. The game clips Y first, then whichever of X and Z has
        // the larger movement, so sliding along a corner can end in a different place.
        double dy = clip(boxes, box, movement.y, 1);
        box = box.move(0, dy, 0);
        double dx = clip(boxes, box, movement.x, 0);
        box = box.move(dx, 0, 0);
        double dz = clip(boxes, box, movement.z, 2);
        return new Vec3(dx, dy, dz);
    }

    private static double clip(List<AABB> boxes, AABB box, double d, int axis) {
        for (AABB b : boxes) {
            boolean overlaps = switch (axis) {
                case 0 -> b.maxY > box.minY && b.minY < box.maxY && b.maxZ > box.minZ && b.minZ < box.maxZ;
                case 1 -> b.maxX > box.minX && b.minX < box.maxX && b.maxZ > box.minZ && b.minZ < box.maxZ;
                default -> b.maxX > box.minX && b.minX < box.maxX && b.maxY > box.minY && b.minY < box.maxY;
            };
            if (!overlaps) continue;
            double bMin = axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ, bMax = axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ;
            double min = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ, max = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            if (d > 0 && max <= bMin + 1e-7) d = Math.min(d, bMin - max);
            else if (d < 0 && min >= bMax - 1e-7) d = Math.max(d, bMax - min);
        }
        return d;
    }

    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public void setRemoved() { removed = true; }

    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isAttackable() { return true; }

    /** A player's right click on the entity. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** True cancels a player's attack before it deals damage. */
    public boolean skipAttackInteraction(Entity attacker) { return false; }

    /** Damage from an attacker; true when taken. */
    public boolean hurt(Entity attacker, float amount) { return false; }

    /** What a middle click picks; null for nothing. */
    public ItemStack getPickResult() { return null; }

    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) {
        return new ClientboundAddEntityPacket(this, entity);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
