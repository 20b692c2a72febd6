package com.weltatix.primitivecraft.world.r10.tundra;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** A meltwater pond on the tundra plain: a shallow, noise-shaped basin with a peat and mud bed, mostly ice-covered, with moss, cottongrass, sedge and peat along its rim. */
public class ThermokarstPondFeature extends Feature<ThermokarstPondFeature.Config> {

	public record Config(boolean frozen) implements FeatureConfiguration {
		public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i
				.group(Codec.BOOL.fieldOf("frozen").forGetter(Config::frozen))
				.apply(i, Config::new));
	}

	public ThermokarstPondFeature(Codec<Config> codec) { super(codec); }

	@Override
	public boolean place(FeaturePlaceContext<Config> context) {
		if (!ModR10Tundra.PONDS.getAsBoolean()) return false;
		RandomSource random = context.random();
		return pond(context.level(), context.origin(), 3 + random.nextInt(5), context.config().frozen(), random);
	}

	public static boolean pond(WorldGenLevel level, BlockPos origin, int radius, boolean frozen, RandomSource random) {
		int ox = origin.getX(), oz = origin.getZ();
		int water = TundraGen.ground(level, ox, oz);
		// The start column's ground height is the first guess at the water level; the loop below
		// can only lower it.
		if (!level.getFluidState(new BlockPos(ox, water + 1, oz)).isEmpty()) return false; // not in open water

		// The shore: a circle warped by two sine harmonics and squashed along one axis.
		double a1 = random.nextDouble() * Math.PI * 2, a2 = random.nextDouble() * Math.PI * 2;
		// Squashes the shore along z: a stretch below 1 widens the basin in z, one above 1 narrows
		// it.
		double stretch = 0.7 + random.nextDouble() * 0.5;
		Map<Long, Double> inside = new HashMap<>();
		// Three cells of slack, since the two harmonics can push the shore out to 1.36 times the
		// radius.
		int reach = radius + 3;
		for (int dx = -reach; dx <= reach; dx++)
		for (int dz = -reach; dz <= reach; dz++) {
			double ang = Math.atan2(dz, dx);
			double r = radius * (1.0 + 0.22 * Math.sin(2 * ang + a1) + 0.14 * Math.sin(3 * ang + a2));
			// The normalised distance, 0 at the centre and just under 1 at the shore; it sets
			// depth and open water below.
			double d = Math.hypot(dx, dz * stretch) / r;
			// Cells are keyed by x and z with y held at 0, so containsKey works on columns.
			if (d < 1.0) inside.put(BlockPos.asLong(ox + dx, 0, oz + dz), d);
		}
		// Water level: the lowest ground under the basin or beside it.
		for (long key : inside.keySet()) {
			int x = BlockPos.getX(key), z = BlockPos.getZ(key);
			water = Math.min(water, TundraGen.ground(level, x, z));
			for (Direction dir : Direction.Plane.HORIZONTAL)
				water = Math.min(water, TundraGen.ground(level, x + dir.getStepX(), z + dir.getStepZ()));
		}
		// Every basin cell must have its ground within 3 above the water level and no fluid over it.
		for (long key : inside.keySet()) {
			int x = BlockPos.getX(key), z = BlockPos.getZ(key);
			int g = TundraGen.ground(level, x, z);
			// Any cell too low, more than 3 above the water or already under fluid rejects the
			// whole pond before a block is set.
			if (g < water || g > water + 3 || !level.getFluidState(new BlockPos(x, g + 1, z)).isEmpty()) return false;
			// Every neighbour outside the basin must stand at or above the water level, with a
			// solid block at that level to hold the water in.
			for (Direction dir : Direction.Plane.HORIZONTAL) {
				int nx = x + dir.getStepX(), nz = z + dir.getStepZ();
				if (inside.containsKey(BlockPos.asLong(nx, 0, nz))) continue;
				int ng = TundraGen.ground(level, nx, nz);
				BlockState rim = level.getBlockState(new BlockPos(nx, water, nz));
				// A rim of air, fluid or a replaceable block at water height would let the water
				// run out, so such a neighbour rejects the pond.
				if (ng < water || rim.isAir() || !rim.getFluidState().isEmpty() || rim.canBeReplaced())
					return false;
			}
		}

		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		BlockState peat = ModWorld.PEAT.get().defaultBlockState();
		for (var e : inside.entrySet()) {
			int x = BlockPos.getX(e.getKey()), z = BlockPos.getZ(e.getKey());
			double d = e.getValue();
			int g = TundraGen.ground(level, x, z);
			// Clears two above each cell's ground down to one above the water, so a cell up to 3
			// higher loses its mound and plants.
			for (int y = g + 2; y > water; y--) level.setBlock(p.set(x, y, z), Blocks.AIR.defaultBlockState(), 2);
			// Depth 1 at the edge, 2 inside d 0.6, 3 inside d 0.3: a pond deepens toward the
			// centre.
			int depth = 1 + (d < 0.6 ? 1 : 0) + (d < 0.3 ? 1 : 0);
			for (int y = water; y > water - depth; y--) level.setBlock(p.set(x, y, z), Blocks.WATER.defaultBlockState(), 2);
			// The bed: mostly peat, with some mud.
			level.setBlock(p.set(x, water - depth, z),
					random.nextFloat() < 0.3 ? Blocks.MUD.defaultBlockState() : peat, 2);
			// The lid: ice, except for some open water near the middle when not frozen.
			boolean open = !frozen && d < 0.28 && random.nextFloat() < 0.6;
			// The top water block becomes ice unless left open, so an unfrozen pond can show open
			// water only near its middle.
			if (!open) level.setBlock(p.set(x, water, z), Blocks.ICE.defaultBlockState(), 2);
		}
		// The rim: on bare soil, moss with cottongrass or sedge on it, or peat.
		for (long key : inside.keySet())
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			int nx = BlockPos.getX(key) + dir.getStepX(), nz = BlockPos.getZ(key) + dir.getStepZ();
			if (inside.containsKey(BlockPos.asLong(nx, 0, nz))) continue;
			int ng = TundraGen.ground(level, nx, nz);
			BlockState top = level.getBlockState(p.set(nx, ng, nz));
			// Only soil with air above gets dressed, so stone, water and anything planted are left
			// alone.
			if (!TundraGen.soil(top) || !level.getBlockState(p.set(nx, ng + 1, nz)).isAir()) continue;
			float roll = random.nextFloat();
			if (roll < 0.35) {
				level.setBlock(p.set(nx, ng, nz), Blocks.MOSS_BLOCK.defaultBlockState(), 2);
				// The roll is shared: below 0.12 gives cottongrass, 0.12 to 0.35 sedge, both on
				// moss.
				level.setBlock(p.set(nx, ng + 1, nz), (roll < 0.12 ? ModWorld.COTTONGRASS : ModWorld.SEDGE)
						.get().defaultBlockState(), 2);
			} else if (roll < 0.55) {
				level.setBlock(p.set(nx, ng, nz), peat, 2); // boggy ground going to water
			}
		}
		return true;
	}
}
