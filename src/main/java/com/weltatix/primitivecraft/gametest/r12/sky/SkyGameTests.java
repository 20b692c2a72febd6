package com.weltatix.primitivecraft.gametest.r12.sky;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12.sky.ModR12Sky;
import com.weltatix.primitivecraft.entity.r12.sky.SkyFlock;
import com.weltatix.primitivecraft.entity.r12.sky.SkyLife;
import com.weltatix.primitivecraft.entity.r12.sky.SkySpecies;
import com.weltatix.primitivecraft.gametest.PrimitiveGameTests;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * r12/sky behaves: the data file covers every surface biome, a hit costs one
 * bird and a volley takes one bird, walking close scatters, the spawner tops up
 * without blowing its cap, forty flocks tick within budget, every species is
 * wired up (category, types, loot, egg, fall immunity), flock sizes are mostly
 * small and capped, and murmurations are rare and one per area.
 *
 * Behavioural tests spawn a single flock and sit on it (setNoAi or setHome).
 */
public final class SkyGameTests {

	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r12_sky");

	private static final TagKey<Biome> ALL_SURFACE = TagKey.create(Registries.BIOME,
		PrimitiveCraft.id("sky/all_surface"));

	public static void bootstrap() {
		TESTS.add("sky_data_file_loads_and_covers_every_surface_biome", 40, 0, SkyGameTests::data);
		TESTS.add("sky_flock_loses_one_bird_per_hit", 100, 0, SkyGameTests::hits);
		TESTS.add("sky_swarm_scatters_when_a_player_comes_near", 100, 0, SkyGameTests::scatter);
		TESTS.add("sky_spawner_tops_up_and_holds_its_cap", 40, 24, SkyGameTests::spawner);
		TESTS.add("sky_forty_flocks_stay_in_the_tick_budget", 200, 24, SkyGameTests::budget);
		TESTS.add("sky_species_are_registered_tagged_and_looted", 40, 0, SkyGameTests::registry);
		TESTS.add("sky_flock_sizes_are_mostly_small_and_capped", 40, 0, SkyGameTests::sizes);
		TESTS.add("sky_murmurations_are_rare_and_one_per_area", 40, 24, SkyGameTests::murmurations);

		// These run in their own environment on the arena template (see registerTests)
		open("sky_ravens_land_perch_and_take_off", 300, SkyGameTests::perching);
		open("sky_fieldfares_fly_and_perch_under_the_canopy", 300, SkyGameTests::understory);
		open("sky_a_mixed_flock_keeps_together", 120, SkyGameTests::mixed);
	}

	private record OpenTest(String name, int maxTicks, ResourceKey<Consumer<GameTestHelper>> function) {}

	private static final List<OpenTest> OPEN = new ArrayList<>();

	/**
	 * The function is registered under the test's own name so the test and its function share one
	 * id.
	 */
	private static void open(String name, int maxTicks, Consumer<GameTestHelper> function) {
		OPEN.add(new OpenTest(name, maxTicks,
			PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey()));
	}

	public static void registerTests(RegisterGameTestsEvent event) {
		TESTS.register(event);
		var environment = event.registerEnvironment(
			PrimitiveCraft.id("r12_sky_open"));
		// These tests get the r12_sky_open environment and the shared arena template with a 1x1
		// layout instead of going through the kit.
		for (var t : OPEN) {
			event.registerTest(PrimitiveCraft.id(t.name()),
				new FunctionGameTestInstance(t.function(),
					new TestData<>(environment, PrimitiveCraft.id("arena"), t.maxTicks(),
						0, true, Rotation.NONE, false, 1, 1, true, 0)));
		}
	}

