/*
 * Holds the tundra's registrations under the primitivecraft namespace: deferred registers for
 * blocks, items and features, the tundra config lane with its boolean flags, two blocks with their
 * block items, and six features. register must be handed the mod event bus to hook up the lane,
 * the three registers and the creative-tab listener. Features read their flags when they place, as
 * FrozenForestFeature and ThawSlumpFeature do inside place, so a flag takes effect during
 * generation rather than when the feature is registered. fillCreativeTab adds the two block items,
 * and only to the mod's own tab.
 */
package com.weltatix.primitivecraft.world.r10.tundra;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.R10Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * <b>The tundra.</b> Lichen turf and dwarf birch leaves, and the tundra's world features: patterned
 * ground, wind-blown snow, thermokarst ponds, frozen forests, thaw slumps and pingos.
 *
 * <p>Each feature ships behind its own config flag in the {@code tundra} lane.</p>
 */
public final class ModR10Tundra {

    /**
     * All three registers use the same namespace, so a block and its item can share one id.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    /**
     * Every flag below is created through this lane, under the key given as the first argument.
     */
    public static final R10Config.Lane CFG = R10Config.lane("tundra");

    public static final BooleanSupplier GROUND = CFG.flag("ground",
            "Frost polygons, ice-wedge troughs, sorted stone nets, frost boils, tussocks, permafrost banks and lichen heath",
            "on the lichen tundra and under the snow of the frozen tundra. Off: the ground stays as the terrain made it.");
    public static final BooleanSupplier SNOW = CFG.flag("windSnow",
            "The wind's snow: snow beds in the lee and hollows, sastrugi and drifts on the snowfield, scoured knolls.");
    public static final BooleanSupplier PONDS = CFG.flag("thermokarstPonds",
            "Frozen thermokarst ponds in both tundras.");
    public static final BooleanSupplier FROZEN_FOREST = CFG.flag("frozenForests",
            "Frozen forests: dead spruce of a warmer age, half buried in the frozen ground.");
    public static final BooleanSupplier THAW_SLUMPS = CFG.flag("thawSlumps",
            "Thaw slumps: raw amphitheatres where the frozen ground collapses.");
    /**
     * This flag is read only when a slump is placed. Even when it is on, about 65% of slumps get a
     * carcass.
     */
    public static final BooleanSupplier THAW_CARCASSES = CFG.flag("thawSlumpCarcasses",
            "A mammoth or woolly rhino melting out of most thaw slumps' walls (chipped out, it gives"
            + " what that animal gives when hunted).");
    public static final BooleanSupplier PINGOS = CFG.flag("pingos",
            "Pingos on the lichen tundra (they replace the round-5 pingo there).");
    public static final BooleanSupplier PINGO_ICE = CFG.flag("pingoIce",
            "Burst pingos in the ice-spike fields: spires of packed ice standing out of a crater of frozen earth.",
            "They replace vanilla's free-standing ice spikes there when frozenTundra is on.");
    /**
     * Each flag is a BooleanSupplier, so callers ask for its value when they need it instead of
     * keeping a copy.
     */
    public static final BooleanSupplier FROZEN_TUNDRA = CFG.flag("frozenTundra",
            "Snowy plains and ice spikes become the frozen tundra: their own sky, fog and air, and vanilla's spruce, flowers,",
            "grass and free-standing ice spikes give way to the tundra's own mix. Off: those vanilla features come back.");

    /**
     * A plain block with strength 0.6 and grass sounds.
     */
    public static final DeferredBlock<Block> LICHEN_TURF = BLOCKS.registerBlock("lichen_turf", Block::new,
            p -> p.mapColor(MapColor.TERRACOTTA_LIGHT_GRAY).strength(0.6F).sound(SoundType.GRASS));
    /**
     * The leaves pass 0.0F and pale oak leaf particles to the leaves block. Mobs can't spawn on
     * them, they neither suffocate nor block view, they carry no redstone signal, a piston push
     * destroys them, lava can ignite them, and they receive random ticks.
     */
    public static final DeferredBlock<UntintedParticleLeavesBlock> DWARF_BIRCH_LEAVES = BLOCKS.registerBlock("dwarf_birch_leaves",
            p -> new UntintedParticleLeavesBlock(0.0F, ParticleTypes.PALE_OAK_LEAVES, p),
            p -> p.mapColor(MapColor.TERRACOTTA_RED).strength(0.2F).randomTicks().sound(SoundType.GRASS)
                    .noOcclusion().isValidSpawn((s, l, pos, e) -> false).isSuffocating((s, l, pos) -> false)
                    .isViewBlocking((s, l, pos) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY)
                    .isRedstoneConductor((s, l, pos) -> false));

    /**
     * This list must be declared above the static block, because static initialisers run in order
     * and the block adds to it.
     */
    private static final List<DeferredItem<? extends Item>> CREATIVE = new ArrayList<>();
    static {
        // Covers only the two blocks above, so these are the only items the tab receives.
        for (final DeferredBlock<?> block : List.of(LICHEN_TURF, DWARF_BIRCH_LEAVES)) {
            // Each item takes its block's path as its id. block.get() sits inside the factory, so
            // the block is resolved only when the item is built, not while this class initialises.
            // useBlockDescriptionPrefix gives the item its block's description id.
            CREATIVE.add(ITEMS.registerItem(block.getId().getPath(),
                    p -> new DescribedBlockItem(block.get(), p),
                    Item.Properties::useBlockDescriptionPrefix));
        }
    }

    /**
     * Each supplier builds its feature only when the register fires. The ground and snow features
     * share TundraGen.Styles.CODEC.
     */
    public static final DeferredHolder<Feature<?>, TundraGroundFeature> GROUND_FEATURE =
            FEATURES.register("tundra_ground", () -> new TundraGroundFeature(TundraGen.Styles.CODEC));
    public static final DeferredHolder<Feature<?>, TundraSnowFeature> SNOW_FEATURE =
            FEATURES.register("tundra_snow", () -> new TundraSnowFeature(TundraGen.Styles.CODEC));
    /**
     * The pond and pingo features take their own Config codecs, while the forest and slump
     * features take no configuration.
     */
    public static final DeferredHolder<Feature<?>, ThermokarstPondFeature> POND =
            FEATURES.register("thermokarst_pond", () -> new ThermokarstPondFeature(ThermokarstPondFeature.Config.CODEC));
    public static final DeferredHolder<Feature<?>, FrozenForestFeature> FOREST =
            FEATURES.register("frozen_forest", () -> new FrozenForestFeature(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, ThawSlumpFeature> SLUMP =
            FEATURES.register("thaw_slump", () -> new ThawSlumpFeature(NoneFeatureConfiguration.CODEC));
    public static final DeferredHolder<Feature<?>, TundraPingoFeature> PINGO =
            FEATURES.register("tundra_pingo", () -> new TundraPingoFeature(TundraPingoFeature.Config.CODEC));

    /**
     * The lane, the blocks, the items and the features are all attached to the bus given here,
     * along with the tab listener.
     */
    public static void register(final IEventBus modEventBus) {
        CFG.register();
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        FEATURES.register(modEventBus);
        modEventBus.addListener(ModR10Tundra::fillCreativeTab);
    }

    private static void fillCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // The event fires once per creative tab, and comparing keys limits the additions to the
        // mod's tab.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * The private constructor keeps this class as a holder of static registrations that is never
     * instantiated.
     */
    private ModR10Tundra() {
    }
}
