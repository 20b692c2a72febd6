package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.world.wild.RootedPlantFeature;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * Worldgen for the first traps family: places a configured plant entity on suitable ground in the
 * configured biome, only where the surroundings match one of the configured niches and never in an
 * open hall.
 */
public class Traps1OrganismFeature extends Feature<Traps1OrganismFeature.Config> {

	public enum Niche implements StringRepresentable {
		/** A wall within {@link Traps1OrganismFeature#EDGE_RUN} blocks in some direction. */
		EDGE("edge"),
		/** A corridor at most {@link Traps1OrganismFeature#PASSAGE_WIDTH} wide along one axis. */
		PASSAGE("passage"),
		/** Walls within {@link Traps1OrganismFeature#ALCOVE_RUN} blocks in at least three directions. */
		ALCOVE("alcove"),
		/** Water within three blocks horizontally, at or one below the spot. */
		POOL("pool");

		public static final Codec<Niche> CODEC = StringRepresentable.fromEnum(Niche::values);

		private final String name;

		Niche(String name) {
			this.name = name;
		}

		@Override
		public String getSerializedName() {
			return name;
		}
	}

	public record Config(
			EntityType<?> entity,
			TagKey<Block> ground,
			TagKey<Biome> biome,
			List<Niche> niches,
			int minHeadroom,
			IntProvider count,
			int spread,
			int spacing
	) implements FeatureConfiguration {

		public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
				BuiltInRegistries.ENTITY_TYPE.byNameCodec().fieldOf("entity").forGetter(Config::entity),
				TagKey.hashedCodec(Registries.BLOCK).fieldOf("ground").forGetter(Config::ground),
				TagKey.hashedCodec(Registries.BIOME).fieldOf("biome").forGetter(Config::biome),
				Niche.CODEC.listOf().fieldOf("niches").forGetter(Config::niches),
				Codec.intRange(1, 32).fieldOf("min_headroom").forGetter(Config::minHeadroom),
				IntProviders.codec(1, 8).fieldOf("count").forGetter(Config::count),
				Codec.intRange(0, 6).fieldOf("spread").forGetter(Config::spread),
				Codec.intRange(0, 6).optionalFieldOf("spacing", 0).forGetter(Config::spacing)
		).apply(i, Config::new));
	}

	/** Clear run needed in all four directions for a spot to count as an open hall. */
	public static final int OPEN_RUN = 6;
	public static final int EDGE_RUN = 2;
	public static final int ALCOVE_RUN = 3;
	public static final int PASSAGE_WIDTH = 6;

	/** How far a sight line counts: enough to tell a lane from a hall. */
	private static final int RUN_MAX = 8;

	public Traps1OrganismFeature(Codec<Config> codec) {
		super(codec);
	}

	@Override
	public boolean place(FeaturePlaceContext<Config> context) {
		Config config = context.config();
		if (!Traps1Config.active(BuiltInRegistries.ENTITY_TYPE.getKey(config.entity()).getPath())) {
			return false;
		}
		WorldGenLevel level = context.level();
		RandomSource random = context.random();
		int wanted = scaled(config.count().sample(random), random);
		List<BlockPos> placed = new ArrayList<>();
		// Up to three tries per wanted plant; the first try is the origin itself.
		for (int t = 0; t < wanted * 3 && placed.size() < wanted; t++) {
			// With spread 0, near returns null, so only the origin is ever tried.
			BlockPos spot = t == 0 ? context.origin() : near(level, config, context.origin(), random);
			if (spot == null || !spaced(placed, spot, config.spacing())) {
				continue;
			}
			if (fits(level, config, spot) && RootedPlantFeature.spawn(level, config.entity(), spot, random)) {
				placed.add(spot);
			}
		}
		return !placed.isEmpty();
	}

	private static boolean spaced(List<BlockPos> placed, BlockPos spot, int spacing) {
		for (BlockPos p : placed) {
			int dx = p.getX() - spot.getX();
			int dz = p.getZ() - spot.getZ();
			// Compares squared horizontal distance; spacing 0 never rejects a spot.
			if (dx * dx + dz * dz < spacing * spacing) {
				return false;
			}
		}
		return true;
	}

	/** Scale the count by the configured density percent, rounding the remainder at random. */
	private static int scaled(int count, RandomSource random) {
		int percent = Traps1Config.densityPercent();
		if (percent == 100) {
			return count;
		}
		// E.g. count 3 at 50 percent gives 1.5: one plant always, a second with chance 0.5.
		double n = count * percent / 100.0;
		int whole = (int) n;
		return whole + (random.nextDouble() < n - whole ? 1 : 0);
	}

	/** A random spot within spread of the origin, searched downward from three blocks up for air over solid ground. */
	private @Nullable BlockPos near(WorldGenLevel level, Config config, BlockPos origin, RandomSource random) {
		int s = config.spread();
		if (s == 0) {
			return null;
		}
		// Starts three blocks above the origin and checks seven heights, down to three below it.
		BlockPos.MutableBlockPos p = origin.offset(random.nextIntBetweenInclusive(-s, s), 3,
				random.nextIntBetweenInclusive(-s, s)).mutable();
		for (int i = 0; i < 7; i++) {
			if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).blocksMotion()) {
				return p.immutable();
			}
			p.move(Direction.DOWN);
		}
		return null;
	}

	/**
	 * The site test: ground, biome, no fluid, headroom and niche. Takes a {@link LevelReader} so it
	 * is not tied to worldgen.
	 */
	public static boolean fits(LevelReader level, Config config, BlockPos spot) {
		BlockState ground = level.getBlockState(spot.below());
		if (!ground.is(config.ground())
				|| !ground.isFaceSturdy(level, spot.below(), Direction.UP)
				|| !level.getBiome(spot).is(config.biome())
				|| !level.getFluidState(spot).isEmpty()) {
			return false;
		}
		// Headroom counts from the spot itself, so min_headroom 1 only needs the spot to be air.
		for (int h = 0; h < config.minHeadroom(); h++) {
			if (!level.getBlockState(spot.above(h)).isAir()) {
				return false;
			}
		}
		return niche(level, spot, config.niches());
	}

	/**
	 * Clear distances at head height, up to {@link #RUN_MAX}: north, south, west, east. Fluids count
	 * as open.
	 */
	public static int[] runs(LevelReader level, BlockPos spot) {
		Direction[] dirs = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
		int[] runs = new int[4];
		BlockPos head = spot.above();
		for (int d = 0; d < dirs.length; d++) {
			int n = 0;
			// Counts open blocks at head height before the first motion-blocking block, stopping
			// at RUN_MAX.
			while (n < RUN_MAX && !level.getBlockState(head.relative(dirs[d], n + 1)).blocksMotion()) {
				n++;
			}
			runs[d] = n;
		}
		return runs;
	}

	/** Open floor all four ways for {@link #OPEN_RUN}: a hall, not a room. */
	public static boolean openHall(int[] runs) {
		return runs[0] >= OPEN_RUN && runs[1] >= OPEN_RUN && runs[2] >= OPEN_RUN && runs[3] >= OPEN_RUN;
	}

	/** Whether any of {@code niches} matches here; an open hall never does. */
	public static boolean niche(LevelReader level, BlockPos spot, List<Niche> niches) {
		int[] runs = runs(level, spot);
		// Checked before any niche so an open hall is rejected even when POOL would match.
		if (openHall(runs)) {
			return false;
		}
		for (Niche niche : niches) {
			boolean hit = switch (niche) {
				case EDGE -> Math.min(Math.min(runs[0], runs[1]), Math.min(runs[2], runs[3])) <= EDGE_RUN;
				// Adds both opposite runs plus the spot's own block; e.g. runs 2 and 3 give width
				// 6, which still counts.
				case PASSAGE -> Math.min(runs[0] + runs[1], runs[2] + runs[3]) + 1 <= PASSAGE_WIDTH;
				case ALCOVE -> (runs[0] <= ALCOVE_RUN ? 1 : 0) + (runs[1] <= ALCOVE_RUN ? 1 : 0)
						+ (runs[2] <= ALCOVE_RUN ? 1 : 0) + (runs[3] <= ALCOVE_RUN ? 1 : 0) >= 3;
				case POOL -> nearWater(level, spot);
			};
			if (hit) {
				return true;
			}
		}
		return false;
	}

	private static boolean nearWater(LevelReader level, BlockPos spot) {
		// Covers a 7x2x7 box: three blocks each way horizontally, from one below up to the spot's
		// level.
		for (BlockPos p : BlockPos.betweenClosed(spot.offset(-3, -1, -3), spot.offset(3, 0, 3))) {
			if (level.getFluidState(p).is(FluidTags.WATER)) {
				return true;
			}
		}
		return false;
	}
}
