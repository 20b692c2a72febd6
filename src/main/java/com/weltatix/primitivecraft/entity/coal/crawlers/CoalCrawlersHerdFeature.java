package com.weltatix.primitivecraft.entity.coal.crawlers;

import com.weltatix.primitivecraft.world.wild.RootedPlantConfiguration;
import com.weltatix.primitivecraft.world.wild.RootedPlantFeature;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

import org.jspecify.annotations.Nullable;

/**
 * Worldgen feature that spawns a herd of the configured entity: it finds a
 * floor straight down from the origin, then places up to
 * {@code count.sample} entities, the first on that floor and the rest at
 * random offsets within {@code spreadXz}.
 */
public class CoalCrawlersHerdFeature extends RootedPlantFeature {
    /** Maximum blocks walked down from the origin to find a floor. */
    public static final int SCAN = 48;
    /** Open cells required above the floor block. */
    public static final int HEADROOM = 3;
    /** Feet heights tried per sample: in place, up 1, down 1, up 2, down 2. */
    private static final int[] STEPS = {0, 1, -1, 2, -2};

    public CoalCrawlersHerdFeature() {
        super(RootedPlantConfiguration.CODEC);
    }

    /** Air, or a replaceable block without fluid. */
    private static boolean open(BlockState s) {
        // Replaceable blocks holding fluid count as closed, which keeps herds out of water.
        return s.isAir() || s.canBeReplaced() && s.getFluidState().isEmpty();
    }

    @Override
    public boolean place(FeaturePlaceContext<RootedPlantConfiguration> context) {
        RootedPlantConfiguration config = context.config();
        // Respect the per-species spawn toggle.
        if (!CoalCrawlersConfig.allows(config.entity(), EntitySpawnReason.CHUNK_GENERATION)) {
            return false;
        }
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos floor = floor(level, context.origin(), config);
        if (floor == null) {
            return false;
        }
        int wanted = config.count().sample(random);
        int placed = 0;
        int r = config.spreadXz();
        // Stops early once the sampled count is reached. Tries that fail still use up the budget.
        for (int t = 0; t < config.tries() && placed < wanted; t++) {
            // First try on the found floor, later ones at random offsets.
            BlockPos at = t == 0 ? floor.above()
                    : floor.above().offset(random.nextIntBetweenInclusive(-r, r), 0, random.nextIntBetweenInclusive(-r, r));
            BlockPos spot = stand(level, at, config);
            if (spot != null && spawn(level, config.entity(), spot, random)) {
                placed++;
            }
        }
        // Succeeds if at least one entity was placed.
        return placed > 0;
    }

    /** The first ground block straight down from {@code from}, within
     * {@link #SCAN} blocks, with at least {@link #HEADROOM} open cells above
     * it; null if none is found or the cell above it lies in a different
     * biome than {@code from}. */
    static @Nullable BlockPos floor(WorldGenLevel level, BlockPos from, RootedPlantConfiguration config) {
        BlockPos.MutableBlockPos p = from.mutable();
        int open = 0;
        Optional<ResourceKey<Biome>> biome = level.getBiome(from).unwrapKey();
        // The scan keeps at least one block above min Y, so p.above and the block below stay in
        // range.
        for (int i = 0; i < SCAN && p.getY() > level.getMinY() + 1; i++) {
            BlockState s = level.getBlockState(p);
            if (open(s)) {
                open++;
            } else {
                if (open >= HEADROOM && s.is(config.ground())) {
                    // The floor is rejected, not skipped, when the cell above it lies in another
                    // biome, so the scan does not continue lower.
                    return level.getBiome(p.above()).unwrapKey().equals(biome) ? p.immutable() : null;
                }
                // A solid block that is not ground resets the headroom count, so only open runs
                // directly above a floor count.
                open = 0;
            }
            p.move(0, -1, 0);
        }
        return null;
    }

    /** First feet cell near {@code at} with two open cells and ground below. */
    private static @Nullable BlockPos stand(WorldGenLevel level, BlockPos at, RootedPlantConfiguration config) {
        for (int d : STEPS) {
            BlockPos q = at.above(d);
            // Needs two open cells over ground; HEADROOM applies only to the initial floor.
            if (open(level.getBlockState(q)) && open(level.getBlockState(q.above()))
                    && level.getBlockState(q.below()).is(config.ground())) {
                return q;
            }
        }
        return null;
    }
}
