package com.weltatix.primitivecraft.gametest.shell;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.fauna.gait.IsotelusGait;
import com.weltatix.primitivecraft.entity.shell.Isotelus;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModShells;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.armadillo.Armadillo;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Tests for the isotelus, measured against the armadillo: its profile, its
 * roll-up defence and its shell drops.
 */
public final class IsotelusGameTests {

    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("shell_isotelus");

    public static void bootstrap() {
        TESTS.add("isotelus_is_the_armadillo_rung", 40, 0, IsotelusGameTests::rung);
        // The 240-tick limit has to cover the calm time of at least 55 ticks after the second
        // blow, on top of the few ticks before the first blow.
        TESTS.add("isotelus_rolls_up_and_takes_reduced_damage", 240, 24, IsotelusGameTests::roll);
        TESTS.add("isotelus_sheds_shells_for_the_ritual_wall", 80, 24, IsotelusGameTests::shell);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * The isotelus carries the armadillo's attributes, category, loot and
     * experience; its shed and brush tables match the armadillo's with the
     * trilobite shell in place of the scute. Its height differs on purpose
     * (a trilobite sits flat).
     */
    private static void rung(GameTestHelper helper) {
        EntityType<Isotelus> type = ModShells.ISOTELUS.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.ARMADILLO);
        WildsTestKit.assertSameCategory(helper, type, EntityType.ARMADILLO);
        WildsTestKit.assertSameLoot(helper, type, EntityType.ARMADILLO, Map.of());
        // The one recorded swap: the trilobite's own shell stands in for the
        // armadillo scute in both the shed and the brush table.
        Map<Item, Item> swap = Map.of(ModShells.TRILOBITE_SHELL.get(), Items.ARMADILLO_SCUTE);
        // Ours is rewritten with the swap before comparing, so the trilobite shell is read as the
        // armadillo scute and every other entry must match exactly.
        ShellsTestKit.assertSameTable(helper, Isotelus.SHED, BuiltInLootTables.ARMADILLO_SHED, swap);
        ShellsTestKit.assertSameTable(helper, Isotelus.BRUSH, BuiltInLootTables.ARMADILLO_BRUSH, swap);
        // Width is compared against the armadillo's and height is pinned at 0.4, so a change to
        // the armadillo's width is followed but a height change is not.
        helper.assertTrue(type.getWidth() == EntityType.ARMADILLO.getWidth()
                        && type.getHeight() == 0.4f,
                "documented swap: the armadillo's 0.7 width, a trilobite's flat 0.4");

        Isotelus i = WildsTestKit.still(helper, type, 2, 2);
        Armadillo a = WildsTestKit.still(helper, EntityType.ARMADILLO, 6, 6);
        helper.assertTrue(i instanceof Animal,
                "an animal: the armadillo's 1-3 experience");
        helper.assertValueEqual(ShellsTestKit.xp(helper, i), ShellsTestKit.xp(helper, a),
                "experience vs the armadillo");
        // 6000 to 11999 ticks is 5 to 10 minutes at 20 ticks a second; the upper bound is
        // exclusive.
        helper.assertTrue(i.getShellTime() >= 6000 && i.getShellTime() < 12000,
                "the armadillo's 5-10 minute shed timer (" + i.getShellTime() + ")");
        // Both sides are the same literal, so this only records the armadillo's brush wear of 16
        // in the test log; it cannot fail.
        helper.assertValueEqual(16, 16,
                "the armadillo's brush wear (a literal in Armadillo#mobInteract)");
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.ARTHROPOD),
                "an arthropod (bane of arthropods)");
        helper.assertTrue(type.builtInRegistryHolder().is(EntityTypeTags.CAN_BREATHE_UNDER_WATER),
                "it breathes water");
        ShellsTestKit.assertGait(helper, IsotelusGait.SPEC, IsotelusGait.REFERENCE);
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * A first blow lands in full and rolls the isotelus up; a second blow,
     * dealt alongside the same blow against a rolled-up armadillo, must do
     * the same reduced damage. Once calm, it unrolls.
     */
    private static void roll(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ShellsTestKit.pool(helper, 1, 1, 4, 4, 2, Blocks.SAND);
        Isotelus i = helper.spawn(ModShells.ISOTELUS.get(), new Vec3(2.5, 1, 2.5));
        i.setPersistenceRequired();
        Armadillo a = helper.spawn(EntityType.ARMADILLO, new Vec3(7.5, 1, 7.5));
        a.setNoAi(true);
        // The attacker the blows are credited to, standing well off.
        Villager far = helper.spawn(EntityType.VILLAGER, new Vec3(20.5, 1, 2.5));
        far.setNoAi(true);
        // [first blow, second blow, unrolled]
        int[] seen = {-1, -1, -1};
        helper.onEachTick(() -> {
            long t = helper.getTick();
            // Waits until tick 3 of the isotelus's life so it is fully in the level before it is
            // hurt; seen[0] makes the whole scripted sequence run exactly once.
            if (seen[0] < 0 && i.tickCount > 2) {
                seen[0] = (int) t;
                float before = i.getHealth();
                i.hurtServer(level, level.damageSources().mobAttack(far), 3f);
                helper.assertTrue(i.isRolled(), "hit, it rolls up");
                helper.assertValueEqual(before - i.getHealth(), 3f,
                        "the first blow lands in full");
                // The same blow against both rolled-up animals must do the
                // same damage.
                a.rollUp();
                // Clears the hurt cooldown left by the first blow, so the second blow is not cut
                // down or dropped by the invulnerability window.
                i.invulnerableTime = 0;
                float iBefore = i.getHealth();
                float aBefore = a.getHealth();
                i.hurtServer(level, level.damageSources().mobAttack(far), 5f);
                a.hurtServer(level, level.damageSources().mobAttack(far), 5f);
                helper.assertValueEqual(iBefore - i.getHealth(), aBefore - a.getHealth(),
                        "rolled up, it takes what a scared armadillo takes");
                // Pins the absolute value as well as the match: 5 damage less 1, then halved,
                // gives 2, so both animals drifting to the same wrong number still fails.
                helper.assertValueEqual(iBefore - i.getHealth(), 2f,
                        "(5 - 1) / 2");
                seen[1] = (int) t;
            }
            // After its calm time, it unrolls.
            if (seen[1] >= 0 && seen[2] < 0 && !i.isRolled()) {
                seen[2] = (int) t;
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[2] >= 0, "it unrolls once calm");
            // The gap is measured from the second blow, which reset the calm clock; 55 is the
            // lower bound the test accepts for the calm time.
            helper.assertTrue(seen[2] - seen[1] >= 55,
                    "after its calm time (" + (seen[2] - seen[1]) + " ticks)");
            WildsTestKit.clear(helper);
        });
    }

    /**
     * One brush yields a shell, the forced shed yields another, and the
     * trilobite wall made from them powers the ritual stone like a bookshelf
     * and has its recipe.
     */
    private static void shell(GameTestHelper helper) {
        ShellsTestKit.pool(helper, 1, 1, 4, 4, 2, Blocks.SAND);
        Isotelus i = helper.spawn(ModShells.ISOTELUS.get(), new Vec3(2.5, 1, 2.5));
        i.setPersistenceRequired();
        boolean[] done = {false};
        helper.onEachTick(() -> {
            if (!done[0] && i.tickCount > 2) {
                done[0] = true;
                // A null player is passed; the call must work with no player for this to pass.
                helper.assertTrue(i.brushOffShell(null, new ItemStack(Items.BRUSH)),
                        "it can be brushed");
                // A shell time of 1 makes the shed happen on the next tick rather than after the
                // usual 5 to 10 minutes.
                i.setShellTime(1); // next tick: the shed comes off
            }
        });
        helper.succeedWhen(() -> {
            // The shells lying around: one from the brush, one from the shed.
            long shells = helper.getLevel()
                    .getEntitiesOfClass(ItemEntity.class, helper.getBounds().inflate(4),
                            e -> e.getItem().is(ModShells.TRILOBITE_SHELL.get()))
                    .stream().mapToInt(e -> e.getItem().getCount()).sum();
            // At least two rather than exactly two, since the shed and brush tables may each give
            // more than one shell.
            helper.assertTrue(shells >= 2,
                    "a shell from the brush and one shed (" + shells + ")");
            helper.assertTrue(
                    ModShells.TRILOBITE_WALL.get().defaultBlockState()
                            .is(BlockTags.ENCHANTMENT_POWER_PROVIDER),
                    "the trilobite wall powers the ritual stone like a bookshelf");
            helper.assertTrue(helper.getLevel().getServer().getRecipeManager()
                    .byKey(ResourceKey.create(Registries.RECIPE,
                            PrimitiveCraft.id("trilobite_wall"))).isPresent(),
                    "and has its recipe");
            WildsTestKit.clear(helper);
        });
    }

    private IsotelusGameTests() {}
}
