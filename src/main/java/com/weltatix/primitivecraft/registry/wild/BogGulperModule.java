/*
 * Registers the bog gulper entity, its spawn egg, an empty and a full flask, and a pool worldgen
 * feature through three deferred registers. It wires game tests, attributes, spawn placement, the
 * creative tab and cauldron interactions to the mod bus, and the gulper's breathing handler to the
 * game bus. The two flasks form a cycle: drinking the full flask leaves an empty one, and the
 * three cauldron handlers move water between flask and cauldron in either direction. Each handler
 * changes state only on the server. Apart from the full-cauldron refusal, each one returns SUCCESS
 * on both sides.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.entity.plant.BogGulper;
import com.weltatix.primitivecraft.gametest.wild.BogGulperGameTests;
import com.weltatix.primitivecraft.item.wild.BogGulperFlaskItem;
import com.weltatix.primitivecraft.item.wild.BogGulperWaterFlaskItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.wild.BogGulperPoolConfiguration;
import com.weltatix.primitivecraft.world.wild.BogGulperPoolFeature;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCauldronInteractionEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Aggregates everything the bog gulper needs: its entity type, spawn egg,
 *  flask items, the water-pool feature, creative tab entries, the
 *  cauldron flask interactions, and module-owned registry listeners. */
public final class BogGulperModule {

    // ─── Registers ────────────────────────────────────────────────────────────────

    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");

    /**
     * Item register; WATER_FLASK's lambda calls FLASK.get(), which works because items are built
     * during the item registry event, when FLASK is already bound.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");

    /**
     * A generic register keyed by Registries.FEATURE under the same namespace; it is attached in
     * register with the others.
     */
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");

    // ─── Entity ───────────────────────────────────────────────────────────────────

    public static final DeferredHolder<EntityType<?>, EntityType<BogGulper>> TYPE = ENTITIES.registerEntityType(
            "bog_gulper",
            BogGulper::new,
            BogGulper.CATEGORY,
            BogGulper::configure
    );

    // ─── Items ────────────────────────────────────────────────────────────────────

    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem(
            "bog_gulper_spawn_egg",
            SpawnEggItem::new,
            p -> p.spawnEgg(TYPE.get())
    );

    /** Empty flask, refillable from any water cauldron. */
    public static final DeferredItem<BogGulperFlaskItem> FLASK = ITEMS.registerItem(
            "bladder_flask",
            BogGulperFlaskItem::new,
            p -> p
    );

    /** Full flask; drinkable, and leaves the empty {@link #FLASK} behind. */
    public static final DeferredItem<BogGulperWaterFlaskItem> WATER_FLASK = ITEMS.registerItem(
            "water_bladder_flask",
            BogGulperWaterFlaskItem::new,
            p -> p.stacksTo(1).component(DataComponents.CONSUMABLE, Consumables.DEFAULT_DRINK).usingConvertsTo(FLASK.get())
    );

    // ─── Features ────────────────────────────────────────────────────────────────

    public static final DeferredHolder<Feature<?>, BogGulperPoolFeature> POOL_FEATURE = FEATURES.register(
            "bog_gulper_pool",
            () -> new BogGulperPoolFeature(BogGulperPoolConfiguration.CODEC)
    );

