// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.item.equipment;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** The vanilla armor tiers (defense in order boots, leggings, chestplate, helmet, body). */
public final class ArmorMaterials {
    public static final ArmorMaterial LEATHER = material(5, 1, 2, 3, 1, 3, 15, SoundEvents.ARMOR_EQUIP_LEATHER, 0.0F, 0.0F, "repairs_leather_armor", "leather");
    public static final ArmorMaterial COPPER = material(11, 1, 3, 4, 2, 4, 8, SoundEvents.ARMOR_EQUIP_COPPER, 0.0F, 0.0F, "repairs_copper_armor", "copper");
    public static final ArmorMaterial CHAINMAIL = material(15, 1, 4, 5, 2, 4, 12, SoundEvents.ARMOR_EQUIP_CHAIN, 0.0F, 0.0F, "repairs_chain_armor", "chainmail");
    public static final ArmorMaterial IRON = material(15, 2, 5, 6, 2, 5, 9, SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F, "repairs_iron_armor", "iron");
    public static final ArmorMaterial GOLD = material(7, 1, 3, 5, 2, 7, 25, SoundEvents.ARMOR_EQUIP_GOLD, 0.0F, 0.0F, "repairs_gold_armor", "gold");
    public static final ArmorMaterial DIAMOND = material(33, 3, 6, 8, 3, 11, 10, SoundEvents.ARMOR_EQUIP_DIAMOND, 2.0F, 0.0F, "repairs_diamond_armor", "diamond");
    public static final ArmorMaterial TURTLE_SCUTE = material(25, 2, 5, 6, 2, 5, 9, SoundEvents.ARMOR_EQUIP_TURTLE, 0.0F, 0.0F, "repairs_turtle_helmet", "turtle_scute");
    public static final ArmorMaterial NETHERITE = material(37, 3, 6, 8, 3, 19, 15, SoundEvents.ARMOR_EQUIP_NETHERITE, 3.0F, 0.1F, "repairs_netherite_armor", "netherite");
    public static final ArmorMaterial ARMADILLO_SCUTE = material(4, 3, 6, 8, 3, 11, 10, SoundEvents.ARMOR_EQUIP_WOLF, 0.0F, 0.0F, "repairs_wolf_armor", "armadillo_scute");

    private ArmorMaterials() {
    }

    private static ArmorMaterial material(int durability, int boots, int leggings, int chest, int helmet, int body, int enchantment,
            Holder<SoundEvent> sound, float toughness, float knockback, String repairTag, String asset) {
        Map<ArmorType, Integer> defense = new EnumMap<>(ArmorType.class);
        defense.put(ArmorType.BOOTS, boots);
        defense.put(ArmorType.LEGGINGS, leggings);
        defense.put(ArmorType.CHESTPLATE, chest);
        defense.put(ArmorType.HELMET, helmet);
        defense.put(ArmorType.BODY, body);
        return new ArmorMaterial(durability, Map.copyOf(defense), enchantment, sound, toughness, knockback,
                TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(repairTag)), EquipmentAssets.key(asset));
    }
}
