/*
 * Declares the snow lane's registries, config flags and content: one sinter block with its item,
 * world-generation features that all decode their config with SnowGen.Config.CODEC, and one
 * placement modifier type. The on method combines any flag with benchOff, which overrides them
 * all. register takes the mod bus and attaches the config, the deferred registers, the creative
 * tab listener and the test bootstrap. It adds a command listener on the game bus only when the
 * primitivecraft.captureRun system property is true.
 */
package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.R10Config;

import java.util.function.BooleanSupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModR10Snow {
    /**
     * All four registers use the primitivecraft namespace; nothing in them is registered until
     * register attaches them to the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");

    /**
     * The flags below are declared on this lane, and register calls CFG.register before anything
     * else.
     */
    public static final R10Config.Lane CFG = R10Config.lane("snow");

    /**
     * Each flag takes its key, then one or more help-text lines, and is returned as a
     * BooleanSupplier.
     */
    public static final BooleanSupplier SNOW_COUNTRY = CFG.flag("snowCountry",
            "Everything this lane adds to the snowy plains, ice spikes, snowy slopes and frozen rivers (read when the world loads).",
            "Off: those biomes keep round 10's look (r10-tundra / r10-highlands).");
    public static final BooleanSupplier FIELD = CFG.flag("snowField",
            "Snow with thickness: drift country (deep snow dunes), fell fields (scoured scree ridges with flint gravel),",
            "wind scoops and snow tails round trees, boulders and pingos.");
    public static final BooleanSupplier LAKES = CFG.flag("frozenLakes",
            "Frozen lakes with pressure ridges, an open lead and fishing holes; open fishing holes in frozen rivers.");
    public static final BooleanSupplier OASES = CFG.flag("warmOases",
            "Warm oases round hot springs: open steaming pools, steam vents, moss, sedge, berries; the rare hot-spring valley.");
    public static final BooleanSupplier RESIDENTS = CFG.flag("oasisResidents",
            "A few animals (musk oxen, snow grouse, arctic hares, foxes, lemmings) placed at each oasis when its chunk is made.");
    public static final BooleanSupplier SCRUB = CFG.flag("scrubHollows",
            "Shrub birch thickets with willow mats and berry bushes in the sheltered hollows (wood and food near any spawn).");
    public static final BooleanSupplier GHOST_LARCHES = CFG.flag("ghostLarches",
            "Standing dead larches with branch stubs and snapped tops (larch logs on the open snow).");
    public static final BooleanSupplier DRIFTWOOD = CFG.flag("driftwood",
            "Driftwood on the frozen shores, lake shores and river banks.");
    public static final BooleanSupplier CARCASSES = CFG.flag("buriedCarcasses",
            "A mammoth or woolly rhino half out of a drift: frozen flesh (food) and hide.");
    public static final BooleanSupplier PINGO_FIELDS = CFG.flag("pingoFields",
            "Pingo fields of mixed scale in the ice spikes (r10-tundra's pingo builder): small hills, big ones, burst ones.");
    public static final BooleanSupplier LANDMARKS = CFG.flag("landmarks",
            "The rare peak moments: the frozen mammoth graveyard and the ice arch (the hot-spring valley follows warmOases).");

    /** Turns every flag of this lane off, whatever the config says. */
    public static volatile boolean benchOff = false;

    /** A flag's value, always false while benchOff is set. */
    static boolean on(BooleanSupplier flag) {
        // benchOff is read first, so while it is set the supplier is never called: benchOff true
        // gives false for every flag, and benchOff false returns the flag's own value. Because the
        // field is volatile, a change to it is seen by other threads.
        return !benchOff && flag.getAsBoolean();
    }

    /**
     * Copies every calcite property, then swaps the map colour for quartz and turns random ticks
     * on.
     */
    public static final DeferredBlock<SinterBlock> SINTER =
            BLOCKS.registerBlock("sinter", SinterBlock::new,
                    () -> BlockBehaviour.Properties.ofFullCopy(Blocks.CALCITE).mapColor(MapColor.QUARTZ).randomTicks());

    /**
     * SINTER.get() runs inside the factory, at item registration, which comes after blocks are
     * registered; the description prefix gives the item the block's name.
     */
    public static final DeferredItem<? extends Item> SINTER_ITEM =
            ITEMS.registerItem("sinter",
                    p -> new DescribedBlockItem(SINTER.get(), p),
                    p -> p.useBlockDescriptionPrefix());

    /**
     * Each supplier builds its feature only when the register fires, and each feature decodes its
     * placement config with SnowGen.Config.CODEC.
     */
    public static final DeferredHolder<Feature<?>, SnowFieldFeature> FIELD_FEATURE =
            FEATURES.register("snow_field", () -> new SnowFieldFeature(SnowGen.Config.CODEC));
    public static final DeferredHolder<Feature<?>, SnowLakeFeature> LAKE =
            FEATURES.register("snow_lake", () -> new SnowLakeFeature(SnowGen.Config.CODEC));
    /**
     * A second SnowLakeFeature instance, under its own id, separate from snow_lake in the
     * registry.
     */
    public static final DeferredHolder<Feature<?>, SnowLakeFeature> RIVER_HOLES =
            FEATURES.register("snow_river_holes", () -> new SnowLakeFeature(SnowGen.Config.CODEC));
    public static final DeferredHolder<Feature<?>, SnowOasisFeature> OASIS =
            FEATURES.register("snow_oasis", () -> new SnowOasisFeature(SnowGen.Config.CODEC));
    public static final DeferredHolder<Feature<?>, SnowScrubFeature> SCRUB_FEATURE =
            FEATURES.register("snow_scrub", () -> new SnowScrubFeature(SnowGen.Config.CODEC));
    public static final DeferredHolder<Feature<?>, SnowGhostLarchFeature> GHOST_LARCH =
            FEATURES.register("snow_ghost_larch", () -> new SnowGhostLarchFeature(SnowGen.Config.CODEC));
    public static final DeferredHolder<Feature<?>, SnowDriftwoodFeature> DRIFTWOOD_FEATURE =
            FEATURES.register("snow_driftwood", () -> new SnowDriftwoodFeature(SnowGen.Config.CODEC));
    public static final DeferredHolder<Feature<?>, SnowCarcassFeature> CARCASS =
            FEATURES.register("snow_carcass", () -> new SnowCarcassFeature(SnowGen.Config.CODEC));
    public static final DeferredHolder<Feature<?>, SnowPingoClusterFeature> PINGO_CLUSTER =
            FEATURES.register("snow_pingo_cluster", () -> new SnowPingoClusterFeature(SnowGen.Config.CODEC));
    public static final DeferredHolder<Feature<?>, SnowGraveyardFeature> GRAVEYARD =
            FEATURES.register("snow_graveyard", () -> new SnowGraveyardFeature(SnowGen.Config.CODEC));
    public static final DeferredHolder<Feature<?>, SnowIceArchFeature> ICE_ARCH =
            FEATURES.register("snow_ice_arch", () -> new SnowIceArchFeature(SnowGen.Config.CODEC));

    /**
     * The outer supplier runs at registration; the inner lambda is the PlacementModifierType
     * itself, whose single method returns SnowZoneFilter.CODEC.
     */
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<SnowZoneFilter>> ZONE =
            PLACEMENTS.register("snow_zone", () -> () -> SnowZoneFilter.CODEC);

    public static void register(IEventBus modBus) {
        // The lane's config is registered first, before any deferred register is attached.
        CFG.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        FEATURES.register(modBus);
        PLACEMENTS.register(modBus);
        // Only adds the listener; the key check in fillCreativeTab keeps the sinter out of every
        // other tab.
        modBus.addListener(ModR10Snow::fillCreativeTab);
        SnowGameTests.bootstrap(modBus);
        // Boolean.getBoolean reads a JVM system property and is true only when it equals true,
        // ignoring case, as with -Dprimitivecraft.captureRun=true; the command then hooks the game
        // event bus, not the mod bus.
        if (Boolean.getBoolean("primitivecraft.captureRun")) {
            NeoForge.EVENT_BUS.addListener(SnowCaptureCommand::register);
        }
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Matches by tab key, so the sinter item joins only the mod's own tab.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            event.accept(SINTER_ITEM.get());
        }
    }

    private ModR10Snow() {}
}
