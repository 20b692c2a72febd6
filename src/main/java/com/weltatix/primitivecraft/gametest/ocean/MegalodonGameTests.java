package com.weltatix.primitivecraft.gametest.ocean;

import com.weltatix.primitivecraft.entity.ocean.Megalodon;
import com.weltatix.primitivecraft.entity.ocean.OceanGiantPhase;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModOceanGiants;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The megalodon measured against the ravager: stats, loot and the bite are
 * compared with a real ravager side by side. The stalk test has it circle a boat
 * with its fin up and then ram and capsize it; the stun test checks the stun and
 * the thrash that follows it.
 */
public final class MegalodonGameTests {
	/**
	 * Every test below is registered under this batch name through the shared kit.
	 */
	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("ocean_megalodon");

	public static void bootstrap() {
		// The two numbers passed to add are handed to WildsTestKit.Tests unchanged. The stalk test
		// gets 1400 because the stalk has to run its whole tell before the ram.
		TESTS.add("megalodon_is_the_ravager_rung", 40, 40, MegalodonGameTests::rung);
		TESTS.add("megalodon_bite_is_the_ravager_hit", 40, 40, MegalodonGameTests::bite);
		TESTS.add("megalodon_stalks_with_its_fin_up_then_capsizes_the_boat", 1400, 40, MegalodonGameTests::stalkAndRam);
		TESTS.add("megalodon_shield_stun_then_thrash", 120, 40, MegalodonGameTests::stunAndThrash);
	}

	public static void registerTests(final RegisterGameTestsEvent event) {
		TESTS.register(event);
	}

	/** A scripted shark; AI only where the test wants it. */
	private static Megalodon shark(final GameTestHelper helper, final double x, final double y, final double z, final boolean ai) {
		final Megalodon m = helper.spawn(ModOceanGiants.MEGALODON.get(), new Vec3(x, y, z));
		m.setScripted(true);
		m.setNoAi(!ai);
		return m;
	}

	/** A villager without AI that holds still. */
	private static Villager dummy(final GameTestHelper helper, final double x, final double y, final double z) {
		final Villager v = helper.spawn(EntityType.VILLAGER, new Vec3(x, y, z));
		v.setNoAi(true);
		return v;
	}

	private static void rung(final GameTestHelper helper) {
		final ServerLevel level = helper.getLevel();
		final EntityType<Megalodon> type = ModOceanGiants.MEGALODON.get();

		WildsTestKit.assertSameAttributes(helper, type, EntityType.RAVAGER);

		// A shallow tank with the shark and a ravager side by side.
		OceanGiantsTestKit.tank(helper, -4, -4, 20, 20, 0);
		final Megalodon m = shark(helper, 4.5, 1, 4.5, false);
		final Ravager r = helper.spawn(EntityType.RAVAGER, new Vec3(4.5, 1, 12.5));
		r.setNoAi(true);
		helper.assertValueEqual(m.getHealth(), r.getHealth(), "spawns at the ravager's full health");
		// Both sides pass null as the player, so only the base experience of each mob is compared.
		helper.assertValueEqual(m.getExperienceReward(level, null), r.getExperienceReward(level, null), "the ravager's 20 experience");
		helper.assertValueEqual(type.clientTrackingRange(), EntityType.RAVAGER.clientTrackingRange(), "tracking range");
		helper.assertValueEqual(type.isAllowedInPeaceful(), EntityType.RAVAGER.isAllowedInPeaceful(), "none in Peaceful");
		// A distance of 1.0E6 is far beyond any despawn radius, so this compares how each behaves
		// at great range.
		helper.assertValueEqual(m.removeWhenFarAway(1.0E6), r.removeWhenFarAway(1.0E6), "despawns like the ravager");

		// Where it differs from the ravager: a water creature with part hit boxes.
		helper.assertValueEqual(type.getCategory(), MobCategory.WATER_CREATURE, "the documented swap: a water creature");
		helper.assertFalse(m.isPickable(), "only its hit boxes take hits");
		helper.assertValueEqual(m.parts().length, 5, "five hit boxes along the body");

		WildsTestKit.assertSameLoot(helper, type, EntityType.RAVAGER,
				// The megalodon drops its tooth where the ravager drops a saddle.
				Map.of((Item) ModOceanGiants.MEGALODON_TOOTH.get(), Items.SADDLE));
		// Every assertion above has already run synchronously, so the pass condition is empty.
		WildsTestKit.passWhen(helper, () -> {});
	}

