package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/**
 * Stand-in for Minecraft's BlockPlaceContext: where a block item would place. A replaceable
 * clicked block is placed into; otherwise the block goes against the clicked face.
 */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos pos;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.getHitResult());
        // Replaceability here ignores the held item, unlike Minecraft.
        this.pos = getLevel().getBlockState(getHitResult().getBlockPos()).canBeReplaced() ? getHitResult().getBlockPos() : getHitResult().getBlockPos().relative(getClickedFace());
    }

    @Override public BlockPos getClickedPos() { return pos; }

    public boolean canPlace() { return getLevel().getBlockState(pos).canBeReplaced(); }
}
