/*
 * Server-side behaviour for figure entities, driven by a fixed table keyed by entity type path.
 * Every tick call ends or starts a random fidget and turns the head toward a nearby player; greet
 * plays a timed performance; hit reacts to one blow and breaks the figure on a second within 20
 * time units. Delayed sounds and effects go through Scheduler.at callbacks that recheck isAlive,
 * because the figure may be gone by then. The entity's acting, fidgetEnd and lastHit fields are
 * shared between these paths, so greet cancels any fidget and tick starts no fidget while acting.
 * Types with no table entry are ignored by greet and tick but can still be broken by hit.
 */
package com.pelvarel.nochedeanimas.logic;

import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.entity.FigureEntity;

import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Living offertory figures. Their behavior lives in code because it is
 * interaction (greeting, dancing, reacting to being hit).
 */
public final class Figures {
    private Figures() {}

    /** Whether the head yaw is mirrored. */
    static final boolean LOOK_FLIP = false;

    /**
     * Snd.delay and Step.t are delays in Scheduler ticks from the start of the fidget or greeting;
     * Step.dy is the height above the figure's feet for the effect.
     */
    record Snd(String id, float volume, float pitch, int delay) {}
    record Step(int t, String kind, double dy) {}

    /**
     * act is how long the greeting lasts; fidget and fidgetSounds are indexed by the same variant,
     * and startFidget only picks 0 or 1, so each needs two entries; lines is a translation key
     * base with count variants.
     */
    record Fig(int act, int[] fidget, double height, String lines, int count,
               float[] color, Snd[] sounds, Snd[][] fidgetSounds, Step[] fx, boolean song) {}

    /**
     * Chance per tick call while idle; with calls every 4 ticks, about 1/0.012 ≈ 83 calls, roughly
     * 333 game ticks, pass on average between fidgets.
     */
    static final double FIDGET_CHANCE = 0.012;

    /**
     * Map.of is immutable and returns null for a missing type, which greet and tick treat as
     * nothing to do.
     */
    static final Map<String, Fig> FIGURES = Map.of(
        "catrina", new Fig(52, new int[]{44, 40}, 2.1, "ofrenda.catrina", 4,
            new float[]{0.85f, 0.45f, 1f, 1f},
            new Snd[]{new Snd("mob.allay.idle", 0.6f, 0.8f, 0)},
            new Snd[][]{new Snd[0], new Snd[0]},
            new Step[]{new Step(10, "swirl", 0.1), new Step(18, "confetti", 1.6), new Step(30, "petals", 1.2)},
            false),
        "mariachi", new Fig(68, new int[]{52, 40}, 1.7, null, 0,
            new float[]{1f, 0.75f, 0.3f, 1f},
            new Snd[0],
            new Snd[][]{new Snd[]{new Snd("note.guitar", 0.5f, 0.84f, 20), new Snd("note.guitar", 0.5f, 0.89f, 34)}, new Snd[0]},
            new Step[]{new Step(48, "confetti", 1.7), new Step(50, "sugar", 1.6), new Step(52, "ring", 0.1)},
            true),
        "alebrije", new Fig(48, new int[]{48, 44}, 1.1, null, 0,
            new float[]{1f, 0.45f, 0.8f, 1f},
            new Snd[]{new Snd("mob.wolf.bark", 0.7f, 1.1f, 0), new Snd("mob.enderdragon.flap", 0.5f, 1.6f, 0)},
            new Snd[][]{new Snd[]{new Snd("mob.enderdragon.flap", 0.3f, 1.8f, 8)}, new Snd[0]},
            new Step[]{new Step(6, "sugar", 1.0), new Step(12, "petals", 1.0), new Step(20, "confetti", 1.2), new Step(28, "ring", 0.1)},
            false),
        "xolo", new Fig(48, new int[]{44, 44}, 1.0, "ofrenda.xolo", 1,
            new float[]{1f, 0.6f, 0.75f, 1f},
            new Snd[]{new Snd("mob.wolf.bark", 0.7f, 1.3f, 0), new Snd("mob.wolf.panting", 0.6f, 1.1f, 0)},
            new Snd[][]{new Snd[0], new Snd[0]},
            new Step[]{new Step(8, "anima", 1.0), new Step(16, "petals", 0.8), new Step(26, "anima", 1.0)},
            false)
    );

