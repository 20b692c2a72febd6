// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** How long items burn in a furnace, in ticks (vanilla's common fuels, by item and by item tag). */
public class FuelValues {
    private final Map<Item, Integer> byItem = new HashMap<>();
    private final Map<TagKey<Item>, Integer> byTag = new HashMap<>();

    public FuelValues() {
        byItem.put(Items.STICK, 100);
        byItem.put(Items.BAMBOO, 50);
        byTag.put(ItemTags.LOGS_THAT_BURN, 300);
        byTag.put(ItemTags.PLANKS, 300);
        byTag.put(ItemTags.WOODEN_SLABS, 150);
        byTag.put(ItemTags.SAPLINGS, 100);
    }

    public boolean isFuel(ItemStack stack) {
        return burnDuration(stack) > 0;
    }

    public int burnDuration(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        Integer t = byItem.get(stack.getItem());
        if (t != null) return t;
        for (Map.Entry<TagKey<Item>, Integer> e : byTag.entrySet()) {
            if (stack.is(e.getKey())) return e.getValue();
        }
        return 0;
    }
}
