/*
 * Reads JSON resources from /nochedeanimas/spec/ on the classpath and offers lenient accessors for
 * optional fields. load is strict: a missing or unreadable file becomes an IllegalStateException,
 * which stops Content.register. The accessors return a caller-given default, null or an empty list
 * when a key is missing or has the wrong JSON type. Colors turns named colours into rgba arrays,
 * and javaId rewrites the ofrenda namespace.
 */
package com.pelvarel.nochedeanimas;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lectura del spec (/nochedeanimas/spec/ dentro del jar). */
public final class Spec {

    public static final Gson GSON = new Gson();

    private Spec() {}

    public static JsonElement load(String path) {
        // Try-with-resources closes the stream; getResourceAsStream gives null when the file is
        // absent, which is reported separately from read errors.
        try (InputStream in = Spec.class.getResourceAsStream("/nochedeanimas/spec/" + path)) {
            if (in == null) throw new IllegalStateException("Animas: falta nochedeanimas/spec/" + path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Animas: no se puede leer nochedeanimas/spec/" + path, e);
        }
    }

    // ---- lectura tolerante ----

    /** Un escalar json como número, o def. */
    public static double num(JsonElement e, double def) {
        // Only numeric primitives count; a string such as "3" yields def.
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsDouble() : def;
    }

    public static double num(JsonObject o, String k, double def) {
        // A key holding JSON null also yields def, because num rejects non-primitives.
        return o != null && o.has(k) ? num(o.get(k), def) : def;
    }

    public static int integer(JsonObject o, String k, int def) {
        // Math.round rounds halves upward: 2.5 gives 3, and -2.5 gives -2.
        return (int) Math.round(num(o, k, def));
    }

    public static boolean bool(JsonObject o, String k, boolean def) {
        if (o == null || !o.has(k)) return def;
        JsonElement e = o.get(k);
        // Any present value that is not a boolean and not JSON null counts as true, so the string
        // "false" and the number 0 both give true.
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()
                ? e.getAsBoolean() : !e.isJsonNull();
    }

    public static String str(JsonObject o, String k, String def) {
        // Any primitive is turned into text, so 5 becomes "5"; objects, arrays and null give def.
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : def;
    }

    public static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    public static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : null;
    }

    /** Los 3 primeros elementos → vector, con 0 para lo que no sea número; def si hay menos de 3. */
    public static double[] vec(JsonElement e, double[] def) {
        // Fewer than three elements returns def itself, not a copy.
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() < 3) return def;
        JsonArray a = e.getAsJsonArray();
        // Extra elements are ignored; [1, "a", 3] gives {1, 0, 3}.
        return new double[]{num(a.get(0), 0), num(a.get(1), 0), num(a.get(2), 0)};
    }

    /** Lista de vectores. */
    public static List<double[]> vecs(JsonElement e) {
        List<double[]> out = new ArrayList<>();
        if (e == null || !e.isJsonArray()) return out;
        // Bad entries become {0, 0, 0}, so the list always has as many entries as the array.
        for (JsonElement x : e.getAsJsonArray()) out.add(vec(x, new double[]{0, 0, 0}));
        return out;
    }

    /** rgba json, nombre suelto, o null. */
    public static float[] color(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        // Any primitive goes through the name table, so a number or an unknown name gives warm.
        if (e.isJsonPrimitive()) return Colors.named(e.getAsString());
        JsonArray a = e.getAsJsonArray();
        // Non-numeric channels become 1, and alpha is 1 when only three entries are given.
        return new float[]{(float) num(a.get(0), 1), (float) num(a.get(1), 1),
                (float) num(a.get(2), 1), a.size() > 3 ? (float) num(a.get(3), 1) : 1f};
    }

    /** "ofrenda:x" → "nochedeanimas:x"; el resto queda igual. */
    public static String javaId(String id) {
        // Strips the 8-character "ofrenda:" prefix: "ofrenda:x" gives "nochedeanimas:x".
        return id.startsWith("ofrenda:") ? "nochedeanimas:" + id.substring("ofrenda".length() + 1) : id;
    }

    /** Colores con nombre; un nombre desconocido cae en "warm". */
    public static final class Colors {
        /**
         * The stored arrays are returned directly, so a caller that writes into one changes that
         * colour for every later lookup.
         */
        private static final Map<String, float[]> NAMED = new HashMap<>();
        static {
            // Channels are red, green, blue, alpha, each from 0 to 1.
            NAMED.put("warm", new float[]{1f, 0.60f, 0.20f, 0.42f});
            NAMED.put("candle", new float[]{1f, 0.72f, 0.36f, 0.36f});
            NAMED.put("purple", new float[]{0.72f, 0.42f, 1f, 0.42f});
            NAMED.put("green", new float[]{0.45f, 1f, 0.40f, 0.36f});
            NAMED.put("orange", new float[]{1f, 0.55f, 0.15f, 0.40f});
            NAMED.put("spirit", new float[]{0.78f, 1f, 0.88f, 0.26f});
            NAMED.put("soul", new float[]{0.45f, 0.75f, 1f, 0.40f});
        }
        private Colors() {}
        public static float[] named(String name) {
            float[] c = NAMED.get(name);
            return c != null ? c : NAMED.get("warm");
        }
    }
}
