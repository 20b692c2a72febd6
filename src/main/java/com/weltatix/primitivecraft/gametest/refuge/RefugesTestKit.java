package com.weltatix.primitivecraft.gametest.refuge;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Shared builders for the Refuges' GameTests; the general checks (attributes, loot, food…) are in
 * {@code WildsTestKit}.
 */
final class RefugesTestKit {
	/**
	 * Spawn a persistent mob facing {@code yaw}, its body and head aligned.
	 */
	static <T extends Mob> T spawn(GameTestHelper helper, EntityType<T> type, double x, double y, double z, float yaw) {
		T mob = helper.spawn(type, new Vec3(x, y, z));
		// Persistence keeps spawned mobs from despawning mid-test.
		mob.setPersistenceRequired();
		mob.setYRot(yaw);
		// Body and head are set with the rotation so the mob does not turn toward a stale heading
		// on its first ticks.
		mob.yBodyRot = yaw;
		mob.yHeadRot = yaw;
		return mob;
	}

	/**
	 * A persistent pig without AI, its max health and health set to {@code health}.
	 */
	static Pig pig(GameTestHelper helper, double x, double y, double z, double health) {
		Pig p = helper.spawn(EntityType.PIG, new Vec3(x, y, z));
		p.setNoAi(true);
		p.setPersistenceRequired();
		// Max health is raised first because setHealth clamps to the current maximum; the reverse
		// order would cap a pig at its default health.
		p.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).setBaseValue(health);
		p.setHealth((float) health);
		return p;
	}

	/**
	 * The experience a mob drops, read by reflection.
	 */
	static int xp(GameTestHelper helper, Mob mob) {
		try {
			java.lang.reflect.Field f = Mob.class.getDeclaredField("xpReward");
			f.setAccessible(true);
			return f.getInt(mob);
		} catch (ReflectiveOperationException e) {
			throw helper.assertionException("cannot read Mob.xpReward: " + e);
		}
	}

	/**
	 * A walled pool at local z {@code z0..z1} and x 0..8, three blocks of water over {@code bed}, with
	 * a solid stone bank for four rows past {@code z1}.
	 */
	static void poolAndBank(GameTestHelper helper, int z0, int z1, Block bed) {
		for (int x = -1; x <= 9; x++) {
			for (int z = z0 - 1; z <= z1 + 4; z++) {
				// The rim walls the open sides: x -1 and 9, and the row z0 - 1; the far end needs
				// none because the bank rows are solid stone.
				boolean rim = x < 0 || x > 8 || z < z0;
				// Example: poolAndBank(0, 5, sand) gives water over sand at z 0..5 and solid stone
				// at z 6..9, up to y 3.
				boolean bank = z > z1;
				helper.setBlock(x, 0, z, rim || bank ? Blocks.STONE : bed);
				for (int y = 1; y <= 3; y++) {
					helper.setBlock(x, y, z, rim || bank ? Blocks.STONE : Blocks.WATER);
				}
			}
		}
	}

	static void floor(GameTestHelper helper, int x0, int z0, int x1, int z1, Block block) {
		for (int x = x0; x <= x1; x++) {
			for (int z = z0; z <= z1; z++) {
				helper.setBlock(x, 0, z, block);
			}
		}
	}

	/**
	 * Everything lying in or near the test box, stacked.
	 */
	static long items(GameTestHelper helper, Item item) {
		return helper.getLevel()
				.getEntitiesOfClass(ItemEntity.class, helper.getBoundsWithPadding().inflate(4.0),
						e -> e.getItem().is(item)).stream()
				.mapToLong(e -> e.getItem().getCount()).sum();
	}

	static boolean recipe(GameTestHelper helper, String path) {
		// True only if a recipe with this mod's id and the given path is loaded on the server.
		return helper.getLevel().getServer().getRecipeManager()
				.byKey(net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.RECIPE,
						com.weltatix.primitivecraft.PrimitiveCraft.id(path)))
				.isPresent();
	}

	static BlockPos abs(GameTestHelper helper, int x, int y, int z) {
		// Converts test-local coordinates to world coordinates.
		return helper.absolutePos(new BlockPos(x, y, z));
	}

	static Identifier id(String path) {
		return com.weltatix.primitivecraft.PrimitiveCraft.id(path);
	}

	private RefugesTestKit() {
	}
}
