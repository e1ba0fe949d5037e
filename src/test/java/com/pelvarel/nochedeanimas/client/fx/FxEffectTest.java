/*
 * Pins down how FxEffect turns a particle effect JSON into Molang expressions and plain fields.
 * The fx helpers wrap a set of components in a minimal effect. env builds a Molang environment
 * from name-value pairs with a seeded Random, and each test evaluates the parsed expressions to
 * check values, defaults and flags. The last tests load the bundled effects through loadAll and
 * check its registry, the sprite list and the option variables.
 */
package com.pelvarel.nochedeanimas.client.fx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvarel.nochedeanimas.Spec;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

class FxEffectTest
{
    /**
     * Sprite ids in index order. An effect's sprite is the position here whose last path segment
     * matches its texture, so this order fixes the expected indices 0, 1 and 2.
     */
    private static final List<String> TEX = List.of("nochedeanimas:fx/glow", "nochedeanimas:fx/flame", "nochedeanimas:fx/smoke");

    private static FxEffect fx(String components) { return fx("textures/particle/flame", "", components); }

    /**
     * The curves text is spliced in just before "components", so a non-empty value must end with a
     * comma. The material is particles_add in every effect built here.
     */
    private static FxEffect fx(String texture, String curves, String components)
    {
        String json = "{\"particle_effect\": {\"description\": {\"identifier\": \"ofrenda:t\", \"basic_render_parameters\": "
                + "{\"material\": \"particles_add\", \"texture\": \"" + texture + "\"}}, " + curves
                + "\"components\": {" + components + "}}}";
        return new FxEffect(JsonParser.parseString(json).getAsJsonObject(), TEX);
    }

