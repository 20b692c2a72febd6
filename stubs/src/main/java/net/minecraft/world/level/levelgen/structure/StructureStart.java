// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/** A structure placed from a chunk: its pieces and their common box. */
public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, List.of());
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final int references;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = List.copyOf(pieces);
    }

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, StructurePiecesBuilder pieces) {
        this(structure, chunkPos, references, pieces.build());
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    /**
     * This stub builds the box fresh on each call; the game computes it once and widens it by the
     * structure's terrain adaptation.
     */
    public BoundingBox getBoundingBox() {
        BoundingBox box = null;
        for (StructurePiece piece : pieces) {
            BoundingBox b = piece.getBoundingBox();
            box = box == null ? new BoundingBox(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()) : box.encapsulate(b);
        }
        if (box == null) {
            throw new IllegalStateException("Unable to calculate boundingbox without pieces");
        }
        return box;
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }
}
