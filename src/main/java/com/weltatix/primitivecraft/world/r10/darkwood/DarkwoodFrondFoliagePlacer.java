/*
 * Places a single flat, round layer of leaves at the attachment point. Interior cells are always
 * filled, and edge cells that miss their roll may hang one block lower. The codec reads two
 * chances: fill decides whether an edge leaf is placed at its level, and droop decides whether a
 * missed edge leaf is placed one block down. foliageHeight is fixed at 1. The sequence of random
 * draws for each cell follows its branch, so changing the order of rolls changes the trees
 * generated from a given seed.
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

public class DarkwoodFrondFoliagePlacer extends FoliagePlacer {
    /**
     * The fill field accepts 0.1–1 and defaults to 0.75. The droop field accepts 0–1 and defaults
     * to 0.35.
     */
    public static final MapCodec<DarkwoodFrondFoliagePlacer> CODEC = RecordCodecBuilder.mapCodec(instance ->
            foliagePlacerParts(instance).and(instance.group(
                    Codec.floatRange(0.1F, 1.0F).optionalFieldOf("fill", 0.75F).forGetter(placer -> placer.fill),
                    Codec.floatRange(0.0F, 1.0F).optionalFieldOf("droop", 0.35F).forGetter(placer -> placer.droop)
            )).apply(instance, DarkwoodFrondFoliagePlacer::new));

    private final float fill;
    private final float droop;

    public DarkwoodFrondFoliagePlacer(IntProvider radius, IntProvider offset, float fill, float droop) {
        super(radius, offset);
        this.fill = fill;
        this.droop = droop;
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return ModR10Darkwood.FROND.get();
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliageSetter setter, RandomSource random, TreeConfiguration config,
                                 int treeHeight, FoliageAttachment attachment, int foliageHeight, int leafRadius, int offset) {
        BlockPos center = attachment.pos().above(offset);
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        // Clamped to at least 1 so the frond never collapses to a single block.
        int radius = Math.max(1, leafRadius + attachment.radiusOffset());
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int distSq = dx * dx + dz * dz;
                // With radius 2 the bound is 5.76, so cells up to distSq 5 are kept. The edge test
                // below uses 1.96, which puts distSq 2, 4 and 5 on the edge and makes distSq 0 and
                // 1 interior.
                if (distSq > (radius + 0.4) * (radius + 0.4)) {
                    continue;
                }
                // Edge leaves that miss the fill roll may droop one block down instead
                boolean edge = distSq > (radius - 0.6) * (radius - 0.6);
                // An edge cell draws a second float for droop only when its fill roll fails.
                if (edge && !(random.nextFloat() < fill)) {
                    if (random.nextFloat() < droop) {
                        tryPlaceLeaf(level, setter, random, config, mutablePos.setWithOffset(center, dx, -1, dz));
                    }
                } else {
                    tryPlaceLeaf(level, setter, random, config, mutablePos.setWithOffset(center, dx, 0, dz));
                }
                // The trunk cell and its four direct neighbours each get a 50% chance of a leaf
                // one block up. This roll happens for every kept cell, whatever the edge result
                // was.
                if (distSq <= 1 && random.nextFloat() < 0.5F) {
                    tryPlaceLeaf(level, setter, random, config, mutablePos.setWithOffset(center, dx, 1, dz));
                }
            }
        }
    }

    /**
     * Fixed at one layer; the radius parameter is the only thing that changes the frond's size.
     */
    @Override
    public int foliageHeight(RandomSource random, int treeHeight, TreeConfiguration config) {
        return 1;
    }

    @Override
    protected boolean shouldSkipLocation(RandomSource random, int dx, int y, int dz, int currentRadius, boolean doubleTrunk) {
        return false;
    }
}
