// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common.enums;

/** Which way a bubble column above a block pushes. */
public enum BubbleColumnDirection {
    UPWARD,
    DOWNWARD,
    NONE
}
