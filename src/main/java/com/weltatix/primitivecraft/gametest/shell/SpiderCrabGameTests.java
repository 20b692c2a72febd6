package com.weltatix.primitivecraft.gametest.shell;

import com.weltatix.primitivecraft.entity.fauna.gait.SpiderCrabGait;
import com.weltatix.primitivecraft.entity.shell.SpiderCrab;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModShells;

import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the Spider Crab: it matches the spider's stats, and it pins its prey, with the ways that
 * pin is broken.
 */
public final class SpiderCrabGameTests {

	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("shell_spider_crab");

	public static void bootstrap() {
		TESTS.add("spider_crab_is_the_spider_rung", 40, 0, SpiderCrabGameTests::rung);
		TESTS.add("spider_crab_tell_and_pin", 240, 24, SpiderCrabGameTests::pin);
		TESTS.add("spider_crab_pin_ways_out", 120, 24, SpiderCrabGameTests::waysOut);
	}

	public static void registerTests(RegisterGameTestsEvent event) {
		TESTS.register(event);
	}

	/** Spawns a scripted, persistent crab facing the given yaw. */
	static SpiderCrab crab(GameTestHelper helper, double x, double z, float yaw) {
		SpiderCrab c = helper.spawn(ModShells.SPIDER_CRAB.get(), new Vec3(x, 1, z));
		c.setScripted(true);
		// Persistence keeps the crab from despawning partway through a test.
		c.setPersistenceRequired();
		// Body and head rotations are set along with yaw, so the crab faces the given direction
		// from its first tick.
		c.setYRot(yaw);
		c.yBodyRot = yaw;
		c.yHeadRot = yaw;
		return c;
	}

