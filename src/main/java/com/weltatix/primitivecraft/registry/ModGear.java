/*
 * Queues the mod's gear into three deferred registers under the "primitivecraft" namespace: items,
 * entity types and global loot modifier codecs. The static field initialisers fill the registers,
 * and the ArmorSet factory builds four pieces per material. Calling register first triggers class
 * initialisation, so every entry is queued before the registers are attached to the mod bus.
 * register also hooks the creative-tab listener, which reads armorSets and a fixed item list, and
 * a recipe listener on the game bus.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.ThrownHarpoon;
import com.weltatix.primitivecraft.event.ClosedRecipes;
import com.weltatix.primitivecraft.item.BoneHarpoonItem;
import com.weltatix.primitivecraft.item.FurBootsItem;
import com.weltatix.primitivecraft.item.SlingShotItem;
import com.weltatix.primitivecraft.loot.GearSwapModifier;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registers the mod's gear: the armour sets, the hide shield, the bone harpoon
 * and its thrown entity, the sling ammunition, the bone-hook rod, the primitive
 * tools (flint shears, fire drill, feather brush) and the gear-swap loot
 * modifier.
 */
public final class ModGear {

    /**
     * Must stay above every field that registers an item, because static initialisers run in
     * textual order; moved below FUR, it would still be null when ArmorSet.register ran, and class
     * loading would fail with a NullPointerException.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    /**
     * Holds only the thrown harpoon entity type.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    /**
     * Entries here are codecs rather than modifier instances; a data-driven loot modifier whose
     * type names a registered codec is decoded through it.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "primitivecraft");

    /** Items tagged as sling ammunition. */
    public static final TagKey<Item> SLING_AMMO =
            TagKey.create(Registries.ITEM, PrimitiveCraft.id("sling_ammo"));

    // -------------------------------------------------------------------------
    // Armor sets
    // -------------------------------------------------------------------------

    /**
     * One material, four pieces. {@code humanoidArmor} supplies the armour
     * properties of each piece from the material.
     */
    public record ArmorSet(
            DeferredItem<Item> helmet,
            DeferredItem<Item> chestplate,
            DeferredItem<Item> leggings,
            DeferredItem<Item> boots
    ) {
        /**
         * The fixed helmet, chestplate, leggings, boots order is the order the pieces appear in
         * the creative tab.
         */
        public List<DeferredItem<Item>> all() {
            return List.of(helmet, chestplate, leggings, boots);
        }

        /**
         * Registers one set. {@code extra} layers per-set properties (a rarity,
         * say) onto every piece; {@code furBoots} registers the boots as a
         * {@link FurBootsItem}.
         */
        static ArmorSet register(String name, ArmorMaterial material,
                UnaryOperator<Item.Properties> extra, boolean furBoots) {
            // Ids are the set name plus a slot suffix, so "fur" gives fur_helmet, fur_chestplate,
            // fur_leggings and fur_boots. extra runs after humanoidArmor, so it adds to the armour
            // properties rather than replacing them. furBoots changes only the boots' item class,
            // and both branches get the same properties.
            return new ArmorSet(
                    ITEMS.registerSimpleItem(name + "_helmet", p ->
                            extra.apply(p.humanoidArmor(material, ArmorType.HELMET))),
                    ITEMS.registerSimpleItem(name + "_chestplate", p ->
                            extra.apply(p.humanoidArmor(material, ArmorType.CHESTPLATE))),
                    ITEMS.registerSimpleItem(name + "_leggings", p ->
                            extra.apply(p.humanoidArmor(material, ArmorType.LEGGINGS))),
                    furBoots
                            ? ITEMS.registerItem(name + "_boots", FurBootsItem::new, p ->
                                    extra.apply(p.humanoidArmor(material, ArmorType.BOOTS)))
                            : ITEMS.registerSimpleItem(name + "_boots", p ->
                                    extra.apply(p.humanoidArmor(material, ArmorType.BOOTS)))
            );
        }
    }

    /**
     * The only set built with furBoots true, so fur_boots is a FurBootsItem; the identity operator
     * adds nothing to any piece.
     */
    public static final ArmorSet FUR =
            ArmorSet.register("fur", ModArmorMaterials.FUR, p -> p, true);

