/*
 * Declares the mod's flora content through NeoForge deferred registers: blocks, the items that
 * place or stand for them, two entity types, a particle, world-generation features, placement
 * filters and a biome-modifier codec. Each holder field is only a handle until register wires its
 * deferred register to the mod event bus, after which the game fills in the real objects. Items
 * reach their blocks through .get() inside their factories, so they depend on the block registry
 * being filled first. Damage types and tags are plain keys whose contents come from data files. A
 * fixed list of items feeds the mod's creative tab.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.BaneberryBushBlock;
import com.weltatix.primitivecraft.block.FoxfireBlock;
import com.weltatix.primitivecraft.block.GiantHogweedBlock;
import com.weltatix.primitivecraft.block.PitcherPlantBlock;
import com.weltatix.primitivecraft.block.PolyporeBlock;
import com.weltatix.primitivecraft.block.PuffballBlock;
import com.weltatix.primitivecraft.block.RootStrandBlock;
import com.weltatix.primitivecraft.block.StingingNettleBlock;
import com.weltatix.primitivecraft.block.StranglerVineBlock;
import com.weltatix.primitivecraft.block.ThornThicketBlock;
import com.weltatix.primitivecraft.block.UmbelPlantBlock;
import com.weltatix.primitivecraft.command.FloraShowcaseCommand;
import com.weltatix.primitivecraft.entity.SporeCloud;
import com.weltatix.primitivecraft.entity.ThrownPuffball;
import com.weltatix.primitivecraft.gametest.FloraGameTests;
import com.weltatix.primitivecraft.item.BaneberriesItem;
import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.item.PuffballItem;
import com.weltatix.primitivecraft.world.flora.LightShaftFeature;
import com.weltatix.primitivecraft.world.flora.NearBlocksFilter;
import com.weltatix.primitivecraft.world.flora.PolyporeFeature;
import com.weltatix.primitivecraft.world.flora.RootTangleFeature;
import com.weltatix.primitivecraft.world.flora.SurfaceBiomeFilter;
import com.weltatix.primitivecraft.world.flora.ToggledFeatures;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registers the flora blocks, items, entities, particles, worldgen features,
 * damage types and tags, and fills the creative tab with the flora items.
 */
public final class ModFlora {

