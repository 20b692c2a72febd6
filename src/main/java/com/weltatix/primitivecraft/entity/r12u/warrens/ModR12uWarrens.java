/*
 * Holds the deferred registers for the warrens content: three entity types, their spawn eggs, and
 * the midden block with its item and block entity. It also hooks them onto the mod event bus.
 * register must be called with the mod bus so the four registers take part in registration and the
 * three listeners are attached. Those listeners build attribute maps for the three entity types,
 * register a spawn placement for the packrat only, and put every item in CREATIVE into the mod's
 * own creative tab.
 */
package com.weltatix.primitivecraft.entity.r12u.warrens;

import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.registry.ModItems;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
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
 * Registraties voor de warrens: packrat met zijn middenblok, de nachtmot en
 * de grotkever, plus hun spawn-eieren.
 */
public final class ModR12uWarrens {

    /**
     * All four registers share the "primitivecraft" namespace, so "packrat_midden" names the
     * block, its item and its block entity type under one id.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE,
                    "primitivecraft");

    public static final DeferredHolder<EntityType<?>, EntityType<Packrat>> PACKRAT =
            ENTITIES.registerEntityType(Packrat.ID, Packrat::new, Packrat.CATEGORY, Packrat::configure);

    public static final DeferredItem<SpawnEggItem> PACKRAT_SPAWN_EGG =
            ITEMS.registerItem("packrat_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(PACKRAT.get()));

    // middenstapel-blok
    public static final DeferredBlock<PackratMiddenBlock> PACKRAT_MIDDEN = BLOCKS.registerBlock(
            "packrat_midden", PackratMiddenBlock::new,
            p -> p.mapColor(MapColor.COLOR_BROWN).strength(0.5f)
                    .sound(SoundType.ROOTED_DIRT).noOcclusion().pushReaction(PushReaction.DESTROY));
    public static final DeferredItem<BlockItem> PACKRAT_MIDDEN_ITEM = ITEMS.registerItem(
            "packrat_midden", p -> new DescribedBlockItem(PACKRAT_MIDDEN.get(), p),
            p -> p.useBlockDescriptionPrefix());

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PackratMiddenBlockEntity>>
            PACKRAT_MIDDEN_ENTITY = BLOCK_ENTITIES.register("packrat_midden",
                    () -> new BlockEntityType<>(PackratMiddenBlockEntity::new, PACKRAT_MIDDEN.get()));

    public static final DeferredHolder<EntityType<?>, EntityType<HeraldMoth>> HERALD_MOTH =
            ENTITIES.registerEntityType(HeraldMoth.ID, HeraldMoth::new, HeraldMoth.CATEGORY, HeraldMoth::configure);

    public static final DeferredHolder<EntityType<?>, EntityType<CaveBeetle>> CAVE_BEETLE =
            ENTITIES.registerEntityType(CaveBeetle.ID, CaveBeetle::new, CaveBeetle.CATEGORY, CaveBeetle::configure);

    public static final DeferredItem<SpawnEggItem> HERALD_MOTH_SPAWN_EGG =
            ITEMS.registerItem("herald_moth_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(HERALD_MOTH.get()));
    public static final DeferredItem<SpawnEggItem> CAVE_BEETLE_SPAWN_EGG =
            ITEMS.registerItem("cave_beetle_spawn_egg", SpawnEggItem::new,
                    p -> p.spawnEgg(CAVE_BEETLE.get()));

    /**
     * The order of this list is the order in which the entries are added to the creative tab.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            PACKRAT_SPAWN_EGG, PACKRAT_MIDDEN_ITEM, HERALD_MOTH_SPAWN_EGG, CAVE_BEETLE_SPAWN_EGG);

    /**
     * Entities, items, blocks and block entities are each attached to the bus. The three listeners
     * then run when NeoForge fires the matching events.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCKS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(ModR12uWarrens::registerAttributes);
        modEventBus.addListener(ModR12uWarrens::registerSpawnPlacements);
        modEventBus.addListener(ModR12uWarrens::fillCreativeTab);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // Each of the three living entity types gets an attribute map built from its own static
        // createAttributes.
        event.put(PACKRAT.get(), Packrat.createAttributes().build());
        event.put(HERALD_MOTH.get(), HeraldMoth.createAttributes().build());
        event.put(CAVE_BEETLE.get(), CaveBeetle.createAttributes().build());
    }

    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // Only the packrat gets a placement: on the ground, checked against the heightmap that
        // ignores leaves, and filtered by checkSpawnRules. REPLACE overrides any placement already
        // registered for this type.
        event.register(PACKRAT.get(), SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Packrat::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per creative tab, so items are added only when the key matches the
        // mod's own tab.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /**
     * A private constructor, since the class holds only static registrations.
     */
    private ModR12uWarrens() {
    }
}
