package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;

/**
 * Stand-in for Minecraft's GameRenderer: draws a frame into the client's buffer source, which it
 * empties first (and turns blending off), so the buffers hold the last frame. With a world open: from the player's eyes,
 * each block entity and each entity but the player that has a renderer (posed relative to the
 * camera, fully lit), then the particles. Then the open screen, into a new {@link GuiGraphics}
 * kept as {@link #lastGuiGraphics()}.
 */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private GuiGraphics lastGuiGraphics;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() { return mainCamera; }

    /** What the open screen drew in the last frame; null if none was open. */
    public GuiGraphics lastGuiGraphics() { return lastGuiGraphics; }

    public void render(float partialTick) {
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        buffers.clear();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        if (minecraft.level != null && minecraft.player != null) renderLevel(partialTick, buffers);
        lastGuiGraphics = null;
        if (minecraft.screen != null) {
            lastGuiGraphics = new GuiGraphics(minecraft, buffers);
            // Mouse at (-1, -1) here; Minecraft passes the scaled cursor position.
            minecraft.screen.render(lastGuiGraphics, -1, -1, partialTick);
        }
    }

    private void renderLevel(float partialTick, MultiBufferSource.BufferSource buffers) {
        mainCamera.setup(minecraft.player, partialTick);
        Vec3 cam = mainCamera.getPosition();
        PoseStack pose = new PoseStack();
        for (BlockEntity be : new ArrayList<>(minecraft.level.blockEntities().values())) {
            BlockEntityRenderer<BlockEntity> r = minecraft.getBlockEntityRenderDispatcher().getRenderer(be);
            if (r == null) continue;
            BlockPos p = be.getBlockPos();
            if (new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5).distanceTo(cam) > r.getViewDistance()) continue;
            pose.pushPose();
            pose.translate(p.getX() - cam.x, p.getY() - cam.y, p.getZ() - cam.z);
            r.render(be, partialTick, pose, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
        for (Entity e : minecraft.level.getEntities()) {
            if (e == minecraft.player || e.isRemoved()) continue;
            EntityRenderer<? super Entity> r = minecraft.getEntityRenderDispatcher().getRenderer(e);
            if (r == null) continue;
            pose.pushPose();
            pose.translate(Mth.lerp(partialTick, e.xo, e.getX()) - cam.x, Mth.lerp(partialTick, e.yo, e.getY()) - cam.y,
                    Mth.lerp(partialTick, e.zo, e.getZ()) - cam.z);
            r.render(e, Mth.rotLerp(partialTick, e.yRotO, e.getYRot()), partialTick, pose, buffers, LightTexture.FULL_BRIGHT);
            pose.popPose();
        }
        minecraft.particleEngine.render(mainCamera, partialTick, buffers);
    }
}
