package com.weltatix.primitivecraft.world.r10.wetlands;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Strandings: a whale skeleton lying on the ground near sea level — a straight spine,
 * arched ribs raking off each side, a skull block at the front and two diverging bars
 * beyond it. Bones replace only air, replaceable blocks, water, soil and snow, so the
 * silhouette keeps its gaps. Nothing is placed when the shores switch is off or the ground
 * lies more than three blocks from sea level.
 */
public class WetlandsWhaleBonesFeature extends Feature<NoneFeatureConfiguration> {

    public WetlandsWhaleBonesFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!ModR10Wetlands.SHORES.getAsBoolean()) return false;
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();

        int floor = WetlandsGroundFeature.ground(level, origin.getX(), origin.getZ());
        // The floor must sit within three blocks of sea level either way; a floor of 66 at sea
        // level 62 returns false before anything is placed.
        if (Math.abs(floor - level.getSeaLevel()) > 3) return false;

        Direction heading = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        Direction beam = heading.getClockWise();
        // Length runs 13 to 17 and the spine is centred on the origin: for 15, offset is 7 and the
        // spine covers along -7 to 7.
        int length = 13 + random.nextInt(5);
        int offset = length / 2;

        // Spine; the first four bones sink one block into the floor
        for (int along = -offset; along < length - offset; along++) {
            if (random.nextFloat() < 0.12) continue; // decay bite
            BlockPos pos = at(origin, heading, beam, along, 0, floor);
            // Only the four rear-most spine bones drop a block; the rest lie on the floor height.
            int sink = (along < -offset + 4) ? 1 : 0;
            bone(level, pos.below(sink), heading.getAxis());
        }
        // Ribs on both sides, the first two pairs one block longer
        for (int along = 0; along < length - offset - 3; along += 2) {
            if (random.nextFloat() < 0.15) continue;
            // Pairs at along 0 and 2 reach 4 blocks out, the rest 3.
            int reach = 3 + (along < 4 ? 1 : 0);
            for (int side : new int[]{1, -1}) {
                if (random.nextFloat() < 0.1) continue; // whole rib rotted away
                int prevY = 0;
                for (int step = 1; step <= reach + 1; step++) {
                    // The arch height follows a half sine over reach + 1 steps; for reach 3 the
                    // heights run 3, 4, 3 and the extra final step drops back to 0 to close the
                    // rib.
                    int y = step > reach ? 0 : (int) Math.round((reach + 0.5) * Math.sin(Math.PI * step / (reach + 1)));
                    // Filling between the previous and current height keeps each rib a connected
                    // column when the arch jumps by more than one block.
                    for (int fill = Math.min(prevY, y); fill <= Math.max(prevY, y); fill++) {
                        bone(level, at(origin, heading, beam, along, side * step, floor + 1 + fill), Direction.Axis.Y);
                    }
                    prevY = y;
                }
            }
        }
        // Skull at the tip
        int skull = length - offset;
        for (int dy = 0; dy < 3; dy++) {
            for (int side = -1; side <= 1; side++) {
                // Only the centre of the skull's first row is raised one block; every other skull
                // bone sits on the floor.
                bone(level, at(origin, heading, beam, skull + dy, side, floor + (dy == 0 && side == 0 ? 1 : 0)), heading.getAxis());
            }
        }
        // Two diverging bars beyond the skull
        for (int side : new int[]{1, -1}) {
            // The bound is re-rolled on each pass, so each bar ends after four or five bones in a
            // way that depends on the random sequence.
            for (int step = 0; step < 4 + random.nextInt(2); step++) {
                // The bars start two blocks out and widen one block every third step, diverging
                // from the skull.
                bone(level, at(origin, heading, beam, skull + 3 + step, side * (2 + step / 3), floor), heading.getAxis());
            }
        }
        return true;
    }

    /**
     * The beam direction is the heading turned clockwise, so positive side is always to the right
     * of the heading.
     */
    private static BlockPos at(BlockPos origin, Direction heading, Direction beam, int along, int side, int y) {
        int x = origin.getX() + heading.getStepX() * along + beam.getStepX() * side;
        int z = origin.getZ() + heading.getStepZ() * along + beam.getStepZ() * side;
        return new BlockPos(x, y, z);
    }

    /**
     * Any other existing block is left alone, which keeps gaps in the skeleton where it meets
     * stone or other features.
     */
    private static void bone(WorldGenLevel level, BlockPos pos, Direction.Axis axis) {
        BlockState existing = level.getBlockState(pos);
        if (existing.isAir() || existing.canBeReplaced() || existing.is(Blocks.WATER)
                || WetlandsGroundFeature.soil(existing) || existing.is(Blocks.SNOW)) {
            // Flag 2 sends the change to clients without a block update to neighbours.
            level.setBlock(pos, Blocks.BONE_BLOCK.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis), 2);
        }
    }
}
