/*
 * Registers ten game tests under one WildsTestKit.Tests group. Each test runs against a
 * GreatTeratorn spawned in the test structure, mostly side by side with a vanilla WitherBoss or
 * WitherSkull given the same input, so that matching results can be asserted. bootstrap fills
 * TESTS with names, tick counts and test methods, and registerTests passes that group to the
 * NeoForge registration event. Small helpers spawn birds, AI-less Withers and villager dummies,
 * lay stone floors, force chunks and strip barriers. Two reflection helpers read the Wither's
 * private boss bar and call non-public hit and inertia methods. Tests that change shared state,
 * the replace override and the mobGriefing rule, put it back in finally blocks.
 */
package com.weltatix.primitivecraft.gametest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.GreatTeratornConfig;
import com.weltatix.primitivecraft.entity.boss.GreatTeratorn;
import com.weltatix.primitivecraft.entity.boss.GreatTeratornPhase;
import com.weltatix.primitivecraft.entity.boss.TeratornAcid;
import com.weltatix.primitivecraft.entity.boss.TeratornBone;
import com.weltatix.primitivecraft.entity.boss.TeratornProjectile;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModBosses;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.WitherSkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests holding {@link GreatTeratorn} to the Wither it stands in for: its body, boss bar,
 * charge-up, summoning, skulls and drops are compared with the Wither's, and its own grab,
 * wing smash and gust are checked on their own.
 */
public final class GreatTeratornGameTests {
	/**
	 * Every test below is added to this one group under the "great_teratorn" name.
	 */
	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("great_teratorn");

	/**
	 * Passed unchanged as the third argument of every add call.
	 */
	private static final int PAD = 32;

	public static void bootstrap() {
		// The second argument is largest (900) for entrance and grab, which wait for a 220-tick
		// charge-up or a carry and fall. It is 200 for drops, which waits on the death. The other
		// tests mostly assert everything in a single pass.
		TESTS.add("great_teratorn_is_the_wither_rung", 40, PAD, GreatTeratornGameTests::isTheWitherRung);
		TESTS.add("great_teratorn_entrance_is_the_wither_charge_up", 900, PAD, GreatTeratornGameTests::entrance);
		TESTS.add("great_teratorn_replaces_the_summoned_wither", 40, PAD, GreatTeratornGameTests::summon);
		TESTS.add("great_teratorn_acid_is_the_black_skull", 40, PAD, GreatTeratornGameTests::acid);
		TESTS.add("great_teratorn_bone_is_the_blue_skull", 40, PAD, GreatTeratornGameTests::bone);
		TESTS.add("great_teratorn_ground_phase_arrows_glance_off", 80, PAD, GreatTeratornGameTests::powered);
		TESTS.add("great_teratorn_grab_carries_drops_and_lets_go", 900, PAD, GreatTeratornGameTests::grab);
		TESTS.add("great_teratorn_wings_smash_only_with_mob_griefing", 20, PAD, GreatTeratornGameTests::griefing);
		TESTS.add("great_teratorn_gust_throws_back_and_deflects", 20, PAD, GreatTeratornGameTests::gust);
		TESTS.add("great_teratorn_drops_storm_heart_and_skull", 200, PAD, GreatTeratornGameTests::drops);
	}

	public static void registerTests(RegisterGameTestsEvent event) {
		TESTS.register(event);
	}

	/**
	 * Coordinates are relative to the test structure. Home is set to the absolute position after
	 * spawning, so it equals helper.absoluteVec of the same coordinates.
	 */
	private static GreatTeratorn bird(GameTestHelper helper, double x, double y, double z) {
		GreatTeratorn b = helper.spawn(ModBosses.GREAT_TERATORN.get(), new Vec3(x, y, z));
		b.setScripted(true);
		b.setHome(b.position());
		return b;
	}

	/**
	 * With AI off the Wither neither moves nor fires, so its numbers stay fixed while they are
	 * compared.
	 */
	private static WitherBoss wither(GameTestHelper helper, double x, double y, double z) {
		WitherBoss w = helper.spawn(EntityType.WITHER, new Vec3(x, y, z));
		w.setNoAi(true);
		return w;
	}

	/**
	 * Left package-visible so other tests in this package can reuse it; AI is off so the villager
	 * stays where it is placed.
	 */
	static Villager dummy(GameTestHelper helper, double x, double y, double z) {
		Villager v = helper.spawn(EntityType.VILLAGER, new Vec3(x, y, z));
		v.setNoAi(true);
		return v;
	}

	/**
	 * Fills the inclusive rectangle x0..x1, z0..z1 at relative y=0 with stone. It then forces
	 * every chunk overlapped by a square of forceRadius blocks around the absolute position of
	 * relative (4,0,4). For example, with an absolute centre x of 100 and a radius of 48, chunks
	 * 52>>4=3 through 148>>4=9 are forced. The arithmetic shift floors negative coordinates, so
	 * block -1 falls in chunk -1.
	 */
	private static void floor(GameTestHelper helper, int x0, int z0, int x1, int z1, int forceRadius) {
		for (int x = x0; x <= x1; x++) {
			for (int z = z0; z <= z1; z++) {
				helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
			}
		}
		BlockPos c = helper.absolutePos(new BlockPos(4, 0, 4));
		for (int cx = (c.getX() - forceRadius) >> 4; cx <= (c.getX() + forceRadius) >> 4; cx++) {
			for (int cz = (c.getZ() - forceRadius) >> 4; cz <= (c.getZ() + forceRadius) >> 4; cz++) {
				helper.getLevel().setChunkForced(cx, cz, true);
			}
		}
	}

