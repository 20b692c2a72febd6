/*
 * Defines three game tests for the Giant Vampire Bat. The first compares the bat with the bee on
 * attributes, shape, tracking range, loot and experience, and checks its MONSTER category, its
 * spawn block and its prey tag. The second follows one bat through a stalk, creep, nicks and sated
 * release on a 100-health pig. The third checks when the bat will or will not feed, and what ends
 * a perch. bootstrap adds each test to the shared TESTS collection, and registerTests hands that
 * collection the event. Tick callbacks write into small arrays, and succeedWhen re-reads those
 * arrays until every assertion holds.
 */
package com.weltatix.primitivecraft.gametest.cave;

import com.weltatix.primitivecraft.entity.cave.GiantVampireBat;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModCaveFauna;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The stealth attacker: a Giant Vampire Bat holds on to a resting animal for a long creep
 * and then drinks, and will not go for a player who is awake or for an animal standing in
 * light. The senses: awake no, asleep yes, torchlight no.
 */
public final class GiantVampireBatGameTests {

  private static final WildsTestKit.Tests TESTS =
      new WildsTestKit.Tests("cave_giant_vampire_bat");

  public static void bootstrap() {
    TESTS.add("giant_vampire_bat_is_the_bee_rung", 40, 0,
        GiantVampireBatGameTests::rung);
    TESTS.add("giant_vampire_bat_creeps_nicks_and_drinks", 600, 24,
        GiantVampireBatGameTests::feed);
    TESTS.add("giant_vampire_bat_spares_the_lit_and_the_awake", 200, 24,
        GiantVampireBatGameTests::waysOut);
  }

  public static void registerTests(RegisterGameTestsEvent event) {
    TESTS.register(event);
  }

  /**
   * Spawns a bat at test-relative coordinates and marks it persistent so that it stays for the
   * whole test. It also sets the public nightOverride flag, and every bat in feed and waysOut is
   * made through this method.
   */
  private static GiantVampireBat bat(GameTestHelper helper, double x, double y, double z) {
    GiantVampireBat b =
        helper.spawn(ModCaveFauna.GIANT_VAMPIRE_BAT.get(), new Vec3(x, y, z));
    b.setPersistenceRequired();
    b.nightOverride = true;
    return b;
  }

  private static void rung(GameTestHelper helper) {
    EntityType<GiantVampireBat> type = ModCaveFauna.GIANT_VAMPIRE_BAT.get();
    // The bat must match the bee on everything below except the category, which must be MONSTER
    // instead. assertSameLoot gets an empty map, so no loot difference is allowed.
    WildsTestKit.assertSameAttributes(helper, type, EntityType.BEE);
    WildsTestKit.assertSameShape(helper, type, EntityType.BEE);
    helper.assertValueEqual(type.clientTrackingRange(),
        EntityType.BEE.clientTrackingRange(), "tracking range vs the bee");
    helper.assertValueEqual(type.getCategory(), MobCategory.MONSTER,
        "documented swap: MONSTER (the bee is CREATURE)");
    helper.assertFalse(type.isAllowedInPeaceful(), "never in Peaceful");
    WildsTestKit.assertSameLoot(helper, type, EntityType.BEE, Map.of());

    GiantVampireBat b = WildsTestKit.still(helper, type, 2, 2);
    // xpRange returns a pair of minimum and maximum experience, and both ends must lie inside 1 to
    // 3.
    int[] xp = CaveFaunaTestKit.xpRange(helper, b, 60);
    helper.assertTrue(xp[0] >= 1 && xp[1] <= 3,
        "the bee's 1-3 experience, got " + xp[0] + "-" + xp[1]);

    // It never keeps a player from sleeping.
    helper.assertFalse(
        b.isPreventingPlayerRest(helper.getLevel(), helper.makeMockPlayer(GameType.SURVIVAL)),
        "never keeps a sleeper awake");
    // SPAWNABLE_ON and PREY are tags on the bat class. Stone must be in the first, and each of the
    // five animal types listed below must be in the second.
    helper.assertTrue(Blocks.STONE.defaultBlockState().is(GiantVampireBat.SPAWNABLE_ON),
        "spawns on the bat's stone");
    for (EntityType<?> prey : new EntityType<?>[] {
        EntityType.COW, EntityType.SHEEP, EntityType.PIG, EntityType.HORSE, EntityType.GOAT}) {
      helper.assertTrue(
          prey.builtInRegistryHolder().is(GiantVampireBat.PREY), "feeds on resting " + prey);
    }

    WildsTestKit.clear(helper);
    helper.succeed();
  }