    /**
     * kv alternates names and numbers; an odd length or a non-String name throws. Random(1) makes
     * the random draws repeat from run to run.
     */
    private static Molang.Env env(Object... kv)
    {
        Map<String, Double> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], ((Number) kv[i + 1]).doubleValue());
        return new Molang.Env(m, new Random(1));
    }

    @Test
    void emitterRateLifetimeAndShape()
    {
        FxEffect a = fx("""
                "minecraft:emitter_initialization": {"creation_expression": "v.n = 4;"},
                "minecraft:emitter_rate_instant": {"num_particles": "v.n * 2"},
                "minecraft:emitter_lifetime_once": {"active_time": 0.5},
                "minecraft:emitter_shape_box": {"offset": [0, 1, 0], "half_dimensions": [1, 2, 3], "direction": [0, 1, 0]}
                """);
        Molang.Env e = env();
        // creation_expression must run first in the same env: it sets v.n to 4, which
        // num_particles then doubles to 8.
        a.creation.eval(e);
        assertEquals(8, a.count.eval(e));
        assertFalse(a.steady);
        // An instant rate without per_update_expression needs no emitter kept alive, and perUpdate
        // stays null.
        assertFalse(a.needsEmitter());
        assertNull(a.perUpdate);
        assertEquals(0.5, a.activeTime.eval(e));
        // Box fields are arrays of expressions, so offset y evaluates to 1 and the z
        // half-dimension to 3. A direction array sets the mode to custom.
        assertEquals("box", a.shape);
        assertEquals(1, a.offset[1].eval(e));
        assertEquals(3, a.dims[2].eval(e));
        assertEquals("custom", a.directionMode);
        assertEquals(1, a.direction[1].eval(e));

        FxEffect b = fx("""
                "minecraft:emitter_initialization": {"per_update_expression": "v.t = v.emitter_age;"},
                "minecraft:emitter_rate_steady": {"spawn_rate": 30, "max_particles": 12},
                "minecraft:emitter_lifetime_looping": {"active_time": 2},
                "minecraft:emitter_shape_sphere": {"radius": 0.5, "surface_only": true, "direction": "Inwards"}
                """);
        // A steady rate alone makes needsEmitter true, and the check below shows that
        // per_update_expression alone does too. The direction name "Inwards" is stored
        // lower-cased.
        assertTrue(b.steady);
        assertTrue(b.needsEmitter());
        assertNull(b.creation);
        assertEquals(30, b.spawnRate.eval(e));
        assertEquals(12, b.maxParticles.eval(e));
        assertEquals(2, b.activeTime.eval(e));
        assertEquals("sphere", b.shape);
        assertEquals(0.5, b.radius.eval(e));
        assertTrue(b.surfaceOnly);
        assertEquals("inwards", b.directionMode);
        assertTrue(fx("\"minecraft:emitter_initialization\": {\"per_update_expression\": \"v.t = 1;\"}").needsEmitter());

        FxEffect d = fx("\"minecraft:emitter_shape_disc\": {\"plane_normal\": [0, 0, 2]}");
        assertEquals("disc", d.shape);
        // The plane normal is normalised, so [0, 0, 2] becomes [0, 0, 1], and a radius left out
        // defaults to 1. A normal that is not an array falls back to the x axis.
        assertArrayEquals(new double[]{0, 0, 1}, d.planeNormal);
        assertEquals(1, d.radius.eval(e));
        assertArrayEquals(new double[]{1, 0, 0}, fx("\"minecraft:emitter_shape_disc\": {\"plane_normal\": \"x\"}").planeNormal);

        // With no components the emitter is a point with outwards direction and an upward disc
        // normal. It has 10 particles and an active time of 10.
        FxEffect none = fx("");
        assertEquals("point", none.shape);
        assertEquals("outwards", none.directionMode);
        assertArrayEquals(new double[]{0, 1, 0}, none.planeNormal);
        assertEquals(10, none.count.eval(e));
        assertEquals(10, none.activeTime.eval(e));
    }

    @Test
    void particleMotionAndCollision()
    {
        FxEffect a = fx("""
                "minecraft:particle_lifetime_expression": {"max_lifetime": "1 + v.particle_random_1"},
                "minecraft:particle_initial_speed": "2 * 3",
                "minecraft:particle_initial_spin": {"rotation": 45, "rotation_rate": -90},
                "minecraft:particle_motion_dynamic": {"linear_acceleration": [0, -9.8, 0], "linear_drag_coefficient": 0.5},
                "minecraft:particle_motion_collision": {"collision_radius": 0.2, "coefficient_of_restitution": 0.4, "collision_drag": 3}
                """);
        // particle_random_1 of 0.5 gives a lifetime of 1 + 0.5 = 1.5, and particle_age 2 feeds the
        // parametric position further down.
        Molang.Env e = env("particle_random_1", 0.5, "particle_age", 2);
        assertEquals(1.5, a.lifetime.eval(e));
        // A scalar speed fills speed and leaves speedVec null. The vector form below does the
        // reverse and leaves speed at 0.
        assertNull(a.speedVec);
        assertEquals(6, a.speed.eval(e));
        assertEquals(45, a.rotation.eval(e));
        assertEquals(-90, a.rotationRate.eval(e));
        assertTrue(a.dynamic);
        assertEquals(-9.8, a.accel[1].eval(e));
        assertEquals(0.5, a.drag.eval(e));
        assertNull(a.relPos);
        assertTrue(a.collision);
        assertFalse(a.expireOnContact);
        // Collision radius, restitution and drag are plain numbers read once, not expressions.
        assertEquals(0.2, a.collisionRadius);
        assertEquals(0.4, a.restitution);
        assertEquals(3, a.collisionDrag);

        FxEffect b = fx("""
                "minecraft:particle_initial_speed": [1, "1 + 1", 3],
                "minecraft:particle_motion_parametric": {"relative_position": ["v.particle_age", 0, 0]},
                "minecraft:particle_motion_collision": {"expire_on_contact": true}
                """);
        assertEquals(2, b.speedVec[1].eval(e));
        assertEquals(0, b.speed.eval(e));
        assertEquals(2, b.relPos[0].eval(e));
        // Parametric motion alone leaves dynamic false, and expire_on_contact is read even when no
        // other collision field is given.
        assertFalse(b.dynamic);
        assertTrue(b.expireOnContact);

        // "enabled": false turns collision off. An effect without the component has no collision
        // and a lifetime of 1.
        assertFalse(fx("\"minecraft:particle_motion_collision\": {\"enabled\": false}").collision);
        FxEffect none = fx("");
        assertFalse(none.collision);
        assertEquals(1, none.lifetime.eval(e));
    }

    @Test
    void appearance()
    {
        FxEffect a = fx("""
                "minecraft:particle_appearance_billboard": {"size": ["0.1 * 2", 0.3], "facing_camera_mode": "lookat_y",
                    "uv": {"texture_width": 16, "texture_height": 32, "flipbook": {"base_UV": [0, 8], "size_UV": [16, 8],
                        "step_UV": [0, 8], "max_frame": 4, "frames_per_second": 12, "stretch_to_lifetime": true, "loop": true}}},
                "minecraft:particle_appearance_tinting": {"color": [0.5, "0.25 * 2", 1]},
                "minecraft:particle_appearance_lighting": {}
                """);
        Molang.Env e = env();
        // The product 0.1 * 2 is compared with a tolerance, since as a double it is not exactly
        // 0.2.
        assertEquals(0.2, a.size[0].eval(e), 1e-9);
        assertEquals(0.3, a.size[1].eval(e));
        assertEquals("lookat_y", a.facing);
        assertEquals("particles_add", a.material);
        // The flipbook's base_UV, size_UV and step_UV land in uv, uvSize and stepUV, the same uv
        // and uvSize fields a fixed window fills.
        assertEquals(16, a.texW);
        assertEquals(32, a.texH);
        assertTrue(a.flipbook);
        assertEquals(8, a.uv[1].eval(e));
        assertEquals(16, a.uvSize[0].eval(e));
        assertEquals(8, a.uvSize[1].eval(e));
        assertEquals(8, a.stepUV[1].eval(e));
        assertEquals(4, a.maxFrame.eval(e));
        assertEquals(12, a.fps);
        assertTrue(a.stretch);
        assertTrue(a.loop);
        assertNull(a.gradientKeys);
        // Three tint channels gain alpha 1, and any channel may be an expression such as "0.25 *
        // 2".
        assertArrayEquals(new double[]{0.5, 0.5, 1, 1}, eval(a.tint, e));
        // An empty lighting component is enough to make the particle lit.
        assertTrue(a.lit);

        FxEffect b = fx("""
                "minecraft:particle_appearance_billboard": {"size": [0.1, 0.1],
                    "uv": {"texture_width": 16, "texture_height": 8, "uv": [8, 0], "uv_size": [8, 8]}},
                "minecraft:particle_appearance_tinting": {"color": "#80FF0000"}
                """);
        // Without facing_camera_mode the facing is rotate_xyz, and without a flipbook, uv and
        // uv_size give one fixed window.
        assertEquals("rotate_xyz", b.facing);
        assertFalse(b.flipbook);
        assertEquals(8, b.uv[0].eval(e));
        assertEquals(8, b.uvSize[0].eval(e));
        // The hex string is read alpha first: 80 becomes 128/255 and FF0000 is full red.
        assertArrayEquals(new double[]{1, 0, 0, 128 / 255.0}, eval(b.tint, e), 1e-9);
        assertFalse(b.lit);

        // With no uv window the whole texture is drawn.
        FxEffect whole = fx("\"minecraft:particle_appearance_billboard\": {\"uv\": {\"texture_width\": 16, \"texture_height\": 8}}");
        assertArrayEquals(new double[]{16, 8}, eval(whole.uvSize, e));
        assertArrayEquals(new double[]{0, 0}, eval(whole.uv, e));

        // An effect with no description or components falls back to the particles_blend material
        // and has no tint at all.
        FxEffect bare = new FxEffect(JsonParser.parseString("{\"particle_effect\": {}}").getAsJsonObject(), TEX);
        assertEquals("particles_blend", bare.material);
        assertEquals("rotate_xyz", bare.facing);
        assertNull(bare.tint);
    }

    @Test
    void gradientInterpolatesBetweenKeysAndHoldsAtEnds()
    {
        FxEffect g = fx("""
                "minecraft:particle_appearance_tinting": {"color": {"interpolant": "v.particle_age",
                    "gradient": {"1.0": [0, 0, 1, 0], "0.0": "#FFFF0000", "0.5": [0, 1, 0, 1]}}}
                """);
        // A gradient leaves tint null, so colour comes from gradient() at the interpolant's value
        // instead.
        assertNull(g.tint);
        assertEquals(0.3, g.interpolant.eval(env("particle_age", 0.3)));
        // Keys are sorted by value whatever their JSON order. At 0.25, halfway from red to green,
        // the channels average to 0.5, 0.5, 0, 1. At 0.75, halfway to a transparent blue, alpha
        // drops to 0.5.
        assertArrayEquals(new double[]{0.5, 0.5, 0, 1}, g.gradient(0.25), 1e-9);
        assertArrayEquals(new double[]{0, 0.5, 0.5, 0.5}, g.gradient(0.75), 1e-9);
        // Outside the key range, the first or last colour is held unchanged.
        assertArrayEquals(new double[]{1, 0, 0, 1}, g.gradient(-1), 1e-9);
        assertArrayEquals(new double[]{0, 0, 1, 0}, g.gradient(2), 1e-9);

        FxEffect even = fx("""
                "minecraft:particle_appearance_tinting": {"color": {"interpolant": 0, "gradient": ["#FF000000", "#FFFFFFFF", "#00000000"]}}
                """);
        // A gradient given as an array spreads its keys evenly from 0 to 1, so three colours sit
        // at 0, 0.5 and 1. At 0.25, opaque black and opaque white mix to mid grey.
        assertArrayEquals(new double[]{0, 0.5, 1}, even.gradientKeys);
        assertArrayEquals(new double[]{0.5, 0.5, 0.5, 1}, even.gradient(0.25), 1e-9);
    }

    @Test
    void curvesAreReadableAsVariables()
    {
        // Curves are declared with the full variable. prefix, but the sizes read them back as
        // v.lin and variable.cr, so both spellings must reach the same value.
        FxEffect f = fx("textures/particle/flame", """
                "curves": {
                    "variable.lin": {"type": "linear", "input": "v.particle_age", "horizontal_range": 2, "nodes": [0, 10, 30]},
                    "variable.cr": {"type": "catmull_rom", "input": "v.particle_age", "nodes": [100, 0, 10, 20, 100]}
                },
                """, """
                "minecraft:particle_appearance_billboard": {"size": ["v.lin", "variable.cr + 0"]}
                """);
        // horizontal_range 2 spreads the nodes over ages 0 to 2. Age 0.5 is a quarter along,
        // halfway from 0 to 10, which gives 5. Ages outside the range clamp to the end nodes.
        double[][] lin = {{-1, 0}, {0, 0}, {0.5, 5}, {1, 10}, {1.5, 20}, {2, 30}, {5, 30}};
        for (double[] c : lin) assertEquals(c[1], f.size[0].eval(env("particle_age", c[0])), 1e-9, "linear at " + c[0]);
        // Catmull-Rom runs through the inner nodes; the outer ones only bend the ends.
        double[][] cr = {{0, 0}, {0.25, -1.875}, {0.5, 10}, {1, 20}};
        // Without a range, input 0 to 1 spans the three inner nodes. At 0.25 the curve dips to
        // -1.875, because the outer 100 pulls the segment from 0 to 10 below its start.
        for (double[] c : cr) assertEquals(c[1], f.size[1].eval(env("particle_age", c[0])), 1e-9, "catmull_rom at " + c[0]);
    }

    @Test
    void spriteIsIndexOfTextureByLastSegment()
    {
        // Matching uses the last path segment and ignores case, so Flame finds flame. A name with
        // no match gives sprite 0.
        assertEquals(2, fx("textures/particle/smoke", "", "").sprite);
        assertEquals(1, fx("textures/particle/Flame", "", "").sprite);
        assertEquals(0, fx("textures/particle/unknown", "", "").sprite);
    }

    @Test
    void loadAllReadsEveryEffectOnce() throws Exception
    {
        // loadAll runs twice, and the second call must leave exactly the same instances under the
        // same thirty ids.
        FxEffect.loadAll();
        Map<String, FxEffect> first = Map.copyOf(FxEffect.ALL);
        FxEffect.loadAll();
        Set<String> ids = Set.of("anima", "anima_gather", "candle_flame", "candle_flame_green", "candle_flame_blue",
                "candle_flame_purple", "cocoa_bubble", "confetti_burst", "confetti_cannon", "crumbs", "dust_puff", "ember",
                "glint", "glow", "lake_light", "monarch", "monarch_return", "monarch_swarm", "music_note", "petal",
                "petal_burst", "petal_rain", "petal_swirl", "sawdust_puff", "shockwave", "smoke_curl", "smoke_wisp",
                "sparkle_small", "steam", "sugar_burst");
        assertEquals(ids, FxEffect.ALL.keySet());
        for (String id : ids) assertSame(first.get(id), FxEffect.ALL.get(id));

        // Every texture an effect names is in the sprite list, so none falls back to sprite 0 by mistake.
        Set<String> sprites = new HashSet<>();
        // The sprite names are the last segments of the textures listed in the bundled fx.json,
        // and their count must equal FxEffect.SPRITES.
        try (var in = FxEffect.class.getResourceAsStream("/assets/nochedeanimas/particles/fx.json"))
        {
            for (JsonElement t : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("textures"))
                sprites.add(t.getAsString().substring(t.getAsString().lastIndexOf('/') + 1));
        }
        assertEquals(sprites.size(), FxEffect.SPRITES);
        // Each effect named in particles.json is opened through Spec.load, and its texture is
        // checked against that sprite set by last segment.
        for (JsonElement f : Spec.load("particles.json").getAsJsonArray())
        {
            JsonObject brp = Spec.load("particles/" + f.getAsString() + ".json").getAsJsonObject()
                    .getAsJsonObject("particle_effect").getAsJsonObject("description").getAsJsonObject("basic_render_parameters");
            String tex = brp.get("texture").getAsString();
            assertTrue(sprites.contains(tex.substring(tex.lastIndexOf('/') + 1)), f + " uses " + tex);
        }
    }

    @Test
    void optionsReachEffectsAsVariables()
    {
        FxEffect.loadAll();
        FxEffect glow = FxEffect.ALL.get("glow"), rain = FxEffect.ALL.get("petal_rain");
        // Only particle_lifetime is set, so each option keeps its default: glow's red tint of 1,
        // size 0.3 and the rain box's 0.5 spread.
        Molang.Env plain = env("particle_lifetime", 1);
        assertEquals(1.0, glow.tint[0].eval(plain));
        assertEquals(0.3, glow.size[0].eval(plain));
        assertEquals(0.5, rain.dims[0].eval(plain));
        // Setting color.r, color.a, glow_size and spread replaces those defaults one for one.
        Molang.Env set = env("particle_lifetime", 1, "color.r", 0.2, "color.a", 0.5, "glow_size", 0.6, "spread", 2);
        assertEquals(0.2, glow.tint[0].eval(set));
        assertEquals(0.5, glow.tint[3].eval(set));
        assertEquals(0.6, glow.size[0].eval(set));
        assertEquals(2, rain.dims[0].eval(set));
        // what the code sends a tapete's puff and a marigold's glints and sparkles
        for (String id : List.of("sawdust_puff", "glint", "sparkle_small")) assertEquals(0.2, FxEffect.ALL.get(id).tint[0].eval(set), id);
        assertEquals(0.6, FxEffect.ALL.get("sparkle_small").size[0].eval(set));
        Molang.Expr glint = FxEffect.ALL.get("glint").size[0];
        // At the same age of 0.5, glow_size 0.24 gives glint exactly twice the size it has with
        // the option unset.
        assertEquals(2, glint.eval(env("particle_lifetime", 1, "particle_age", 0.5, "glow_size", 0.24))
                / glint.eval(env("particle_lifetime", 1, "particle_age", 0.5)), 1e-9);
    }

    /**
     * Evaluates each expression of a vector in the same env, in order.
     */
    private static double[] eval(Molang.Expr[] v, Molang.Env e)
    {
        double[] out = new double[v.length];
        for (int i = 0; i < v.length; i++) out[i] = v[i].eval(e);
        return out;
    }
}
