/*
 * Strings a curtain of Great Root along a cave ceiling. From an open origin under solid rock it
 * walks outward on a slowly bending heading, roots a ceiling cell near each point, and hangs a
 * strand that lengthens toward the walk's middle, with shorter strands on both flanks. Each step's
 * ceiling height becomes the starting height for the next step's search.
 */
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

/** A dangling dressing of [Great Root] vines and their drapes arching down from a ceiling. */
public class RootCurtainFeature extends Feature<NoneFeatureConfiguration>
{
    public RootCurtainFeature(Codec<NoneFeatureConfiguration> codec)
    {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx)
    {
        if (!HollowsConfig.enabled("rootCurtains")) return false;

        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos start = ctx.origin();
        if (!HollowsGen.open(level, start) || !HollowsGen.solid(level, start.above())) return false;

        float heading = random.nextFloat() * (float) (Math.PI * 2);
        // The walk has 6 to 16 steps and a peak sag of 5 to 12 blocks, and the heading bends by
        // under 0.06 radians per step, either way.
        int steps = 6 + random.nextInt(11);
        int sag = 5 + random.nextInt(8);
        float turn = (random.nextFloat() - 0.5F) * 0.12F;

        int anchored = 0;
        int floorY = start.getY();
        for (int s = 0; s < steps; s++)
        {
            float step = heading + turn * s;
            float dx = Mth.cos(step);
            float dz = Mth.sin(step);
            // Point s lies s blocks out from the origin along that step's heading, not one block
            // past the previous point; passing 13 blocks on either axis ends the walk.
            int x = start.getX() + Math.round(dx * s);
            int z = start.getZ() + Math.round(dz * s);
            if (Math.abs(x - start.getX()) > 13 || Math.abs(z - start.getZ()) > 13) break;

            BlockPos ceil = HollowsGen.ceilingNear(level, new BlockPos(x, floorY, z), 2);
            if (ceil == null) break;
            floorY = ceil.getY();

            Direction.Axis axis = Math.abs(dx) >= Math.abs(dz) ? Direction.Axis.X : Direction.Axis.Z;
            // A cell that already holds Great Root also counts as anchored; a step that finds
            // neither is skipped, and the walk goes on.
            boolean rooted = HollowsGen.putRoot(level, ceil, axis)
                    || level.getBlockState(ceil).is((Block) ModFlora.GREAT_ROOT.get());
            if (!rooted) continue;
            anchored++;

            // The sine peaks mid-walk: with 6 steps and sag 8, step 0 gives an arc of about 0.26
            // and a drop of 3 to 5, while step 2 gives about 0.97 and a drop of 9 to 11.
            float arc = Mth.sin(Mth.PI * (s + 0.5F) / steps);
            int drop = Math.max(1, Math.round(1.0F + sag * arc + random.nextInt(3)));
            HollowsGen.hangStrand(level, ceil.below(), drop);

            Direction side = axis == Direction.Axis.X
                    ? (random.nextBoolean() ? Direction.NORTH : Direction.SOUTH)
                    : (random.nextBoolean() ? Direction.EAST : Direction.WEST);
            for (Direction dir : new Direction[]{side, side.getOpposite()})
            {
                // Both cells across the walk direction are tried, in an order chosen at random.
                BlockPos flap = HollowsGen.ceilingNear(level, ceil.relative(dir), 1);
                if (flap != null && random.nextInt(4) != 0)
                {
                    // Each flank strand appears three times in four at about two thirds of the
                    // drop, so a drop of 9 gives 5 to 7 and a drop of 1 still gives 1.
                    HollowsGen.hangStrand(level, flap, Math.max(1, drop * 2 / 3 + random.nextInt(3) - 1));
                }
            }
        }

        // Fewer than three anchors reports failure, but the blocks already placed stay in the
        // world.
        return anchored >= 3;
    }
}
