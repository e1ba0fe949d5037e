/*
 * Loads a figure spec JSON once per id and converts it into the structures read by the animator
 * and renderer: a bone list with parent indices and prebuilt quad faces, animations keyed by bone
 * index, controller state machines, the animate list and the pre_animation expressions. The
 * constructor reads geometry first, because animations need the bone name-to-index map. Pivots and
 * cube x coordinates are negated at load time, and the animator negates x offsets and rotations to
 * match. Models live in a static cache keyed by id; no code here removes entries.
 */
package com.pelvarel.nochedeanimas.client.figure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvarel.nochedeanimas.Spec;
import com.pelvarel.nochedeanimas.client.fx.Molang;
import com.pelvarel.nochedeanimas.compat.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * One Bedrock figure: bone tree with cubes, named animations (channels
 * with Molang-evaluated values), animation controllers, and the {@code animate} list.
 * Everything is in model space pixels — the renderer scales by 1/16 at the end.
 */
public final class FigureModel {
    public final String id;
    public final ResourceLocation texture;
    /**
     * File order; a bone's index in this list is what Bone.parent and Anim.bones refer to.
     */
    final List<Bone> bones = new ArrayList<>();
    final Map<String, Anim> anims = new HashMap<>();
    final Map<String, Controller> controllers = new HashMap<>();
    final List<String> animate = new ArrayList<>();
    /**
     * Parsed pre_animation expressions, stepped by the animator at a fixed rate.
     */
    final List<Molang.Expr> pre = new ArrayList<>();

    static final class Bone {
        final String name;
        /**
         * -1 marks a root, which is also used when the named parent does not exist.
         */
        int parent = -1;
        final float[] pivot; // pivot point, model space
        final float[] rest;  // base rotation, degrees (Bedrock convention)
        final List<Face> faces = new ArrayList<>();
        Bone(String name, float[] pivot, float[] rest) {
            this.name = name;
            this.pivot = pivot;
            this.rest = rest;
        }
    }

    /** One quad face: corner plus the two edge vectors spanning it, and UV rect (0..1). */
    record Face(float[] p0, float[] eu, float[] ev, float[] n, float u0, float v0, float u1, float v1) {}

    /**
     * As built by anim, either exprs is set or times and keys are set; times are ascending and
     * keys is parallel to them.
     */
    static final class Channel {
        Molang.Expr[] exprs;     // constant channel
        double[] times;          // keyed channel
        Molang.Expr[][] keys;
    }

    static final class Anim {
        boolean loop;
        double length;
        /**
         * Keyed by bone index rather than name; a slot is null when the channel is absent.
         */
        final Map<Integer, Channel[]> bones = new HashMap<>(); // rotation, position, scale
    }

    record Transition(String target, Molang.Expr when) {}

    /**
     * The blend length is used when the controller leaves this state.
     */
    static final class State {
        final List<String> anims = new ArrayList<>();
        final List<Transition> transitions = new ArrayList<>();
        double blend;
    }

    static final class Controller {
        String initial;
        /**
         * Insertion order keeps the states in file order.
         */
        final Map<String, State> states = new LinkedHashMap<>();
    }

    /**
     * Plain HashMap; if a load throws, computeIfAbsent records nothing, so the next get retries.
     */
    private static final Map<String, FigureModel> CACHE = new HashMap<>();

    public static FigureModel get(String id) {
        return CACHE.computeIfAbsent(id, FigureModel::new);
    }

