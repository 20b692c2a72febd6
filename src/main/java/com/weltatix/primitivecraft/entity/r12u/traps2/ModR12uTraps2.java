/*
 * Declares, under the "primitivecraft" namespace, the entity types, blocks, block entity types,
 * items, world-gen features and a condition codec for a group of trap organisms and their drops,
 * then connects them to the event buses. The static fields only queue suppliers in their
 * DeferredRegister when the class loads. Suppliers that read another holder call get() lazily, so
 * the lookup happens during registration and not at load time. register(bus) attaches every
 * register to the given bus, bootstraps the game tests and adds the attribute, spawn placement and
 * creative tab listeners, plus two game-bus listeners.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModR12uTraps2 {
    /**
     * Each register only collects entries under the namespace; nothing reaches the game registries
     * until register(bus) attaches it, and a holder read before then has no value.
     */
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "primitivecraft");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "primitivecraft");
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS = DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "primitivecraft");

    /**
     * Each entity class supplies its own constructor, spawn CATEGORY and configure hook, so the
     * builder settings for every type live with the entity class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ZombieFungus>> ZOMBIE_FUNGUS = ENTITIES.registerEntityType("zombie_fungus", ZombieFungus::new, ZombieFungus.CATEGORY, ZombieFungus::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<VeiledStinkhorn>> VEILED_STINKHORN = ENTITIES.registerEntityType("veiled_stinkhorn", VeiledStinkhorn::new, VeiledStinkhorn.CATEGORY, VeiledStinkhorn::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<ManyHeadedSlime>> MANY_HEADED_SLIME = ENTITIES.registerEntityType("many_headed_slime", ManyHeadedSlime::new, ManyHeadedSlime.CATEGORY, ManyHeadedSlime::configure);
    public static final DeferredHolder<EntityType<?>, EntityType<RingSnare>> RING_SNARE = ENTITIES.registerEntityType("ring_snare", RingSnare::new, RingSnare.CATEGORY, RingSnare::configure);

    /**
     * No collision lets entities walk into the ring, DESTROY breaks it when a piston pushes it,
     * and noLootTable means breaking it drops nothing.
     */
    public static final DeferredBlock<SnareRingBlock> SNARE_RING = BLOCKS.registerBlock(
            "snare_ring",
            SnareRingBlock::new,
            properties -> properties
                    .mapColor(MapColor.WOOL)
                    .noCollision()
                    .noOcclusion()
                    .strength(0.1F)
                    .sound(SoundType.WOOL)
                    .pushReaction(PushReaction.DESTROY) 
                    // 接触岩浆会被点燃
                    .ignitedByLava()
                    .noLootTable()
    );
    /**
     * replaceable lets a block placed into this space overwrite the trail, the way grass is
     * overwritten, and instabreak clears it in one hit.
     */
    public static final DeferredBlock<SlimeTrailBlock> SLIME_TRAIL = BLOCKS.registerBlock(
            "slime_mould_trail",
            SlimeTrailBlock::new,
            properties -> properties.mapColor(MapColor.COLOR_YELLOW)
                    .noCollision()
                    .noOcclusion()
                    .instabreak()
                    .replaceable()
                    .sound(SoundType.HONEY_BLOCK) 
                    .pushReaction(PushReaction.DESTROY)
                    .noLootTable()
    );
    
    /**
     * Unlike the ring and the trail, this block and the two after it keep their loot tables; it is
     * also one of the three blocks given a block entity type below.
     */
    public static final DeferredBlock<BatRoostBlock> BAT_ROOST = BLOCKS.registerBlock(
            "warren_bat_roost",
            BatRoostBlock::new,
            properties -> properties.mapColor(MapColor.COLOR_BROWN)
                    .noCollision()
                    .noOcclusion()
                    .strength(0.2F)
                    .sound(SoundType.WOOL)
                    .pushReaction(PushReaction.DESTROY)
    );
    public static final DeferredBlock<GuanoHeapBlock> GUANO_HEAP = BLOCKS.registerBlock(
            "guano_heap",
            GuanoHeapBlock::new,
            properties -> properties.mapColor(MapColor.COLOR_BROWN)
                    .strength(0.1F)
                    .sound(SoundType.MUD)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)
    );

    public static final DeferredBlock<BonePileBlock> BONE_PILE = BLOCKS.registerBlock(
            "bone_pile",
            BonePileBlock::new,
            properties -> properties.mapColor(MapColor.SAND)
                    .strength(0.8F)
                    .sound(SoundType.BONE_BLOCK)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)
    );

    public static final DeferredBlock<InkCapBlock> INK_CAP = BLOCKS.registerBlock(
            "ink_cap_patch",
            InkCapBlock::new,
            properties -> properties.mapColor(MapColor.WOOL)
                    .noCollision()
                    .instabreak()
                    .sound(SoundType.FUNGUS)
                    .pushReaction(PushReaction.DESTROY)
    );

    /**
     * No pushReaction is set here, so the cup keeps the default piston behaviour, unlike most
     * blocks in this class.
     */
    public static final DeferredBlock<CavePearlBlock> CAVE_PEARL_CUP = BLOCKS.registerBlock(
            "cave_pearl_cup",
            CavePearlBlock::new,
            properties -> properties.mapColor(MapColor.TERRACOTTA_WHITE)
                    .strength(0.75F)
                    .sound(SoundType.CALCITE)
                    .noOcclusion()
    );
    /**
     * The only block here without noOcclusion, so it is treated as a full occluding block for
     * rendering.
     */
    public static final DeferredBlock<BurrowMouthBlock> BURROW_MOUTH = BLOCKS.registerBlock(
            "burrow_mouth",
            BurrowMouthBlock::new,
            properties -> properties.mapColor(MapColor.DIRT)
                    .strength(0.5F)
                    .sound(SoundType.ROOTED_DIRT)
    );
    public static final DeferredBlock<DeepRootBlock> DEEP_ROOT = BLOCKS.registerBlock(
            "deep_root",
            DeepRootBlock::new,
            properties -> properties.mapColor(MapColor.DIRT)
                    .noCollision()
                    .noOcclusion()
                    .instabreak()
                    .sound(SoundType.HANGING_ROOTS)
                    .pushReaction(PushReaction.DESTROY)
    );

    /**
     * BAT_ROOST.get() is read inside the supplier, which runs when block entity types are
     * registered, and the set limits this block entity type to that one block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BatRoostBlockEntity>> BAT_ROOST_ENTITY = BLOCK_ENTITIES.register(
            "warren_bat_roost",
            () -> new BlockEntityType<>(BatRoostBlockEntity::new, Set.of(BAT_ROOST.get()))
    );
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BonePileBlockEntity>> BONE_PILE_ENTITY = BLOCK_ENTITIES.register(
            "bone_pile",
            () -> new BlockEntityType<>(BonePileBlockEntity::new, Set.of(BONE_PILE.get()))
    );
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BurrowMouthBlockEntity>> BURROW_MOUTH_ENTITY = BLOCK_ENTITIES.register(
            "burrow_mouth",
            () -> new BlockEntityType<>(BurrowMouthBlockEntity::new, Set.of(BURROW_MOUTH.get()))
    );

    // 注册名为 "<id>_spawn_egg" 的刷怪蛋
    private static DeferredItem<SpawnEggItem> egg(String id, DeferredHolder<EntityType<?>, ? extends EntityType<?>> type) {
        // type.get() runs inside the properties function, which is applied when the item is built
        // during registration, so the entity holder is not read when the class loads.
        return ITEMS.registerItem(id + "_spawn_egg",
                SpawnEggItem::new,
                p -> p.spawnEgg(type.get()));
    }

    /**
     * registerSimpleBlockItem takes the item id from the block's id, so these items share names
     * with their blocks.
     */
    public static final DeferredItem<BlockItem> BAT_ROOST_ITEM = ITEMS.registerSimpleBlockItem(BAT_ROOST);
    public static final DeferredItem<BlockItem> GUANO_HEAP_ITEM = ITEMS.registerSimpleBlockItem(GUANO_HEAP);
    public static final DeferredItem<BlockItem> BONE_PILE_ITEM = ITEMS.registerSimpleBlockItem(BONE_PILE);
    public static final DeferredItem<BlockItem> CAVE_PEARL_CUP_ITEM = ITEMS.registerSimpleBlockItem(CAVE_PEARL_CUP);
    public static final DeferredItem<BlockItem> BURROW_MOUTH_ITEM = ITEMS.registerSimpleBlockItem(BURROW_MOUTH);
    public static final DeferredItem<BlockItem> DEEP_ROOT_ITEM = ITEMS.registerSimpleBlockItem(DEEP_ROOT);

    /**
     * This item's id, "ink_cap", differs from its block's "ink_cap_patch", so it is registered by
     * hand. It places INK_CAP, can be eaten with the sweet berries food values, and
     * useItemDescriptionPrefix gives it an item translation key instead of the block's.
     */
    public static final DeferredItem<BlockItem> INK_CAP_ITEM = ITEMS.registerItem(
            "ink_cap",
            props -> new BlockItem(INK_CAP.get(), props),
            props -> props.food(Foods.SWEET_BERRIES).useItemDescriptionPrefix()
    );
    public static final DeferredItem<Item> CAP_INK = ITEMS.registerSimpleItem("cap_ink");
    public static final DeferredItem<Item> CAVE_PEARL = ITEMS.registerSimpleItem("cave_pearl");
    public static final DeferredItem<SpawnEggItem> ZOMBIE_FUNGUS_SPAWN_EGG = egg("zombie_fungus", ZOMBIE_FUNGUS);
    public static final DeferredItem<SpawnEggItem> VEILED_STINKHORN_SPAWN_EGG = egg("veiled_stinkhorn", VEILED_STINKHORN);
    public static final DeferredItem<SpawnEggItem> MANY_HEADED_SLIME_SPAWN_EGG = egg("many_headed_slime", MANY_HEADED_SLIME);
    public static final DeferredItem<SpawnEggItem> RING_SNARE_SPAWN_EGG = egg("ring_snare", RING_SNARE);

    public static final DeferredItem<Item> ZOMBIE_FUNGUS_CORD = ITEMS.registerSimpleItem("zombie_fungus_cord");
    /**
     * The head is the only seed item that passes Direction.DOWN, and its callback is empty, so the
     * entity it hands over is left as it is.
     */
    public static final DeferredItem<Traps2SeedItem> ZOMBIE_FUNGUS_HEAD = ITEMS.registerItem("zombie_fungus_head",
            p -> new Traps2SeedItem(p, ZOMBIE_FUNGUS, Direction.DOWN, e -> {}));
    
    /**
     * Eating gleba uses both the rotten flesh food values and the rotten flesh consumable
     * behaviour.
     */
    public static final DeferredItem<Item> STINKHORN_GLEBA = ITEMS.registerSimpleItem("stinkhorn_gleba",
            p -> p.food(Foods.ROTTEN_FLESH, Consumables.ROTTEN_FLESH));
    /**
     * The callback casts its argument to VeiledStinkhorn; the cast only holds while the entity
     * given to it is of the VEILED_STINKHORN type passed alongside, otherwise it throws
     * ClassCastException.
     */
    public static final DeferredItem<Traps2SeedItem> STINKHORN_EGG = ITEMS.registerItem("stinkhorn_egg",
            p -> new Traps2SeedItem(p, VEILED_STINKHORN, Direction.UP, e -> ((VeiledStinkhorn) e).setEggAge(1200)));

    /**
     * Same pattern as the egg: the argument is cast to ManyHeadedSlime, then setSize(1, true) is
     * called on it.
     */
    public static final DeferredItem<Traps2SeedItem> SLIME_MOULD_JELLY = ITEMS.registerItem("slime_mould_jelly",
            p -> new Traps2SeedItem(p, MANY_HEADED_SLIME, Direction.UP, e -> ((ManyHeadedSlime) e).setSize(1, true)));

    public static final DeferredItem<Item> SNARE_FELT = ITEMS.registerSimpleItem("snare_felt");
    /**
     * The argument is cast to RingSnare, and regrow is called with its own level, its own random
     * source and 4.
     */
    public static final DeferredItem<Traps2SeedItem> SNARE_KNOT = ITEMS.registerItem("snare_knot",
            p -> new Traps2SeedItem(p, RING_SNARE, Direction.UP, e -> ((RingSnare) e).regrow(e.level(), e.getRandom(), 4)));

    // 创造模式物品栏中显示的物品
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            ZOMBIE_FUNGUS_SPAWN_EGG, ZOMBIE_FUNGUS_CORD, ZOMBIE_FUNGUS_HEAD,
            VEILED_STINKHORN_SPAWN_EGG, STINKHORN_GLEBA, STINKHORN_EGG,
            MANY_HEADED_SLIME_SPAWN_EGG, SLIME_MOULD_JELLY,
            RING_SNARE_SPAWN_EGG, SNARE_FELT, SNARE_KNOT,
            BAT_ROOST_ITEM, GUANO_HEAP_ITEM, BONE_PILE_ITEM,
            INK_CAP_ITEM, CAP_INK, CAVE_PEARL_CUP_ITEM, CAVE_PEARL,
            BURROW_MOUTH_ITEM, DEEP_ROOT_ITEM
    );

    
    /**
     * Each feature takes the codec of its nested Config, so world-gen data that names this feature
     * id is decoded into that Config.
     */
    public static final DeferredHolder<Feature<?>, Traps2OrganismFeature> ORGANISM_FEATURE = FEATURES.register(
            "traps2_organism", () -> new Traps2OrganismFeature(Traps2OrganismFeature.Config.CODEC)
    );
    
    public static final DeferredHolder<Feature<?>, Traps2ThingFeature> THING_FEATURE = FEATURES.register(
            "traps2_thing", () -> new Traps2ThingFeature(Traps2ThingFeature.Config.CODEC)
    );
    
    /**
     * Registering the codec lets data files name the condition type
     * "primitivecraft:traps2_enabled"; the condition is decoded with Traps2EnabledCondition.CODEC.
     */
    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<Traps2EnabledCondition>> ENABLED =
            CONDITIONS.register("traps2_enabled", () -> Traps2EnabledCondition.CODEC);

    public static void register(IEventBus bus) {
        // Traps2Config.register() runs before any register is attached to the bus.
        Traps2Config.register();
        // Every DeferredRegister field above is attached here; one left out would never fill, and
        // its holders would have no value when read.
        ENTITIES.register(bus);
        ITEMS.register(bus);
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
        FEATURES.register(bus);
        CONDITIONS.register(bus);
        
        // 游戏测试
        Traps2GameTests.bootstrap();
        // Each test class is bootstrapped first, then its registerTests method is added as a
        // listener on the same bus.
        bus.addListener(Traps2GameTests::registerTests);
        Traps2ThingsGameTests.bootstrap();
        bus.addListener(Traps2ThingsGameTests::registerTests);

        // These three listeners run on the bus passed in and cover attributes, spawn placements
        // and the creative tab for the entries above.
        bus.addListener(ModR12uTraps2::registerAttributes);
        bus.addListener(ModR12uTraps2::registerSpawnPlacements);
        bus.addListener(ModR12uTraps2::fillCreativeTab);
        
        // NeoForge.EVENT_BUS is the game bus, so the effect sweep and the command registration
        // react to in-game events, not to the startup events on the passed bus.
        NeoForge.EVENT_BUS.addListener(Traps2Effects::sweep);
        NeoForge.EVENT_BUS.addListener(Traps2Command::register);
    }




    /**
     * All four entity types get their attribute maps here, built from each class's
     * createAttributes; a living entity type without one cannot be created.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ZOMBIE_FUNGUS.get(), ZombieFungus.createAttributes().build());
        event.put(VEILED_STINKHORN.get(), VeiledStinkhorn.createAttributes().build());
        event.put(MANY_HEADED_SLIME.get(), ManyHeadedSlime.createAttributes().build());
        event.put(RING_SNARE.get(), RingSnare.createAttributes().build());
    }

    /**
     * All four use NO_RESTRICTIONS placement on the MOTION_BLOCKING_NO_LEAVES heightmap and leave
     * the real test to each class's checkSpawnRules. REPLACE drops any placement already
     * registered for the type instead of combining with it.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        event.register(ZOMBIE_FUNGUS.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ZombieFungus::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(VEILED_STINKHORN.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, VeiledStinkhorn::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(MANY_HEADED_SLIME.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ManyHeadedSlime::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(RING_SNARE.get(), SpawnPlacementTypes.NO_RESTRICTIONS, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, RingSnare::checkSpawnRules, RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    // 将物品加入模组的主创造模式标签页
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab, so items are added only when it is for the mod's main tab,
        // in the order of CREATIVE.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }


    /**
     * The private constructor blocks instances; the class only holds static registrations and
     * listeners.
     */
    private ModR12uTraps2() {}
}
