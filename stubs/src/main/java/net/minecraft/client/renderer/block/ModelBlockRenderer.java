package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's ModelBlockRenderer: writes a model's quads, transformed by a pose, to a buffer. */
public class ModelBlockRenderer {
    private static final Direction[] SIDES = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH,
            Direction.WEST, Direction.EAST, null};

    public void renderModel(PoseStack.Pose pose, VertexConsumer buffer, BlockState state, BakedModel model,
                            float r, float g, float b, int light, int overlay) {
        RandomSource random = RandomSource.create(42);
        for (Direction side : SIDES)
            for (BakedQuad q : model.getQuads(state, side, random)) {
                float[] v = q.getVertices();
                Direction d = q.getDirection();
                // Every quad takes r, g, b here, unlike Minecraft, which tints only quads with a
                // tint index and leaves the others white.
                for (int i = 0; i < 20; i += 5)
                    buffer.addVertex(pose, v[i], v[i + 1], v[i + 2]).setColor(r, g, b, 1f).setUv(v[i + 3], v[i + 4])
                            .setOverlay(overlay).setLight(light).setNormal(pose, d.getStepX(), d.getStepY(), d.getStepZ());
            }
    }
}
