/*
 * Cuts a vertical shaft from a cave ceiling up through the surface, hangs vines on its walls and
 * dresses the cave floor below with a pool or plants. place requires open air under a solid block
 * at the origin, 2 to MAX_ROOF blocks standing above it up to the surface block, a drop of 2 to
 * MAX_FALL open blocks to a solid floor, and at most 29 for the two together. A scan of the volume
 * to be carved must also pass before any block changes, so a rejected site stays untouched.
 * Carving comes first because the vines need the carved air.
 */
package com.weltatix.primitivecraft.world.flora;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A shaft open to the sky above a cave, with vines on its walls and a pool or
 * a patch of greenery on the cave floor below it.
 */
public class LightShaftFeature extends Feature<NoneFeatureConfiguration> {

    public static final int MAX_ROOF = 14;
    public static final int MAX_FALL = 22;

    public LightShaftFeature(final Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        final WorldGenLevel level = context.level();
        final RandomSource random = context.random();
        final BlockPos origin = context.origin();

        if (!RootTangleFeature.open(level, origin) || !RootTangleFeature.solid(level, origin.above())) {
            return false;
        }
        // During chunk generation the level is a WorldGenRegion and the worldgen surface heightmap
        // is read; otherwise the live one is used.
        final Heightmap.Types alive = level instanceof WorldGenRegion
                ? Heightmap.Types.WORLD_SURFACE_WG : Heightmap.Types.WORLD_SURFACE;
        // The heightmap gives the first free Y, so minus one is the Y of the topmost block.
        final int top = level.getHeight(alive, origin.getX(), origin.getZ()) - 1;
        final int stand = top - origin.getY();
        // gapBelow returns -1 when no solid floor lies within MAX_FALL, and the fall < 2 test
        // rejects that.
        final int fall = RootTangleFeature.gapBelow(level, origin, MAX_FALL);
        if (stand < 2 || stand > MAX_ROOF || fall < 2 || stand + fall > 29) {
            return false;
        }

        // widen is 1.2 to 2.1. span pads it so the square loops cover the circle: widen 1.5 gives
        // span 3.
        final float widen = 1.2F + random.nextFloat() * 0.9F;
        final int span = (int) Math.ceil(widen) + 1;
        // Checks from one above the origin to two above the surface block, and any fluid, ice,
        // snow block, bedrock, planks or block entity there cancels the shaft.
        for (final BlockPos pos : BlockPos.betweenClosed(origin.offset(-span, 1, -span),
                new BlockPos(origin.getX() + span, top + 2, origin.getZ() + span))) {
            final BlockState state = level.getBlockState(pos);
            if (!level.getFluidState(pos).isEmpty() || state.is(BlockTags.ICE) || state.is(Blocks.SNOW_BLOCK)
                    || state.is(Blocks.BEDROCK) || state.is(BlockTags.PLANKS)
                    || level.getBlockEntity(pos) != null) {
                return false;
            }
        }

        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = origin.getY() + 1; y <= top + 1; y++) {
            // The top two layers are 0.6 wider so the mouth flares. With widen 1.5 the body keeps
            // dx²+dz² ≤ 2.25, a 3 by 3 square. The mouth's limit of 4.41 adds (0, ±2) and (±2, 0).
            final float rr = y >= top - 1 ? widen + 0.6F : widen;
            for (int dx = -span; dx <= span; dx++) {
                for (int dz = -span; dz <= span; dz++) {
                    if (dx * dx + dz * dz <= rr * rr) {
                        level.setBlock(pos.set(origin.getX() + dx, y, origin.getZ() + dz),
                                Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }

        // Vines hang from the shaft wall just below the surface.
        final int vineY = Math.max(origin.getY() + 1, top - 2);
        for (int dx = -span; dx <= span; dx++) {
            for (int dz = -span; dz <= span; dz++) {
                final BlockPos edge = new BlockPos(origin.getX() + dx, vineY, origin.getZ() + dz);
                // Each open cell at that height gets a vine at even odds. The first solid
                // horizontal neighbour found becomes its wall.
                if (!RootTangleFeature.open(level, edge) || random.nextInt(2) != 0) {
                    continue;
                }
                for (final Direction side : Direction.Plane.HORIZONTAL) {
                    if (RootTangleFeature.solid(level, edge.relative(side))) {
                        // Requested length runs from 2 to stand + 3; hangVine cuts it short where
                        // the wall ends.
                        hangVine(level, random, edge, side, 2 + random.nextInt(stand + 2));
                        break;
                    }
                }
            }
        }

        // fall - 1 below the origin is the lowest open cell above the cave floor: with fall 5 it
        // is four blocks down.
        floorUnderShaft(level, random, origin.below(fall - 1), widen);
        return true;
    }

    /**
     * Walks down from the start cell and stops at the first cell that is not open or whose wall
     * block is not solid. A vine therefore never overwrites a block or hangs without a wall.
     */
    private void hangVine(final WorldGenLevel level, final RandomSource random,
            final BlockPos from, final Direction wall, final int length) {
        final BlockState vine = Blocks.VINE.defaultBlockState()
                .setValue(VineBlock.getPropertyForFace(wall), true);
        for (int i = 0; i < length; i++) {
            final BlockPos at = from.below(i);
            if (!RootTangleFeature.open(level, at) || !RootTangleFeature.solid(level, at.relative(wall))) {
                return;
            }
            level.setBlock(at, vine, 2);
        }
    }

    /**
     * Covers a disc of radius + 1 around the shaft's foot. Each column finds its own floor with
     * floorNear, within four blocks up or down. The pool choice is drawn once, so about two thirds
     * of shafts try for a pool.
     */
    private void floorUnderShaft(final WorldGenLevel level, final RandomSource random,
            final BlockPos floorAir, final float radius) {
        final int span = (int) Math.ceil(radius) + 1;
        final boolean pool = random.nextInt(3) != 0;
        for (int dx = -span; dx <= span; dx++) {
            for (int dz = -span; dz <= span; dz++) {
                if (dx * dx + dz * dz > (radius + 1) * (radius + 1)) {
                    continue;
                }
                final BlockPos air = RootTangleFeature.floorNear(level, floorAir.offset(dx, 0, dz));
                if (air == null) {
                    continue;
                }
                final BlockPos ground = air.below();
                // Water goes only inside the inner radius and where holdsWater passes; the block
                // below becomes clay as the pool's bed.
                if (pool && dx * dx + dz * dz <= radius * radius && holdsWater(level, ground)) {
                    level.setBlock(ground, Blocks.WATER.defaultBlockState(), 2);
                    level.setBlock(ground.below(), Blocks.CLAY.defaultBlockState(), 2);
                    continue;
                }
                // Outside the pool, only stone or dirt floors change.
                if (!level.getBlockState(ground).is(BlockTags.BASE_STONE_OVERWORLD)
                        && !level.getBlockState(ground).is(BlockTags.DIRT)) {
                    continue;
                }
                level.setBlock(ground, random.nextInt(3) == 0
                        ? Blocks.MOSS_BLOCK.defaultBlockState() : Blocks.GRASS_BLOCK.defaultBlockState(), 2);
                // Out of six: fern 2, short grass 2, moss carpet 1, nothing 1.
                final int plant = random.nextInt(6);
                final BlockState cover = plant < 2 ? Blocks.FERN.defaultBlockState()
                        : plant < 4 ? Blocks.SHORT_GRASS.defaultBlockState()
                        : plant == 4 ? Blocks.MOSS_CARPET.defaultBlockState() : Blocks.AIR.defaultBlockState();
                if (!cover.isAir()) {
                    level.setBlock(air, cover, 2);
                }
            }
        }
    }

    /** A pool needs a solid floor and sides that are solid or water sources. */
    private static boolean holdsWater(final WorldGenLevel level, final BlockPos ground) {
        if (!RootTangleFeature.solid(level, ground.below())) {
            return false;
        }
        for (final Direction side : Direction.Plane.HORIZONTAL) {
            final BlockPos n = ground.relative(side);
            // Water set earlier in this loop is a source, so it counts as a side for later pool
            // cells.
            if (!RootTangleFeature.solid(level, n) && !level.getFluidState(n).isSource()) {
                return false;
            }
        }
        return true;
    }
}
