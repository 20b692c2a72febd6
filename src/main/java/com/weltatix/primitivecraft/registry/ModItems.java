/*
 * Declares the mod's item and creative-tab deferred registers and fills them with static holders:
 * raw materials, five per-material tool sets, ranged weapons, food, saddle-slot gear, a spawn egg
 * and the mod's tab. ToolSet.register is the shared path for tools. It names seven items from one
 * prefix and takes knife stats from KNIFE_DAMAGE and knifeSpeed, spear stats from a SpearStats row
 * and club stats from clubProperties, so changing a shared constant changes every material at
 * once. The property and factory lambdas are only stored here; they run when the registers are
 * fired, not when this class loads. The tab lists items in a fixed order by calling get() on each
 * holder.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.item.AtlatlDartItem;
import com.weltatix.primitivecraft.item.AtlatlItem;
import com.weltatix.primitivecraft.item.BolaItem;
import com.weltatix.primitivecraft.item.SlingItem;
import com.weltatix.primitivecraft.item.SlingShotItem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Weapon;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All items. Tools set from per-material levels; unique items explicit.
 */
public final class ModItems {

    /**
     * Items register for the primitivecraft namespace; every DeferredItem below is added to it,
     * and a holder's get() succeeds only after this register has been fired on the mod event bus.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");
    /**
     * Creative tabs live in their own registry, so they need a separate register; here it holds
     * only TAB.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "primitivecraft");

    public static final DeferredItem<Item> PLANT_FIBER = ITEMS.registerSimpleItem("plant_fiber");
    public static final DeferredItem<Item> CORDAGE = ITEMS.registerSimpleItem("cordage");
    public static final DeferredItem<Item> VOLCANIC_GLASS_SHARD =
            ITEMS.registerSimpleItem("volcanic_glass_shard");
    /**
     * Same plain Item as the others, with UNCOMMON rarity set through the properties callback.
     */
    public static final DeferredItem<Item> MAMMOTH_IVORY = ITEMS.registerSimpleItem(
            "mammoth_ivory", p -> p.rarity(Rarity.UNCOMMON));

    /** Per-attack balance for one material's spear, fed to Item.Properties.spear(...). */
    public record SpearStats(
            float attackDuration, float damageMultiplier, float delay,
            float dismountTime, float dismountThreshold,
            float knockbackTime, float knockbackThreshold,
            float damageTime, float damageThreshold
    ) {
        /**
         * Forwards the nine floats to Item.Properties.spear in declaration order. All of them are
         * floats, so swapping two record components would still compile and silently change
         * balance; the component order must track spear's parameter order.
         */
        Item.Properties apply(Item.Properties p, ToolMaterial material) {
            return p.spear(material, attackDuration, damageMultiplier, delay,
                    dismountTime, dismountThreshold, knockbackTime, knockbackThreshold,
                    damageTime, damageThreshold);
        }

        /**
         * From WOOD to MAMMOTH_IVORY, attackDuration rises from 0.65 to 1.05 and delay falls from
         * 0.75 to 0.5, while knockbackThreshold 5.1 and damageThreshold 4.6 are the same in every
         * row.
         */
        static final SpearStats WOOD = new SpearStats(0.65f, 0.7f, 0.75f, 5f, 14f, 10f, 5.1f, 15f, 4.6f);
        static final SpearStats FLINT = new SpearStats(0.75f, 0.82f, 0.7f, 4.5f, 13f, 9f, 5.1f, 13.75f, 4.6f);
        static final SpearStats BONE = new SpearStats(0.85f, 0.82f, 0.65f, 4f, 12f, 8.25f, 5.1f, 12.5f, 4.6f);
        static final SpearStats VOLCANIC_GLASS = new SpearStats(0.95f, 0.95f, 0.6f, 2.5f, 11f, 6.75f, 5.1f, 11.25f, 4.6f);
        static final SpearStats MAMMOTH_IVORY = new SpearStats(1.05f, 1.075f, 0.5f, 3f, 10f, 6.5f, 5.1f, 10f, 4.6f);
    }

