/*
 * Registers three game tests for the anomalocaris under one kit suite. bootstrap adds them, and
 * registerTests passes that suite to the NeoForge registration event. isDolphin checks the entity
 * against the dolphin: attributes, shape, category, loot, experience, spawn egg and spawn biomes.
 * The two behaviour tests build a walled pool with flood and place mobs with at. They then check
 * that the tell comes before the grab, and that a held squid is released both when the
 * anomalocaris is hit and when the hold cap is reached.
 */
package com.weltatix.primitivecraft.gametest.ocean;

import com.weltatix.primitivecraft.entity.ocean.Anomalocaris;
import com.weltatix.primitivecraft.entity.ocean.OceanOdditiesGrip;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModOceanOddities;

import java.util.Map;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * The anomalocaris truth, plus two situations to watch it deal with: one that shows the telegraph ending in a grab and a bite,
 * and one that shows the ways it lets go -- being hit, and running out of patience.
 */
public final class AnomalocarisGameTests {
    /**
     * One suite instance is shared by bootstrap and registerTests, so the tests added in bootstrap
     * are the ones later registered.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("ocean_anomalocaris");

    public static void bootstrap() {
        TESTS.add("anomalocaris_is_a_dolphin", 20, 0, AnomalocarisGameTests::isDolphin);
        TESTS.add("anomalocaris_tells_then_grabs_and_bites", 800, 24, AnomalocarisGameTests::tellThenGrab);
        TESTS.add("anomalocaris_lets_go_when_hit_or_at_the_cap", 120, 24, AnomalocarisGameTests::waysOut);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * Fills layers y = 1 to top over the 9x9 area x, z = 0..8, leaving y = 0 as it is. The outer
     * ring gets stone and the inner 7x7 gets water, so with top = 4 the pool is a walled block of
     * water four deep.
     */
    static void flood(GameTestHelper helper, int top) {
        for (int x = 0; x < 9; x++) {
            for (int z = 0; z < 9; z++) {
                boolean rim = x == 0 || x == 8 || z == 0 || z == 8;
                for (int y = 1; y <= top; y++) {
                    helper.setBlock(x, y, z, rim ? Blocks.STONE : Blocks.WATER);
                }
            }
        }
    }

    /**
     * With ai false, setNoAi(true) freezes the mob in place. setPersistenceRequired keeps it from
     * despawning while the test runs, and the position is passed to helper.spawn as given.
     */
    static <T extends Mob> T at(GameTestHelper helper, EntityType<T> type, double x, double y, double z, boolean ai) {
        T mob = helper.spawn(type, new Vec3(x, y, z));
        mob.setNoAi(!ai);
        mob.setPersistenceRequired();
        return mob;
    }

    private static void isDolphin(GameTestHelper helper) {
        EntityType<Anomalocaris> type = ModOceanOddities.ANOMALOCARIS.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.DOLPHIN);
        WildsTestKit.assertSameShape(helper, type, EntityType.DOLPHIN);
        WildsTestKit.assertSameCategory(helper, type, EntityType.DOLPHIN);
        WildsTestKit.assertSameLoot(helper, type, EntityType.DOLPHIN, Map.of());

        Anomalocaris a = WildsTestKit.still(helper, type, 2, 2);
        // The reward is sampled twenty times so any variation between calls is covered, and every
        // sample must fall between 1 and 3 inclusive.
        for (int i = 0; i < 20; i++) {
            int xp = a.getExperienceReward(helper.getLevel(), null);
            helper.assertTrue(xp >= 1 && xp <= 3, "experience 1-3 like the dolphin's, got " + xp);
        }