	/** The biome JSON loaded, names real rows, and every surface biome gets sky life by day. */
	private static void data(GameTestHelper helper) {
		var entries = SkyLife.entries();
		helper.assertTrue(!entries.isEmpty(),
			"surface_life/sky.json loaded (" + SkyLife.loadError() + ")");
		var inData = SkyLife.speciesInData();
		for (var s : SkySpecies.values()) {
			helper.assertTrue(inData.contains(s.id), s.id + " has an entry in sky.json");
		}
		for (var e : entries) {
			helper.assertValueEqual(e.tier(), "sky", e.entity() + " is sky tier");
			helper.assertTrue(e.species() != null, e.entity() + " is one of our flocks");
			helper.assertTrue(e.tag() != null || e.biome() != null,
				e.entity() + " names biomes");
		}

		var biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
		// A missing tag is raised as a test assertion rather than a bare exception, so the report
		// names it.
		var surface = biomes.get(ALL_SURFACE).orElseThrow(() ->
			helper.assertionException("#primitivecraft:sky/all_surface missing"));
		// 59 is a lower bound, so extra surface biomes added to the tag still pass.
		helper.assertTrue(surface.size() >= 59,
			"every surface biome (59) is in #sky/all_surface, got " + surface.size());
		for (var biome : surface) {
			// Time 1 is taken as daytime for atTime; the second check asks for birds, since
			// insect-only coverage would not be enough.
			boolean day = entries.stream().anyMatch(e ->
				e.atTime(1) && e.inBiome(biome));
			helper.assertTrue(day, biome.getRegisteredName() + " has daylight sky life");
			boolean birds = entries.stream().anyMatch(e ->
				e.atTime(1) && e.inBiome(biome)
					&& e.species() != null && !e.species().insect);
			helper.assertTrue(birds, biome.getRegisteredName() + " has daylight birds");
		}
		helper.succeed();
	}

	/** Three hits: the flock loses a bird apiece, scatters, feathers and meat on each. */
	private static void hits(GameTestHelper helper) {
		var level = helper.getLevel();
		SkyFlock geese = helper.spawn(ModR12Sky.type(SkySpecies.GREYLAG_GEESE),
			new Vec3(4.5, 3.0, 4.5));
		geese.setNoAi(true);
		geese.setBirds(3);
		var hunter = helper.makeMockPlayer(GameType.SURVIVAL);

		helper.assertTrue(geese.hurtServer(
				level, level.damageSources().playerAttack(hunter), 4.0f), "a hit lands");
		helper.assertValueEqual(geese.getBirds(), 2, "one goose down");
		helper.assertTrue(geese.isScattering(), "the skein scatters");
		// One volley takes one bird: an immediate second hit does not land
		helper.assertFalse(geese.hurtServer(
				level, level.damageSources().playerAttack(hunter), 4.0f),
			"one volley takes one bird");

		helper.runAfterDelay(5, () -> {
			helper.assertTrue(geese.hurtServer(
				level, level.damageSources().playerAttack(hunter), 4.0f), "the second hit lands");
			helper.assertValueEqual(geese.getBirds(), 1, "two geese down");
			helper.runAfterDelay(5, () -> {
				// The third hit takes the flock from one bird to none, so its result is not
				// asserted; succeedWhen waits for removal and the drops.
				geese.hurtServer(level, level.damageSources().playerAttack(hunter), 4.0f);
				helper.succeedWhen(() -> {
					helper.assertTrue(geese.isRemoved() || geese.isDeadOrDying(),
						"the last goose ends the flock");
					int feathers = 0;
					int meat = 0;
					for (var item : level.getEntitiesOfClass(ItemEntity.class,
							helper.getBoundsWithPadding().inflate(4.0))) {
						if (item.getItem().is(Items.FEATHER)) {
							feathers += item.getItem().getCount();
						}
						if (item.getItem().is(ModR12Sky.RAW_WILDFOWL.get())) {
							meat += item.getItem().getCount();
						}
					}
					// Three geese were lost in all, so at least three feathers and three raw
					// wildfowl are expected; the search box is padded by 4 blocks to catch items
					// that bounce or scatter.
					helper.assertTrue(feathers >= 3,
						"each goose drops a feather or two, got " + feathers);
					helper.assertTrue(meat >= 3,
						"each goose drops raw wildfowl, got " + meat);
					WildsTestKit.clear(helper);
				});
			});
		});
	}

