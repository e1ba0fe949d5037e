/*
 * Spawns and draws client-side particles described by FxEffect data, with Molang expressions
 * evaluated against shared variable maps. The provider looks up an effect and calls emit, which
 * fills emitter-scope variables and then either adds an Emitter particle or spawns a one-off burst
 * through spawnOne. Each FxParticle picks its start point from the effect's shape, derives a
 * velocity, then on each tick follows an authored path, integrates acceleration and drag, or
 * sweeps against blocks. Each frame, render evaluates the size, colour, UV and facing curves. An
 * Emitter and its particles share the `alive` counter, which goes up on each spawn and down once
 * on each removal.
 */
package com.pelvarel.nochedeanimas.client.fx;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pelvarel.nochedeanimas.compat.FxOptions;
import com.pelvarel.nochedeanimas.compat.client.VClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One visual particle of a Bedrock effect. Decides its spawn offset / shape / velocity /
 * cross-section orientation, simulates with the file's drag/acceleration/collision, and
 * samples the emitter's size/color/uv curves each frame for rendering. Spawn quotas and
 * rates are enforced by {@link Emitter}.
 */
public class FxParticle extends TextureSheetParticle
{
    /**
     * A single generator feeds every random variable, shape sample and random direction across all
     * effects.
     */
    static final Random RANDOM = new Random();

    /** Options-driven factory. */
    public static ParticleProvider<FxOptions> provider(SpriteSet sprites)
    {
        // The factory ignores the dx/dy/dz arguments and always returns null, so the engine adds
        // nothing itself; emit and spawnOne add their particles through particleEngine.add.
        // loadAll runs before every lookup, and an unknown effect name spawns nothing.
        return (o, level, x, y, z, dx, dy, dz) ->
        {
            FxEffect.loadAll();
            FxEffect fx = FxEffect.ALL.get(o.effect());
            if (fx != null)
                emit(level, x, y, z, fx, o, sprites.get(fx.sprite, Math.max(1, FxEffect.SPRITES - 1)));
            return null;
        };
    }

    /** Build the emitter-scope env and start emission at (x,y,z). */
    static void emit(ClientLevel level, double x, double y, double z, FxEffect fx, FxOptions o, TextureAtlasSprite sprite)
    {
        Map<String, Double> ev = new HashMap<>();
        // These four values are drawn once per emission, so every particle spawned from this map
        // sees the same emitter_random_1..4.
        for (int i = 1; i <= 4; i++) ev.put("emitter_random_" + i, RANDOM.nextDouble());
        ev.put("emitter_age", 0.0);
        // Colour, size and spread from the options are exposed as Molang variables
        // (color.rgba / glow_size / spread); negative values leave them unset.
        if (o.r() >= 0) {
            ev.put("color.r", (double) o.r());
            ev.put("color.g", (double) o.g());
            ev.put("color.b", (double) o.b());
            // Only r is checked for the unset marker; g and b are copied as given, and a negative
            // alpha defaults to fully opaque.
            ev.put("color.a", (double) (o.a() >= 0 ? o.a() : 1.0f));
        }
        if (o.size() >= 0) ev.put("glow_size", (double) o.size());
        if (o.spread() >= 0) ev.put("spread", (double) o.spread());

        Molang.Env e = new Molang.Env(ev, RANDOM);
        // activeTime is evaluated after the option variables are in place so it can use them; the
        // 0.05 floor guarantees at least one tick. The creation expression then runs once and can
        // read emitter_lifetime.
        ev.put("emitter_lifetime", Math.max(0.05, fx.activeTime.eval(e)));
        if (fx.creation != null) fx.creation.eval(e);

        if (fx.needsEmitter()) Minecraft.getInstance().particleEngine.add(new Emitter(level, x, y, z, fx, e, sprite));
        else
        {
            // Burst path: the count is rounded and negatives clamp to zero, e.g. 2.6 gives 3
            // particles. They get no Emitter, so nothing tracks them as alive.
            int n = Math.max(0, (int) Math.round(fx.count.eval(e)));
            for (int i = 0; i < n; i++) spawnOne(level, x, y, z, fx, ev, null, sprite);
        }
    }