    /**
     * Per-material tool set. Spear keeps per-material knobs in SpearStats.
     */
    public record ToolSet(
            DeferredItem<Item> knife,
            DeferredItem<Item> spear,
            DeferredItem<Item> club,
            DeferredItem<AxeItem> axe,
            DeferredItem<Item> pickaxe,
            DeferredItem<ShovelItem> shovel,
            DeferredItem<HoeItem> hoe
    ) {

        /**
         * Registers seven items named by the prefix plus _knife, _spear, _club, _axe, _pickaxe,
         * _shovel and _hoe, so each call needs a prefix that no other registration uses. Only axe
         * and hoe damage and speed vary per call: pickaxe (1, -2.8) and shovel (1.5, -3) are the
         * same for every material. Axe, shovel and hoe are built as their own classes, while the
         * other four are plain Items configured through properties.
         */
        static ToolSet register(
                String prefix, ToolMaterial material, SpearStats spear,
                float axeDamage, float axeSpeed, float hoeDamage, float hoeSpeed
        ) {
            // Argument order must match the record components; the four DeferredItem<Item> slots
            // can be swapped without a compile error.
            return new ToolSet(
                    ITEMS.registerSimpleItem(prefix + "_knife",
                            p -> p.sword(material, KNIFE_DAMAGE, knifeSpeed(material))),
                    ITEMS.registerSimpleItem(prefix + "_spear",
                            p -> spear.apply(p, material)),
                    ITEMS.registerSimpleItem(prefix + "_club",
                            p -> clubProperties(p, material)),
                    ITEMS.registerItem(prefix + "_axe",
                            p -> new AxeItem(material, axeDamage, axeSpeed, p)),
                    ITEMS.registerSimpleItem(prefix + "_pickaxe",
                            p -> p.pickaxe(material, 1F, -2.8f)),
                    ITEMS.registerItem(prefix + "_shovel",
                            p -> new ShovelItem(material, 1.5f, -3f, p)),
                    ITEMS.registerItem(prefix + "_hoe",
                            p -> new HoeItem(material, hoeDamage, hoeSpeed, p))
            );
        }

        /**
         * Returns the tools in record order, knife through hoe; the creative tab iterates this, so
         * it is the on-screen order within each material.
         */
        public List<Supplier<? extends Item>> all() {
            return List.of(knife, spear, club, axe, pickaxe, shovel, hoe);
        }
    }

    /** Knife attack damage bonus shared by every material. */
    public static final float KNIFE_DAMAGE = 2F;

    /** Knife attack_speed that keeps the matching sword's DPS at the knife's lower damage. */
    static float knifeSpeed(ToolMaterial material) {
        // Target damage per second is a vanilla sword's: a hit of 1 player base + 3 + bonus = 4 +
        // bonus at 4 - 2.4 = 1.6 attacks per second, while the knife hits for 1 + KNIFE_DAMAGE +
        // bonus = 3 + bonus.
        float swordPerSecond = (4F + material.attackDamageBonus()) * 1.6F;
        // Dividing gives the attacks per second the knife needs, and subtracting the player's base
        // speed of 4 turns that into a modifier. With bonus 0 this is 6.4 / 3 - 4 ≈ -1.87; with
        // bonus 2 it is 9.6 / 5 - 4 = -2.08. The bonus must stay above -3, since 3 + bonus is the
        // divisor.
        return swordPerSecond / (3F + material.attackDamageBonus()) - 4F;
    }

    /** One tuning for all clubs. */
    public static final float CLUB_DAMAGE = 6F;
    /**
     * With the player's base attack speed of 4, this leaves every club at 1 attack per second.
     */
    public static final float CLUB_SPEED = -3F;
    /**
     * Added to the wielder's knockback attribute while the club is in the main hand.
     */
    public static final float CLUB_KNOCKBACK = 0.5F;