    private FigureModel(String id) {
        this.id = id;
        this.texture = V.id("textures/entity/" + id + ".png");
        JsonObject spec = Spec.load("figures/" + id + ".json").getAsJsonObject();

        JsonObject geo = spec.getAsJsonObject("geometry");
        JsonObject desc = geo.getAsJsonObject("description");
        // UV pixel coordinates are divided by these to get 0..1 texture coordinates; both default
        // to 64.
        float tw = (float) Spec.num(desc, "texture_width", 64);
        float th = (float) Spec.num(desc, "texture_height", 64);
        // With a duplicate bone name, the later bone overwrites the entry, so parents and
        // animations bind to the last one.
        Map<String, Integer> index = new HashMap<>();
        List<String> parents = new ArrayList<>();
        for (JsonElement be : geo.getAsJsonArray("bones")) {
            JsonObject b = be.getAsJsonObject();
            double[] pv = Spec.vec(b.get("pivot"), new double[]{0, 0, 0});
            double[] rr = Spec.vec(b.get("rotation"), new double[]{0, 0, 0});
            Bone bone = new Bone(b.get("name").getAsString(),
                    // x is mirrored into render space
                    new float[]{(float) -pv[0], (float) pv[1], (float) pv[2]},
                    new float[]{(float) rr[0], (float) rr[1], (float) rr[2]});
            JsonArray cubes = Spec.arr(b, "cubes");
            if (cubes != null) {
                for (JsonElement ce : cubes) {
                    addCube(bone, ce.getAsJsonObject(), tw, th);
                }
            }
            index.put(bone.name, bones.size());
            bones.add(bone);
            // Parent names are resolved after all bones are read, so a child may come before its
            // parent in the file.
            parents.add(Spec.str(b, "parent", null));
        }
        for (int i = 0; i < bones.size(); i++) {
            String p = parents.get(i);
            bones.get(i).parent = p != null && index.containsKey(p) ? index.get(p) : -1;
        }

        for (var e : spec.getAsJsonObject("animations").entrySet()) {
            // Bone names in animations are turned into indices here, so geometry must be read
            // first.
            anims.put(e.getKey(), anim(e.getValue().getAsJsonObject(), index));
        }
        for (var e : spec.getAsJsonObject("controllers").entrySet()) {
            controllers.put(e.getKey(), controller(e.getValue().getAsJsonObject()));
        }
        for (JsonElement e : spec.getAsJsonArray("animate")) {
            // An entry is either a plain name or an object whose first key is the name; the
            // object's value is ignored.
            animate.add(e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().keySet().iterator().next());
        }
        for (JsonElement e : spec.getAsJsonArray("pre_animation")) {
            pre.add(Molang.parse(e.getAsString()));
        }
    }

    /**
     * Adds one Face for each recognised face name in the cube's uv object, with UVs normalised to
     * the texture size.
     */
    private static void addCube(Bone bone, JsonObject c, float tw, float th) {
        double[] o = Spec.vec(c.get("origin"), new double[]{0, 0, 0});
        double[] s = Spec.vec(c.get("size"), new double[]{0, 0, 0});
        // mirror the box along x
        float x0 = (float) (-o[0] - s[0]), y0 = (float) o[1], z0 = (float) o[2];
        float sx = (float) s[0], sy = (float) s[1], sz = (float) s[2];
        float x1 = x0 + sx, y1 = y0 + sy, z1 = z0 + sz;
        JsonObject uv = Spec.obj(c, "uv");
        if (uv == null) {
            return; // cubes without per-face UV are skipped
        }
        for (var e : uv.entrySet()) {
            JsonObject f = e.getValue().getAsJsonObject();
            JsonArray uvPos = f.getAsJsonArray("uv");
            JsonArray uvSize = f.getAsJsonArray("uv_size");
            float u = uvPos.get(0).getAsFloat(), v = uvPos.get(1).getAsFloat();
            float w = uvSize.get(0).getAsFloat(), h = uvSize.get(1).getAsFloat();
            float[] p0, eu, ev, n;
            // p0 is one corner, and eu and ev are the edges to its neighbours; the renderer emits
            // p0, p0+eu, p0+eu+ev, p0+ev. Unknown face names are skipped.
            switch (e.getKey()) {
                case "north" -> { p0 = v3(x1, y1, z0); eu = v3(-sx, 0, 0); ev = v3(0, -sy, 0); n = v3(0, 0, -1); }
                case "south" -> { p0 = v3(x0, y1, z1); eu = v3(sx, 0, 0); ev = v3(0, -sy, 0); n = v3(0, 0, 1); }
                case "east" -> { p0 = v3(x1, y1, z1); eu = v3(0, 0, -sz); ev = v3(0, -sy, 0); n = v3(1, 0, 0); }
                case "west" -> { p0 = v3(x0, y1, z0); eu = v3(0, 0, sz); ev = v3(0, -sy, 0); n = v3(-1, 0, 0); }
                case "up" -> { p0 = v3(x0, y1, z0); eu = v3(sx, 0, 0); ev = v3(0, 0, sz); n = v3(0, 1, 0); }
                case "down" -> { p0 = v3(x0, y0, z1); eu = v3(sx, 0, 0); ev = v3(0, 0, -sz); n = v3(0, -1, 0); }
                default -> { continue; }
            }
            // E.g. uv [16, 0] and size [8, 8] on a 64-pixel texture give a rectangle from (0.25,
            // 0) to (0.375, 0.125).
            bone.faces.add(new Face(p0, eu, ev, n,
                    u / tw, v / th, (u + w) / tw, (v + h) / th));
        }
    }

