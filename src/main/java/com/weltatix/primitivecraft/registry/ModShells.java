/*
 * Creates five shell-creature entity types, a spawn egg for each, a shell item and a wall block
 * through three deferred registers for the primitivecraft namespace, then wires them up in
 * register(). The holders are static fields, so they exist as soon as the class loads, but nothing
 * reaches the game until register() hands the registers to the mod bus. After that, listeners on
 * the mod bus add attributes, spawn placements, game tests and creative-tab entries. One game-bus
 * listener adds the showcase command. CREATIVE ties the items to the tab, so a new item shows
 * there only if it is listed.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.command.shell.ShellsShowcase;
import com.weltatix.primitivecraft.config.ShellsConfig;
import com.weltatix.primitivecraft.entity.shell.Arthropleura;
import com.weltatix.primitivecraft.entity.shell.CoconutCrab;
import com.weltatix.primitivecraft.entity.shell.Isotelus;
import com.weltatix.primitivecraft.entity.shell.Neoglyphea;
import com.weltatix.primitivecraft.entity.shell.SpiderCrab;
import com.weltatix.primitivecraft.gametest.shell.ArthropleuraGameTests;
import com.weltatix.primitivecraft.gametest.shell.CoconutCrabGameTests;
import com.weltatix.primitivecraft.gametest.shell.IsotelusGameTests;
import com.weltatix.primitivecraft.gametest.shell.NeoglypheaGameTests;
import com.weltatix.primitivecraft.gametest.shell.SpiderCrabGameTests;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The shell creatures: coconut crab, spider crab, Neoglyphea, Isotelus and Arthropleura. One
 * additive registrar owning their spawn eggs, the trilobite shell and wall, creative-tab
 * entries, attributes, spawn placement rules, game tests and the showcase command.
 */
public final class ModShells {

