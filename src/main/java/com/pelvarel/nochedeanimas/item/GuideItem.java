/*
 * Opens the guide when the book is used: Animas.openGuide runs on the client only, while the
 * server just answers the use.
 */
package com.pelvarel.nochedeanimas.item;

import com.pelvarel.nochedeanimas.Animas;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The guide book: used, it opens the guide on the client. */
public class GuideItem extends Item {
    public GuideItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide) Animas.openGuide.run();
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, and hands back the
        // held stack unchanged.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
