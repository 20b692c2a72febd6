/*
 * Registers three game tests for the Giant Ammonite. The first compares it with the vanilla
 * nautilus (attributes, shape, category, loot with ammolite in place of the shell, experience,
 * spawn egg and biomes) and checks ammolite's rarity, tag and conduit recipe. The second floods an
 * area and checks that once made hungry it grabs a cod and kills it. The third hurts it with a
 * drowned's attack, then follows the ink, jet, counter-grab and bite, and the release on a second
 * hit. bootstrap fills TESTS, registerTests registers that set, and the flood and spawn helpers
 * come from AnomalocarisGameTests.
 */
package com.weltatix.primitivecraft.gametest.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.ocean.GiantAmmonite;
import com.weltatix.primitivecraft.entity.ocean.OceanOdditiesGrip;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModOceanOddities;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.fish.Cod;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Giant Ammonite is compared against the nautilus where it copies it, and tested on its
 * own for taking a fish, inking, jetting away and biting back.
 */
public final class GiantAmmoniteGameTests {
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("ocean_giant_ammonite");

    /**
     * Tag key for the item tag "c:gems", which ammolite must belong to.
     */
    private static final TagKey<Item> GEMS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("c", "gems"));

    public static void bootstrap() {
        // The static comparison takes 0 as its third argument, and the two behaviour tests take
        // 24.
        TESTS.add("giant_ammonite_is_a_nautilus", 20, 0, GiantAmmoniteGameTests::isNautilus);
        TESTS.add("giant_ammonite_takes_a_fish", 240, 24, GiantAmmoniteGameTests::takesFish);
        TESTS.add("giant_ammonite_inks_jets_and_bites_back", 300, 24, GiantAmmoniteGameTests::bitesBack);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    private static void isNautilus(GameTestHelper helper) {
        EntityType<GiantAmmonite> type = ModOceanOddities.GIANT_AMMONITE.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.NAUTILUS);
        WildsTestKit.assertSameShape(helper, type, EntityType.NAUTILUS);
        WildsTestKit.assertSameCategory(helper, type, EntityType.NAUTILUS);
        // Ammolite takes the nautilus shell's place in the loot; the rest is the nautilus's.
        WildsTestKit.assertSameLoot(helper, type, EntityType.NAUTILUS,
                Map.of(ModOceanOddities.AMMOLITE.get(), Items.NAUTILUS_SHELL));

        GiantAmmonite a = WildsTestKit.still(helper, type, 4, 4);
        // Experience is sampled 20 times so that an out-of-range roll has a chance to appear. Each
        // value must lie in 1..3, and null is passed where a player would go.
        for (int i = 0; i < 20; i++) {
            int xp = a.getExperienceReward(helper.getLevel(), null);
            helper.assertTrue(xp >= 1 && xp <= 3, "experience 1-3 like the nautilus's, got " + xp);
        }
        helper.assertTrue(SpawnEggItem.spawnsEntity(
                new ItemStack(ModOceanOddities.GIANT_AMMONITE_SPAWN_EGG.get()), type), "the egg spawns it");
        // Spawns naturally in deep cold and frozen oceans.
        helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.DEEP_COLD_OCEAN, MobCategory.WATER_CREATURE, type),
                "spawns in the deep");
        helper.assertTrue(WildsTestKit.spawnsIn(helper, Biomes.FROZEN_OCEAN, MobCategory.WATER_CREATURE, type),
                "spawns under the ice");

        ItemStack gem = new ItemStack(ModOceanOddities.AMMOLITE.get());
        helper.assertValueEqual(gem.getRarity(), new ItemStack(Items.NAUTILUS_SHELL).getRarity(),
                "ammolite's rarity is the nautilus shell's");
        helper.assertTrue(gem.is(GEMS), "ammolite is in c:gems");
        // The recipe must exist under the mod's own id "conduit_from_ammolite" in the server's
        // recipe manager.
        var conduit = ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id("conduit_from_ammolite"));
        helper.assertTrue(helper.getLevel().getServer().getRecipeManager().byKey(conduit).isPresent(),
                "ammolite builds a conduit");
        WildsTestKit.clear(helper);
        // Every check here is synchronous, so the test succeeds at once instead of polling.
        helper.succeed();
    }

    private static void takesFish(GameTestHelper helper) {
        AnomalocarisGameTests.flood(helper, 5);
        // The ammonite at (2.5, 2, 4.5) and the cod at (6, 2.5, 4.5) start 3.5 blocks apart along
        // x.
        GiantAmmonite a = AnomalocarisGameTests.at(helper, ModOceanOddities.GIANT_AMMONITE.get(),
                2.5, 2, 4.5, true);
        Cod cod = AnomalocarisGameTests.at(helper, EntityType.COD, 6, 2.5, 4.5, false);
        // After setHungry, passWhen polls until a grab has been recorded (grab time not negative)
        // and the cod is dead.
        a.setHungry();
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(a.getGrabTime() >= 0L, "its arms take the fish");
            helper.assertFalse(cod.isAlive(), "the beak's bite kills it");
        });
    }

    private static void bitesBack(GameTestHelper helper) {
        AnomalocarisGameTests.flood(helper, 5);
        GiantAmmonite a = AnomalocarisGameTests.at(helper, ModOceanOddities.GIANT_AMMONITE.get(),
                4.5, 2, 2.5, true);
        Drowned drowned = AnomalocarisGameTests.at(helper, EntityType.DROWNED, 4.5, 1, 6.5, false);
        // The sequence runs one hit after 2 ticks, waits until the ammonite holds the drowned, and
        // then lands a second hit to test the release.
        helper.startSequence()
                .thenExecuteAfter(2, () -> {
                    a.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(drowned), 1.0f);
                    // A single hit must produce exactly one ink cloud, not more.
                    helper.assertTrue(a.getInkClouds() == 1, "it squirts ink when hurt");
                    helper.assertTrue(a.isJetting(), "and jets away");
                    helper.assertTrue(a.getAngryAt() == drowned, "angry at its attacker");
                    // The ink puts no status effect on the attacker.
                    helper.assertTrue(drowned.getActiveEffects().isEmpty(), "the ink is no status effect");
                })
                .thenWaitUntil(() -> helper.assertTrue(a.isHolding() && a.getPrey() == drowned,
                        "it charges back and grabs the drowned"))
                .thenExecute(() -> {
                    helper.assertTrue(drowned.getHealth() < drowned.getMaxHealth(), "and bites it once");
                    helper.assertTrue(OceanOdditiesGrip.isGripped(drowned), "held by the arms");

                    // Being hit makes it release its prey.
                    a.hurtServer(helper.getLevel(), helper.getLevel().damageSources().mobAttack(drowned), 1.0f);
                    helper.assertFalse(a.isHolding(), "a hit makes it let go");
                    // The recorded release reason must be HIT, which tells this release apart from
                    // any other kind.
                    helper.assertValueEqual(a.getLastRelease(), GiantAmmonite.Release.HIT, "released because it was hit");
                    helper.assertFalse(OceanOdditiesGrip.isGripped(drowned), "the drowned is free");
                    WildsTestKit.clear(helper);
                })
                .thenSucceed();
    }

    /**
     * Private constructor: the class holds only static members.
     */
    private GiantAmmoniteGameTests() {
    }
}