    static Vec3 at(FigureEntity entity, double dy) {
        return new Vec3(entity.getX(), entity.getY() + dy, entity.getZ());
    }

    /**
     * Picks one of the two variants with equal odds; for a mariachi variant 0 at now 100,
     * fidgetEnd becomes 152 and clients see fidget 1.
     */
    static void startFidget(FigureEntity entity, Fig fig, long now) {
        Level level = entity.level();
        int k = level.random.nextDouble() < 0.5 ? 0 : 1;
        entity.fidgetEnd = now + fig.fidget()[k];
        entity.setFidget(k + 1);
        for (Snd s : fig.fidgetSounds()[k]) {
            Scheduler.at(level, s.delay(), () -> {
                // Skips the sound once greet or tick has cleared the fidget, unless another fidget
                // has started since.
                if (entity.isAlive() && entity.fidgetEnd >= 0)
                    Fx.sound(level, s.id(), at(entity, fig.height() * 0.6), s.volume(), s.pitch());
            });
        }
    }

    // ---------- SONG -----------------------------------------------------

    /** {note, delay in ticks} */
    static final int[][] SON = {
        {12, 0}, {16, 4}, {19, 8}, {16, 12}, {17, 16}, {21, 20}, {19, 24},
        {17, 28}, {16, 32}, {14, 36}, {12, 40}, {14, 46}, {16, 50}, {12, 54}
    };

    /**
     * Schedules the 14 notes of SON at their delays, so the tune spans 54 ticks.
     */
    static void playSong(FigureEntity entity) {
        Level level = entity.level();
        for (int i = 0; i < SON.length; i++) {
            final int n = SON[i][0];
            final int idx = i;
            Scheduler.at(level, SON[i][1], () -> {
                if (!entity.isAlive()) return;
                Vec3 c = at(entity, 0.9);
                Fx.sound(level, "note.guitar", c, 0.8f, Comps.notePitch(n));
                // Notes 0, 3, 6, 9 and 12 also get a bass an octave lower, five bass notes in all.
                if (idx % 3 == 0) Fx.sound(level, "note.bass", c, 0.4f, Comps.notePitch(n - 12));
                Comps.spawn(level, "ofrenda:music_note",
                    new Vec3(c.x + Comps.rand(level, -0.4, 0.4), c.y + 0.6, c.z + Comps.rand(level, -0.4, 0.4)),
                    Comps.ALEBRIJE_COLORS[idx % Comps.ALEBRIJE_COLORS.length]);
            });
        }
    }

    // ---------- INTERACTION ----------------------------------------------

    /** Right click: the figure performs its greeting. */
    public static void greet(FigureEntity entity, Player player) {
        Fig fig = FIGURES.get(entity.figure());
        // The acting guard keeps a second right click from overlapping a running greeting.
        if (fig == null || entity.acting) return;
        Level level = entity.level();

        // A running fidget is cancelled so its animation and delayed sounds do not mix with the
        // greeting.
        entity.acting = true;
        entity.fidgetEnd = -1;
        entity.setFidget(0);
        entity.setProp(FigureEntity.ACTING, true);

        Vec3 top = at(entity, fig.height());
        for (Snd s : fig.sounds()) Fx.sound(level, s.id(), top, s.volume(), s.pitch());
        for (int i = 0; i < 4; i++)
            Comps.spawn(level, "ofrenda:sparkle_small",
                new Vec3(top.x + Comps.rand(level, -0.5, 0.5), top.y + Comps.rand(level, -0.3, 0.3), top.z + Comps.rand(level, -0.5, 0.5)),
                fig.color());

        if (fig.song()) playSong(entity); // the mariachi opens with its song

        for (Step s : fig.fx()) {
            Scheduler.at(level, s.t(), () -> {
                if (entity.isAlive()) Comps.FX.named(level, s.kind(), at(entity, s.dy()));
            });
        }
        if (fig.lines() != null) {
            // With count 4 the catrina picks one of ofrenda.catrina.0 to .3; the xolo's count of 1
            // uses the bare key.
            String key = fig.lines() + (fig.count() > 1 ? "." + level.random.nextInt(fig.count()) : "");
            // Minecraft formatting codes for light purple, italic text.
            Logic.actionbar(player, key, "§d§o");
        }
        // acting is cleared even if the figure died meanwhile; the synced flag is only touched
        // while it is alive.
        Scheduler.at(level, fig.act(), () -> {
            entity.acting = false;
            if (entity.isAlive()) entity.setProp(FigureEntity.ACTING, false);
        });
    }

