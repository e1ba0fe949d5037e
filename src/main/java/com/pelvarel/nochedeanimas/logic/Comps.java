/*
 * Runs the behaviors of the decoration blocks, each picked by a string id from the block's spec.
 * interact, stepOn and tick switch on that id and forward to a handler, and ids without a case do
 * nothing. Handlers read and write per-block values through Ctx (getInt, getBool, set, setAll).
 * They queue timed particle, glow and sound sequences on Scheduler through at and repeat, and gate
 * repeated clicks with cooldowns keyed by Ctx.key. Handlers for multi-block pieces first switch to
 * the anchor's context, so all parts share one cooldown and one state. Delayed callbacks that
 * change block state usually re-fetch the context with refresh and give up when it yields null.
 * Four static maps hold session state and are emptied whenever the scheduler resets.
 */
package com.pelvarel.nochedeanimas.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvarel.nochedeanimas.Spec;
import com.pelvarel.nochedeanimas.block.DecoBlock;
import com.pelvarel.nochedeanimas.block.DecoBlockEntity;
import com.pelvarel.nochedeanimas.block.Multi;
import com.pelvarel.nochedeanimas.compat.V;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Behaviors referenced by a spec by string id, dispatched on interact, step-on and tick.
 */
public final class Comps {

    /**
     * Holder of static handlers only; the private constructor keeps it from being instantiated.
     */
    private Comps() {}

    /**
     * Routes a click to the handler registered for comp. The player can be null, and several
     * handlers return at once in that case. Tick-only ids such as ambient have no case here, so
     * clicking them does nothing.
     */
    static void interact(String comp, Ctx c, Player pl, JsonObject p) {
        switch (comp) {
            case "flames" -> flameInteract(c, pl, p);
            case "pan" -> pan(c, pl);
            case "vase" -> vase(c, pl);
            case "papel" -> papel(c, p);
            case "copal" -> copalUse(c, pl);
            case "portrait" -> portrait(c, pl);
            case "calaverita" -> calaverita(c, pl);
            case "altar" -> altarUse(c, pl);
            case "skull" -> skull(c);
            case "petals" -> petalsUse(c);
            case "arch" -> arch(c, pl);
            case "tumba" -> tumbaUse(c, pl, p);
            case "monarcas" -> monarcasUse(c, pl);
            case "chocolate" -> chocolateUse(c, pl);
            case "tambor" -> tambor(c, pl);
            case "arbol" -> arbol(c, pl, p);
            case "farol" -> farolUse(c, p);
            case "calaca" -> calaca(c, pl);
            case "tamales" -> tamalesUse(c, pl);
            case "mictlan" -> mictlanUse(c, pl, p);
            case "campana" -> campanaUse(c, pl, p);
            case "ataud" -> ataudUse(c, pl, p);
            case "puesto" -> puestoUse(c, pl, p);
            case "cruz" -> cruzUse(c, pl, p);
            case "tapete" -> tapeteUse(c, pl, p);
            case "calaveron" -> calaveronUse(c, pl, p);
            case "rueda" -> ruedaUse(c, pl, p);
            case "loteria" -> loteria(c, pl, p);
            case "nicho" -> nichoUse(c, pl, p);
            case "canoa" -> canoaUse(c, pl, p);
            case "organillo" -> organilloUse(c, pl, p);
            default -> {}
        }
    }

    /**
     * Only petals and tapete react to being stepped on; neither handler reads the spec params, and
     * both throttle themselves with a per-block cooldown.
     */
    static void stepOn(String comp, Ctx c, JsonObject p) {
        switch (comp) {
            case "petals" -> petalsStep(c);
            case "tapete" -> tapeteStep(c);
            default -> {}
        }
    }

    /**
     * Splits tick work by side: the client branch only spawns particles, glows and client-side
     * animations, while the server branch changes block state or triggers animations and sounds.
     * farol and tamales have a handler on each side; the return keeps the client from also running
     * the server cases.
     */
    static void tick(String comp, Ctx c, JsonObject p) {
        if (c.level.isClientSide) { // dust, glow and pure-effect ticks: client-only work
            switch (comp) {
                case "flames" -> flames(c, p);
                case "ambient" -> ambient(c, p);
                case "copal" -> copalTick(c);
                case "altar" -> altarTick(c);
                case "tumba" -> tumbaTick(c, p);
                case "monarcas" -> monarcasTick(c);
                case "chocolate" -> chocolateTick(c);
                case "farol" -> farolTickClient(c);
                case "tamales" -> tamalesTickClient(c);
                case "mictlan" -> mictlanTick(c, p);
                case "puesto" -> puestoTick(c, p);
                case "cruz" -> cruzTick(c);
                case "tapete" -> tapeteTick(c);
                case "calaveron" -> calaveronTick(c, p);
                case "rueda" -> ruedaTick(c, p);
                case "nicho" -> nichoTick(c, p);
                case "canoa" -> canoaTick(c);
                default -> {}
            }
            return;
        }
        switch (comp) { // server-side ticks: state changes and sounds
            case "papel" -> papelTick(c);
            case "farol" -> farolTickServer(c);
            case "calaca" -> calacaTick(c);
            case "tamales" -> tamalesTickServer(c);
            case "campana" -> campanaTick(c, p);
            case "ataud" -> ataudTick(c);
            case "organillo" -> organilloTick(c, p);
            default -> {}
        }
    }

    // ================= Helpers =================

    static double rand(Level level, double a, double b) {
        // Uniform value in [a, b): for example rand(level, -2, 2) with nextDouble 0.75 gives -2 +
        // 0.75 * 4 = 1.0.
        return a + level.random.nextDouble() * (b - a);
    }

    static double rand(Ctx c, double a, double b) {
        return rand(c.level, a, b);
    }

    /**
     * True with probability p; a p of 1 or more is always true because nextDouble stays below 1,
     * and a p of 0 or less never is.
     */
    static boolean chance(Ctx c, double p) {
        return c.level.random.nextDouble() < p;
    }

    static float notePitch(int absoluteNoteStep) {
        // Converts a semitone step into a playback pitch with step 12 as the base pitch 1.0: step
        // 0 gives 0.5, step 19 gives 2^(7/12), about 1.498, and step 24 gives 2.0. Every tune
        // table in this class stores notes in these steps.
        return (float) Math.pow(2.0, (absoluteNoteStep - 12) / 12.0);
    }

    /**
     * Thin forwarders so handlers can spawn and play by id: the plain spawn passes null vars, the
     * coloured one wraps the colour with Fx.Vars.color, and sound narrows its doubles to floats.
     */
    static void spawn(Level level, String id, Vec3 p) {
        Fx.spawn(level, id, p, null);
    }

    static void spawn(Level level, String id, Vec3 p, float[] color) {
        Fx.spawn(level, id, p, Fx.Vars.color(color));
    }

    static void sound(Level level, String id, Vec3 p, double volume, double pitch) {
        Fx.sound(level, id, p, (float) volume, (float) pitch);
    }

    static Vec3 corner(Ctx c) {
        // The block's integer position as a Vec3, without the half-block offset that c.world
        // applies to spec coordinates; large pieces use it as a sound origin.
        return new Vec3(c.pos.getX(), c.pos.getY(), c.pos.getZ());
    }

    static Vec3 add(Vec3 p, double x, double y, double z) {
        return new Vec3(p.x + x, p.y + y, p.z + z);
    }

    static double[] pt(JsonObject p, String k) {
        // Reads one spec point by key, passing {0, 8, 0} to Spec.vec as the fallback when the key
        // is absent.
        return Spec.vec(p.get(k), new double[]{0, 8, 0});
    }

    static List<double[]> pts(JsonObject p, String k) {
        return Spec.vecs(p.get(k));
    }

    /**
     * Schedules fn n times, the k-th call at k * every ticks with k as its argument: repeat(level,
     * 6, 2, fn) fires at ticks 0, 2, 4, 6, 8 and 10 with indices 0 to 5. A count of zero or less
     * schedules nothing.
     */
    static void repeat(Level level, int n, int every, IntConsumer fn) {
        for (int k = 0; k < n; k++) {
            // The loop variable is copied into a final local because the lambda may only capture
            // effectively final values.
            final int kk = k;
            Scheduler.at(level, k * every, () -> fn.accept(kk));
        }
    }

    static void at(Level level, int ticks, Runnable r) {
        Scheduler.at(level, ticks, r);
    }

    static boolean cooldown(Ctx c, int ticks) {
        // Throttles by the block's key, so separate blocks never share a cooldown; handlers that
        // pass the anchor context make every part of a piece share one.
        return Scheduler.cooldown(c.key(), ticks);
    }

    static void actionbar(Player pl, String key, String colorCode) {
        Logic.actionbar(pl, key, colorCode);
    }

    static int pick(Ctx c, int n) {
        // Uniform index from 0 to n - 1; handlers append it to a translation key, so
        // ofrenda.portrait gets a suffix 0 to 3.
        return c.level.random.nextInt(n);
    }

    // ================= Particle helpers =================

    static final class FX {
        /**
         * Particle presets with fixed ids, bundling a spread, colour or glow size with each, so
         * handlers can name an effect without repeating its id.
         */
        private FX() {}

        static void petals(Level l, Vec3 p) {
            Comps.spawn(l, "ofrenda:petal_burst", p);
        }

        static void swirl(Level l, Vec3 p, double r) {
            Fx.spawn(l, "ofrenda:petal_swirl", p, new Fx.Vars().spread((float) r));
        }

        static void rain(Level l, Vec3 p, double half) {
            Fx.spawn(l, "ofrenda:petal_rain", p, new Fx.Vars().spread((float) half));
        }

        static void confetti(Level l, Vec3 p) {
            Comps.spawn(l, "ofrenda:confetti_burst", p);
        }

        static void sugar(Level l, Vec3 p) {
            Comps.spawn(l, "ofrenda:sugar_burst", p);
        }

        static void anima(Level l, Vec3 p) {
            Comps.spawn(l, "ofrenda:anima", p);
        }

        static void gather(Level l, Vec3 p) {
            Comps.spawn(l, "ofrenda:anima_gather", p);
        }

        static void ring(Level l, Vec3 p, float[] color) {
            Comps.spawn(l, "ofrenda:shockwave", p, color);
        }

        static void flash(Level l, Vec3 p, String color, double size) {
            Fx.glow(l, p, Spec.Colors.named(color), (float) size);
        }

        /**
         * Looks up a preset by short name with built-in sizes: swirl 0.6, rain 0.5, a GOLD ring
         * and a 0.6 candle flash. An unknown name spawns nothing.
         */
        static void named(Level l, String kind, Vec3 p) {
            switch (kind) {
                case "petals" -> petals(l, p);
                case "swirl" -> swirl(l, p, 0.6);
                case "rain" -> rain(l, p, 0.5);
                case "confetti" -> confetti(l, p);
                case "sugar" -> sugar(l, p);
                case "anima" -> anima(l, p);
                case "gather" -> gather(l, p);
                case "ring" -> ring(l, p, GOLD);
                case "flash" -> flash(l, p, "candle", 0.6);
                default -> {}
            }
        }
    }

    /**
     * Spawns n animas one every 8 ticks at height p[1], each at a random x and z within 2 of p.
     * The offsets are drawn when each callback fires, so every anima lands somewhere different.
     */
    static void soulRise(Ctx c, double[] p, int n) {
        for (int k = 0; k < n; k++) {
            at(c.level, k * 8, () -> FX.anima(c.level, c.world(p[0] + rand(c, -2, 2), p[1], p[2] + rand(c, -2, 2))));
        }
    }

