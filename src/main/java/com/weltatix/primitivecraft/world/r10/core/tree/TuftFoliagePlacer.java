/*
 * Builds a compact leaf crown around the attachment point, then adds eight leaf rays just outside
 * the crown's lowest layer, each with a short strand hanging from it. All shaping happens in
 * createFoliage: shouldSkipLocation never skips, and foliageHeight ignores the tree and returns
 * the configured height.
 */
package com.weltatix.primitivecraft.world.r10.core.tree;

import com.weltatix.primitivecraft.world.r10.core.ModR10Core;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;

/**
 * Rounded crown of leaf layers, plus eight rays around the rim whose ends hang short leaf
 * strands downward.
 */
public class TuftFoliagePlacer extends FoliagePlacer {

    /**
     * height ranges from 1 to 6 and defaults to 2. droop ranges from 0 to 4 and defaults to 2; it
     * is the longest strand that hangs under a ray.
     */
    public static final MapCodec<TuftFoliagePlacer> CODEC = RecordCodecBuilder.mapCodec(i -> foliagePlacerParts(i).and(i.group(
            Codec.intRange(1, 6).optionalFieldOf("height", 2).forGetter(p -> p.height),
            Codec.intRange(0, 4).optionalFieldOf("droop", 2).forGetter(p -> p.droop)
    )).apply(i, TuftFoliagePlacer::new));

    /**
     * The x and z steps of the rays: the four axis directions first, then the four diagonals.
     */
    private static final int[][] RAYS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

    private final int height;
    private final int droop;

    public TuftFoliagePlacer(IntProvider radius, IntProvider offset, int height, int droop) {
        super(radius, offset);
        this.height = height;
        this.droop = droop;
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return ModR10Core.TUFT.get();
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliageSetter setter, RandomSource random, TreeConfiguration config,
                                 int treeHeight, FoliageAttachment attachment, int foliageHeight, int leafRadius, int offset) {
        BlockPos c = attachment.pos().above(offset);
        // The crown radius is the sampled radius plus the attachment's offset, held between 1 and
        // 3.
        int r = Math.max(1, Math.min(3, leafRadius + attachment.radiusOffset()));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Layers run from one below the centre up to foliageHeight-1, which gives foliageHeight+1
        // layers. The top layer is one step narrower.
        for (int y = -1; y < foliageHeight; y++) {
            int ry = y == foliageHeight - 1 ? r - 1 : r;
            for (int dx = -ry; dx <= ry; dx++) {
                for (int dz = -ry; dz <= ry; dz++) {
                    // Only cells with |dx|+|dz| at most ry+1 are kept, so for ry 2 the four
                    // corners of the 5 by 5 square are dropped. Cells where both |dx| and |dz|
                    // equal ry pass only when ry is 0 or 1. Those corners are kept with even odds,
                    // and so is the single cell of a radius-0 top layer.
                    if (Math.abs(dx) + Math.abs(dz) <= ry + 1) {
                        if (Math.abs(dx) != ry || Math.abs(dz) != ry || !random.nextBoolean()) {
                            tryPlaceLeaf(level, setter, random, config, p.setWithOffset(c, dx, y, dz));
                        }
                    }
                }
            }
        }
        for (int[] ray : RAYS) {
            // Axis rays reach r+1 and diagonal rays reach r. With r of 2 they end at (3,0) and
            // (2,2), one step past the widest layer.
            int reach = r + 1 - (ray[0] != 0 && ray[1] != 0 ? 1 : 0);
            int x = ray[0] * reach;
            int z = ray[1] * reach;
            tryPlaceLeaf(level, setter, random, config, p.setWithOffset(c, x, -1, z));
            // Each strand is droop or droop-1 blocks long and stops once |x|+|z|+d would exceed 6.
            // With r of 3, the diagonal tips at (3,3) get no strand, while the axis tips at (4,0)
            // get at most 2.
            int down = droop - random.nextInt(2);
            for (int d = 1; d <= down && Math.abs(x) + Math.abs(z) + d <= 6; d++) {
                tryPlaceLeaf(level, setter, random, config, p.setWithOffset(c, x, -1 - d, z));
            }
        }
    }

    @Override
    public int foliageHeight(RandomSource random, int treeHeight, TreeConfiguration config) {
        return height;
    }

    @Override
    protected boolean shouldSkipLocation(RandomSource random, int dx, int y, int dz, int currentRadius, boolean doubleTrunk) {
        return false;
    }
}
