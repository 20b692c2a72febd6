/*
 * Builds a tree trunk block by block, then spreads limbs, optional roots and a top around it, and
 * returns the spots where the foliage placer should grow leaves. The trunk is placed first, one
 * layer at a time; each layer's column offset is recorded in cx and cz. Roots and limbs read those
 * offsets so they attach to the leaning trunk. In the dead variant the trunk is shortened, limbs
 * become bare stubs, and no foliage attachments are added, so the returned list is always empty.
 * The two nested records are decoded as sub-objects of the main codec.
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
import net.minecraft.util.valueproviders.ConstantInt;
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
 * Trunk with limbs spread around it, an optional lean and optional roots. The
 * {@code dead} variant cuts it short to a bare spar with short stub remnants.
 */
public class DarkwoodLimbsTrunkPlacer extends TrunkPlacer {

    /** Lateral anchor roots radiating from the base. */
    public record Roots(IntProvider count, IntProvider length, int height,
                        Optional<BlockStateProvider> provider) {
        /**
         * Roots start rc.height blocks above the origin, or one block lower, and run down to one
         * block below the origin.
         */
        public static final Codec<Roots> CODEC = RecordCodecBuilder.create(i -> i.group(
                IntProviders.codec(0, 10).fieldOf("count").forGetter(Roots::count),
                IntProviders.codec(1, 6).fieldOf("length").forGetter(Roots::length),
                Codec.intRange(1, 6).optionalFieldOf("height", 3).forGetter(Roots::height),
                BlockStateProvider.CODEC.optionalFieldOf("provider").forGetter(Roots::provider)
        ).apply(i, Roots::new));
    }

    /** Limbs spread around the trunk. */
    public record Limbs(IntProvider count, float start, IntProvider length, float rise,
                        float logFraction, IntProvider twigs) {
        /**
         * start is a fraction of the trunk height where the lowest limb sits. logFraction is the
         * share of each limb's length drawn with trunk wood instead of branch blocks.
         */
        public static final Codec<Limbs> CODEC = RecordCodecBuilder.create(i -> i.group(
                IntProviders.codec(0, 10).fieldOf("count").forGetter(Limbs::count),
                Codec.floatRange(0.0F, 1.0F).optionalFieldOf("start", 0.5F).forGetter(Limbs::start),
                IntProviders.codec(1, 10).fieldOf("length").forGetter(Limbs::length),
                Codec.floatRange(0.0F, 3.0F).optionalFieldOf("rise", 0.6F).forGetter(Limbs::rise),
                Codec.floatRange(0.0F, 1.0F).optionalFieldOf("log_fraction", 0.5F).forGetter(Limbs::logFraction),
                IntProviders.codec(0, 4).optionalFieldOf("twigs", ConstantInt.of(0)).forGetter(Limbs::twigs)
        ).apply(i, Limbs::new));
    }