    /**
     * Builds a club by hand rather than through a tool helper: durability, repair items and
     * enchantability come from the material, then the full attribute modifier list is set, so no
     * mining rules are added. Damage is CLUB_DAMAGE plus the material bonus; bonus 0 gives 6, for
     * a hit of 7 with the player's base 1. Damage and speed reuse the vanilla base modifier IDs,
     * while knockback has its own mod ID. The Weapon component makes each hit cost 1 durability
     * and disables a blocking shield for 3 seconds.
     */
    private static Item.Properties clubProperties(Item.Properties p, ToolMaterial material) {
        return p
                .durability(material.durability())
                .repairable(material.repairItems())
                .enchantable(material.enchantmentValue())
                .attributes(ItemAttributeModifiers.builder()
                        .add(
                                Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(
                                        Item.BASE_ATTACK_DAMAGE_ID,
                                        CLUB_DAMAGE + material.attackDamageBonus(),
                                        AttributeModifier.Operation.ADD_VALUE
                                ),
                                EquipmentSlotGroup.MAINHAND
                        )
                        .add(
                                Attributes.ATTACK_SPEED,
                                new AttributeModifier(
                                        Item.BASE_ATTACK_SPEED_ID,
                                        CLUB_SPEED,
                                        AttributeModifier.Operation.ADD_VALUE
                                ),
                                EquipmentSlotGroup.MAINHAND
                        )
                        .add(
                                Attributes.ATTACK_KNOCKBACK,
                                new AttributeModifier(
                                        PrimitiveCraft.id("club_knockback"),
                                        CLUB_KNOCKBACK,
                                        AttributeModifier.Operation.ADD_VALUE
                                ),
                                EquipmentSlotGroup.MAINHAND
                        )
                        .build())
                .component(
                        DataComponents.WEAPON,
                        new Weapon(1, 3F)
                );
    }

    /**
     * Axe at 6 damage and -3.2 speed; the hoe gets 0 damage at -3 speed.
     */
    public static final ToolSet FIRE_HARDENED = ToolSet.register(
            "fire_hardened", ModToolMaterials.FIRE_HARDENED, SpearStats.WOOD, 6F, -3.2f, 0F, -3f);

    public static final ToolSet FLINT = ToolSet.register(
            "flint", ModToolMaterials.FLINT, SpearStats.FLINT, 7F, -3.2f, -1F, -2f);

    public static final ToolSet BONE = ToolSet.register(
            "bone", ModToolMaterials.BONE, SpearStats.BONE, 7F, -3.2f, -1F, -2f);

    /**
     * Glass axes swing slightly faster at -3.1, and the hoe reaches -1 speed.
     */
    public static final ToolSet VOLCANIC_GLASS = ToolSet.register(
            "volcanic_glass", ModToolMaterials.VOLCANIC_GLASS,
            SpearStats.VOLCANIC_GLASS, 6F, -3.1f, -2F, -1f);

    /**
     * Named MAMMOTH_IVORY_TOOLS because MAMMOTH_IVORY is already the raw item's field. The prefix
     * still yields mammoth_ivory_knife and so on, which stay distinct from the raw item's name.
     */
    public static final ToolSet MAMMOTH_IVORY_TOOLS = ToolSet.register(
            "mammoth_ivory", ModToolMaterials.MAMMOTH_IVORY,
            SpearStats.MAMMOTH_IVORY, 5F, -3f, -3F, 0f);

    // Early-game ranged weapons.
    public static final DeferredItem<SlingShotItem> SLING_STONE =
            ITEMS.registerItem("sling_stone", p -> new SlingShotItem(SlingShotItem.Kind.STONE, p));
    /**
     * Built by SlingItem's constructor with 384 uses and enchantability 1.
     */
    public static final DeferredItem<SlingItem> SLING = ITEMS.registerItem(
            "sling", SlingItem::new,
            p -> p.durability(384).enchantable(1));
    public static final DeferredItem<BolaItem> BOLA = ITEMS.registerItem(
            "bola", BolaItem::new,
            // 1 s cooldown between throws
            p -> p.stacksTo(8).useCooldown(1F));

