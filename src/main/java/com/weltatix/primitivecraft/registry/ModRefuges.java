/*
 * Registers five megafauna entity types, their spawn eggs and their drop items in deferred
 * registers under the primitivecraft namespace, then connects everything through one register call
 * made with the mod event bus. That call attaches both registers, runs config and GameTest setup,
 * and subscribes three private handlers. Those handlers put an attribute map for each type, set
 * spawn placement rules and append CREATIVE to the mod's creative tab. The handlers share the
 * static holders and call get() on them only once the bus has fired their events, after
 * registration has bound the holders.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.command.refuge.RefugesShowcase;
import com.weltatix.primitivecraft.config.RefugesConfig;
import com.weltatix.primitivecraft.entity.refuge.Megalania;
import com.weltatix.primitivecraft.entity.refuge.Purussaurus;
import com.weltatix.primitivecraft.entity.refuge.Stupendemys;
import com.weltatix.primitivecraft.entity.refuge.TerrorBird;
import com.weltatix.primitivecraft.entity.refuge.Titanoboa;
import com.weltatix.primitivecraft.gametest.refuge.MegalaniaGameTests;
import com.weltatix.primitivecraft.gametest.refuge.PurussaurusGameTests;
import com.weltatix.primitivecraft.gametest.refuge.StupendemysGameTests;
import com.weltatix.primitivecraft.gametest.refuge.TerrorBirdGameTests;
import com.weltatix.primitivecraft.gametest.refuge.TitanoboaGameTests;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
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
 * Biome-refuge megafauna (Titanoboa, Purussaurus, Stupendemys, Megalania,
 * Terror Bird): one additive registrar. Owns this module's spawn eggs, its
 * drop items, the creative-tab fills, the attribute, spawn-placement, and
 * GameTest wiring, and the {@link RefugesShowcase} command.
 */
public final class ModRefuges {

