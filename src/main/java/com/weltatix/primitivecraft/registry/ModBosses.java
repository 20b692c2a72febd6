/*
 * Declares the mod's boss entities, their blocks, items, block tags and lair structure as deferred
 * registry entries under the "primitivecraft" namespace, and wires their setup into the two event
 * buses. Every holder is only a handle until register(IEventBus) attaches the five
 * DeferredRegisters and the registry events fill them, so calling get() on one before then fails.
 * register also adds registerAttributes and fillCreativeTab to the mod bus, and hooks each boss's
 * config, game tests, showcase and spawn listeners onto the mod or game bus. Field order matters
 * where an initialiser reads earlier fields, as the two creative lists do.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.boss.GreatMammothSaltLickBlock;
import com.weltatix.primitivecraft.block.boss.GreatMammothTuskBlock;
import com.weltatix.primitivecraft.block.boss.TeratornSkullBlock;
import com.weltatix.primitivecraft.block.boss.YetiSkullBlock;
import com.weltatix.primitivecraft.entity.boss.GreatMammoth;
import com.weltatix.primitivecraft.entity.boss.GreatTeratorn;
import com.weltatix.primitivecraft.entity.boss.TeratornAcid;
import com.weltatix.primitivecraft.entity.boss.TeratornBone;
import com.weltatix.primitivecraft.entity.boss.Yeti;
import com.weltatix.primitivecraft.entity.boss.YetiBoulder;
import com.weltatix.primitivecraft.item.DescribedBlockItem;
import com.weltatix.primitivecraft.item.DescribedItem;
import com.weltatix.primitivecraft.world.boss.GreatMammothLairPiece;
import com.weltatix.primitivecraft.world.boss.GreatMammothLairStructure;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the boss content: the Great Mammoth with its blocks and lair structure, the Yeti with
 * its boulder projectile and skull, and the Great Teratorn with its projectiles, storm heart and
 * skull. Also wires the bosses' configs, game tests, showcase commands and event listeners.
 */