	/** The bite lands like the ravager's hit: same damage, same knockback, same cooldown. */
	private static void bite(final GameTestHelper helper) {
		final ServerLevel level = helper.getLevel();
		OceanGiantsTestKit.tank(helper, -4, -4, 22, 14, 0);
		final Megalodon m = shark(helper, 4.5, 1, 1.5, false);
		final Ravager r = helper.spawn(EntityType.RAVAGER, new Vec3(14.5, 1, 1.5));
		r.setNoAi(true);
		// Both attackers face the same way, so the knockback directions from their hits can be
		// compared.
		m.setYRot(0.0F);
		r.setYRot(0.0F);
		final Villager a = dummy(helper, 4.5, 1, 8.5);
		final Villager b = dummy(helper, 14.5, 1, 4.5);
		// The hits wait two ticks so that the freshly spawned villagers have settled. Their motion
		// is captured first so it can be subtracted afterwards.
		helper.runAfterDelay(2, () -> {
			final Vec3 va = a.getDeltaMovement();
			final Vec3 vb = b.getDeltaMovement();
			m.rungHit(level, a);
			r.doHurtTarget(level, b);
			helper.assertValueEqual(a.getMaxHealth() - a.getHealth(), b.getMaxHealth() - b.getHealth(), "bite damage vs the ravager's");
			helper.assertValueEqual(a.getMaxHealth() - a.getHealth(), 12.0F, "12 damage");
			// Subtract the motion each had before the hit, leaving only the knockback.
			final Vec3 ka = a.getDeltaMovement().subtract(va);
			final Vec3 kb = b.getDeltaMovement().subtract(vb);
			// Comparing horizontal length and y separately means only the size of the knockback is
			// checked. The direction does not have to match.
			helper.assertTrue(Math.abs(ka.horizontalDistance() - kb.horizontalDistance()) < 1.0E-4
					&& Math.abs(ka.y - kb.y) < 1.0E-4,
					"the ravager's knockback 1.5: ours " + ka + " vs " + kb);
			helper.assertValueEqual(m.getAttackTick(), r.getAttackTick(), "the 10-tick lock after a bite");
			helper.assertValueEqual(m.getAttributeValue(Attributes.ATTACK_KNOCKBACK), 1.5, "attack knockback");
			WildsTestKit.passWhen(helper, () -> {});
		});
	}

