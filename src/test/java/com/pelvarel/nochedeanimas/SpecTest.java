/*
 * Checks Spec's lenient JSON readers against one fixed object O, whose keys hold numbers, strings,
 * a boolean, null, short and long arrays and an empty object. The tests pin down what each reader
 * returns when the value has the wrong kind, which is usually the caller's default.
 */
package com.pelvarel.nochedeanimas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class SpecTest {
    static final JsonObject O = JsonParser.parseString(
            "{\"n\": 2.6, \"s\": \"x\", \"t\": true, \"no\": \"no\", \"nul\": null, \"v\": [1, \"a\", 3, 9],"
            + " \"short\": [1, 2], \"vs\": [[1, 2, 3], [4]], \"c\": [0.5, 0.25, 1], \"o\": {}}").getAsJsonObject();

    @Test
    void scalarsAreReadTolerantly() {
        assertEquals(2.6, Spec.num(O, "n", 0));
        // A string where a number is wanted yields the default, and integer rounds 2.6 up to 3
        // rather than cutting it to 2.
        assertEquals(7, Spec.num(O, "s", 7));
        assertEquals(3, Spec.integer(O, "n", 0));
        assertTrue(Spec.bool(O, "t", false));
        // The string "no" reads as true, while JSON null reads as false even with a true default.
        // Only a missing key gives the default.
        assertTrue(Spec.bool(O, "no", false));
        assertFalse(Spec.bool(O, "nul", true));
        assertTrue(Spec.bool(O, "missing", true));
        // A number read as a string keeps its text "2.6". An object where a string is wanted gives
        // the default, and obj and arr return null for the wrong container kind.
        assertEquals("2.6", Spec.str(O, "n", null));
        assertEquals("d", Spec.str(O, "o", "d"));
        assertNull(Spec.obj(O, "v"));
        assertNull(Spec.arr(O, "o"));
    }

    @Test
    void vectorsAndColoursFillWhatIsMissing() {
        // Non-numbers become 0 and entries past the third are dropped. An array of fewer than
        // three entries returns the very default array passed in.
        assertArrayEquals(new double[]{1, 0, 3}, Spec.vec(O.get("v"), null));
        double[] def = {9, 9, 9};
        assertSame(def, Spec.vec(O.get("short"), def));
        assertEquals(2, Spec.vecs(O.get("vs")).size());
        // The one-entry inner vector of "vs" comes back as zeros rather than being left out, so
        // the list keeps both entries.
        assertArrayEquals(new double[]{0, 0, 0}, Spec.vecs(O.get("vs")).get(1));
        // Three channels get alpha 1. The string "x" resolves to the same array as the named
        // colour "warm", and a two-entry array throws instead of falling back.
        assertArrayEquals(new float[]{0.5f, 0.25f, 1, 1}, Spec.color(O.get("c")));
        assertSame(Spec.Colors.named("warm"), Spec.color(O.get("s")));
        assertNull(Spec.color(O.get("nul")));
        assertThrows(IndexOutOfBoundsException.class, () -> Spec.color(O.get("short")));
    }

    @Test
    void addonIdsMapToTheModsNamespace() {
        // Only the ofrenda namespace is rewritten to the mod's own; other namespaces pass through.
        assertEquals("nochedeanimas:pan", Spec.javaId("ofrenda:pan"));
        assertEquals("minecraft:stick", Spec.javaId("minecraft:stick"));
    }

    @Test
    void aMissingSpecFileIsFatal() {
        assertThrows(IllegalStateException.class, () -> Spec.load("nope.json"));
    }
}
