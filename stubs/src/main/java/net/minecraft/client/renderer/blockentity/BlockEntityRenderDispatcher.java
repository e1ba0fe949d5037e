package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's BlockEntityRenderDispatcher: finds a block entity's renderer, made from
 * its registered provider the first time it is asked for.
 */
public class BlockEntityRenderDispatcher {
    private final Minecraft minecraft;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();

    public BlockEntityRenderDispatcher(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Its type's renderer; null when none is registered. */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E blockEntity) {
        BlockEntityType<?> type = blockEntity.getType();
        BlockEntityRenderer<?> r = renderers.get(type);
        if (r == null) {
            BlockEntityRendererProvider<?> p = BlockEntityRenderers.providers().get(type);
            if (p == null) return null;
            r = p.create(new BlockEntityRendererProvider.Context(this, minecraft.getBlockRenderer(), minecraft.font));
            renderers.put(type, r);
        }
        return (BlockEntityRenderer<E>) r;
    }
}
