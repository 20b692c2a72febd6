// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A piece that places a template. */
public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String templateName;
    protected StructureTemplate template;
    protected StructurePlaceSettings placeSettings;
    protected BlockPos templatePosition;

    public TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplateManager templates, Identifier location,
            String templateName, StructurePlaceSettings placeSettings, BlockPos templatePosition) {
        super(type, genDepth, templates.getOrCreate(location).getBoundingBox(placeSettings, templatePosition));
        this.templateName = templateName;
        this.templatePosition = templatePosition;
        this.template = templates.getOrCreate(location);
        this.placeSettings = placeSettings;
    }

    /** Rebuilds a saved piece: its template from "Template", its position from "TPX", "TPY", "TPZ". */
    public TemplateStructurePiece(StructurePieceType type, CompoundTag tag, StructureTemplateManager templates,
            Function<Identifier, StructurePlaceSettings> settingsFactory) {
        super(type, tag);
        this.templateName = tag.getStringOr("Template", "");
        this.templatePosition = new BlockPos(tag.getIntOr("TPX", 0), tag.getIntOr("TPY", 0), tag.getIntOr("TPZ", 0));
        Identifier location = Identifier.parse(templateName);
        this.template = templates.getOrCreate(location);
        this.placeSettings = settingsFactory.apply(location);
        this.boundingBox = template.getBoundingBox(placeSettings, templatePosition);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("TPX", templatePosition.getX());
        tag.putInt("TPY", templatePosition.getY());
        tag.putInt("TPZ", templatePosition.getZ());
        tag.putString("Template", templateName);
    }

    /** Places the template, clipped to the chunk's box. */
    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
            BoundingBox chunkBox, ChunkPos chunkPos, BlockPos referencePos) {
        placeSettings.setBoundingBox(chunkBox);
        // Unlike the game's template piece, this stub only places the template: it never looks
        // through the placed blocks for data-mode structure blocks, so handleDataMarker is never
        // called here.
        template.placeInWorld(level, templatePosition, referencePos, placeSettings, random, 2);
    }

    protected abstract void handleDataMarker(String marker, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box);

    public StructurePlaceSettings getPlaceSettings() {
        return placeSettings;
    }

    public BlockPos templatePosition() {
        return templatePosition;
    }
}
