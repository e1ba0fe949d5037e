/*
 * Resolves and maintains multi-block structures of one DecoBlock type, where each cell's state
 * stores its index in the spec's cell list as a part property and index 0 is the anchor. Each
 * method maps between a part and its anchor through Geo.cell, which rotates the cell's authored
 * offset for the state's horizontal facing, so all parts of one structure must share that facing.
 * placeParts builds the structure outward from an anchor state, while removeStructure and setAll
 * work back from any part to the anchor and then visit each expected cell position.
 */
package com.pelvarel.nochedeanimas.block;

import com.pelvarel.nochedeanimas.logic.Fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Multi-block structures: child placement, anchor resolution, cascade removal, group set. */
public final class Multi {
    private Multi() {}

    /**
     * Blocks whose spec has no part property, or whose state lacks it, count as part 0, so they
     * act as their own anchor.
     */
    public static int part(DecoBlock b, BlockState s) {
        if (b.spec.partProperty == null || !s.hasProperty(b.spec.partProperty)) {
            return 0;
        }
        return s.getValue(b.spec.partProperty);
    }

    /** The anchor (origin/control cell) of the structure a block at {@code pos} belongs to. */
    public static BlockPos anchor(DecoBlock b, BlockPos pos, BlockState s) {
        int part = part(b, s);
        if (part == 0 || b.spec.cells.isEmpty()) {
            return pos;
        }
        // Undoes the cell's rotated offset: cell {1,0,0} facing EAST rotates to (0,0,1), so a part
        // at (5,64,9) has its anchor at (5,64,8).
        return pos.subtract(Geo.cell(BlockPos.ZERO, b.spec.cells.get(part), Geo.facing(s)));
    }

    /** World positions of all structure parts given the anchor and facing. */
    public static List<BlockPos> positions(DecoBlock b, BlockPos anchor, Direction f) {
        List<BlockPos> out = new ArrayList<>();
        for (int[] c : b.spec.cells) {
            out.add(Geo.cell(anchor, c, f));
        }
        return out;
    }

    /** Place all non-anchor parts around {@code anchorPos}. */
    public static void placeParts(DecoBlock b, Level level, BlockPos anchorPos, BlockState anchorState) {
        Direction f = Geo.facing(anchorState);
        // Starts at 1 because cell 0 is the anchor itself; each child copies the anchor state,
        // including its facing, and changes only the part index.
        for (int i = 1; i < b.spec.cells.size(); i++) {
            BlockPos t = Geo.cell(anchorPos, b.spec.cells.get(i), f);
            level.setBlock(t, anchorState.setValue(b.spec.partProperty, i), Block.UPDATE_ALL);
            // Dust appears only on cells level with the anchor; blocks are set on both sides, but
            // effects are spawned only on the server.
            if (!level.isClientSide && t.getY() == anchorPos.getY()) {
                Fx.spawn(level, "dust_puff", t.getX() + .5, t.getY() + .2, t.getZ() + .5, null);
            }
        }
        if (!level.isClientSide) {
            Fx.spawn(level, "dust_puff", anchorPos.getX() + .5, anchorPos.getY() + .2, anchorPos.getZ() + .5, null);
            Fx.sound(level, "dig.stone", anchorPos.getX() + .5, anchorPos.getY() + .5, anchorPos.getZ() + .5,
                    1f, .6f);
        }
    }

    /** Remove all sibling parts when one part is broken. */
    static void removeStructure(DecoBlock b, Level level, BlockPos broken, BlockState state) {
        if (level.isClientSide) {
            return;
        }
        Direction f = Geo.facing(state);
        BlockPos a = anchor(b, broken, state);
        List<BlockPos> ps = positions(b, a, f);
        // The list index equals the part value each cell was placed with, which the check below
        // relies on.
        for (int i = 0; i < ps.size(); i++) {
            BlockPos p = ps.get(i);
            if (p.equals(broken)) {
                continue;
            }
            BlockState s = level.getBlockState(p);
            // Only blocks of the same type with the expected part and facing are cleared, so an
            // unrelated block now at that position is left alone.
            if (s.is(b) && part(b, s) == i && Geo.facing(s) == f) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /** Set a property on every part of a multi-block (or the single block). */
    public static void setAll(Level level, BlockPos anchor, Property<?> property, Object value) {
        BlockState s = level.getBlockState(anchor);
        if (!(s.getBlock() instanceof DecoBlock b) || !s.hasProperty(property)) {
            return;
        }
        // Single-part blocks are updated in place with no cell walk.
        if (b.spec.parts <= 1) {
            level.setBlock(anchor, DecoBlock.with(s, property, value), Block.UPDATE_ALL);
            return;
        }
        Direction f = Geo.facing(s);
        // The given position may be any part, so the real anchor is resolved from its part index
        // before the cells are visited.
        BlockPos a = anchor(b, anchor, s);
        List<BlockPos> ps = positions(b, a, f);
        for (int i = 0; i < ps.size(); i++) {
            BlockState partState = level.getBlockState(ps.get(i));
            if (partState.is(b) && part(b, partState) == i) {
                level.setBlock(ps.get(i), DecoBlock.with(partState, property, value), Block.UPDATE_ALL);
            }
        }
    }
}