  private static void feed(GameTestHelper helper) {
    Pig cow = CaveFaunaTestKit.pig(helper, 4.5, 1.0, 4.5, 100.0);
    GiantVampireBat b = bat(helper, 1.5, 2.5, 1.5);

    // Each array starts at -1 or 0 so the tick lambda can write into it and succeedWhen can read
    // it later. In seen, index 0 marks state 3, index 1 the first health loss and index 2 the
    // sated tick.
    int[] seen = {-1, -1, -1};
    float[] firstNick = {0f};
    float[] lostAtSated = {0f};
    int[] start = {-1};
    helper.onEachTick(() -> {
      // Until the bat has lived more than 2 ticks nothing is recorded. On the first tick after
      // that, the test stores the start tick, checks that the pig can be fed on and calls stalk.
      // start[0] is then set, so this branch never runs again.
      if (start[0] < 0) {
        if (b.tickCount > 2) {
          start[0] = (int) helper.getTick();
          helper.assertTrue(b.canFeedOn(cow),
              "a still animal in the dark at night is a sleeper it feeds on");
          b.stalk(cow);
        }
        return;
      }
      long t = helper.getTick();
      if (seen[0] < 0 && b.getState() == 3) {
        seen[0] = (int) t;
        helper.assertValueEqual(cow.getHealth(), 100f, "the creep comes before any harm");
      }
      if (seen[1] < 0 && cow.getHealth() < 100f) {
        seen[1] = (int) t;
        firstNick[0] = 100f - cow.getHealth();
      }
      // Sated is only recorded after a nick has landed, so a positive getSatedTicks before feeding
      // is ignored.
      if (seen[1] >= 0 && seen[2] < 0 && b.getSatedTicks() > 0) {
        seen[2] = (int) t;
        lostAtSated[0] = 100f - cow.getHealth();
      }
    });

    // Worked numbers: the first nick must cost exactly 2 health, and at least 39 ticks must pass
    // between state 3 and that nick. The pig must have lost 4 by the time the bat is sated, which
    // is two nicks of 2. The bat must then have no victim and be back in state 1.
    helper.succeedWhen(() -> {
      helper.assertTrue(seen[2] >= 0, "it fed and is sated (state " + b.getState() + ")");
      helper.assertValueEqual(firstNick[0], 2f, "the nick is the bee's 2");
      helper.assertTrue(seen[1] - seen[0] >= 39,
          "a full creep of 40 ticks first (" + (seen[1] - seen[0]) + ")");
      helper.assertValueEqual(lostAtSated[0], 4f,
          "two nicks in one drink");
      helper.assertTrue(b.getVictim() == null && b.getState() == 1,
          "then it lets go and flies off");
      WildsTestKit.clear(helper);
    });
  }

  private static void waysOut(GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    Pig cow = CaveFaunaTestKit.pig(helper, 6.5, 1.0, 1.5, 100.0);
    Pig litCow = CaveFaunaTestKit.pig(helper, 1.5, 1.0, 7.5, 100.0);
    helper.setBlock(1, 1, 8, Blocks.TORCH);
    GiantVampireBat b = bat(helper, 6.5, 3.0, 3.5);
    GiantVampireBat b2 = bat(helper, 4.5, 3.0, 1.5);
    Villager ally = CaveFaunaTestKit.ally(helper, 7.5, 1.0, 7.5);
    Player awake = helper.makeMockPlayer(GameType.SURVIVAL);
    // The mock player is placed at a test-relative spot so that startSleeping can use the block
    // containing that spot as its bed position.
    Vec3 bed = helper.absoluteVec(new Vec3(5.5, 1.0, 3.5));
    awake.snapTo(bed.x, bed.y, bed.z, 0f, 0f);

    boolean[] torchSet = {false};
    helper.runAfterDelay(6L, () -> {
      // A still animal in the dark is prey; an awake player is not, a sleeping one is.
      helper.assertTrue(b.canFeedOn(cow), "one in the dark is not");
      helper.assertFalse(b.canFeedOn(awake), "an awake player is never fed on");
      awake.startSleeping(BlockPos.containing(bed));
      helper.assertTrue(b.canFeedOn(awake), "a sleeping player in the dark is");
      // A nick is applied by hand to the sleeping player, and the next line checks that this woke
      // it.
      b.nick(level, awake);
      helper.assertFalse(awake.isSleeping(), "the nick wakes a sleeper");
      // Two bats feed side by side.
      b.perch(cow);
      b2.perch(cow);
    });

    // Both bats perched on the pig at tick 6. The hit here goes only to b, so b2 still holding the
    // pig shows that letting go happens per bat.
    helper.runAfterDelay(12L, () -> {
      helper.assertTrue(b.getVictim() == cow, "perched and creeping");
      // A hit makes it let go.
      b.hurtServer(level, level.damageSources().mobAttack(ally), 1f);
      helper.assertTrue(b.getVictim() == null, "any hit makes it let go");
      helper.assertTrue(b2.getVictim() == cow, "the other still creeps");
      // A torch set by the victim stops one already feeding.
      helper.setBlock(6, 1, 2, Blocks.TORCH);
      torchSet[0] = true;
    });

    // This is polled until b2 has let go after the torch. The pig must still be at 100 health, so
    // neither perch ever reached a nick.
    helper.succeedWhen(() -> {
      helper.assertFalse(b.canFeedOn(litCow), "an animal standing in torchlight is safe");
      helper.assertTrue(torchSet[0] && b2.getVictim() == null,
          "a torch set by the victim makes it let go");
      helper.assertValueEqual(cow.getHealth(), 100f, "neither nicked the cow");
      WildsTestKit.clear(helper);
    });
  }

  private GiantVampireBatGameTests() {}
}
