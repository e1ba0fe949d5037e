/*
 * Turns a figure entity's elapsed time into one world matrix per bone, once per rendered frame.
 * pose writes entity inputs into the vars map that backs the Molang environment, steps the
 * pre_animation expressions at 60 Hz, and gathers active animations from the animate list, either
 * directly or through controller state machines. It then adds each animation's sampled channels
 * into per-bone rotation and position, multiplies them into scale, and builds bone matrices
 * parent-first through the memoised matrix method. Controller state survives between calls in
 * ctrls, keyed by controller name, so one animator must stay with one entity.
 */
package com.pelvarel.nochedeanimas.client.figure;

import com.pelvarel.nochedeanimas.client.fx.Molang;
import com.pelvarel.nochedeanimas.entity.FigureEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.joml.Matrix4f;

/**
 * Per-entity runtime: owns the Molang environment (q.* inputs, persistent variables),
 * one animation-state machine per controller, and samples animations into
 * a per-bone transform. {@link #pose(FigureEntity, float)} returns one parent-composed
 * world matrix per bone, all in Bedrock pixel units.
 */
final class FigureAnimator {
    /**
     * Persistent state of one controller: the current state, plus the state it left, kept only
     * while the handoff blend runs.
     */
    private static final class Ctrl {
        String state;
        double start;                 // time the state was entered
        // transition overlap: the state left behind fades out over blend
        String prev;
        double prevStart;
        /**
         * Far-past default; blendLen starts at 0, so the weight in controller stays 1 until a
         * transition sets a positive blend.
         */
        double blendStart = -1e9;
        double blendLen;
    }

    /**
     * An animation to sample, with its local time in seconds and a blend weight between 0 and 1.
     */
    private record Active(FigureModel.Anim anim, double time, double weight) {}

    private final FigureModel model;
    private final Map<String, Double> vars = new HashMap<>();
    /**
     * RANDOM is static, so it is initialised before this instance field even though it is declared
     * below it.
     */
    private final Molang.Env env = new Molang.Env(vars, RANDOM);
    private final Map<String, Ctrl> ctrls = new HashMap<>();
    private static final Random RANDOM = new Random();
    /**
     * Time in seconds up to which pre_animation has been stepped; -1 means it has never run.
     */
    private double lastPre = -1;

    FigureAnimator(FigureModel model) {
        this.model = model;
    }

