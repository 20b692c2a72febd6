/*
 * Declares seven deferred registers under the "primitivecraft" namespace and fills them with the
 * cave-lore content. The story wall item reads its block holder, and the creative tab builds wall
 * stacks through StoryWallItem.of from that block plus a verse number. The seen-layer list is
 * attached per holder and survives death. register attaches every register to the mod bus and adds
 * the payload, gametest and tab listeners there, and it puts the per-tick layer check and the
 * showcase command on the game bus.
 */
package com.weltatix.primitivecraft.registry;

import com.weltatix.primitivecraft.block.lore.StoryWallBlock;
import com.weltatix.primitivecraft.command.lore.CaveLoreShowcase;
import com.weltatix.primitivecraft.config.CaveLoreConfig;
import com.weltatix.primitivecraft.gametest.lore.CaveLoreGameTests;
import com.weltatix.primitivecraft.item.lore.StoryHideItem;
import com.weltatix.primitivecraft.item.lore.StoryWallItem;
import com.weltatix.primitivecraft.world.lore.CaveLoreLayer;
import com.weltatix.primitivecraft.world.lore.CaveLorePayloads;
import com.weltatix.primitivecraft.world.lore.CaveLoreStructure;
import com.weltatix.primitivecraft.world.lore.CaveLoreTemplatePiece;
import com.weltatix.primitivecraft.world.lore.CaveLoreTrigger;
import com.weltatix.primitivecraft.world.lore.StoryAlcovePiece;
import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The cave-lore system: story wall block and item, story hide, verse component, seen-layer
 * attachment, advancement trigger, structure and structure-piece types, plus their payloads,
 * commands and gametests.
 */
public final class ModCaveLore {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("primitivecraft");

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("primitivecraft");

    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "primitivecraft");

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "primitivecraft");

    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "primitivecraft");

    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "primitivecraft");

    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
            DeferredRegister.create(Registries.STRUCTURE_PIECE, "primitivecraft");

    /**
     * Hardness 1.5 and blast resistance 6.0 are the same values as stone. With
     * requiresCorrectToolForDrops, the block drops nothing unless it is mined with a suitable
     * tool.
     */
    public static final DeferredBlock<StoryWallBlock> STORY_WALL =
            BLOCKS.registerBlock("story_wall", StoryWallBlock::new,
                    p -> p.mapColor(MapColor.TERRACOTTA_WHITE)
                            .instrument(NoteBlockInstrument.BASEDRUM)
                            .requiresCorrectToolForDrops()
                            .strength(1.5F, 6.0F)
                            .sound(SoundType.STONE));

    /**
     * The item factory calls STORY_WALL.get(), which works because blocks are registered before
     * items. useBlockDescriptionPrefix gives the item the block's translation key, so both share
     * one name.
     */
    public static final DeferredItem<StoryWallItem> STORY_WALL_ITEM =
            ITEMS.registerItem("story_wall", p -> new StoryWallItem(STORY_WALL.get(), p),
                    p -> p.useBlockDescriptionPrefix());

    /** Verse indices stored on a story wall item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<Integer>>> STORY_VERSES =
            COMPONENTS.registerComponentType("story_verses", b -> b
                    .persistent(Codec.INT.listOf())
                    .networkSynchronized(ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list())));

    /**
     * stacksTo(1) keeps every hide in its own slot, so hides never merge into a stack.
     */
    public static final DeferredItem<StoryHideItem> STORY_HIDE =
            ITEMS.registerItem("story_hide", StoryHideItem::new, p -> p.stacksTo(1));

    /**
     * The default is the immutable List.of(), so code that adds a layer must store a new list
     * rather than mutate the current one. The list is saved under the field "layers" and
     * copyOnDeath carries it over to the respawned player.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<List<String>>> SEEN_LAYERS =
            ATTACHMENTS.register("seen_layers", () -> AttachmentType
                    .builder(() -> List.<String>of())
                    .serialize(Codec.STRING.listOf().fieldOf("layers"))
                    .copyOnDeath()
                    .build());

    public static final DeferredHolder<CriterionTrigger<?>, CaveLoreTrigger> TRIGGER =
            TRIGGERS.register("cave_lore", CaveLoreTrigger::new);

    /**
     * The outer lambda is the registry supplier; the inner lambda is the StructureType itself,
     * which only returns CaveLoreStructure.CODEC.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<CaveLoreStructure>> CAVE_LORE_STRUCTURE =
            STRUCTURE_TYPES.register("cave_lore", () -> () -> CaveLoreStructure.CODEC);

    /**
     * The cast picks which StructurePieceType shape the constructor reference implements:
     * ContextlessType loads the piece from saved data alone, while the TEMPLATE_PIECE cast below
     * also passes in the structure template manager.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> ALCOVE_PIECE =
            STRUCTURE_PIECES.register("story_alcove",
                    () -> (StructurePieceType.ContextlessType) StoryAlcovePiece::new);

    public static final DeferredHolder<StructurePieceType, StructurePieceType> TEMPLATE_PIECE =
            STRUCTURE_PIECES.register("cave_lore_template",
                    () -> (StructurePieceType.StructureTemplateType) CaveLoreTemplatePiece::new);

    public static void register(IEventBus modBus) {
        // The config is registered first, before any of the deferred registers are attached.
        CaveLoreConfig.register();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        COMPONENTS.register(modBus);
        ATTACHMENTS.register(modBus);
        TRIGGERS.register(modBus);
        STRUCTURE_TYPES.register(modBus);
        STRUCTURE_PIECES.register(modBus);
        CaveLoreGameTests.bootstrap();
        modBus.addListener(CaveLoreGameTests::registerTests);
        modBus.addListener(CaveLorePayloads::register);
        modBus.addListener(ModCaveLore::fillCreativeTab);
        // The player tick is a game event, so CaveLoreLayer.onPlayerTick goes on
        // NeoForge.EVENT_BUS, together with command registration.
        NeoForge.EVENT_BUS.addListener(CaveLoreLayer::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(CaveLoreShowcase::register);
    }

    /**
     * Adds the story hide to the mod's tab, then one story wall stack for each verse 1 to 16.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // This filter lets only ModItems.TAB receive the hide and the wall stacks.
        if (event.getTabKey().equals(ModItems.TAB.getKey())) {
            event.accept(STORY_HIDE.get());
            // Adds one stack for each v from 1 to 16, giving 16 wall stacks, each built by
            // StoryWallItem.of from the block and the verse number.
            for (int v = 1; v <= 16; v++) event.accept(StoryWallItem.of(STORY_WALL.get(), v));
        }
    }

    /**
     * Private constructor: the class only holds static registrations and is never instantiated.
     */
    private ModCaveLore() {}
}
