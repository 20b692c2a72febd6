// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * How long items burn in a furnace, in ticks: NeoForge's furnace_fuels data map (by item, else by item tag) first,
 * else vanilla's common fuels, by item and by item tag.
 */
public class FuelValues {
    private final Map<Item, Integer> byItem = new HashMap<>();
    private final Map<TagKey<Item>, Integer> byTag = new HashMap<>();

    /**
     * Only a few wooden fuels are listed, checked after the data map; vanilla's own table also
     * covers coal, charcoal, lava buckets and more.
     */
    public FuelValues() {
        byItem.put(Items.STICK, 100);
        byItem.put(Items.BAMBOO, 50);
        byTag.put(ItemTags.LOGS_THAT_BURN, 300);
        byTag.put(ItemTags.PLANKS, 300);
        byTag.put(ItemTags.WOODEN_SLABS, 150);
        byTag.put(ItemTags.WOODEN_STAIRS, 300);
        byTag.put(ItemTags.WOODEN_TRAPDOORS, 300);
        byTag.put(ItemTags.WOODEN_PRESSURE_PLATES, 300);
        byTag.put(ItemTags.WOODEN_FENCES, 300);
        byTag.put(ItemTags.FENCE_GATES, 300);
        byTag.put(ItemTags.WOODEN_DOORS, 200);
        byTag.put(ItemTags.WOODEN_BUTTONS, 100);
        byTag.put(ItemTags.SAPLINGS, 100);
    }

    public boolean isFuel(ItemStack stack) {
        return burnDuration(stack) > 0;
    }

    public int burnDuration(ItemStack stack) {
        if (stack.isEmpty()) return 0;
        var fuel = stack.getItemHolder().getData(net.neoforged.neoforge.registries.datamaps.builtin.NeoForgeDataMaps.FURNACE_FUELS);
        if (fuel != null) return fuel.burnTime();
        Integer t = byItem.get(stack.getItem());
        if (t != null) return t;
        for (Map.Entry<TagKey<Item>, Integer> e : byTag.entrySet()) {
            if (stack.is(e.getKey())) return e.getValue();
        }
        return 0;
    }
}
