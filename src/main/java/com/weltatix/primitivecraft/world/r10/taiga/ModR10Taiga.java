/*
 * Collects the taiga content under the "primitivecraft" namespace: static deferred registers
 * receive the blocks, items, trunk and foliage placer types, features and placement modifier
 * types, each exposed through a holder that resolves only after registration. `register` must be
 * called once with the mod bus so these registers, the config lane and the setup and creative-tab
 * listeners are attached before the registry events fire. The other taiga classes reach their
 * types through these holders; `ReliefFilter.type()`, for example, returns `RELIEF.get()`.
 */
package com.weltatix.primitivecraft.world.r10.taiga;

import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;

import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registration for the taiga: config switches, the metasequoia wood set
 * and its rust leaves, and the trunk placer, foliage placer, features and placement
 * filters used by the taiga worldgen.
 */
public final class ModR10Taiga {

    /**
     * `BLOCKS` and `ITEMS` must stay declared above `METASEQUOIA`, since static fields initialize
     * in textual order and the wood set builder registers into both; moved below it, they would
     * still be null when `build` runs.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<TrunkPlacerType<?>> TRUNK_PLACERS =
            DeferredRegister.create(Registries.TRUNK_PLACER_TYPE, "primitivecraft");
    public static final DeferredRegister<FoliagePlacerType<?>> FOLIAGE_PLACERS =
            DeferredRegister.create(Registries.FOLIAGE_PLACER_TYPE, "primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    /**
     * The placement register uses the fully qualified `PlacementModifierType` name even though the
     * simple name is imported; both refer to the same type.
     */
    public static final DeferredRegister<net.minecraft.world.level.levelgen.placement.PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");

    /**
     * The three flags below are created on this lane, and the config only joins the mod when
     * `register` calls `CONFIG.register()`.
     */
    public static final R10Config.Lane CONFIG = R10Config.lane("taiga");

    /** Switches the mod's own forest decoration for taiga, snowy taiga and grove. */
    public static final BooleanSupplier ANCIENT_TAIGA = CONFIG.flag("ancientTaiga",
            "Taiga, snowy taiga and grove: the round-10 forest (larch groves, real snags and windthrow, a painted forest floor)",
            "replaces vanilla's trees, ferns, grass, berries and mushrooms there. Off: the vanilla decoration.");

    /** Switches the mod's own decoration for the old-growth pine and spruce taiga. */
    public static final BooleanSupplier GIANT_TAIGA = CONFIG.flag("giantTaiga",
            "Old-growth pine and spruce taiga: dawn redwood giants and the round-10 forest replace vanilla's decoration.",
            "Off: the vanilla decoration.");

    /** Switches the giant trees in the conifer belt. */
    public static final BooleanSupplier GIANTS = CONFIG.flag("giants",
            "Giant trees in the conifer belt (dawn redwood, giant larch, mega spruce and pine): at most one per chunk, about one",
            "in three or four chunks. Off: no giants (the boreal grove too).");

    /** The dawn redwood wood set. */
    public static final WoodSet METASEQUOIA = WoodSet.builder("metasequoia", MapColor.TERRACOTTA_ORANGE, MapColor.TERRACOTTA_BROWN)
            .leafParticle(0xFF6E9A48)
            .giantSapling()
            .build(BLOCKS, ITEMS);

    /** Rust-colored dawn redwood leaves, based on spruce leaves. */
    public static final DeferredBlock<UntintedParticleLeavesBlock> METASEQUOIA_RUST_LEAVES = BLOCKS.registerBlock(
            "metasequoia_rust_leaves",
            properties -> new UntintedParticleLeavesBlock(0.01F, ColorParticleOption.create(ParticleTypes.TINTED_LEAVES, 0xFFA45A2E), properties),
            () -> BlockBehaviour.Properties.ofFullCopy(Blocks.SPRUCE_LEAVES).mapColor(MapColor.TERRACOTTA_ORANGE));

