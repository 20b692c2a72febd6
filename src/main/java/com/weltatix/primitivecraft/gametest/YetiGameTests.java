/*
 * Runs the Yeti's game tests: bootstrap adds each test, with a tick budget and the shared padding,
 * to TESTS, and registerTests hands that collection to the NeoForge event. Each test spawns yetis
 * and dummies in its structure and asserts either at once or at chosen ticks through TickGate.
 * Most tests end with WildsTestKit.clear before succeeding. Two tests change state shared beyond
 * their structure, YetiConfig.replaceWardenOverride and the mobGriefing gamerule, and each puts it
 * back in a finally block so a failed assertion cannot leak it into other tests.
 */
package com.weltatix.primitivecraft.gametest;

import static com.weltatix.primitivecraft.gametest.GreatTeratornGameTests.dummy;

import com.weltatix.primitivecraft.config.YetiConfig;
import com.weltatix.primitivecraft.entity.boss.Yeti;
import com.weltatix.primitivecraft.entity.boss.YetiBoulder;
import com.weltatix.primitivecraft.entity.boss.YetiPhase;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModBosses;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests holding {@link Yeti} to the Warden it stands in for: its body, its arrival and the
 * summons it answers are compared with the Warden's, and its boulder, light smashing, cave-in,
 * fear of fire and frenzy are checked on their own.
 */
public final class YetiGameTests {
	/**
	 * The one collection every test below is added to and registered from.
	 */
	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("yeti");

	/**
	 * Every test gets the same padding, passed as the third argument of each add.
	 */
	private static final int PAD = 32;

	/**
	 * Each budget leaves room past the test's last scheduled check: entrance checks at tick 140
	 * within 300, and fearAndFrenzy at tick 70 within 200.
	 */
	public static void bootstrap() {
		TESTS.add("yeti_is_the_warden_rung", 40, PAD, YetiGameTests::isTheWardenRung);
		TESTS.add("yeti_arrival_is_the_warden_emergence", 300, PAD, YetiGameTests::entrance);
		TESTS.add("yeti_replaces_the_summoned_warden", 40, PAD, YetiGameTests::summon);
		TESTS.add("yeti_boulder_hits_and_knocks_back", 120, PAD, YetiGameTests::boulder);
		TESTS.add("yeti_smashes_lights_only_with_mob_griefing", 20, PAD, YetiGameTests::lights);
		TESTS.add("yeti_cave_in_falls_from_the_marked_roof", 20, PAD, YetiGameTests::caveIn);
		TESTS.add("yeti_flees_fire_and_frenzies_below_half", 200, PAD, YetiGameTests::fearAndFrenzy);
		TESTS.add("yeti_rising_out_through_rock_is_not_scared", 60, PAD, YetiGameTests::leaveUnscared);
	}

	/**
	 * Registers only what bootstrap has already added, so bootstrap has to run first.
	 */
	public static void registerTests(RegisterGameTestsEvent event) {
		TESTS.register(event);
	}

	/**
	 * Every yeti is scripted, so that it makes no decisions of its own. Callers that want a still
	 * body also call setNoAi.
	 */
	private static Yeti yeti(GameTestHelper helper, double x, double y, double z) {
		Yeti yeti = helper.spawn(ModBosses.YETI.get(), new Vec3(x, y, z));
		// Set right after spawning, before the first tick, so the yeti never acts unscripted.
		yeti.setScripted(true);
		return yeti;
	}

	// === THE RUNG =============================================================================

