package net.minecraft.network.chat;

/** Stand-in for Minecraft's Component: chat text, literal or translated, with a style. */
public interface Component extends FormattedText {
    Style getStyle();

    static MutableComponent literal(String text) {
        return new MutableComponent(MutableComponent.Contents.literal(text));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(MutableComponent.Contents.translatable(key, args));
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The translation key, or null for literal text. */
    String key();
}
