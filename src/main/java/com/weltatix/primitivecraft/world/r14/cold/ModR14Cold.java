/*
 * Declares four deferred registers under the "primitivecraft" namespace and fills them as static
 * fields: two leaf blocks that share one properties helper, a block item for each, a bone entity
 * type, and the icicle fringe and rime ghost features. The entries are defined when the class
 * initialises but reach the game only after register binds each register to the mod event bus.
 * register also adds a creative-tab listener, sets up the cold config and game tests, and hooks
 * the hazard and command handlers onto the NeoForge game bus.
 */
package com.weltatix.primitivecraft.world.r14.cold;

import com.weltatix.primitivecraft.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The winter content registrations: the larch leaf blocks and their items,
 * the dropped bone entity, the icicle fringe and rime ghost features, and the
 * config, game test, hazard and command hooks.
 */
public final class ModR14Cold {

    /** The mod's entity-type register. */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");

    /** The mod's feature register. */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    /** The mod's block register. */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");

    /** The mod's item register. */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    /** Golden larch needles leaf block. */
    public static final DeferredBlock<UntintedParticleLeavesBlock> GOLDEN_LARCH_NEEDLES =
            BLOCKS.registerBlock("golden_larch_needles",
                    props -> new UntintedParticleLeavesBlock(0.0F, ParticleTypes.PALE_OAK_LEAVES, props),
                    props -> leaves(props, MapColor.GOLD));
    /** Winter larch twigs leaf block. */
    public static final DeferredBlock<UntintedParticleLeavesBlock> WINTER_LARCH_TWIGS =
            BLOCKS.registerBlock("winter_larch_twigs",
                    props -> new UntintedParticleLeavesBlock(0.0F, ParticleTypes.PALE_OAK_LEAVES, props),
                    props -> leaves(props, MapColor.COLOR_GRAY));

    /** Golden larches' needle item. */
    public static final DeferredItem<BlockItem> GOLDEN_LARCH_NEEDLES_ITEM =
            ITEMS.registerSimpleBlockItem(GOLDEN_LARCH_NEEDLES);
    /** Winter larch twigs' block item. */
    public static final DeferredItem<BlockItem> WINTER_LARCH_TWIGS_ITEM =
            ITEMS.registerSimpleBlockItem(WINTER_LARCH_TWIGS);

    /** The lammergeier's dropped bone. */
    public static final DeferredHolder<EntityType<?>, EntityType<DroppedBone>> DROPPED_BONE =
            ENTITIES.registerEntityType("lammergeier_bone", DroppedBone::new,
                    MobCategory.MISC,
                    b -> b.noLootTable().sized(0.3F, 0.3F).clientTrackingRange(8).updateInterval(5));

    /** The icicle fringe worldgen feature. */
    public static final DeferredHolder<Feature<?>, IcicleFringeFeature> ICICLE_FRINGE =
            FEATURES.register("r14_icicle_fringe",
                    () -> new IcicleFringeFeature(NoneFeatureConfiguration.CODEC));

    /** The rime ghost worldgen feature. */
    public static final DeferredHolder<Feature<?>, RimeGhostFeature> RIME_GHOSTS =
            FEATURES.register("r14_rime_ghosts",
                    () -> new RimeGhostFeature(NoneFeatureConfiguration.CODEC));

    /**
     * Both larch leaf blocks take their properties from here, so a change affects both; only the
     * map colour differs between them.
     */
    private static BlockBehaviour.Properties leaves(BlockBehaviour.Properties props, MapColor mapColor) {
        // Each predicate returns false for every input, so mobs never spawn on these blocks,
        // players are never suffocated or view-blocked inside them, and they never conduct
        // redstone.
        return props.mapColor(mapColor).strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion()
                .isValidSpawn((a, b, c, d) -> false).isSuffocating((a, b, c) -> false)
                .isViewBlocking((a, b, c) -> false).ignitedByLava().pushReaction(PushReaction.DESTROY)
                .isRedstoneConductor((a, b, c) -> false);
    }

    /** @param modEventBus the mod event bus */
    public static void register(IEventBus modEventBus) {
        // Binding to the mod bus is what causes the static entries above to be registered; an
        // entry added to a register that is not bound here never enters the game.
        ENTITIES.register(modEventBus);
        FEATURES.register(modEventBus);
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        // The listener is added on the mod bus, where creative-tab contents are built.
        modEventBus.addListener(ModR14Cold::fillCreativeTab);

        // These two run immediately during setup rather than as event listeners, while the test
        // registration below waits for its mod-bus event.
        ColdConfig.register();
        ColdGameTests.bootstrap();
        modEventBus.addListener(ColdGameTests::registerTests);
        // Player ticks, level ticks, projectile impacts and command registration are game events,
        // so these four listeners go on the NeoForge bus rather than the mod bus.
        NeoForge.EVENT_BUS.addListener(ColdHazards::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ColdHazards::onLevelTick);
        NeoForge.EVENT_BUS.addListener(ColdHazards::onProjectileImpact);
        NeoForge.EVENT_BUS.addListener(ColdCommand::register);
    }

    /**
     * Called once for each creative tab being built.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The key check limits the two leaf items to the mod's own tab; every other tab is left
        // unchanged.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            // Items appear in the tab in the order accepted: golden needles first, then winter
            // twigs.
            event.accept(GOLDEN_LARCH_NEEDLES_ITEM.get());
            event.accept(WINTER_LARCH_TWIGS_ITEM.get());
        }
    }

    /**
     * The class only holds static registrations and hooks, so it is never instantiated.
     */
    private ModR14Cold() {}
}
