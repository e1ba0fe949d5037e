/*
 * Draws a scaled two-page guide book and handles its clicks and scrolling. Tabs and piece data
 * come from guide.json, loaded once into a static field, and page text comes from language keys
 * styled by bedrock. Each frame, draw scales the pose, draws the left page (tab grid, title, entry
 * list) and then the right page (tips or the selected piece). While drawing, it records entry hit
 * boxes and content heights. mouseClicked and scrolled read those values, so they act on whatever
 * the last frame drew.
 */
package com.pelvarel.nochedeanimas.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.pelvarel.nochedeanimas.Spec;
import com.pelvarel.nochedeanimas.compat.V;
import com.pelvarel.nochedeanimas.compat.client.VClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * The guide book screen: a tab grid and entry list on the left page, the
 * selected piece (or the tips page) on the right page.
 *
 * <p>Content (tabs, pieces, recipe grids, ingredients) comes from guide.json;
 * page text comes from language keys, whose § codes are turned into styles
 * by {@link #bedrock}.
 */
public class GuideScreen extends VClient.VScreen {

    /**
     * Book frame size in unscaled pixels; it matches the 320x210 book texture drawn in draw.
     */
    private static final int BOOK_W = 320, BOOK_H = 210;
    /**
     * Page boxes are offsets from the book origin (x0, y0); the top and bottom of each page bound
     * its scissored, scrollable area.
     */
    private static final int LX = 20, LY = 15, LW = 130, LH = 168;
    private static final int RX = 171, RY = 15, RW = 129, RH = 168;
    /**
     * Tab cell size; tabs sit 21 px apart horizontally but 22 px apart vertically.
     */
    private static final int TAB = 21;
    private static final int INK = 0x3E1A24;   // body text colour

    /**
     * Shared by every GuideScreen; the first constructor call fills it and later screens reuse it.
     */
    private static JsonObject data;

    /**
     * Tab objects in guide.json order; index 0 is treated as the home tab, which has its own intro
     * and tips entry.
     */
    private final List<JsonObject> tabs = new ArrayList<>();
    private int tab = 0;
    /**
     * Either the special id "tips", which shows the tips page, or a key into the pieces object of
     * guide.json.
     */
    private String piece = "tips";
    /**
     * Scroll offsets in unscaled pixels, subtracted from each page's starting y.
     */
    private double leftScroll, rightScroll;
    /**
     * Content heights measured by the last draw; they clamp scrolling and size the scroll bars.
     */
    private int leftContent, rightContent;

    private int x0, y0;
    private float scale = 1f;
    /**
     * These two lists run in parallel and are rebuilt on every drawLeft; each box is {x1, y1, x2,
     * y2}, already clipped to the list viewport.
     */
    private final List<int[]> entryBoxes = new ArrayList<>();
    private final List<String> entryIds = new ArrayList<>();

    public GuideScreen() {
        super(Component.translatable("ofrenda.guide.title"));
        if (data == null) data = Spec.load("guide.json").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("tabs"))
            tabs.add(e.getAsJsonObject());
    }

    /** Extra § colour codes on top of the vanilla ones. */
    private static final Map<Character, Integer> BEDROCK_COLORS = Map.ofEntries(
            Map.entry('g', 0xDDD605), Map.entry('h', 0xE3D4D1), Map.entry('i', 0xCECACA),
            Map.entry('j', 0x443A3B), Map.entry('m', 0x971607), Map.entry('n', 0xB4684D),
            Map.entry('p', 0xDEB12D), Map.entry('q', 0x47A036), Map.entry('s', 0x2CBAA8),
            Map.entry('t', 0x21497B), Map.entry('u', 0x9A5CC6), Map.entry('v', 0xEB7114));

    /**
     * Translates a key and turns its § codes into styled segments. A colour
     * code starts a fresh style, §r clears it, other formats stack.
     */
    private static Component bedrock(String key) {
        // getString resolves the translation first, so § codes inside the language value are
        // parsed here, not by the font.
        String s = Component.translatable(key).getString();
        MutableComponent out = Component.empty();
        Style style = Style.EMPTY;
        StringBuilder seg = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // A § in the last position has no code after it, so it falls to the else branch and is
            // shown literally.
            if (ch == '§' && i + 1 < s.length()) {
                // Pending text is flushed before the style changes, so it keeps the style it was
                // written in.
                if (!seg.isEmpty()) { out.append(Component.literal(seg.toString()).withStyle(style)); seg.setLength(0); }
                // Lower-casing makes §G act like §g; the pre-increment consumes the code character
                // so it is never displayed.
                char code = Character.toLowerCase(s.charAt(++i));
                Integer rgb = BEDROCK_COLORS.get(code);
                ChatFormatting f = ChatFormatting.getByCode(code);
                // Because the palette is checked first, codes it shares with vanilla, such as m
                // and n, give colours rather than strikethrough or underline; codes found nowhere
                // are silently dropped.
                if (rgb != null) style = Style.EMPTY.withColor(TextColor.fromRgb(rgb)); // extra palette wins
                else if (f == ChatFormatting.RESET) style = Style.EMPTY;
                else if (f != null && f.isColor()) style = Style.EMPTY.withColor(f);
                else if (f != null) style = style.applyFormat(f);                       // bold, italics, ...
            } else seg.append(ch);
        }
        // Flushes the text after the last code, or the whole string when it has no codes.
        if (!seg.isEmpty()) out.append(Component.literal(seg.toString()).withStyle(style));
        return out;
    }

    private static ResourceLocation tex(String name) {
        return V.id("textures/gui/book/" + name + ".png");
    }

    @Override
    protected void init() {
        // One scale for the whole frame, capped at 1, with a small screen margin.
        scale = Math.min(1f, Math.min((width - 8) / (float) BOOK_W, (height - 8) / (float) BOOK_H));
        // Example: a 300x200 GUI gives scale min(292/320, 192/210) = 0.9125, so x0 = round((328.77
        // - 320) / 2) = 4. This centres the book in the scaled space used by draw.
        x0 = Math.round((width / scale - BOOK_W) / 2f);
        y0 = Math.round((height / scale - BOOK_H) / 2f);
    }

    @Override public boolean isPauseScreen() { return false; }

    /** Draw a tw x th texture at (x, y) with blending. */
    private void blit(GuiGraphics g, String name, int x, int y, int w, int h, int tw, int th) {
        // Blending lets transparent texture pixels show the page underneath; it is switched off
        // again so later draws are unaffected.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Draws from UV 0,0 at w x h; callers pass w and h equal to the texture size, so each
        // image is drawn once, unstretched.
        g.blit(tex(name), x, y, 0f, 0f, w, h, tw, th);
        RenderSystem.disableBlend();
    }

    /** 9-slice a 24x22 plate with 4px borders. */
    private void nine(GuiGraphics g, String name, int x, int y, int w, int h) {
        ResourceLocation t = tex(name);
        int s = 4, tw = 24, th = 22;
        // Each entry is {source u, source width, destination x, destination width}; the middle
        // column stretches the 16 px source centre over w - 8.
        int[][] cols = {{0, s, x, s}, {s, tw - 2 * s, x + s, w - 2 * s}, {tw - s, s, x + w - s, s}};
        // Rows work the same way; a 22 px tall entry plate gets a 14 px middle row that maps 1:1
        // onto the source.
        int[][] rows = {{0, s, y, s}, {s, th - 2 * s, y + s, h - 2 * s}, {th - s, s, y + h - s, s}};
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        for (int[] c : cols) for (int[] r : rows)
            if (c[3] > 0 && r[3] > 0) g.blit(t, c[2], r[2], c[3], r[3], c[0], r[0], c[1], r[1], tw, th);
        RenderSystem.disableBlend();
    }

    private ItemStack stack(JsonObject icon) {
        if (icon == null) return ItemStack.EMPTY;
        // An icon object names either a full item id or a mod piece name; Spec.str is passed
        // sugar_skull for the piece field.
        String id = icon.has("item") ? icon.get("item").getAsString()
                : "nochedeanimas:" + Spec.str(icon, "piece", "sugar_skull");
        // Ids with no registered item give an empty stack instead of failing.
        return V.hasItem(id) ? new ItemStack(V.item(id)) : ItemStack.EMPTY;
    }

    private static ItemStack stack(String id) {
        return id != null && V.hasItem(id) ? new ItemStack(V.item(id)) : ItemStack.EMPTY;
    }

    /**
     * Word-wrap + draw within w. Only lines overlapping (clipTop, clipBottom)
     * are drawn, but the returned height always counts every wrapped line.
     */
    private int text(GuiGraphics g, Component c, int x, int y, int w, boolean center, int clipTop, int clipBottom) {
        // Lines are wrapped to width w; each is drawn 9 px tall on a 10 px pitch.
        var lines = font.split(c, w);
        for (var l : lines) {
            // A line covers y to y+9, so it is drawn if any part of it overlaps the clip band.
            if (y + 9 > clipTop && y < clipBottom) {
                g.drawString(font, l, center ? x + (w - font.width(l)) / 2 : x, y, INK, false);
            }
            y += 10;
        }
        // Clipped lines still count, so content below stays in place while the page is scrolled.
        return lines.size() * 10;
    }

    @Override
    protected void draw(GuiGraphics g, int mouseX, int mouseY, float partial) {
        g.pose().pushPose();
        g.pose().scale(scale, scale, 1f);
        // Mouse coordinates are divided by scale so hover tests use the same unscaled layout space
        // as the drawing.
        int mx = Math.round(mouseX / scale), my = Math.round(mouseY / scale);
        blit(g, "book", x0, y0, BOOK_W, BOOK_H, 320, 210);

        // Watermark near the bottom of the right page.
        blit(g, "watermark", x0 + RX + RW/2 - 26, y0 + RY + RH - 46, 52, 44, 52, 44);
        // Close mark, top-right.
        boolean overClose = mx >= x0 + BOOK_W - 34 && mx < x0 + BOOK_W - 18
                && my >= y0 - 6 && my < y0 + 10;
        blit(g, overClose ? "close_hover" : "close", x0 + BOOK_W - 34, y0 - 6, 16, 16, 16, 16);

        drawLeft(g, mx, my);
        drawRight(g);
        g.pose().popPose();
    }

    // ----- left column: tab grid (6 per row), title, divider, entry list --

    private void drawLeft(GuiGraphics g, int mx, int my) {
        int lx = x0 + LX, ly = y0 + LY;

        for (int i = 0; i < tabs.size(); i++) {
            // Six tabs per row; for example, i = 7 lands in column 1, row 1, at (lx+23, ly+22).
            int tx = lx + 2 + TAB * (i % 6), ty = ly + 22 * (i / 6);
            boolean hover = mx >= tx && mx < tx + TAB && my >= ty && my < ty + TAB;
            String art = i == tab ? "tab_on" : (hover ? "tab_hover" : "tab");
            blit(g, art, tx, ty, TAB, TAB, 21, 21);
            g.renderItem(stack(Spec.obj(tabs.get(i), "icon")), tx + 2, ty + 2);
        }

        int y = ly + 42 + 1 + 3;   // below the two tab rows, plus a gap
        // The clip band 0..10000 leaves the title effectively unclipped; it sits above the
        // scrolled region.
        y += text(g, bedrock(tabs.get(tab).get("title").getAsString()), lx, y, LW, true, 0, 10000);
        blit(g, "divider", lx + 10, y, 110, 9, 110, 9);
        y += 11;

        int top = y, bottom = ly + LH;
        entryBoxes.clear();
        entryIds.clear();
        // The scissor rectangle is not affected by the pose scale, so page coordinates are
        // multiplied by scale by hand.
        g.enableScissor(Math.round(lx * scale), Math.round(top * scale),
                Math.round((lx + LW) * scale), Math.round(bottom * scale));
        int cy = top - (int) leftScroll;
        if (tab == 0) {
            // Home: home_lines intro lines, then the tips entry.
            int n = data.get("home_lines").getAsInt();
            for (int k = 0; k < n; k++)
                cy += text(g, bedrock("ofrenda.guide.home." + k), lx, cy, LW - 6, false, top, bottom) + 4;
            // entry returns the y of the next plate, so entries stack after the intro lines.
            cy = entry(g, mx, my, top, bottom, lx, cy, "tips",
                    stack("nochedeanimas:guide"), bedrock("ofrenda.guide.tips"));
        } else {
            for (JsonElement e : tabs.get(tab).getAsJsonArray("items")) {
                String id = e.getAsString();
                cy = entry(g, mx, my, top, bottom, lx, cy, id,
                        stack("nochedeanimas:" + id), Component.translatable(itemKey(id)));
            }
        }
        g.disableScissor();
        // Adding the scroll back removes its offset, so leftContent is the list's full height
        // whatever the scroll position.
        leftContent = (cy + (int) leftScroll) - top;
        scrollBar(g, lx + LW - 4, top, bottom, leftScroll, leftContent);
    }

    /** Block piece → "block.nochedeanimas.x", plain piece → "item.nochedeanimas.x" */
    private static String itemKey(String id) {
        // Registered block items use the block. translation prefix; everything else, including
        // unregistered ids, uses item.
        return (V.hasItem("nochedeanimas:" + id)
                && V.item("nochedeanimas:" + id) instanceof BlockItem
                ? "block.nochedeanimas." : "item.nochedeanimas.") + id;
    }

    private int entry(GuiGraphics g, int mx, int my, int top, int bottom, int x, int y,
                      String id, ItemStack icon, Component name) {
        int w = LW - 6;
        // The vertical hover range is clamped to the viewport, so a plate scrolled partly out of
        // view reacts only to its visible part.
        boolean hover = mx >= x && mx < x + w && my >= Math.max(y, top) && my < Math.min(y + 22, bottom);
        if (y + 22 > top && y < bottom) {   // skip the art draw off-screen
            nine(g, id.equals(piece) ? "entry_on" : (hover ? "entry_hover" : "entry"), x, y, w, 22);
            g.renderItem(icon, x + 4, y + 3);
            var lines = font.split(name, w - 27);   // long names wrap inside the plate
            // Centres the wrapped name in the 22 px plate: one line starts at y+7, two lines at
            // y+2.
            int ty = y + (22 - lines.size() * 10) / 2 + 1;
            for (var l : lines) {
                g.drawString(font, l, x + 23, ty, INK, false);
                ty += 10;
            }
        }
        // Boxes are stored even for plates outside the viewport; their clipped height is then zero
        // or negative, and mouseClicked skips them.
        entryBoxes.add(new int[]{x, Math.max(y, top), x + w, Math.min(y + 22, bottom)});
        entryIds.add(id);
        // Each plate is 22 px tall plus a 2 px gap.
        return y + 24;
    }

    private void scrollBar(GuiGraphics g, int x, int top, int bottom, double scroll, int content) {
        int view = bottom - top;
        if (content <= view) return;
        // The thumb height is view²/content with a 12 px minimum; for example, view 101 and
        // content 202 give 50.
        int h = Math.max(12, view * view / content);
        // The thumb moves over the track in proportion to scroll / max scroll, reaching the bottom
        // at full scroll.
        int y = top + (int) ((view - h) * (scroll / (content - view)));
        g.blit(tex("scroll_track"), x, top, 4, view, 0f, 0f, 4, 4, 4, 4);
        // The box is three-sliced from a 4x12 texture: a 1 px top cap, a stretched 10 px middle
        // and a 1 px bottom cap.
        g.blit(tex("scroll_box"), x, y, 4, 1, 0f, 0f, 4, 1, 4, 12);
        g.blit(tex("scroll_box"), x, y + 1, 4, h - 2, 0f, 1f, 4, 10, 4, 12);
        g.blit(tex("scroll_box"), x, y + h - 1, 4, 1, 0f, 11f, 4, 1, 4, 12);
    }

    // ----- right column: piece header, recipe grid + result, ingredients --

    private void drawRight(GuiGraphics g) {
        int rx = x0 + RX, top = y0 + RY, bottom = top + RH, w = RW - 6;
        g.enableScissor(Math.round(rx * scale), Math.round(top * scale),
                Math.round((rx + RW) * scale), Math.round(bottom * scale));
        int y = top - (int) rightScroll;

        if ("tips".equals(piece)) {
            y += text(g, bedrock("ofrenda.guide.tips.t"), rx, y, w, true, top, bottom);
            blit(g, "divider", rx + (w - 110) / 2, y, 110, 9, 110, 9);
            y += 10;
            int n = data.get("tips_lines").getAsInt();
            for (int k = 0; k < n; k++)
                y += text(g, bedrock("ofrenda.guide.tips.body." + k), rx, y, w, false, top, bottom) + 3;
        } else {
            // Looks up the selected id in the pieces object; list entries and piece keys share the
            // same ids.
            JsonObject p = data.getAsJsonObject("pieces").getAsJsonObject(piece);
            // Header: framed icon + the piece's title (wraps in its own column).
            blit(g, "frame", rx, y + 1, 36, 36, 36, 36);
            // A 28 px icon with a 4 px margin fills the 36 px frame.
            renderBig(g, stack("nochedeanimas:" + piece), rx + 4, y + 5, 28);
            var title = font.split(bedrock(p.get("title").getAsString()), w - 42);
            // Centres the wrapped title in the 38 px header band beside the frame.
            int ty = y + (38 - title.size() * 10) / 2 + 1;
            for (var l : title) {
                g.drawString(font, l, rx + 41, ty, INK, false);
                ty += 10;
            }
            y += 38;
            blit(g, "divider", rx + (w - 110) / 2, y, 110, 9, 110, 9);
            y += 10;

            y += text(g, bedrock("ofrenda.guide.what"), rx, y, w, false, top, bottom);
            int lines = p.get("lines").getAsInt();
            for (int k = 0; k < lines; k++)
                y += text(g, bedrock("ofrenda.guide.p." + piece + "." + k), rx, y, w, false, top, bottom);
            y += 5;

            if (Spec.bool(p, "nocraft", false)) {
                y += text(g, bedrock("ofrenda.guide.nocraft"), rx, y, w, false, top, bottom);
            } else {
                // Recipe: 3x3 grid, crafting table, arrow, framed result.
                y += text(g, bedrock("ofrenda.guide.recipe"), rx, y, w, false, top, bottom) + 2;
                blit(g, "grid9", rx + 2, y + 1, 54, 54, 54, 54);
                JsonArray grid = p.getAsJsonArray("grid");
                // Reads exactly nine cells in row-major order, and JSON null cells are left empty;
                // for example, k = 5 is column 2, row 1, at 18 px spacing.
                for (int k = 0; k < 9; k++) {
                    JsonElement c = grid.get(k);
                    if (!c.isJsonNull())
                        g.renderItem(stack(c.getAsString()), rx + 3 + 18 * (k % 3), y + 2 + 18 * (k / 3));
                }
                g.renderItem(stack("minecraft:crafting_table"), rx + 63, y + 5);
                blit(g, "arrow", rx + 62, y + 24, 18, 11, 18, 11);
                blit(g, "result", rx + 86, y + 14, 28, 28, 28, 28);
                renderBig(g, stack("nochedeanimas:" + piece), rx + 90, y + 18, 20);
                // A result count is shown only when it is above one.
                int count = p.get("count").getAsInt();
                if (count > 1) {
                    String s = "x" + count;
                    // x = rx+100 is the centre of the 28 px result box at rx+86.
                    g.drawString(font, s, rx + 100 - font.width(s) / 2, y + 44, INK, false);
                }
                // 57 px covers the 54 px grid plus the space under it for the count.
                y += 57;
                if (Spec.bool(p, "shapeless", false))
                    y += text(g, bedrock("ofrenda.guide.shapeless"), rx, y, w, false, top, bottom);
                y += 3;

                // Ingredients list: icon, name, "x3" right-aligned in dark gray.
                for (JsonElement e : p.getAsJsonArray("ings")) {
                    // Each ingredient is a two-element array: [item id, count].
                    JsonArray a = e.getAsJsonArray();
                    ItemStack st = stack(a.get(0).getAsString());
                    renderBig(g, st, rx + 1, y + 1, 14);
                    String countText = "x" + a.get(1).getAsInt();
                    // Only the first wrapped line is drawn, so long names are cut to w - 44
                    // pixels, leaving room for the count.
                    var name = font.split(st.getHoverName(), w - 44);
                    if (!name.isEmpty())
                        g.drawString(font, name.get(0), rx + 18, y + 4, INK, false);
                    // §8 recolours the count dark gray over INK; the width is measured without the
                    // code, which has no width, to right-align it at rx+w-2.
                    g.drawString(font, "§8" + countText, rx + w - 2 - font.width(countText), y + 4, INK, false);
                    y += 16;
                }
            }
        }
        g.disableScissor();
        // 8 px of bottom padding is added to the measured height.
        rightContent = (y + (int) rightScroll) - top + 8;
        scrollBar(g, x0 + RX + RW - 4, top, bottom, rightScroll, rightContent);
    }

    /** Render an item at a wanted pixel size (GUI items are 16px, then scaled). */
    private void renderBig(GuiGraphics g, ItemStack st, int x, int y, int size) {
        // Empty stacks draw nothing, and the pose is not pushed.
        if (st.isEmpty()) return;
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        // GUI items are 16 px, so for example size 28 scales by 1.75.
        g.pose().scale(size / 16f, size / 16f, 1f);
        g.renderItem(st, 0, 0);
        g.pose().popPose();
    }

    // ----- interaction ----------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Converts to the unscaled layout space as draw does, but unrounded.
        double mx = mouseX / scale, my = mouseY / scale;
        if (mx >= x0 + BOOK_W - 34 && mx < x0 + BOOK_W - 18 && my >= y0 - 6 && my < y0 + 10) {
            onClose();
            return true;
        }
        for (int i = 0; i < tabs.size(); i++) {
            // Uses the same tab geometry as drawLeft.
            int tx = x0 + LX + 2 + TAB * (i % 6), ty = y0 + LY + 22 * (i / 6);
            if (mx >= tx && mx < tx + TAB && my >= ty && my < ty + TAB) {
                // Switching tabs resets the list scroll but keeps the selected piece; clicking the
                // current tab is consumed without a sound.
                if (tab != i) { tab = i; leftScroll = 0; click(); }
                return true;
            }
        }
        for (int i = 0; i < entryBoxes.size(); i++) {
            int[] b = entryBoxes.get(i);
            // Uses the boxes from the last frame; the b[3] > b[1] check ignores entries that were
            // entirely outside the viewport.
            if (b[3] > b[1] && mx >= b[0] && mx < b[2] && my >= b[1] && my < b[3]) {
                if (!entryIds.get(i).equals(piece)) { piece = entryIds.get(i); rightScroll = 0; click(); }
                return true;
            }
        }
        // Clicks outside the close mark, tabs and entries go to the base screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void click() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1f));
    }

    @Override
    protected boolean scrolled(double mouseX, double mouseY, double amount) {
        double mx = mouseX / scale;
        int step = 18;
        // Only x decides the column; the border at x0+160 lies in the gutter between the left page
        // end (150) and the right page start (171).
        if (mx < x0 + (LX + LW + 10)) {   // over the left column
            // 168 - 67 = 101: with a one-line title the list starts 67 px below the page top (46 +
            // 10 + 11).
            int view = 101;   // left list height below a one-line title
            // Clamps between 0 and content minus view; each notch moves 18 px, and a positive
            // amount scrolls toward the top.
            leftScroll = Math.max(0, Math.min(Math.max(0, leftContent - view), leftScroll - amount * step));
        } else {
            // The right page uses its full height RH, which matches the viewport in drawRight.
            rightScroll = Math.max(0, Math.min(Math.max(0, rightContent - RH), rightScroll - amount * step));
        }
        return true;
    }
}