    /**
     * Plays the spec's animation once across the whole piece. animPlay holds {frame count, ticks
     * per frame}. Each part is flagged ANIMATING and its block entity is started on frames 1..n.
     * One tick after the last frame, a callback clears the flag. Example: {4, 3} gives frames {1,
     * 2, 3, 4}, a length of 12 ticks, and cleanup 13 ticks later.
     */
    static void playAnim(Ctx c) {
        final int[] play = c.block.spec.animPlay;
        if (play == null) return;
        final String key = c.key();
        // A second call for the same key while the first is still running is dropped, because the
        // key is already in the set.
        if (!Scheduler.ANIMATING.add(key)) return;
        final int n = play[0];
        // Clamped to at least one tick per frame so the run length and the cleanup delay stay
        // positive.
        final int ticks = Math.max(1, play[1]);
        final int[] frames = new int[n];
        for (int i = 0; i < n; i++) frames[i] = i + 1; // skip frame 0 (the static idle)
        final Level level = c.level;
        final DecoBlock block = c.block;
        // Trigger the whole (multi-block) piece so all its parts animate together.
        BlockState state = level.getBlockState(c.pos);
        // The full part list is only used when the spec has several parts and the clicked position
        // still holds this block; otherwise only the clicked position animates.
        final List<BlockPos> all = block.spec.parts > 1 && state.is(block)
                ? Multi.positions(block, Multi.anchor(block, c.pos, state), c.facing())
                : List.of(c.pos);
        for (BlockPos p : all) {
            BlockState s = level.getBlockState(p);
            // Skips positions whose block was replaced, so foreign blocks never get the ANIMATING
            // property set.
            if (!s.is(block)) continue;
            level.setBlock(p, s.setValue(DecoBlock.ANIMATING, true), Block.UPDATE_ALL);
            BlockEntity be = level.getBlockEntity(p);
            if (be instanceof DecoBlockEntity d) d.startAnim(frames, ticks);
        }
        final long length = (long) n * ticks;
        // The callback removes the key first, so new plays are accepted even if some parts are
        // skipped below.
        Scheduler.later(n * ticks + 1, () -> {
            Scheduler.ANIMATING.remove(key);
            for (BlockPos p : all) {
                BlockState s = level.getBlockState(p);
                if (!s.is(block) || !s.getValue(DecoBlock.ANIMATING)) continue;
                BlockEntity be = level.getBlockEntity(p);
                // A part counts as restarted when fewer than length ticks have passed since its
                // animStart. For example, a part restarted 5 ticks before this callback in a
                // 12-tick run stays flagged until its own run ends.
                if (be instanceof DecoBlockEntity d && level.getGameTime() - d.animStart < length) {
                    continue; // restarted meanwhile: let the newer clock run
                }
                level.setBlock(p, s.setValue(DecoBlock.ANIMATING, false), Block.UPDATE_ALL);
            }
        });
    }

    // ================= 1. flames =================

    static final Set<String> FIRE_ITEMS = Set.of("minecraft:flint_and_steel", "minecraft:fire_charge");
    // 0 classic warm, 1 green, 2 blue soul fire, 3 purple.
    static final String[] FIRE_SUFFIX = {"", "_green", "_blue", "_purple"};
    /**
     * null for the classic fire so flames falls back to the spec's glow colour or the candle
     * colour.
     */
    static final String[] FIRE_GLOW = {null, "green", "soul", "purple"};
    /**
     * Maps ten dye item ids onto the fire indices above: red, orange and yellow give 0, lime and
     * green give 1, light blue, blue and cyan give 2, and purple and magenta give 3.
     */
    static final Map<String, Integer> DYES = Map.ofEntries(
            Map.entry("minecraft:orange_dye", 0), Map.entry("minecraft:yellow_dye", 0),
            Map.entry("minecraft:red_dye", 0),
            Map.entry("minecraft:lime_dye", 1), Map.entry("minecraft:green_dye", 1),
            Map.entry("minecraft:light_blue_dye", 2), Map.entry("minecraft:blue_dye", 2),
            Map.entry("minecraft:cyan_dye", 2),
            Map.entry("minecraft:purple_dye", 3), Map.entry("minecraft:magenta_dye", 3));

    /**
     * Each tick spawns a flame, a glow and the occasional ember and smoke puff at every spec
     * point. It also honours the anchor_only, toggle, auto and colors flags.
     */
    static void flames(Ctx c, JsonObject p) {
        if (Logic.bool(p, "anchor_only") && !c.isAnchor()) return;
        // Pieces that can be switched off stay dark while lit is false. lit defaults to true, so a
        // freshly placed piece burns.
        if ((Logic.bool(p, "toggle") || Logic.bool(p, "auto")) && !c.getBool("lit", true)) return;
        // The stored colour is clamped to a valid index: 7 becomes 3 and -1 becomes 0. Without the
        // colors flag the classic fire is always used.
        int fire = Logic.bool(p, "colors")
                ? Math.max(0, Math.min(FIRE_SUFFIX.length - 1, c.getInt("fire", 0))) : 0;
        // The colour picks a particle id by suffix: with fire 2 the default id becomes
        // ofrenda:candle_flame_blue.
        String particle = Spec.str(p, "particle", "ofrenda:candle_flame") + FIRE_SUFFIX[fire];
        final float[] glowColor = FIRE_GLOW[fire] != null
                ? Spec.Colors.named(FIRE_GLOW[fire])
                : p.has("glow") ? Spec.color(p.get("glow")) : Spec.Colors.named("candle");
        final float glowSize = (float) Spec.num(p, "glow_size", 0.28);
        final String smoke = Spec.str(p, "smoke_id", "ofrenda:smoke_wisp");
        final double[] glowOffset = Spec.vec(p.get("glow_offset"), new double[]{0, 1.3, 0});
        final double embers = Spec.num(p, "embers", 0.12);
        final double smokeChance = Spec.num(p, "smoke", 0.04);
        for (double[] pt : Spec.vecs(p.get("points"))) {
            final Vec3 loc = c.world(pt);
            spawn(c.level, particle, loc);
            Fx.glow(c.level, c.world(pt[0] + glowOffset[0], pt[1] + glowOffset[1], pt[2] + glowOffset[2]), glowColor, glowSize);
            // Embers only rise from the classic fire; coloured flames get only the glow and the
            // occasional smoke.
            if (fire == 0 && chance(c, embers)) spawn(c.level, "ofrenda:ember", add(loc, 0, 0.12, 0));
            if (chance(c, smokeChance)) spawn(c.level, smoke, add(loc, 0, 0.22, 0));
        }
    }

    /**
     * Handles clicks on a flame piece in two ways. A dye recolours it when colors is set.
     * Otherwise, when toggle is set, a fire item relights it and an empty hand puts it out. Spec
     * points must not be empty, since the first one is the sound origin.
     */
    static void flameInteract(Ctx c, Player pl, JsonObject p) {
        if (pl == null || Logic.bool(p, "no_interact")) return;
        final String item = Logic.heldId(pl);
        final List<double[]> points = Spec.vecs(p.get("points"));
        if (points.isEmpty()) return;
        final Level l = c.level;
        final Vec3 first = c.world(points.get(0));
        // Dyes tint the flame and its glow with that hue.
        if (Logic.bool(p, "colors") && item != null && DYES.containsKey(item)) {
            int fire = DYES.get(item);
            // Re-applying the current colour is a no-op: no animation, sound or particles.
            if (fire == c.getInt("fire", 0)) return;
            c.set("fire", fire);
            playAnim(c);
            sound(l, "fire.ignite", first, 0.6, 1.5);
            // The chime rises by 0.15 per colour index: 1.2, 1.35, 1.5 and 1.65.
            sound(l, "note.chime", first, 0.4, 1.2 + fire * 0.15);
            final String glowCol = FIRE_GLOW[fire] != null ? FIRE_GLOW[fire] : "candle";
            for (double[] q : points) {
                repeat(l, 6, 2, k -> spawn(l, "ofrenda:sparkle_small",
                    c.world(q[0] + Math.cos(k) * 2.0, q[1] + 1.0 + k * 0.6,
                            q[2] + Math.sin(k) * 2.0), Spec.Colors.named(glowCol)));
                repeat(l, 3, 3, k -> FX.flash(l, c.world(q[0], q[1] + 1.3, q[2]), glowCol, 0.5));
            }
            return;
        }
        if (!Logic.bool(p, "toggle")) return;
        final boolean lit = c.getBool("lit", true);
        final String smoke = Spec.str(p, "smoke_id", "ofrenda:smoke_wisp");
        // Relighting needs the flame to be out and a flint and steel or fire charge in hand.
        // Putting it out needs the flame lit and heldId to return null. Any other combination
        // changes nothing.
        if (!lit && item != null && FIRE_ITEMS.contains(item)) {
            c.set("lit", true);
            playAnim(c);
            sound(l, "fire.ignite", first, 0.8, 1.1);
            for (double[] q : points) {
                repeat(l, 5, 2, k -> spawn(l, "ofrenda:ember", c.world(q)));
                repeat(l, 3, 3, k -> FX.flash(l, c.world(q[0], q[1] + 1.3, q[2]), "candle", 0.6));
                spawn(l, "ofrenda:anima", c.world(q[0], q[1] + 2.0, q[2]));
            }
        } else if (lit && item == null) {
            c.set("lit", false);
            playAnim(c);
            sound(l, "random.fizz", first, 0.35, 1.8);
            for (double[] q : points) repeat(l, 3, 3, k -> spawn(l, smoke, c.world(q)));
        }
    }

    // ================= 2. ambient =================

    static void playEffect(Ctx c, JsonObject e) {
        // Plays one spec effect entry. It jitters the position, then optionally plays a sound and
        // spawns a particle chosen by id. Points default to {0, 8, 0} when the at key is missing
        // or yields an empty list.
        List<double[]> pts = e.has("at") ? Spec.vecs(e.get("at")) : List.of(new double[]{0, 8, 0});
        if (pts.isEmpty()) pts = List.of(new double[]{0, 8, 0});
        // With all set the effect repeats at every point; otherwise it plays at one point chosen
        // at random.
        List<double[]> chosen = Logic.bool(e, "all") ? pts
                : List.of(pts.get(c.level.random.nextInt(pts.size())));
        double jitter = Spec.num(e, "jitter", 0);
        boolean needsVars = e.has("color") || e.has("size") || e.has("spread");
        for (double[] p : chosen) {
            // Jitter is halved vertically: with a jitter of 2, x and z move up to 2 either way,
            // but y only up to 1.
            Vec3 loc = c.world(p[0] + rand(c, -jitter, jitter), p[1] + rand(c, -jitter, jitter) * 0.5, p[2] + rand(c, -jitter, jitter));
            if (e.has("sound")) {
                JsonElement pe = e.get("pitch");
                // A two-element array gives a random pitch between its bounds; a plain number is
                // used as given, and a missing pitch plays at 1.0.
                float pitch = (pe != null && pe.isJsonArray())
                    ? (float) rand(c, pe.getAsJsonArray().get(0).getAsDouble(), pe.getAsJsonArray().get(1).getAsDouble())
                    : (float) Spec.num(pe, 1.0);
                Fx.sound(c.level, e.get("sound").getAsString(), loc, (float) Spec.num(e, "volume", 0.5), pitch);
            }
            JsonElement idE = e.get("id");
            String id;
            // An array of ids picks one at random per point; a missing or non-primitive id plays
            // only the sound.
            if (idE != null && idE.isJsonArray()) {
                JsonArray a = idE.getAsJsonArray();
                id = a.get(c.level.random.nextInt(a.size())).getAsString();
            } else {
                id = idE != null && idE.isJsonPrimitive() ? idE.getAsString() : null;
            }
            if (id != null) {
                Fx.Vars v = null;
                // Vars are built only when the entry sets color, size or spread. Missing size or
                // spread values are passed as -1.
                if (needsVars) {
                    v = Fx.Vars.color(Spec.color(e.get("color")));
                    v.size = (float) Spec.num(e, "size", -1);
                    v.spread = (float) Spec.num(e, "spread", -1);
                }
                Fx.spawn(c.level, id, loc, v);
            }
        }
    }

