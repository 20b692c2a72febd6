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
import net.minecraft.world.level.material.Fluids;

/**
 * One beaver lodge: a rounded mound of stripped logs and mud with a small air chamber just above the
 * water line, a water channel leading out of it, and a dam running out to both banks. Places only where
 * the water above the bed is one to six blocks of water source deep.
 */
public class WetlandsBeaverLodgeFeature extends Feature<NoneFeatureConfiguration> {

	public WetlandsBeaverLodgeFeature(Codec<NoneFeatureConfiguration> codec) {
		super(codec);
	}

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		if (!ModR10Wetlands.RIVERS.getAsBoolean()) {
			return false;
		}
		WorldGenLevel level = context.level();
		RandomSource random = context.random();
		BlockPos o = context.origin();
		// The water depth is counted upward from the ground at the origin, capped at 8 so the loop
		// stops even in deep water.
		int floor = WetlandsGroundFeature.ground(level, o.getX(), o.getZ());
		int water = 0;
		while (water < 8 && level.getFluidState(new BlockPos(o.getX(), floor + 1 + water, o.getZ())).is(Fluids.WATER)) {
			water++;
		}
		// A depth of 0 means dry land; more than 6 is too deep. A capped count of 7 or 8 is also
		// rejected here.
		if (water < 1 || water > 6) {
			return false; // no water here, or too deep
		}
		// sea is the top water block; the chamber sits one above it, at the water line.
		int sea = floor + water;
		int r = 3 + random.nextInt(2);
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int dx = -r; dx <= r; dx++) {
			for (int dz = -r; dz <= r; dz++) {
				// This is the squared distance scaled to the radius: 0 at the centre, 1 at the
				// rim. For example, with r=3 and dx=2, dz=1, d2 is 5/9, about 0.56.
				double d2 = (double) (dx * dx + dz * dz) / (r * r);
				// Cells near the rim are kept or dropped at random, up to a threshold of 1.15, so
				// the mound's outline is ragged.
				if (d2 > 1.0 + random.nextDouble() * 0.15) {
					continue;
				}
				int x = o.getX() + dx;
				int z = o.getZ() + dz;
				int bed = WetlandsGroundFeature.ground(level, x, z);
				// The crest rises about 3 above the water at the centre and sinks to the water
				// line at the rim. At d2=0.56, the round of 1.41 gives sea+1.
				int crest = sea + (int) Math.round((1.0 - d2) * 3.2);
				for (int y = bed + 1; y <= crest; y++) {
					// The chamber is the centre and its four neighbours at sea+1; these are carved
					// to air inside the mound.
					boolean chamber = y == sea + 1 && dx * dx + dz * dz <= 1;
					p.set(x, y, z);
					BlockState s = level.getBlockState(p);
					// Only air, replaceable blocks and water are overwritten, so solid banks and
					// existing structures are kept.
					if (s.isAir() || s.canBeReplaced() || s.is(Blocks.WATER)) {
						level.setBlock(p, chamber ? Blocks.AIR.defaultBlockState() : stick(random, y == crest), 2);
					}
				}
			}
		}
		// the entrance: a water channel at the water line, out of the lodge until open water
		Direction in = Direction.Plane.HORIZONTAL.getRandomDirection(random);
		// The channel stops at the first water block, which is open water, or after r steps;
		// either way it only carves out of the mound.
		for (int k = 1; k <= r; k++) {
			BlockPos t = new BlockPos(o.getX() + in.getStepX() * k, sea, o.getZ() + in.getStepZ() * k);
			if (level.getBlockState(t).is(Blocks.WATER)) {
				break;
			}
			level.setBlock(t, Blocks.WATER.defaultBlockState(), 2);
		}
		// the dam, crest one above the water line, across the streambed on both sides
		Direction dam = in.getClockWise();
		for (int side : new int[] {1, -1}) {
			// The dam starts at the lodge's edge and runs at most 15 blocks out each way along the
			// axis across the entrance.
			for (int k = r; k <= 15; k++) {
				int x = o.getX() + dam.getStepX() * k * side;
				int z = o.getZ() + dam.getStepZ() * k * side;
				int bed = WetlandsGroundFeature.ground(level, x, z);
				// The run stops where the bed reaches the water line, which is a bank, or lies
				// more than 4 below it, which is too deep.
				if (bed >= sea || bed < sea - 4) {
					break; // to the bank
				}
				for (int y = bed + 1; y <= sea + 1; y++) {
					p.set(x, y, z);
					BlockState s = level.getBlockState(p);
					if (s.isAir() || s.canBeReplaced() || s.is(Blocks.WATER)) {
						level.setBlock(p, stick(random, y == sea + 1), 2);
					}
				}
			}
		}
		return true;
	}

	/**
	 * On the crest, logs are 7 in 10 and there is no packed mud; lower down, logs are 4 in 10 and
	 * packed mud fills rolls 4–5, so the top reads as sticks.
	 */
	private static BlockState stick(RandomSource random, boolean crest) {
		int roll = random.nextInt(10);
		BlockState s;
		if (roll < (crest ? 5 : 3)) {
			s = Blocks.STRIPPED_BIRCH_LOG.defaultBlockState();
		} else if (roll < (crest ? 7 : 4)) {
			s = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
		} else if (roll < 6 && !crest) {
			s = Blocks.PACKED_MUD.defaultBlockState();
		} else if (roll < 8) {
			s = Blocks.MUD.defaultBlockState();
		} else {
			s = Blocks.COARSE_DIRT.defaultBlockState();
		}
		// Logs are laid on a random horizontal axis so they read as sticks lying down.
		if (s.hasProperty(RotatedPillarBlock.AXIS)) {
			s = s.setValue(RotatedPillarBlock.AXIS, random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z);
		}
		return s;
	}
}
