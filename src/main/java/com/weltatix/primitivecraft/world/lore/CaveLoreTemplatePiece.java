/*
 * Places a structure template at an origin with a chosen rotation, skipping structure blocks and,
 * for templates whose path contains "tomb", turning tomb rock into air wherever the world already
 * has air. Both constructors get their placement settings from settings(): one from an id and
 * rotation given at generation, the other from a saved tag. addAdditionalSaveData writes the
 * rotation under "Rot", the key the tag constructor reads, so a reloaded piece is placed with the
 * same rotation it was generated with.
 */
package com.weltatix.primitivecraft.world.lore;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModCaveLore;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.ProcessorRule;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;

/**
 * A structure piece that places a lore template. Its rotation is saved with
 * the piece, and tomb templates leave existing air untouched where they would
 * otherwise place tomb rock.
 */
public class CaveLoreTemplatePiece extends TemplateStructurePiece {

    /** Template blocks in this tag become air where the world already has air. */
    public static final TagKey<Block> TOMB_ROCK =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("ancestor_tomb_rock"));

    /**
     * Generation-time constructor: the template id also serves as the piece's template name, and
     * the generation depth is 0.
     */
    public CaveLoreTemplatePiece(StructureTemplateManager templates, Identifier id, BlockPos origin, Rotation rotation) {
        super(ModCaveLore.TEMPLATE_PIECE.get(), 0, templates, id, id.toString(), settings(id, rotation), origin);
    }

    public CaveLoreTemplatePiece(StructureTemplateManager templates, CompoundTag tag) {
        // The lambda receives the template id read back from the tag. The rotation falls back to
        // NONE when "Rot" is missing or unreadable, so such a tag loads unrotated.
        super(ModCaveLore.TEMPLATE_PIECE.get(), tag, templates, id ->
                settings(id, tag.read("Rot", Rotation.LEGACY_CODEC).orElse(Rotation.NONE)));
    }

    public static StructurePlaceSettings settings(Identifier id, Rotation rotation) {
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(rotation)
                .setMirror(Mirror.NONE)
                .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK);
        // This is a substring test on the path only, so a path like "ancestor_tomb_1" gets the
        // rule, while an id with "tomb" only in its namespace does not.
        if (id.getPath().contains("tomb")) {
            // Tomb rock does not fill air that is already there in the world.
            settings.addProcessor(new RuleProcessor(List.of(
                    new ProcessorRule(new TagMatchTest(TOMB_ROCK), new TagMatchTest(BlockTags.AIR), Blocks.AIR.defaultBlockState()))));
        }
        return settings;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        super.addAdditionalSaveData(context, tag);
        // Calling super first keeps the base piece data, and the rotation is stored under the same
        // "Rot" key that the tag constructor reads.
        tag.store("Rot", Rotation.LEGACY_CODEC, placeSettings.getRotation());
    }

    /**
     * The parent class declares this method abstract, so it must be overridden even though it does
     * nothing here.
     */
    @Override
    protected void handleDataMarker(String marker, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box) {
        // Data markers are ignored.
    }

    /**
     * Public accessors for the inherited protected template position and bounding box.
     */
    public BlockPos origin() { return templatePosition; }
    public BoundingBox box() { return boundingBox; }
}
