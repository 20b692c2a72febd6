package com.weltatix.primitivecraft.world.r10.wetlands;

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
 * Data-driven trunk placer. It builds a vertical trunk (optionally a fat
 * 2x2) with optional root flares, and either bare dead branch stubs or
 * living limbs, with a crown on top of living trunks (a 2x2 crown when
 * {@code width} is 2).
 */
public class WetlandsCrownTrunkPlacer extends TrunkPlacer {

    /** Surface roots that fan out from the trunk base. */
    public record Flares(IntProvider count, IntProvider length, int height, Optional<BlockStateProvider> provider) {
        public static final Codec<Flares> CODEC = RecordCodecBuilder.create(i -> i.group(
            IntProviders.codec(0, 12).fieldOf("count").forGetter(Flares::count),
            IntProviders.codec(1, 6).fieldOf("length").forGetter(Flares::length),
            // How high above the ground the root runs start before sloping down to the ground.
            Codec.intRange(1, 6).optionalFieldOf("height", 3).forGetter(Flares::height),
            BlockStateProvider.CODEC.optionalFieldOf("provider").forGetter(Flares::provider)
        ).apply(i, Flares::new));
    }

    /** Living branches climbing and spreading in the upper trunk. */
    public record Limbs(IntProvider count, float start, IntProvider length, float rise, float logFraction) {
        public static final Codec<Limbs> CODEC = RecordCodecBuilder.create(i -> i.group(
            IntProviders.codec(0, 12).fieldOf("count").forGetter(Limbs::count),
            Codec.floatRange(0.0f, 1.0f).optionalFieldOf("start", 0.6f).forGetter(Limbs::start),
            IntProviders.codec(1, 10).fieldOf("length").forGetter(Limbs::length),
            Codec.floatRange(0.0f, 3.0f).optionalFieldOf("rise", 0.3f).forGetter(Limbs::rise),
            Codec.floatRange(0.0f, 1.0f).optionalFieldOf("log_fraction", 0.5f).forGetter(Limbs::logFraction)
        ).apply(i, Limbs::new));
    }

