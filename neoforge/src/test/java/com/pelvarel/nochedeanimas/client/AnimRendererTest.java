package com.pelvarel.nochedeanimas.client;

import static com.pelvarel.nochedeanimas.Game.mc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.pelvarel.nochedeanimas.Game;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** J9: a used piece draws its keyframed model through AnimRenderer while it animates, and nothing when idle. */
class AnimRendererTest {
    @Test
    void aUsedVaseSwaysThroughItsKeyframes() {
        BlockPos at = new BlockPos(4, -60, 4);
        Game.place("florero", at);
        mc.gameRenderer.render(0);
        // Idle, nothing goes into the cutout sheet, so the buffer source holds no buffer for it.
        assertNull(mc.renderBuffers().bufferSource().buffers().get(Sheets.cutoutBlockSheet()));

        Game.use(at, ItemStack.EMPTY);
        // One tick moves the animation to frame 1.
        Game.tick(1);
        mc.gameRenderer.render(0);
        BufferBuilder b = mc.renderBuffers().bufferSource().buffers().get(Sheets.cutoutBlockSheet());
        // One cube: six faces of four vertices.
        assertEquals(24, b.vertices().size());
        // frame 1 turns the vase 6 degrees about z through the block's centre: turned back, each vertex is a cube corner
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        for (BufferBuilder.Vertex v : b.vertices()) {
            // Vertices are camera-relative: adding the camera and taking off the block's centre
            // (4.5, -59.5, 4.5) leaves a position about the centre.
            Vector3f p = new Vector3f((float) (v.x + cam.x - 4.5), (float) (v.y + cam.y + 59.5), (float) (v.z + cam.z - 4.5))
                    .rotateZ((float) Math.toRadians(-6));
            for (float c : new float[]{p.x, p.y, p.z}) assertEquals(0.5f, Math.abs(c), 1e-4f, v.toString());
        }

        // After 15 more ticks the animation is over and nothing is drawn again.
        Game.tick(15);
        mc.gameRenderer.render(0);
        assertNull(mc.renderBuffers().bufferSource().buffers().get(Sheets.cutoutBlockSheet()));
    }
}
