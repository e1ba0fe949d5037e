package net.fabricmc.fabric.api.blockrenderlayer.v1;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.Block;

import java.util.IdentityHashMap;
import java.util.Map;

/** Stand-in for Fabric API's BlockRenderLayerMap: the render layer assigned to each block (solid when none). */
public final class BlockRenderLayerMap {
    public static final BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap();
    private final Map<Block, RenderType> layers = new IdentityHashMap<>();

    private BlockRenderLayerMap() {}

    public void putBlock(Block block, RenderType layer) {
        layers.put(block, layer);
    }

    /** The layer assigned to the block, or null if none was. */
    public RenderType get(Block block) { return layers.get(block); }
}
