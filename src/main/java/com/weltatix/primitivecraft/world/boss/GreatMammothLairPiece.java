/*
 * Builds the lair as a world-generation structure piece that keeps only the centre, the seed and
 * whether the boss has spawned. The game calls postProcess once per chunk the piece covers, and
 * each call rebuilds the whole lair clipped to that chunk's box. Because the features depend only
 * on centre, radius and seed, the parts built by separate chunks line up. The spawned flag is
 * saved and loaded with the piece, so reloading does not spawn the boss again.
 */
package com.weltatix.primitivecraft.world.boss;

import com.weltatix.primitivecraft.registry.ModBosses;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * The lair's single structure piece. Each chunk builds its part of the lair at
 * {@link GreatMammothLair#WORLD_RADIUS}; the chunk containing the centre spawns
 * the boss once.
 */
public class GreatMammothLairPiece extends StructurePiece {
    private final BlockPos centre;
    private final long seed;
    private boolean spawned;

    public GreatMammothLairPiece(BlockPos centre, long seed) {
        super(ModBosses.LAIR_PIECE.get(), 0, box(centre));
        this.centre = centre;
        this.seed = seed;
    }

    public GreatMammothLairPiece(CompoundTag tag) {
        super(ModBosses.LAIR_PIECE.get(), tag);
        // Missing tags fall back to 0 for X and Z, 64 for Y and 0 for the seed.
        centre = new BlockPos(tag.getIntOr("CX", 0), tag.getIntOr("CY", 64), tag.getIntOr("CZ", 0));
        seed = tag.getLongOr("Seed", 0L);
        spawned = tag.getBooleanOr("Spawned", false);
    }

    /** The lair's bounding box around {@code c}. */
    private static BoundingBox box(BlockPos c) {
        // 36 is WORLD_RADIUS (30) plus RIM (6), the distance the ground reshaping reaches from the
        // centre.
        int r = 36;
        return new BoundingBox(c.getX() - r, c.getY(), c.getZ() - r,
                c.getX() + r, c.getY() + 14, c.getZ() + r);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("CX", centre.getX());
        tag.putInt("CY", centre.getY());
        tag.putInt("CZ", centre.getZ());
        tag.putLong("Seed", seed);
        tag.putBoolean("Spawned", spawned);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox chunkBB, ChunkPos chunkPos, BlockPos referencePos) {
        // The lick list comes from the unclipped feature plan, so it holds every salt lick even
        // when this chunk builds only part of the lair.
        List<BlockPos> licks = GreatMammothLair.build(level, centre, GreatMammothLair.WORLD_RADIUS, seed, chunkBB,
                Heightmap.Types.WORLD_SURFACE_WG);
        if (!spawned && chunkBB.isInside(centre)) {
            // The flag is set before spawnBoss runs, so it stays set even if the entity cannot be
            // created.
            spawned = true;
            GreatMammothLair.spawnBoss(level, centre, GreatMammothLair.WORLD_RADIUS, licks);
        }
    }
}
