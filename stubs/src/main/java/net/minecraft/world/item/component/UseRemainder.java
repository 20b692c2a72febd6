// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.component;

import net.minecraft.world.item.ItemStackTemplate;

/** What is left in hand after an item is used up. */
public record UseRemainder(ItemStackTemplate convertInto) {
}