public final class ModBosses {
    /**
     * Every register here uses the "primitivecraft" namespace, so a name such as "great_tusk"
     * becomes primitivecraft:great_tusk; a block and an item may share one name because they sit
     * in separate registries.
     */
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("primitivecraft");
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("primitivecraft");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("primitivecraft");
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "primitivecraft");
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "primitivecraft");

    /**
     * The category and the configure callback both come from the entity class, and the callback is
     * applied to the EntityType builder when the type is built.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GreatMammoth>> GREAT_MAMMOTH =
            ENTITIES.registerEntityType("great_mammoth", GreatMammoth::new,
                    GreatMammoth.CATEGORY, GreatMammoth::configure);

    /**
     * The properties operator runs when the item is built during registration, not at class load,
     * so GREAT_MAMMOTH.get() is only called then and the entity type must already be bound.
     */
    public static final DeferredItem<SpawnEggItem> GREAT_MAMMOTH_SPAWN_EGG = ITEMS.registerItem(
            "great_mammoth_spawn_egg", SpawnEggItem::new,
            properties -> properties.spawnEgg(GREAT_MAMMOTH.get()));

    /**
     * A single-argument strength sets hardness and blast resistance to the same value, 0.8 for
     * both.
     */
    public static final DeferredBlock<GreatMammothSaltLickBlock> SALT_LICK = BLOCKS.registerBlock(
            "great_mammoth_salt_lick", GreatMammothSaltLickBlock::new, properties -> properties
                    .mapColor(MapColor.QUARTZ)
                    .strength(0.8F)
                    .sound(SoundType.CALCITE));
    /**
     * Hardness 1.5 with blast resistance 6.0; requiresCorrectToolForDrops means breaking it
     * without the proper tool drops nothing.
     */
    public static final DeferredBlock<Block> SALT_STONE =
            BLOCKS.registerSimpleBlock("great_mammoth_salt_stone", properties -> properties
                    .mapColor(MapColor.STONE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .strength(1.5F, 6.0F)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops());
    /**
     * Plain IronBarsBlock behaviour with bone sound and sand colour; noOcclusion keeps the faces
     * behind the thin bars from being culled.
     */
    public static final DeferredBlock<IronBarsBlock> RIB_BARS = BLOCKS.registerBlock(
            "great_mammoth_rib_bars", IronBarsBlock::new, properties -> properties
                    .mapColor(MapColor.SAND)
                    .strength(2.0F)
                    .sound(SoundType.BONE_BLOCK)
                    .noOcclusion()
                    .requiresCorrectToolForDrops());
    /**
     * A rotated pillar, so its axis follows the face it is placed against, the same way vanilla
     * bone blocks work.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.RotatedPillarBlock> BONE =
            BLOCKS.registerBlock("great_mammoth_bone", net.minecraft.world.level.block.RotatedPillarBlock::new,
                    properties -> properties
                            .mapColor(MapColor.SAND)
                            .instrument(NoteBlockInstrument.XYLOPHONE)
                            .strength(2.0F)
                            .sound(SoundType.BONE_BLOCK)
                            .requiresCorrectToolForDrops());
    /**
     * Blast resistance 9.0 is three times the 3.0 hardness; unlike the salt stone, bars and bone
     * there is no tool requirement, so it drops however it is broken.
     */
    public static final DeferredBlock<GreatMammothTuskBlock> GREAT_TUSK = BLOCKS.registerBlock(
            "great_tusk", GreatMammothTuskBlock::new, properties -> properties
                    .mapColor(MapColor.SAND)
                    .strength(3.0F, 9.0F)
                    .sound(SoundType.BONE_BLOCK)
                    .noOcclusion());

    /**
     * Living entity types need a default attribute set, and this supplies one for each of the
     * three bosses from their own createAttributes builders. The boulder and the two Teratorn
     * projectiles get no entry. Reading YETI and GREAT_TERATORN, declared further down, works
     * because the body only runs when the event fires, after class initialisation.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(GREAT_MAMMOTH.get(), GreatMammoth.createAttributes().build());
        event.put(YETI.get(), Yeti.createAttributes().build());
        event.put(GREAT_TERATORN.get(), GreatTeratorn.createAttributes().build());
    }

    /**
     * registerSimpleBlockItem takes the block's own registry name and default item properties, so
     * these four items share their block's id.
     */
    public static final DeferredItem<BlockItem> SALT_LICK_ITEM =
            ITEMS.registerSimpleBlockItem(SALT_LICK);
    public static final DeferredItem<BlockItem> SALT_STONE_ITEM =
            ITEMS.registerSimpleBlockItem(SALT_STONE);
    public static final DeferredItem<BlockItem> RIB_BARS_ITEM =
            ITEMS.registerSimpleBlockItem(RIB_BARS);
    public static final DeferredItem<BlockItem> BONE_ITEM =
            ITEMS.registerSimpleBlockItem(BONE);
    /**
     * Registered under the block's name so the item id matches the block;
     * useBlockDescriptionPrefix makes the item use the block's translation key, and EPIC sets the
     * name colour.
     */
    public static final DeferredItem<DescribedBlockItem> GREAT_TUSK_ITEM = ITEMS.registerItem(
            "great_tusk",
            properties -> new DescribedBlockItem(GREAT_TUSK.get(), properties),
            properties -> properties.useBlockDescriptionPrefix().rarity(Rarity.EPIC));

    /**
     * Only the mod's own tab is filled; any other tab key is ignored. The Mammoth and Yeti entries
     * are added first and the Teratorn ones after, which fixes their order in the tab.
     */
    private static void fillCreativeTab(net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            CREATIVE.forEach(item -> event.accept(item.get()));
            TERATORN_CREATIVE.forEach(item -> event.accept(item.get()));
        }
    }

    /** The Great Mammoth's lair structure and its piece type. */
    public static final DeferredHolder<StructureType<?>, StructureType<GreatMammothLairStructure>>
            LAIR_STRUCTURE = STRUCTURE_TYPES.register("great_mammoth_lair",
                    () -> () -> GreatMammothLairStructure.CODEC);
    /**
     * The cast picks the ContextlessType form, whose load gets only the saved tag, so a saved lair
     * piece is rebuilt through GreatMammothLairPiece's tag constructor.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> LAIR_PIECE =
            STRUCTURE_PIECES.register("great_mammoth_lair",
                    () -> (StructurePieceType.ContextlessType) GreatMammothLairPiece::new);

    /**
     * Same pattern as the mammoth: the category and builder settings live on the Yeti class.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Yeti>> YETI =
            ENTITIES.registerEntityType("yeti", Yeti::new, Yeti.CATEGORY, Yeti::configure);
    /**
     * The boulder projectile is its own entity type, with category and builder settings from
     * YetiBoulder.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<YetiBoulder>> YETI_BOULDER =
            ENTITIES.registerEntityType("yeti_boulder", YetiBoulder::new,
                    YetiBoulder.CATEGORY, YetiBoulder::configure);

    /**
     * Like the mammoth egg, YETI.get() runs only when the item is built, after entity
     * registration.
     */
    public static final DeferredItem<SpawnEggItem> YETI_SPAWN_EGG = ITEMS
            .registerItem("yeti_spawn_egg", SpawnEggItem::new,
                    properties -> properties.spawnEgg(YETI.get()));

    /**
     * PushReaction.DESTROY makes a piston break the skull instead of moving it; noOcclusion stops
     * neighbouring faces from being culled behind its partial shape.
     */
    public static final DeferredBlock<YetiSkullBlock> YETI_SKULL = BLOCKS.registerBlock(
            "yeti_skull", YetiSkullBlock::new, properties -> properties
                    .mapColor(MapColor.SAND)
                    .instrument(NoteBlockInstrument.SKELETON)
                    .strength(1.0F)
                    .sound(SoundType.BONE_BLOCK)
                    .pushReaction(PushReaction.DESTROY)
                    .noOcclusion());
    /**
     * Same shape as the tusk item, with the block's translation key, but RARE instead of EPIC.
     */
    public static final DeferredItem<DescribedBlockItem> YETI_SKULL_ITEM = ITEMS.registerItem(
            "yeti_skull",
            properties -> new DescribedBlockItem(YETI_SKULL.get(), properties),
            properties -> properties.useBlockDescriptionPrefix().rarity(Rarity.RARE));

    /** Blocks the Yeti will shatter its way through. */
    public static final TagKey<Block> YETI_SMASHES = TagKey.create(Registries.BLOCK,
            PrimitiveCraft.id("yeti_smashes"));

    /** Rock a thrown Yeti boulder carries. */
    public static final TagKey<Block> YETI_BOULDER_ROCK = TagKey.create(Registries.BLOCK,
            PrimitiveCraft.id("yeti_boulder_rock"));

    /** Blocks the Great Mammoth will crush through. */
    public static final TagKey<Block> CRUSHES = TagKey.create(Registries.BLOCK,
            PrimitiveCraft.id("great_mammoth_crushes"));

    /**
     * Same per-boss pattern; GreatTeratorn supplies the category and builder settings.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GreatTeratorn>> GREAT_TERATORN =
            ENTITIES.registerEntityType("great_teratorn", GreatTeratorn::new,
                    GreatTeratorn.CATEGORY, GreatTeratorn::configure);

    /** The Great Teratorn's projectiles: acid and bone. */
    public static final DeferredHolder<EntityType<?>, EntityType<TeratornAcid>> TERATORN_ACID =
            ENTITIES.registerEntityType("teratorn_acid", TeratornAcid::new,
                    net.minecraft.world.entity.MobCategory.MISC, b -> b.noLootTable()
                            .sized(0.3125F, 0.3125F).clientTrackingRange(4).updateInterval(10));
    /**
     * Same settings as the acid: a 0.3125 by 0.3125 hitbox, no loot table, tracked by clients
     * within 4 chunks, and position updates sent every 10 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TeratornBone>> TERATORN_BONE =
            ENTITIES.registerEntityType("teratorn_bone", TeratornBone::new,
                    net.minecraft.world.entity.MobCategory.MISC, b -> b.noLootTable()
                            .sized(0.3125F, 0.3125F).clientTrackingRange(4).updateInterval(10));

    /**
     * Resolves GREAT_TERATORN only when the item is built, like the other two eggs.
     */
    public static final DeferredItem<SpawnEggItem> GREAT_TERATORN_SPAWN_EGG = ITEMS
            .registerItem("great_teratorn_spawn_egg", SpawnEggItem::new,
                    properties -> properties.spawnEgg(GREAT_TERATORN.get()));

    /** Rare item with an enchantment glint that is immune to explosion damage. */
    public static final DeferredItem<DescribedItem> STORM_HEART = ITEMS.registerItem(
            "storm_heart", DescribedItem::new, properties -> properties
                    .rarity(Rarity.RARE)
                    .component(net.minecraft.core.component.DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)
                    .delayedComponent(net.minecraft.core.component.DataComponents.DAMAGE_RESISTANT,
                            lookup -> new net.minecraft.world.item.component.DamageResistant(
                                    lookup.getOrThrow(net.minecraft.tags.DamageTypeTags.IS_EXPLOSION))));

    /**
     * Set up like the Yeti skull, breaking instead of being pushed by pistons, but with no note
     * block instrument set.
     */
    public static final DeferredBlock<TeratornSkullBlock> TERATORN_SKULL = BLOCKS.registerBlock(
            "teratorn_skull", TeratornSkullBlock::new, properties -> properties
                    .mapColor(MapColor.SAND).strength(1.0F).sound(SoundType.BONE_BLOCK).noOcclusion()
                    .pushReaction(PushReaction.DESTROY));
    /**
     * Uses the block's translation key and RARE, matching the Yeti skull item.
     */
    public static final DeferredItem<DescribedBlockItem> TERATORN_SKULL_ITEM = ITEMS
            .registerItem("teratorn_skull",
                    properties -> new DescribedBlockItem(TERATORN_SKULL.get(), properties),
                    properties -> properties.useBlockDescriptionPrefix().rarity(Rarity.RARE));

    /** Great Teratorn items added to the mod's creative tab. */
    public static final List<DeferredItem<? extends Item>> TERATORN_CREATIVE =
            List.of(GREAT_TERATORN_SPAWN_EGG, STORM_HEART, TERATORN_SKULL_ITEM);

    /** Great Mammoth and Yeti items added to the mod's creative tab. */
    public static final List<DeferredItem<? extends Item>> CREATIVE = List.of(
            GREAT_MAMMOTH_SPAWN_EGG,
            GREAT_TUSK_ITEM,
            SALT_LICK_ITEM,
            SALT_STONE_ITEM,
            RIB_BARS_ITEM,
            BONE_ITEM,
            YETI_SPAWN_EGG,
            YETI_SKULL_ITEM);

    /**
     * Call once, while the mod is being constructed: a DeferredRegister can be attached to only
     * one bus, and the holders above stay unbound unless this runs before the registry events. For
     * each boss, the config is registered and the game-test class bootstrapped before its
     * registerTests listener is added.
     */
    public static void register(IEventBus modEventBus) {
        // Attaching all five registers is what lets NeoForge fill every holder above when the
        // matching registry event fires.
        ENTITIES.register(modEventBus);
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        STRUCTURE_TYPES.register(modEventBus);
        STRUCTURE_PIECES.register(modEventBus);
        com.weltatix.primitivecraft.config.GreatMammothConfig.register();
        com.weltatix.primitivecraft.gametest.GreatMammothGameTests.bootstrap();
        // Game-test registration, attributes and creative-tab filling are all added as mod-bus
        // listeners.
        modEventBus.addListener(com.weltatix.primitivecraft.gametest.GreatMammothGameTests::registerTests);
        modEventBus.addListener(ModBosses::registerAttributes);
        modEventBus.addListener(ModBosses::fillCreativeTab);
        // The showcase's register listener goes on NeoForge.EVENT_BUS, the game bus, not on the
        // mod bus passed in.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS
                .addListener(com.weltatix.primitivecraft.command.GreatMammothShowcase::register);

        com.weltatix.primitivecraft.config.YetiConfig.register();
        com.weltatix.primitivecraft.gametest.YetiGameTests.bootstrap();
        modEventBus.addListener(com.weltatix.primitivecraft.gametest.YetiGameTests::registerTests);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS
                .addListener(com.weltatix.primitivecraft.command.YetiShowcase::register);
        // Both YetiSpawning listeners sit on the game bus next to the Yeti showcase.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.weltatix.primitivecraft.entity.boss.YetiSpawning::onFinalizeSpawn);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.weltatix.primitivecraft.entity.boss.YetiSpawning::onJoinLevel);

        com.weltatix.primitivecraft.config.GreatTeratornConfig.register();
        com.weltatix.primitivecraft.gametest.GreatTeratornGameTests.bootstrap();
        modEventBus.addListener(com.weltatix.primitivecraft.gametest.GreatTeratornGameTests::registerTests);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS
                .addListener(com.weltatix.primitivecraft.command.GreatTeratornShowcase::register);
        // GreatTeratornSummon.onJoin also listens on the game bus, unlike the mod-bus listeners
        // added above.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS
                .addListener(com.weltatix.primitivecraft.entity.boss.GreatTeratornSummon::onJoin);
    }

    /**
     * Holds only static registry state, so the private constructor keeps it from being
     * instantiated.
     */
    private ModBosses() {
    }
}
