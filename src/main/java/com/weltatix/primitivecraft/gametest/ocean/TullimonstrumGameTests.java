/*
 * Defines five game tests for the Tullimonstrum, which bootstrap adds to the shared TESTS holder
 * and registerTests hands to NeoForge's registration event, so tests only reach the event if
 * bootstrap ran first. The first test compares the creature type, its bucket, its spawn egg and
 * where it spawns against the vanilla axolotl. The others flood the arena and place the creature
 * with helpers from AnomalocarisGameTests. They pair it with a mock survival player holding a
 * fishing rod and bobbers built by the angler and bobber helpers, then drive stealing, hooking,
 * lurking and eating through timed sequences or a passWhen condition.
 */
package com.weltatix.primitivecraft.gametest.ocean;

import com.weltatix.primitivecraft.entity.ocean.Tullimonstrum;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModOceanOddities;

import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

/**
 * Contracts for the Tullimonstrum: an axolotl-bodied creature of the mangroves
 * that lurks under fishing bobbers, steals the catch, and can be hooked while
 * it mouths the bait.
 */
public final class TullimonstrumGameTests {

  /**
   * Holds every test of this class under the group name given; filled by bootstrap and read by
   * registerTests.
   */
  private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("ocean_tullimonstrum");

  public static void bootstrap() {
    TESTS.add("tullimonstrum_is_an_axolotl", 20, 0, TullimonstrumGameTests::isAxolotl);
    TESTS.add("tullimonstrum_steals_the_catch", 60, 24, TullimonstrumGameTests::stealsCatch);
    TESTS.add("tullimonstrum_is_hooked_while_mouthing", 80, 24, TullimonstrumGameTests::hookedWhileMouthing);
    TESTS.add("tullimonstrum_lurks_under_a_bobber", 200, 24, TullimonstrumGameTests::lurksUnderBobber);
    // Its eating time is 1200 ticks.
    TESTS.add("tullimonstrum_eats_a_catch_held_over_a_reload", 1300, 24, TullimonstrumGameTests::eatsAfterReload);
  }

  public static void registerTests(RegisterGameTestsEvent event) {
    TESTS.register(event);
  }