    private static float[] v3(float x, float y, float z) {
        return new float[]{x, y, z};
    }

    /**
     * A non-array value, including null, is passed to Molang.of and the same expression serves all
     * three axes; arrays go through Molang.vec with 0 as the default.
     */
    private static Molang.Expr[] triple(JsonElement e) {
        if (e == null || !e.isJsonArray()) {
            Molang.Expr one = Molang.of(e, 0);
            return new Molang.Expr[]{one, one, one};
        }
        return Molang.vec(e, 3, 0);
    }

    private static Anim anim(JsonObject o, Map<String, Integer> index) {
        Anim a = new Anim();
        JsonElement loop = o.get("loop");
        // Looping is on only for boolean true or the string "true"; any other string gives false.
        a.loop = loop != null && loop.isJsonPrimitive()
                && (loop.getAsJsonPrimitive().isBoolean()
                        ? loop.getAsBoolean() : "true".equals(loop.getAsString()));
        // A length of 0 makes the animator sample with the raw elapsed time.
        a.length = Spec.num(o, "animation_length", 0);
        JsonObject bones = Spec.obj(o, "bones");
        if (bones == null) {
            return a;
        }
        String[] names = {"rotation", "position", "scale"};
        for (var e : bones.entrySet()) {
            // Animated bones that are not in the geometry are ignored.
            Integer bi = index.get(e.getKey());
            if (bi == null) {
                continue;
            }
            JsonObject b = e.getValue().getAsJsonObject();
            Channel[] ch = new Channel[3];
            for (int k = 0; k < 3; k++) {
                JsonElement v = b.get(names[k]);
                if (v == null) {
                    continue;
                }
                Channel c = new Channel();
                if (v.isJsonObject()) {
                    List<Map.Entry<String, JsonElement>> keys = new ArrayList<>(v.getAsJsonObject().entrySet());
                    // Keys are sorted numerically because JSON key order is arbitrary; a
                    // non-numeric key throws NumberFormatException.
                    keys.sort((x, y) -> Double.compare(Double.parseDouble(x.getKey()), Double.parseDouble(y.getKey())));
                    c.times = new double[keys.size()];
                    c.keys = new Molang.Expr[keys.size()][];
                    for (int i = 0; i < keys.size(); i++) {
                        c.times[i] = Double.parseDouble(keys.get(i).getKey());
                        // keys given as pre/post objects use post when present, else pre
                        JsonElement kv = keys.get(i).getValue();
                        if (kv.isJsonObject()) {
                            JsonObject ko = kv.getAsJsonObject();
                            kv = ko.has("post") ? ko.get("post") : ko.get("pre");
                        }
                        c.keys[i] = triple(kv);
                    }
                } else {
                    // A non-object value is a constant channel with no keyframes.
                    c.exprs = triple(v);
                }
                ch[k] = c;
            }
            a.bones.put(bi, ch);
        }
        return a;
    }

    private static Controller controller(JsonObject o) {
        Controller c = new Controller();
        // Falls back to a state named "default".
        c.initial = Spec.str(o, "initial_state", "default");
        JsonObject states = Spec.obj(o, "states");
        if (states == null) {
            return c;
        }
        for (var e : states.entrySet()) {
            JsonObject so = e.getValue().getAsJsonObject();
            State st = new State();
            JsonArray an = Spec.arr(so, "animations");
            if (an != null) {
                for (JsonElement x : an) {
                    st.anims.add(x.isJsonPrimitive() ? x.getAsString()
                            : x.getAsJsonObject().keySet().iterator().next());
                }
            }
            JsonArray tr = Spec.arr(so, "transitions");
            if (tr != null) {
                for (JsonElement x : tr) {
                    // One transition object may hold several target-to-condition entries; all are
                    // appended in file order, which is the order the animator tests them in.
                    for (var te : x.getAsJsonObject().entrySet()) {
                        st.transitions.add(new Transition(te.getKey(), Molang.of(te.getValue(), 0)));
                    }
                }
            }
            // Seconds; 0 switches states instantly.
            st.blend = Spec.num(so, "blend_transition", 0);
            c.states.put(e.getKey(), st);
        }
        return c;
    }
}
