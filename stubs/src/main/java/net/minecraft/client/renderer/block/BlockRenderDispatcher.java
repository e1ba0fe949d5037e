package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's BlockRenderDispatcher. No block models exist, so every state's model is
 * the same unit cube: one blank quad per face, uv 0..1.
 */
public class BlockRenderDispatcher {
    private static final Map<Direction, List<BakedQuad>> CUBE = new EnumMap<>(Direction.class);

    static {
        face(Direction.DOWN, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1);
        face(Direction.UP, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0);
        face(Direction.NORTH, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0);
        face(Direction.SOUTH, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1);
        face(Direction.WEST, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1);
        face(Direction.EAST, 1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0);
    }

    /** Four corners, counter-clockwise seen from outside, with uv (0,0) (0,1) (1,1) (1,0). */
    private static void face(Direction d, float... c) {
        float[] uv = {0, 0, 0, 1, 1, 1, 1, 0};
        float[] v = new float[20];
        for (int i = 0; i < 4; i++) {
            System.arraycopy(c, i * 3, v, i * 5, 3);
            v[i * 5 + 3] = uv[i * 2];
            v[i * 5 + 4] = uv[i * 2 + 1];
        }
        CUBE.put(d, List.of(new BakedQuad(v, d)));
    }

    private static final BakedModel UNIT_CUBE = (state, side, random) -> side == null ? List.of() : CUBE.get(side);

    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    /**
     * Every state gets the same unit cube here, unlike Minecraft, which looks up each state's own
     * baked model in its block model shaper.
     */
    public BakedModel getBlockModel(BlockState state) { return UNIT_CUBE; }

    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }
}
