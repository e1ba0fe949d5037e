/*
 * Exercises the interactive decorative pieces by placing each from its item and using it as a
 * player does, then reading the block state, messages, sounds and effects that result. put gives
 * each piece its own spot on a row along x at z 40 and builds the support block its placement rule
 * asks for. prop reads a named property through Ctx. The tests share the level, the player and the
 * row cursor x, so pieces placed by one test stay put while later placements go further along the
 * row.
 */
package com.pelvarel.nochedeanimas.logic;

import static com.pelvarel.nochedeanimas.Game.level;
import static com.pelvarel.nochedeanimas.Game.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.Game;
import com.pelvarel.nochedeanimas.block.BlockSpec;
import com.pelvarel.nochedeanimas.block.DecoBlock;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J6: using each piece, the way a player does. */
class UseTest {
    /**
     * Row cursor, advanced by 6 before every placement, so the first piece sits at x -194.
     */
    static int x = -200;

    @BeforeAll
    static void open() {
        Game.tick(1);
    }

    /** A piece placed at a fresh spot of the test row: on the floor, or on a wall or ceiling of stone bricks. */
    static BlockPos put(String piece) {
        BlockPos at = new BlockPos(x += 6, -59, 40);
        // The piece's placement rule as text, searched for the words below.
        String faces = Content.SPECS.get(piece).json.get("place").toString();
        // A rule naming side mounts the piece on a wall facing south, down hangs it from a
        // ceiling, and anything else stands it on the floor.
        Direction face = faces.contains("side") ? Direction.SOUTH : faces.contains("down") ? Direction.DOWN : Direction.UP;
        // The support goes on the opposite side: north of a wall piece, above a hanging one, below
        // a floor one.
        BlockPos on = at.relative(face.getOpposite());
        // Flag 3 updates the neighbours and sends the change to clients.
        level.setBlock(on, Blocks.STONE_BRICKS.defaultBlockState(), 3);
        Game.hold(Game.item(piece), 1);
        // Clicking the support's face places the piece in at, the cell next to the support on that
        // side.
        Game.useOn(on, face, 180);
        return at;
    }

    static Object prop(BlockPos at, String name) {
        // Builds a Ctx over the current state at the spot and asks it for the named property.
        return new Ctx(level, at, level.getBlockState(at)).get(name, null);
    }

    /** Sounds the client played near a piece since the {@code from}-th. */
    static long soundsNear(BlockPos at, int from) {
        var played = Game.mc.getSoundManager().played();
        // Only sounds within 4 blocks on x and z count; pieces stand 6 apart, so a neighbour's
        // sounds are left out.
        return played.subList(from, played.size()).stream()
                .filter(s -> Math.abs(s.getX() - at.getX()) < 4 && Math.abs(s.getZ() - at.getZ()) < 4).count();
    }

    static ItemStack stack(String id) {
        return new ItemStack(Game.item(id), 1);
    }

    @Test
    void everyInteractiveComponentDoesItsWork() {
        // the dye recolours the colour-only flame; the rest are used with an empty hand
        Map<String, String> held = Map.of("cirio", "minecraft:lime_dye");
        // Counts the interactive pieces so the total can be checked at the end.
        int n = 0;
        for (BlockSpec spec : Content.SPECS.values()) {
            if (!Logic.isInteractive(spec)) continue;
            n++;
            BlockPos at = put(spec.id);
            // Block states are shared instances, so the != check below catches any property
            // change.
            BlockState before = level.getBlockState(at);
            int sounds = Game.mc.getSoundManager().played().size(), messages = player.overlayMessages.size();
            Game.use(at, held.containsKey(spec.id) ? stack(held.get(spec.id)) : ItemStack.EMPTY);
            Game.tick(2);
            // A piece passes if any one of three signs shows: a sound near it, a new overlay
            // message or a changed state. Its id is the failure message.
            assertTrue(soundsNear(at, sounds) > 0 || player.overlayMessages.size() > messages
                    || level.getBlockState(at) != before, spec.id);
        }
        // Exactly 32 pieces are interactive, and this number must follow any change to that set.
        assertEquals(32, n);
    }

