/*
 * Declares the seven beast entity types and their items in two deferred registers, and wires them
 * into loading through register. That method attaches both registers to the mod event bus. It then
 * adds listeners that, when their events fire, give each entity type its attributes and spawn rule
 * and put the items on the mod's creative tab. Holders only resolve once registration has run, so
 * get() on them works in event handlers and item-property lambdas but not while the class
 * initialises.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.command.BeastShowcaseCommand;
import com.weltatix.primitivecraft.entity.CaveBear;
import com.weltatix.primitivecraft.entity.CaveHyena;
import com.weltatix.primitivecraft.entity.CaveLion;
import com.weltatix.primitivecraft.entity.GiantEagle;
import com.weltatix.primitivecraft.entity.GroundSloth;
import com.weltatix.primitivecraft.entity.Smilodon;
import com.weltatix.primitivecraft.entity.WoollyRhino;
import com.weltatix.primitivecraft.gametest.BeastGameTests;
import com.weltatix.primitivecraft.item.TrophyItem;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The ice-age beasts: their entity types, trophies, meat and spawn eggs, the prey and food
 * tags they use, and registration of their attributes, spawn placements and creative tab entries.
 */
public final class ModBeasts {

    /**
     * Both registers put their entries under the primitivecraft namespace and add nothing until
     * register attaches them to the mod bus.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    // --- beasts ---------------------------------------------------------------------

    public static final DeferredHolder<EntityType<?>, EntityType<Smilodon>> SMILODON =
            ENTITIES.registerEntityType(
                    "smilodon",
                    Smilodon::new,
                    MobCategory.CREATURE,
                    b -> b.sized(1.3f, 1.25f).eyeHeight(1.05f).clientTrackingRange(10));

    /**
     * sized takes width then height in blocks, and eyeHeight sets the eye position above the feet;
     * the sloth has the tallest box here, 2.4 by 3.1.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GroundSloth>> GROUND_SLOTH =
            ENTITIES.registerEntityType(
                    "ground_sloth",
                    GroundSloth::new,
                    MobCategory.CREATURE,
                    b -> b.sized(2.4f, 3.1f).eyeHeight(2.4f).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<CaveLion>> CAVE_LION =
            ENTITIES.registerEntityType(
                    "cave_lion",
                    CaveLion::new,
                    MobCategory.CREATURE,
                    b -> b.sized(1.3f, 1.2f).eyeHeight(1.0f).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<CaveHyena>> CAVE_HYENA =
            ENTITIES.registerEntityType(
                    "cave_hyena",
                    CaveHyena::new,
                    MobCategory.CREATURE,
                    b -> b.sized(1.0f, 1.1f).eyeHeight(0.95f).clientTrackingRange(10));

    /**
     * clientTrackingRange counts chunks, so the eagle's 12 lets clients see it at 12 × 16 = 192
     * blocks, against 160 for the others.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GiantEagle>> GIANT_EAGLE =
            ENTITIES.registerEntityType(
                    "giant_eagle",
                    GiantEagle::new,
                    MobCategory.CREATURE,
                    b -> b.sized(1.2f, 1.2f).eyeHeight(0.9f).clientTrackingRange(12));

    /**
     * No eyeHeight is set, so the builder's default applies: 0.85 of the height, here 1.4 × 0.85 =
     * 1.19.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CaveBear>> CAVE_BEAR =
            ENTITIES.registerEntityType(
                    "cave_bear",
                    CaveBear::new,
                    MobCategory.CREATURE,
                    b -> b.sized(1.4f, 1.4f).clientTrackingRange(10));

    public static final DeferredHolder<EntityType<?>, EntityType<WoollyRhino>> WOOLLY_RHINO =
            ENTITIES.registerEntityType(
                    "woolly_rhino",
                    WoollyRhino::new,
                    MobCategory.CREATURE,
                    b -> b.sized(2.3f, 2.4f).eyeHeight(1.8f).clientTrackingRange(10));

    // --- trophies and meat ----------------------------------------------------------

    public static final DeferredItem<TrophyItem> SABER_FANG =
            ITEMS.registerItem("saber_fang", TrophyItem::new, p -> p.rarity(Rarity.UNCOMMON));
    /**
     * Rarity sets the colour of the name; the great claw is the only RARE trophy, and the others
     * are UNCOMMON.
     */
    public static final DeferredItem<TrophyItem> GREAT_CLAW =
            ITEMS.registerItem("great_claw", TrophyItem::new, p -> p.rarity(Rarity.RARE));
    public static final DeferredItem<TrophyItem> RHINO_HORN =
            ITEMS.registerItem("rhino_horn", TrophyItem::new, p -> p.rarity(Rarity.UNCOMMON));
    /**
     * Saturation is nutrition × modifier × 2, so raw meat restores 3 hunger and 3 × 0.3 × 2 = 1.8
     * saturation, and cooked meat restores 8 and 8 × 0.8 × 2 = 12.8.
     */
    public static final DeferredItem<Item> RAW_GAME_MEAT = ITEMS.registerSimpleItem("raw_game_meat", p -> p.food(
                    new FoodProperties.Builder().nutrition(3).saturationModifier(0.3f).build()));
    public static final DeferredItem<Item> COOKED_GAME_MEAT =
            ITEMS.registerSimpleItem("cooked_game_meat", p -> p.food(new FoodProperties.Builder()
                    .nutrition(8)
                    .saturationModifier(0.8f)
                    .build()));

