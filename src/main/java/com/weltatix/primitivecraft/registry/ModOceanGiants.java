/*
 * Registers the Megalodon and Livyatan entity types, their spawn eggs and two tooth trophy items
 * in a second pair of deferred registers, and hooks them into the events that need them. register
 * must be called with the mod event bus during setup. It attaches both registers, registers config
 * and game tests, and adds listeners that supply attributes, water spawn placement and creative
 * tab entries, plus a showcase listener on the game bus. Each listener calls get() on the holders,
 * which works because those events fire after registration.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.command.ocean.OceanGiantsShowcase;
import com.weltatix.primitivecraft.config.OceanGiantsConfig;
import com.weltatix.primitivecraft.entity.ocean.Livyatan;
import com.weltatix.primitivecraft.entity.ocean.Megalodon;
import com.weltatix.primitivecraft.gametest.ocean.LivyatanGameTests;
import com.weltatix.primitivecraft.gametest.ocean.MegalodonGameTests;
import com.weltatix.primitivecraft.item.TrophyItem;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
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
 * The ocean giants content (Megalodon, Livyatan), kept in its own registries
 * separate from the main {@link ModEntities}/{@link ModItems} ones.
 */
public final class ModOceanGiants {

    /**
     * Shares the primitivecraft namespace with ModItems, so names here must not clash with names
     * there.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    /**
     * Megalodon::configure receives the EntityType builder before it is built.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Megalodon>> MEGALODON =
            ENTITIES.registerEntityType("megalodon", Megalodon::new,
                    Megalodon.CATEGORY, Megalodon::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<Livyatan>> LIVYATAN =
            ENTITIES.registerEntityType("livyatan", Livyatan::new,
                    Livyatan.CATEGORY, Livyatan::configure);

    /**
     * get() inside the callback resolves the entity type when the item's properties are built.
     */
    public static final DeferredItem<SpawnEggItem> MEGALODON_SPAWN_EGG =
            ITEMS.registerItem("megalodon_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(MEGALODON.get()));

    public static final DeferredItem<SpawnEggItem> LIVYATAN_SPAWN_EGG =
            ITEMS.registerItem("livyatan_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(LIVYATAN.get()));

    /**
     * Both teeth are TrophyItems and differ only in rarity: RARE here, UNCOMMON for Livyatan.
     */
    public static final DeferredItem<TrophyItem> MEGALODON_TOOTH =
            ITEMS.registerItem("megalodon_tooth", TrophyItem::new,
                    p -> p.rarity(Rarity.RARE));

    public static final DeferredItem<TrophyItem> LIVYATAN_TOOTH =
            ITEMS.registerItem("livyatan_tooth", TrophyItem::new,
                    p -> p.rarity(Rarity.UNCOMMON));

    /**
     * This order is the order in which the items are added to the mod tab.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            MEGALODON_SPAWN_EGG, LIVYATAN_SPAWN_EGG, MEGALODON_TOOTH, LIVYATAN_TOOTH);

    /**
     * Call once with the mod event bus; each listener is matched to its event by its method's
     * parameter type.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);

        OceanGiantsConfig.register();

        // Game tests.
        MegalodonGameTests.bootstrap();
        LivyatanGameTests.bootstrap();
        modEventBus.addListener(MegalodonGameTests::registerTests);
        modEventBus.addListener(LivyatanGameTests::registerTests);

        modEventBus.addListener(ModOceanGiants::registerAttributes);
        modEventBus.addListener(ModOceanGiants::registerSpawnPlacements);
        modEventBus.addListener(ModOceanGiants::fillCreativeTab);

        // Showcase hooks on the game event bus.
        NeoForge.EVENT_BUS.addListener(OceanGiantsShowcase::register);
    }

    /**
     * Each type gets the attributes from its createAttributes builder; build() produces the
     * supplier the event stores.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(MEGALODON.get(), Megalodon.createAttributes().build());
        event.put(LIVYATAN.get(), Livyatan.createAttributes().build());
    }

    /**
     * In-water placement for both giants, replacing any existing placement rules.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // Spawning needs a water position found through the MOTION_BLOCKING_NO_LEAVES heightmap
        // and must pass each class's checkSpawnRules.
        event.register(MEGALODON.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Megalodon::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(LIVYATAN.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Livyatan::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab; the key check adds these four items only to the tab that
        // ModItems.TAB registers.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    private ModOceanGiants() {
    }
}
