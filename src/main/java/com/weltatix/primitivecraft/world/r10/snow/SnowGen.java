package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.tundra.ModR10Tundra;
import com.weltatix.primitivecraft.world.r10.tundra.TundraGen;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Shared helpers for the snow features: zones, snow columns and
 * placement checks. Builds on {@link TundraGen}.
 */
public final class SnowGen {
	/** Zone cell size in blocks. */
	static final double CELL = 150.0;

	private SnowGen() {}

	/** Feature configuration: a kind tag, a count range and an optional biome filter. */
	public record Config(String kind, int min, int max, Optional<HolderSet<Biome>> biomes) implements FeatureConfiguration {
		public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.STRING.optionalFieldOf("kind", "").forGetter(Config::kind),
				Codec.intRange(0, 64).optionalFieldOf("min", 0).forGetter(Config::min),
				Codec.intRange(0, 64).optionalFieldOf("max", 0).forGetter(Config::max),
				RegistryCodecs.homogeneousList(Registries.BIOME).optionalFieldOf("biomes").forGetter(Config::biomes))
				.apply(i, Config::new));

		/** Uniform count in [min, max]. */
		public int sample(RandomSource random) {
			// A max at or below min returns min, so the default config of 0 and 0 always samples
			// zero.
			return max <= min ? min : min + random.nextInt(max - min + 1);
		}

		public boolean in(Holder<Biome> biome) {
			// A missing biome filter allows every biome.
			return biomes.map(set -> set.contains(biome)).orElse(true);
		}
	}

	/** Large-scale regions of the snowfield. */
	public enum Zone implements StringRepresentable {
		DRIFT,
		FELL,
		LAKES,
		SCRUB;

		public static final Codec<Zone> CODEC = StringRepresentable.fromEnum(Zone::values);

		@Override
		public String getSerializedName() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	public record ZoneAt(Zone zone, double inside) {}

	/** Percent weights of DRIFT, FELL, LAKES, SCRUB. */
	private static final int[] WEIGHTS = { 30, 22, 20, 28 };

	/** Per-seed noise fields. */
	record Noises(SimplexNoise warpX, SimplexNoise warpZ, SimplexNoise dune, SimplexNoise mask, SimplexNoise scree, long seed) {
		static Noises of(long seed) {
			// All five noises draw in turn from one random source, so their order in the
			// constructor call sets which field each one gets.
			RandomSource r = RandomSource.create(seed ^ 0x5A0C12L);
			return new Noises(new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r), new SimplexNoise(r), seed);
		}
	}

	private static final Map<Long, Noises> NOISES = new ConcurrentHashMap<>();

	static Noises noises(long seed) {
		Noises n = NOISES.computeIfAbsent(seed, Noises::of);
		// Holds at most 8 seeds; once over that, every entry but the current seed is dropped, so a
		// seed in use again rebuilds its noises.
		if (NOISES.size() > 8) NOISES.keySet().removeIf(k -> k != seed);
		return n;
	}

	/**
	 * Warped cellular zones: the zone comes from the nearest cell point's
	 * hash, and {@code inside} from the gap to the second nearest, so it
	 * falls towards zero at a border.
	 */
	public static ZoneAt zone(long seed, int x, int z) {
		Noises n = noises(seed);
		double wx = x + 34.0 * n.warpX.getValue(x / 110.0, z / 110.0);
		double wz = z + 34.0 * n.warpZ.getValue(x / 110.0, z / 110.0);
		int cx = (int) Math.floor(wx / CELL);
		int cz = (int) Math.floor(wz / CELL);
		double f1 = Double.MAX_VALUE;
		double f2 = Double.MAX_VALUE;
		long best = 0;
		// Searching the 3x3 neighbouring cells is enough because the warp moves a column at most
		// 34 blocks and every point stays inside its own cell.
		for (int i = -1; i <= 1; i++) {
			for (int j = -1; j <= 1; j++) {
				long h = TundraGen.hash(cx + i, cz + j, seed ^ 0x2B1DL);
				// Each cell's point lies in the middle 70% of the cell, 0.15 to 0.85 of CELL on
				// each axis, so no two points sit closer than 45 blocks across a cell edge.
				double px = (cx + i + 0.15 + 0.70 * ((h & 0xFFFFL) / 65535.0)) * CELL;
				double pz = (cz + j + 0.15 + 0.70 * (((h >>> 16) & 0xFFFFL) / 65535.0)) * CELL;
				double d = Math.hypot(wx - px, wz - pz);
				if (d < f1) {
					f2 = f1;
					f1 = d;
					best = h;
				} else if (d < f2) {
					f2 = d;
				}
			}
		}
		// Takes the hash's upper bits for the zone pick, so it does not reuse the low 32 bits that
		// placed the point.
		int pick = Math.floorMod(best >>> 33, 100);
		Zone zone = Zone.DRIFT;
		int acc = 0;
		// Walks the cumulative weights 30, 52, 72, 100: a pick of 60 is below 72 but not 52, so it
		// lands in LAKES.
		for (int k = 0; k < WEIGHTS.length; k++) {
			acc += WEIGHTS[k];
			if (pick < acc) {
				zone = Zone.values()[k];
				break;
			}
		}
		// inside is the gap between the two nearest cell points over 36 blocks, capped at 1; a
		// point 18 blocks nearer one point than the next gets 0.5, and exactly on a border it is
		// 0.
		return new ZoneAt(zone, Math.min(1.0, (f2 - f1) / 36.0));
	}

	/** Asymmetric dune ridges about 17 blocks apart along x, masked by noise. */
	static double dune(long seed, int x, int z) {
		Noises n = noises(seed);
		double phase = (x + 9.0 * n.dune.getValue(x / 60.0, z / 45.0)) / 17.0;
		double f = phase - Math.floor(phase);
		// Rises over 72% of the period and falls over the last 28%, giving a gentle windward slope
		// and a steep lee; f = 0.36 gives 0.5.
		double profile = f < 0.72 ? f / 0.72 : (1.0 - f) / 0.28;
		// Maps noise from -0.2 and below to 0, rising to full strength at about 0.43, and clamps
		// it to [0, 1].
		double mask = Math.max(0.0, Math.min(1.0, (n.mask.getValue(x / 48.0, z / 48.0) + 0.2) * 1.6));
		return profile * mask;
	}

	static double scree(long seed, int x, int z) {
		// Rescales the noise from [-1, 1] into [0, 1].
		return 0.5 + 0.5 * noises(seed).scree.getValue(x / 7.0, z / 7.0);
	}

	/** Snow layer, snow block or powder snow. */
	public static boolean snow(BlockState s) {
		return s.is(Blocks.SNOW) || s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.POWDER_SNOW);
	}

	/**
	 * Walks down from the ground height past snow, leaves and dry
	 * replaceable blocks to the first solid or wet block, up to 16 steps.
	 */
	public static int soil(WorldGenLevel level, int x, int z) {
		int y = TundraGen.ground(level, x, z);
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y, z);
		// Stops at two blocks above the world floor and after 16 steps, so the result can still be
		// a snow or plant block.
		for (int i = 0; i < 16 && y > level.getMinY() + 1; i++, y--) {
			BlockState s = level.getBlockState(p.setY(y));
			if (snow(s) || s.is(BlockTags.LEAVES) || (s.canBeReplaced() && s.getFluidState().isEmpty())) continue;
			break;
		}
		return y;
	}

	/** Snow depth above y in layers, 8 per full block. */
	public static int depth(WorldGenLevel level, int x, int y, int z) {
		int layers = 0;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y + 1, z);
		// Counts at most 6 blocks; a layer block ends the count, since nothing can rest on a
		// partial layer.
		for (int i = 0; i < 6; i++) {
			BlockState s = level.getBlockState(p);
			if (s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.POWDER_SNOW)) {
				layers += 8;
				p.move(0, 1, 0);
			} else if (s.is(Blocks.SNOW)) {
				layers += s.getValue(SnowLayerBlock.LAYERS);
				break;
			} else {
				break;
			}
		}
		return layers;
	}

	public static boolean ground(BlockState s) {
		return s.is(Blocks.GRASS_BLOCK) || s.is(Blocks.DIRT) || s.is(Blocks.PODZOL) || s.is(Blocks.MOSS_BLOCK)
				|| s.is(Blocks.COARSE_DIRT) || s.is(Blocks.GRAVEL) || s.is(ModR10Tundra.LICHEN_TURF.get())
				|| s.is(ModWorld.PERMAFROST.get()) || s.is(ModWorld.PEAT.get());
	}

	public static boolean buriable(BlockState s) {
		return s.canBeReplaced() && !s.is(BlockTags.LEAVES) && s.getFluidState().isEmpty() && !s.is(Blocks.SNOW);
	}

	/**
	 * Replaces the snow above the column with `layers` layers; the first
	 * full block is powder snow when `pocket` is set. The soil's snowy
	 * flag is updated to match.
	 */
	public static void setSnow(WorldGenLevel level, int x, int y, int z, int layers, boolean pocket) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y + 1, z);
		// Clears up to 6 stacked snow blocks before writing, so a shallower new depth leaves no
		// old snow on top.
		for (int i = 0; i < 6 && snow(level.getBlockState(p)); i++) {
			level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
			p.move(0, 1, 0);
		}
		p.set(x, y + 1, z);
		// 11 layers give one full block and a 3-layer snow block above it.
		int full = layers / 8;
		for (int i = 0; i < full; i++) {
			level.setBlock(p, (pocket && i == 0 ? Blocks.POWDER_SNOW : Blocks.SNOW_BLOCK).defaultBlockState(), 2);
			p.move(0, 1, 0);
		}
		if (layers % 8 > 0) {
			level.setBlock(p, Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, layers % 8), 2);
		}
		BlockPos below = new BlockPos(x, y, z);
		BlockState soil = level.getBlockState(below);
		// Only writes the soil when its snowy flag differs from whether any snow was placed.
		if (soil.hasProperty(BlockStateProperties.SNOWY) && soil.getValue(BlockStateProperties.SNOWY) != layers > 0) {
			level.setBlock(below, soil.setValue(BlockStateProperties.SNOWY, layers > 0), 2);
		}
	}

	/** Clears snow, and buriable plants too if `plantsToo`, above the column. */
	public static void clearAbove(WorldGenLevel level, int x, int y, int z, boolean plantsToo) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y + 1, z);
		for (int i = 0; i < 12; i++) {
			BlockState s = level.getBlockState(p);
			// Stops at the first air block, so snow above a gap stays.
			if (s.isAir() || !(snow(s) || (plantsToo && buriable(s)))) break;
			level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
			p.move(0, 1, 0);
		}
	}

	/** Whether the column lies within the 3x3 chunks around the region's centre. */
	public static boolean inReach(WorldGenLevel level, int x, int z) {
		// Any level that is not a worldgen region counts as in reach everywhere.
		if (level instanceof WorldGenRegion region) {
			ChunkPos c = region.getCenter();
			return Math.abs((x >> 4) - c.x()) <= 1 && Math.abs((z >> 4) - c.z()) <= 1;
		}
		return true;
	}

	/** Whether the chunk references a surface structure. */
	public static boolean surfaceStructure(WorldGenLevel level, int chunkX, int chunkZ) {
		// A chunk that is not loaded counts as having no structure.
		if (!level.hasChunk(chunkX, chunkZ)) return false;
		for (var e : level.getChunk(chunkX, chunkZ).getAllReferences().entrySet()) {
			if (!e.getValue().isEmpty() && e.getKey().step() == GenerationStep.Decoration.SURFACE_STRUCTURES) return true;
		}
		return false;
	}

	/** `surfaceStructure` over every chunk a point radius touches. */
	public static boolean nearStructure(WorldGenLevel level, int x, int z, int radius) {
		// Arithmetic shift floors toward negative infinity, so negative coordinates map to the
		// right chunk.
		for (int cx = (x - radius) >> 4; cx <= (x + radius) >> 4; cx++) {
			for (int cz = (z - radius) >> 4; cz <= (z + radius) >> 4; cz++) {
				if (surfaceStructure(level, cx, cz)) return true;
			}
		}
		return false;
	}

	/** Centre of the origin's chunk, shifted by up to `jitter` blocks on each axis. */
	public static BlockPos chunkCentre(BlockPos origin, RandomSource random, int jitter) {
		// Clearing the low four bits gives the chunk's minimum corner; a jitter of 0 never touches
		// the random source.
		int x = (origin.getX() & ~15) + 8 + (jitter > 0 ? random.nextInt(2 * jitter + 1) - jitter : 0);
		int z = (origin.getZ() & ~15) + 8 + (jitter > 0 ? random.nextInt(2 * jitter + 1) - jitter : 0);
		return new BlockPos(x, origin.getY(), z);
	}

	/** Heightmap for surface placement, the same as the tundra's. */
	public static Heightmap.Types surface(WorldGenLevel level) {
		return TundraGen.surface(level);
	}

	/** Per-feature timing: total nanoseconds and call count. */
	private static final Map<String, LongAdder[]> ADDERS = new ConcurrentHashMap<>();

	static void time(String feature, long nanos) {
		// Slot 0 holds total nanoseconds and slot 1 the call count.
		LongAdder[] a = ADDERS.computeIfAbsent(feature, k -> new LongAdder[] { new LongAdder(), new LongAdder() });
		a[0].add(nanos);
		a[1].increment();
	}

	static String times(boolean reset) {
		StringBuilder sb = new StringBuilder();
		ADDERS.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> sb.append(String.format(" %s %d x %.3f ms;",
				e.getKey(), e.getValue()[1].sum(), e.getValue()[0].sum() / 1e6 / Math.max(1, e.getValue()[1].sum()))));
		if (reset) ADDERS.clear();
		return sb.toString();
	}
}
