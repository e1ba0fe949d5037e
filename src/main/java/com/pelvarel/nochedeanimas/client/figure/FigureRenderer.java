/*
 * Draws a figure entity by looking up its cached model, making sure the entity holds a
 * FigureAnimator in clientAnim, and posing it for this frame. Each face becomes four vertices
 * transformed by the entity pose times its bone matrix. Normals use the inverse-transpose of the
 * bone's 3x3 part, composed with the pose's normal matrix. Textures use a cutout, no-cull entity
 * render type.
 */
package com.pelvarel.nochedeanimas.client.figure;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.pelvarel.nochedeanimas.compat.client.VClient;
import com.pelvarel.nochedeanimas.entity.FigureEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws a figure with its texture. Bone matrices come from
 * {@link FigureAnimator}; vertex positions and normals are transformed by hand
 * before being handed to the buffer.
 */
public class FigureRenderer extends EntityRenderer<FigureEntity> {
    public FigureRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.4F;
    }

    @Override
    public void render(FigureEntity e, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        FigureModel model = FigureModel.get(e.figure());
        // Replaces any non-animator value, such as the empty slot on first render; reusing the
        // animator keeps controller state between frames.
        if (!(e.clientAnim instanceof FigureAnimator)) {
            e.clientAnim = new FigureAnimator(model);
        }
        Matrix4f[] bones = ((FigureAnimator) e.clientAnim).pose(e, partial);

        pose.pushPose();
        // Faces the model along the yaw interpolated between the previous and current tick.
        pose.mulPose(Axis.YP.rotationDegrees(180F - Mth.rotLerp(partial, e.yRotO, e.getYRot())));
        pose.scale(1F / 16F, 1F / 16F, 1F / 16F); // Bedrock units are pixels

        // Captured after the rotation and scale, so bone matrices in pixel units map straight into
        // entity space.
        Matrix4f base = pose.last().pose();
        Matrix3f baseNormal = pose.last().normal();
        VertexConsumer c = buffers.getBuffer(RenderType.entityCutoutNoCull(model.texture));
        int overlay = OverlayTexture.NO_OVERLAY;
        Vector3f p = new Vector3f();
        Vector3f nn = new Vector3f();
        for (int i = 0; i < bones.length; i++) {
            FigureModel.Bone b = model.bones.get(i);
            if (b.faces.isEmpty()) {
                continue;
            }
            // base is copied so each bone starts from the unmodified entity pose.
            Matrix4f m = new Matrix4f(base).mul(bones[i]);
            // Takes the upper-left 3x3 part of the bone matrix.
            Matrix3f nm = new Matrix3f(bones[i]);
            if (Math.abs(nm.determinant()) > 1e-9) {
                // inverse-transpose for normals; singular matrices are used as they are
                nm.invert().transpose();
            }
            nm = new Matrix3f(baseNormal).mul(nm);
            for (FigureModel.Face f : b.faces) {
                // A zero-length normal, e.g. from a zero scale, is left unnormalised rather than
                // divided by zero.
                nn.set(f.n()[0], f.n()[1], f.n()[2]).mul(nm);
                if (nn.lengthSquared() > 1e-12) {
                    nn.normalize();
                }
                float[] o = f.p0(), u = f.eu(), v = f.ev();
                // Corners follow p0, +eu, +eu+ev, +ev, with UVs running u0 to u1 and v0 to v1 in
                // the same order.
                vertex(c, m, p, o[0], o[1], o[2], f.u0(), f.v0(), overlay, light, nn);
                vertex(c, m, p, o[0] + u[0], o[1] + u[1], o[2] + u[2], f.u1(), f.v0(), overlay, light, nn);
                vertex(c, m, p, o[0] + u[0] + v[0], o[1] + u[1] + v[1], o[2] + u[2] + v[2], f.u1(), f.v1(), overlay, light, nn);
                vertex(c, m, p, o[0] + v[0], o[1] + v[1], o[2] + v[2], f.u0(), f.v1(), overlay, light, nn);
            }
        }

        pose.popPose();
        // Called after popPose, so the parent sees the stack without this method's rotation and
        // scale.
        super.render(e, yaw, partial, pose, buffers, light);
    }

    private static void vertex(VertexConsumer c, Matrix4f m, Vector3f p, float x, float y, float z,
                               float u, float v, int overlay, int light, Vector3f n) {
        // Writes into the shared vector p instead of allocating one per vertex.
        m.transformPosition(x, y, z, p);
        VClient.entityVertex(c, p.x, p.y, p.z, u, v, overlay, light, n.x, n.y, n.z);
    }

    @Override
    public ResourceLocation getTextureLocation(FigureEntity e) {
        return FigureModel.get(e.figure()).texture;
    }
}
