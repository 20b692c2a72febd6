package com.weltatix.primitivecraft.world.r10.wetlands;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * A buried log: a horizontal run of logs laid in a random direction at the origin's ground level,
 * sunk {@code sink} blocks into it:
 * <ul>
 *   <li>the run stops where the ground rises more than one block above, or drops more than three below,
 *       the origin's ground;</li>
 *   <li>only air, water, replaceable blocks or soil give way — anything else ends the run;</li>
 *   <li>optionally a short upright stub of one or two logs stands just behind the run's start.</li>
 * </ul>
 */
public class WetlandsBuriedLogFeature extends Feature<WetlandsBuriedLogFeature.Config> {

	/**
	 * The length is limited to 2–16 and sink to 0 or 1. A sink of 1 lays the log at ground level,
	 * in the ground; a sink of 0 lays it on top.
	 */
	public record Config(BlockStateProvider log, IntProvider length, int sink, boolean stub) implements FeatureConfiguration {
		public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
				BlockStateProvider.CODEC.fieldOf("log").forGetter(Config::log),
				IntProviders.codec(2, 16).fieldOf("length").forGetter(Config::length),
				Codec.intRange(0, 1).optionalFieldOf("sink", 1).forGetter(Config::sink),
				Codec.BOOL.optionalFieldOf("stub", false).forGetter(Config::stub)
		).apply(i, Config::new));
	}

	public WetlandsBuriedLogFeature(Codec<Config> codec) {
		super(codec);
	}

	@Override
	public boolean place(FeaturePlaceContext<Config> context) {
		WorldGenLevel level = context.level();
		RandomSource random = context.random();
		Config c = context.config();
		BlockPos origin = context.origin();
		// All height checks are made relative to the origin's ground, y0; the log keeps one fixed
		// y along the whole run.
		int y0 = WetlandsGroundFeature.ground(level, origin.getX(), origin.getZ());
		int y = y0 + 1 - c.sink();
		Direction dir = Direction.Plane.HORIZONTAL.getRandomDirection(random);
		int len = c.length().sample(random);
		int placed = 0;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int i = 0; i < len; i++) {
			int x = origin.getX() + dir.getStepX() * i;
			int z = origin.getZ() + dir.getStepZ() * i;
			int g = WetlandsGroundFeature.ground(level, x, z);
			// The run stops if the ground rises past y0+1 or falls below y0-3, so the log never
			// tunnels through a hill or bridges a deep dip.
			if (g > y0 + 1 || g < y0 - 3) {
				break; // the ground rises or drops too far
			}
			p.set(x, y, z);
			BlockState here = level.getBlockState(p);
			if (!(here.isAir() || here.canBeReplaced() || here.is(Blocks.WATER) || WetlandsGroundFeature.soil(here))) {
				break;
			}
			BlockState log = c.log().getState(level, random, p);
			if (log.hasProperty(RotatedPillarBlock.AXIS)) {
				// The axis follows the direction of the run so the log lies along its length.
				log = log.setValue(RotatedPillarBlock.AXIS, dir.getAxis());
			}
			level.setBlock(p, log, 2);
			// clear replaceable plants standing on the log (not water or leaves)
			BlockState above = level.getBlockState(p.move(Direction.UP));
			if (above.canBeReplaced() && !above.isAir() && !above.is(Blocks.WATER) && !above.is(BlockTags.LEAVES)) {
				level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
			}
			placed++;
		}
		// the stub: an upright log just behind the start of the run
		if (placed > 0 && c.stub()) {
			BlockPos root = new BlockPos(origin.getX() - dir.getStepX(), y, origin.getZ() - dir.getStepZ());
			int h = 1 + random.nextInt(2); // one or two blocks tall
			for (int k = 0; k < h; k++) {
				BlockPos q = root.above(k);
				BlockState s = level.getBlockState(q);
				if (s.isAir() || s.canBeReplaced() || s.is(Blocks.WATER) || WetlandsGroundFeature.soil(s)) {
					BlockState log = c.log().getState(level, random, q);
					if (log.hasProperty(RotatedPillarBlock.AXIS)) {
						log = log.setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
					}
					level.setBlock(q, log, 2);
				}
			}
		}
		// The feature reports success only if at least one log was placed.
		return placed > 0;
	}
}
