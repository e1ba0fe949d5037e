/*
 * Places a figure entity when the item is used on a block. On the server it builds the entity from
 * the figure's registered type, stands it in the space next to the clicked face and turns it
 * towards the player. It takes one item unless Logic.isCreative says otherwise.
 */
package com.pelvarel.nochedeanimas.item;

import com.pelvarel.nochedeanimas.Content;
import com.pelvarel.nochedeanimas.entity.FigureEntity;
import com.pelvarel.nochedeanimas.logic.Logic;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Item of a figure: used on a block, it stands the figure there, facing the player. */
public class FigureItem extends Item {
    private final String figure;

    public FigureItem(String figure, Item.Properties properties) {
        super(properties);
        this.figure = figure;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        // The client only reports success; the entity is built and added on the server side alone.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        FigureEntity e = Content.FIGURES.get(figure).get().create(level);
        if (e == null) return InteractionResult.FAIL;
        // This is the space against the clicked face, so clicking the top of a block at y 64 puts
        // the figure at y 65.
        BlockPos pos = ctx.getClickedPos().relative(ctx.getClickedFace());
        Player player = ctx.getPlayer();
        // turned round from the player's look, so it faces them
        float yaw = player != null ? Mth.wrapDegrees(player.getYRot() + 180f) : 0f;
        // Centred on the block in x and z, with its feet on the block's floor. For example, a
        // player yaw of 30 gives 210, which wraps to -150.
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0f);
        level.addFreshEntity(e);
        if (!Logic.isCreative(player)) ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
