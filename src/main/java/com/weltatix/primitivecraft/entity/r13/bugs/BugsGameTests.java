/*
 * Registers game tests for the insect mobs in the `r13_bugs` batch: `bootstrap` adds each test
 * with two numbers passed straight to `WildsTestKit`, and `registerTests` hands the set to the
 * event, so `bootstrap` must run first. Tests spawn bugs through the local `spawn` helper, which
 * makes them persistent and can freeze their AI. Some tests assert at once (`rung`, `caught`,
 * `data`). Others poll through `passWhen`, with per-tick lambdas recording state into one-element
 * arrays because lambdas cannot assign captured locals.
 */
package com.weltatix.primitivecraft.entity.r13.bugs;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12.ground.GroundCritter;
import com.weltatix.primitivecraft.entity.r12.ground.GroundKind;
import com.weltatix.primitivecraft.entity.r12.ground.GroundLifeData;
import com.weltatix.primitivecraft.entity.r12.ground.ModR12Ground;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/** The bug epic's proofs. */
public final class BugsGameTests {

    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r13_bugs");

    public static void bootstrap() {
        TESTS.add("bugs_sit_on_the_bat_rung", 40, 0, BugsGameTests::rung);
        TESTS.add("bugs_are_caught_by_hand", 40, 0, BugsGameTests::caught);
        TESTS.add("bugs_water_strider_stands_on_the_film", 120, 0, BugsGameTests::strider);
        TESTS.add("bugs_locust_springs_and_lands", 200, 24, BugsGameTests::locust);
        TESTS.add("bugs_stag_beetles_square_up", 300, 24, BugsGameTests::stags);
        TESTS.add("bugs_dung_beetles_trail_a_herd_animal", 600, 24, BugsGameTests::dung);
        TESTS.add("bugs_data_and_ambient_table_load", 40, 0, BugsGameTests::data);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * Coordinates are relative to the test structure. Persistence keeps the bug from despawning
     * mid-test, and `ai` false leaves it unable to move or act.
     */
    private static BugCritter spawn(GameTestHelper helper, BugKind kind, double x, double y,
            double z, boolean ai) {
        BugCritter b = helper.spawn(ModR13Bugs.type(kind), new Vec3(x, y, z));
        b.setPersistenceRequired();
        b.setNoAi(!ai);
        return b;
    }

    /** Every bug matches the bat's attributes, category and loot, and is AMBIENT. */
    private static void rung(GameTestHelper helper) {
        // Compares every kind's attributes, category and loot against the bat, then requires the
        // `AMBIENT` category.
        for (BugKind k : BugKind.values()) {
            EntityType<BugCritter> type = ModR13Bugs.type(k);
            WildsTestKit.assertSameAttributes(helper, type, EntityType.BAT);
            WildsTestKit.assertSameCategory(helper, type, EntityType.BAT);
            WildsTestKit.assertSameLoot(helper, type, EntityType.BAT, Map.of());
            helper.assertValueEqual(type.getCategory(), MobCategory.AMBIENT,
                    k.id + " is AMBIENT (never the creature cap)");
        }
        // Locusts roast in the furnace, smoker and campfire; the silkmoth's cocoon unwinds
        // into string.
        for (String r : List.of("roast_locust", "roast_locust_from_smoking",
                "roast_locust_from_campfire_cooking", "string_from_wild_silk_cocoon")) {
            // Looks up each recipe by key in the mod's namespace on the live server recipe
            // manager.
            helper.assertTrue(
                    helper.getLevel().getServer()
                            .getRecipeManager()
                            .byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id(r)))
                            .isPresent(),
                    "recipe " + r);
        }
        // Stag beetles and water striders are bait.
        TagKey<Item> baits = TagKey.create(Registries.ITEM,
                Identifier.fromNamespaceAndPath("c", "fishing_baits"));
        // Bait status is read from the shared `c:fishing_baits` item tag on fresh stacks.
        helper.assertTrue(new ItemStack(ModR13Bugs.STAG_BEETLE_ITEM.get()).is(baits)
                        && new ItemStack(ModR13Bugs.WATER_STRIDER_ITEM.get()).is(baits),
                "stag beetles and water striders are bait");
        helper.succeed();
    }

    private static void caught(GameTestHelper helper) {
        // The mock survival player holds nothing, so each interaction below is an empty-hand
        // right-click.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Each row is a kind followed by the item that catching it should give. The casts below
        // rely on this order.
        Object[][] cases = {
                {BugKind.STAG_BEETLE, ModR13Bugs.STAG_BEETLE_ITEM.get()},
                {BugKind.MIGRATORY_LOCUST, ModR13Bugs.LOCUST_ITEM.get()},
                {BugKind.WATER_STRIDER, ModR13Bugs.WATER_STRIDER_ITEM.get()},
                {BugKind.WILD_SILKMOTH, ModR13Bugs.SILK_COCOON.get()}};
        // Bugs go at x 1.5, 3.5, 5.5 and 7.5, two blocks apart so they never overlap.
        double x = 1.5;
        for (Object[] c : cases) {
            BugCritter b = spawn(helper, (BugKind) c[0], x, 1.0, 4.5, false);
            x += 2.0;
            // Catching is checked straight after the interaction: the bug must be removed and the
            // item must be in the inventory.
            b.interact(player, InteractionHand.MAIN_HAND, b.position());
            helper.assertTrue(b.isRemoved(), ((BugKind) c[0]).id + " is caught (gone from the world)");
            helper.assertTrue(player.getInventory().contains(new ItemStack((Item) c[1])),
                    ((BugKind) c[0]).id + " gives " + c[1]);
            // Clearing the inventory keeps a previous catch from satisfying the next `contains`
            // check.
            player.getInventory().clearContent();
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** A water strider must stand at the water's surface, not sink. */
    private static void strider(GameTestHelper helper) {
        // Lays a 5 by 5 sheet of water at layer 0, from 2 to 6 on both axes.
        for (int x = 2; x <= 6; x++) {
            for (int z = 2; z <= 6; z++) {
                helper.setBlock(x, 0, z, Blocks.WATER);
            }
        }
        // Spawns the strider above the water with AI on, so it has to settle onto the surface
        // itself.
        BugCritter s = spawn(helper, BugKind.WATER_STRIDER, 4.5, 1.3, 4.5, true);
        // The target height is 0.88 above the water block's base. Within 0.2 of it, the strider
        // passes anywhere from 0.68 to 1.08 above the block, provided it is not under water.
        double surface = helper.absolutePos(new BlockPos(4, 0, 4)).getY() + 0.88;
        WildsTestKit.passWhen(helper, () -> {
            // Waiting past 40 ticks keeps the spawn height from counting as a pass.
            helper.assertTrue(s.tickCount > 40, "settled");
            helper.assertTrue(Math.abs(s.getY() - surface) < 0.2 && !s.isUnderWater(),
                    "it stands on the water's surface (y " + s.getY() + ")");
        });
    }

    /** The locust springs clear of the ground, then comes down again. */
    private static void locust(GameTestHelper helper) {
        BugCritter l = spawn(helper, BugKind.MIGRATORY_LOCUST, 4.5, 1.0, 4.5, true);
        // Slots hold the start height (NaN until recorded), the highest rise seen (starting at
        // -1), and a landed flag.
        double[] start = {Double.NaN, -1, 0};  // start-y, max-rise, landed
        helper.onEachTick(() -> {
            // After tick 5 and on the ground, the start height is recorded and the jump launched.
            // The NaN check makes this happen once only.
            if (Double.isNaN(start[0]) && l.tickCount > 5 && l.onGround()) {
                start[0] = l.getY();
                l.launch(null); // kick off the jump by hand
            } else if (!Double.isNaN(start[0])) {
                start[1] = Math.max(start[1], l.getY() - start[0]);
                // Landed means it rose more than 0.4 blocks, is back on the ground, and `getAct`
                // reads 0 again.
                if (start[1] > 0.4 && l.onGround() && l.getAct() == 0) {
                    start[2] = 1;
                }
            }
        });
        WildsTestKit.passWhen(helper, () -> helper.assertTrue(start[2] == 1,
                "the locust sprang up (" + start[1] + " blocks) and landed again"));
    }

    /** Two males (variant 0) square up to each other. */
    private static void stags(GameTestHelper helper) {
        // Two stag beetles 1.5 blocks apart, with variant 0 set on both after spawning.
        BugCritter a = spawn(helper, BugKind.STAG_BEETLE, 3.5, 1.0, 4.5, true);
        BugCritter b = spawn(helper, BugKind.STAG_BEETLE, 5.0, 1.0, 4.5, true);
        a.setVariant(0);
        b.setVariant(0);
        boolean[] seen = {false};
        helper.onEachTick(() ->
                seen[0] |= a.getAct() == 2 && b.getAct() == 2);
        WildsTestKit.passWhen(helper, () -> helper.assertTrue(seen[0], "two males square up"));
    }

    /** A dung beetle near a herd animal walks after it. */
    private static void dung(GameTestHelper helper) {
        // The dung beetle comes from the ground-critter module and starts 5 blocks from the cow.
        GroundCritter beetle = helper.spawn(
                ModR12Ground.type(GroundKind.DUNG_BEETLE), new Vec3(2.5, 1.0, 4.5));
        beetle.setPersistenceRequired();
        Cow cow = helper.spawn(EntityType.COW, new Vec3(7.5, 1.0, 4.5));
        cow.setNoAi(true); // the cow stands still
        cow.setYRot(0);
        cow.setPersistenceRequired();
        // Checked straight after spawning, so the trail goal must already have been added when the
        // beetle joined the level.
        helper.assertTrue(beetle.goalSelector.getAvailableGoals().stream()
                        .anyMatch(g -> g.getGoal() instanceof DungBeetleTrail),
                "the dung beetles get the herd-trail goal on join");
        // The start gap is 5 blocks, a squared distance of 25, so passing needs it under 12.5
        // (about 3.5 blocks). The cow's fixed yaw makes the beetle's aim point predictable.
        double start = beetle.distanceToSqr(cow);
        WildsTestKit.passWhen(helper, () -> helper.assertTrue(beetle.distanceToSqr(cow) < start * 0.5,
                "the beetles walk after the herd animal"));
    }

    /** The data round trip, and the ambient table's shape. */
    private static void data(GameTestHelper helper) {
        // Keeps only ground-life entries loaded from the `primitivecraft:bugs` file.
        List<GroundLifeData.Entry> mine = GroundLifeData.entries().stream()
                .filter(e -> e.file().equals("primitivecraft:bugs")).toList();
        for (BugKind k : BugKind.values()) {
            helper.assertTrue(mine.stream().anyMatch(e -> e.entity().equals(PrimitiveCraft.id(k.id))),
                    "bugs.json lists " + k.id);
        }
        for (String giant : List.of("meganeura", "arthropleura", "roachoid")) {
            helper.assertTrue(mine.stream().anyMatch(e -> e.entity().equals(PrimitiveCraft.id(giant))),
                    "bugs.json sends the " + giant + " to the groves");
        }
        helper.assertTrue(mine.stream().anyMatch(e -> e.entity().equals(PrimitiveCraft.id("water_strider"))
                        && e.near().equals("any")),
                "water striders listed");
        // No skipped entry may start with the bugs file id; the message lists what was skipped.
        helper.assertTrue(GroundLifeData.skipped().stream().noneMatch(s -> s.startsWith("primitivecraft:bugs")),
                "no bad entry: " + GroundLifeData.skipped());

        for (AmbientBug a : AmbientBug.values()) {
            helper.assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(PrimitiveCraft.id(a.particleName())),
                    "particle " + a.particleName());
        }
        int fliers = 0;
        for (AmbientBug a : AmbientBug.values()) {
            if (a.flies()) {
                // Sums the targets of flying ambient bugs in a forest. As the messages read them,
                // the second argument is daytime and the last is rain.
                fliers += a.target(AmbientBug.Habitat.FOREST, true, false, false);
            }
        }
        helper.assertTrue(fliers >= 14, "a forest by day keeps 14+ fliers round you, spawned in view ("
                + fliers + ")");
        helper.assertTrue(AmbientBug.total(AmbientBug.Habitat.FOREST, true, false, false) >= 30,
                "a busy forest floor by day");
        helper.assertValueEqual(AmbientBug.total(AmbientBug.Habitat.SNOW, true, false, false), 0,
                "no insects on the snow");
        helper.assertValueEqual(AmbientBug.total(AmbientBug.Habitat.NONE, true, false, false), 0,
                "none in the caves");
        helper.assertValueEqual(AmbientBug.BRIMSTONE.target(AmbientBug.Habitat.FOREST, true, false, true), 0,
                "rain grounds the butterflies");
        helper.assertTrue(AmbientBug.UNDERWING.target(AmbientBug.Habitat.FOREST, false, false, false) > 0,
                "moths by night");
        helper.succeed();
    }

    private BugsGameTests() {
    }
}
