/*
 * Runs three game tests on the pit maw plant, all held in one shared batch. They cover its
 * registration and spawn egg, how it matches the vanilla spider, and how it holds, swallows, bites
 * and spits up a pig. bootstrap adds each test to the batch and registerTests passes that batch to
 * the NeoForge registration event. The swallow test keeps its progress in small arrays. Its
 * per-tick callback advances them and its pass condition reads them.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.entity.plant.PitMaw;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.wild.PitMawModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class PitMawGameTests {
	/**
	 * One batch, named "wild_pit_maw", holds every test this file adds.
	 */
	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_pit_maw");

	public static void bootstrap() {
		TESTS.add("pit_maw_smoke", 20, 0, PitMawGameTests::smoke);
		TESTS.add("pit_maw_spider_rung", 20, 0, PitMawGameTests::spiderRung);
		// Only this test gets the longer 160 and a nonzero third argument, because it waits for
		// two bites a second apart and then a further second.
		TESTS.add("pit_maw_swallows_and_spits_up_when_hit", 160, 24, PitMawGameTests::swallowsAndSpitsUp);
	}

	public static void registerTests(RegisterGameTestsEvent event) {
		TESTS.register(event);
	}

	// --- Creature rung ---------------------------------------------------------------------

	private static void smoke(final GameTestHelper helper) {
		final var maw = WildsTestKit.still(helper, PitMawModule.TYPE.get(), 4, 4);
		helper.assertTrue(maw.isAlive(), "spawns");
		helper.assertTrue(DefaultAttributes.hasSupplier(PitMawModule.TYPE.get()), "has attributes");
		helper.assertValueEqual(PitMawModule.TYPE.get().getCategory(), PitMaw.CATEGORY, "category");
		helper.assertTrue(SpawnEggItem.spawnsEntity(new ItemStack(PitMawModule.SPAWN_EGG.get()), PitMawModule.TYPE.get()),
			"the egg spawns it");
		helper.assertTrue(maw instanceof RootedPlant, "a rooted plant");
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	/**
	 * Peer with the spider: the same attributes (health, attack), shape, category, tracking
	 * range, loot and experience reward; the bite interval is read off the spider itself.
	 * Unlike the spider, it stays in Peaceful.
	 */
	private static void spiderRung(final GameTestHelper helper) {
		final var type = PitMawModule.TYPE.get();
		WildsTestKit.assertSameAttributes(helper, type, EntityType.SPIDER);
		// The base values are pinned to literal numbers as well as compared with the spider, so a
		// change to the spider's own values would also fail here.
		helper.assertValueEqual(DefaultAttributes.getSupplier(type).getBaseValue(Attributes.MAX_HEALTH),
			16.0d, "the spider's 16 health");
		helper.assertValueEqual(DefaultAttributes.getSupplier(type).getBaseValue(Attributes.ATTACK_DAMAGE),
			2.0d, "the spider's 2 bite");
		WildsTestKit.assertSameShape(helper, type, EntityType.SPIDER);
		helper.assertValueEqual(type.getCategory(), EntityType.SPIDER.getCategory(), "the spider's category");
		helper.assertValueEqual(type.clientTrackingRange(), EntityType.SPIDER.clientTrackingRange(),
			"the spider's tracking range");
		helper.assertTrue(type.isAllowedInPeaceful(),
			"plants stay (as scenery) in Peaceful, unlike the spider");

		// The map pairs each maw drop with the spider drop it corresponds to, so the maw's table
		// is compared with those items matched up.
		WildsTestKit.assertSameLoot(helper, type, EntityType.SPIDER,
			Map.of(PitMawModule.LURE_FLOWER.get(), Items.STRING, PitMawModule.NECTAR.get(),
				Items.SPIDER_EYE));

		final var maw = WildsTestKit.still(helper, type, 2, 2);
		final var spider = WildsTestKit.still(helper, EntityType.SPIDER, 6, 6);
		// Both calls pass null as the attacker, so the two rewards are compared under the same
		// input.
		helper.assertValueEqual(maw.getExperienceReward(helper.getLevel(), null),
			spider.getExperienceReward(helper.getLevel(), null), "experience vs the spider");

		helper.assertValueEqual(20, spiderAttackInterval(helper, spider),
			"a bite every spider melee interval");
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	/** The spider's own melee attack interval (protected getter, read reflectively). */
	private static int spiderAttackInterval(final GameTestHelper helper, final Spider spider) {
		// Walks the spider's registered goals and reads the interval from the first
		// MeleeAttackGoal it finds. A reflection error or a spider with no such goal fails the
		// test instead of returning a value.
		for (final var wrapped : spider.goalSelector.getAvailableGoals()) {
			if (wrapped.getGoal() instanceof MeleeAttackGoal melee) {
				try {
					final var interval = MeleeAttackGoal.class
						.getDeclaredMethod("getAttackInterval");
					interval.setAccessible(true);
					// The method is looked up on MeleeAttackGoal, but invoke dispatches virtually,
					// so an override in the spider's own goal subclass is what gets read.
					return (int) interval.invoke(melee);
				} catch (ReflectiveOperationException e) {
					helper.fail("can't read the spider's attack interval: " + e);
				}
			}
		}
		helper.fail("the spider has no melee attack goal");
		return -1;
	}

	// --- The mechanic ----------------------------------------------------------------------

	/**
	 * A pig in soft ground gets swallowed (pulled under, immobile, bitten every second, no
	 * status effect), and enough damage makes the maw spit it up. A second maw on hard ground
	 * only holds its pig by the legs.
	 */
	private static void swallowsAndSpitsUp(final GameTestHelper helper) {
		final var level = helper.getLevel();
		// Soft ground: a patch of mud.
		for (int x = 3; x <= 5; x++) {
			for (int z = 2; z <= 4; z++) {
				helper.setBlock(new BlockPos(x, 1, z), Blocks.MUD);
				helper.setBlock(new BlockPos(x, 2, z), Blocks.MUD);
			}
		}
		final var maw = helper.spawn(PitMawModule.TYPE.get(), new BlockPos(4, 3, 3));
		maw.setForcedAwake(true);

		Pig pig = helper.spawn(EntityType.PIG, new BlockPos(4, 3, 3));
		// With no AI the pig cannot walk off, so any change in its position comes from the maw.
		pig.setNoAi(true);
		// The maximum is raised before setHealth because setHealth clamps to the maximum. 40
		// health leaves room for many 2-point bites.
		pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40.0d);
		pig.setHealth(40.0f);
		// A second maw on the stone floor: it holds its pig, but can't swallow it.
		final var hard = helper.spawn(PitMawModule.TYPE.get(), new BlockPos(4, 1, 7));
		hard.setForcedAwake(true);
		final Pig stuck = WildsTestKit.still(helper, EntityType.PIG, 4, 7);
		// surface is the absolute top of the mud and floor the absolute floor height, the
		// references for the depth checks below.
		final double surface = helper.absolutePos(new BlockPos(4, 3, 3)).getY();
		final double floor = helper.absolutePos(new BlockPos(4, 1, 7)).getY();

		final List<Float> bites = new ArrayList<>();
		final List<Integer> biteTicks = new ArrayList<>();
		// Single-element arrays let the tick callback and the pass condition share mutable state
		// from inside lambdas.
		final float[] last = {40.0f};
		final int[] tick = {0};
		final int[] phase = {0};
		helper.onEachTick(() -> {
			tick[0]++;
			// A drop of more than 0.001 counts as a bite. For example, health falling from 40 to
			// 38 on tick 21 records a bite of 2.0 at tick 21 and makes 38 the new baseline.
			if (pig.getHealth() < last[0] - 0.001f) {
				bites.add(last[0] - pig.getHealth());
				biteTicks.add(tick[0]);
				last[0] = pig.getHealth();
			}
			// Every check runs once, on the first tick with two bites recorded, and then the phase
			// moves to 1.
			if (phase[0] == 0 && bites.size() >= 2) {
				helper.assertTrue(maw.isHolding(pig) && RootedPlant.isHeld(pig), "the pig is held");
				helper.assertValueEqual(maw.getSubState(), 1, "swallowed whole (soft ground, pig-sized)");
				helper.assertTrue(pig.getY() < surface - 0.9,
					"pulled down under the surface (feet at " + (pig.getY() - surface) + ")");
				helper.assertTrue(pig.getAttributeValue(Attributes.MOVEMENT_SPEED) == 0.0d
					&& pig.getAttributeValue(Attributes.JUMP_STRENGTH) == 0.0d,
					"held: no walking, no jumping");
				helper.assertTrue(pig.getActiveEffects().isEmpty(), "no status effect");
				for (final float b : bites) {
					// Rounding b times 100 compares each bite with 2.0 while allowing for float
					// error. Any extra damage in the same tick, such as suffocation, would make
					// the recorded bite differ from 200.
					helper.assertValueEqual(Math.round(b * 100.0f), 200,
						"each bite is the spider's 2 (the ground never suffocates it)");
				}
				helper.assertValueEqual(biteTicks.get(1) - biteTicks.get(0), 20,
					"a bite every second");

				helper.assertTrue(hard.isHolding(stuck), "the stone-floor maw holds its pig too");
				helper.assertValueEqual(hard.getSubState(), 2, "but on hard ground only by the legs");
				helper.assertTrue(stuck.getY() > floor - 0.8 - 0.1,
					"legs stuck in the patch, not swallowed");

				// Too little damage: it keeps holding.
				maw.hurtServer(level, level.damageSources().generic(), 5.0f);
				helper.assertTrue(maw.isHolding(pig), "5 damage isn't enough");
				// Clearing invulnerableTime lets the second hit land instead of being absorbed by
				// the damage cooldown of the first. This way the 5 and the 1.5 add up to 6.5.
				maw.invulnerableTime = 0;
				// Enough in total: it spits up the pig.
				maw.hurtServer(level, level.damageSources().magic(), 1.5f);
				helper.assertTrue(!maw.isHolding(pig) && !RootedPlant.isHeld(pig),
					"6.5 damage while holding: it spits the pig up");
				helper.assertTrue(pig.getY() >= surface - 0.01,
					"back on the surface (feet at " + (pig.getY() - surface) + ")");
				helper.assertValueEqual(maw.getPlantState(), RootedPlant.State.RECOVERING, "recovering");
				helper.assertValueEqual(maw.getSubState(), 5, "its stalks torn");
				phase[0] = 1;
			} else if (phase[0] == 1) {
				// From phase 1 on, every tick checks that the pig is not taken again.
				helper.assertTrue(!maw.isHolding(pig), "not swallowed again while its stalks regrow");
			}
		});

		WildsTestKit.passWhen(helper, () -> {
			helper.assertValueEqual(phase[0], 1, "swallowed, bitten, then spat up");
			// For example, if the bites fell on ticks 21 and 41, the test can pass no earlier than
			// tick 61.
			helper.assertTrue(tick[0] >= biteTicks.get(1) + 20, "and stayed free a second after");
		});
	}

	private PitMawGameTests() {
	}
}
