/*
 * Lays out leaf layers going downward from the attachment point, with wide leaf rings at regular
 * depths and narrow core layers between them. When spokes is set, radial arms replace the wider
 * rings. createFoliage works out each layer's radius from its depth, then either fills a
 * diamond-shaped disk or passes the layer to spokes. For a double trunk, every shape grows by one
 * block on the positive X and Z sides. shouldSkipLocation never skips, so all shaping happens
 * here.
 */
package com.weltatix.primitivecraft.world.r10.core.tree;

import com.weltatix.primitivecraft.world.r10.core.ModR10Core;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacerType;

/**
 * Tiered crown: every {@code spacing}-th layer below the top is a leaf disk whose radius grows with
 * depth, with a thin core between the disks. {@code fill} thins the disk edges, and optional
 * {@code spokes} replace wider disks with radial leaf arms.
 */
public class WhorlFoliagePlacer extends FoliagePlacer {

    /**
     * crown_height is required and ranges from 1 to 24. spacing ranges from 1 to 4 (default 2),
     * fill from 0.1 to 1.0 (default 0.85), and spokes from 0 to 12 (default 0, meaning filled
     * rings only).
     */
    public static final MapCodec<WhorlFoliagePlacer> CODEC = RecordCodecBuilder.mapCodec(i -> foliagePlacerParts(i).and(i.group(
            IntProviders.codec(1, 24).fieldOf("crown_height").forGetter(p -> p.crownHeight),
            Codec.intRange(1, 4).optionalFieldOf("spacing", 2).forGetter(p -> p.spacing),
            Codec.floatRange(0.1F, 1.0F).optionalFieldOf("fill", 0.85F).forGetter(p -> p.fill),
            Codec.intRange(0, 12).optionalFieldOf("spokes", 0).forGetter(p -> p.spokes)
    )).apply(i, WhorlFoliagePlacer::new));

    private final IntProvider crownHeight;
    private final int spacing;
    private final float fill;
    private final int spokes;

    public WhorlFoliagePlacer(IntProvider radius, IntProvider offset, IntProvider crownHeight, int spacing,
                              float fill, int spokes) {
        super(radius, offset);
        this.crownHeight = crownHeight;
        this.spacing = spacing;
        this.fill = fill;
        this.spokes = spokes;
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return ModR10Core.WHORL.get();
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliageSetter setter, RandomSource random, TreeConfiguration config,
                                 int treeHeight, FoliageAttachment attachment, int foliageHeight, int leafRadius, int offset) {
        BlockPos top = attachment.pos();
        // extra is 1 for a double trunk, which extends the loops one block further on the positive
        // side to cover the 2 by 2 trunk.
        int extra = attachment.doubleTrunk() ? 1 : 0;
        // A two-leaf spike at offset and offset+1 tops the attachment column.
        tryPlaceLeaf(level, setter, random, config, top.above(offset));
        tryPlaceLeaf(level, setter, random, config, top.above(offset + 1));
        // Ring radius is capped at 6.
        int maxR = Math.min(6, leafRadius + attachment.radiusOffset());
        for (int depth = 0; depth <= foliageHeight; depth++) {
            int y = offset - depth;
            boolean ring = depth % spacing == 0;
            // Ring radius grows linearly from 1 at depth 0 to maxR at full depth. For example,
            // maxR 4, foliageHeight 6 and spacing 2 give radii 1, 2, 3 and 4 at depths 0, 2, 4 and
            // 6. Core layers have radius 1 at depth 1 and 0 deeper down. Math.max prevents
            // division by zero when foliageHeight is 0.
            int r = ring ? 1 + Math.round((maxR - 1) * (depth / (float) Math.max(1, foliageHeight)))
                    : depth < 2 ? 1 : 0;
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            // Only rings wider than 1 become spokes, so the top ring and the core layers stay
            // filled.
            if (spokes > 0 && ring && r > 1) {
                spokes(level, setter, random, config, top, y, r, extra, depth / spacing);
                continue;
            }
            for (int dx = -r; dx <= r + extra; dx++) {
                for (int dz = -r; dz <= r + extra; dz++) {
                    // For a double trunk, mx and mz measure from the nearer trunk column (0 or 1),
                    // which centres the disk on the 2 by 2 trunk.
                    int mx = extra == 1 ? Math.min(Math.abs(dx), Math.abs(dx - 1)) : Math.abs(dx);
                    int mz = extra == 1 ? Math.min(Math.abs(dz), Math.abs(dz - 1)) : Math.abs(dz);
                    // Cells within a manhattan distance of min(6, r + r/2) are candidates, for
                    // example 3 for r of 2 and 6 for r of 4. Cells with mx+mz of at most 1 always
                    // get a leaf; every other candidate gets one with probability fill.
                    if (mx + mz <= Math.min(6, r + r / 2) && (mx + mz <= 1 || random.nextFloat() <= fill)) {
                        tryPlaceLeaf(level, setter, random, config, p.setWithOffset(top, dx, y, dz));
                    }
                }
            }
        }
    }

