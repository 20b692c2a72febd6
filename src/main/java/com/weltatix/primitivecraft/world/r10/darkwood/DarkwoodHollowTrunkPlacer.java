/*
 * Builds a large tree trunk and returns the points where foliage should grow. Radius 2 and up
 * makes a lobed, hollow bole with cardinal doorways. Smaller radii make a solid 1x1 or 2x2 bole.
 * Each bole records one seat per stem, and each seat is an offset and angle that a leaning stem
 * climbs from at the bole top up to near the full height. Limbs branch off the upper two thirds of
 * each stem path, bark up to an elbow and branch provider beyond it. Stem tips get foliage radius
 * offset 1, limb tips 0, and elbows of limbs of length 4 or more get -1. The horizontal spread is
 * held within reach of the origin.
 */
package com.weltatix.primitivecraft.world.r10.darkwood;

import com.weltatix.primitivecraft.world.r10.core.tree.TreeKit;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacer;
import net.minecraft.world.level.levelgen.feature.trunkplacers.TrunkPlacerType;

/**
 * A lobed, hollow bole with optional doorways for radius 2 and up, or a solid
 * 1x1 / 2x2 bole for smaller radii. Leaning stems rise from the bole, each with
 * limbs. Stem tips, limb tips and the elbows of long limbs are returned as
 * foliage attachments.
 */
public class DarkwoodHollowTrunkPlacer extends TrunkPlacer {
	/**
	 * The codec bounds are radius 0..5, doors 0..3, stems 1..8, limbs 0..4, length 1..8 and reach
	 * 3..12; bark and branch providers fall back to the tree's trunk provider when absent.
	 */
	public static final MapCodec<DarkwoodHollowTrunkPlacer> CODEC = RecordCodecBuilder
			.mapCodec(instance -> instance
					.group(Codec.intRange(0, 32).fieldOf("base_height").forGetter(placer -> placer.baseHeight),
							Codec.intRange(0, 24).fieldOf("height_rand_a").forGetter(placer -> placer.heightRandA),
							Codec.intRange(0, 24).fieldOf("height_rand_b").forGetter(placer -> placer.heightRandB),
							IntProviders.codec(0, 5).fieldOf("radius").forGetter(placer -> placer.radius),
							Codec.floatRange(0.1F, 0.9F).optionalFieldOf("bole", 0.4F)
									.forGetter(placer -> placer.bole),
							IntProviders.codec(0, 3).optionalFieldOf("doors", ConstantInt.of(0))
									.forGetter(placer -> placer.doors),
							IntProviders.codec(1, 8).fieldOf("stems").forGetter(placer -> placer.stems),
							Codec.floatRange(0.0F, 1.0F).optionalFieldOf("spread", 0.3F)
									.forGetter(placer -> placer.spread),
							IntProviders.codec(0, 4).fieldOf("limbs").forGetter(placer -> placer.limbs),
							IntProviders.codec(1, 8).fieldOf("length").forGetter(placer -> placer.length),
							Codec.floatRange(0.0F, 2.0F).optionalFieldOf("rise", 0.3F)
									.forGetter(placer -> placer.rise),
							Codec.floatRange(0.0F, 1.0F).optionalFieldOf("log_fraction", 0.5F)
									.forGetter(placer -> placer.logFraction),
							Codec.intRange(3, 12).optionalFieldOf("reach", 9).forGetter(placer -> placer.reach),
							BlockStateProvider.CODEC.optionalFieldOf("bark_provider")
									.forGetter(placer -> placer.barkProvider),
							BlockStateProvider.CODEC.optionalFieldOf("branch_provider")
									.forGetter(placer -> placer.branchProvider))
					.apply(instance, DarkwoodHollowTrunkPlacer::new));

	private final IntProvider radius;
	private final float bole;
	private final IntProvider doors;
	private final IntProvider stems;
	private final float spread;
	private final IntProvider limbs;
	private final IntProvider length;
	private final float rise;
	private final float logFraction;
	private final int reach;
	private final Optional<BlockStateProvider> barkProvider;
	private final Optional<BlockStateProvider> branchProvider;

	public DarkwoodHollowTrunkPlacer(int base, int randA, int randB, IntProvider radius, float bole, IntProvider doors,
			IntProvider stems, float spread, IntProvider limbs, IntProvider length, float rise, float logFraction,
			int reach, Optional<BlockStateProvider> barkProvider, Optional<BlockStateProvider> branchProvider) {
		super(base, randA, randB);
		this.radius = radius;
		this.bole = bole;
		this.doors = doors;
		this.stems = stems;
		this.spread = spread;
		this.limbs = limbs;
		this.length = length;
		this.rise = rise;
		this.logFraction = logFraction;
		this.reach = reach;
		this.barkProvider = barkProvider;
		this.branchProvider = branchProvider;
	}

	@Override
	protected TrunkPlacerType<?> type() {
		return ModR10Darkwood.HOLLOW.get();
	}

