package com.pelvarel.nochedeanimas.logic;

import com.pelvarel.nochedeanimas.Content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Guía de inicio: al primer ingreso el jugador recibe el ítem "guide" como obsequio.
 *  El tag evita regalarlo otra vez en ingresos futuros. */
public final class Guide {
    private Guide() {}

    private static final String TAG = "nochedeanimas.guide";

    public static void onJoin(ServerPlayer player) {
        // The tag is added before the delayed gift runs, so a second login inside the 60-tick
        // window cannot queue a second guide; a player who dies before then never receives it.
        if (player.getTags().contains(TAG)) return;
        player.addTag(TAG);
        // el obsequio se entrega 60 ticks después del ingreso
        Scheduler.later(60, () -> {
            // The task holds the player object captured at login, so a death or respawn in the
            // meantime drops the gift.
            if (!player.isAlive()) return;
            Logic.giveItem(player, player.level(), new ItemStack(Content.ITEMS.get("guide").get()), player.position());
            Logic.actionbar(player, "ofrenda.guide.gift", "§d");
        });
    }
}
