/*
 * Checks the geometry and bookkeeping that the block code rests on. Multi must map every part of
 * the altar back to its anchor under each horizontal facing, and breaking one structure must spare
 * a cell that another structure owns. Ctx must read and write block properties by converting
 * values to each property's type. The last two tests place pieces in the shared test world through
 * Game.
 */
package com.pelvarel.nochedeanimas.block;

import static com.pelvarel.nochedeanimas.Game.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.Game;
import com.pelvarel.nochedeanimas.logic.Ctx;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** The rules placing and using rest on: multi-block anchors and overlap, and Ctx's property coercion. */
class RulesTest {
    @Test
    void everyPartFindsItsAnchorInEveryFacing() {
        DecoBlock altar = Content.block("altar");
        BlockPos anchor = new BlockPos(3, 7, -2);
        for (Direction f : List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
            BlockState s = altar.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, f);
            List<BlockPos> parts = Multi.positions(altar, anchor, f);
            // Six distinct positions means no two parts fall onto one cell after rotation.
            assertEquals(6, parts.stream().distinct().count());
            for (int i = 0; i < parts.size(); i++)
                assertEquals(anchor, Multi.anchor(altar, parts.get(i), DecoBlock.with(s, altar.spec.partProperty, i)), f + " " + i);
        }
        // turning a quarter moves the side cell (-1, 0, 0) from west to north when facing east
        assertEquals(anchor.north(), Multi.positions(altar, anchor, Direction.EAST).get(1));
    }

    @Test
    void breakingAStructureLeavesAnOverlappingNeighboursCellsAlone() {
        BlockPos a = new BlockPos(0, -60, 0);
        Game.place("altar", a);
        DecoBlock altar = Content.block("altar");
        // a cell of a's left side taken over by another altar's part 2
        BlockState foreign = DecoBlock.with(level.getBlockState(a), altar.spec.partProperty, 2);
        level.setBlock(a.east(), foreign, 3);
        Game.player.gameMode.destroyBlock(a);
        // assertSame on the state object shows the break left the foreign cell exactly as written,
        // while a.west(), one of a's own cells, was cleared.
        assertSame(foreign, level.getBlockState(a.east()));
        assertTrue(level.getBlockState(a.west()).isAir());
    }

    @Test
    void ctxCoercesValuesToWhatThePropertyHolds() {
        BlockPos p = new BlockPos(0, -60, 10), q = new BlockPos(4, -60, 10);
        Game.place("vela", p);
        Game.place("pan_de_muerto", q);
        Ctx vela = new Ctx(level, p, level.getBlockState(p)), pan = new Ctx(level, q, level.getBlockState(q));
        // Values are converted to the property's type. For the boolean lit, 0 and 2 become false
        // and true; for the integer bites, true becomes 1; and getInt reads a false lit as 0.
        vela.set("ofrenda:lit", 0);
        assertEquals(false, vela.get("lit", null));
        assertEquals(0, vela.getInt("lit", 7));
        vela.set("lit", 2);
        assertEquals(true, level.getBlockState(p).getValue(vela.block.spec.prop("lit").property));
        pan.set("bites", true);
        assertEquals(1, pan.getInt("bites", 0));
        assertTrue(pan.getBool("bites", false));
        // A missing property gives back the caller's default, both when the piece lacks lit and
        // when no property of that name exists at all.
        assertEquals("none", pan.get("lit", "none"));
        assertEquals(5, pan.getInt("nothing", 5));
        // bites already holds 1 and 1.0 converts to that same value, so the state object taken
        // here must still be the one in the level afterwards.
        BlockState before = level.getBlockState(q);
        pan.set("bites", 1.0); // unchanged: no write
        assertSame(before, level.getBlockState(q));
    }
}
