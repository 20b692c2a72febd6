/*
 * Sets up the deferred registers for the warrens' blocks, block items, world-gen features, biome
 * modifier codec and condition codec, all under the primitivecraft namespace. Each block made
 * through the block helper also gets an item, which is queued for the mod's creative tab in the
 * order the fields are declared. register must run once with the mod event bus while the mod is
 * being built, so the registers attach before registry events fire; it also sets up the warrens
 * config and the tab listener. The static fields are deferred handles whose get only works once
 * their registry has been filled.
 */
package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Den & Burrow World — the warrens: their blocks, their world-gen
 * features, the spawn biome modifier and the enabled condition.
 */
public final class ModR10Warrens {
    /**
     * Blocks and items share one name, so each block item has the same id as its block.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "primitivecraft");
    public static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "primitivecraft");

    /**
     * Filled only by the block helper, while the class initialises; fillCreativeTab adds the items
     * in that order.
     */
    private static final List<DeferredItem<? extends Item>> CREATIVE = new ArrayList<>();

    private static <B extends Block> DeferredBlock<B> block(String name,
                                                            Function<BlockBehaviour.Properties, B> factory,
                                                            UnaryOperator<BlockBehaviour.Properties> props) {
        // The factory gets the properties after the props operator has changed them.
        DeferredBlock<B> block = BLOCKS.registerBlock(name, factory, props);
        // block.get() is called inside the item factory, which runs only once the item is
        // registered, after blocks exist; useBlockDescriptionPrefix gives the item its block's
        // translation key.
        CREATIVE.add(ITEMS.registerItem(name, p -> new DescribedBlockItem(block.get(), p), Item.Properties::useBlockDescriptionPrefix));
        return block;
    }

    // ── The den earth set.
    public static final DeferredBlock<Block> PACKED_DEN_EARTH = block("packed_den_earth", Block::new,
            p -> p.mapColor(MapColor.TERRACOTTA_BROWN).instrument(NoteBlockInstrument.BASEDRUM)
                    .strength(1.0f, 3.0f).sound(SoundType.PACKED_MUD));
    /**
     * Same properties as packed den earth, but its own block class.
     */
    public static final DeferredBlock<GalleryEarthBlock> GALLERY_EARTH = block("gallery_earth",
            GalleryEarthBlock::new, p -> p.mapColor(MapColor.TERRACOTTA_BROWN).instrument(NoteBlockInstrument.BASEDRUM)
                    .strength(1.0f, 3.0f).sound(SoundType.PACKED_MUD));
    /**
     * The one-argument strength sets both hardness and blast resistance to 0.5.
     */
    public static final DeferredBlock<Block> TRODDEN_DEN_EARTH = block("trodden_den_earth", Block::new,
            p -> p.mapColor(MapColor.DIRT).strength(0.5f).sound(SoundType.ROOTED_DIRT));

    // ── Silk: CAVE_SILK drapes faces (a collision-less MultifaceBlock);
    //    EGG_SAC is a collision-less, instantly broken sac.
    public static final DeferredBlock<MultifaceBlock> CAVE_SILK = block("cave_silk", MultifaceBlock::new,
            p -> p.mapColor(MapColor.WOOL).forceSolidOn().noCollision().strength(0.2f)
                    .sound(SoundType.COBWEB).pushReaction(PushReaction.DESTROY).ignitedByLava());
    /**
     * With no collision and instant breaking, walking through it never stops a player, and a
     * piston push destroys it.
     */
    public static final DeferredBlock<EggSacBlock> EGG_SAC = block("egg_sac", EggSacBlock::new,
            p -> p.mapColor(MapColor.WOOL).instabreak().noOcclusion().noCollision()
                    .sound(SoundType.COBWEB).pushReaction(PushReaction.DESTROY));

    // ── Glowworm strands and den nests.
    public static final DeferredBlock<GlowwormStrandBlock> GLOWWORM_STRAND = block("glowworm_strand",
            GlowwormStrandBlock::new, p -> p.mapColor(MapColor.COLOR_LIGHT_BLUE).replaceable().noCollision()
                    .instabreak().noOcclusion().sound(SoundType.COBWEB).lightLevel(s -> 2)
                    .pushReaction(PushReaction.DESTROY));
    /**
     * Low strength and lava ignition make nests quick to clear and able to burn.
     */
    public static final DeferredBlock<DenNestBlock> DEN_NEST = block("den_nest", DenNestBlock::new,
            p -> p.mapColor(MapColor.COLOR_BROWN).strength(0.1f).sound(SoundType.MOSS_CARPET)
                    .ignitedByLava().pushReaction(PushReaction.DESTROY));

