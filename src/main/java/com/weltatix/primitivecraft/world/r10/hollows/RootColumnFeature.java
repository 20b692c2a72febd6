package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A root column hung from a cave ceiling: several twisting strands that flare wide at the top and,
 * where they reach the floor, at the foot. When the floor is too far off (or sometimes by chance)
 * the column hangs short, pinches toward its tip and drops hanging strands instead.
 *
 * <p>Standing columns get foxfire around the foot and, when long enough, sometimes
 * {@link BracketFungusFeature bracket fungi}.
 */
public class RootColumnFeature extends Feature<NoneFeatureConfiguration> {
    /** Smallest floor gap a standing column needs. */
    public static final int MIN_GAP = 7;
    /** Deepest gap scanned; beyond it the column hangs. */
    public static final int MAX_GAP = 44;

    public RootColumnFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!HollowsConfig.enabled("rootColumns")) return false;
        long start = System.nanoTime();
        boolean built = build(context.level(), context.random(), context.origin());
        HollowsGen.time("root_column_attempt", start);
        return built;
    }

    public static boolean build(WorldGenLevel level, RandomSource random, BlockPos top) {
        // The origin must be open with a solid block above it, so the column always starts under a
        // ceiling.
        if (!HollowsGen.open(level, top) || !HollowsGen.solid(level, top.above())) return false;
        // gap to the floor; none found within MAX_GAP means the column hangs
        int gap = HollowsGen.gapBelow(level, top, MAX_GAP);
        // A negative gap means no floor was found within MAX_GAP.
        boolean hanging = gap < 0 || gap > MAX_GAP;
        if (!hanging && gap < MIN_GAP) return false;
        // For a standing column, probe the ring at half the gap, for example 10 blocks down when
        // the gap is 20. A hanging column probes 6 blocks down.
        int mid = hanging ? 6 : gap / 2;
        int roomy = 0;
        // The eight points sit 45 degrees apart at radius 3 around the column axis.
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            if (HollowsGen.open(level, top.offset((int) Math.round(Math.cos(a) * 3),
                    -mid, (int) Math.round(Math.sin(a) * 3)))) roomy++;
        }
        if (roomy < 6) return false; // most of the ring at mid height must be open

        // tall gaps sometimes get a hanging column anyway
        if (!hanging && gap >= 14 && random.nextInt(4) == 0) hanging = true;
        // A chance-made hanging column always has gap >= 14, so gap - 4 is at least 10. Its length
        // is min(gap - 4, 8..19), which leaves at least 4 blocks of air below the tip. With no
        // floor found, the cap is 20.
        int length = hanging
                ? Math.min(gap < 0 ? 20 : gap - 4, 8 + random.nextInt(12)) : gap;
        if (length < 5) return false;

        int strands = 3 + random.nextInt(3);
        // Columns over 20 blocks long get an extra 0.6 of waist radius.
        float waist = 1.1f + random.nextFloat() * 0.9f + (length > 20 ? 0.6f : 0.0f);
        float topFlare = 2.5f + random.nextFloat() * 2.0f;
        // negative footFlare = pinch: a hanging column narrows toward its tip
        float footFlare = hanging ? -waist + 0.4f : 1.8f + random.nextFloat() * 1.6f;
        float twist = (0.14f + random.nextFloat() * 0.14f) * (random.nextBoolean() ? 1 : -1);
        float phase0 = random.nextFloat() * (float) (Math.PI * 2);
        boolean thick = length >= 16;
        int cx = top.getX(), cz = top.getZ();

        for (int s = 0; s < strands; s++) {
            float phase = phase0 + s * (float) (Math.PI * 2) / strands + (random.nextFloat() - 0.5f) * 0.5f;
            // Integer.MIN_VALUE marks that there is no previous layer yet, so the first layer
            // draws no connecting line.
            int px = Integer.MIN_VALUE, pz = 0, lastX = cx, lastZ = cz, lastY = top.getY();
            for (int k = 0; k < length; k++) {
                int y = top.getY() - k;
                // t runs from 0 at the ceiling to 1 at the last layer. The length <= 1 guard
                // avoids dividing by zero.
                float t = length <= 1 ? 0 : k / (float) (length - 1);
                // The top flare fades out over the first 24% of the length and the foot flare
                // grows over the last 24%. With waist 1.5 and topFlare 3, r is 4.5 at t = 0, 1.5
                // through the middle, and waist + footFlare at t = 1.
                float r = waist + topFlare * sq(Math.max(0, 1 - t / 0.24f))
                        + footFlare * sq(Math.max(0, (t - 0.76f) / 0.24f));
                // A negative radius would put the strand on the opposite side of the axis, so it
                // is clamped to 0.
                r = Math.max(0, r);
                float a = phase + twist * k;
                int x = cx + Math.round(Mth.cos(a) * r), z = cz + Math.round(Mth.sin(a) * r);
                // Fills the step from the previous layer's point at the previous layer's height
                // (see line), so consecutive layers stay connected.
                if (px != Integer.MIN_VALUE) line(level, px, pz, x, z, y);
                if (HollowsGen.putRoot(level, new BlockPos(x, y, z), Direction.Axis.Y)
                        || !HollowsGen.open(level, new BlockPos(x, y, z))) {
                    // The tip is the lowest layer where a root was placed or the spot was already
                    // filled. Floor spread or hanging strands start from here.
                    lastX = x; lastZ = z; lastY = y; // the tip: a block already there counts too
                }
                // Columns of 16 or more blocks are doubled toward the axis over their middle 70%,
                // one block inward on each axis.
                if (thick && t > 0.15f && t < 0.85f) {
                    int ix = x + Integer.signum(cx - x), iz = z + Integer.signum(cz - z);
                    HollowsGen.putRoot(level, new BlockPos(ix, y, iz), Direction.Axis.Y);
                }
                if (random.nextInt(9) == 0)
                    HollowsGen.polypore(level, new BlockPos(x, y, z), Direction.Plane.HORIZONTAL.getRandomDirection(random));
                px = x; pz = z;
            }
            // The angle of the strand's last layer, used so the floor run continues the strand's
            // direction.
            float out = phase + twist * (length - 1);
            if (hanging) {
                HollowsGen.hangStrand(level, new BlockPos(lastX, lastY - 1, lastZ), 3 + random.nextInt(6));
            } else {
                spreadOnFloor(level, random, new BlockPos(lastX, lastY, lastZ), out);
            }
            // Ceiling runs start just past the widest top radius (waist + topFlare) along the
            // strand's own phase.
            spreadOnCeiling(level, random, top, phase, waist + topFlare);
        }

        if (!hanging) {
            // foxfire around the foot; longer columns sometimes get bracket fungi
            BlockPos foot = top.below(gap - 1);
            // The bound is redrawn on every pass, so the count is not a fixed 4..8.
            for (int i = 0; i < 4 + random.nextInt(5); i++) {
                HollowsGen.foxfire(level, HollowsGen.floorNear(level,
                        foot.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4), 3));
            }
            // Bracket fungi go near mid-length, with a radius 4 beyond the rounded waist so they
            // sit outside the strands.
            if (length >= 10 && random.nextInt(3) == 0 && HollowsConfig.enabled("bracketFungi"))
                BracketFungusFeature.onColumn(level, random, top.below(length / 2 + random.nextInt(3)),
                        Math.round(waist) + 4);
        }
        return true;
    }

    private static float sq(float v) {
        return v * v;
    }

    /** Chain the segments between two ring points so a strand never steps wider than a block. */
    private static void line(WorldGenLevel level, int x0, int z0, int x1, int z1, int y) {
        // Moves one block at a time along the axis with the larger remaining distance. Each step
        // places a root at y + 1, the height of the layer above.
        int x = x0, z = z0;
        while (x != x1 || z != z1) {
            int ex = Math.abs(x1 - x), ez = Math.abs(z1 - z);
            if (ex >= ez) x += Integer.signum(x1 - x);
            else z += Integer.signum(z1 - z);
            HollowsGen.putRoot(level, new BlockPos(x, y + 1, z), Direction.Axis.Y);
        }
    }

    /** Run the strand a few blocks along the floor and root the ground under its end. */
    private static void spreadOnFloor(WorldGenLevel level, RandomSource random, BlockPos from, float angle) {
        // Runs 1 to 4 steps and stops at the first step with no floor within 2 or where the root
        // is not placed. The ground is rooted under the last step that succeeded, or under the tip
        // itself if none did.
        int n = 1 + random.nextInt(4);
        float ax = Mth.cos(angle), az = Mth.sin(angle);
        // The placed roots lie along whichever horizontal axis is closer to the run's direction.
        Direction.Axis axis = Math.abs(ax) >= Math.abs(az) ? Direction.Axis.X : Direction.Axis.Z;
        BlockPos last = from;
        for (int i = 1; i <= n; i++) {
            BlockPos at = HollowsGen.floorNear(level,
                    new BlockPos(from.getX() + Math.round(ax * i), from.getY(), from.getZ() + Math.round(az * i)), 2);
            if (at == null || !HollowsGen.putRoot(level, at, axis)) break;
            last = at;
        }
        BlockPos ground = last.below();
        // Flag 18 is 2 | 16: clients are updated, but neighbour shape updates are skipped. Great
        // roots are left as they are.
        if (HollowsGen.solid(level, ground) && !level.getBlockState(ground).is((Block) ModFlora.GREAT_ROOT.get()))
            level.setBlock(ground, HollowsGen.root(Direction.Axis.Y), 18);
    }

    /** Run the strand out across the ceiling, now and then dropping a hanging strand. */
    private static void spreadOnCeiling(WorldGenLevel level, RandomSource random, BlockPos top, float angle,
                                        float start) {
        float ax = Mth.cos(angle), az = Mth.sin(angle);
        Direction.Axis axis = Math.abs(ax) >= Math.abs(az) ? Direction.Axis.X : Direction.Axis.Z;
        int reach = 3 + random.nextInt(6);
        // y follows each found ceiling block, so the run tracks a sloping ceiling rather than the
        // column's top height.
        int y = top.getY();
        for (int i = 0; i < reach; i++) {
            float d = start + i;
            BlockPos at = HollowsGen.ceilingNear(level, new BlockPos(top.getX() + Math.round(ax * d),
                    y, top.getZ() + Math.round(az * d)), 2);
            // The run ends at the first point with no ceiling within 2 blocks.
            if (at == null) break;
            HollowsGen.putRoot(level, at, axis);
            y = at.getY();
            if (random.nextInt(3) == 0)
                HollowsGen.hangStrand(level, at.below(), 2 + random.nextInt(7));
        }
    }
}
