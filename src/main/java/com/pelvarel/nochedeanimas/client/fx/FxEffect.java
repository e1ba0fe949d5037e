/*
 * Reads Bedrock particle effect JSON into expressions that FxParticle evaluates. loadAll reads the
 * sprite list from the fx.json resource, builds one FxEffect per file listed in particles.json,
 * and publishes them in ALL and SPRITES. The constructor reads curves first and then each
 * component with its default, compiling every value through ex so that an expression naming a
 * curve evaluates it first. Emitter, motion, collision, billboard and tint settings end up in
 * package-private final fields, and gradient(double) interpolates the parsed colour keys at run
 * time.
 */
package com.pelvarel.nochedeanimas.client.fx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvarel.nochedeanimas.Spec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * One Bedrock particle_effect definition (spec/particles/<name>.json), compiled to Molang once.
 * {@link FxParticle} reads the fields; defaults follow the Bedrock format where it has one.
 */
public final class FxEffect
{
    /** Effects by bare name ("candle_flame"), filled by {@link #loadAll()}. */
    public static final Map<String, FxEffect> ALL = new HashMap<>();
    /** Number of textures in the fx particle's sprite list. */
    public static int SPRITES;
    /**
     * Set only after ALL and SPRITES are filled, so a load that throws is tried again on the next
     * call.
     */
    private static boolean loaded;

    private final String name;
    /**
     * Filled by the constructor before any component is compiled, because ex reads it.
     */
    private final List<Curve> curves = new ArrayList<>();

    /**
     * Index into the sprite list, 0 when the texture matches none.
     */
    final int sprite;
    final String material;
    // emitter
    final Molang.Expr creation, perUpdate, activeTime, count, spawnRate, maxParticles;
    /**
     * True when the emitter spawns at a steady rate rather than all at once.
     */
    final boolean steady;
    /**
     * shape is the emitter_shape_ suffix, or point when none is given; directionMode is outwards,
     * custom or the given word in lower case.
     */
    final String shape, directionMode;
    final Molang.Expr[] offset, dims, direction;
    final Molang.Expr radius;
    final boolean surfaceOnly;
    /**
     * Unit length, +y by default.
     */
    final double[] planeNormal;
    // particle
    final Molang.Expr lifetime, speed, rotation, rotationRate, drag;
    /**
     * speedVec and relPos are null unless they are given as arrays.
     */
    final Molang.Expr[] speedVec, relPos, accel;
    final boolean dynamic, collision, expireOnContact;
    final double collisionRadius, restitution, collisionDrag;
    // appearance
    final Molang.Expr[] size, uv, uvSize, stepUV, tint;
    final Molang.Expr maxFrame, interpolant;
    final String facing;
    /**
     * Texture size in which uv values are measured, 1 by 1 by default.
     */
    final double texW, texH, fps;
    final boolean flipbook, stretch, loop, lit;
    /**
     * Sorted gradient keys, parallel to gradientColors, and null when the tint is not a gradient.
     */
    final double[] gradientKeys;
    private final double[][] gradientColors;

    /** Loads the sprite list and every effect named in spec/particles.json, once. */
    public static synchronized void loadAll()
    {
        if (loaded) return;
        // The sprite list is read first because every effect maps its texture to an index in it.
        List<String> textures = textures();
        Map<String, FxEffect> all = new HashMap<>();
        // particles.json is an array of file names, with or without .json.
        for (JsonElement f : Spec.load("particles.json").getAsJsonArray())
        {
            String file = f.getAsString().replaceFirst("\\.json$", "");
            FxEffect fx = new FxEffect(Spec.load("particles/" + file + ".json").getAsJsonObject(), textures);
            // Keyed by the identifier after its colon, or by the file name when there is no
            // identifier.
            all.put(fx.name.isEmpty() ? file : fx.name, fx);
        }
        // Published only after every file has parsed, so a failure leaves ALL untouched.
        ALL.putAll(all);
        SPRITES = textures.size();
        loaded = true;
    }

