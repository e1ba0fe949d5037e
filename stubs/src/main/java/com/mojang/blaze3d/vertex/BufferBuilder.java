/*
 * Unlike Minecraft's BufferBuilder, no vertex format is enforced: elements may come in any order,
 * repeat or be left out, and starting the next vertex never throws for missing ones.
 */
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Minecraft's BufferBuilder: instead of filling GPU memory it keeps each vertex it is
 * given, readable through {@link #vertices()}.
 */
public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() { return Collections.unmodifiableList(vertices); }

    public void clear() { vertices.clear(); }

    private Vertex last() {
        if (vertices.isEmpty()) throw new IllegalStateException("Not building a vertex");
        return vertices.get(vertices.size() - 1);
    }

    @Override public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override public VertexConsumer setColor(int argb) { last().color = argb; return this; }

    @Override public VertexConsumer setUv(float u, float v) {
        Vertex l = last();
        l.u = u;
        l.v = v;
        return this;
    }

    @Override public VertexConsumer setOverlay(int overlay) { last().overlay = overlay; return this; }

    @Override public VertexConsumer setLight(int light) { last().light = light; return this; }

    @Override public VertexConsumer setNormal(float x, float y, float z) {
        Vertex l = last();
        l.nx = x;
        l.ny = y;
        l.nz = z;
        return this;
    }

    /**
     * One kept vertex: position, colour (ARGB), uv, overlay, packed light, normal, and the blend
     * factors in force when it was added (null when blending was off). Unset elements stay 0.
     */
    public static final class Vertex {
        public final float x, y, z;
        public int color;
        public float u, v;
        public int overlay, light;
        public float nx, ny, nz;
        public final GlStateManager.SourceFactor blendSource;
        public final GlStateManager.DestFactor blendDest;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            boolean blend = RenderSystem.isBlendEnabled();
            blendSource = blend ? RenderSystem.blendSource() : null;
            blendDest = blend ? RenderSystem.blendDest() : null;
        }

        public float red() { return (color >> 16 & 255) / 255f; }
        public float green() { return (color >> 8 & 255) / 255f; }
        public float blue() { return (color & 255) / 255f; }
        public float alpha() { return (color >>> 24) / 255f; }

        @Override public String toString() {
            return String.format("(%.3f, %.3f, %.3f) #%08x uv(%.4f, %.4f) o%d l%d n(%.2f, %.2f, %.2f)",
                    x, y, z, color, u, v, overlay, light, nx, ny, nz);
        }
    }
}
