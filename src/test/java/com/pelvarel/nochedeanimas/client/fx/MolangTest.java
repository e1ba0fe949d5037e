/*
 * Pins the behaviour of the Molang parser and evaluator with fixed expected values. Each ev helper
 * parses source with Molang.parse and evaluates it on an Env built from a variable map and a
 * Random seeded with 7. The one-argument form makes a fresh Env per call, so variables persist
 * only where a test passes its own Env.
 */
package com.pelvarel.nochedeanimas.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MolangTest {

    private static Molang.Env env() { return new Molang.Env(new HashMap<>(), new Random(7)); }

    private static double ev(String src) { return Molang.parse(src).eval(env()); }

    private static double ev(String src, Molang.Env e) { return Molang.parse(src).eval(e); }

    @Test
    void precedence() {
        assertEquals(7, ev("1 + 2 * 3"));
        assertEquals(9, ev("(1 + 2) * 3"));
        // Binary operators group from the left, so (2 - 3) - 4 = -5, and && binds tighter than ||,
        // so the line below reads 0 || (1 && 0) = 0.
        assertEquals(-5, ev("2 - 3 - 4"));
        assertEquals(1, ev("8 / 4 / 2"));
        assertEquals(-6, ev("-2 * 3"));
        assertEquals(2, ev("!0 + 1"));
        assertEquals(1, ev("1 + 2 > 2"));
        assertEquals(0, ev("0 || 1 && 0"));
        assertEquals(2.5, ev("2.5f"));
    }

    @Test
    void ternaryAndCoalesce() {
        assertEquals(2, ev("1 ? 2 : 3"));
        assertEquals(3, ev("0 ? 2 : 3"));
        assertEquals(3, ev("0 ? 1 : 0 ? 2 : 3"));
        assertEquals(2, ev("0 ? 1 : 1 ? 2 : 3"));
        // A ternary may leave out its else part; a true condition gives 2, and doubling that gives
        // 4.
        assertEquals(4, ev("(1 ? 2) * 2"));
        assertEquals(3, ev("math.max(0 ? 5, 3)"));
        assertEquals(5, ev("v.x ?? 5"));
        // ?? binds looser than +, so an unset v.x gives 2 + 1 = 3, but tighter than the ternary,
        // so (v.x ?? 1) ? 7 : 8 gives 7.
        assertEquals(3, ev("v.x ?? 2 + 1"));
        assertEquals(7, ev("v.x ?? 1 ? 7 : 8"));
        Molang.Env e = env();
        e.vars.put("x", 0.0);
        assertEquals(0, ev("v.x ?? 5", e));
        // The third Env argument is a parent map: x is read from it when the Env's own map lacks
        // it.
        Molang.Env child = new Molang.Env(new HashMap<>(), new Random(), Map.of("x", 4.0));
        assertEquals(4, ev("v.x ?? 5", child));
    }

    @Test
    void assignmentAndStatements() {
        Molang.Env e = env();
        // Statements run in order and the last value is the result: v.a = 2 runs first, then 2 * 3
        // = 6.
        assertEquals(6, ev("v.a = 2; v.a * 3;", e));
        assertEquals(2, e.vars.get("a"));
        assertEquals(4, ev("variable.b = 4; v.b", e));
        assertEquals(0, ev("v.b == 1", e));
        assertEquals(4, e.vars.get("b"));
        assertEquals(0, ev(""));
        assertEquals(0, ev("v.never_set"));
        Map<String, Double> parent = new HashMap<>(Map.of("p", 1.0));
        // The assignment lands in the Env's own map, and the parent keeps p = 1.
        ev("v.p = 9", new Molang.Env(new HashMap<>(), new Random(), parent));
        assertEquals(1, parent.get("p"));
    }

    @Test
    void comparisonsAndLogic() {
        assertEquals(1, ev("1 < 2"));
        assertEquals(0, ev("2 < 2"));
        assertEquals(1, ev("2 <= 2"));
        assertEquals(1, ev("3 > 2"));
        assertEquals(1, ev("2 >= 2"));
        assertEquals(1, ev("2 == 2"));
        assertEquals(1, ev("2 != 3"));
        assertEquals(1, ev("2 && 3"));
        assertEquals(1, ev("0 || 5"));
        assertEquals(0, ev("0 && 1"));
        assertEquals(0, ev("!5"));
    }

    @Test
    void mathFunctions() {
        assertEquals(1, ev("math.sin(90)"), 1e-9);
        assertEquals(0.5, ev("math.sin(30)"), 1e-9);
        assertEquals(-1, ev("math.cos(180)"), 1e-9);
        assertEquals(3, ev("math.clamp(5, 0, 3)"));
        assertEquals(0, ev("math.clamp(-1, 0, 3)"));
        assertEquals(3, ev("math.clamp(1, 3, 0)"));
        assertEquals(2, ev("math.min(2, 5)"));
        assertEquals(5, ev("math.max(2, 5)"));
        assertEquals(3, ev("math.abs(-3)"));
        assertEquals(-2, ev("math.floor(-1.5)"));
        assertEquals(2, ev("math.ceil(1.2)"));
        // trunc drops the fraction toward zero, taking -1.5 to -1 where floor gives -2; sqrt of a
        // negative gives 0.
        assertEquals(-1, ev("math.trunc(-1.5)"));
        assertEquals(0, ev("math.sqrt(-4)"));
        assertEquals(8, ev("math.pow(2, 3)"));
        assertEquals(1, ev("math.mod(7, 3)"));
        assertEquals(2.5, ev("math.lerp(0, 10, 0.25)"));
        assertEquals(Math.PI, ev("math.pi"));
        assertEquals(0, ev("math.hermite_blend(0.5)"));
    }

    @Test
    void randomBounds() {
        Molang.Env e = env();
        Molang.Expr ri = Molang.parse("math.random_integer(1, 3)"), r = Molang.parse("math.random(2, 4)");
        Set<Double> seen = new HashSet<>();
        // Over 300 draws on one Env, random_integer must hit each of 1, 2 and 3, so both bounds
        // are included, while random stays in [2, 4).
        for (int i = 0; i < 300; i++) {
            seen.add(ri.eval(e));
            double x = r.eval(e);
            assertTrue(x >= 2 && x < 4, "random out of range: " + x);
        }
        assertEquals(Set.of(1.0, 2.0, 3.0), seen);
        assertEquals(5, ev("math.random_integer(5, 2)"));
    }

    @Test
    void propertyKeys() {
        assertEquals("prop:lit", Molang.property("LIT"));
        Molang.Env e = env();
        e.vars.put(Molang.property("lit"), 1.0);
        // property lower-cases the name and prefixes it with prop:, so the lookup ignores case and
        // quote style; a key that was never set gives 0.
        assertEquals(1, ev("q.property('Lit')", e));
        assertEquals(1, ev("query.property(\"lit\")", e));
        assertEquals(0, ev("q.property('other')", e));
    }

    @Test
    void caseInsensitive() {
        Molang.Env e = env();
        assertEquals(1, ev("MATH.SIN(90)"), 1e-9);
        // Names are folded to lower case, so Variable.Speed is stored as speed.
        ev("Variable.Speed = 3", e);
        assertEquals(3, e.vars.get("speed"));
        assertEquals(3, ev("V.SPEED", e));
        assertEquals(1, ev("TRUE"));
    }

    @Test
    void divisionByZeroIsZero() {
        // Division or mod by zero gives 0 rather than Infinity or NaN.
        assertEquals(0, ev("1 / 0"));
        assertEquals(0, ev("math.mod(5, 0)"));
    }

    @Test
    void jsonValues() {
        // Molang.of takes a number as is, true as 1 and a JSON string as an expression, and falls
        // back to 9 for Java null or JSON null.
        assertEquals(2.5, Molang.of(JsonParser.parseString("2.5"), 9).eval(env()));
        assertEquals(1, Molang.of(JsonParser.parseString("true"), 9).eval(env()));
        assertEquals(9, Molang.of(null, 9).eval(env()));
        assertEquals(9, Molang.of(JsonParser.parseString("null"), 9).eval(env()));
        assertEquals(4, Molang.of(JsonParser.parseString("\"2 * 2\""), 9).eval(env()));
        // vec pads to length 3 with the fallback 7; a null array gives the fallback 0 at index 1.
        Molang.Expr[] v = Molang.vec(JsonParser.parseString("[1, \"1 + 1\"]"), 3, 7);
        assertEquals(2, v[1].eval(env()));
        assertEquals(7, v[2].eval(env()));
        assertEquals(0, Molang.vec(null, 2, 0)[1].eval(env()));
    }
}
