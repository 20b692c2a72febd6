/*
 * Places small groups of dead larches during world generation. place draws a tree count from the
 * config and tries up to twice that many columns within five blocks of the origin, passing each
 * column's soil height to tree. tree checks the soil and the space above it, then builds a trunk
 * that may lean, wood stumps around the base, and twig arms. A tree that is not broken gets twigs
 * on top, while a broken one may get a fallen log beside it. Twig positions are collected as they
 * are placed and connected only at the end, so each connection sees all of its neighbours.
 */
package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.world.r10.core.BranchBlock;
import com.weltatix.primitivecraft.world.r10.core.ModR10Core;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * Dead larches: a bare or stripped trunk with short twig arms, sometimes
 * leaning, sometimes broken with a fallen log beside it.
 */
public class SnowGhostLarchFeature extends Feature<SnowGen.Config> {
	public SnowGhostLarchFeature(Codec<SnowGen.Config> codec) {
		super(codec);
	}

	@Override
	public boolean place(FeaturePlaceContext<SnowGen.Config> context) {
		if (!ModR10Snow.on(ModR10Snow.GHOST_LARCHES)) return false;
		long t0 = System.nanoTime();
		WorldGenLevel level = context.level();
		RandomSource random = context.random();
		BlockPos o = context.origin();
		int trees = context.config().sample(random);
		int made = 0;
		// The first try uses the origin itself. With a count of 3, there are at most 6 tries, and
		// the loop stops once 3 trees stand.
		for (int i = 0; i < trees * 2 && made < trees; i++) {
			int x = o.getX() + (i == 0 ? 0 : random.nextInt(11) - 5);
			int z = o.getZ() + (i == 0 ? 0 : random.nextInt(11) - 5);
			// The column and the two diagonal corners five blocks away must all lie within the
			// region's 3x3 chunks.
			if (!SnowGen.inReach(level, x, z) || !SnowGen.inReach(level, x + 5, z + 5) || !SnowGen.inReach(level, x - 5, z - 5)) continue;
			if (tree(level, random, x, SnowGen.soil(level, x, z), z)) made++;
		}
		SnowGen.time("snow_ghost_larch", System.nanoTime() - t0);
		return made > 0;
	}

	public static boolean tree(WorldGenLevel level, RandomSource random, int x, int y, int z) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		BlockState soil = level.getBlockState(p.set(x, y, z));
		// The trunk needs a ground-type block underneath and no fluid directly above it.
		if (!SnowGen.ground(soil) || !level.getFluidState(p.set(x, y + 1, z)).isEmpty()) return false;
		// The height is 4 to 7. One tree in three is broken, and one in four is bleached, which
		// uses stripped logs.
		int height = 4 + random.nextInt(4);
		boolean broken = random.nextInt(3) == 0;
		WoodSet larch = ModR10Core.LARCH;
		BlockState bark = larch.log.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
		BlockState bare = larch.strippedLog.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
		boolean bleached = random.nextInt(4) == 0;
		Direction lean = Direction.Plane.HORIZONTAL.getRandomDirection(random);
		// One tree in three shifts one block sideways at max(3, height*2/3), for example at block
		// 4 when the height is 7. The value 99 is never reached, so the trunk stays straight.
		int leanAt = random.nextInt(3) == 0 ? Math.max(3, height * 2 / 3) : 99;
		List<BlockPos> trunk = new ArrayList<>();
		int cx = x, cz = z;
		for (int k = 1; k <= height; k++) {
			if (k == leanAt) {
				cx += lean.getStepX();
				cz += lean.getStepZ();
			}
			BlockPos at = new BlockPos(cx, y + k, cz);
			BlockState there = level.getBlockState(at);
			// An obstacle in the lowest three blocks rejects the tree before anything is written.
			// An obstacle higher up ends the trunk just below it.
			if (!there.isAir() && !SnowGen.snow(there) && !SnowGen.buriable(there)) {
				if (k <= 3) return false;
				height = k - 1;
				break;
			}
			trunk.add(at);
		}
		// Grass under the trunk becomes dirt.
		if (soil.is(Blocks.GRASS_BLOCK)) level.setBlock(p.set(x, y, z), Blocks.DIRT.defaultBlockState(), 2);
		for (int k = 0; k < trunk.size(); k++) level.setBlock(trunk.get(k), bleached ? bare : bark, 2);
		BlockState wood = larch.wood.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
		for (Direction d : Direction.Plane.HORIZONTAL) {
			if (random.nextInt(4) != 0) continue;
			BlockPos at = new BlockPos(x + d.getStepX(), y + 1, z + d.getStepZ());
			BlockState there = level.getBlockState(at);
			// Each side has a one-in-four chance of a stump, placed only on a sturdy block.
			if ((there.isAir() || SnowGen.snow(there) || SnowGen.buriable(there)) && level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) {
				level.setBlock(at, wood, 2);
			}
		}
		BlockState twig = larch.branch.get().defaultBlockState();
		List<BlockPos> twigs = new ArrayList<>();
		for (int k = 2; k < trunk.size(); k++) {
			BlockPos from = trunk.get(k);
			// Reach shrinks towards the top. With 7 trunk blocks, k=2 gives round(2.75)=3 and k=6
			// gives round(0.55)=1.
			int reach = Math.max(1, Math.min(3, (int) Math.round((trunk.size() - k) * 0.55)));
			List<Direction> dirs = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
			// Seeding from the feature's random keeps the shuffle repeatable. The 2 to 4 arms each
			// take a different direction.
			Collections.shuffle(dirs, new Random(random.nextLong()));
			int arms = 2 + random.nextInt(3);
			for (int a = 0; a < arms; a++) {
				Direction d = dirs.get(a);
				BlockPos at = from;
				// One arm in four is a block shorter. An arm stops at any non-air block or at the
				// edge of the reach.
				int len = random.nextInt(4) == 0 ? Math.max(1, reach - 1) : reach;
				for (int i = 1; i <= len; i++) {
					at = at.relative(d);
					if (!SnowGen.inReach(level, at.getX(), at.getZ()) || !level.getBlockState(at).isAir()) break;
					level.setBlock(at, twig, 2);
					twigs.add(at);
					// An arm at least two long droops one twig below its tip.
					if (i == len && len >= 2 && level.getBlockState(at.below()).isAir()) {
						level.setBlock(at.below(), twig, 2);
						twigs.add(at.below());
					}
				}
			}
		}
		BlockPos top = trunk.get(trunk.size() - 1);
		if (!broken) {
			for (int i = 1; i <= 1 + random.nextInt(2); i++) {
				BlockPos at = top.above(i);
				if (!level.getBlockState(at).isAir()) break;
				level.setBlock(at, twig, 2);
				twigs.add(at);
			}
		} else if (random.nextBoolean()) {
			Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(random);
			int len = 2 + random.nextInt(2);
			// The fallen log lies two blocks from the base, along the same axis as the chosen
			// direction, and is 2 or 3 blocks long.
			int fx = x + d.getStepX() * 2, fz = z + d.getStepZ() * 2;
			if (SnowGen.inReach(level, fx, fz)) SnowDriftwoodFeature.log(level, random, fx, SnowGen.soil(level, fx, fz), fz, d.getAxis(), len);
		}
		for (BlockPos at : twigs) level.setBlock(at, BranchBlock.connected(level, at, level.getBlockState(at)), 2);
		return true;
	}
}
