/*
 * Registers and runs game tests for the mod's prehistoric beasts: where they spawn, their spawn
 * eggs, loot drops, base stats, the showcase command, gait poses, and their hunting, warning,
 * charging and sleeping behaviour. bootstrap must run before registerTests. Each bootstrap call
 * registers a test function in PrimitiveGameTests.FUNCTIONS and records its name, tick limit and
 * padding in TESTS. registerTests then turns every recorded entry into a test instance that uses
 * the shared "arena" structure in one "beasts" environment. Behaviour tests spawn mobs through the
 * helper and record observations from onEachTick callbacks in one-element arrays. passWhen checks
 * those observations and clears the area once they hold.
 */
package com.weltatix.primitivecraft.gametest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.CaveBear;
import com.weltatix.primitivecraft.entity.CaveHyena;
import com.weltatix.primitivecraft.entity.CaveLion;
import com.weltatix.primitivecraft.entity.GiantEagle;
import com.weltatix.primitivecraft.entity.GroundSloth;
import com.weltatix.primitivecraft.entity.Mammoth;
import com.weltatix.primitivecraft.entity.Smilodon;
import com.weltatix.primitivecraft.entity.WoollyRhino;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.gait.CaveBearGait;
import com.weltatix.primitivecraft.entity.herd.gait.CaveHyenaGait;
import com.weltatix.primitivecraft.entity.herd.gait.CaveLionGait;
import com.weltatix.primitivecraft.entity.herd.gait.GroundSlothGait;
import com.weltatix.primitivecraft.entity.herd.gait.MammothGait;
import com.weltatix.primitivecraft.entity.herd.gait.SmilodonGait;
import com.weltatix.primitivecraft.entity.herd.gait.WoollyRhinoGait;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModEffects;
import com.weltatix.primitivecraft.registry.ModEntities;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Holds only static members; the private constructor at the end keeps it from being instantiated.
 */
public final class BeastGameTests {

  /**
   * One pending registration: the test name, its tick limit, the padding around its area, and the
   * key of its function in the shared function registry.
   */
  private record Entry(String name, int maxTicks, int padding,
                       ResourceKey<Consumer<GameTestHelper>> function) {
  }

  /**
   * Filled by bootstrap and read by registerTests, so its order is the order in which the tests
   * are registered.
   */
  private static final List<Entry> TESTS = new ArrayList<>();

  /**
   * Only queues entries and registers their functions; the tests themselves exist after
   * registerTests handles the event.
   */
  public static void bootstrap() {
    // Spawning, loot, and the showcase command need no padding of their own.
    test("beasts_spawn_in_cold_biomes", 20, BeastGameTests::spawnInColdBiomes);
    // Tests that run AI get padding so they stay isolated from each other.
    aiTest("smilodon_stalks_and_pounces", 120, BeastGameTests::smilodonStalksAndPounces);
    // A calf hunt followed by the herd's response needs a longer window than a single pounce.
    aiTest("smilodon_hunts_calf_herd_defends", 200, BeastGameTests::smilodonHuntsCalfHerdDefends);
    // The player hunting rule is checked as a pure decision.
    test("smilodon_hunts_players_by_night_or_alone", 20,
        BeastGameTests::smilodonPlayerRules);
    // Runs synchronously inside one call, so it needs neither padding nor a long tick limit.
    test("smilodon_retreats_when_hurt", 20, BeastGameTests::smilodonRetreats);
    aiTest("ground_sloth_browses_leaves", 60, BeastGameTests::groundSlothBrowses);
    aiTest("ground_sloth_rears_and_swipes", 120, BeastGameTests::groundSlothRearsAndSwipes);
    // 200 ticks leaves room for the 3-tick delay, a warning of at least 48 ticks, and the charge
    // itself.
    aiTest("woolly_rhino_warns_then_charges", 200, BeastGameTests::woollyRhinoWarnsThenCharges);
    aiTest("woolly_rhino_turns_slowly_and_stops_after_miss", 200,
        BeastGameTests::woollyRhinoMisses);
    // Killing the beasts drops their trophies.
    test("beasts_drop_trophies", 40, BeastGameTests::dropTrophies);
    // The beast showcase sits beside the mammoth showcase.
    test("showcase_commands_both_present", 20, BeastGameTests::showcaseCommands);
    // The in-game gait solver agrees with the preview tool.
    test("beasts_gait_solver_matches_preview_tool", 20, BeastGameTests::gaitParity);

    // Cave lions, cave hyenas, giant eagles and cave bears.
    aiTest("cave_lion_pride_flanks_prey", 300, BeastGameTests::caveLionPrideFlanks);
    // Hyena tests run through oddIdHyena, so their spawns depend on the global entity id counter.
    aiTest("cave_hyena_steals_meat_from_the_ground", 200, BeastGameTests::caveHyenaStealsMeat);
    aiTest("cave_hyena_raids_a_campfire", 200, BeastGameTests::caveHyenaRaidsCampfire);
    // Calls snatchFood directly on a hyena without AI, so it needs no padding.
    test("cave_hyena_snatches_meat_from_a_hand", 20, BeastGameTests::caveHyenaSnatches);
    // Takeoff, stoop, climb and release together need the longest limit in this list.
    aiTest("giant_eagle_snatches_prey_and_drops_it", 400, BeastGameTests::giantEagleSnatches);
    aiTest("giant_eagle_grounded_by_bola", 200, BeastGameTests::giantEagleGrounded);
    aiTest("giant_eagle_ends_its_strike_when_the_target_is_dropped", 200,
        BeastGameTests::giantEagleDropsTarget);
    // Compares registered data only; no entity is spawned.
    test("cave_bear_has_the_polar_bears_numbers", 20,
        BeastGameTests::caveBearMatchesPolarBear);
    test("cave_bear_sleeps_and_sneakers_slip_past", 20, BeastGameTests::caveBearSleeps);
    aiTest("cave_bear_warns_then_defends_its_den", 300, BeastGameTests::caveBearGuardsDen);
    // Needs no sleep goal: the bear is put to sleep directly and handed a target, and the test
    // waits for it to wake.
    aiTest("cave_bear_asleep_without_its_sleep_goal_wakes", 100, BeastGameTests::caveBearWakesForFoe);
  }

  /**
   * Zero padding: only tests that do not let mobs roam are registered through this overload.
   */
  private static void test(String name, int maxTicks, Consumer<GameTestHelper> function) {
    test(name, maxTicks, 0, function);
  }

  /**
   * ISOLATION is a static final constant, so its value is already set when bootstrap calls this.
   */
  private static void aiTest(String name, int maxTicks, Consumer<GameTestHelper> function) {
    test(name, maxTicks, ISOLATION, function);
  }

  /**
   * The supplier returns the same Consumer every time, so the registry entry and this test share
   * one function object.
   */
  private static void test(String name, int maxTicks, int padding,
                           Consumer<GameTestHelper> function) {
    // Only the registry key is stored; the function is resolved through that key when the test
    // instance runs.
    TESTS.add(new Entry(name, maxTicks, padding,
        PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey()));
  }

  /**
   * Every test shares one environment named "beasts" and the one "arena" structure; only the tick
   * limit and padding differ between entries.
   */
  public static void registerTests(RegisterGameTestsEvent event) {
    // The environment holder is registered once per event and passed to every TestData built
    // below.
    Holder<TestEnvironmentDefinition<?>> environment = event
        .registerEnvironment(PrimitiveCraft.id("beasts"));
    // Iterates in bootstrap order. If bootstrap has not run, TESTS is empty and nothing is
    // registered.
    for (Entry entry : TESTS) {
      // Each test gets maxTicks as its timeout and the entry's padding as the final TestData
      // argument. It uses no setup ticks, the default rotation, one attempt and one required
      // success.
      event.registerTest(PrimitiveCraft.id(entry.name()),
          new FunctionGameTestInstance(entry.function(), new TestData(environment,
              PrimitiveCraft.id("arena"), entry.maxTicks(),
              0, true, Rotation.NONE, false, 1, 1, false, entry.padding())));
    }
  }

