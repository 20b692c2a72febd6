package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Burrows dug into the walls of a warren chamber: a mouth in the chamber's
 * side, a short crawl and a small den at the end, cluttered with a nest, bones
 * or an egg sac.
 */
public class WarrenBurrowsFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Radius of the disc that honeycomb scans around the chamber floor.
     */
    public static final int RADIUS = 8;
    /**
     * Per-side chance that an air block tries a mouth. Only the first side that passes the roll,
     * the allowed check and the spacing check gets a burrow attempt.
     */
    public static final float MOUTH_CHANCE = 0.16F;

    public WarrenBurrowsFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        long t0 = System.nanoTime();
        boolean placed = placeOnce(context);
        WarrensCaptureCommand.time("warren_burrows", System.nanoTime() - t0, placed ? 1L : 0L);
        return placed;
    }

    private boolean placeOnce(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        var allowed = WarrensGen.inWarrens(level);

        BlockPos spot = WarrensGen.chamber(level, ChunkPos.containing(context.origin()),
                context.random(), 8, 55, allowed);
        if (spot != null && honeycomb(level, spot, RADIUS, context.random(), allowed) != 0) {
            WarrensCaptureCommand.record("burrows", spot);
            return true;
        }
        return false;
    }

    /**
     * Drill burrow mouths into the walls around the air of a chamber. Scans a
     * disc of {@code radius} in the layers above {@code floor}; for each air
     * block the first side that passes {@link #MOUTH_CHANCE}, lies in the
     * allowed area and is not next to an earlier mouth gets one burrow attempt.
     * Returns the number of burrows dug.
     */
    public static int honeycomb(WorldGenLevel level, BlockPos floor, int radius, RandomSource random,
                                java.util.function.Predicate<BlockPos> allowed) {
        java.util.List<BlockPos> mouths = new java.util.ArrayList<>();
        int dug = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The scan covers the floor layer and the six layers above it, so mouths open at any
        // height up to 6 above the floor.
        for (int dy = 0; dy <= 6; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz > radius * radius) continue;
                    m.setWithOffset(floor, dx, dy, dz);
                    if (!level.getBlockState(m).isAir()) continue;
                    for (Direction d : Direction.Plane.HORIZONTAL) {
                        BlockPos wall = m.relative(d);
                        if (random.nextFloat() >= MOUTH_CHANCE) continue;
                        if (!allowed.test(wall) || near(mouths, wall)) continue;
                        if (burrow(level, wall, d, random, allowed)) {
                            mouths.add(wall);
                            dug++;
                        }
                        // The break runs even when burrow fails, so each air block spends at most
                        // one attempt.
                        break;
                    }
                }
            }
        }
        return dug;
    }

    private static boolean near(java.util.List<BlockPos> mouths, BlockPos p) {
        // Mouths closer than Manhattan distance 3 to an earlier mouth are refused, which keeps
        // neighbouring burrows from merging.
        for (BlockPos m : mouths) if (m.distManhattan(p) < 3) return true;
        return false;
    }

    /**
     * Carve one burrow starting at {@code mouth} and heading in {@code d}.
     * Returns false, carving nothing, if the block past the den is not ground
     * or any block of the burrow is outside the allowed area, not carvable, or
     * has neither ground nor another burrow block beneath it.
     */
    public static boolean burrow(WorldGenLevel level, BlockPos mouth, Direction d, RandomSource random,
                                 java.util.function.Predicate<BlockPos> allowed) {
        // The crawl is 3 to 5 steps long. A tall burrow, about 30% of them, also cuts the block
        // above each step.
        int length = 3 + random.nextInt(3);
        boolean tall = random.nextFloat() < 0.3F;
        java.util.List<BlockPos> cut = new java.util.ArrayList<>();
        BlockPos p = mouth;
        for (int i = 0; i < length; i++) {
            // a gentle meander so lanes do not run ruler-straight from the room
            if (i > 1 && random.nextFloat() < 0.25F) {
                p = p.relative(random.nextBoolean() ? d.getClockWise() : d.getCounterClockWise());
            }
            cut.add(p);
            if (tall) cut.add(p.above());
            p = p.relative(d);
        }
        // a low burrow ends in a two-block den one step further on; the block
        // past the den end must be ground
        BlockPos end = cut.get(cut.size() - 1);
        // A tall burrow has no extra den, and its last cut block is the upper block of the final
        // step.
        BlockPos chamber = tall ? end : end.relative(d);
        if (!WarrensGen.ground(level.getBlockState(chamber.relative(d)))) return false;
        if (!tall) {
            cut.add(chamber);
            cut.add(chamber.relative(d.getClockWise()));
        }

        // The whole burrow is checked before any block is carved, so a failure leaves the level
        // untouched.
        for (BlockPos c : cut) {
            if (!allowed.test(c) || !WarrensGen.carvable(level, c)
                    || !(WarrensGen.ground(level.getBlockState(c.below())) || cut.contains(c.below()))) return false;
        }
        for (BlockPos c : cut) level.setBlock(c, Blocks.CAVE_AIR.defaultBlockState(), 2);
        for (BlockPos c : cut) {
            BlockPos below = c.below();
            // Ground under the carved blocks becomes den earth. Floors shared with other cut
            // blocks are skipped.
            if (!cut.contains(below) && WarrensGen.ground(level.getBlockState(below))) {
                level.setBlock(below, ModCaveWorld.DEN_EARTH.get().defaultBlockState(), 2);
            }
        }

        // clutter the den end
        BlockPos nest = cut.get(cut.size() - 1);
        // A single roll picks the clutter: a nest under 0.45, bones under 0.75, an egg sac under
        // 0.9, and nothing otherwise. If the chosen spot fails its check, nothing is placed.
        float roll = random.nextFloat();
        if (roll < 0.45F && WarrensGen.floorSpot(level, nest)) {
            level.setBlock(nest, ModR10Warrens.DEN_NEST.get().defaultBlockState(), 2);
        } else if (roll < 0.75F && WarrensGen.floorSpot(level, nest)) {
            level.setBlock(nest, ModCaveWorld.GNAWED_BONES.get().defaultBlockState(), 2);
        } else if (roll < 0.9F && WarrensGen.ceilingSpot(level, nest)) {
            // an egg sac on the den ceiling
            level.setBlock(nest, ModR10Warrens.EGG_SAC.get().defaultBlockState(), 2);
        }
        return true;
    }
}