    static void ambient(Ctx c, JsonObject p) {
        // Entries marked random are skipped by this per-tick path, as are non-anchor parts when
        // anchor_only is set.
        if (p == null || Logic.bool(p, "random") || (Logic.bool(p, "anchor_only") && !c.isAnchor())) return;
        final boolean night = c.night();
        final JsonArray effects = Spec.arr(p, "effects");
        if (effects == null) return;
        for (JsonElement raw : effects) {
            if (!raw.isJsonObject()) continue;
            JsonObject e = raw.getAsJsonObject();
            // An entry is skipped when it is night-only and it is day, lit-only and unlit, loses
            // its chance roll, or needs air below the block and does not find it. Non-object
            // entries are skipped too. A chance of 1.0 never fails, because nextDouble stays below
            // 1.
            if ((Logic.bool(e, "night") && !night)
                    || (Logic.bool(e, "lit_only") && !c.getBool("lit", true))
                    || c.level.random.nextDouble() > Spec.num(e, "chance", 1.0)
                    || (Logic.bool(e, "below_air") && !c.level.getBlockState(c.pos.below()).isAir())) {
                continue;
            }
            playEffect(c, e);
        }
    }

    // ================= 3. skull =================

    static final double[][] SKULL_EYES = {{-2.5, 8.5, -5.6}, {2.5, 8.5, -5.6}};

    /**
     * Plays a rising arpeggio at steps 6, 10, 13 and 18, three ticks apart, which gives pitches of
     * about 0.71, 0.89, 1.06 and 1.41. Meanwhile the eye sockets flash 12 times over 33 ticks.
     */
    static void skull(Ctx c) {
        if (!cooldown(c, 30)) return;
        final Level l = c.level;
        playAnim(c);
        final Vec3 top = c.world(0, 12, -2);
        FX.sugar(l, top);
        FX.confetti(l, top);
        int[] notes = {0, 4, 7, 12};
        for (int k = 0; k < notes.length; k++) {
            final int n = notes[k];
            at(l, k * 3, () -> sound(l, "note.chime", top, 0.6, notePitch(n + 6)));
        }
        sound(l, "random.pop", top, 0.5, 1.4);
        repeat(l, 12, 3, k -> {
            for (double[] p : SKULL_EYES) FX.flash(l, c.world(p), "orange", 0.22);
        });
    }

    // ================= 4. pan =================