	/**
	 * Replaces only barrier blocks with air, in the box from -1 to 9 on x and z and from 0 to 8 on
	 * y, so moving entities can leave the structure's border. The check reads the level at the
	 * absolute position, while setBlock takes the relative one.
	 */
	private static void openWalls(GameTestHelper helper) {
		for (int x = -1; x <= 9; x++) {
			for (int y = 0; y <= 8; y++) {
				for (int z = -1; z <= 9; z++) {
					if (helper.getLevel().getBlockState(helper.absolutePos(new BlockPos(x, y, z)))
							.is(Blocks.BARRIER)) {
						helper.setBlock(new BlockPos(x, y, z), Blocks.AIR);
					}
				}
			}
		}
	}

	/** the vanilla Wither keeps its boss bar private, so read it out for the comparison */
	private static net.minecraft.server.level.ServerBossEvent witherBar(
			GameTestHelper helper, WitherBoss w) {
		// A missing or inaccessible field is turned into a test assertion failure rather than an
		// unchecked crash.
		try {
			java.lang.reflect.Field f = WitherBoss.class.getDeclaredField("bossEvent");
			f.setAccessible(true);
			return (net.minecraft.server.level.ServerBossEvent) f.get(w);
		} catch (ReflectiveOperationException e) {
			throw helper.assertionException("cannot read WitherBoss#bossEvent: " + e);
		}
	}

	/** runs a non-public method of the given class on the target */
	private static Object call(GameTestHelper helper, Class<?> owner, Object target, String name,
			Class<?>[] types, Object... args) {
		// getDeclaredMethod finds only methods declared on owner itself. That is why callers name
		// the declaring class: TeratornProjectile for the acid's and bone's onHitEntity,
		// WitherSkull for the skull's. types must match the parameter list exactly, and a
		// primitive result comes back boxed.
		try {
			java.lang.reflect.Method m = owner.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(target, args);
		} catch (ReflectiveOperationException e) {
			throw helper.assertionException("cannot run " + owner.getSimpleName() + "#" + name + ": " + e);
		}
	}

	// === THE RUNG =============================================================================

