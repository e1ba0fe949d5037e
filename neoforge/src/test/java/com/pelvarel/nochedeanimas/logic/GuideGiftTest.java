/*
 * Checks that the guide item arrives once, on the sixtieth tick after the first join, with its
 * gift message, and that a second join adds no second guide.
 */
package com.pelvarel.nochedeanimas.logic;

import static com.pelvarel.nochedeanimas.Game.player;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelvarel.nochedeanimas.Game;

import java.util.Arrays;

import net.minecraft.network.Connection;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** J12, first part: the guide is a gift of the first join only. */
class GuideGiftTest {
    /**
     * Total guide count summed over the main inventory slots.
     */
    static long guides() {
        return Arrays.stream(player.getInventory().items).filter(s -> s.is(Game.item("guide"))).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void theFirstJoinGetsTheGuideSixtyTicksLaterOnce() {
        Game.tick(59);
        assertEquals(0, guides());
        Game.tick(1);
        assertEquals(1, guides());
        assertEquals("ofrenda.guide.gift", Game.lastMessage().key());
        // Runs the join path again for the same player through a new connection.
        Game.mc.getSingleplayerServer().getPlayerList().placeNewPlayer(new Connection(), player);
        Game.tick(100);
        assertEquals(1, guides());
    }
}