    static void pan(Ctx c, Player pl) {
        if (pl == null) return;
        final Level l = c.level;
        // Counts bites in the block's state. The first three clicks raise bites to 3, and the
        // fourth click finds bites at 3 and removes the block. Every click, including the last,
        // grants saturation.
        int bites = c.getInt("bites", 0);
        Vec3 top = c.world(0, 6, 0);
        sound(l, "random.eat", top, 0.8, rand(c, 0.9, 1.1));
        spawn(l, "ofrenda:crumbs", top);
        FX.sugar(l, top);
        Logic.giveEffect(pl, "saturation", 1, 1);
        if (bites >= 3) {
            sound(l, "random.burp", top, 0.6, 1.0);
            FX.petals(l, top);
            FX.anima(l, top);
            actionbar(pl, "ofrenda.pan.last", "\u00a76");
            // Replacing the block with air ends its state, so the return skips the counter update
            // and animation.
            l.setBlock(c.pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            return;
        }
        c.set("bites", bites + 1);
        playAnim(c);
    }

    // ================= 5. vase =================

    static void vase(Ctx c, Player pl) {
        // Any click animates and scatters petals; holding bone meal adds a swirl, a sugar burst
        // and the bone-meal sound. Nothing is consumed.
        if (!cooldown(c, 20)) return;
        final Level l = c.level;
        playAnim(c);
        Vec3 top = c.world(0, 12, 0);
        FX.petals(l, top);
        sound(l, "dig.grass", top, 0.8, 1.2);
        if ("minecraft:bone_meal".equals(Logic.heldId(pl))) {
            FX.swirl(l, c.world(0, 8, 0), 0.7);
            FX.sugar(l, top);
            sound(l, "item.bone_meal.use", top, 0.8, 1.0);
        }
    }

    // ================= 6. papel (papel picado) =================

    static void papel(Ctx c, JsonObject p) {
        // Cycles the stored colour through the spec's colour count, 5 by default: with 5 colours,
        // colour 4 wraps to 0.
        final int n = Spec.integer(p, "colors", 5);
        c.set("color", (c.getInt("color", 0) + 1) % n);
        playAnim(c);
        Vec3 loc = c.world(0, 9, 6);
        FX.confetti(c.level, loc);
        sound(c.level, "dig.cloth", loc, 0.6, 1.6);
    }

    static void papelTick(Ctx c) {
        // Animates on about 35 percent of server ticks that reach this handler.
        if (c.level.random.nextDouble() > 0.35) return;
        playAnim(c); // cloth blows in the wind
        sound(c.level, "dig.cloth", c.world(0, 9, 6), 0.15, 2.0);
    }

    // ================= 7. copal =================

    static void copalTick(Ctx c) {
        // Keeps a steady curl of smoke with occasional wisps and embers and a warm glow, and at
        // night a 4 percent chance per tick of one rising anima.
        final Level l = c.level;
        spawn(l, "ofrenda:smoke_curl", c.world(rand(c, -1, 1), 7.5, rand(c, -1, 1)));
        if (chance(c, 0.5)) spawn(l, "ofrenda:smoke_wisp", c.world(0, 8, 0));
        if (chance(c, 0.3)) spawn(l, "ofrenda:ember", c.world(rand(c, -2, 2), 7, rand(c, -2, 2)));
        FX.flash(l, c.world(0, 7.5, 0), "warm", 0.35);
        if (c.night() && chance(c, 0.04)) soulRise(c, new double[]{0, 12, 0}, 1);
    }

    static void copalUse(Ctx c, Player pl) {
        if (!cooldown(c, 40)) return;
        final Level l = c.level;
        playAnim(c);
        Vec3 top = c.world(0, 8, 0);
        // Smoke curls come every 3 ticks (ticks 0 to 27) and embers every 2 ticks (ticks 0 to 10),
        // each scattered within 2 units of the centre.
        repeat(l, 10, 3, k -> spawn(l, "ofrenda:smoke_curl", c.world(rand(c, -2, 2), 8, rand(c, -2, 2))));
        repeat(l, 6, 2, k -> spawn(l, "ofrenda:ember", c.world(rand(c, -2, 2), 8, rand(c, -2, 2))));
        FX.flash(l, top, "warm", 0.8);
        FX.gather(l, c.world(0, 10, 0));
        sound(l, "fire.ignite", top, 0.5, 0.7);
        sound(l, "mob.evocation_illager.cast_spell", top, 0.3, 1.6);
        actionbar(pl, "ofrenda.copal", "\u00a76");
    }

    // ================= 8. portrait =================

    static final int PORTRAIT_LINES = 4;

    /**
     * Picks one of PORTRAIT_LINES lines for the actionbar. The photo flashes 6 times over 15
     * ticks, and two animas rise 12 ticks apart.
     */
    static void portrait(Ctx c, Player pl) {
        if (pl == null || !cooldown(c, 40)) return;
        final Level l = c.level;
        playAnim(c);
        actionbar(pl, "ofrenda.portrait." + pick(c, PORTRAIT_LINES), "\u00a7e\u00a7o");
        Vec3 photo = c.world(0, 8, 5);
        repeat(l, 6, 3, k -> FX.flash(l, photo, "candle", 0.7));
        repeat(l, 2, 12, k -> FX.anima(l, photo));
        FX.rain(l, c.world(0, 16, 3), 0.35);
        sound(l, "particle.soul_escape", photo, 0.6, 1.2);
        sound(l, "note.chime", photo, 0.4, 0.8);
    }

    // ================= 9. calaverita =================

    static final int CALAVERITAS = 8;

    /**
     * Has no cooldown, so each click shows a new random one of CALAVERITAS lines.
     */
    static void calaverita(Ctx c, Player pl) {
        if (pl == null) return;
        playAnim(c);
        actionbar(pl, "ofrenda.calaverita." + pick(c, CALAVERITAS), "\u00a7f");
        Vec3 sheet = c.world(0, 10, -1.5);
        FX.confetti(c.level, sheet);
        sound(c.level, "item.book.page_turn", sheet, 0.8, 1.0);
        sound(c.level, "note.xylophone", sheet, 0.4, rand(c, 1.2, 1.6));
    }

    // ================= 10. petals =================

    static void petalsUse(Ctx c) {
        // Flowers swirl at ground level; at night an anima rises as well.
        if (!cooldown(c, 20)) return;
        playAnim(c);
        FX.swirl(c.level, c.world(0, 0.5, 0), 0.7);
        if (c.night()) FX.anima(c.level, c.world(0, 2, 0));
        sound(c.level, "dig.grass", c.world(0, 1, 0), 0.6, 1.4);
    }

    /**
     * Throttled to once per 15 ticks per block; each trigger drops 4 petals within 5 units of the
     * centre at height 2.
     */
    static void petalsStep(Ctx c) {
        if (!cooldown(c, 15)) return;
        for (int k = 0; k < 4; k++) {
            spawn(c.level, "ofrenda:petal", c.world(rand(c, -5, 5), 2, rand(c, -5, 5)));
        }
    }

    // ================= 11. altar =================

    static final double[][] ALTAR_CANDLES = {
        {-9, 27, 3}, {9, 27, 3},
        {-19, 11.25, -4.5}, {-13, 11.25, -4.5},
        {13, 11.25, -4.5}, {19, 11.25, -4.5},
    };

    /**
     * Only the anchor draws the six candles, so a multi-part altar does not repeat them once per
     * part.
     */
    static void altarTick(Ctx c) {
        if (!c.isAnchor()) return;
        final Level l = c.level;
        for (double[] p : ALTAR_CANDLES) {
            spawn(l, "ofrenda:candle_flame", c.world(p));
            FX.flash(l, c.world(p[0], p[1] + 1.3, p[2]), "candle", 0.24);
            if (chance(c, 0.03)) spawn(l, "ofrenda:smoke_curl", c.world(p[0], p[1] + 3, p[2]));
        }
        if (chance(c, 0.25)) spawn(l, "ofrenda:smoke_wisp", c.world(0, 9.5, -5.5));
        if (c.night() && chance(c, 0.08)) soulRise(c, new double[]{rand(c, -16, 16), 6, -10}, 1);
    }

    /**
     * Resolves the anchor first, so the 60-tick cooldown and every effect are shared by all altar
     * parts. Each candle flashes 4 times, 4 ticks apart, and four animas rise from the top.
     */
    static void altarUse(Ctx clicked, Player pl) {
        final Ctx a = clicked.anchor();
        if (!cooldown(a, 60)) return;
        final Level l = a.level;
        playAnim(a);
        actionbar(pl, "ofrenda.altar", "\u00a76\u00a7o");
        sound(l, "block.bell.hit", corner(a), 0.5, 1.6);
        sound(l, "particle.soul_escape", corner(a), 0.6, 0.9);
        for (double[] p : ALTAR_CANDLES) {
            repeat(l, 4, 4, k -> FX.flash(l, a.world(p[0], p[1] + 1.3, p[2]), "candle", 0.55));
        }
        FX.gather(l, a.world(0, 22, -4));
        FX.rain(l, a.world(0, 40, 0), 1.0);
        soulRise(a, new double[]{0, 24, 0}, 4);
    }

    // ================= 12. arch =================

    static void arch(Ctx clicked, Player pl) {
        // Like the altar, the arch acts through its anchor. Its three animas climb 4 units per
        // step, at heights 4, 8 and 12, 10 ticks apart.
        final Ctx a = clicked.anchor();
        if (!cooldown(a, 40)) return;
        final Level l = a.level;
        playAnim(a);
        FX.rain(l, a.world(0, 44, 0), 1.3);
        repeat(l, 3, 10, k -> FX.anima(l, a.world(rand(a, -8, 8), 4 + k * 4, 0)));
        FX.sugar(l, a.world(0, 40, 0));
        sound(l, "dig.grass", corner(a), 0.8, 0.9);
        sound(l, "note.chime", corner(a), 0.5, 1.2);
        actionbar(pl, "ofrenda.arco", "\u00a76\u00a7o");
    }

    // ================= 13. tumba =================

    /** Lights the piece when the player holds a fire item; true if the held item was a fire item. */
    static boolean lightWith(Ctx a, Player pl, List<double[]> points, int embers, int stagger, double flash) {
        // Lights a piece with a fire item. Any click holding one is consumed: it returns true even
        // when the piece is already lit, so callers skip their normal action. The points list must
        // not be empty, because its first entry is the ignition sound origin.
        final String item = Logic.heldId(pl);
        if (item == null || !FIRE_ITEMS.contains(item)) return false;
        if (a.getBool("lit", false)) return true;
        final Level l = a.level;
        // setAll writes lit to the whole piece, so the anchor and the other parts agree.
        a.setAll("lit", true);
        sound(l, "fire.ignite", a.world(points.get(0)), 0.9, 1.1);
        // Points light one after another, stagger ticks apart; each gets a run of embers 2 ticks
        // apart and one flash. A stagger of 0 lights them all at once.
        for (int k = 0; k < points.size(); k++) {
            final double[] p = points.get(k);
            at(l, k * stagger, () -> {
                repeat(l, embers, 2, j -> spawn(l, "ofrenda:ember", a.world(p)));
                FX.flash(l, a.world(p), "candle", flash);
            });
        }
        return true;
    }

    /**
     * A fire item lights the grave or is absorbed; otherwise, after a 50-tick cooldown, an unlit
     * grave only gets petals and the dark message. A lit one adds the swirl, three animas, eight
     * wreath flashes and bells.
     */
    static void tumbaUse(Ctx clicked, Player pl, JsonObject p) {
        if (pl == null) return;
        final Ctx a = clicked.anchor();
        final boolean lit = a.getBool("lit", false);
        if (lightWith(a, pl, pts(p, "points"), 5, 0, 0.6)) return;
        if (!cooldown(a, 50)) return;
        final Level l = a.level;
        playAnim(a);
        double[] m = pt(p, "mound");
        Vec3 mound = a.world(m);
        FX.petals(l, mound);
        if (!lit) {
            actionbar(pl, "ofrenda.tumba.dark", "\u00a77\u00a7o");
            sound(l, "dig.grass", mound, 0.6, 1.0);
            return;
        }
        actionbar(pl, "ofrenda.tumba.visit", "\u00a76\u00a7o");
        FX.swirl(l, mound, 0.8);
        // Animas rise at the mound's height, within 3 units sideways and 4 units along z of the
        // mound.
        repeat(l, 3, 10, k -> FX.anima(l, a.world(rand(a, -3, 3), m[1], m[2] + rand(a, -4, 4))));
        Vec3 wreath = a.world(pt(p, "wreath"));
        repeat(l, 8, 3, k -> FX.flash(l, wreath, "orange", 0.5));
        sound(l, "block.bell.hit", mound, 0.4, 0.8);
        sound(l, "particle.soul_escape", mound, 0.7, 1.0);
    }

    /**
     * Only the anchor of a lit grave acts, and only at night, with an 8 percent chance per tick of
     * one anima.
     */
    static void tumbaTick(Ctx c, JsonObject p) {
        if (!c.isAnchor() || !c.getBool("lit", false)) return;
        double[] m = pt(p, "mound");
        if (c.night() && chance(c, 0.08)) {
            FX.anima(c.level, c.world(rand(c, -3, 3), m[1], m[2] + rand(c, -6, 6)));
        }
    }

    // ================= 14. monarcas =================

    static void monarcasUse(Ctx c, Player pl) {
        // Once the butterflies have flown, clicks only show the gone message until they come back,
        // so the flown flag works as a lock with no cooldown.
        if (c.getBool("flown", false)) {
            actionbar(pl, "ofrenda.monarcas.gone", "\u00a77\u00a7o");
            return;
        }
        final Level l = c.level;
        c.set("flown", true);
        playAnim(c);
        Vec3 top = c.world(0, 13, 0);
        spawn(l, "ofrenda:monarch_swarm", top);
        repeat(l, 3, 5, k -> sound(l, "mob.parrot.fly", top, 0.7, rand(c, 1.4, 1.8)));
        actionbar(pl, "ofrenda.monarcas", "\u00a76\u00a7o");
        // The butterflies return MONARCH_BACK ticks later with a return effect. After 30 more
        // ticks the flag clears and the piece animates again, so a click is locked for 230 ticks
        // in total. If the block is gone by then, refresh yields null and nothing happens.
        at(l, MONARCH_BACK, () -> {
            Ctx b = c.refresh();
            if (b == null) return;
            spawn(l, "ofrenda:monarch_return", b.world(0, 13, 0));
            at(l, 30, () -> {
                Ctx b2 = c.refresh();
                if (b2 == null) return;
                b2.set("flown", false);
                playAnim(b2);
                sound(l, "note.chime", b2.world(0, 13, 0), 0.4, 1.6);
            });
        });
    }

    static final int MONARCH_BACK = 200;

    /**
     * Single butterflies drift only by day, while the swarm is home, on about 30 percent of ticks.
     */
    static void monarcasTick(Ctx c) {
        if (c.getBool("flown", false) || c.night() || c.level.random.nextDouble() > 0.30) return;
        spawn(c.level, "ofrenda:monarch",
                c.world(rand(c, -4, 4), rand(c, 10, 17), rand(c, -2, 2)));
    }

    // ================= 15. chocolate =================

    static void chocolateTick(Ctx c) {
        // Steam rises from the cup every tick, with occasional bubbles and embers near the base,
        // and a warm glow under the pot.
        final Level l = c.level;
        spawn(l, "ofrenda:steam", c.world(rand(c, -1.5, 1.5), 11.5, rand(c, -1.5, 1.5)));
        if (chance(c, 0.5)) spawn(l, "ofrenda:cocoa_bubble", c.world(0, 11.2, 0));
        if (chance(c, 0.4)) spawn(l, "ofrenda:ember", c.world(rand(c, -4, 4), 1.5, rand(c, -4, 4)));
        FX.flash(l, c.world(0, 2, 0), "warm", 0.4);
    }

    /**
     * Drinking has a 40-tick cooldown per block and grants regeneration and saturation. There are
     * four bubble pops 3 ticks apart, six steam puffs and eight bubbles 2 ticks apart.
     */
    static void chocolateUse(Ctx c, Player pl) {
        if (pl == null || !cooldown(c, 40)) return;
        final Level l = c.level;
        playAnim(c);
        Vec3 top = c.world(0, 11.5, 0);
        sound(l, "random.drink", top, 0.8, 1.0);
        repeat(l, 4, 3, k -> sound(l, "bubble.pop", top, 0.4, rand(c, 0.8, 1.2)));
        repeat(l, 6, 2, k -> spawn(l, "ofrenda:steam", c.world(rand(c, -2, 2), 11.5, rand(c, -2, 2))));
        repeat(l, 8, 2, k -> spawn(l, "ofrenda:cocoa_bubble", top));
        FX.flash(l, top, "warm", 0.7);
        Logic.giveEffect(pl, "regeneration", 100, 0);
        Logic.giveEffect(pl, "saturation", 2, 1);
        actionbar(pl, "ofrenda.chocolate", "\u00a76");
    }

    // ================= 16. tambor =================

    static final float[] MARIGOLD = {1.0f, 0.60f, 0.15f, 1f};
    /**
     * Ring and sparkle tints in RGBA order, shared by several pieces below.
     */
    static final float[] GOLD = {1.0f, 0.82f, 0.35f, 1f};

    /** Per-drum beat streak: [streak, lastHitTick]. */
    private static final Map<String, long[]> BEATS = new HashMap<>();

    /**
     * Counts a streak of hits per drum in BEATS. The first hit finds the default {0, -100}, so it
     * is more than 24 ticks after the last hit and starts a streak of 1.
     */
    static void tambor(Ctx c, Player pl) {
        final String key = c.key();
        final long now = Scheduler.now();
        long[] prev = BEATS.getOrDefault(key, new long[]{0, -100});
        if (now - prev[1] < 5) return; // spam guard: one beat per 0.25s
        // A hit within 24 ticks of the last continues the streak; a longer gap restarts it at 1.
        // Hits at ticks 0, 10, 20 and 30 give streaks 1 to 4, and the fourth triggers the fiesta.
        int n = (now - prev[1]) < 24 ? (int) prev[0] + 1 : 1;
        BEATS.put(key, new long[]{n, now});

        final Level l = c.level;
        playAnim(c);
        Vec3 skin = c.world(0, 14.5, 0);
        Vec3 base = c.world(0, 0.2, 0);
        // every hit continues the streak; odd beats sound lower
        boolean odd = n % 2 != 0;
        sound(l, "note.bd", skin, 1.0, odd ? 0.7 : 0.9);
        sound(l, "note.bassattack", skin, 0.5, odd ? 0.5 : 0.6);
        FX.ring(l, base, MARIGOLD);
        spawn(l, "ofrenda:dust_puff", base);
        // every fourth beat of a streak: fiesta for everyone nearby
        if (n % 4 != 0) return;
        FX.ring(l, base, GOLD);
        at(l, 4, () -> FX.ring(l, base, new float[]{1.0f, 0.45f, 0.75f, 1f}));
        FX.swirl(l, base, 1.2);
        FX.sugar(l, skin);
        int[] notes = {12, 16, 19, 24};
        for (int k = 0; k < notes.length; k++) {
            final int np = notes[k];
            at(l, k * 3, () -> sound(l, "note.flute", skin, 0.6, notePitch(np)));
        }
        for (Player p : Logic.nearPlayers(l, base, 8)) Logic.giveEffect(p, "speed", 200, 0);
        actionbar(pl, "ofrenda.tambor.danza", "\u00a76\u00a7l");
    }

    // ================= 17. arbol =================

    static final float[][] ALEBRIJE_COLORS = {
        {1.0f, 0.35f, 0.70f, 1f}, {1.0f, 0.60f, 0.15f, 1f}, {0.50f, 1.0f, 0.40f, 1f},
        {0.75f, 0.45f, 1.0f, 1f}, {1.0f, 0.90f, 0.30f, 1f},
    };
    /** The calaca's tune in absolute notes: {note, tick}. */
    static final int[][] JARABE = {
        {12, 0}, {16, 3}, {19, 6}, {16, 9},
        {12, 12}, {16, 15}, {19, 18}, {24, 21},
        {23, 26}, {21, 29}, {19, 32},
        {17, 35}, {16, 38}, {19, 42}, {24, 46},
    };

    /**
     * A fire item lights the tree or is absorbed. Otherwise, after a 40-tick cooldown, the birds
     * sing a seven-note flute tune and both the birds and the tree's centre burst. A lit tree adds
     * candle flashes and three animas.
     */
    static void arbol(Ctx clicked, Player pl, JsonObject p) {
        if (pl == null) return;
        final Ctx a = clicked.anchor();
        final boolean lit = a.getBool("lit", false);
        final List<double[]> points = pts(p, "points");
        if (lightWith(a, pl, points, 4, 0, 0.6)) return;
        if (!cooldown(a, 40)) return;
        final Level l = a.level;
        playAnim(a);
        List<double[]> birds = pts(p, "birds");
        final int[] song = {24, 21, 19, 24, 26, 28, 26};
        for (int k = 0; k < song.length; k++) {
            final int n = song[k];
            // Notes alternate between the first two bird points: even notes from bird 0, odd notes
            // from bird 1.
            final double[] b = birds.get(k % 2); // alternate the two birds
            at(l, k * 3, () -> sound(l, "note.flute", a.world(b), 0.6, notePitch(n)));
        }
        for (int k = 0; k < birds.size(); k++) {
            final double[] b = birds.get(k);
            final int kk = k;
            // Each bird sends three notes 6 ticks apart; the colour index (bird * 2 + note) walks
            // through the five alebrije tints, so bird 1 starts on the third colour.
            repeat(l, 3, 6, j -> spawn(l, "ofrenda:music_note",
                    a.world(b[0], b[1] + 2, b[2]),
                    ALEBRIJE_COLORS[(kk * 2 + j) % ALEBRIJE_COLORS.length]));
            FX.sugar(l, a.world(b));
        }
        FX.petals(l, a.world(pt(p, "center")));
        if (lit) {
            for (double[] q : points) repeat(l, 3, 4, k -> FX.flash(l, a.world(q), "candle", 0.5));
            repeat(l, 3, 8, k -> FX.anima(l, a.world(rand(a, -3, 3), 28, 0)));
        }
        actionbar(pl, "ofrenda.arbol", "\u00a76\u00a7o");
    }

    // ================= 18. farol =================

    static void farolUse(Ctx c, JsonObject p) {
        // Cycles the colour like papel, by default through 5. The sparkle ring uses the new
        // colour, and the chime pitch rises 0.12 per colour index.
        final int n = Spec.integer(p, "colors", 5);
        final int col = (c.getInt("color", 0) + 1) % n;
        final Level l = c.level;
        c.set("color", col);
        playAnim(c);
        Vec3 mid = c.world(0, 8, 0);
        // Ten sparkles trace a circle of radius 5 at angles k * 0.9 radians, two ticks apart, at
        // random heights within 3 of the middle.
        repeat(l, 10, 2, k -> spawn(l, "ofrenda:sparkle_small",
                c.world(Math.cos(k * 0.9) * 5, 8 + rand(c, -3, 3), Math.sin(k * 0.9) * 5),
                FAROL_COLORS[col % FAROL_COLORS.length]));
        repeat(l, 3, 3, k -> FX.flash(l, mid, "candle", 0.7));
        sound(l, "dig.cloth", mid, 0.6, 1.5);
        sound(l, "note.chime", mid, 0.4, 1.0 + col * 0.12);
    }

    /**
     * The lantern glows every client tick; at night it has a 5 percent chance per tick of
     * releasing an anima up to 6 units around and 12 units below it.
     */
    static void farolTickClient(Ctx c) {
        FX.flash(c.level, c.world(0, 8, 0), "candle", 0.45);
        if (c.night() && chance(c, 0.05)) {
            FX.anima(c.level, c.world(rand(c, -6, 6), -12, rand(c, -6, 6)));
        }
    }

    static void farolTickServer(Ctx c) {
        // About 6 percent of server ticks start the animation; playAnim ignores triggers while a
        // run is still going.
        if (chance(c, 0.06)) playAnim(c); // the flag trembles in the breeze
    }

    // ================= 19. calaca =================

    static void calaca(Ctx c, Player pl) {
        // The 56-tick cooldown outlasts the tune, whose last note sounds at tick 46. The figure is
        // re-animated at ticks 0, 18 and 36, and each trigger re-fetches the block so it stops if
        // the block was removed.
        if (!cooldown(c, 56)) return;
        final Level l = c.level;
        final Vec3 loc = c.world(0, 8, 0);
        for (int t : new int[]{0, 18, 36}) {
            at(l, t, () -> { Ctx b = c.refresh(); if (b != null) playAnim(b); });
        }
        for (int[] nt : JARABE) {
            final int n = nt[0];
            final int t = nt[1];
            at(l, t, () -> {
                sound(l, "note.xylophone", loc, 0.7, notePitch(n));
                // Bass notes sound an octave below, on JARABE entries whose tick is a multiple of
                // 6: ticks 0, 6, 12, 18 and 42.
                if (t % 6 == 0) sound(l, "note.bass", loc, 0.5, notePitch(n - 12));
            });
        }
        repeat(l, 4, 12, k -> FX.confetti(l, loc));
        repeat(l, 6, 8, k -> spawn(l, "ofrenda:music_note",
                c.world(rand(c, -4, 4), 13, rand(c, -2, 2)),
                ALEBRIJE_COLORS[k % ALEBRIJE_COLORS.length]));
        repeat(l, 8, 6, k -> sound(l, "note.hat", loc, 0.35, rand(c, 1.4, 1.8)));
        actionbar(pl, "ofrenda.calaca", "\u00a7d\u00a7o");
    }

    static void calacaTick(Ctx c) {
        if (chance(c, 0.25)) playAnim(c);
    }

    // ================= 20. tamales =================

    static void tamalesUse(Ctx c, Player pl) {
        if (pl == null) return;
        final Level l = c.level;
        int eaten = c.getInt("eaten", 0);
        Vec3 basket = c.world(-3, 9, -1);
        // The basket holds four tamales. Once eaten reaches 4, clicks only show the empty message
        // until the server tick refills it.
        if (eaten >= 4) {
            actionbar(pl, "ofrenda.tamales.empty", "\u00a77\u00a7o");
            sound(l, "dig.cloth", basket, 0.5, 0.8);
            return;
        }
        c.set("eaten", eaten + 1);
        playAnim(c);
        sound(l, "random.eat", basket, 0.8, rand(c, 0.9, 1.1));
        spawn(l, "ofrenda:crumbs", basket);
        repeat(l, 3, 3, k -> spawn(l, "ofrenda:steam", basket)); // still warm
        Logic.giveEffect(pl, "saturation", 2, 2);
        actionbar(pl, "ofrenda.tamales", "\u00a76");
    }

    static void tamalesTickClient(Ctx c) {
        spawn(c.level, "ofrenda:steam", c.world(3.25, 7.0, -1.75));
        if (chance(c, 0.5)) spawn(c.level, "ofrenda:steam", c.world(3.0, 8.7, 3.25));
    }

    static void tamalesTickServer(Ctx c) {
        // the basket slowly refills, one tamal at a time
        int eaten = c.getInt("eaten", 0);
        // Refills one tamal on about 3 percent of server ticks while any are missing, so an empty
        // basket needs four successful rolls to be full again.
        if (eaten > 0 && chance(c, 0.03)) {
            c.set("eaten", eaten - 1);
            FX.sugar(c.level, c.world(-3, 9, -1));
            sound(c.level, "random.pop", c.world(-3, 9, -1), 0.4, 1.3);
        }
    }

    // ================= 21. mictlan =================

    /** Violet ring tint. */
    static final float[] VIOLET = {0.75f, 0.45f, 1.0f, 1f};

    /**
     * Acts through the anchor with a 100-tick cooldown. Three rings go out at ticks 0, 6 and 12,
     * and the eyes flash every 3 ticks for 60 ticks. Every player within 8 blocks of the base gets
     * 600 ticks of night vision.
     */
    static void mictlanUse(Ctx clicked, Player pl, JsonObject p) {
        final Ctx a = clicked.anchor();
        if (!cooldown(a, 100)) return;
        final Level l = a.level;
        playAnim(a);
        Vec3 base = a.world(0, 0.3, 0);
        // the conch: a deep didgeridoo call
        sound(l, "note.didgeridoo", base, 1.0, 0.5);
        sound(l, "mob.evocation_illager.cast_spell", base, 0.7, 0.6);
        at(l, 10, () -> sound(l, "block.bell.hit", base, 0.6, 0.5));
        int[] times = {0, 6, 12};
        for (int k = 0; k < times.length; k++) {
            // Odd ring indices use violet, so the three rings go gold, violet, gold.
            final float[] col = (k % 2 != 0) ? VIOLET : GOLD;
            at(l, times[k], () -> FX.ring(l, base, col));
        }
        List<double[]> eyes = pts(p, "eyes");
        repeat(l, 20, 3, k -> { for (double[] e : eyes) FX.flash(l, a.world(e), "orange", 0.35); });
        FX.gather(l, a.world(pt(p, "mouth")));
        repeat(l, 4, 8, k -> FX.anima(l, a.world(rand(a, -8, 8), 2, rand(a, -8, 8))));
        // night vision for nearby players
        for (Player q : Logic.nearPlayers(l, base, 8)) {
            Logic.giveEffect(q, "night_vision", 600, 0);
        }
        actionbar(pl, "ofrenda.mictlan", "\u00a75\u00a7o");
    }

    static void mictlanTick(Ctx c, JsonObject p) {
        // Only the anchor acts, and only at night, so the spec's eye points glow once per piece.
        if (!c.isAnchor() || !c.night()) return;
        // the burning eyes glow at night
        for (double[] e : pts(p, "eyes")) FX.flash(c.level, c.world(e), "orange", 0.18);
        if (chance(c, 0.05)) {
            FX.anima(c.level, c.world(rand(c, -6, 6), 3, rand(c, -6, 6)));
        }
    }

    // ================= 22. campana =================

    /** Ticks a timed bell sequence needs (see ringBell). */
    static int seqTicks(int swings) {
        // Each swing is four steps 5 ticks apart, so seqTicks(3) = 3 * 4 * 5 = 60 ticks.
        return swings * 4 * 5;
    }

    /** At night the bell now and then tolls softly on its own. */
    static void campanaTick(Ctx c, JsonObject p) {
        // The chance roll comes before the cooldown, so the 400-tick cooldown is only consulted on
        // the roughly 1.2 percent of night ticks whose roll passes.
        if (!c.night() || !chance(c, 0.012) || !cooldown(c, 400)) return;
        ringBell(c, p, 1, true);
    }

    /**
     * Tolls the bell {@code swings} times, each swing striking twice with a pause
     * after each stroke. A soft toll only rings and flashes the bell; a full toll
     * also sends rings, candle flashes, petals and sparkles, and ends with
     * animas rising.
     */
    static void ringBell(Ctx c, JsonObject p, int swings, boolean soft) {
        // Builds a step list of 1, 0, 2 and 0 per swing, each step 5 ticks apart and stored as
        // toll on the block. After the last step a closing callback gathers animas. Candle
        // positions are raised one unit so flashes sit above the wicks.
        final Level l = c.level;
        final Vec3 bell = c.world(pt(p, "bell"));
        final Vec3 base = c.world(pt(p, "base"));
        final List<Vec3> candles = new ArrayList<>();
        for (double[] q : pts(p, "candles")) candles.add(c.world(q[0], q[1] + 1.0, q[2]));
        final List<Vec3> garland = new ArrayList<>();
        for (double[] q : pts(p, "garland")) garland.add(c.world(q));
        final Vec3 lintel = c.world(0, 12.5, -3.8);

        // toll states per swing: strike, rest, strike, rest
        List<Integer> seq = new ArrayList<>();
        for (int k = 0; k < swings; k++) seq.addAll(List.of(1, 0, 2, 0));
        for (int k = 0; k < seq.size(); k++) {
            final int st = seq.get(k);
            // n counts strokes across steps: steps 0 to 11 of three swings give n 0 to 5, and each
            // stroke lands on an even step, so every stroke gets its own n.
            final int n = k / 2;
            at(l, k * 5, () -> {
                Ctx b = c.refresh();
                if (b == null) return;
                // The toll value is written before the rest check, so a rest step still resets
                // toll to 0.
                b.set("toll", st);
                if (st == 0) return;                             // the pause between strokes
                // Each stroke sounds a little lower: 0.72 for the first and 0.62 for the sixth.
                sound(l, "block.bell.hit", bell, soft ? 0.45 : 1.0, 0.72 - n * 0.02);
                FX.flash(l, bell, "candle", soft ? 0.35 : 0.7);
                if (soft) return;                                // soft tolls stop here
                FX.ring(l, base, (n % 2 != 0) ? MARIGOLD : GOLD);
                for (Vec3 cd : candles) FX.flash(l, cd, "candle", 0.45);
                // The petal drops from garland point (2n + 1) mod size: with 4 points, strokes 0
                // to 3 use points 1, 3, 1 and 3.
                if (!garland.isEmpty()) spawn(l, "ofrenda:petal", garland.get((n * 2 + 1) % garland.size()));
                repeat(l, 4, 2, j -> spawn(l, "ofrenda:sparkle_small",
                        add(bell, Math.cos(j * 1.6 + n) * 0.45, rand(l, -0.2, 0.3), Math.sin(j * 1.6 + n) * 0.45),
                        GOLD));
            });
        }
        // after the last stroke the animas gather and rise
        at(l, seq.size() * 5, () -> {
            // Runs at seqTicks(swings), right after the last rest step. A soft toll releases one
            // anima; a full toll releases four, 7 ticks apart, plus petals and rain.
            if (c.refresh() == null) return;
            FX.gather(l, bell);
            repeat(l, soft ? 1 : 4, 7, k -> FX.anima(l, add(base, rand(l, -0.6, 0.6), 0, rand(l, -0.6, 0.6))));
            if (!soft) {
                FX.petals(l, bell);
                FX.rain(l, lintel, 0.4);
                sound(l, "particle.soul_escape", bell, 0.8, 0.9);
            }
        });
    }

    static void campanaUse(Ctx c, Player pl, JsonObject p) {
        // Three swings take 60 ticks, and the extra 10 ticks of cooldown keep a new ring from
        // starting until the last one has finished.
        if (!cooldown(c, seqTicks(3) + 10)) return;
        ringBell(c, p, 3, false);
        actionbar(pl, "ofrenda.campana", "\u00a76\u00a7o");
    }

    // ================= 23. ataud =================

    static final int ATAUD_LINES = 4;

    /**
     * Game time at which each coffin was last opened, keyed by block key. The auto-close callback
     * compares against it to tell a reopened coffin from the one it was scheduled for.
     */
    private static final Map<String, Long> OPENED_AT = new HashMap<>();

    /**
     * Only clears the open flag and plays the close sound and smoke; it does not call playAnim.
     */
    static void closeCoffin(Ctx b) {
        b.set("open", false);
        Vec3 loc = b.world(0, 3, 0);
        sound(b.level, "random.chestclosed", loc, 0.5, 1.6);
        spawn(b.level, "ofrenda:smoke_wisp", loc);
    }

    static void ataudUse(Ctx c, Player pl, JsonObject p) {
        // Clicking an open coffin always closes it, without a cooldown; the 10-tick cooldown below
        // applies only to opening.
        if (c.getBool("open", false)) {
            // already open: a click closes the lid
            closeCoffin(c);
            return;
        }
        if (!cooldown(c, 10)) return;
        final Level l = c.level;
        c.set("open", true);
        playAnim(c);
        Vec3 pop = c.world(pt(p, "pop"));
        sound(l, "random.pop", pop, 1.0, 0.7);
        sound(l, "mob.skeleton.say", pop, 0.7, 1.7);
        // a short jingle over the lid's pop
        at(l, 3, () -> sound(l, "note.bell", pop, 0.5, notePitch(18)));
        int[] notes = {12, 16, 19, 24};
        for (int k = 0; k < notes.length; k++) {
            final int np = notes[k];
            at(l, 4 + k * 2, () -> sound(l, "note.pling", pop, 0.5, notePitch(np)));
        }
        repeat(l, 4, 4, k -> spawn(l, "ofrenda:music_note", c.world(rand(c, -3, 3), 13, 2),
                ALEBRIJE_COLORS[k % ALEBRIJE_COLORS.length]));
        FX.confetti(l, pop);
        FX.sugar(l, pop);
        repeat(l, 3, 3, k -> FX.flash(l, pop, "orange", 0.4));
        actionbar(pl, "ofrenda.ataud." + pick(c, ATAUD_LINES), "\u00a7d");
        // The coffin closes itself after a while, unless it was reopened since.
        final String key = c.key();
        final long t0 = Scheduler.now();
        // Example: opened at tick 0, closed by a click at 20 and reopened at 50. The first
        // callback, at 100, finds 50 stored rather than 0 and does nothing; the second, at 150,
        // closes the coffin.
        OPENED_AT.put(key, t0);
        // A second animation 14 ticks after opening; refresh guards against the block having been
        // removed.
        at(l, 14, () -> { Ctx b = c.refresh(); if (b != null) playAnim(b); });
        at(l, 100, () -> {
            Ctx b = c.refresh();
            if (b != null && OPENED_AT.getOrDefault(key, -1L) == t0
                    && b.getBool("open", false)) closeCoffin(b);
        });
    }

    static void ataudTick(Ctx c) {
        // A closed coffin rattles on about 20 percent of night ticks that reach this handler.
        if (c.getBool("open", false) || !c.night() || c.level.random.nextDouble() > 0.2) return;
        playAnim(c); // rattle
        sound(c.level, "dig.wood", c.world(0, 3.5, 0), 0.4, 1.5);
        spawn(c.level, "ofrenda:glint", c.world(rand(c, -3, 3), 4, rand(c, -5, 5)));
    }

    // ================= 24. puesto =================

    static final int PUESTO_HOLD = 1200; // 1 minute per visitor

    /**
     * Game time of each player's last gift, by player id. It is shared by every stall, so the
     * one-minute wait applies across all stalls.
     */
    private static final Map<UUID, Long> GIFTED = new HashMap<>();

    /**
     * The shared show runs for anyone who passes the anchor's 30-tick cooldown, even without a
     * player. Sugar bursts cross the skulls, confetti runs along the flags and the bulbs chase.
     * Only then is a gift considered.
     */
    static void puestoUse(Ctx clicked, Player pl, JsonObject p) {
        final Ctx a = clicked.anchor();
        if (!cooldown(a, 30)) return;
        final Level l = a.level;
        playAnim(a);
        // sugar bursts run along the skulls in x order
        List<double[]> order = new ArrayList<>(pts(p, "skulls"));
        // The spec list is copied before sorting, so the order in the parsed spec stays as it was.
        // Chimes sound on even positions only, at steps 6, 8, 10 and so on.
        order.sort(Comparator.comparingDouble((double[] q) -> q[0]));
        for (int k = 0; k < order.size(); k++) {
            final double[] q = order.get(k);
            final int kk = k;
            at(l, k * 2, () -> {
                FX.sugar(l, a.world(q[0], q[1], q[2] - 0.5));
                if (kk % 2 == 0) sound(l, "note.chime", a.world(q), 0.45, notePitch(6 + kk));
            });
        }
        final List<double[]> flags = pts(p, "flags"); // the pennant row, too
        for (int k = 0; k < flags.size(); k++) {
            final double[] q = flags.get(k);
            at(l, 4 + k * 3, () -> FX.confetti(l, a.world(q)));
        }
        List<double[]> bulbs = pts(p, "bulbs"); // the chase-lights chase along
        for (int k = 0; k < bulbs.size(); k++) {
            final double[] q = bulbs.get(k);
            final int kk = k;
            at(l, k * 4, () -> {
                FX.flash(l, a.world(q), "candle", 0.55);
                sound(l, "note.pling", a.world(q), 0.3, notePitch(18 + kk * 2));
            });
        }
        if (pl == null) return;
        // one gift per player per minute
        final long now = Scheduler.now();
        // A player never gifted gets the default of minus one billion, so the first click always
        // passes; after that a gift needs PUESTO_HOLD ticks since the last one.
        if (now - GIFTED.getOrDefault(pl.getUUID(), -1_000_000_000L) < PUESTO_HOLD) {
            actionbar(pl, "ofrenda.puesto.wait", "\u00a77\u00a7o");
            return;
        }
        GIFTED.put(pl.getUUID(), now);
        // the gifted skull carries the player's name
        final String name = pl.getGameProfile().getName();
        ItemStack skull = Logic.stack("ofrenda:sugar_skull", 1);
        if (!skull.isEmpty()) {
            // The skull is named with the player's name in pink; an empty stack from Logic.stack
            // skips the item, but the sparkles and message still play.
            Logic.giveItem(pl, l, V.named(skull, Component.literal("\u00a7d" + name)), pl.position());
        }
        final Vec3 at = pl.position();
        sound(l, "random.orb", at, 0.6, 1.2);
        // Ten sparkles spiral up around the player, 0.18 units higher per step, at angles k * 1.3
        // radians.
        repeat(l, 10, 2, k -> spawn(l, "ofrenda:sparkle_small",
                new Vec3(at.x + Math.cos(k * 1.3) * 0.7, at.y + 0.2 + k * 0.18, at.z + Math.sin(k * 1.3) * 0.7),
                TAPETE_COLORS[k % TAPETE_COLORS.length]));
        Logic.actionbar(pl, "ofrenda.puesto", "\u00a7d", name);
    }

    static void puestoTick(Ctx c, JsonObject p) {
        if (!c.isAnchor()) return;
        // Bulbs glow every client tick on the anchor; the glint roll that follows only runs at
        // night.
        for (double[] q : pts(p, "bulbs")) FX.flash(c.level, c.world(q), "candle", 0.2); // chase-lights
        if (!c.night() || c.level.random.nextDouble() > 0.35) return;
        List<double[]> skulls = pts(p, "skulls");
        if (skulls.isEmpty()) return;
        double[] q = skulls.get(pick(c, skulls.size()));
        spawn(c.level, "ofrenda:glint", c.world(q[0], q[1] - 1.0, q[2] - 0.5));
    }

    // ================= 25. cruz =================

    static void cruzUse(Ctx c, Player pl, JsonObject p) {
        // Acts on the clicked block with a 30-tick cooldown. Heads light one by one, 2 ticks
        // apart, with chimes rising two steps each; then the centre gets rain, petals and flashes.
        // Holding bone meal adds a swirl.
        if (!cooldown(c, 30)) return;
        final Level l = c.level;
        playAnim(c);
        Vec3 center = c.world(pt(p, "center"));
        // the heads light up bottom-up, then the light gathers at the centre
        List<double[]> heads = new ArrayList<>(pts(p, "heads"));
        // Sorting by height makes the heads light bottom-up. The finale waits for the last head:
        // with 5 heads, the flashes run from tick 0 to 8, the finale comes at 10 and the anima at
        // 14.
        heads.sort(Comparator.comparingDouble((double[] q) -> q[1]));
        for (int k = 0; k < heads.size(); k++) {
            final double[] q = heads.get(k);
            final int kk = k;
            at(l, k * 2, () -> {
                FX.flash(l, c.world(q), "orange", 0.35);
                sound(l, "note.chime", center, 0.4, notePitch(12 + kk * 2));
            });
        }
        final int t = heads.size() * 2;
        at(l, t, () -> {
            FX.rain(l, c.world(0, 15, 5), 0.45);
            FX.petals(l, center);
            repeat(l, 4, 3, k -> FX.flash(l, center, "orange", 0.5));
            sound(l, "note.chime", center, 0.5, notePitch(24));
        });
        at(l, t + 4, () -> FX.anima(l, c.world(0, 3, 2))); // the blessing rises, softly
        sound(l, "dig.grass", center, 0.6, 1.3);
        if ("minecraft:bone_meal".equals(Logic.heldId(pl))) {
            FX.swirl(l, c.world(0, 1, 2), 0.7);
        }
        actionbar(pl, "ofrenda.cruz", "\u00a76\u00a7o");
    }

    static void cruzTick(Ctx c) {
        // Petals fall on about 40 percent of client ticks at random points along the beams; glints
        // appear on about 20 percent of night ticks.
        if (chance(c, 0.4)) spawn(c.level, "ofrenda:petal",
                c.world(rand(c, -6, 6), rand(c, 4, 12), 3.5)); // marigolds drop from the beams
        if (c.night() && chance(c, 0.2)) spawn(c.level, "ofrenda:glint",
                c.world(rand(c, -6, 6), rand(c, 2, 14), 3.5));
    }

    // ================= 26. tapete =================

    /** Colour-variant tints shared by the carpets and their sawdust puffs. */
    static final float[][] TAPETE_COLORS = {
        {1.0f, 0.35f, 0.70f, 1f}, {1.0f, 0.60f, 0.15f, 1f}, {1.0f, 0.90f, 0.30f, 1f},
        {0.50f, 1.0f, 0.40f, 1f}, {0.75f, 0.45f, 1.0f, 1f},
    };

    /** Sparkle tints for the farol's colour variants. */
    static final float[][] FAROL_COLORS = TAPETE_COLORS;

    /**
     * A fire item lights the carpet or is absorbed. Otherwise, after a 40-tick cooldown, five
     * coloured rings and five chimes go out together 4 ticks apart, and petals open at each tip
     * from tick 6. A lit carpet adds candle flashes and animas.
     */
    static void tapeteUse(Ctx clicked, Player pl, JsonObject p) {
        if (pl == null) return;
        final Ctx a = clicked.anchor();
        final boolean lit = a.getBool("lit", false);
        final List<double[]> points = pts(p, "points");
        if (lightWith(a, pl, points, 4, 0, 0.6)) return;
        if (!cooldown(a, 40)) return;
        final Level l = a.level;
        playAnim(a);
        Vec3 center = a.world(0, 1.2, 0);
        // the sawdust palette rings out from the centre, one tone after the other
        for (int k = 0; k < TAPETE_COLORS.length; k++) {
            // The ring colours follow TAPETE_COLORS in order, at ticks 0, 4, 8, 12 and 16.
            final float[] col = TAPETE_COLORS[k];
            at(l, k * 4, () -> FX.ring(l, center, col));
        }
        List<double[]> tips = pts(p, "tips");
        for (int k = 0; k < tips.size(); k++) {
            final double[] q = tips.get(k);
            at(l, 6 + k * 3, () -> FX.petals(l, a.world(q)));
        }
        FX.swirl(l, center, 1.2);
        int[] notes = {12, 16, 19, 24, 28};
        for (int k = 0; k < notes.length; k++) {
            final int np = notes[k];
            at(l, k * 4, () -> sound(l, "note.chime", center, 0.5, notePitch(np)));
        }
        sound(l, "dig.sand", center, 0.7, 1.2);
        if (!lit) {
            actionbar(pl, "ofrenda.tapete.dark", "\u00a77\u00a7o");
            return;
        }
        for (double[] q : points) repeat(l, 3, 4, k -> FX.flash(l, a.world(q), "candle", 0.5));
        repeat(l, 4, 8, k -> FX.anima(l, a.world(rand(a, -3, 3), 1.0, rand(a, -3, 3))));
        actionbar(pl, "ofrenda.tapete", "\u00a76\u00a7o");
    }

    static void tapeteStep(Ctx c) {
        // Each trigger spawns one sawdust puff in a random palette colour within 4 units of the
        // centre.
        if (!cooldown(c, 8)) return; // don't flood every step
        spawn(c.level, "ofrenda:sawdust_puff",
                c.world(rand(c, -4, 4), 1.3, rand(c, -4, 4)),
                TAPETE_COLORS[pick(c, TAPETE_COLORS.length)]);
    }

    static void tapeteTick(Ctx c) {
        // Only the anchor acts, at night: glints across a 40-unit square, and a lit carpet has a 6
        // percent chance per tick of an anima.
        if (!c.isAnchor() || !c.night()) return;
        if (chance(c, 0.25)) spawn(c.level, "ofrenda:glint",
                c.world(rand(c, -20, 20), 1.5, rand(c, -20, 20)));
        if (c.getBool("lit", false) && chance(c, 0.06)) {
            FX.anima(c.level, c.world(0, 1.0, 0));
        }
    }

    // ================= 27. calaveron (the big skull) =================

    static final int CALAVERON_LINES = 4;

    /**
     * Acts through the anchor with an 80-tick cooldown, and runs four timed strands at once: the
     * jaw, a trumpet fanfare, three confetti shots and 40 ticks of eye glow.
     */
    static void calaveronUse(Ctx clicked, Player pl, JsonObject p) {
        final Ctx a = clicked.anchor();
        if (!cooldown(a, 80)) return;
        final Level l = a.level;
        playAnim(a);
        Vec3 mouth = a.world(pt(p, "mouth"));
        Vec3 crown = a.world(pt(p, "crown"));
        List<Vec3> eyes = new ArrayList<>();
        for (double[] e : pts(p, "eyes")) eyes.add(a.world(e));
        // the jaw opens and shuts, cackling on each opening
        int[] jaw = {0, 4, 8, 12, 16, 20, 30, 36};
        // Even entries open the jaw and odd entries shut it, so it opens at ticks 0, 8, 16 and 30
        // and shuts at 4, 12, 20 and 36. The cackle rises with each opening: 1.25, 1.31, 1.37 and
        // 1.43.
        for (int k = 0; k < jaw.length; k++) {
            final int kk = k;
            at(l, jaw[k], () -> {
                Ctx b = a.refresh();
                if (b == null) return;
                final boolean open = kk % 2 == 0;
                // Writing jaw to every part keeps the whole statue in one pose.
                b.setAll("jaw", open ? 1 : 0); // on every part of the statue
                if (open) sound(l, "mob.witch.celebrate", mouth, 0.9, 1.25 + kk * 0.03);
            });
        }
        // trumpet fanfare from the crown
        int[] fanfare = {12, 16, 19, 24, 19, 24};
        for (int k = 0; k < fanfare.length; k++) {
            final int np = fanfare[k];
            // Six trumpet notes, 4 ticks apart from tick 6, so the fanfare ends at tick 26.
            at(l, 6 + k * 4, () -> sound(l, "note.trumpet", crown, 0.6, notePitch(np)));
        }
        // three confetti shots from the crown
        int[] shots = {10, 22, 34};
        for (int k = 0; k < shots.length; k++) {
            final int kk = k;
            at(l, shots[k], () -> {
                // Shots step from left to right: offsets -0.6, 0 and 0.6 along x at ticks 10, 22
                // and 34. Each twinkles 10 ticks after its launch.
                spawn(l, "ofrenda:confetti_cannon", new Vec3(crown.x + (kk - 1) * 0.6, crown.y, crown.z));
                sound(l, "firework.launch", crown, 0.6, 1.2);
                at(l, 10, () -> sound(l, "firework.twinkle", crown, 0.5, 1.1));
            });
        }
        // the eyes glow throughout
        repeat(l, 20, 2, k -> { for (Vec3 e : eyes) FX.flash(l, e, "orange", 0.5); });
        FX.ring(l, a.world(8, 0.3, 4), MARIGOLD);
        at(l, 8, () -> FX.ring(l, a.world(8, 0.3, 4), new float[]{1.0f, 0.35f, 0.7f, 1f}));
        FX.sugar(l, mouth);
        actionbar(pl, "ofrenda.calaveron." + pick(a, CALAVERON_LINES), "\u00a7d\u00a7o");
    }

    static void calaveronTick(Ctx c, JsonObject p) {
        if (!c.isAnchor() || !c.night()) return;
        for (double[] e : pts(p, "eyes")) FX.flash(c.level, c.world(e), "orange", 0.2);
    }

    // ================= 28. rueda (the ferris wheel) =================

    static final int RUEDA_FRAMES = 8;
    /** Waltz played while the wheel turns: {note, tick}. */
    static final int[][] VALS = {
        {12, 0}, {16, 6}, {19, 9}, {19, 12},
        {21, 18}, {19, 21}, {16, 24}, {14, 30},
        {12, 33}, {14, 36}, {16, 42},
        {17, 45}, {16, 48}, {14, 54},
        {12, 57}, {19, 60}, {24, 66}, {23, 69},
        {21, 72}, {19, 78}, {17, 81},
        {16, 84}, {14, 90}, {16, 93},
        {12, 96}, {19, 102}, {24, 108}, {24, 114}
    };

    /**
     * Spins the wheel through eight full turns. With the default 8 frames that is 64 steps, 2
     * ticks apart, lasting 128 ticks. The cooldown of 138 ticks covers the spin, the finale at
     * tick 130 and a short pause.
     */
    static void ruedaUse(Ctx clicked, Player pl, JsonObject p) {
        final Ctx a = clicked.anchor();
        final int n = Spec.integer(p, "frames", RUEDA_FRAMES);
        final int steps = n * 8;
        if (!cooldown(a, steps * 2 + 10)) return;
        final Level l = a.level;
        Vec3 hub = a.world(pt(p, "hub"));
        List<Vec3> rim = new ArrayList<>();
        for (double[] q : pts(p, "rim")) rim.add(a.world(q));
        final int start = a.getInt("spin", 0);
        for (int k = 1; k <= steps; k++) {
            final int kk = k;
            at(l, k * 2, () -> {
                Ctx b = a.refresh();
                if (b == null) return;
                // The frame runs from (start + k) mod n. After 8n steps the wheel is back on the
                // frame it started from, so repeated spins stay in step.
                b.setAll("spin", (start + kk) % n);
                // Every second step lights the next rim bulb: step 2 lights bulb 1, step 4 bulb 2,
                // wrapping around the rim's size.
                if (kk % 2 == 0 && !rim.isEmpty()) FX.flash(l, rim.get((kk / 2) % rim.size()), "candle", 0.45);
            });
        }
        for (int[] nt : VALS) {
            final int np = nt[0];
            final int t = nt[1];
            at(l, t, () -> {
                sound(l, "note.bell", hub, 0.55, notePitch(np));
                // Bass notes sound an octave below on ticks that are multiples of 18. Every one of
                // them, from 0 to 108, has a waltz note.
                if (t % 18 == 0) sound(l, "note.bass", hub, 0.5, notePitch(np - 12));
            });
        }
        at(l, steps * 2 + 2, () -> {
            spawn(l, "ofrenda:confetti_cannon", a.world(8, 30, 0)); // fireworks, up high
            sound(l, "firework.blast", hub, 0.5, 1.3);
            sound(l, "random.levelup", hub, 0.4, 1.4);
        });
        actionbar(pl, "ofrenda.rueda", "\u00a7d\u00a7o");
    }

    /**
     * Only the anchor acts, and only at night, giving each rim bulb a faint glow every client
     * tick.
     */
    static void ruedaTick(Ctx c, JsonObject p) {
        if (!c.isAnchor() || !c.night()) return;
        for (double[] q : pts(p, "rim")) FX.flash(c.level, c.world(q), "candle", 0.16); // a calm idle ring
    }

    // ================= 29. loteria =================

    static final int LOTERIA_CARDS = 8;

    static void loteria(Ctx c, Player pl, JsonObject p) {
        if (!cooldown(c, 16)) return;
        final Level l = c.level;
        final int n = Spec.integer(p, "cards", LOTERIA_CARDS);
        final int cur = c.getInt("card", 0);
        // Draws from n - 1 slots and then skips over the current card, so the result always
        // differs from cur. For example, with n = 8 and cur = 3, draw is 0..6; values of 3 or more
        // shift up by one, giving 0..2 or 4..7.
        final int draw = l.random.nextInt(Math.max(1, n - 1)); // always a new card
        final int nextCard = (draw >= cur) ? draw + 1 : draw;
        Vec3 card = c.world(pt(p, "card"));
        // While flip is true the card shows face-down; 4 ticks later the stored card changes and
        // flip is cleared together.
        c.set("flip", true); // the card turns over face-down first...
        sound(l, "item.book.page_turn", card, 0.9, 1.3);
        at(l, 4, () -> {
            Ctx b = c.refresh();
            if (b == null) return;
            b.set("card", nextCard);  // ...then the drawn card shows up
            b.set("flip", false);
            FX.confetti(l, card);
            int[] notes = {12, 19, 24};
            for (int k = 0; k < notes.length; k++) {
                final int np = notes[k];
                at(l, k * 2, () -> sound(l, "note.chime", card, 0.5, notePitch(np)));
            }
            actionbar(pl, "ofrenda.loteria." + nextCard, "\u00a7e");
            // rare win: fanfare, confetti and a sugar skull
            if (l.random.nextDouble() >= 0.12) return;
            // About 12 percent of draws win, and the fanfare, confetti and skull start 10 ticks
            // after the card is revealed. Without a player there is no prize or message.
            at(l, 10, () -> {
                int[] fan = {12, 16, 19, 24, 28};
                for (int k = 0; k < fan.length; k++) {
                    final int np = fan[k];
                    at(l, k * 3, () -> sound(l, "note.trumpet", card, 0.6, notePitch(np)));
                }
                spawn(l, "ofrenda:confetti_cannon", b.world(0, 16, 3));
                sound(l, "firework.launch", card, 0.6, 1.1);
                FX.sugar(l, card);
                if (pl != null) {
                    Logic.giveItem(pl, l, Logic.stack("ofrenda:sugar_skull", 1), pl.position());
                    actionbar(pl, "ofrenda.loteria.win", "\u00a76\u00a7l");
                }
            });
        });
    }

    // ================= 30. nicho =================

    static void nichoUse(Ctx c, Player pl, JsonObject p) {
        // Acts on the clicked block with a 30-tick cooldown. Each tin piece sparkles 3 ticks after
        // the one before. Four bell notes rise over the same span, followed by candle flashes, an
        // anima and petals.
        if (!cooldown(c, 30)) return;
        final Level l = c.level;
        playAnim(c);
        Vec3 center = c.world(pt(p, "center"));
        List<double[]> tin = pts(p, "tin");
        // the tin frame sparkles piece by piece
        for (int k = 0; k < tin.size(); k++) {
            final double[] q = tin.get(k);
            at(l, k * 3, () -> {
                // Each piece gets three sparkles one tick apart, and their colours alternate:
                // white, gold, white.
                repeat(l, 3, 1, j -> spawn(l, "ofrenda:sparkle_small",
                        c.world(q[0] + rand(c, -1, 1), q[1] + rand(c, -2, 2), q[2]),
                        j % 2 != 0 ? GOLD : new float[]{0.95f, 0.95f, 0.9f, 1f}));
            });
        }
        // a rising chime of bells
        int[] notes = {24, 28, 31, 36};
        for (int k = 0; k < notes.length; k++) {
            // The four bell notes sit at steps 24, 28, 31 and 36, pitches 2.0 up to 4.0, three
            // ticks apart.
            final int np = notes[k];
            at(l, k * 3, () -> sound(l, "note.bell", center, 0.35, notePitch(np)));
        }
        repeat(l, 4, 3, k -> FX.flash(l, center, "candle", 0.5));
        at(l, 10, () -> FX.anima(l, c.world(0, 6, 3)));
        at(l, 12, () -> FX.petals(l, c.world(0, 3, 3))); // marigolds at the niche's feet
        actionbar(pl, "ofrenda.nicho", "\u00a76\u00a7o");
    }

    static void nichoTick(Ctx c, JsonObject p) {
        // At night, about 30 percent of ticks add a glint on a random tin piece.
        if (!c.night() || c.level.random.nextDouble() > 0.3) return;
        List<double[]> tin = pts(p, "tin");
        if (tin.isEmpty()) return;
        double[] q = tin.get(pick(c, tin.size()));
        spawn(c.level, "ofrenda:glint", c.world(q[0], q[1] + rand(c, -2, 2), q[2])); // the tin glints
    }

    // ================= 31. canoa =================

    /** Warm lights over the water. */
    static final float[] LAKE_LIGHT = {1.0f, 0.72f, 0.32f, 1f};
    /** The canoe's tune in absolute notes: {note, tick}. */
    static final int[][] LAGO = {
        {12,0},{14,6},{16,12},{19,18},{21,26},{19,34},
        {16,40},{14,46},{12,54},{16,62},{19,68},
        {16,76},{14,82},{12,90}
    };

    /**
     * A fire item lights the canoe's points 4 ticks apart, or is absorbed. Otherwise, after a
     * 90-tick cooldown, an unlit canoe gets only petals. A lit one adds 30 lake lights over 87
     * ticks, butterflies from each net, three animas and the LAGO tune, which ends at tick 90.
     */
    static void canoaUse(Ctx clicked, Player pl, JsonObject p) {
        if (pl == null) return;
        final Ctx a = clicked.anchor();
        final boolean lit = a.getBool("lit", false);
        if (lightWith(a, pl, pts(p, "points"), 4, 4, 0.6)) return;
        if (!cooldown(a, 90)) return;
        final Level l = a.level;
        playAnim(a);
        Vec3 mid = a.world(0, 6, 0);
        if (!lit) {
            FX.petals(l, mid);
            actionbar(pl, "ofrenda.canoa.dark", "\u00a77\u00a7o");
            return;
        }
        // lights rise off the water
        repeat(l, 30, 3, k -> spawn(l, "ofrenda:lake_light",
                a.world(rand(a, -26, 26), rand(a, 1, 5), rand(a, -12, 12)), LAKE_LIGHT));
        // butterflies swarm from the nets
        for (double[] net : pts(p, "nets")) {
            spawn(l, "ofrenda:monarch_swarm", a.world(net));
            repeat(l, 3, 4, k -> FX.flash(l, a.world(net), "candle", 0.5));
        }
        // animas rise along the canoe
        repeat(l, 3, 14, k -> FX.anima(l, a.world(-18 + k * 18, 4, rand(a, -2, 2))));
        // Three animas rise at x = -18, 0 and 18, fourteen ticks apart; the flute tune then plays
        // from the canoe's middle.
        for (int[] mt : LAGO) {
            final int m = mt[0];
            at(l, mt[1], () -> sound(l, "note.flute", mid, 0.6, notePitch(m)));
        }
        actionbar(pl, "ofrenda.canoa", "\u00a76\u00a7o");
    }

    static void canoaTick(Ctx c) {
        // Only the anchor of a lit canoe acts at night, adding a lake light on about 60 percent of
        // client ticks.
        if (!c.isAnchor() || !c.night() || !c.getBool("lit", false)) return;
        if (chance(c, 0.6)) spawn(c.level, "ofrenda:lake_light",
                c.world(rand(c, -26, 26), rand(c, 1, 4), rand(c, -12, 12)), LAKE_LIGHT);
    }

    // ================= 32. organillo =================

    static final Set<String> COINS = Set.of(
            "minecraft:gold_nugget", "minecraft:gold_ingot", "minecraft:emerald");
    /** The organ's melody in absolute notes: {note, tick}. */
    static final int[][] ORGAN_SONG = {
        {15,0},{20,6},{20,12},{19,18},{17,24},{15,30},
        {17,36},{19,42},{20,48},{22,54},{20,60},
        {15,66},{13,72},{15,78},{17,84},{15,90},
        {12,96},{8,102},{12,108},{15,114},{20,120},{24,126},{20,132},{15,138},{20,144}
    };
    /** The organ's bass notes, one every 18 ticks. */
    static final int[] ORGAN_BASS = {8, 8, 13, 8, 15, 8, 8, 13, 8};
    /**
     * Game time until which each organ counts as busy. Clicks set it to 160 ticks ahead, covering
     * the song; idle turns set it 36 ticks ahead. The tick handler skips while it lies in the
     * future.
     */
    private static final Map<String, Long> ORGAN_BUSY = new HashMap<>();

    static {
        // per-session state is dropped whenever the scheduler resets
        Scheduler.onReset(() -> {
            // BEATS, OPENED_AT, GIFTED and ORGAN_BUSY hold game-time values; clearing them on
            // reset stops old times from blocking or skewing later checks.
            BEATS.clear();
            OPENED_AT.clear();
            GIFTED.clear();
            ORGAN_BUSY.clear();
        });
    }

    /** Takes one of the held item unless in creative; true if the player held anything. */
    static boolean takeHeld(Player pl) {
        // Returns false for a null player or an empty main hand. Otherwise it shrinks the stack by
        // one outside creative mode and returns true.
        if (pl == null || pl.getMainHandItem().isEmpty()) return false;
        if (!Logic.isCreative(pl)) pl.getMainHandItem().shrink(1);
        return true;
    }

    /**
     * Sets crank frames 1, 2, 3, 0 repeatedly. The last of turns * 4 frames is always 0, so the
     * crank comes to rest. Thirteen turns every 3 ticks end at tick 156.
     */
    static void crankFor(Ctx a, int turns, int every) {
        // four crank frames per turn, one every {@code every} ticks
        for (int k = 1; k <= turns * 4; k++) {
            final int kk = k;
            // Each frame re-fetches the piece, so a removed organ stops cranking.
            at(a.level, k * every, () -> {
                Ctx b = a.refresh();
                if (b != null) b.setAll("crank", kk % 4);
            });
        }
    }

    /**
     * Through the anchor, plays a 156-tick tune with flute and harp melody, a bass line, crank
     * frames and music notes. A coin in hand cuts the cooldown from 160 to 40 ticks and is taken
     * as a tip, which adds bell notes an octave up.
     */
    static void organilloUse(Ctx clicked, Player pl, JsonObject p) {
        final Ctx a = clicked.anchor();
        // a coin shortens the wait between tunes
        String item = Logic.heldId(pl);
        final boolean coin = item != null && COINS.contains(item);
        if (!cooldown(a, coin ? 40 : 160)) return;
        // The coin is only taken after the cooldown passes, so a click while the organ is cooling
        // down keeps the coin.
        final boolean tip = coin && takeHeld(pl); // the offered coin goes into the cup
        ORGAN_BUSY.put(a.key(), Scheduler.now() + 160);
        final Level l = a.level;
        final Vec3 pipes = a.world(pt(p, "pipes"));
        final Vec3 cup = a.world(pt(p, "cup"));
        if (tip) {
            sound(l, "random.orb", cup, 0.7, 1.4);
            repeat(l, 6, 2, k -> spawn(l, "ofrenda:sparkle_small",
                    new Vec3(cup.x + rand(l, -0.15, 0.15),
                             cup.y + rand(l, 0.0, 0.3),
                             cup.z + rand(l, -0.15, 0.15)), GOLD));
            FX.sugar(l, a.world(pt(p, "head")));
            actionbar(pl, "ofrenda.organillo.thanks", "\u00a76\u00a7o");
        }
        // Thirteen turns at 3 ticks per frame end at tick 156, the same tick as the closing
        // callback below.
        crankFor(a, 13, 3);
        for (int[] mt : ORGAN_SONG) {
            final int m = mt[0];
            at(l, mt[1], () -> {
                sound(l, "note.flute", pipes, 0.6, notePitch(m));
                sound(l, "note.harp", pipes, 0.25, notePitch(m));
                if (tip) sound(l, "note.bell", pipes, 0.2, notePitch(m + 12)); // bright when tipped
            });
        }
        // Nine bass notes, 18 ticks apart from tick 0 to 144. Each is followed by two soft plings
        // at +6 and +12 ticks, seven steps above the bass.
        for (int k = 0; k < ORGAN_BASS.length; k++) {
            final int m = ORGAN_BASS[k];
            at(l, k * 18, () -> {
                sound(l, "note.bass", pipes, 0.5, notePitch(m));
                at(l, 6, () -> sound(l, "note.pling", pipes, 0.18, notePitch(m + 7)));
                at(l, 12, () -> sound(l, "note.pling", pipes, 0.18, notePitch(m + 7)));
            });
        }
        repeat(l, 16, 9, k -> spawn(l, "ofrenda:music_note",
                a.world(rand(a, -3, 3), 18, -4.5), ALEBRIJE_COLORS[k % ALEBRIJE_COLORS.length]));
        // The closing callback resets the crank and throws confetti. Tipped players already saw
        // the thanks message, so only untipped ones get the closing message.
        at(l, 156, () -> {
            Ctx b = a.refresh();
            if (b == null) return;
            b.setAll("crank", 0);
            FX.confetti(l, b.world(0, 20, -3));
            sound(l, "random.orb", pipes, 0.5, 1.2);
            if (pl != null && !tip) {
                actionbar(pl, "ofrenda.organillo", "\u00a76\u00a7o");
            }
        });
    }

    /**
     * On about 4 percent of ticks, a free organ plays a short idle phrase: two crank turns, 4
     * ticks per frame and 32 ticks in all, and four flute notes 8 ticks apart.
     */
    static void organilloTick(Ctx c, JsonObject p) {
        if (!c.isAnchor() || c.level.random.nextDouble() > 0.04) return;
        // The busy check comes after the chance roll, so only the rare ticks that pass the roll
        // consult the map.
        if (Scheduler.now() < ORGAN_BUSY.getOrDefault(c.key(), 0L)) return; // a tune is playing
        // an idle turn of the crank
        ORGAN_BUSY.put(c.key(), Scheduler.now() + 36);
        // Marking the organ busy for 36 ticks keeps the next idle phrase from starting over this
        // one, which ends at tick 32.
        crankFor(c, 2, 4);
        Vec3 pipes = c.world(pt(p, "pipes"));
        // a few solo notes, not the full song
        int[][] bars = {{15,0},{20,8},{19,16},{17,24}};
        for (int[] mt : bars) {
            final int m = mt[0];
            at(c.level, mt[1], () -> sound(c.level, "note.flute", pipes, 0.4, notePitch(m)));
        }
    }
}
