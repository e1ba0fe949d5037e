package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for Minecraft's GuiGraphics: instead of drawing, it keeps each thing it is asked to
 * draw, in order, readable through {@link #draws()}.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rect> scissors = new ArrayDeque<>();
    private final List<Draw> draws = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack pose() { return pose; }

    public List<Draw> draws() { return Collections.unmodifiableList(draws); }

    /** A w x h part of a texW x texH texture, from (u, v), drawn at its own size. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        blit(texture, x, y, width, height, u, v, width, height, texWidth, texHeight);
    }

    /** A uWidth x vHeight part of a texW x texH texture, from (u, v), stretched to w x h. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight,
                     int texWidth, int texHeight) {
        // The texture region and texture size are ignored; only texture, place and size are
        // recorded.
        add("blit", texture, null, null, x, y, width, height, 0xFFFFFFFF);
    }

    /** A 16 x 16 item icon; nothing for an empty stack. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) add("item", null, stack, null, x, y, 16, 16, 0xFFFFFFFF);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.formatted(text), x, y, color, dropShadow);
    }

    /** Returns the x just past the text. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        StringBuilder s = new StringBuilder();
        TextColor[] first = {null};
        text.accept((i, style, cp) -> {
            if (s.isEmpty() && style.getColor() != null) first[0] = style.getColor();
            s.appendCodePoint(cp);
            return true;
        });
        // The asked-for colour is kept as given; Minecraft's Font draws a colour with near-zero
        // alpha bits as opaque.
        int c = first[0] != null ? 0xFF000000 | first[0].getValue() : color;
        int w = font.width(text);
        add("text", null, null, s.toString(), x, y, w, font.lineHeight, c);
        return x + w + (dropShadow ? 1 : 0);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        add("fill", null, null, null, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color);
    }

    /** Limits drawing to a rectangle of screen pixels (the pose does not apply), within any already in force. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rect r = new Rect(x1, y1, x2, y2);
        Rect top = scissors.peek();
        if (top != null)
            r = new Rect(Math.max(r.x1, top.x1), Math.max(r.y1, top.y1), Math.min(r.x2, top.x2), Math.min(r.y2, top.y2));
        scissors.push(r);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    private void add(String kind, ResourceLocation texture, ItemStack item, String text, int x, int y, int w, int h, int color) {
        Vector3f a = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(x + w, y + h, 0, new Vector3f());
        draws.add(new Draw(kind, texture, item, text, Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x),
                Math.abs(b.y - a.y), color, scissors.peek()));
    }

    /** A scissor rectangle, x1 <= x < x2 and y1 <= y < y2. */
    public record Rect(int x1, int y1, int x2, int y2) {}

    /**
     * One thing drawn: kind ("blit", "item", "text", "fill"), the texture, item or text (without
     * § codes) where it has one, its place and size in screen pixels after the pose, its colour
     * (ARGB; for text, the colour of its first styled glyph if it has one, else the one asked for)
     * and the scissor in force, or null.
     */
    public record Draw(String kind, ResourceLocation texture, ItemStack item, String text, float x, float y, float w, float h,
                       int color, Rect scissor) {}
}
