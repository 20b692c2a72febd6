/*
 * Collects the steppe content's registrations under the "primitivecraft" namespace: deferred
 * registers for blocks, items, features and placement modifier types, plus a "steppe" config lane
 * with on/off flags. Block items for the sod and the sage bush are made in a static block and
 * gathered into a private list. That list feeds the mod's own creative tab through an event
 * listener. Nothing is attached to the game until register is called with the mod event bus, which
 * registers the config lane and then all four deferred registers before adding the tab listener.
 */
package com.weltatix.primitivecraft.world.r10.steppe;

import com.weltatix.primitivecraft.block.IceAgePlantBlock;
import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.R10Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Steppe registrations: config flags, blocks, items, features and placement filters for the
 * mammoth steppe and the parkland.
 */
public final class ModR10Steppe {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE,
                    "primitivecraft");

    /**
     * Each flag takes a key followed by one or more description lines, and it is read back as a
     * BooleanSupplier.
     */
    public static final R10Config.Lane CFG = R10Config.lane("steppe");
    public static final BooleanSupplier GROUND = CFG.flag("ground",
            "Steppe ground: tussock sod, grazing lawns, game trails, wind-scoured loess and raw loess banks on the mammoth",
            "steppe and the parkland; deep banded loess on the bluffs. Off: the ground stays as the terrain made it.");
    public static final BooleanSupplier TREES = CFG.flag("trees",
            "Lone wind-flagged larches and pines in the hollows and valleys, and the parkland's relict acacias.");
    public static final BooleanSupplier WALLOWS = CFG.flag("wallows",
            "Wallows: muddy hollows the herds have trampled, with a puddle.");
    public static final BooleanSupplier MARMOTS = CFG.flag("marmotColonies",
            "Bobak marmot colonies: low mounds of loess round burrow mouths.");
    public static final BooleanSupplier MARTINS = CFG.flag("martinColonies",
            "Sand martin nest holes in the loess faces.");
    public static final BooleanSupplier GULLIES = CFG.flag("loessGullies",
            "Steep-walled gullies cut back into the loess bluffs.");
    public static final BooleanSupplier PARKLAND = CFG.flag("parkland",
            "Savanna, savanna plateau and windswept savanna become the larch and pine parkland: their own sky and air, and",
            "vanilla's acacias, warm flowers and grass carpet give way to the steppe's own mix. Off: the savanna comes back.");

    /**
     * Holds the block items made in the static block, in the same order, for the creative tab.
     */
    private static final List<DeferredItem<? extends Item>> CREATIVE = new ArrayList<>();

    public static final DeferredBlock<Block> STEPPE_SOD = BLOCKS.registerBlock("steppe_sod", Block::new,
            p -> p.mapColor(MapColor.COLOR_YELLOW).strength(0.6f).sound(SoundType.GRASS));

    /**
     * A plant that can be replaced, has no collision, breaks instantly, is offset randomly on x
     * and z, catches fire from lava and is destroyed rather than pushed by pistons.
     */
    public static final DeferredBlock<IceAgePlantBlock> SAGE_BUSH = BLOCKS.registerBlock("sage_bush",
            IceAgePlantBlock::new,
            p -> p.mapColor(MapColor.COLOR_LIGHT_GRAY).replaceable().noCollision().instabreak()
                    .sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ)
                    .ignitedByLava().pushReaction(PushReaction.DESTROY));

    static {
        // This block must stay below STEPPE_SOD and SAGE_BUSH, because static initialisers run in
        // text order and an earlier position would see both fields as null.
        for (DeferredBlock<? extends Block> block : List.of(STEPPE_SOD, SAGE_BUSH)) {
            // Each item takes its block's registry path. block.get() runs inside the factory, so
            // it is only resolved when the item is registered.
            CREATIVE.add(ITEMS.registerItem(block.getId().getPath(),
                    p -> new DescribedBlockItem((Block) block.get(), p),
                    p -> p.useBlockDescriptionPrefix()));
        }
    }

    /**
     * The features receive their config codecs here, except WALLOW, which uses its no-argument
     * constructor.
     */
    public static final DeferredHolder<Feature<?>, SteppeGroundFeature> GROUND_FEATURE =
            FEATURES.register("steppe_ground", () -> new SteppeGroundFeature(SteppeGen.Styles.CODEC));
    public static final DeferredHolder<Feature<?>, SteppeTreeFeature> TREE =
            FEATURES.register("steppe_tree", () -> new SteppeTreeFeature(SteppeTreeFeature.Config.CODEC));
    public static final DeferredHolder<Feature<?>, SteppeWallowFeature> WALLOW =
            FEATURES.register("steppe_wallow", SteppeWallowFeature::new);

    public static final DeferredHolder<Feature<?>,
            SteppeLandformFeature> LANDFORM = FEATURES.register("steppe_landform",
                    () -> new SteppeLandformFeature(SteppeLandformFeature.Config.CODEC));

    /**
     * The outer lambda is the registration supplier, and the inner lambda implements
     * PlacementModifierType by returning the filter's codec.
     */
    public static final DeferredHolder<
            PlacementModifierType<?>,
            PlacementModifierType<SteppeHollowFilter>> HOLLOW =
            PLACEMENTS.register("steppe_hollow", () -> () -> SteppeHollowFilter.CODEC);

    public static final DeferredHolder<
            PlacementModifierType<?>,
            PlacementModifierType<SteppeSwitchFilter>> SWITCH =
            PLACEMENTS.register("steppe_switch", () -> () -> SteppeSwitchFilter.CODEC);

    private ModR10Steppe() {}

    /**
     * The config lane is registered before the deferred registers are attached to the bus.
     */
    public static void register(IEventBus modEventBus) {
        CFG.register();
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        FEATURES.register(modEventBus);
        PLACEMENTS.register(modEventBus);
        // Listener for adding the steppe items to the mod's own tab.
        modEventBus.addListener(ModR10Steppe::fillCreativeTab);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the mod's own tab receives these items, and every other tab build is ignored.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept((ItemLike) item.get()));
        }
    }
}
