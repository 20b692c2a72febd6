/*
 * Defines five game tests for the Giant Whip Spider. One compares it with the cave spider and
 * checks the leg-pose math against stored reference rows. The others cover touch and tremor
 * sensing, the tell-strike-hold-release sequence, three ways a hold breaks, and retargeting after
 * a target is discarded. Spiders come from the spider helper at floor height 1.0 and are driven
 * either by their own AI or by direct calls such as strike, hurtServer and release. Ticks and
 * health losses go into small arrays from callbacks, and the succeedWhen blocks re-check those
 * arrays until all assertions pass.
 */
package com.weltatix.primitivecraft.gametest.cave;

import com.weltatix.primitivecraft.entity.cave.GiantWhipSpider;
import com.weltatix.primitivecraft.entity.cave.GiantWhipSpiderGait;
import com.weltatix.primitivecraft.entity.cave.GiantWhipSpiderStride;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModCaveFauna;

import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The ambusher: a Giant Whip Spider senses a player by touch and tremor, tells, strikes and
 * holds. A held prey has three ways out: heavy damage from it, any damage from someone else,
 * and a torch in the victim's hand.
 */
public final class GiantWhipSpiderGameTests {

  private static final WildsTestKit.Tests TESTS =
      new WildsTestKit.Tests("cave_giant_whip_spider");

  public static void bootstrap() {
    TESTS.add("giant_whip_spider_is_the_cave_spider_rung", 40, 0,
        GiantWhipSpiderGameTests::rung);
    TESTS.add("giant_whip_spider_feels_touch_and_tremor", 40, 24,
        GiantWhipSpiderGameTests::senses);
    TESTS.add("giant_whip_spider_tell_strike_and_hold", 300, 24,
        GiantWhipSpiderGameTests::strike);
    TESTS.add("giant_whip_spider_hold_ways_out", 120, 24,
        GiantWhipSpiderGameTests::waysOut);
    TESTS.add("giant_whip_spider_drops_a_lost_quarry_and_hunts_again", 200, 24,
        GiantWhipSpiderGameTests::huntsAgain);
  }

  public static void registerTests(RegisterGameTestsEvent event) {
    TESTS.register(event);
  }

  /**
   * Spawns a spider at floor height 1.0 at test-relative x and z, and marks it persistent so it
   * remains for the whole test.
   */
  private static GiantWhipSpider spider(GameTestHelper helper, double x, double z) {
    GiantWhipSpider s =
        helper.spawn(ModCaveFauna.GIANT_WHIP_SPIDER.get(), new Vec3(x, 1.0, z));
    s.setPersistenceRequired();
    return s;
  }

  /** The cave spider's rung: same attributes, shape, category, loot, experience and bite, and
   * the gait math checked against the tools' reference rows. */
  private static void rung(GameTestHelper helper) {
    EntityType<GiantWhipSpider> type = ModCaveFauna.GIANT_WHIP_SPIDER.get();
    WildsTestKit.assertSameAttributes(helper, type, EntityType.CAVE_SPIDER);
    WildsTestKit.assertSameShape(helper, type, EntityType.CAVE_SPIDER);
    WildsTestKit.assertSameCategory(helper, type, EntityType.CAVE_SPIDER);
    WildsTestKit.assertSameLoot(helper, type, EntityType.CAVE_SPIDER, Map.of());

    GiantWhipSpider s = WildsTestKit.still(helper, type, 2, 2);
    CaveSpider c =
        WildsTestKit.still(helper, EntityType.CAVE_SPIDER, 6, 6);
    // Experience is compared against a cave spider spawned in the same test, rather than against a
    // fixed range, and the melee interval must be exactly 20.
    helper.assertValueEqual(
        CaveFaunaTestKit.xpReward(helper, s), CaveFaunaTestKit.xpReward(helper, c),
        "experience vs the cave spider");
    helper.assertValueEqual(20, CaveFaunaTestKit.meleeInterval(helper, s),
        "a bite every melee interval");

    // The cave spider's 2 a bite, but never its Poison.
    Pig p = CaveFaunaTestKit.pig(helper, 3.5, 1.0, 2.5, 40.0);
    // doHurtTarget is called directly instead of waiting on the AI. One bite of 2 takes the
    // 40-health pig to 38, and the pig must carry no Poison afterwards.
    helper.assertTrue(s.doHurtTarget(helper.getLevel(), p), "it bites");
    helper.assertValueEqual(40f - p.getHealth(), 2f, "the cave spider's 2");
    helper.assertFalse(p.hasEffect(MobEffects.POISON),
        "but no Poison: amblypygids have no venom");

    // The gait parity, on the Java cycle: every leg's angles must match the reference rows
    // the tools baked.
    InsectGait spec = GiantWhipSpiderGait.SPEC;
    // rot receives the nine values that InsectGait.rotation writes. out receives the four angles
    // legPose writes for one leg, and it is reused for every leg and row.
    float[] rot = new float[9];
    float[] out = new float[4];
    // Each reference row packs inputs and expected outputs. row[0] to row[2] go straight to
    // legPose, and row[3] and row[5] build the rotation. row[4] is added to every leg's parent y,
    // and row[6] above 0.5 switches on a manual pair taken from row[7] and row[8]. From index 9
    // on, leg i has four expected angles.
    for (float[] row : GiantWhipSpiderGait.REFERENCE) {
      float[] manual = row[6] > 0.5F ? new float[] {row[7], row[8]} : null;
      InsectGait.rotation(row[3], row[5], 0F, rot);
      for (int i = 0; i < spec.legs().length; i++) {
        InsectGait.Leg leg = spec.legs()[i];
        GiantWhipSpiderStride.legPose(spec, leg, row[0], row[1], row[2], rot,
            leg.parentX(), leg.parentY() + row[4], leg.parentZ(), manual, out);
        for (int k = 0; k < 4; k++) {
          // The expected angle for leg i and angle k sits at 9 + 4*i + k. For example, leg 0's
          // angle 2 is row[11], and leg 1's angle 0 is row[13].
          float expected = row[9 + 4 * i + k];
          // The comparison allows a difference below 0.002, measured with angleDiff, rather than
          // requiring exact float equality.
          helper.assertTrue(CaveFaunaTestKit.angleDiff(out[k], expected) < 0.002F,
              "leg " + leg.name() + " angle " + k + ": Java " + out[k] + " vs tools " +
              expected);
        }
      }
    }

    WildsTestKit.clear(helper);
    helper.succeed();
  }

