/*
 * A foliage placer that builds leaves at each tree attachment in one of two shapes: a tapered
 * diamond cap for double-trunk attachments, or a small cross-shaped blob otherwise. The blob's
 * edge cells are kept at random with the serialized fill chance. foliageHeight is fixed at 2 and
 * shouldSkipLocation never skips a cell, so the whole shape is chosen inside createFoliage, which
 * places each leaf with tryPlaceLeaf.
 */
package com.weltatix.primitivecraft.world.r10.highlands;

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
 * Araucaria crown: a small tapering cap on double-trunk attachments and a small
 * sparse blob of leaves around every other attachment, whose edge density is
 * controlled by {@code fill}.
 */
public class AraucariaFoliagePlacer extends FoliagePlacer {
    /**
     * fill is optional and defaults to 0.35; values outside 0 to 1 fail to decode.
     */
    public static final MapCodec<AraucariaFoliagePlacer> CODEC = RecordCodecBuilder.mapCodec(instance -> foliagePlacerParts(instance)
            .and(Codec.floatRange(0.0f, 1.0f).optionalFieldOf("fill", 0.35f).forGetter(p -> p.fill))
            .apply(instance, AraucariaFoliagePlacer::new));

    private final float fill;

    public AraucariaFoliagePlacer(IntProvider radius, IntProvider offset, float fill) {
        super(radius, offset);
        this.fill = fill;
    }

    @Override
    protected FoliagePlacerType<?> type() {
        // Reports ROPE_FOLIAGE as its placer type.
        return ModR10Highlands.ROPE_FOLIAGE.get();
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliageSetter blockSetter, RandomSource random,
            TreeConfiguration config, int treeHeight, FoliageAttachment attachment, int foliageHeight,
            int leafRadius, int offset) {
        BlockPos center = attachment.pos();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        if (attachment.doubleTrunk()) {
            // Double trunk: a small tapering diamond-shaped cap with a single leaf on top.
            int r = Math.max(1, Math.min(3, leafRadius));
            for (int dy = -1; dy <= 1; dy++) {
                int rw = (dy == 1) ? r - 1 : r;
                for (int dx = -rw; dx <= rw; dx++) {
                    for (int dz = -rw; dz <= rw; dz++) {
                        // The two lower layers (center +0 and +1) keep cells with |dx|+|dz| <= r+1
                        // inside a square of radius r, and the top layer (+2) keeps cells within
                        // r-1. Example: r=2 gives 25-4=21 cells on each lower layer and 5 on top.
                        if (Math.abs(dx) + Math.abs(dz) <= rw + (dy < 1 ? 1 : 0)) {
                            tryPlaceLeaf(level, blockSetter, random, config, pos.setWithOffset(center, dx, dy + 1, dz));
                        }
                    }
                }
            }
            // A single leaf at +3 crowns the cap.
            tryPlaceLeaf(level, blockSetter, random, config, pos.setWithOffset(center, 0, 3, 0));
            return;
        }

        // 3x3x3 blob around the attachment without its center and corners; edge cells
        // (manhattan distance 2) are kept only with probability `fill`.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    int manhattan = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    // Skips the center cell and the 8 corners, leaving the 6 face neighbours
                    // (always placed) and the 12 edge cells.
                    if (manhattan == 0 || manhattan == 3) continue;
                    // nextFloat is below 1, so fill 1 keeps all 12 edge cells and fill 0 keeps
                    // none; at 0.35 about 4 of them survive.
                    if (manhattan == 2 && random.nextFloat() > this.fill) continue;
                    tryPlaceLeaf(level, blockSetter, random, config, pos.setWithOffset(center, dx, dy, dz));
                }
            }
        }

        // With a positive radius offset, a leaf goes at +2, directly above the blob's top face
        // cell.
        if (attachment.radiusOffset() > 0) {
            // Single leaf on top of the blob.
            tryPlaceLeaf(level, blockSetter, random, config, pos.setWithOffset(center, 0, 2, 0));
        }
    }

    @Override
    public int foliageHeight(RandomSource random, int treeHeight, TreeConfiguration config) {
        // Always 2, whatever the tree height.
        return 2;
    }

    @Override
    protected boolean shouldSkipLocation(RandomSource random, int dx, int y, int dz, int currentRadius, boolean doubleTrunk) {
        // Never skips, because createFoliage chooses every cell itself.
        return false;
    }
}
