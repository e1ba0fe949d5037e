package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/** Stand-in for Minecraft's VertexConsumer (the 1.21.1 chained form): a vertex, then its elements. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return setColor(channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b));
    }

    /** A position transformed by the pose's matrix. */
    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f p = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    /** A normal transformed by the pose's normal matrix and normalised. */
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f n = pose.normal().transform(x, y, z, new Vector3f());
        if (n.lengthSquared() > 0) n.normalize();
        return setNormal(n.x, n.y, n.z);
    }

    /**
     * Clamps to 0..1 and rounds; Minecraft truncates f * 255 without clamping.
     */
    private static int channel(float f) { return Math.round(Math.max(0, Math.min(1, f)) * 255); }
}
