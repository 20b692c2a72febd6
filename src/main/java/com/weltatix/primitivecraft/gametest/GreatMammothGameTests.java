package com.weltatix.primitivecraft.gametest;

import static com.weltatix.primitivecraft.gametest.GreatTeratornGameTests.dummy;

import com.weltatix.primitivecraft.config.GreatMammothConfig;
import com.weltatix.primitivecraft.entity.Mammoth;
import com.weltatix.primitivecraft.entity.boss.GreatMammoth;
import com.weltatix.primitivecraft.entity.boss.GreatMammothKills;
import com.weltatix.primitivecraft.entity.boss.GreatMammothPhase;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModBosses;
import com.weltatix.primitivecraft.world.boss.GreatMammothLair;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests holding {@link GreatMammoth} to the Ender Dragon it stands in for: its body, its
 * part damage, its head and wing hits, its salt licks (the end crystals), its experience and the
 * Great Tusk it leaves (the egg) are checked against the dragon's rules, and its own phases, blocks
 * and lair on their own.
 */
public final class GreatMammothGameTests {
	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("great_mammoth");

	private static final int PAD = 32;

	/**
	 * The kill test gets the largest number, 600, since it runs two death sequences one after the
	 * other.
	 */
	public static void bootstrap() {
		TESTS.add("great_mammoth_is_the_ender_dragon_rung", 40, PAD, GreatMammothGameTests::isTheDragonRung);
		TESTS.add("great_mammoth_parts_take_the_dragons_damage", 40, PAD, GreatMammothGameTests::parts);
		TESTS.add("great_mammoth_head_and_wing_hits", 60, PAD, GreatMammothGameTests::hits);
		TESTS.add("great_mammoth_wakes_trumpets_and_calls_guards", 300, PAD, GreatMammothGameTests::phases);
		TESTS.add("great_mammoth_salt_lick_is_the_end_crystal", 120, PAD, GreatMammothGameTests::saltLick);
		TESTS.add("great_mammoth_crushes_only_with_mob_griefing", 20, PAD, GreatMammothGameTests::crush);
		TESTS.add("great_mammoth_lair_builds_its_licks_and_boss", 40, 40, GreatMammothGameTests::lair);
		TESTS.add("great_mammoth_first_kill_pays_the_dragons_experience", 600, PAD, GreatMammothGameTests::kills);
	}

	public static void registerTests(RegisterGameTestsEvent event) {
		TESTS.register(event);
	}

	/**
	 * Every mammoth is scripted, so that it neither wakes nor picks a target on its own, and its
	 * home is pinned to the spawn point. Callers that want a still body also call setNoAi.
	 */
	private static GreatMammoth mammoth(GameTestHelper helper, double x, double y, double z) {
		GreatMammoth m = helper.spawn(ModBosses.GREAT_MAMMOTH.get(), new Vec3(x, y, z));
		m.setScripted(true);
		m.setHome(m.blockPosition());
		return m;
	}

	// === THE RUNG =============================================================================

