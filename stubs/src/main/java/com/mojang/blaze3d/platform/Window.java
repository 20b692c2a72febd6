// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package com.mojang.blaze3d.platform;

/** The game window; the stand-in opens none, so its handle is 0 (no GLFW window). */
public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public long handle() {
        return 0L;
    }

    /** GUI scale 1: the scaled size is the window size. */
    public int getGuiScaledWidth() {
        return width;
    }

    public int getGuiScaledHeight() {
        return height;
    }
}
