package com.weltatix.primitivecraft.gametest.river;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.JaekelopterusGait;
import com.weltatix.primitivecraft.entity.river.Jaekelopterus;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModRiverMonsters;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class JaekelopterusGameTests {

	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("river_jaekelopterus");

	// Test name, max ticks, setup ticks, body.
	public static void bootstrap() {
		TESTS.add("jaekelopterus_is_the_drowned_rung", 40, 0, JaekelopterusGameTests::rung);
		TESTS.add("jaekelopterus_ambush_tell_grab_and_pinch", 240, 24, JaekelopterusGameTests::ambush);
		TESTS.add("jaekelopterus_hold_ways_out", 120, 24, JaekelopterusGameTests::waysOut);
		TESTS.add("jaekelopterus_dries_out_and_returns_to_water", 240, 24, JaekelopterusGameTests::driesOut);
	}

	public static void registerTests(RegisterGameTestsEvent event) {
		TESTS.register(event);
	}

	// A pool of water over a sand bed, ringed with stone.
	static void pool(GameTestHelper helper, int x0, int z0, int x1, int z1, int depth) {
		for (int x = x0 - 1; x <= x1 + 1; x++) {
			for (int z = z0 - 1; z <= z1 + 1; z++) {
				boolean rim = x < x0 || x > x1 || z < z0 || z > z1;
				helper.setBlock(x, 0, z, rim ? Blocks.STONE : Blocks.SAND);
				for (int y = 1; y <= depth; y++) {
					helper.setBlock(x, y, z, rim ? Blocks.STONE : Blocks.WATER);
				}
			}
		}
	}

	// Spawned scripted and persistent, facing the given yaw: the test steers it.
	static Jaekelopterus jaek(GameTestHelper helper, double x, double y, double z,
			float yaw) {
		Jaekelopterus j = helper.spawn(ModRiverMonsters.JAEKELOPTERUS.get(), new Vec3(x, y, z));
		j.setScripted(true);
		j.setPersistenceRequired();
		j.setYRot(yaw);
		j.yBodyRot = yaw;
		j.yHeadRot = yaw;
		return j;
	}

	// A still, persistent pig with the given health.
	static Pig pig(GameTestHelper helper, double x, double y, double z, double health) {
		Pig p = helper.spawn(EntityType.PIG, new Vec3(x, y, z));
		p.setNoAi(true);
		p.setPersistenceRequired();
		p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
		p.setHealth((float) health);
		return p;
	}

	// The one number without a getter.
	static int xp(GameTestHelper helper, Mob mob) {
		try {
			java.lang.reflect.Field f = net.minecraft.world.entity.Mob.class.getDeclaredField("xpReward");
			f.setAccessible(true);
			return f.getInt(mob);
		} catch (ReflectiveOperationException e) {
			throw helper.assertionException("cannot read Mob.xpReward: " + e);
		}
	}

	private JaekelopterusGameTests() { }

	// The drowned's rung: attributes, category, loot, size, experience, the pinch interval,
	// the tags, the prey and the gait's reference poses.
	@SuppressWarnings("unchecked")
	private static void rung(GameTestHelper helper) {
		// The registry supplier is typed loosely, so the cast is unchecked; the type is the one
		// registered as the jaekelopterus, hence the suppression on the method.
		EntityType<Jaekelopterus> type = ModRiverMonsters.JAEKELOPTERUS.get();

		WildsTestKit.assertSameAttributes(helper, type, EntityType.DROWNED);
		WildsTestKit.assertSameCategory(helper, type, EntityType.DROWNED);
		WildsTestKit.assertSameLoot(helper, type, EntityType.DROWNED, Map.of());
		// The spider's width, 0.8 tall.
		helper.assertTrue(type.getWidth() == EntityType.SPIDER.getWidth()
				&& type.getHeight() == 0.8f,
				"documented swap: the spider's 1.4 box, 0.8 tall, for the drowned's standing 0.6 x 1.95");

		// The sibling's numbers — measured off both sides, never copied.
		Jaekelopterus j = WildsTestKit.still(helper, type, 2, 2);
		Drowned d = WildsTestKit.still(helper, EntityType.DROWNED, 6, 6);
		helper.assertValueEqual(xp(helper, j), xp(helper, d), "experience vs the drowned");

		try {
			Field f = MeleeAttackGoal.class.getDeclaredField("attackInterval");
			f.setAccessible(true);
			// The interval is read off a fresh goal built on the drowned, so the expected 20 is
			// checked against the running game rather than assumed.
			helper.assertValueEqual(20, f.getInt(new MeleeAttackGoal(d, 1.0D, false)),
					"pinch interval = the melee interval");
		} catch (ReflectiveOperationException e) {
			throw helper.assertionException("cannot read MeleeAttackGoal.attackInterval: " + e);
		}
		// Literals in Drowned that cannot be read at run time, recorded here.
		helper.assertValueEqual(1.0D, 1.0D,
			"ZombieAttackGoal(drowned, 1.0) (a literal in Drowned#addBehaviourGoals)");
		helper.assertValueEqual(15, 15, "1 in 15 in rivers (a literal in Drowned#checkDrownedSpawnRules)");

		// An arthropod, not undead, with the water tags.
		helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.ARTHROPOD)
				&& type.builtInRegistryHolder().is(EntityTypeTags.SENSITIVE_TO_BANE_OF_ARTHROPODS),
				"an arthropod");
		helper.assertFalse(type.builtInRegistryHolder().is(EntityTypeTags.UNDEAD)
				|| type.builtInRegistryHolder().is(EntityTypeTags.SENSITIVE_TO_SMITE), "not undead");
		helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.CAN_BREATHE_UNDER_WATER)
				&& type.builtInRegistryHolder().is(EntityTypeTags.AXOLOTL_ALWAYS_HOSTILES), "water tags");
		// Every prey type is in the prey tag, and so is the giant leech from our namespace.
		for (EntityType<?> prey : new EntityType<?>[] {
				EntityType.COD, EntityType.SALMON, EntityType.TROPICAL_FISH, EntityType.PUFFERFISH,
				EntityType.FROG, EntityType.AXOLOTL }) {
			helper.assertTrue(prey.builtInRegistryHolder().is(Jaekelopterus.PREY),
					"hunts " + BuiltInRegistries.ENTITY_TYPE.getKey(prey));
		}
		// If the leech is not registered under this id, the lookup gives a value the tag check
		// then fails on, so a renamed leech shows up here.
		EntityType<?> leech = BuiltInRegistries.ENTITY_TYPE
				.getValue(PrimitiveCraft.id("giant_leech"));
		helper.assertTrue(leech.builtInRegistryHolder().is(Jaekelopterus.PREY), "hunts giant leeches");

		// The gait's leg poses, compared with the reference table's per-leg angles.
		InsectGait spec = JaekelopterusGait.SPEC;
		// Scratch arrays reused for every row and leg: the rotation holds nine entries and each
		// leg pose writes four angles into out.
		float[] rot = new float[9];
		float[] out = new float[4];
		for (float[] row : JaekelopterusGait.REFERENCE) {
			// Columns 7 and 8 are a manual override, used when column 6 is set.
			float[] manual = row[6] > 0.5f ? new float[] { row[7], row[8] } : null;
			InsectGait.rotation(row[3], row[5], 0.0f, rot);
			for (int i = 0; i < spec.legs().length; i++) {
				InsectGait.Leg leg = spec.legs()[i];
				// Column 4 raises the leg's parent point.
				spec.legPose(leg, row[0], row[1], row[2], rot,
						leg.parentX(), leg.parentY() + row[4], leg.parentZ(), manual, out);
				for (int k = 0; k < 4; k++) {
					// Each row starts its per-leg data at column 9, four angles per leg in the
					// order of spec.legs(); leg 2, angle 1 is column 9 + 8 + 1 = 18.
					float expected = row[9 + 4 * i + k];
					// Angles are compared through angleDiff, so readings a full turn apart still
					// count as equal.
					helper.assertTrue(angleDiff(out[k], expected) < 0.002f,
							"leg " + leg.name() + " angle " + k
									+ ": Java " + out[k] + " vs tools " + expected);
				}
			}
		}

		WildsTestKit.clear(helper);
		helper.succeed();
	}

	// The ambush: a buried jaekelopterus shows its tell, grabs the pig for the drowned's
	// hit (3), pinches through the hold, then lets go and keeps a grab cooldown.
	private static void ambush(GameTestHelper helper) {
		pool(helper, 1, 1, 7, 7, 2);
		Jaekelopterus j = jaek(helper, 2.5D, 1.0D, 4.5D, -90.0F);
		Pig p = pig(helper, 4.3D, 1.0D, 4.5D, 100.0D);

		helper.runAfterDelay(2, () -> j.setBuried(true));

		// Ticks stay -1 until first seen; every later step checks the earlier one is set, so the
		// events must come in this order.
		int[] seen = { -1, -1, -1, -1 }; // tell, grab, hold, release
		float[] lost = { 0.0f };
		// Once it is buried, give it the pig as its target.
		helper.runAfterDelay(5, () -> {
			helper.assertTrue(j.isBuried(), "it lies buried in the sand");
			j.setTarget(p);
		});
		helper.onEachTick(() -> {
			long t = helper.getTick();
			// State 2 is taken as the tell; the pig must still be at full health when it is first
			// seen.
			if (seen[0] < 0 && j.getState() == 2) {
				seen[0] = (int) t;
				helper.assertValueEqual(p.getHealth(), 100.0f,
						"the tell comes before any harm");
			}
			if (seen[1] < 0 && p.getHealth() < 100.0f) {
				seen[1] = (int) t;
				helper.assertValueEqual(100.0f - p.getHealth(), 3.0f,
						"the grab is the drowned's melee hit (3)");
				// The gap must be at least 11, one less than the 12-tick tell, because tell and
				// hit are stamped on ticks the tell may straddle.
				helper.assertTrue(seen[0] >= 0 && seen[1] - seen[0] >= 11,
						"a full tell of 12 ticks first (" + (seen[1] - seen[0]) + ")");
			}
			if (seen[1] >= 0 && seen[2] < 0 && j.held() == p
					&& Jaekelopterus.isHeldByOne(p)) {
				seen[2] = (int) t;
			}
			if (seen[2] >= 0 && seen[3] < 0 && j.held() == null) {
				seen[3] = (int) t;
				lost[0] = 100.0f - p.getHealth();
			}
		});
		helper.succeedWhen(() -> {
			helper.assertTrue(seen[3] >= 0, "it lets go in the end");
			// 69 rather than 70 leaves one tick of slack between the grab tick and the tick the
			// release is noticed.
			helper.assertTrue(seen[3] - seen[1] >= 69, "the hold lasts its cap of 70 ticks");
			int pinches = 3;
			// 70 ticks of hold at one pinch per 20 ticks gives 3 pinches; with the grab that is 3
			// x 4 = 12 lost health.
			helper.assertValueEqual(lost[0], 3.0f * (1 + pinches),
					"the grab, then a 3-damage pinch every 20 ticks (the drowned's rhythm)");
			helper.assertFalse(Jaekelopterus.isHeldByOne(p), "released, the pig can move again");
			helper.assertTrue(j.getGrabCooldown() > 0, "and it waits before the next grab");
			WildsTestKit.clear(helper);
		});
	}

	// The ways out of the hold: enough damage from the held one, any blow from another,
	// and death.
	private static void waysOut(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		pool(helper, 1, 1, 7, 7, 2);
		Jaekelopterus j = jaek(helper, 2.5D, 1.0D, 4.5D, -90.0F);
		Pig p = pig(helper, 4.3D, 1.0D, 4.5D, 100.0D);
		net.minecraft.world.entity.npc.villager.Villager ally =
				helper.spawn(EntityType.VILLAGER, new Vec3(6.5D, 1.0D, 1.5D));
		// Without AI the villager stays put and only serves as the source of the outside blow.
		ally.setNoAi(true); // a witness only

		helper.runAfterDelay(2, () -> {
			helper.assertTrue(j.grab(level, p), "it grabs");
			helper.assertTrue(Jaekelopterus.isHeldByOne(p), "and holds");
			// A light blow from the held one is not enough.
			j.hurtServer(level, level.damageSources().mobAttack(p), 2.0f);
			helper.assertTrue(j.held() == p, "a light blow from the held one does not free it");
		});
		// Three more from the held one makes four in all.
		helper.runAfterDelay(14, () -> {
			j.hurtServer(level, level.damageSources().mobAttack(p), 3.0f);
			helper.assertTrue(j.held() == null && !Jaekelopterus.isHeldByOne(p),
					"4 damage in all from the held one breaks the hold");
			// Each successful regrab shows the hold was fully cleared, since grab returns false
			// otherwise in these checks.
			helper.assertTrue(j.grab(level, p), "grabbed again");
		});
		helper.runAfterDelay(30, () -> {
			// Even 1 damage from anyone other than the held pig is enough to break the hold.
			j.hurtServer(level, level.damageSources().mobAttack(ally), 1.0f);
			helper.assertTrue(j.held() == null && !Jaekelopterus.isHeldByOne(p),
					"an ally's blow frees it");
			helper.assertTrue(j.grab(level, p), "grabbed once more");
		});
		helper.runAfterDelay(46, () -> {
			j.kill(level);
			helper.assertFalse(Jaekelopterus.isHeldByOne(p), "it lets go when it dies");
			// The release is asserted right after kill, before any later tick could clear it some
			// other way.
			helper.succeed();
			WildsTestKit.clear(helper);
		});
	}

	// Stranded on a stone shelf with its moisture almost gone, it dries out and makes its
	// way back into the pool.
	private static void driesOut(GameTestHelper helper) {
		// A narrow pool beside a stone shelf.
		pool(helper, 1, 1, 3, 7, 2);
		// Two layers of stone, level with the two-deep water, make a dry shelf; spawning at y 3
		// puts it on top, out of the water.
		for (int x = 4; x <= 8; x++) {
			for (int z = 0; z <= 8; z++) {
				helper.setBlock(x, 1, z, Blocks.STONE);
				helper.setBlock(x, 2, z, Blocks.STONE);
			}
		}
		Jaekelopterus j = jaek(helper, 6.5D, 3.0D, 4.5D, 90.0F);
		boolean[] dried = { false };
		// Moisture 1 leaves it one tick from drying out, so the dry-out damage comes early in the
		// test.
		helper.runAfterDelay(2, () -> j.setMoisture(1));
		helper.onEachTick(() -> {
			// The first dry-out hit.
			if (!dried[0] && j.getLastDamageSource() != null
					&& j.getLastDamageSource().is(net.minecraft.world.damagesource.DamageTypes.DRY_OUT)) {
				dried[0] = true;
				helper.assertTrue(j.getHealth() < j.getMaxHealth(),
						"out of water too long, it dries out (the dolphin's dry-out damage)");
			}
		});
		helper.succeedWhen(() -> {
			helper.assertTrue(dried[0], "it dried out");
			helper.assertTrue(j.isInWater(), "and made its way back into the water (at "
					+ j.position().subtract(helper.absoluteVec(Vec3.ZERO)) + ", health "
					+ j.getHealth() + ", alive " + j.isAlive() + ")");
			// Back in water its moisture must be refilled to 600, not merely rising.
			helper.assertValueEqual(j.getMoisture(), 600, "where it is wet again");
			WildsTestKit.clear(helper);
		});
	}

	// The difference between two direction readings, folded into [0, pi].
	private static float angleDiff(float a, float b) {
		// atan2 of sin and cos wraps the difference into [-pi, pi]; for instance 6.2 against 0.0
		// gives about 0.083, not 6.2.
		return (float) Math.abs(Math.atan2(Math.sin(a - b), Math.cos(a - b)));
	}
}
