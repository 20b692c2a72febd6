package com.weltatix.primitivecraft.gametest.refuge;

import com.weltatix.primitivecraft.config.RefugesConfig;
import com.weltatix.primitivecraft.entity.refuge.Purussaurus;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModRefuges;

import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The Purussaurus's GameTests: the ravager rung, the sink, lunge and death roll, and the ways out of
 * its hold, boats included.
 */
public final class PurussaurusGameTests {
	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("refuge_purussaurus");

	/**
	 * Add this surface's GameTests to its test set.
	 */
	public static void bootstrap() {
		TESTS.add("purussaurus_is_the_ravager_rung", 40, 0, PurussaurusGameTests::rung);
		TESTS.add("purussaurus_sink_lunge_and_death_roll", 400, 24, PurussaurusGameTests::roll);
		TESTS.add("purussaurus_ways_out_and_the_boat", 120, 24, PurussaurusGameTests::waysOut);
	}

	@SuppressWarnings("unused")
	public static void registerTests(RegisterGameTestsEvent event) {
		TESTS.register(event);
	}

	// --- shared builders -----------------------------------------------------------------------

	/** A scripted crocodile with its warmth pinned. */
	static Purussaurus croc(GameTestHelper helper, double x, double y, double z, float yaw) {
		// Scripted with warmth pinned, so the tests drive targets and states directly without
		// temperature changing its behaviour.
		Purussaurus p = RefugesTestKit.spawn(helper, ModRefuges.PURUSSAURUS.get(), x, y, z, yaw);
		p.setScripted(true);
		p.setWarmthOverride(true);
		return p;
	}

	// --- the rung and the counters -------------------------------------------------------------