    @Test
    void flamesGoOutWithAnEmptyHandRelightWithFireAndTakeADyesColourOnce() {
        BlockPos vela = put("vela");
        Game.use(vela, stack("minecraft:stick"));
        assertEquals(true, prop(vela, "lit"));
        // An empty hand puts the candle out, and flint and steel lights it again.
        Game.use(vela, ItemStack.EMPTY);
        assertEquals(false, prop(vela, "lit"));
        Game.use(vela, new ItemStack(Items.FLINT_AND_STEEL));
        assertEquals(true, prop(vela, "lit"));
        BlockPos cirio = put("cirio");
        Game.use(cirio, stack("minecraft:purple_dye"));
        // Purple dye sets the cirio's fire property to 3.
        assertEquals(3, prop(cirio, "fire"));
        int sounds = Game.mc.getSoundManager().played().size();
        Game.use(cirio, stack("minecraft:magenta_dye"));
        // A second dye plays no sound, which the test takes to mean the first colour is kept.
        assertEquals(sounds, Game.mc.getSoundManager().played().size());
    }

    @Test
    void foodIsEatenUntilItIsGone() {
        BlockPos pan = put("pan_de_muerto");
        for (int i = 1; i <= 3; i++) {
            Game.use(pan, ItemStack.EMPTY);
            // Each bite raises bites by one, from 1 to 3.
            assertEquals(i, prop(pan, "bites"));
        }
        // The fourth use finishes the bread: the block turns to air, and the last-piece message
        // and saturation follow.
        Game.use(pan, ItemStack.EMPTY);
        assertTrue(level.getBlockState(pan).isAir());
        assertEquals("ofrenda.pan.last", Game.lastMessage().key());
        assertTrue(player.hasEffect(MobEffects.SATURATION));
        BlockPos tamales = put("tamales");
        for (int i = 0; i < 5; i++) Game.use(tamales, ItemStack.EMPTY);
        // Five uses stop at eaten 4, and the fifth only reports that the plate is empty.
        assertEquals(4, prop(tamales, "eaten"));
        assertEquals("ofrenda.tamales.empty", Game.lastMessage().key());
    }

    @Test
    void fireLightsEveryPartOfAPieceBeforeItCanBeVisited() {
        BlockPos tumba = put("tumba");
        Game.use(tumba, ItemStack.EMPTY);
        // Unlit, the tomb refuses a visit.
        assertEquals("ofrenda.tumba.dark", Game.lastMessage().key());
        // Waits 60 ticks before lighting it.
        Game.tick(60);
        Game.use(tumba.north(), new ItemStack(Items.FLINT_AND_STEEL)); // the back part lights the whole tomb
        assertEquals(true, prop(tumba, "lit"));
        // Both parts report lit even though only one was used.
        assertEquals(true, prop(tumba.north(), "lit"));
        Game.use(tumba, ItemStack.EMPTY);
        // Once the tomb is lit, a use counts as a visit.
        assertEquals("ofrenda.tumba.visit", Game.lastMessage().key());
    }

