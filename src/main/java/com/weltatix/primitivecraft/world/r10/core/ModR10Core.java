/*
 * Sets up the round-10 core: deferred registers for blocks, items, trunk and foliage placers, a
 * tree decorator, a tree feature and a datapack condition, plus the core config lane and the larch
 * wood set. Field initialisers run first, so the flags are defined and the larch set is built
 * against BLOCKS and ITEMS before register is called. register then hands every register to the
 * mod bus and adds the mod-bus and game-bus listeners. After that, common setup makes each wood
 * set flammable, the mod's creative tab lists their items, and axe stripping turns logs and wood
 * into their stripped forms.
 */
package com.weltatix.primitivecraft.world.r10.core;

import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.core.tree.ButtressTrunkPlacer;
import com.weltatix.primitivecraft.world.r10.core.tree.ClumpTrunkPlacer;
import com.weltatix.primitivecraft.world.r10.core.tree.DichotomousTrunkPlacer;
import com.weltatix.primitivecraft.world.r10.core.tree.KeepCrownDecorator;
import com.weltatix.primitivecraft.world.r10.core.tree.RosetteFoliagePlacer;
import com.weltatix.primitivecraft.world.r10.core.tree.TemplateTreeFeature;
import com.weltatix.primitivecraft.world.r10.core.tree.TuftFoliagePlacer;
import com.weltatix.primitivecraft.world.r10.core.tree.WhorlFoliagePlacer;
import com.mojang.serialization.MapCodec;

import java.util.function.BooleanSupplier;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/** Shared machinery: the core's own deferred registers, the woodworks lib, strippables. */
public final class ModR10Core {
    private ModR10Core() {
    }

    /**
     * Both registers are passed to the larch set's builder below, and register later attaches them
     * to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    public static final DeferredRegister<TrunkPlacerType<?>> TRUNK_PLACERS =
            DeferredRegister.create(Registries.TRUNK_PLACER_TYPE, "primitivecraft");
    public static final DeferredRegister<FoliagePlacerType<?>> FOLIAGE_PLACERS =
            DeferredRegister.create(Registries.FOLIAGE_PLACER_TYPE, "primitivecraft");
    public static final DeferredRegister<TreeDecoratorType<?>> DECORATORS =
            DeferredRegister.create(Registries.TREE_DECORATOR_TYPE, "primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "primitivecraft");

    public static final DeferredHolder<TrunkPlacerType<?>, TrunkPlacerType<DichotomousTrunkPlacer>> DICHOTOMOUS =
            TRUNK_PLACERS.register("dichotomous", () -> new TrunkPlacerType<>(DichotomousTrunkPlacer.CODEC));
    public static final DeferredHolder<TrunkPlacerType<?>, TrunkPlacerType<ButtressTrunkPlacer>> BUTTRESS =
            TRUNK_PLACERS.register("buttress", () -> new TrunkPlacerType<>(ButtressTrunkPlacer.CODEC));
    public static final DeferredHolder<TrunkPlacerType<?>, TrunkPlacerType<ClumpTrunkPlacer>> CLUMP =
            TRUNK_PLACERS.register("clump", () -> new TrunkPlacerType<>(ClumpTrunkPlacer.CODEC));
    public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<TuftFoliagePlacer>> TUFT =
            FOLIAGE_PLACERS.register("tuft", () -> new FoliagePlacerType<>(TuftFoliagePlacer.CODEC));
    public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<RosetteFoliagePlacer>> ROSETTE =
            FOLIAGE_PLACERS.register("rosette", () -> new FoliagePlacerType<>(RosetteFoliagePlacer.CODEC));
    public static final DeferredHolder<FoliagePlacerType<?>, FoliagePlacerType<WhorlFoliagePlacer>> WHORL =
            FOLIAGE_PLACERS.register("whorl", () -> new FoliagePlacerType<>(WhorlFoliagePlacer.CODEC));
    public static final DeferredHolder<TreeDecoratorType<?>, TreeDecoratorType<KeepCrownDecorator>> KEEP_CROWN =
            DECORATORS.register("keep_crown", () -> new TreeDecoratorType<>(KeepCrownDecorator.CODEC));
    public static final DeferredHolder<Feature<?>, TemplateTreeFeature> TEMPLATE_TREE =
            FEATURES.register("template_tree", () -> new TemplateTreeFeature(TemplateTreeFeature.Config.CODEC));
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<R10Config.Enabled>> R10_ENABLED =
            CONDITIONS.register("r10_enabled", () -> R10Config.Enabled.CODEC);

    /**
     * The lane is created here, and every flag must be defined before CONFIG.register() runs in
     * register, because Lane.flag throws once the spec has been built.
     */
    public static final R10Config.Lane CONFIG = R10Config.lane("core");
    /**
     * Each flag defaults to true; its supplier returns that default until the lane's toml file is
     * loaded, then the live value.
     */
    public static final BooleanSupplier ATMOSPHERE = CONFIG.flag("atmosphere",
            "Vanilla biomes get the Ice Age air of their reinterpretation: sky, fog, water fog, fog distance, "
                    + "particles, music, sounds.");
    public static final BooleanSupplier REMOVE_VANILLA_FEATURES = CONFIG.flag("removeVanillaFeatures",
            "Reinterpreted vanilla biomes drop the vanilla decorations the round-10 lanes replace "
                    + "(flower carpets, vanilla trees...).", "Off: every vanilla feature runs as before (ours are still added on top).");
    public static final BooleanSupplier SPAWN_CHANGES = CONFIG.flag("spawnChanges",
            "Reinterpreted vanilla biomes use the round-10 spawn lists (vanilla mobs removed or added per biome).");

