/*
 * Compiles Molang-style source text, or a JSON number, boolean or string, into a tree of Expr
 * lambdas that are later evaluated against an Env. parse lowercases the source and runs a
 * recursive descent Parser whose methods call down by precedence (statement, ternary, coalesce,
 * or, and, cmp, add, mul, unary, primary), with primary recursing back into ternary for
 * parentheses and function arguments. Evaluation reads variables through Env, which falls back to
 * an optional parent map, and assignments write only into the Env's own vars map. Unset variables
 * and unknown functions evaluate to 0 instead of failing.
 */
package com.pelvarel.nochedeanimas.client.fx;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Minimal Molang evaluator. Supports math.* functions (sin, min/max/clamp/abs/etc),
 * q.property('..') (mapped to property bindings), variable assignment, arithmetic,
 * comparisons and the ternary/?? null-coalescing operators.
 * Compiled once to a closure tree so it is cheap to evaluate repeatedly.
 */
public final class Molang {

    /**
     * A compiled node; eval runs once per evaluation and may read or write the Env's variables.
     */
    public interface Expr { double eval(Env e); }

    /** Variable bag with an optional read-only parent scope. */
    public static final class Env {
        /**
         * Own scope: variable reads look here first, and every assignment statement writes here.
         */
        public final Map<String, Double> vars; // molang-name -> value
        /**
         * Source of randomness for math.random and math.random_integer.
         */
        public final Random random;
        /**
         * Fallback scope that only get and has read; nothing in this class writes to it.
         */
        public final Map<String, Double> parent;
        public Env(Map<String, Double> vars, Random random) { this(vars, random, null); }
        public Env(Map<String, Double> vars, Random random, Map<String, Double> parent) {
            this.vars = vars; this.random = random; this.parent = parent;
        }
        /**
         * Looks in vars, then in parent, and a name found in neither yields 0.0, so with vars
         * {a=2} and no parent, get("b") is 0.0.
         */
        public double get(String name) {
            Double v = vars.get(name);
            if (v == null && parent != null) v = parent.get(name);
            return v == null ? 0.0 : v;
        }

        /**
         * Presence test used by ??; unlike get, it tells a stored 0 apart from a name that was
         * never set.
         */
        boolean has(String name) { return vars.containsKey(name) || (parent != null && parent.containsKey(name)); }
    }

    /** Variable key for a property, keyed by property id. */
    public static String property(String id) { return "prop:" + id.toLowerCase(Locale.ROOT); }

    /**
     * Shared constant node, returned for empty sources, missing call arguments, unknown functions
     * and unreadable characters.
     */
    public static final Expr ZERO = env -> 0.0;

    private Molang() {}

