package com.weltatix.primitivecraft.world.r14.upper;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.world.cave.IcicleFeature;
import com.weltatix.primitivecraft.world.r12u.strata.ModR12uStrata;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * The Upper realm's cave life passes.
 *
 * {@link Mode#MOUTH} finds the first open cell under dry ground in a few columns of the chunk
 * and dresses it: roost, moths, web, gnawed bones, draught, and icicles where it is cold.
 * {@link Mode#GLACIER} places a roost, and sometimes moths, under the ceiling above an open origin.
 *
 * The mouth pass sits behind {@code UpperConfig.caveMouths()}; every roost, and the whole glacier
 * pass, behind {@code UpperConfig.batRoosts()}.
 */
public class UpperLifeFeature extends Feature<NoneFeatureConfiguration> {
	public static final int MOUTH_MIN = 3;
	public static final int MOUTH_MAX = 24;

	public enum Mode { MOUTH, GLACIER }

	/** Ice Age underground biomes: cave mouths found in them are skipped. */
	private static final TagKey<Biome> UNDERGROUND = TagKey.create(Registries.BIOME,
			PrimitiveCraft.id("is_ice_age_underground"));

	private final Mode mode;

	public UpperLifeFeature(Codec<NoneFeatureConfiguration> codec, Mode mode) {
		super(codec);
		this.mode = mode;
	}

	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		WorldGenLevel level = context.level();
		RandomSource random = context.random();
		BlockPos origin = context.origin();
		return mode == Mode.MOUTH ? mouths(level, origin, random) : glacier(level, origin, random);
	}

	/**
	 * Samples eight columns in the chunk's interior where the surface is dry ground, and dresses
	 * the first cave opening found below each.
	 */
	private static boolean mouths(WorldGenLevel level, BlockPos origin, RandomSource random) {
		// The mouth pass as a whole sits behind this switch; returning false tells the caller
		// nothing was placed.
		if (!UpperConfig.caveMouths()) return false;

		// Clearing the low four bits snaps to the chunk's corner, so a 37 becomes 32 and a -5
		// becomes -16, whatever the origin's offset.
		int x0 = origin.getX() & ~15;
		int z0 = origin.getZ() & ~15;
		boolean any = false;

		for (int t = 0; t < 8; t++) {
			// Offsets 3 to 12 keep each sampled column three cells clear of the chunk's edges on
			// both sides.
			int x = x0 + 3 + random.nextInt(10); // the interior only
			int z = z0 + 3 + random.nextInt(10);

			int ground = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
			// Where the two heightmaps differ, water or another fluid lies over the ground, so
			// only dry columns are searched.
			if (level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) != ground) continue;

			BlockPos cave = firstCaveBelow(level, x, ground, z);
			if (cave == null) continue;
			// Mouths in the Ice Age underground biomes are left alone.
			if (level.getBiome(cave).is(UNDERGROUND)) continue;

			// The bitwise or makes every sampled column run even after one has already placed
			// something.
			any |= dressMouth(level, cave, random);
		}
		return any;
	}

	/** The first empty cell with a solid block above it, 3 to 24 cells under the ground. */
	static @Nullable BlockPos firstCaveBelow(WorldGenLevel level, int x, int ground, int z) {
		BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(x, ground, z);

		// The scan stops at 24 below the ground or three cells above the world's bottom, whichever
		// comes first; a column with no opening yields null.
		for (int y = ground - 3; y >= ground - 24 && y > level.getMinY() + 2; y--) {
			BlockState s = level.getBlockState(at.setY(y));

			// The cell above is checked for solidity so the result is the top of an opening, the
			// cell just under its roof.
			if (s.isAir() && level.getBlockState(at.setY(y + 1)).isSolid())
				return new BlockPos(x, y, z);
		}
		return null;
	}

	/** Roosts, moths, web, bones, draughts and, in cold biomes, icicles around the found room. */
	private static boolean dressMouth(WorldGenLevel level, BlockPos roofCell, RandomSource random) {
		// A room is at most 14 cells tall here; with fewer than two empty cells there is no floor
		// distinct from the roof.
		int room = roomBelow(level, roofCell, 14);
		if (room < 2) return false;

		// With a room of 5 the floor cell is four below the roof, the last empty cell of the run.
		BlockPos floorCell = roofCell.below(room - 1);
		float temp = level.getBiome(roofCell).value().getBaseTemperature();
		boolean placed = false;

		if (UpperConfig.batRoosts() && room >= 3 && random.nextFloat() < 0.4F)
			placed |= roost(level, roofCell, floorCell, random);

		if (random.nextFloat() < 0.55F)
			placed |= moths(level, roofCell, 2 + random.nextInt(4), random);

		if (random.nextFloat() < 0.3F)
			placed |= web(level, roofCell, random);

		// Bones are only tried when the ground under the floor cell can hold them; each one is
		// checked again at its own spot.
		if (random.nextFloat() < 0.18F && level.getBlockState(floorCell.below()).isFaceSturdy(level, floorCell.below(), net.minecraft.core.Direction.UP))
			for (int i = 0; i < 2 + random.nextInt(3); i++) {
				BlockPos b = floorCell.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);

				if (level.getBlockState(b).isAir()
						&& level.getBlockState(b.below()).isFaceSturdy(level, b.below(), net.minecraft.core.Direction.UP)) {
					level.setBlock(b, ModCaveWorld.GNAWED_BONES.get().defaultBlockState(), 2);
					placed = true;
				}
			}

		if (random.nextFloat() < 0.25F)
			for (int k = 0; k < 2; k++) {
				BlockPos p = floorCell.above(1 + k);

				if (level.getBlockState(p).is(Blocks.AIR) || level.getBlockState(p).is(Blocks.CAVE_AIR)) {
					level.setBlock(p, ModR12uStrata.DRAUGHT.get().defaultBlockState(), 2);
					placed = true;
				}
			}

		// Icicles need both a cold biome and a room of at least three, so they do not fill a low
		// crawlspace.
		if (temp < 0.15F && room >= 3)
			for (int i = 0; i < 2 + random.nextInt(4); i++) {
				// The search starts two above the roof row, since ceilingNear walks down through
				// solid blocks and up through air.
				BlockPos c = roofCell.offset(random.nextInt(7) - 3, 2, random.nextInt(7) - 3);
				BlockPos top = ceilingNear(level, c, 5);

				if (top != null)
					placed |= IcicleFeature.hang(level, top, 1 + random.nextInt(3),
							net.minecraft.core.Direction.DOWN, cell -> true) > 0;
			}

		return placed;
	}

	/** How many contiguous empty cells run down from here. */
	static int roomBelow(WorldGenLevel level, BlockPos top, int max) {
		int n = 0;

		// Counting stops at the first non-air cell or at max, so the result runs from 0 to max.
		for (; n < max && level.getBlockState(top.below(n)).isAir(); n++) {}
		return n;
	}

	/** The empty cell under a sturdy ceiling within {@code up} cells of {@code from}, or null. */
	static @Nullable BlockPos ceilingNear(WorldGenLevel level, BlockPos from, int up) {
		BlockPos.MutableBlockPos at = from.mutable();

		// Allowing twice up steps lets the walk go down through rock and then back up, while the
		// distance check below keeps it within up cells of the start.
		for (int i = 0; i < up * 2; i++) {
			BlockState s = level.getBlockState(at);
			BlockState above = level.getBlockState(at.above());

			if (s.isAir() && above.isFaceSturdy(level, at.above(), net.minecraft.core.Direction.DOWN))
				return at.immutable();

			at.move(s.isAir() ? net.minecraft.core.Direction.UP : net.minecraft.core.Direction.DOWN);
			if (Math.abs(at.getY() - from.getY()) > up) return null;
		}
		return null;
	}

	/** A roost on the ceiling, and usually a guano block in the floor below it. */
	static boolean roost(WorldGenLevel level, BlockPos roofCell, BlockPos floorCell, RandomSource random) {
		BlockState roost = ModR14Upper.BAT_ROOST.get().defaultBlockState();

		if (!level.getBlockState(roofCell).isAir() || !roost.canSurvive(level, roofCell)) return false;

		level.setBlock(roofCell, roost, 2);
		// The roost gets a scheduled tick 30 to 59 ticks after placement.
		level.scheduleTick(roofCell, roost.getBlock(), 30 + random.nextInt(30));

		BlockPos under = floorCell;
		if (level.getBlockState(under).isAir()
				&& level.getBlockState(under.below()).isFaceSturdy(level, under.below(), net.minecraft.core.Direction.UP)
				&& random.nextFloat() < 0.7F)
			level.setBlock(under.below(), ModCaveWorld.GUANO_BLOCK.get().defaultBlockState(), 2);

		return true;
	}

	/** Up to {@code n} moths near the roof, each on a sturdy ceiling or wall face. */
	static boolean moths(WorldGenLevel level, BlockPos at, int n, RandomSource random) {
		HeraldMothBlock block = ModR14Upper.HERALD_MOTHS.get();
		int placed = 0;

		// Each moth gets up to four tries, so crowded spots cut the count short instead of looping
		// forever.
		for (int t = 0; t < n * 4 && placed < n; t++) {
			BlockPos p = at.offset(random.nextInt(7) - 3, -random.nextInt(4), random.nextInt(7) - 3);

			if (!level.getBlockState(p).isAir()) continue;

			// Faces are tried ceiling first, then walls; the first sturdy one wins and the floor
			// is never used.
			for (net.minecraft.core.Direction d : new net.minecraft.core.Direction[] {
					net.minecraft.core.Direction.UP, net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.SOUTH,
					net.minecraft.core.Direction.EAST, net.minecraft.core.Direction.WEST }) {
				BlockPos wall = p.relative(d);

				if (level.getBlockState(wall).isFaceSturdy(level, wall, d.getOpposite())) {
					level.setBlock(p, block.defaultBlockState().setValue(MultifaceBlock.getFaceProperty(d), true), 2);
					placed++;
					break;
				}
			}
		}
		return placed > 0;
	}

	/** A cobweb under a solid roof, next to at least one solid wall. */
	static boolean web(WorldGenLevel level, BlockPos roofCell, RandomSource random) {
		for (int t = 0; t < 6; t++) {
			BlockPos p = roofCell.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);

			if (level.getBlockState(p).isAir() && level.getBlockState(p.above()).isSolid()) {
				int walls = 0;

				for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL)
					walls += level.getBlockState(p.relative(d)).isSolid() ? 1 : 0;

				if (walls >= 1) {
					level.setBlock(p, Blocks.COBWEB.defaultBlockState(), 2);
					return true;
				}
			}
		}
		return false;
	}

	/** A roost under the ceiling above an open origin with room below it, sometimes with moths. */
	private static boolean glacier(WorldGenLevel level, BlockPos origin, RandomSource random) {
		// Roosts are the only required placement here, so the whole glacier pass follows the roost
		// switch.
		if (!UpperConfig.batRoosts() || !level.getBlockState(origin).isAir()) return false;

		BlockPos roofCell = ceilingNear(level, origin, 14);
		if (roofCell == null) return false;

		int room = roomBelow(level, roofCell, 16);
		// Rooms under four cells tall get no glacier roost; the floor passed on is the last empty
		// cell.
		if (room < 4) return false;

		boolean placed = roost(level, roofCell, roofCell.below(room - 1), random);

		if (random.nextFloat() < 0.3F)
			placed |= moths(level, roofCell, 1 + random.nextInt(3), random);

		return placed;
	}
}