    /** Spawn one particle of {@code fx} at the emitter position, isolated per-particle env. */
    static void spawnOne(ClientLevel level, double x, double y, double z, FxEffect fx,
                         Map<String, Double> ev, Emitter emitter, TextureAtlasSprite sprite)
    {
        // Particle variables go into a fresh map per particle, and the emitter map is passed to
        // the Env next to it. The lifetime is evaluated in that env, so it can use this particle's
        // randoms, and is floored at one tick.
        Map<String, Double> pv = new HashMap<>();
        for (int i = 1; i <= 4; i++) pv.put("particle_random_" + i, RANDOM.nextDouble());
        pv.put("particle_age", 0.0);
        Molang.Env e = new Molang.Env(pv, RANDOM, ev);
        pv.put("particle_lifetime", Math.max(0.05, fx.lifetime.eval(e)));
        Minecraft.getInstance().particleEngine.add(new FxParticle(level, x, y, z, fx, e, emitter, sprite));
    }

    private final FxEffect fx;
    private final Molang.Env env;
    private final Emitter emitter;
    /**
     * Spawn origin before offsets; the authored-path branch of tick places the particle relative
     * to it.
     */
    private final double ox, oy, oz;
    /**
     * Velocity in blocks per second; tick converts it to per-tick motion with dt = 0.05.
     */
    private double vx, vy, vz;
    private final double lifeSeconds;
    private final float roll0, rollRate;
    private final double lift;   // simulated y is lowered by this, render adds it back
    /**
     * Guards the emitter's alive count so a repeated remove() decrements it at most once.
     */
    private boolean counted;

    protected FxParticle(ClientLevel level, double x, double y, double z, FxEffect fx,
                         Molang.Env e, Emitter emitter, TextureAtlasSprite sprite)
    {
        super(level, x, y, z);
        this.fx = fx;
        this.env = e;
        this.emitter = emitter;
        this.ox = x;
        this.oy = y;
        this.oz = z;
        setSprite(sprite);
        this.lifeSeconds = e.get("particle_lifetime");
        // Seconds to ticks, rounded up: 0.33 s gives ceil(6.6) = 7 ticks.
        this.lifetime = Math.max(1, (int) Math.ceil(lifeSeconds * 20.0));
        this.gravity = 0.0f;
        // Zero gravity and unit friction cancel the vanilla motion defaults, so only this class
        // changes the velocity.
        this.friction = 1.0f;
        // Our own sweep resolves blocks; super.move must not re-collide.
        this.hasPhysics = false;

        // Vanilla particle boxes sit with their bottom at y, so lowering y by the radius centres
        // the 2*radius box on the authored point. Without collision the lift is zero and nothing
        // shifts.
        this.lift = fx.collision ? fx.collisionRadius : 0.0;
        if (fx.collision)       // collision box sized from the collision radius
            setSize((float) (2 * lift), (float) (2 * lift));

        // --- spawn offset (emitter-local), relative to the target/impact/emitter point ------
        double px = fx.offset[0].eval(e), py = fx.offset[1].eval(e), pz = fx.offset[2].eval(e);
        double sx = 0, sy = 0, sz = 0;
        // Uniform in [-dims, dims] on each axis, so dims act as half-extents.
        if ("box".equals(fx.shape))
        {
            sx = (RANDOM.nextDouble() * 2 - 1) * fx.dims[0].eval(e);
            sy = (RANDOM.nextDouble() * 2 - 1) * fx.dims[1].eval(e);
            sz = (RANDOM.nextDouble() * 2 - 1) * fx.dims[2].eval(e);
        }
        else if ("sphere".equals(fx.shape))
        {
            Vector3f d = randomUnit();
            // The cube root spreads points evenly through the volume: a draw of 0.125 lands at
            // half the radius. surfaceOnly puts every point on the shell.
            double rr = fx.radius.eval(e), sc = (fx.surfaceOnly ? 1.0 : Math.cbrt(RANDOM.nextDouble())) * rr;
            sx = d.x() * sc;
            sy = d.y() * sc;
            sz = d.z() * sc;
        }
        else if ("disc".equals(fx.shape))
        {
            double ny = fx.planeNormal[1];
            // Builds an in-plane basis; when the normal is close to Y it crosses with X instead,
            // so the cross product does not shrink toward zero.
            double[] u = Math.abs(ny) < 0.9 ? cross(fx.planeNormal, new double[]{0, 1, 0}) : cross(fx.planeNormal, new double[]{1, 0, 0});
            double[] w = cross(fx.planeNormal, u);
            double ang = RANDOM.nextDouble() * Math.PI * 2, rr = fx.radius.eval(e);
            // The square root gives even density over the disc area; surfaceOnly puts points on
            // the rim.
            double sc = fx.surfaceOnly ? rr : rr * Math.sqrt(RANDOM.nextDouble());
            sx = (u[0] * Math.cos(ang) + w[0] * Math.sin(ang)) * sc;
            sy = (u[1] * Math.cos(ang) + w[1] * Math.sin(ang)) * sc;
            sz = (u[2] * Math.cos(ang) + w[2] * Math.sin(ang)) * sc;
        }
        // Previous positions are synced to the spawn point so the first frame does not interpolate
        // from the raw emitter position.
        setPos(x + px + sx, y + py + sy - lift, z + pz + sz);
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // --- initial direction -----------------------------------------------------------
        double dx, dy, dz;
        // Outward and inward directions come from the shape offset only, not from the authored
        // offset; a zero-length offset, as with "point" or an unknown shape, falls back to a
        // random direction.
        if ("outwards".equals(fx.directionMode) || "inwards".equals(fx.directionMode))
        {
            double len = Math.sqrt(sx * sx + sy * sy + sz * sz);
            if (len < 1.0e-6) { Vector3f d = randomUnit(); dx = d.x(); dy = d.y(); dz = d.z(); }
            else { dx = sx / len; dy = sy / len; dz = sz / len; }
            if ("inwards".equals(fx.directionMode)) { dx = -dx; dy = -dy; dz = -dz; }
        }
        else
        {
            dx = fx.direction[0].eval(e);
            dy = fx.direction[1].eval(e);
            dz = fx.direction[2].eval(e);
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Only non-zero directions are normalised; a zero direction stays zero, so speed then
            // yields no motion.
            if (len > 1.0e-6) { dx /= len; dy /= len; dz /= len; }
        }
        // A speed vector replaces direction times speed entirely.
        if (fx.speedVec != null)
        {
            vx = fx.speedVec[0].eval(e);
            vy = fx.speedVec[1].eval(e);
            vz = fx.speedVec[2].eval(e);
        }
        else
        {
            double sp = fx.speed.eval(e);
            vx = dx * sp;
            vy = dy * sp;
            vz = dz * sp;
        }

        // Roll and roll rate are in degrees and degrees per second; render converts them to
        // radians.
        this.roll0 = (float) fx.rotation.eval(e);
        this.rollRate = (float) fx.rotationRate.eval(e);
    }