    /** Compile a number, boolean or molang string. */
    public static Expr of(JsonElement e, double def) {
        // An absent value or JSON null gives the caller's default.
        if (e == null || e.isJsonNull()) return env -> def;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            // The number is read once at compile time and captured, so evaluation costs nothing.
            double v = e.getAsDouble();
            return env -> v;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean()) {
            // Booleans become 1 or 0, the same truth values that comparisons, && and || produce.
            double v = e.getAsBoolean() ? 1 : 0;
            return env -> v;
        }
        // Anything else is read as a string and parsed as Molang source.
        return parse(e.getAsString());
    }

    /** Compile an n-element array like [x,y,z]; missing elements fall back to def. */
    public static Expr[] vec(JsonElement e, int n, double def) {
        // Each slot falls back to def when e is not an array or is shorter than n, e.g. [1,2] with
        // n = 3 and def = 0 gives 1, 2, 0.
        Expr[] out = new Expr[n];
        for (int i = 0; i < n; i++) {
            out[i] = e != null && e.isJsonArray() && e.getAsJsonArray().size() > i
                    ? of(e.getAsJsonArray().get(i), def) : env -> def;
        }
        return out;
    }

    /**
     * Lowercasing the whole source makes names, keywords and quoted property ids case-insensitive,
     * which matches property() lowercasing its id.
     */
    public static Expr parse(String src) {
        Parser p = new Parser(src.toLowerCase(Locale.ROOT));
        List<Expr> stmts = new ArrayList<>();
        while (true) {
            p.skip();
            if (p.done()) break;
            stmts.add(p.statement());
            p.skip();
            // Consumes one optional ';' between statements.
            if (!p.done() && p.peek() == ';') p.i++;
        }
        if (stmts.isEmpty()) return ZERO;
        if (stmts.size() == 1) return stmts.get(0);
        Expr[] all = stmts.toArray(new Expr[0]);
        // Runs the statements in order and yields the last one's value, e.g. "v.a = 2; v.a * 3"
        // gives 6 and leaves a = 2 in vars.
        return env -> { double r = 0; for (Expr x : all) r = x.eval(env); return r; };
    }

    /**
     * variable.x and v.x both become x, and query.x becomes q.x, so the long and short prefixes
     * address the same slot.
     */
    private static String varName(String raw) {
        if (raw.startsWith("variable.")) return raw.substring(9);
        if (raw.startsWith("v.")) return raw.substring(2);
        if (raw.startsWith("query.")) return "q." + raw.substring(6);
        return raw;
    }

    /**
     * A bare variable read, kept as a record so coalesce can recognise a plain variable on the
     * left of ??.
     */
    private record Var(String name) implements Expr {
        @Override public double eval(Env e) { return e.get(name); }
    }

    // tiny recursive descent parser
    private static final class Parser {
        /**
         * s is the lowercased source and i is the read cursor that every parse method shares.
         */
        final String s; int i;
        Parser(String s) { this.s = s; }
        boolean done() { return i >= s.length(); }
        char peek() { return s.charAt(i); }
        void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        /**
         * Skips whitespace, then consumes tok only on an exact prefix match; on a miss the cursor
         * stays just past the skipped whitespace.
         */
        boolean eat(String tok) {
            skip();
            if (s.startsWith(tok, i)) { i += tok.length(); return true; }
            return false;
        }

        Expr statement() {
            // variable.x = expr  (assignment, returns the assigned value)
            int save = i;
            skip();
            String id = ident();
            if (id != null) {
                skip();
                // A single '=' means assignment, while '=' followed by '=' is left for cmp to read
                // as equality.
                if (i < s.length() && s.charAt(i) == '=' && (i + 1 >= s.length() || s.charAt(i + 1) != '=')) {
                    i++;
                    Expr v = ternary();
                    String name = varName(id);
                    // Stores into env.vars and returns the stored value, so an assignment can also
                    // be a statement's result.
                    return env -> { double r = v.eval(env); env.vars.put(name, r); return r; };
                }
            }
            // Not an assignment, so rewind and read the identifier again as part of an expression.
            i = save;
            return ternary();
        }

        Expr ternary() {
            Expr c = coalesce();
            if (eat("?")) {
                // Both branches recurse into ternary, so the operator is right-associative: "a ? b
                // : c ? d : e" nests to the right. Without ':' the else branch is 0.
                Expr a = ternary();
                Expr b = eat(":") ? ternary() : ZERO;
                // Only the chosen branch is evaluated.
                return env -> c.eval(env) != 0 ? a.eval(env) : b.eval(env);
            }
            return c;
        }

        Expr coalesce() {
            Expr a = or();
            // coalesce consumes "??" before ternary looks for '?', so "??" is never read as a
            // ternary.
            while (eat("??")) {
                // Only a bare variable on the left gets fallback handling, e.g. v.speed ?? 2 gives
                // 2 unless speed is set in vars or parent; for any other left side, the right
                // operand is parsed but the left expression is kept as it is.
                Expr l = a, r = or();
                // null-coalescing: fallback unless the variable was actually set
                a = l instanceof Var v ? env -> env.has(v.name()) ? env.get(v.name()) : r.eval(env)
                                       : l;
            }
            return a;
        }

        Expr or() {
            Expr a = and();
            // Uses Java's short-circuit ||, so the right side is skipped when the left is
            // non-zero; the result is 1 or 0.
            while (eat("||")) { Expr l = a, r = and(); a = env -> (l.eval(env) != 0 || r.eval(env) != 0) ? 1 : 0; }
            return a;
        }

        Expr and() {
            Expr a = cmp();
            // Uses Java's short-circuit &&, so the right side is skipped when the left is zero.
            while (eat("&&")) { Expr l = a, r = cmp(); a = env -> (l.eval(env) != 0 && r.eval(env) != 0) ? 1 : 0; }
            return a;
        }

        Expr cmp() {
            Expr a = add();
            while (true) {
                Expr l = a;
                // Two-character operators are tried before '<' and '>', or "<=" would be read as
                // '<' followed by '='; comparisons chain left to right, so 1 < 2 < 3 becomes (1 <
                // 2) < 3 = 1.
                if (eat("<=")) { Expr r = add(); a = env -> l.eval(env) <= r.eval(env) ? 1 : 0; }
                else if (eat(">=")) { Expr r = add(); a = env -> l.eval(env) >= r.eval(env) ? 1 : 0; }
                else if (eat("==")) { Expr r = add(); a = env -> l.eval(env) == r.eval(env) ? 1 : 0; }
                else if (eat("!=")) { Expr r = add(); a = env -> l.eval(env) != r.eval(env) ? 1 : 0; }
                else if (eat("<")) { Expr r = add(); a = env -> l.eval(env) < r.eval(env) ? 1 : 0; }
                else if (eat(">")) { Expr r = add(); a = env -> l.eval(env) > r.eval(env) ? 1 : 0; }
                else return a;
            }
        }

        Expr add() {
            Expr a = mul();
            while (true) {
                Expr l = a;
                // Left-associative: 5 - 2 - 1 builds (5 - 2) - 1 = 2.
                if (eat("+")) { Expr r = mul(); a = env -> l.eval(env) + r.eval(env); }
                else if (eat("-")) { Expr r = mul(); a = env -> l.eval(env) - r.eval(env); }
                else return a;
            }
        }

        /**
         * Left-associative like add; division by zero yields 0 instead of infinity or NaN, so 4 /
         * 0 is 0.
         */
        Expr mul() {
            Expr a = unary();
            while (true) {
                Expr l = a;
                if (eat("*")) { Expr r = unary(); a = env -> l.eval(env) * r.eval(env); }
                else if (eat("/")) { Expr r = unary(); a = env -> { double d = r.eval(env); return d == 0 ? 0 : l.eval(env) / d; }; }
                else return a;
            }
        }

        Expr unary() {
            // Prefix operators recurse, so "--x" is x; ! maps 0 to 1 and any non-zero value to 0.
            if (eat("-")) { Expr x = unary(); return env -> -x.eval(env); }
            if (eat("!")) { Expr x = unary(); return env -> x.eval(env) == 0 ? 1 : 0; }
            return primary();
        }

        /**
         * Reads a dotted name such as math.sin or v.x; on no match, or a name that starts with a
         * digit, it restores the cursor and returns null.
         */
        String ident() {
            skip();
            int st = i;
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '.')) i++;
            if (i == st || Character.isDigit(s.charAt(st))) { i = st; return null; }
            return s.substring(st, i);
        }

        Expr primary() {
            skip();
            // Parentheses restart at ternary, and a missing ')' does not stop parsing because eat
            // simply returns false.
            if (eat("(")) { Expr x = ternary(); eat(")"); return x; }
            int st = i;
            // Numeric literal made of digits and dots, with an optional trailing f that is
            // skipped, so "1.5f" reads as 1.5.
            if (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
                while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
                double v = Double.parseDouble(s.substring(st, i));
                if (i < s.length() && s.charAt(i) == 'f') i++;
                return env -> v;
            }
            String id = ident();
            // On an unreadable character, step past it so parsing always advances, and treat it as
            // 0.
            if (id == null) { i++; return ZERO; }
            if (id.equals("true")) return env -> 1;
            if (id.equals("false")) return env -> 0;
            if (id.startsWith("math.")) {
                String fn = id.substring(5);
                List<Expr> args = new ArrayList<>();
                // Arguments are full expressions separated by commas; "math.pi" with no
                // parentheses and "math.pi()" both give an empty argument list.
                if (eat("(") && !eat(")")) {
                    do { args.add(ternary()); } while (eat(","));
                    eat(")");
                }
                return call(fn, args.toArray(new Expr[0]));
            }
            String name = varName(id);
            // Both q.property and query.property reach here; the quoted id becomes the same
            // variable key that property() builds.
            if (name.equals("q.property") && eat("(")) {
                skip();
                String prop = "";
                // Reads a single- or double-quoted id up to the matching quote character.
                if (i < s.length() && (s.charAt(i) == '\'' || s.charAt(i) == '"')) {
                    char q = s.charAt(i++);
                    int st0 = i;
                    while (i < s.length() && s.charAt(i) != q) i++;
                    prop = s.substring(st0, i);
                    // Steps past the closing quote but never beyond the end of the source.
                    i = Math.min(s.length(), i + 1);
                }
                eat(")");
                return new Var(property(prop));
            }
            return new Var(name);
        }

        Expr call(String fn, Expr[] a) {
            // Missing arguments default to ZERO, so math.pow(2) computes 2^0 = 1.
            Expr a0 = a.length > 0 ? a[0] : ZERO;
            Expr a1 = a.length > 1 ? a[1] : ZERO;
            Expr a2 = a.length > 2 ? a[2] : ZERO;
            return switch (fn) {
                // Trigonometry takes degrees: math.sin(90) is 1.
                case "sin" -> env -> Math.sin(Math.toRadians(a0.eval(env)));
                case "cos" -> env -> Math.cos(Math.toRadians(a0.eval(env)));
                case "abs" -> env -> Math.abs(a0.eval(env));
                case "floor" -> env -> Math.floor(a0.eval(env));
                case "ceil" -> env -> Math.ceil(a0.eval(env));
                // Math.round returns a long, widened to double; trunc casts toward zero, so
                // trunc(-1.7) is -1.
                case "round" -> env -> Math.round(a0.eval(env));
                case "trunc" -> env -> (long) a0.eval(env);
                // Negative inputs are raised to 0 before the root is taken.
                case "sqrt" -> env -> Math.sqrt(Math.max(0, a0.eval(env)));
                case "pow" -> env -> Math.pow(a0.eval(env), a1.eval(env));
                case "exp" -> env -> Math.exp(a0.eval(env));
                case "ln" -> env -> Math.log(a0.eval(env));
                case "min" -> env -> Math.min(a0.eval(env), a1.eval(env));
                case "max" -> env -> Math.max(a0.eval(env), a1.eval(env));
                // Modulo by zero yields 0; otherwise Java's % keeps the sign of the dividend, so
                // mod(-7, 3) is -1.
                case "mod" -> env -> { double b = a1.eval(env); return b == 0 ? 0 : a0.eval(env) % b; };
                // Argument order is (value, min, max): clamp(7, 0, 5) gives max(0, min(5, 7)) = 5.
                case "clamp" -> env -> Math.max(a1.eval(env), Math.min(a2.eval(env), a0.eval(env)));
                // lerp(a, b, t) = a + (b - a) * t, and t is not clamped, so lerp(0, 10, 1.5) is
                // 15.
                case "lerp" -> env -> { double x = a0.eval(env); return x + (a1.eval(env) - x) * a2.eval(env); };
                // Uniform value in [lo, hi) drawn from the Env's Random.
                case "random" -> env -> { double lo = a0.eval(env); return lo + env.random.nextDouble() * (a1.eval(env) - lo); };
                case "random_integer" -> env -> {
                    int lo = (int) Math.round(a0.eval(env)), hi = (int) Math.round(a1.eval(env));
                    // Both ends are inclusive: lo = 2 and hi = 5 give nextInt(4) + 2, which is 2
                    // to 5; if hi < lo the bound is forced to 1 and lo is returned.
                    return lo + env.random.nextInt(Math.max(1, hi - lo + 1));
                };
                case "pi" -> env -> Math.PI;
                // Unknown function names compile to ZERO.
                default -> ZERO;
            };
        }
    }
}
