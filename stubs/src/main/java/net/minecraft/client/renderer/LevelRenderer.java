// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer;

/** Draws the world's block sections; there are none to draw without a client world. */
public class LevelRenderer {
    public int countRenderedSections() {
        return 0;
    }

    public boolean hasRenderedAllSections() {
        return true;
    }
}