    public static final MapCodec<DarkwoodLimbsTrunkPlacer> CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(
                    Codec.intRange(0, 32).fieldOf("base_height").forGetter(p -> p.baseHeight),
                    Codec.intRange(0, 24).fieldOf("height_rand_a").forGetter(p -> p.heightRandA),
                    Codec.intRange(0, 24).fieldOf("height_rand_b").forGetter(p -> p.heightRandB),
                    Codec.intRange(1, 2).optionalFieldOf("width", 1).forGetter(p -> p.width),
                    Roots.CODEC.optionalFieldOf("roots").forGetter(p -> p.roots),
                    Limbs.CODEC.fieldOf("limbs").forGetter(p -> p.limbs),
                    BlockStateProvider.CODEC.optionalFieldOf("branch_provider").forGetter(p -> p.branchProvider),
                    Codec.BOOL.optionalFieldOf("dead", false).forGetter(p -> p.dead),
                    Codec.floatRange(0.0F, 0.5F).optionalFieldOf("lean", 0.0F).forGetter(p -> p.lean),
                    Codec.BOOL.optionalFieldOf("crown_top", true).forGetter(p -> p.crownTop)
            )
            .apply(i, DarkwoodLimbsTrunkPlacer::new));

    private final int width;
    private final Optional<Roots> roots;
    private final Limbs limbs;
    private final Optional<BlockStateProvider> branchProvider;
    private final boolean dead;
    private final float lean;
    private final boolean crownTop;

    public DarkwoodLimbsTrunkPlacer(int baseHeight, int randA, int randB, int width,
                                    Optional<Roots> roots, Limbs limbs,
                                    Optional<BlockStateProvider> branchProvider, boolean dead,
                                    float lean, boolean crownTop) {
        super(baseHeight, randA, randB);
        this.width = width;
        this.roots = roots;
        this.limbs = limbs;
        this.branchProvider = branchProvider;
        this.dead = dead;
        this.lean = lean;
        this.crownTop = crownTop;
    }

    @Override
    protected TrunkPlacerType<?> type() {
        return ModR10Darkwood.LIMBS.get();
    }

    @Override
    public List<FoliagePlacer.FoliageAttachment> placeTrunk(
            WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter, RandomSource random,
            int height, BlockPos origin, TreeConfiguration config) {
        List<FoliagePlacer.FoliageAttachment> crowns = new ArrayList<>();
        // A dead trunk keeps 60–90% of the sampled height, but never fewer than 3 blocks. For
        // example, height 10 with nextFloat 0.5 gives 10 × 0.75 = 7.5, which rounds to 8.
        int trunkHeight = this.dead ? Math.max(3, Math.round(height * (0.6F + random.nextFloat() * 0.3F))) : height;
        BlockStateProvider branchBlock = this.branchProvider.orElse(config.trunkProvider);

        // Trunk axis + optional gentle lean.
        for (int x = 0; x < this.width; x++) {
            for (int z = 0; z < this.width; z++) {
                placeBelowTrunkBlock(level, setter, random, origin.offset(x, -1, z), config);
            }
        }
        double leanAngle = random.nextDouble() * Math.PI * 2;
        double ox = 0;
        double oz = 0;
        // Holds one more slot than there are layers, so index trunkHeight can be filled from the
        // top layer once the loop ends.
        int[] cx = new int[trunkHeight + 1];
        int[] cz = new int[trunkHeight + 1];
        for (int y = 0; y < trunkHeight; y++) {
            int px = (int) Math.round(ox);
            int pz = (int) Math.round(oz);
            // The trunk has shifted sideways since the previous layer.
            if (y > 0 && (px != cx[y - 1] || pz != cz[y - 1])) {
                // Bridge log above the previous column so shifted columns
                // never meet only at a corner.
                placeLog(level, setter, random, origin.offset(cx[y - 1], y, cz[y - 1]), config);
            }
            cx[y] = px;
            cz[y] = pz;
            for (int x = 0; x < this.width; x++) {
                for (int z = 0; z < this.width; z++) {
                    placeLog(level, setter, random, origin.offset(px + x, y, pz + z), config);
                }
            }
            // Lean applies only to one-wide trunks, and only from a third of the way up. It stops
            // once the offset's squared distance reaches 9 (about 3 blocks). With lean 0.5 the
            // offset grows 0.5 per layer, so it takes six layers to reach 3.0, where growth stops.
            if (this.lean > 0 && this.width == 1 && y >= trunkHeight / 3 && ox * ox + oz * oz < 9.0) {
                ox += Math.cos(leanAngle) * this.lean;
                oz += Math.sin(leanAngle) * this.lean;
            }
        }
        // Copies the top layer's offset into the extra slot.
        cx[trunkHeight] = cx[trunkHeight - 1];
        cz[trunkHeight] = cz[trunkHeight - 1];

        // Distance from the origin corner to the trunk's centre: 0.5 for a one-wide trunk and 1.0
        // for a two-wide trunk.
        double half = this.width / 2.0;

        // Roots run from up the trunk outward and down to the ground, then sink up to three blocks.
        this.roots.ifPresent(rc -> {
            int count = rc.count().sample(random);
            double base = random.nextDouble() * Math.PI * 2;
            BlockStateProvider rootBlock = rc.provider().orElse(config.trunkProvider);
            for (int i = 0; i < count; i++) {
                // Spaces the roots evenly around the trunk from a random base angle, each jittered
                // by up to ±0.35 rad. Math.max keeps a count of 0 from dividing by zero.
                double a = base + i * Math.PI * 2 / Math.max(1, count) + (random.nextDouble() - 0.5) * 0.7;
                double dx = Math.cos(a);
                double dz = Math.sin(a);
                // Starts half a block outside the trunk's edge, measured from its centre.
                double startR = half + 0.5;
                int rlen = rc.length().sample(random);
                BlockPos start = BlockPos.containing(origin.getX() + half + dx * startR,
                        origin.getY() + rc.height() - random.nextInt(2),
                        origin.getZ() + half + dz * startR);
                BlockPos end = BlockPos.containing(origin.getX() + half + dx * (startR + rlen),
                        origin.getY() - 1, origin.getZ() + half + dz * (startR + rlen));
                // Whatever position line returns is where the downward sinking begins.
                BlockPos reach = TreeKit.line(level, setter, random, config, start, end, rootBlock);
                for (int d = 1; d <= 3; d++) {
                    // Sinking stops at the first block below that is not a valid tree position, so
                    // a root goes at most three blocks deeper.
                    if (!TreeFeature.validTreePos(level, reach.below(d))) break;
                    TreeKit.place(level, setter, random, config, reach.below(d), rootBlock, Direction.Axis.Y);
                }
            }
        });

        // Limbs.
        int limbCount = this.limbs.count().sample(random);
        double limbBase = random.nextDouble() * Math.PI * 2;
        // The lowest limb is never below layer 2. maxY sits two layers under the trunk top, but is
        // raised to minY if the trunk is too short for that.
        int minY = Math.max(2, Math.round(trunkHeight * this.limbs.start()));
        int maxY = Math.max(minY, trunkHeight - 2);
        for (int i = 0; i < limbCount; i++) {
            // Limbs use the same even-angle layout as roots, with a wider jitter of ±0.45 rad.
            double a = limbBase + i * Math.PI * 2 / Math.max(1, limbCount) + (random.nextDouble() - 0.5) * 0.9;
            double dx = Math.cos(a);
            double dz = Math.sin(a);
            // Limbs are spread evenly in height from minY to maxY, and each may drop one layer; a
            // lone limb goes at maxY. For example, trunkHeight 12 with start 0.5 gives minY 6 and
            // maxY 10, so three limbs land at 6, 8 and 10, each possibly one lower.
            int levelStep = limbCount <= 1 ? maxY
                    : minY + Math.round((maxY - minY) * (i / (float) (limbCount - 1))) - random.nextInt(2);
            // Clamping keeps the index inside the filled cx and cz slots, at or below the top
            // layer.
            levelStep = Math.max(1, Math.min(trunkHeight - 1, levelStep));
            // Uses that layer's lean offset, so the limb leaves the trunk where the trunk actually
            // is.
            double px = origin.getX() + cx[levelStep] + half;
            double pz = origin.getZ() + cz[levelStep] + half;
            double startR = half + 0.5;
            BlockPos start = BlockPos.containing(px + dx * startR, origin.getY() + levelStep, pz + dz * startR);

            if (this.dead) {
                // Short stub remnant instead of a real limb.
                int stub = 1 + random.nextInt(4);
                double rise = 0.5 + random.nextDouble() * 0.6;
                BlockPos stubEnd = BlockPos.containing(px + dx * (startR + stub),
                        origin.getY() + levelStep + rise * stub, pz + dz * (startR + stub));
                // Trunk wood at the stub's base.
                TreeKit.line(level, setter, random, config, start, start, config.trunkProvider);
                // A one-block stub is just the trunk-wood block already placed.
                if (stub > 1) {
                    TreeKit.line(level, setter, random, config, start, clamp(origin, stubEnd), branchBlock);
                }
                // No foliage attachment is added for dead limbs.
                continue;
            }

            int len = this.limbs.length().sample(random);
            // The configured rise varies by ±25% per limb.
            double rise = this.limbs.rise() * (0.75 + random.nextDouble() * 0.5);
            // For example, len 6 with logFraction 0.5 gives logLen 3: trunk wood runs three blocks
            // out, and branch blocks continue to six.
            int logLen = Math.max(1, Math.round(len * this.limbs.logFraction()));
            BlockPos toLog = BlockPos.containing(px + dx * (startR + logLen),
                    origin.getY() + levelStep + rise * logLen, pz + dz * (startR + logLen));
            BlockPos tip = BlockPos.containing(px + dx * (startR + len),
                    origin.getY() + levelStep + rise * len, pz + dz * (startR + len));
            toLog = clamp(origin, toLog);
            tip = clamp(origin, tip);
            // The branch part starts where the log part actually ended, so the two segments join.
            BlockPos end = TreeKit.line(level, setter, random, config, start, toLog, config.trunkProvider);
            if (len > logLen) {
                end = TreeKit.line(level, setter, random, config, end, tip, branchBlock);
            }
            // Leaves go one block above the limb's end at full radius. A second, smaller cluster
            // sits over the log/branch joint when the branch part is at least 3 blocks long.
            crowns.add(new FoliagePlacer.FoliageAttachment(end.above(), 0, false));
            if (len - logLen >= 3) {
                crowns.add(new FoliagePlacer.FoliageAttachment(toLog.above(), -1, false));
            }

            // Twigs: small kinks reaching sideways/up from the limb.
            int twigs = this.limbs.twigs().sample(random);
            // Limbs of 2 or fewer blocks get no twigs.
            for (int t = 0; t < twigs && len > 2; t++) {
                // Each twig sprouts between 45% and 80% of the way along the limb.
                double at = 0.45 + random.nextDouble() * 0.35;
                BlockPos twigStart = BlockPos.containing(px + dx * (startR + len * at),
                        origin.getY() + levelStep + rise * len * at,
                        pz + dz * (startR + len * at));
                // The twig turns 0.7–1.2 rad to a random side of the limb's heading. It runs 2–3
                // blocks and ends 1–2 blocks higher.
                double spread = (random.nextBoolean() ? 1 : -1) * (0.7 + random.nextDouble() * 0.5);
                double tx = Math.cos(a + spread);
                double tz = Math.sin(a + spread);
                int tlen = 2 + random.nextInt(2);
                BlockPos twigEnd = clamp(origin, BlockPos.containing(twigStart.getX() + 0.5 + tx * tlen,
                        twigStart.getY() + 1 + random.nextInt(2),
                        twigStart.getZ() + 0.5 + tz * tlen));
                BlockPos twigTip = TreeKit.line(level, setter, random, config, twigStart, twigEnd, branchBlock);
                crowns.add(new FoliagePlacer.FoliageAttachment(twigTip.above(), -1, false));
            }
        }

        // Top: one crown if there is any life left, a stub nub if dead.
        BlockPos top = origin.offset(cx[trunkHeight - 1], trunkHeight, cz[trunkHeight - 1]);
        // top is the position directly above the highest trunk layer, including its lean offset.
        if (this.dead) {
            // Half the time, one branch block is put at a random cell of the trunk's top.
            if (random.nextBoolean()) {
                // A single jagged top shard.
                TreeKit.place(level, setter, random, config, top.offset(random.nextInt(this.width), 0, random.nextInt(this.width)),
                        branchBlock, Direction.Axis.Y);
            }
        } else if (this.crownTop) {
            // The last argument marks a two-wide trunk, so the top crown is centred over all four
            // columns.
            crowns.add(new FoliagePlacer.FoliageAttachment(top, 0, this.width == 2));
        }
        return crowns;
    }

    /**
     * Pulls the horizontal offset of a position from the origin back within
     * TreeKit's reach, keeping its height.
     */
    private static BlockPos clamp(BlockPos origin, BlockPos p) {
        // Only x and z are clamped. y is kept, so the rise already computed for limbs and twigs
        // survives.
        return new BlockPos(origin.getX() + TreeKit.clampReach(p.getX() - origin.getX()), p.getY(),
                origin.getZ() + TreeKit.clampReach(p.getZ() - origin.getZ()));
    }
}