    @Test
    void stateChangesComeBackOnTheirOwn() {
        BlockPos monarcas = put("monarcas"), ataud = put("ataud"), campana = put("campana"), rueda = put("rueda"),
                calaveron = put("calaveron"), loteria = put("loteria");
        // One use each, all in the same tick.
        for (BlockPos p : List.of(monarcas, ataud, campana, rueda, calaveron, loteria)) Game.use(p, ItemStack.EMPTY);
        assertEquals(true, prop(monarcas, "flown"));
        assertEquals(true, prop(ataud, "open"));
        assertEquals(true, prop(loteria, "flip"));
        assertEquals(1, prop(campana, "toll"));
        // A second use on the butterflies reports them gone.
        Game.use(monarcas, ItemStack.EMPTY);
        assertEquals("ofrenda.monarcas.gone", Game.lastMessage().key());
        // After 5 ticks the card has turned back with a non-zero card drawn, and the bell's toll
        // is back at 0.
        Game.tick(5);
        assertEquals(false, prop(loteria, "flip"));
        assertNotEquals(0, prop(loteria, "card"));
        assertEquals(0, prop(campana, "toll"));
        // After 10 ticks the bell has reached toll 2 and the wheel is spinning.
        Game.tick(5);
        assertEquals(2, prop(campana, "toll"));
        assertNotEquals(0, prop(rueda, "spin"));
        // 240 ticks after the uses, every piece is back at rest, including both blocks of the
        // two-block calaveron.
        Game.tick(230);
        assertEquals(false, prop(monarcas, "flown"));
        assertEquals(false, prop(ataud, "open"));
        assertEquals(0, prop(rueda, "spin"));
        assertEquals(0, prop(calaveron, "jaw"));
        assertEquals(0, prop(calaveron.above(), "jaw"));
    }

    @Test
    void giftsEffectsAndPaymentsReachThePlayer() {
        BlockPos puesto = put("puesto");
        Game.use(puesto, ItemStack.EMPTY);
        // one gift per player per minute: a skull with their name, then a wait
        ItemStack skull = java.util.Arrays.stream(player.getInventory().items)
                .filter(s -> s.is(Game.item("sugar_skull"))).findFirst().orElseThrow();
        // The skull's custom name is two characters followed by the player's name.
        assertEquals(player.getGameProfile().getName(), skull.get(DataComponents.CUSTOM_NAME).getString().substring(2));
        // 40 ticks later is still inside the minute, so a second use gets the wait message.
        Game.tick(40);
        Game.use(puesto, ItemStack.EMPTY);
        assertEquals("ofrenda.puesto.wait", Game.lastMessage().key());

        Game.use(put("olla_chocolate"), ItemStack.EMPTY);
        assertTrue(player.hasEffect(MobEffects.REGENERATION));
        Game.use(put("mictlan"), ItemStack.EMPTY);
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));
        BlockPos tambor = put("tambor");
        // Four beats 8 ticks apart start the dance: speed plus the danza message.
        for (int beat = 0; beat < 4; beat++) {
            Game.use(tambor, ItemStack.EMPTY);
            Game.tick(8);
        }
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED));
        assertEquals("ofrenda.tambor.danza", Game.lastMessage().key());

        ItemStack coins = new ItemStack(Items.GOLD_NUGGET, 3);
        Game.use(put("organillo"), coins);
        // Using gold nuggets on the organ takes exactly one of the three as payment.
        assertEquals(2, coins.getCount());
        assertEquals("ofrenda.organillo.thanks", Game.lastMessage().key());
    }

    @Test
    void aCooldownSwallowsQuickRepeats() {
        BlockPos skull = put("sugar_skull");
        Game.use(skull, ItemStack.EMPTY);
        // The first use starts the animation.
        assertTrue(level.getBlockState(skull).getValue(DecoBlock.ANIMATING));
        Game.tick(20);
        // 20 ticks later a use does not restart it: the animation has ended and this use falls
        // inside the cooldown.
        Game.use(skull, ItemStack.EMPTY);
        assertFalse(level.getBlockState(skull).getValue(DecoBlock.ANIMATING));
        Game.tick(10);
        // 10 ticks more and the cooldown is over, so the use animates again.
        Game.use(skull, ItemStack.EMPTY);
        assertTrue(level.getBlockState(skull).getValue(DecoBlock.ANIMATING));
        int sounds = Game.mc.getSoundManager().played().size();
        // Bone meal on the vase plays the vanilla bone meal sound.
        Game.use(put("florero"), new ItemStack(Items.BONE_MEAL));
        assertTrue(Game.soundsSince(sounds).contains("minecraft:item.bone_meal.use"));
    }
}
