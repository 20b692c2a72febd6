/*
 * Declares the wildwood lane's content and registers it with the mod bus: two config flags, the
 * ginkgo wood set, oak and birch branch blocks with their items, and the trunk placer, tree
 * decorator and placement modifier types that worldgen refers to by id. Every entry goes through a
 * deferred register, so the static holders resolve only after register(modBus) has attached those
 * registers to the bus. Common setup then makes the branches flammable, and the creative tab
 * listener lists both branch items.
 */
package com.weltatix.primitivecraft.world.r10.wildwood;

import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.r10.core.BranchBlock;
import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecoratorType;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModR10Wildwood {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<TrunkPlacerType<?>> TRUNK_PLACERS =
            DeferredRegister.create(Registries.TRUNK_PLACER_TYPE, "primitivecraft");
    public static final DeferredRegister<TreeDecoratorType<?>> DECORATORS =
            DeferredRegister.create(Registries.TREE_DECORATOR_TYPE, "primitivecraft");
    public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.PLACEMENT_MODIFIER_TYPE, "primitivecraft");

    public static final DeferredHolder<TrunkPlacerType<?>, TrunkPlacerType<WildwoodLimbsTrunkPlacer>> LIMBS =
            TRUNK_PLACERS.register("wildwood_limbs", () -> new TrunkPlacerType<>(WildwoodLimbsTrunkPlacer.CODEC));
    public static final DeferredHolder<TreeDecoratorType<?>, TreeDecoratorType<WildwoodHangDecorator>> HANG =
            DECORATORS.register("wildwood_hang", () -> new TreeDecoratorType<>(WildwoodHangDecorator.CODEC));
    /**
     * The outer lambda is the registry supplier; the inner lambda implements the modifier type's
     * single codec-returning method.
     */
    public static final DeferredHolder<PlacementModifierType<?>, PlacementModifierType<WildwoodSwitchFilter>> SWITCH =
            PLACEMENTS.register("wildwood_switch", () -> () -> WildwoodSwitchFilter.CODEC);

    // Lanes — "off" restores the vanilla forest/birch tree mix.
    public static final R10Config.Lane CONFIG = R10Config.lane("wildwood");
    public static final BooleanSupplier ANCIENT_WILDWOOD = CONFIG.flag("ancientWildwood",
            "Forests and flower forests are the ancient wildwood: giant oaks, ginkgos, standing dead trees, a forest floor,",
            "flowers only in glade drifts. Off: the vanilla forest and flower forest features come back.");
    public static final BooleanSupplier OLD_BIRCH_WOOD = CONFIG.flag("oldBirchWood",
            "Birch and old-growth birch forests are the old birch wood: giant paper birches, birch snags with polypores, leaf fall.",
            "Off: the vanilla birch forest features come back.");

    public static final WoodSet GINKGO = WoodSet.builder("ginkgo", MapColor.SAND, MapColor.TERRACOTTA_GRAY)
            .leafParticle(0xFFD9B23A).giantSapling().build(BLOCKS, ITEMS);

    public static final DeferredBlock<BranchBlock> OAK_BRANCH = branch("oak_branch", Blocks.OAK_WOOD, MapColor.WOOD);
    public static final DeferredBlock<BranchBlock> BIRCH_BRANCH = branch("birch_branch", Blocks.BIRCH_WOOD, MapColor.QUARTZ);

    /**
     * The factory calls OAK_BRANCH.get() only when the item is built during registration, by which
     * point the block holder is filled.
     */
    public static final DeferredItem<BlockItem> OAK_BRANCH_ITEM = ITEMS.registerItem(
            "oak_branch", p -> new BlockItem(OAK_BRANCH.get(), p), p -> p.useBlockDescriptionPrefix());
    public static final DeferredItem<BlockItem> BIRCH_BRANCH_ITEM = ITEMS.registerItem(
            "birch_branch", p -> new BlockItem(BIRCH_BRANCH.get(), p), p -> p.useBlockDescriptionPrefix());

    private static DeferredBlock<BranchBlock> branch(String id, net.minecraft.world.level.block.Block wood, MapColor color) {
        // Start from a full copy of the vanilla wood's properties, so hardness and sound match.
        // Then noOcclusion keeps neighbouring faces rendered around the thin branch, and
        // forceSolidOff stops it from counting as solid.
        return BLOCKS.registerBlock(id, BranchBlock::new, () -> BlockBehaviour.Properties.ofFullCopy(wood)
                .mapColor(color).noOcclusion().forceSolidOff());
    }

    public static void register(IEventBus modBus) {
        // The config lane is registered here too, so its flags exist before the worldgen that
        // reads them runs.
        CONFIG.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        TRUNK_PLACERS.register(modBus);
        DECORATORS.register(modBus);
        PLACEMENTS.register(modBus);
        // Both listeners need static method references, because the bus calls them with only the
        // event.
        modBus.addListener(ModR10Wildwood::commonSetup);
        modBus.addListener(ModR10Wildwood::fillCreativeTab);
        WildwoodGameTests.bootstrap(modBus);
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // Common setup runs in parallel across mods, so the writes to the fire block's shared
        // flammability table are queued onto the main thread.
        event.enqueueWork(() -> {
            // Same burn odds as logs.
            FireBlock fire = (FireBlock) Blocks.FIRE;
            fire.setFlammable(OAK_BRANCH.get(), 5, 5);
            fire.setFlammable(BIRCH_BRANCH.get(), 5, 5);
        });
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Other tabs fire the same event, so the key check keeps the branches in the mod's own tab
        // only.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            List.of(OAK_BRANCH_ITEM, BIRCH_BRANCH_ITEM).forEach(i -> event.accept(i.get()));
        }
    }

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModR10Wildwood() {}
}
