/*
 * Registers the bloodvine entity, its spawn egg, thread and seed items, and a strand block through
 * three deferred registers under "primitivecraft". It then attaches them to the mod bus along with
 * the bloodvine game tests and three mod-bus listeners. The strand block's crop-growth handler is
 * the one listener placed on the game bus, NeoForge.EVENT_BUS, instead of the mod bus. Holders
 * resolve only after their registers fire, which is why TYPE.get() appears only in deferred
 * lambdas and listeners.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.block.wild.BloodvineStrandBlock;
import com.weltatix.primitivecraft.entity.plant.Bloodvine;
import com.weltatix.primitivecraft.gametest.wild.BloodvineGameTests;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.item.wild.BloodvineSeedsItem;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Aggregates everything the bloodvine needs: its entity type, spawn egg,
 * creative-tab additions, block, items, and module-owned registry listeners.
 */
public final class BloodvineModule {

    // ─── Registers ────────────────────────────────────────────────────────────────

    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");

    /**
     * Item register, attached in register alongside the entity and block registers.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    /**
     * registerBlock creates no BlockItem, so this module gives the strand no item form.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");

    // ─── Entity ───────────────────────────────────────────────────────────────────

    public static final DeferredHolder<EntityType<?>, EntityType<Bloodvine>> TYPE = ENTITIES.registerEntityType(
            "bloodvine",
            Bloodvine::new,
            Bloodvine.CATEGORY,
            Bloodvine::configure
    );

    // ─── Items ────────────────────────────────────────────────────────────────────

    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem(
            "bloodvine_spawn_egg",
            SpawnEggItem::new,
            p -> p.spawnEgg(TYPE.get())
    );

    /** Replaceable, non-colliding vine strand; registered without a block item. */
    public static final DeferredBlock<BloodvineStrandBlock> STRAND = BLOCKS.registerBlock(
            "bloodvine_strand",
            BloodvineStrandBlock::new,
            p -> p.mapColor(MapColor.COLOR_ORANGE)
                    .replaceable()
                    .noCollision()
                    .instabreak()
                    .sound(SoundType.WEEPING_VINES)
                    .randomTicks()
                    .ignitedByLava()
                    .pushReaction(PushReaction.DESTROY)
    );

    /**
     * With only a factory, registerItem passes default item properties to the DescribedItem
     * constructor.
     */
    public static final DeferredItem<DescribedItem> THREAD = ITEMS.registerItem(
            "bloodvine_thread",
            DescribedItem::new
    );

    /**
     * Registered the same way as THREAD, with default item properties passed to the constructor.
     */
    public static final DeferredItem<BloodvineSeedsItem> SEEDS = ITEMS.registerItem(
            "bloodvine_seeds",
            BloodvineSeedsItem::new
    );

    /**
     * STRAND has no item, so it cannot appear here; only the three items are added to the tab, in
     * this order.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            SPAWN_EGG,
            THREAD,
            SEEDS
    );

    // ─── Wiring ───────────────────────────────────────────────────────────────────

    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        // Each registry fires its own registration event, so the order of these three calls does
        // not set the order in which blocks, items and entities are registered.
        BLOCKS.register(modEventBus);
        // Runs immediately so its setup exists before registerTests is posted.
        BloodvineGameTests.bootstrap();
        modEventBus.addListener(BloodvineGameTests::registerTests);
        modEventBus.addListener(BloodvineModule::registerAttributes);
        modEventBus.addListener(BloodvineModule::registerSpawnPlacements);
        modEventBus.addListener(BloodvineModule::fillCreativeTab);
        // This is the only listener here on the game bus rather than the mod bus.
        NeoForge.EVENT_BUS.addListener(BloodvineStrandBlock::onCropGrow);
    }

    /**
     * TYPE resolves here because attribute creation happens after registration.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TYPE.get(), Bloodvine.createAttributes().build());
    }

    /**
     * No placement-type restriction; spawning is left to the bloodvine's own
     * {@code checkSpawnRules}, replacing any existing rule.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // NO_RESTRICTIONS does no ground or water check on the spot, so checkSpawnRules alone
        // decides. The heightmap still supplies the starting height for surface spawn attempts.
        event.register(
                TYPE.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Bloodvine::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Limits additions to the mod's own tab; every other tab's event is ignored.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * The private constructor means the class only holds static members.
     */
    private BloodvineModule() {}
}