    /** A small core square plus evenly spread leaf spokes of about radius {@code r}, each ending in a leaf one block lower. */
    private void spokes(WorldGenLevel level, FoliageSetter setter, RandomSource random, TreeConfiguration config,
                        BlockPos top, int y, int r, int extra, int ringIndex) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // cx is the horizontal centre: 0 for a single trunk, or 0.5 between the columns of a
        // double trunk.
        double cx = extra * 0.5;
        // The core square is 3 by 3, or 4 by 4 for a double trunk.
        for (int dx = -1; dx <= 1 + extra; dx++) {
            for (int dz = -1; dz <= 1 + extra; dz++) {
                tryPlaceLeaf(level, setter, random, config, p.setWithOffset(top, dx, y, dz));
            }
        }
        // every other ring turns its spokes by half a step, plus a little random jitter
        double turn = (ringIndex % 2) * Math.PI / spokes + random.nextDouble() * 0.3;
        for (int s = 0; s < spokes; s++) {
            double a = turn + s * Math.PI * 2.0 / spokes;
            // Each spoke is r blocks long, or r-1 with probability 1 - fill.
            int len = r - (random.nextFloat() > fill ? 1 : 0);
            // px and pz start at the rounded centre, so the first step is compared with the trunk
            // cell.
            int px = (int) Math.round(cx), pz = (int) Math.round(cx);
            for (int k = 1; k <= len; k++) {
                // Step k lies k blocks out along angle a, half a block further for a double trunk,
                // then is rounded to the grid.
                int x = (int) Math.round(cx + Math.cos(a) * (k + extra * 0.5));
                int z = (int) Math.round(cx + Math.sin(a) * (k + extra * 0.5));
                if (x != px && z != pz) { // keep diagonal steps face-connected
                    tryPlaceLeaf(level, setter, random, config, p.setWithOffset(top, x, y, pz));
                }
                tryPlaceLeaf(level, setter, random, config, p.setWithOffset(top, x, y, z));
                px = x;
                pz = z;
            }
            // hang one leaf below the spoke tip
            if (len >= 2) {
                // After the loop, px and pz hold the spoke's last cell, so this leaf hangs under
                // its tip.
                tryPlaceLeaf(level, setter, random, config, p.setWithOffset(top, px, y - 1, pz));
            }
        }
    }

    @Override
    public int foliageHeight(RandomSource random, int treeHeight, TreeConfiguration config) {
        // The sampled crown height is capped at treeHeight - 1.
        return Math.min(treeHeight - 1, crownHeight.sample(random));
    }

    @Override
    protected boolean shouldSkipLocation(RandomSource random, int dx, int y, int dz, int currentRadius, boolean doubleTrunk) {
        return false;
    }
}
