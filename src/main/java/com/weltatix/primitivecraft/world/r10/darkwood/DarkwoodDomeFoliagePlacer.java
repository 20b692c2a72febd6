/*
 * Builds a rounded dome of leaves above a tree's foliage attachment point, plus a sparse ring of
 * leaves one block below it. The codec reads the vertical layer count, the chance that each outer
 * leaf of a layer is placed, and the chance for each skirt leaf. createFoliage goes through the
 * layers from the skirt upward, and it narrows each higher layer along a quarter circle.
 * foliageHeight returns the configured height, which the tree generator passes back into
 * createFoliage as foliageHeight.
 */
package com.weltatix.primitivecraft.world.r10.darkwood;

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

public class DarkwoodDomeFoliagePlacer extends FoliagePlacer {
    /**
     * The height field accepts 1–6 and defaults to 3. Fill accepts 0.1–1 and defaults to 0.8.
     * Skirt accepts 0–1 and defaults to 0.4.
     */
    public static final MapCodec<DarkwoodDomeFoliagePlacer> CODEC = RecordCodecBuilder.mapCodec(instance ->
            foliagePlacerParts(instance).and(instance.group(
                    Codec.intRange(1, 6).optionalFieldOf("height", 3).forGetter(placer -> placer.height),
                    Codec.floatRange(0.1F, 1.0F).optionalFieldOf("fill", 0.8F).forGetter(placer -> placer.fill),
                    Codec.floatRange(0.0F, 1.0F).optionalFieldOf("skirt", 0.4F).forGetter(placer -> placer.skirt)
            )).apply(instance, DarkwoodDomeFoliagePlacer::new));

    private final int height;
    private final float fill;
    private final float skirt;

    public DarkwoodDomeFoliagePlacer(IntProvider radius, IntProvider offset, int height, float fill, float skirt) {
        super(radius, offset);
        this.height = height;
        this.fill = fill;
        this.skirt = skirt;
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return ModR10Darkwood.DOME.get();
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliageSetter setter, RandomSource random, TreeConfiguration config,
                                 int treeHeight, FoliageAttachment attachment, int foliageHeight, int leafRadius, int offset) {
        BlockPos center = attachment.pos().above(offset);
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        // Clamped to at least 1, so a negative radius offset still leaves a small dome.
        int radius = Math.max(1, leafRadius + attachment.radiusOffset());
        for (int dy = -1; dy < foliageHeight; dy++) {
            // dy == -1 is a sparse skirt ring below the dome; the layers above shrink along a quarter circle
            double ringRadius;
            if (dy < 0) {
                ringRadius = radius - 0.2;
            } else {
                // Worked example for radius 2 and foliageHeight 3, where the scale factor is 2.5.
                // At dy 0, t is 0.125 and ringRadius is about 2.48. At dy 1, t is 0.4375 and
                // ringRadius is about 2.25. At dy 2, t is 0.75 and ringRadius is about 1.65.
                // Math.max guards the square root in case t goes past 1.
                double t = (dy + 0.4) / (foliageHeight + 0.2);
                ringRadius = (radius + 0.5) * Math.sqrt(Math.max(0.0, 1.0 - Math.pow(t, 2.0)));
            }
            if (ringRadius < 0.5) {
                continue;
            }
            // The square scan is bounded by radius, so a ringRadius above radius cannot push
            // leaves past it.
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int distSq = dx * dx + dz * dz;
                    if (distSq > ringRadius * ringRadius) {
                        continue;
                    }
                    if (dy < 0) {
                        // This keeps only the outer band of the skirt. With radius 2, the skirt
                        // ringRadius is 1.8 and the inner cutoff is 0.36, so only the cells at
                        // distSq 1 and 2 survive.
                        if (distSq < (radius - 1.4) * (radius - 1.4)) {
                            continue;
                        }
                        if (random.nextFloat() > skirt) {
                            continue;
                        }
                    } else if (distSq > (ringRadius - 1.0) * (ringRadius - 1.0) && random.nextFloat() > fill) {
                        continue;
                    }
                    tryPlaceLeaf(level, setter, random, config, mutablePos.setWithOffset(center, dx, dy, dz));
                }
            }
        }
    }

    @Override
    public int foliageHeight(RandomSource random, int treeHeight, TreeConfiguration config) {
        return height;
    }

    /**
     * Never excludes a position; all shaping happens in createFoliage.
     */
    @Override
    protected boolean shouldSkipLocation(RandomSource random, int dx, int y, int dz, int currentRadius, boolean doubleTrunk) {
        return false;
    }
}