        // The registry object is cast to ItemLike so that it can build the ItemStack the spawn-egg
        // check reads.
        helper.assertTrue(SpawnEggItem.spawnsEntity(new ItemStack((ItemLike) ModOceanOddities.ANOMALOCARIS_SPAWN_EGG.get()), type),
                "the egg spawns it");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.LUKEWARM_OCEAN, MobCategory.WATER_CREATURE, type),
                "spawns in lukewarm ocean");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.COLD_OCEAN, MobCategory.WATER_CREATURE, type),
                "spawns on the Ice Age coasts");
        // The frozen deep is a negative case: the entity must not be among that biome's
        // water-creature spawns.
        helper.assertFalse(WildsTestKit.spawnsIn(helper, Biomes.DEEP_FROZEN_OCEAN, MobCategory.WATER_CREATURE, type),
                "not in the frozen deep");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** A squid held still in shallow water; the anomalocaris plays its tell, then grabs and bites it. */
    private static void tellThenGrab(GameTestHelper helper) {
        flood(helper, 4);
        // The anomalocaris keeps its AI so it can start the tell by itself. The squid, three
        // blocks away along x, has no AI and stays put as a fixed target.
        Anomalocaris a = at(helper, ModOceanOddities.ANOMALOCARIS.get(), 2.5, 2.0, 4.5, true);
        Squid squid = at(helper, EntityType.SQUID, 5.5, 2.0, 4.5, false);

        // The tell fires on its own, and the grab follows it after its ticks.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(a.getTellTime() >= 0L, "it plays the tell");
            helper.assertTrue(a.getGrabTime() > a.getTellTime(), "the grab comes after the tell");
            // The grab must come at least 12 ticks after the tell's timestamp, not merely later.
            helper.assertTrue(a.getGrabTime() - a.getTellTime() >= 12L,
                    "the tell lasts its ticks before the strike");
            helper.assertTrue(a.isHolding() && a.getPrey() == squid, "it holds the squid");
            helper.assertTrue(OceanOdditiesGrip.isGripped(squid), "the squid is gripped (no status effect)");
            helper.assertTrue(squid.getActiveEffects().isEmpty(), "no status effects");
            // The squid counts as held when its position is within 0.8 blocks of the feet position
            // that feetFor derives from the anomalocaris's grip point.
            helper.assertTrue(squid.position().distanceTo(OceanOdditiesGrip.feetFor(squid, a.gripPoint())) < 0.8,
                    "held under its head");
            helper.assertTrue(a.getBites() >= 1 && squid.getHealth() < squid.getMaxHealth(), "bitten");
        });
    }

    private static void waysOut(GameTestHelper helper) {
        flood(helper, 4);
        // The anomalocaris sits at the pool's centre. The first squid is two blocks away along z
        // and the second is two blocks away on both x and z.
        Anomalocaris a = at(helper, ModOceanOddities.ANOMALOCARIS.get(), 4.5, 2.0, 4.5, true);
        // One squid for each way of letting go.
        Squid first = at(helper, EntityType.SQUID, 4.5, 2.0, 6.5, false);
        Squid second = at(helper, EntityType.SQUID, 2.5, 2.0, 2.5, false);
        // One standing on a stone block above the water: out of the water.
        helper.setBlock(8, 5, 8, Blocks.STONE);
        Squid dry = at(helper, EntityType.SQUID, 8.5, 6.0, 8.5, false);

        // From the sequence start, the grab runs at tick 2, the hit at tick 7 and the cap check at
        // tick 11.
        helper.startSequence()
                .thenExecuteAfter(2, () -> {
                    helper.assertFalse(a.canGrab(dry), "nothing out of the water is grabbed");
                    helper.assertTrue(a.grab(first), "grabs the first squid");
                })
                .thenExecuteAfter(5, () -> {
                    helper.assertTrue(a.getPrey() == first && OceanOdditiesGrip.isGripped(first), "holding it");
                    // A single point of generic damage is enough here: the release on a hit does
                    // not depend on how much damage is dealt.
                    a.hurtServer(helper.getLevel(), helper.getLevel().damageSources().generic(), 1.0F);
                    helper.assertFalse(a.isHolding(), "a hit makes it let go at once");
                    helper.assertValueEqual(a.getLastRelease(), Anomalocaris.Release.HIT, "released because it was hit");
                    helper.assertFalse(OceanOdditiesGrip.isGripped(first), "the first squid is free to swim");
                    helper.assertTrue(a.grab(second), "grabs the second squid");
                    // Setting the hold counter to 59 means the cap release is expected within the
                    // next four ticks, rather than after a full hold.
                    a.setHoldTicks(59);
                })
                .thenExecuteAfter(4, () -> {
                    helper.assertFalse(a.isHolding(), "it never holds past the cap");
                    helper.assertValueEqual(a.getLastRelease(), Anomalocaris.Release.TIMEOUT, "released at the cap");
                    helper.assertFalse(OceanOdditiesGrip.isGripped(second), "the second squid is free");
                    WildsTestKit.clear(helper);
                })
                .thenSucceed();
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private AnomalocarisGameTests() {}
}