  /** Succeeds once the checks pass, then clears everything but players from the
   * test area so no mob lingers into the next test. */
  private static void passWhen(GameTestHelper helper, Runnable checks) {
    // succeedWhen retries this lambda every tick until it completes without throwing, so the
    // cleanup below runs only on the tick where all checks pass.
    helper.succeedWhen(() -> {
      // A failed assertion throws here, so the entities are left in place until a later tick
      // passes.
      checks.run();
      // The padded bounds are inflated by another 2 blocks, so mobs that were knocked or flew just
      // past the padding are also removed. Only players are spared.
      helper.getLevel()
          .getEntities((Entity) null, helper.getBoundsWithPadding().inflate(2.0),
              e -> !(e instanceof Player))
          .forEach(Entity::discard);
    });
  }

  /**
   * Looks up the biome through the level's live registry, so the check sees the spawn lists as
   * actually loaded, including any data-driven changes.
   */
  private static boolean spawnsIn(GameTestHelper helper, ResourceKey<Biome> biome,
                                  EntityType<?> type) {
    // getOrThrow fails the test with an exception if the biome key is not registered.
    Biome b = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME)
        .getOrThrow(biome).value();
    // Only the CREATURE category is searched, so a beast added under another category would read
    // as absent.
    return b.getMobSettings().getMobs(MobCategory.CREATURE).unwrap().stream()
        .anyMatch(s -> s.value().type() == type);
  }

  /**
   * True only when the egg registered for this entity type is exactly the given item. If no egg is
   * registered, the result is false.
   */
  private static boolean eggFor(EntityType<?> type, Item egg) {
    return SpawnEggItem.byId(type).map(holder -> holder.value() == egg).orElse(false);
  }

  // --- spawning -------------------------------------------------------------

  private static void spawnInColdBiomes(GameTestHelper helper) {
    // Saber cats and ground sloths stay out of the taiga
    helper.assertFalse(spawnsIn(helper, Biomes.TAIGA,
            ModBeasts.SMILODON.get()),
        "no saber cats in the Eurasian taiga (round 14: Smilodon is American, the cypress swamp)");
    // The same saber cat is checked against three biomes; any of them in its spawn list fails the
    // test.
    helper.assertFalse(spawnsIn(helper, Biomes.GROVE,
            ModBeasts.SMILODON.get()),
        "no saber cats in the snowy grove");
    // The desert is checked for saber cats, woolly rhinos and cave bears alike.
    helper.assertFalse(spawnsIn(helper, Biomes.DESERT,
            ModBeasts.SMILODON.get()),
        "no saber cats in deserts");
    // Ground sloths are only checked against this biome here.
    helper.assertFalse(spawnsIn(helper, Biomes.OLD_GROWTH_SPRUCE_TAIGA,
            ModBeasts.GROUND_SLOTH.get()),
        "no ground sloths in the old taiga (round 14: they browse the cypress swamp)");
    // A positive check, so removing woolly rhinos from snowy plains fails the test, just as adding
    // them to deserts would.
    helper.assertTrue(spawnsIn(helper, Biomes.SNOWY_PLAINS,
            ModBeasts.WOOLLY_RHINO.get()),
        "woolly rhinos spawn on snowy plains");
    // Negative checks like this one fail if a spawn entry is ever added to the biome.
    helper.assertFalse(spawnsIn(helper, Biomes.DESERT,
            ModBeasts.WOOLLY_RHINO.get()),
        "no woolly rhinos in deserts");

    // Lion prides and hyenas
    helper.assertTrue(spawnsIn(helper, Biomes.SNOWY_PLAINS,
            ModBeasts.CAVE_LION.get()),
        "cave lion prides roam snowy plains");
    // A negative check: it fails if hyenas are ever added to the snowy plains.
    helper.assertFalse(spawnsIn(helper, Biomes.SNOWY_PLAINS,
            ModBeasts.CAVE_HYENA.get()),
        "cave hyenas keep to the steppe, not the snowfield");
    // Negative check for cave lions in jungles.
    helper.assertFalse(spawnsIn(helper, Biomes.JUNGLE,
            ModBeasts.CAVE_LION.get()),
        "no cave lions in jungles");

    // The giant eagle
    helper.assertTrue(spawnsIn(helper, Biomes.WINDSWEPT_HILLS,
            ModBeasts.GIANT_EAGLE.get()),
        "giant eagles nest in windswept hills");
    // Each spawn egg check fails both when no egg is registered and when a different item is
    // registered for the type.
    helper.assertTrue(eggFor(ModBeasts.GIANT_EAGLE.get(),
            ModBeasts.GIANT_EAGLE_SPAWN_EGG.get()), "giant eagle spawn egg");

    // The cave bear
    helper.assertFalse(spawnsIn(helper, Biomes.SNOWY_TAIGA,
            ModBeasts.CAVE_BEAR.get()),
        "cave bears sleep the winter in their dens");
    // The cave bear is expected in dripstone caves but not in the snowy taiga or deserts.
    helper.assertTrue(spawnsIn(helper, Biomes.DRIPSTONE_CAVES,
            ModBeasts.CAVE_BEAR.get()), "cave bears den in dripstone caves");
    // Negative check for cave bears in deserts.
    helper.assertFalse(spawnsIn(helper, Biomes.DESERT,
            ModBeasts.CAVE_BEAR.get()), "no cave bears in deserts");
    // Spawn egg check for the cave bear.
    helper.assertTrue(eggFor(ModBeasts.CAVE_BEAR.get(),
            ModBeasts.CAVE_BEAR_SPAWN_EGG.get()), "cave bear spawn egg");

    // Land beasts spawn on the ground
    for (EntityType<?> type : List.of(ModBeasts.SMILODON.get(),
        ModBeasts.GROUND_SLOTH.get(), ModBeasts.WOOLLY_RHINO.get())) {
      // Only these three land species have their placement type checked.
      helper.assertTrue(SpawnPlacements.getPlacementType(type)
          == SpawnPlacementTypes.ON_GROUND, type + " spawns on the ground");
    }

    // Spawn eggs stay wired to each species
    helper.assertTrue(eggFor(ModBeasts.SMILODON.get(), ModBeasts.SMILODON_SPAWN_EGG.get()),
        "saber cat spawn egg");
    // Each species is checked against its own egg item.
    helper.assertTrue(eggFor(ModBeasts.GROUND_SLOTH.get(),
            ModBeasts.GROUND_SLOTH_SPAWN_EGG.get()), "ground sloth spawn egg");
    // Woolly rhino spawn egg check.
    helper.assertTrue(eggFor(ModBeasts.WOOLLY_RHINO.get(),
            ModBeasts.WOOLLY_RHINO_SPAWN_EGG.get()), "woolly rhino spawn egg");
    // Cave lion spawn egg check.
    helper.assertTrue(eggFor(ModBeasts.CAVE_LION.get(), ModBeasts.CAVE_LION_SPAWN_EGG.get()),
        "cave lion spawn egg");
    // Cave hyena spawn egg check.
    helper.assertTrue(eggFor(ModBeasts.CAVE_HYENA.get(),
            ModBeasts.CAVE_HYENA_SPAWN_EGG.get()), "cave hyena spawn egg");
    // Reached only if every assertion above passed, because a failed assertion throws first.
    helper.succeed();
  }

  // --- behaviour ------------------------------------------------------------

  private static Pig tetheredPig(GameTestHelper helper, int x, int z) {
    // Pigs stand at y = 1 in test-local coordinates, like the beasts, so they share one floor.
    Pig pig = helper.spawn(EntityType.PIG, new BlockPos(x, 1, z));
    // With no AI the pig never wanders or flees, so distances and directions stay as placed.
    pig.setNoAi(true);
    return pig;
  }

  /**
   * Both adults and calves spawn without AI. The mammoths themselves do nothing; only changes made
   * to them from outside show up.
   */
  private static Mammoth mammoth(GameTestHelper helper, int x, int z, boolean calf) {
    // Mammoths come from ModEntities, not ModBeasts.
    Mammoth mammoth = helper.spawn(ModEntities.MAMMOTH.get(), new BlockPos(x, 1, z));
    // With no AI, the adult's target can only be set by something other than its own goals.
    // smilodonHuntsCalfHerdDefends checks that target.
    mammoth.setNoAi(true);
    // A negative age makes the animal a baby. At -48000 ticks it stays a calf far beyond any
    // test's tick limit, while age 0 makes it an adult.
    mammoth.setAge(calf ? -48000 : 0);
    return mammoth;
  }

  /**
   * Age 0 makes the cat an adult, and its AI stays on, so it picks its own prey and moves by
   * itself.
   */
  private static Smilodon smilodon(GameTestHelper helper, int x, int z) {
    // Shares the floor height used by tetheredPig and mammoth.
    Smilodon cat = helper.spawn(ModBeasts.SMILODON.get(), new BlockPos(x, 1, z));
    // Forces adulthood in case the spawn produces a baby.
    cat.setAge(0);
    return cat;
  }

  /**
   * The cat and the pig stand 6 blocks apart on the same row, so the cat must close the distance
   * before it can pounce.
   */
  private static void smilodonStalksAndPounces(GameTestHelper helper) {
    // The cat's AI stays on; only its target is set by hand.
    Smilodon cat = smilodon(helper, 1, 4);
    // A 100-health pig survives the bite, so its lost health can be measured against the 6-point
    // threshold below.
    Pig pig = sturdyPig(helper, 7, 4);
    // Sets the target directly, so the test does not depend on Smilodon.isPrey accepting a pig.
    cat.setTarget(pig);
    // One-element arrays let the tick lambda update flags that the success check reads later.
    boolean[] stalked = {false};
    // Stays true once any tick saw the pin.
    boolean[] pinned = {false};
    // These observations start on the first tick and continue until the test ends.
    helper.onEachTick(() -> {
      // Stalking only counts before the first pounce; the pin counts whenever
      // it happens.
      stalked[0] |= cat.isStalking() && cat.getPounceCount() == 0;
      // Stays true once set, so a pin that ends before the check runs still counts.
      pinned[0] |= cat.isPinning();
    });
    // The cat must have pounced at least once, and the pig must have lost more than 6 health, so
    // it is at or below 94 of 100.
    passWhen(helper, () -> {
      // Fails if the first recorded pounce came without any stalking tick before it.
      helper.assertTrue(stalked[0],
          "the cat should crouch and stalk before it pounces");
      // Stays true once the cat has pounced at least once.
      helper.assertTrue(cat.getPounceCount() > 0,
          "the cat should leap at its prey");
      // With 100 max health, the pig must be at or below 94.
      helper.assertTrue(pig.getHealth() < pig.getMaxHealth() - 6.0F,
          "the pounce should land a heavy sabre bite");
      // The pin is not a status effect: nothing shows on the pig.
      helper.assertTrue(pinned[0], "the cat holds its prey down after the pounce");
      // Fails if any effect is active on the pig when the check runs.
      helper.assertTrue(pig.getActiveEffects().isEmpty(),
          "the pin is physical: no status effect on the prey");
    });
  }

  /**
   * The calf stands 5 blocks from the cat. The adult is farther off at (7, 7), so the cat meets
   * the calf first.
   */
  private static void smilodonHuntsCalfHerdDefends(GameTestHelper helper) {
    // The adult has no AI, so a target on it can only come from the herd response being tested.
    Mammoth adult = mammoth(helper, 7, 7, false);
    // The calf stands in the cat's row, 5 blocks away along x.
    Mammoth calf = mammoth(helper, 6, 2, true);
    // No target is set by hand, so the cat must pick the calf on its own.
    Smilodon cat = smilodon(helper, 1, 2);
    // These two isPrey checks run at once and fail the test before any ticks pass.
    helper.assertTrue(Smilodon.isPrey(calf), "a wild mammoth calf is prey");
    // The same species is tested at age 0 and at age -48000, so age alone decides what counts as
    // prey.
    helper.assertFalse(Smilodon.isPrey(adult), "an adult mammoth is not prey");
    // The adult must end up targeting the cat itself, not the calf or some other entity.
    passWhen(helper, () -> {
      // Any pounce counts; the test does not check that the calf was hit.
      helper.assertTrue(cat.getPounceCount() > 0,
          "the cat should go for the calf on its own");
      // Compares by reference, so the adult must target this very cat.
      helper.assertTrue(adult.getTarget() == cat,
          "the herd should turn on the cat");
    });
  }

  /**
   * The arguments are night or day, the squared distance, and the number of other players nearby;
   * the messages call a count of 0 alone and 1 a group. By night a lone player is hunted at 20
   * blocks, and a group only at 8 blocks, not at 15. By day a lone player is only hunted up close,
   * at 4 blocks, and a group is not hunted even there.
   */
  private static void smilodonPlayerRules(GameTestHelper helper) {
    // Distances are passed squared.
    helper.assertTrue(Smilodon.wouldHuntPlayer(true, 20.0 * 20.0, 0),
        "at night a lone player 20 blocks away is hunted");
    // Between 8 and 15 blocks the count of nearby players is what decides at night.
    helper.assertFalse(Smilodon.wouldHuntPlayer(true, 15.0 * 15.0, 1),
        "at night a group is only attacked up close");
    // A group at 8 blocks is still attacked at night.
    helper.assertTrue(Smilodon.wouldHuntPlayer(true, 8.0 * 8.0, 1),
        "at night even a group is attacked at 8 blocks");
    // The same 20-block lone case as the first check, only by day, gives the opposite answer.
    helper.assertFalse(Smilodon.wouldHuntPlayer(false, 20.0 * 20.0, 0),
        "by day a distant player is left alone");
    // By day, a lone player at 4 blocks is attacked.
    helper.assertTrue(Smilodon.wouldHuntPlayer(false, 4.0 * 4.0, 0),
        "by day a lone player who comes close is attacked");
    // Differs from the previous check only in the third argument, so the company count alone
    // decides this case.
    helper.assertFalse(Smilodon.wouldHuntPlayer(false, 4.0 * 4.0, 1),
        "by day a player with company is left alone");
    // Only the static rule is tested; no cat or player is spawned.
    helper.succeed();
  }

  /**
   * Everything is checked right after the single hurtServer call, without waiting for any ticks.
   */
  private static void smilodonRetreats(GameTestHelper helper) {
    // The cat stands 5 blocks from the pig.
    Smilodon cat = smilodon(helper, 2, 4);
    // The tethered pig only gives the cat a target to drop.
    Pig pig = tetheredPig(helper, 7, 4);
    // The target is set first, so a null target afterwards shows that the retreat cleared it.
    cat.setTarget(pig);
    // Supplies a player source for the damage, so the hit counts as a player attack.
    Player hunter = helper.makeMockPlayer(GameType.SURVIVAL);
    // One hit of 70% of max health, for example 21 damage if max health were 30, leaves the cat at
    // 30%.
    cat.hurtServer(helper.getLevel(),
        helper.getLevel().damageSources().playerAttack(hunter),
        cat.getMaxHealth() * 0.7F);
    // Checked in the same tick as the hit, so the retreat must be entered inside hurtServer
    // itself.
    helper.assertTrue(cat.isRetreating(), "a badly hurt cat should retreat");
    // The target that was set earlier must be cleared by the retreat.
    helper.assertTrue(cat.getTarget() == null, "a retreating cat gives up its prey");
    // canHunt is checked while the cat is still retreating.
    helper.assertFalse(cat.canHunt(), "a retreating cat does not hunt");
    // Reached only if all three checks held after the hit.
    helper.succeed();
  }

  /**
   * Age 0 makes the sloth an adult, and its AI stays on.
   */
  private static GroundSloth groundSloth(GameTestHelper helper, int x, int z) {
    // Spawns at floor height y = 1 like the other beasts.
    GroundSloth sloth = helper.spawn(ModBeasts.GROUND_SLOTH.get(), new BlockPos(x, 1, z));
    // Forces adulthood in case the spawn produces a baby.
    sloth.setAge(0);
    return sloth;
  }

  /**
   * Raises the base max health to 100 before setting the health. Set in the other order, the
   * health would stay capped at the pig's old maximum.
   */
  private static Pig sturdyPig(GameTestHelper helper, int x, int z) {
    // The pig gets no AI, so it stays where it is placed.
    Pig pig = tetheredPig(helper, x, z);
    // Tests then read damage against a fixed 100; for example, a health threshold of 90 means at
    // least 10 damage landed.
    pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
    // Full health, so any lower reading later is damage from the test.
    pig.setHealth(100.0F);
    return pig;
  }

  /**
   * The leaf block sits at y = 4, 3 blocks above the sloth and 3 blocks along z, within reach only
   * if the sloth rears.
   */
  private static void groundSlothBrowses(GameTestHelper helper) {
    // Persistent leaves do not decay, so the block stays for the whole test.
    helper.setBlock(new BlockPos(4, 4, 7), Blocks.OAK_LEAVES.defaultBlockState()
        .setValue(LeavesBlock.PERSISTENT, true));
    // The sloth stands at (4, 4), directly beside the leaf column.
    GroundSloth sloth = groundSloth(helper, 4, 4);
    // Makes the sloth start browsing soon instead of waiting for it to decide on its own.
    sloth.browseSoon();
    // Passes as soon as isBrowsing is true on any tick. No leaf block change is checked.
    passWhen(helper, () -> helper.assertTrue(sloth.isBrowsing(),
        "near a tree the sloth should rear up and pull at the leaves"));
  }

  /**
   * The provoker at (3, 6) and the one beside it at (6, 6) stand in a row in front of the sloth at
   * (4, 3), and the third pig stands behind it at (4, 0). Only the first two may be hit.
   */
  private static void groundSlothRearsAndSwipes(GameTestHelper helper) {
    // An adult sloth with its AI on, so it responds to the hit by itself.
    GroundSloth sloth = groundSloth(helper, 4, 3);
    // All three pigs have 100 health and no AI.
    Pig provoker = sturdyPig(helper, 3, 6);
    // Three blocks from the sloth along z and two blocks along x from the provoker.
    Pig beside = sturdyPig(helper, 6, 6);
    // Three blocks from the sloth on the opposite side from the provoker.
    Pig behind = sturdyPig(helper, 4, 0);
    // A light hit from the provoker sets the sloth on it.
    helper.runAfterDelay(3L, () -> sloth.hurtServer(helper.getLevel(),
        helper.getLevel().damageSources().mobAttack(provoker), 1.0F));
    // Peak horizontal speed of the provoker (index 0) and the pig beside it (index 1), sampled
    // every tick.
    double[] knock = {0.0, 0.0};
    // Holds the rearing flag from the last tick before the first swipe, because it stops updating
    // once the swipe count leaves zero.
    boolean[] rearedAtSwipe = {false};
    // Runs until the test ends.
    helper.onEachTick(() -> {
      // The largest horizontal speed seen over the test stands in for the strength of the
      // knockback.
      knock[0] = Math.max(knock[0], provoker.getDeltaMovement().horizontalDistance());
      // Same sampling for the pig beside the provoker.
      knock[1] = Math.max(knock[1], beside.getDeltaMovement().horizontalDistance());
      // The flag stops updating once the first swipe is counted, so its final value is the rearing
      // state from the last tick before that swipe.
      if (sloth.getSwipeCount() == 0) rearedAtSwipe[0] = sloth.isRearing();
    });
    // Both front pigs must lose at least 10 health and both reach a speed above 0.8. The pig
    // behind must keep exactly 100.
    passWhen(helper, () -> {
      // Any swipe count above zero passes.
      helper.assertTrue(sloth.getSwipeCount() > 0, "a provoked sloth should swipe");
      // Fails if the sloth was not rearing on the last tick before its first swipe.
      helper.assertTrue(rearedAtSwipe[0], "it rears up before it swipes");
      // Requires at least 10 damage on the target.
      helper.assertTrue(provoker.getHealth() <= 90.0F, "the swipe hits the target hard");
      // The side pig needs the same 10 damage, so a single-target hit fails here.
      helper.assertTrue(beside.getHealth() <= 90.0F,
          "the wide swipe also hits whatever stands beside the target");
      // Exact equality: a single point of damage to the pig behind fails the test.
      helper.assertValueEqual(behind.getHealth(), 100.0F, "health of the pig behind the sloth");
      // Both front pigs must have passed 0.8 blocks per tick at some moment.
      helper.assertTrue(knock[0] > 0.8 && knock[1] > 0.8, "the swipe hurls its victims back");
    });
  }

  /**
   * An adult rhino with its AI on.
   */
  private static WoollyRhino woollyRhino(GameTestHelper helper, int x, int z) {
    // Spawns at floor height y = 1 like the other beasts.
    WoollyRhino rhino = helper.spawn(ModBeasts.WOOLLY_RHINO.get(), new BlockPos(x, 1, z));
    // Forces adulthood in case the spawn produces a baby.
    rhino.setAge(0);
    return rhino;
  }

  /**
   * The rhino and the pig stand 6 blocks apart on the same row. Ticks are counted locally, so the
   * first recorded tick is 1.
   */
  private static void woollyRhinoWarnsThenCharges(GameTestHelper helper) {
    // The rhino's AI stays on; it is only told whom to confront.
    WoollyRhino rhino = woollyRhino(helper, 1, 4);
    // A 100-health pig, so hits below 8 damage can be told apart.
    Pig intruder = sturdyPig(helper, 7, 4);
    // confront is called 3 ticks in, after the spawned entities have had a few ticks.
    helper.runAfterDelay(3L, () -> rhino.confront(intruder));
    // Only the first tick each state is seen is recorded; later changes are ignored.
    int[] warnedAt = {-1};
    // Stays -1 until the rhino first reaches state 2.
    int[] chargedAt = {-1};
    // Stays -1 if no charge is seen.
    float[] healthAtCharge = {-1.0F};
    // Peak horizontal speed of the intruder.
    double[] knock = {0.0};
    // Counts this test's ticks from the first callback.
    int[] tick = {0};
    // Runs until the test ends.
    helper.onEachTick(() -> {
      // Incremented before the checks, so the first recorded tick is 1 and never 0.
      tick[0]++;
      // State 1 is counted as the warning.
      if (rhino.getState() == 1 && warnedAt[0] < 0) warnedAt[0] = tick[0];
      // State 2 is counted as the charge.
      if (rhino.getState() == 2 && chargedAt[0] < 0) {
        // Recorded only on the first charge tick.
        chargedAt[0] = tick[0];
        // The intruder's health at the moment the charge begins, used below to show that the
        // warning did no damage.
        healthAtCharge[0] = intruder.getHealth();
      }
      // Sampled every tick, so knockback from any hit counts.
      knock[0] = Math.max(knock[0], intruder.getDeltaMovement().horizontalDistance());
    });
    // If no charge is ever seen, chargedAt stays -1 and the gap check below fails.
    passWhen(helper, () -> {
      // warnedAt > 0 works because tick counting starts at 1.
      helper.assertTrue(warnedAt[0] > 0, "the rhino should warn first");
      // For example, a warning on tick 5 allows the charge no earlier than tick 53.
      helper.assertTrue(chargedAt[0] - warnedAt[0] >= 48, "the warning should last before the charge");
      // Exactly 100, so any contact during the warning fails this.
      helper.assertValueEqual(healthAtCharge[0], 100.0F, "health of the intruder when the charge starts");
      // At least 8 damage.
      helper.assertTrue(intruder.getHealth() <= 92.0F, "the horn toss should hit hard");
      // Above 0.8 blocks per tick at some point during the test.
      helper.assertTrue(knock[0] > 0.8, "the horn toss should throw the intruder");
    });
  }

  /**
   * The intruder is moved aside on the first charge tick. After that the rhino's yaw change is
   * measured on each charge tick, and it must end in state 3 without having hurt the intruder.
   */
  private static void woollyRhinoMisses(GameTestHelper helper) {
    // The rhino faces the pig 6 blocks down the same row.
    WoollyRhino rhino = woollyRhino(helper, 1, 2);
    // A 100-health pig, so a clean miss leaves it at exactly 100.
    Pig intruder = sturdyPig(helper, 7, 2);
    // The same 3-tick delay before confronting as in the previous test.
    helper.runAfterDelay(3L, () -> rhino.confront(intruder));
    // Set once the intruder has been moved aside.
    boolean[] dodged = {false};
    // Recorded only after the dodge, so a state 3 before the charge does not count.
    boolean[] winded = {false};
    // On the first charge tick the intruder sidesteps; from then on the
    // rhino's turn per tick is measured.
    float[] maxTurn = {0.0F};
    // NaN marks that no charge-tick yaw has been recorded yet.
    float[] lastYaw = {Float.NaN};
    // Runs until the test ends.
    helper.onEachTick(() -> {
      // Yaw is only tracked while the rhino is in state 2.
      if (rhino.getState() == 2) {
        // The first charge tick moves the pig instead of measuring a turn.
        if (!dodged[0]) {
          // Test-local (2.5, 1.0, 7.5) is 5.5 blocks sideways from the pig's spawn row at z = 2,
          // so the rhino would have to swing wide to follow.
          Vec3 aside = helper.absoluteVec(new Vec3(2.5, 1.0, 7.5));
          // Teleport takes absolute coordinates, hence the absoluteVec conversion above.
          intruder.teleportTo(aside.x, aside.y, aside.z);
          // Set once, so the pig is moved only on the first charge tick.
          dodged[0] = true;
        } else if (!Float.isNaN(lastYaw[0])) {
          // wrapDegrees folds the difference into -180..180, so crossing the ±180 seam, say from
          // 179 to -179, counts as a 2-degree turn and not 358.
          maxTurn[0] = Math.max(maxTurn[0],
              Math.abs(Mth.wrapDegrees(rhino.getYRot() - lastYaw[0])));
        }
        // Updated on every charge tick, including the dodge tick, so the next tick measures
        // against it.
        lastYaw[0] = rhino.getYRot();
      }
      // Sticky: becomes true once state 3 is seen after the dodge.
      winded[0] |= dodged[0] && rhino.getState() == 3;
    });
    // All three must hold on the same tick for the test to pass.
    passWhen(helper, () -> {
      // Requires state 3 at some point after the sidestep.
      helper.assertTrue(winded[0], "after a miss the rhino should stop, winded");
      // Exactly 100, so any graze during the charge fails this.
      helper.assertValueEqual(intruder.getHealth(), 100.0F,
          "health of the intruder who sidestepped");
      // No measured tick may turn more than 3 degrees. The message reports the actual worst turn
      // for diagnosis.
      helper.assertTrue(maxTurn[0] <= 3.0F,
          "a charging rhino turns slowly, but turned " + maxTurn[0] + " degrees in a tick");
    });
  }

  /**
   * Kills the beast at once with a player-attributed hit, so the kill counts as made by a player.
   * The player's main hand is emptied first, so no held item is involved in the kill.
   */
  private static void killedBy(GameTestHelper helper, Animal beast) {
    // A new mock player is made for each kill.
    Player hunter = helper.makeMockPlayer(GameType.SURVIVAL);
    // Leaves nothing in the main hand.
    hunter.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    // Disables AI so the beast cannot react before the hit resolves.
    beast.setNoAi(true);
    // Age 0 makes the beast an adult at the moment it dies.
    beast.setAge(0);
    // 10000 damage is far above the max health of any of these mobs, so one call kills it and its
    // drops spawn right away.
    beast.hurtServer(helper.getLevel(),
        helper.getLevel().damageSources().playerAttack(hunter), 10000.0F);
  }

  /**
   * All kills happen in the first tick, and the drops are checked right after. Each species stands
   * at its own spot, but the drop checks search the whole test area.
   */
  private static void dropTrophies(GameTestHelper helper) {
    // The saber cat, sloth and rhino are killed first; their trophies are checked below.
    killedBy(helper, helper.spawn(ModBeasts.SMILODON.get(), new BlockPos(2, 1, 2)));
    // The ground sloth stands at its own spot in the arena.
    killedBy(helper, helper.spawn(ModBeasts.GROUND_SLOTH.get(), new BlockPos(5, 1, 6)));
    // The woolly rhino stands at its own spot in the arena.
    killedBy(helper, helper.spawn(ModBeasts.WOOLLY_RHINO.get(), new BlockPos(6, 1, 2)));
    // Each trophy check only needs the item to be present anywhere in the test area.
    helper.assertItemEntityPresent(ModBeasts.SABER_FANG.get());
    // The great claw is checked next.
    helper.assertItemEntityPresent(ModBeasts.GREAT_CLAW.get());
    // The rhino horn is the last of the first three trophies.
    helper.assertItemEntityPresent(ModBeasts.RHINO_HORN.get());

    // A male lion drops a mane
    CaveLion male = helper.spawn(ModBeasts.CAVE_LION.get(), new BlockPos(2, 1, 6));
    // The mane is only tested for a lion set to male.
    male.setMale(true);
    // Killed like the others, with its AI off and its age set to adult.
    killedBy(helper, male);
    // Checked right after the male lion's death.
    helper.assertItemEntityPresent(ModBeasts.LION_MANE.get());

    // The eagle drops a feather
    killedBy(helper, helper.spawn(ModBeasts.GIANT_EAGLE.get(), new BlockPos(6, 1, 6)));
    // The feather check comes right after the eagle's death.
    helper.assertItemEntityPresent(ModBeasts.GIANT_EAGLE_FEATHER.get());

    // The bear drops its skull
    killedBy(helper, helper.spawn(ModBeasts.CAVE_BEAR.get(), new BlockPos(4, 1, 4)));
    // The skull check comes right after the bear's death.
    helper.assertItemEntityPresent(ModBeasts.CAVE_BEAR_SKULL.get());
    // Meat and leather
    helper.assertItemEntityPresent(ModBeasts.RAW_GAME_MEAT.get());
    // Presence checks only: no count is asserted, and any of the killed beasts may have dropped
    // these.
    helper.assertItemEntityPresent(Items.LEATHER);
    // Succeeds at once, without passWhen, so the dropped items are not cleared by this test.
    helper.succeed();
  }

  // --- lions, hyenas, eagles and bears ----------------------------------------------

  /** Padding around tests that run AI, so they stay apart from each other. */
  private static final int ISOLATION = 24;

  /**
   * Three lions start in a row at z = 1 and the pig at (4, 7). Flanking shows up as the lions
   * spreading around the pig until two of them sit more than 100 degrees apart as seen from it.
   */
  private static void caveLionPrideFlanks(GameTestHelper helper) {
    // The pig has 100 health and no AI, so it stays in place.
    Pig prey = sturdyPig(helper, 4, 7);
    // A new list that the tick lambda reads to measure the spread.
    List<CaveLion> pride = new java.util.ArrayList<>();
    // The lions start side by side along x, so at first they all lie on the same side of the prey.
    for (int x : new int[] {1, 4, 7}) {
      // Spawns at floor height y = 1 like the other beasts.
      CaveLion lion = helper.spawn(ModBeasts.CAVE_LION.get(), new BlockPos(x, 1, 1));
      // Forces adulthood in case the spawn produces a baby.
      lion.setAge(0);
      // All three lions are targeted together below.
      pride.add(lion);
    }
    // The whole pride is set on the prey after a short delay.
    helper.runAfterDelay(3L, () -> pride.forEach(lion -> lion.setTarget(prey)));
    // The widest angle seen over the whole test, in degrees.
    double[] spread = {0.0};
    // Runs until the test ends.
    helper.onEachTick(() -> {
      // Every ordered pair is compared, including a lion with itself, which gives 0 degrees and
      // never raises the maximum.
      for (CaveLion a : pride) {
        for (CaveLion b : pride) {
          // Offsets from the prey to each lion; only their x and z parts are used.
          Vec3 da = a.position().subtract(prey.position());
          Vec3 db = b.position().subtract(prey.position());
          // The horizontal dot product over the product of the lengths gives the cosine of the
          // angle. The 1e-6 floor avoids dividing by zero when a lion stands exactly on the prey;
          // that case yields cos 0, that is 90 degrees.
          double cos = (da.x * db.x + da.z * db.z)
              / Math.max(1.0e-6, Math.hypot(da.x, da.z) * Math.hypot(db.x, db.z));
          // The clamp keeps acos defined when rounding pushes the cosine just past ±1. For
          // example, lions due east and due north of the prey give cos 0 and a 90-degree spread,
          // which is still below the 100 required.
          spread[0] = Math.max(spread[0], Math.toDegrees(Math.acos(Mth.clamp(cos, -1.0, 1.0))));
        }
      }
    });
    // All three checks must hold on the same tick.
    passWhen(helper, () -> {
      // The widest angle between two lions, seen from the prey, tells whether
      // they came from different sides.
      helper.assertTrue(pride.stream().anyMatch(l -> l.getFlanksTaken() > 0),
          "pride members should circle out to the flanks");
      // The cast only shortens the number shown in the failure message.
      helper.assertTrue(spread[0] > 100.0, "the pride should close in from different sides, widest spread "
          + (int) spread[0] + " degrees");
      // Any damage at all counts as the attack.
      helper.assertTrue(prey.getHealth() < prey.getMaxHealth(),
          "after flanking, the pride attacks");
    });
  }

  /** Spawns a hyena that is asserted to have an odd entity id. */
  private static CaveHyena oddIdHyena(GameTestHelper helper, int x, int z) {
    // Throwaway markers advance the entity id counter; one more is made when
    // the next id would be even.
    Entity probe = EntityType.MARKER.create(helper.getLevel(), EntitySpawnReason.LOAD);
    // Entity ids come from a shared counter, and creating a marker takes an id even though the
    // marker is never added to the level. If the probe took 11, the next id is 12, which is even,
    // so a second marker takes 12 and the hyena gets 13. If the probe took 10, the hyena gets 11.
    if (probe != null && (probe.getId() + 1) % 2 == 0) {
      // The second marker only takes up the even id.
      EntityType.MARKER.create(helper.getLevel(), EntitySpawnReason.LOAD);
    }
    // The hyena is spawned right after the markers, so it takes the next id from the counter.
    CaveHyena hyena = hyena(helper, x, z);
    // The assertion fails the test if the parity does not come out odd.
    helper.assertTrue(hyena.getId() % 2 == 1, "the hyena should get an odd entity id, but got "
        + hyena.getId());
    return hyena;
  }

  /**
   * The hyena stands 5 blocks from the meat in both x and z.
   */
  private static void caveHyenaStealsMeat(GameTestHelper helper) {
    // Spawns through oddIdHyena, so the hyena has an odd entity id.
    CaveHyena hyena = oddIdHyena(helper, 1, 1);
    // One item entity of raw game meat.
    helper.spawnItem(ModBeasts.RAW_GAME_MEAT.get(), new BlockPos(6, 1, 6));
    // Both conditions must hold on the same tick.
    passWhen(helper, () -> {
      // Any steal counts.
      helper.assertTrue(hyena.getSteals() > 0, "the hyena should grab meat lying on the ground");
      // Fails while any raw game meat item entity is still in the test area.
      helper.assertItemEntityNotPresent(ModBeasts.RAW_GAME_MEAT.get());
    });
  }

  /**
   * Places meat on a campfire at (6, 6) and spawns the hyena at (1, 1). The test passes once the
   * hyena has stolen something and holds raw game meat in its mouth.
   */
  private static void caveHyenaRaidsCampfire(GameTestHelper helper) {
    // Unlit, so the meat does not cook before the hyena reaches it.
    helper.setBlock(new BlockPos(6, 1, 6),
        Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));
    // The block entity is looked up at the absolute position. If it is missing or of another type,
    // no meat is placed, and the test can only time out.
    if (helper.getLevel().getBlockEntity(helper.absolutePos(new BlockPos(6, 1, 6)))
        instanceof CampfireBlockEntity fire) {
      // Slot 0 of the campfire's item list receives one raw game meat.
      fire.getItems().set(0, new ItemStack(ModBeasts.RAW_GAME_MEAT.get()));
    }
    // The hyena is spawned after the campfire is filled, so the meat is there from its first tick.
    CaveHyena hyena = oddIdHyena(helper, 1, 1);
    // Checks the held item, not just the steal counter, so raw game meat taken from this fire is
    // what must end up in the hyena's mouth.
    passWhen(helper, () -> helper.assertTrue(
        hyena.getSteals() > 0 && hyena.mouth().is(ModBeasts.RAW_GAME_MEAT.get()),
        "the hyena should steal the meat off the campfire"));
  }

  /**
   * An adult hyena with its AI on. oddIdHyena wraps it to control the entity id.
   */
  private static CaveHyena hyena(GameTestHelper helper, int x, int z) {
    // Spawns at floor height y = 1 like the other beasts.
    CaveHyena hyena = helper.spawn(ModBeasts.CAVE_HYENA.get(), new BlockPos(x, 1, z));
    // Forces adulthood in case the spawn produces a baby.
    hyena.setAge(0);
    return hyena;
  }

  /**
   * Calls snatchFood directly and checks the result, so no ticks need to pass.
   */
  private static void caveHyenaSnatches(GameTestHelper helper) {
    // Stands in the middle of the arena.
    CaveHyena hyena = hyena(helper, 4, 4);
    // Disables AI so the hyena does nothing on its own between the calls below.
    hyena.setNoAi(true);
    // A mock player holding five cooked game meat.
    Player hunter = helper.makeMockPlayer(GameType.SURVIVAL);
    // A stack of 5, so the count after the snatch shows exactly one was taken.
    hunter.setItemInHand(InteractionHand.MAIN_HAND,
        new ItemStack(ModBeasts.COOKED_GAME_MEAT.get(), 5));
    // The grab out of a hand: the stack loses one, the jaws gain it
    helper.assertTrue(hyena.snatchFood(hunter), "a hyena takes meat out of a hunter's hand");
    // For example, 5 in hand before the snatch leaves exactly 4.
    helper.assertValueEqual(hunter.getMainHandItem().getCount(), 4, "meat left in the hand");
    // The hyena's mouth must hold cooked game meat after the snatch.
    helper.assertTrue(hyena.mouth().is(ModBeasts.COOKED_GAME_MEAT.get()),
        "the stolen meat is in the hyena's jaws");

    // And it only wants food.
    hunter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT, 5));
    // Empties the hyena's main-hand slot before the second try.
    hyena.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    // Must return false for a non-food item.
    helper.assertFalse(hyena.snatchFood(hunter), "it only snatches food");
    // Both snatch calls ran directly, with no ticks in between.
    helper.succeed();
  }

  /**
   * The chicken has no AI, so it stays put. The eagle spawns 3 blocks up and 6 blocks away along
   * z, and is launched and aimed at the chicken after 3 ticks. Success needs at least one grab, at
   * least one release, and the chicken not riding anything.
   */
  private static void giantEagleSnatches(GameTestHelper helper) {
    // Spawned at floor height.
    Chicken chicken = helper.spawn(EntityType.CHICKEN, new BlockPos(4, 1, 7));
    // Disables AI so the chicken does not move on its own.
    chicken.setNoAi(true);
    // Age 0 makes the chicken an adult.
    chicken.setAge(0);
    // Starts at y = 4, above the floor.
    GiantEagle eagle = helper.spawn(ModBeasts.GIANT_EAGLE.get(), new BlockPos(4, 4, 1));
    helper.runAfterDelay(3L, () -> {
      // Put the eagle in the air and send it at the chicken.
      eagle.takeOff();
      // Aims the stoop at the chicken.
      eagle.stoopAt(chicken);
    });
    // Both checks must hold on the same tick.
    passWhen(helper, () -> {
      // Any grab count above zero passes.
      helper.assertTrue(eagle.getGrabs() > 0, "the eagle should stoop and seize the chicken");
      // A release that left the chicken still riding an entity would still fail, because its
      // vehicle must be null.
      helper.assertTrue(eagle.getReleases() > 0 && chicken.getVehicle() == null,
          "it carries its prey up and drops it");
    });
  }

  /**
   * Puts the eagle in the air and entangles it after 3 ticks, then waits for it to land.
   */
  private static void giantEagleGrounded(GameTestHelper helper) {
    // Spawns 3 blocks above the floor.
    GiantEagle eagle = helper.spawn(ModBeasts.GIANT_EAGLE.get(), new BlockPos(4, 4, 4));
    // The effect is added right after takeOff, so the eagle is entangled while airborne.
    helper.runAfterDelay(3L, () -> {
      // Puts the eagle into flight first.
      eagle.takeOff();
      // 200 ticks matches this test's tick limit, so the effect outlasts the whole test.
      eagle.addEffect(new MobEffectInstance(ModEffects.ENTANGLED, 200));
    });
    // Both checks must hold on the same tick.
    passWhen(helper, () -> {
      // Fails while the eagle is in state 1 and off the ground.
      helper.assertTrue(eagle.getState() != 1 || eagle.onGround(), "a bola stops its flight");
      // Requires the eagle to be standing on the ground.
      helper.assertTrue(eagle.onGround(), "an entangled eagle falls to the ground");
    });
  }

  /**
   * The target is cleared on the first tick the eagle is seen in state 4. The test passes once
   * more than 5 ticks have gone by since then and the eagle is no longer in state 4.
   */
  private static void giantEagleDropsTarget(GameTestHelper helper) {
    // A 100-health pig as the target.
    Pig pig = sturdyPig(helper, 4, 7);
    // Spawns 3 blocks up and 6 blocks from the pig along z.
    GiantEagle eagle = helper.spawn(ModBeasts.GIANT_EAGLE.get(), new BlockPos(4, 4, 1));
    // Targeting starts 3 ticks in.
    helper.runAfterDelay(3L, () -> {
      // Airborne first.
      eagle.takeOff();
      // Sets the target directly.
      eagle.setTarget(pig);
    });
    // Holds the helper tick at which the target was cleared, or -1 until then.
    long[] dropped = {-1};
    // Runs until the test ends.
    helper.onEachTick(() -> {
      // Once the strike (state 4) is under way, the target is cleared, as when its anger ends.
      if (dropped[0] < 0 && eagle.getState() == 4) {
        // Clears the target the eagle was striking at.
        eagle.setTarget(null);
        // Stored in helper.getTick() units, the same clock as the success check below.
        dropped[0] = helper.getTick();
      }
    });
    // Both checks must hold on the same tick.
    passWhen(helper, () -> {
      // Fails until the target has been cleared during a strike.
      helper.assertTrue(dropped[0] >= 0, "the eagle strikes at its target");
      // Requires more than 5 helper ticks since the target was cleared; for example, a drop at
      // tick 40 cannot pass before tick 46.
      helper.assertTrue(helper.getTick() > dropped[0] + 5 && eagle.getState() != 4,
          "with no target left the strike ends");
    });
  }

  /**
   * An adult cave bear with its AI on and its home centred on the block where it spawns.
   */
  private static CaveBear caveBear(GameTestHelper helper, int x, int z) {
    // Spawns at floor height y = 1 like the other beasts.
    CaveBear bear = helper.spawn(ModBeasts.CAVE_BEAR.get(), new BlockPos(x, 1, z));
    bear.setAge(0);
    // The territory is centred where the bear stands, so warning, charging,
    // and giving up all play out in the test area.
    bear.setHomeTo(bear.blockPosition(), 16);
    // The bear stays awake unless a test puts it to sleep.
    return bear;
  }

  /**
   * Compares default attributes and entity size with the vanilla polar bear, so a change on either
   * side fails this test.
   */
  private static void caveBearMatchesPolarBear(GameTestHelper helper) {
    // Reads the default attribute supplier registered for the polar bear.
    AttributeSupplier polar = DefaultAttributes.getSupplier(EntityType.POLAR_BEAR);
    // Reads the same for the cave bear.
    AttributeSupplier cave = DefaultAttributes.getSupplier(ModBeasts.CAVE_BEAR.get());
    // Only these six attributes are compared; any other attribute may differ.
    for (Holder<Attribute> attribute : List.of(Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED,
        Attributes.ATTACK_DAMAGE, Attributes.FOLLOW_RANGE, Attributes.ARMOR,
        Attributes.KNOCKBACK_RESISTANCE)) {
      // Uses the attribute's registered name as the failure message.
      helper.assertValueEqual(cave.getBaseValue(attribute), polar.getBaseValue(attribute),
          attribute.getRegisteredName());
    }
    // Width and height are compared from the entity type, not from a spawned entity.
    helper.assertValueEqual(ModBeasts.CAVE_BEAR.get().getWidth(),
        EntityType.POLAR_BEAR.getWidth(), "width");
    // Height must match as well.
    helper.assertValueEqual(ModBeasts.CAVE_BEAR.get().getHeight(),
        EntityType.POLAR_BEAR.getHeight(), "height");
    // Succeeds at once, because nothing is spawned.
    helper.succeed();
  }

  /**
   * Calls disturbedBy with the mock player in three situations, then hurts the bear once and
   * checks that it has been woken exactly once.
   */
  private static void caveBearSleeps(GameTestHelper helper) {
    // The bear stands at (4, 4).
    CaveBear bear = caveBear(helper, 4, 4);
    // Put to sleep directly.
    bear.setAsleep(true);
    // A survival mock player to walk near the bear.
    Player walker = helper.makeMockPlayer(GameType.SURVIVAL);
    // Walking right up to it wakes it.
    Vec3 near = helper.absoluteVec(new Vec3(4.5, 1.0, 7.0));
    // snapTo places the player 3 blocks from the bear along z, with yaw and pitch 0.
    walker.snapTo(near.x, near.y, near.z, 0.0F, 0.0F);
    // Awake, not sneaking and within range, so the call must return true.
    helper.assertTrue(bear.disturbedBy(walker),
        "a player walking up wakes a sleeping bear");

    // Sneaking is how you slip past.
    walker.setShiftKeyDown(true);
    // Same spot, with only the sneak flag changed.
    helper.assertFalse(bear.disturbedBy(walker), "a sneaking player slips past");
    // Sneaking is turned back off, so the far check below depends only on distance.
    walker.setShiftKeyDown(false);

    // And from well away it doesn't matter either way.
    Vec3 far = helper.absoluteVec(new Vec3(4.5, 1.0, 11.5));
    // 7.5 blocks along z, compared with 3 for the near check.
    walker.snapTo(far.x, far.y, far.z, 0.0F, 0.0F);
    // Not sneaking, yet out of range.
    helper.assertFalse(bear.disturbedBy(walker), "a player out of range does not wake it");

    // A hit always wakes it.
    bear.hurtServer(helper.getLevel(),
        helper.getLevel().damageSources().playerAttack(walker), 1.0F);
    // Still asleep until this point, so the hit is what wakes it.
    helper.assertFalse(bear.isAsleep(), "a hurt bear wakes up");
    // Exactly one wake: none of the three disturbedBy calls may have woken the bear.
    helper.assertValueEqual(bear.getWakes(), 1, "times woken");
    // Passes at once; no ticks are needed.
    helper.succeed();
  }

  /**
   * The bear is put to sleep with a target already set, and the test passes once it is no longer
   * asleep.
   */
  private static void caveBearWakesForFoe(GameTestHelper helper) {
    // Put to sleep as a den resident or a loaded bear is, with no sleep goal running.
    CaveBear bear = caveBear(helper, 2, 4);
    // Put to sleep directly.
    bear.setAsleep(true);
    // The pig stands 4 blocks away; it has no AI and 100 health.
    bear.setTarget(sturdyPig(helper, 6, 4));
    // Passes on the first tick the bear is awake.
    passWhen(helper, () -> helper.assertFalse(bear.isAsleep(),
        "a bear with a foe to fight does not stay asleep"));
  }

  /**
   * The bear is told to confront the pig, which stays 4 blocks away until 15 ticks after the
   * warning starts and is then moved to within about 2 blocks. The bear must warn for at least 30
   * ticks before it targets the pig, and must not hurt it before then.
   */
  private static void caveBearGuardsDen(GameTestHelper helper) {
    // The bear stands at (2, 4).
    CaveBear bear = caveBear(helper, 2, 4);

    // The intruder stays put at first while the bear warns.
    Pig intruder = sturdyPig(helper, 6, 4);
    // confrontIntruder is called 3 ticks in.
    helper.runAfterDelay(3L, () -> bear.confrontIntruder(intruder));
    // Counts this test's ticks from 1.
    int[] tick = {0};
    // The first tick the bear stands.
    int[] warnedAt = {-1};
    // The tick the pig was moved close.
    int[] pressedAt = {-1};
    // The first tick the bear targets the pig.
    int[] targetedAt = {-1};
    // The pig's health on that tick.
    float[] healthAtTarget = {-1.0F};
    // Runs until the test ends.
    helper.onEachTick(() -> {
      // Incremented first, so every recorded tick is at least 1.
      tick[0]++;
      // Standing is counted as the warning.
      if (bear.isStanding() && warnedAt[0] < 0) warnedAt[0] = tick[0];
      // Fifteen ticks into the warning the intruder presses close.
      if (warnedAt[0] > 0 && pressedAt[0] < 0 && tick[0] > warnedAt[0] + 15) {
        // Test-local (4.5, 1.0, 4.5) lies 2 blocks along x from the bear's spawn block at (2, 4).
        Vec3 close = helper.absoluteVec(new Vec3(4.5, 1.0, 4.5));
        // Teleport takes absolute coordinates.
        intruder.teleportTo(close.x, close.y, close.z);
        // Set so the pig is moved only once.
        pressedAt[0] = tick[0];
      }
      // Compares by reference, so the pig must be the bear's exact target.
      if (bear.getTarget() == intruder && targetedAt[0] < 0) {
        // Recorded only on the first tick the bear targets the pig.
        targetedAt[0] = tick[0];
        // Health on that first tick.
        healthAtTarget[0] = intruder.getHealth();
      }
    });
    // All checks must hold on the same tick.
    passWhen(helper, () -> {
      // Requires both the stance and the den warning counter.
      helper.assertTrue(warnedAt[0] > 0 && bear.getDenWarnings() > 0,
          "the bear should stand up and growl first");
      // Fails while the bear has never targeted the pig.
      helper.assertTrue(targetedAt[0] > 0,
          "an intruder who keeps coming is attacked");
      // For example, a warning from tick 6 allows targeting no earlier than tick 36, which is 21
      // ticks after the pig is moved close at tick 22.
      helper.assertTrue(targetedAt[0] - warnedAt[0] >= 30,
          "the warning should last before the charge");
      // No damage lands while merely warned.
      helper.assertValueEqual(healthAtTarget[0], 100.0F,
          "health of the intruder while it was being warned");
      // Any damage at all counts as the swipe.
      helper.assertTrue(intruder.getHealth() < 100.0F, "the bear should swipe the intruder");
    });
  }

  // --- gait parity ----------------------------------------------------------

  /** Checks every species' leg poses against the reference rows from the
   * preview tool. */
  private static void gaitParity(GameTestHelper helper) {
    // A LinkedHashMap keeps the insertion order, so species are checked, and the first mismatch is
    // reported, in the order listed. Each value holds the spec, the reference rows, and an
    // optional rest pitch.
    Map<String, Object[]> gaits = new LinkedHashMap<>();
    // Each value holds the spec at index 0 and the reference rows at index 1.
    gaits.put("mammoth", new Object[] {MammothGait.SPEC, MammothGait.REFERENCE});
    // Saber cat spec and reference rows.
    gaits.put("saber cat", new Object[] {SmilodonGait.SPEC, SmilodonGait.REFERENCE});
    // Ground sloth spec and reference rows.
    gaits.put("ground sloth", new Object[] {GroundSlothGait.SPEC, GroundSlothGait.REFERENCE});
    // Woolly rhino spec and reference rows.
    gaits.put("woolly rhino", new Object[] {WoollyRhinoGait.SPEC, WoollyRhinoGait.REFERENCE});
    // Cave lion spec and reference rows.
    gaits.put("cave lion", new Object[] {CaveLionGait.SPEC, CaveLionGait.REFERENCE});
    // The hunched hyena adds a -0.18 rest pitch to each row's pitch.
    gaits.put("cave hyena", new Object[] {CaveHyenaGait.SPEC, CaveHyenaGait.REFERENCE, -0.18F});
    // Cave bear spec and reference rows.
    gaits.put("cave bear", new Object[] {CaveBearGait.SPEC, CaveBearGait.REFERENCE});
    // One output buffer is reused for every leg and row; each legPose call overwrites all four
    // values before they are compared.
    float[] out = new float[4];
    // Species are checked in insertion order.
    gaits.forEach((name, pair) -> {
      // The casts depend on the layout in which the entries were built above.
      GaitSpec spec = (GaitSpec) pair[0];
      // Only the hyena's entry has a third element; every other species uses a rest pitch of 0.
      float restPitch = pair.length > 2 ? (Float) pair[2] : 0.0F;
      // Each row holds column 0, the phase; columns 1 to 4, pose inputs; columns 5 to 7, the
      // optional manual foot tip; and from column 8, four expected values per leg.
      for (float[] row : (float[][]) pair[1]) {
        // Rows with column 5 set carry a manual foot tip in columns 6 and 7.
        float[] manual = row[5] > 0.5f ? new float[] {row[6], row[7]} : null;
        // Legs are checked in the order the spec lists them, and that order must match the column
        // order in the reference rows.
        for (int i = 0; i < spec.legs().length; i++) {
          // Column 3 is added to the spec's bodyY, and column 4 to the rest pitch. bodyZ comes
          // from the spec alone.
          spec.legPose(spec.legs()[i], row[0], row[1], row[2], spec.bodyY() + row[3], spec.bodyZ(),
              restPitch + row[4], manual, out);
          // Checks all four output values for this leg.
          for (int k = 0; k < 4; k++) {
            // Leg i, value k is read from column 8 + 4i + k; for example, leg 1, value 2 is column
            // 14.
            float expected = row[8 + 4 * i + k];
            // The tolerance of 0.002 allows small float differences between this solver and the
            // reference rows.
            helper.assertTrue(Math.abs(out[k] - expected) < 0.002f, name + " leg "
                    + spec.legs()[i].name() + " value " + k + " at phase " + row[0]
                    + ": Java " + out[k] + " vs tools " + expected);
          }
        }
      }
    });
    // Reached only if every leg of every row of every species matched.
    helper.succeed();
  }

  /**
   * Looks up the showcase node under the primitivecraft root command and its beasts child in the
   * live server dispatcher.
   */
  private static void showcaseCommands(GameTestHelper helper) {
    // Reads the real command tree from the running server.
    CommandNode<CommandSourceStack> showcase = helper.getLevel().getServer().getCommands()
        .getDispatcher().getRoot().getChild("primitivecraft").getChild("showcase");
    // A non-null command on the showcase node means "/primitivecraft showcase" runs without
    // further arguments.
    helper.assertTrue(showcase != null && showcase.getCommand() != null,
        "/primitivecraft showcase (mammoths) still runs on its own");
    // The beasts child is looked up under the showcase node.
    CommandNode<CommandSourceStack> beasts = showcase.getChild("beasts");
    // Requires the beasts child to run a command as well.
    helper.assertTrue(beasts != null && beasts.getCommand() != null,
        "/primitivecraft showcase beasts is registered");
    // Succeeds at once; only the command tree is read.
    helper.succeed();
  }

  /**
   * Private, so the class cannot be instantiated.
   */
  private BeastGameTests() {
  }
}