    /**
     * These registers are separate from any other registrar's and take effect only through their
     * own register() calls below.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    /**
     * Each type's id, mob category and builder settings come from static members of its entity
     * class, so those classes are where size and tracking are changed.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CoconutCrab>> COCONUT_CRAB =
            ENTITIES.registerEntityType(CoconutCrab.ID, CoconutCrab::new, CoconutCrab.CATEGORY, CoconutCrab::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<SpiderCrab>> SPIDER_CRAB =
            ENTITIES.registerEntityType(SpiderCrab.ID, SpiderCrab::new, SpiderCrab.CATEGORY, SpiderCrab::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Neoglyphea>> NEOGLYPHEA =
            ENTITIES.registerEntityType(Neoglyphea.ID, Neoglyphea::new, Neoglyphea.CATEGORY, Neoglyphea::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Isotelus>> ISOTELUS =
            ENTITIES.registerEntityType(Isotelus.ID, Isotelus::new, Isotelus.CATEGORY, Isotelus::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Arthropleura>> ARTHROPLEURA =
            ENTITIES.registerEntityType(Arthropleura.ID, Arthropleura::new, Arthropleura.CATEGORY, Arthropleura::configure);

    /**
     * The egg's name is the entity's ID with "_spawn_egg" appended. COCONUT_CRAB.get() sits inside
     * the properties lambda, so it is read when the item is built, not when this class loads.
     */
    public static final DeferredItem<SpawnEggItem> COCONUT_CRAB_SPAWN_EGG = ITEMS.registerItem(
            CoconutCrab.ID + "_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(COCONUT_CRAB.get()));
    public static final DeferredItem<SpawnEggItem> SPIDER_CRAB_SPAWN_EGG = ITEMS.registerItem(
            SpiderCrab.ID + "_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(SPIDER_CRAB.get()));
    public static final DeferredItem<SpawnEggItem> NEOGLYPHEA_SPAWN_EGG = ITEMS.registerItem(
            Neoglyphea.ID + "_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(NEOGLYPHEA.get()));
    public static final DeferredItem<SpawnEggItem> ISOTELUS_SPAWN_EGG = ITEMS.registerItem(
            Isotelus.ID + "_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(ISOTELUS.get()));
    public static final DeferredItem<SpawnEggItem> ARTHROPLEURA_SPAWN_EGG = ITEMS.registerItem(
            Arthropleura.ID + "_spawn_egg", SpawnEggItem::new, p -> p.spawnEgg(ARTHROPLEURA.get()));

    /** Brushed off an Isotelus or shed by it; it stands in for the armadillo scute. */
    public static final DeferredItem<Item> TRILOBITE_SHELL = ITEMS.registerSimpleItem("trilobite_shell");

    /**
     * Built from trilobite shells; it powers the ritual stone like a bookshelf through the
     * enchantment power provider tag, so it takes the bookshelf's numbers.
     */
    public static final DeferredBlock<Block> TRILOBITE_WALL = BLOCKS.registerSimpleBlock("trilobite_wall",
            p -> p.mapColor(MapColor.SAND)
                    .instrument(NoteBlockInstrument.BASS)
                    .strength(1.5F)
                    .sound(SoundType.WOOD));
    /**
     * The block item takes the block's own name, so it places TRILOBITE_WALL.
     */
    public static final DeferredItem<BlockItem> TRILOBITE_WALL_ITEM = ITEMS.registerSimpleBlockItem(TRILOBITE_WALL);

    /**
     * The tab receives these in this order; an item left out of this list is registered but
     * appears in no tab from this class.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            COCONUT_CRAB_SPAWN_EGG, SPIDER_CRAB_SPAWN_EGG, NEOGLYPHEA_SPAWN_EGG,
            ISOTELUS_SPAWN_EGG, ARTHROPLEURA_SPAWN_EGG, TRILOBITE_SHELL, TRILOBITE_WALL_ITEM);

    /**
     * Call once, with the mod event bus, while the mod is being constructed; the registers and
     * listeners added later would miss the bus's registration and setup events.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);

        // The shell creatures' config is registered by ShellsConfig itself.
        ShellsConfig.register();

        // Each test class is bootstrapped directly here, and its registerTests is then added as a
        // mod-bus listener; a new creature's tests need both lines.
        CoconutCrabGameTests.bootstrap();
        SpiderCrabGameTests.bootstrap();
        NeoglypheaGameTests.bootstrap();
        IsotelusGameTests.bootstrap();
        ArthropleuraGameTests.bootstrap();
        modEventBus.addListener(CoconutCrabGameTests::registerTests);
        modEventBus.addListener(SpiderCrabGameTests::registerTests);
        modEventBus.addListener(NeoglypheaGameTests::registerTests);
        modEventBus.addListener(IsotelusGameTests::registerTests);
        modEventBus.addListener(ArthropleuraGameTests::registerTests);

        // Each listener's event type is taken from its method's single parameter, so these three
        // receive only their own events.
        modEventBus.addListener(ModShells::registerAttributes);
        modEventBus.addListener(ModShells::registerSpawnPlacements);
        modEventBus.addListener(ModShells::fillCreativeTab);

        // The showcase command is a game-bus event, so it goes on NeoForge.EVENT_BUS.
        NeoForge.EVENT_BUS.addListener(ShellsShowcase::register);
    }

    /**
     * Every type needs attributes, or it cannot spawn.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // Each type gets the map built from its class's createAttributes(); a new creature added
        // above without a matching line here has no attributes.
        event.put(COCONUT_CRAB.get(), CoconutCrab.createAttributes().build());
        event.put(SPIDER_CRAB.get(), SpiderCrab.createAttributes().build());
        event.put(NEOGLYPHEA.get(), Neoglyphea.createAttributes().build());
        event.put(ISOTELUS.get(), Isotelus.createAttributes().build());
        event.put(ARTHROPLEURA.get(), Arthropleura.createAttributes().build());
    }

    /**
     * REPLACE overrides any earlier placement for these types. The crab and the millipede walk
     * on land; the other three live on the sea floor.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // All five use the MOTION_BLOCKING_NO_LEAVES heightmap and their own class's
        // checkSpawnRules as the final test; only the placement type differs, ON_GROUND for the
        // land pair and IN_WATER for the sea three.
        event.register(COCONUT_CRAB.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, CoconutCrab::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ARTHROPLEURA.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Arthropleura::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(SPIDER_CRAB.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, SpiderCrab::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(NEOGLYPHEA.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Neoglyphea::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ISOTELUS.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Isotelus::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * Ignores every tab except the mod's own, so these entries appear only there.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The tab is matched by comparing resource keys, so this runs for every tab being built
        // and does work for one.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            // get() resolves each deferred item at tab-building time, after registration has
            // finished.
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * All members are static; the class holds registrations and is never instantiated.
     */
    private ModShells() {
    }
}