    /** Hit: the first blow makes it react, a second one soon after breaks it. */
    public static void hit(FigureEntity entity, Player player) {
        Level level = entity.level();
        long now = Scheduler.now();
        Vec3 loc = at(entity, 0.5);
        // Hit at 100 then at 115: 15 ≤ 20, so it breaks; hit at 125 instead: 25 > 20, so it only
        // reacts again and the window restarts at 125.
        if (now - entity.lastHit > 20) {
            entity.lastHit = now; // 1 second window
            Fx.sound(level, "dig.wood", loc, 0.6f, 1.2f);
            Fx.spawn(level, "ofrenda:dust_puff", loc, null);
            return;
        }
        entity.lastHit = -1000;

        // The type path is read before discard and decides which item, if any, drops.
        String id = entity.figure();
        entity.discard();
        Fx.sound(level, "random.break", loc, 0.6f, 1.0f);
        Fx.spawn(level, "ofrenda:dust_puff", loc, null);
        if (!Logic.isCreative(player) && Content.ITEMS.containsKey(id)) {
            ItemEntity item = new ItemEntity(level, loc.x, loc.y, loc.z, new ItemStack(Content.ITEMS.get(id).get()));
            level.addFreshEntity(item);
        }
    }

    // ---------- MAIN LOOP ------------------------------------------------

    public static void tick(FigureEntity entity) {
        Fig fig = FIGURES.get(entity.figure());
        if (fig == null) return;
        long now = Scheduler.now();
        Level level = entity.level();

        // Fidgeting: a short random animation now and then, to "breathe"
        if (entity.fidgetEnd >= 0) {
            // An ended fidget goes back to idle; a new one can only start on a later call.
            if (now >= entity.fidgetEnd) { entity.fidgetEnd = -1; entity.setFidget(0); }
        } else if (!entity.acting && level.random.nextDouble() < FIDGET_CHANCE) {
            startFidget(entity, fig, now);
        }

        // Head tracking toward the nearest player
        Vec3 head = at(entity, fig.height() * 0.85);
        // Only the closest player is tracked; with none, the head returns to neutral.
        Player near = Logic.closestPlayer(level, head, 8);
        float look = 0f, lookUp = 0f;
        if (near != null) {
            Vec3 eye = near.getEyePosition();
            double dx = eye.x - head.x, dy = eye.y - head.y, dz = eye.z - head.z;
            // atan2(-dx, dz) uses Minecraft's yaw convention; a player straight along +X with body
            // yaw 0 gives -90, later clamped to -70.
            double toPlayer = Mth.wrapDegrees(Math.toDegrees(Math.atan2(-dx, dz)) - entity.getYRot());
            // A player more than 110° to the side or behind makes the head go back to 0.
            if (Math.abs(toPlayer) < 110) {
                look = (float) Mth.clamp(LOOK_FLIP ? -toPlayer : toPlayer, -70, 70);
                // Minecraft pitch is negative upward; eyes 1 above and 1 away horizontally give
                // -45, clamped to -40.
                lookUp = (float) Mth.clamp(-Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))), -40, 40);
            }
        }
        float oy = entity.headYaw(), op = entity.headPitch();
        // A 3° dead band with whole-degree rounding limits sync traffic: from 10, a target of 12.4
        // keeps 10 while 13.6 sets 14.
        float smoothY = Math.abs(oy - look) > 3 ? Math.round(look) : oy;
        float smoothP = Math.abs(op - lookUp) > 3 ? Math.round(lookUp) : op;
        if (smoothY != oy || smoothP != op) entity.setHead(smoothY, smoothP);
    }
}
