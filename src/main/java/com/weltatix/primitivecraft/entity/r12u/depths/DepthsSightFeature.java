package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Places one depths sight (a reef, a grove, a skeleton or a landmark) around
 * the feature origin, only where the configured biomes allow it.
 */
public class DepthsSightFeature extends Feature<DepthsSightFeature.Config> {
	/** The kinds of sight. */
	public enum Kind implements StringRepresentable {
		REEF("reef"),
		GROVE("grove"),
		SKELETON("skeleton"),
		LANDMARK("landmark");

		public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);
		private final String name;
		Kind(String name) { this.name = name; }
		@Override public String getSerializedName() { return this.name; }
	}

	/** @param biomes the biome tag the carpentry checks each position's own
	 *               biome against. */
	public record Config(Kind kind, TagKey<Biome> biomes) implements FeatureConfiguration {
		public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
				Kind.CODEC.fieldOf("kind").forGetter(Config::kind),
				TagKey.hashedCodec(Registries.BIOME).fieldOf("biomes").forGetter(Config::biomes)
		).apply(i, Config::new));
	}

	public DepthsSightFeature(Codec<Config> codec) {
		super(codec);
	}

	/** The landmark kinds, picked at random unless one is forced. */
	public static final List<String> LANDMARKS =
			List.of("great_spring", "reef_lake", "giant_grove", "bone_hall", "magma_heart");

	/** Positions of placed sights keyed by kind, recorded only while capturing
	 *  or under the depths override (see {@link #record}). */
	public static final java.util.Map<String, java.util.Queue<BlockPos>> PLACED = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * Adds the origin only when the captureRun system property is true or the depths override is
	 * set; otherwise nothing is stored. The queues are concurrent because features may place from
	 * several worldgen threads.
	 */
	static void record(String kind, BlockPos origin) {
		if (Boolean.getBoolean("primitivecraft.captureRun") || com.weltatix.primitivecraft.entity.r12u.depths.DepthsLife.depthsOverride != null) {
			PLACED.computeIfAbsent(kind, k -> new java.util.concurrent.ConcurrentLinkedQueue<>()).add(origin.immutable());
		}
	}

	@Override
	public boolean place(FeaturePlaceContext<Config> ctx) {
		if (!R12uDepthsConfig.enabled("sights")) return false;
		WorldGenLevel level = ctx.level();
		Config c = ctx.config();
		ChunkPos home = ChunkPos.containing(ctx.origin());
		// Carpentry stays within the 3x3 chunks around the origin, and only
		// where the position's own biome is in the tag (unless the depths
		// override is set).
		java.util.function.Predicate<BlockPos> allowed = p ->
				Math.abs(ChunkPos.containing(p).x() - home.x()) <= 1
				&& Math.abs(ChunkPos.containing(p).z() - home.z()) <= 1
				&& (com.weltatix.primitivecraft.entity.r12u.depths.DepthsLife.depthsOverride != null
					|| level.getNoiseBiome(QuartPos.fromBlock(p.getX()), QuartPos.fromBlock(p.getY()),
						QuartPos.fromBlock(p.getZ())).is(c.biomes()));
		RandomSource random = ctx.random();
		return switch (c.kind()) {
			// Reef with 3 to 7 domes spread within 5 blocks; success means at least one dome block
			// was laid.
			case REEF -> reef(level, ctx.origin(), random, allowed, 3 + random.nextInt(5), 5) > 0;
			// Grove with 3 to 6 trunks of height 5 to 12, spread within 6 blocks.
			case GROVE -> grove(level, ctx.origin(), random, allowed, 3 + random.nextInt(4), 5, 12, 6) > 0;
			// Spine length 9 to 14, ribs 3 or 4 high.
			case SKELETON -> skeleton(level, ctx.origin(), random, allowed, 9 + random.nextInt(6), 3 + random.nextInt(2)) > 0;
			case LANDMARK -> {
				// The landmark searches only the origin's own chunk for a site, and places nothing
				// if no column scores high enough.
				BlockPos site = site(level, home, allowed);
				yield site != null && landmark(level, site, random, allowed, null) != null;
			}
		};
	}

	// --- the small sights ----------------------------------------------------

	public static int reef(WorldGenLevel level, BlockPos origin, RandomSource random, java.util.function.Predicate<BlockPos> allowed, int domes, int radius) {
		int laid = 0;
		BlockState mat = ModR12uDepths.CYANOBACTERIA_MAT.get().defaultBlockState();
		for (int i = 0; i < domes; i++) {
			// The first dome sits on the origin column; later ones fall anywhere in the square
			// from -radius to +radius.
			int x = origin.getX() + (i == 0 ? 0 : random.nextInt(radius * 2 + 1) - radius);
			int z = origin.getZ() + (i == 0 ? 0 : random.nextInt(radius * 2 + 1) - radius);
			BlockPos base = bedOrFloor(level, x, origin.getY(), z, 4);
			if (base == null) continue;
			// One dome in three has radius 2 and height 1 to 4; the rest have radius 1 and height
			// 1 to 3.
			int r = random.nextInt(3) == 0 ? 2 : 1;
			int h = 1 + random.nextInt(r == 2 ? 4 : 3);
			laid += DepthsBuild.dome(level, base, r, h, allowed);
		}
		if (laid > 0) {
			// Mats are laid only if some dome stood, over a square one block wider than the domes
			// on each side (radius 5 gives -6..+6).
			for (int i = 0; i < radius * 4; i++) {
				BlockPos f = DepthsBuild.floorNear(level,
						origin.getX() + random.nextInt(radius * 2 + 3) - radius - 1, origin.getY(),
						origin.getZ() + random.nextInt(radius * 2 + 3) - radius - 1, 3);
				if (f != null) DepthsBuild.carpet(level, f, mat, allowed);
			}
			record("reef", origin);
		}
		return laid;
	}

	/** Feet for a dome, searched alternately up and down from {@code y}:
	 *  water over a sturdy face is a bed; otherwise a {@link
	 *  DepthsBuild#floor}. */
	private static @org.jspecify.annotations.Nullable BlockPos bedOrFloor(WorldGenLevel level, int x, int y, int z, int range) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int d = 0; d <= range * 2; d++) {
			// d = 0,1,2,3,4 gives dy = 0,-1,+1,-2,+2, so the nearest candidate wins and ties go to
			// the lower one; range 4 covers -4..+4.
			int dy = d % 2 == 0 ? d / 2 : -(d + 1) / 2;
			p.set(x, y + dy, z);
			BlockState s = level.getBlockState(p);
			boolean bed = s.getFluidState().is(FluidTags.WATER)
					&& level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP);
			if (bed || DepthsBuild.floor(level, p)) return p.immutable();
		}
		return null;
	}

	public static int grove(WorldGenLevel level, BlockPos origin, RandomSource random, java.util.function.Predicate<BlockPos> allowed, int trunks, int minH, int maxH, int radius) {
		int grown = 0;
		BlockState foxfire = ModR12uDepths.FOXFIRE_MUSHROOMS.get().defaultBlockState();
		for (int i = 0; i < trunks; i++) {
			int x = origin.getX() + (i == 0 ? 0 : random.nextInt(radius * 2 + 1) - radius);
			int z = origin.getZ() + (i == 0 ? 0 : random.nextInt(radius * 2 + 1) - radius);
			BlockPos f = DepthsBuild.floorNear(level, x, origin.getY(), z, 4);
			if (f == null) continue;
			// Math.max keeps nextInt's bound positive if maxH is below minH; the height is then
			// minH.
			int h = minH + random.nextInt(Math.max(1, maxH - minH + 1));
			// Trunks of height 10 or more get the second option, so in a plain grove (5..12) only
			// the tallest do, while in a giant grove (12..26) all do.
			if (DepthsBuild.trunk(level, f, h, h >= 10, random, allowed) > 0) {
				grown++;
				for (int k = 0; k < 3; k++) {
					BlockPos g = DepthsBuild.floorNear(level,
							f.getX() + random.nextInt(5) - 2, f.getY(), f.getZ() + random.nextInt(5) - 2, 2);
					if (g != null) DepthsBuild.carpet(level, g, foxfire, allowed);
				}
			}
		}
		if (grown > 0) record("grove", origin);
		return grown;
	}

	public static int skeleton(WorldGenLevel level, BlockPos origin, RandomSource random, java.util.function.Predicate<BlockPos> allowed, int length, int rib) {
		// The ribs rise above the floor, so the floor needs headroom for them;
		// the spine is laid centred on the floor along a random axis.
		BlockPos f = DepthsBuild.floorNear(level, origin.getX(), origin.getY(), origin.getZ(), 4);
		// A rib of 4 needs at least 6 open blocks above the floor, checked over up to 7.
		if (f == null || DepthsBuild.headroom(level, f, rib + 3) < rib + 2) return 0;
		Direction.Axis axis = random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z;
		// Starting half the length back centres the spine: length 13 runs from -6 to +6 around the
		// floor.
		BlockPos start = f.relative(axis == Direction.Axis.X ? Direction.WEST : Direction.NORTH, length / 2);
		int laid = DepthsBuild.skeleton(level, start, axis, length, rib, random, allowed);
		if (laid > 0) record("skeleton", f);
		return laid;
	}

	// --- the landmark: a site, then the landmark built on it -----------------

	/**
	 * The most open allowed floor in this chunk, sampled every other column:
	 * each floor scores the open cells on a coarse grid above it. Null unless
	 * the best score reaches 30.
	 */
	public static @org.jspecify.annotations.Nullable BlockPos site(WorldGenLevel level, ChunkPos chunk, java.util.function.Predicate<BlockPos> allowed) {
		BlockPos best = null;
		int bestScore = 0;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		// Odd offsets 1,3,...,15 give 8 x 8 = 64 columns per chunk.
		for (int dx = 1; dx < 16; dx += 2)
			for (int dz = 1; dz < 16; dz += 2) {
				int x = chunk.getMinBlockX() + dx, z = chunk.getMinBlockZ() + dz;
				// Once an allowed floor has been seen in the column, a floor
				// outside the allowed area ends the column.
				boolean seen = false;
				// Stopping 16 below the top keeps the score grid, which reaches 13 above the
				// floor, inside the world.
				for (int y = level.getMinY() + 2; y < level.getMaxY() - 16; y++) {
					p.set(x, y, z);
					if (!DepthsBuild.floor(level, p)) continue;
					if (!allowed.test(p)) {
						if (seen) break; else continue;
					}
					seen = true;
					int score = 0;
					// 5 x 4 x 5 = 100 samples: x and z at -10,-5,0,5,10 and heights 1,5,9,13 above
					// the floor.
					for (int ox = -10; ox <= 10; ox += 5)
						for (int oy = 1; oy <= 13; oy += 4)
							for (int oz = -10; oz <= 10; oz += 5)
								score += DepthsBuild.open(level.getBlockState(p.offset(ox, oy, oz))) ? 1 : 0;
					// A strict greater-than keeps the first column seen on ties, and a score of 0
					// never becomes best.
					if (score > bestScore) { bestScore = score; best = p.immutable(); }
				}
			}
		return bestScore >= 30 ? best : null; // of 100 samples
	}

	/** Builds a landmark kind at its site (random unless one is forced),
	 *  returning the kind built, or null if none was. */
	public static @org.jspecify.annotations.Nullable String landmark(WorldGenLevel level, BlockPos site, RandomSource random, java.util.function.Predicate<BlockPos> allowed, @org.jspecify.annotations.Nullable String forced) {
		// A forced kind outside LANDMARKS falls to the default branch and builds nothing.
		String kind = forced != null ? forced : LANDMARKS.get(random.nextInt(LANDMARKS.size()));
		boolean built = switch (kind) {
			case "great_spring" -> greatSpring(level, site, random, allowed);
			case "reef_lake" -> reefLake(level, site, random, allowed);
			// A giant grove counts only if at least 3 of its 7 to 11 trunks grew.
			case "giant_grove" -> grove(level, site, random, allowed, 7 + random.nextInt(5), 12, 26, 12) >= 3;
			// If the large skeleton (length 20 to 26, rib 5 or 6) fails, a smaller one of length
			// 13, rib 4 is tried at the same site.
			case "bone_hall" -> skeleton(level, site, random, allowed, 20 + random.nextInt(7), 5 + random.nextInt(2)) > 0
					|| skeleton(level, site, random, allowed, 13, 4) > 0;
			case "magma_heart" -> magmaHeart(level, site, random, allowed);
			default -> false;
		};
		if (built) {
			record(kind, site);
			PrimitiveCraft.LOGGER.debug("r13u depths landmark {} at {}", kind, site);
		}
		return built ? kind : null;
	}

	/** The rim groundcovers for the spring terraces: sulfur, thermal and
	 *  cyanobacteria mats. */
	private static java.util.List<BlockState> rimMats() {
		return java.util.List.of(
				ModR12uDepths.SULFUR_MAT.get().defaultBlockState(),
				com.weltatix.primitivecraft.world.r10.depths.ModR10Depths.THERMAL_MAT.get().defaultBlockState(),
				ModR12uDepths.CYANOBACTERIA_MAT.get().defaultBlockState());
	}

	/** The great spring: travertine terraces at the site and on up to two
	 *  nearby floors, with vent fields around; built if at least four tiers
	 *  stand. */
	private static boolean greatSpring(WorldGenLevel level, BlockPos site, RandomSource random, java.util.function.Predicate<BlockPos> allowed) {
		var big = new com.weltatix.primitivecraft.world.r10.depths.TerraceFeature.Config(
				com.weltatix.primitivecraft.registry.ModWorld.TRAVERTINE.get().defaultBlockState(),
				java.util.Optional.of(com.weltatix.primitivecraft.world.r10.depths.ModR10Depths.THERMAL_MAT.get().defaultBlockState()),
				3, 5, 6, net.minecraft.core.HolderSet.empty(), rimMats());
		int tiers = com.weltatix.primitivecraft.world.r10.depths.TerraceFeature.build(level, site, random, big, allowed);
		// Extra terraces start from floors within 8 blocks horizontally; their tier counts add to
		// the site's.
		for (int i = 0; i < 2; i++) {
			BlockPos f = DepthsBuild.floorNear(level,
					site.getX() + random.nextInt(17) - 8, site.getY(), site.getZ() + random.nextInt(17) - 8, 5);
			if (f != null) tiers += com.weltatix.primitivecraft.world.r10.depths.TerraceFeature.build(level, f, random, big, allowed);
		}
		// Vent fields on floors scattered around the site.
		var vents = new com.weltatix.primitivecraft.world.r10.depths.VentFieldFeature.Config(
				2, 3, 3, net.minecraft.core.HolderSet.empty(), true);
		for (int i = 0; i < 3; i++) {
			BlockPos f = DepthsBuild.floorNear(level,
					site.getX() + random.nextInt(25) - 12, site.getY(), site.getZ() + random.nextInt(25) - 12, 5);
			if (f != null) com.weltatix.primitivecraft.world.r10.depths.VentFieldFeature.build(level, f, random, vents, allowed);
		}
		// Vent fields have no effect on the result; only the terrace tiers count.
		return tiers >= 4;
	}

	/** The reef lake: a travertine-rimmed basin flooded into the rock floor,
	 *  with reef domes grown on its bed; built if at least 20 cells fill. */
	private static boolean reefLake(WorldGenLevel level, BlockPos site, RandomSource random, java.util.function.Predicate<BlockPos> allowed) {
		int r = 7 + random.nextInt(4);
		BlockState water = Blocks.WATER.defaultBlockState();
		BlockState rim = com.weltatix.primitivecraft.registry.ModWorld.TRAVERTINE.get().defaultBlockState();
		int filled = 0;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int dx = -r; dx <= r; dx++)
			for (int dz = -r; dz <= r; dz++) {
				// The disc covers cells within r + 0.5; the outer ring, beyond r - 1, becomes
				// travertine and the inside becomes water.
				double d = Math.sqrt(dx * dx + dz * dz);
				if (d > r + 0.5) continue;
				p.set(site.getX() + dx, site.getY() - 1, site.getZ() + dz);
				if (!allowed.test(p) || !DepthsBuild.rock(level.getBlockState(p)) || !DepthsBuild.open(level.getBlockState(p.above()))) continue;
				if (d > r - 1.0) {
					level.setBlock(p, rim, 2); // rim
				} else {
					BlockPos deep = p.below();
					// Water is placed only where all four sides are rock, water or travertine, for
					// both the cell and the one below, so the basin cannot spill sideways.
					if (DepthsBuild.rock(level.getBlockState(deep)) && closed(level, p) && closed(level, deep)) {
						level.setBlock(p, water, 2);
						// Cells more than 2.5 inside the rim also flood the block below, making a
						// second layer, if that layer rests on rock.
						if (d < r - 2.5 && DepthsBuild.rock(level.getBlockState(deep.below())) && closed(level, deep)) {
							level.setBlock(deep, water, 2); // deep basin
						}
						filled++;
					}
				}
			}
		// When this fails, rim and water already placed stay in the world.
		if (filled < 20) return false;
		// Reef domes across the basin bed.
		reef(level, site.below(), random, allowed, 12 + random.nextInt(9), r - 1);
		return true;
	}

	private static boolean closed(WorldGenLevel level, BlockPos p) {
		for (Direction d : Direction.Plane.HORIZONTAL) {
			BlockState s = level.getBlockState(p.relative(d));
			if (!DepthsBuild.rock(s) && !s.getFluidState().is(FluidTags.WATER)
					&& !s.is(com.weltatix.primitivecraft.registry.ModWorld.TRAVERTINE.get())) return false;
		}
		return true;
	}

	/** The magma heart: a lava pit ringed by magma, with vent fields outside
	 *  the ring; built if at least six lava cells were laid. */
	private static boolean magmaHeart(WorldGenLevel level, BlockPos site, RandomSource random, java.util.function.Predicate<BlockPos> allowed) {
		int r = 3 + random.nextInt(2);
		BlockState lava = Blocks.LAVA.defaultBlockState();
		BlockState magma = Blocks.MAGMA_BLOCK.defaultBlockState();
		int pit = 0;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int dx = -r - 2; dx <= r + 2; dx++)
			for (int dz = -r - 2; dz <= r + 2; dz++) {
				double d = Math.sqrt(dx * dx + dz * dz);
				p.set(site.getX() + dx, site.getY() - 1, site.getZ() + dz);
				if (!allowed.test(p) || !DepthsBuild.rock(level.getBlockState(p)) || !DepthsBuild.open(level.getBlockState(p.above()))) continue;
				// Lava goes only inside r - 0.5, over rock, with every side rock, magma or lava;
				// other cells out to r + 2.2 become magma 80% of the time.
				if (d <= r - 0.5 && DepthsBuild.rock(level.getBlockState(p.below())) && solidSides(level, p)) {
					level.setBlock(p, lava, 2);
					pit++;
				} else if (d <= r + 2.2 && random.nextFloat() < 0.8f) {
					level.setBlock(p, magma, 2); // the shore ring
				}
			}
		// As with the lake, lava and magma already placed remain if the pit is too small.
		if (pit < 6) return false;
		var vents = new com.weltatix.primitivecraft.world.r10.depths.VentFieldFeature.Config(
				1, 2, 2, net.minecraft.core.HolderSet.empty(), true);
		for (int i = 0; i < 3; i++) {
			BlockPos f = DepthsBuild.floorNear(level,
					site.getX() + random.nextInt(19) - 9, site.getY(), site.getZ() + random.nextInt(19) - 9, 4);
			// Only vent floors farther than r + 2 from the site (squared) are used, keeping vents
			// outside the magma ring.
			if (f != null && f.distSqr(site) > (r + 2) * (r + 2)) com.weltatix.primitivecraft.world.r10.depths.VentFieldFeature.build(level, f, random, vents, allowed);
		}
		return true;
	}

	private static boolean solidSides(WorldGenLevel level, BlockPos p) {
		for (Direction d : Direction.Plane.HORIZONTAL) {
			BlockState s = level.getBlockState(p.relative(d));
			if (!DepthsBuild.rock(s) && !s.is(Blocks.MAGMA_BLOCK) && !s.getFluidState().is(FluidTags.LAVA)) return false;
		}
		return true;
	}

	static BlockState vent() {
		return com.weltatix.primitivecraft.registry.ModDepths.STEAM_VENT.get().defaultBlockState();
	}
}
