/*
 * Places a patch of dead spruce when the frozen-forest flag is on. place picks a radius of 5 to 9
 * and gives up if there is fluid above the ground at the origin. It then re-covers soil inside
 * that radius with peat, podzol or permafrost, more thinly toward the rim. Next it scatters 5 to
 * 12 spots over the disc and hands each to snag, stump or fallen; each of these checks its space
 * with free before setting any block. The result is true only if at least one of those pieces was
 * placed, so a floor on its own counts as nothing placed.
 */
package com.weltatix.primitivecraft.world.r10.tundra;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * <b>Frozen forests.</b> A patch of dead spruce: snags, stumps and fallen logs on a floor of peat,
 * {@linkplain Blocks#PODZOL podzol} and permafrost.
 */
public class FrozenForestFeature extends Feature<NoneFeatureConfiguration> {

    public FrozenForestFeature(final Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // With the flag off, nothing is changed, not even the floor.
        if (!ModR10Tundra.FROZEN_FOREST.getAsBoolean()) return false;
        final WorldGenLevel level = context.level();
        final RandomSource random = context.random();
        final BlockPos origin = context.origin();
        // The radius runs from 5 to 9 inclusive.
        final int radius = 5 + random.nextInt(5);
        // The check reads the cell just above the ground column at the origin. Water there, such
        // as a pond, stops the whole patch before any block is set.
        if (!level.getFluidState(new BlockPos(origin.getX(), TundraGen.ground(level, origin.getX(), origin.getZ()) + 1, origin.getZ())).isEmpty()) {
            return false;
        }

        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The forest floor: peat, podzol and permafrost over the soil, thinning to the edge; moss is left alone.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // d is the distance from the origin as a fraction of the radius.
                final double d = Math.hypot(dx, dz) / radius;
                // Corners of the square beyond the circle are skipped. Inside it, the chance of
                // skipping grows with d: at radius 5, the column (3,4) has d = 1.0, so it is kept
                // only 10% of the time, while the centre is always kept.
                if (d > 1.0 || random.nextFloat() < d * 0.9) continue;
                final int g = TundraGen.ground(level, origin.getX() + dx, origin.getZ() + dz);
                final BlockState top = level.getBlockState(cursor.set(origin.getX() + dx, g, origin.getZ() + dz));
                // The top block itself is replaced, not the cell above it, and only when it counts
                // as soil. Moss is excluded even though it counts as soil.
                if (!TundraGen.soil(top) || top.is(Blocks.MOSS_BLOCK)) continue;
                final float r = random.nextFloat();
                // One roll splits the choice 45% peat, 30% podzol and 25% permafrost.
                level.setBlock(cursor, r < 0.45 ? ModWorld.PEAT.get().defaultBlockState()
                        : r < 0.75 ? Blocks.PODZOL.defaultBlockState() : TundraGen.permafrost(), Block.UPDATE_CLIENTS);
            }
        }

        // These are attempts, not placements; a spot that fails its checks is dropped and is not
        // retried.
        final int trees = 5 + random.nextInt(8);
        boolean any = false;
        for (int i = 0; i < trees; i++) {
            final double ang = random.nextDouble() * Math.PI * 2.0;
            // Taking the square root of a uniform draw spreads the spots evenly over the disc's
            // area. A plain uniform distance would crowd them near the centre.
            final double dist = Math.sqrt(random.nextDouble()) * radius;
            final int x = origin.getX() + (int) Math.round(Math.cos(ang) * dist);
            final int z = origin.getZ() + (int) Math.round(Math.sin(ang) * dist);
            final int g = TundraGen.ground(level, x, z);
            final BlockState ground = level.getBlockState(cursor.set(x, g, z));
            // The ground state has already been read, so reusing cursor here for the cell above is
            // harmless. A spot with fluid above it is skipped.
            if (!level.getFluidState(cursor.set(x, g + 1, z)).isEmpty()) continue;
            if (!TundraGen.soil(ground) && !TundraGen.bareGround(ground)) continue;
            // The roll splits 40% snag, 25% stump and 35% fallen log. Snags and stumps start one
            // above the ground, while a fallen log is passed the ground cell itself because it
            // replaces ground blocks.
            final float kind = random.nextFloat();
            if (kind < 0.4) {
                any |= snag(level, new BlockPos(x, g + 1, z), 2 + random.nextInt(4), random);
            } else if (kind < 0.65) {
                any |= stump(level, new BlockPos(x, g + 1, z), random);
            } else {
                any |= fallen(level, new BlockPos(x, g, z), random);
            }
        }
        return any;
    }

    /**
     * Waterlogged plants and other replaceable blocks that hold fluid are refused.
     */
    private static boolean free(final WorldGenLevel level, final BlockPos pos) {
        final BlockState s = level.getBlockState(pos);
        return (s.isAir() || s.canBeReplaced()) && s.getFluidState().isEmpty();
    }

    private static BlockState log(final Direction.Axis axis) {
        return Blocks.SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
    }

    /** A snag: a bare trunk with a broken fence top or a jutting branch, and stubs along it. */
    static boolean snag(final WorldGenLevel level, final BlockPos base, final int height, final RandomSource random) {
        // All height + 1 cells are checked before anything is set, including the top cell for the
        // fence or branch. A blocked column therefore leaves no partial trunk.
        for (int y = 0; y < height + 1; y++) if (!free(level, base.above(y))) return false;
        for (int y = 0; y < height; y++) level.setBlock(base.above(y), log(Direction.Axis.Y), Block.UPDATE_CLIENTS);
        final BlockPos top = base.above(height);
        if (random.nextBoolean()) {
            // The broken top: a fence post on the trunk.
            level.setBlock(top, Blocks.SPRUCE_FENCE.defaultBlockState(), Block.UPDATE_CLIENTS);
        } else {
            // A branch: one log jutting out sideways at the top.
            final Direction lean = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            // The cell set below is the same cell checked here, because going one down and then
            // one up cancels out.
            if (free(level, top.relative(lean))) {
                level.setBlock(top.below().relative(lean).above(), log(lean.getAxis()), Block.UPDATE_CLIENTS);
            }
        }
        // Stubs: broken-off branches, fences joined to the trunk.
        final int stubs = 2 + random.nextInt(3);
        for (int i = 0; i < stubs; i++) {
            // Snags of height 2 get no stubs. For height 3, a stub sits at 1 or 2 above the base,
            // always next to a trunk block.
            if (height <= 2) break;
            final Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            final BlockPos at = base.above(1 + random.nextInt(height - 1)).relative(dir);
            if (free(level, at)) {
                // The fence connects on its side facing the trunk, which is the opposite of the
                // direction it was stepped out along.
                level.setBlock(at, Blocks.SPRUCE_FENCE.defaultBlockState()
                        .setValue(FenceBlock.PROPERTY_BY_DIRECTION.get(dir.getOpposite()), true), Block.UPDATE_CLIENTS);
            }
        }
        // The snag counts as placed even when its branch or every stub was blocked.
        return true;
    }

    /** A stump one or two logs high, with a root beside it in the soil. */
    static boolean stump(final WorldGenLevel level, final BlockPos base, final RandomSource random) {
        final int h = 1 + random.nextInt(2);
        // With h at most 2, checking the base and the top cell covers every cell of the stump.
        if (!free(level, base) || !free(level, base.above(h - 1))) return false;
        for (int y = 0; y < h; y++) level.setBlock(base.above(y), log(Direction.Axis.Y), Block.UPDATE_CLIENTS);
        // A root: a block of wood set into the soil beside the stump.
        final Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        // The root sits beside the stump at ground level. It is only set into soil that has open
        // space above it.
        final BlockPos root = base.below().relative(dir);
        if (TundraGen.soil(level.getBlockState(root)) && free(level, root.above())) {
            level.setBlock(root, Blocks.SPRUCE_WOOD.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        return true;
    }

    /** A fallen log: three to six logs lying flat, sunk into the ground. */
    static boolean fallen(final WorldGenLevel level, final BlockPos ground, final RandomSource random) {
        final Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        // The log is 3 to 6 blocks long and runs along one horizontal direction.
        final int len = 3 + random.nextInt(4);
        for (int i = 0; i < len; i++) {
            final BlockPos at = ground.relative(dir, i);
            final BlockState s = level.getBlockState(at);
            // The whole run is checked before any log is set. Every cell must be soil or bare
            // ground with free space above, so the log replaces ground blocks and lies flush with
            // the surface.
            if (!(TundraGen.soil(s) || TundraGen.bareGround(s)) || !free(level, at.above())) return false;
        }
        for (int i = 0; i < len; i++) level.setBlock(ground.relative(dir, i), log(dir.getAxis()), Block.UPDATE_CLIENTS);
        return true;
    }
}
