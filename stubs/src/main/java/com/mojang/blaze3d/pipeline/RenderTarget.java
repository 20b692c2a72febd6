// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package com.mojang.blaze3d.pipeline;

/** A frame buffer's size (nothing is drawn into it in the stand-in). */
public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
