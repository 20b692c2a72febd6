// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import net.minecraft.world.level.Level;

/**
 * The public enum also keeps a map colour, a firework colour and a text colour for each dye. Only
 * these three fields exist here.
 */
public enum DyeColor {
    WHITE(0, "white", 0xF9FFFE),
    ORANGE(1, "orange", 0xF9801D),
    MAGENTA(2, "magenta", 0xC74EBD),
    LIGHT_BLUE(3, "light_blue", 0x3AB3DA),
    YELLOW(4, "yellow", 0xFED83D),
    LIME(5, "lime", 0x80C71F),
    PINK(6, "pink", 0xF38BAA),
    GRAY(7, "gray", 0x474F52),
    LIGHT_GRAY(8, "light_gray", 0x9D9D97),
    CYAN(9, "cyan", 0x169C9C),
    PURPLE(10, "purple", 0x8932B8),
    BLUE(11, "blue", 0x3C44AA),
    BROWN(12, "brown", 0x835432),
    GREEN(13, "green", 0x5E7C16),
    RED(14, "red", 0xB02E26),
    BLACK(15, "black", 0x1D1D21);

    private final int id;
    private final String name;
    private final int textureDiffuseColor;

    DyeColor(int id, String name, int color) {
        this.id = id;
        this.name = name;
        this.textureDiffuseColor = color;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSerializedName() {
        return name;
    }

    public int getTextureDiffuseColor() {
        return textureDiffuseColor;
    }

    public static DyeColor byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : WHITE;
    }

    public static DyeColor byName(String name, DyeColor fallback) {
        for (DyeColor c : values()) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return fallback;
    }

    /**
     * The colour two parents pass on: the dye whose colour is nearest the average of both (the host
     * looks this up through crafting recipes; the stand-in mixes the RGB values), or one of the two at random.
     */
    public static DyeColor getMixedColor(Level level, DyeColor a, DyeColor b) {
        if (a == b) {
            return a;
        }
        int r = (((a.textureDiffuseColor >> 16) & 0xFF) + ((b.textureDiffuseColor >> 16) & 0xFF)) / 2;
        int g = (((a.textureDiffuseColor >> 8) & 0xFF) + ((b.textureDiffuseColor >> 8) & 0xFF)) / 2;
        int bl = ((a.textureDiffuseColor & 0xFF) + (b.textureDiffuseColor & 0xFF)) / 2;
        DyeColor best = null;
        int bestDist = Integer.MAX_VALUE;
        for (DyeColor c : values()) {
            if (c == a || c == b) {
                continue;
            }
            int dr = ((c.textureDiffuseColor >> 16) & 0xFF) - r;
            int dg = ((c.textureDiffuseColor >> 8) & 0xFF) - g;
            int db = (c.textureDiffuseColor & 0xFF) - bl;
            int d = dr * dr + dg * dg + db * db;
            if (d < bestDist) {
                bestDist = d;
                best = c;
            }
        }
        // This nearness test stands in for the recipe lookup. A dye counts only when its squared
        // RGB distance is under 4800, about 40 per channel.
        if (best != null && bestDist < 40 * 40 * 3) {
            return best;
        }
        return level.getRandom().nextBoolean() ? a : b;
    }
}
