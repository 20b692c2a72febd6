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
 * Rosette crown: a centre leaf with a 3×3 ring one block below, plus
 * {@code fronds} evenly spaced, slightly jittered arcs that rise first and then
 * droop down to {@code arch} blocks below the crown plane (apex at t≈0.4). With
 * {@code hang} set, each frond that still has room ends in one more leaf below
 * its tip.
 *
 * <p>Each arc is a staircase of connected leaves, at most 5 per frond. The
 * leaf radius is not used. Codec fields: {@code fronds} (3–16),
 * {@code frond_length} (2–6), {@code arch} (0–4, default 2) and {@code hang}
 * (default true).
 */
public class RosetteFoliagePlacer extends FoliagePlacer {
    public static final MapCodec<RosetteFoliagePlacer> CODEC = RecordCodecBuilder.mapCodec(inst ->
            foliagePlacerParts(inst).and(inst.group(
                            IntProviders.codec(3, 16).fieldOf("fronds").forGetter(p -> p.fronds),
                            IntProviders.codec(2, 6).fieldOf("frond_length").forGetter(p -> p.frondLength),
                            Codec.intRange(0, 4).optionalFieldOf("arch", 2).forGetter(p -> p.arch),
                            Codec.BOOL.optionalFieldOf("hang", true).forGetter(p -> p.hang)))
                    .apply(inst, RosetteFoliagePlacer::new));

    private final IntProvider fronds;
    private final IntProvider frondLength;
    /** Droop depth below the canopy plane at the arc tips. */
    private final int arch;
    private final boolean hang;

    public RosetteFoliagePlacer(IntProvider radius, IntProvider offset, IntProvider fronds,
                                IntProvider frondLength, int arch, boolean hang) {
        super(radius, offset);
        this.fronds = fronds;
        this.frondLength = frondLength;
        this.arch = arch;
        this.hang = hang;
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return ModR10Core.ROSETTE.get();
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliagePlacer.FoliageSetter blockSetter, RandomSource random,
                                 TreeConfiguration config, int treeHeight, FoliagePlacer.FoliageAttachment attachment,
                                 int foliageHeight, int radius, int offset) {
        // The crown centre is the attachment raised by the foliage offset. The radius argument
        // plays no part.
        BlockPos c = attachment.pos().above(offset);
        // centre leaf of the crown
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        tryPlaceLeaf(level, blockSetter, random, config, c);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                // skirt just below the plane: reads as a plant crown, not a ball
                tryPlaceLeaf(level, blockSetter, random, config, p.setWithOffset(c, dx, -1, dz));
            }
        }
        int arcs = fronds.sample(random);
        // The random spin turns the whole rosette, so neighbouring crowns do not share frond
        // directions.
        double spin = random.nextDouble() * Math.PI * 2;
        for (int i = 0; i < arcs; i++) {
            // even spacing + ±0.2 rad jitter: organised rosette, not random scatter
            double angle = spin + i * Math.PI * 2 / arcs + (random.nextDouble() - 0.5) * 0.4;
            int len = frondLength.sample(random);
            int px = 0, py = 0, pz = 0;
            // The hang leaf below is not counted, but it is only placed if the frond placed fewer
            // than 5 leaves.
            int budget = 1; // leaf cap per frond: stops once it reaches 6
            for (int s = 1; s <= len && budget < 6; s++) {
                double t = (double) s / len;
                int x = (int) Math.round(Math.cos(angle) * s);
                int z = (int) Math.round(Math.sin(angle) * s);
                // up-then-over arc: rises until t≈0.4, then droops to -arch at the tip
                int y = (int) Math.round(t < 0.4 ? t * 1.5 : 0.6 - (t - 0.4) / 0.6 * (0.6 + arch));
                // A change in height places a leaf at the previous x,z on the new level. This
                // keeps each vertical step face-connected, and on the first step it uses the
                // centre column.
                if (y != py && budget < 6) {
                    tryPlaceLeaf(level, blockSetter, random, config, p.setWithOffset(c, px, y, pz));
                    budget++;
                }
                if (x != px && z != pz && budget < 6) {
                    // diagonal: fill the inner corner — round arcs, not diamonds
                    tryPlaceLeaf(level, blockSetter, random, config, p.setWithOffset(c, x, y, pz));
                    budget++;
                }
                // Corner leaves can use up the cap before the step's own leaf. The frond then
                // ends, and px/py/pz keep the last leaf actually placed.
                if (budget >= 6) {
                    break;
                }
                tryPlaceLeaf(level, blockSetter, random, config, p.setWithOffset(c, x, y, z));
                budget++;
                px = x;
                py = y;
                pz = z;
            }
            // hanging leaf under the frond tip
            if (hang && budget < 6) {
                // The leaf hangs under the last placed step. It lands under the centre if no step
                // was placed.
                tryPlaceLeaf(level, blockSetter, random, config, p.setWithOffset(c, px, py - 1, pz));
            }
        }
    }

    @Override
    public int foliageHeight(RandomSource random, int treeHeight, TreeConfiguration config) {
        // The crown is reported as one block tall whatever the frond heights.
        return 1;
    }

    @Override
    protected boolean shouldSkipLocation(RandomSource random, int dx, int y, int dz, int radius, boolean giantTrunk) {
        // Nothing is skipped; createFoliage places every leaf through tryPlaceLeaf directly.
        return false;
    }
}
