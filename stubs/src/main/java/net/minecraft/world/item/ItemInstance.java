// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;

/** Something that names an item type (a stack or a stack template). */
public interface ItemInstance {
    Holder<Item> typeHolder();

    default boolean is(TagKey<Item> tag) {
        return typeHolder().is(tag);
    }
}