    /**
     * Default properties; no stack size or durability is set here.
     */
    public static final DeferredItem<AtlatlDartItem> ATLATL_DART =
            ITEMS.registerItem("atlatl_dart", AtlatlDartItem::new);
    /**
     * 465 uses and enchantability 1.
     */
    public static final DeferredItem<AtlatlItem> ATLATL = ITEMS.registerItem(
            "atlatl", AtlatlItem::new,
            p -> p.durability(465).enchantable(1)
                    // Loaded darts are kept as charged projectiles; starts empty.
                    .component(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY));

    /**
     * Saturation is nutrition × modifier × 2, so raw meat gives 4 hunger and 2.4 saturation, and
     * the cooked meat below gives 10 and 16.
     */
    public static final DeferredItem<Item> RAW_MAMMOTH_MEAT = ITEMS.registerSimpleItem(
            "raw_mammoth_meat",
            p -> p.food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> COOKED_MAMMOTH_MEAT = ITEMS.registerSimpleItem(
            "cooked_mammoth_meat",
            p -> p.food(new FoodProperties.Builder().nutrition(10).saturationModifier(0.8f).build()));
    /** Saddle-slot gear for mammoths, giant elk and wild boars; can be sheared off. */
    public static final DeferredItem<Item> RIDING_PELT = ITEMS.registerSimpleItem(
            "riding_pelt",
            p -> p.stacksTo(1).component(
                    DataComponents.EQUIPPABLE,
                    Equippable.builder(EquipmentSlot.SADDLE)
                            .setEquipSound(SoundEvents.HORSE_SADDLE)
                            .setAllowedEntities(
                                    ModEntities.MAMMOTH.get(),
                                    ModHerds.GIANT_ELK.get(),
                                    ModHerds.WILD_BOAR.get()
                            )
                            .setEquipOnInteract(true)
                            .setCanBeSheared(true)
                            .setShearingSound(SoundEvents.SADDLE_UNEQUIP)
                            .build()
            ));
    /**
     * Plain item; only its stack limit of 16 is set here.
     */
    public static final DeferredItem<Item> PACK_BASKET = ITEMS.registerSimpleItem(
            "pack_basket", p -> p.stacksTo(16));

    /**
     * Spawn egg bound to the mammoth type; MAMMOTH.get() runs inside the callback, when the
     * properties are built.
     */
    public static final DeferredItem<SpawnEggItem> MAMMOTH_SPAWN_EGG =
            ITEMS.registerItem(
                    "mammoth_spawn_egg",
                    SpawnEggItem::new,
                    p -> p.spawnEgg(ModEntities.MAMMOTH.get())
            );

    /**
     * Sorts after the vanilla spawn eggs tab and uses the volcanic glass spear as its icon; the
     * icon supplier is only read after items exist.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            CREATIVE_TABS.register("primitivecraft", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.primitivecraft"))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .icon(() -> VOLCANIC_GLASS.spear().get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Entries appear in exactly the order accepted: raw materials, tool sets,
                        // ranged weapons, the spawn egg, gear, then food.
                        output.accept(PLANT_FIBER.get());
                        output.accept(CORDAGE.get());
                        output.accept(VOLCANIC_GLASS_SHARD.get());
                        output.accept(MAMMOTH_IVORY.get());
                        // This list fixes the material order in the tab; a new ToolSet that is not
                        // added here does not appear in the tab.
                        for (ToolSet set : List.of(
                                FIRE_HARDENED, FLINT, BONE, VOLCANIC_GLASS, MAMMOTH_IVORY_TOOLS)) {
                            set.all().forEach(item -> output.accept(item.get()));
                        }
                        output.accept(SLING.get());
                        output.accept(SLING_STONE.get());
                        output.accept(BOLA.get());
                        output.accept(ATLATL.get());
                        output.accept(ATLATL_DART.get());
                        output.accept(MAMMOTH_SPAWN_EGG.get());
                        output.accept(RIDING_PELT.get());
                        output.accept(PACK_BASKET.get());
                        output.accept(RAW_MAMMOTH_MEAT.get());
                        output.accept(COOKED_MAMMOTH_MEAT.get());
                    })
                    .build());

    /**
     * Holds only static fields, so it is never instantiated.
     */
    private ModItems() {
    }
}