	private static void isTheWardenRung(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		Yeti y = yeti(helper, 2.5, 1.0, 4.5);
		// Kept still so nothing moves the body between the checks.
		y.setNoAi(true);
		Warden w = helper.spawn(EntityType.WARDEN, new Vec3(6.5, 1.0, 4.5));
		w.setNoAi(true);
		EntityType<Yeti> type = ModBosses.YETI.get();

		// the whole of the body
		WildsTestKit.assertSameAttributes(helper, type, EntityType.WARDEN);
		helper.assertValueEqual(y.getAttributeValue(Attributes.MAX_HEALTH), 500.0, "the Warden's 500 health");
		helper.assertValueEqual(y.getAttributeValue(Attributes.ATTACK_DAMAGE), 30.0, "and its 30 damage");
		WildsTestKit.assertSameCategory(helper, type, EntityType.WARDEN);
		helper.assertValueEqual(type.fireImmune(), EntityType.WARDEN.fireImmune(), "fire immune");
		helper.assertValueEqual(type.getHeight(), EntityType.WARDEN.getHeight(), "as tall as the Warden");
		// No player is involved, so both rewards are asked for with a null attacker.
		helper.assertValueEqual(y.getExperienceReward(level, null), w.getExperienceReward(level, null),
				"the Warden's 5 experience");
		helper.assertValueEqual(y.getSecondsToDisableBlocking(), 5.0F, "a blow disables a shield for the Warden's 5 s");
		helper.assertValueEqual(Yeti.ENTRANCE_TICKS, 134, "its arrival lasts the Warden's emergence");
		helper.assertFalse(y.canTargetEntity(w), "it leaves the Warden alone");

		// the dark it hunts in and the light it shies from
		helper.assertTrue(Yeti.isDark(Yeti.DARK) && !Yeti.isDark(Yeti.DARK + 1), "dark is light 4 and below");
		helper.assertTrue(Yeti.isBright(Yeti.BRIGHT) && !Yeti.isBright(Yeti.BRIGHT - 1), "bright is light 10 and up");
		// The two extremes of light, 15 and 0, pick the two ends of the speed choice.
		helper.assertValueEqual(Yeti.huntSpeed(15), Yeti.SPEED_INVESTIGATE, "it slows in bright light");
		helper.assertValueEqual(Yeti.huntSpeed(0), Yeti.SPEED_FIGHT, "and runs in the dark");

		// it leaves its skull
		Yeti dead = yeti(helper, 4.5, 1.0, 7.5);
		dead.setNoAi(true);
		// Killed in the level so its drops are spawned as item entities.
		dead.kill(level);
		// The search box reaches 4 past the padded bounds, so a skull flung a little way off is
		// still found.
		helper.assertFalse(level.getEntitiesOfClass(ItemEntity.class, helper.getBoundsWithPadding().inflate(4.0),
				e -> e.getItem().is(ModBosses.YETI_SKULL_ITEM.get())).isEmpty(), "it drops its skull");
		w.discard();
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	// === THE ARRIVAL IS THE WARDEN'S EMERGENCE ================================================

	private static void entrance(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// A survival mock player gives a real player-attack damage source for the hits below.
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		DamageSource blade = level.damageSources().playerAttack(player);
		// A roof 8 above the first is high enough to hang from; the second's, 4 above, is not,
		// so it climbs out of the ground instead.
		for (int x = 0; x <= 3; x++) {
			for (int z = 3; z <= 6; z++) {
				helper.setBlock(new BlockPos(x, 9, z), Blocks.STONE);
			}
		}
		for (int x = 6; x <= 8; x++) {
			for (int z = 3; z <= 6; z++) {
				helper.setBlock(new BlockPos(x, 5, z), Blocks.STONE);
			}
		}
		Yeti drop = yeti(helper, 1.5, 1.0, 4.5);
		Yeti climb = yeti(helper, 7.5, 1.0, 4.5);

		// Both entrances start on the same tick, so their phases can be compared against one
		// clock.
		TickGate gate = TickGate.when(helper, drop, climb).at(0, () -> {
			drop.startEntrance(level);
			climb.startEntrance(level);
			helper.assertTrue(drop.getPhase() == YetiPhase.ENTRANCE_DROP, "under a high roof it drops: " + drop.getPhase());
			// The expected height is taken relative to the structure and made absolute; only its y
			// is compared.
			helper.assertValueEqual(drop.getY(), helper.absoluteVec(new Vec3(0.0, 9.0 - Yeti.HANG_BELOW, 0.0)).y,
					"hanging 4 below the roof");
			helper.assertTrue(climb.getPhase() == YetiPhase.ENTRANCE_CLIMB,
					"under a low one it climbs out: " + climb.getPhase());
		});
		// Tick 130 falls before ENTRANCE_TICKS (134), so the climb must still be playing and both
		// must refuse damage.
		gate.at(130, () -> {
			helper.assertTrue(climb.getPhase() == YetiPhase.ENTRANCE_CLIMB, "still climbing out");
			helper.assertFalse(drop.hurtServer(level, blade, 5.0F), "untouchable while it arrives");
			helper.assertFalse(climb.hurtServer(level, blade, 5.0F), "either way");
		});
		// At tick 140 both entrances are past 134 ticks and must have returned to IDLE.
		gate.at(140, () -> {
			helper.assertTrue(drop.getPhase() == YetiPhase.IDLE, "the drop has played out: " + drop.getPhase());
			helper.assertTrue(climb.getPhase() == YetiPhase.IDLE, "the climb too, after 134 ticks: " + climb.getPhase());
			helper.assertTrue(drop.onGround(), "down on the floor");
			for (Yeti y : List.of(drop, climb)) {
				// The hurt cooldown is cleared so an earlier hit cannot swallow this one and hide
				// whether it is vulnerable.
				y.invulnerableTime = 0;
				float before = y.getHealth();
				y.hurtServer(level, blade, 5.0F);
				helper.assertTrue(y.getHealth() < before, "and vulnerable");
			}
			WildsTestKit.clear(helper);
			helper.succeed();
		});
	}

	// === IT ANSWERS THE WARDEN'S CALL ==========================================================

	private static void summon(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// far enough apart that what answers one call is not counted at the other
		BlockPos first = helper.absolutePos(new BlockPos(1, 1, 2));
		BlockPos second = helper.absolutePos(new BlockPos(8, 1, 2));
		BlockPos commanded = helper.absolutePos(new BlockPos(4, 1, 7));
		try {
			// on: a Warden called up by the shriekers (the TRIGGERED spawn) is the Yeti instead
			YetiConfig.replaceWardenOverride = true;
			// TRIGGERED is the spawn reason the replacement reacts to; the COMMAND spawn below
			// must pass through untouched.
			EntityType.WARDEN.spawn(level, first, EntitySpawnReason.TRIGGERED);
			AABB around = new AABB(first).inflate(3.0);
			List<Yeti> yetis = level.getEntitiesOfClass(Yeti.class, around);
			helper.assertValueEqual(yetis.size(), 1, "the call brings the Yeti");
			// Removed Wardens are filtered out so only one still in the world would fail this.
			helper.assertTrue(level.getEntitiesOfClass(Warden.class, around, e -> !e.isRemoved()).isEmpty(),
					"and no Warden");
			helper.assertTrue(yetis.get(0).getPhase().isInvulnerable(),
					"arriving as the Warden emerges: " + yetis.get(0).getPhase());

			// a Warden from /summon or a spawn egg is never replaced
			Warden kept = EntityType.WARDEN.spawn(level, commanded, EntitySpawnReason.COMMAND);
			// The spawn may return null, so the check covers that before reading isRemoved.
			helper.assertTrue(kept != null && !kept.isRemoved(), "a commanded Warden stays a Warden");
			helper.assertTrue(level.getEntitiesOfClass(Yeti.class, new AABB(commanded).inflate(3.0)).isEmpty(),
					"and brings no Yeti");

			// off: the call brings the Warden
			YetiConfig.replaceWardenOverride = false;
			EntityType.WARDEN.spawn(level, second, EntitySpawnReason.TRIGGERED);
			AABB there = new AABB(second).inflate(3.0);
			helper.assertValueEqual(level.getEntitiesOfClass(Warden.class, there, e -> !e.isRemoved()).size(), 1,
					"switched off, the vanilla Warden comes back");
			helper.assertTrue(level.getEntitiesOfClass(Yeti.class, there).isEmpty(), "and no Yeti");
		} finally {
			YetiConfig.replaceWardenOverride = null; // back to the configured answer
		}
		// The two kept Wardens are discarded here before the usual clear.
		level.getEntitiesOfClass(Warden.class, helper.getBoundsWithPadding()).forEach(Entity::discard);
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	// === THE BOULDER ===========================================================================

	private static void boulder(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		Yeti y = yeti(helper, 1.5, 1.0, 4.5);
		y.setNoAi(true);
		// Yaw 0 faces +z, so -90 turns it toward +x, where the dummy stands 7 blocks away at x =
		// 8.5.
		y.setYRot(-90.0F); // facing +x
		Villager target = dummy(helper, 8.5, 1.0, 4.5);
		double startX = target.getX();
		// One-element arrays let the tick lambdas write results that later checks read.
		YetiBoulder[] thrown = new YetiBoulder[1];
		// A still dummy may not move itself, so the shove is seen in its motion or in its place,
		// on any tick after the hit.
		boolean[] pushed = new boolean[1];
		// Watched on every tick, since the knockback may show only briefly as motion or only later
		// as a shift of more than 0.5.
		helper.onEachTick(() -> {
			if (target.getHealth() < target.getMaxHealth()
					&& (target.getDeltaMovement().x > 0.0 || target.getX() - startX > 0.5)) {
				pushed[0] = true;
			}
		});

		TickGate.when(helper, y, target).at(0, () -> {
			thrown[0] = y.throwBoulder(level, target);
			helper.assertTrue(thrown[0].getOwner() == y, "the yeti's own throw");
			helper.assertTrue(thrown[0].getY() - y.getY() > 3.0, "from above its head");
			helper.assertTrue(thrown[0].getDeltaMovement().x > 0.0, "toward its target");
		});
		// Retried each tick until every assertion passes or the 120-tick budget runs out, and
		// cleanup only happens once they pass.
		helper.succeedWhen(() -> {
			helper.assertTrue(thrown[0] != null && thrown[0].isRemoved(), "the boulder shatters on impact");
			// The loss must equal BOULDER_DAMAGE exactly, so a second hit would also fail this.
			helper.assertValueEqual(target.getMaxHealth() - target.getHealth(), Yeti.BOULDER_DAMAGE, "it hits for 10");
			helper.assertTrue(pushed[0], "and throws the target back, away from the yeti");
			WildsTestKit.clear(helper);
		});
	}

	// === LIGHTS, ONLY WITH MOBGRIEFING =========================================================

	private static void lights(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		Yeti y = yeti(helper, 2.5, 1.0, 4.5);
		y.setNoAi(true);
		Block light = null;
		// Takes the first block in the tag whose default state gives light, in the tag's own
		// order.
		for (Holder<Block> block : BuiltInRegistries.BLOCK.getTagOrEmpty(ModBosses.YETI_SMASHES)) {
			if (block.value().defaultBlockState().getLightEmission() > 0) {
				light = block.value();
				break;
			}
		}
		// An empty or lightless tag fails with a message instead of a later null block.
		if (light == null) {
			throw helper.assertionException("the yeti_smashes tag names no light");
		}
		// one in reach, two more inside the frenzy radius, and a stone that gives no light
		BlockPos near = new BlockPos(4, 1, 4);
		BlockPos[] others = {new BlockPos(2, 1, 8), new BlockPos(7, 1, 2)};
		BlockPos stone = new BlockPos(1, 1, 2);
		helper.setBlock(near, light);
		for (BlockPos p : others) {
			helper.setBlock(p, light);
		}
		helper.setBlock(stone, Blocks.STONE);

		BlockPos nearAbs = helper.absolutePos(near);
		helper.assertTrue(Yeti.isSmashableLight(level, nearAbs, level.getBlockState(nearAbs)), "a light in its tag");
		helper.assertFalse(Yeti.isSmashableLight(level, helper.absolutePos(stone),
				level.getBlockState(helper.absolutePos(stone))), "but never a block that gives no light");
		// findLight answers with an absolute position, so it is compared against nearAbs.
		helper.assertValueEqual(y.findLight(level, Yeti.SMASH_SEARCH), nearAbs, "it finds the nearest light");

		GameRules rules = level.getGameRules();
		// The gamerule is the level's, so it is put back in finally even if an assertion fails.
		boolean before = rules.get(GameRules.MOB_GRIEFING);
		try {
			rules.set(GameRules.MOB_GRIEFING, false, level.getServer());
			// With griefing off, both the single smash and the frenzy sweep must change nothing,
			// and the light must still stand.
			helper.assertFalse(y.smashLight(level, nearAbs), "nothing breaks with mobGriefing off");
			helper.assertValueEqual(y.smashLightsAround(level, Yeti.FRENZY_RADIUS), 0, "not even in a frenzy");
			helper.assertBlockPresent(light, near);

			rules.set(GameRules.MOB_GRIEFING, true, level.getServer());
			// startSmash picks the light in reach itself, so the tests here only need to confirm
			// it enters SMASH.
			helper.assertTrue(y.startSmash(), "with it on, it goes for the light in reach");
			helper.assertTrue(y.getPhase() == YetiPhase.SMASH, "smashing");
			helper.assertTrue(y.smashLight(level, nearAbs), "and knocks it down");
			// The near light is already gone, so the sweep counts only the two others; the stone,
			// giving no light, is left.
			helper.assertValueEqual(y.smashLightsAround(level, Yeti.FRENZY_RADIUS), others.length,
					"its frenzy puts out every light around it");
		} finally {
			rules.set(GameRules.MOB_GRIEFING, before, level.getServer());
		}
		// Checked after the gamerule is restored; the broken blocks stay broken.
		helper.assertBlockNotPresent(light, near);
		for (BlockPos p : others) {
			helper.assertBlockNotPresent(light, p);
		}
		helper.assertBlockPresent(Blocks.STONE, stone);
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	// === THE CAVE-IN ===========================================================================

	private static void caveIn(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// a roof 6 above the floor, wider than the 7 blocks round the yeti where the spots fall
		for (int x = -4; x <= 12; x++) {
			for (int z = -4; z <= 12; z++) {
				helper.setBlock(new BlockPos(x, 7, z), Blocks.STONE);
			}
		}
		Yeti y = yeti(helper, 4.5, 1.0, 4.5);
		y.setNoAi(true);
		Villager target = dummy(helper, 6.5, 1.0, 6.5);

		y.markCaveIn(level, target);
		List<BlockPos> spots = y.caveInSpots();
		helper.assertValueEqual(spots.size(), Yeti.CAVE_IN_SPOTS, "eight spots are marked");
		// The target stands at (6.5, 1, 6.5), so the first spot is (6, 6, 6), the air block just
		// below the roof at y = 7.
		helper.assertValueEqual(spots.get(0), helper.absolutePos(new BlockPos(6, 6, 6)),
				"the first right under the roof over its target");
		for (BlockPos spot : spots) {
			helper.assertTrue(level.getBlockState(spot).isAir() && level.getBlockState(spot.above()).is(Blocks.STONE),
					"each the air under the roof: " + spot);
		}
		// Returns how many spots fell and spends the marks, so caveInSpots is empty afterwards.
		int fell = y.bringDownCaveIn(level);
		helper.assertValueEqual(fell, spots.size(), "every marked spot comes down");
		helper.assertTrue(y.caveInSpots().isEmpty(), "and the marks are spent");
		// At least as many falling-block entities as spots must exist; more are allowed.
		helper.assertTrue(level.getEntitiesOfClass(FallingBlockEntity.class, helper.getBoundsWithPadding()).size() >= fell,
				"as falling blocks");
		// One block long still does 6, the floor; ten blocks long does 10.
		helper.assertValueEqual(Yeti.stalactiteDamagePerBlock(1), 6.0F, "a stalactite hurts as if it fell 6 blocks at least");
		helper.assertValueEqual(Yeti.stalactiteDamagePerBlock(10), 10.0F, "and more for a longer one");
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	// === FIRE SCARES IT; HALF HEALTH ENRAGES IT =================================================

	private static void fearAndFrenzy(GameTestHelper helper) {
		Yeti scared = yeti(helper, 2.5, 1.0, 2.5);
		Yeti burning = yeti(helper, 6.5, 1.0, 2.5);
		// unscripted: the frenzy is its own decision
		Yeti wounded = helper.spawn(ModBosses.YETI.get(), new Vec3(4.5, 1.0, 6.5));

		TickGate gate = TickGate.when(helper, scared, burning, wounded).at(0, () -> {
			helper.assertTrue(scared.scare(scared.position()), "a scare takes");
			helper.assertTrue(scared.getPhase() == YetiPhase.PANIC, "and it flees");
			// While in PANIC a new scare is refused and returns false.
			helper.assertFalse(scared.scare(scared.position()), "not again while it panics");
			burning.igniteForTicks(40);
			helper.assertTrue(burning.getPhase() == YetiPhase.PANIC, "catching fire panics it");
			// Just under half: with the Warden's 500 health this is 249.
			wounded.setHealth((float) (Yeti.MAX_HEALTH * 0.5) - 1.0F);
		});
		// Three ticks give the unscripted yeti time to notice its health and switch phase on its
		// own.
		gate.at(3, () -> {
			helper.assertTrue(wounded.isFrenzied(), "below half health it frenzies");
			helper.assertTrue(wounded.getPhase() == YetiPhase.FRENZY, "at once: " + wounded.getPhase());
			// The speed is a double, so it is compared within 1.0E-6 against the base times (1 +
			// FRENZY_SPEED).
			helper.assertTrue(Math.abs(wounded.getAttributeValue(Attributes.MOVEMENT_SPEED)
					- Yeti.MOVEMENT_SPEED * (1.0 + Yeti.FRENZY_SPEED)) < 1.0E-6, "and runs a fifth faster");
		});
		// the panic lasts 60 ticks, then a refractory gap keeps the next scare off
		gate.at(70, () -> {
			helper.assertTrue(scared.getPhase() != YetiPhase.PANIC, "the panic wears off");
			// Out of panic but inside the gap after it, so scare still returns false.
			helper.assertFalse(scared.scare(scared.position()), "but a second fire can't start it again yet");
			WildsTestKit.clear(helper);
			helper.succeed();
		});
	}

	private static void leaveUnscared(GameTestHelper helper) {
		Yeti leaving = yeti(helper, 4.5, 1.0, 4.5);
		// Holds the height seen at tick 3 for the check at tick 10.
		double[] at = {0.0};
		// with no wall planned it rises straight up through the rock
		TickGate gate = TickGate.when(helper, leaving).at(0, () -> leaving.startPhase("LEAVE"));
		gate.at(3, () -> {
			// Both the phase and its argument are checked before the scare is tried.
			helper.assertTrue(leaving.getPhase() == YetiPhase.LEAVE && leaving.getPhaseArg() == 1, "it rises through the rock");
			at[0] = leaving.getY();
			// The scare's result is not asserted; what matters is that the phase below stays
			// LEAVE.
			leaving.scare(leaving.position());
		});
		gate.at(10, () -> {
			helper.assertTrue(leaving.getPhase() == YetiPhase.LEAVE, "fire does not stop the rise: " + leaving.getPhase());
			// The height at tick 10 must not be below the one from tick 3.
			helper.assertTrue(leaving.getY() >= at[0], "it never drops through the floor");
			WildsTestKit.clear(helper);
			helper.succeed();
		});
	}

	/**
	 * Holds only static tests and is never instantiated.
	 */
	private YetiGameTests() {}
}
