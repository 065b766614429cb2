// Stand-in for Minecraft's Component: chat text, literal or translated (no language files: a translation shows its fallback or key).
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(fallback == null ? key : fallback);
    }
}
