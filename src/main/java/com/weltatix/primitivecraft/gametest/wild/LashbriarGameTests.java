/*
 * Defines the GameTest scenarios for the lashbriar and registers them through a shared
 * WildsTestKit.Tests collection. bootstrap fills that collection, and registerTests hands it to
 * the NeoForge event. The first three tests compare the plant's attributes, loot, experience,
 * timing, damage and recipes with the skeleton and the arrow recipes. The other scenarios spawn a
 * forced-awake plant facing +Z with a target in front of it. A per-tick callback records events
 * into single-element arrays, and a final check asserts on what was recorded. The helpers plant,
 * pig, field and isLashing build that setup, read private vanilla fields reflectively and classify
 * the plant's state.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.plant.Lashbriar;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.weltatix.primitivecraft.registry.ModGear;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.registry.ModWilds;
import com.weltatix.primitivecraft.registry.wild.LashbriarModule;
import com.weltatix.primitivecraft.world.wild.RootedPlantConfiguration;
import com.weltatix.primitivecraft.world.wild.RootedPlantFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the lashbriar rooted plant.
 */
public final class LashbriarGameTests {

    /**
     * Holds every scenario that bootstrap adds; registerTests later passes this same instance to
     * the event, so both calls work on shared static state.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_lashbriar");
    /**
     * Passed as the third argument to add for the eleven behaviour scenarios, while the smoke,
     * rung and recipe checks pass 0 there.
     */
    private static final int ISO = 24;

    /**
     * Adds all fourteen scenarios by name, with two numbers each and the method that runs them.
     * This has to run before registerTests, because registerTests forwards only what TESTS holds
     * at that point.
     */
    public static void bootstrap() {
        TESTS.add("lashbriar_smoke", 20, 0, LashbriarGameTests::smoke);
        TESTS.add("lashbriar_skeleton_rung", 20, 0, LashbriarGameTests::skeletonRung);
        TESTS.add("lashbriar_cane_worth", 20, 0, LashbriarGameTests::caneWorth);
        TESTS.add("lashbriar_tell_then_lash", 80, ISO, LashbriarGameTests::tellThenLash);
        TESTS.add("lashbriar_lash_rhythm", 240, ISO, LashbriarGameTests::rhythm);
        TESTS.add("lashbriar_hook_then_throw", 120, ISO, LashbriarGameTests::hookThenThrow);
        TESTS.add("lashbriar_step_aside_misses", 80, ISO, LashbriarGameTests::stepAside);
        TESTS.add("lashbriar_shield_blocks", 160, ISO, LashbriarGameTests::shieldBlocks);
        TESTS.add("lashbriar_cut_cane_regrows", 280, ISO, LashbriarGameTests::cutCane);
        TESTS.add("lashbriar_hack_the_crown", 80, ISO, LashbriarGameTests::hackTheCrown);
        TESTS.add("lashbriar_reach_and_cover", 160, ISO, LashbriarGameTests::reachAndCover);
        TESTS.add("lashbriar_takes_tamed_animals", 80, ISO, LashbriarGameTests::tamedAnimals);
        TESTS.add("lashbriar_dormant_alone", 140, ISO, LashbriarGameTests::dormantAlone);
        TESTS.add("lashbriar_worldgen", 40, ISO, LashbriarGameTests::worldgen);
    }

