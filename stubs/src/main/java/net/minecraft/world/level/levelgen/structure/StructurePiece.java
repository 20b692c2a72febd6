// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** One piece of a structure: its box, and what it places in a chunk. */
public abstract class StructurePiece {
    private static final Codec<List<Integer>> BOX_CODEC = Codec.INT.listOf();
    protected final StructurePieceType type;
    protected BoundingBox boundingBox;
    protected int genDepth;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Rebuilds a saved piece; the box is read from the tag's "BB" (six ints) and the depth from "GD". */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getIntOr("GD", 0), readBox(tag));
    }

    private static BoundingBox readBox(CompoundTag tag) {
        List<Integer> b = tag.read("BB", BOX_CODEC).filter(l -> l.size() == 6).orElse(List.of(0, 0, 0, 0, 0, 0));
        return new BoundingBox(b.get(0), b.get(1), b.get(2), b.get(3), b.get(4), b.get(5));
    }

    /** Saves the box and depth, then the piece's own data. */
    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        // The game also writes the piece type "id" and orientation "O"; this stub writes neither.
        CompoundTag tag = new CompoundTag();
        BoundingBox b = boundingBox;
        tag.store("BB", BOX_CODEC, List.of(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()));
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos referencePos);

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public int getGenDepth() {
        return genDepth;
    }

    public StructurePieceType getType() {
        return type;
    }
}
