// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.gui.screens;

/** A full-window overlay such as the loading screen (none in the stand-in). */
public abstract class Overlay {
}
