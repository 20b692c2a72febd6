// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The vanilla data component types the code uses, registered with their ids (values are kept in memory, not saved). */
public final class DataComponents {
    private DataComponents() {
    }

    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    public static final DataComponentType<net.minecraft.world.item.Rarity> RARITY = register("rarity");
    public static final DataComponentType<net.minecraft.network.chat.Component> ITEM_NAME = register("item_name");
    public static final DataComponentType<net.minecraft.network.chat.Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<net.minecraft.world.food.FoodProperties> FOOD = register("food");
    public static final DataComponentType<net.minecraft.world.item.component.Consumable> CONSUMABLE = register("consumable");
    public static final DataComponentType<net.minecraft.world.item.component.UseRemainder> USE_REMAINDER = register("use_remainder");
    public static final DataComponentType<net.minecraft.world.item.component.UseCooldown> USE_COOLDOWN = register("use_cooldown");
    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> ENCHANTMENTS = register("enchantments");
    public static final DataComponentType<net.minecraft.world.item.enchantment.Enchantable> ENCHANTABLE = register("enchantable");
    public static final DataComponentType<net.minecraft.world.item.enchantment.Repairable> REPAIRABLE = register("repairable");
    public static final DataComponentType<net.minecraft.world.item.equipment.Equippable> EQUIPPABLE = register("equippable");
    public static final DataComponentType<net.minecraft.world.item.component.Tool> TOOL = register("tool");
    public static final DataComponentType<net.minecraft.world.item.component.Weapon> WEAPON = register("weapon");
    public static final DataComponentType<net.minecraft.world.item.component.KineticWeapon> KINETIC_WEAPON = register("kinetic_weapon");
    public static final DataComponentType<net.minecraft.world.item.component.ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers");
    public static final DataComponentType<net.minecraft.world.item.component.ChargedProjectiles> CHARGED_PROJECTILES = register("charged_projectiles");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override");
    public static final DataComponentType<net.minecraft.world.item.component.DamageResistant> DAMAGE_RESISTANT = register("damage_resistant");
    public static final DataComponentType<net.minecraft.world.item.component.BlocksAttacks> BLOCKS_ATTACKS = register("blocks_attacks");
    public static final DataComponentType<net.minecraft.world.item.alchemy.PotionContents> POTION_CONTENTS = register("potion_contents");
    public static final DataComponentType<net.minecraft.world.item.component.BlockItemStateProperties> BLOCK_STATE = register("block_state");
    public static final DataComponentType<net.minecraft.world.item.component.CustomData> BUCKET_ENTITY_DATA = register("bucket_entity_data");
    public static final DataComponentType<net.minecraft.world.item.component.CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<net.minecraft.world.item.DyeColor> WOLF_COLLAR = register("wolf_collar");
    public static final DataComponentType<net.minecraft.world.item.DyeColor> SHEEP_COLOR = register("sheep_color");
    public static final DataComponentType<net.minecraft.world.item.component.TooltipDisplay> TOOLTIP_DISPLAY = register("tooltip_display");
    public static final DataComponentType<net.minecraft.util.Unit> INTANGIBLE_PROJECTILE = register("intangible_projectile");
    public static final DataComponentType<net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent>> BREAK_SOUND = register("break_sound");
    public static final DataComponentType<net.minecraft.world.level.block.entity.BannerPatternLayers> BANNER_PATTERNS = register("banner_patterns");

    /**
     * Each type here is made with no codec and no stream codec, so codec() and streamCodec() give
     * null and isTransient() is true for all of them. In Minecraft, vanilla types such as
     * max_stack_size, damage or custom_name are built with codecs and are saved and synced.
     */
    private static <T> DataComponentType<T> register(String id) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, new DataComponentType<T>());
    }
}
