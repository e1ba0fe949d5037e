/*
 * Draws a DecoBlock's model through its block entity only while the animated spec's ANIMATING flag
 * is set, moving it by the keyframe chosen for the current partial tick. The keyframe holds a
 * translation, X/Y/Z rotations in degrees and a scale, applied about the block centre in the
 * north-facing asset frame.
 */
package com.pelvarel.nochedeanimas.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvarel.nochedeanimas.block.DecoBlock;
import com.pelvarel.nochedeanimas.block.DecoBlockEntity;
import com.pelvarel.nochedeanimas.block.Geo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

/** Renders animated blocks: draws the model, transformed by the active keyframe. */
public class AnimRenderer implements BlockEntityRenderer<DecoBlockEntity> {

    public AnimRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(DecoBlockEntity be, float pt, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState s = be.getBlockState();
        if (!(s.getBlock() instanceof DecoBlock b) || !b.spec.animated
                || !s.getValue(DecoBlock.ANIMATING)) {
            return;
        }
        // Clearing ANIMATING selects the model of the non-animating state, and that model is what
        // gets drawn with the keyframe transform.
        BlockState display = s.setValue(DecoBlock.ANIMATING, false);
        var dispatcher = Minecraft.getInstance().getBlockRenderer();
        var model = dispatcher.getBlockModel(display);
        double[][] kf = b.spec.animFrames.get(be.frameAt(pt));

        pose.pushPose();
        // Without a keyframe the model is drawn at its resting place.
        if (kf != null) {
            float facingAngle = Geo.angle(Geo.facing(s)); // matches static model's horizontal facing
            // Pose operations act on vertices in reverse order: move the centre to the origin,
            // undo the facing turn, scale, rotate Z then Y then X, translate, restore the facing
            // and move back, so keyframes are authored as if facing north.
            pose.translate(.5, .5, .5);
            pose.mulPose(Axis.YP.rotationDegrees(facingAngle));
            pose.translate(kf[0][0], kf[0][1], kf[0][2]);
            pose.mulPose(Axis.XP.rotationDegrees((float) kf[1][0]));
            pose.mulPose(Axis.YP.rotationDegrees((float) kf[1][1]));
            pose.mulPose(Axis.ZP.rotationDegrees((float) kf[1][2]));
            pose.scale((float) kf[2][0], (float) kf[2][1], (float) kf[2][2]);
            pose.mulPose(Axis.YP.rotationDegrees(-facingAngle));
            pose.translate(-.5, -.5, -.5);
        }
        boolean translucent = "translucent".equals(b.spec.render);
        var buffer = buffers.getBuffer(translucent ? Sheets.translucentCullBlockSheet()
                : Sheets.cutoutBlockSheet());
        // A tint of 1,1,1 leaves the model's colours unchanged.
        dispatcher.getModelRenderer().renderModel(pose.last(), buffer, display, model,
                1f, 1f, 1f, light, overlay);
        pose.popPose();
    }

    @Override
    public int getViewDistance() {
        // Renders the animation up to 96 blocks away.
        return 96;
    }
}