  /**
   * Checks attributes, shape, mob category and loot against the axolotl, with an empty map passed
   * as the loot argument. It then checks experience, the bucket, the spawn egg and the biomes it
   * spawns in.
   */
  private static void isAxolotl(GameTestHelper helper) {
    EntityType<Tullimonstrum> type = ModOceanOddities.TULLIMONSTRUM.get();
    WildsTestKit.assertSameAttributes(helper, type, EntityType.AXOLOTL);
    WildsTestKit.assertSameShape(helper, type, EntityType.AXOLOTL);
    WildsTestKit.assertSameCategory(helper, type, EntityType.AXOLOTL);
    WildsTestKit.assertSameLoot(helper, type, EntityType.AXOLOTL, Map.of());
    Tullimonstrum t = WildsTestKit.still(helper, type, 4, 4);
    // Each of 20 rolls must fall in 1 to 3, so a reward that is only sometimes out of range is
    // still likely to be caught.
    for (int i = 0; i < 20; i++) {
      int xp = t.getExperienceReward(helper.getLevel(), null);
      helper.assertTrue(xp >= 1 && xp <= 3,
          "experience 1-3 like the axolotl's, got " + xp);
    }
    // Both stacks are fresh, so the data-component check compares only whether each bucket item
    // carries BUCKET_ENTITY_DATA by default.
    ItemStack ours = new ItemStack(ModOceanOddities.TULLIMONSTRUM_BUCKET.get());
    ItemStack theirs = new ItemStack(Items.AXOLOTL_BUCKET);
    helper.assertValueEqual(ours.getMaxStackSize(), theirs.getMaxStackSize(),
        "its bucket stacks like the axolotl bucket");
    helper.assertValueEqual(
        ours.has(DataComponents.BUCKET_ENTITY_DATA),
        theirs.has(DataComponents.BUCKET_ENTITY_DATA),
        "and keeps the creature");
    helper.assertTrue(t.getBucketItemStack().is(ModOceanOddities.TULLIMONSTRUM_BUCKET.get()),
        "it goes into its own bucket");
    helper.assertTrue(SpawnEggItem.spawnsEntity(
            new ItemStack(ModOceanOddities.TULLIMONSTRUM_SPAWN_EGG.get()), type),
        "the egg spawns it");
    // Both spawn checks use the AXOLOTLS category: the mangrove swamp must list it and the plain
    // ocean must not.
    helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.MANGROVE_SWAMP,
            MobCategory.AXOLOTLS, type),
        "spawns in the warm mangroves (round 14: out of the cypress swamp)");
    helper.assertFalse(WildsTestKit.spawnsIn(helper, Biomes.OCEAN,
            MobCategory.AXOLOTLS, type), "not in the open sea");
    WildsTestKit.clear(helper);
    helper.succeed();
  }

  /**
   * Builds a bobber at relative height 4.9, owned by the angler, but does not add it to the level.
   * Only lurksUnderBobber adds its hook with addFreshEntity; the other tests hand the hook
   * straight to lurkAt.
   */
  private static FishingHook bobber(GameTestHelper helper, Player angler,
      double x, double z) {
    FishingHook hook = new FishingHook(EntityType.FISHING_BOBBER, helper.getLevel());
    Vec3 at = helper.absoluteVec(new Vec3(x, 4.9, z));
    hook.setPos(at.x, at.y, at.z);
    hook.setOwner(angler);
    return hook;
  }

  /**
   * The angler stands at relative z 0.5, on the low-z side of every bobber (z 4.5 to 6.5). That is
   * why a pull toward the bank shows up as negative z motion in hookedWhileMouthing.
   */
  private static Player angler(GameTestHelper helper) {
    Player angler = helper.makeMockPlayer(GameType.SURVIVAL);
    Vec3 bank = helper.absoluteVec(new Vec3(4.5, 6.0, 0.5));
    angler.setPos(bank.x, bank.y, bank.z);
    angler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
    return angler;
  }

  /**
   * A catch held when it is saved comes back from the load in its claw only (the eating time is
   * not saved); it is still eaten in time, so its mouth is free again.
   */
  private static void eatsAfterReload(GameTestHelper helper) {
    AnomalocarisGameTests.flood(helper, 4);
    Tullimonstrum t = AnomalocarisGameTests.at(helper,
        ModOceanOddities.TULLIMONSTRUM.get(), 4.5, 2.5, 4.5, true);
    // The cod is put straight into the main hand, standing in for a catch that was held when the
    // creature was saved.
    t.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.COD));
    // The 1300-tick limit leaves 100 ticks beyond the 1200-tick eating time for the claw to empty.
    WildsTestKit.passWhen(helper, () -> helper.assertTrue(t.getCatch().isEmpty(), "the cod is eaten in time"));
  }

  private static void stealsCatch(GameTestHelper helper) {
    AnomalocarisGameTests.flood(helper, 4);
    Player angler = angler(helper);
    FishingHook hook = bobber(helper, angler, 4.5, 4.5);
    Tullimonstrum t = AnomalocarisGameTests.at(helper,
        ModOceanOddities.TULLIMONSTRUM.get(), 4.5, 3.5, 4.5, true);
    // Each step waits 2 ticks after the one before it, so the kill lands 4 ticks in and the drop
    // check 6 ticks in.
    helper.startSequence()
        // Lurking at the bobber, it takes the fished item before the angler gets it.
        .thenExecuteAfter(2, () -> {
          t.lurkAt(hook);
          // Posts a fishing event for one cod, with rod damage 1, on the global bus while the
          // creature lurks at this hook. The creature's handling of this event is what must cancel
          // it and take the cod.
          ItemFishedEvent event = new ItemFishedEvent(
              List.of(new ItemStack(Items.COD)), 1, hook);
          NeoForge.EVENT_BUS.post(event);
          helper.assertTrue(event.isCanceled(),
              "the catch never reaches the angler");
          helper.assertTrue(t.getCatch().is(Items.COD),
              "the Tully holds the cod in its claw");
          // Exactly one theft is expected, and the lurk hook must be cleared once the cod is
          // taken.
          helper.assertValueEqual(t.getSteals(), 1, "one theft");
          helper.assertTrue(t.getLurkHook() == null, "it leaves the bobber");
        })
        // Kill it and the stolen cod drops.
        .thenExecuteAfter(2, () -> t.hurtServer(helper.getLevel(),
            helper.getLevel().damageSources().playerAttack(angler), 100.0F))
        .thenExecuteAfter(2, () -> {
          // Looks for cod item entities within 3 blocks of the dead creature's box, which is where
          // the stolen cod should drop.
          List<ItemEntity> drops = helper.getLevel().getEntitiesOfClass(
              ItemEntity.class, t.getBoundingBox().inflate(3.0),
              item -> item.getItem().is(Items.COD));
          helper.assertTrue(!drops.isEmpty(),
              "killed, it drops the stolen cod back");
          WildsTestKit.clear(helper);
        })
        .thenSucceed();
  }

  /**
   * Both bobbers sit at the same spot above the creature. Discarding the first while the creature
   * only lurks must not count as a hooking, while discarding the second during mouthBait must
   * count as one.
   */
  private static void hookedWhileMouthing(GameTestHelper helper) {
    AnomalocarisGameTests.flood(helper, 4);
    Player angler = angler(helper);
    FishingHook first = bobber(helper, angler, 4.5, 5.5);
    FishingHook second = bobber(helper, angler, 4.5, 5.5);
    Tullimonstrum t = AnomalocarisGameTests.at(helper,
        ModOceanOddities.TULLIMONSTRUM.get(), 4.5, 3.5, 5.5, true);
    // A one-element array lets the sequence lambdas store and read the starting height, since
    // captured locals must be effectively final.
    double[] startY = new double[1];
    helper.startSequence()
        // The first bobber is reeled in while the Tully only lurks.
        .thenExecuteAfter(2, () -> {
          t.lurkAt(first);
          first.discard();
        })
        // The second bobber is reeled in while it mouths the bait.
        .thenExecuteAfter(2, () -> {
          helper.assertValueEqual(t.getHookings(), 0,
              "reeled in at the wrong moment: not hooked");
          t.lurkAt(second);
          t.mouthBait();
          helper.assertTrue(t.isMouthing(), "it mouths the bait (the tug)");
          startY[0] = t.getY();
          second.discard();
        })
        // Hooked, it is pulled up and toward the angler on the bank.
        .thenExecuteAfter(2, () -> {
          helper.assertValueEqual(t.getHookings(), 1,
              "reeled in during the tug: hooked");
          // Either height or upward speed passes, so the check holds whether the lift has already
          // moved it or is still under way 2 ticks later.
          helper.assertTrue(t.getY() > startY[0]
              || t.getDeltaMovement().y > 0.0,
              "it comes up out of the water on the line");
          // The creature is at z 5.5 and the angler at z 0.5, so a pull toward the bank gives
          // negative z motion.
          helper.assertTrue(t.getDeltaMovement().z < 0.0,
              "pulled toward the angler on the bank");
          WildsTestKit.clear(helper);
        })
        .thenSucceed();
  }

  private static void lurksUnderBobber(GameTestHelper helper) {
    AnomalocarisGameTests.flood(helper, 4);
    Player angler = angler(helper);
    FishingHook hook = bobber(helper, angler, 6.5, 6.5);
    // Unlike the other tests, the hook is added to the level, so the creature has to find the
    // bobber without lurkAt being called.
    helper.getLevel().addFreshEntity(hook);
    Tullimonstrum t = AnomalocarisGameTests.at(helper,
        ModOceanOddities.TULLIMONSTRUM.get(), 2.0, 1.5, 2.0, true);
    // The creature starts about 6.4 blocks away horizontally (4.5 along both x and z) and must
    // close to under 0.8.
    WildsTestKit.passWhen(helper, () -> {
      helper.assertTrue(t.getLurkHook() == hook, "it lurks at the bobber");
      double dx = t.getX() - hook.getX();
      double dz = t.getZ() - hook.getZ();
      helper.assertTrue(Math.sqrt(dx * dx + dz * dz) < 0.8, "right under it");
      // Lurks just below the surface rather than deep down.
      helper.assertTrue(hook.getY() - t.getY() < 1.2,
          "just below the surface, where the angler sees it");
    });
  }

  private TullimonstrumGameTests() {}
}