  private static void senses(GameTestHelper helper) {
    GiantWhipSpider s = spider(helper, 1.5, 4.5);
    // With its AI off the spider stays at x 1.5, so the player sits 6 blocks away at x 7.5 and 3
    // blocks away at x 4.5.
    s.setNoAi(true);
    Player p = helper.makeMockPlayer(GameType.SURVIVAL);
    Vec3 six = helper.absoluteVec(new Vec3(7.5, 1.0, 4.5)); // 6 out, in the dark
    Vec3 three = helper.absoluteVec(new Vec3(4.5, 1.0, 4.5)); // 3 out
    boolean[] placed = {false};

    helper.runAfterDelay(2L, () -> {
      p.snapTo(six.x, six.y, six.z, 0f, 0f);
      p.setShiftKeyDown(true);
      helper.assertFalse(s.senses(p),
          "a sneaking player beyond its whips makes no tremor");
      p.setShiftKeyDown(false);
      // Walking makes a tremor ...
      p.setDeltaMovement(0.1, 0.0, 0.0);
      helper.assertTrue(s.senses(p), "a walking player 6 blocks off is felt through the rock");
      // ... standing still does not.
      p.setDeltaMovement(Vec3.ZERO);
      // Both the delta movement and the previous-position fields xo and zo are reset, so neither
      // shows any motion for the standing-still check.
      p.xo = p.getX();
      p.zo = p.getZ();
      helper.assertFalse(s.senses(p), "a player standing still 6 blocks off is not");
      // Inside its whip span, even a sneaking player is touched.
      p.snapTo(three.x, three.y, three.z, 0f, 0f);
      p.setShiftKeyDown(true);
      helper.assertTrue(s.senses(p), "within its whips' reach even a sneaking player is touched");
      // Mode gates.
      helper.assertTrue(s.hunts(p), "it hunts players");
      helper.assertFalse(s.hunts(helper.makeMockPlayer(GameType.CREATIVE)), "never creative ones");

      // A player standing in torchlight is never sensed.
      helper.setBlock(4, 1, 5, Blocks.TORCH);
      placed[0] = true;
    });

    helper.succeedWhen(() -> {
      helper.assertTrue(placed[0] && !s.senses(p), "but never one standing in torchlight");
      WildsTestKit.clear(helper);
    });
  }

  private static void strike(GameTestHelper helper) {
    GiantWhipSpider s = spider(helper, 1.5, 4.5);
    // The rabbit has its AI off and is raised to 100 health, so every loss the spider deals can be
    // read as 100 minus its current health.
    Rabbit r = helper.spawn(EntityType.RABBIT, new Vec3(4.5, 1.0, 4.5)); // 3 out
    r.setNoAi(true);
    r.setPersistenceRequired();
    r.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100D);
    r.setHealth(100f);

    int[] seen = {-1, -1, -1, -1}; // tell, strike, held, released
    float[] first = {0f};
    float[] lost = {0f};
    helper.onEachTick(() -> {
      // Skip the first ticks after spawning.
      if (s.tickCount < 2) {
        return;
      }
      long t = helper.getTick();
      if (seen[0] < 0 && s.getState() == 1) {
        seen[0] = (int) t;
        helper.assertValueEqual(r.getHealth(), 100f, "the tell comes before any harm");
      }
      if (seen[1] < 0 && r.getHealth() < 100f) {
        seen[1] = (int) t;
        first[0] = 100f - r.getHealth();
      }
      if (seen[1] >= 0 && seen[2] < 0 && s.isHolding(r)) {
        seen[2] = (int) t;
      }
      // The release is only counted after a hold was seen, so a held() of null before the strike
      // is ignored.
      if (seen[2] >= 0 && seen[3] < 0 && s.held() == null) {
        seen[3] = (int) t;
        lost[0] = 100f - r.getHealth();
      }
    });

