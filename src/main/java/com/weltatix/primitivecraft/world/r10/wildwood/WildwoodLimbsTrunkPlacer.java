/*
 * Builds the wood of one tree during world generation and returns the spots where foliage should
 * grow. placeTrunk first marks the ground under the trunk footprint. It then stacks the trunk one
 * level at a time, recording each level's sideways offset in offX/offZ so that limbs later attach
 * to the leaned column. Roots, limbs, twigs and the top follow in that order, and every step draws
 * from the same RandomSource. Limb and twig ends are clamped horizontally around the origin. For
 * dead trees no crown attachment is ever added, so the returned list is empty.
 */
package com.weltatix.primitivecraft.world.r10.wildwood;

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
 * Trunk placer with optional roots, side limbs and a lean.
 *
 * A one- or two-block wide trunk rises, optionally leaning in a random
 * direction. Limbs reach out at evenly spread, jittered angles with per-limb
 * length and rise rolls; the inner part of each limb is log, the rest uses the
 * branch provider. Small twigs can branch off a limb mid-reach. A dead variant
 * is shorter and keeps only bare stubs without crowns.
 */
public class WildwoodLimbsTrunkPlacer extends TrunkPlacer {
    /**
     * base_height (0–32) and the two height rolls go to TrunkPlacer. Width is 1 or 2 and defaults
     * to 1. Lean ranges from 0 to 0.5 and defaults to 0, which means upright. limbs is the only
     * required compound field, and crown_top defaults to true.
     */
    public static final MapCodec<WildwoodLimbsTrunkPlacer> CODEC = RecordCodecBuilder.mapCodec((builder) -> {
        return builder.group(Codec.intRange(0, 32).fieldOf("base_height").forGetter((p) -> p.baseHeight),
                Codec.intRange(0, 24).fieldOf("height_rand_a").forGetter((p) -> p.heightRandA),
                Codec.intRange(0, 24).fieldOf("height_rand_b").forGetter((p) -> p.heightRandB),
                Codec.intRange(1, 2).optionalFieldOf("width", 1).forGetter((p) -> p.width),
                Roots.CODEC.optionalFieldOf("roots").forGetter((p) -> p.roots),
                Limbs.CODEC.fieldOf("limbs").forGetter((p) -> p.limbs),
                BlockStateProvider.CODEC.optionalFieldOf("branch_provider").forGetter((p) -> p.branchProvider),
                Codec.BOOL.optionalFieldOf("dead", false).forGetter((p) -> p.dead),
                Codec.floatRange(0.0F, 0.5F).optionalFieldOf("lean", 0.0F).forGetter((p) -> p.lean),
                Codec.BOOL.optionalFieldOf("crown_top", true).forGetter((p) -> p.crownTop))
                .apply(builder, WildwoodLimbsTrunkPlacer::new);
    });

    /** Roots fanning out from the trunk down to the ground. */
    public record Roots(IntProvider count, IntProvider length, int height, Optional<BlockStateProvider> provider) {
        /**
         * count is 0–10 and length 1–6. height (1–6, default 3) is how far above the origin a root
         * starts. Without a provider, roots use the tree's trunk provider.
         */
        public static final Codec<Roots> CODEC = RecordCodecBuilder.create((builder) -> {
            return builder.group(IntProviders.codec(0, 10).fieldOf("count").forGetter(Roots::count),
                    IntProviders.codec(1, 6).fieldOf("length").forGetter(Roots::length),
                    Codec.intRange(1, 6).optionalFieldOf("height", 3).forGetter(Roots::height),
                    BlockStateProvider.CODEC.optionalFieldOf("provider").forGetter(Roots::provider))
                    .apply(builder, Roots::new);
        });
    }

    /** Side limbs reaching from the trunk, each tipped with its own crown attachment. */
    public record Limbs(IntProvider count, float start, IntProvider length, float rise, float logFraction, IntProvider twigs) {
        /**
         * start is the fraction of trunk height at which the lowest limb sits. rise is the number
         * of blocks climbed per block of reach. log_fraction is the share of the limb's length
         * placed as log. twigs (0–4) is rolled separately for each limb.
         */
        public static final Codec<Limbs> CODEC = RecordCodecBuilder.create((builder) -> {
            return builder.group(IntProviders.codec(0, 10).fieldOf("count").forGetter(Limbs::count),
                    Codec.floatRange(0.0F, 1.0F).optionalFieldOf("start", 0.5F).forGetter(Limbs::start),
                    IntProviders.codec(1, 10).fieldOf("length").forGetter(Limbs::length),
                    Codec.floatRange(0.0F, 3.0F).optionalFieldOf("rise", 0.6F).forGetter(Limbs::rise),
                    Codec.floatRange(0.0F, 1.0F).optionalFieldOf("log_fraction", 0.5F).forGetter(Limbs::logFraction),
                    IntProviders.codec(0, 4).optionalFieldOf("twigs", ConstantInt.of(0)).forGetter(Limbs::twigs))
                    .apply(builder, Limbs::new);
        });
    }

