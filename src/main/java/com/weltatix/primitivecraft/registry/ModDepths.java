/*
 * Declares the Depths blocks, block items, load-condition codec and world-gen features as static
 * fields that fill deferred registers, then register attaches those registers and the tab and pack
 * listeners to the mod event bus. Static fields initialize top to bottom, so each map must be
 * declared above the code that fills it. The block-item map also drives the creative tab, and the
 * startup config registered in register decides whether the reskin pack is offered.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.SteamVentBlock;
import com.weltatix.primitivecraft.command.DepthsCaptureCommand;
import com.weltatix.primitivecraft.config.DepthsConfig;
import com.weltatix.primitivecraft.config.DepthsEnabledCondition;
import com.weltatix.primitivecraft.world.feature.HotSpringFeature;
import com.weltatix.primitivecraft.world.feature.LavaRiverFeature;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The Depths: blocks, their block items, world-gen features and the
 * {@link DepthsEnabledCondition} load condition, plus the Depths startup config
 * and the optional ritual reskin resource pack.
 */
public final class ModDepths {
    /**
     * Each register only collects suppliers here; it creates the entries when its registry event
     * fires, which needs the register attached to a bus in register.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
        DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "primitivecraft");

    /**
     * World-gen features.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
        DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    /**
     * Registering the codec under depths_enabled lets data files name this condition by that id;
     * the holder itself is not read in this class.
     */
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<DepthsEnabledCondition>> DEPTHS_ENABLED =
        CONDITIONS.register("depths_enabled", () -> DepthsEnabledCondition.CODEC);

    /**
     * Fossil ivory ores, dropping 3 to 7 experience when mined.
     */
    public static final DeferredBlock<DropExperienceBlock> FOSSIL_IVORY_ORE =
        BLOCKS.registerBlock("fossil_ivory_ore",
            p -> new DropExperienceBlock(UniformInt.of(3, 7), p),
            p -> p.mapColor(MapColor.STONE)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(3.0f, 3.0f));

    /**
     * Same experience drop as the stone variant, but hardness 4.5 instead of 3.0 makes it slower
     * to mine, while blast resistance stays at 3.0.
     */
    public static final DeferredBlock<DropExperienceBlock> DEEPSLATE_FOSSIL_IVORY_ORE =
        BLOCKS.registerBlock("deepslate_fossil_ivory_ore",
            p -> new DropExperienceBlock(UniformInt.of(3, 7), p),
            p -> p.mapColor(MapColor.DEEPSLATE)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .strength(4.5f, 3.0f)
                .sound(SoundType.DEEPSLATE));

    /**
     * Painted walls, keyed by registry name.
     */
    public static final Map<String, DeferredBlock<Block>> PAINTED_WALLS = new LinkedHashMap<>();

    /**
     * These calls run during static initialization, so PAINTED_WALLS above must already be built;
     * declaring the map below them would leave it null when paintedWall calls put.
     */
    public static final DeferredBlock<Block> HANDPRINT_WALL = paintedWall("handprint_wall");
    public static final DeferredBlock<Block> HUNT_WALL = paintedWall("hunt_wall");
    public static final DeferredBlock<Block> SPIRIT_WALL = paintedWall("spirit_wall");

    /**
     * Registers a plain Block with shared properties (hardness 1.5, blast resistance 6.0) and
     * records it in PAINTED_WALLS in call order, so the map iterates handprint, hunt, spirit.
     */
    private static DeferredBlock<Block> paintedWall(final String name) {
        var block = BLOCKS.registerSimpleBlock(name, p -> p
            .mapColor(MapColor.TERRACOTTA_WHITE)
            .instrument(NoteBlockInstrument.BASEDRUM)
            .requiresCorrectToolForDrops()
            .strength(1.5f, 6.0f)
            .sound(SoundType.STONE));
        PAINTED_WALLS.put(name, block);
        return block;
    }