    /**
     * The block is fetched inside the factory lambda rather than at field initialization, because
     * the deferred block has no value until block registration has run, which precedes item
     * registration.
     */
    public static final DeferredItem<net.minecraft.world.item.BlockItem> METASEQUOIA_RUST_LEAVES_ITEM = ITEMS.registerItem(
            "metasequoia_rust_leaves",
            properties -> new net.minecraft.world.item.BlockItem(METASEQUOIA_RUST_LEAVES.get(), properties),
            properties -> properties.useBlockDescriptionPrefix());

    /**
     * Each type wraps the placer's codec, so trees configured in data can name "taiga_spire" or
     * "taiga_spray" and be decoded back into these placers.
     */
    public static final DeferredHolder<TrunkPlacerType<?>, TrunkPlacerType<SpireTrunkPlacer>> SPIRE =
            TRUNK_PLACERS.register("taiga_spire", () -> new TrunkPlacerType<>(SpireTrunkPlacer.CODEC));

    public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<SprayFoliagePlacer>> SPRAY =
            FOLIAGE_PLACERS.register("taiga_spray", () -> new FoliagePlacerType<>(SprayFoliagePlacer.CODEC));

    /**
     * The features take their config codec, and worldgen data decodes a configuration for each
     * placed instance.
     */
    public static final DeferredHolder<Feature<?>, SnagFeature> SNAG =
            FEATURES.register("taiga_snag", () -> new SnagFeature(SnagFeature.Config.CODEC));

    public static final DeferredHolder<Feature<?>, WindthrowFeature> WINDTHROW =
            FEATURES.register("taiga_windthrow", () -> new WindthrowFeature(WindthrowFeature.Config.CODEC));

    public static final DeferredHolder<Feature<?>, ForestFloorFeature> FLOOR =
            FEATURES.register("taiga_floor", () -> new ForestFloorFeature(ForestFloorFeature.Config.CODEC));

    /**
     * The inner lambda implements `PlacementModifierType`, a functional interface whose single
     * method returns the filter's `MapCodec`; the outer lambda is the deferred supplier.
     */
    public static final DeferredHolder<net.minecraft.world.level.levelgen.placement.PlacementModifierType<?>, net.minecraft.world.level.levelgen.placement.PlacementModifierType<ReliefFilter>> RELIEF =
            PLACEMENTS.register("taiga_relief", () -> () -> ReliefFilter.CODEC);

    public static final DeferredHolder<net.minecraft.world.level.levelgen.placement.PlacementModifierType<?>, net.minecraft.world.level.levelgen.placement.PlacementModifierType<SwitchFilter>> SWITCH =
            PLACEMENTS.register("taiga_switch", () -> () -> SwitchFilter.CODEC);

    /** Registers the config, the registries and the setup listeners on the mod bus. */
    public static void register(IEventBus modBus) {
        // Every register must be attached to the bus before the mod finishes constructing, or its
        // entries are never added to the game registries.
        CONFIG.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        TRUNK_PLACERS.register(modBus);
        FOLIAGE_PLACERS.register(modBus);
        FEATURES.register(modBus);
        PLACEMENTS.register(modBus);
        modBus.addListener(ModR10Taiga::commonSetup);
        modBus.addListener(ModR10Taiga::fillCreativeTab);
        // Game test setup is also attached to the same mod bus here.
        TaigaGameTests.bootstrap(modBus);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per creative tab, so the key check limits the leaves item to the
        // mod's own tab.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            event.accept(METASEQUOIA_RUST_LEAVES_ITEM);
        }
    }

    /** Makes the rust leaves flammable (encouragement 30, flammability 60). */
    private static void commonSetup(FMLCommonSetupEvent event) {
        // Common setup can run in parallel with other mods. `enqueueWork` defers the change to the
        // fire block's flammability table until the setup work queued on the main thread runs.
        // Here 30 is the chance of catching fire and 60 the chance of burning away.
        event.enqueueWork(() -> ((FireBlock) Blocks.FIRE).setFlammable(METASEQUOIA_RUST_LEAVES.get(), 30, 60));
    }

    /**
     * Only static holders and hooks live here, so the class is never instantiated.
     */
    private ModR10Taiga() {
    }
}
