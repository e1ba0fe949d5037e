/*
 * Turns one object from blocks.json into the fields that block code reads: shape, facing, parts,
 * coordinate cells, block state properties, animation frames, state variants, custom components
 * and tick range. id, props and variants are read without a fallback, so they must be present or
 * the constructor throws; other keys fall back to defaults through Spec. Nested Prop and Variant
 * objects are built during construction, and the raw JsonObject is kept for keys parsed elsewhere.
 */
package com.pelvarel.nochedeanimas.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvarel.nochedeanimas.Spec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/** Spec de un bloque, leído de su objeto en blocks.json. */
public final class BlockSpec {

    /**
     * Key shared with Content.SPECS, BLOCKS and ITEMS.
     */
    public final String id;

    /**
     * Kept raw so that other code can read keys not parsed here, such as flammable in Animas.init.
     */
    public final JsonObject json;

    public final String shape;

    public final boolean facing;

    /**
     * Defaults to 1; only values above 1 create partProperty.
     */
    public final int parts;

    /**
     * Only the first three ints of each entry are kept.
     */
    public final List<int[]> cells = new ArrayList<>();

    public final List<Prop> props = new ArrayList<>();

    /** Propiedad "part" (0..parts-1) si hay más de una parte, o null. */
    public final IntegerProperty partProperty;

    /**
     * True whenever an anim object exists, even an empty one.
     */
    public final boolean animated;

    /**
     * Keyed by the integer parsed from each key; each value is {t, r, s}, with t and r defaulting
     * to zeros and s to ones.
     */
    public final Map<Integer, double[][]> animFrames = new HashMap<>();

    /**
     * Null unless animated and anim_play has at least two entries; any entries after the second
     * are ignored.
     */
    public final int[] animPlay;

    public final List<Variant> variants = new ArrayList<>();

    /**
     * Never null: an empty object stands in when custom is missing or not an object.
     */
    public final JsonObject custom;

    /**
     * Defaults to "cutout"; the shape defaults to "model".
     */
    public final String render;

    /** [primero, último] del array "tick", o null. */
    public final int[] tick;

    public final boolean randomTick;

    /**
     * A single block-state property whose type is picked from its first listed value.
     */
    public static final class Prop {

        public final String name;

        public final Property<?> property;

        public final Object first;

        /**
         * Assumes a non-empty values array whose first element is a primitive.
         */
        Prop(String name, JsonArray values) {
            this.name = name;
            JsonElement v0 = values.get(0);
            // A boolean first value makes a boolean property, and the other values are not
            // checked.
            if (v0.getAsJsonPrimitive().isBoolean()) {
                this.property = BooleanProperty.create(name);
                this.first = v0.getAsBoolean();
            } else {
                // The integer range spans the smallest to the largest listed value, so [3, 1, 4]
                // gives 1..4 with first = 3, and [0, 5] also allows 1 to 4.
                int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
                for (JsonElement v : values) {
                    min = Math.min(min, v.getAsInt());
                    max = Math.max(max, v.getAsInt());
                }
                this.property = IntegerProperty.create(name, min, max);
                this.first = v0.getAsInt();
            }
        }
    }

    /**
     * A state match in when plus the light level and two optional six-number boxes.
     */
    public static final class Variant {

        public final Map<String, Object> when = new HashMap<>();

        public final int light;

        public final double[] col;

        public final double[] sel;

        Variant(JsonObject o) {
            JsonObject w = o.getAsJsonObject("when");
            for (Map.Entry<String, JsonElement> e : w.entrySet()) {
                JsonElement v = e.getValue();
                // Each value keeps its own JSON type: a boolean is stored as Boolean, anything
                // else as Integer.
                when.put(e.getKey(), v.getAsJsonPrimitive().isBoolean() ? (Object) v.getAsBoolean() : v.getAsInt());
            }
            // Light defaults to 0.
            this.light = Spec.integer(o, "light", 0);
            this.col = box(o.get("col"));
            this.sel = box(o.get("sel"));
        }

        /**
         * Reads exactly six numbers; a missing key or JSON null gives null.
         */
        private static double[] box(JsonElement e) {
            if (e == null || e.isJsonNull()) return null;
            JsonArray a = e.getAsJsonArray();
            double[] b = new double[6];
            for (int i = 0; i < 6; i++) b[i] = a.get(i).getAsDouble();
            return b;
        }
    }

    public BlockSpec(JsonObject o) {
        this.json = o;
        this.id = o.get("id").getAsString();
        this.shape = Spec.str(o, "shape", "model");
        this.facing = Spec.bool(o, "facing", false);
        this.parts = Spec.integer(o, "parts", 1);
        // parts = 3 gives part values 0, 1 and 2.
        this.partProperty = parts > 1 ? IntegerProperty.create("part", 0, parts - 1) : null;
        JsonArray c = Spec.arr(o, "cells");
        if (c != null) for (JsonElement e : c) {
            JsonArray a = e.getAsJsonArray();
            cells.add(new int[]{a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt()});
        }
        for (JsonElement e : o.getAsJsonArray("props")) {
            JsonObject p = e.getAsJsonObject();
            props.add(new Prop(p.get("name").getAsString(), p.getAsJsonArray("values")));
        }
        JsonObject anim = Spec.obj(o, "anim");
        this.animated = anim != null;
        if (anim != null) for (Map.Entry<String, JsonElement> e : anim.entrySet()) {
            JsonObject f = e.getValue().getAsJsonObject();
            // Frame keys must be integer strings, or parseInt throws.
            animFrames.put(Integer.parseInt(e.getKey()), new double[][]{
                    Spec.vec(f.get("t"), new double[]{0, 0, 0}),
                    Spec.vec(f.get("r"), new double[]{0, 0, 0}),
                    Spec.vec(f.get("s"), new double[]{1, 1, 1})});
        }
        JsonArray play = Spec.arr(o, "anim_play");
        this.animPlay = animated && play != null && play.size() >= 2
                ? new int[]{play.get(0).getAsInt(), play.get(1).getAsInt()} : null;
        for (JsonElement e : o.getAsJsonArray("variants")) variants.add(new Variant(e.getAsJsonObject()));
        JsonObject cu = Spec.obj(o, "custom");
        this.custom = cu != null ? cu : new JsonObject();
        this.render = Spec.str(o, "render", "cutout");
        JsonArray t = Spec.arr(o, "tick");
        // Keeps the first and last entries only: [2, 5, 9] gives {2, 9}, and [4] gives {4, 4}.
        this.tick = t == null ? null : new int[]{t.get(0).getAsInt(), t.get(t.size() - 1).getAsInt()};
        this.randomTick = Spec.bool(o, "random_tick", false);
    }

    /** Si "custom" trae el componente. */
    public boolean has(String component) {
        // Counts a key of any type, so comp can still return null when has is true.
        return custom.has(component);
    }

    public JsonObject comp(String component) {
        return Spec.obj(custom, component);
    }

    public Prop prop(String name) {
        // Linear search; with duplicate names the first one wins.
        for (Prop p : props) if (p.name.equals(name)) return p;
        return null;
    }
}