    /** The woodworks set for Ice Age larch. */
    public static final WoodSet LARCH = WoodSet
            .builder("larch", MapColor.TERRACOTTA_PINK, MapColor.TERRACOTTA_BROWN)
            .leaves(ModWorld.LARCH_NEEDLES)
            .sapling(ModWorld.LARCH_SAPLING)
            .build(BLOCKS, ITEMS);

    /**
     * CONFIG.register() comes first so the lane's spec is built and registered with the active mod
     * container before anything else is wired up.
     */
    public static void register(IEventBus modBus) {
        CONFIG.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        TRUNK_PLACERS.register(modBus);
        FOLIAGE_PLACERS.register(modBus);
        DECORATORS.register(modBus);
        FEATURES.register(modBus);
        CONDITIONS.register(modBus);
        // These three listeners go on the mod bus, while the data-map reload and stripping
        // handlers below go on the game bus.
        modBus.addListener(ModR10Core::registerDataMaps);
        modBus.addListener(ModR10Core::commonSetup);
        modBus.addListener(ModR10Core::fillCreativeTab);
        // Each data-map sync re-layers the atmosphere map over the vanilla biomes and restores
        // biomes whose entry was removed.
        NeoForge.EVENT_BUS.addListener(Atmosphere::onDataMapsUpdated);
        NeoForge.EVENT_BUS.addListener(ModR10Core::strip);
        R10CoreGameTests.bootstrap(modBus);
    }

    /**
     * Registering the type lets datapacks supply atmosphere entries per biome, and these are
     * synced to clients.
     */
    private static void registerDataMaps(RegisterDataMapTypesEvent event) {
        event.register(Atmosphere.ATMOSPHERE);
    }

    private static void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs the body on the main thread after the parallel setup phase, so the
        // writes to the fire block's shared flammability table do not race.
        event.enqueueWork(() -> {
            // The cast holds because the registered fire block is a FireBlock.
            FireBlock fire = (FireBlock) Blocks.FIRE;
            for (WoodSet s : WoodSet.all()) {
                // The arguments are fire-spread chance then burn chance: logs get 5/5, planks 5/20
                // and leaves 30/60, the same figures vanilla uses for its own wood.
                s.logLike().forEach(b -> fire.setFlammable(b, 5, 5));
                s.plankLike().forEach(b -> fire.setFlammable(b, 5, 20));
                fire.setFlammable(s.leaves.get(), 30, 60);
            }
        });
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab gets the wood items, and every item of every registered wood set
        // is added there.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            WoodSet.all().forEach(s -> s.items.values().forEach(i -> event.accept((ItemLike) i.get())));
        }
    }

    /** Axe stripping: our logs and wood strip into their stripped forms, keeping the axis. */
    private static void strip(BlockEvent.BlockToolModificationEvent event) {
        // Any other tool action, such as shovel flattening or hoe tilling, leaves the event
        // untouched.
        if (event.getItemAbility() != ItemAbilities.AXE_STRIP) {
            return;
        }
        BlockState state = event.getState();
        for (WoodSet s : WoodSet.all()) {
            // A log maps to its stripped log, a wood block to its stripped wood, and anything else
            // to null so the next set is tried.
            Block stripped = state.is(s.log.get()) ? s.strippedLog.get()
                    : state.is(s.wood.get()) ? s.strippedWood.get() : null;
            if (stripped != null) {
                // Copying the axis keeps a sideways log sideways: an x-axis larch log becomes an
                // x-axis stripped larch log, not the default vertical one. This requires the
                // matched log and wood blocks to carry the AXIS property.
                event.setFinalState(stripped.defaultBlockState().setValue(
                        RotatedPillarBlock.AXIS, state.getValue(RotatedPillarBlock.AXIS)));
                // The first matching wood set decides the result, so later sets are not checked.
                break;
            }
        }
    }
}