	/** Standing in the column spooks the swarm; far off or sneaking does not. */
	private static void scatter(GameTestHelper helper) {
		SkyFlock midges = helper.spawn(ModR12Sky.type(SkySpecies.CHIRONOMID_MIDGES),
			new Vec3(4.5, 1.0, 4.5));
		// A home pinned at the spawn point keeps the swarm from drifting off before the spook
		// checks.
		midges.setHome(midges.position());
		helper.assertFalse(midges.isScattering(), "a calm column");

		var centre = new Vec3(midges.getX(), midges.getY(0.5), midges.getZ());
		var near = helper.makeMockPlayer(GameType.SURVIVAL);
		// The near player is 0.8 blocks off in z, the far one 6, and the sneaking one 1.5, which
		// passes only because sneaking halves the spook distance.
		near.snapTo(centre.x, centre.y - 1.0, centre.z + 0.8);
		var far = helper.makeMockPlayer(GameType.SURVIVAL);
		far.snapTo(centre.x, centre.y - 1.0, centre.z + 6.0);
		var sneaking = helper.makeMockPlayer(GameType.SURVIVAL);
		sneaking.snapTo(centre.x, centre.y - 0.5, centre.z + 1.5);
		sneaking.setShiftKeyDown(true);

		helper.assertTrue(midges.spookedBy(near), "a player walking into the column spooks it");
		helper.assertFalse(midges.spookedBy(far), "a player 6 blocks off does not");
		helper.assertFalse(midges.spookedBy(sneaking), "a sneaking player gets twice as close");

		// The swarm needs some ticks to move off, so wait for it
		double before = midges.position().distanceTo(near.position());
		midges.scatter(near.position());
		helper.assertTrue(midges.isScattering(), "it scatters");
		// Passes once the swarm is more than one block farther from the player than it started.
		WildsTestKit.passWhen(helper, () -> helper.assertTrue(
			midges.position().distanceTo(near.position()) > before + 1.0,
			"the swarm moves off from the player: "
				+ midges.position().distanceTo(near.position()) + " vs " + before));
	}

	/** The spawner lands flocks at their height with a flock's worth of birds, and holds the cap. */
	private static void spawner(GameTestHelper helper) {
		var level = helper.getLevel();
		var random = RandomSource.create(20261102L);
		var centre = helper.absoluteVec(new Vec3(4.5, 1.0, 4.5));
		int target = 4;

		// 16 attempts at a cap of 4
		List<SkyFlock> made = new ArrayList<>();
		for (int i = 0; i < 16; i++) {
			// 16 calls against a target of 4 try to overfill the area, so the cap is actually
			// exercised.
			var flock = SkyLife.topUp(level, centre, random, target, 20.0, 8, 16);
			if (flock != null) {
				made.add(flock);
			}
		}

		int near = SkyLife.flocksNear(level, centre, 20.0).size();
		PrimitiveCraft.LOGGER.info("[sky test] spawner: made {} ({}), {} within 20", made.size(),
			made.stream().map(f -> f.species.id).toList(), near);
		helper.assertTrue(!made.isEmpty(), "the spawner finds a flock for this biome and hour");
		// Count the flocks made here, not those of other tests nearby
		long ours = made.stream().distinct()
			.filter(f -> f.position().distanceTo(centre) <= 20.0).count();
		helper.assertTrue(ours <= target,
			"the cap holds: " + ours + " <= " + target + " (" + near + " of any test nearby)");
		for (var f : made) {
			double ground = SkyFlock.groundAt(level, f.getX(), f.getZ());
			// Height of the box's middle above the ground: feet plus half the species box height,
			// less the ground height at that column.
			double above = f.getY() + f.species.boxHeight * 0.5 - ground;
			// A resting flock only has to be 5 above the ground, a flying one near its band
			double least = f.isResting() ? 5.0 : f.species.altMin - 1.0;
			helper.assertTrue(above >= least,
				f.species.id + " flies at its height: " + above + " above the ground");
			helper.assertTrue(f.getBirds() >= f.species.minBirds
					&& f.getBirds() <= f.species.maxBirds,
				f.species.id + " has a flock's worth of birds");
		}

		made.forEach(Entity::discard);
		helper.succeed();
	}

