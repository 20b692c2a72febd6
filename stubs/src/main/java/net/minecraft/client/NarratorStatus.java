// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client;

/**
 * The game also has CHAT and SYSTEM.
 */
public enum NarratorStatus {
    OFF,
    ALL
}
