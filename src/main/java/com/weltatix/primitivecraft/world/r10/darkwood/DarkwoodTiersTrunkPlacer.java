/*
 * Builds a straight, square trunk, optional sloping roots, and stacked tiers of single branches,
 * then returns the foliage attachment points for the leaf placer. Tiers run from a fraction of the
 * height up to two blocks below the top. Each tier turns by about the golden angle from the one
 * below and gets shorter with height, so the tree tapers toward the top. Each branch starts as
 * trunk wood and continues as branch blocks, drawn one step at a time so leaf clusters can be
 * attached along it. A small crown above the trunk is always added last.
 */
package com.weltatix.primitivecraft.world.r10.darkwood;

import com.weltatix.primitivecraft.world.r10.core.tree.TreeKit;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;

/**
 * Straight trunk with tiers of branches that shorten toward the top, each tier
 * turned by roughly the golden angle, plus optional roots.
 */
public class DarkwoodTiersTrunkPlacer extends TrunkPlacer {

    /**
     * The golden angle, about 2.4 rad (137.5°). Turning each tier by it keeps branches from lining
     * up above one another.
     */
    private static final double GOLDEN = Math.PI * (3.0 - Math.sqrt(5.0));

    public record Roots(IntProvider count, IntProvider length, Optional<BlockStateProvider> provider) {
        /**
         * Unlike the limb placer's roots, these always start 1 or 2 blocks above the origin and
         * have no height setting.
         */
        public static final Codec<Roots> CODEC = RecordCodecBuilder.create(i -> i.group(
                IntProviders.codec(0, 10).fieldOf("count").forGetter(Roots::count),
                IntProviders.codec(1, 5).fieldOf("length").forGetter(Roots::length),
                BlockStateProvider.CODEC.optionalFieldOf("provider").forGetter(Roots::provider)
        ).apply(i, Roots::new));
    }