    /**
     * Both flasks and the egg go into the mod tab in this order; the pool feature is not an item
     * and is absent.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            SPAWN_EGG,
            FLASK,
            WATER_FLASK
    );

    // ─── Wiring ───────────────────────────────────────────────────────────────────

    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        // Without this call POOL_FEATURE would never bind.
        FEATURES.register(modEventBus);
        // Runs immediately, so its setup exists before registerTests is posted.
        BogGulperGameTests.bootstrap();
        modEventBus.addListener(BogGulperGameTests::registerTests);
        modEventBus.addListener(BogGulperModule::registerAttributes);
        modEventBus.addListener(BogGulperModule::registerSpawnPlacements);
        modEventBus.addListener(BogGulperModule::fillCreativeTab);
        // The cauldron interaction event is taken on the mod bus, like the registration listeners
        // above.
        modEventBus.addListener(BogGulperModule::registerCauldronUses);
        // The breathing handler goes on the game bus rather than the mod bus.
        NeoForge.EVENT_BUS.addListener(BogGulper::onBreathe);
    }

    /**
     * TYPE resolves here because attribute creation follows registration.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TYPE.get(), BogGulper.createAttributes().build());
    }

    /** Spawns in water on the ocean-floor heightmap, replacing any existing
     *  placement rule with the bog gulper's own {@code checkSpawnRules}. */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // IN_WATER requires water at the spawn spot. OCEAN_FLOOR gives the highest solid non-fluid
        // block, so spawn attempts begin at the bed under the water rather than at its surface.
        event.register(
                TYPE.get(),
                SpawnPlacementTypes.IN_WATER,
                Heightmap.Types.OCEAN_FLOOR,
                BogGulper::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    // ─── Cauldron refill ──────────────────────────────────────────────────────────

    /**
     * Flask/cauldron exchanges, modeled on vanilla's bottle/cauldron ones:
     *
     * <ul>
     *   <li>water cauldron + {@link #FLASK} -> {@link #WATER_FLASK} (drains one
     *       level, like filling a glass bottle)</li>
     *   <li>water cauldron + {@link #WATER_FLASK} -> {@link #FLASK} (raises the
     *       cauldron by one level; refused when it is already full)</li>
     *   <li>empty cauldron + {@link #WATER_FLASK} -> {@link #FLASK} (turns it
     *       into a water cauldron)</li>
     * </ul>
     */
    private static void registerCauldronUses(RegisterCauldronInteractionEvent.Interaction event) {
        // "water" and "empty" select which cauldron's interaction map each handler joins. FLASK is
        // registered only for the water cauldron, and WATER_FLASK for both the water and the empty
        // cauldron.
        event.register(Identifier.withDefaultNamespace("water"), FLASK.get(), BogGulperModule::fillFromCauldron);
        event.register(Identifier.withDefaultNamespace("water"), WATER_FLASK.get(), BogGulperModule::topUpCauldron);
        event.register(Identifier.withDefaultNamespace("empty"), WATER_FLASK.get(), BogGulperModule::pourIntoEmptyCauldron);
    }

    /**
     * Fills one empty flask from a water cauldron and drains one level from it.
     */
    private static InteractionResult fillFromCauldron(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack itemInHand) {
        // The client changes nothing and only returns SUCCESS; the server makes the swap, and the
        // result syncs back to the client.
        if (!level.isClientSide()) {
            // Captured before the hand is replaced, for the same reason noted in topUpCauldron.
            Item used = itemInHand.getItem();
            // In survival, createFilledResult shrinks the held stack by one. With 3 empty flasks
            // in hand, 2 remain and the water flask goes to the inventory or is dropped; with 1
            // flask, the water flask replaces it in the hand. In creative, the held stack stays
            // the same.
            player.setItemInHand(
                    hand,
                    ItemUtils.createFilledResult(itemInHand, player, new ItemStack(WATER_FLASK.get()))
            );

            player.awardStat(Stats.USE_CAULDRON);
            // Credits the flask that was used, not the water flask the player receives.
            player.awardStat(Stats.ITEM_USED.get(used));

            // lowerFillLevel takes level 3 to 2 and 2 to 1, and turns level 1 into an empty
            // cauldron, so a full cauldron fills exactly three flasks.
            LayeredCauldronBlock.lowerFillLevel(state, level, pos);
            // The null player means the sound is sent to every nearby player, including the user,
            // whose client played nothing.
            level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0F, 1.0F);
            level.gameEvent(null, GameEvent.FLUID_PICKUP, pos);
        }

        // SUCCESS is returned on both sides, so the client swings the arm while the server does
        // the work.
        return InteractionResult.SUCCESS;
    }

    /**
     * Pours a full flask back into a water cauldron that is not yet full, raising it by one level.
     */
    private static InteractionResult topUpCauldron(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack itemInHand) {
        // LEVEL runs from 1 to 3. A full cauldron is refused before anything changes, so the
        // player keeps the water flask.
        if (state.getValue(LayeredCauldronBlock.LEVEL) == 3) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }

        if (!level.isClientSide()) {
            // Read before the hand stack is consumed, or an emptied stack reports air.
            Item used = itemInHand.getItem();
            player.setItemInHand(
                    hand,
                    ItemUtils.createFilledResult(itemInHand, player, new ItemStack(FLASK.get()))
            );

            player.awardStat(Stats.USE_CAULDRON);
            player.awardStat(Stats.ITEM_USED.get(used));

            // cycle steps LEVEL from 1 to 2 and from 2 to 3. It would wrap 3 back to 1, but the
            // guard above already keeps level 3 out.
            level.setBlockAndUpdate(pos, state.cycle(LayeredCauldronBlock.LEVEL));
            level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
            level.gameEvent(null, GameEvent.FLUID_PLACE, pos);
        }

        // Reached on both sides whenever the cauldron was below full.
        return InteractionResult.SUCCESS;
    }

    /**
     * Turns an empty cauldron into a water cauldron and hands back an empty flask; there is no
     * level check because an empty cauldron has no level.
     */
    private static InteractionResult pourIntoEmptyCauldron(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack itemInHand) {
        if (!level.isClientSide()) {
            Item used = itemInHand.getItem();

            player.setItemInHand(
                    hand,
                    ItemUtils.createFilledResult(itemInHand, player, new ItemStack(FLASK.get()))
            );

            player.awardStat(Stats.USE_CAULDRON);
            player.awardStat(Stats.ITEM_USED.get(used));

            // The water cauldron's default state has LEVEL 1, so one flask adds one level,
            // matching the one level that fillFromCauldron removes.
            level.setBlockAndUpdate(pos, Blocks.WATER_CAULDRON.defaultBlockState());
            level.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
            // FLUID_PLACE matches the placement, just as FLUID_PICKUP matches a fill.
            level.gameEvent(null, GameEvent.FLUID_PLACE, pos);
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * The private constructor means the class only holds static members.
     */
    private BogGulperModule() {}
}
