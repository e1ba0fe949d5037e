package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for Minecraft's MutableComponent: contents, a style and appended siblings. */
public class MutableComponent implements Component {
    /**
     * Matches only %s and %n$s, so a %% stays as two percent signs, where Minecraft prints one.
     */
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");

    record Contents(String text, String key, Object[] args) {
        static Contents literal(String text) { return new Contents(text, null, new Object[0]); }
        static Contents translatable(String key, Object[] args) { return new Contents(null, key, args); }
    }

    private final Contents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Contents contents) {
        this.contents = contents;
    }

    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent withStyle(Style s) { style = s; return this; }
    public MutableComponent withStyle(ChatFormatting f) { style = style.applyFormat(f); return this; }

    @Override public Style getStyle() { return style; }
    @Override public String key() { return contents.key(); }
    public Object[] args() { return contents.args(); }

    /** The own text: the literal, or the translation with %s / %n$s filled from the arguments. */
    private String ownText() {
        if (contents.key() == null) return contents.text();
        String pattern = Language.getInstance().getOrDefault(contents.key(), contents.key());
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object a = i < contents.args().length ? contents.args()[i] : "";
            // A Component argument is flattened to plain text, losing its own style, whereas
            // Minecraft keeps it as a styled part.
            m.appendReplacement(out, Matcher.quoteReplacement(a instanceof Component c ? c.getString() : String.valueOf(a)));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style s = style.applyTo(parent);
        Optional<T> r = consumer.accept(s, ownText());
        if (r.isPresent()) return r;
        for (Component c : siblings) {
            r = c.visit(consumer, s);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override public String toString() { return getString(); }
}