    /**
     * Negative rise values let branches droop. start caps at 0.9, so the first tier stays below
     * the top.
     */
    public static final MapCodec<DarkwoodTiersTrunkPlacer> CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    Codec.intRange(0, 32).fieldOf("base_height").forGetter(p -> p.baseHeight),
                    Codec.intRange(0, 24).fieldOf("height_rand_a").forGetter(p -> p.heightRandA),
                    Codec.intRange(0, 24).fieldOf("height_rand_b").forGetter(p -> p.heightRandB),
                    Codec.intRange(1, 2).optionalFieldOf("width", 1).forGetter(p -> p.width),
                    Codec.floatRange(0.0F, 0.9F).optionalFieldOf("start", 0.35F).forGetter(p -> p.start),
                    Codec.intRange(1, 4).optionalFieldOf("spacing", 1).forGetter(p -> p.spacing),
                    IntProviders.codec(1, 10).fieldOf("length").forGetter(p -> p.length),
                    Codec.intRange(1, 6).optionalFieldOf("min_length", 1).forGetter(p -> p.minLength),
                    Codec.floatRange(-0.5F, 1.0F).optionalFieldOf("rise", 0.15F).forGetter(p -> p.rise),
                    Codec.floatRange(0.0F, 1.0F).optionalFieldOf("log_fraction", 0.3F).forGetter(p -> p.logFraction),
                    Roots.CODEC.optionalFieldOf("roots").forGetter(p -> p.roots),
                    BlockStateProvider.CODEC.optionalFieldOf("branch_provider").forGetter(p -> p.branchProvider)
            )
            .apply(i, DarkwoodTiersTrunkPlacer::new));

    private final int width;
    private final float start;
    private final int spacing;
    private final IntProvider length;
    private final int minLength;
    private final float rise;
    private final float logFraction;
    private final Optional<Roots> roots;
    private final Optional<BlockStateProvider> branchProvider;

    public DarkwoodTiersTrunkPlacer(int baseHeight, int randA, int randB, int width, float start,
                                    int spacing, IntProvider length, int minLength, float rise,
                                    float logFraction, Optional<Roots> roots,
                                    Optional<BlockStateProvider> branchProvider) {
        super(baseHeight, randA, randB);
        this.width = width;
        this.start = start;
        this.spacing = spacing;
        this.length = length;
        this.minLength = minLength;
        this.rise = rise;
        this.logFraction = logFraction;
        this.roots = roots;
        this.branchProvider = branchProvider;
    }

    @Override
    protected TrunkPlacerType<?> type() {
        return ModR10Darkwood.TIERS.get();
    }

    @Override
    public List<FoliagePlacer.FoliageAttachment> placeTrunk(
            WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter, RandomSource random,
            int height, BlockPos origin, TreeConfiguration config) {
        List<FoliagePlacer.FoliageAttachment> crowns = new ArrayList<>();
        BlockStateProvider branchBlock = this.branchProvider.orElse(config.trunkProvider);

        for (int x = 0; x < this.width; x++) {
            for (int z = 0; z < this.width; z++) {
                placeBelowTrunkBlock(level, setter, random, origin.offset(x, -1, z), config);
                // Every column of the width × width trunk is filled to the full sampled height,
                // with no lean.
                for (int y = 0; y < height; y++) {
                    placeLog(level, setter, random, origin.offset(x, y, z), config);
                }
            }
        }

        // cx and cz are the trunk's centre: half a block in for width 1, and the shared corner of
        // the four columns for width 2.
        double half = this.width / 2.0;
        double cx = origin.getX() + half;
        double cz = origin.getZ() + half;

        this.roots.ifPresent(rc -> {
            int count = rc.count().sample(random);
            double base = random.nextDouble() * Math.PI * 2;
            BlockStateProvider rootBlock = rc.provider().orElse(config.trunkProvider);
            for (int i = 0; i < count; i++) {
                // Spaces roots evenly around the trunk with ±0.35 rad jitter; Math.max keeps a
                // count of 0 from dividing by zero.
                double a = base + i * Math.PI * 2 / Math.max(1, count) + (random.nextDouble() - 0.5) * 0.7;
                double r = half + 0.5;
                int rlen = rc.length().sample(random);
                BlockPos start = BlockPos.containing(cx + Math.cos(a) * r,
                        origin.getY() + 1 + random.nextInt(2), cz + Math.sin(a) * r);
                BlockPos end = BlockPos.containing(cx + Math.cos(a) * (r + rlen),
                        origin.getY() - 1, cz + Math.sin(a) * (r + rlen));
                BlockPos reach = TreeKit.line(level, setter, random, config, start, end, rootBlock);
                for (int d = 1; d <= 3; d++) {
                    // Roots sink at most three blocks, stopping at the first invalid position.
                    if (!TreeFeature.validTreePos(level, reach.below(d))) break;
                    TreeKit.place(level, setter, random, config, reach.below(d), rootBlock, Direction.Axis.Y);
                }
            }
        });

        // For example, height 10 with start 0.35 gives round(3.5) = 4, so tiers span layers 4 to
        // 8. If bottom ends up above top, no tiers are placed.
        int bottom = Math.max(2, Math.round(height * this.start));
        int top = height - 2;
        // Sampled once per tree, so every tier shrinks from the same longest length.
        int maxLen = this.length.sample(random);
        double angle = random.nextDouble() * Math.PI * 2;

        // With spacing above 1 the step is spacing or spacing − 1, so it is never below 1 and the
        // loop always moves upward.
        for (int y = bottom; y <= top; y += this.spacing + (this.spacing > 1 ? random.nextInt(2) - 1 : 0)) {
            angle += GOLDEN + (random.nextDouble() - 0.5) * 0.3; // de-aligned whorls
            // The fraction runs from 0 at the bottom tier to 1 at the top.
            double tier = top == bottom ? 1.0 : (y - bottom) / (double) (top - bottom);
            // Length falls linearly from maxLen to minLength, may drop by one, and never goes
            // under minLength. For example, maxLen 6 and minLength 1 at tier 0.5 give round(3.5) =
            // 4, then 3 or 4.
            int len = Math.max(this.minLength,
                    (int) Math.round(maxLen - (maxLen - this.minLength) * tier) - random.nextInt(2));
            double ux = Math.cos(angle);
            double uz = Math.sin(angle);
            double startR = half + 0.5;
            // The configured rise varies from 60% to 140% per tier.
            double rise = this.rise * (0.6 + random.nextDouble() * 0.8);
            BlockPos from = BlockPos.containing(cx + ux * startR, origin.getY() + y, cz + uz * startR);

            int logLen = Math.max(1, Math.round(len * this.logFraction));
            // Unlike the limb placer, the log part stops one block short of logLen. The branch
            // steps below then start at logLen.
            BlockPos toLog = BlockPos.containing(cx + ux * (startR + logLen - 1),
                    origin.getY() + y + rise * logLen, cz + uz * (startR + logLen - 1));
            toLog = clamp(origin, toLog);
            BlockPos end = TreeKit.line(level, setter, random, config, from, toLog, config.trunkProvider);
            BlockPos prev = end;
            // Each step draws one block of reach from where the previous step ended, so every
            // intermediate point can get foliage.
            for (int k = logLen; k < len; k++) {
                BlockPos p = BlockPos.containing(cx + ux * (startR + k),
                        origin.getY() + y + rise * k, cz + uz * (startR + k));
                p = clamp(origin, p);
                prev = TreeKit.line(level, setter, random, config, prev, p, branchBlock);
                // Adds leaves on every other step counting back from the tip, but only beyond the
                // inner third of the branch; the tip cluster is full size. For example, len 5 with
                // logFraction 0.3 gives logLen 2, so k = 2 gets a −1 cluster and k = 4 gets a full
                // one.
                if ((len - k) % 2 == 1 && k >= len / 3) {
                    crowns.add(new FoliagePlacer.FoliageAttachment(prev, k >= len - 1 ? 0 : -1, false));
                }
            }
            // A branch that is all log gets one small cluster at its end.
            if (len <= logLen) {
                crowns.add(new FoliagePlacer.FoliageAttachment(end, -1, false));
            }
        }

        // Small crown just above the trunk top.
        crowns.add(new FoliagePlacer.FoliageAttachment(
                origin.offset(this.width - 1, height, this.width - 1), -1, false));
        return crowns;
    }

    /**
     * Pulls the horizontal offset of a position from the origin back within
     * TreeKit's reach, keeping its height.
     */
    private static BlockPos clamp(BlockPos origin, BlockPos p) {
        // Only the horizontal offset is clamped, so drooping or rising branches keep their height.
        return new BlockPos(origin.getX() + TreeKit.clampReach(p.getX() - origin.getX()), p.getY(),
                origin.getZ() + TreeKit.clampReach(p.getZ() - origin.getZ()));
    }
}