    /**
     * Item ids take the "bone" prefix passed here, such as bone_helmet, not the field name.
     */
    public static final ArmorSet BONE_ARMOR =
            ArmorSet.register("bone", ModArmorMaterials.BONE, p -> p, false);

    /** Every piece is uncommon. */
    public static final ArmorSet TOOTH_MAIL =
            ArmorSet.register("tooth_mail", ModArmorMaterials.TOOTH_MAIL,
                    p -> p.rarity(Rarity.UNCOMMON), false);

    /**
     * Ids use the "volcanic_glass" prefix, such as volcanic_glass_boots; plain boots and no extra
     * properties.
     */
    public static final ArmorSet VOLCANIC_GLASS_ARMOR =
            ArmorSet.register("volcanic_glass", ModArmorMaterials.VOLCANIC_GLASS, p -> p, false);

    /**
     * Plain set: identity operator and ordinary boots.
     */
    public static final ArmorSet SHAMAN =
            ArmorSet.register("shaman", ModArmorMaterials.SHAMAN, p -> p, false);

    /**
     * Plain set, with ids such as ivory_hide_chestplate.
     */
    public static final ArmorSet IVORY_HIDE =
            ArmorSet.register("ivory_hide", ModArmorMaterials.IVORY_HIDE, p -> p, false);

    // -------------------------------------------------------------------------
    // Hide shield
    //
    // Blocks 90% of damage within a 90 degree arc; hits below 3 damage do not
    // wear it down. Repairable with wooden tool materials.
    // -------------------------------------------------------------------------

    public static final DeferredItem<net.minecraft.world.item.ShieldItem> HIDE_SHIELD =
            ITEMS.registerItem("hide_shield", net.minecraft.world.item.ShieldItem::new,
                    p -> p.durability(336)
                            .component(DataComponents.BANNER_PATTERNS,
                                    net.minecraft.world.level.block.entity.BannerPatternLayers.EMPTY)
                            .repairable(ItemTags.WOODEN_TOOL_MATERIALS)
                            .equippableUnswappable(EquipmentSlot.OFFHAND)
                            .delayedComponent(DataComponents.BLOCKS_ATTACKS,
                                    ctx -> new BlocksAttacks(
                                            0.25F,    // delay in seconds before blocking starts
                                            1.0F,     // scale of the disable cooldown
                                            List.of(new BlocksAttacks.DamageReduction(
                                                    90.0F, Optional.empty(), 0.0F, 1.0F)),
                                            new BlocksAttacks.ItemDamageFunction(3.0F, 1.0F, 1.0F),
                                            Optional.of(ctx.getOrThrow(DamageTypeTags.BYPASSES_SHIELD)),
                                            Optional.of(SoundEvents.SHIELD_BLOCK),
                                            Optional.of(SoundEvents.SHIELD_BREAK)))
                            .component(DataComponents.BREAK_SOUND, SoundEvents.SHIELD_BREAK));

    // -------------------------------------------------------------------------
    // Bone harpoon
    // -------------------------------------------------------------------------

    public static final DeferredItem<BoneHarpoonItem> BONE_HARPOON =
            ITEMS.registerItem("bone_harpoon", BoneHarpoonItem::new, p -> p
                    .rarity(Rarity.RARE)
                    .durability(250)
                    .attributes(TridentItem.createAttributes())
                    .component(DataComponents.TOOL, TridentItem.createToolProperties())
                    .enchantable(1)
                    .component(DataComponents.WEAPON, new net.minecraft.world.item.component.Weapon(1)));

    /**
     * Shares the path "bone_harpoon" with the item, which is allowed because entity types and
     * items are separate registries. noLootTable gives the entity no loot table. The hitbox is
     * half a block on each side. Clients within 4 chunks track it, and position updates are sent
     * every 20 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownHarpoon>> THROWN_HARPOON =
            ENTITIES.registerEntityType("bone_harpoon", ThrownHarpoon::new, MobCategory.MISC, b -> b
                    .noLootTable()
                    .sized(0.5F, 0.5F)
                    .eyeHeight(0.13F)
                    .clientTrackingRange(4)
                    .updateInterval(20));

    // -------------------------------------------------------------------------
    // Sling ammunition
    // -------------------------------------------------------------------------

    public static final DeferredItem<SlingShotItem> FLINT_SHOT =
            ITEMS.registerItem("flint_shot", p -> new SlingShotItem(SlingShotItem.Kind.FLINT, p));

    /**
     * No properties operator is passed, so the item gets default properties; only the Kind
     * argument distinguishes the shot types.
     */
    public static final DeferredItem<SlingShotItem> FIRE_CLAY_SHOT =
            ITEMS.registerItem("fire_clay_shot", p -> new SlingShotItem(SlingShotItem.Kind.FIRE_CLAY, p));

