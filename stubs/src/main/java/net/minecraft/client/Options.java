package net.minecraft.client;

/** Stand-in for Minecraft's Options: the client settings the mod touches. */
public class Options {
    public boolean hideGui;
}
