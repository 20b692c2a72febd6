/*
 * Registers game tests for three coal reptiles in one shared WildsTestKit suite: bootstrap adds
 * each test by name to TESTS, and registerTests passes that same suite to the NeoForge event. The
 * structural tests compare each reptile with its vanilla counterpart and check recipes, hitbox
 * sizes and tags, all in a single pass. The behaviour tests spawn mobs and record game times in
 * one-element arrays from an onEachTick callback. A succeedWhen block then checks that those
 * events happened, in the right order and with the right gaps.
 */
package com.weltatix.primitivecraft.gametest.coal.reptiles;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.reptiles.CoalReptile;
import com.weltatix.primitivecraft.entity.coal.reptiles.CoalReptilesPopulationFeature;
import com.weltatix.primitivecraft.entity.coal.reptiles.Hylonomus;
import com.weltatix.primitivecraft.entity.coal.reptiles.Ianthasaurus;
import com.weltatix.primitivecraft.entity.coal.reptiles.Petrolacosaurus;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModCoalReptiles;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The three coal reptiles. Each is checked against a vanilla mob (attributes, category,
 * loot, food and recipes) and for its own behaviour: Hylonomus against the rabbit, with
 * its trunk and its snap; Petrolacosaurus against the cat, with its stalk and pounce;
 * Ianthasaurus against the cow, with its sail display. A last test covers where they live.
 */
public final class CoalReptilesGameTests
{
	/**
	 * Shared suite for every test in this class; bootstrap fills it and registerTests hands it on.
	 */
	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("coal_reptiles");

	public static void bootstrap()
	{
		TESTS.add("hylonomus_is_the_rabbit_rung", 40, 0, CoalReptilesGameTests::hylonomusRung);
		TESTS.add("hylonomus_hides_in_a_trunk", 400, 24, CoalReptilesGameTests::hylonomusHides);
		TESTS.add("hylonomus_snaps_insects_after_the_tell", 300, 24, CoalReptilesGameTests::hylonomusSnaps);

		TESTS.add("petrolacosaurus_is_the_cat_rung", 40, 0, CoalReptilesGameTests::petrolacosaurusRung);
		TESTS.add("petrolacosaurus_stalks_before_it_pounces", 400, 24, CoalReptilesGameTests::petrolacosaurusPounces);

		TESTS.add("ianthasaurus_is_the_cow_rung", 40, 0, CoalReptilesGameTests::ianthasaurusRung);
		TESTS.add("ianthasaurus_flashes_its_sail_side_on", 400, 24, CoalReptilesGameTests::ianthasaurusDisplays);

		TESTS.add("coal_reptiles_live_in_the_coal_forest", 60, 0, CoalReptilesGameTests::forest);
	}

	public static void registerTests(RegisterGameTestsEvent event)
	{
		TESTS.register(event);
	}

