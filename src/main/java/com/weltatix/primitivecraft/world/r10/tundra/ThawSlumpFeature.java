package com.weltatix.primitivecraft.world.r10.tundra;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.cave.FrozenCarcassFeature;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * <b>Thaw slumps.</b> Where the permafrost gives way: an amphitheatre with a floor of
 * {@linkplain Blocks#MUD mud}, coarse dirt and permafrost, and a back wall of permafrost under peat with
 * an ice wedge and lenses of {@linkplain Blocks#PACKED_ICE packed ice} in it. With the carcass flag, a
 * frozen mammoth or woolly rhino may sit in a block of ice at the foot of the wall.
 */
public class ThawSlumpFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * DEPTH is how far the back of the floor sits below the origin ground; LENGTH is how far the
     * pit runs out, and HALF_WIDTH is its widest half-width.
     */
    private static final int DEPTH = 7;
    private static final int LENGTH = 13;
    private static final int HALF_WIDTH = 9;

    public ThawSlumpFeature(final Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    /** The rear wall lines up with the mouth for most of the width and toes out at the corners. */
    private static int back(final int u) {
        final int a = Math.abs(u);
        // Within |u| 6 the wall sits at w = 1; beyond that it moves out, e.g. |u| = 9 gives 1 +
        // round(2.7) = 4.
        return a <= 6 ? 1 : 1 + (int) Math.round((a - 6) * 0.9);
    }

    private static int halfWidth(final int w) {
        final double t = (w - 1) / (double) LENGTH;
        // The pit narrows toward the mouth: w = 1 gives 9, and w = 14 gives round(9 * 0.5) = 5
        // (rounding 4.5 up).
        return (int) Math.round(HALF_WIDTH * (1.0 - 0.5 * t * t));
    }

    private static int depth(final int w) {
        final double t = Math.max(0.0, (w - 1) / (double) LENGTH);
        // The floor rises from 7 below the origin at the back to 0 at w = LENGTH + 1, on a curve
        // steeper than linear.
        return (int) Math.round(DEPTH * Math.pow(Math.max(0.0, 1.0 - t), 1.25));
    }

    @Override
    public boolean place(final FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModR10Tundra.THAW_SLUMPS.getAsBoolean()) return false;
        final RandomSource random = context.random();
        final Direction out = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        // About 65% of slumps get a carcass when the carcass flag is on.
        return slump(context.level(), context.origin(), out,
                ModR10Tundra.THAW_CARCASSES.getAsBoolean() && random.nextFloat() < 0.65, random);
    }

    /** Cuts one slump at {@code origin}, its back wall behind and its pit opening along {@code out}. */
    public static boolean slump(final WorldGenLevel level, final BlockPos origin, final Direction out,
            final boolean carcass, final RandomSource random) {
        final BlockPos base = origin;
        final int g0 = TundraGen.ground(level, base.getX(), base.getZ());
        final Direction cw = out.getClockWise();
        final BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        // Suitability: ground within 6 of the origin, no water, and no dip behind the wall.
        for (int u = -10; u <= 10; u += 2) {
            for (int w = -4; w <= 14; w += 2) {
                final BlockPos at = base.relative(cw, u).relative(out, w);
                final int g = TundraGen.ground(level, at.getX(), at.getZ());
                if (Math.abs(g - g0) > 6 || !level.getFluidState(p.set(at.getX(), g + 1, at.getZ())).isEmpty()) return false;
                // Behind and at the wall's line, ground more than one block below the origin would
                // leave the wall face open.
                if (w <= 0 && Math.abs(u) <= 6 && g < g0 - 1) return false;
            }
        }

        final BlockState pf = TundraGen.permafrost();
        final BlockState peat = ModWorld.PEAT.get().defaultBlockState();
        final int floorBack = g0 - DEPTH;
        // The ice wedge is centred on a random column from -4 to 4 across the wall.
        final int wedge = random.nextInt(9) - 4;
        final int lensA = floorBack + 2 + random.nextInt(2);
        final int lensB = floorBack + 5;

        // The rear wall: permafrost up to the surface, a packed-ice wedge running down from the top,
        // two patchy lenses of packed ice, and peat for the top two blocks.
        for (int u = -9; u <= 9; u++) {
            // The wall is three columns thick just behind where the pit begins in each row.
            for (int w = back(u) - 3; w < back(u); w++) {
                final BlockPos col = base.relative(cw, u).relative(out, w);
                final int g = TundraGen.ground(level, col.getX(), col.getZ());
                for (int y = floorBack; y < g; y++) {
                    final boolean lens = (y == lensA || y == lensB) && random.nextFloat() < 0.55;
                    // The wedge is 2 wide for the top two blocks and narrows by one every two
                    // blocks, down to a single column.
                    final int wedgeWidth = Math.max(0, 2 - (g - 1 - y) / 2);
                    final boolean inWedge = y >= g - 6 && Math.abs(u - wedge) <= wedgeWidth;
                    level.setBlock(p.set(col.getX(), y, col.getZ()),
                            inWedge || lens ? Blocks.PACKED_ICE.defaultBlockState()
                                    : (y >= g - 2 ? peat : pf),
                            Block.UPDATE_CLIENTS);
                }
            }
        }

        // The pit: a floor of mud, coarse dirt and permafrost, with a scatter of bones.
        for (int u = -9; u <= 9; u++) {
            for (int w = back(u); w <= LENGTH; w++) {
                if (Math.abs(u) > halfWidth(w)) continue;
                final BlockPos col = base.relative(cw, u).relative(out, w);
                final int g = TundraGen.ground(level, col.getX(), col.getZ());
                // The floor never rises above the local ground, and depth is measured from the
                // wall line of this row.
                final int floor = Math.min(g, g0 - depth(w - back(u) + 1));
                // Clears three blocks above the higher of local and origin ground, so no overhang
                // is left above the pit.
                for (int y = floor + 1; y <= Math.max(g, g0) + 3; y++) {
                    level.setBlock(p.set(col.getX(), y, col.getZ()), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                final float r = random.nextFloat();
                level.setBlock(p.set(col.getX(), floor, col.getZ()), r < 0.55 ? Blocks.MUD.defaultBlockState()
                        : r < 0.8 ? Blocks.COARSE_DIRT.defaultBlockState() : pf, Block.UPDATE_CLIENTS);
                // Bones appear only where the floor lies below the origin ground, about one column
                // in 25.
                if (floor < g0 && random.nextFloat() < 0.04) {
                    level.setBlock(p.set(col.getX(), floor + 1, col.getZ()), Blocks.BONE_BLOCK.defaultBlockState()
                            .setValue(RotatedPillarBlock.AXIS, random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z),
                            Block.UPDATE_CLIENTS);
                }
            }
        }

        if (carcass) {
            final FrozenCarcassFeature.Kind kind = random.nextFloat() < 0.7 ? FrozenCarcassFeature.Kind.MAMMOTH
                    : FrozenCarcassFeature.Kind.RHINO;
            final int len = kind == FrozenCarcassFeature.Kind.MAMMOTH ? 10 : 7;
            final int rows = kind == FrozenCarcassFeature.Kind.MAMMOTH ? 5 : 4;
            // The carcass block is centred across the wall, one block above the back of the floor.
            final BlockPos face = base.relative(cw, -len / 2).atY(floorBack + 1);
            for (int u = -1; u <= len; u++) {
                for (int v = 0; v <= rows; v++) {
                    for (int w = 0; w <= 3; w++) {
                        // The ice block extends back into the wall, away from out, so the carcass
                        // sits inside the face.
                        level.setBlock(face.relative(cw, u).above(v).relative(out, -w),
                                Blocks.PACKED_ICE.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
            FrozenCarcassFeature.carcass(level, face, out, kind, random);
        }
        return true;
    }
}
