package com.mojang.blaze3d.platform;

/** Stand-in for Minecraft's Window: a fixed-size window with a GUI scale of 2. */
public final class Window {
    private final int width, height;
    private final double guiScale = 2;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }
}
