/*
 * Drives the guide screen through the client the way a player does, opening it with the guide item
 * before each test. Every tab, entry, mark and scroll bar is found from the draw calls that the
 * last rendered frame recorded, not from fixed coordinates. Each lookup renders a fresh frame
 * first, so it reflects the clicks and scrolls made so far. The tests check that clicks act
 * exactly within the drawn bounds and that both columns scroll only between their ends.
 */
package com.pelvarel.nochedeanimas.client;

import static com.pelvarel.nochedeanimas.Game.mc;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelvarel.nochedeanimas.Game;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J12: the guide item opens the guide; clicks and the wheel act where the screen draws. */
class GuideScreenTest {
    @BeforeEach
    void openWithTheGuideInHand() {
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Game.item("guide")));
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(GuideScreen.class, mc.screen);
    }

    static List<Draw> draws(Predicate<Draw> which) {
        // Rendering first means lastGuiGraphics holds this frame's draws, so changes from earlier
        // clicks are seen.
        mc.gameRenderer.render(0);
        return mc.gameRenderer.lastGuiGraphics().draws().stream().filter(which).toList();
    }

    static String art(Draw d) {
        // Strips the directories and the .png suffix, so some/path/tab_on.png gives tab_on. A draw
        // with no texture gives the empty string and matches no art name.
        return d.texture() == null ? "" : d.texture().getPath().replaceAll(".*/|\\.png", "");
    }

    static List<Draw> tabs() { return draws(d -> art(d).startsWith("tab")); }
    /**
     * The selected tab is the position of the tab_on draw among all tab draws, or -1 when none is
     * drawn that way.
     */
    static int tab() { return tabs().stream().map(GuideScreenTest::art).toList().indexOf("tab_on"); }
    static boolean left(Draw d) { return d.x() < mc.screen.width / 2f; }
    /**
     * List entries are item draws 16 wide, clipped by a scissor and lying on the left half of the
     * screen.
     */
    static List<Draw> entries() { return draws(d -> d.item() != null && d.scissor() != null && d.w() == 16 && left(d)); }
    static List<String> texts() { return draws(d -> d.text() != null).stream().map(Draw::text).toList(); }

    /** The piece the right page shows, drawn big in its header; null on the tips page. */
    static Item page() {
        // The header is the first item draw wider than 16, which leaves out the 16-wide list
        // icons.
        return draws(d -> d.item() != null && d.w() > 16).stream().map(d -> d.item().getItem()).findFirst().orElse(null);
    }

    static void click(double x, double y) { mc.screen.mouseClicked(x, y, 0); }
    static void click(Draw d) { click(d.x() + d.w() / 2, d.y() + d.h() / 2); }

    /** Track top and bottom, thumb top and bottom of a column's scroll bar. */
    static float[] bar(boolean leftSide) {
        List<Draw> track = draws(d -> art(d).equals("scroll_track") && left(d) == leftSide);
        List<Draw> box = draws(d -> art(d).equals("scroll_box") && left(d) == leftSide);
        Draw t = track.get(0), last = box.get(box.size() - 1);
        // Gives {track top, track bottom, first thumb piece top, last thumb piece bottom}. A thumb
        // at the top therefore has b[0] == b[2], and one at the bottom has b[1] == b[3].
        return new float[]{t.y(), t.y() + t.h(), box.get(0).y(), last.y() + last.h()};
    }

    @Test
    void tabsAndEntriesTurnThePageTheWheelScrollsTheCloseMarkCloses() {
        List<String> home = texts();
        click(tabs().get(2));
        assertEquals(2, tab());
        List<String> list = texts();
        assertNotEquals(home, list);
        Draw first = entries().get(0);
        click(first);
        assertEquals(first.item().getItem(), page());
        assertNotEquals(list, texts());
        mc.screen.mouseScrolled(first.x(), first.y(), 0, -1);
        // One wheel notch down shifts the entries up by 18 pixels.
        assertEquals(first.y() - 18, entries().get(0).y());
        click(draws(d -> art(d).equals("close")).get(0));
        assertNull(mc.screen);
    }

    @Test
    void hitBoxesEndWhereTabsEntriesAndTheCloseMarkEnd() {
        Draw t1 = tabs().get(1), end = tabs().get(tabs().size() - 1);
        // A click 20.99 past tab 1's corner still selects it, and one 0.01 left of it selects tab
        // 0. Clicks exactly at the last tab's right edge and at tab 1's bottom edge leave tab 0
        // selected, so right and bottom edges are exclusive.
        click(t1.x() + 20.99, t1.y() + 20.99);
        assertEquals(1, tab());
        click(t1.x() - 0.01, t1.y());
        assertEquals(0, tab());
        click(end.x() + end.w(), end.y());
        click(t1.x(), t1.y() + t1.h());
        assertEquals(0, tab());

        click(t1);
        Draw e0 = entries().get(0), e1 = entries().get(1);
        // plates are 22 high with a 2 px gap; icons sit 4 in and 3 down
        click(e0.x(), e1.y() - 4);
        assertNull(page());
        // This point is the second plate's top-left corner, which is inclusive.
        click(e1.x() - 4, e1.y() - 3);
        assertEquals(e1.item().getItem(), page());
        mc.screen.mouseScrolled(e0.x(), e0.y(), 0, -1);
        int top = e0.scissor().y1();
        // After one notch, a click 5 above the list's clip top keeps e1's page, while one 1 below
        // it opens e0, so clicks are cut at the clip edge.
        click(e0.x(), top - 5);
        assertEquals(e1.item().getItem(), page());
        click(e0.x(), top + 1);
        assertEquals(e0.item().getItem(), page());

        Draw close = draws(d -> art(d).equals("close")).get(0);
        // A click exactly at the mark's right edge misses, and so does one just left of its left
        // edge; the screen stays open until a click lands just inside the right edge.
        click(close.x() + close.w(), close.y());
        click(close.x() - 0.01, close.y() + close.h() - 0.01);
        assertInstanceOf(GuideScreen.class, mc.screen);
        click(close.x() + close.w() - 0.01, close.y());
        assertNull(mc.screen);
    }

    @Test
    void theListAndThePageScrollBetweenTheirEnds() {
        click(tabs().get(1));
        click(entries().get(0));
        for (boolean leftSide : new boolean[]{true, false}) {
            // The page column is scrolled at a point 60 in from the screen's right edge, and the
            // list at its first entry.
            double x = leftSide ? entries().get(0).x() : mc.screen.width - 60;
            float[] b = bar(leftSide);
            assertEquals(b[0], b[2]);
            // Scrolling up from the top must change nothing, and 40 notches down must then bring
            // the thumb's bottom to the track's bottom.
            mc.screen.mouseScrolled(x, 100, 0, 1);
            assertArrayEquals(b, bar(leftSide));
            for (int i = 0; i < 40; i++) mc.screen.mouseScrolled(x, 100, 0, -1);
            b = bar(leftSide);
            assertEquals(b[1], b[3]);
        }
    }
}
