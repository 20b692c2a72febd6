/*
 * Registers the game tests for the r15 content and holds each test body. bootstrap adds every test
 * to the shared TESTS holder, and registerTests hands that same holder to the NeoForge event. The
 * tests that place blocks or spawn mobs in the world pass ISO as their third argument; the two
 * that only create entities or check biome spawn lists pass 0. Each body ends with
 * helper.succeed() once every assertion holds, except pikeHunts, which hands its check to
 * WildsTestKit.passWhen.
 */
package com.weltatix.primitivecraft.world.r15;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r15.water.BigFish;
import com.weltatix.primitivecraft.entity.r15.water.R15WaterRules;
import com.weltatix.primitivecraft.entity.r15.water.SchoolFish;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.world.r14.forest.ModR14Forest;
import com.weltatix.primitivecraft.world.r14.forest.OrbWebBlock;
import com.weltatix.primitivecraft.world.r14.forest.OrbWebFeature;
import com.weltatix.primitivecraft.world.r15.caves.ModR15Caves;
import com.weltatix.primitivecraft.world.r15.water.ModR15Water;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the river, lake and sea fish, orb web styles and the toughening of deeper cave hunters.
 */
public final class R15GameTests {
	/**
	 * One holder for every r15 test, created with the "r15" key; each test name below repeats the
	 * r15_ prefix.
	 */
	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r15");
	private static final int ISO = 24;

	/**
	 * pikeHunts gets 400 as its second argument where every other test gets 20, and it is the only
	 * test that waits on mob behaviour instead of checking state at once.
	 */
	public static void bootstrap() {
		TESTS.add("r15_fish_rungs_and_schools", 20, 0, R15GameTests::rungs);
		TESTS.add("r15_fish_live_in_lakes_rivers_and_cold_seas", 20, 0, R15GameTests::spawns);
		TESTS.add("r15_fish_spawn_in_open_water_never_in_cave_pools", 20, ISO, R15GameTests::openWater);
		TESTS.add("r15_pike_takes_a_minnow", 400, ISO, R15GameTests::pikeHunts);
		TESTS.add("r15_webs_come_in_styles", 20, ISO, R15GameTests::webs);
		TESTS.add("r15_deeper_hunters_are_tougher", 20, ISO, R15GameTests::tiers);
	}

	public static void registerTests(RegisterGameTestsEvent event) {
		TESTS.register(event);
	}

	private static void rungs(GameTestHelper helper) {
		// create builds each fish without placing it in the world, so these checks read only
		// attribute defaults and type data.
		BigFish sturgeon = ModR15Water.BELUGA_STURGEON.get().create(helper.getLevel(), EntitySpawnReason.SPAWN_ITEM_USE);
		BigFish catfish = ModR15Water.WELS_CATFISH.get().create(helper.getLevel(), EntitySpawnReason.SPAWN_ITEM_USE);
		SchoolFish herring = ModR15Water.ATLANTIC_HERRING.get().create(helper.getLevel(), EntitySpawnReason.SPAWN_ITEM_USE);

		// The combined null check comes first, because a failed assertTrue throws and stops the
		// method before the getters below could dereference a null fish.
		helper.assertTrue(sturgeon != null && catfish != null && herring != null, "the fish exist");
		helper.assertValueEqual(sturgeon.getMaxHealth(), 40.0F, "sturgeon health");
		helper.assertValueEqual(catfish.getMaxHealth(), 30.0F, "catfish health");
		helper.assertValueEqual(herring.getMaxSchoolSize(), 20, "herring school");
		helper.assertValueEqual(ModR15Water.COMMON_MINNOW.get().getCategory(),
				net.minecraft.world.entity.MobCategory.WATER_AMBIENT, "minnow category");
		helper.succeed();
	}