    /**
     * Steam vent: glows, gives off a little light and only lets fire-immune mobs spawn on it.
     */
    public static final DeferredBlock<SteamVentBlock> STEAM_VENT =
        BLOCKS.registerBlock("steam_vent", SteamVentBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_LIGHT_GRAY)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops()
                .lightLevel(state -> 3)
                .strength(0.5f)
                .isValidSpawn((state, level, pos, type) -> type.fireImmune())
                .hasPostProcess((state, level, pos) -> true)
                .emissiveRendering((state, level, pos) -> true));

    /**
     * Registered as cave_hot_spring, not hot_spring, so data that places it must use that id; both
     * features take NoneFeatureConfiguration, so their data entries carry no settings.
     */
    public static final DeferredHolder<Feature<?>, HotSpringFeature> HOT_SPRING =
        FEATURES.register("cave_hot_spring", () -> new HotSpringFeature(NoneFeatureConfiguration.CODEC));

    public static final DeferredHolder<Feature<?>, LavaRiverFeature> LAVA_RIVER =
        FEATURES.register("lava_river", () -> new LavaRiverFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Keyed by registry path, e.g. fossil_ivory_ore; as a LinkedHashMap it iterates in insertion
     * order, which sets the creative-tab order.
     */
    public static final Map<String, DeferredItem<BlockItem>> BLOCK_ITEMS = new LinkedHashMap<>();

    static {
        // Runs after every block field above is initialized, since it reads them; each block gets
        // a plain BlockItem stored under its id path, so STEAM_VENT lands under steam_vent.
        var loose = List.of(FOSSIL_IVORY_ORE, DEEPSLATE_FOSSIL_IVORY_ORE,
            HANDPRINT_WALL, HUNT_WALL, SPIRIT_WALL, STEAM_VENT);
        for (var block : loose) {
            BLOCK_ITEMS.put(block.getId().getPath(), ITEMS.registerSimpleBlockItem(block));
        }
    }

    /** Block tag grouping the painted-wall blocks. */
    public static final TagKey<net.minecraft.world.level.block.Block> PAINTED_WALL_TAG =
        TagKey.create(Registries.BLOCK, PrimitiveCraft.id("painted_walls"));

    /**
     * The startup config is registered before the listeners, including addPacks, which reads it; a
     * deferred register not attached here never creates its entries.
     */
    public static void register(final IEventBus modEventBus) {
        // Startup config read through DepthsConfig.enabled(...).
        ModLoadingContext.get().getActiveContainer()
            .registerConfig(ModConfig.Type.STARTUP, DepthsConfig.SPEC, "primitivecraft-depths-startup.toml");
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CONDITIONS.register(modEventBus);
        FEATURES.register(modEventBus);
        modEventBus.addListener(ModDepths::fillCreativeTab);
        modEventBus.addListener(ModDepths::addPacks);

        // Capture-run command, only registered when the system property is set.
        if (Boolean.getBoolean("primitivecraft.captureRun")) {
            NeoForge.EVENT_BUS.addListener(DepthsCaptureCommand::register);
        }
    }

    /**
     * Adds the built-in ritual reskin resource pack when the {@code reskinEnchanting}
     * option is enabled.
     */
    private static void addPacks(final AddPackFindersEvent event) {
        // With the option off the pack is never offered at all, rather than being listed but
        // inactive.
        if (!DepthsConfig.enabled("reskinEnchanting")) {
            return;
        }
        event.addPackFinders(
            PrimitiveCraft.id("resourcepacks/ritual_reskin"),
            PackType.CLIENT_RESOURCES,
            Component.translatable("pack.primitivecraft.ritual_reskin"),
            PackSource.BUILT_IN,
            true,
            Pack.Position.TOP);
    }

    private static void fillCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // The event fires once per creative tab, so the key check keeps these items out of every
        // other tab.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            BLOCK_ITEMS.values().forEach(item -> event.accept(item.get()));
        }
    }

    private ModDepths() {
    }
}