    // --- spawn eggs and further trophies --------------------------------------------

    public static final DeferredItem<SpawnEggItem> SMILODON_SPAWN_EGG =
            ITEMS.registerItem("smilodon_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(SMILODON.get()));
    /**
     * Each egg's spawnEgg call sits inside the properties lambda, so the entity holder is read
     * when the item is built during registration, not when this class loads. The entity type must
     * already be registered by then.
     */
    public static final DeferredItem<SpawnEggItem> GROUND_SLOTH_SPAWN_EGG =
            ITEMS.registerItem("ground_sloth_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(GROUND_SLOTH.get()));
    public static final DeferredItem<SpawnEggItem> WOOLLY_RHINO_SPAWN_EGG =
            ITEMS.registerItem("woolly_rhino_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(WOOLLY_RHINO.get()));
    public static final DeferredItem<SpawnEggItem> CAVE_LION_SPAWN_EGG =
            ITEMS.registerItem("cave_lion_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(CAVE_LION.get()));
    public static final DeferredItem<SpawnEggItem> CAVE_HYENA_SPAWN_EGG =
            ITEMS.registerItem("cave_hyena_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(CAVE_HYENA.get()));
    public static final DeferredItem<SpawnEggItem> GIANT_EAGLE_SPAWN_EGG =
            ITEMS.registerItem("giant_eagle_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(GIANT_EAGLE.get()));
    public static final DeferredItem<SpawnEggItem> CAVE_BEAR_SPAWN_EGG =
            ITEMS.registerItem("cave_bear_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(CAVE_BEAR.get()));

    public static final DeferredItem<TrophyItem> CAVE_BEAR_SKULL =
            ITEMS.registerItem("cave_bear_skull", TrophyItem::new, p -> p.rarity(Rarity.UNCOMMON));
    /**
     * Unlike the other trophies, the feather is built by a lambda that passes an extra translation
     * key to TrophyItem's two-argument constructor.
     */
    public static final DeferredItem<TrophyItem> GIANT_EAGLE_FEATHER = ITEMS.registerItem(
            "giant_eagle_feather",
            p -> new TrophyItem(p, "item.primitivecraft.giant_eagle_feather.later"),
            p -> p.rarity(Rarity.UNCOMMON));
    public static final DeferredItem<TrophyItem> LION_MANE =
            ITEMS.registerItem("lion_mane", TrophyItem::new, p -> p.rarity(Rarity.UNCOMMON));

    // --- tags -----------------------------------------------------------------------

    public static final TagKey<EntityType<?>> SMILODON_PREY =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("smilodon_prey"));
    /**
     * A TagKey only names a tag; which entity types it holds comes from tag data files, and a tag
     * with no data is empty.
     */
    public static final TagKey<EntityType<?>> CAVE_LION_PREY =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("cave_lion_prey"));
    public static final TagKey<EntityType<?>> CAVE_HYENA_PREY =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("cave_hyena_prey"));
    public static final TagKey<EntityType<?>> GIANT_EAGLE_PREY =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("giant_eagle_prey"));
    /**
     * HYENA_FOOD is an item tag, unlike the entity-type prey tags above.
     */
    public static final TagKey<Item> HYENA_FOOD = TagKey.create(Registries.ITEM, PrimitiveCraft.id("hyena_food"));

    // --- registration ---------------------------------------------------------------

    public static void register(IEventBus modEventBus) {
        // Both registers must be attached before the mod bus fires its registry events; otherwise
        // none of the holders above ever resolve.
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        // BeastGameTests.bootstrap runs directly, during this method, while registerTests waits
        // for its event on the mod bus.
        BeastGameTests.bootstrap();
        modEventBus.addListener(BeastGameTests::registerTests);
        // The event type each listener handles is taken from its method parameter, so these
        // private methods can be passed in as method references.
        modEventBus.addListener(ModBeasts::registerAttributes);
        modEventBus.addListener(ModBeasts::registerSpawnPlacements);
        // Spawn eggs, trophies and meat onto the mod's creative tab.
        modEventBus.addListener(ModBeasts::fillCreativeTab);
        // Command registration is a game event, so this listener goes on NeoForge.EVENT_BUS rather
        // than on the mod bus passed in.
        NeoForge.EVENT_BUS.addListener(BeastShowcaseCommand::register);
    }

    /**
     * Each of the seven entity types gets its attribute map from its own class's createAttributes.
     * A living entity type left out here has no default attributes to spawn with.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(SMILODON.get(), Smilodon.createAttributes().build());
        event.put(GROUND_SLOTH.get(), GroundSloth.createAttributes().build());
        event.put(WOOLLY_RHINO.get(), WoollyRhino.createAttributes().build());
        event.put(CAVE_LION.get(), CaveLion.createAttributes().build());
        event.put(CAVE_HYENA.get(), CaveHyena.createAttributes().build());
        event.put(GIANT_EAGLE.get(), GiantEagle.createAttributes().build());
        event.put(CAVE_BEAR.get(), CaveBear.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // Every beast, the eagle included, spawns on the ground at the MOTION_BLOCKING_NO_LEAVES
        // height, so leaves never count as the surface; each class's own check then decides the
        // spawn.
        event.register(
                SMILODON.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Smilodon::checkSmilodonSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // REPLACE discards any placement already registered for the type, so this entry and its
        // check are the ones used.
        event.register(
                GROUND_SLOTH.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GroundSloth::checkGroundSlothSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(
                CAVE_LION.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                CaveLion::checkCaveLionSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(
                CAVE_HYENA.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                CaveHyena::checkCaveHyenaSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(
                GIANT_EAGLE.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                GiantEagle::checkGiantEagleSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(
                CAVE_BEAR.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                CaveBear::checkCaveBearSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(
                WOOLLY_RHINO.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                WoollyRhino::checkWoollyRhinoSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each creative tab, so every tab other than ModItems.TAB is left
        // untouched.
        if (!event.getTabKey().equals(ModItems.TAB.getKey())) return;
        // The order of this list is the order the items appear on the tab: first the eggs, then
        // the trophies, then the two meats.
        for (var item : List.of(
                SMILODON_SPAWN_EGG,
                GROUND_SLOTH_SPAWN_EGG,
                WOOLLY_RHINO_SPAWN_EGG,
                CAVE_LION_SPAWN_EGG,
                CAVE_HYENA_SPAWN_EGG,
                GIANT_EAGLE_SPAWN_EGG,
                CAVE_BEAR_SPAWN_EGG,
                LION_MANE,
                CAVE_BEAR_SKULL,
                GIANT_EAGLE_FEATHER,
                SABER_FANG,
                GREAT_CLAW,
                RHINO_HORN,
                RAW_GAME_MEAT,
                COOKED_GAME_MEAT)) {
            // The cast settles which accept overload is chosen for the list's mixed DeferredItem
            // element types.
            event.accept((ItemLike) item.get());
        }
    }

    /**
     * The constructor is private so the class serves only as a static holder.
     */
    private ModBeasts() {}
}
