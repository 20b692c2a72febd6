package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.registry.ModCaveWorld;

import net.minecraft.core.QuartPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/** Where the warrens lies in a column, read once per column from the host biome so that every consumer evaluates the same fact. */
public final class WarrensSpan {
    /** The warrens' Y band [lo, hi], inclusive, in this column, or null when the chunk is not loaded or the host biome does not occur in it. */
    public static int @Nullable [] span(WorldGenLevel level, int x, int z) {
        // Without the chunk, biome and heightmap reads would fail, so an unloaded column is simply
        // reported as having no warrens.
        if (!level.hasChunk(x >> 4, z >> 4)) return null;
        int wg = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
        // Scan up to the ocean-floor heightmap, or the whole column when it is not set yet.
        int top = Math.min(level.getMaxY() - 1, wg > level.getMinY() + 2 ? wg : level.getMaxY());
        int lo = Integer.MAX_VALUE;
        int hi = Integer.MIN_VALUE;
        // Starting at minY + 2 with step 4 samples the middle of each quart when minY is a
        // multiple of 4, which the y - 2 and y + 1 bounds then cover.
        for (int y = level.getMinY() + 2; y <= top; y += 4) {
            // One biome read per quart; a hit covers the quart's four blocks.
            if (level.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z))
                .is(ModCaveWorld.IS_DEN_WARRENS)) {
                lo = Math.min(lo, y - 2);
                hi = Math.max(hi, y + 1);
            }
        }
        // lo > hi happens only when no sample hit, because any hit makes lo at most hi - 3.
        return lo > hi ? null : new int[] {lo, hi};
    }

    private WarrensSpan() {
    }
}