    /**
     * Same construction as the other shots, with the OCHRE kind.
     */
    public static final DeferredItem<SlingShotItem> OCHRE_SHOT =
            ITEMS.registerItem("ochre_shot", p -> new SlingShotItem(SlingShotItem.Kind.OCHRE, p));

    // -------------------------------------------------------------------------
    // Fishing, tools and the gear-swap loot modifier
    // -------------------------------------------------------------------------

    public static final DeferredItem<FishingRodItem> BONE_HOOK_ROD =
            ITEMS.registerItem("bone_hook_rod", FishingRodItem::new,
                    p -> p.durability(64).enchantable(1));

    /**
     * Reuses vanilla shears behaviour and the vanilla shears tool component for mining rules; only
     * the durability of 238 is its own.
     */
    public static final DeferredItem<ShearsItem> FLINT_SHEARS =
            ITEMS.registerItem("flint_shears", ShearsItem::new,
                    p -> p.durability(238).component(DataComponents.TOOL, ShearsItem.createToolProperties()));

    /**
     * Behaves as a flint and steel through the vanilla item class, with 64 uses.
     */
    public static final DeferredItem<FlintAndSteelItem> FIRE_DRILL =
            ITEMS.registerItem("fire_drill", FlintAndSteelItem::new,
                    p -> p.durability(64));

    /**
     * Behaves as a vanilla brush, with 64 uses.
     */
    public static final DeferredItem<BrushItem> FEATHER_BRUSH =
            ITEMS.registerItem("feather_brush", BrushItem::new,
                    p -> p.durability(64));

    /**
     * The name "swap_gear" is the codec's registry id, which loot modifier data must name as its
     * type; the supplier returns the one shared static CODEC.
     */
    public static final Supplier<MapCodec<GearSwapModifier>> SWAP_GEAR =
            LOOT_MODIFIERS.register("swap_gear", () -> GearSwapModifier.CODEC);

    /**
     * Builds a new immutable list on each call, and its order sets the tab order of the sets. A
     * new ArmorSet field must be added here, or its pieces never reach the creative tab.
     */
    public static List<ArmorSet> armorSets() {
        return List.of(FUR, BONE_ARMOR, TOOTH_MAIL, VOLCANIC_GLASS_ARMOR, SHAMAN, IVORY_HIDE);
    }

    /**
     * Call once during mod construction, with the mod's own bus, so the registers are attached
     * before the registry events fire.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        ENTITIES.register(modEventBus);
        LOOT_MODIFIERS.register(modEventBus);
        modEventBus.addListener(ModGear::fillCreativeTab);
        // Unlike the listeners above, this one goes on the game-wide bus, not modEventBus.
        NeoForge.EVENT_BUS.addListener(ClosedRecipes::onModifyRecipeJsons);
    }

    /**
     * Adds the 6 sets' 24 armour pieces first, then the nine other gear items. THROWN_HARPOON and
     * SWAP_GEAR are not items and are left out.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Every other creative tab passes through untouched.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            armorSets().forEach(set -> set.all().forEach(piece -> event.accept(piece.get())));
            for (final DeferredItem<?> item : List.of(HIDE_SHIELD, BONE_HARPOON, FLINT_SHOT, FIRE_CLAY_SHOT,
                    OCHRE_SHOT, BONE_HOOK_ROD, FLINT_SHEARS, FIRE_DRILL, FEATHER_BRUSH)) {
                // get() resolves the deferred item, which needs the item registry already filled,
                // as it is by the time tab contents are built.
                event.accept(item.get());
            }
        }
    }

    /**
     * The class holds only static state and is never instantiated.
     */
    private ModGear() {
    }
}