    // Worked numbers: the strike must cost exactly 2, and at least 14 ticks must pass between the
    // tell and the strike. The loss at release must be 2 * (1 + 1) = 4, which is the strike plus
    // one bite. isHeldByOne must also be false for the rabbit.
    helper.succeedWhen(() -> {
      helper.assertTrue(seen[3] >= 0, "it strikes, holds and lets go (state " + s.getState() + ")");
      helper.assertValueEqual(first[0], 2f, "the strike is the cave spider's 2");
      helper.assertTrue(seen[1] - seen[0] >= 14,
          "a full tell first (" + (seen[1] - seen[0]) + ")");
      int bites = 1; // one bite lands before the release
      helper.assertValueEqual(lost[0],
          2f * (1 + bites),
          "the strike, then a bite every 20 ticks until the cap");
      helper.assertFalse(GiantWhipSpider.isHeldByOne(r), "released");
      WildsTestKit.clear(helper);
    });
  }

  private static void huntsAgain(GameTestHelper helper) {
    GiantWhipSpider s = spider(helper, 1.5, 4.5);
    Rabbit lost = helper.spawn(EntityType.RABBIT, new Vec3(7.5, 1.0, 4.5));
    // next starts 2.5 blocks from the spider, and the per-tick snap below keeps it at that same
    // offset along x at the spider's height.
    Rabbit next = helper.spawn(EntityType.RABBIT, new Vec3(4.0, 1.0, 4.5));
    lost.setNoAi(true);
    next.setNoAi(true);
    next.setPersistenceRequired();
    // The next one keeps within its whips, wherever the spider roams.
    helper.onEachTick(() -> next.snapTo(s.getX() + 2.5, s.getY(), s.getZ(), 0f, 0f));
    // setTarget runs before release and discard, so the spider is left with a discarded rabbit as
    // its target. succeedWhen then waits until its target becomes next.
    helper.runAfterDelay(2L, () -> {
      // A target kept through the cooldown after a lunge, then gone before the cooldown ends.
      s.setTarget(lost);
      s.release();
      lost.discard();
    });
    helper.succeedWhen(() -> {
      helper.assertTrue(s.getTarget() == next, "it lets the lost quarry go and takes the next one");
      WildsTestKit.clear(helper);
    });
  }

  /**
   * The steps run at ticks 2, 14 and 30. A first blow of 2 from the held pig leaves the grip in
   * place, but a second blow of 2 from the same pig breaks it. The message puts the bar at 3,
   * which the two blows pass together but the first alone does not. After that, a blow of 1 from
   * the ally frees a fresh hold on p2.
   */
  private static void waysOut(GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    GiantWhipSpider s = spider(helper, 1.5, 4.5);
    Pig p1 = CaveFaunaTestKit.pig(helper, 2.5, 1.0, 4.5, 100.0);
    Pig p2 = CaveFaunaTestKit.pig(helper, 2.5, 1.0, 2.5, 100.0);
    Villager held = CaveFaunaTestKit.ally(helper, 2.5, 1.0, 6.5);
    Villager ally = CaveFaunaTestKit.ally(helper, 7.5, 1.0, 1.5);

    boolean[] lit = {false};
    helper.runAfterDelay(2L, () -> {
      s.strike(level, p1);
      helper.assertTrue(s.isHolding(p1), "it holds");
      // A light blow from the held one: the grip holds.
      s.hurtServer(level, level.damageSources().mobAttack(p1), 2f);
      helper.assertTrue(s.held() == p1, "a light blow from the held one does not free it");
    });
    helper.runAfterDelay(14L, () -> {
      // A second blow from the held one: the hold breaks.
      s.hurtServer(level, level.damageSources().mobAttack(p1), 2f);
      helper.assertTrue(s.held() == null && !GiantWhipSpider.isHeldByOne(p1),
          "3 damage or more from the held one breaks the hold");
    });
    helper.runAfterDelay(30L, () -> {
      // Fresh hold; then any damage from another source frees it.
      s.strike(level, p2);
      helper.assertTrue(s.isHolding(p2), "held again");
      s.hurtServer(level, level.damageSources().mobAttack(ally), 1f);
      helper.assertTrue(s.held() == null && !GiantWhipSpider.isHeldByOne(p2),
          "a blow from someone else frees it");
      // And a torch in the victim's hand frightens the spider off.
      s.strike(level, held);
      helper.assertTrue(s.isHolding(held), "it holds a villager");
      held.setItemInHand(InteractionHand.MAIN_HAND,
          new ItemStack(Items.TORCH));
      lit[0] = true;
    });

    // After the torch, the spider must have released the villager and be in state 3. It is then
    // killed before the area is cleared.
    helper.succeedWhen(() -> {
      helper.assertTrue(lit[0] && s.held() == null && !GiantWhipSpider.isHeldByOne(held),
          "a torch drawn in the hand makes it let go");
      helper.assertValueEqual(s.getState(), (byte) 3, "and scuttle away");
      s.kill(level);
      WildsTestKit.clear(helper);
    });
  }

  private GiantWhipSpiderGameTests() {}
}
