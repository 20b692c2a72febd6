package com.weltatix.primitivecraft.gametest.refuge;

import com.weltatix.primitivecraft.entity.refuge.Megalania;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModRefuges;

import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The Megalania's GameTests. It is pinned against the hoglin: attributes, loot, food and experience are
 * compared with the hoglin's, and the hoglin's AI constants are read by reflection.
 */
public final class MegalaniaGameTests {
	/**
	 * Test set name shared by the three tests registered in bootstrap; registerTests hands the
	 * whole set to the event.
	 */
	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("refuge_megalania");

	/**
	 * Add this surface's GameTests to its test set.
	 */
	public static void bootstrap() {
		TESTS.add("megalania_is_the_hoglin_rung", 40, 0, MegalaniaGameTests::rung);
		TESTS.add("megalania_tell_bite_and_toss", 200, 24, MegalaniaGameTests::bite);
		TESTS.add("megalania_tracks_the_wounded_and_fears_fire", 300, 24, MegalaniaGameTests::scent);
	}

	@SuppressWarnings("unused")
	public static void registerTests(RegisterGameTestsEvent event) {
		TESTS.register(event);
	}

	/**
	 * Read a {@code HoglinAi} constant by reflection.
	 */
	private static int hoglinAi(GameTestHelper helper, String field) {
		try {
			// HoglinAi is read by reflection so the pinned numbers below follow the hoglin's own
			// class rather than a copy.
			java.lang.reflect.Field f = net.minecraft.world.entity.monster.hoglin.HoglinAi.class.getDeclaredField(field);
			f.setAccessible(true);
			// The fields are static, so there is no instance to read them from; a missing or
			// renamed field fails the test rather than crashing it.
			return f.getInt(null);
		} catch (ReflectiveOperationException e) {
			throw helper.assertionException("cannot read HoglinAi." + field + ": " + e);
		}
	}