	/** Forty flocks of every species stay within the per-tick budget. */
	private static void budget(GameTestHelper helper) {
		List<SkyFlock> flocks = new ArrayList<>();
		var all = SkySpecies.values();
		for (int i = 0; i < 40; i++) {
			var s = all[i % all.length];
			flocks.add(helper.spawn(ModR12Sky.type(s),
				new Vec3(1.5 + (i % 7), 2.0, 1.5 + (i / 7 % 7)), EntitySpawnReason.SPAWN_ITEM_USE));
		}
		long[] start = new long[2];
		// Let the swarms settle into their tasks, then time those ticks alone
		helper.runAfterDelay(20, () -> {
			start[0] = SkyFlock.statNanos;
			start[1] = SkyFlock.statTicks;
		});
		helper.runAfterDelay(120, () -> {
			long ticks = SkyFlock.statTicks - start[1];
			// Nanoseconds to microseconds, averaged per flock tick; zero ticks gives 0 rather than
			// a division by zero, and the assertion below then fails on the tick count.
			double us = ticks == 0 ? 0.0 : (SkyFlock.statNanos - start[0]) / 1000.0 / ticks;
			PrimitiveCraft.LOGGER.info("[sky test] tick budget: {} flock ticks,"
					+ " {} us per flock tick (40 flocks: {} ms a server tick)",
				ticks, String.format(Locale.ROOT, "%.2f", us),
				String.format(Locale.ROOT, "%.3f", us * 40 / 1000.0));
			// Over the 100 ticks measured, 40 flocks should tick about 4000 times; 1200 allows for
			// flocks that are removed or skip ticks.
			helper.assertTrue(ticks >= 40 * 30, "the flocks ticked: " + ticks);
			helper.assertTrue(us < 150, "a flock tick costs " + us + " us (budget 150)");
			flocks.forEach(Entity::discard);
			helper.succeed();
		});
	}

