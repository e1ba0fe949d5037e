package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

/** Stand-in for Minecraft's BakedQuad: four corners (x, y, z, u, v each, 20 floats) facing one way. */
public class BakedQuad {
    private final float[] vertices;
    private final Direction direction;

    public BakedQuad(float[] vertices, Direction direction) {
        this.vertices = vertices;
        this.direction = direction;
    }

    public float[] getVertices() { return vertices; }
    public Direction getDirection() { return direction; }
}
