/*
 * Drives pieces in the shared test world through three kinds of behaviour. Landing on petals or a
 * carpet must raise the nearby particle count. Block entity ticks and random ticks must produce
 * client particles and server state changes. Using the altar must start an animation on all its
 * parts, mirrored to the client, that ends after a few ticks. The particle counts come from near,
 * which counts client particles in a square around a block.
 */
package com.pelvarel.nochedeanimas.block;

import static com.pelvarel.nochedeanimas.Game.level;
import static com.pelvarel.nochedeanimas.Game.player;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.Game;

import java.util.List;

import net.minecraft.client.particle.VanillaParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J7 stepping on pieces, J8 their ticks, J9 their animations. */
class TickTest {
    static long near(BlockPos p) {
        // Counts particles whose box centre lies less than 2 from the block's centre along both x
        // and z, whatever its y. For p = (0, -60, 60), a particle centred at x 1.4, z 62.4 counts
        // (0.9 and 1.9 off), while one at x 2.6 does not (2.1 off).
        return Game.particles(q -> Math.abs(q.getBoundingBox().getCenter().x - p.getX() - 0.5) < 2 && Math.abs(q.getBoundingBox().getCenter().z - p.getZ() - 0.5) < 2);
    }

    @Test
    void steppingOnPetalsAndCarpetsKicksThemUp() {
        for (BlockPos p : List.of(new BlockPos(0, -60, 60), new BlockPos(10, -60, 60))) {
            Game.place(p.getX() == 0 ? "petalos" : "tapete", p);
            Game.tick(1);
            long before = near(p);
            player.moveTo(p.getX() + 0.5, p.getY() + 0.3, p.getZ() + 0.5, 0, 0);
            // The player starts 0.3 above the block and moves down 0.5 through move rather than
            // being placed, so the landing goes through the game's own movement code.
            player.move(MoverType.SELF, new Vec3(0, -0.5, 0));
            assertTrue(player.onGround());
            assertTrue(near(p) > before, p.toString());
        }
    }

    @Test
    void blockEntityTicksRunServerAndClientComponentsAndRandomTicksTheRandomAmbient() {
        BlockPos pot = new BlockPos(0, -60, 70), flower = new BlockPos(10, -60, 70), wall = new BlockPos(20, -59, 70);
        Game.place("olla_chocolate", pot);
        Game.place("cempasuchil", flower);
        level.setBlock(wall, Blocks.STONE_BRICKS.defaultBlockState(), 3);
        Game.hold(Game.item("papel_picado"), 1);
        Game.useOn(wall, Direction.SOUTH, 0);
        BlockPos papel = wall.south();
        // the pot steams on the client by itself; the papel picado flutters on the server now and then
        Game.tick(20);
        assertTrue(near(pot) > 0);
        // Fluttering comes now and then on the server, so this polls for ANIMATING for up to 2000
        // ticks instead of expecting it at a fixed tick.
        assertTrue(Game.tickUntil(2000, () -> level.getBlockState(papel).getValue(DecoBlock.ANIMATING)));
        // a random tick of the marigold plays its ambient, vanilla sparkles included
        level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(4096, level.getServer());
        boolean sparkled = Game.tickUntil(400, () -> Game.particles(q -> q instanceof VanillaParticle v && v.options() == ParticleTypes.HAPPY_VILLAGER) > 0);
        level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(3, level.getServer());
        assertTrue(sparkled);
    }

    @Test
    void anAnimationRunsOnEveryPartReachesTheClientAndEnds() {
        BlockPos altar = new BlockPos(0, -60, 80);
        Game.place("altar", altar);
        Game.use(altar.above(), ItemStack.EMPTY);
        List<BlockPos> parts = Multi.positions(Content.block("altar"), altar, Direction.SOUTH);
        for (BlockPos p : parts) {
            assertTrue(level.getBlockState(p).getValue(DecoBlock.ANIMATING));
            assertArrayEquals(new int[]{1, 2, 3, 4}, ((DecoBlockEntity) level.getBlockEntity(p)).animFrames);
            // The same frames must also show on the client's block entity from mc.level, which
            // shows the animation reached the client.
            assertArrayEquals(new int[]{1, 2, 3, 4}, ((DecoBlockEntity) Game.mc.level.getBlockEntity(p)).animFrames);
        }
        // After 9 more ticks, every part must be idle again on both the server and the client.
        Game.tick(9);
        for (BlockPos p : parts) {
            assertFalse(level.getBlockState(p).getValue(DecoBlock.ANIMATING));
            assertFalse(Game.mc.level.getBlockState(p).getValue(DecoBlock.ANIMATING));
        }
    }
}