    Matrix4f[] pose(FigureEntity e, float partial) {
        // Seconds at 20 ticks per second, e.g. tickCount 40 with partial 0.5 gives 2.025.
        double t = (e.tickCount + partial) / 20D;
        vars.put("q.life_time", t);
        vars.put(Molang.property("ofrenda:acting"), e.isActing() ? 1D : 0D);
        vars.put(Molang.property("ofrenda:fidget"), (double) e.fidget());
        vars.put(Molang.property("ofrenda:head_yaw"), (double) e.headYaw());
        vars.put(Molang.property("ofrenda:head_pitch"), (double) e.headPitch());

        // pre_animation evaluated at a fixed 60 Hz cadence; a first call, a time jump
        // backwards or a gap over one second runs it once and resyncs
        if (lastPre < 0 || t < lastPre || t - lastPre > 1D) {
            runPre();
            lastPre = t;
        } else {
            // Whole 1/60 s steps that are due, e.g. lastPre 2.0 and t 2.06 gives floor(3.6) = 3
            // steps.
            int steps = (int) Math.floor((t - lastPre) * 60D);
            for (int i = 0; i < steps; i++) {
                runPre();
            }
            // Advancing by whole steps instead of jumping to t carries the remainder (0.01 s in
            // the example) into the next frame.
            lastPre += steps / 60D;
        }

        // Each animate name is tried first as an animation, with weight 1 and the entity's life
        // time; only then as a controller. Names matching neither are ignored.
        List<Active> active = new ArrayList<>();
        for (String name : model.animate) {
            FigureModel.Anim a = model.anims.get(name);
            if (a != null) {
                active.add(new Active(a, t, 1D));
            } else {
                FigureModel.Controller c = model.controllers.get(name);
                if (c != null) {
                    controller(name, c, t, active);
                }
            }
        }

        int n = model.bones.size();
        float[][] rot = new float[n][3];
        float[][] pos = new float[n][3];
        // Scale starts at identity and combines multiplicatively, while rotation and position
        // start at zero and add up.
        float[][] scl = new float[n][];
        for (int i = 0; i < n; i++) {
            scl[i] = new float[]{1F, 1F, 1F};
        }
        for (Active ac : active) {
            FigureModel.Anim a = ac.anim();
            // Looping animations wrap and non-looping ones clamp, e.g. length 2: time 5.5 gives
            // 1.5 when looping and 2 otherwise. A zero length uses the raw time.
            double tt = a.length > 0D
                    ? (a.loop ? ac.time() % a.length : Math.min(ac.time(), a.length))
                    : ac.time();
            // Set before sampling so this animation's key expressions read its own local time.
            vars.put("q.anim_time", tt);
            float w = (float) ac.weight();
            for (var be : a.bones.entrySet()) {
                int b = be.getKey();
                FigureModel.Channel[] ch = be.getValue();
                if (ch[0] != null) {
                    double[] v = sample(ch[0], tt);
                    for (int k = 0; k < 3; k++) {
                        rot[b][k] += (float) v[k] * w;
                    }
                }
                if (ch[1] != null) {
                    double[] v = sample(ch[1], tt);
                    for (int k = 0; k < 3; k++) {
                        pos[b][k] += (float) v[k] * w;
                    }
                }
                if (ch[2] != null) {
                    double[] v = sample(ch[2], tt);
                    for (int k = 0; k < 3; k++) {
                        // Scale is eased toward 1 by the weight, e.g. value 2 at weight 0.5 gives
                        // a factor of 1.5. Factors from several animations multiply.
                        scl[b][k] *= (float) (1D + (v[k] - 1D) * w);
                    }
                }
            }
        }

        // matrix fills world lazily and recursively, so each parent is built once whatever the
        // bone order.
        Matrix4f[] world = new Matrix4f[n];
        for (int i = 0; i < n; i++) {
            matrix(i, rot, pos, scl, world);
        }
        return world;
    }

    /**
     * Evaluates each pre_animation expression in order; results matter only through what they
     * write into the environment.
     */
    private void runPre() {
        for (Molang.Expr x : model.pre) {
            x.eval(env);
        }
    }

    private void controller(String name, FigureModel.Controller c, double t, List<Active> out) {
        Ctrl s = ctrls.computeIfAbsent(name, k -> {
            Ctrl n = new Ctrl();
            n.state = c.initial;
            n.start = t;
            return n;
        });
        // If the current state name is not defined, this controller contributes no animations on
        // any later frame.
        FigureModel.State st = c.states.get(s.state);
        if (st == null) {
            return;
        }
        for (FigureModel.Transition tr : st.transitions) {
            // Transitions are tested in list order, and those with an undefined target are
            // skipped. The first nonzero condition wins, so at most one transition fires per
            // frame.
            if (c.states.containsKey(tr.target()) && tr.when().eval(env) != 0D) {
                // hand off: old state fades out while the new one animates in
                s.prev = s.state;
                s.prevStart = s.start;
                s.blendStart = t;
                // Blend length comes from the state being left, not the one being entered.
                s.blendLen = st.blend;
                s.state = tr.target();
                s.start = t;
                st = c.states.get(s.state);
                break;
            }
        }
        // Weight ramps from 0 to 1 over blendLen seconds, e.g. blend 0.5 and 0.2 s after the
        // switch gives 0.4 for the new state and 0.6 for the old.
        double w = s.blendLen > 0D ? Math.max(0D, Math.min(1D, (t - s.blendStart) / s.blendLen)) : 1D;
        for (String an : st.anims) {
            FigureModel.Anim a = model.anims.get(an);
            if (a != null) {
                // Time counts from entering the state, so its animations start again from zero on
                // each entry.
                out.add(new Active(a, t - s.start, w));
            }
        }
        if (w < 1D && s.prev != null) {
            FigureModel.State ps = c.states.get(s.prev);
            if (ps != null) {
                for (String an : ps.anims) {
                    FigureModel.Anim a = model.anims.get(an);
                    if (a != null) {
                        // The previous state's animations keep their own clock and fade out with
                        // the remaining weight.
                        out.add(new Active(a, t - s.prevStart, 1D - w));
                    }
                }
            }
        }
    }