	private static void rung(GameTestHelper helper) {
		EntityType<Megalania> type = ModRefuges.MEGALANIA.get();
		var hoglin = net.minecraft.world.entity.EntityType.HOGLIN;
		WildsTestKit.assertSameAttributes(helper, type, hoglin);
		WildsTestKit.assertSameCategory(helper, type, hoglin);
		WildsTestKit.assertSameLoot(helper, type, hoglin,
				Map.of(ModRefuges.RAW_MEGALANIA_MEAT.get(), Items.PORKCHOP));
		// Meat: the porkchop's food values, and it cooks like porkchop.
		WildsTestKit.assertSameFood(helper, ModRefuges.RAW_MEGALANIA_MEAT.get(), Items.PORKCHOP);
		WildsTestKit.assertSameFood(helper, ModRefuges.COOKED_MEGALANIA_MEAT.get(), Items.COOKED_PORKCHOP);
		for (String r : new String[]{"cooked_megalania_meat", "cooked_megalania_meat_from_smoking",
				"cooked_megalania_meat_from_campfire_cooking"}) {
			helper.assertTrue(RefugesTestKit.recipe(helper, r), "it cooks like porkchop: " + r);
		}
		// The scaled read: a low lizard, not a tall hog — the box is pinned here.
		helper.assertTrue(type.getWidth() == 1.4F && type.getHeight() == 0.85F,
				"documented swap: a 1.4 x 0.85 box for a low lizard (the hoglin's 1.4 x 1.4)");
		// The combat read, read back against the hoglin's own class.
		Megalania m = WildsTestKit.still(helper, type, 2, 2);
		var h = WildsTestKit.still(helper, hoglin, 6, 6);
		helper.assertValueEqual(RefugesTestKit.xp(helper, m), RefugesTestKit.xp(helper, h),
				"experience vs the hoglin");
		// The hoglin's attack interval and repellent constants, pinned.
		helper.assertValueEqual(40, hoglinAi(helper, "ATTACK_INTERVAL"), "the hoglin's attack interval");
		helper.assertValueEqual(8, hoglinAi(helper, "REPELLENT_DETECTION_RANGE_HORIZONTAL"),
				"the repellent's range");
		helper.assertValueEqual(4, hoglinAi(helper, "REPELLENT_DETECTION_RANGE_VERTICAL"),
				"and its height");
		helper.assertValueEqual(200, hoglinAi(helper, "REPELLENT_PACIFY_TIME"),
				"the repellent's 200 passive ticks");
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	/**
	 * Tell, bite and toss: the bite lands at least 15 ticks after the crouch, deals 3 to 8 and throws
	 * the pig.
	 */
	private static void bite(GameTestHelper helper) {
		Megalania m = RefugesTestKit.spawn(helper, ModRefuges.MEGALANIA.get(), 4.5, 1.0, 1.5, 0.0f);
		m.setScripted(true);
		m.setWarmthOverride(true);
		Pig p = RefugesTestKit.pig(helper, 4.5, 1.0, 5.5, 100.0);
		// Game times of each milestone, -1 until seen: 0 target set, 1 state 2 first entered, 2
		// first damage to the pig.
		long[] seen = {-1, -1, -1};
		float[] hurt = {0};
		// Slot 1 is the cosine between the toss and the line from the lizard to the pig.
		double[] thrown = {0, 0};
		helper.onEachTick(() -> {
			long now = helper.getLevel().getGameTime();
			// Waits a few ticks after spawning so the mob is settled before it is given a target.
			if (seen[0] < 0 && m.tickCount > 3) {
				seen[0] = now;
				m.setTarget(p);
			}
			if (seen[1] < 0 && m.getState() == 2) {
				seen[1] = now;
			}
			// The pig has no AI and 100 health, so the first drop below 100 is the bite; its
			// knockback is sampled on that same tick.
			if (seen[2] < 0 && p.getHealth() < 100.0f) {
				seen[2] = now;
				hurt[0] = 100.0f - p.getHealth();
				thrown[0] = p.getDeltaMovement().horizontalDistance();
				double dx = p.getX() - m.getX(), dz = p.getZ() - m.getZ();
				thrown[1] = (p.getDeltaMovement().x * dx + p.getDeltaMovement().z * dz)
						/ (thrown[0] * Math.sqrt(dx * dx + dz * dz));
			}
		});
		helper.succeedWhen(() -> {
			helper.assertTrue(seen[2] >= 0, "it bites");
			// Crouch-to-bite gap: state 2 must begin at least 15 ticks before damage lands.
			helper.assertTrue(seen[1] >= 0 && seen[2] - seen[1] >= 15,
					"after the tell: crouched, throat puffed, hissing");
			helper.assertTrue(hurt[0] >= 3 && hurt[0] <= 8,
					"the hoglin's bite: 3 to 8 (" + hurt[0] + ")");
			helper.assertTrue(thrown[0] > 0.05, "and the toss");
			// cos 10 degrees is 0.985: the toss is skewed at most 10 degrees off straight away.
			helper.assertTrue(thrown[1] > 0.98, "the toss throws it away, slightly skewed (" + thrown[1] + ")");
			WildsTestKit.clear(helper);
		});
	}

	/**
	 * It follows a wounded pig's trail from out of sight and leaves the healthy one; a lit campfire
	 * then drives it off and it drops the trail.
	 */
	private static void scent(GameTestHelper helper) {
		// Stone path under the trail, local x 3..5 and z 9..26, so both pigs and the lizard stand
		// on solid ground.
		RefugesTestKit.floor(helper, 3, 9, 5, 26, Blocks.STONE);
		Megalania m = RefugesTestKit.spawn(helper, ModRefuges.MEGALANIA.get(), 4.5, 1.0, 2.5, 0.0f);
		m.setWarmthOverride(true);
		// The healthy pig is 19 blocks from the lizard (21.5 - 2.5); the wounded one is 23 (25.5 -
		// 2.5) and on 4 of 10 health.
		Pig healthy = RefugesTestKit.pig(helper, 3.5, 1.0, 21.5, 10.0);
		Pig wounded = RefugesTestKit.pig(helper, 5.5, 1.0, 25.5, 10.0);
		wounded.setHealth(4.0f);
		long[] seen = {-1, -1, -1};
		helper.onEachTick(() -> {
			long now = helper.getLevel().getGameTime();
			if (seen[0] < 0 && m.tickCount > 3) {
				seen[0] = now;
			}
			// The campfire is placed only once the wounded pig is targeted, at local z 6, within 8
			// blocks of the lizard's start.
			if (seen[0] >= 0 && seen[1] < 0 && m.getTarget() == wounded) {
				seen[1] = now;
				helper.setBlock(4, 1, 6, Blocks.CAMPFIRE);
			}
			// Counts as driven off only after the trail was picked up, so a pacify from any
			// earlier source is not mistaken for it.
			if (seen[1] >= 0 && seen[2] < 0 && m.pacified() > 0) {
				seen[2] = now;
			}
		});
		helper.succeedWhen(() -> {
			helper.assertTrue(seen[1] >= 0,
					"it picks up the wounded pig's trail from 23 blocks, unseen");
			helper.assertTrue(m.getTarget() != healthy,
					"and leaves the healthy one, out of its follow range");
			helper.assertTrue(seen[2] >= 0,
					"a lit campfire within 8 blocks drives it off (the hoglin's repellent)");
			helper.assertTrue(m.getTarget() == null, "and it drops the trail");
			WildsTestKit.clear(helper);
		});
	}

	private MegalaniaGameTests() {
	}
}
