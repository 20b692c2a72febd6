// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.enchantment;

/** How well an item takes enchantments at the table (0 = not at all). */
public record Enchantable(int value) {
}
