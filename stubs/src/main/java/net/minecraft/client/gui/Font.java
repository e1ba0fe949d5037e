package net.minecraft.client.gui;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Stand-in for Minecraft's Font: every glyph is 6 pixels wide and a line 9 high. § codes in text
 * set the style of what follows (a colour starts afresh, §r goes back to the text's own style) and
 * take no width; a line feed takes none either and starts a new line in {@link #split}.
 */
public class Font {
    private static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    private record Glyph(int codepoint, Style style) {}

    public int width(String text) { return width(formatted(text)); }

    public int width(FormattedText text) { return width(sequence(glyphs(text))); }

    public int width(FormattedCharSequence text) {
        int[] n = {0};
        text.accept((i, style, cp) -> {
            if (cp != '\n') n[0]++;
            return true;
        });
        return n[0] * GLYPH_WIDTH;
    }

    /**
     * Wraps the text into lines no wider than {@code maxWidth}, breaking at the last space that
     * fits (the space is dropped) or, in a word too long for a line, before the glyph that
     * overflows. Styles are kept. Empty text gives no lines.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<Glyph> line = new ArrayList<>();
        int lastSpace = -1;
        boolean wrapped = false;
        for (Glyph g : glyphs(text)) {
            if (g.codepoint == '\n') {
                lines.add(sequence(line));
                line = new ArrayList<>();
                lastSpace = -1;
                wrapped = false;
                continue;
            }
            if (wrapped && line.isEmpty() && g.codepoint == ' ') continue;
            line.add(g);
            if (g.codepoint == ' ') lastSpace = line.size() - 1;
            if (line.size() * GLYPH_WIDTH <= maxWidth || line.size() == 1) continue;
            wrapped = true;
            if (g.codepoint == ' ') {
                line.remove(line.size() - 1);
                lines.add(sequence(line));
                line = new ArrayList<>();
            } else if (lastSpace > 0) {
                lines.add(sequence(line.subList(0, lastSpace)));
                line = new ArrayList<>(line.subList(lastSpace + 1, line.size()));
            } else {
                line.remove(line.size() - 1);
                lines.add(sequence(line));
                line = new ArrayList<>(List.of(g));
            }
            lastSpace = -1;
        }
        if (!line.isEmpty()) lines.add(sequence(line));
        return lines;
    }

    /** A string with § codes, as styled characters. */
    static FormattedCharSequence formatted(String text) {
        List<Glyph> out = new ArrayList<>();
        decompose(text, Style.EMPTY, out);
        return sequence(out);
    }

    private static List<Glyph> glyphs(FormattedText text) {
        List<Glyph> out = new ArrayList<>();
        text.visit((style, s) -> {
            decompose(s, style, out);
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    private static void decompose(String s, Style base, List<Glyph> out) {
        Style style = base;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            if (cp != '§') {
                out.add(new Glyph(cp, style));
            } else if (i < s.length()) {
                ChatFormatting f = ChatFormatting.getByCode(s.charAt(i++));
                if (f == ChatFormatting.RESET) style = base;
                else if (f != null) style = f.isColor() ? Style.EMPTY.withColor(f) : style.applyFormat(f);
            }
        }
    }

    private static FormattedCharSequence sequence(List<Glyph> glyphs) {
        List<Glyph> copy = List.copyOf(glyphs);
        return sink -> {
            for (int i = 0; i < copy.size(); i++)
                if (!sink.accept(i, copy.get(i).style, copy.get(i).codepoint)) return false;
            return true;
        };
    }
}
