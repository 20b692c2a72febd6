package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * The armor materials of ModGear's sets. Each one takes the numbers of one vanilla material
 * (durability, defense, enchantability, equip sound, toughness and knockback resistance), as
 * GearGameTests checks, with its own repair tag and equipment asset.
 */
public final class ModArmorMaterials {

    /** Leather's numbers; repaired with leather, like leather armor. */
    public static final ArmorMaterial FUR = like(ArmorMaterials.LEATHER, ItemTags.REPAIRS_LEATHER_ARMOR, "fur");
    /** Copper's numbers. */
    public static final ArmorMaterial BONE = like(ArmorMaterials.COPPER, repairs("bone"), "bone");
    /** Chainmail's numbers. */
    public static final ArmorMaterial TOOTH_MAIL = like(ArmorMaterials.CHAINMAIL, repairs("tooth_mail"), "tooth_mail");
    /** Iron's numbers. */
    public static final ArmorMaterial VOLCANIC_GLASS = like(ArmorMaterials.IRON, repairs("volcanic_glass"), "volcanic_glass");
    /** Gold's numbers. */
    public static final ArmorMaterial SHAMAN = like(ArmorMaterials.GOLD, repairs("shaman"), "shaman");
    /** Diamond's numbers; repaired with mammoth ivory. */
    public static final ArmorMaterial IVORY_HIDE = like(ArmorMaterials.DIAMOND, repairs("ivory_hide"), "ivory_hide");

    /** The items in primitivecraft:repairs_NAME_armor repair that set; the contents come from data. */
    private static TagKey<Item> repairs(String name) {
        // For example, repairs("bone") gives primitivecraft:repairs_bone_armor. An empty tag
        // leaves the set unrepairable.
        return TagKey.create(Registries.ITEM, PrimitiveCraft.id("repairs_" + name + "_armor"));
    }

    /**
     * Copies the vanilla material's six numbers in record order; only the repair tag and the asset
     * differ. The asset key is primitivecraft:NAME under the equipment asset root, for example
     * primitivecraft:fur.
     */
    private static ArmorMaterial like(ArmorMaterial vanilla, TagKey<Item> repair, String asset) {
        return new ArmorMaterial(
                vanilla.durability(),
                vanilla.defense(),
                vanilla.enchantmentValue(),
                vanilla.equipSound(),
                vanilla.toughness(),
                vanilla.knockbackResistance(),
                repair,
                ResourceKey.create(EquipmentAssets.ROOT_ID, PrimitiveCraft.id(asset)));
    }

    private ModArmorMaterials() {
    }
}