	@Override
	public List<FoliagePlacer.FoliageAttachment> placeTrunk(WorldGenLevel level,
			BiConsumer<BlockPos, BlockState> setter, RandomSource random, int height, BlockPos origin,
			TreeConfiguration config) {
		List<FoliagePlacer.FoliageAttachment> crowns = new ArrayList<>();
		BlockStateProvider bark = this.barkProvider.orElse(config.trunkProvider);
		BlockStateProvider branch = this.branchProvider.orElse(config.trunkProvider);

		int r = this.radius.sample(random);
		// The bole height is round(height*bole), capped at height-3 and at least 2; for example,
		// height 12 with bole 0.4 gives round(4.8)=5, and height 4 gives 2.
		int boleH = Math.max(2, Math.min(height - 3, Math.round(height * this.bole)));
		int n = this.stems.sample(random);
		double turn = random.nextDouble() * Math.PI * 2.0;

		// Each seat is a trunk-center offset (dx, dz) plus the direction it leans.
		List<double[]> seats = new ArrayList<>();
		if (r >= 2) {
			int lobes = 3 + random.nextInt(3);
			double phase = random.nextDouble() * Math.PI * 2.0;
			int doorCount = this.doors.sample(random);
			int firstDoor = random.nextInt(4);
			double[] doorAngles = new double[doorCount];
			for (int k = 0; k < doorCount; k++) {
				// Doors sit on cardinal angles spaced 4/doorCount quarter turns apart (integer
				// division). With firstDoor 1, three doors lie at quarter turns 1, 2 and 3, and
				// two doors at 1 and 3.
				doorAngles[k] = ((firstDoor + k * (4 / Math.max(1, doorCount))) % 4) * Math.PI / 2.0;
			}
			int doorH = 2 + random.nextInt(2);
			for (int y = 0; y < boleH; y++) {
				// Each layer tapers the ring by up to 0.7 blocks toward the bole top, and the
				// lower two layers have thicker walls.
				double shrink = 0.7 * y / boleH;
				double thick = y == 0 ? 1.4 : y == 1 ? 1.2 : 1.0;
				for (int dx = -r - 2; dx <= r + 2; dx++) {
					for (int dz = -r - 2; dz <= r + 2; dz++) {
						double d = Math.sqrt(dx * dx + dz * dz);
						double a = Math.atan2(dz, dx);
						double rr = r + 0.55 * Math.sin(lobes * a + phase) - shrink;
						// The outer edge is the lobed radius plus 0.45, and the ground layer
						// flares 0.9 further where the lobe sine exceeds 0.3. For r=2 at a crest,
						// rr is 2.55, outer 3.9 and inner 1.15. This stays inside the r+2 scan
						// square.
						double outer = rr + 0.45 + (y == 0 ? Math.sin(lobes * a + phase) > 0.3 ? 0.9 : 0.0 : 0.0);
						// A cell is skipped if it lies outside the outer edge, inside the hollow,
						// or in a doorway below doorH.
						if (d > outer || d < rr - thick || y < doorH && inDoor(a, d, doorAngles)) {
							continue;
						}
						BlockPos p = origin.offset(dx, y, dz);
						// Ground cells that are placed also get the below-trunk block and up to
						// three bark blocks downward while TreeFeature.validTreePos accepts each
						// one, rooting the flare into uneven ground.
						if (TreeKit.place(level, setter, random, config, p, bark, Direction.Axis.Y) && y == 0) {
							placeBelowTrunkBlock(level, setter, random, p.below(), config);
							for (int k = 1; k <= 3 && TreeFeature.validTreePos(level, p.below(k)); k++) {
								TreeKit.place(level, setter, random, config, p.below(k), bark, Direction.Axis.Y);
							}
						}
					}
				}
			}
			for (int s = 0; s < n; s++) {
				// Stems are spread evenly around a random turn with up to ±0.25 rad jitter, seated
				// 1.2 blocks inside the nominal radius, and lean outward along the seat angle.
				double a = turn + s * Math.PI * 2.0 / n + (random.nextDouble() - 0.5) * 0.5;
				double rr = r - 0.5 - 0.7;
				seats.add(new double[] { Math.cos(a) * rr, Math.sin(a) * rr, a });
			}
		} else {
			int w = r == 1 ? 2 : 1;
			for (int y = 0; y < boleH; y++) {
				for (int x = 0; x < w; x++) {
					for (int z = 0; z < w; z++) {
						BlockPos p = origin.offset(x, y, z);
						if (y == 0) {
							placeBelowTrunkBlock(level, setter, random, p.below(), config);
						}
						placeLog(level, setter, random, p, config);
					}
				}
			}
			for (int s = 0; s < n; s++) {
				double a = turn + s * Math.PI * 2.0 / n + (random.nextDouble() - 0.5) * 0.6;
				// For the 2x2 bole, the 0.5 offset added to cx, cz puts every seat at the shared
				// corner at the center of the four logs.
				seats.add(new double[] { (w - 1) * 0.5, (w - 1) * 0.5, a });
			}
		}

		double cx = origin.getX() + 0.5;
		double cz = origin.getZ() + 0.5;
		for (double[] seat : seats) {
			double a = seat[2];
			double ux = Math.cos(a);
			double uz = Math.sin(a);
			double x = seat[0];
			double z = seat[1];
			// The stem top is height minus 0..2, and lean is spread scaled by 0.75..1.25 blocks
			// per layer.
			int top = height - random.nextInt(3);
			double lean = this.spread * (0.75 + random.nextDouble() * 0.5);

			// Each stem starts from the top bole layer, so its first segment connects to the bole.
			BlockPos prev = BlockPos.containing(cx + x, origin.getY() + boleH - 1, cz + z);
			List<BlockPos> path = new ArrayList<>();
			for (int y = boleH; y < top; y++) {
				x += ux * lean + (random.nextDouble() - 0.5) * 0.25;
				z += uz * lean + (random.nextDouble() - 0.5) * 0.25;
				double reachNow = Math.sqrt(x * x + z * z);
				// Drift is capped at reach-2 from the center, leaving room for limbs before clamp
				// limits them to reach.
				if (reachNow > this.reach - 2) {
					x *= (this.reach - 2) / reachNow;
					z *= (this.reach - 2) / reachNow;
				}
				BlockPos next = BlockPos.containing(cx + x, origin.getY() + y, cz + z);
				prev = TreeKit.line(level, setter, random, config, prev, next, bark);
				path.add(prev);
			}
			// When top is at or below boleH, the stem has no path and gets no crown or limbs.
			if (path.isEmpty()) {
				continue;
			}
			BlockPos tip = path.get(path.size() - 1);
			crowns.add(new FoliagePlacer.FoliageAttachment(tip.above(), 1, false));

			int count = this.limbs.sample(random);
			for (int l = 0; l < count; l++) {
				// The start index is size/3 plus nextInt(size*2/3), capped at the last index. For
				// a path of 6 this picks 2..5, and for a path of 1 it picks 0.
				BlockPos from = path.get(Math.min(path.size() - 1,
						path.size() / 3 + random.nextInt(Math.max(1, path.size() * 2 / 3))));
				double la = a + (random.nextDouble() - 0.5) * 2.6;
				double lx = Math.cos(la);
				double lz = Math.sin(la);
				int len = this.length.sample(random);
				// Math.round on the float rounds half up, so len 5 with fraction 0.5 gives a
				// 3-block bark stretch.
				int logLen = Math.max(1, Math.round(len * this.logFraction));
				double lr = this.rise * (0.6 + random.nextDouble() * 0.8);
				BlockPos elbow = clamp(origin, BlockPos.containing(from.getX() + 0.5 + lx * logLen,
						from.getY() + lr * logLen, from.getZ() + 0.5 + lz * logLen));
				BlockPos end = clamp(origin, BlockPos.containing(from.getX() + 0.5 + lx * len,
						from.getY() + lr * len, from.getZ() + 0.5 + lz * len));
				BlockPos lastLog = TreeKit.line(level, setter, random, config, from, elbow, bark);
				// Branch blocks continue only when the limb is longer than its bark stretch;
				// otherwise the elbow is the tip.
				BlockPos limbTip = len > logLen ? TreeKit.line(level, setter, random, config, lastLog, end, branch)
						: lastLog;
				crowns.add(new FoliagePlacer.FoliageAttachment(limbTip.above(), 0, false));
				if (len >= 4) {
					crowns.add(new FoliagePlacer.FoliageAttachment(lastLog.above(), -1, false));
				}
			}
		}
		return crowns;
	}

	private static boolean inDoor(double a, double d, double[] doors) {
		for (double door : doors) {
			// The atan2 of sine and cosine wraps the difference into 0..π, so angles on either
			// side of the ±π seam compare correctly.
			double diff = Math.abs(Math.atan2(Math.sin(a - door), Math.cos(a - door)));
			// the angular tolerance shrinks with distance so the doorway keeps a constant width in blocks
			if (diff * Math.max(1.0, d) < 1.05) {
				return true;
			}
		}
		return false;
	}

	private BlockPos clamp(BlockPos origin, BlockPos p) {
		int dx = p.getX() - origin.getX();
		int dz = p.getZ() - origin.getZ();
		double d = Math.sqrt(dx * dx + dz * dz);
		// Only the horizontal offset is scaled back to reach, and Y is kept. For example, with
		// reach 9, dx 12 and dz 0 become dx 9. Each axis then passes through TreeKit.clampReach.
		if (d > this.reach) {
			dx = (int) Math.round(dx * this.reach / d);
			dz = (int) Math.round(dz * this.reach / d);
		}
		return new BlockPos(origin.getX() + TreeKit.clampReach(dx), p.getY(),
				origin.getZ() + TreeKit.clampReach(dz));
	}
}