	private static void spawns(GameTestHelper helper) {
		// Each call asks the kit whether the type spawns in that biome's WATER_AMBIENT category:
		// five positive cases, then three negative ones.
		MobCategory c = MobCategory.WATER_AMBIENT;

		helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.FOREST, c, ModR15Water.COMMON_MINNOW.get()),
				"minnows in forest lakes");
		helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.SNOWY_PLAINS, c, ModR15Water.NORTHERN_PIKE.get()),
				"pike in the north");
		helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.RIVER, c, ModR15Water.BELUGA_STURGEON.get()),
				"sturgeon in rivers");
		helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.SWAMP, c, ModR15Water.WELS_CATFISH.get()),
				"catfish in swamps");
		helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.COLD_OCEAN, c, ModR15Water.ATLANTIC_HERRING.get()),
				"herring in cold seas");

		helper.assertFalse(WildsTestKit.spawnsIn(helper, Biomes.WARM_OCEAN, c, ModR15Water.ATLANTIC_HERRING.get()),
				"no herring in warm seas");
		helper.assertFalse(WildsTestKit.spawnsIn(helper, Biomes.OCEAN, c, ModR15Water.COMMON_MINNOW.get()),
				"no minnows in the sea");
		helper.assertFalse(WildsTestKit.spawnsIn(helper, Biomes.SNOWY_PLAINS, c, ModR15Water.WELS_CATFISH.get()),
				"no catfish in the snow");
		helper.succeed();
	}

	/** The spawn checks against a small pool: spawn eggs, depth, and a roof over it. */
	private static void openWater(GameTestHelper helper) {
		// Fills a three by three by three block of water at relative 1..3 on every axis, so the
		// fish cell at (2,1,2) is the bottom centre with three water cells up to y = 3.
		for (int x = 1; x <= 3; x++)
			for (int z = 1; z <= 3; z++)
				for (int y = 1; y <= 3; y++)
					helper.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState());

		BlockPos fish = helper.absolutePos(new BlockPos(2, 1, 2));

		// The spawn-egg reason passes at depth 2, while NATURAL with depth 4 is refused, since the
		// column holds only three water cells.
		helper.assertTrue(R15WaterRules.surfaceWater(helper.getLevel(), fish, 2, EntitySpawnReason.SPAWN_ITEM_USE),
				"a spawn egg always works");
		helper.assertFalse(R15WaterRules.surfaceWater(helper.getLevel(), fish, 4, EntitySpawnReason.NATURAL),
				"too shallow for a sturgeon");

		// a roof, and the same fish is refused
		for (int x = 0; x <= 4; x++)
			for (int z = 0; z <= 4; z++)
				helper.setBlock(new BlockPos(x, 5, z), Blocks.STONE.defaultBlockState());

		// The stone sheet sits at y = 5, one air cell above the water, and reaches one cell past
		// the pool on each side; with it in place, depth 2 under NATURAL is refused.
		helper.assertFalse(R15WaterRules.surfaceWater(helper.getLevel(), fish, 2, EntitySpawnReason.NATURAL),
				"roofed pool");
		helper.succeed();
	}

	/** A pike and a minnow share a pool; the test passes once the minnow is dead. */
	private static void pikeHunts(GameTestHelper helper) {
		// A six by six pool, three deep, with the pike at (2,2,2) and the minnow three cells away
		// on both x and z.
		for (int x = 1; x <= 6; x++)
			for (int z = 1; z <= 6; z++)
				for (int y = 1; y <= 3; y++)
					helper.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState());

		helper.spawn(ModR15Water.NORTHERN_PIKE.get(), new BlockPos(2, 2, 2));
		SchoolFish minnow = helper.spawn(ModR15Water.COMMON_MINNOW.get(), new BlockPos(5, 2, 5));

		// The minnow reference is kept so the check reads the live entity's state rather than
		// looking it up again.
		WildsTestKit.passWhen(helper, () -> helper.assertFalse(minnow.isAlive(), "the pike took the minnow"));
	}

	/** One orb web placed in a given style. */
	private static void webs(GameTestHelper helper) {
		BlockPos hub = new BlockPos(3, 3, 2);

		// The feature works in level coordinates, hence absolutePos here, while the helper reads
		// below take the relative hub.
		OrbWebFeature.place(helper.getLevel(), helper.absolutePos(hub), Direction.Axis.X, 2); // style 2: torn

		helper.assertTrue(helper.getBlockState(hub).is(ModR14Forest.ORB_WEB.get()), "a web");
		helper.assertValueEqual(helper.getBlockState(hub).getValue(OrbWebBlock.STYLE), 2, "the old torn web");
		// the cell above the hub carries the same style
		helper.assertValueEqual(helper.getBlockState(hub.above()).getValue(OrbWebBlock.STYLE), 2, "the whole web is one style");
		helper.succeed();
	}

	/** The hunter judgement, and what a deeper layer adds. */
	private static void tiers(GameTestHelper helper) {
		// The cave lion is looked up by its registry id and cast to Mob for attribute access.
		EntityType<?> lionType = BuiltInRegistries.ENTITY_TYPE.getValue(PrimitiveCraft.id("cave_lion"));
		Mob lion = (Mob) WildsTestKit.still(helper, lionType, 2, 2);

		// Health and armour are read before toughen so the layer 3 expectations are relative to
		// base: for example, a base of 20 must become 40, and armour must rise by exactly 4.
		float base = lion.getMaxHealth();
		double armor = lion.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR);

		helper.assertTrue(ModR15Caves.hunter(lion), "a cave lion is a hunter");

		ModR15Caves.toughen(lion, 3);
		helper.assertValueEqual(lion.getMaxHealth(), base * 2.0F, "layer 3: double health");
		helper.assertValueEqual(lion.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR),
				armor + 4.0, "layer 3: +4 armour");
		// toughen must also raise current health to the new maximum, not leave it at the old
		// value.
		helper.assertValueEqual(lion.getHealth(), lion.getMaxHealth(), "healed to full");

		// a bat does not count as a hunter
		Mob bat = WildsTestKit.still(helper, EntityType.BAT, 4, 4);
		// The negative case, so hunter is shown to reject some mobs and not simply return true.
		helper.assertFalse(ModR15Caves.hunter(bat), "a bat is not a hunter");

		WildsTestKit.clear(helper);
		helper.succeed();
	}

	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private R15GameTests() {
	}
}
