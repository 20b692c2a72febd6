/*
 * Registers the highlands' content under the primitivecraft namespace and declares the config lane
 * whose flags gate their generation. That content is blocks and block items, five features, the
 * araucaria trunk and foliage placer types, and the relief placement modifier. Static fields
 * initialise in text order at class load, so the registers and the creative list exist before the
 * entries that use them. register wires the config lane and all six registers to the mod bus, then
 * adds the listeners that make the alpine flowers flammable and fill the creative tab.
 */
package com.weltatix.primitivecraft.world.r10.highlands;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The highlands: their config gates, blocks, items, features, tree placers and
 * placement modifiers.
 */
public final class ModR10Highlands {
    /**
     * Every register here uses the same namespace, so ids come out as, for example,
     * primitivecraft:rimed_stone.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<TrunkPlacerType<?>> TRUNK_PLACERS =
            DeferredRegister.create(Registries.TRUNK_PLACER_TYPE, "primitivecraft");
    public static final DeferredRegister<FoliagePlacerType<?>> FOLIAGE_PLACERS =
            DeferredRegister.create(Registries.FOLIAGE_PLACER_TYPE, "primitivecraft");
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");

    /** Feature gates. */
    public static final R10Config.Lane CFG = R10Config.lane("highlands");

    /**
     * Each flag is a BooleanSupplier that the generation code reads on use. HighlandsSnowFeature,
     * for example, checks WIND_SNOW at the start of every place call and returns false when it is
     * off.
     */
    public static final BooleanSupplier GROUND = CFG.flag("ground",
            "The highlands' ground: the glacier's ice (firn, blue-ice fields, debris bands, crevasses, the snout wall), rime,",
            "scree and felsenmeer on the heights, scree aprons and heath on the hills, turf and snowbeds on the meadow.",
            "Off: the glacier keeps a plain snow skin over the terrain's own ground.");

    public static final BooleanSupplier WIND_SNOW = CFG.flag("windSnow",
            "The wind on the high snow: wind crust in sastrugi, bare windward crests and cornices over the lee drops.");

    public static final BooleanSupplier GLACIER_FORMS = CFG.flag("glacierForms",
            "Seracs, moulins (meltwater shafts: a fall hazard), nunataks and ice caves at the glacier's snout.");

    public static final BooleanSupplier TORS = CFG.flag("tors",
            "Tors on the windswept hills and frost-shattered tors on the heights.");

    public static final BooleanSupplier WIND_TREES = CFG.flag("windTrees",
            "Krummholz mats, flag trees and dead flag trees on the windswept hills (they replace vanilla's trees there).");

    public static final BooleanSupplier FROZEN_HEIGHTS = CFG.flag("frozenHeights",
            "Snowy slopes and jagged/frozen peaks: the highlands' air, rime, cornices and frost tors. Off: vanilla's look.");

    public static final BooleanSupplier WIND_SCOURED_HILLS = CFG.flag("windScouredHills",
            "Windswept hills, gravelly hills and forest: krummholz, flag trees, tors, heath and the hills' air replace vanilla's",
            "trees, bushes, grass and flowers there. Off: the vanilla decoration.");

    public static final BooleanSupplier ALPINE_MEADOW = CFG.flag("alpineMeadow",
            "Meadow: alpine turf in clumps and single-species flower drifts replace vanilla's flower carpet, grass and trees.",
            "Off: the vanilla decoration.");

    public static final BooleanSupplier ARAUCARIA_TREES = CFG.flag("araucaria",
            "Monkey puzzles (Araucaria) on the sheltered slopes of the alpine meadow, the old umbrella giants among them.");

    /**
     * This list must be declared above the static block that fills it, because static initialisers
     * run in order. Declared below it, the field would still be null when the block runs.
     */
    private static final List<DeferredItem<? extends Item>> CREATIVE = new ArrayList<>();

    /** The monkey puzzle's wood set, with a giant sapling. */
    public static final WoodSet ARAUCARIA = WoodSet.builder("araucaria",
            MapColor.TERRACOTTA_LIGHT_GRAY, MapColor.TERRACOTTA_BROWN)
            .leafParticle(0xFF3E5A30).giantSapling().build(BLOCKS, ITEMS);

    /** Stone under a rime skin: stone's properties, snow-white on maps. */
    public static final DeferredBlock<Block> RIMED_STONE = BLOCKS.registerBlock("rimed_stone",
            Block::new, () -> BlockBehaviour.Properties.ofFullCopy(Blocks.STONE).mapColor(MapColor.SNOW));

    /** Packed ice full of debris, grey on maps. */
    public static final DeferredBlock<Block> DEBRIS_ICE = BLOCKS.registerBlock("debris_ice",
            Block::new, () -> BlockBehaviour.Properties.ofFullCopy(Blocks.PACKED_ICE).mapColor(MapColor.COLOR_GRAY));

