/*
 * Places figures by using their item on the ground, then checks their facing, how many items a
 * placement uses in survival and in creative, and the greeting behaviour and its sync to the
 * client. It also checks the two-hit break rule with its drop, and idle fidgeting with head
 * turning. Every placement goes through place. A test that switches the shared player to creative
 * switches it back to survival before it returns.
 */
package com.pelvarel.nochedeanimas.entity;

import static com.pelvarel.nochedeanimas.Game.level;
import static com.pelvarel.nochedeanimas.Game.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvarel.nochedeanimas.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/** J10: the figures, placed, greeted and hit the way a player does. */
class FigureTest {
    /** The figure placed by its item on the ground at (x, z), the player looking north. */
    static FigureEntity place(String figure, int x, int z) {
        // Two in hand, so a survival placement leaves one and a creative one leaves two.
        Game.hold(Game.item(figure), 2);
        // Clicks the top face of the block at y -61, so the figure stands at y -60.
        Game.useOn(new BlockPos(x, -61, z), Direction.UP, 180);
        // Finds the new figure by its kind and its column, so two figures of one kind in the same
        // column could not be told apart.
        return (FigureEntity) level.getEntities().stream()
                .filter(e -> e instanceof FigureEntity f && f.figure().equals(figure)
                        && e.blockPosition().getX() == x && e.blockPosition().getZ() == z)
                .findFirst().orElseThrow();
    }

    @Test
    void theItemPlacesItsFigureFacingThePlayerUsingOneUpUnlessCreative() {
        FigureEntity f = place("catrina", 0, 0);
        assertEquals(new BlockPos(0, -60, 0), f.blockPosition());
        assertEquals(0f, f.getYRot()); // the player looked north (180), the figure looks back south (0)
        // The survival placement took one of the two items.
        assertEquals(1, player.getMainHandItem().getCount());
        player.setGameMode(GameType.CREATIVE);
        place("xolo", 4, 0);
        // The creative placement kept both.
        assertEquals(2, player.getMainHandItem().getCount());
        // Reset because the player is shared with the other tests.
        player.setGameMode(GameType.SURVIVAL);
    }

    @Test
    void aGreetingActsSpeaksAndTheMariachiSings() {
        FigureEntity catrina = place("catrina", 0, 10), mariachi = place("mariachi", 4, 10);
        // Sound count before the greetings, the starting point for soundsSince.
        int sounds = Game.mc.getSoundManager().played().size();
        player.interactOn(catrina, InteractionHand.MAIN_HAND);
        player.interactOn(mariachi, InteractionHand.MAIN_HAND);
        // The latest message must carry a catrina key even though the mariachi was greeted after
        // her.
        assertTrue(Game.lastMessage().key().startsWith("ofrenda.catrina."));
        assertTrue(catrina.isActing());
        Game.tick(1);
        assertTrue(((FigureEntity) Game.mc.level.getEntity(catrina.getId())).isActing()); // synced to the client
        Game.tick(70); // the mariachi's act is the longest, 68 ticks
        assertTrue(Game.soundsSince(sounds).contains("minecraft:entity.allay.ambient_without_item"));
        // The mariachi's song is 14 guitar notes within those 70 ticks.
        assertEquals(14, Game.soundsSince(sounds).stream().filter("minecraft:block.note_block.guitar"::equals).count());
        assertFalse(catrina.isActing());
        assertFalse(mariachi.isActing());
    }

    @Test
    void oneHitReactsTwoQuickHitsBreakItAndDropItsItemButNotInCreative() {
        FigureEntity a = place("alebrije", 0, 20);
        player.attack(a);
        // 25 ticks is past the window in which a second hit counts as quick.
        Game.tick(25);
        player.attack(a);
        assertTrue(a.isAlive()); // too slow: a new first blow
        // The third hit follows the second with no tick between them, so it breaks the figure.
        player.attack(a);
        assertFalse(a.isAlive());
        // A survival break drops the figure's item.
        assertTrue(level.getEntities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem().is(Game.item("alebrije"))));
        player.setGameMode(GameType.CREATIVE);
        FigureEntity b = place("alebrije", 4, 20);
        // Item entities are counted before the creative break, and the count must not change.
        long items = level.getEntities().stream().filter(e -> e instanceof ItemEntity).count();
        player.attack(b);
        player.attack(b);
        assertFalse(b.isAlive());
        assertEquals(items, level.getEntities().stream().filter(e -> e instanceof ItemEntity).count());
        player.setGameMode(GameType.SURVIVAL);
    }

    @Test
    void idleFiguresFidgetNowAndThenAndTurnTheirHeadToTheNearestPlayer() {
        FigureEntity xolo = place("xolo", 0, 30);
        player.moveTo(2.5, -60, 32.5, 0, 0); // ahead of it and to its left
        // Ticks until the first fidget and fails if none comes within 6000 ticks.
        assertTrue(Game.tickUntil(6000, () -> xolo.fidget() != 0));
        // The player stands off to one side, so the head has turned away from straight ahead.
        assertNotEquals(0f, xolo.headYaw());
        // The server and client copies agree on the head yaw.
        assertEquals(xolo.headYaw(), ((FigureEntity) Game.mc.level.getEntity(xolo.getId())).headYaw());
    }
}