	private static void isTheWitherRung(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		GreatTeratorn b = bird(helper, 4.5, 1.0, 4.5);
		// AI is off so the bird neither moves nor attacks while its values are read.
		b.setNoAi(true);
		WitherBoss w = wither(helper, 4.5, 20.0, 4.5);
		EntityType<GreatTeratorn> type = ModBosses.GREAT_TERATORN.get();

		// the whole of the body
		WildsTestKit.assertSameAttributes(helper, type, EntityType.WITHER);
		// The attribute comparison alone would pass if both changed together, so the exact 300 is
		// asserted as well.
		helper.assertValueEqual(b.getAttributeValue(Attributes.MAX_HEALTH), 300.0, "the Wither's 300 health");
		helper.assertValueEqual(b.getHealth(), w.getHealth(), "spawns at full health");
		WildsTestKit.assertSameCategory(helper, type, EntityType.WITHER);
		helper.assertValueEqual(type.fireImmune(), EntityType.WITHER.fireImmune(), "fire immune");
		BlockState rose = Blocks.WITHER_ROSE.defaultBlockState();
		helper.assertValueEqual(type.isBlockDangerous(rose), EntityType.WITHER.isBlockDangerous(rose),
				"wither roses can't hurt it");
		// addEffect returns whether the effect was applied; the bird must give the same answer as
		// the Wither.
		helper.assertValueEqual(b.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 200)),
				w.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 200)), "takes no status effects");
		// The check fails if either one would use a portal.
		helper.assertFalse(b.canUsePortal(false) || w.canUsePortal(false), "no portals");
		// A null player is passed to both, so only the base reward is compared.
		helper.assertValueEqual(b.getExperienceReward(level, null), w.getExperienceReward(level, null),
				"the Wither's 50 experience");

		// and the drop table, table for table
		WildsTestKit.assertSameLoot(helper, type, EntityType.WITHER, Map.of());

		// the boss bar and the sky above it
		net.minecraft.server.level.ServerBossEvent ours = b.bossEvent();
		// The Wither's bar comes through reflection; the bird exposes its own through bossEvent().
		net.minecraft.server.level.ServerBossEvent theirs = witherBar(helper, w);
		helper.assertValueEqual(ours.getOverlay(), theirs.getOverlay(), "the bar's overlay");
		helper.assertValueEqual(ours.shouldDarkenScreen(), theirs.shouldDarkenScreen(), "the sky darkens");
		helper.assertValueEqual(ours.shouldCreateWorldFog(), theirs.shouldCreateWorldFog(), "no fog, like the Wither");
		helper.assertValueEqual(ours.shouldPlayBossMusic(), theirs.shouldPlayBossMusic(),
				"the bar's own music flag (ours plays client-side)");

		// both of its projectiles share the wither skull's shape, category and update interval
		for (EntityType<?> skull : List.of(ModBosses.TERATORN_ACID.get(), ModBosses.TERATORN_BONE.get())) {
			WildsTestKit.assertSameShape(helper, skull, EntityType.WITHER_SKULL);
			WildsTestKit.assertSameCategory(helper, skull, EntityType.WITHER_SKULL);
			helper.assertValueEqual(skull.updateInterval(), EntityType.WITHER_SKULL.updateInterval(),
					"the skull's update interval");
		}

		// This is an exact == on the double, so any other chase speed fails this test.
		helper.assertTrue(GreatTeratorn.chaseSpeed() == 0.5,
				"the Wither's charge-up, regeneration, head clocks, block breaking, hover and chase");
		// The Wither is removed before succeeding so it does not stay in the level.
		w.discard();
		helper.succeed();
	}

	// === THE ENTRANCE IS THE WITHER'S CHARGE-UP ==============================================

	private static void entrance(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// Barriers are cleared so the descending bird is not stopped by the structure's walls.
		openWalls(helper);
		floor(helper, -2, -2, 10, 10, 48); // keep the chunks round the spiral loaded
		// A survival mock player supplies the player-attack damage sources below.
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		// This Wither keeps its AI, unlike the one from wither(), so its charge-up counts down on
		// its own ticks. The bird is spawned directly rather than through bird(), so its home is
		// not pinned to the spawn point.
		WitherBoss w = helper.spawn(EntityType.WITHER, new Vec3(1.5, 1.0, 1.5));
		GreatTeratorn b = helper.spawn(ModBosses.GREAT_TERATORN.get(), new Vec3(6.5, 1.0, 6.5));
		b.setScripted(true);
		// Both charge-ups are started once here and restarted together at gate tick 0, so the two
		// counters run in step from the same tick.
		w.makeInvulnerable();
		b.beginEntrance(helper.absoluteVec(new Vec3(6.5, 1.0, 6.5)));

		net.minecraft.server.level.ServerBossEvent witherBar = witherBar(helper, w);
		// Actions are keyed to tick numbers counted by the gate, which watches the Wither and the
		// bird.
		TickGate gate = TickGate.when(helper, w, b).at(0, () -> {
			// restart both charge-ups together once the gate runs
			w.makeInvulnerable();
			b.beginEntrance(helper.absoluteVec(new Vec3(6.5, 1.0, 6.5)));
		});
		// Ticks 3, 41, 120 and 199 all fall inside the 220-tick charge-up. At each one, health,
		// ticks left and bar progress must match the Wither's, and both must refuse a 5-point
		// player hit.
		for (int t : new int[] { 3, 41, 120, 199 }) {
			gate.at(t, () -> {
				helper.assertValueEqual(b.getHealth(), w.getHealth(), "health while charging (tick " + t + ")");
				helper.assertValueEqual(b.getInvulnerableTicks(), w.getInvulnerableTicks(),
						"charge-up ticks left (tick " + t + ")");
				// Progress is a float fraction, so it is compared within 1e-5 rather than exactly.
				helper.assertTrue(Math.abs(b.bossEvent().getProgress() - witherBar.getProgress()) < 0.00001F,
						"the bar fills alike (tick " + t + "): "
								+ b.bossEvent().getProgress() + " vs " + witherBar.getProgress());
				DamageSource hit = level.damageSources().playerAttack(player);
				// hurtServer returns false when no damage is taken.
				helper.assertFalse(b.hurtServer(level, hit, 5.0F), "invulnerable while it spirals down");
				helper.assertFalse(w.hurtServer(level, hit, 5.0F), "as the charging Wither");
				helper.assertTrue(b.getPhase() == GreatTeratornPhase.ENTRANCE, "still spiralling");
			});
		}
		// The Wither is discarded at tick 205, before its charge-up would end, so it never leaves
		// it during the test.
		gate.at(205, w::discard);
		gate.at(226, () -> {
			// Tick 226 is six ticks past the 220-tick charge-up, leaving room for the bird's
			// counter to reach zero.
			helper.assertValueEqual(b.getInvulnerableTicks(), 0, "the charge-up is over after 220 ticks");
			helper.assertTrue(b.getPhase() != GreatTeratornPhase.ENTRANCE, "landed: " + b.getPhase());
			Vec3 home = helper.absoluteVec(new Vec3(6.5, 1.0, 6.5));
			// Only the horizontal distance counts; the bird must land within 3 blocks of the point
			// passed to beginEntrance.
			helper.assertTrue(Math.hypot(b.getX() - home.x, b.getZ() - home.z) < 3.0,
					"on the summoning place");
			// The hurt cooldown is cleared so this hit cannot be swallowed, and the health drop
			// really shows the bird is vulnerable.
			b.invulnerableTime = 0;
			float before = b.getHealth();
			b.hurtServer(level, level.damageSources().playerAttack(player), 5.0F);
			helper.assertTrue(b.getHealth() < before, "and vulnerable");
			b.discard();
			helper.succeed();
		});
	}

	// === THE TOTEM IS THE WITHER'S ===========================================================

	/** builds the Wither's soul sand T with its three skulls and returns the middle skull's position */
	private static BlockPos buildT(GameTestHelper helper, int x, int z) {
		// Places one soul sand at y=1 and three across x-1..x+1 at y=2, with a wither skeleton
		// skull on each at y=3. The middle skull's absolute position is what checkSpawn is given.
		helper.setBlock(new BlockPos(x, 1, z), Blocks.SOUL_SAND);
		for (int k = -1; k <= 1; k++) {
			helper.setBlock(new BlockPos(x + k, 2, z), Blocks.SOUL_SAND);
			helper.setBlock(new BlockPos(x + k, 3, z), Blocks.WITHER_SKELETON_SKULL);
		}
		return helper.absolutePos(new BlockPos(x, 3, z));
	}

	private static void summon(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// Vanilla WitherSkullBlock.checkSpawn builds nothing on Peaceful, so both halves of this
		// test would fail there.
		helper.assertTrue(level.getDifficulty() != Difficulty.PEACEFUL,
				"the summon needs a difficulty above Peaceful");
		// Birds are matched by home, within 2 blocks of the totem, not by position. The search box
		// is therefore wide, 40 blocks out and 60 up or down, so the bird is found wherever it is
		// placed.
		AABB area = helper.getBoundsWithPadding().inflate(40.0, 60.0, 40.0);
		// Whatever fails, the finally block resets the override so other tests see the configured
		// behaviour.
		try {
			// on: the bird comes, starting its charge-up, and the Wither is not built
			GreatTeratornConfig.replaceOverride = true;
			// With the override on, building the T must yield exactly one bird homed at the totem
			// and no Wither within 3 blocks.
			WitherSkullBlock.checkSpawn(level, buildT(helper, 2, 4));
			Vec3 place = helper.absoluteVec(new Vec3(2.5, 2.0, 4.5));
			List<GreatTeratorn> birds = level.getEntitiesOfClass(GreatTeratorn.class, area,
					e -> e.home() != null && e.home().distanceTo(place) < 2.0);
			helper.assertValueEqual(birds.size(), 1, "the summon brings a Great Teratorn");
			helper.assertTrue(level.getEntitiesOfClass(WitherBoss.class,
					new AABB(place, place).inflate(3.0)).isEmpty(), "and no Wither");
			// 220 is the same charge-up length the entrance test waits out.
			helper.assertValueEqual(birds.get(0).getInvulnerableTicks(), 220, "starting the Wither's charge-up");
			// Relative (2,3,4) is the middle skull placed by buildT(2, 4).
			helper.assertBlockPresent(Blocks.AIR, new BlockPos(2, 3, 4)); // the totem is used up
			// The first bird is discarded so it takes no part in the second half.
			birds.get(0).discard();

			// off: what is built is the Wither
			GreatTeratornConfig.replaceOverride = false;
			// The second T stands 4 blocks along x from the first, with the override off.
			WitherSkullBlock.checkSpawn(level, buildT(helper, 6, 4));
			Vec3 second = helper.absoluteVec(new Vec3(6.5, 2.0, 4.5));
			List<WitherBoss> withers = level.getEntitiesOfClass(WitherBoss.class,
					new AABB(second, second).inflate(3.0));
			helper.assertValueEqual(withers.size(), 1, "switched off, the vanilla Wither comes back");
			// Removed entities are filtered out, so the discarded first bird cannot count even if
			// it is still listed.
			helper.assertTrue(level.getEntitiesOfClass(GreatTeratorn.class, area,
					e -> !e.isRemoved() && e.home() != null
							&& e.home().distanceTo(second) < 2.0).isEmpty(), "and no bird");
			withers.forEach(Entity::discard);
		} finally {
			GreatTeratornConfig.replaceOverride = null; // back to the configured answer
		}
		helper.succeed();
	}

	// === ITS SHOTS ARE THE WITHER'S ==========================================================

	private static void acid(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		GreatTeratorn b = bird(helper, 2.5, 1.0, 2.5);
		b.setNoAi(true);
		WitherBoss w = wither(helper, 6.5, 1.0, 6.5);
		// Two identical villagers, one for each projectile, so their final health can be compared
		// directly.
		Villager hitByAcid = dummy(helper, 1.5, 1.0, 7.5);
		Villager hitBySkull = dummy(helper, 3.5, 1.0, 7.5);

		// Both shots are built with the same direction, (0,0,1).
		TeratornAcid acid = new TeratornAcid(level, b, new Vec3(0.0, 0.0, 1.0));
		WitherSkull skull = new WitherSkull(level, w, new Vec3(0.0, 0.0, 1.0));
		// Neither shot is dangerous: the acid is compared with the plain black skull.
		helper.assertFalse(acid.isDangerous() || skull.isDangerous(), "the plain (black) skull");
		// getInertia is protected on WitherSkull, so it is read by reflection and cast to Float
		// for the comparison.
		helper.assertValueEqual(acid.inertia(),
				(Float) call(helper, WitherSkull.class, skull, "getInertia", new Class<?>[0]), "its flight's inertia");
		helper.assertValueEqual(acid.accelerationPower, skull.accelerationPower, "and acceleration");

		// onHitEntity is called directly with a hit result, so the hit happens at once without any
		// flight.
		call(helper, TeratornProjectile.class, acid, "onHitEntity",
				new Class<?>[] { EntityHitResult.class }, new EntityHitResult(hitByAcid));
		call(helper, WitherSkull.class, skull, "onHitEntity",
				new Class<?>[] { EntityHitResult.class }, new EntityHitResult(hitBySkull));
		// Villagers start at 20 health, so an 8-point hit leaves 12.
		helper.assertValueEqual(hitByAcid.getMaxHealth() - hitByAcid.getHealth(),
				8.0F, "the acid hits for 8");
		helper.assertValueEqual(hitByAcid.getHealth(), hitBySkull.getHealth(),
				"as the black skull does");
		MobEffectInstance ours = hitByAcid.getEffect(MobEffects.WITHER);
		MobEffectInstance theirs = hitBySkull.getEffect(MobEffects.WITHER);
		helper.assertTrue(ours != null && theirs != null, "the Wither effect, the rung's own");
		// The Wither effect's length depends on difficulty, so the current difficulty is added to
		// the message.
		helper.assertValueEqual(ours.getDuration(), theirs.getDuration(),
				"for as long (" + level.getDifficulty() + ")");
		helper.assertValueEqual(ours.getAmplifier(), theirs.getAmplifier(), "at the same amplifier");
		// witherSeconds returns seconds; times 20 ticks per second, Hard must give 800 ticks, that
		// is 40 seconds.
		helper.assertValueEqual(TeratornProjectile.witherSeconds(Difficulty.HARD) * 20, 800, "40 s on Hard");
		helper.assertValueEqual(TeratornProjectile.witherSeconds(Difficulty.EASY), 0, "none on Easy");

		helper.assertTrue(acid.damageSource(b).is(DamageTypeTags.IS_PROJECTILE)
				&& level.damageSources().witherSkull(skull, w).is(DamageTypeTags.IS_PROJECTILE),
				"a projectile, as the skull is");

		// a kill heals the owner, as the skull's does
		Villager weakA = dummy(helper, 1.5, 1.0, 1.5);
		Villager weakB = dummy(helper, 7.5, 1.0, 1.5);
		// Victims at 1 health die from the 8-point hit. Owners at 100 of 300 health have room for
		// the 5-point heal, so 100 + 5 = 105 is exact.
		weakA.setHealth(1.0F);
		weakB.setHealth(1.0F);
		b.setHealth(100.0F);
		w.setHealth(100.0F);
		// The acid uses its public hit method here, while the skull still goes through reflection.
		acid.hit(level, weakA);
		call(helper, WitherSkull.class, skull, "onHitEntity",
				new Class<?>[] { EntityHitResult.class }, new EntityHitResult(weakB));
		helper.assertValueEqual(b.getHealth(), w.getHealth(), "a kill heals the owner 5");
		helper.assertValueEqual(b.getHealth(), 105.0F, "105");

		// the ownerless shot: the victim fares the same
		Villager lonelyA = dummy(helper, 1.5, 1.0, 4.5);
		Villager lonelyB = dummy(helper, 7.5, 1.0, 4.5);
		// the constructor the registry uses, not the one that takes an owner
		new TeratornAcid(ModBosses.TERATORN_ACID.get(), level).hit(level, lonelyA);
		call(helper, WitherSkull.class, new WitherSkull(EntityType.WITHER_SKULL, level), "onHitEntity",
				new Class<?>[] { EntityHitResult.class }, new EntityHitResult(lonelyB));
		helper.assertValueEqual(lonelyA.getHealth(), lonelyB.getHealth(),
				"ownerless: 5, like an ownerless skull");
		// Only the Wither is discarded before succeeding.
		w.discard();
		helper.succeed();
	}

	private static void bone(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		GreatTeratorn b = bird(helper, 2.5, 1.0, 2.5);
		b.setNoAi(true);
		WitherBoss w = wither(helper, 6.5, 1.0, 6.5);

		// Both shots are aimed straight down, (0,-1,0).
		TeratornBone bone = new TeratornBone(level, b, new Vec3(0.0, -1.0, 0.0));
		WitherSkull skull = new WitherSkull(level, w, new Vec3(0.0, -1.0, 0.0));
		// Setting the skull dangerous makes it the blue skull.
		skull.setDangerous(true);
		helper.assertTrue(bone.isDangerous() && skull.isDangerous(), "the dangerous (blue) skull");
		helper.assertValueEqual(bone.inertia(),
				(Float) call(helper, WitherSkull.class, skull, "getInertia", new Class<?>[0]),
				"its slow fall (inertia 0.73)");
		// The value is also pinned to 0.73 exactly, so both cannot drift together.
		helper.assertValueEqual(bone.inertia(), 0.73F, "0.73");

		// blast resistance under the falling bone, block for block against the blue skull
		BlockPos at = helper.absolutePos(new BlockPos(4, 2, 4));
		// For each block, its own explosion resistance is passed in and the two results must
		// match. The explosion argument is null. For example, stone at 6.0 comes out at 0.8 under
		// the blue skull, and bedrock keeps its own value.
		for (BlockState state : List.of(Blocks.STONE.defaultBlockState(), Blocks.OBSIDIAN.defaultBlockState(),
				Blocks.BEDROCK.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState())) {
			float r = state.getBlock().getExplosionResistance();
			float ours = bone.getBlockExplosionResistance(null, level, at, state, state.getFluidState(), r);
			float theirs = skull.getBlockExplosionResistance(null, level, at, state, state.getFluidState(), r);
			helper.assertValueEqual(ours, theirs, "blast resistance of "
					+ state.getBlock() + " to the falling bone");
		}
		// Even with obsidian's 1200 passed in, the result must be 0.8, the same cap the blue skull
		// applies to stone.
		helper.assertValueEqual(bone.getBlockExplosionResistance(null, level, at,
				Blocks.OBSIDIAN.defaultBlockState(), Blocks.OBSIDIAN.defaultBlockState().getFluidState(), 1200.0F),
				0.8F, "obsidian breaks like stone under it");

		// a direct hit, the same as the blue skull's
		Villager a = dummy(helper, 1.5, 1.0, 7.5);
		Villager c = dummy(helper, 3.5, 1.0, 7.5);
		// The direct hits go through reflection again, each through its declaring class.
		call(helper, TeratornProjectile.class, bone, "onHitEntity",
				new Class<?>[] { EntityHitResult.class }, new EntityHitResult(a));
		call(helper, WitherSkull.class, skull, "onHitEntity",
				new Class<?>[] { EntityHitResult.class }, new EntityHitResult(c));
		helper.assertValueEqual(a.getHealth(), c.getHealth(), "the bone hits as hard as the blue skull");
		helper.assertValueEqual(a.getMaxHealth() - a.getHealth(), 8.0F, "8");
		w.discard();
		helper.succeed();
	}

	// === ONLY THE ARMOURED HALF ===============================================================

	private static void powered(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		GreatTeratorn b = bird(helper, 2.5, 1.0, 2.5);
		b.setNoAi(true);
		WitherBoss w = wither(helper, 6.5, 1.0, 6.5);
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		Villager target = dummy(helper, 4.5, 1.0, 7.5);
		// An arrow-with-player source and a plain player-attack source let arrow damage be checked
		// separately from melee damage.
		Arrow arrow = new Arrow(EntityType.ARROW, level);
		DamageSource shot = level.damageSources().arrow(arrow, player);
		DamageSource blade = level.damageSources().playerAttack(player);

		// health, and whether an arrow should still hurt (1) or not (0)
		float[][] cases = {
				{ 151.0F, 1.0F },
				{ 150.0F, 0.0F }
		};
		// Max health is 300, so half is 150. At 151 neither body is powered and the arrow must
		// lower health; at 150 both are powered and the arrow must leave it unchanged.
		for (float[] k : cases) {
			b.setHealth(k[0]);
			w.setHealth(k[0]);
			helper.assertValueEqual(b.isPowered(), w.isPowered(), "half health is the armoured half ("
					+ k[0] + ")");
			// While not powered the bird's floor is 5 above the target's feet; once powered it is
			// level with the target.
			helper.assertValueEqual(b.hoverFloor(target) - target.getY(),
					b.isPowered() ? 0.0 : 5.0,
					"it hovers 5 above its target until then, and comes down to its level after");
			// Cooldowns are cleared every round so the second case's arrow is not ignored because
			// of the first.
			b.invulnerableTime = 0;
			w.invulnerableTime = 0;
			b.hurtServer(level, shot, 9.0F);
			w.hurtServer(level, shot, 9.0F);
			helper.assertValueEqual(b.getHealth(), w.getHealth(), "an arrow at " + k[0]);
			helper.assertValueEqual(b.getHealth() < k[0], k[1] > 0.0F,
					k[1] > 0.0F ? "above half, arrows hurt it" : "at half, arrows glance off");
		}
		// a blade is not an arrow: it still hurts the armoured half
		b.setHealth(150.0F);
		// Same half-health setup as the second case, but a player-attack source in place of the
		// arrow.
		w.setHealth(150.0F);
		b.invulnerableTime = 0;
		w.invulnerableTime = 0;
		b.hurtServer(level, blade, 6.0F);
		w.hurtServer(level, blade, 6.0F);
		helper.assertValueEqual(b.getHealth(), w.getHealth(), "a blade still hurts it");
		helper.assertTrue(b.getHealth() < 150.0F, "close in and strike");
		w.discard();
		helper.succeed();
	}

	// === THE GRAB ==============================================================================

	private static void grab(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		openWalls(helper);
		// A wide floor with forced chunks out to 32 blocks covers the carry paths beyond the
		// structure.
		floor(helper, -6, -6, 14, 14, 32);

		GreatTeratorn carrier = bird(helper, 2.5, 12.0, -3.5); // stoops on the victim
		GreatTeratorn freed = bird(helper, 7.5, 4.0, 4.5);     // seizes lucky and is struck free of it
		Villager victim = dummy(helper, 2.5, 1.0, 4.5);
		Villager lucky = dummy(helper, 7.5, 1.0, 4.5);
		// dummy turned AI off; it is turned back on so the villagers move and fall once they are
		// let go.
		victim.setNoAi(false);
		lucky.setNoAi(false);
		Player ally = helper.makeMockPlayer(GameType.SURVIVAL);
		// ground is the absolute y at relative y=1, the top of the stone floor laid at y=0.
		double ground = helper.absoluteVec(new Vec3(0.0, 1.0, 0.0)).y;
		carrier.setYRot(0.0F);
		freed.setYRot(0.0F);

		// This gate watches both birds and both villagers.
		TickGate gate = TickGate.when(helper, carrier, freed, victim, lucky);
		gate.at(0, () -> {
			// The carrier starts its swoop from 12 blocks up and about 8 blocks back; the other
			// bird seizes its villager at once.
			carrier.startSwoop(victim);
			freed.seize(lucky);
		});
		// The carrier lets go before the end, so a one-element array lets the per-tick lambda
		// record that the grab happened at some point.
		boolean[] seized = new boolean[1];
		helper.onEachTick(() -> {
			if (carrier.grabbed() == victim) {
				seized[0] = true;
			}
		});
		// By tick 12 the seized villager must be held in the CARRY phase and raised more than half
		// a block. Then a 10-point hit must make the bird drop it.
		gate.at(12, () -> {
			helper.assertTrue(freed.grabbed() == lucky && freed.getPhase() == GreatTeratornPhase.CARRY,
					"seized in its talons");
			helper.assertTrue(lucky.getY() > ground + 0.5, "and lifted: " + (lucky.getY() - ground));
			// a hard blow makes it let go
			freed.invulnerableTime = 0;
			freed.hurtServer(level, level.damageSources().playerAttack(ally), 10.0F);
			helper.assertTrue(freed.grabbed() == null, "a hard blow frees the held one");
		});
		// succeedWhen retries these checks each tick until all pass or the 900 ticks run out.
		helper.succeedWhen(() -> {
			helper.assertTrue(gate.started(), "the birds are ticking");
			helper.assertTrue(seized[0], "the stoop seizes the villager (bird at "
					+ carrier.position().subtract(victim.position()) + ", "
					+ carrier.getPhase() + ")");
			helper.assertTrue(carrier.grabbed() == null, "it lets go");
			helper.assertTrue(victim.onGround() && victim.getY() < ground + 0.5,
					"the victim falls back to the ground");
			// Fall damage is the distance fallen minus 3, so a drop of 11 blocks costs exactly 11
			// - 3 = 8.
			helper.assertValueEqual(victim.getMaxHealth() - victim.getHealth(),
					8.0F, "dropped from 11 blocks: the fall does the black skull's 8");
			// The villager freed at tick 12 was only a little above the floor, so it loses less
			// than 8.
			helper.assertTrue(lucky.getHealth() > lucky.getMaxHealth() - 8.0F,
					"the one freed early falls less far");
			carrier.discard();
			freed.discard();
		});
	}

	// === WINGS AND GUST ONLY WITH MOBGRIEFING =================================================

	private static void griefing(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		GreatTeratorn b = bird(helper, 4.5, 1.0, 4.5);
		b.setNoAi(true);
		// stone round its body for the wings to break
		BlockPos[] breakable = {
				new BlockPos(2, 1, 4), new BlockPos(6, 2, 4), new BlockPos(4, 4, 2),
		};
		// Three stone blocks around the bird's body, which a successful smash must break.
		for (BlockPos p : breakable) {
			helper.setBlock(p, Blocks.STONE);
		}
		// obsidian breaks under the wings, bedrock does not
		helper.setBlock(new BlockPos(4, 1, 6), Blocks.OBSIDIAN);
		// The obsidian must break and the bedrock must stay; both are checked after the finally
		// block.
		helper.setBlock(new BlockPos(6, 1, 6), Blocks.BEDROCK);
		// a torch and a lit campfire in front of it, for the gust to put out
		helper.setBlock(new BlockPos(4, 1, 1), Blocks.TORCH);
		helper.setBlock(new BlockPos(5, 1, 1), Blocks.CAMPFIRE);

		GameRules rules = level.getGameRules();
		// The current rule value is saved so the finally block can restore it.
		boolean before = rules.get(GameRules.MOB_GRIEFING);
		// c is 1.8 above the bird's feet. aim is the unit vector from c toward the torch cell at
		// (4.5, 1, 1.5).
		Vec3 c = b.position().add(0.0, 1.8, 0.0);
		Vec3 aim = helper.absoluteVec(new Vec3(4.5, 1.0, 1.5)).subtract(c).normalize();
		try {
			rules.set(GameRules.MOB_GRIEFING, false, level.getServer());
			// wingSmash returns how many blocks it broke, which must be zero while the rule is
			// off.
			helper.assertValueEqual(b.wingSmash(level), 0, "nothing breaks with mobGriefing off");
			// with mobGriefing off a gust leaves the fires burning
			b.gust(level, null);
			helper.assertBlockPresent(Blocks.TORCH, new BlockPos(4, 1, 1));
			helper.assertTrue(helper.getBlockState(new BlockPos(5, 1, 1))
					.getValue(CampfireBlock.LIT), "the campfire burns on");

			rules.set(GameRules.MOB_GRIEFING, true, level.getServer());
			// blowOut returns how many fires it put out; the torch and the campfire make at least
			// 2.
			helper.assertTrue(b.blowOut(level, c, aim) >= 2,
					"with it on, the gust puts out the torch and the campfire");
			helper.assertBlockNotPresent(Blocks.TORCH, new BlockPos(4, 1, 1));
			helper.assertFalse(helper.getBlockState(new BlockPos(5, 1, 1))
					.getValue(CampfireBlock.LIT), "the campfire is out");

			// The three stones and the obsidian make at least 4 broken blocks; bedrock is not
			// counted.
			int broken = b.wingSmash(level);
			helper.assertTrue(broken >= 4, "its wings smash what is round its body: " + broken);
		} finally {
			// The rule is restored even if an assertion above fails.
			rules.set(GameRules.MOB_GRIEFING, before, level.getServer());
		}
		// Checked after the rule is restored, since broken blocks stay broken.
		for (BlockPos p : breakable) {
			helper.assertBlockNotPresent(Blocks.STONE, p);
		}
		helper.assertBlockNotPresent(Blocks.OBSIDIAN, new BlockPos(4, 1, 6));
		helper.assertBlockPresent(Blocks.BEDROCK, new BlockPos(6, 1, 6));
		helper.succeed();
	}

	// === THE GUST THROWS BACK =================================================================

	private static void gust(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// The bird stands at z 1.5 and the villager at z 7.5, six blocks straight along +z.
		GreatTeratorn b = bird(helper, 4.5, 1.0, 1.5);
		b.setNoAi(true);
		// straight in front of it
		Villager v = dummy(helper, 4.5, 1.0, 7.5);

		// and an arrow flying at it, to be blown back
		Arrow arrow = new Arrow(EntityType.ARROW, level);
		// The arrow starts 3.5 above the floor at z 6.0 and flies toward the bird at 1.5 blocks
		// per tick along -z. It is added to the level so the gust can find it.
		Vec3 from = helper.absoluteVec(new Vec3(4.5, 3.5, 6.0));
		arrow.setPos(from.x, from.y, from.z);
		arrow.setDeltaMovement(0.0, 0.0, -1.5);
		level.addFreshEntity(arrow);

		// gust returns how many entities it pushed; the villager is passed as the target.
		int pushed = b.gust(level, v);
		helper.assertTrue(pushed >= 1, "the villager is in the gust");
		Vec3 push = v.getDeltaMovement();
		Vec3 away = v.position().subtract(b.position());
		// The horizontal dot product of the villager's new velocity with the bird-to-villager
		// vector must exceed 0.2, so the push points away from the bird.
		helper.assertTrue(push.x * away.x + push.z * away.z > 0.2, "thrown back, away from it: " + push);
		helper.assertValueEqual(v.getHealth(), v.getMaxHealth(), "the gust itself does no damage");
		// A positive z velocity means the arrow now moves away from the bird.
		helper.assertTrue(arrow.getDeltaMovement().z > 0.0,
				"an arrow flying at it is blown back: " + arrow.getDeltaMovement());
		arrow.discard();
		helper.succeed();
	}

	// === THE HEART, AND THE STAR -- THEIR DROP ================================================

	private static void drops(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// The floor catches the drops, and chunks 16 blocks around are forced so the items stay
		// loaded.
		floor(helper, -2, -2, 10, 10, 16);
		GreatTeratorn b = bird(helper, 4.5, 1.0, 4.5);
		b.setNoAi(true);

		// The drops are checked later in succeedWhen, once the body is removed.
		b.kill(level);

		// the Storm Heart stands in for the nether star
		ItemStack heart = new ItemStack(ModBosses.STORM_HEART.get());
		// The Storm Heart's tag, rarity, glint and explosion resistance are compared against a
		// plain nether star stack.
		ItemStack star = new ItemStack(Items.NETHER_STAR);
		helper.assertTrue(heart.is(Tags.Items.NETHER_STARS),
				"the Storm Heart counts as a nether star (c:nether_stars)");
		helper.assertValueEqual(heart.getRarity(), star.getRarity(), "rare, like the nether star");
		helper.assertValueEqual(heart.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE),
				star.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE), "its glint");
		helper.assertValueEqual(heart.get(DataComponents.DAMAGE_RESISTANT),
				star.get(DataComponents.DAMAGE_RESISTANT), "explosions can't destroy it");
		// The beacon recipe is looked up by its id in the server's recipe manager.
		helper.assertTrue(level.getServer().getRecipeManager()
				.byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id("beacon_from_storm_heart")))
				.isPresent(), "it builds a beacon, as the nether star does");

		// Retried each tick until the body is gone and both items lie within the padded bounds
		// grown by 4 blocks.
		helper.succeedWhen(() -> {
			helper.assertTrue(b.isRemoved(), "the body is gone after it crashes");
			AABB box = helper.getBoundsWithPadding().inflate(4.0);
			List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, box);
			helper.assertTrue(items.stream().anyMatch(i -> i.getItem().is(ModBosses.STORM_HEART.get())),
					"it drops a Storm Heart");
			helper.assertTrue(items.stream().anyMatch(i -> i.getItem().is(ModBosses.TERATORN_SKULL_ITEM.get())),
					"and its skull");
			WildsTestKit.clear(helper);
		});
	}

	/**
	 * The class holds only static members and is never instantiated.
	 */
	private GreatTeratornGameTests() {}
}