	private static void stalkAndRam(final GameTestHelper helper) {
		final ServerLevel level = helper.getLevel();
		final int surface = OceanGiantsTestKit.tank(helper, -18, -18, 26, 26, 15);
		final Boat boat = OceanGiantsTestKit.boat(helper, 4.5, surface, 4.5, EntityType.VILLAGER);
		final Entity rider = boat.getPassengers().getFirst();

		// The shark starts below the surface; the stalk begins once the tank's
		// chunks are ticking and the shark has lived a few ticks.
		final Megalodon m = shark(helper, 4.5, 8, 18.5, true);
		// Single-element arrays let the tick lambda change these flags, because captured locals
		// must be effectively final.
		final boolean[] started = {false};
		final boolean[] finUp = {false};
		final boolean[] rammed = {false};
		// [0] highest point relative to the surface, [1] stalk ticks, [2] largest tell, [3] started tick
		final double[] stalk = {-99, 0, 0, 0};
		// The surface is converted to an absolute y once, so that it can be compared with
		// m.getY(), which is in world coordinates.
		final int surfaceAbs = helper.absolutePos(new BlockPos(0, surface, 0)).getY();
		helper.assertTrue(rider.isPassenger(), "the rider sits in the boat");

		helper.onEachTick(() -> {
			if (!started[0]) {
				// Until the tank's chunks are entity-ticking and the shark has lived more than two
				// ticks, the stalk is not started. Nothing is recorded before it starts.
				if (OceanGiantsTestKit.ticking(helper, -18, -18, 26, 26) && m.tickCount > 2) {
					started[0] = true;
					stalk[3] = helper.getTick();
					m.stalk(boat);
				}
				return;
			}
			final float tell = m.stalkTell();
			// Tracks the largest tell value seen. The success check needs this to reach at least
			// 120.
			stalk[2] = Math.max(stalk[2], tell);
			if (m.getPhase() == OceanGiantPhase.STALK) {
				stalk[1]++;
				stalk[0] = Math.max(stalk[0], m.getY() - surfaceAbs);
				// During the tell the fin counts as up once the shark is high enough to break the surface.
				if (tell > 0 && m.getY() + 5.0 > surfaceAbs + 0.5) {
					finUp[0] = true;
				}
			}
			if (m.getPhase() == OceanGiantPhase.RAM) {
				rammed[0] = true;
			}
		});

		helper.succeedWhen(() -> {
			final String state = "phase " + m.getPhase() + " at " + helper.relativeVec(m.position())
					+ ", boat at " + helper.relativeVec(boat.position())
					+ ", started on tick " + stalk[3] + ", stalk ticks " + stalk[1]
					+ ", fin-up ticks " + stalk[2] + ", highest " + stalk[0]
					+ ", rammed " + rammed[0];
			// The rider leaving the boat is the proof of the capsize.
			helper.assertTrue(!rider.isPassenger(), "the boat is capsized: " + state);
			helper.assertTrue(finUp[0], "the fin cut the surface while it circled: " + state);
			helper.assertTrue(stalk[2] >= 120.0,
					"the fin circled for the whole tell before the ram: " + state);
			helper.assertTrue(rammed[0], "after the stalk it rammed from below: " + state);

			// capsize() called directly: mobGriefing decides whether a capsized
			// boat is also broken.
			final GameRules rules = level.getGameRules();
			// The game rule's value is saved and then restored in finally, so the test never
			// leaves mobGriefing changed, even when capsize throws.
			final boolean before = rules.get(GameRules.MOB_GRIEFING);
			// These boats sit at x -6.5, away from the stalked boat at 4.5.
			final Boat keep = OceanGiantsTestKit.boat(helper, -6.5, surface, 4.5, EntityType.VILLAGER);
			final Boat smash = OceanGiantsTestKit.boat(helper, -6.5, surface, 14.5, EntityType.VILLAGER);
			try {
				rules.set(GameRules.MOB_GRIEFING, false, level.getServer());
				m.capsize(level, keep);
				rules.set(GameRules.MOB_GRIEFING, true, level.getServer());
				m.capsize(level, smash);
			} finally {
				rules.set(GameRules.MOB_GRIEFING, before, level.getServer());
			}
			helper.assertTrue(keep.isAlive() && keep.getPassengers().isEmpty(), "mobGriefing off: capsized, not broken");
			helper.assertTrue(!smash.isAlive() && smash.getPassengers().isEmpty(), "mobGriefing on: capsized and broken");

			// The level is only cleared here, after every assertion has passed.
			WildsTestKit.clear(helper);
		});
	}

	private static void stunAndThrash(final GameTestHelper helper) {
		OceanGiantsTestKit.tank(helper, -12, -12, 20, 20, 10);
		final Megalodon m = shark(helper, 4.5, 3, 4.5, true);
		final Villager near = dummy(helper, 4.5, 3, 9);
		// With gravity off, both villagers stay at y 3 in the water, keeping their distances
		// fixed.
		near.setNoGravity(true);
		// This villager is placed diagonally about 19.8 blocks from the shark, well outside the
		// 4-block thrash.
		final Villager far = dummy(helper, 18.5, 3, 18.5);
		far.setNoGravity(true);

		// The stun lands at tick 3. The check at tick 23 falls inside a 40-tick stun.
		helper.runAfterDelay(3, m::stun);
		helper.runAfterDelay(23, () -> {
			helper.assertValueEqual(m.getPhase(), OceanGiantPhase.STUNNED, "stunned for the ravager's 40 ticks");
			helper.assertValueEqual(m.getAttributeBaseValue(Attributes.MOVEMENT_SPEED), 0.0,
					"it cannot move while stunned");
		});

		helper.succeedWhen(() -> {
			// 5.99 rather than 6 leaves room for float rounding of the damage.
			helper.assertTrue(near.getMaxHealth() - near.getHealth() >= 5.99F,
					"the thrash hits within 4 blocks of its body for 6");
			helper.assertValueEqual(far.getHealth(), far.getMaxHealth(), "nothing farther off");
			helper.assertTrue(m.getPhase() != OceanGiantPhase.STUNNED, "the stun ends");
			WildsTestKit.clear(helper);
		});
	}

	private MegalodonGameTests() {
	}
}
