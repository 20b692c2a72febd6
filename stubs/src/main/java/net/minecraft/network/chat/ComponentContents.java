// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text of these contents alone. */
    String text();
}
