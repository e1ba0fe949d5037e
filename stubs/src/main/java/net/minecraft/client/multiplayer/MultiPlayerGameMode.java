package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's MultiPlayerGameMode: the client's player actions. An item used in the
 * air is used on the client, then on the server, as its packet would make it.
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        InteractionResultHolder<ItemStack> r = stack.use(minecraft.level, player, hand);
        // Used directly on the integrated server's first player, no packet.
        ServerPlayer sp = minecraft.getSingleplayerServer().getPlayerList().getPlayers().get(0);
        sp.gameMode.useItem(sp, sp.level(), sp.getItemInHand(hand), hand);
        return r.getResult();
    }
}