    private static double[] cross(double[] a, double[] b)
    {
        // Normalised cross product; the 1e-9 floor makes parallel inputs return a zero vector
        // instead of NaN.
        double[] c = {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
        double l = Math.max(1.0e-9, Math.sqrt(c[0] * c[0] + c[1] * c[1] + c[2] * c[2]));
        return new double[]{c[0] / l, c[1] / l, c[2] / l};
    }

    private static Vector3f randomUnit()
    {
        // A uniform height p in [-1, 1] plus a uniform azimuth gives points spread evenly over the
        // unit sphere.
        double t = RANDOM.nextDouble() * Math.PI * 2, p = RANDOM.nextDouble() * 2 - 1, s = Math.sqrt(1 - p * p);
        return new Vector3f((float) (s * Math.cos(t)), (float) p, (float) (s * Math.sin(t)));
    }

    @Override
    public void remove()
    {
        super.remove();
        // Frees an emitter slot so a steady emitter can spawn again and can end once its count
        // reaches zero.
        if (emitter != null && !counted) { counted = true; emitter.alive--; }
    }

    @Override
    public void tick()
    {
        // Previous positions are stored before any early return, so a removed or path-driven
        // particle interpolates from its last position.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Post-increment: with lifetime 7, the tick that starts with age 7 removes the particle.
        if (this.age++ >= this.lifetime) { remove(); return; }

        double t = this.age / 20.0, dt = 0.05;
        env.vars.put("particle_age", t);
        // Burst particles have no Emitter to advance emitter_age, so each writes its own age under
        // that name into its own variables.
        if (emitter == null) env.vars.put("emitter_age", t);

        // Authored motion path: the position is re-placed relative to the origin every tick.
        if (fx.relPos != null)
        {
            // The authored path overrides velocity, dynamics and collision entirely; the lift is
            // still subtracted so render can add it back.
            setPos(ox + fx.relPos[0].eval(env),
                   oy + fx.relPos[1].eval(env) - lift,
                   oz + fx.relPos[2].eval(env));
            return;
        }

        // Dynamic motion: per-tick acceleration minus drag.
        if (fx.dynamic)
        {
            double d = fx.drag.eval(env);
            // Explicit Euler step: drag 2, vx 10 and zero acceleration give vx = 10 + (0 - 20) *
            // 0.05 = 9.
            vx += (fx.accel[0].eval(env) - d * vx) * dt;
            vy += (fx.accel[1].eval(env) - d * vy) * dt;
            vz += (fx.accel[2].eval(env) - d * vz) * dt;
        }

        double mx = vx * dt, my = vy * dt, mz = vz * dt;
        // With hasPhysics off, move just translates the box and position.
        if (!fx.collision) { move(mx, my, mz); return; }

        // Swept AABB against blocks; bounce or remove on first contact.
        AABB box = getBoundingBox();
        // The null entity and empty list mean only block shapes clip the motion; the result is the
        // movement that was actually allowed.
        Vec3 got = Entity.collideBoundingBox(null, new Vec3(mx, my, mz), box, level, List.of());
        setBoundingBox(box.move(got));
        setLocationFromBoundingbox();

        // An axis counts as hit when its clipped movement differs from the requested one by more
        // than 1e-7.
        boolean hx = Math.abs(got.x - mx) > 1.0e-7, hy = Math.abs(got.y - my) > 1.0e-7, hz = Math.abs(got.z - mz) > 1.0e-7;
        if (hx || hy || hz)
        {
            if (fx.expireOnContact) { remove(); return; }
            // Hit axes reflect and scale: restitution 0.5 turns vy -4 into 2.
            if (hx) vx = -vx * fx.restitution;
            if (hy) vy = -vy * fx.restitution;
            if (hz) vz = -vz * fx.restitution;
            // Bounce decelerates (collision_drag) along the surface-parallel heading.
            double tx = hx ? 0 : vx, ty = hy ? 0 : vy, tz = hz ? 0 : vz;
            double sp = Math.sqrt(tx * tx + ty * ty + tz * tz);
            if (sp > 1.0e-9)
            {
                double k = Math.max(0, sp - fx.collisionDrag * dt) / sp;
                if (!hx) vx *= k;
                if (!hy) vy *= k;
                if (!hz) vz *= k;
            }
        }
    }

    @Override
    public ParticleRenderType getRenderType()
    {
        // CUSTOM pairs with the VClient.additive path in render; any unknown material is drawn
        // translucent.
        return switch (fx.material)
        {
            case "particles_add" -> ParticleRenderType.CUSTOM;
            case "particles_alpha" -> ParticleRenderType.PARTICLE_SHEET_OPAQUE;
            default -> ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        };
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float pt)
    {
        // Partial ticks give smooth curves; the clamp stops sampling past the particle's lifetime.
        double t = (this.age + pt) / 20.0;
        env.vars.put("particle_age", Math.min(t, lifeSeconds));

        float w = (float) fx.size[0].eval(env), h = (float) fx.size[1].eval(env);
        // w and h are half sizes, since the corners run from -1 to 1; a non-positive size draws
        // nothing.
        if (w <= 0 || h <= 0) return;

        float r, g, b, a;
        if (fx.gradientKeys != null)
        {
            double[] c = fx.gradient(fx.interpolant.eval(env));
            r = (float) c[0]; g = (float) c[1]; b = (float) c[2]; a = (float) c[3];
        }
        else if (fx.tint != null)
        {
            r = (float) fx.tint[0].eval(env);
            g = (float) fx.tint[1].eval(env);
            b = (float) fx.tint[2].eval(env);
            a = (float) fx.tint[3].eval(env);
        }
        else { r = g = b = a = 1f; }
        r = Mth.clamp(r, 0, 1);
        g = Mth.clamp(g, 0, 1);
        b = Mth.clamp(b, 0, 1);
        a = Mth.clamp(a, 0, 1);
        // Alpha below about 1/255 would be invisible, so the quad is skipped.
        if (a < 0.004f) return;

        // UV window (+ flipbook advance).
        double u0 = fx.uv[0].eval(env), v0 = fx.uv[1].eval(env), uw = fx.uvSize[0].eval(env), vh = fx.uvSize[1].eval(env);
        // UVs are in texture pixels, divided by texW/texH and then mapped into the sprite's atlas
        // region.
        if (fx.flipbook)
        {
            int max = Math.max(1, (int) Math.round(fx.maxFrame.eval(env)));
            // Stretched flipbooks spread max frames over the lifetime: 8 frames over 2 s at t =
            // 0.5 gives frame 2. Otherwise the frame is floor(t*fps).
            int frame = fx.stretch
                    ? (int) Math.floor(t / Math.max(1e-6, lifeSeconds) * max)   // stretched over lifetime
                    : (int) Math.floor(t * fx.fps);
            // Looping wraps the frame with floorMod; otherwise it holds on the last frame.
            frame = fx.loop ? Math.floorMod(frame, max) : Math.min(frame, max - 1);
            u0 += fx.stepUV[0].eval(env) * frame;
            v0 += fx.stepUV[1].eval(env) * frame;
        }

        TextureAtlasSprite s = sprite;
        float ua = VClient.u(s, (float) (u0 / fx.texW));
        float ub = VClient.u(s, (float) ((u0 + uw) / fx.texW));
        float va = VClient.v(s, (float) (v0 / fx.texH));
        float vb = VClient.v(s, (float) ((v0 + vh) / fx.texH));

        Vec3 camPos = camera.getPosition();
        // Positions relative to the camera, interpolated between the last two ticks.
        float px = (float) (Mth.lerp(pt, xo, x) - camPos.x);
        // Add the lift back so the sprite is drawn at its unlowered height; lift = 0 keeps the authored offset.
        float py = (float) (Mth.lerp(pt, yo, y) + lift - camPos.y);
        float pz = (float) (Mth.lerp(pt, zo, z) - camPos.z);

        float roll = (float) Math.toRadians(roll0 + rollRate * (float) t);
        float cr = Mth.cos(roll), sr = Mth.sin(roll);
        float[][] corners = {{1, -1}, {1, 1}, {-1, 1}, {-1, -1}};
        Vector3f[] q = new Vector3f[4];
        Vector3f rightWorld = null, upWorld = null;

        switch (fx.facing)
        {
            case "lookat_y" ->   // billboard horizontally only — right is the horizontal
            {                    // perpendicular to the eye->particle line, the quad stands straight up world-Y.
                // The 1e-4 floor avoids dividing by zero when the camera is directly above or
                // below.
                float len = (float) Math.max(1e-4, Math.hypot(px, pz));
                rightWorld = new Vector3f(-pz / len, 0f, px / len);
                upWorld = new Vector3f(0f, 1f, 0f);
            }
            case "lookat_xyz", "lookat_direction" ->   // facing along (eye -> particle)
            {
                Vector3f d = new Vector3f(px, py, pz);
                if (d.lengthSquared() > 1e-8)
                {
                    d.normalize();
                    // Looking straight up or down makes this cross product vanish; rightWorld then
                    // stays null and the quad falls back to facing the camera, as it also does at
                    // zero distance.
                    Vector3f r0 = new Vector3f(d).cross(0, 1, 0);   // horizontal right vs world up
                    if (r0.lengthSquared() > 1e-6)
                    {
                        rightWorld = r0.normalize();
                        upWorld = new Vector3f(rightWorld).cross(d).normalize();
                    }
                }
            }
            case "emitter_transform_xz" ->             // lie flat, two-sided (drawn twice below)
            {
                rightWorld = new Vector3f(1f, 0f, 0f);
                upWorld = new Vector3f(0f, 0f, -1f);
            }
            default -> { /* camera facing */ }
        }
        // A camera rotation is used only when no explicit world basis was chosen.
        Quaternionf camQ = (rightWorld == null) ? camera.rotation() : null;

        for (int i = 0; i < 4; i++)
        {
            float cx = corners[i][0] * w, cy = corners[i][1] * h;
            // Each corner is rotated by the roll angle in the quad's own plane before it is placed
            // in the world.
            float rx = cx * cr - cy * sr, ry = cx * sr + cy * cr;
            if (camQ != null)                                   // camera-facing: rotate in view space
                q[i] = new Vector3f(rx, ry, 0f).rotate(camQ).add(px, py, pz);
            else                                                 // explicit world-basis facing
                q[i] = new Vector3f(px + rightWorld.x * rx + upWorld.x * ry,
                        py + rightWorld.y * rx + upWorld.y * ry,
                        pz + rightWorld.z * rx + upWorld.z * ry);
        }

        // Unlit particles always draw at full brightness.
        int light = fx.lit ? getLightColor(pt) : LightTexture.FULL_BRIGHT;
        // Effectively-final copies for the additive lambda.
        float rr = r, gg = g, bb = b, aa = a;
        boolean twoSided = "emitter_transform_xz".equals(fx.facing);

        if ("particles_add".equals(fx.material))
            VClient.additive(buffer, vc ->
            {
                quad(vc, q, ua, ub, va, vb, rr, gg, bb, aa, light, false);
                if (twoSided) quad(vc, q, ua, ub, va, vb, rr, gg, bb, aa, light, true);
            });
        else
        {
            quad(buffer, q, ua, ub, va, vb, rr, gg, bb, aa, light, false);
            if (twoSided) quad(buffer, q, ua, ub, va, vb, rr, gg, bb, aa, light, true);
        }
    }

    private static void quad(VertexConsumer c, Vector3f[] q, float ua, float ub, float va, float vb,
                             float r, float g, float b, float a, int light, boolean reverse)
    {
        // The UV order matches the corner order: corner (1, -1) gets (ub, vb).
        float[][] uv = {{ub, vb}, {ub, va}, {ua, va}, {ua, vb}};
        for (int k = 0; k < 4; k++)
        {
            // Reversing the vertex order flips the winding, so the second pass of a two-sided quad
            // faces the other way.
            int i = reverse ? (3 - k) : k;
            VClient.vertex(c, q[i].x, q[i].y, q[i].z, uv[i][0], uv[i][1], r, g, b, a, light);
        }
    }

    /** Counter for `emitter_age`; also re-evaluates birth_rate / max_particles / per-tick curves. */
    static final class Emitter extends Particle
    {
        /**
         * The emitter's env is the same one its particles receive through env.vars, so per-update
         * writes reach every particle spawned after them.
         */
        private final FxEffect fx;
        private final Molang.Env env;
        private final TextureAtlasSprite sprite;
        private final double activeSeconds;
        private double ageSeconds;
        /**
         * Fractional spawn accumulator carried between ticks.
         */
        private double pending;
        /**
         * Particles spawned and not yet removed; FxParticle.remove decrements it.
         */
        int alive;

        Emitter(ClientLevel level, double x, double y, double z, FxEffect fx, Molang.Env env,
                TextureAtlasSprite sprite)
        {
            super(level, x, y, z);
            this.fx = fx;
            this.env = env;
            this.sprite = sprite;
            this.activeSeconds = env.get("emitter_lifetime");
            this.gravity = 0.0f;
            this.hasPhysics = false;
            // A steady emitter releases one tick's worth at creation; otherwise the whole count
            // spawns at once.
            if (fx.steady)
                release(0.05);   // seed the stream immediately, tick() releases the rest
            else
            {
                int n = Math.max(0, (int) Math.round(fx.count.eval(env)));
                for (int i = 0; i < n; i++) spawn();
            }
        }

        private void spawn()
        {
            // Counted before spawning, so the count already includes the particle by the time its
            // constructor runs.
            alive++;
            FxParticle.spawnOne(level, x, y, z, fx, env.vars, this, sprite);
        }

        private void release(double dt)
        {
            // Rate 30/s over 0.05 s adds 1.5: one spawn, with 0.5 carried over. Releases beyond
            // max are dropped, not deferred.
            pending += Math.max(0.0, fx.spawnRate.eval(env)) * dt;
            // The cap is re-evaluated on every release, so it can change with emitter_age.
            int max = (int) Math.round(fx.maxParticles.eval(env));
            while (pending >= 1.0)
            {
                pending -= 1.0;
                if (alive < max) spawn();
            }
        }

        @Override
        public void tick()
        {
            // Age advances a fixed 0.05 s per tick, whatever the real frame time.
            ageSeconds += 0.05;
            env.vars.put("emitter_age", ageSeconds);
            if (fx.perUpdate != null) fx.perUpdate.eval(env);
            // Steady emission stops once the active time is reached.
            if (fx.steady && ageSeconds < activeSeconds) release(0.05);
            // The emitter stays until its active time has passed and all its particles are gone,
            // with a hard stop after 120 s.
            if ((ageSeconds >= activeSeconds && alive <= 0) || ageSeconds > 120) remove();
        }

        @Override
        public void render(VertexConsumer buffer, Camera camera, float pt) {}

        @Override
        public ParticleRenderType getRenderType() { return ParticleRenderType.NO_RENDER; }
    }
}
