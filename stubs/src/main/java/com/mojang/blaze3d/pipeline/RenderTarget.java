package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft's RenderTarget: a framebuffer, here only its size. */
public abstract class RenderTarget {
    public int width;
    public int height;

    protected RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
