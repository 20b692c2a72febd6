/*
 * Builds a leaf crown around one foliage attachment, choosing between two shapes by whether the
 * attachment sits on a double trunk. CODEC and the two fields carry the settings, and every chosen
 * cell is handed to the base class's tryPlaceLeaf.
 */
package com.weltatix.primitivecraft.world.r10.taiga;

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
 * A spray-shaped crown: three thin layers around a single trunk, or a narrow column topped by a
 * leader on a double trunk. {@code fill} thins the outer leaves.
 */
public class SprayFoliagePlacer extends FoliagePlacer {
    /**
     * Adds two settings to the base radius and offset. fill must lie in 0.1 to 1.0 and defaults to
     * 0.8; leader must lie in 0 to 6 and defaults to 3. Values outside those ranges fail to
     * decode.
     */
    public static final MapCodec<SprayFoliagePlacer> CODEC = RecordCodecBuilder.mapCodec(i -> foliagePlacerParts(i).and(i.group(
            Codec.floatRange(0.1F, 1.0F).optionalFieldOf("fill", 0.8F).forGetter(p -> p.fill),
            Codec.intRange(0, 6).optionalFieldOf("leader", 3).forGetter(p -> p.leader)
    )).apply(i, SprayFoliagePlacer::new));

    /**
     * A candidate leaf is dropped when nextFloat exceeds this, so 1.0 keeps every one.
     */
    private final float fill;
    private final int leader;

    public SprayFoliagePlacer(IntProvider radius, IntProvider offset, float fill, int leader) {
        super(radius, offset);
        this.fill = fill;
        this.leader = leader;
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return ModR10Taiga.SPRAY.get();
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliageSetter foliageSetter, RandomSource random,
                                 TreeConfiguration config, int treeHeight, FoliageAttachment attachment,
                                 int foliageHeight, int leafRadius, int offset) {
        BlockPos center = attachment.pos().above(offset);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        if (attachment.doubleTrunk()) {
            // A three-wide plus shape from three below up to the leader; corners only in the bottom
            // two layers, by chance.
            for (int dy = -3; dy <= leader; dy++) {
                // Only the layers at dy 0 and below are three wide; dy 1 up to leader is a single
                // column, three leaves tall for leader 3.
                int radius = dy <= 0 ? 1 : 0;
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Corners are the cells where |dx|+|dz| is 2. At dy -1 and 0 they are
                        // skipped outright with no random draw; at dy -3 and -2 each one survives
                        // when nextFloat is at most fill.
                        if (radius == 1 && Math.abs(dx) + Math.abs(dz) == 2 && (dy > -2 || random.nextFloat() > fill)) {
                            continue;
                        }
                        this.tryPlaceLeaf(level, foliageSetter, random, config, pos.setWithOffset(center, dx, dy, dz));
                    }
                }
            }
            return;
        }
        // Kept at least 1 even when the attachment's radius offset makes the sum zero or negative.
        int radius = Math.max(1, leafRadius + attachment.radiusOffset());
        double space = radius + 0.5D;
        // For radius 2 (space 2.5), the middle layer keeps dist2 up to 6.25 and the top up to
        // 2.25. The bottom keeps dist2 up to 0.64, which is just the centre.
        for (int dy = -1; dy <= 1; dy++) {
            // Widest in the middle layer, narrower above, narrowest below.
            double limit = switch (dy) {
                case 0 -> space;
                default -> dy > 0 ? space - 1.0D : radius - 1.2D;
            };
            // A layer whose limit is under 0.5 is dropped whole. For radius 1 the bottom limit is
            // -0.2, so that crown has two layers, and its top (limit 0.5) keeps only the centre.
            if (limit < 0.5D) {
                continue;
            }
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int dist2 = dx * dx + dz * dz;
                    if (dist2 > limit * limit) {
                        continue;
                    }
                    // This only trims wide crowns: at radius 5, cell (4, 3) has dist2 25, inside
                    // 5.5 squared, but 4+3 is 7, so it is cut.
                    if (Math.abs(dx) + Math.abs(dz) + Math.abs(dy) > 6) {
                        continue;
                    }
                    // The 3x3 core (dist2 at most 2) is never thinned.
                    if (dist2 > 2 && random.nextFloat() > fill) {
                        continue;
                    }
                    this.tryPlaceLeaf(level, foliageSetter, random, config, pos.setWithOffset(center, dx, dy, dz));
                }
            }
        }
    }

    @Override
    public int foliageHeight(RandomSource random, int treeHeight, TreeConfiguration config) {
        return 2;
    }

    @Override
    protected boolean shouldSkipLocation(RandomSource random, int x, int y, int z, int maxI, boolean doubleTrunk) {
        // Excludes no cell, since createFoliage decides the whole shape itself.
        return false;
    }
}
