/*
 * Holds the deferred registers for the kill remains block, its item and the cave life trim biome
 * modifier codec, all under the primitivecraft namespace, and wires cave life handlers onto the
 * two event buses. register must be called with the mod event bus before these registers are used.
 * The block and item holders resolve only after that registration has run.
 */
package com.weltatix.primitivecraft.entity.r12u.cavelife;

import com.weltatix.primitivecraft.entity.r12u.warrens.ModR12uWarrens;
import com.weltatix.primitivecraft.gametest.r12u.CaveLifeGameTests;
import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registers the cave life blocks, items and biome modifier serializer,
 * and hooks up the cave life event listeners and game tests.
 */
public final class ModR12uCaveLife {

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<MapCodec<? extends BiomeModifier>> BIOME_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "primitivecraft");

    /**
     * Exposes CaveLifeTrimModifier's codec under the name cave_life_trim so biome modifier data
     * can refer to it.
     */
    public static final DeferredHolder<MapCodec<? extends BiomeModifier>, MapCodec<CaveLifeTrimModifier>>
            CAVE_LIFE_TRIM = BIOME_MODIFIERS.register("cave_life_trim", () -> CaveLifeTrimModifier.CODEC);

    /**
     * No collision and instant breaking let entities pass through and players clear it at once;
     * pistons destroy it rather than push it.
     */
    public static final DeferredBlock<KillRemainsBlock> KILL_REMAINS = BLOCKS.registerBlock(
            "kill_remains",
            KillRemainsBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_RED)
                    .noCollision()
                    .noOcclusion()
                    .instabreak()
                    .sound(SoundType.BONE_BLOCK)
                    .pushReaction(PushReaction.DESTROY));

    /**
     * get() runs inside the factory, so the block is looked up only when the item is created
     * during registration.
     */
    public static final DeferredItem<BlockItem> KILL_REMAINS_ITEM = ITEMS.registerItem(
            "kill_remains",
            p -> new DescribedBlockItem(KILL_REMAINS.get(), p),
            p -> p.useBlockDescriptionPrefix());

    public static void register(IEventBus modEventBus) {
        // These two run before this class attaches its own registers to the bus.
        CaveLifeConfig.register();
        ModR12uWarrens.register(modEventBus);

        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BIOME_MODIFIERS.register(modEventBus);
        modEventBus.addListener(ModR12uCaveLife::fillCreativeTab);

        // Tests are bootstrapped before their registration listener is added.
        CaveLifeGameTests.bootstrap();
        modEventBus.addListener(CaveLifeGameTests::registerTests);

        // Game-event listeners go on the NeoForge bus, while the registration and creative tab
        // listeners above use the mod bus.
        NeoForge.EVENT_BUS.addListener(CaveLifeData::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(CaveLifeStats::onServerTick);
        NeoForge.EVENT_BUS.addListener(CaveLifeDirector::onServerTick);
        NeoForge.EVENT_BUS.addListener(CaveLifeDirector::onJoin);
        NeoForge.EVENT_BUS.addListener(CaveLifeRoles::onJoin);
        NeoForge.EVENT_BUS.addListener(CaveLifeRoles::onDeath);
        NeoForge.EVENT_BUS.addListener(CaveLifeCommand::register);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The item is added only to the mod's own tab; other tabs are left unchanged.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            event.accept(KILL_REMAINS_ITEM.get());
        }
    }

    private ModR12uCaveLife() {}
}