    /**
     * limbs is required, while flares, width, branch_provider and dead are optional. The default
     * width is 1, and branch_provider falls back to the tree's trunk provider.
     */
    public static final MapCodec<WetlandsCrownTrunkPlacer> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        Codec.intRange(0, 32).fieldOf("base_height").forGetter(p -> p.baseHeight),
        Codec.intRange(0, 24).fieldOf("height_rand_a").forGetter(p -> p.heightRandA),
        Codec.intRange(0, 24).fieldOf("height_rand_b").forGetter(p -> p.heightRandB),
        Codec.intRange(1, 2).optionalFieldOf("width", 1).forGetter(p -> p.width),
        Flares.CODEC.optionalFieldOf("flares").forGetter(p -> p.flares),
        Limbs.CODEC.fieldOf("limbs").forGetter(p -> p.limbs),
        BlockStateProvider.CODEC.optionalFieldOf("branch_provider").forGetter(p -> p.branchProvider),
        Codec.BOOL.optionalFieldOf("dead", false).forGetter(p -> p.dead)
    ).apply(i, WetlandsCrownTrunkPlacer::new));

    private final int width;
    private final Optional<Flares> flares;
    private final Limbs limbs;
    private final Optional<BlockStateProvider> branchProvider;
    private final boolean dead;

    public WetlandsCrownTrunkPlacer(int baseHeight, int heightRandA, int heightRandB, int width,
                                    Optional<Flares> flares, Limbs limbs,
                                    Optional<BlockStateProvider> branchProvider, boolean dead) {
        super(baseHeight, heightRandA, heightRandB);
        this.width = width;
        this.flares = flares;
        this.limbs = limbs;
        this.branchProvider = branchProvider;
        this.dead = dead;
    }

    @Override
    protected TrunkPlacerType<?> type() {
        return ModR10Wetlands.CROWN.get();
    }

    @Override
    public List<FoliagePlacer.FoliageAttachment> placeTrunk(WorldGenLevel level, BiConsumer<BlockPos, BlockState> setter,
                                                            RandomSource random, int treeHeight, BlockPos origin,
                                                            TreeConfiguration config) {
        List<FoliagePlacer.FoliageAttachment> crowns = new ArrayList<>();
        // Dead trunks are cut to 55%-85% of the sampled height, never below 3. For example,
        // treeHeight 10 and nextFloat 0.5 give round(10 * 0.7) = 7.
        int height = dead ? Math.max(3, Math.round(treeHeight * (0.55f + random.nextFloat() * 0.3f))) : treeHeight;
        BlockStateProvider branch = branchProvider.orElse(config.trunkProvider);

        // Vertical trunk, one column per cell of the width x width base.
        for (int cx = 0; cx < width; cx++) {
            for (int cz = 0; cz < width; cz++) {
                placeBelowTrunkBlock(level, setter, random, origin.offset(cx, -1, cz), config);
                for (int y = 0; y < height; y++) {
                    placeLog(level, setter, random, origin.offset(cx, y, cz), config);
                }
            }
        }
        // centerX is the centre of the base measured from the origin corner: 0.5 for width 1 and
        // 1.0 for width 2. It is used for both X and Z.
        double centerX = width / 2.0;

        // Surface root flare: roots that start up on the trunk and run outward and down to the ground.
        flares.ifPresent(f -> {
            int count = f.count().sample(random);
            double twist = random.nextDouble() * Math.PI * 2.0;
            BlockStateProvider provider = f.provider().orElse(config.trunkProvider);
            for (int i = 0; i < count; i++) {
                // Roots are spaced evenly around a random twist with up to ±0.3 rad of jitter. The
                // max(1, count) avoids dividing by zero, though the loop doesn't run when count is
                // 0.
                double angle = twist + i * Math.PI * 2.0 / Math.max(1, count)
                    + (random.nextDouble() - 0.5) * 0.6;
                double dx = Math.cos(angle);
                double dz = Math.sin(angle);
                // Runs start half a block outside the trunk's footprint, so they begin beside the
                // trunk rather than inside it.
                double startRadius = centerX + 0.5;
                int reach = f.length().sample(random);
                // The run starts up the trunk (jittered by a block) and ends one block below the base.
                BlockPos rise = BlockPos.containing(
                    origin.getX() + centerX + dx * startRadius,
                    origin.getY() + f.height() - random.nextInt(2),
                    origin.getZ() + centerX + dz * startRadius);
                BlockPos end = BlockPos.containing(
                    origin.getX() + centerX + dx * (startRadius + reach), origin.getY() - 1,
                    origin.getZ() + centerX + dz * (startRadius + reach));
                // TreeKit.line returns the last position it placed, and that position is used as
                // the root tip.
                BlockPos tip = TreeKit.line(level, setter, random, config, rise, end, provider);
                // Extend the root tip downward into free space, up to four blocks.
                for (int fall = 1; fall <= 4; fall++) {
                    BlockPos below = tip.below(fall);
                    // Dropping stops at the first position that isn't a valid tree position, so
                    // roots only fill open space below the tip.
                    if (!TreeFeature.validTreePos(level, below)) {
                        break;
                    }
                    TreeKit.place(level, setter, random, config, below, provider, Direction.Axis.Y);
                }
            }
        });

        // Limbs — living limbs climb and spread; dead stubs stay short and bare.
        int limbCount = limbs.count().sample(random);
        double limbTwist = random.nextDouble() * Math.PI * 2.0;
        // firstLimb is never below 2, and lastLimb is never below firstLimb, so the climb range is
        // never inverted.
        int firstLimb = Math.max(2, Math.round(height * limbs.start()));
        int lastLimb = Math.max(firstLimb, height - 2);
        for (int i = 0; i < limbCount; i++) {
            // 2.39996 radians is the golden angle, so successive limbs fan around the trunk
            // without lining up. The ±0.25 jitter breaks up the pattern.
            double angle = limbTwist + i * 2.39996 + (random.nextDouble() - 0.5) * 0.5;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            // Limbs are spread evenly from firstLimb to lastLimb. For example, height 10 and start
            // 0.6 give firstLimb 6 and lastLimb 8, so three limbs sit at 6, 7 and 8. A single limb
            // goes to lastLimb.
            int climb = limbCount <= 1 ? lastLimb
                : (int) (firstLimb + Math.round((lastLimb - firstLimb) * ((float) i / (limbCount - 1))));
            // This keeps the limb base inside the trunk even when firstLimb (at least 2) is higher
            // than a short trunk.
            climb = Math.max(1, Math.min(height - 1, climb));
            double limbStartX = origin.getX() + centerX;
            double limbStartZ = origin.getZ() + centerX;
            double limbRadius = centerX + 0.5;
            BlockPos from = BlockPos.containing(
                limbStartX + dx * limbRadius, origin.getY() + climb, limbStartZ + dz * limbRadius);

            if (dead) {
                // A bare stub, with an optional broken-off twig.
                int stub = 1 + random.nextInt(3);
                // A line from a position to itself places the single stub block next to the trunk.
                TreeKit.line(level, setter, random, config, from, from, config.trunkProvider);
                // A stub length of 1 gives just that block. Lengths 2 and 3 add a twig rising 0.6
                // per block outward.
                if (stub > 1) {
                    BlockPos tip = clamp(origin, BlockPos.containing(
                        limbStartX + dx * (limbRadius + stub), origin.getY() + climb + 0.6 * stub,
                        limbStartZ + dz * (limbRadius + stub)));
                    TreeKit.line(level, setter, random, config, from, tip, branch);
                }
            } else {
                int totalLength = limbs.length().sample(random);
                // Limbs near the top of the trunk are shortened.
                if (climb > lastLimb - 2 && totalLength > 3) {
                    totalLength -= 1 + random.nextInt(2);
                }
                // Each limb gets its own rise so the limbs don't all climb at one slope.
                double limbRise = limbs.rise() * (0.7 + random.nextDouble() * 0.6);
                // A log arm out to the elbow, then a branch run on to the tip.
                int wood = Math.max(1, Math.round(totalLength * limbs.logFraction()));
                BlockPos elbow = clamp(origin, BlockPos.containing(
                    limbStartX + dx * (limbRadius + wood), origin.getY() + climb + limbRise * wood,
                    limbStartZ + dz * (limbRadius + wood)));
                BlockPos tip = clamp(origin, BlockPos.containing(
                    limbStartX + dx * (limbRadius + totalLength), origin.getY() + climb + limbRise * totalLength,
                    limbStartZ + dz * (limbRadius + totalLength)));
                BlockPos lastLog = TreeKit.line(level, setter, random, config, from, elbow, config.trunkProvider);
                // When the log arm already covers the whole length, no branch run is drawn and the
                // foliage attaches at the last log.
                BlockPos end = totalLength > wood
                    ? TreeKit.line(level, setter, random, config, lastLog, tip, branch) : lastLog;
                crowns.add(new FoliagePlacer.FoliageAttachment(end.above(), 0, false));
                // A long branch run gets a second, smaller crown at the elbow.
                if (totalLength - wood >= 3) crowns.add(new FoliagePlacer.FoliageAttachment(elbow.above(), -1, false));
            }
        }

        BlockPos top = origin.above(height);
        if (dead) {
            // Dead trunks sometimes end in a bare twig spur.
            if (random.nextBoolean()) {
                // On a 2x2 trunk the spur lands on one of the four top cells at random.
                BlockPos spur = top.offset(random.nextInt(width), 0, random.nextInt(width));
                TreeKit.place(level, setter, random, config, spur, branch, Direction.Axis.Y);
            }
        } else {
            // The main crown sits directly above the trunk's top log. It is marked doubleTrunk for
            // 2x2 trunks so the foliage placer can cover the wider top.
            crowns.add(new FoliagePlacer.FoliageAttachment(top, 0, width == 2));
        }
        return crowns;
    }

    /** Clamps a position's horizontal offset from the origin to TreeKit's reach. */
    private static BlockPos clamp(BlockPos origin, BlockPos p) {
        int dx = TreeKit.clampReach(p.getX() - origin.getX());
        int dz = TreeKit.clampReach(p.getZ() - origin.getZ());
        return new BlockPos(origin.getX() + dx, p.getY(), origin.getZ() + dz);
    }
}