    // region registries

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");
    /**
     * Item factories below call block holders' get(), which only works once blocks have been
     * registered; NeoForge fills the block registry before the item registry.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "primitivecraft");
    /**
     * Holds serializer codecs, not modifiers: a biome-modifier data file picks one of these by its
     * registered name and is decoded through it.
     */
    public static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "primitivecraft");

    // endregion

    // region blocks

    public static final DeferredBlock<StranglerVineBlock> STRANGLER_VINE = BLOCKS.registerBlock(
            "strangler_vine", StranglerVineBlock::new,
            p -> p.mapColor(MapColor.PLANT).strength(1.5F).noCollision().noOcclusion()
                    .sound(SoundType.VINE).ignitedByLava().pushReaction(PushReaction.DESTROY));

    /**
     * randomTicks lets the block class receive random ticks; noCollision means entities walk
     * through it, so any harm must come from the block's own code.
     */
    public static final DeferredBlock<ThornThicketBlock> THORN_THICKET = BLOCKS.registerBlock(
            "thorn_thicket", ThornThicketBlock::new,
            p -> p.mapColor(MapColor.COLOR_BLACK).strength(0.8F).noCollision().randomTicks()
                    .sound(SoundType.SWEET_BERRY_BUSH).ignitedByLava().pushReaction(PushReaction.DESTROY));

    /**
     * Strength 0.3 sets both hardness and blast resistance; PushReaction.DESTROY makes a piston
     * break the block rather than move it.
     */
    public static final DeferredBlock<PitcherPlantBlock> PITCHER_PLANT = BLOCKS.registerBlock(
            "pitcher_plant", PitcherPlantBlock::new,
            p -> p.mapColor(MapColor.COLOR_PURPLE).strength(0.3F).noCollision().randomTicks()
                    .sound(SoundType.BIG_DRIPLEAF).ignitedByLava().pushReaction(PushReaction.DESTROY));

    /**
     * instabreak sets hardness to zero, so the puffball breaks in one hit with any tool or none.
     */
    public static final DeferredBlock<PuffballBlock> PUFFBALL_BLOCK = BLOCKS.registerBlock(
            "puffball", PuffballBlock::new,
            p -> p.mapColor(MapColor.WOOL).instabreak().noCollision().randomTicks()
                    .sound(SoundType.FUNGUS).pushReaction(PushReaction.DESTROY));

    public static final DeferredBlock<BaneberryBushBlock> BANEBERRY_BUSH = BLOCKS.registerBlock(
            "baneberry_bush", BaneberryBushBlock::new,
            p -> p.mapColor(MapColor.PLANT).randomTicks().noCollision()
                    .sound(SoundType.SWEET_BERRY_BUSH).pushReaction(PushReaction.DESTROY));

    public static final DeferredBlock<StingingNettleBlock> STINGING_NETTLE = BLOCKS.registerBlock(
            "stinging_nettle", StingingNettleBlock::new,
            p -> p.mapColor(MapColor.PLANT).randomTicks().noCollision()
                    .sound(SoundType.SWEET_BERRY_BUSH).pushReaction(PushReaction.DESTROY));

    /**
     * OffsetType.XZ shifts each placed plant by a position-derived horizontal amount, so rows of
     * it do not line up on the grid.
     */
    public static final DeferredBlock<UmbelPlantBlock> WATER_HEMLOCK = BLOCKS.registerBlock(
            "water_hemlock", UmbelPlantBlock::new,
            p -> p.mapColor(MapColor.PLANT).noCollision().instabreak()
                    .sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY));

    /**
     * Shares every property with water hemlock; the two differ only through their classes, so
     * changes here should usually be mirrored above.
     */
    public static final DeferredBlock<UmbelPlantBlock.WildCarrot> WILD_CARROT = BLOCKS.registerBlock(
            "wild_carrot", UmbelPlantBlock.WildCarrot::new,
            p -> p.mapColor(MapColor.PLANT).noCollision().instabreak()
                    .sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ).pushReaction(PushReaction.DESTROY));

    public static final DeferredBlock<GiantHogweedBlock> GIANT_HOGWEED = BLOCKS.registerBlock(
            "giant_hogweed", GiantHogweedBlock::new,
            p -> p.mapColor(MapColor.PLANT).noCollision().instabreak().sound(SoundType.GRASS)
                    .offsetType(BlockBehaviour.OffsetType.XZ).ignitedByLava().pushReaction(PushReaction.DESTROY));

    /**
     * A vanilla pillar with an axis property and, unlike the other flora, full collision; BASS
     * sets the instrument of a note block placed on it.
     */
    public static final DeferredBlock<RotatedPillarBlock> GREAT_ROOT = BLOCKS.registerBlock(
            "great_root", RotatedPillarBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_BROWN).instrument(NoteBlockInstrument.BASS)
                    .strength(2.0F).sound(SoundType.ROOTS).ignitedByLava());

    public static final DeferredBlock<RootStrandBlock> ROOT_STRAND = BLOCKS.registerBlock(
            "root_strand", RootStrandBlock::new,
            p -> p.mapColor(MapColor.DIRT).strength(0.2F).noCollision()
                    .sound(SoundType.HANGING_ROOTS).ignitedByLava().pushReaction(PushReaction.DESTROY));

    /**
     * Every state gives light level 9, and emissiveRendering returning true draws it at full
     * brightness even in darkness.
     */
    public static final DeferredBlock<FoxfireBlock> FOXFIRE = BLOCKS.registerBlock(
            "foxfire", FoxfireBlock::new,
            p -> p.mapColor(MapColor.COLOR_LIGHT_GREEN).instabreak().noCollision()
                    .lightLevel(s -> 9).emissiveRendering((s, l, pos) -> true)
                    .sound(SoundType.FUNGUS).pushReaction(PushReaction.DESTROY));

    public static final DeferredBlock<PolyporeBlock> POLYPORE = BLOCKS.registerBlock(
            "polypore", PolyporeBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_WHITE).strength(0.4F).noCollision()
                    .sound(SoundType.FUNGUS).pushReaction(PushReaction.DESTROY));

    // endregion

    // region items

    public static final DeferredItem<DescribedBlockItem> STRANGLER_VINE_ITEM = ITEMS.registerItem(
            "strangler_vine", p -> new DescribedBlockItem(STRANGLER_VINE.get(), p),
            p -> p.useBlockDescriptionPrefix());
    /**
     * Uses the item prefix because its id, thorn_cutting, differs from the block it places, so the
     * name key is item.* rather than the block's.
     */
    public static final DeferredItem<DescribedBlockItem> THORN_CUTTING = ITEMS.registerItem(
            "thorn_cutting", p -> new DescribedBlockItem(THORN_THICKET.get(), p),
            p -> p.useItemDescriptionPrefix());
    /**
     * DoubleHighBlockItem is the vanilla item for two-block-tall plants, used here and for the
     * hogweed so placement treats both as tall blocks.
     */
    public static final DeferredItem<DoubleHighBlockItem> PITCHER_PLANT_ITEM = ITEMS.registerItem(
            "pitcher_plant", p -> new DoubleHighBlockItem(PITCHER_PLANT.get(), p),
            p -> p.useBlockDescriptionPrefix());
    /**
     * Its own PuffballItem rather than a block item, so it does not place the puffball block;
     * stacks cap at 16.
     */
    public static final DeferredItem<PuffballItem> PUFFBALL = ITEMS.registerItem(
            "puffball", PuffballItem::new, p -> p.stacksTo(16));
    /**
     * The builder turns a modifier into saturation as nutrition times modifier times two: 2 × 0.1
     * × 2 gives 0.4 saturation alongside 2 hunger points.
     */
    public static final DeferredItem<BaneberriesItem> BANEBERRIES = ITEMS.registerItem(
            "baneberries", p -> new BaneberriesItem(BANEBERRY_BUSH.get(), p),
            p -> p.useItemDescriptionPrefix()
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.1F).build()));
    public static final DeferredItem<DescribedBlockItem> STINGING_NETTLE_ITEM = ITEMS.registerItem(
            "stinging_nettle", p -> new DescribedBlockItem(STINGING_NETTLE.get(), p),
            p -> p.useBlockDescriptionPrefix());

    // Plants a water hemlock and eats like a poisonous potato.
    public static final DeferredItem<DescribedBlockItem> WATER_HEMLOCK_ROOT = ITEMS.registerItem(
            "water_hemlock_root", p -> new DescribedBlockItem(WATER_HEMLOCK.get(), p),
            p -> p.useItemDescriptionPrefix().food(Foods.POISONOUS_POTATO, Consumables.POISONOUS_POTATO));

    public static final DeferredItem<DoubleHighBlockItem> GIANT_HOGWEED_ITEM = ITEMS.registerItem(
            "giant_hogweed", p -> new DoubleHighBlockItem(GIANT_HOGWEED.get(), p),
            p -> p.useBlockDescriptionPrefix());

    /**
     * registerSimpleBlockItem names the item after the block and wraps it in a plain BlockItem
     * with default properties.
     */
    public static final DeferredItem<BlockItem> GREAT_ROOT_ITEM =
            ITEMS.registerSimpleBlockItem(GREAT_ROOT);
    public static final DeferredItem<BlockItem> ROOT_STRAND_ITEM =
            ITEMS.registerSimpleBlockItem(ROOT_STRAND);
    public static final DeferredItem<BlockItem> FOXFIRE_ITEM =
            ITEMS.registerSimpleBlockItem(FOXFIRE);
    /**
     * Registered in the item registry under the same id as the block; ids only clash within one
     * registry.
     */
    public static final DeferredItem<DescribedBlockItem> POLYPORE_ITEM = ITEMS.registerItem(
            "polypore", p -> new DescribedBlockItem(POLYPORE.get(), p),
            p -> p.useBlockDescriptionPrefix());

    // endregion

    // region entities & particles

    public static final DeferredHolder<EntityType<?>, EntityType<SporeCloud>> SPORE_CLOUD =
            ENTITIES.registerEntityType("spore_cloud", SporeCloud::new, MobCategory.MISC,
                    b -> b.noLootTable().fireImmune().sized(6.0F, 4.5F)
                            .clientTrackingRange(10).updateInterval(Integer.MAX_VALUE));

    /**
     * Trackable within 4 chunks, with position updates sent every 10 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ThrownPuffball>> THROWN_PUFFBALL =
            ENTITIES.registerEntityType("thrown_puffball", ThrownPuffball::new, MobCategory.MISC,
                    b -> b.noLootTable().sized(0.4F, 0.4F)
                            .clientTrackingRange(4).updateInterval(10));

    /**
     * false leaves the client's particle limits in force, so these puffs can be skipped at reduced
     * particle settings or long distance.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPORE_PUFF =
            PARTICLES.register("spore_puff", () -> new SimpleParticleType(false));

    // endregion

    // region features

    public static final DeferredHolder<Feature<?>, RootTangleFeature> ROOT_TANGLE =
            FEATURES.register("root_tangle", () -> new RootTangleFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Each feature takes NoneFeatureConfiguration, so it has no settings of its own; where and how
     * often it runs is set by placed-feature data.
     */
    public static final DeferredHolder<Feature<?>, LightShaftFeature> LIGHT_SHAFT =
            FEATURES.register("light_shaft", () -> new LightShaftFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, PolyporeFeature> POLYPORE_SHELVES =
            FEATURES.register("polypore_shelves", () -> new PolyporeFeature(NoneFeatureConfiguration.CODEC));

    /**
     * The outer lambda is the deferred supplier; the inner one implements PlacementModifierType's
     * single method, returning the codec that placement data with type
     * primitivecraft:surface_biome decodes through.
     */
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<SurfaceBiomeFilter>> SURFACE_BIOME_FILTER =
            PLACEMENTS.register("surface_biome", () -> () -> SurfaceBiomeFilter.CODEC);
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<NearBlocksFilter>> NEAR_BLOCKS_FILTER =
            PLACEMENTS.register("near_blocks", () -> () -> NearBlocksFilter.CODEC);

    /**
     * The codec itself is the registered value, unlike placement types, which wrap theirs in a
     * type object.
     */
    public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<ToggledFeatures>> TOGGLED_FEATURES =
            BIOME_MODIFIERS.register("toggled_features", () -> ToggledFeatures.CODEC);

    // endregion

    // region damage types

    public static final ResourceKey<DamageType> STRANGLER_DAMAGE = damageType("strangler_vine");
    /**
     * These keys only name entries; each DamageType, with its message and scaling, must exist in
     * the data-driven damage type registry.
     */
    public static final ResourceKey<DamageType> THORNS_DAMAGE = damageType("thorn_thicket");
    public static final ResourceKey<DamageType> PITCHER_DAMAGE = damageType("pitcher_plant");
    public static final ResourceKey<DamageType> BANEBERRY_DAMAGE = damageType("baneberry");
    public static final ResourceKey<DamageType> NETTLE_DAMAGE = damageType("stinging_nettle");
    public static final ResourceKey<DamageType> HOGWEED_DAMAGE = damageType("giant_hogweed");

    /**
     * Builds the key in the mod's namespace from the given path, so strangler_vine becomes that
     * path under the id PrimitiveCraft.id produces.
     */
    private static ResourceKey<DamageType> damageType(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, PrimitiveCraft.id(name));
    }

    /**
     * Resolves the key against the level's live registries on each call; both lookups throw if the
     * registry or the entry is absent, so a missing data file fails here rather than dealing
     * unnamed damage.
     */
    public static DamageSource damage(ServerLevel level, ResourceKey<DamageType> key) {
        return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key));
    }

    // endregion

    // region tags

    public static final TagKey<Item> MEDICINAL_FUNGI = TagKey.create(Registries.ITEM,
            PrimitiveCraft.id("medicinal_fungi"));
    /**
     * Biome tag keys; which biomes they hold is decided by tag files in data, not here.
     */
    public static final TagKey<Biome> HAS_ROOT_HOLLOWS = TagKey.create(Registries.BIOME,
            PrimitiveCraft.id("has_root_hollows"));
    public static final TagKey<Biome> ROOT_HOLLOWS_DENSE_UNDER = TagKey.create(Registries.BIOME,
            PrimitiveCraft.id("root_hollows_dense_under"));

    // endregion

    // region creative tab

    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            STRANGLER_VINE_ITEM, THORN_CUTTING, PITCHER_PLANT_ITEM, PUFFBALL, BANEBERRIES,
            STINGING_NETTLE_ITEM, WATER_HEMLOCK_ROOT, GIANT_HOGWEED_ITEM,
            GREAT_ROOT_ITEM, ROOT_STRAND_ITEM, FOXFIRE_ITEM, POLYPORE_ITEM);

    // endregion

    public static void register(IEventBus modEventBus) {
        // Each deferred register must be attached to the mod bus during mod construction, before
        // the registry events it listens for fire, or its holders never resolve.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        ENTITIES.register(modEventBus);
        FEATURES.register(modEventBus);
        PLACEMENTS.register(modEventBus);
        PARTICLES.register(modEventBus);
        BIOME_MODIFIERS.register(modEventBus);
        // Runs directly inside register, so it executes during mod construction, just after the
        // deferred registers are attached.
        FloraConfig.register();
        FloraGameTests.bootstrap();
        // Game-test registration and creative-tab filling are mod-bus events, so they go on the
        // bus passed in.
        modEventBus.addListener(FloraGameTests::registerTests);
        modEventBus.addListener(ModFlora::fillCreativeTab);
        // Visibility checks and command registration fire on the game event bus,
        // NeoForge.EVENT_BUS, not the mod bus.
        NeoForge.EVENT_BUS.addListener(SporeCloud::onVisibility);
        NeoForge.EVENT_BUS.addListener(FloraShowcaseCommand::register);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for every creative tab; the key check keeps the flora items out of
        // all tabs but ModItems.TAB.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            // Items appear in CREATIVE's order; get() is safe here because tab contents are built
            // after registration has finished.
            CREATIVE.forEach(i -> event.accept(i.get()));
        }
    }

    /**
     * Holds only static state, so no instances are made.
     */
    private ModFlora() {}
}
