/*
 * Scatters petrified logs, stumps and loose blocks over dry ground. place honors the
 * PETRIFIED_FOREST flag and, if the config asks for it, a district noise threshold at the origin,
 * then calls site. site rejects wet or non-dry origins, lays two to four main pieces (the first at
 * the origin, the rest up to seven blocks off on each axis), and adds two to five loose rounds up
 * to nine blocks off. fallen, stump and round each return how many blocks they set, and every
 * write goes through takes, which refuses any cell holding fluid; site succeeds only if the total
 * is above zero.
 */
package com.weltatix.primitivecraft.world.r10.drylands;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * The petrified forest: fallen petrified logs, stumps and loose
 * pieces weathered out of dry ground. Optionally gated by the district
 * noise, so sites only appear where it reaches 0.5.
 */
public class PetrifiedSiteFeature extends Feature<PetrifiedSiteFeature.Config> {

    /** @param district whether the district field gates the site */
    public record Config(boolean district) implements FeatureConfiguration {
        /**
         * Serialized as a single boolean field named district, mapped to and from the record by
         * xmap.
         */
        public static final Codec<Config> CODEC = Codec.BOOL.fieldOf("district")
                .xmap(Config::new, Config::district).codec();
    }

    public PetrifiedSiteFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        if (!ModR10Drylands.PETRIFIED_FOREST.getAsBoolean()) return false;
        WorldGenLevel level = context.level();
        BlockPos o = context.origin();
        // With district on, the site is dropped whenever the seed's district noise at the origin
        // column is below 0.5, so 0.49 fails and 0.5 passes.
        if (context.config().district()
                && DrylandsGen.noises(level.getSeed()).district(
                        o.getX(), o.getZ()) < 0.5) return false;
        return site(level, o, context.random());
    }

    /** Full-size petrified site around {@code o} (logs up to sixteen
     *  blocks). */
    public static boolean site(WorldGenLevel level, BlockPos o,
            RandomSource random) {
        // The cap of 16 never trims anything: giant logs draw 9 to 16 and ordinary logs 4 to 9.
        return site(level, o, random, 16);
    }

    /**
     * Places a petrified site around {@code o}; {@code maxLogLength} caps
     * the fallen logs. Skips wet spots and ground that isn't dry.
     */
    public static boolean site(WorldGenLevel level, BlockPos o,
            RandomSource random, int maxLogLength) {
        // Only the origin column is tested here; every piece repeats the wet check for its own
        // columns.
        if (DrylandsGen.wet(level, o.getX(), o.getZ())) return false;
        int top = DrylandsGen.ground(level, o.getX(), o.getZ());
        // The state at the ground height itself must be dry ground, not the cell above it.
        if (!DrylandsGen.dryGround(
                level.getBlockState(new BlockPos(o.getX(), top, o.getZ())))) {
            return false;
        }

        int placed = 0;
        int pieces = 2 + random.nextInt(3);
        for (int i = 0; i < pieces; i++) {
            // The first piece sits on the origin, which passed the checks above; the rest land -7
            // to +7 off on each axis and are checked by the piece methods.
            int x = o.getX() + (i == 0 ? 0 : random.nextInt(15) - 7);
            int z = o.getZ() + (i == 0 ? 0 : random.nextInt(15) - 7);
            // kind splits as 22% two-wide giant logs, 46% one-wide logs, 22% one-wide stumps and
            // 10% two-wide stumps.
            float kind = random.nextFloat();
            // A direction is drawn for every piece, stumps included, though only fallen logs use
            // it.
            Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(
                    random);
            if (kind < 0.22f) {
                // the old giants: two-block-wide trunks
                placed += fallen(level, x, z, dir,
                        Math.min(maxLogLength, 9 + random.nextInt(8)), 2,
                        random);
            } else if (kind < 0.68f) {
                placed += fallen(level, x, z, dir,
                        Math.min(maxLogLength, 4 + random.nextInt(6)), 1,
                        random);
            } else if (kind < 0.9f) {
                placed += stump(level, x, z, 1, random);
            } else {
                placed += stump(level, x, z, 2, random);
            }
        }
        // scattered single pieces around the site
        int rounds = 2 + random.nextInt(4);
        // Rounds scatter -9 to +9 from the origin, a wider square than the main pieces.
        for (int i = 0; i < rounds; i++) {
            placed += round(level, o.getX() + random.nextInt(19) - 9,
                    o.getZ() + random.nextInt(19) - 9, random);
        }
        // A site whose pieces all failed, for example on blocked or wet ground, reports false.
        return placed > 0;
    }

    private static BlockState log(Direction.Axis axis) {
        return ModR10Drylands.PETRIFIED_LOG.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, axis);
    }

    private static BlockState bark(Direction.Axis axis) {
        return ModR10Drylands.PETRIFIED_WOOD.get().defaultBlockState()
                .setValue(RotatedPillarBlock.AXIS, axis);
    }

    /**
     * With sunk set, a block may be pushed into dry ground or overworld base stone; otherwise only
     * replaceable blocks are overwritten.
     */
    private static boolean takes(WorldGenLevel level, BlockPos p,
            boolean sunk) {
        BlockState s = level.getBlockState(p);
        if (!s.getFluidState().isEmpty()) return false;  // no bark in water
        return DrylandsGen.replaceable(s) || (sunk
                && (DrylandsGen.dryGround(s)
                    || s.is(BlockTags.BASE_STONE_OVERWORLD)));
    }

    /** A fallen log along {@code dir}: seated into the terrain, stopping
     *  where the ground drops away, gets wet or buries it too long. */
    static int fallen(WorldGenLevel level, int x0, int z0, Direction dir,
            int length, int width, RandomSource random) {
        if (DrylandsGen.wet(level, x0, z0)) return 0;  // no soaking logs
        int g0 = DrylandsGen.ground(level, x0, z0);
        // A one-wide log starts at g0+1, on top of the ground block; a two-wide log starts at g0,
        // so its lower layer replaces the ground block. For example, g0=64 gives y0=65 or 64.
        int y0 = g0 + 2 - width;           // thin logs sit above, thick ones sink one
        // The log widens toward the clockwise side of dir, so a two-wide log covers the step
        // column and its side neighbour.
        Direction side = dir.getClockWise();
        Direction.Axis axis = dir.getAxis();
        int placed = 0;
        // Steps left in the current segment, 2 to 5; when it runs out a new length is drawn and
        // the step may become a gap.
        int segment = 2 + random.nextInt(4);  // notched lengths, broken butts
        int buried = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int s = 0; s < length; s++) {
            int x = x0 + dir.getStepX() * s;
            int z = z0 + dir.getStepZ() * s;
            // Both the step column and its side column must be in reach, even for one-wide logs.
            if (!DrylandsGen.inReach(level, x, z) || !DrylandsGen.inReach(
                    level, x + side.getStepX(), z + side.getStepZ())) break;
            int g = DrylandsGen.ground(level, x, z);
            // For a one-wide log with y0=65, the log ends where the ground falls below 63 or the
            // column is wet.
            if (g < y0 - 2 || DrylandsGen.wet(level, x, z)) break;
            // buried counts every step where the ground rises above the log's top layer, not only
            // consecutive ones; the sixth such step ends the log.
            if (g >= y0 + width && ++buried > 5) break;  // it must come out
            // A gap still uses up one of the length steps, so gaps shorten the log rather than
            // extend it.
            if (--segment < 0) {
                segment = 2 + random.nextInt(4);
                if (random.nextFloat() < 0.6f) continue;  // a broken gap
            }
            for (int w = 0; w < width; w++) {
                for (int h = 0; h < width; h++) {
                    p.set(x + side.getStepX() * w, y0 + h,
                            z + side.getStepZ() * w);
                    // Cells that takes refuses are skipped; the rest of the cross-section is still
                    // tried.
                    if (takes(level, p, true)) {
                        level.setBlock(p, log(axis), 2);
                        placed++;
                    }
                }
                // fill air under the log with the block below it
                p.set(x + side.getStepX() * w, y0 - 1, z + side.getStepZ() * w);
                // Only one air cell directly under the lowest layer is filled, copied from the
                // block beneath it, so hollows deeper than that stay open.
                if (level.getBlockState(p).isAir()
                        && !level.getBlockState(p.below()).isAir()) {
                    level.setBlock(p, level.getBlockState(p.below()), 2);
                }
            }
        }
        return placed;
    }

    /** A petrified stump, one or two blocks wide. */
    static int stump(WorldGenLevel level, int x0, int z0, int width,
            RandomSource random) {
        if (DrylandsGen.wet(level, x0, z0)) return 0;  // no soaking stumps
        int g = DrylandsGen.ground(level, x0, z0);
        // Base height is 1 to 3 for one-wide stumps and 2 to 4 for two-wide ones.
        int base = width == 1 ? 1 + random.nextInt(3) : 2 + random.nextInt(3);
        int placed = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < width; dz++) {
                // For two-wide stumps each column loses 0 or 1, and the far corner (dx=dz=1) loses
                // one more, never below 1; base 2 on that corner with a roll of 1 gives max(1, 0)
                // = 1.
                int h = Math.max(1, base - (width == 2
                        ? random.nextInt(2) + (dx + dz == 2 ? 1 : 0) : 0));
                // The column spans g to g+h, h+1 cells; only the bottom cell at g may sink into
                // the ground block.
                for (int y = g; y <= g + h; y++) {
                    p.set(x0 + dx, y, z0 + dz);
                    if (takes(level, p, y == g)) {
                        level.setBlock(p, log(Direction.Axis.Y), 2);
                        placed++;
                    }
                }
            }
        }
        // broken roots splayed around the base
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Each side grows a root with 65% chance.
            if (random.nextFloat() < 0.35f) continue;
            int off = random.nextInt(width);
            // The root sits just outside the stump, at x0+width or x0-1 along the side's axis and
            // at an offset 0 to width-1 across it, so it touches the stump's span.
            int fx = x0 + (d.getStepX() > 0 ? width
                    : d.getStepX() < 0 ? -1 : off);
            int fz = z0 + (d.getStepZ() > 0 ? width
                    : d.getStepZ() < 0 ? -1 : off);
            int fg = DrylandsGen.ground(level, fx, fz);
            // Roots whose ground is more than one block above or below the stump's ground are
            // dropped.
            if (Math.abs(fg - g) > 1) continue;
            // Half the roots sink into the ground block; the other half lie on top of it.
            p.set(fx, fg + (random.nextFloat() < 0.5f ? 1 : 0), fz);
            if (takes(level, p, true)) {
                // The bark's axis follows the root's direction, so it lies pointing away from the
                // stump.
                level.setBlock(p, bark(d.getAxis()), 2);
                placed++;
            }
        }
        return placed;
    }

    /** One loose petrified block. */
    static int round(WorldGenLevel level, int x, int z, RandomSource random) {
        if (DrylandsGen.wet(level, x, z)) return 0;  // bark keeps no rivers
        int g = DrylandsGen.ground(level, x, z);
        if (!DrylandsGen.dryGround(level.getBlockState(
                new BlockPos(x, g, z)))) return 0;       // only on dry ground
        // 45% of pieces sink into the ground block; the rest lie one above it.
        BlockPos p = new BlockPos(x, g + (random.nextFloat() < 0.45f ? 0 : 1),
                z);
        if (!takes(level, p, true)) return 0;
        // Axis is upright 15% of the time, otherwise X or Z with equal odds, 42.5% each.
        Direction.Axis axis = random.nextFloat() < 0.15f
                ? Direction.Axis.Y
                : (random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z);
        // 70% become logs, 30% bark.
        level.setBlock(p, random.nextFloat() < 0.7f ? log(axis)
                : bark(axis), 2);
        return 1;
    }
}
