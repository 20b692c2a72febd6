// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.util;

/** Packed 0xAARRGGBB colours. */
public final class ARGB {
    private ARGB() {
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    /** The RGB with the alpha (0..1). */
    public static int color(float alpha, int rgb) {
        return as8Bit(alpha) << 24 | rgb & 0xFFFFFF;
    }

    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        return color(as8Bit(alpha), as8Bit(red), as8Bit(green), as8Bit(blue));
    }

    public static int white(float alpha) {
        return color(alpha, 0xFFFFFF);
    }

    public static int as8Bit(float v) {
        return Mth.floor(Mth.clamp(v, 0.0F, 1.0F) * 255.0F);
    }

    public static int alpha(int color) {
        return color >>> 24;
    }

    public static int red(int color) {
        return color >> 16 & 0xFF;
    }

    public static int green(int color) {
        return color >> 8 & 0xFF;
    }

    public static int blue(int color) {
        return color & 0xFF;
    }
}
