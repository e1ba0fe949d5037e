package com.pelvarel.nochedeanimas.logic;

import com.pelvarel.nochedeanimas.block.BlockSpec;
import com.pelvarel.nochedeanimas.block.DecoBlock;
import com.pelvarel.nochedeanimas.block.Geo;
import com.pelvarel.nochedeanimas.block.Multi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Cursor over one decorator's block state. Keeps the level, position
 * and a block-state snapshot to coordinate the multi-block API.
 */
public final class Ctx {
    public final Level level;
    public final BlockPos pos;
    public final DecoBlock block;
    public BlockState state;

    public Ctx(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
        // The cast throws if the state is not a DecoBlock; at() checks this before constructing.
        this.block = (DecoBlock) state.getBlock();
    }

    /** Context for the block at {@code pos}, or null if it is not the expected decorator. */
    public static Ctx at(Level level, BlockPos pos, Block expected) {
        BlockState s = level.getBlockState(pos);
        // Null when the block was replaced or broken, so callers must handle a missing context.
        if (!s.is(expected) || !(s.getBlock() instanceof DecoBlock)) return null;
        return new Ctx(level, pos, s);
    }

    /** Re-reads this position (the block may have been broken meanwhile). */
    public Ctx refresh() {
        return at(level, pos, block);
    }

    public Direction facing() { return Geo.facing(state); }
    public Vec3 world(double x, double y, double z) { return Geo.toWorld(pos, facing(), x, y, z); }
    public Vec3 world(double[] p) { return Geo.toWorld(pos, facing(), p); }

    // --- Per-decorator key ---

    /** Globally unique per decorator: dimension + block. */
    public String key() { return key(level, pos); }

    public static String key(Level level, BlockPos pos) {
        // Example: "minecraft:overworld|10,64,-3". Includes the dimension so equal positions in
        // different dimensions do not collide.
        return level.dimension().location() + "|" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    /** Property names may carry an {@code ofrenda:} prefix. */
    private static String shortName(String name) {
        // Strips the 8-character "ofrenda:" prefix, so "ofrenda:lit" and "lit" name the same
        // property.
        return name.startsWith("ofrenda:") ? name.substring(8) : name;
    }

    private BlockSpec.Prop prop(String name) {
        return block.spec.prop(shortName(name));
    }

    // --- Property accessor by name (booleans and ints, which are the ones in play) ---

    public boolean has(String name) {
        BlockSpec.Prop p = prop(name);
        return p != null && state.hasProperty(p.property);
    }

    public Object get(String name, Object fallback) {
        BlockSpec.Prop p = prop(name);
        if (p == null || !state.hasProperty(p.property)) return fallback;
        // The fallback is returned uncoerced, so getInt and getBool below still check its type.
        return state.getValue(p.property);
    }

    public int getInt(String name, int fallback) {
        Object v = get(name, fallback);
        if (v instanceof Integer i) return i;
        // Booleans read as ints give 1 or 0; ints read as booleans are true when non-zero.
        if (v instanceof Boolean b) return b ? 1 : 0;
        return fallback;
    }

    public boolean getBool(String name, boolean fallback) {
        Object v = get(name, fallback);
        if (v instanceof Boolean b) return b;
        if (v instanceof Integer i) return i != 0;
        return fallback;
    }

    /** Converts a logic value to what the property holds (booleans vs integers). */
    private Object coerce(BlockSpec.Prop p, Object value) {
        // The property's first value decides its kind: boolean properties turn non-zero numbers
        // into true, others become ints.
        if (p.first instanceof Boolean) {
            return value instanceof Boolean b ? b : (value instanceof Number n && n.intValue() != 0);
        }
        if (value instanceof Number n) return n.intValue();
        if (value instanceof Boolean b) return b ? 1 : 0;
        return value;
    }

    public void set(String name, Object value) {
        BlockSpec.Prop p = prop(name);
        // Reads the live state instead of the snapshot, since the block may have changed since
        // this Ctx was made.
        BlockState cur = level.getBlockState(pos);
        if (p == null || !cur.is(block) || !cur.hasProperty(p.property)) return;
        state = cur;
        Object v = coerce(p, value);
        // Skips the write when unchanged, avoiding a block update and neighbor notifications.
        if (v.equals(state.getValue(p.property))) return;
        state = DecoBlock.with(state, p.property, v);
        // UPDATE_ALL notifies neighbors and sends the change to clients.
        level.setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** A freshly read context for {@code pos}, or {@code this} if the block is gone. */
    public Ctx fresh() {
        Ctx c = refresh();
        return c != null ? c : this;
    }

    public void setAll(String name, Object value) {
        BlockSpec.Prop p = prop(name);
        // Checks the cached snapshot, unlike set(), which re-reads the world.
        if (p == null || !state.hasProperty(p.property)) return;
        Multi.setAll(level, pos, p.property, coerce(p, value));
        // Re-reads because Multi.setAll also rewrites this position.
        state = level.getBlockState(pos); // this Ctx's own part was updated too
    }

    /** The anchor {@link Ctx}, or {@code this} if already there / type gone. */
    public Ctx anchor() {
        BlockPos a = Multi.anchor(block, pos, state);
        // Falls back to this when the anchor is no longer the same block.
        if (a.equals(pos)) return this;
        Ctx c = at(level, a, block);
        return c != null ? c : this;
    }

    public boolean isAnchor() { return Multi.part(block, state) == 0; }

    // --- World shortcuts ---

    /** Night: day time strictly between 12500 and 23500 ticks. */
    public static boolean isNight(Level level) {
        // Day time can exceed one day, so it is reduced modulo 24000 first; 12500 and 23500
        // themselves are not night.
        long t = level.getDayTime() % 24000L;
        return t > 12500L && t < 23500L;
    }

    public boolean night() { return isNight(level); }
    public double rand(double min, double max) { return min + level.random.nextDouble() * (max - min); }
}