    private static List<String> textures()
    {
        String path = "/assets/nochedeanimas/particles/fx.json";
        try (InputStream in = FxEffect.class.getResourceAsStream(path))
        {
            // A missing resource is fatal, with a message naming the path.
            if (in == null) throw new IllegalStateException("Animas: falta " + path.substring(1));
            JsonArray a = Spec.arr(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject(), "textures");
            List<String> out = new ArrayList<>();
            // With no textures array the list is empty and every effect gets sprite 0.
            if (a != null) for (JsonElement t : a) out.add(t.getAsString());
            return out;
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Animas: no se puede leer " + path.substring(1), e);
        }
    }

    /** Parses one effect file (or its bare particle_effect object) against the sprite list. */
    FxEffect(JsonObject file, List<String> textures)
    {
        // Accepts a whole file or just its particle_effect object.
        JsonObject pe = file.has("particle_effect") ? file.getAsJsonObject("particle_effect") : file;
        JsonObject desc = Spec.obj(pe, "description"), brp = Spec.obj(desc, "basic_render_parameters");
        String id = Spec.str(desc, "identifier", "");
        // indexOf gives -1 without a colon, so the whole id is kept; "ns:candle_flame" gives
        // "candle_flame".
        name = id.substring(id.indexOf(':') + 1);
        material = Spec.str(brp, "material", "particles_blend");
        sprite = spriteIndex(Spec.str(brp, "texture", ""), textures);

        JsonObject cs = Spec.obj(pe, "curves");
        if (cs != null)
            for (Map.Entry<String, JsonElement> en : cs.entrySet())
            {
                JsonObject o = en.getValue().getAsJsonObject();
                JsonArray nodes = Spec.arr(o, "nodes");
                Molang.Expr[] ns = new Molang.Expr[nodes == null ? 0 : nodes.size()];
                // Each node is compiled as its own expression with default 0.
                for (int i = 0; i < ns.length; i++) ns[i] = Molang.of(nodes.get(i), 0);
                // Registered before any component compiles, so expressions can refer to it.
                curves.add(new Curve(varName(en.getKey()), Spec.str(o, "type", "linear"),
                        ex(o.get("input"), 0), ex(o.get("horizontal_range"), 1), ns));
            }

        JsonObject c = Spec.obj(pe, "components");
        // A missing components object reads as empty, so every field takes its default.
        if (c == null) c = new JsonObject();

        JsonObject init = Spec.obj(c, "minecraft:emitter_initialization");
        creation = init != null && init.has("creation_expression") ? ex(init.get("creation_expression"), 0) : null;
        perUpdate = init != null && init.has("per_update_expression") ? ex(init.get("per_update_expression"), 0) : null;

        JsonObject inst = Spec.obj(c, "minecraft:emitter_rate_instant"), st = Spec.obj(c, "minecraft:emitter_rate_steady");
        steady = st != null;
        // An instant emitter with no num_particles spawns 10.
        count = ex(get(inst, "num_particles"), 10);
        spawnRate = ex(get(st, "spawn_rate"), 1);
        maxParticles = ex(get(st, "max_particles"), 50);

        // A looping emitter runs one active period here: FxParticle's emitter has no sleep phase.
        JsonObject life = Spec.obj(c, "minecraft:emitter_lifetime_once");
        if (life == null) life = Spec.obj(c, "minecraft:emitter_lifetime_looping");
        // Either lifetime component supplies active_time, which is 10 when neither gives one.
        activeTime = ex(get(life, "active_time"), 10);

        String sh = "point";
        JsonObject so = null;
        // When several shape components are present, the last in file order wins.
        for (String k : c.keySet())
            if (k.startsWith("minecraft:emitter_shape_") && c.get(k).isJsonObject())
            {
                sh = k.substring("minecraft:emitter_shape_".length());
                so = c.getAsJsonObject(k);
            }
        shape = sh;
        offset = vec(get(so, "offset"), 0, 0, 0);
        dims = vec(get(so, "half_dimensions"), 0, 0, 0);
        radius = ex(get(so, "radius"), 1);
        surfaceOnly = Spec.bool(so, "surface_only", false);
        planeNormal = normal(get(so, "plane_normal"));
        JsonElement dir = get(so, "direction");
        // A direction given as an array sets mode custom and fills direction; a word is kept as
        // the mode and direction stays zero.
        directionMode = dir == null ? "outwards" : dir.isJsonArray() ? "custom" : dir.getAsString().toLowerCase(Locale.ROOT);
        direction = vec(dir, 0, 0, 0);

        lifetime = ex(get(Spec.obj(c, "minecraft:particle_lifetime_expression"), "max_lifetime"), 1);
        JsonElement sp = c.get("minecraft:particle_initial_speed");
        // An array speed becomes a per-axis vector, and the scalar speed is then zero.
        speedVec = sp != null && sp.isJsonArray() ? vec(sp, 0, 0, 0) : null;
        speed = speedVec != null ? Molang.ZERO : ex(sp, 0);
        JsonObject spin = Spec.obj(c, "minecraft:particle_initial_spin");
        rotation = ex(get(spin, "rotation"), 0);
        rotationRate = ex(get(spin, "rotation_rate"), 0);

        JsonObject dyn = Spec.obj(c, "minecraft:particle_motion_dynamic");
        dynamic = dyn != null;
        accel = vec(get(dyn, "linear_acceleration"), 0, 0, 0);
        drag = ex(get(dyn, "linear_drag_coefficient"), 0);
        JsonElement rp = get(Spec.obj(c, "minecraft:particle_motion_parametric"), "relative_position");
        relPos = rp != null ? vec(rp, 0, 0, 0) : null;

        JsonObject col = Spec.obj(c, "minecraft:particle_motion_collision");
        // "enabled" is honoured only as a literal false: FxParticle has no per-tick switch.
        collision = col != null && Spec.bool(col, "enabled", true);
        collisionRadius = Spec.num(col, "collision_radius", 0.1);
        restitution = Spec.num(col, "coefficient_of_restitution", 0);
        collisionDrag = Spec.num(col, "collision_drag", 0);
        expireOnContact = Spec.bool(col, "expire_on_contact", false);

        JsonObject bb = Spec.obj(c, "minecraft:particle_appearance_billboard"), uvo = Spec.obj(bb, "uv");
        JsonObject fb = Spec.obj(uvo, "flipbook");
        // A missing size gives 0.1 by 0.1.
        size = vec(get(bb, "size"), 0.1, 0.1);
        facing = Spec.str(bb, "facing_camera_mode", "rotate_xyz").toLowerCase(Locale.ROOT);
        texW = Spec.num(uvo, "texture_width", 1);
        texH = Spec.num(uvo, "texture_height", 1);
        flipbook = fb != null;
        // Without a uv window the whole texture is drawn.
        uv = vec(fb != null ? fb.get("base_UV") : get(uvo, "uv"), 0, 0);
        // With no window the size defaults to the whole texture, texW by texH.
        uvSize = vec(fb != null ? fb.get("size_UV") : get(uvo, "uv_size"), texW, texH);
        stepUV = vec(get(fb, "step_UV"), 0, 0);
        maxFrame = ex(get(fb, "max_frame"), 1);
        fps = Spec.num(fb, "frames_per_second", 8);
        stretch = Spec.bool(fb, "stretch_to_lifetime", false);
        loop = Spec.bool(fb, "loop", false);

        JsonElement color = get(Spec.obj(c, "minecraft:particle_appearance_tinting"), "color");
        // Only an object colour carries a gradient, and the TreeMap keeps its keys sorted.
        TreeMap<Double, double[]> g = color != null && color.isJsonObject() ? gradient(color.getAsJsonObject().get("gradient")) : null;
        gradientKeys = g == null ? null : g.keySet().stream().mapToDouble(Double::doubleValue).toArray();
        gradientColors = g == null ? null : g.values().toArray(new double[0][]);
        interpolant = color != null && color.isJsonObject() ? ex(color.getAsJsonObject().get("interpolant"), 0) : Molang.ZERO;
        // tint is null for a gradient or for no tinting; an array gives rgba defaulting to white,
        // and a string gives a fixed hex colour.
        tint = color == null || color.isJsonObject() ? null
                : color.isJsonArray() ? vec(color, 1, 1, 1, 1) : constants(hex(color.getAsString()));
        // Lighting is on whenever the lighting component is present, whatever it holds.
        lit = c.has("minecraft:particle_appearance_lighting");
    }