    /**
     * Registers one AlpineFlowerBlock with the given effect and seconds. It has no collision,
     * breaks instantly, makes grass sounds, is randomly offset in x and z, and is destroyed when a
     * piston pushes it.
     */
    private static DeferredBlock<AlpineFlowerBlock> flower(String path,
            Holder<MobEffect> effect, float seconds) {
        return BLOCKS.registerBlock(path,
                p -> new AlpineFlowerBlock(effect, seconds, p),
                p -> p.mapColor(MapColor.PLANT).noCollision().instabreak()
                        .sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ)
                        .pushReaction(PushReaction.DESTROY));
    }

    /**
     * Regeneration with a value of 7.0 for mountain avens, and jump boost with 5.0 for moss
     * campion, are handed to the block's constructor.
     */
    public static final DeferredBlock<AlpineFlowerBlock> MOUNTAIN_AVENS = flower("mountain_avens",
            MobEffects.REGENERATION, 7.0f);
    public static final DeferredBlock<AlpineFlowerBlock> MOSS_CAMPION = flower("moss_campion",
            MobEffects.JUMP_BOOST, 5.0f);

    // Block items for the highlands' own blocks, shown in the creative tab.
    static {
        // Each block item takes its block's registry path, so item and block ids match.
        // block.get() sits inside the factory, so it is resolved only when items are registered,
        // after blocks.
        for (DeferredBlock<? extends Block> block : List.of(RIMED_STONE, DEBRIS_ICE, MOUNTAIN_AVENS, MOSS_CAMPION)) {
            // useBlockDescriptionPrefix gives the item the block's translation key instead of an
            // item key.
            CREATIVE.add(ITEMS.registerItem(block.getId().getPath(),
                    p -> new DescribedBlockItem(block.get(), p),
                    p -> p.useBlockDescriptionPrefix()));
        }
    }

    /**
     * The ground and snow features both take HighlandsGen.Styles as their config, the same form
     * that HighlandsSnowFeature uses to map biomes to styles.
     */
    public static final DeferredHolder<Feature<?>, HighlandsGroundFeature> GROUND_FEATURE =
            FEATURES.register("highlands_ground", () -> new HighlandsGroundFeature(HighlandsGen.Styles.CODEC));
    public static final DeferredHolder<Feature<?>, HighlandsSnowFeature> SNOW_FEATURE =
            FEATURES.register("highlands_snow", () -> new HighlandsSnowFeature(HighlandsGen.Styles.CODEC));
    public static final DeferredHolder<Feature<?>, GlacierFeature> GLACIER =
            FEATURES.register("highlands_glacier", () -> new GlacierFeature(GlacierFeature.Config.CODEC));
    public static final DeferredHolder<Feature<?>, TorFeature> TOR =
            FEATURES.register("highlands_tor", () -> new TorFeature(TorFeature.Config.CODEC));
    public static final DeferredHolder<Feature<?>, WindTreeFeature> WIND_TREE =
            FEATURES.register("highlands_wind_tree", () -> new WindTreeFeature(WindTreeFeature.Config.CODEC));

    public static final DeferredHolder<TrunkPlacerType<?>, TrunkPlacerType<AraucariaTrunkPlacer>> ARAUCARIA_TRUNK =
            TRUNK_PLACERS.register("highlands_araucaria", () -> new TrunkPlacerType<>(AraucariaTrunkPlacer.CODEC));
    public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<AraucariaFoliagePlacer>> ROPE_FOLIAGE =
            FOLIAGE_PLACERS.register("highlands_rope", () -> new FoliagePlacerType<>(AraucariaFoliagePlacer.CODEC));

    /**
     * The outer lambda is the deferred supplier. The inner lambda is the PlacementModifierType
     * itself, whose only method returns HighlandsReliefFilter.CODEC. HighlandsReliefFilter.type()
     * returns this holder, which ties the filter's serialisation to this entry.
     */
    public static final DeferredHolder<PlacementModifierType<?>,
            PlacementModifierType<HighlandsReliefFilter>> RELIEF =
            PLACEMENTS.register("highlands_relief", () -> () -> HighlandsReliefFilter.CODEC);

    public static void register(IEventBus modBus) {
        CFG.register();
        // Each deferred register has to be attached to the mod bus, or its entries are never
        // created.
        BLOCKS.register(modBus); ITEMS.register(modBus); FEATURES.register(modBus);
        TRUNK_PLACERS.register(modBus); FOLIAGE_PLACERS.register(modBus); PLACEMENTS.register(modBus);
        modBus.addListener(ModR10Highlands::commonSetup);
        modBus.addListener(ModR10Highlands::fillCreativeTab);
        HighlandsGameTests.bootstrap(modBus);
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // Common setup runs in parallel, so enqueueWork moves the flammability changes onto the
        // main thread.
        event.enqueueWork(() -> {
            // The alpine flowers catch fire and burn away.
            FireBlock fire = (FireBlock) Blocks.FIRE;
            // The arguments are the chance to catch fire (60) and the chance to burn away (100).
            fire.setFlammable(MOUNTAIN_AVENS.get(), 60, 100);
            fire.setFlammable(MOSS_CAMPION.get(), 60, 100);
        });
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab receives these items, in the order they were added: rimed stone,
        // debris ice, mountain avens, moss campion.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private ModR10Highlands() {}
}
