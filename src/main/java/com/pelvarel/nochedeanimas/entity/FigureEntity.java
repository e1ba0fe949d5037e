/*
 * A decorative figure entity that keeps its visible state (acting flag, fidget variant, head yaw
 * and pitch) in synced entity data and its server timing in plain fields. Each tick applies simple
 * gravity and drag on both sides, then every fourth server tick hands the entity to Figures.tick.
 * Right clicks and attacks are forwarded on the server to Figures.greet and Figures.hit, which
 * change state through setProp, setFidget and setHead.
 */
package com.pelvarel.nochedeanimas.entity;

import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.compat.VFigure;
import com.pelvarel.nochedeanimas.logic.Figures;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An offering figure. State lives in synced data so clients can animate it. */
public class FigureEntity extends VFigure {
    /**
     * ACTING mirrors the server acting flag for clients; FIDGET is 0 when idle or 1 or 2 for the
     * fidget variant Figures picked; the head angles are degrees relative to the body, clamped by
     * Figures.tick to ±70 yaw and ±40 pitch.
     */
    public static final EntityDataAccessor<Boolean> ACTING = SynchedEntityData.defineId(FigureEntity.class, EntityDataSerializers.BOOLEAN);
    public static final EntityDataAccessor<Integer> FIDGET = SynchedEntityData.defineId(FigureEntity.class, EntityDataSerializers.INT);
    public static final EntityDataAccessor<Float> HEAD_YAW = SynchedEntityData.defineId(FigureEntity.class, EntityDataSerializers.FLOAT);
    public static final EntityDataAccessor<Float> HEAD_PITCH = SynchedEntityData.defineId(FigureEntity.class, EntityDataSerializers.FLOAT);

    /** Entity type path (catrina, mariachi, ...). */
    public String figure() { return BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath(); }
    public boolean acting;   // server-only timing flags
    /**
     * -1 means no fidget is running; otherwise the Scheduler time at which the current fidget
     * ends.
     */
    public long fidgetEnd = -1;
    /**
     * Starting at -1000 puts the first blow outside the 20-unit break window in Figures.hit, so it
     * only makes the figure react.
     */
    public long lastHit = -1000;
    public Object clientAnim; // client-side animation state

    public FigureEntity(EntityType<? extends FigureEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineData(Data data) {
        data.define(ACTING, false);
        data.define(FIDGET, 0);
        data.define(HEAD_YAW, 0f);
        data.define(HEAD_PITCH, 0f);
    }

    /**
     * Both are empty, so the timing fields above begin at their initial values whenever the entity
     * is constructed.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public void tick() {
        super.tick();
        // Falls with the world's gravity.
        Vec3 move = getDeltaMovement();
        // From rest, one tick gives y velocity -0.04, then after the move and the 0.98 drag,
        // -0.0392 is kept for the next tick.
        if (!isNoGravity()) move = move.add(0.0, -0.04, 0.0);
        move(MoverType.SELF, move);
        move = move.scale(0.98);
        // On the ground, horizontal motion is dropped and downward speed is clipped to 0, so a
        // figure never slides.
        if (onGround()) move = new Vec3(0.0, Math.max(0.0, move.y), 0.0);
        setDeltaMovement(move);

        // Behaviour runs only on the server and only on every fourth tick, so fidget and head
        // updates happen in four-tick steps.
        if (!level().isClientSide && tickCount % 4 == 0) Figures.tick(this);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Only the main hand reacts, so one click does not greet twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!level().isClientSide) Figures.greet(this, player);
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        if (!level().isClientSide && attacker instanceof Player p) Figures.hit(this, p);
        // Returning true marks the attack as handled, so the entity takes no damage and
        // Figures.hit alone decides whether it breaks.
        return true;
    }

    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public boolean isPushable() { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public boolean fireImmune() { return true; }

    @Override
    public ItemStack getPickResult() {
        // Pick-block yields the item registered under the entity type path, or an empty stack when
        // no item has that name.
        return Content.ITEMS.containsKey(figure()) ? new ItemStack(Content.ITEMS.get(figure()).get()) : ItemStack.EMPTY;
    }

    public void setProp(EntityDataAccessor<Boolean> key, boolean value) {
        // Writes only on a change; setHead below writes unconditionally, and Figures.tick checks
        // for a change before calling it.
        if (entityData.get(key) != value) entityData.set(key, value);
    }

    public void setFidget(int value) {
        if (entityData.get(FIDGET) != value) entityData.set(FIDGET, value);
    }

    public void setHead(float yaw, float pitch) {
        entityData.set(HEAD_YAW, yaw);
        entityData.set(HEAD_PITCH, pitch);
    }

    public boolean isActing() { return entityData.get(ACTING); }
    public int fidget() { return entityData.get(FIDGET); }
    public float headYaw() { return entityData.get(HEAD_YAW); }
    public float headPitch() { return entityData.get(HEAD_PITCH); }
}
