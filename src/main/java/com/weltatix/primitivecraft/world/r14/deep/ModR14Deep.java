/*
 * Declares every deep-pillar registry entry under the "primitivecraft" namespace, using one
 * deferred register per registry kind, and wires them into the game. The static fields only record
 * suppliers, so blocks, items, entity types and the rest are created later, when the mod bus fires
 * registration. Items and the block entity type reach their block or entity type through get()
 * inside those suppliers, which defers the lookup until the entry is built. register must run once
 * during mod construction: it sets up config, attaches every register to the mod bus, and adds the
 * attribute, spawn-placement, creative-tab, command and GameTest listeners.
 */
package com.weltatix.primitivecraft.world.r14.deep;

import com.weltatix.primitivecraft.entity.r14.deep.CaveGecko;
import com.weltatix.primitivecraft.entity.r14.deep.CaveRacer;
import com.weltatix.primitivecraft.entity.r14.deep.GuanoRoaches;
import com.weltatix.primitivecraft.entity.r14.deep.Olm;
import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.carver.CarverConfiguration;
import net.minecraft.world.level.levelgen.carver.WorldCarver;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The single registrar for the deep pillar: its blocks, items, entities,
 * world generation, particles and enable condition.
 */
public final class ModR14Deep {
    /**
     * All eight registers share the mod namespace, and none of their entries exist in the game
     * until register attaches that register to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<WorldCarver<?>> CARVERS =
            DeferredRegister.create(Registries.CARVER, "primitivecraft");
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "primitivecraft");
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "primitivecraft");

    /**
     * WorldCarver takes a Codec, so the map codec of the plain carver configuration is turned into
     * one with codec().
     */
    public static final DeferredHolder<WorldCarver<?>, DeepHallCarver> DEEP_HALLS =
            CARVERS.register("r14_deep_halls", () -> new DeepHallCarver(CarverConfiguration.CODEC.codec()));
    public static final DeferredHolder<Feature<?>, HallDressFeature> HALL_DRESS =
            FEATURES.register("r14_deep_hall_dress", () -> new HallDressFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Strength sets hardness 1.5 and blast resistance 1.0; requiresCorrectToolForDrops makes the
     * block drop nothing unless it is mined with a suitable tool.
     */
    public static final DeferredBlock<ShakyStalactiteBlock> SHAKY_STALACTITE = BLOCKS.registerBlock(
            "shaky_stalactite", ShakyStalactiteBlock::new,
            properties -> properties.mapColor(MapColor.TERRACOTTA_BROWN)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .sound(SoundType.DRIPSTONE_BLOCK)
                    .requiresCorrectToolForDrops()
                    .strength(1.5F, 1.0F));
    /**
     * Uses the same id as the block, and useBlockDescriptionPrefix gives the item the block's
     * translation key, so one name entry serves both.
     */
    public static final DeferredItem<Item> SHAKY_STALACTITE_ITEM = ITEMS.registerItem(
            "shaky_stalactite", properties -> new DescribedBlockItem(SHAKY_STALACTITE.get(), properties),
            properties -> properties.useBlockDescriptionPrefix());
    /**
     * The block entity type is valid only on the shaky stalactite; get() runs inside the supplier,
     * after the block registry has been filled.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ShakyStalactiteBlockEntity>> SHAKY_STALACTITE_ENTITY =
            BLOCK_ENTITIES.register("shaky_stalactite", () -> new BlockEntityType<>(
                    ShakyStalactiteBlockEntity::new, Set.of(SHAKY_STALACTITE.get())));

    /**
     * Each entity type takes its factory, spawn category and builder settings from the entity
     * class itself.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CaveRacer>> CAVE_RACER =
            ENTITIES.registerEntityType("cave_racer", CaveRacer::new, CaveRacer.CATEGORY, CaveRacer::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<CaveGecko>> CAVE_GECKO =
            ENTITIES.registerEntityType("cave_gecko", CaveGecko::new, CaveGecko.CATEGORY, CaveGecko::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<GuanoRoaches>> GUANO_ROACHES =
            ENTITIES.registerEntityType("guano_roaches", GuanoRoaches::new, GuanoRoaches.CATEGORY, GuanoRoaches::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<Olm>> OLM =
            ENTITIES.registerEntityType("olm", Olm::new, Olm.CATEGORY, Olm::configure);

    /**
     * Each spawn egg resolves its entity type through get() only when the item is built, not when
     * this class loads.
     */
    public static final DeferredItem<SpawnEggItem> CAVE_RACER_SPAWN_EGG =
            ITEMS.registerItem("cave_racer_spawn_egg", SpawnEggItem::new,
                    properties -> properties.spawnEgg(CAVE_RACER.get()));
    public static final DeferredItem<SpawnEggItem> CAVE_GECKO_SPAWN_EGG =
            ITEMS.registerItem("cave_gecko_spawn_egg", SpawnEggItem::new,
                    properties -> properties.spawnEgg(CAVE_GECKO.get()));
    public static final DeferredItem<SpawnEggItem> GUANO_ROACHES_SPAWN_EGG =
            ITEMS.registerItem("guano_roaches_spawn_egg", SpawnEggItem::new,
                    properties -> properties.spawnEgg(GUANO_ROACHES.get()));
    public static final DeferredItem<SpawnEggItem> OLM_SPAWN_EGG =
            ITEMS.registerItem("olm_spawn_egg", SpawnEggItem::new,
                    properties -> properties.spawnEgg(OLM.get()));
    /**
     * The bucket holds at most one per stack and starts with empty entity data; emptying it places
     * water and plays the axolotl bucket sound.
     */
    public static final DeferredItem<MobBucketItem> OLM_BUCKET = ITEMS.registerItem(
            "olm_bucket", properties -> new MobBucketItem(
                    OLM.get(), Fluids.WATER, SoundEvents.BUCKET_EMPTY_AXOLOTL, properties),
            properties -> properties.stacksTo(1).component(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY));

    /**
     * Passing false means these particles follow the client's normal particle limits rather than
     * always showing.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPRINGTAIL =
            PARTICLES.register("r14d_springtail", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FUNGUS_GNAT =
            PARTICLES.register("r14d_fungus_gnat", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GUANO_MITE =
            PARTICLES.register("r14d_guano_mite", () -> new SimpleParticleType(false));

    /**
     * Registering this codec lets data files name the condition "primitivecraft:r14_deep_enabled"
     * to load entries only when the pillar is enabled.
     */
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<R14DeepConfig.Enabled>> ENABLED =
            CONDITIONS.register("r14_deep_enabled", () -> R14DeepConfig.Enabled.CODEC);

    /**
     * The list order is the order in which these items appear in the creative tab.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            CAVE_RACER_SPAWN_EGG, CAVE_GECKO_SPAWN_EGG, GUANO_ROACHES_SPAWN_EGG,
            OLM_SPAWN_EGG, OLM_BUCKET, SHAKY_STALACTITE_ITEM);

    /**
     * Registers configuration and registers and hooks the pillar onto the mod
     * bus.
     */
    public static void register(IEventBus modEventBus) {
        // Config is registered before anything else.
        R14DeepConfig.register();
        // Each register must be attached here, before registration fires; a register left out
        // would never create its entries, and get() on its holders would then fail.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        ENTITIES.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        FEATURES.register(modEventBus);
        CARVERS.register(modEventBus);
        PARTICLES.register(modEventBus);
        CONDITIONS.register(modEventBus);

        // Attributes, spawn placements and creative tab contents are mod-bus events, so these
        // listeners go on the bus passed in.
        modEventBus.addListener(ModR14Deep::registerAttributes);
        modEventBus.addListener(ModR14Deep::registerSpawnPlacements);
        modEventBus.addListener(ModR14Deep::fillCreativeTab);
        // Command registration is a game event, so this listener goes on the global NeoForge bus,
        // not the mod bus.
        NeoForge.EVENT_BUS.addListener(R14DeepCommand::register);

        // Pillar's own GameTests.
        R14DeepGameTests.bootstrap();
        // bootstrap runs first, then the test registration hook is added to the mod bus.
        modEventBus.addListener(R14DeepGameTests::registerTests);
    }

    /**
     * Every one of the four entity types needs an attribute set here; a living entity type without
     * one cannot be spawned.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(CAVE_RACER.get(), CaveRacer.createAttributes().build());
        event.put(CAVE_GECKO.get(), CaveGecko.createAttributes().build());
        event.put(GUANO_ROACHES.get(), GuanoRoaches.createAttributes().build());
        event.put(OLM.get(), Olm.createAttributes().build());
    }

    /**
     * REPLACE overwrites any placement already set for these types. The cave racer uses the
     * monster rules, which also check light and difficulty, while the gecko and roaches use the
     * plain mob rules.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        event.register(CAVE_RACER.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(CAVE_GECKO.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mob::checkMobSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(GUANO_ROACHES.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mob::checkMobSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // The olm is placed in water and uses its own spawn check instead of a shared rule.
        event.register(OLM.get(), SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Olm::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab gets these items; the event fires for every tab, and all others
        // are left unchanged.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Holds only static state, so it is never instantiated.
     */
    private ModR14Deep() {}
}