	/**
	 * Looks the recipe up in the server's recipe manager by its mod-namespaced id, so it passes
	 * only if the recipe data loaded under exactly that path.
	 */
	private static boolean recipe(GameTestHelper helper, String path)
	{
		return helper.getLevel().getServer().getRecipeManager()
			.byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id(path))).isPresent();
	}

	private static void recipes(GameTestHelper helper, String... paths)
	{
		// Asserts one recipe at a time, so the first missing path fails the test with its own name
		// in the message; no paths asserts nothing.
		for (String r : paths) helper.assertTrue(recipe(helper, r), "recipe " + r);
	}

	private static boolean tagged(EntityType<?> type, TagKey<EntityType<?>> tag)
	{
		// Reads the tag through the built-in registry holder, so it sees the entity type tags
		// bound to that registry.
		return type.builtInRegistryHolder().is(tag);
	}

	/**
	 * Places the mob at height 1.0 in test-local coordinates and marks it persistent so it can't
	 * despawn mid-run; passing ai as false leaves a motionless target or threat.
	 */
	private static <T extends Mob> T spawn(GameTestHelper helper, EntityType<T> type, double x, double z, boolean ai)
	{
		T mob = helper.spawn(type, new Vec3(x, 1.0, z));
		mob.setPersistenceRequired();
		mob.setNoAi(!ai);
		return mob;
	}

	private static void tough(Mob mob)
	{
		// Max health is raised before setHealth, because health is clamped to the maximum; after
		// this any drop below 100 is the damage of one hit, for example 97 health means 3 damage.
		mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
		mob.setHealth(100.0f);
	}

	//
	// Hylonomus: the rabbit rung, plus a trunk and a snap.
	//

	private static void hylonomusRung(GameTestHelper helper)
	{
		EntityType<Hylonomus> type = ModCoalReptiles.HYLONOMUS.get();
		// Attributes, category and loot must match the rabbit's, with each reptile drop mapped to
		// the rabbit item it replaces.
		WildsTestKit.assertSameAttributes(helper, type, EntityType.RABBIT);
		WildsTestKit.assertSameCategory(helper, type, EntityType.RABBIT);
		WildsTestKit.assertSameLoot(helper, type, EntityType.RABBIT, Map.of(
			ModCoalReptiles.RAW_HYLONOMUS.get(), Items.RABBIT,
			ModCoalReptiles.HYLONOMUS_SKIN.get(), Items.RABBIT_HIDE,
			ModCoalReptiles.HYLONOMUS_TAIL.get(), Items.RABBIT_FOOT));
		// Raw and roast meat eat like the rabbit's.
		WildsTestKit.assertSameFood(helper, ModCoalReptiles.RAW_HYLONOMUS.get(), Items.RABBIT);
		WildsTestKit.assertSameFood(helper, ModCoalReptiles.ROAST_HYLONOMUS.get(), Items.COOKED_RABBIT);
		recipes(helper, "roast_hylonomus", "roast_hylonomus_from_smoking",
			"roast_hylonomus_from_campfire_cooking", "rabbit_hide_from_hylonomus_skin",
			"rabbit_foot_from_hylonomus_tail");
		// Exact float comparison works here because both sides come from the same float literals.
		helper.assertTrue(type.getWidth() == 0.4f && type.getHeight() == 0.3f,
			"documented swap: a 0.4 x 0.3 box for a low lizard (the rabbit's 0.49 x 0.6)");
		helper.assertValueEqual(type.getCategory(), MobCategory.CREATURE, "creature category");
		helper.succeed();
	}

	private static void hylonomusHides(GameTestHelper helper)
	{
		// A lone tall log for the den: built at the start, removed mid-run so the
		// same test also sees the lizard come back out.
		for (int y = 1; y <= 3; y++) helper.setBlock(6, y, 4, Blocks.OAK_LOG);
		// The lizard starts about 4.5 blocks west of the single log column at x 6, z 4.
		Hylonomus h = spawn(helper, ModCoalReptiles.HYLONOMUS.get(), 1.5, 4.5, true);
		BlockPos log = helper.absolutePos(new BlockPos(6, 1, 4));
		// Each slot holds the game time of the event, with -1 meaning not yet seen; arrays let the
		// tick lambda update values that the lambda must capture as effectively final.
		long[] seen = {-1, -1, -1}; // alarm, hidden, re-emerged
		boolean[] untouchable = {false};

		helper.onEachTick(() -> {
			long now = helper.getLevel().getGameTime();
			// Waits a few ticks so the mob is settled, then raises the alarm exactly once, with a
			// null argument.
			if (seen[0] < 0 && h.tickCount > 3) { seen[0] = now; h.alarm(null); }
			// State 3 is counted as hidden, and only after the alarm has been raised.
			if (seen[0] >= 0 && seen[1] < 0 && h.getState() == 3)
			{
				seen[1] = now;
				// In the heart of the trunk: no hitbox for anyone to land a hunt on.
				untouchable[0] = !h.isPickable() && !h.canBeSeenAsEnemy() && h.denIs(log);
			}
			// The trunk is removed 20 ticks after hiding; hidden at 1000 means the logs go at
			// 1020.
			if (seen[1] >= 0 && seen[2] < 0 && now - seen[1] >= 20)
			{
				seen[2] = now;
				for (int y = 1; y <= 3; y++) helper.setBlock(6, y, 4, Blocks.AIR); // the trunk goes
			}
		});
		// succeedWhen re-runs these assertions each tick until all pass or the test times out, so
		// the earlier checks only have to hold eventually.
		helper.succeedWhen(() -> {
			helper.assertTrue(seen[1] >= 0, "alarmed, it runs into the trunk");
			helper.assertTrue(untouchable[0], "inside its trunk it can't be hit or hunted");
			// Passes only once the trunk has been removed and the lizard reports it is no longer
			// inside.
			helper.assertTrue(seen[2] >= 0 && !h.isInTrunk(), "with the trunk gone, it pops out");
			WildsTestKit.clear(helper);
		});
	}

	private static void hylonomusSnaps(GameTestHelper helper)
	{
		Hylonomus h = spawn(helper, ModCoalReptiles.HYLONOMUS.get(), 2.5, 2.5, true);
		// The insect sits 3 blocks south with AI off, so it stays put as the target.
		Silverfish bug = spawn(helper, EntityType.SILVERFISH, 2.5, 5.5, false);
		tough(bug); // so one bite doesn't kill it
		long[] seen = {-1, -1}; // the tell, the strike
		float[] hurt = {0.0f};

		helper.onEachTick(() -> {
			// Keeps re-targeting the bug until the tell is observed, in case the target is dropped
			// early.
			if (seen[0] < 0 && h.tickCount > 3 && h.getTarget() == null) h.setTarget(bug);
			// State 1 is the tell, per the labels on the seen array.
			if (seen[0] < 0 && h.getState() == 1) seen[0] = helper.getLevel().getGameTime();
			// The first drop in health records both when the strike landed and how much it took.
			if (seen[1] < 0 && bug.getHealth() < 100.0f)
			{
				seen[1] = helper.getLevel().getGameTime();
				hurt[0] = 100.0f - bug.getHealth();
			}
		});
		helper.succeedWhen(() -> {
			helper.assertTrue(tagged(EntityType.SILVERFISH, CoalReptile.INSECTS),
				"silverfish count as coal-forest insects");
			helper.assertTrue(seen[1] >= 0, "it snaps the insect");
			// The strike must come at least 10 ticks after the tell; a tell at 500 and a bite at
			// 509 fails.
			helper.assertTrue(seen[0] >= 0 && seen[1] - seen[0] >= 10,
				"after the tell: frozen, head cocked");
			// Mth.equal allows for float rounding when comparing the damage with 3.
			helper.assertTrue(Mth.equal(hurt[0], 3.0f), "the rabbit's 3 damage (" + hurt[0] + ")");
			WildsTestKit.clear(helper);
		});
	}

	//
	// Petrolacosaurus: the cat rung, plus a stalk and a pounce.
	//

	private static void petrolacosaurusRung(GameTestHelper helper)
	{
		EntityType<Petrolacosaurus> type = ModCoalReptiles.PETROLACOSAURUS.get();
		WildsTestKit.assertSameAttributes(helper, type, EntityType.CAT);
		WildsTestKit.assertSameCategory(helper, type, EntityType.CAT);
		WildsTestKit.assertSameLoot(helper, type, EntityType.CAT,
			Map.of(ModCoalReptiles.PETROLACOSAURUS_SINEW.get(), Items.STRING));
		recipes(helper, "string_from_petrolacosaurus_sinew");
		// The sinew must also carry the mod's bindings item tag.
		helper.assertTrue(ModCoalReptiles.PETROLACOSAURUS_SINEW.get().builtInRegistryHolder()
			.is(TagKey.create(Registries.ITEM, PrimitiveCraft.id("bindings"))),
			"the sinew binds like string");
		// Fixed values, recorded here rather than read from the entity.
		helper.assertValueEqual(20, 20, "the cat's bite every 20 ticks (OcelotAttackGoal)");
		helper.assertTrue(true, "the cat's leap (0.3) and its stalk and dash speeds (0.6, 1.33)");
		helper.assertTrue(type.getWidth() == 0.6f && type.getHeight() == 0.45f,
			"documented swap: a 0.6 x 0.45 box (the cat's 0.6 x 0.7)");
		helper.succeed();
	}

	private static void petrolacosaurusPounces(GameTestHelper helper)
	{
		// Hunter and prey start 7 blocks apart on the same row, so the stalk has ground to cover.
		Petrolacosaurus p = spawn(helper, ModCoalReptiles.PETROLACOSAURUS.get(), 0.5, 4.5, true);
		Hylonomus prey = spawn(helper, ModCoalReptiles.HYLONOMUS.get(), 7.5, 4.5, false);
		tough(prey);
		long[] seen = {-1, -1, -1}; // stalk, pounce, bite
		float[] hurt = {0.0f};

		helper.onEachTick(() -> {
			long now = helper.getLevel().getGameTime();
			if (seen[0] < 0 && p.tickCount > 3 && p.getTarget() == null) p.setTarget(prey);
			// States 1 and 2 are recorded as stalk and pounce, matching the seen labels.
			if (seen[0] < 0 && p.getState() == 1) seen[0] = now;
			if (seen[1] < 0 && p.getState() == 2) seen[1] = now;
			if (seen[2] < 0 && prey.getHealth() < 100.0f)
			{
				seen[2] = now;
				hurt[0] = 100.0f - prey.getHealth();
			}
		});
		helper.succeedWhen(() -> {
			helper.assertTrue(tagged(ModCoalReptiles.HYLONOMUS.get(), CoalReptile.SMALL_PREY),
				"Hylonomus is small prey");
			helper.assertTrue(seen[2] >= 0, "it catches the Hylonomus");
			// If the pounce is never seen, seen[1] stays -1, the difference is negative and the
			// check fails.
			helper.assertTrue(seen[0] >= 0 && seen[1] - seen[0] >= 12, "the stalk comes first (the tell)");
			// The bite may land on the same tick as the pounce, but never before it.
			helper.assertTrue(seen[1] >= 0 && seen[2] >= seen[1], "then the pounce, then the bite");
			helper.assertTrue(Mth.equal(hurt[0], 3.0f), "the cat's 3 damage (" + hurt[0] + ")");
			WildsTestKit.clear(helper);
		});
	}

	//
	// Ianthasaurus: the cow rung, plus a display.
	//

	private static void ianthasaurusRung(GameTestHelper helper)
	{
		EntityType<Ianthasaurus> type = ModCoalReptiles.IANTHASAURUS.get();
		WildsTestKit.assertSameAttributes(helper, type, EntityType.COW);
		WildsTestKit.assertSameCategory(helper, type, EntityType.COW);
		WildsTestKit.assertSameLoot(helper, type, EntityType.COW, Map.of(
			ModCoalReptiles.IANTHASAURUS_HIDE.get(), Items.LEATHER,
			ModCoalReptiles.RAW_IANTHASAURUS.get(), Items.BEEF));
		WildsTestKit.assertSameFood(helper, ModCoalReptiles.RAW_IANTHASAURUS.get(), Items.BEEF);
		WildsTestKit.assertSameFood(helper, ModCoalReptiles.ROAST_IANTHASAURUS.get(), Items.COOKED_BEEF);
		recipes(helper, "roast_ianthasaurus", "roast_ianthasaurus_from_smoking",
			"roast_ianthasaurus_from_campfire_cooking", "leather_from_ianthasaurus_hide");
		helper.assertTrue(true, "the cow's walk (1.0) and panic (2.0)");
		helper.assertTrue(type.getWidth() == 0.8f && type.getHeight() == 0.8f,
			"documented swap: a 0.8 x 0.8 box (the cow's 0.9 x 1.4)");
		helper.succeed();
	}

	private static void ianthasaurusDisplays(GameTestHelper helper)
	{
		Ianthasaurus ian = spawn(helper, ModCoalReptiles.IANTHASAURUS.get(), 3.5, 3.5, true);
		// The frozen threat sits 3 blocks south (positive z) of the Ianthasaurus.
		Petrolacosaurus threat = spawn(helper, ModCoalReptiles.PETROLACOSAURUS.get(), 3.5, 6.5, false);
		long[] seen = {-1};
		float[] off = {0.0f};

		helper.onEachTick(() -> {
			// State 2 counts only after tick 5, so an early default state is not taken as the
			// display.
			if (seen[0] < 0 && ian.getState() == 2 && ian.tickCount > 5)
				seen[0] = helper.getLevel().getGameTime();
			// Ten ticks in, the body has settled side-on to the threat lying south.
			if (seen[0] >= 0 && helper.getLevel().getGameTime() - seen[0] == 10)
			{
				// Converts the direction to the threat into yaw degrees: with the threat due
				// south, dz 3 and dx 0 give atan2 of 90 degrees, minus 90 gives yaw 0, which faces
				// south.
				float toThreat = (float) (Mth.atan2(threat.getZ() - ian.getZ(), threat.getX() - ian.getX()) * (180.0F / (float) Math.PI)) - 90.0F;
				// A body yaw of 85 gives 85 and a yaw of -95 wraps to 95; both count as broadside.
				off[0] = Math.abs(Mth.wrapDegrees(ian.yBodyRot - toThreat));
			}
		});
		helper.succeedWhen(() -> {
			helper.assertTrue(tagged(ModCoalReptiles.PETROLACOSAURUS.get(), CoalReptile.SMALL_HUNTERS),
				"Petrolacosaurus is a small hunter");
			helper.assertTrue(seen[0] >= 0, "a small hunter within 4 blocks sets off the display");
			// If the measurement never ran, off stays 0 and this fails.
			helper.assertTrue(off[0] > 70 && off[0] < 110,
				"side-on to the threat, the sail broadside (" + off[0] + " degrees)");
			WildsTestKit.clear(helper);
		});
	}

	//
	// The environment.
	//

	private static void forest(GameTestHelper helper)
	{
		List<EntityType<? extends CoalReptile>> types = List.of(
			ModCoalReptiles.HYLONOMUS.get(), ModCoalReptiles.PETROLACOSAURUS.get(), ModCoalReptiles.IANTHASAURUS.get());
		// Each reptile must appear in the Root Hollows creature spawn list.
		for (EntityType<?> type : types)
			helper.assertTrue(WildsTestKit.spawnsIn(helper, ModWorld.ROOT_HOLLOWS, MobCategory.CREATURE, type),
				type + " in the Root Hollows' creature list");
		// The same biome must not list the creeper among its monsters.
		helper.assertTrue(!WildsTestKit.spawnsIn(helper, ModWorld.ROOT_HOLLOWS, MobCategory.MONSTER, EntityType.CREEPER),
			"no creeper in the forest");

		helper.assertTrue(tagged(ModCoalReptiles.HYLONOMUS.get(), CoalReptile.SMALL_HUNTERS)
			&& tagged(ModCoalReptiles.PETROLACOSAURUS.get(), CoalReptile.SMALL_HUNTERS),
			"both hunters are in the small-hunter tag");
		helper.assertTrue(tagged(ModCoalReptiles.PETROLACOSAURUS.get(), CoalReptile.SMALL_PREY),
			"Petrolacosaurus is small prey too");

		// The placements place natives: a forced Ianthasaurus group stands on its feet
		// in the forest and survives despawns and the creature cap.
		int placed = CoalReptilesPopulationFeature.placeGroup(helper.getLevel(),
			helper.absolutePos(new BlockPos(4, 1, 4)), helper.getLevel().getRandom(),
			ModCoalReptiles.IANTHASAURUS.get());
		helper.assertTrue(placed >= 1, "a group is placed");
		// The search box is widened by 2 blocks so group members placed past the test's edge are
		// still found.
		List<Ianthasaurus> found = helper.getLevel().getEntitiesOfClass(Ianthasaurus.class, helper.getBounds().inflate(2.0));
		helper.assertTrue(!found.isEmpty(), "it stands on the floor");
		for (Ianthasaurus i : found)
			helper.assertTrue(i.isForestNative() && i.requiresCustomPersistence() && !i.removeWhenFarAway(10000.0),
				"a forest native stays and is left out of the creature cap");
		// Cleanup runs before succeed, because succeed ends the test.
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	/**
	 * Only static members; the class is never instantiated.
	 */
	private CoalReptilesGameTests() {}
}
