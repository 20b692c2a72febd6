// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.npc;

/** Marks villager-like entities. */
public interface Npc {
}
