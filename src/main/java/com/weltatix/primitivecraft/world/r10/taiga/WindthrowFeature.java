package com.weltatix.primitivecraft.world.r10.taiga;

import com.weltatix.primitivecraft.block.PolyporeBlock;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * A fallen tree laid along the forest floor: a dug-out pit behind its base, an upright root plate
 * with hanging roots under it, moss carpet on the bole, broken branch stubs and the odd
 * {@code polypore} conk on its flanks.
 */
public class WindthrowFeature extends Feature<WindthrowFeature.Config> {

    public record Config(
        BlockStateProvider log,
        BlockStateProvider plate,
        IntProvider length,
        int width,
        float moss) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockStateProvider.CODEC.fieldOf("log").forGetter(Config::log),
            BlockStateProvider.CODEC.fieldOf("plate").forGetter(Config::plate),
            IntProviders.codec(3, 14).fieldOf("length").forGetter(Config::length),
            Codec.intRange(1, 2).optionalFieldOf("width", 1).forGetter(Config::width),
            Codec.floatRange(0.0f, 1.0f).optionalFieldOf("moss", 0.4f).forGetter(Config::moss)
        ).apply(i, Config::new));
    }

    public WindthrowFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        Config config = ctx.config();
        BlockPos origin = ctx.origin();
        if (!TreeFeature.validTreePos(level, origin) || !soil(level.getBlockState(origin.below()))) return false;
        Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        Direction side = dir.getClockWise();
        int width = config.width();

        // 1. The lie: walk outward until rising ground or an obstruction stops it. The bole lies at
        // the highest ground it crosses, as long as no column sits more than two blocks below it.
        int want = config.length().sample(random);
        // Indexed by distance from the origin; slot 0 stays unused so ground[i] matches station i.
        int[] ground = new int[want + 1];
        int lay = origin.getY();
        int len = 0;
        for (int i = 1; i <= want; i++) {
            int g = groundAt(level, origin.relative(dir, i), origin.getY());
            // Stops at an unusable column or at ground more than one block above the origin, so
            // the bole never climbs a rise.
            if (g == Integer.MIN_VALUE || g > origin.getY() + 1) break;
            ground[i] = g;
            boolean ok = true;
            int next = Math.max(lay, g);
            // Raising the lay re-checks every earlier station: with ground 64, 65 and then 66, lay
            // becomes 66 and the first column, 2 below, still passes, but ground 63 would end the
            // lie.
            for (int j = 1; j <= i && ok; j++) {
                ok = next - ground[j] <= 2 && free(level, origin.relative(dir, j).atY(next), side, width);
            }
            if (!ok) break;
            lay = next;
            len = i;
        }
        // A lie shorter than four blocks places nothing, not even the pit or the plate.
        if (len < 4) return false;

        // 2. The pit behind the base: soil dug out one block deep, skipped next to fluids.
        int pit = width == 2 ? 2 : 1;
        for (int k = 1; k <= pit + 1; k++) {
            // Spans the bole's width plus pit - 1 on each flank: width 1 gives s = 0 only, width 2
            // gives s = -1 to 2.
            for (int s = -pit + 1; s <= (pit - 1) + (width - 1); s++) {
                BlockPos f = origin.relative(dir, -k).relative(side, s).below();
                if (!soil(level.getBlockState(f)) || !level.isEmptyBlock(f.above()) || wet(level, f)) continue;
                // Only the far row rounds off, and only at its two end columns; for width 1 that is
                // the single column s = 0.
                if (k == pit + 1 && (s == -pit + 1 || s == (pit - 1) + (width - 1))) continue; // the corners round off
                setBlock(level, f, Blocks.AIR.defaultBlockState());
                if (soil(level.getBlockState(f.below())) && random.nextFloat() < 0.5f) {
                    setBlock(level, f.below(), Blocks.COARSE_DIRT.defaultBlockState());
                }
            }
        }

        // 3. The root plate: an upright disc at the base, two layers thick in its middle.
        int radius = width == 2 ? 3 : 2;
        // Centres the disc on the bole: 0 for width 1, 0.5 between the two columns for width 2.
        double centerShift = (width - 1) / 2.0;
        for (int u = -radius - 1; u <= radius + width; u++) {
            for (int v = 0; v <= radius * 2; v++) {
                double du = u - centerShift;
                double dv = v - radius;
                double d2 = du * du + dv * dv;
                // The +1 adds a fringe beyond the exact circle; radius 2 allows d2 up to 5, so
                // (±2, ±1) stay in.
                if (d2 > radius * radius + 1) continue;
                BlockPos p = origin.relative(side, u).above(v);
                earth(level, random, config, p);
                // The second layer behind the base covers only the core, d2 <= 1 for radius 2.
                if (d2 <= (radius - 1) * (radius - 1)) {
                    earth(level, random, config, p.relative(dir.getOpposite()));
                }
            }
        }

        // 4. Hanging roots under the plate.
        for (int u = -radius - 1; u <= radius + width; u++) {
            // Only the lower half of the disc, where roots can hang beneath plate blocks.
            for (int v = 0; v <= radius; v++) {
                BlockPos p = origin.relative(side, u).above(v);
                for (BlockPos q : new BlockPos[]{p, p.relative(dir.getOpposite())}) {
                    // Checks the dirt tag rather than the plate provider, so plate blocks outside
                    // that tag grow no roots.
                    if (level.getBlockState(q).is(BlockTags.DIRT) && level.isEmptyBlock(q.below())
                        && random.nextFloat() < 0.6f) {
                        setBlock(level, q.below(), Blocks.HANGING_ROOTS.defaultBlockState());
                    }
                }
            }
        }

        // 5. The bole, with moss carpet on top, thinner near the tip.
        BlockState conk = ModFlora.POLYPORE.get().defaultBlockState();
        for (int i = 1; i <= len; i++) {
            for (int s = 0; s < width; s++) {
                BlockPos p = origin.relative(dir, i).relative(side, s).atY(lay);
                BlockState log = config.log().getState(level, random, p);
                if (log.hasProperty(RotatedPillarBlock.AXIS)) {
                    log = log.setValue(RotatedPillarBlock.AXIS, dir.getAxis());
                }
                setBlock(level, p, log);
                // The last three stations get 40% of the moss chance; len 6 thins stations 4 to 6.
                if (level.isEmptyBlock(p.above()) && random.nextFloat() < config.moss() * (i < len - 2 ? 1.0f : 0.4f)) {
                    setBlock(level, p.above(), Blocks.MOSS_CARPET.defaultBlockState());
                }
            }
            // Stubs start past the first third, nearest the plate; a station with no stub rolls
            // for a conk instead.
            if (i > len / 3 && random.nextFloat() < 0.35f) {
                // Broken branch stubs, pointing straight up or out to a flank.
                Direction out = random.nextBoolean() ? side : side.getOpposite();
                // Starts from the outer log on the chosen flank, so for width 2 the stub never
                // lands inside the bole.
                BlockPos edge = origin.relative(dir, i).relative(side, out == side ? width - 1 : 0).atY(lay);
                boolean up = random.nextFloat() < 0.4f;
                BlockPos stub = up ? edge.above() : edge.relative(out);
                if (TreeFeature.validTreePos(level, stub) && level.isEmptyBlock(stub)) {
                    BlockState st = config.log().getState(level, random, stub);
                    if (st.hasProperty(RotatedPillarBlock.AXIS)) {
                        st = st.setValue(RotatedPillarBlock.AXIS, up ? Direction.Axis.Y : out.getAxis());
                    }
                    setBlock(level, stub, st);
                }
            } else if (random.nextFloat() < 0.15f) {
                // A conk on a flank.
                Direction out = random.nextBoolean() ? side : side.getOpposite();
                // One block past the bole on the chosen flank: s = width on that side, -1 on the
                // other.
                BlockPos spot = origin.relative(dir, i).relative(side, out == side ? width : -1).atY(lay);
                if (level.isEmptyBlock(spot)) {
                    // The conk faces back toward the log it grows from.
                    BlockState s = conk.setValue(PolyporeBlock.FACING, out.getOpposite());
                    if (s.canSurvive(level, spot)) setBlock(level, spot, s);
                }
            }
        }
        return true;
    }

    /** The terrain top at a column (the y where a tree would stand), or {@link Integer#MIN_VALUE}. */
    private static int groundAt(WorldGenLevel level, BlockPos col, int base) {
        // The column needs room two blocks above the base, or it counts as blocked.
        if (!TreeFeature.validTreePos(level, col.atY(base + 2))) return Integer.MIN_VALUE;
        // Scans from base + 1 down to base - 3; a drop of more than that returns MIN_VALUE and
        // ends the lie.
        for (int y = base + 1; y >= base - 3; y--) {
            if (!TreeFeature.validTreePos(level, col.atY(y))) return y + 1;
        }
        return Integer.MIN_VALUE;
    }

    /** Tree room for the bole at a station, across its width. */
    private boolean free(WorldGenLevel level, BlockPos p, Direction side, int width) {
        for (int s = 0; s < width; s++) {
            if (!TreeFeature.validTreePos(level, p.relative(side, s))) return false;
        }
        return true;
    }

    /** Places a plate block where a tree could stand, or into soil or snow. */
    private void earth(WorldGenLevel level, RandomSource random, Config config, BlockPos p) {
        BlockState here = level.getBlockState(p);
        // Snow layers and soil are overwritten, so the plate cuts into the ground and through snow
        // cover.
        if (TreeFeature.validTreePos(level, p) || soil(here) || here.is(Blocks.SNOW)) {
            setBlock(level, p, config.plate().getState(level, random, p));
        }
    }

    private static boolean soil(BlockState s) {
        return s.is(BlockTags.DIRT) || s.is(Blocks.GRAVEL) || s.is(Blocks.SNOW_BLOCK);
    }

    /**
     * Any fluid in the block or beside it on any of the six sides counts.
     */
    private static boolean wet(WorldGenLevel level, BlockPos p) {
        for (Direction d : Direction.values()) {
            if (!level.getFluidState(p.relative(d)).isEmpty()) return true;
        }
        return !level.getFluidState(p).isEmpty();
    }
}
