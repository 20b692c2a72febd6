// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.enchantment;

import java.util.Optional;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The items that repair an item on an anvil: one item, or the items of a tag. */
public record Repairable(Optional<Item> item, Optional<TagKey<Item>> tag) {
    public static Repairable of(Item item) {
        return new Repairable(Optional.of(item), Optional.empty());
    }

    public static Repairable of(TagKey<Item> tag) {
        return new Repairable(Optional.empty(), Optional.of(tag));
    }

    public boolean isValidRepairItem(ItemStack stack) {
        return item.map(stack::is).orElse(false) || tag.map(stack::is).orElse(false);
    }
}
