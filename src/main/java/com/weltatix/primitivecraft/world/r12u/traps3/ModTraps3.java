/*
 * Sets up deferred registers under the "primitivecraft" namespace for blocks, items, block entity
 * types, a world-gen feature, a placement modifier type and a condition codec, and fills them from
 * static field initializers. Block fields go through block(), and item fields go through culture()
 * for block items or material() for plain items, both of which append to the private CREATIVE
 * list. register() must be called once with the mod event bus so the registers and the two
 * listeners attach. Suppliers call get() on other holders only when their own registry fires, so
 * blocks are resolved before items and block entity types need them.
 */
package com.weltatix.primitivecraft.world.r12u.traps3;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.depths.ModR10Depths;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registers the third set of trap blocks, their items, block entities, world-gen feature,
 * placement modifier and enable condition.
 */
public final class ModTraps3 {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "primitivecraft");

    /**
     * Static initializers run top to bottom, so this list must stay declared above every culture()
     * and material() call, or those calls would find it null. Its order is the declaration order
     * of the item fields, and that order is what the creative tab shows.
     */
    private static final List<DeferredItem<? extends Item>> CREATIVE = new ArrayList<>();

    /**
     * Emits light level 4 only while Traps3TrapBlock.phase reports TELL, and 0 in every other
     * phase. It breaks instantly and has no collision.
     */
    public static final DeferredBlock<SnottiteBlock> SNOTTITE = block("snottite",
            SnottiteBlock::new,
            p -> p.mapColor(MapColor.COLOR_YELLOW).noCollision().noOcclusion()
                    .instabreak().sound(SoundType.HONEY_BLOCK).pushReaction(PushReaction.DESTROY)
                    .lightLevel(s -> Traps3TrapBlock.phase(s) == Traps3Phase.TELL ? 4 : 0));
    /**
     * Unlike the other trap blocks this one keeps collision, since noCollision is not set. It
     * glows at level 3 only in the SPENT phase.
     */
    public static final DeferredBlock<SteamBlisterBlock> STEAM_BLISTER = block("steam_blister",
            SteamBlisterBlock::new,
            p -> p.mapColor(MapColor.COLOR_CYAN).noOcclusion().strength(0.1F)
                    .sound(SoundType.MOSS).pushReaction(PushReaction.DESTROY)
                    .lightLevel(s -> Traps3TrapBlock.phase(s) == Traps3Phase.SPENT ? 3 : 0));
    public static final DeferredBlock<RustFlocBlock> RUST_FLOC = block("rust_floc",
            RustFlocBlock::new,
            p -> p.mapColor(MapColor.COLOR_ORANGE).noCollision().noOcclusion()
                    .strength(0.1F).sound(SoundType.MUD).pushReaction(PushReaction.DESTROY));
    public static final DeferredBlock<FiredampOozeBlock> FIREDAMP_OOZE = block("firedamp_ooze",
            FiredampOozeBlock::new,
            p -> p.mapColor(MapColor.COLOR_BLACK).noCollision().noOcclusion()
                    .strength(0.1F).sound(SoundType.MUD).pushReaction(PushReaction.DESTROY));
    public static final DeferredBlock<GeyserBlock> GEYSER = block("geyser",
            GeyserBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_WHITE).noOcclusion()
                    .requiresCorrectToolForDrops().strength(0.75F).sound(SoundType.CALCITE));
    /**
     * Replaceable and without a loot table, so other placements can overwrite the jet and breaking
     * it drops nothing.
     */
    public static final DeferredBlock<GeyserJetBlock> GEYSER_JET = block("geyser_jet",
            GeyserJetBlock::new,
            p -> p.mapColor(MapColor.WATER).noCollision().noOcclusion()
                    .replaceable().noLootTable().instabreak()
                    .pushReaction(PushReaction.DESTROY));
    /**
     * The light function reads HotSpringEyeBlock.BOILING, so the block's state definition must
     * contain that property or getValue throws. It gives 4 when boiling and 1 otherwise.
     */
    public static final DeferredBlock<HotSpringEyeBlock> HOT_SPRING_EYE = block("hot_spring_eye",
            HotSpringEyeBlock::new,
            p -> p.mapColor(MapColor.COLOR_CYAN).noOcclusion()
                    .requiresCorrectToolForDrops().strength(0.5F).sound(SoundType.CALCITE)
                    .lightLevel(s -> s.getValue(HotSpringEyeBlock.BOILING) ? 4 : 1));
    // brushing the slab turns it into a fossil bonebed
    public static final DeferredBlock<BrushableBlock> FOSSIL_SLAB = BLOCKS.registerBlock(
            "fossil_slab",
            p -> new BrushableBlock(ModR10Depths.FOSSIL_BONEBED.get(),
                    SoundEvents.BRUSH_GRAVEL, SoundEvents.BRUSH_GRAVEL_COMPLETED, p),
            p -> p.mapColor(MapColor.SAND).strength(0.25F)
                    .sound(SoundType.SUSPICIOUS_GRAVEL).pushReaction(PushReaction.DESTROY));
    /**
     * UniformInt.of(0, 2) is inclusive, so each break that grants experience drops 0, 1 or 2
     * points.
     */
    public static final DeferredBlock<DropExperienceBlock> PYRITE_BLOOM = block("pyrite_bloom",
            p -> new DropExperienceBlock(UniformInt.of(0, 2), p),
            p -> p.mapColor(MapColor.GOLD).requiresCorrectToolForDrops()
                    .strength(3.0F, 3.0F).sound(SoundType.STONE));
    /**
     * Drops 0 or 1 experience point.
     */
    public static final DeferredBlock<DropExperienceBlock> GOLD_SINTER = block("gold_sinter",
            p -> new DropExperienceBlock(UniformInt.of(0, 1), p),
            p -> p.mapColor(MapColor.COLOR_ORANGE).requiresCorrectToolForDrops()
                    .strength(3.0F, 3.0F).sound(SoundType.CALCITE));
    /**
     * A pillar block, so its axis comes from the face clicked at placement.
     */
    public static final DeferredBlock<RotatedPillarBlock> SELENITE = block("selenite",
            RotatedPillarBlock::new,
            p -> p.mapColor(MapColor.QUARTZ).requiresCorrectToolForDrops()
                    .strength(0.75F).sound(SoundType.CALCITE));

    /**
     * The first four item ids differ from their block ids; for example "acid_drip_pot" places the
     * snottite block.
     */
    public static final DeferredItem<DescribedBlockItem> ACID_DRIP_POT = culture("acid_drip_pot", SNOTTITE);
    public static final DeferredItem<DescribedBlockItem> STEAM_TRAP = culture("steam_trap", STEAM_BLISTER);
    public static final DeferredItem<DescribedBlockItem> FLOC_MIRE = culture("floc_mire", RUST_FLOC);
    public static final DeferredItem<DescribedBlockItem> FIREDAMP_PIT = culture("firedamp_pit", FIREDAMP_OOZE);
    /**
     * Plain items with no block behind them, built with default properties.
     */
    public static final DeferredItem<DescribedItem> SNOTTITE_SLIME = material("snottite_slime");
    public static final DeferredItem<DescribedItem> CYANIDIUM_CRUST = material("cyanidium_crust");
    public static final DeferredItem<DescribedItem> BOG_IRON_FLOC = material("bog_iron_floc");
    public static final DeferredItem<DescribedItem> FIREDAMP_SLUDGE = material("firedamp_sludge");
    public static final DeferredItem<DescribedItem> PYRITE = material("pyrite");
    public static final DeferredItem<DescribedItem> SELENITE_SHARD = material("selenite_shard");
    public static final DeferredItem<DescribedBlockItem> HOT_SPRING_EYE_ITEM = culture("hot_spring_eye", HOT_SPRING_EYE);
    public static final DeferredItem<DescribedBlockItem> FOSSIL_SLAB_ITEM = culture("fossil_slab", FOSSIL_SLAB);
    public static final DeferredItem<DescribedBlockItem> PYRITE_BLOOM_ITEM = culture("pyrite_bloom", PYRITE_BLOOM);
    public static final DeferredItem<DescribedBlockItem> GOLD_SINTER_ITEM = culture("gold_sinter", GOLD_SINTER);
    public static final DeferredItem<DescribedBlockItem> SELENITE_ITEM = culture("selenite", SELENITE);

    /**
     * The type is valid only for the snottite block. SNOTTITE.get() runs inside the supplier,
     * after blocks are registered.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SnottiteBlockEntity>> SNOTTITE_ENTITY =
            BLOCK_ENTITIES.register("snottite", () -> new BlockEntityType<>(
                    SnottiteBlockEntity::new, Set.of(SNOTTITE.get())));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HotSpringEyeBlockEntity>> HOT_SPRING_ENTITY =
            BLOCK_ENTITIES.register("hot_spring_eye", () -> new BlockEntityType<>(
                    HotSpringEyeBlockEntity::new, Set.of(HOT_SPRING_EYE.get())));

    public static final DeferredHolder<Feature<?>, Traps3ColonyFeature> COLONY =
            FEATURES.register("traps3_colony",
                    () -> new Traps3ColonyFeature(Traps3ColonyFeature.Config.CODEC));
    /**
     * PlacementModifierType is a functional interface that returns the codec, so the registry
     * supplier returns a lambda that itself returns the codec.
     */
    public static final DeferredHolder<PlacementModifierType<?>,
            PlacementModifierType<Traps3LayerPlacement>> LAYER_SURFACE =
            PLACEMENTS.register("traps3_layer_surface",
                    () -> () -> Traps3LayerPlacement.CODEC);
    /**
     * Registers the codec used by data conditions of type "primitivecraft:traps3_enabled".
     */
    public static final DeferredHolder<MapCodec<? extends ICondition>,
            MapCodec<Traps3Config.Enabled>> ENABLED =
            CONDITIONS.register("traps3_enabled", () -> Traps3Config.Enabled.CODEC);

    private static <B extends Block> DeferredBlock<B> block(String name,
            Function<BlockBehaviour.Properties, B> factory,
            UnaryOperator<BlockBehaviour.Properties> properties) {
        // A thin pass-through kept so every block above shares the same call shape.
        return BLOCKS.registerBlock(name, factory, properties);
    }

    private static DeferredItem<DescribedBlockItem> culture(String name,
            DeferredBlock<? extends Block> block) {
        // block.get() is deferred into the factory, so the block must already be registered when
        // items register. The properties are passed through unchanged.
        var item = ITEMS.registerItem(name,
                p -> new DescribedBlockItem(block.get(), p),
                p -> p);
        // Adds the item to the creative tab list.
        CREATIVE.add(item);
        return item;
    }

    private static DeferredItem<DescribedItem> material(String name) {
        var item = ITEMS.registerItem(name, DescribedItem::new, p -> p);
        CREATIVE.add(item);
        return item;
    }

    public static void register(IEventBus modEventBus) {
        // The config is registered before any deferred register attaches.
        Traps3Config.register();
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        FEATURES.register(modEventBus);
        PLACEMENTS.register(modEventBus);
        CONDITIONS.register(modEventBus);
        // Both listeners go on the mod bus, because creative tab building and block entity block
        // sets are mod-bus events.
        modEventBus.addListener(ModTraps3::fillCreativeTab);
        modEventBus.addListener(ModTraps3::brushable);
        // Boolean.getBoolean reads a JVM system property and is true only when it equals "true",
        // ignoring case. Only then is the capture command hooked onto the game event bus.
        if (Boolean.getBoolean("primitivecraft.captureRun")) {
            NeoForge.EVENT_BUS.addListener(Traps3CaptureCommand::register);
        }
    }

    // lets the vanilla brushable block entity attach to the fossil slab
    private static void brushable(BlockEntityTypeAddBlocksEvent event) {
        // Adds the fossil slab to the vanilla brushable block entity type's valid blocks. Without
        // this, the BrushableBlock entity would not be accepted for the slab.
        event.modify(BlockEntityType.BRUSHABLE_BLOCK, FOSSIL_SLAB.get());
    }

    // adds every item registered here to the mod's creative tab
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Every other tab is left untouched, and items are added in list order.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * A holder of static registrations only, so it cannot be instantiated.
     */
    private ModTraps3() {
    }
}
