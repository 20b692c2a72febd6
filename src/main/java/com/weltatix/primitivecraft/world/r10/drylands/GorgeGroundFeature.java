package com.weltatix.primitivecraft.world.r10.drylands;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Retints the top block of walled badlands gorge floors with soil and moss
 * cover. Deeper gorges and columns near water get the richer mix; the
 * fringes only get patches of coarse dirt.
 */
public class GorgeGroundFeature extends Feature<NoneFeatureConfiguration> {

    public GorgeGroundFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModR10Drylands.WOLLEMI_GORGES.getAsBoolean()) return false;
        WorldGenLevel level = context.level();
        DrylandsGen.Noises n = DrylandsGen.noises(level.getSeed());
        int x0 = context.origin().getX() & ~0xF;
        int z0 = context.origin().getZ() & ~0xF;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean painted = false;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx, z = z0 + dz;
                if (DrylandsGen.wet(level, x, z)) continue;
                int top = DrylandsGen.ground(level, x, z);
                if (top <= level.getMinY() + 8) continue;
                if (!level.getBiome(pos.set(x, top + 1, z)).is(BiomeTags.IS_BADLANDS)) continue;
                BlockState s = level.getBlockState(pos.set(x, top, z));
                // Only the dry badlands tops are repainted, so a column already carrying soil or
                // moss is never changed again.
                if (!s.is(BlockTags.SAND) && !s.is(BlockTags.TERRACOTTA) && !s.is(Blocks.COARSE_DIRT)) continue;
                // Gorge floors only: at least four of the eight points 10 blocks
                // out must rise 5 or more blocks above this column.
                int walls = DrylandsGen.walls(level, x, z, top, 10, 5);
                // Fewer than four wall points is an open slope, not a gorge floor.
                if (walls < 4) continue;
                double g = n.gorge(x, z)
                        + (nearWater(level, x, z) ? 0.30 : 0.0)
                        + (walls >= 7 ? 0.08 : 0.0);
                if (g < 0.47) continue;
                double d = n.detail(x, z);
                BlockState cover;
                // Exactly four walls always counts as fringe, whatever the gorge score.
                if (g >= 0.53 && walls != 4) {
                    // Deep gorge floor: mixed soil and moss cover.
                    if (d < 0.40) {
                        cover = Blocks.GRASS_BLOCK.defaultBlockState();
                    } else if (d < 0.56) {
                        cover = Blocks.COARSE_DIRT.defaultBlockState();
                    } else if (d < 0.68) {
                        cover = Blocks.ROOTED_DIRT.defaultBlockState();
                    } else if (d < 0.80) {
                        cover = Blocks.MOSS_BLOCK.defaultBlockState();
                    } else {
                        cover = Blocks.PODZOL.defaultBlockState();
                    }
                } else {
                    // Gorge fringe: patches of coarse dirt over the existing top.
                    cover = d < 0.55 ? Blocks.COARSE_DIRT.defaultBlockState() : s;
                }
                // Fringe columns with high detail keep their own state, so nothing is written and
                // the column does not count as painted.
                if (cover == s) continue;
                level.setBlock(pos.set(x, top, z), cover, 2);
                // Put dirt under the new cover where sand or terracotta lies beneath.
                BlockState below = level.getBlockState(pos.set(x, top - 1, z));
                // Lays a dirt layer so the new cover does not sit directly on sand or terracotta.
                if (below.is(BlockTags.SAND) || below.is(BlockTags.TERRACOTTA)) {
                    level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 2);
                }
                painted = true;
            }
        }
        return painted;
    }

    private static boolean nearWater(WorldGenLevel level, int x, int z) {
        // Samples the eight points of a 3-block square ring around the column; the centre is
        // skipped since it was already found dry.
        for (int i = -3; i <= 3; i += 3) {
            for (int j = -3; j <= 3; j += 3) {
                if ((i != 0 || j != 0) && DrylandsGen.wet(level, x + i, z + j)) return true;
            }
        }
        return false;
    }
}
