/*
 * Holds the deferred registers for the giants' blocks, items and world-gen features, together with
 * a "giants" config lane of three flags. register attaches all of it to the mod bus. It also adds
 * the creative-tab and common-setup listeners and the game tests. When the system property
 * primitivecraft.captureRun is true, it puts the capture command listener on the game event bus.
 * Feature code checks its flag through on, which benchOff overrides.
 */
package com.weltatix.primitivecraft.world.r13.giants;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;
import com.weltatix.primitivecraft.world.r10.hollows.SporeConeBlock;

import java.util.function.BooleanSupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registrations for the giant trees: their wood, spore cones, features and config flags. */
public final class ModR13Giants {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    /**
     * Flags are BooleanSuppliers read at each call, so a config change is picked up on the next
     * check without re-registration.
     */
    public static final R10Config.Lane CFG = R10Config.lane("giants");
    public static final BooleanSupplier GIANTS = CFG.flag("giantTrees",
            "The giants of the groves (giant sequoia, dawn redwood, Lepidodendron, Sigillaria,"
                    + " Cordaites, Calamites, tree ferns).",
            "Off: the grove biomes keep only their floor and understory.");
    /**
     * Gates GroveGroundFeature.place through on.
     */
    public static final BooleanSupplier GROUND = CFG.flag("groveGround",
            "The groves' floor: mud, moss, rooted earth and shallow pools (coal-age), needle"
                    + " litter and moss (sequoia).");
    public static final BooleanSupplier DEADFALL = CFG.flag("deadfall",
            "Fallen giant logs with moss, fungi and an upturned root plate.");

    /** Switches every flag off without a config reload. Never persisted. */
    public static volatile boolean benchOff = false;
    /**
     * benchOff overrides every flag. Being volatile, a write from one thread is seen by world-gen
     * threads on their next check.
     */
    static boolean on(BooleanSupplier flag) {
        return !benchOff && flag.getAsBoolean();
    }

    // --- the two giants' wood: cinnamon bark for the sequoia, pale for the cordaite ---

    public static final WoodSet SEQUOIA = WoodSet.builder("sequoia",
            MapColor.TERRACOTTA_ORANGE, MapColor.TERRACOTTA_RED)
            .leafParticle(0xFF4E7A52).giantSapling()
            .build(BLOCKS, ITEMS);

    /**
     * Registers into the same BLOCKS and ITEMS as the rest of this class, so its blocks and items
     * become live when those registers are attached in register.
     */
    public static final WoodSet CORDAITES = WoodSet.builder("cordaites",
            MapColor.SAND, MapColor.TERRACOTTA_GRAY)
            .leafParticle(0xFF4A7A34).giantSapling()
            .build(BLOCKS, ITEMS);

    // --- the Lepidodendron's spore cones ---

    public static final DeferredBlock<SporeConeBlock> SPORE_CONE = BLOCKS.registerBlock("lepidostrobus",
            SporeConeBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_BROWN).strength(0.3f).sound(SoundType.GRASS)
                    .noCollision().noOcclusion().pushReaction(PushReaction.DESTROY).ignitedByLava());

    /**
     * SPORE_CONE.get() is called inside the item factory, so the block is resolved only when the
     * item is built, after blocks have registered.
     */
    public static final DeferredItem<? extends Item> SPORE_CONE_ITEM =
            ITEMS.registerItem("lepidostrobus", p -> new DescribedBlockItem(SPORE_CONE.get(), p),
                    p -> p.useBlockDescriptionPrefix());

    // --- features ---

    public static final DeferredHolder<Feature<?>, GiantTreeFeature> TREE =
            FEATURES.register("giants_tree", () -> new GiantTreeFeature(GiantTree.Config.CODEC));
    /**
     * The deadfall feature reuses the giant tree's config codec.
     */
    public static final DeferredHolder<Feature<?>, DeadfallFeature> DEADFALL_FEATURE =
            FEATURES.register("giants_deadfall", () -> new DeadfallFeature(GiantTree.Config.CODEC));
    public static final DeferredHolder<Feature<?>, GroveGroundFeature> GROUND_FEATURE =
            FEATURES.register("giants_ground", () -> new GroveGroundFeature(GroveGroundFeature.Config.CODEC));

    /**
     * CFG.register runs first so that the flags are declared before anything can read them.
     */
    public static void register(IEventBus modBus) {
        CFG.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        FEATURES.register(modBus);
        modBus.addListener(ModR13Giants::fillCreativeTab);
        modBus.addListener(ModR13Giants::commonSetup);
        GiantsGameTests.bootstrap(modBus);
        // Boolean.getBoolean is true only when the JVM property is set to "true", ignoring case.
        if (Boolean.getBoolean("primitivecraft.captureRun")) {
            NeoForge.EVENT_BUS.addListener(GiantsCaptureCommand::register);
        }
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The spore cone item is added only to the mod's own tab.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            event.accept(SPORE_CONE_ITEM.get());
        }
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the edit on the main thread after setup. The arguments are fire spread
        // encouragement 60 and flammability 100. The block must already be registered, which is
        // why this runs in setup and not at class load.
        event.enqueueWork(() -> ((FireBlock) Blocks.FIRE).setFlammable(SPORE_CONE.get(), 60, 100));
    }

    private ModR13Giants() {
    }
}
