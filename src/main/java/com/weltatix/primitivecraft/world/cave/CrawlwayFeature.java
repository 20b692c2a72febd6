package com.weltatix.primitivecraft.world.cave;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A crawlway: a bounded random walk cuts a two-high tunnel from a warrens floor through rock and
 * emerges into real air. Nothing is carved unless the walk succeeds.
 */
public class CrawlwayFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * The walk gives up after this many steps without emerging into air.
     */
    public static final int MAX_STEPS = 36;
    /**
     * The walk fails if it strays more than this many blocks from the mouth along X or Z.
     */
    public static final int REACH = 14;

    public CrawlwayFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        Predicate<BlockPos> warrens = CaveWorldGen.inWarrens(level);

        // mouth on a warrens floor somewhere in the column
        BlockPos mouth = CaveWorldGen.floor(level, origin.getX(), origin.getZ(), CaveWorldGen.WARRENS_MIN,
                CaveWorldGen.WARRENS_MAX, 2, context.random(), warrens, CaveWorldGen::ground);
        if (mouth == null) {
            return false;
        }

        // try the start direction, then the three turns, before giving up on the mouth
        Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(context.random());
        // Four directions clockwise from a random start, so every horizontal direction is tried
        // once.
        for (int turn = 0; turn < 4; turn++) {
            if (crawl(level, mouth, dir, context.random(), warrens)) return true;
            dir = dir.getClockWise();
        }
        return false;
    }

    public static boolean crawl(WorldGenLevel level, BlockPos mouth, Direction start, RandomSource random,
                                 Predicate<BlockPos> allowed) {
        // Insertion order is kept and duplicates are dropped where the body and niches overlap.
        Set<BlockPos> path = new LinkedHashSet<>();
        BlockPos pos = mouth;
        Direction dir = start;
        boolean underFoot = false;
        int rockPassed = 0;

        for (int step = 0; step < MAX_STEPS; step++) {
            // wander: once in rock, direction and elevation drift
            if (underFoot && random.nextFloat() < 0.22f) {
                dir = random.nextBoolean() ? dir.getClockWise() : dir.getCounterClockWise();
            }
            BlockPos next = pos.relative(dir);
            if (underFoot && random.nextFloat() < 0.15f) {
                next = next.above(random.nextBoolean() ? 1 : -1);
            }
            if (Math.abs(next.getX() - mouth.getX()) > REACH || Math.abs(next.getZ() - mouth.getZ()) > REACH
                    || !allowed.test(next)) {
                return false;
            }

            // Two-high air means the walk is in an open space, not rock.
            boolean headroom = CaveWorldGen.air(level, next) && CaveWorldGen.air(level, next.above());
            if (headroom) {
                if (!underFoot) {
                    pos = next;
                    continue; // still in the mouth cave
                }
                // At least three rock steps are needed before open air counts as emerging, so
                // short gaps between caves are rejected.
                if (rockPassed >= 3) {
                    carve(level, path, random);
                    return true; // emerged: the passage reaches real air
                }
                return false; // opened up too early — a cave, not a crawlway
            }

            // rock cell: cut the two-high body, plus headroom over the step when elevation changed
            underFoot = true;
            // On a height change, lower is the lower of the two cells; its third cell above clears
            // headroom over the step.
            BlockPos lower = next.getY() > pos.getY() ? pos : next.getY() < pos.getY() ? next : null;
            BlockPos[] body = lower == null ? new BlockPos[]{next, next.above()}
                    : new BlockPos[]{next, next.above(), lower.above(2)};
            for (BlockPos cell : body) {
                // Any cell that is neither air nor ground aborts the whole walk; nothing has been
                // carved yet.
                if (!CaveWorldGen.air(level, cell) && !CaveWorldGen.ground(level.getBlockState(cell))) {
                    return false;
                }
                // Fluid in or next to the cell aborts the walk so the tunnel never opens onto
                // water or lava.
                if (CaveWorldGen.fluidNear(level, cell)) return false;
                path.add(cell);
            }
            rockPassed++;
            // occasional side niche
            if (random.nextFloat() < 0.18f) {
                // A niche is only cut to the clockwise side, and only when both its cells are
                // ground away from fluid.
                BlockPos side = next.relative(dir.getClockWise());
                if (CaveWorldGen.ground(level.getBlockState(side))
                        && CaveWorldGen.ground(level.getBlockState(side.above()))
                        && !CaveWorldGen.fluidNear(level, side) && !CaveWorldGen.fluidNear(level, side.above())
                        && allowed.test(side)) {
                    path.add(side);
                    path.add(side.above());
                }
            }
            pos = next;
        }
        return false;
    }

    /** Cuts the path and finishes it as a place: earth floor worn by the pass, bones by the gnaw-heaps. */
    private static void carve(WorldGenLevel level, Set<BlockPos> path, RandomSource random) {
        // Everything is cleared before the floor pass, so the floor checks below see the final
        // tunnel.
        for (BlockPos cell : path) {
            level.setBlock(cell, Blocks.CAVE_AIR.defaultBlockState(), 2);
        }
        for (BlockPos cell : path) {
            BlockPos floor = cell.below();
            // Skips cells whose floor is itself part of the path, so only the true tunnel bottom
            // is dressed.
            if (path.contains(floor) || !CaveWorldGen.ground(level.getBlockState(floor))) continue;
            float r = random.nextFloat();
            // About 40% of floor cells become den earth and 6% get bones in the tunnel cell above.
            if (r < 0.4f) {
                level.setBlock(floor, ModCaveWorld.DEN_EARTH.get().defaultBlockState(), 2);
            } else if (r < 0.46f) {
                level.setBlock(cell, ModCaveWorld.GNAWED_BONES.get().defaultBlockState(), 2);
            }
        }
    }
}
