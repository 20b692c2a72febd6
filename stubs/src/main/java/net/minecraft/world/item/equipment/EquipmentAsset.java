// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.equipment;

/** The look of worn equipment (rendering is not rebuilt; only its key matters). */
public interface EquipmentAsset {
}