    /**
     * These registers reach the game only after register passes them to the mod event bus. The
     * holders below stay unbound until their registry event fires, and calling get() on one
     * earlier fails.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    /**
     * Each type is built from its class constructor, its CATEGORY mob category and its configure
     * step on the type builder. The string is the registry path, so changing it changes the
     * entity's id.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Titanoboa>> TITANOBOA =
            ENTITIES.registerEntityType("titanoboa", Titanoboa::new, Titanoboa.CATEGORY, Titanoboa::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Purussaurus>> PURUSSAURUS =
            ENTITIES.registerEntityType("purussaurus", Purussaurus::new, Purussaurus.CATEGORY, Purussaurus::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Stupendemys>> STUPENDEMYS =
            ENTITIES.registerEntityType("stupendemys", Stupendemys::new, Stupendemys.CATEGORY, Stupendemys::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Megalania>> MEGALANIA =
            ENTITIES.registerEntityType("megalania", Megalania::new, Megalania.CATEGORY, Megalania::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<TerrorBird>> TERROR_BIRD =
            ENTITIES.registerEntityType("terror_bird", TerrorBird::new, TerrorBird.CATEGORY, TerrorBird::configure);

    /**
     * The properties lambda resolves the entity holder only when the item is built during
     * registration. Calling TITANOBOA.get() directly in the field initializer would run at class
     * load, before the entity type is bound.
     */
    public static final DeferredItem<SpawnEggItem> TITANOBOA_SPAWN_EGG = ITEMS.registerItem("titanoboa_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(TITANOBOA.get()));
    public static final DeferredItem<SpawnEggItem> PURUSSAURUS_SPAWN_EGG = ITEMS.registerItem("purussaurus_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(PURUSSAURUS.get()));
    public static final DeferredItem<SpawnEggItem> STUPENDEMYS_SPAWN_EGG = ITEMS.registerItem("stupendemys_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(STUPENDEMYS.get()));
    public static final DeferredItem<SpawnEggItem> MEGALANIA_SPAWN_EGG = ITEMS.registerItem("megalania_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(MEGALANIA.get()));
    public static final DeferredItem<SpawnEggItem> TERROR_BIRD_SPAWN_EGG = ITEMS.registerItem("terror_bird_spawn_egg",
            SpawnEggItem::new, p -> p.spawnEgg(TERROR_BIRD.get()));

    /**
     * These are plain items with default properties; they reach the creative tab through CREATIVE.
     */
    public static final DeferredItem<Item> TITANOBOA_HIDE = ITEMS.registerSimpleItem("titanoboa_hide");
    public static final DeferredItem<Item> PURUSSAURUS_HIDE = ITEMS.registerSimpleItem("purussaurus_hide");
    public static final DeferredItem<Item> STUPENDEMYS_SCUTE = ITEMS.registerSimpleItem("stupendemys_scute");

    /**
     * Megalania meat drop; borrows porkchop's food stats.
     */
    public static final DeferredItem<Item> RAW_MEGALANIA_MEAT = ITEMS.registerSimpleItem("raw_megalania_meat",
            p -> p.food(Foods.PORKCHOP));
    /**
     * This item uses cooked porkchop's food values, matching the raw meat's porkchop stats.
     */
    public static final DeferredItem<Item> COOKED_MEGALANIA_MEAT = ITEMS.registerSimpleItem("cooked_megalania_meat",
            p -> p.food(Foods.COOKED_PORKCHOP));

    /**
     * Items are appended to the tab in this order by fillCreativeTab. An item registered above but
     * left out of this list is not added to the tab by this class.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            TITANOBOA_SPAWN_EGG, PURUSSAURUS_SPAWN_EGG, STUPENDEMYS_SPAWN_EGG,
            MEGALANIA_SPAWN_EGG, TERROR_BIRD_SPAWN_EGG,
            TITANOBOA_HIDE, PURUSSAURUS_HIDE, STUPENDEMYS_SCUTE,
            RAW_MEGALANIA_MEAT, COOKED_MEGALANIA_MEAT);

    /**
     * This must run before the mod bus fires its registration events, because both registers and
     * every mod-bus listener are attached here.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        RefugesConfig.register();

        // Stupendemys reads its scute item through this supplier.
        Stupendemys.scute = STUPENDEMYS_SCUTE::get;

        // Each GameTest class is bootstrapped before its registerTests listener is attached. The
        // listeners run only when the mod bus later posts the event they accept.
        TitanoboaGameTests.bootstrap();
        PurussaurusGameTests.bootstrap();
        StupendemysGameTests.bootstrap();
        MegalaniaGameTests.bootstrap();
        TerrorBirdGameTests.bootstrap();
        modEventBus.addListener(TitanoboaGameTests::registerTests);
        modEventBus.addListener(PurussaurusGameTests::registerTests);
        modEventBus.addListener(StupendemysGameTests::registerTests);
        modEventBus.addListener(MegalaniaGameTests::registerTests);
        modEventBus.addListener(TerrorBirdGameTests::registerTests);

        // These three handlers read the entity and item holders. That works only because the
        // events they listen for fire after registration has bound the holders.
        modEventBus.addListener(ModRefuges::registerAttributes);
        modEventBus.addListener(ModRefuges::registerSpawnPlacements);
        modEventBus.addListener(ModRefuges::fillCreativeTab);

        // This listener is attached to the game-wide NeoForge bus, unlike the ones above, so the
        // event type it accepts must be one posted on that bus.
        NeoForge.EVENT_BUS.addListener(RefugesShowcase::register);
    }

    /**
     * Each of the five types gets one built attribute map here. A type added to ENTITIES without a
     * matching put has no default attributes and cannot be created as a living entity.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TITANOBOA.get(), Titanoboa.createAttributes().build());
        event.put(PURUSSAURUS.get(), Purussaurus.createAttributes().build());
        event.put(STUPENDEMYS.get(), Stupendemys.createAttributes().build());
        event.put(MEGALANIA.get(), Megalania.createAttributes().build());
        event.put(TERROR_BIRD.get(), TerrorBird.createAttributes().build());
    }

    /**
     * REPLACE discards any predicate already registered for a type instead of combining with it.
     * Titanoboa and Purussaurus use IN_WATER, the other three use ON_GROUND, and every type uses
     * the heightmap that skips leaf blocks when it finds the surface height.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        event.register(TITANOBOA.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Titanoboa::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(PURUSSAURUS.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Purussaurus::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(STUPENDEMYS.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Stupendemys::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(MEGALANIA.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Megalania::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(TERROR_BIRD.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, TerrorBird::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * This fires once for each creative tab being built. Only the tab whose key equals
     * ModItems.TAB's key receives the CREATIVE items, and each holder is resolved at that point.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * The constructor is private because the class holds only static registrations and is never
     * instantiated.
     */
    private ModRefuges() {
    }
}
