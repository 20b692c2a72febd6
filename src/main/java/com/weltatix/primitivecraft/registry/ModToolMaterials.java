package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;

/**
 * The tool materials of ModItems' tool sets. Each one takes the numbers of one vanilla tier
 * (harvest level, durability, mining speed, damage bonus and enchantability), as
 * ArsenalGameTests checks, with its own repair items.
 */
public final class ModToolMaterials {

    /** Wood's tier; repaired with planks, like wooden tools. */
    public static final ToolMaterial FIRE_HARDENED = like(ToolMaterial.WOOD, ItemTags.WOODEN_TOOL_MATERIALS);
    /** Stone's tier; repaired with flint. */
    public static final ToolMaterial FLINT = like(ToolMaterial.STONE, repairs("flint"));
    /** Copper's tier; repaired with bone. */
    public static final ToolMaterial BONE = like(ToolMaterial.COPPER, repairs("bone"));
    /** Iron's tier; repaired with volcanic glass shards. */
    public static final ToolMaterial VOLCANIC_GLASS = like(ToolMaterial.IRON, repairs("volcanic_glass"));
    /** Diamond's tier; repaired with mammoth ivory. */
    public static final ToolMaterial MAMMOTH_IVORY = like(ToolMaterial.DIAMOND, repairs("mammoth_ivory"));

    /** The items in primitivecraft:NAME_tool_materials repair that set; the contents come from data. */
    private static TagKey<Item> repairs(String name) {
        // For example, repairs("flint") gives primitivecraft:flint_tool_materials. This pattern
        // differs from the armor tags' repairs_NAME_armor.
        return TagKey.create(Registries.ITEM, PrimitiveCraft.id(name + "_tool_materials"));
    }

    /**
     * Copies the vanilla tier's incorrect-for-drops block tag and its four numbers. A flint tool
     * therefore mines and lasts as a stone one does, and only the repair tag differs.
     */
    private static ToolMaterial like(ToolMaterial vanilla, TagKey<Item> repair) {
        return new ToolMaterial(
                vanilla.incorrectBlocksForDrops(),
                vanilla.durability(),
                vanilla.speed(),
                vanilla.attackDamageBonus(),
                vanilla.enchantmentValue(),
                repair);
    }

    private ModToolMaterials() {
    }
}