    // ── Terrain.
    public static final DeferredHolder<Feature<?>, WarrensSkinFeature> WARRENS_SKIN =
            FEATURES.register("warrens_skin", () -> new WarrensSkinFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Every feature takes NoneFeatureConfiguration, so its placement settings live inside its own
     * class, not in data.
     */
    public static final DeferredHolder<Feature<?>, WarrenBurrowsFeature> WARREN_BURROWS =
            FEATURES.register("warren_burrows", () -> new WarrenBurrowsFeature(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, SilkGalleryFeature> SILK_GALLERY =
            FEATURES.register("silk_gallery", () -> new SilkGalleryFeature(NoneFeatureConfiguration.CODEC));

    // ── Glowworm ceilings.
    public static final DeferredHolder<Feature<?>, GlowwormCeilingFeature> GLOWWORM_CEILING =
            FEATURES.register("glowworm_ceiling", () -> new GlowwormCeilingFeature(NoneFeatureConfiguration.CODEC));

    // ── Carcass caches.
    public static final DeferredHolder<Feature<?>, CarcassCacheFeature> CARCASS_CACHE =
            FEATURES.register("carcass_cache", () -> new CarcassCacheFeature(NoneFeatureConfiguration.CODEC));

    // ── Bear dens and their litter.
    public static final DeferredHolder<Feature<?>, BearDenFeature> BEAR_DEN =
            FEATURES.register("bear_den", () -> new BearDenFeature(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, DenLitterFeature> DEN_LITTER =
            FEATURES.register("den_litter", () -> new DenLitterFeature(NoneFeatureConfiguration.CODEC));

    // ── Warrens pools.
    public static final DeferredHolder<Feature<?>, WarrensPoolFeature> WARRENS_POOL =
            FEATURES.register("warrens_pool", () -> new WarrensPoolFeature(NoneFeatureConfiguration.CODEC));

    // ── The giant cave owl's roost: a ledge above a heaped bone cache.
    public static final DeferredHolder<Feature<?>, OwlRoostFeature> OWL_ROOST =
            FEATURES.register("owl_roost", () -> new OwlRoostFeature(NoneFeatureConfiguration.CODEC));

    // ── Packrat middens.
    public static final DeferredHolder<Feature<?>, PackratMiddenFeature> PACKRAT_MIDDEN =
            FEATURES.register("packrat_midden", () -> new PackratMiddenFeature(NoneFeatureConfiguration.CODEC));

    /**
     * The registered value is the codec itself; data-pack biome modifiers select it by the name
     * warrens_spawns.
     */
    public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<WarrensSpawnsModifier>> WARRENS_SPAWNS =
            BIOME_MODIFIERS.register("warrens_spawns", () -> WarrensSpawnsModifier.CODEC);
    /**
     * As with the modifier, the codec is registered, so data files can name the condition
     * warrens_enabled.
     */
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<WarrensEnabledCondition>> WARRENS_ENABLED =
            CONDITIONS.register("warrens_enabled", () -> WarrensEnabledCondition.CODEC);

    public static void register(IEventBus modEventBus) {
        // The config is set up before the registers are attached to the bus.
        WarrensConfig.register();
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        FEATURES.register(modEventBus);
        CONDITIONS.register(modEventBus);
        BIOME_MODIFIERS.register(modEventBus);
        // The tab event fires on the mod bus, so the listener is attached there.
        modEventBus.addListener(ModR10Warrens::fillCreativeTab);
        // The capture command is only registered when the capture-run system property is set.
        if (Boolean.getBoolean("primitivecraft.captureRun")) {
            // Boolean.getBoolean is true only when the JVM property is set to true, ignoring case.
            // The command listener goes on the game event bus, not the mod bus.
            NeoForge.EVENT_BUS.addListener(WarrensCaptureCommand::register);
        }
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Tabs are matched by key, so other tabs get nothing from here.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * A holder of static registrations only; never instantiated.
     */
    private ModR10Warrens() {}
}
