package net.minecraft.network.chat;

import java.util.Optional;

/** Stand-in for Minecraft's FormattedText: text that can be walked segment by segment with its style. */
public interface FormattedText {
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }

    /** The plain text, without styles. */
    default String getString() {
        StringBuilder b = new StringBuilder();
        visit((s, t) -> { b.append(t); return Optional.empty(); }, Style.EMPTY);
        return b.toString();
    }
}
