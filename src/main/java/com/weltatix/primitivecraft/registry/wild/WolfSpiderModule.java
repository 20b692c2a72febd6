/*
 * Registers the wolf spider, a separate spiderling entity type, a burrow block with its block
 * item, and a spawn egg, through three deferred registers that register attaches to the mod event
 * bus. Both entity types get attribute defaults, but only the adult gets a spawn placement, a
 * spawn egg and a creative entry. The burrow item is built from the block holder, so it shares the
 * block's registry name. No gameplay listeners are added.
 */
package com.weltatix.primitivecraft.registry.wild;

import com.weltatix.primitivecraft.block.wild.WolfSpiderBurrowBlock;
import com.weltatix.primitivecraft.entity.wild.WolfSpider;
import com.weltatix.primitivecraft.entity.wild.WolfSpiderling;
import com.weltatix.primitivecraft.gametest.wild.WolfSpiderGameTests;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the wolf spider and its spiderlings, the burrow block and its item, and the creative
 * tab entries.
 */
public final class WolfSpiderModule {

    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    /**
     * The block register must be attached along with the other two, or the burrow and its item
     * would have no block to point at.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");

    /**
     * WolfSpider supplies the category and builder settings, unlike the spiderling, whose size and
     * category are set inline.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WolfSpider>> TYPE = ENTITIES
        .registerEntityType("wolf_spider", WolfSpider::new, WolfSpider.CATEGORY, WolfSpider::configure);

    /** The spiderling. */
    public static final DeferredHolder<EntityType<?>, EntityType<WolfSpiderling>> SPIDERLING = ENTITIES
        .registerEntityType("wolf_spiderling", WolfSpiderling::new, MobCategory.MONSTER,
            b -> b.sized(0.4f, 0.3f).eyeHeight(0.13f).passengerAttachments(0.2375f).clientTrackingRange(8).notInPeaceful());

    /**
     * TYPE.get() runs when the item's properties are built, so it resolves only after entity types
     * exist.
     */
    public static final DeferredItem<SpawnEggItem> SPAWN_EGG = ITEMS.registerItem("wolf_spider_spawn_egg",
        SpawnEggItem::new, p -> p.spawnEgg(TYPE.get()));

    /**
     * The burrow has no collision and no occlusion, receives random ticks, and has strength 0.8.
     * It uses wool sound and map colour and a guitar note for a note block above it. Lava can
     * ignite it, and pistons destroy it instead of pushing it.
     */
    public static final DeferredBlock<WolfSpiderBurrowBlock> BURROW = BLOCKS.registerBlock("wolf_spider_burrow",
        WolfSpiderBurrowBlock::new,
        p -> p.mapColor(MapColor.WOOL).strength(0.8F).noCollision().noOcclusion().randomTicks()
            .sound(SoundType.WOOL).instrument(NoteBlockInstrument.GUITAR).ignitedByLava()
            .pushReaction(PushReaction.DESTROY));

    /**
     * Derived from the BURROW holder, so the item takes the block's name and default item
     * properties.
     */
    public static final DeferredItem<BlockItem> BURROW_ITEM = ITEMS.registerSimpleBlockItem(BURROW);

    /**
     * The egg and the burrow item are offered, and the spiderling has no creative entry.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(SPAWN_EGG, BURROW_ITEM);

    public static void register(final IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        // The block register is attached here too, so all three receive their registry events.
        BLOCKS.register(modEventBus);

        // Each call bootstraps the tests and adds the listeners again, so register should run only
        // once.
        WolfSpiderGameTests.bootstrap();
        modEventBus.addListener(WolfSpiderGameTests::registerTests);

        modEventBus.addListener(WolfSpiderModule::registerAttributes);
        modEventBus.addListener(WolfSpiderModule::registerSpawnPlacements);
        modEventBus.addListener(WolfSpiderModule::fillCreativeTab);
    }

    private static void registerAttributes(final EntityAttributeCreationEvent event) {
        event.put(TYPE.get(), WolfSpider.createAttributes().build());
        // The spiderling needs its own defaults from WolfSpiderling.createAttributes. Its type is
        // a MONSTER 0.4 wide and 0.3 tall, with eyes at 0.13, riders attached at 0.2375, client
        // tracking within 8 chunks, and notInPeaceful set.
        event.put(SPIDERLING.get(), WolfSpiderling.createAttributes().build());
    }

    private static void registerSpawnPlacements(final RegisterSpawnPlacementsEvent event) {
        // Only the adult gets a placement: ON_GROUND at the highest motion-blocking height
        // ignoring leaves, checked by WolfSpider.checkSpawnRules. REPLACE overrides any earlier
        // placement for this type.
        event.register(TYPE.get(), SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            WolfSpider::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // The event fires for every creative tab, and only the mod's tab receives these items.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private WolfSpiderModule() {}
}
