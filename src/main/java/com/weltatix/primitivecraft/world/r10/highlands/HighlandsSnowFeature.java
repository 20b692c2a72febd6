/*
 * Reshapes the snow-layer cover of the whole 16×16 chunk holding the feature origin, and does
 * nothing unless the windSnow gate is on. Only columns whose biome maps to the HEIGHTS or GLACIER
 * style are touched. For each column, the ground height, the windward mean from upwind and the
 * four-side mean from ring set a target layer count. On glacier snow blocks that count comes from
 * noise patches. On the heights it is bare on exposed crests and deeper in lee hollows, and lee
 * drops also get a cornice. A block is written only when the count differs from the snow already
 * there, and the ground's SNOWY property is switched to match.
 */
package com.weltatix.primitivecraft.world.r10.highlands;

import com.mojang.serialization.Codec;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class HighlandsSnowFeature extends Feature<HighlandsGen.Styles> {
    public HighlandsSnowFeature(Codec<HighlandsGen.Styles> codec) {
        super(codec);
    }

    /** Upwind fetch: mean ground of the 1..3 blocks to windward (the wind blows from -x toward +x); lee shelter and ridge exposure read off comparisons against it. */
    static double upwind(WorldGenLevel level, int x, int z) {
        // Example: windward ground at x-1..x-3 of 70, 71 and 72 gives 71. A column at 69 then has
        // a lee of 2, and a column at 73 stands 2 above its windward side.
        return (HighlandsGen.ground(level, x - 1, z) + HighlandsGen.ground(level, x - 2, z) + HighlandsGen.ground(level, x - 3, z)) / 3.0;
    }

    /** Mean ground 3 blocks out on all four sides: clearly under the column itself marks an exposed crest. */
    static double ring(WorldGenLevel level, int x, int z) {
        return (HighlandsGen.ground(level, x + 3, z) + HighlandsGen.ground(level, x - 3, z)
                + HighlandsGen.ground(level, x, z + 3) + HighlandsGen.ground(level, x, z - 3)) / 4.0;
    }

    /** Glacier ground that stays bare: ice, gravel, cobble, the debris ice, bare rock and the rimed stone take no snow. */
    static boolean bareOnIce(BlockState s) {
        return s.is(Blocks.BLUE_ICE) || s.is(Blocks.PACKED_ICE) || s.is(Blocks.GRAVEL) || s.is(Blocks.COBBLESTONE)
                || s.is(ModR10Highlands.DEBRIS_ICE.get()) || HighlandsGen.rock(s) || s.is(ModR10Highlands.RIMED_STONE.get());
    }

    @Override
    public boolean place(FeaturePlaceContext<HighlandsGen.Styles> context) {
        if (!ModR10Highlands.WIND_SNOW.getAsBoolean()) {
            return false;
        }
        WorldGenLevel level = context.level();
        HighlandsGen.Noises noise = HighlandsGen.noises(level.getSeed());
        // Clearing the low four bits rounds down to the chunk corner, also for negative
        // coordinates: -5 & ~15 is -16.
        int x0 = context.origin().getX() & ~15, z0 = context.origin().getZ() & ~15;
        // Biome holders are compared by reference, so styleOf runs once per distinct holder within
        // one call.
        Map<Holder<Biome>, HighlandsGen.Style> styles = new IdentityHashMap<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos below = new BlockPos.MutableBlockPos();
        boolean changed = false;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx, z = z0 + dz;
                int g = HighlandsGen.ground(level, x, z);
                // Columns within 8 blocks of the minimum build height are skipped.
                if (g <= level.getMinY() + 8) {
                    continue;
                }
                pos.set(x, g + 1, z);
                Holder<Biome> biome = level.getBiome(pos);
                HighlandsGen.Style style = styles.computeIfAbsent(biome, ((HighlandsGen.Styles) context.config())::styleOf);
                if (style != HighlandsGen.Style.HEIGHTS && style != HighlandsGen.Style.GLACIER) {
                    continue;
                }
                BlockState above = level.getBlockState(pos);
                // Only an air or snow-layer cell without fluid above the ground is reworked.
                // Anything else there is left as it is.
                if (!(above.isAir() || above.is(Blocks.SNOW)) || !level.getFluidState(pos).isEmpty()) {
                    continue;
                }
                below.set(x, g, z);
                BlockState ground = level.getBlockState(below);
                // The existing layer count is what lets unchanged columns be skipped further down.
                int had = above.is(Blocks.SNOW) ? above.getValue(SnowLayerBlock.LAYERS) : 0;
                double up = upwind(level, x, z);
                double hollow = ring(level, x, z) - g;
                double lee = up - g;
                int layers;
                if (style == HighlandsGen.Style.GLACIER) {
                    if (bareOnIce(ground)) {
                        layers = 0;
                    } else if (ground.is(Blocks.SNOW_BLOCK)) {
                        double s = noise.sastrugi(x, z);
                        // On glacier snow blocks, sastrugi above 0.74 gives 2 layers, above 0.5
                        // gives 1, otherwise 0. Glacier ground that is neither bare nor a snow
                        // block keeps whatever it has.
                        layers = s > 0.74 ? 2 : s > 0.5 ? 1 : 0;
                    } else {
                        continue;
                    }
                } else {
                    // A column is exposed when the four-side ring lies at least 1.4 below it, or
                    // when it stands at least 1.8 above its windward mean.
                    boolean exposed = -hollow >= 1.4 || g - up >= 1.8;
                    if (exposed) {
                        layers = 0;
                    } else if (ground.is(Blocks.PACKED_ICE) || ground.is(Blocks.ICE) || ground.is(Blocks.BLUE_ICE)) {
                        continue;
                    } else {
                        double s = noise.sastrugi(x, z);
                        // Example: sastrugi 0.6 adds 1, lee 2 and hollow 1 give round(1.6 + 0.6) =
                        // 2, so the total is 1 + 1 + 2 = 4 layers. The result never exceeds 7.
                        layers = Math.min(7, 1 + (s > 0.76 ? 2 : s > 0.55 ? 1 : 0) + (int) Math.round(Math.max(0.0, lee) * 0.8 + Math.max(0.0, hollow) * 0.6));
                    }
                    // A drop of three or more on the lee (east) side behind a level windward side: a cornice grows out over it.
                    int east = HighlandsGen.ground(level, x + 1, z);
                    // The windward side must lie within -1..1.6 of the crest. This check runs
                    // after the exposure test, so an exposed crest over a drop still ends with at
                    // least 3 layers.
                    if (g - east >= 3 && g - up <= 1.6 && g - up >= -1.0) {
                        // floorMod keeps the cornice length in 1..3 even for a negative hash: a
                        // hash of -7 gives 2 + 1 = 3.
                        changed |= cornice(level, x, z, g, (int) Math.floorMod(HighlandsGen.hash(x, z, noise.seed()), 3L) + 1);
                        layers = Math.max(layers, 3);
                    }
                }
                if (layers == had) {
                    continue;
                }
                if (layers == 0) {
                    // Flag 2 sends the change to clients without neighbour updates. This pass
                    // removes snow that was there when the column should now be bare.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
                    if (ground.hasProperty(BlockStateProperties.SNOWY)) {
                        level.setBlock(below, ground.setValue(BlockStateProperties.SNOWY, false), 2);
                    }
                    changed = true;
                } else {
                    BlockState state = Blocks.SNOW.defaultBlockState();
                    // If snow cannot survive on the ground below, nothing is written and this
                    // column does not count as a change.
                    if (state.canSurvive(level, pos)) {
                        level.setBlock(pos, state.setValue(SnowLayerBlock.LAYERS, layers), 2);
                        if (ground.hasProperty(BlockStateProperties.SNOWY)) {
                            level.setBlock(below, ground.setValue(BlockStateProperties.SNOWY, true), 2);
                        }
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    /** A snow shelf reaching up to len blocks east over the lee drop at crest height: snow blocks with thinning snow layers on top. */
    private boolean cornice(WorldGenLevel level, int x, int z, int g, int len) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        boolean any = false;
        // The shelf stops at the first step east where the ground is not at least 2 below the
        // crest, or where the cell at crest height is not air. The layers on top thin from 3 at
        // k=1 to 2 and then 1.
        for (int k = 1; k <= len && HighlandsGen.ground(level, x + k, z) <= g - 2 && level.getBlockState(p.set(x + k, g, z)).isAir(); k++) {
            level.setBlock(p, Blocks.SNOW_BLOCK.defaultBlockState(), 2);
            if (level.getBlockState(p.set(x + k, g + 1, z)).isAir()) {
                level.setBlock(p, Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, Math.max(1, 4 - k)), 2);
            }
            any = true;
        }
        return any;
    }
}
