package com.weltatix.primitivecraft.world.wild;

import com.weltatix.primitivecraft.block.RootStrandBlock;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

import org.jspecify.annotations.Nullable;

/**
 * Plants Noose Roots under sturdy ceilings of the configured ground, where the
 * drop below is between {@link #MIN_GAP MIN_GAP} and {@link #MAX_GAP MAX_GAP}
 * cells, and hangs root strands around each one.
 */
public class NooseRootFeature extends Feature<RootedPlantConfiguration> {

    public static final int SCAN = 12;
    /**
     * The drop below a root must be 7 to 11 cells; both limits are below SCAN, so gapBelow(…,
     * SCAN) can report every allowed value.
     */
    public static final int MIN_GAP = 7;
    public static final int MAX_GAP = 11;

    public NooseRootFeature(Codec<RootedPlantConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<RootedPlantConfiguration> context) {
        RootedPlantConfiguration config = context.config();
        // Uses the same per-type switch as RootedPlantFeature, so disabling the entity in the
        // wilds config also stops its strands.
        if (!RootedPlantFeature.switchedOn(config.entity())) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int count = config.count().sample(random);
        int placed = 0;
        for (int i = 0; i < config.tries() && placed < count; i++) {
            BlockPos pos = origin.offset(spread(random, config.spreadXz()), spread(random, config.spreadY()), spread(random, config.spreadXz()));
            BlockPos spot = ceiling(level, config, pos);
            if (spot == null) continue;
            int gap = gapBelow(level, spot, SCAN);
            // The gap check runs before spawning, so a root in a cave that is too shallow or too
            // deep never consumes a spawn.
            if (gap < MIN_GAP || gap > MAX_GAP || !RootedPlantFeature.spawn(level, config.entity(), spot, random)) continue;
            placed++;
            // Strands are hung only after a root has actually spawned.
            curtain(level, random, spot, gap);
        }
        return placed > 0;
    }

    private static int spread(RandomSource random, int s) {
        return s == 0 ? 0 : random.nextIntBetweenInclusive(-s, s);
    }

    /// Walks up through open cells to a ceiling of the ground tag with a sturdy underside.
    private @Nullable BlockPos ceiling(WorldGenLevel level, RootedPlantConfiguration config, BlockPos pos) {
        // Checks from pos itself up to SCAN cells above it. It fails as soon as a cell is not dry
        // air, so the walk never crosses a block.
        for (int i = 0; i <= SCAN; i++) {
            BlockPos p = pos.above(i);
            if (!open(level, p)) return null;
            BlockState above = level.getBlockState(p.above());
            if (above.is(config.ground()) && above.isFaceSturdy(level, p.above(), Direction.DOWN)) return p;
        }
        return null;
    }

    static boolean open(WorldGenLevel level, BlockPos pos) {
        // Stricter than RootedPlantFeature.open: only dry air counts, so grass or snow layers
        // block the walk.
        return level.getBlockState(pos).isAir() && level.getFluidState(pos).isEmpty();
    }

    /// Depth from `top` to the first block in its column, capped at `max`; -1 past the cap or when that block holds fluid or has no sturdy top.
    public static int gapBelow(WorldGenLevel level, BlockPos top, int max) {
        BlockPos.MutableBlockPos cursor = top.mutable();
        // i is the number of open cells above the found block. Directly under a stone floor two
        // below top gives 2. All cells open through max gives -1.
        for (int i = 0; i <= max; i++) {
            // A wet block, or one without a sturdy top, gives -1 rather than a depth, so roots
            // never hang over water or lava.
            if (!open(level, cursor)) return level.getFluidState(cursor).isEmpty()
                    && level.getBlockState(cursor).isFaceSturdy(level, cursor, Direction.UP) ? i : -1;
            cursor.move(Direction.DOWN);
        }
        return -1;
    }

    /// Hangs a few root strands from nearby ceiling cells, keeping them well above the floor.
    private void curtain(WorldGenLevel level, RandomSource random, BlockPos spot, int gap) {
        BlockState strand = ModFlora.ROOT_STRAND.get().defaultBlockState();
        int strands = 2 + random.nextInt(3);
        for (int s = 0; s < strands; s++) {
            int dx = random.nextIntBetweenInclusive(-3, 3);
            int dz = random.nextIntBetweenInclusive(-3, 3);
            // Skips offsets within one cell (Chebyshev distance under 2), which keeps strands off
            // the root's own spot and its direct neighbours. Skipped picks are not retried, so
            // fewer strands may hang.
            if (Math.max(Math.abs(dx), Math.abs(dz)) < 2) continue;
            BlockPos top = null;
            // Searches up to two cells above or below the root's level for open air under a sturdy
            // ceiling, following an uneven roof.
            for (int dy = -2; dy <= 2 && top == null; dy++) {
                BlockPos p = spot.offset(dx, dy, dz);
                if (open(level, p) && level.getBlockState(p.above()).isFaceSturdy(level, p.above(), Direction.DOWN)) top = p;
            }
            if (top == null) continue;
            int below = gapBelow(level, top, 16);
            // Length is 1 to 4 but at least 3 cells short of the floor. Using the root's gap when
            // the strand column has no measured floor (below -1) gives at most gap - 3. A floor
            // only 3 cells down makes length 0 or less, so nothing hangs.
            int length = Math.min(1 + random.nextInt(4), (below < 0 ? gap : below) - 3);
            int n = 0;
            while (n < length && open(level, top.below(n))) n++;
            // Only the lowest placed strand is marked TIP.
            for (int i = 0; i < n; i++) level.setBlock(top.below(i), strand.setValue(RootStrandBlock.TIP, i == n - 1), Block.UPDATE_CLIENTS);
        }
    }
}
