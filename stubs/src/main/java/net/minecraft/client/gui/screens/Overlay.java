package net.minecraft.client.gui.screens;

/** Stand-in for Minecraft's Overlay: something drawn over everything, such as the loading overlay; none is ever shown. */
public abstract class Overlay {
}
