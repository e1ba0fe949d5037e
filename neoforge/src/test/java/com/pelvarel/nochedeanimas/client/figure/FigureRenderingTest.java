package com.pelvarel.nochedeanimas.client.figure;

import static com.pelvarel.nochedeanimas.Game.mc;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.Game;
import com.pelvarel.nochedeanimas.entity.FigureEntity;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** J11 through the game, then the model's and the animator's rules on a known figure (test resource prueba.json). */
class FigureRenderingTest {
    /**
     * Loaded once and shared; its texture picks the buffer both figures are drawn into.
     */
    static final FigureModel XOLO = FigureModel.get("xolo");

    /** Largest offset between the placed figure's vertices and its client-only twin's, 3 blocks east. */
    static double gap(FigureEntity live) {
        mc.gameRenderer.render(0);
        List<Vertex> all = mc.renderBuffers().bufferSource().buffers().get(RenderType.entityCutoutNoCull(XOLO.texture)).vertices();
        // Both figures share one buffer; x is split halfway between them, 1.5 east of the placed
        // one.
        double mid = live.getX() + 1.5 - mc.gameRenderer.getMainCamera().getPosition().x;
        List<Vertex> a = all.stream().filter(v -> v.x < mid).toList(), b = all.stream().filter(v -> v.x >= mid).toList();
        // Four vertices per face of every bone, for each figure.
        assertEquals(4 * XOLO.bones.stream().mapToInt(x -> x.faces.size()).sum(), a.size());
        assertEquals(a.size(), b.size());
        double max = 0;
        // The twin's vertices come in the same order, 3 east; the result is the largest difference
        // on any axis.
        for (int i = 0; i < a.size(); i++)
            max = Math.max(max, Math.max(Math.abs(a.get(i).x + 3 - b.get(i).x),
                    Math.max(Math.abs(a.get(i).y - b.get(i).y), Math.abs(a.get(i).z - b.get(i).z))));
        return max;
    }

    /** Ticks, each with its frame, as the game runs: controllers move on as the figure is drawn. */
    static void run(int ticks) {
        // runTick ticks and draws a frame, so client controllers advance as the figure is drawn.
        for (int i = 0; i < ticks; i++) mc.runTick();
    }

    @Test
    void aPlacedFigureIsDrawnPosedByGreetingFidgetAndHead() {
        Game.hold(Game.item("xolo"), 1);
        // Clicking the top of the ground block at -61 puts the figure at -60.
        Game.useOn(new BlockPos(6, -61, 6), Direction.UP, 180);
        FigureEntity server = (FigureEntity) Game.level.getEntities().stream().filter(e -> e instanceof FigureEntity).findFirst().get();
        FigureEntity live = (FigureEntity) mc.level.getEntity(server.getId());
        // a client-only twin: no server figure behind it greets, fidgets or turns its head
        FigureEntity twin = Content.FIGURES.get("xolo").get().create(mc.level);
        twin.moveTo(live.getX() + 3, live.getY(), live.getZ(), live.getYRot(), 0);
        mc.level.addEntity(twin);
        // Before any tick both figures are posed alike.
        assertEquals(0, gap(live), 1e-4);

        run(4); // the player stands at its feet: it looks up
        assertEquals(-40, live.headPitch());
        assertTrue(gap(live) > 0.05);

        // Moved well away so the head stops following the player; the greeting then holds the head
        // level.
        Game.player.moveTo(6.5, -60, 40, 0, 0);
        Game.player.interactOn(server, InteractionHand.MAIN_HAND);
        run(8);
        assertTrue(live.isActing() && live.headPitch() == 0);
        assertTrue(gap(live) > 0.05);

        // Waits, at most 6000 ticks, for the server figure to fidget while not greeting; the six
        // ticks after let the client catch up.
        for (int i = 0; i < 6000 && (server.fidget() == 0 || server.isActing()); i++) run(1);
        run(6);
        assertTrue(live.fidget() != 0);
        assertTrue(gap(live) > 0.05);
    }

    @Test
    void cubesBecomeFacesAndBonesFindTheirParents() {
        FigureModel m = FigureModel.get("prueba");
        // Bone 0's parent is bone 1; -1 marks a root.
        assertEquals(List.of(1, -1, -1), m.bones.stream().map(b -> b.parent).toList());
        assertArrayEquals(new float[]{-1, 2, 3}, m.bones.get(0).pivot);
        List<FigureModel.Face> f = m.bones.get(1).faces;
        assertEquals(2, f.size());
        // origin (1,2,3) size (4,5,6), x mirrored: x -5..-1, y 2..7, z 3..9; uv over 32 x 16
        assertFace(f.get(0), new float[]{-1, 7, 3, -4, 0, 0, 0, -5, 0, 0, 0, -1, 0.25f, 0.25f, 0.375f, 0.5625f});
        assertFace(f.get(1), new float[]{-5, 7, 3, 4, 0, 0, 0, 0, 6, 0, 1, 0, 0, 0, 0.125f, 0.375f});
        // every face of every figure winds the same way about its normal
        for (String id : Content.FIGURES.keySet())
            for (FigureModel.Bone b : FigureModel.get(id).bones)
                for (FigureModel.Face x : b.faces) {
                    float[] u = x.eu(), v = x.ev(), n = x.n();
                    // cross(eu, ev) points against n on every face.
                    assertTrue(new Vector3f(u[0], u[1], u[2]).cross(v[0], v[1], v[2]).dot(n[0], n[1], n[2]) < 0, id);
                }
    }

    /**
     * Packs a face as p0, eu, ev and n, three values each, then u0, v0, u1, v1, to compare against
     * one array.
     */
    static void assertFace(FigureModel.Face f, float[] want) {
        float[] got = new float[16];
        for (int i = 0; i < 3; i++) {
            got[i] = f.p0()[i];
            got[3 + i] = f.eu()[i];
            got[6 + i] = f.ev()[i];
            got[9 + i] = f.n()[i];
        }
        got[12] = f.u0();
        got[13] = f.v0();
        got[14] = f.u1();
        got[15] = f.v1();
        assertArrayEquals(want, got, 1e-6f);
    }

    @Test
    void controllersBlendIntoTheNewStateAndComposeBones() {
        // One animator serves all cases and keeps state between calls, so the cases must run in
        // this order.
        FigureAnimator anim = new FigureAnimator(FigureModel.get("prueba"));
        var level = mc.level;
        FigureEntity e = Content.FIGURES.get("xolo").get().create(level);
        // raiz rises 10 in state uno, 30 in dos; uno hands over in 0.5 s, dos at once
        float[][] cases = {{0, 0, 10}, {20, 1, 10}, {25, 1, 20}, {30, 1, 30}, {31, 0, 10}};
        for (float[] c : cases) {
            e.tickCount = (int) c[0];
            e.setProp(FigureEntity.ACTING, c[1] == 1);
            Matrix4f[] w = anim.pose(e, 0);
            // m31 is the y translation of the bone's matrix.
            assertEquals(c[2], w[1].m31(), 1e-4, "tick " + c[0]);
            assertEquals(c[2], w[0].m31(), 1e-4, "the child moves with its parent");
            // a root of its own, turned 90 degrees about its pivot (0,4,0)
            assertEquals(4, w[2].m31(), 1e-4);
            assertEquals(4, w[2].m32(), 1e-4);
        }
    }
}