    /**
     * Constant channels are evaluated fresh on each call. Keyed channels clamp to the first or
     * last key outside their time range and use Catmull-Rom interpolation inside it.
     */
    private double[] sample(FigureModel.Channel c, double tt) {
        if (c.exprs != null) {
            return new double[]{c.exprs[0].eval(env), c.exprs[1].eval(env), c.exprs[2].eval(env)};
        }
        double[] times = c.times;
        int last = times.length - 1;
        if (tt <= times[0]) {
            return key(c, 0);
        }
        if (tt >= times[last]) {
            return key(c, last);
        }
        for (int i = 0; i < last; i++) {
            if (tt >= times[i] && tt <= times[i + 1]) {
                // Fraction through the segment; the 1e-9 floor avoids dividing by zero when two
                // keys share a time.
                double u = (tt - times[i]) / Math.max(1e-9, times[i + 1] - times[i]);
                // Catmull-Rom interpolation between neighbouring keys
                double[] p0 = key(c, Math.max(0, i - 1));
                double[] p1 = key(c, i);
                double[] p2 = key(c, i + 1);
                double[] p3 = key(c, Math.min(last, i + 2));
                double[] out = new double[3];
                for (int k = 0; k < 3; k++) {
                    out[k] = 0.5 * (2D * p1[k]
                            + (-p0[k] + p2[k]) * u
                            + (2D * p0[k] - 5D * p1[k] + 4D * p2[k] - p3[k]) * u * u
                            + (-p0[k] + 3D * p1[k] - 3D * p2[k] + p3[k]) * u * u * u);
                }
                return out;
            }
        }
        // Reached when no segment matched, e.g. for a NaN time, where every comparison is false.
        return key(c, last);
    }

    /**
     * Keys are re-evaluated on every sample, so they may depend on variables that change each
     * frame.
     */
    private double[] key(FigureModel.Channel c, int i) {
        Molang.Expr[] v = c.keys[i];
        return new double[]{v[0].eval(env), v[1].eval(env), v[2].eval(env)};
    }

    private Matrix4f matrix(int i, float[][] rot, float[][] pos, float[][] scl, Matrix4f[] world) {
        if (world[i] != null) {
            return world[i];
        }
        FigureModel.Bone b = model.bones.get(i);
        // Rest rotation plus the summed animated rotation, both in degrees.
        float rx = (float) Math.toRadians(b.rest[0] + rot[i][0]);
        float ry = (float) Math.toRadians(b.rest[1] + rot[i][1]);
        float rz = (float) Math.toRadians(b.rest[2] + rot[i][2]);
        float[] p = b.pivot;
        // x is mirrored into render space, so x offset is negated and the x/y rotations flip sign
        Matrix4f local = new Matrix4f()
                .translate(p[0] - pos[i][0], p[1] + pos[i][1], p[2] + pos[i][2])
                .rotateZ(rz).rotateY(-ry).rotateX(-rx)
                .scale(scl[i][0], scl[i][1], scl[i][2])
                .translate(-p[0], -p[1], -p[2]);
        // An identity placeholder, so a parent cycle returns it instead of recursing forever.
        world[i] = new Matrix4f(); // cycle guard (malformed trees)
        // The cached parent is copied because JOML's mul modifies the receiver, and other children
        // reuse that parent matrix.
        Matrix4f m = b.parent >= 0
                ? new Matrix4f(matrix(b.parent, rot, pos, scl, world)).mul(local)
                : local;
        world[i] = m;
        return m;
    }
}
