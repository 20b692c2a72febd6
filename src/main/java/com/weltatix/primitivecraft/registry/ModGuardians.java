/*
 * Holds separate entity and item registers for two ocean mobs, their spawn eggs and a rare beak
 * item. register attaches both registers, runs config registration and both game-test bootstraps
 * immediately, then hooks listeners. Those on the mod bus supply tests, attributes, spawn
 * placements and tab contents, and those on the game bus handle spawn finalisation and the
 * showcase commands. The spawn eggs resolve their entity types only when the item properties are
 * built.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.command.ocean.CamerocerasShowcase;
import com.weltatix.primitivecraft.command.ocean.DunkleosteusShowcase;
import com.weltatix.primitivecraft.config.GuardiansConfig;
import com.weltatix.primitivecraft.entity.ocean.Cameroceras;
import com.weltatix.primitivecraft.entity.ocean.Dunkleosteus;
import com.weltatix.primitivecraft.entity.ocean.GuardiansSpawning;
import com.weltatix.primitivecraft.gametest.ocean.CamerocerasGameTests;
import com.weltatix.primitivecraft.gametest.ocean.DunkleosteusGameTests;
import com.weltatix.primitivecraft.item.DescribedItem;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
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
 * Registers the Dunkleosteus and Cameroceras ocean mobs, their spawn eggs and
 * the kraken beak, along with their attributes, spawn placements, config, game
 * tests and showcase commands.
 */
public final class ModGuardians {
    /**
     * A separate register from ModGear's under the same namespace; ids must not clash across the
     * two, since both feed the same entity registry.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    /**
     * Mob category and builder settings come from the entity class itself through CATEGORY and
     * configure.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Dunkleosteus>> DUNKLEOSTEUS =
            ENTITIES.registerEntityType("dunkleosteus", Dunkleosteus::new, Dunkleosteus.CATEGORY, Dunkleosteus::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<Cameroceras>> CAMEROCERAS =
            ENTITIES.registerEntityType("cameroceras", Cameroceras::new, Cameroceras.CATEGORY, Cameroceras::configure);

    /**
     * DUNKLEOSTEUS.get() sits inside the properties lambda, so the holder is resolved when the
     * item is built, not when this class initialises.
     */
    public static final DeferredItem<SpawnEggItem> DUNKLEOSTEUS_SPAWN_EGG =
            ITEMS.registerItem("dunkleosteus_spawn_egg", SpawnEggItem::new, p ->
                    p.spawnEgg(DUNKLEOSTEUS.get()));

    public static final DeferredItem<SpawnEggItem> CAMEROCERAS_SPAWN_EGG =
            ITEMS.registerItem("cameroceras_spawn_egg", SpawnEggItem::new, p ->
                    p.spawnEgg(CAMEROCERAS.get()));

    /**
     * A plain DescribedItem whose only extra property is rare rarity.
     */
    public static final DeferredItem<DescribedItem> KRAKEN_BEAK =
            ITEMS.registerItem("kraken_beak", DescribedItem::new, p -> p.rarity(Rarity.RARE));

    /**
     * Its order is the creative tab order; a new item must be added here to appear in the tab.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            DUNKLEOSTEUS_SPAWN_EGG, CAMEROCERAS_SPAWN_EGG, KRAKEN_BEAK);

    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        // Config and both bootstrap calls run now, during this call, while the registerTests
        // listeners below run only when the mod bus fires their event.
        GuardiansConfig.register();
        DunkleosteusGameTests.bootstrap();
        CamerocerasGameTests.bootstrap();
        modEventBus.addListener(DunkleosteusGameTests::registerTests);
        modEventBus.addListener(CamerocerasGameTests::registerTests);
        modEventBus.addListener(ModGuardians::registerAttributes);
        modEventBus.addListener(ModGuardians::registerSpawnPlacements);
        modEventBus.addListener(ModGuardians::fillCreativeTab);
        // From here on, listeners go to the game-wide bus rather than modEventBus.
        NeoForge.EVENT_BUS.addListener(GuardiansSpawning::onFinalizeSpawn);
        NeoForge.EVENT_BUS.addListener(DunkleosteusShowcase::register);
        NeoForge.EVENT_BUS.addListener(CamerocerasShowcase::register);
    }

    /**
     * Each mob type needs its attribute set supplied in this event; a type left out has no
     * attributes when it spawns.
     */
    private static void registerAttributes(final EntityAttributeCreationEvent event) {
        event.put(DUNKLEOSTEUS.get(), Dunkleosteus.createAttributes().build());
        event.put(CAMEROCERAS.get(), Cameroceras.createAttributes().build());
    }

    private static void registerSpawnPlacements(final RegisterSpawnPlacementsEvent event) {
        // Both mobs reuse the vanilla guardian spawn check, placed in water against the
        // MOTION_BLOCKING_NO_LEAVES heightmap. REPLACE discards any placement already registered
        // for the type instead of combining with it.
        event.register(DUNKLEOSTEUS.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Guardian::checkGuardianSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(CAMEROCERAS.get(), SpawnPlacementTypes.IN_WATER, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Guardian::checkGuardianSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab gets these items; other tabs are ignored.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(it -> event.accept(it.get()));
        }
    }

    /**
     * Static-only holder that is never instantiated.
     */
    private ModGuardians() {
    }
}
