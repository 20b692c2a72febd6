// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * An enchantment (data-driven in the host): the items that take it, its top level, and its effect components
 * (for effects the stand-in reads, e.g. TRIDENT_SOUND: a value list indexed by level).
 */
public record Enchantment(String descriptionKey, TagKey<Item> supportedItems, int maxLevel, int anvilCost,
        Map<DataComponentType<?>, Object> effects) {

    public boolean isSupportedItem(ItemStack stack) {
        return stack.is(supportedItems);
    }
}
