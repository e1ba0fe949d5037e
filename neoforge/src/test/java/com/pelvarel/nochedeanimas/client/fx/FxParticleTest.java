/*
 * Drives the fx layer through the test game and reads back what the client holds. A server-side
 * glow must render as one coloured, additively blended quad and then expire. A client emitter must
 * release falling particles that all die. A vanilla emitter id must yield vanilla crit particles,
 * and sound names must resolve to registry ids with their pitch adjusted.
 */
package com.pelvarel.nochedeanimas.client.fx;

import static com.pelvarel.nochedeanimas.Game.mc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.pelvarel.nochedeanimas.Game;
import com.pelvarel.nochedeanimas.logic.Fx;

import java.util.List;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.VanillaParticle;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J13: effects spawned on either side reach FxParticle through the registered provider. */
class FxParticleTest {
    /**
     * Shared spawn point used by every test here.
     */
    static final Vec3 AT = new Vec3(3.5, -59, 3.5);

    @Test
    void aServerGlowIsDrawnWithItsColourSizeAndSprite() {
        Fx.glow(Game.level, AT, new float[]{0.2f, 0.4f, 0.6f}, 0.5f);
        assertEquals(1, Game.particles(p -> p instanceof FxParticle));
        // Renders one frame so the glow's quad lands in the CUSTOM render type's buffer, which the
        // next line reads back.
        mc.gameRenderer.render(0);
        List<Vertex> q = mc.renderBuffers().bufferSource().buffers().get(ParticleRenderType.CUSTOM.renderType()).vertices();
        // Four vertices: the glow is a single billboard quad.
        assertEquals(4, q.size());
        for (Vertex v : q) {
            assertEquals(0.2f, v.red(), 0.01f);
            assertEquals(0.4f, v.green(), 0.01f);
            assertEquals(0.6f, v.blue(), 0.01f);
            assertEquals(1f, v.alpha(), 0.01f);
            // A ONE destination factor means the quad is blended additively over what is behind
            // it.
            assertEquals(GlStateManager.DestFactor.ONE, v.blendDest);
        }
        // corners at ±size: the diagonal is 2 * 0.5 * √2
        assertEquals(Math.sqrt(2), Math.hypot(Math.hypot(q.get(0).x - q.get(2).x, q.get(0).y - q.get(2).y), q.get(0).z - q.get(2).z), 1e-4);
        // the whole of one sprite of the 32 x 32 virtual atlas
        float u0 = Math.min(q.get(0).u, q.get(2).u), v0 = Math.min(q.get(0).v, q.get(2).v);
        // Vertices 0 and 2 are opposite corners, so their u and v spans are the width and height
        // of the sprite.
        assertEquals(1 / 32f, Math.abs(q.get(0).u - q.get(2).u), 1e-6);
        assertEquals(1 / 32f, Math.abs(q.get(0).v - q.get(2).v), 1e-6);
        // u0 * 32 landing on a whole number means the quad starts on a cell boundary of the atlas,
        // not inside a cell.
        assertEquals(0, u0 * 32 - Math.round(u0 * 32), 1e-4);
        assertEquals(0, v0 * 32 - Math.round(v0 * 32), 1e-4);
        // Four ticks later the glow must be gone from the particle engine.
        Game.tick(4);
        assertEquals(0, Game.particles(p -> p instanceof FxParticle));
    }

    @Test
    void aClientEmitterReleasesParticlesThatFallAndExpire() {
        // Spawned on the client level this time; one Emitter appears before any FxParticle is
        // released.
        Fx.spawn(mc.level, "ofrenda:petal_rain", AT, null);
        assertEquals(1, Game.particles(p -> p instanceof FxParticle.Emitter));
        Game.tick(10);
        // Snapshot of every released particle's bounding box after ten ticks.
        List<AABB> boxes = mc.particleEngine.particles().stream().filter(p -> p instanceof FxParticle)
                .map(p -> p.getBoundingBox()).toList();
        assertTrue(boxes.size() > 5, "released " + boxes.size());
        Game.tick(1);
        // The first listed FxParticle one tick later must sit lower than the first one in the
        // snapshot, which the test reads as falling.
        AABB first = mc.particleEngine.particles().stream().filter(p -> p instanceof FxParticle).findFirst().get().getBoundingBox();
        assertTrue(first.minY < boxes.get(0).minY, "falls");
        // 120 more ticks: the emitter and everything it released have expired.
        Game.tick(120);
        assertEquals(0, Game.particles(p -> p instanceof FxParticle || p instanceof FxParticle.Emitter));
    }

    @Test
    void aVanillaEmitterGivesItsBurstOfVanillaParticles() {
        Fx.spawn(Game.level, "minecraft:critical_hit_emitter", AT, null);
        // The vanilla emitter id expands to exactly 12 crit particles.
        assertEquals(12, Game.particles(p -> p instanceof VanillaParticle v && v.options().getType() == ParticleTypes.CRIT));
    }

    @Test
    void soundsMapThroughSoundsJsonWithThePitchFolded() {
        // Index of the first sound this test plays, so sounds from earlier tests are ignored.
        int from = mc.getSoundManager().played().size();
        Fx.sound(Game.level, "note.bell", AT, 1f, 4.4f);
        Fx.sound(mc.level, "note.bell", AT, 1f, 0.3f);
        // The server-side and the client-side call both resolve the short name to the same
        // registry id.
        assertEquals(List.of("minecraft:block.note_block.bell", "minecraft:block.note_block.bell"), Game.soundsSince(from));
        // The expected pitches match 4.4 halved twice (1.1) and 0.3 doubled once (0.6), so an
        // out-of-range pitch is moved by factors of two.
        assertEquals(1.1f, mc.getSoundManager().played().get(from).getPitch(), 1e-4);
        assertEquals(0.6f, mc.getSoundManager().played().get(from + 1).getPitch(), 1e-4);
    }
}