    /**
     * Side length of the square trunk footprint. Only width 1 leans, and width 2 sets the summit
     * attachment's double-trunk flag.
     */
    private final int width;
    private final Optional<Roots> roots;
    private final Limbs limbs;
    private final Optional<BlockStateProvider> branchProvider;
    private final boolean dead;
    private final float lean;
    private final boolean crownTop;

    public WildwoodLimbsTrunkPlacer(int baseHeight, int heightRandA, int heightRandB, int width, Optional<Roots> roots,
            Limbs limbs, Optional<BlockStateProvider> branchProvider, boolean dead, float lean, boolean crownTop) {
        super(baseHeight, heightRandA, heightRandB);
        this.width = width;
        this.roots = roots;
        this.limbs = limbs;
        this.branchProvider = branchProvider;
        this.dead = dead;
        this.lean = lean;
        this.crownTop = crownTop;
    }

    protected TrunkPlacerType<?> type() {
        return ModR10Wildwood.LIMBS.get();
    }

    @Override
    public List<FoliagePlacer.FoliageAttachment> placeTrunk(WorldGenLevel level, BiConsumer<BlockPos, BlockState> blocks,
            RandomSource random, int height, BlockPos origin, TreeConfiguration config) {
        List<FoliagePlacer.FoliageAttachment> crowns = new ArrayList<>();
        // A dead trunk is 60–90% of the rolled height and never below 3. For example, height 10
        // with a roll of 0.5 gives round(10 × 0.75) = 8.
        int trunkHeight = this.dead ? Math.max(3, Math.round(height * (0.6F + random.nextFloat() * 0.3F))) : height;
        // Limb ends, twigs and dead stubs use this provider, which falls back to the trunk
        // provider.
        BlockStateProvider branch = this.branchProvider.orElse(config.trunkProvider);

        // Every footprint column gets the block below the trunk handled, one level under the
        // origin.
        for (int dx = 0; dx < this.width; ++dx) {
            for (int dz = 0; dz < this.width; ++dz) {
                this.placeBelowTrunkBlock(level, blocks, random, origin.offset(dx, -1, dz), config);
            }
        }

        // sx/sz accumulate the fractional drift. The arrays have one spare slot so that index
        // trunkHeight can be filled after the loop.
        double leanAngle = random.nextDouble() * Math.PI * 2.0;
        double sx = 0.0;
        double sz = 0.0;
        int[] offX = new int[trunkHeight + 1];
        int[] offZ = new int[trunkHeight + 1];
        for (int y = 0; y < trunkHeight; ++y) {
            // Drift is rounded per level. With lean 0.5 along +X, sx reaches 0.5 and rounds to 1,
            // so the trunk shifts one column on the following level.
            int px = (int) Math.round(sx);
            int pz = (int) Math.round(sz);
            if (y > 0 && (px != offX[y - 1] || pz != offZ[y - 1])) {
                // a step sideways also fills the previous column at this level so the trunk stays connected
                this.placeLog(level, blocks, random, origin.offset(offX[y - 1], y, offZ[y - 1]), config);
            }
            offX[y] = px;
            offZ[y] = pz;
            for (int dx = 0; dx < this.width; ++dx) {
                for (int dz = 0; dz < this.width; ++dz) {
                    this.placeLog(level, blocks, random, origin.offset(px + dx, y, pz + dz), config);
                }
            }
            // the lean starts a third of the way up and stops once the offset reaches a radius of 3
            if (this.lean > 0.0F && this.width == 1 && y >= trunkHeight / 3 && sx * sx + sz * sz < 9.0) {
                sx += Math.cos(leanAngle) * this.lean;
                sz += Math.sin(leanAngle) * this.lean;
            }
        }
        // The top level's offset is copied into the spare slot. topX/topZ place the summit above
        // the last log placed.
        offX[trunkHeight] = offX[trunkHeight - 1];
        offZ[trunkHeight] = offZ[trunkHeight - 1];
        int topX = offX[trunkHeight - 1];
        int topZ = offZ[trunkHeight - 1];
        // Horizontal distance from the origin corner to the trunk's centre: 0.5 for width 1 and
        // 1.0 for width 2.
        double half = this.width / 2.0;

        this.roots.ifPresent((r) -> {
            int count = r.count().sample(random);
            double base = random.nextDouble() * Math.PI * 2.0;
            BlockStateProvider rootProvider = r.provider().orElse(config.trunkProvider);
            for (int i = 0; i < count; ++i) {
                // Roots are spread evenly around a random starting angle, each jittered by up to
                // ±0.35 rad. With count 4 they sit about 90° apart. The max guard keeps a count of
                // 0 from dividing by zero.
                double angle = base + i * Math.PI * 2.0 / Math.max(1, count) + (random.nextDouble() - 0.5) * 0.7;
                double ux = Math.cos(angle);
                double uz = Math.sin(angle);
                int length = r.length().sample(random);
                // the roots leave the side of the trunk and slope down to just below its base
                double flare = half + 0.5;
                // Each root starts one block past the trunk's edge, at the root height minus 0 or
                // 1. It ends its rolled length further out, one block below the origin's level.
                BlockPos start = BlockPos.containing(origin.getX() + half + ux * flare,
                        origin.getY() + r.height() - random.nextInt(2),
                        origin.getZ() + half + uz * flare);
                BlockPos end = BlockPos.containing(origin.getX() + half + ux * (flare + length), origin.getY() - 1,
                        origin.getZ() + half + uz * (flare + length));
                // The drop below starts from whatever position TreeKit.line returns. Each extra
                // block needs validTreePos to hold, and the first failure ends the drop.
                BlockPos ground = TreeKit.line(level, blocks, random, config, start, end, rootProvider);
                // extend the root tip down by up to three blocks while there is room
                for (int drop = 1; drop <= 3; ++drop) {
                    if (!TreeFeature.validTreePos(level, ground.below(drop))) {
                        break;
                    }
                    TreeKit.place(level, blocks, random, config, ground.below(drop), rootProvider, Direction.Axis.Y);
                }
            }
        });

        int limbCount = this.limbs.count().sample(random);
        double base = random.nextDouble() * Math.PI * 2.0;
        // The lowest limb sits at least 2 up. The highest sits 2 below the top but never below the
        // lowest. With trunkHeight 12 and start 0.5, limbs range from 6 to 10.
        int lowest = Math.max(2, Math.round(trunkHeight * this.limbs.start()));
        int highest = Math.max(lowest, trunkHeight - 2);
        for (int i = 0; i < limbCount; ++i) {
            // Limb jitter is wider than root jitter, at up to ±0.45 rad.
            double angle = base + i * Math.PI * 2.0 / Math.max(1, limbCount) + (random.nextDouble() - 0.5) * 0.9;
            double ux = Math.cos(angle);
            double uz = Math.sin(angle);
            // spread the limbs evenly from the lowest to the highest attachment height
            int y;
            if (limbCount <= 1) {
                y = highest;
            } else {
                // t runs from 0 to 1 across the limbs. Three limbs between 6 and 10 land at 6, 8
                // and 10, each lowered by 0 or 1.
                float t = (float) i / (limbCount - 1);
                y = lowest + Math.round((highest - lowest) * t) - random.nextInt(2);
            }
            // Keeping y between 1 and trunkHeight − 1 keeps the offX/offZ lookups inside the
            // recorded trunk levels.
            y = Math.max(1, Math.min(trunkHeight - 1, y));
            // The limb's centre follows the trunk's offset at that level, so a leaned trunk
            // carries its limbs along.
            double cx = origin.getX() + offX[y] + half;
            double cz = origin.getZ() + offZ[y] + half;
            double startR = half + 0.5;
            BlockPos attach = BlockPos.containing(cx + ux * startR, origin.getY() + y, cz + uz * startR);

            if (this.dead) {
                // dead limbs stay short bare stubs
                int stub = 1 + random.nextInt(4);
                double rise = 0.5 + random.nextDouble() * 0.6;
                BlockPos cap = BlockPos.containing(cx + ux * (startR + stub), origin.getY() + y + rise * stub,
                        cz + uz * (startR + stub));
                TreeKit.line(level, blocks, random, config, attach, attach, config.trunkProvider);
                if (stub > 1) {
                    TreeKit.line(level, blocks, random, config, attach, clamp(origin, cap), branch);
                }
                continue;
            }

            int length = this.limbs.length().sample(random);
            // The configured rise is scaled by 0.75–1.25 for each limb.
            double risePerBlock = this.limbs.rise() * (0.75 + random.nextDouble() * 0.5);
            // the inner part of the limb is log up to the elbow, the rest uses the branch provider
            int logLength = Math.max(1, Math.round(length * this.limbs.logFraction()));
            BlockPos elbow = BlockPos.containing(cx + ux * (startR + logLength),
                    origin.getY() + y + risePerBlock * logLength, cz + uz * (startR + logLength));
            BlockPos tip = BlockPos.containing(cx + ux * (startR + length), origin.getY() + y + risePerBlock * length,
                    cz + uz * (startR + length));
            elbow = clamp(origin, elbow);
            tip = clamp(origin, tip);

            // The branch segment continues from the position returned for the log segment. The
            // main crown goes one block above wherever the limb ends.
            BlockPos logEnd = TreeKit.line(level, blocks, random, config, attach, elbow, config.trunkProvider);
            if (length > logLength) {
                logEnd = TreeKit.line(level, blocks, random, config, logEnd, tip, branch);
            }
            crowns.add(new FoliagePlacer.FoliageAttachment(logEnd.above(), 0, false));
            // A smaller crown (radius offset −1) is added at the elbow only when the branch part
            // is at least 3 blocks long.
            if (length - logLength >= 3) {
                crowns.add(new FoliagePlacer.FoliageAttachment(elbow.above(), -1, false));
            }

            int twigs = this.limbs.twigs().sample(random);
            // Twigs grow only on limbs longer than 2. Each starts 45–80% of the way along, turns
            // 0.7–1.2 rad to a random side, reaches 2–3 blocks, climbs 1–2, and gets a small crown
            // at its tip.
            for (int t = 0; t < twigs && length > 2; ++t) {
                double along = 0.45 + random.nextDouble() * 0.35;
                BlockPos twigStart = BlockPos.containing(cx + ux * (startR + length * along),
                        origin.getY() + y + risePerBlock * length * along, cz + uz * (startR + length * along));
                double spread = (random.nextBoolean() ? 1 : -1) * (0.7 + random.nextDouble() * 0.5);
                double tx = Math.cos(angle + spread);
                double tz = Math.sin(angle + spread);
                int twigLength = 2 + random.nextInt(2);
                BlockPos twigEnd = BlockPos.containing(twigStart.getX() + 0.5 + tx * twigLength, twigStart.getY() + 1 + random.nextInt(2),
                        twigStart.getZ() + 0.5 + tz * twigLength);
                twigEnd = clamp(origin, twigEnd);
                BlockPos twigTip = TreeKit.line(level, blocks, random, config, twigStart, twigEnd, branch);
                crowns.add(new FoliagePlacer.FoliageAttachment(twigTip.above(), -1, false));
            }
        }

        // For a dead tree there is a 50% chance of one upright branch block on a random footprint
        // column of the summit.
        BlockPos summit = origin.offset(topX, trunkHeight, topZ);
        // live tops get a crown; dead tops may keep a stub of wood
        if (this.dead) {
            if (random.nextBoolean()) {
                TreeKit.place(level, blocks, random, config,
                        summit.offset(random.nextInt(this.width), 0, random.nextInt(this.width)), branch, Direction.Axis.Y);
            }
        } else if (this.crownTop) {
            // The summit crown sits directly above the top log and is flagged as double-trunk when
            // width is 2.
            crowns.add(new FoliagePlacer.FoliageAttachment(summit, 0, this.width == 2));
        }
        return crowns;
    }

    /** Clamps a position's horizontal offset from the origin to the reach allowed by {@link TreeKit#clampReach}. */
    private static BlockPos clamp(BlockPos origin, BlockPos pos) {
        // The vertical position is kept, and only the X and Z offsets from the origin pass through
        // clampReach.
        int dx = TreeKit.clampReach(pos.getX() - origin.getX());
        int dz = TreeKit.clampReach(pos.getZ() - origin.getZ());
        return new BlockPos(origin.getX() + dx, pos.getY(), origin.getZ() + dz);
    }
}