    /**
     * Forwards the event to TESTS; call it after bootstrap so that the scenarios are present.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    // --- helpers -------------------------------------------------------------------

    private static Lashbriar plant(GameTestHelper helper, int x, int z, boolean awake) {
        // GameTestHelper.spawn takes a position relative to the test structure and places the
        // entity at the centre of that block, so (4, 1, 2) lands at (4.5, 1, 2.5) in structure
        // terms.
        Lashbriar plant = helper.spawn(LashbriarModule.TYPE.get(), new BlockPos(x, 1, z));
        // facing +Z so "where the creature is" is a straight angle to reason about
        plant.setYRot(0.0F);
        // Passing true makes the scenario independent of the wake rule; dormantAlone is the only
        // caller that passes false, because it checks that rule.
        plant.setForcedAwake(awake);
        return plant;
    }

    /**
     * Builds a target whose damage is easy to read: with 100 health the lashes in these scenarios
     * only ever subtract a few points, so damage taken is simply 100 minus current health.
     */
    private static Pig pig(GameTestHelper helper, double x, double z, boolean still) {
        Pig pig = helper.spawn(EntityType.PIG, new Vec3(x, 1.0, z));
        // Clearing every goal keeps the pig from wandering out of the cane's quarter even when its
        // AI stays on.
        pig.goalSelector.removeAllGoals(goal -> true);
        pig.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0);
        pig.setHealth(100.0F);
        // A still pig has no AI and full knockback resistance, so it holds its exact spot;
        // hookThenThrow passes false because it needs the pig to be thrown.
        if (still) {
            pig.setNoAi(true);
            pig.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        }
        return pig;
    }

    /**
     * Reads a private field by its declared name on owner, bypassing access checks. Any reflection
     * failure becomes an IllegalStateException naming the class and field, so a renamed field
     * fails the test with a readable message.
     */
    private static Object field(Class<?> owner, String name, Object of) {
        try {
            var f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't read " + owner.getSimpleName() + "." + name, e);
        }
    }

    /**
     * Counts both the draw-back (TELL) and the strike as lashing, so a check with assertFalse
     * rules out any lash in progress, not only a landed one.
     */
    private static boolean isLashing(Lashbriar plant) {
        var s = plant.getPlantState();
        return s == RootedPlant.State.TELL || s == RootedPlant.State.STRIKE;
    }

    // --- the bar --------------------------------------------------------------------

    private static void smoke(GameTestHelper helper) {
        Lashbriar lashbriar = WildsTestKit.still(helper, LashbriarModule.TYPE.get(), 4, 4);
        helper.assertTrue(lashbriar.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(LashbriarModule.TYPE.get()), "has attributes");
        helper.assertValueEqual(LashbriarModule.TYPE.get().getCategory(), Lashbriar.CATEGORY, "category");
        helper.assertTrue(SpawnEggItem.spawnsEntity(new ItemStack(LashbriarModule.SPAWN_EGG.get()),
                LashbriarModule.TYPE.get()), "the egg spawns it");
        helper.assertTrue(lashbriar instanceof RootedPlant, "a rooted plant");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The plant measured against the skeleton: attributes, shape, loot, experience, the rest
     * between lashes and the lash damage against a full-draw arrow.
     */
    private static void skeletonRung(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        EntityType<Lashbriar> type = LashbriarModule.TYPE.get();

        // The plant has to match the skeleton attribute by attribute, and the next assertion pins
        // max health to exactly 20.
        WildsTestKit.assertSameAttributes(helper, type, EntityType.SKELETON);
        helper.assertValueEqual(DefaultAttributes.getSupplier(type).getBaseValue(Attributes.MAX_HEALTH),
                20.0, "the skeleton's 20 health");
        WildsTestKit.assertSameShape(helper, type, EntityType.SKELETON);
        // the category, tracking range and Peaceful rule, read directly
        helper.assertValueEqual(type.getCategory(), EntityType.SKELETON.getCategory(), "the skeleton's category");
        helper.assertValueEqual(type.clientTrackingRange(), EntityType.SKELETON.clientTrackingRange(),
                "the skeleton's tracking range");
        helper.assertTrue(type.isAllowedInPeaceful(), "plants stay (as scenery) in Peaceful");
        // Loot is compared with the skeleton's, with the cane standing in wherever the skeleton
        // drops arrows.
        WildsTestKit.assertSameLoot(helper, type, EntityType.SKELETON,
                Map.of(LashbriarModule.CANE.get(), Items.ARROW));

        Lashbriar lashbriar = WildsTestKit.still(helper, type, 2, 2);
        Skeleton skeleton = WildsTestKit.still(helper, EntityType.SKELETON, 6, 6);

        // experience: the same set of values across eighty rolls as a skeleton holding its bow
        ItemStack bow = new ItemStack(Items.BOW);
        // Vanilla mob experience depends on the equipment held, so the bow is equipped before
        // rolling to compare against an armed skeleton.
        skeleton.setItemSlot(EquipmentSlot.MAINHAND, bow);
        // TreeSets keep the distinct rolled values sorted, so their toString forms compare the
        // sets of possible values regardless of the order they were rolled in.
        Set<Integer> ourXp = new TreeSet<>();
        Set<Integer> theirXp = new TreeSet<>();
        for (int i = 0; i < 80; i++) {
            ourXp.add(lashbriar.getExperienceReward(level, null));
            theirXp.add(skeleton.getExperienceReward(level, null));
        }
        helper.assertValueEqual(ourXp.toString(), theirXp.toString(), "experience vs a skeleton with its bow");

        // the rest between lashes is the skeleton's bow interval
        skeleton.reassessWeaponGoal();
        // Reads skeleton.bowGoal first, then that goal's attackIntervalMin, and unboxes the
        // Integer.
        int interval = (Integer) field(RangedBowAttackGoal.class, "attackIntervalMin",
                field(AbstractSkeleton.class, "bowGoal", skeleton));
        helper.assertValueEqual(Lashbriar.restTicks(level.getDifficulty()), interval,
                "rest between lashes vs the skeleton's bow interval");
        // Vanilla draw power for t ticks is f = t / 20, then (f² + 2f) / 3, capped at 1. At 20
        // ticks f = 1, which gives exactly 1.0.
        helper.assertValueEqual(BowItem.getPowerForTime(20), 1.0F, "the draw is the bow's full draw");
        // At 19 ticks f = 0.95, which gives (0.9025 + 1.9) / 3 ≈ 0.934; 20 ticks is therefore the
        // shortest full draw.
        helper.assertTrue(BowItem.getPowerForTime(19) < 1.0F, "and no shorter");

        // the lash damage against the skeleton's full-draw arrow: the same set of values and a
        // matching mean
        Set<Integer> arrowHits = new TreeSet<>();
        Set<Integer> lashHits = new TreeSet<>();
        double arrowSum = 0.0;
        double lashSum = 0.0;
        // A fixed seed makes the 600 lash rolls reproducible; the arrows draw their randomness
        // from the skeleton instead.
        var random = RandomSource.create(7L);
        int n = 600;
        for (int i = 0; i < n; i++) {
            AbstractArrow arrow = ProjectileUtil.getMobArrow(skeleton, new ItemStack(Items.ARROW), 1.0F, bow);
            // Turns each arrow's base damage into an integer hit with the factor 1.6 and a
            // ceiling; for example, a base damage of 2.0 gives ceil(3.2) = 4.
            int hit = net.minecraft.util.Mth.ceil(1.6F * ((Double) field(AbstractArrow.class, "baseDamage", arrow)));
            arrowHits.add(hit);
            arrowSum += hit;
            // The lash amount is truncated to int so that it lands in the same integer value set
            // as the arrow hits.
            int lash = (int) Lashbriar.lashAmount(random, level.getDifficulty());
            lashHits.add(lash);
            lashSum += lash;
            // Each arrow is discarded right after it is read, so the 600 samples leave no entities
            // behind.
            arrow.discard();
        }
        helper.assertValueEqual(lashHits.toString(), arrowHits.toString(),
                "lash damages vs the skeleton's full-draw arrow");
        // The value sets must match exactly, while the means only need to agree within 0.15 over
        // the 600 samples.
        helper.assertTrue(Math.abs(lashSum / n - arrowSum / n) < 0.15,
                "mean lash " + (lashSum / n) + " vs mean arrow " + (arrowSum / n));

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The cane's recipes: two canes make a dart, one cane a stick, at the arrow recipe's rate. */
    private static void caneWorth(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        RecipeManager recipes = level.getServer().getRecipeManager();

        // two canes make a dart, one cane makes a stick
        ItemStack e = ItemStack.EMPTY;
        ItemStack cane = new ItemStack(LashbriarModule.CANE.get());
        // A row-major 2x2 grid with canes on the anti-diagonal (empty, cane / cane, empty); a copy
        // is used so the two slots hold separate stacks.
        CraftingInput two = CraftingInput.of(2, 2, List.of(e, cane, cane.copy(), e));
        ItemStack darts = recipes.getRecipeFor(RecipeType.CRAFTING, two, level)
                .map(r -> r.value().assemble(two)).orElse(ItemStack.EMPTY);
        helper.assertTrue(darts.is(ModItems.ATLATL_DART.get()), "two canes make an atlatl dart, got " + darts);

        CraftingInput one = CraftingInput.of(1, 1, List.of(cane.copy()));
        ItemStack stick = recipes.getRecipeFor(RecipeType.CRAFTING, one, level)
                .map(r -> r.value().assemble(one)).orElse(ItemStack.EMPTY);
        helper.assertTrue(stick.is(Items.STICK) && stick.getCount() == 1, "one cane makes a stick, got " + stick);

        // the flint, stick and feather recipes for arrows and darts, to compare yields
        ItemStack flint = new ItemStack(Items.FLINT);
        ItemStack stk = new ItemStack(Items.STICK);
        ItemStack feather = new ItemStack(Items.FEATHER);
        // A one-wide, three-tall column of flint over stick over feather, the vanilla arrow
        // layout.
        CraftingInput arrowKit = CraftingInput.of(1, 3, List.of(flint, stk, feather));
        ItemStack arrows = recipes.getRecipeFor(RecipeType.CRAFTING, arrowKit, level)
                .map(r -> r.value().assemble(arrowKit)).orElse(ItemStack.EMPTY);
        // The same three ingredients placed on a 3x3 diagonal: flint top-right, stick in the
        // centre, feather bottom-left.
        CraftingInput dartKit = CraftingInput.of(3, 3, List.of(
                e, e, flint.copy(), e, stk.copy(), e, feather.copy(), e, e));
        ItemStack kitDarts = recipes.getRecipeFor(RecipeType.CRAFTING, dartKit, level)
                .map(r -> r.value().assemble(dartKit)).orElse(ItemStack.EMPTY);
        helper.assertTrue(arrows.is(Items.ARROW) && kitDarts.is(ModItems.ATLATL_DART.get()),
                "the arrow and dart recipes resolve");
        // Integer division. For example, 4 arrows per kit and 2 darts per kit give 2, which must
        // equal 2 canes divided by 1 dart. The assertion above has already thrown if either result
        // were not a dart, so neither divisor is zero.
        helper.assertValueEqual(arrows.getCount() / kitDarts.getCount(), 2 / darts.getCount(),
                "arrows per dart vs canes per dart");

        helper.succeed();
    }

    // --- the lash --------------------------------------------------------------------

    /**
     * The cane draws back for a full bow draw, then lashes the pig in its quarter and hooks it.
     */
    private static void tellThenLash(GameTestHelper helper) {
        // With the plant centred at (4.5, 2.5) facing +Z and the pig at (4.5, 5.5), the pig stands
        // three blocks straight ahead.
        Lashbriar plant = plant(helper, 4, 2, true);
        Pig pig = pig(helper, 4.5, 5.5, true);

        // Single-element arrays let the per-tick lambda update values, since it can only capture
        // effectively final locals. Each -1 means the event has not yet been seen.
        int[] tick = {0};
        int[] tell = {-1};
        int[] hit = {-1};
        float[] hurt = {0.0F};
        int[] cane = {-1};
        boolean[] held = {false};
        boolean[] whip = {false};

        helper.onEachTick(() -> {
            tick[0]++;
            // Only the first TELL is recorded, along with the cane chosen at that moment.
            if (tell[0] < 0 && plant.getPlantState() == RootedPlant.State.TELL) {
                tell[0] = tick[0];
                cane[0] = plant.activeCane();
            }
            // The first health drop is taken as the lash. Hook and whip state are sampled on that
            // same tick, before any later release could change them.
            if (hit[0] < 0 && pig.getHealth() < 100.0F) {
                hit[0] = tick[0];
                hurt[0] = 100.0F - pig.getHealth();
                held[0] = RootedPlant.isHeld(pig) && plant.isHolding(pig);
                whip[0] = plant.getWhip() != null;
            }
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(tell[0] > 0, "the cane draws back first (TELL)");
            helper.assertTrue(hit[0] > 0, "then the lash lands");

            // The tolerance of one tick either way allows for the state change and the damage
            // being seen on slightly different ticks.
            int delay = hit[0] - tell[0];
            helper.assertTrue(Math.abs(delay - 20) <= 1,
                    "a full bow draw from tell to lash (got " + delay + " ticks)");

            // The pig is still, so the cane and aim checked at the end still match its position at
            // tell time.
            helper.assertValueEqual(cane[0], plant.sectorOf(Lashbriar.yawTo(plant, pig)),
                    "the cane whose quarter the pig is in");
            helper.assertTrue(Math.abs(net.minecraft.util.Mth.wrapDegrees(
                    plant.getAim() - Lashbriar.yawTo(plant, pig))) < 2.0F, "aimed at the pig");

            helper.assertTrue(hurt[0] >= 3.0F && hurt[0] <= 5.0F,
                    "the skeleton arrow's 3-5 damage, got " + hurt[0]);
            helper.assertTrue(held[0], "the cane hooks what it hit");
            helper.assertTrue(pig.getActiveEffects().isEmpty(), "no status effect");
            helper.assertTrue(whip[0], "the cane lies out where it can be cut");
        });
    }

    /** Lashes land a fixed cycle apart. */
    private static void rhythm(GameTestHelper helper) {
        plant(helper, 4, 2, true);
        Pig pig = pig(helper, 4.5, 5.5, true);

        // last is lowered on every drop, so each lash is counted once, at the tick it lands.
        int[] tick = {0};
        float[] last = {100.0F};
        List<Integer> hits = new ArrayList<>();
        helper.onEachTick(() -> {
            tick[0]++;
            if (pig.getHealth() < last[0]) {
                hits.add(tick[0]);
                last[0] = pig.getHealth();
            }
        });

        int cycle = Lashbriar.lashCycle(helper.getLevel().getDifficulty());
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(hits.size() >= 3, "three lashes so far (" + hits + ")");
            // Every gap must equal the cycle exactly; for example, hits at 30, 30 + c and 30 + 2c
            // pass, but a single gap of c + 1 fails.
            for (int i = 1; i < hits.size(); i++) {
                helper.assertValueEqual(hits.get(i) - hits.get(i - 1), cycle, "ticks between lashes");
            }
        });
    }

    // --- the hook and the mark ---------------------------------------------------------

    /** Hooked, held fast a second, then thrown out. */
    private static void hookThenThrow(GameTestHelper helper) {
        Lashbriar plant = plant(helper, 4, 2, true);
        // The pig is built with still false so that the throw can actually move it; it starts 2.5
        // blocks ahead of the crown.
        Pig pig = pig(helper, 4.5, 5.0, false);

        int[] tick = {0};
        int[] hookedAt = {-1};
        int[] freedAt = {-1};
        Vec3[] hookedPos = {null};
        double[] maxDrift = {0.0};
        double[] distAtHook = {0.0};
        double[] distAfter = {0.0};

        // A small state machine. The first held tick records where the pig was and its horizontal
        // distance from the crown, measured at the pig's own Y so height is ignored. While it
        // stays held, the largest horizontal drift is tracked. The first tick it is no longer held
        // marks the release. Exactly 12 ticks later, the distance is measured again.
        helper.onEachTick(() -> {
            tick[0]++;
            boolean held = plant.isHolding(pig);
            if (hookedAt[0] < 0 && held) {
                hookedAt[0] = tick[0];
                hookedPos[0] = pig.position();
                distAtHook[0] = Math.sqrt(pig.distanceToSqr(plant.getX(), pig.getY(), plant.getZ()));
            } else if (hookedAt[0] > 0 && freedAt[0] < 0) {
                if (held) {
                    maxDrift[0] = Math.max(maxDrift[0], Math.sqrt(pig.position().subtract(hookedPos[0]).horizontalDistanceSqr()));
                } else {
                    freedAt[0] = tick[0];
                }
            } else if (freedAt[0] > 0 && tick[0] - freedAt[0] == 12) {
                distAfter[0] = Math.sqrt(pig.distanceToSqr(plant.getX(), pig.getY(), plant.getZ()));
            }
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(hookedAt[0] > 0 && freedAt[0] > 0, "hooked, then let go");

            int hookTicks = freedAt[0] - hookedAt[0];
            // The hold must last 20 ticks within a tolerance of two ticks.
            helper.assertTrue(Math.abs(hookTicks - 20) <= 2,
                    "hooked for a second (got " + hookTicks + " ticks)");
            helper.assertTrue(maxDrift[0] < 0.3, "it can't walk off while hooked (drift " + maxDrift[0] + ")");

            helper.assertTrue(tick[0] - freedAt[0] >= 12, "watching the throw");
            // The pig must end more than one block farther from the crown than where it was
            // hooked.
            helper.assertTrue(distAfter[0] - distAtHook[0] > 1.0,
                    "thrown out, away from the crown: " + distAtHook[0] + " -> " + distAfter[0]);
            helper.assertTrue(!RootedPlant.isHeld(pig), "free to move again");
        });
    }

    /** Step out of the cone and the lash comes down on nothing; the aim doesn't follow. */
    private static void stepAside(GameTestHelper helper) {
        Lashbriar plant = plant(helper, 4, 2, true);
        Pig pig = pig(helper, 4.5, 5.5, true);

        boolean[] moved = {false};
        float[] lockedAim = {0.0F};
        boolean[] struck = {false};
        helper.onEachTick(() -> {
            // The teleport happens only once, between ticks 13 and 16 of the draw. That is inside
            // the TELL, which tellThenLash expects to last about 20 ticks before the lash.
            if (!moved[0] && plant.getPlantState() == RootedPlant.State.TELL
                    && plant.getStateTicks() > 12 && plant.getStateTicks() < 17) {
                lockedAim[0] = plant.getAim();
                // two blocks to the +X side, off the locked aim
                Vec3 aside = helper.absoluteVec(new Vec3(6.5, 1.0, 5.5));
                pig.teleportTo(aside.x, aside.y, aside.z);
                moved[0] = true;
            }
            // The first RECOVERING or HOLDING tick after the move marks the strike as resolved,
            // whether it hit or not.
            if (moved[0] && !struck[0] && (plant.getPlantState() == RootedPlant.State.RECOVERING
                    || plant.getPlantState() == RootedPlant.State.HOLDING)) {
                struck[0] = true; // the strike resolved; did it find the pig?
            }
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(moved[0] && struck[0], "the pig stepped aside, then the cane came down");
            // The aim must still equal its value from the tick the pig was moved.
            helper.assertValueEqual(plant.getAim(), lockedAim[0], "the aim no longer followed it");
            helper.assertValueEqual(pig.getHealth(), 100.0F, "the lash missed");
            helper.assertTrue(!plant.isHolding(pig) && !RootedPlant.isHeld(pig), "nothing hooked");
            helper.assertTrue(plant.inReach(pig), "though it was still within reach");
        });
    }

    /**
     * A raised shield blocks the lash outright — no damage, no hook — until it lowers, after
     * which the next lash lands and hooks like any other.
     */
    private static void shieldBlocks(GameTestHelper helper) {
        Lashbriar plant = plant(helper, 4, 2, true);
        // With no AI and full knockback resistance, the husk neither attacks nor is pushed out of
        // the cane's quarter.
        var husk = helper.spawn(EntityType.HUSK, new Vec3(4.5, 1.0, 5.5));
        husk.setNoAi(true);
        husk.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        husk.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModGear.HIDE_SHIELD.get()));
        // A yaw of 180 faces -Z, back toward the crown, so the raised shield is between the husk
        // and the lash.
        husk.setYRot(180.0F);
        husk.setYHeadRot(180.0F);
        husk.setYBodyRot(180.0F);
        husk.startUsingItem(InteractionHand.MAIN_HAND);
        // The health baseline; any later drop counts as a landed lash.
        float health = husk.getHealth();

        int[] phase = {0}; // 0 waiting on the blocked lash, 1 shield lowered, 2 hit and hooked
        boolean[] blocking = {false};
        helper.onEachTick(() -> {
            var s = plant.getPlantState();
            // Phase 0 re-samples isBlocking on every STRIKE tick. If the shield was not up, the
            // phase stays 0 and the next strike is tried instead.
            if (phase[0] == 0 && s == RootedPlant.State.STRIKE) {
                blocking[0] = husk.isBlocking();
            } else if (phase[0] == 0 && blocking[0]
                    && (s == RootedPlant.State.RECOVERING || s == RootedPlant.State.HOLDING)) {
                helper.assertValueEqual(husk.getHealth(), health, "a raised shield blocks the lash");
                helper.assertTrue(!plant.isHolding(husk) && !RootedPlant.isHeld(husk),
                        "and the cane can't hook it");
                husk.stopUsingItem();
                phase[0] = 1;
            } else if (phase[0] == 1 && husk.getHealth() < health) {
                helper.assertTrue(plant.isHolding(husk), "shield down: the next lash hits and hooks");
                phase[0] = 2;
            }
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(blocking[0], "the husk had its shield up when the cane came down");
            helper.assertValueEqual(phase[0], 2, "blocked, then hit once the shield was lowered");
        });
    }

    /**
     * Cutting the hooking cane frees its catch and drops a thorn cutting; the cane regrows in
     * 400 ticks and then lashes again.
     */
    private static void cutCane(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Lashbriar plant = plant(helper, 4, 2, true);
        Pig pig = pig(helper, 4.5, 5.5, true);

        int[] phase = {0}; // 0 waiting on the hook, 1 cut&regrowing, 2 waiting on the lash, 3 done
        int[] tick = {0};
        int[] at = {0};
        int[] cane = {-1};

        helper.onEachTick(() -> {
            tick[0]++;
            if (phase[0] == 0 && plant.isHolding(pig)) {
                var whip = plant.getWhip();
                helper.assertTrue(whip != null, "the hooking cane lies out");
                cane[0] = whip.cane();

                // a 4-damage hit cuts the cane
                var where = whip.getBoundingBox().inflate(2.0);
                // A return of true shows the damage was applied.
                helper.assertTrue(whip.hurtServer(level, level.damageSources().generic(), 4.0F),
                        "a hit on the cane cuts it");
                helper.assertTrue(!plant.isHolding(pig) && !RootedPlant.isHeld(pig),
                        "cutting the cane frees its catch");
                helper.assertTrue(plant.getWhip() == null && whip.isRemoved(),
                        "the cut cane no longer lies out");
                helper.assertValueEqual(plant.regrowTicks(cane[0]), 400, "it grows back in 20 s");
                helper.assertValueEqual(plant.getCaneGrowth(cane[0]), 0.0F, "a stub is left");
                helper.assertTrue(level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, where,
                        i -> i.getItem().is(ModFlora.THORN_CUTTING.get())).size() == 1,
                        "the cut tip drops as a thorn cutting");

                phase[0] = 1;
                at[0] = tick[0];
            } else if (phase[0] == 1) {
                helper.assertFalse(isLashing(plant),
                        "no lash from the cut cane's quarter while it regrows");
                // After 90 quiet ticks, regrowth is advanced by the full 400 ticks so that the
                // scenario need not wait them out; 90 alone is far short of 400.
                if (tick[0] - at[0] >= 90) {
                    plant.advanceRegrowth(400);
                    helper.assertTrue(plant.isCaneGrown(cane[0])
                            && plant.getCaneGrowth(cane[0]) == 1.0F, "grown back");
                    phase[0] = 2;
                    at[0] = tick[0];
                }
            } else if (phase[0] == 2 && plant.getPlantState() == RootedPlant.State.TELL) {
                // the pig is still in the regrown cane's quarter
                helper.assertValueEqual(plant.activeCane(), cane[0], "the regrown cane lashes again");
                phase[0] = 3;
            }
        });

        WildsTestKit.passWhen(helper, () -> helper.assertValueEqual(phase[0], 3, "cut, waited, regrown, lashing again"));
    }

    /**
     * Hitting the crown: 5.5 damage while hooking frees the catch, and 20 in all kills the
     * plant along with its canes.
     */
    private static void hackTheCrown(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Lashbriar plant = plant(helper, 4, 2, true);
        Pig pig = pig(helper, 4.5, 5.5, true);

        int[] phase = {0};
        helper.onEachTick(() -> {
            if (phase[0] == 0 && plant.isHolding(pig)) {
                // 4 damage alone doesn't free the catch
                plant.hurtServer(level, level.damageSources().generic(), 4.0F);
                helper.assertTrue(plant.isHolding(pig), "4 damage isn't enough");
                // Resetting the invulnerability timer makes the next hit land in full instead of
                // falling under vanilla hurt cooldown.
                plant.invulnerableTime = 0;
                // 4 + 1.5 = 5.5 frees the catch
                plant.hurtServer(level, level.damageSources().generic(), 1.5F);
                helper.assertTrue(!plant.isHolding(pig) && !RootedPlant.isHeld(pig),
                        "5.5 damage while hooking frees the catch");
                helper.assertValueEqual(plant.getPlantState(), RootedPlant.State.RECOVERING, "the cane springs back");

                // 15 more kills the 20-health crown
                plant.invulnerableTime = 0;
                // With 4 + 1.5 + 15 = 20.5 in all, the total exceeds the crown's 20 health.
                plant.hurtServer(level, level.damageSources().generic(), 15.0F);
                helper.assertTrue(plant.isDeadOrDying(), "20 health in all: the crown is hacked down");
                helper.assertTrue(plant.getWhip() == null, "its canes go with it");
                phase[0] = 1;
            }
        });

        WildsTestKit.passWhen(helper, () -> helper.assertValueEqual(phase[0], 1, "hooked, freed and killed"));
    }

    /** Prey standing within reach but behind a wall is not lashed; clear the wall and it lashes. */
    private static void reachAndCover(GameTestHelper helper) {
        // The plant is centred at (4.5, 1.5). The far pig stands 6.1 blocks out along +Z, the
        // covered pig four blocks out along +X, and the armour stand two blocks out along -X.
        Lashbriar plant = plant(helper, 4, 1, true);
        Pig far = pig(helper, 4.5, 7.6, true); // just over six blocks out along +Z, out of reach
        Pig covered = pig(helper, 8.5, 1.5, true); // four out along +X, behind the wall

        var stand = helper.spawn(EntityType.ARMOR_STAND, new Vec3(2.5, 1.0, 1.5));

        // a wall between the plant and the covered pig
        for (int z = 0; z <= 3; z++) {
            for (int y = 1; y <= 3; y++) {
                helper.setBlock(6, y, z, Blocks.STONE);
            }
        }

        int[] tick = {0};
        int[] tellAt = {-1};
        int[] cane = {-1};
        helper.onEachTick(() -> {
            tick[0]++;
            // Every tick up to and including tick 70 must show no lash. The checks on tick 70
            // still run with the wall in place, because the removal below comes later in the same
            // callback.
            if (tick[0] <= 70) {
                helper.assertFalse(isLashing(plant), "nothing to lash: out of reach, behind cover or not prey");
                helper.assertTrue(!plant.inReach(far), "the far pig is out of reach");
                helper.assertTrue(plant.inReach(covered) && plant.inReach(stand),
                        "the covered pig and the stand are within reach");
            }
            if (tick[0] == 70) {
                for (int z = 0; z <= 3; z++) {
                    for (int y = 1; y <= 3; y++) {
                        helper.setBlock(6, y, z, Blocks.AIR);
                    }
                }
            }
            // Only a TELL after the wall is gone counts.
            if (tick[0] > 70 && tellAt[0] < 0 && plant.getPlantState() == RootedPlant.State.TELL) {
                tellAt[0] = tick[0];
                cane[0] = plant.activeCane();
            }
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(tellAt[0] > 0, "once the wall is gone, the cane draws back");
            helper.assertValueEqual(cane[0], plant.sectorOf(Lashbriar.yawTo(plant, covered)),
                    "at the pig that was covered");
            helper.assertTrue(covered.getHealth() < 100.0F, "and lashes it");
            helper.assertValueEqual(far.getHealth(), 100.0F, "the far pig is never touched");
            helper.assertTrue(stand.isAlive() && stand.getHealth() == stand.getMaxHealth(),
                    "the armour stand is never lashed");
        });
    }

    /** Prey is prey: a tamed wolf standing in reach is lashed and hooked like any other. */
    private static void tamedAnimals(GameTestHelper helper) {
        Lashbriar plant = plant(helper, 4, 2, true);
        var wolf = helper.spawn(EntityType.WOLF, new Vec3(4.5, 1.0, 5.5));
        // The wolf is tamed by a mock survival player, then frozen like the still pigs.
        wolf.tame(helper.makeMockPlayer(GameType.SURVIVAL));
        wolf.setNoAi(true);
        wolf.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        float health = wolf.getHealth();

        boolean[] hooked = {false};
        // The flag accumulates with OR, so a single held tick is enough even if the wolf is
        // released later.
        helper.onEachTick(() -> hooked[0] |= plant.isHolding(wolf));

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(wolf.isTame(), "a tamed wolf");
            helper.assertTrue(wolf.getHealth() < health, "is lashed");
            helper.assertTrue(hooked[0], "and hooked");
        });
    }

    /** With no player within {@code plantWakeRange}, the plant stays dormant. */
    private static void dormantAlone(GameTestHelper helper) {
        // Built with awake false, so only the plant's own wake rule decides its state.
        Lashbriar plant = plant(helper, 4, 2, false);
        Pig pig = pig(helper, 4.5, 5.5, true); // in reach and clear line — but no player near

        // Both checks run on every tick, so a single tick awake or out of DORMANT fails the test.
        helper.onEachTick(() -> {
            helper.assertTrue(!plant.isAwake(),
                    "no player within " + WildsConfig.plantWakeRange() + " blocks: dormant");
            helper.assertValueEqual(plant.getPlantState(), RootedPlant.State.DORMANT, "never draws back");
        });
        // After 120 ticks the test succeeds directly instead of polling, since the per-tick checks
        // have already covered every tick.
        helper.runAfterDelay(120, () -> {
            helper.assertValueEqual(pig.getHealth(), 100.0F, "the pig in reach is never lashed");
            helper.assertTrue(plant.inReach(pig), "though it stands within reach");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /** The biome placement and the rooted-plant feature's terrain rule, against real blocks. */
    private static void worldgen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        // the placed feature is in the forest biomes and not in the others
        var placed = level.registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
        var feature = placed.getOrThrow(ResourceKey.create(Registries.PLACED_FEATURE,
                PrimitiveCraft.id("lashbriar"))).value();
        var biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
        helper.assertTrue(WildsConfig.enabled("lashbriar"), "the switch is on by default");
        // The feature must be present in all five forest biomes and absent from the three listed
        // below.
        for (var biome : List.of(Biomes.FOREST, Biomes.FLOWER_FOREST, Biomes.BIRCH_FOREST,
                Biomes.OLD_GROWTH_BIRCH_FOREST, Biomes.DARK_FOREST)) {
            helper.assertTrue(biomes.getOrThrow(biome).value().getGenerationSettings().hasFeature(feature),
                    "lashbriars grow in " + biome.identifier());
        }
        for (var biome : List.of(Biomes.PLAINS, Biomes.DESERT, Biomes.SWAMP)) {
            helper.assertTrue(!biomes.getOrThrow(biome).value().getGenerationSettings().hasFeature(feature),
                    "not in " + biome.identifier());
        }
        // worldgen places them, not natural spawning
        helper.assertTrue(!WildsTestKit.spawnsIn(helper, Biomes.FOREST, Lashbriar.CATEGORY,
                LashbriarModule.TYPE.get()), "placed by worldgen, never spawned");

        // the terrain rule: root on the grass, never in the sand
        var configured = level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE)
                .getOrThrow(ResourceKey.create(Registries.CONFIGURED_FEATURE, PrimitiveCraft.id("lashbriar")))
                .value();
        // The type is checked first so that a wrong feature type fails with a message rather than
        // a ClassCastException on the cast.
        helper.assertTrue(configured.config() instanceof RootedPlantConfiguration, "a rooted_plant feature");
        RootedPlantConfiguration config = (RootedPlantConfiguration) configured.config();
        var ground = net.minecraft.tags.TagKey.create(Registries.BLOCK, PrimitiveCraft.id("lashbriar_ground"));
        helper.assertValueEqual(config.entity(), LashbriarModule.TYPE.get(), "it places lashbriars");
        helper.assertValueEqual(config.mode(), RootedPlantConfiguration.Mode.SURFACE, "on the surface");
        helper.assertValueEqual(config.ground(), ground, "on its own ground tag");
        for (Block b : List.of(Blocks.GRASS_BLOCK, Blocks.PODZOL, Blocks.COARSE_DIRT, Blocks.MOSS_BLOCK)) {
            helper.assertTrue(b.defaultBlockState().is(ground), "it roots in " + b);
        }
        helper.assertTrue(!Blocks.SAND.defaultBlockState().is(ground)
                && !Blocks.STONE.defaultBlockState().is(ground), "never in sand or bare stone");

        // and the feature itself, placing on grass
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 8; z++) {
                helper.setBlock(x, 0, z, Blocks.GRASS_BLOCK);
            }
        }
        BlockPos spot = helper.absolutePos(new BlockPos(4, 1, 4));
        // Reuses the registered entity and ground tag with CAVE_FLOOR mode and fixed remaining
        // values. It is placed from two blocks above the spot, and the plant must end up anchored
        // at the spot itself.
        RootedPlantConfiguration here = new RootedPlantConfiguration(config.entity(),
                RootedPlantConfiguration.Mode.CAVE_FLOOR, config.ground(),
                net.minecraft.util.valueproviders.ConstantInt.of(1), 1, 0, 0);
        // A seeded Xoroshiro random keeps the placement reproducible between runs.
        boolean done = ((RootedPlantFeature) ModWilds.ROOTED_PLANT.get()).place(here, level,
                level.getChunkSource().getGenerator(), new net.minecraft.world.level.levelgen.XoroshiroRandomSource(3L),
                spot.above(2));
        helper.assertTrue(done, "the feature placed a lashbriar on the grass");
        // The one-block margin around the spot finds the plant wherever it stands near its anchor.
        var found = level.getEntitiesOfClass(Lashbriar.class, new AABB(spot).inflate(1.0));
        helper.assertTrue(found.size() == 1 && found.getFirst().getAnchor().equals(spot),
                "one lashbriar, rooted on the grass");
        helper.assertTrue(found.getFirst().isPersistenceRequired(), "it never despawns");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private LashbriarGameTests() {}
}
