// Stand-in for Minecraft's Component: chat text, literal or translated (no language files: a translation shows its fallback or key, then its arguments).
package net.minecraft.network.chat;

public interface Component {
    String getString();

    /** A new component with the same text, to be styled without changing this one. */
    default MutableComponent copy() { return new MutableComponent(getString()); }

    static MutableComponent literal(String text) { return new MutableComponent(text); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key + arguments(args)); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent((fallback == null ? key : fallback) + arguments(args));
    }
    static MutableComponent empty() { return new MutableComponent(""); }

    private static String arguments(Object... args) {
        if (args.length == 0) return "";
        StringBuilder sb = new StringBuilder(" [");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return sb.append(']').toString();
    }
}