	private static void isTheDragonRung(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		GreatMammoth m = mammoth(helper, 4.5, 1.0, 4.5);
		m.setNoAi(true);
		EntityType<GreatMammoth> type = ModBosses.GREAT_MAMMOTH.get();

		// the dragon's health pool and camera, attribute for attribute
		AttributeSupplier ours = DefaultAttributes.getSupplier(type);
		AttributeSupplier dragon = DefaultAttributes.getSupplier(EntityType.ENDER_DRAGON);
		// Read from the dragon's own defaults rather than from fixed numbers, so the checks follow
		// the dragon.
		helper.assertValueEqual(ours.getBaseValue(Attributes.MAX_HEALTH), dragon.getBaseValue(Attributes.MAX_HEALTH),
				"the dragon's 200 health");
		helper.assertValueEqual(ours.getBaseValue(Attributes.CAMERA_DISTANCE),
				dragon.getBaseValue(Attributes.CAMERA_DISTANCE), "the dragon's camera distance");
		helper.assertValueEqual(m.getHealth(), (float) GreatMammoth.MAX_HEALTH, "spawns at full health");

		// its registration: a fire-immune monster tracked as far as the dragon
		helper.assertValueEqual(type.getCategory(), EntityType.ENDER_DRAGON.getCategory(), "the category");
		helper.assertValueEqual(type.clientTrackingRange(), EntityType.ENDER_DRAGON.clientTrackingRange(),
				"the tracking range");
		helper.assertValueEqual(type.fireImmune(), EntityType.ENDER_DRAGON.fireImmune(), "fire immune");

		// nothing stuns, knocks back or carries it off
		helper.assertFalse(m.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 200)), "takes no status effects");
		helper.assertFalse(m.canUsePortal(false), "no portals");
		// Zeroed first, so any movement afterwards could only come from the knockback.
		m.setDeltaMovement(Vec3.ZERO);
		m.knockback(2.0, 1.0, 0.0);
		helper.assertValueEqual(m.getDeltaMovement(), Vec3.ZERO, "nothing knocks it back");

		// four part hit boxes, the dragon's multipart trick
		helper.assertTrue(m.isMultipartEntity(), "a multipart body");
		helper.assertValueEqual(m.getParts().length, 4, "head, chest, rump and tusks");
		helper.assertValueEqual(List.of(m.headPart().name, m.chestPart().name, m.rumpPart().name, m.tusksPart().name),
				List.of("head", "chest", "rump", "tusks"), "the parts' names");

		// who may hurt it: players, dragon-hurting damage, iron golems; not a wild mob
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		Villager villager = dummy(helper, 1.5, 1.0, 1.5);
		IronGolem golem = helper.spawn(EntityType.IRON_GOLEM, new Vec3(7.5, 1.0, 1.5));
		golem.setNoAi(true);
		// A blast with no source and no causing entity, so only its damage type can let it
		// through.
		DamageSource blast = level.damageSources().explosion(null, null);
		helper.assertTrue(GreatMammoth.isAllowedAttacker(level.damageSources().playerAttack(player)), "a player");
		// Compared with the tag rather than asserted true, so the check follows whatever the
		// damage tag holds.
		helper.assertValueEqual(GreatMammoth.isAllowedAttacker(blast), blast.is(DamageTypeTags.ALWAYS_HURTS_ENDER_DRAGONS),
				"what always hurts the dragon hurts it");
		helper.assertTrue(GreatMammoth.isAllowedAttacker(level.damageSources().mobAttack(golem)), "an iron golem");
		helper.assertFalse(GreatMammoth.isAllowedAttacker(level.damageSources().mobAttack(villager)),
				"not any other mob");

		// the Great Tusk stands in for the dragon egg
		helper.assertValueEqual(new ItemStack(ModBosses.GREAT_TUSK_ITEM.get()).getRarity(),
				new ItemStack(Items.DRAGON_EGG).getRarity(), "epic, like the dragon egg");
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	// === PART DAMAGE AND THE BRACE ==========================================================

	private static void parts(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		GreatMammoth m = mammoth(helper, 4.5, 1.0, 4.5);
		m.setNoAi(true);
		Player player = helper.makeMockPlayer(GameType.SURVIVAL);
		DamageSource blade = level.damageSources().playerAttack(player);

		// The cooldown is reset before every hit, or a later hit no bigger than the last would be
		// swallowed.
		m.invulnerableTime = 0;
		m.headPart().hurtServer(level, blade, 8.0F);
		helper.assertValueEqual(m.getHealth(), 192.0F, "the head takes the whole hit");
		m.invulnerableTime = 0;
		m.chestPart().hurtServer(level, blade, 8.0F);
		// 8 / 4 + min(8, 1) = 3, the dragon's rule for its body parts
		helper.assertValueEqual(m.getHealth(), 189.0F, "any other part a quarter of it plus 1");

		// a wild mob's hit lands on nothing
		Villager villager = dummy(helper, 1.5, 1.0, 8.5);
		m.invulnerableTime = 0;
		m.headPart().hurtServer(level, level.damageSources().mobAttack(villager), 8.0F);
		helper.assertValueEqual(m.getHealth(), 189.0F, "not an allowed attacker");

		// braced, it shrugs off arrows as a shield would, and breaks after a quarter of its health
		m.startPhase("BRACE");
		helper.assertTrue(m.isBraced(), "the brace is a sitting phase");
		// Never added to the level; it only serves as the direct entity of the arrow damage
		// source.
		Arrow arrow = new Arrow(EntityType.ARROW, level);
		m.invulnerableTime = 0;
		// hurtServer returns false when the hit is refused.
		helper.assertFalse(m.headPart().hurtServer(level, level.damageSources().arrow(arrow, player), 9.0F),
				"arrows are blocked while braced");
		helper.assertValueEqual(m.getHealth(), 189.0F, "and do nothing");
		m.invulnerableTime = 0;
		m.headPart().hurtServer(level, blade, 30.0F);
		// 30 is 15 % of 200, under the 50 that breaks the brace.
		helper.assertTrue(m.getPhase() == GreatMammothPhase.BRACE, "30 lost holds the brace");
		m.invulnerableTime = 0;
		m.headPart().hurtServer(level, blade, 25.0F);
		// 55 lost is past 25 % of 200
		helper.assertTrue(m.getPhase() == GreatMammothPhase.BRACE_BREAK,
				"more than a quarter of its health breaks the brace: " + m.getPhase());

		// an unscripted sleeper wakes on a real hit, turning on whoever struck it
		GreatMammoth sleeper = helper.spawn(ModBosses.GREAT_MAMMOTH.get(), new Vec3(4.5, 12.0, 4.5));
		sleeper.setNoAi(true);
		helper.assertTrue(sleeper.getPhase() == GreatMammothPhase.SLEEPING, "it starts asleep");
		sleeper.chestPart().hurtServer(level, blade, 4.0F);
		helper.assertTrue(sleeper.getPhase() == GreatMammothPhase.WAKING, "a hit wakes it");
		helper.assertTrue(sleeper.getTarget() == player, "and it turns on the attacker");
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	// === THE HEAD AND THE WINGS ==============================================================

	private static void hits(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		// facing +z, so "ahead" is along z
		GreatMammoth m = mammoth(helper, 4.5, 1.0, 1.5);
		m.setNoAi(true);
		// Yaw 0 faces +z in Minecraft.
		m.setYRot(0.0F);
		Villager ahead = dummy(helper, 4.5, 1.0, 7.5);
		Villager left = dummy(helper, 0.5, 1.0, 1.5);
		Villager right = dummy(helper, 8.5, 1.0, 1.5);

		// geometry needs no ticking
		helper.assertTrue(m.inGrabCone(ahead) && !m.inGrabCone(left), "the grab cone is ahead");
		Vec3 low = m.grabPoint(0.0F).subtract(m.position());
		Vec3 high = m.grabPoint(1.0F).subtract(m.position());
		// The small tolerances absorb floating-point rounding in the trunk geometry.
		helper.assertTrue(Math.abs(low.z - 10.8) < 1.0E-4 && Math.abs(low.y) < 1.0E-4,
				"the trunk tip starts 10.8 ahead on the ground: " + low);
		helper.assertTrue(Math.abs(high.z - 12.6) < 1.0E-4 && Math.abs(high.y - 10.1) < 1.0E-4,
				"and lifts to 12.6 ahead, 10.1 up: " + high);
		// The radius is 2 plus the ticks since impact, so 5 gives 7, and it is capped at
		// STOMP_RING_MAX, so 40 gives 12, not 42.
		helper.assertValueEqual(m.ringRadius(-1), 0.0, "no ring before the impact");
		helper.assertValueEqual(m.ringRadius(0), 2.0, "the ring starts at 2");
		helper.assertValueEqual(m.ringRadius(5), 7.0, "and grows a block a tick");
		helper.assertValueEqual(m.ringRadius(40), GreatMammoth.STOMP_RING_MAX, "up to 12");

		// The wing hit spares anything hurt by a mob in the last two ticks, so the dummies settle
		// first.
		TickGate.when(helper, m, ahead, left, right).at(0, () -> {
			// Only ahead lies in the arc; left and right stand 4 blocks to either side of the
			// boss.
			helper.assertValueEqual(m.sweepHit(level), 1, "the sweep strikes only what is in its arc");
			helper.assertValueEqual(ahead.getMaxHealth() - ahead.getHealth(), GreatMammoth.HEAD_HIT_DAMAGE,
					"a head hit, the dragon's 10");
			helper.assertValueEqual(left.getHealth(), left.getMaxHealth(), "nothing beside it");

			// The push points away from the given centre: left stands at x 0.5 against 4.5, so it
			// must move towards -x; right, at 8.5, towards +x.
			m.wingHit(level, left, m.getX(), m.getZ());
			helper.assertValueEqual(left.getMaxHealth() - left.getHealth(), GreatMammoth.WING_HIT_DAMAGE,
					"a wing hit, the dragon's 5");
			helper.assertTrue(left.getDeltaMovement().x < 0.0, "thrown away from it: " + left.getDeltaMovement());

			// braced, its wing hits only push
			m.startPhase("BRACE");
			m.wingHit(level, right, m.getX(), m.getZ());
			helper.assertValueEqual(right.getHealth(), right.getMaxHealth(), "no wing damage while it sits");
			helper.assertTrue(right.getDeltaMovement().x > 0.0, "but still a push: " + right.getDeltaMovement());
			WildsTestKit.clear(helper);
			helper.succeed();
		});
	}

	// === ITS PHASES ============================================================================

	private static void phases(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		GreatMammoth m = mammoth(helper, 4.5, 1.0, 4.5);
		// 32 blocks around the boss, the range in which guards are counted and later removed.
		AABB near = m.getBoundingBox().inflate(32.0);

		TickGate gate = TickGate.when(helper, m).at(0, () -> {
			helper.assertFalse(m.bossEvent().isVisible(), "no bar while it sleeps");
			m.wakeUp();
			helper.assertTrue(m.getPhase() == GreatMammothPhase.WAKING, "waking");
		});
		gate.at(5, () -> helper.assertTrue(m.bossEvent().isVisible(), "the bar shows once it is up"));
		// the waking rise is 90 ticks long
		gate.at(95, () -> {
			helper.assertTrue(m.getPhase() == GreatMammothPhase.ROAM, "awake and roaming: " + m.getPhase());
			helper.assertValueEqual(m.bossEvent().getProgress(), 1.0F, "the bar is full");
			m.setEnragedNow(true);
			helper.assertTrue(m.isEnraged(), "enraged");
			helper.assertValueEqual(m.tellScale(), GreatMammoth.ENRAGED_TELL, "its tells run 25 % faster");
			m.startPhase("TRUMPET");
		});
		// the guards are called 20 ticks into the trumpet
		gate.at(120, () -> {
			// With guards turned off in the config, this tick asserts nothing.
			if (GreatMammothConfig.guardsEnabled()) {
				// Only wild adults count, so tamed or baby mammoths in range are left out.
				List<Mammoth> guards = level.getEntitiesOfClass(Mammoth.class, near,
						e -> !e.isTamed() && !e.isBaby());
				helper.assertTrue(guards.size() >= GreatMammoth.GUARDS,
						"the trumpet calls up to three wild guards: " + guards.size());
			}
		});
		gate.at(160, () -> {
			// The trumpet started at tick 95, so by 160 it has had 65 ticks.
			helper.assertTrue(m.getPhase() == GreatMammothPhase.ROAM, "the trumpet ends: " + m.getPhase());
			m.sleepNow();
			helper.assertTrue(m.getPhase() == GreatMammothPhase.SLEEPING, "back to sleep");
		});
		// Two ticks after sleepNow, giving the bar time to hide.
		gate.at(162, () -> {
			helper.assertFalse(m.bossEvent().isVisible(), "and the bar is gone");
			// Every mammoth in the box is discarded, guards included.
			level.getEntitiesOfClass(Mammoth.class, near).forEach(Mammoth::discard);
			WildsTestKit.clear(helper);
			helper.succeed();
		});
	}

	// === THE SALT LICK IS THE END CRYSTAL ====================================================

	private static void saltLick(GameTestHelper helper) {
		GreatMammoth m = mammoth(helper, 4.5, 1.0, 3.5);
		BlockPos lick = new BlockPos(4, 1, 8);
		helper.setBlock(lick, ModBosses.SALT_LICK.get());
		// A one-element array, because the tick lambdas cannot assign a local variable but can
		// write into an array it holds.
		float[] start = new float[1];

		TickGate gate = TickGate.when(helper, m).at(0, () -> {
			// Set below the 200 cap, or the heal would be clipped and the difference would come
			// out short.
			m.setHealth(150.0F);
			start[0] = m.getHealth();
			m.startLicking(helper.absolutePos(lick));
			helper.assertTrue(m.getPhase() == GreatMammothPhase.LICK, "licking");
			// absolutePos turns test coordinates into the world position the boss stores.
			helper.assertValueEqual(m.lickTarget(), helper.absolutePos(lick), "at the lick it was given");
		});
		// 40 ticks hold exactly four multiples of ten
		gate.at(40, () -> {
			helper.assertValueEqual(m.getHealth() - start[0], 4.0F * GreatMammoth.HEAL_AMOUNT,
					"it heals 1 every 10 ticks, as the dragon at a crystal");
			// the player breaks the lick out from under it
			helper.setBlock(lick, Blocks.AIR);
			start[0] = m.getHealth();
		});
		// Three ticks after the lick is broken leave room for the break to take effect.
		gate.at(43, () -> {
			helper.assertValueEqual(start[0] - m.getHealth(), GreatMammoth.BROKEN_LICK_DAMAGE,
					"a broken lick hurts it 10, as a broken crystal does the dragon");
			helper.assertTrue(m.getPhase() == GreatMammothPhase.ROAM, "and it stops licking: " + m.getPhase());
			WildsTestKit.clear(helper);
			helper.succeed();
		});
	}

	// === IT CRUSHES ITS OWN TAG, NEVER WHAT THE DRAGON CAN'T BREAK ===========================

	private static void crush(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		GreatMammoth m = mammoth(helper, 4.5, 1.0, 3.5);
		m.setNoAi(true);
		Block crushable = null;
		// The first member of the tag that is not air, not dragon-immune and has no block entity
		// is used; an empty tag, or one naming nothing that fits, fails the test below.
		for (Holder<Block> block : BuiltInRegistries.BLOCK.getTagOrEmpty(ModBosses.CRUSHES)) {
			BlockState state = block.value().defaultBlockState();
			if (!state.isAir() && !state.is(BlockTags.DRAGON_IMMUNE) && !state.hasBlockEntity()) {
				crushable = block.value();
				break;
			}
		}
		if (crushable == null) {
			throw helper.assertionException("the great_mammoth_crushes tag names nothing it may crush");
		}
		BlockPos a = new BlockPos(1, 1, 8);
		BlockPos b = new BlockPos(2, 1, 8);
		BlockPos immune = new BlockPos(3, 1, 8);
		helper.setBlock(a, crushable);
		helper.setBlock(b, crushable);
		helper.setBlock(immune, Blocks.OBSIDIAN);
		// The box runs from the lower corner of a to halfway into the obsidian, x 1 to 3.5 in test
		// coordinates, so the obsidian lies inside it and must be spared by the crush itself, not
		// by the box's edge.
		AABB box = new AABB(Vec3.atLowerCornerOf(helper.absolutePos(a)),
				Vec3.atLowerCornerOf(helper.absolutePos(immune)).add(0.5, 0.5, 0.5));

		GameRules rules = level.getGameRules();
		// The gamerule is the level's, so it is put back in finally even if an assertion fails.
		boolean before = rules.get(GameRules.MOB_GRIEFING);
		try {
			rules.set(GameRules.MOB_GRIEFING, false, level.getServer());
			// With mobGriefing off the call breaks nothing and returns 0.
			helper.assertValueEqual(m.crushBlocksIn(level, box), 0, "nothing breaks with mobGriefing off");
			helper.assertBlockPresent(crushable, a);

			rules.set(GameRules.MOB_GRIEFING, true, level.getServer());
			// The 2 counts a and b; the obsidian inside the box is dragon-immune and stays.
			helper.assertValueEqual(m.crushBlocksIn(level, box), 2, "with it on, it crushes what its tag names");
		} finally {
			rules.set(GameRules.MOB_GRIEFING, before, level.getServer());
		}
		// Checked after the gamerule is restored, since the blocks are already gone by then.
		helper.assertBlockNotPresent(crushable, a);
		helper.assertBlockNotPresent(crushable, b);
		helper.assertBlockPresent(Blocks.OBSIDIAN, immune);
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	// === THE LAIR ==============================================================================

	private static void lair(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		BlockPos centre = helper.absolutePos(new BlockPos(4, 1, 4));
		// A fixed seed, so the lick positions repeat and can be checked.
		long seed = 20260101L;
		int r = GreatMammothLair.SHOWCASE_RADIUS;

		helper.assertValueEqual(GreatMammothLair.bowl(0.0, r), 2, "the bowl is two deep at its centre");
		helper.assertValueEqual(GreatMammothLair.bowl(r, r), 0, "and flush at its rim");
		List<BlockPos> licks = GreatMammothLair.licksOf(centre, r, seed);
		helper.assertValueEqual(GreatMammothLair.licksOf(centre, r, seed), licks, "the same seed lays the same licks");
		// three pillars below the world radius, two licks each
		helper.assertValueEqual(licks.size(), 6, "two licks on each of three pillars");

		GreatMammoth boss = GreatMammothLair.buildArena(level, centre, seed);
		helper.assertTrue(boss != null, "the arena brings its boss");
		// The home is the bowl's floor, the centre lowered by the bowl's depth there, 2 blocks.
		helper.assertValueEqual(boss.home(), centre.below(GreatMammothLair.bowl(0.0, r)),
				"at home on the bowl's floor");
		for (BlockPos lick : licks) {
			helper.assertTrue(level.getBlockState(lick).is(ModBosses.SALT_LICK.get()), "a salt lick at " + lick);
		}
		helper.assertTrue(boss.getPhase() == GreatMammothPhase.SLEEPING, "asleep in its lair");
		boss.discard();
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	// === THE KILL: THE DRAGON'S EXPERIENCE, AND THE TUSK FOR ITS EGG ==========================

	private static void kills(GameTestHelper helper) {
		ServerLevel level = helper.getLevel();
		GreatMammothKills record = GreatMammothKills.get(level.getServer());
		// The kill record belongs to the server, not to the test, so it is reset first; otherwise
		// a kill from an earlier run would make the first mammoth here a later kill.
		record.resetForTest();
		GreatMammoth first = mammoth(helper, 4.5, 1.0, 4.5);
		first.setNoAi(true);
		first.kill(level);
		GreatMammoth[] second = new GreatMammoth[1];
		// Polled every tick, since the first death sequence takes many ticks to remove the body.
		helper.onEachTick(() -> {
			// The second dies only once the first is gone, so it reads the kill the first recorded.
			if (second[0] == null && first.isRemoved()) {
				second[0] = mammoth(helper, 4.5, 1.0, 4.5);
				second[0].setNoAi(true);
				second[0].kill(level);
			}
		});
		// Retried each tick until every assertion holds or the test runs out of time.
		helper.succeedWhen(() -> {
			helper.assertTrue(second[0] != null && second[0].isRemoved(), "both death sequences have run");
			// 10 splatters of 8 % (death ticks 155 to 200) and a 20 % tail: 10 x 960 + 2400, and
			// 10 x 40 + 100
			helper.assertValueEqual(first.xpAwarded(), GreatMammoth.XP_FIRST_KILL, "the first kill pays the dragon's 12000");
			helper.assertValueEqual(second[0].xpAwarded(), GreatMammoth.XP_AFTER, "a later kill its 500");
			helper.assertTrue(record.previouslyKilled(), "the kill is recorded");
			helper.assertValueEqual(record.kills(), 2, "twice");
			// The first body's last position; the second was spawned at the same spot.
			BlockPos at = first.blockPosition();
			int tusks = 0;
			// Both corners are inclusive, so the box is 29 by 15 by 29.
			for (BlockPos p : BlockPos.betweenClosed(at.offset(-14, -2, -14), at.offset(14, 12, 14))) {
				if (level.getBlockState(p).is(ModBosses.GREAT_TUSK.get())) {
					tusks++;
				}
			}
			helper.assertValueEqual(tusks, 1, "only the first kill leaves a Great Tusk");
			WildsTestKit.clear(helper);
		});
	}

	private GreatMammothGameTests() {}
}
