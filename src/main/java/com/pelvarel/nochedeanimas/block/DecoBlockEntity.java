/*
 * Holds per-position state for DecoBlock instances that tick or animate. A countdown fires Logic's
 * server or client tick after a random wait drawn from the spec's tick range, and an animation
 * plays a list of frame numbers from a start game time. The wait counters live only in memory and
 * restart after loading, while the animation fields are saved and restored through write and read.
 */
package com.pelvarel.nochedeanimas.block;

import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.compat.VBlockEntity;
import com.pelvarel.nochedeanimas.logic.Logic;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class DecoBlockEntity extends VBlockEntity {
    /**
     * -1 means no wait drawn yet; the first tick on each side draws one.
     */
    private int serverWait = -1;
    private int clientWait = -1;
    /** Current animation frames (empty when idle). */
    public int[] animFrames = new int[0];
    public int animTicks = 1;
    public long animStart = -1;

    public DecoBlockEntity(BlockPos pos, BlockState state) {
        super(Content.BLOCK_ENTITY.get(), pos, state);
    }

    public DecoBlock block() {
        return (DecoBlock) getBlockState().getBlock();
    }

    /**
     * Draws a wait between tick[0] and tick[1] inclusive, both raised to at least 1 and hi kept at
     * least lo; the first wait is cut to 1..v so blocks loaded together start out of step. E.g.
     * {20, 40} gives v in 20..40, and {0, 0} always gives 1.
     */
    private int interval(boolean first) {
        int[] t = block().spec.tick;
        int lo = Math.max(1, t[0]);
        int hi = Math.max(lo, t[1]);
        int v = lo + (hi > lo ? level.random.nextInt(hi - lo + 1) : 0);
        return first ? 1 + level.random.nextInt(v) : v;
    }

    public void serverTick() {
        if (block().spec.tick == null) return;
        if (serverWait < 0) serverWait = interval(true);
        if (--serverWait <= 0) {
            serverWait = interval(false);
            Logic.serverTick(block(), level, worldPosition, getBlockState(), this);
        }
    }

    public void clientTick() {
        if (block().spec.tick == null) return;
        if (clientWait < 0) clientWait = interval(true);
        if (--clientWait <= 0) {
            clientWait = interval(false);
            Logic.clientTick(block(), level, worldPosition, getBlockState(), this);
        }
    }

    // ---- animation -------------------------------------------------------------------

    public void startAnim(int[] frames, int ticks) {
        // Stores the frames as given with ticks per frame raised to at least 1, then marks the
        // data dirty and sends a block update with the unchanged state.
        animFrames = frames;
        animTicks = Math.max(1, ticks);
        animStart = level.getGameTime();
        setChanged();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    /** Frame to show at a partial tick; 0 when no animation frame applies. */
    public int frameAt(float partial) {
        // Frames advance every animTicks ticks, starting one tick after animStart. E.g. with
        // animTicks 2, elapsed 0 at partial 0.5 gives k = -1, so 0; elapsed 3 at partial 0.5 gives
        // k = 1, so animFrames[1]; past the last frame it returns 0 again.
        if (animStart < 0 || level == null) return 0;
        long elapsed = level.getGameTime() - animStart;
        int k = (int) Math.floor((elapsed + partial - 1.0f) / animTicks);
        return k >= 0 && k < animFrames.length ? animFrames[k] : 0;
    }

    @Override
    protected void read(CompoundTag tag) {
        // Missing keys read as an empty array and 0, so ticks fall back to 1 and animStart stays
        // -1 when absent.
        animFrames = tag.getIntArray("anim_frames");
        animTicks = Math.max(1, tag.getInt("anim_ticks"));
        animStart = tag.contains("anim_start") ? tag.getLong("anim_start") : -1;
    }

    @Override
    protected void write(CompoundTag tag) {
        tag.putIntArray("anim_frames", animFrames);
        tag.putInt("anim_ticks", animTicks);
        tag.putLong("anim_start", animStart);
    }
}