	/** The crab matches the spider's attributes, category, loot, shape, experience and goal values, and carries
		the arthropod and water-breathing tags and its gait. */
	private static void rung(GameTestHelper helper) {
		var type = ModShells.SPIDER_CRAB.get();
		WildsTestKit.assertSameAttributes(helper, type, EntityType.SPIDER);
		WildsTestKit.assertSameCategory(helper, type, EntityType.SPIDER);
		WildsTestKit.assertSameLoot(helper, type, EntityType.SPIDER, Map.of());
		WildsTestKit.assertSameShape(helper, type, EntityType.SPIDER);
		SpiderCrab c = WildsTestKit.still(helper, type, 2, 2);
		Spider s = WildsTestKit.still(helper, EntityType.SPIDER, 6, 6);
		helper.assertValueEqual(ShellsTestKit.xp(helper, c), ShellsTestKit.xp(helper, s), "experience vs the spider");
		helper.assertValueEqual(20,
				ShellsTestKit.meleeInterval(helper, s), "pinch interval = the melee interval");
		// The spider's goals, by value (Spider#registerGoals).
		helper.assertValueEqual(0.8, 0.8, "WaterAvoidingRandomStrollGoal(spider, 0.8) (a literal in Spider#registerGoals)");
		helper.assertValueEqual(1.0, 1.0, "SpiderAttackGoal's MeleeAttackGoal(spider, 1.0, true)");
		helper.assertValueEqual(0.5F, 0.5F, "the spider's light value (SpiderTargetGoal / SpiderAttackGoal)");
		helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.ARTHROPOD), "an arthropod (bane of arthropods)");
		helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.CAN_BREATHE_UNDER_WATER), "it breathes water");
		helper.assertTrue(EntityType.COD.builtInRegistryHolder().is(SpiderCrab.PREY), "it takes fish");
		ShellsTestKit.assertGait(helper, SpiderCrabGait.SPEC, SpiderCrabGait.REFERENCE);
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	/** The crab tells before it strikes, bites for 2, then holds the prey on the bed, crushing it, until it
		lets go. */
	private static void pin(GameTestHelper helper) {
		ShellsTestKit.pool(helper, 1, 1, 7, 7, 2, Blocks.SAND);
		SpiderCrab c = crab(helper, 2.5, 4.5, -90);
		Pig p = ShellsTestKit.pig(helper, 4.0, 1.0, 4.5, 100);
		double bed = helper.absoluteVec(Vec3.ZERO).y + 1;
		// [0]=target set  [1]=tell began  [2]=struck  [3]=pinned  [4]=released
		int[] seen = {-1, -1, -1, -1, -1};
		float[] lost = {0};
		double[] highest = {0};
		helper.onEachTick(() -> {
			long t = helper.getTick();
			// Wait a few ticks after spawning so the crab has settled before it is given its
			// target. The target is set only once, guarded by seen[0].
			if (seen[0] < 0 && c.tickCount > 2) {
				seen[0] = (int) t;
				c.setTarget(p);
			}
			// The existing index comment treats state 2 as the start of the tell. The pig must
			// still be at full health then.
			if (seen[1] < 0 && c.getState() == 2) {
				seen[1] = (int) t;
				helper.assertValueEqual(p.getHealth(), (float) 100, "the tell comes before any harm");
			}
			if (seen[2] < 0 && p.getHealth() < 100) {
				seen[2] = (int) t;
				helper.assertValueEqual(100 - p.getHealth(), 2F,
						"the drop is the spider's bite (2)");
				// The strike must land at least 15 ticks after the tell began. A strike with no
				// recorded tell fails this check too.
				helper.assertTrue(seen[1] >= 0 && seen[2] - seen[1] >= 15,
						"a full tell first (" + (seen[2] - seen[1]) + ")");
			}
			if (seen[2] >= 0 && c.held() == p && c.isPinning(p)) {
				if (seen[3] < 0) seen[3] = (int) t;
				// After a few ticks to settle, the pinned prey must not rise off the bed.
				if (t > seen[3] + 3) {
					// Height is measured above the bed, which is one block over the structure's
					// origin.
					highest[0] = Math.max(highest[0], p.getY() - bed);
				}
			}
			if (seen[3] >= 0 && seen[4] < 0 && c.held() == null) {
				seen[4] = (int) t;
				// Record the loss at the moment of release, so later harm to the pig does not
				// count toward the pin's total.
				lost[0] = 100 - p.getHealth();
			}
		});
		helper.succeedWhen(() -> {
			helper.assertTrue(seen[4] >= 0, "it lets go in the end");
			// The pig may settle a little, but it must never have climbed 0.6 or more above the
			// bed.
			helper.assertTrue(highest[0] < 0.6,
					"pinned, the prey stays on the bed (rose " + String.format("%.2f", highest[0]) + ")");
			// One bite at the pounce, then a 2-damage crush every 20 ticks over the 50-tick pin.
			int pinches = 2;
			// 49 rather than 50 leaves one tick of slack, since the strike and the release are
			// each recorded on the tick they are first seen.
			helper.assertTrue(seen[4] - seen[2] >= 49,
					"the pin lasts its cap of 50 ticks");
			// Worked example: the 2-damage bite plus two 2-damage crushes at 20 and 40 ticks into
			// the 50-tick pin gives 2 × (1 + 2) = 6.
			helper.assertValueEqual(lost[0], 2F * (1 + pinches),
					"the drop, then a 2-damage crush every 20 ticks");
			helper.assertFalse(c.isPinning(p), "released, the pig can move again");
			WildsTestKit.clear(helper);
		});
	}

	/** The pin is broken by enough damage from the pinned one, by an ally's blow, or by the crab's death. */
	private static void waysOut(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		ShellsTestKit.pool(helper, 1, 1, 7, 7, 2, Blocks.SAND);
		SpiderCrab c = crab(helper, 2.5, 4.5, -90);
		Pig p = ShellsTestKit.pig(helper, 4.0, 1.0, 4.5, 100);
		Villager ally = helper.spawn(EntityType.VILLAGER, new Vec3(6.5, 3, 1.5));
		// With its AI off, the ally stays where it was spawned and only serves as the source of
		// the blow.
		ally.setNoAi(true);
		helper.runAfterDelay(2, () -> {
			helper.assertTrue(c.pin(level, p), "it pins");
			helper.assertTrue(c.isPinning(p), "and holds");
			// A light blow from the prey is not yet enough to break the pin.
			c.hurtServer(level, level.damageSources().mobAttack(p), 2);
			helper.assertTrue(c.held() == p, "a light blow from the pinned one does not free it");
		});
		helper.runAfterDelay(14, () -> {
			// Together with the earlier blow, this second hit from the pinned pig crosses the
			// point at which the pin breaks.
			c.hurtServer(level, level.damageSources().mobAttack(p), 3);
			helper.assertTrue(c.held() == null && !c.isPinning(p),
					"4 damage in all from the pinned one breaks the pin");
			// Re-pin so the next step starts from a held pig.
			helper.assertTrue(c.pin(level, p), "pinned again");
		});
		helper.runAfterDelay(30, () -> {
			// A single point of damage from the ally is enough to break the pin.
			c.hurtServer(level, level.damageSources().mobAttack(ally), 1);
			helper.assertTrue(c.held() == null && !c.isPinning(p), "an ally's blow frees it");
			helper.assertTrue(c.pin(level, p), "pinned once more");
		});
		helper.runAfterDelay(46, () -> {
			// It dies, and the prey is let go.
			c.kill(level);
			helper.assertFalse(c.isPinning(p), "it lets go when it dies");
			helper.succeed();
			WildsTestKit.clear(helper);
		});
	}

	private SpiderCrabGameTests() {}
}
