/*
 * Turns effect and sound ids into particles and sounds. Ids prefixed with minecraft: use a fixed
 * table of vanilla particle bursts; any other id becomes an FxOptions particle carrying optional
 * color, size and spread. Sound ids resolve through a map filled by loadSounds from sounds.json,
 * so sound finds nothing until that has run. On a server level particles and sounds are broadcast,
 * on a client they are added locally, and each unknown id is logged only once.
 */
package com.pelvarel.nochedeanimas.logic;

import com.google.gson.JsonElement;
import com.pelvarel.nochedeanimas.Animas;
import com.pelvarel.nochedeanimas.Spec;
import com.pelvarel.nochedeanimas.compat.FxOptions;
import com.pelvarel.nochedeanimas.compat.V;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Bedrock particle effect ids to Java particle options, and sound ids to
 * SoundEvents.
 */
public final class Fx {
    private Fx() {}

    /**
     * Fields left at -1 or null are passed on as -1; the builder methods return the same object so
     * calls can be chained.
     */
    public static final class Vars {
        public float[] color; // 3 or 4 floats, 0..1
        public float size = -1, spread = -1;

        public static Vars color(float[] c) { Vars v = new Vars(); v.color = c; return v; }
        public Vars size(float s) { size = s; return this; }
        public Vars spread(float s) { spread = s; return this; }
    }

    // Vanilla particles standing in for Bedrock emitters, as a burst:
    // bedrockId -> {vanilla type, count, spread}
    private static final Map<String, Object[]> VANILLA = new HashMap<>();
    /**
     * Filled by loadSounds and read by sound; later keys replace earlier ones.
     */
    private static final Map<String, String> SOUNDS = new HashMap<>();
    /**
     * A concurrent set lets warn log each missing id once even when called from different threads.
     */
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    static {
        // Each entry is {particle id, count, spread}; count 1 with spread 0 draws a single
        // particle exactly at the point.
        VANILLA.put("basic_crit_particle", new Object[]{"minecraft:crit", 1, 0.0});
        VANILLA.put("critical_hit_emitter", new Object[]{"minecraft:crit", 12, 0.4});
        VANILLA.put("crop_growth_emitter", new Object[]{"minecraft:happy_villager", 15, 0.45});
        VANILLA.put("enchanting_table_particle", new Object[]{"minecraft:enchant", 1, 0.0});
        VANILLA.put("heart_particle", new Object[]{"minecraft:heart", 1, 0.0});
        VANILLA.put("rain_splash_particle", new Object[]{"minecraft:splash", 1, 0.0});
        VANILLA.put("spore_blossom_ambient_particle", new Object[]{"minecraft:spore_blossom_air", 1, 0.0});
        VANILLA.put("spore_blossom_shower_particle", new Object[]{"minecraft:falling_spore_blossom", 1, 0.0});
        VANILLA.put("villager_happy", new Object[]{"minecraft:happy_villager", 1, 0.0});
        VANILLA.put("white_smoke_particle", new Object[]{"minecraft:poof", 1, 0.0});
    }

    public static void loadSounds() {
        JsonElement e = Spec.load("sounds.json");
        for (var s : e.getAsJsonObject().entrySet()) SOUNDS.put(s.getKey(), s.getValue().getAsString());
    }

    public static void spawn(Level level, String id, Vec3 p, Vars v) {
        spawn(level, id, p.x, p.y, p.z, v);
    }

    public static void spawn(Level level, String id, double x, double y, double z, Vars v) {
        if (id == null || level == null) return;

        // The ten-character prefix is stripped, so minecraft:heart_particle looks up
        // heart_particle.
        if (id.startsWith("minecraft:")) { // vanilla emitter
            Object[] m = VANILLA.get(id.substring(10));
            if (m == null) { warn("partícula " + id); return; }
            ParticleOptions opt = V.simpleParticle((String) m[0]);
            // An id V cannot resolve draws nothing and logs nothing.
            if (opt == null) return;
            int n = (int) m[1];
            double sp = (double) m[2];
            if (level instanceof ServerLevel sl) {
                sl.sendParticles(opt, x, y, z, n, sp, sp, sp, 0.02);
            } else {
                // On a client the burst is drawn here, each particle within ±spread on every axis
                // and drifting upward at 0.02; critical_hit_emitter gives 12 crits within ±0.4.
                for (int i = 0; i < n; i++)
                    level.addParticle(opt, x + (level.random.nextDouble() - 0.5) * 2 * sp,
                        y + (level.random.nextDouble() - 0.5) * 2 * sp,
                        z + (level.random.nextDouble() - 0.5) * 2 * sp, 0, 0.02, 0);
            }
            return;
        }

        // Only the part after the first colon is kept, so ofrenda:glow becomes glow.
        String effect = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        float[] c = (v != null && v.color != null) ? v.color : null;
        // A three-value color gets alpha 1; without a color all four channels are -1.
        FxOptions opt = new FxOptions(effect,
            c != null ? c[0] : -1, c != null ? c[1] : -1, c != null ? c[2] : -1, c != null ? (c.length > 3 ? c[3] : 1f) : -1,
            v != null ? v.size : -1, v != null ? v.spread : -1);

        if (level instanceof ServerLevel sl) {
            // A single particle with no offset or speed, unlike the vanilla bursts above.
            sl.sendParticles(opt, x, y, z, 1, 0, 0, 0, 0);
        } else {
            level.addParticle(opt, true, x, y, z, 0, 0, 0);
        }
    }

    public static void sound(Level level, String bedrockId, double x, double y, double z, float volume, float pitch) {
        if (bedrockId == null || level == null) return;
        // An unmapped id logs a warning once and plays nothing.
        String id = SOUNDS.get(bedrockId);
        if (id == null) { warn("sonido " + bedrockId); return; }
        SoundEvent s = V.sound(id);
        // Fold the pitch into 0.5..2 by whole octaves.
        while (pitch > 2.0f + 1e-4f) pitch /= 2f;
        while (pitch > 0 && pitch < 0.5f - 1e-4f) pitch *= 2f;
        // After folding, 4.2 becomes 2.1 then 1.05 and 0.3 becomes 0.6; zero or negative pitch is
        // left as is. A client hears only its own copy; the server's null player means no one
        // nearby is left out.
        if (level.isClientSide) {
            level.playLocalSound(x, y, z, s, SoundSource.BLOCKS, volume, pitch, false);
        } else {
            level.playSound(null, x, y, z, s, SoundSource.BLOCKS, volume, pitch);
        }
    }

    public static void sound(Level level, String bedrockId, Vec3 p, float volume, float pitch) {
        sound(level, bedrockId, p.x, p.y, p.z, volume, pitch);
    }

    public static void glow(Level level, Vec3 p, float[] color, float size) {
        // Spread stays -1, so only color and size are set.
        spawn(level, "ofrenda:glow", p, Vars.color(color).size(size));
    }

    private static void warn(String what) {
        // add returns false for a repeat, so each distinct message is logged once per run.
        if (WARNED.add(what)) Animas.LOG.warn("Animas: no hay equivalente en Java para {}", what);
    }
}
