package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's TitleScreen: the main menu, with nothing on it. */
public class TitleScreen extends Screen {
    /**
     * isPauseScreen stays true here; Minecraft's TitleScreen returns false.
     */
    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }
}
