package com.pelvarel.nochedeanimas.block;

import static com.pelvarel.nochedeanimas.Game.level;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/** J4 and J5: placing pieces with their items, and breaking them, the way a player does. */
class PlaceTest {
    static boolean is(BlockPos p, String piece) {
        return level.getBlockState(p).is(Content.block(piece));
    }

    @Test
    void placesAMultiBlockFacingThePlayerAndBreaksItWhole() {
        // y -60 sits on the test world's ground, so place clicks the top of the block at -61.
        BlockPos at = new BlockPos(0, -60, 0);
        BlockState s = Game.place("altar", at);
        // the player looked north (yaw 180), so the altar faces south, toward them
        assertEquals(Direction.SOUTH, s.getValue(BlockStateProperties.HORIZONTAL_FACING));
        DecoBlock altar = Content.block("altar");
        for (BlockPos p : Multi.positions(altar, at, Direction.SOUTH)) assertTrue(is(p, "altar"), p.toString());
        // Facing south, the cell one west and one up holds part 5.
        assertEquals(5, Multi.part(altar, level.getBlockState(at.offset(-1, 1, 0))));
        // J5: breaking an upper side part takes every part, and leaves the neighbour alone
        Game.place("vela", at.offset(2, 0, 0));
        // An upper side part is broken here, not the anchor.
        Game.player.gameMode.destroyBlock(at.offset(1, 1, 0));
        for (BlockPos p : Multi.positions(altar, at, Direction.SOUTH)) assertTrue(level.getBlockState(p).isAir(), p.toString());
        assertTrue(is(at.offset(2, 0, 0), "vela"));
    }

    @Test
    void aTakenCellRefusesThePlacementWithTheBlockedMessage() {
        BlockPos at = new BlockPos(10, -60, 0);
        // Stone in one of the altar's cells before placing; flag 3 updates neighbours and sends
        // the change to the client.
        level.setBlock(at.offset(1, 1, 0), Blocks.STONE.defaultBlockState(), 3);
        Game.place("altar", at);
        assertTrue(level.getBlockState(at).isAir());
        assertEquals("nochedeanimas.multiblock.blocked", Game.lastMessage().key());
        // A refused placement leaves the held stack whole.
        assertEquals(1, Game.player.getMainHandItem().getCount());
    }

    @Test
    void facesAndSupportBlocksDecideWherePiecesGo() {
        // Raised two above the ground so the cells below and south of it are open air.
        BlockPos wall = new BlockPos(0, -58, 10);
        level.setBlock(wall, Blocks.STONE_BRICKS.defaultBlockState(), 3);
        level.setBlock(wall.offset(3, 0, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // a floor piece can't go on a wall; a wall piece goes on stone bricks facing away, not on planks
        Game.hold(Game.item("vela"), 1);
        // Yaw 0 looks south, toward the wall's south face clicked here.
        Game.useOn(wall, Direction.SOUTH, 0);
        assertTrue(level.getBlockState(wall.south()).isAir());
        Game.hold(Game.item("nicho"), 1);
        Game.useOn(wall, Direction.SOUTH, 0);
        assertEquals(Direction.SOUTH, level.getBlockState(wall.south()).getValue(BlockStateProperties.HORIZONTAL_FACING));
        Game.hold(Game.item("nicho"), 1);
        // The same face on planks instead of stone bricks: the nicho is refused.
        Game.useOn(wall.offset(3, 0, 0), Direction.SOUTH, 0);
        assertTrue(level.getBlockState(wall.offset(3, 0, 0).south()).isAir());
        // a hanging piece goes under a block; a pillar takes the clicked face's axis
        Game.hold(Game.item("farol"), 1);
        Game.useOn(wall, Direction.DOWN, 0);
        assertTrue(is(wall.below(), "farol"));
        Game.hold(Game.item("tronco_tallado"), 1);
        Game.useOn(wall, Direction.EAST, 0);
        assertEquals(Direction.Axis.X, level.getBlockState(wall.east()).getValue(BlockStateProperties.AXIS));
        // the flower only grows on grass or dirt
        Game.place("cempasuchil", wall.above());
        assertTrue(level.getBlockState(wall.above()).isAir());
        // On the ground itself the flower takes, unlike on the stone bricks above.
        Game.place("cempasuchil", new BlockPos(5, -60, 10));
        assertTrue(is(new BlockPos(5, -60, 10), "cempasuchil"));
    }

    @Test
    void aPieceThatLosesItsSupportBreaks() {
        BlockPos stand = new BlockPos(0, -58, 20);
        level.setBlock(stand.below(), Blocks.STONE.defaultBlockState(), 3);
        Game.place("vela", stand);
        level.setBlock(stand.offset(0, -2, 0), Blocks.STONE.defaultBlockState(), 3);
        Game.hold(Game.item("farol"), 1);
        Game.useOn(stand.below(), Direction.DOWN, 0); // hangs from the same stone
        // Breaking the stone under the vela takes the vela with it, while the stone two below is
        // left.
        Game.player.gameMode.destroyBlock(stand.below());
        assertTrue(level.getBlockState(stand).isAir());
        assertTrue(level.getBlockState(stand.offset(0, -2, 0)).is(Blocks.STONE));
    }
}
