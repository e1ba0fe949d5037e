package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft's MainTarget: the window's framebuffer. */
public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super(width, height);
    }
}