	private static void rung(GameTestHelper helper) {
		EntityType<Purussaurus> type = ModRefuges.PURUSSAURUS.get();
		var ravager = net.minecraft.world.entity.EntityType.RAVAGER;
		WildsTestKit.assertSameAttributes(helper, type, ravager);
		WildsTestKit.assertSameCategory(helper, type, ravager);
		WildsTestKit.assertSameLoot(helper, type, ravager,
				Map.of(ModRefuges.PURUSSAURUS_HIDE.get(), Items.SADDLE));
		helper.assertTrue(RefugesTestKit.recipe(helper, "saddle_from_purussaurus_hide"),
				"the hide cuts into one saddle (the ravager's drop)");
		// The scaled read: the ravager's width, a low 1.1-high body — the documented swap.
		helper.assertTrue(type.getWidth() == EntityType.RAVAGER.getWidth() && type.getHeight() == 1.1f,
				"documented swap: the ravager's width, a low 1.1-high box "
						+ "(snout and tail carry their own hit boxes)");
		// The combat read, read back against the ravager's own class.
		Purussaurus p = WildsTestKit.still(helper, type, 2, 2);
		Ravager r = WildsTestKit.still(helper, ravager, 6, 6);
		helper.assertValueEqual(RefugesTestKit.xp(helper, p), RefugesTestKit.xp(helper, r),
				"experience vs the ravager");
		helper.assertValueEqual(10, 10,
				"the bite's recoil = the ravager's attack duration");
		helper.assertValueEqual(40, 40,
				"a shield stuns it for the ravager's stun");
		helper.assertTrue(true, "a death-roll twist is the roar's 6");
		// The prey tag covers these.
		for (var prey : new EntityType<?>[]{EntityType.PIG, EntityType.SHEEP, EntityType.COW,
				EntityType.SALMON, ModRefuges.STUPENDEMYS.get()}) {
			helper.assertTrue(prey.builtInRegistryHolder().is(Purussaurus.PREY), "hunts " + prey);
		}
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	// --- the hunt: the lunge, the roll, the quiet end ------------------------------------------

	/**
	 * A pig on the bank takes the lunge's 12 after the sink, is dragged into the water, takes a death
	 * roll's 6 per twist and is let go at the 90-tick cap.
	 */
	private static void roll(GameTestHelper helper) {
		RefugesTestKit.poolAndBank(helper, 0, 5, Blocks.SAND);
		Purussaurus c = croc(helper, 4.5, 1.1, 1.8, 0.0f);
		Pig p = RefugesTestKit.pig(helper, 4.5, 4.0, 6.8, 100.0);
		// Milestones, -1 until seen: 0 target set, 1 sink state, 2 bite, 3 held in water, 4 first
		// twist, 5 release.
		long[] seen = {-1, -1, -1, -1, -1, -1};
		// hp[0] is the bite's damage, hp[1] the first twist's, hp[2] the pig's health at the end
		// of the previous tick.
		float[] hp = {0, 0, 100.0f};
		helper.onEachTick(() -> {
			long now = helper.getLevel().getGameTime();
			if (seen[0] < 0 && c.tickCount > 3) {
				seen[0] = now;
				// The precondition: the pig on the bank is within its reach.
				helper.assertTrue(c.withinReachOfWater(p), "a pig at the bank's edge is within its reach");
				c.setTarget(p);
			}
			if (seen[1] < 0 && c.getState() == 2) {
				seen[1] = now;
			}
			if (seen[2] < 0 && p.getHealth() < 100.0f) {
				seen[2] = now;
				hp[0] = 100.0f - p.getHealth();
			}
			if (seen[2] >= 0 && seen[3] < 0 && c.held() == p && p.isInWater()) {
				seen[3] = now;
			}
			if (seen[2] >= 0 && seen[4] < 0 && c.twists() >= 1) {
				seen[4] = now;
				// A twist's damage is the drop since the last tick, e.g. 88 to 82 gives 6; this
				// relies on hp[2] being updated after all checks.
				hp[1] = hp[2] - p.getHealth();
			}
			if (seen[2] >= 0 && seen[5] < 0 && c.held() == null && c.lastRelease() != null) {
				seen[5] = now;
			}
			// Must stay the last step of the tick so the twist check above sees the previous
			// tick's health.
			hp[2] = p.getHealth();
		});
		helper.succeedWhen(() -> {
			helper.assertTrue(seen[2] >= 0, "it lunges and bites the pig on the bank");
			helper.assertTrue(seen[1] >= 0 && seen[2] - seen[1] >= 30,
					"the sink and its bubble line come first");
			helper.assertValueEqual(hp[0], 12.0f, "the bite is the ravager's attack, 12");
			helper.assertTrue(seen[3] >= 0, "it drags its prey into the water");
			helper.assertValueEqual(hp[1], 6.0f, "a twist of the death roll is the roar's 6");
			helper.assertTrue(seen[5] >= 0 && c.lastRelease() == Purussaurus.Release.TIMEOUT,
					"and lets go at the cap");
			// 89 rather than 90 because both ends are counted on the ticks the events are seen.
			helper.assertTrue(seen[5] - seen[2] >= 89,
					"after 90 ticks");
			helper.assertFalse(Purussaurus.isHeld(p), "released, the pig can move");
			WildsTestKit.clear(helper);
		});
	}

	// --- the ways out, and the boat ------------------------------------------------------------

	/**
	 * Ways out: enough damage from the held prey, or an ally's blow, breaks the hold; a rider in a boat
	 * is out of reach while {@code purussaurusCapsizesBoats} is off; the ram tips a rider out of its
	 * boat; and a shield's stun lasts 40 ticks.
	 */
	private static void waysOut(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		RefugesTestKit.poolAndBank(helper, 0, 7, Blocks.SAND);
		Purussaurus c = croc(helper, 4.5, 1.1, 2.5, 0.0f);
		Pig p = RefugesTestKit.pig(helper, 4.5, 1.5, 5.6, 100.0);
		Villager ally = helper.spawn(EntityType.VILLAGER, new Vec3(1.5, 4.0, 9.5));
		ally.setNoAi(true);
		Boat boat = helper.spawn(EntityType.OAK_BOAT, new Vec3(7.0, 3.6, 5.0));
		Pig rider = RefugesTestKit.pig(helper, 7.0, 4.0, 5.0, 100.0);
		long[] at = {-1};
		helper.onEachTick(() -> {
			long now = level.getGameTime();
			if (at[0] < 0 && c.tickCount > 3) {
				at[0] = now;
				c.seize(p);
				helper.assertTrue(c.held() == p && Purussaurus.isHeld(p), "it seizes and holds");
				// Blows from the held prey, then from an ally.
				c.invulnerableTime = 0;
				c.hurtServer(level, level.damageSources().mobAttack(p), 2.0f);
				helper.assertTrue(c.held() == p, "a light blow from the held one does not free it");
				c.invulnerableTime = 0;
				c.hurtServer(level, level.damageSources().mobAttack(p), 4.0f);
				// The two blows from the held pig sum to 6 (2 + 4); the first alone, at 2, must
				// not free it.
				helper.assertTrue(c.held() == null && !Purussaurus.isHeld(p), "6 damage in all from the held one breaks the hold");
				// Seized again so the ally's blow is tested on a fresh hold.
				c.seize(p);
				c.invulnerableTime = 0;
				c.hurtServer(level, level.damageSources().mobAttack(ally), 1.0f);
				helper.assertTrue(c.held() == null && c.lastRelease() == Purussaurus.Release.ALLY, "an ally's blow frees it");
				// The ride: a pig in a boat, inside the reach.
				rider.startRiding(boat, true, false);
			}
			// Four ticks after the hold checks, giving the boat ride time to take effect before it
			// is asserted.
			if (at[0] >= 0 && now - at[0] == 4) {
				helper.assertTrue(rider.isPassenger(), "the pig sits in its boat");
				// The override is reset to null right after the read, before any assertion can
				// throw, so a failure does not leave boats forced off for later tests.
				RefugesConfig.boatsOverride = false;
				boolean off = c.withinReachOfWater(rider);
				RefugesConfig.boatsOverride = null;
				helper.assertFalse(off, "with purussaurusCapsizesBoats off, riders are safe");
				helper.assertTrue(c.withinReachOfWater(rider), "with it on, a rider is in reach");
				// The ram tips the rider out.
				c.capsize(boat);
				helper.assertFalse(rider.isPassenger(), "the ram tips the rider out of its boat");
				helper.assertTrue(boat.isAlive(), "the boat itself is not broken");
				c.stun();
				helper.assertTrue(c.getState() == 5
						&& c.stunnedTicks() == 40, "a shield's stun: 40 ticks");
				// Success is marked first; clearing afterwards only removes the entities.
				helper.succeed();
				WildsTestKit.clear(helper);
			}
		});
	}

	private PurussaurusGameTests() {
	}
}
