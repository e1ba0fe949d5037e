/*
 * Base block that routes item-on-block use through a single onUse hook. useItemOn calls onUse and
 * turns its boolean into the interaction result the game expects.
 */
package com.pelvarel.nochedeanimas.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Version-neutral base: subclasses implement {@link #onUse} instead of the
 * version-specific interaction methods.
 */
public abstract class VBlock extends Block {

    protected VBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Use interaction on the block. @return true when consumed. */
    protected abstract boolean onUse(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit);

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A consumed use reports success through sidedSuccess for the current side; otherwise the
        // game falls through to the block's interaction without an item.
        return onUse(state, level, pos, player, hand, hit)
                ? ItemInteractionResult.sidedSuccess(level.isClientSide)
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
