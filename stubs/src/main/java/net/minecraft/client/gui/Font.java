// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Text measuring with a fixed-width font: 6 pixels a character (5 wide plus 1 spacing), 9 a line. */
public class Font {
    public final int lineHeight = 9;
    private static final int CHAR_WIDTH = 6;
    /** The text of the lines this font made, so they can be measured. */
    private final Map<FormattedCharSequence, String> lines = new WeakHashMap<>();

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        // A sequence not made by split measures 0 here; the game's font measures any sequence.
        return width(lines.getOrDefault(text, ""));
    }

    /** Word-wraps the text into lines no wider than maxWidth (a word longer than a line is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        out.add(line(line.toString()));
                        line.setLength(0);
                    }
                    out.add(line(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    out.add(line(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            out.add(line(line.toString()));
        }
        return out;
    }

    private FormattedCharSequence line(String text) {
        FormattedCharSequence seq = FormattedCharSequence.forward(text, Style.EMPTY);
        lines.put(seq, text);
        return seq;
    }
}