    /** Emitter-less effects spawn their count at once; steady rates and per-update need one. */
    boolean needsEmitter() { return steady || perUpdate != null; }

    /** Colour at {@code t}: linear between the two surrounding keys, held past either end. */
    double[] gradient(double t)
    {
        double[] k = gradientKeys;
        double[][] c = gradientColors;
        // A t at or below the first key, or NaN, gives the first colour; copies are returned so
        // callers can change them.
        if (!(t > k[0])) return c[0].clone();
        for (int i = 1; i < k.length; i++)
            if (t < k[i])
            {
                // With keys 0 and 1 and t 0.25, f is 0.25, a quarter of the way from the first
                // colour to the second.
                double f = (t - k[i - 1]) / (k[i] - k[i - 1]);
                double[] out = new double[4];
                for (int j = 0; j < 4; j++) out[j] = c[i - 1][j] + (c[i][j] - c[i - 1][j]) * f;
                return out;
            }
        // Past the last key the last colour holds.
        return c[k.length - 1].clone();
    }

    /** Compiles an expression; one that names a curve evaluates that curve into its env first. */
    private Molang.Expr ex(JsonElement e, double def)
    {
        // Compiled once; the curve wrapper below adds work only when a curve is named.
        Molang.Expr x = Molang.of(e, def);
        // Only a string expression can name a curve, so numbers and arrays are returned as
        // compiled.
        if (curves.isEmpty() || e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return x;
        String src = e.getAsString().toLowerCase(Locale.ROOT);
        // A curve counts as used when its name appears anywhere in the lower-cased source.
        Curve[] used = curves.stream().filter(cv -> src.contains(cv.name)).toArray(Curve[]::new);
        if (used.length == 0) return x;
        return env ->
        {
            // Each named curve is evaluated and stored under its name in env.vars before the
            // expression reads it.
            for (Curve cv : used) env.vars.put(cv.name, cv.eval(env));
            return x.eval(env);
        };
    }

    /** An array of expressions, one per default; missing elements keep their default. */
    private Molang.Expr[] vec(JsonElement e, double... def)
    {
        // The defaults fix the length: vec(e, 0.1, 0.1) returns two expressions whatever the array
        // holds.
        Molang.Expr[] out = new Molang.Expr[def.length];
        JsonArray a = e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        for (int i = 0; i < def.length; i++) out[i] = ex(i < a.size() ? a.get(i) : null, def[i]);
        return out;
    }

    private static JsonElement get(JsonObject o, String k) { return o == null ? null : o.get(k); }

    private static String varName(String raw)
    {
        String s = raw.toLowerCase(Locale.ROOT);
        // "variable.wave" and "v.wave" both become "wave".
        return s.startsWith("variable.") ? s.substring(9) : s.startsWith("v.") ? s.substring(2) : s;
    }

    /** The index of the sprite whose last path segment matches the texture's; 0 when none does. */
    private static int spriteIndex(String texture, List<String> textures)
    {
        String want = lastSegment(texture);
        for (int i = 0; i < textures.size(); i++)
            if (lastSegment(textures.get(i)).equals(want)) return i;
        return 0;
    }

    private static String lastSegment(String path)
    {
        // The text after the last slash or colon, in lower case: "ns:particle/flame" gives
        // "flame".
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf(':')) + 1).toLowerCase(Locale.ROOT);
    }

    private static double[] normal(JsonElement e)
    {
        double[] n = {0, 1, 0};
        if (e != null && e.isJsonArray()) n = Spec.vec(e, n);
        else if (e != null)
            switch (e.getAsString().toLowerCase(Locale.ROOT))
            {
                case "x" -> n = new double[]{1, 0, 0};
                case "z" -> n = new double[]{0, 0, 1};
                // Any other word keeps +y.
                default -> { }
            }
        double l = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
        // Normalised, so [0, 2, 0] gives [0, 1, 0]; a zero vector falls back to +y.
        return l < 1e-9 ? new double[]{0, 1, 0} : new double[]{n[0] / l, n[1] / l, n[2] / l};
    }

    /** A gradient as key -> rgba: an array spreads its colours evenly over 0..1; null when empty. */
    private static TreeMap<Double, double[]> gradient(JsonElement e)
    {
        TreeMap<Double, double[]> g = new TreeMap<>();
        if (e != null && e.isJsonArray())
        {
            JsonArray a = e.getAsJsonArray();
            // Three colours land at keys 0, 0.5 and 1, and a lone colour at 0.
            for (int i = 0; i < a.size(); i++) g.put(a.size() == 1 ? 0.0 : i / (a.size() - 1.0), rgba(a.get(i)));
        }
        else if (e != null && e.isJsonObject())
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                g.put(Double.parseDouble(en.getKey()), rgba(en.getValue()));
        // Object keys are parsed as numbers and come out sorted; an empty gradient gives null.
        return g.isEmpty() ? null : g;
    }

    private static double[] rgba(JsonElement e)
    {
        if (e.isJsonPrimitive()) return hex(e.getAsString());
        JsonArray a = e.getAsJsonArray();
        double[] c = {1, 1, 1, 1};
        // At most four components are read, and each missing one stays 1.
        for (int i = 0; i < Math.min(4, a.size()); i++) c[i] = Spec.num(a.get(i), 1);
        return c;
    }

    /** "#AARRGGBB" (Bedrock order) or "#RRGGBB" to rgba in 0..1. */
    private static double[] hex(String s)
    {
        long v = Long.parseLong(s.startsWith("#") ? s.substring(1) : s, 16);
        // More than six hex digits means a leading alpha byte: "#80FF0000" gives red 1 and alpha
        // 128/255.
        boolean alpha = s.replace("#", "").length() > 6;
        return new double[]{(v >> 16 & 255) / 255.0, (v >> 8 & 255) / 255.0, (v & 255) / 255.0,
                alpha ? (v >> 24 & 255) / 255.0 : 1.0};
    }

    private static Molang.Expr[] constants(double[] v)
    {
        Molang.Expr[] out = new Molang.Expr[v.length];
        for (int i = 0; i < v.length; i++)
        {
            double x = v[i];
            // Each lambda captures its own copy of the value.
            out[i] = env -> x;
        }
        return out;
    }

    /** A Bedrock curve: input / horizontal_range, clamped to 0..1, walks the nodes. */
    private record Curve(String name, String type, Molang.Expr input, Molang.Expr range, Molang.Expr[] nodes)
    {
        double eval(Molang.Env e)
        {
            int n = nodes.length;
            // No nodes gives 0, and a single node is returned as it is.
            if (n == 0) return 0;
            if (n == 1) return nodes[0].eval(e);
            // A zero range pins t to 0; otherwise input / range is clamped to 0..1.
            double r = range.eval(e), t = r == 0 ? 0 : Math.max(0, Math.min(1, input.eval(e) / r));
            // Catmull-Rom needs at least four nodes; with fewer the linear path below is used.
            if ("catmull_rom".equals(type) && n >= 4)
            {
                // The first and last nodes only shape the ends; the curve runs nodes[1]..nodes[n-2].
                double x = t * (n - 3);
                // With 5 nodes and t 0.75, x is 1.5, i is 1 and f is 0.5: halfway between nodes[2]
                // and nodes[3]. The clamp keeps t 1 on the last segment, ending at nodes[3].
                int i = Math.min(n - 4, (int) x);
                double f = x - i, p0 = nodes[i].eval(e), p1 = nodes[i + 1].eval(e), p2 = nodes[i + 2].eval(e), p3 = nodes[i + 3].eval(e);
                return 0.5 * (2 * p1 + (p2 - p0) * f + (2 * p0 - 5 * p1 + 4 * p2 - p3) * f * f
                        + (3 * p1 - p0 - 3 * p2 + p3) * f * f * f);
            }
            // With 3 nodes and t 0.75, x is 1.5 and i is 1, halfway from nodes[1] to nodes[2]; t 1
            // gives i 1 and x - i 1, which is the last node.
            double x = t * (n - 1);
            int i = Math.min(n - 2, (int) x);
            double a = nodes[i].eval(e);
            return a + (nodes[i + 1].eval(e) - a) * (x - i);
        }
    }
}
