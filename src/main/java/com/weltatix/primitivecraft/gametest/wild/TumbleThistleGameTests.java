/*
 * Runs five game tests on the tumble thistle, a rolling plant. They cover its registration, its
 * attribute and size match with the slime, its loot table compared with the slime's, a roll that
 * jams at a fence, and a roll that pricks and throws a pig. The setup helpers build each scene:
 * thistle spawns one kept awake, rolling adds a wind and breaks it off, and pig places an animal
 * with no AI. The loot test compares serialized JSON first and then rolls the real tables. The
 * rolling tests check per tick and record the first contact in arrays that their final checks
 * read.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.entity.plant.TumbleThistle;
import com.weltatix.primitivecraft.registry.wild.TumbleThistleModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class TumbleThistleGameTests {
	/**
	 * One batch, named "wild_tumble_thistle", holds every test this file adds.
	 */
	private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_tumble_thistle");

	/**
	 * Spacing kept around the tests that roll.
	 */
	private static final int ISO = 24;
	/**
	 * In Minecraft a yaw of 270 faces +x, the direction the rolling tests expect the thistle to
	 * travel.
	 */
	private static final float EAST = 270.0f;
	/**
	 * Passed as the last argument of setWind for every rolling thistle.
	 */
	private static final int LONG = 100000;

	public static void bootstrap() {
		TESTS.add("tumble_thistle_smoke", 20, 0, TumbleThistleGameTests::smoke);
		TESTS.add("tumble_thistle_slime_rung", 20, 0, TumbleThistleGameTests::slimeRung);
		TESTS.add("tumble_thistle_slime_loot", 20, 0, TumbleThistleGameTests::slimeLoot);
		// The two rolling tests get ISO spacing and longer limits, since their thistles travel
		// across the structure.
		TESTS.add("tumble_thistle_jams_at_a_fence", 200, ISO, TumbleThistleGameTests::jamsAtFence);
		TESTS.add("tumble_thistle_pricks_and_throws_along_the_roll", 160, ISO, TumbleThistleGameTests::pricks);
	}

	public static void registerTests(RegisterGameTestsEvent event) {
		TESTS.register(event);
	}

	// --- Setup ----------------------------------------------------------------------------

	/** A thistle kept awake, not yet broken off. */
	private static TumbleThistle thistle(final GameTestHelper helper, final double x, final double z) {
		// Spawning from a Vec3 allows half-block coordinates such as 2.5, which put the thistle at
		// a block's centre.
		TumbleThistle t = helper.spawn(TumbleThistleModule.TYPE.get(), new Vec3(x, 1, z));
		t.setForcedAwake(true);
		return t;
	}

	/** Broken off from the start, rolling with the given wind. */
	private static TumbleThistle rolling(final GameTestHelper helper, final double x, final double z, final float yaw, final float strength) {
		TumbleThistle t = thistle(helper, x, z);
		t.setWind(yaw, strength, LONG);
		t.breakOff();
		return t;
	}

	private static Pig pig(final GameTestHelper helper, final double x, final double z) {
		Pig pig = helper.spawn(EntityType.PIG, new Vec3(x, 1, z));
		// With no AI the pig stays put, so any damage or motion it shows comes from the thistle.
		pig.setNoAi(true);
		return pig;
	}

	// --- Tests ----------------------------------------------------------------------------

	private static void smoke(final GameTestHelper helper) {
		final var thistle = WildsTestKit.still(helper, TumbleThistleModule.TYPE.get(), 4, 4);
		helper.assertTrue(thistle.isAlive(), "spawns");
		helper.assertTrue(DefaultAttributes.hasSupplier(TumbleThistleModule.TYPE.get()), "has attributes");
		helper.assertValueEqual(TumbleThistleModule.TYPE.get().getCategory(), TumbleThistle.CATEGORY, "category");
		helper.assertTrue(SpawnEggItem.spawnsEntity(new ItemStack(TumbleThistleModule.SPAWN_EGG.get()), TumbleThistleModule.TYPE.get()),
			"the egg spawns it");
		helper.assertTrue(thistle instanceof RootedPlant, "a rooted plant");
		WildsTestKit.clear(helper);
		helper.succeed();
	}

	/**
	 * Peer with the slime: the same attributes, shape, category and tracking range, and at
	 * every size the same attribute values, health, dimensions, eye height and experience
	 * reward. Unlike the slime, it stays in Peaceful. A full thistle has the medium slime's
	 * health, damage and speed.
	 */
	private static void slimeRung(final GameTestHelper helper) {
		final var type = TumbleThistleModule.TYPE.get();
		WildsTestKit.assertSameAttributes(helper, type, EntityType.SLIME);
		WildsTestKit.assertSameShape(helper, type, EntityType.SLIME);
		helper.assertValueEqual(type.getCategory(), EntityType.SLIME.getCategory(), "the slime's category");
		helper.assertValueEqual(type.clientTrackingRange(), EntityType.SLIME.clientTrackingRange(),
			"the slime's tracking range");
		helper.assertTrue(type.isAllowedInPeaceful(),
			"plants stay (as scenery) in Peaceful, unlike the slime");

		final var level = helper.getLevel();
		// Each size gets its own row, z 4 for size 2 and z 2 for size 1, with the thistle at x 2
		// and the slime at x 6, so the pairs do not overlap.
		for (final int size : new int[]{2, 1}) {
			final var ours = WildsTestKit.still(helper, type, 2, 2 * size);
			// The same true flag goes to both setSize calls, so the health comparison below treats
			// them alike.
			ours.setSize(size, true);
			final Slime slime = WildsTestKit.still(helper, EntityType.SLIME, 6, 2 * size);
			slime.setSize(size, true);
			// Each registered attribute must be present on both or on neither. Base values are
			// compared only when both have it.
			for (final var attribute : BuiltInRegistries.ATTRIBUTE.asHolderIdMap()) {
				final var a = ours.getAttribute(attribute);
				final var b = slime.getAttribute(attribute);
				helper.assertValueEqual(a == null, b == null,
					"size " + size + " has " + attribute.getRegisteredName() + " like the slime");
				if (a == null || b == null) {
					continue;
				}
				helper.assertValueEqual(a.getBaseValue(), b.getBaseValue(),
					"size " + size + " " + attribute.getRegisteredName() + " vs the slime");
			}
			helper.assertValueEqual(ours.getHealth(), slime.getHealth(), "size " + size + " health vs the slime");
			helper.assertValueEqual(ours.getBbWidth(), slime.getBbWidth(), "size " + size + " width vs the slime");
			helper.assertValueEqual(ours.getBbHeight(), slime.getBbHeight(), "size " + size + " height vs the slime");
			helper.assertValueEqual(ours.getEyeHeight(), slime.getEyeHeight(), "size " + size + " eye height vs the slime");
			helper.assertValueEqual(ours.getExperienceReward(level, null), slime.getExperienceReward(level, null),
				"size " + size + " experience vs the slime");
		}

		final var full = WildsTestKit.still(helper, type, 4, 7);
		helper.assertValueEqual(full.getMaxHealth(), 4.0f, "a full thistle has the medium slime's 4 health");
		helper.assertValueEqual(full.rungDamage(), 2.0f, "and its 2 damage");
		// This is the float 0.4 widened to a double, which is how the value reads back from the
		// attribute.
		helper.assertValueEqual(full.getAttributeValue(Attributes.MOVEMENT_SPEED), 0.4000000059604645, "and its speed");

		WildsTestKit.clear(helper);
		helper.succeed();
	}

	/**
	 * The loot rung: the thistle's table reads as the slime's, with only the item and the size
	 * check swapped. A full thistle drops nothing of itself, like a medium slime, and a burr
	 * drops 0–2 dry thistle, like a small slime's slime balls.
	 */
	private static void slimeLoot(final GameTestHelper helper) {
		// Maps the thistle's TINDER item onto the slime ball, so the serialized thistle table can
		// be compared item for item with the slime's.
		final var swap = Map.<Item, Item>of(TumbleThistleModule.TINDER.get(), Items.SLIME_BALL);
		JsonElement mine = WildsTestKit.lootJson(helper, TumbleThistleModule.TYPE.get(), swap);
		JsonElement theirs = WildsTestKit.lootJson(helper, EntityType.SLIME, Map.of());

		// Only the size check may differ: ours reads Size from the entity's data. Swap in
		// theirs, then compare the whole table.
		JsonObject myCheck = mine.getAsJsonObject().getAsJsonArray("pools").get(0)
			.getAsJsonObject().getAsJsonArray("conditions").get(0).getAsJsonObject();
		JsonObject theirCheck = theirs.getAsJsonObject().getAsJsonArray("pools").get(0)
			.getAsJsonObject().getAsJsonArray("conditions").get(0).getAsJsonObject();
		JsonObject predicate = myCheck.getAsJsonObject("predicate");
		// The thistle's predicate must have exactly one key, nbt, whose text mentions Size.
		helper.assertTrue(predicate.size() == 1 && predicate.has("nbt")
			&& predicate.get("nbt").toString().contains("Size"),
			"the size check reads Size from the thistle's data: " + predicate);
		// deepCopy keeps the two trees separate before the structural equals compares the whole
		// tables.
		myCheck.add("predicate", theirCheck.get("predicate").deepCopy());
		helper.assertTrue(mine.equals(theirs),
			"drops should equal the slime's:\n  ours    " + mine + "\n  vanilla " + theirs);

		// And the tables at work: medium drops nothing, burrs the slime's 0–2.
		final ServerLevel level = helper.getLevel();
		// The real tables are looked up by each type's default loot table key. orElseThrow fails
		// if a type has none.
		final LootTable table = level.getServer().reloadableRegistries()
			.getLootTable(TumbleThistleModule.TYPE.get().getDefaultLootTable().orElseThrow());
		final LootTable slimes = level.getServer().reloadableRegistries()
			.getLootTable(EntityType.SLIME.getDefaultLootTable().orElseThrow());
		final var full = WildsTestKit.still(helper, TumbleThistleModule.TYPE.get(), 2, 2);
		final var burr = WildsTestKit.still(helper, TumbleThistleModule.TYPE.get(), 2, 6);
		burr.setSize(1, true);
		final Slime medium = WildsTestKit.still(helper, EntityType.SLIME, 6, 2);
		medium.setSize(2, true);
		final DamageSource source = level.damageSources().generic();
		int most = 0;
		// Sixty rolls check that the full thistle and the medium slime drop nothing, and that a
		// burr drops at most 2. most then confirms that at least one roll dropped something.
		for (int roll = 0; roll < 60; roll++) {
			helper.assertTrue(table.getRandomItems(params(level, full, source)).isEmpty(),
				"a full thistle drops nothing itself (the medium slime)");
			helper.assertTrue(slimes.getRandomItems(params(level, medium, source)).isEmpty(),
				"nor does a medium slime");
			int count = 0;
			for (final var stack : table.getRandomItems(params(level, burr, source))) {
				if (stack.isEmpty()) {
					continue;
				}
				helper.assertTrue(stack.is(TumbleThistleModule.TINDER.get()),
					"a burr drops dry thistle, got " + stack);
				count += stack.getCount();
			}
			helper.assertTrue(count <= 2,
				"0-2 dry thistle, like a small slime's slime balls (got " + count + ")");
			most = Math.max(most, count);
		}
		helper.assertTrue(most >= 1, "burrs do drop dry thistle");

		WildsTestKit.clear(helper);
		helper.succeed();
	}

	private static LootParams params(
		final ServerLevel level, final Entity entity, final DamageSource source) {
		// Supplies this entity, origin and damage source, the three parameters the vanilla ENTITY
		// parameter set requires.
		return new LootParams.Builder(level)
			.withParameter(LootContextParams.THIS_ENTITY, entity)
			.withParameter(LootContextParams.ORIGIN, entity.position())
			.withParameter(LootContextParams.DAMAGE_SOURCE, source)
			.create(LootContextParamSets.ENTITY);
	}

	/** A wall of fences across its lane stops the thistle instead of letting it pass. */
	private static void jamsAtFence(final GameTestHelper helper) {
		// A fence line at x 6 spans z 0 to 8, across the lane of a thistle that starts at (2.5,
		// 4.5) rolling east.
		for (int z = 0; z <= 8; z++) {
			helper.setBlock(6, 1, z, Blocks.OAK_FENCE);
		}
		final var t = rolling(helper, 2.5, 4.5, EAST, 1.5f);
		// An oak fence post spans 0.375 to 0.625 within its block, so 6.375 is the fence's west
		// face, converted to absolute x.
		final double fence = helper.absoluteVec(new Vec3(6.375, 1, 0)).x;
		final double[] furthest = {t.getX()};
		helper.onEachTick(() -> {
			furthest[0] = Math.max(furthest[0], t.getX());
			// The thistle's east edge, its centre plus half its width, may not pass the fence face
			// by more than 0.01 on any tick.
			helper.assertTrue(t.getX() + t.getBbWidth() / 2 <= fence + 0.01, "never through the fence");
		});

		helper.runAtTickTime(160, () -> {
			// The furthest east edge must have come within 0.2 of the face, so an edge that
			// reached 6.2 relative passes.
			helper.assertTrue(furthest[0] + t.getBbWidth() / 2 > fence - 0.2, "it rolled right up to the fence");
			helper.assertTrue(t.isAlive() && t.isRolling(), "and sits there, jammed");
			// Sitting on the ground, not riding up the fence.
			helper.assertTrue(t.getY() < helper.absoluteVec(new Vec3(0, 2.5, 0)).y, "not on top of it");
			WildsTestKit.clear(helper);
			helper.succeed();
		});
	}

	/**
	 * Rolling into an animal pricks it with the medium slime's 2 and throws it along the roll
	 * (+x), with nothing else.
	 */
	private static void pricks(final GameTestHelper helper) {
		final var pig = pig(helper, 6.5, 4.5);
		final var t = rolling(helper, 1.5, 4.5, EAST, 1.5f);
		final float[] hurt = {-1.0f};
		final double[] thrown = {0};
		helper.onEachTick(() -> {
			// The negative starting value marks that no hit has been seen yet. Only the first tick
			// with lost health records the damage and the pig's x velocity at that moment.
			if (hurt[0] < 0 && pig.getHealth() < pig.getMaxHealth()) {
				hurt[0] = pig.getMaxHealth() - pig.getHealth();
				thrown[0] = pig.getDeltaMovement().x;
			}
		});

		WildsTestKit.passWhen(helper, () -> {
			helper.assertTrue(hurt[0] > 0, "the pig was pricked");
			helper.assertValueEqual(hurt[0], 2.0f, "for the medium slime's 2");
			// A positive x velocity above 0.15 at the moment of the hit shows the pig was pushed
			// along the roll.
			helper.assertTrue(thrown[0] > 0.15d, "and thrown along the roll (+x), " + thrown[0]);
			helper.assertTrue(pig.getActiveEffects().isEmpty(), "no status effect");
			// The thistle's last hurt target must be this pig, which ties the damage to the
			// thistle.
			helper.assertTrue(t.getLastHurtMob() == pig, "the thistle did it");
		});
	}

	private TumbleThistleGameTests() {
	}
}
