/*
 * Defines three game tests for the Xiphactinus, registered through a shared TESTS holder that
 * bootstrap fills and registerTests hands to NeoForge's event. The tests compare it with the
 * guardian, check swallowing and release on death by calling its methods directly, and watch a
 * free-running leap at a chicken on a stone bank. Water is laid out with
 * OceanHuntersGameTests.pool before any creature is spawned in it.
 */
package com.weltatix.primitivecraft.gametest.ocean;

import com.weltatix.primitivecraft.entity.ocean.Xiphactinus;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModOceanHunters;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.chicken.Chicken;
import net.minecraft.world.entity.animal.fish.Cod;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Contracts for the Xiphactinus: a guardian-bodied hunter that swallows small
 * prey whole, frees it when killed, and leaps from the water to snatch prey
 * off the bank.
 */
public final class XiphactinusGameTests {

  private static final WildsTestKit.Tests TESTS =
      new WildsTestKit.Tests("ocean_xiphactinus");

  public static void bootstrap() {
    TESTS.add("xiphactinus_is_the_guardian_rung", 20, 24,
        XiphactinusGameTests::isGuardian);
    TESTS.add("xiphactinus_swallows_whole_and_frees_on_death", 60, 24,
        XiphactinusGameTests::swallowAndFree);
    TESTS.add("xiphactinus_leaps_from_the_water_to_snatch", 300, 24,
        XiphactinusGameTests::leap);
  }

  public static void registerTests(RegisterGameTestsEvent event) {
    TESTS.register(event);
  }

  /**
   * Spawns both creatures still at separate spots and compares one experience roll from each, then
   * requires underwater breathing.
   */
  private static void isGuardian(GameTestHelper helper) {
    EntityType<Xiphactinus> type = ModOceanHunters.XIPHACTINUS.get();
    WildsTestKit.assertSameAttributes(helper, type, EntityType.GUARDIAN);
    WildsTestKit.assertSameShape(helper, type, EntityType.GUARDIAN);
    WildsTestKit.assertSameCategory(helper, type, EntityType.GUARDIAN);
    WildsTestKit.assertSameLoot(helper, type, EntityType.GUARDIAN, Map.of());
    Xiphactinus xiph = WildsTestKit.still(helper, type, 2, 2);
    Guardian guardian = WildsTestKit.still(helper, EntityType.GUARDIAN, 6, 6);
    helper.assertValueEqual(xiph.getExperienceReward(helper.getLevel(), null),
        guardian.getExperienceReward(helper.getLevel(), null),
        "experience vs the guardian");
    helper.assertTrue(xiph.canBreatheUnderwater(), "it lives in water");
    WildsTestKit.clear(helper);
    helper.succeed();
  }

  private static void swallowAndFree(GameTestHelper helper) {
    OceanHuntersGameTests.pool(helper, 1, 1, 7, 7, 4);
    Xiphactinus xiph = helper.spawn(
        ModOceanHunters.XIPHACTINUS.get(), new Vec3(4.5, 2.0, 4.5));
    // AI is turned off so that only the direct swallow calls below act on the cod and pig.
    xiph.setNoAi(true);
    // A cod fits in its gullet; a pig is too big to swallow.
    Cod cod = helper.spawn(EntityType.COD, new Vec3(3.0, 2.0, 3.0));
    cod.setNoAi(true);
    // The cod's id is kept because the swallowed entity is removed. The release check then finds
    // the freed cod by this same id.
    UUID codId = cod.getUUID();
    Pig pig = helper.spawn(EntityType.PIG, new Vec3(6.0, 2.0, 6.0));
    pig.setNoAi(true);
    // The pig is tried first, while the stomach is still empty, so this rejection comes from its
    // size rather than a full belly.
    helper.assertFalse(xiph.swallow(pig), "a pig is too big to swallow");
    helper.assertTrue(xiph.swallow(cod), "it swallows a cod whole");
    helper.assertTrue(cod.isRemoved() && xiph.isFull() && xiph.getStomach() != null,
        "the cod is inside it, the belly full");
    helper.assertFalse(xiph.canSwallow(pig), "one meal at a time");
    // Killing it releases the swallowed cod alive.
    helper.runAfterDelay(5L, () -> {
      xiph.kill(helper.getLevel());
      helper.runAfterDelay(3L, () -> {
        // Exactly one living cod with the stored id must exist within 4 blocks of the test bounds.
        List<Cod> freed = helper.getLevel().getEntitiesOfClass(Cod.class,
            helper.getBounds().inflate(4.0), c -> c.getUUID().equals(codId));
        helper.assertTrue(freed.size() == 1 && freed.get(0).isAlive(),
            "killing it let the cod out alive");
        WildsTestKit.clear(helper);
        helper.succeed();
      });
    });
  }

  private static void leap(GameTestHelper helper) {
    OceanHuntersGameTests.pool(helper, 1, 1, 4, 7, 3);
    // A stone bank at x=5..7 beside the pool, where the chicken stands.
    for (int x = 5; x <= 7; x++) {
      for (int z = 1; z <= 7; z++) {
        for (int y = 1; y <= 3; y++) {
          helper.setBlock(x, y, z, Blocks.STONE);
        }
      }
    }
    Xiphactinus xiph = helper.spawn(
        ModOceanHunters.XIPHACTINUS.get(), new Vec3(2.0, 1.3, 4.5));
    // Persistence keeps both creatures from despawning during the 300-tick leap test.
    xiph.setPersistenceRequired();
    Chicken chicken = helper.spawn(EntityType.CHICKEN,
        new Vec3(5.5, 4.0, 4.5));
    chicken.setNoAi(true);
    chicken.setPersistenceRequired();
    // The target is set 2 ticks after spawning rather than at once.
    helper.runAfterDelay(2L, () -> xiph.setTarget(chicken));
    // All four checks must hold together: the surge tell was recorded and the swallow came after
    // it. The chicken must also be gone with the belly full, and the peak must be more than 0.6
    // above the surface.
    WildsTestKit.passWhen(helper, () -> {
      helper.assertTrue(xiph.getTellTime() >= 0L, "it surged first (the tell)");
      helper.assertTrue(xiph.getSwallowTime() > xiph.getTellTime(),
          "then snatched");
      helper.assertTrue(chicken.isRemoved() && xiph.isFull(),
          "the chicken was swallowed off the bank");
      helper.assertTrue(xiph.getMaxAboveWater() > 0.6,
          "it left the water (" + xiph.getMaxAboveWater()
              + " above the surface)");
    });
  }

  private XiphactinusGameTests() {}
}
