// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft;

/**
 * Holds only eight of vanilla's formatting codes.
 */
public enum ChatFormatting {
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    BOLD('l', null),
    ITALIC('o', null),
    UNDERLINE('n', null),
    RESET('r', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }

    public boolean isColor() {
        return color != null;
    }

    public char getChar() {
        return code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