	/** Every species registered, tagged, with a spawn egg, and looted. */
	private static void registry(GameTestHelper helper) {
		var level = helper.getLevel();
		for (var s : SkySpecies.values()) {
			var type = ModR12Sky.type(s);
			helper.assertValueEqual(type.getCategory(), MobCategory.MISC,
				s.id + " is outside the vanilla mob caps");
			helper.assertValueEqual(SkySpecies.of(type), s, s.id + " maps back to its species");
			helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.FALL_DAMAGE_IMMUNE),
				s.id + " takes no fall damage");
			helper.assertTrue(type.builtInRegistryHolder()
					.is(TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("sky_flocks"))),
				s.id + " in #sky_flocks");
			helper.assertTrue(ModR12Sky.EGGS.get(s).isBound(), s.id + " has a spawn egg");
			helper.assertTrue(type.getDefaultLootTable().isPresent(), s.id + " has a loot table key");
			var loot = level.getServer().reloadableRegistries()
				.getLootTable(type.getDefaultLootTable().get());
			helper.assertTrue(loot != LootTable.EMPTY, s.id + " loot table exists");
			helper.assertTrue(s.minBirds >= 1 && s.minBirds <= s.maxBirds,
				s.id + " counts");
		}
		helper.succeed();
	}

	/** Flock sizes lean small and stay capped; murmuration sizes stay in their range. */
	private static void sizes(GameTestHelper helper) {
		var random = RandomSource.create(13L);
		for (var s : SkySpecies.values()) {
			int sum = 0;
			int low = 0;
			int tries = 400;
			for (int i = 0; i < tries; i++) {
				int n = SkyFlock.drawBirds(s, random);
				helper.assertTrue(n >= 1 && n <= s.maxBirds,
					s.id + " size " + n + " within " + s.minBirds + "-" + s.maxBirds);
				// Bird flocks are capped at 20; insects may use their whole range
				if (!s.insect) {
					helper.assertTrue(n <= 20,
						s.id + ": no bird flock above maxFlockSize 20, got " + n);
				}
				sum += n;
				// Lowest third of the range; for example 2 to 11 gives a cut at 2 + 9 / 3 = 5.
				if (n <= s.minBirds + (s.maxBirds - s.minBirds) / 3) {
					low++;
				}
			}
			// Small flocks dominate: the mean sits below the range's midpoint,
			// which a flat draw would straddle, and many land in the lowest third
			double mean = (double) sum / tries;
			// Ranges narrower than 3 have no useful lowest third or skew to check, so only the
			// bounds apply to them.
			if (s.maxBirds - s.minBirds >= 3) {
				helper.assertTrue(mean < (s.minBirds + s.maxBirds) / 2.0,
					s.id + ": most flocks are small (mean " + mean + ")");
				helper.assertTrue(low >= tries * 0.4,
					s.id + ": at least 40% in the lowest third, got " + low);
			}
		}

		for (int i = 0; i < 100; i++) {
			int n = SkyFlock.drawMurmuration(random);
			helper.assertTrue(n >= 40 && n <= 72,
				"murmuration size " + n + " within the config range 40-72");
		}
		helper.succeed();
	}

	/**
	 * Murmurations: with the conditions met, about one starling flock in five
	 * becomes a murmuration; never two within 256 blocks.
	 */
	private static void murmurations(GameTestHelper helper) {
		var level = helper.getLevel();
		var at = helper.absoluteVec(new Vec3(4.5, 3.0, 4.5));
		var random = RandomSource.create(1301L);
		// The override is a static shared by every test in the server, so the finally always
		// resets it to null even if an assertion throws midway.
		try {
			// Conditions forced off: nothing rolls
			SkyFlock.murmurConditionsOverride = false;
			for (int i = 0; i < 200; i++) {
				helper.assertFalse(SkyFlock.murmurationHere(level, at, random),
					"never outside dusk over open land");
			}
			SkyFlock.murmurConditionsOverride = true;
			int yes = 0;
			for (int i = 0; i < 1000; i++) {
				yes += SkyFlock.murmurationHere(level, at, random) ? 1 : 0;
			}
			// 1000 rolls at about one in five give roughly 200; the bounds 100 to 320 leave wide
			// room for random spread while still catching a flat zero or a near-certain roll.
			helper.assertTrue(yes > 100 && yes < 320,
				"about one starling flock in five at dusk becomes a murmuration, got "
					+ yes + "/1000");

			// One per area: a murmuration up means no other starling flock will roll
			var m = helper.spawn(ModR12Sky.type(SkySpecies.STARLINGS), new Vec3(4.5, 3.0, 4.5));
			m.setNoAi(true);
			m.setMurmuration(true);
			m.setBirds(60);
			helper.assertValueEqual(m.getBirds(), 60, "a murmuration holds up to the 72 mesh slots");
			for (int i = 0; i < 400; i++) {
				// The probe point is 100 blocks off, inside the 256-block exclusion, so the live
				// murmuration must suppress every roll even with conditions forced on.
				helper.assertFalse(
					SkyFlock.murmurationHere(level, at.add(100, 0, 0), random),
					"never a second one within 256 blocks");
			}
		} finally {
			SkyFlock.murmurConditionsOverride = null;
		}
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	/**
	 * Common ravens on a flat floor: they come down on it, and a scare gets them
	 * up again.
	 */
	private static void perching(GameTestHelper helper) {
		SkyFlock ravens = helper.spawn(ModR12Sky.type(SkySpecies.COMMON_RAVENS),
			new Vec3(4.5, 4.0, 4.5));
		ravens.setHome(ravens.position());
		// Altitude 3 over a spawn at 4 sets the flock low enough to land on the arena floor at
		// Y+1.
		ravens.setAltitude(3.0);
		ravens.landNow();

		double floor = helper.absoluteVec(new Vec3(0.0, 1.0, 0.0)).y;
		// Held in an array so the succeedWhen lambda can flip it; once true, later retries skip
		// the landing checks and only check the flock is flying.
		boolean[] tookOff = {false};
		helper.succeedWhen(() -> {
			if (!tookOff[0]) {
				helper.assertTrue(ravens.isPerched(), "the ravens come down on the floor");
				// The floor sits at relative Y+1, so perched feet must land within 0.6 of that
				// height.
				helper.assertTrue(Math.abs(ravens.getY() - floor) < 0.6,
					"perched on the stone: feet at " + ravens.getY()
						+ " vs floor " + floor);
				// Scare them, then fail this check so the next tick sees them in the air
				ravens.scatter(ravens.position().add(3.0, 0.0, 0.0));
				tookOff[0] = true;
				helper.assertFalse(ravens.isPerched(), "a scare puts them up again");
				throw helper.assertionException("took off; check again next tick");
			}
			helper.assertTrue(ravens.getPerchState() == 0, "flying again");
			WildsTestKit.clear(helper);
		});
	}

	/**
	 * Fieldfares: they fly under the canopy and perch on the forest floor, not in
	 * the treetops.
	 */
	private static void understory(GameTestHelper helper) {
		// A platform of persistent leaves at Y+5 over the whole volume
		for (int x = 0; x < 9; x++) {
			for (int z = 0; z < 9; z++) {
				helper.setBlock(new net.minecraft.core.BlockPos(x, 5, z),
					net.minecraft.world.level.block.Blocks.OAK_LEAVES.defaultBlockState()
						.setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT,
							true));
			}
		}
		SkyFlock fieldfares = helper.spawn(ModR12Sky.type(SkySpecies.FIELDFARES),
			new Vec3(4.5, 2.0, 4.5), EntitySpawnReason.SPAWN_ITEM_USE);
		double canopy = helper.absoluteVec(new Vec3(0.0, 5.0, 0.0)).y;
		double floor = helper.absoluteVec(new Vec3(0.0, 1.0, 0.0)).y;

		// Checked straight after spawn: the box's middle must be under the leaf layer at Y+5.
		helper.assertTrue(fieldfares.getY() + fieldfares.getBbHeight() * 0.5 < canopy,
			"fieldfares fly under the canopy, not over the treetops: "
				+ fieldfares.getY() + " vs leaves at " + canopy);

		fieldfares.setHome(fieldfares.position());
		fieldfares.landNow();
		helper.succeedWhen(() -> {
			helper.assertTrue(fieldfares.isPerched(), "they come down on the forest floor");
			// On the stone, under the leaf platform: not in it
			helper.assertTrue(Math.abs(fieldfares.getY() - floor) < 0.6,
				"on the floor under the leaves: " + fieldfares.getY() + " vs " + floor);
			WildsTestKit.clear(helper);
		});
	}

	/**
	 * Mixed flocks: with the companion roll forced, a jackdaw flock brings a few
	 * starlings along, and they keep with the jackdaws.
	 */
	private static void mixed(GameTestHelper helper) {
		// forceCompanion is static and read during spawn, so it is set only around the spawn call
		// and cleared in finally to keep it from leaking into other tests.
		SkyFlock.forceCompanion = true;
		SkyFlock jackdaws;
		try {
			jackdaws = helper.spawn(ModR12Sky.type(SkySpecies.WESTERN_JACKDAWS),
				new Vec3(4.5, 3.0, 4.5), EntitySpawnReason.SPAWN_ITEM_USE);
		} finally {
			SkyFlock.forceCompanion = false;
		}
		var lead = jackdaws;
		helper.runAfterDelay(20, () -> {
			// Companions are found by their leader being this jackdaw flock, within 24 blocks of
			// it, after 20 ticks so they have had time to form up.
			var mates = helper.getLevel().getEntitiesOfClass(SkyFlock.class,
				lead.getBoundingBox().inflate(24.0),
				f -> f.getLeader() == lead);
			// On failure every flock within 64 blocks is listed with its leader and position, so
			// the message shows whether companions spawned but lost their lead.
			if (mates.isEmpty()) {
				var seen = new StringBuilder();
				for (var f : helper.getLevel().getEntitiesOfClass(SkyFlock.class,
						lead.getBoundingBox().inflate(64.0))) {
					seen.append(f.species.id).append(f == lead ? "(lead)" : "")
						.append(" leader=").append(f.getLeader() == null ? "-" : f.getLeader().species.id)
						.append(" at ").append(f.blockPosition().toShortString())
						.append("; ");
				}
				helper.fail("a few starlings came along with the jackdaws (lead at "
					+ lead.blockPosition().toShortString() + " alive " + lead.isAlive()
					+ "): " + seen);
			}
			for (var m : mates) {
				helper.assertValueEqual(m.species, SkySpecies.STARLINGS, "jackdaws bring starlings");
				// A companion flock holds 2 to 5 starlings, and one 12 blocks or more from the
				// lead is taken as not following.
				helper.assertTrue(m.getBirds() >= 2 && m.getBirds() <= 5,
					"a companion is a few birds: " + m.getBirds());
				// Following: it is travelling with the lead, not lingering where it spawned
				helper.assertTrue(m.distanceTo(lead) < 12.0,
					"the starlings keep with the jackdaws: " + m.distanceTo(lead));
				m.discard();
			}
			lead.discard();
			helper.succeed();
		});
	}

	private SkyGameTests() {}
}
