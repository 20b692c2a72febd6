// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A styled run of text (the stand-in keeps the plain text and its style). */
public interface FormattedCharSequence {
    /**
     * Minecraft's interface has no such accessor.
     */
    String text();

    Style style();

    static FormattedCharSequence forward(String text, Style style) {
        return new Plain(text, style);
    }

    record Plain(String text, Style style) implements FormattedCharSequence {
    }
}
