// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.input;

/** A mouse click at a GUI position, with the button pressed (0 left, 1 right, 2 middle). */
public record MouseButtonEvent(double x, double y, int button) {
}
