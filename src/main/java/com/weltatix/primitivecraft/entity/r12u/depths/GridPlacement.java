package com.weltatix.primitivecraft.entity.r12u.depths;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Jittered-grid placement: the world is split into cells of {@code spacing}
 * by {@code spacing} chunks, and in each cell exactly one chunk, picked by a
 * hash of the seed, the cell and the salt, gets a position. The filter runs on
 * every chunk, so it is pure maths with no use of the random source.
 */
public class GridPlacement extends PlacementModifier {

    /**
     * The lower bound of 3 keeps span = spacing - 2 at least 1, so floorMod never divides by zero.
     */
    public static final MapCodec<GridPlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.intRange(3, 64).fieldOf("spacing").forGetter(placement -> placement.spacing),
            Codec.INT.optionalFieldOf("salt", 0).forGetter(placement -> placement.salt)).apply(instance, GridPlacement::new));

    private final int spacing;
    private final int salt;

    public GridPlacement(int spacing, int salt) {
        this.spacing = spacing;
        this.salt = salt;
    }

    /**
     * Hashes (seed, cell, salt) to an offset inside the cell, kept one chunk
     * away from the cell's edges, and tells whether the given chunk is it.
     */
    public static boolean chosen(long seed, int chunkX, int chunkZ, int spacing, int salt) {
        int cellX = Math.floorDiv(chunkX, spacing);
        int cellZ = Math.floorDiv(chunkZ, spacing);
        // Multiplications are in long, so large cell indices wrap instead of throwing; the same
        // inputs always give the same cell choice.
        long h = seed ^ cellX * 341873128712L ^ cellZ * 132897987541L ^ salt * 0x9E37_79B9_7F4A_7C15L;
        h = (h ^ h >>> 33) * 0xFF51_AFD7_ED55_8CCDL;
        h ^= h >>> 33;

        // Offsets run from 1 to spacing - 2, so the chosen chunk never sits on a cell edge: with
        // spacing 8, span is 6 and the offset is 1..6.
        int span = spacing - 2;
        int ox = 1 + Math.floorMod(h, span);
        // Shifting by 20 takes the z offset from different hash bits than x, so the two axes do
        // not move together.
        int oz = 1 + Math.floorMod(h >>> 20, span);
        // floorMod keeps negative chunk coordinates in 0..spacing-1, matching floorDiv's cell
        // choice.
        return Math.floorMod(chunkX, spacing) == ox && Math.floorMod(chunkZ, spacing) == oz;
    }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos origin) {
        ChunkPos chunk = ChunkPos.containing(origin);
        if (!chosen(context.getLevel().getSeed(), chunk.x(), chunk.z(), spacing, salt)) {
            return Stream.empty();
        }
        // The result is the chunk centre one block above the world bottom, for later modifiers to
        // move vertically.
        return Stream.of(new BlockPos(chunk.getMiddleBlockX(), context.getLevel().getMinY() + 1, chunk.getMiddleBlockZ()));
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR12uDepths.GRID.get();
    }
}
