/*
 * Defines and registers the NeoForge game tests for the adder mob. The static checks set an adder
 * beside a Cave Spider and require equal attributes, shape, category, experience, loot, food, bite
 * damage and poison, with the shed skin standing for string and the venom gland for the spider
 * eye. The behaviour tests spawn live adders and mock players, trigger them through tell or
 * hurtServer, and latch what they see each tick into one-element arrays that a final
 * WildsTestKit.passWhen block asserts on. The last test replays AdderChain's reference poses
 * through AdderTrail and compares every segment within a small tolerance.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.GiantEagle;
import com.weltatix.primitivecraft.entity.wild.Adder;
import com.weltatix.primitivecraft.entity.wild.AdderChain;
import com.weltatix.primitivecraft.entity.wild.AdderTrail;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.wild.AdderModule;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the Adder.
 *
 * <p>The Adder matches the Cave Spider's numbers, loot and venom, so most of
 * its checks set it beside a Cave Spider and demand the same answer.
 *
 * <p>The behaviour tests drive the real tick with the adder's own sight and nerve.
 */
public final class AdderGameTests {

    /**
     * The shared collection that every test in bootstrap is added to and that registerTests later
     * hands to the event.
     */
    private static final WildsTestKit.Tests TESTS =
            new WildsTestKit.Tests("wild_adder");

    /**
     * Item tag key built from namespace and path; the checks use ItemStack.is against it, so both
     * the skin and vanilla string must carry it.
     */
    private static final TagKey<Item> BINDINGS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("primitivecraft", "bindings"));
    /**
     * The common strings tag, checked on the shed skin only, so it can be used wherever that tag
     * is accepted.
     */
    private static final TagKey<Item> C_STRINGS = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("c", "strings"));

    /**
     * Adds each test with a name, two integer settings and a method reference; TESTS holds them
     * until registerTests runs.
     */
    public static void bootstrap() {
        TESTS.add("adder_smoke", 20, 0, AdderGameTests::smoke);
        TESTS.add("adder_cave_spider_numbers", 20, 0, AdderGameTests::caveSpiderNumbers);
        TESTS.add("adder_cave_spider_loot", 20, 0, AdderGameTests::caveSpiderLoot);
        TESTS.add("adder_drops_have_jobs", 20, 0, AdderGameTests::dropsHaveJobs);
        TESTS.add("adder_bite_is_cave_spider_bite", 40, 0, AdderGameTests::biteIsCaveSpiderBite);

        // The behaviour group passes larger values in both integer slots than the static checks
        // above, as each of them waits on the live AI over many ticks.
        TESTS.add("adder_who_sets_it_off", 20, 0, AdderGameTests::whoSetsItOff);
        TESTS.add("adder_tell_then_strike", 120, 24, AdderGameTests::tellThenStrike);
        TESTS.add("adder_backing_off_calms_it", 120, 24, AdderGameTests::backingOffCalmsIt);
        TESTS.add("adder_standoff_ends_in_retreat", 220, 24, AdderGameTests::standoffEndsInRetreat);
        TESTS.add("adder_hit_close_strikes_back", 120, 24, AdderGameTests::hitCloseStrikesBack);
        TESTS.add("adder_hit_from_afar_slips_away", 120, 24, AdderGameTests::hitFromAfarSlipsAway);
        TESTS.add("adder_takes_small_prey_not_livestock", 160, 24, AdderGameTests::takesSmallPrey);
        TESTS.add("adder_hides_under_a_ledge_at_night", 400, 24, AdderGameTests::hidesAtNight);

        TESTS.add("adder_giant_eagle_prey", 20, 0, AdderGameTests::giantEaglePrey);
        TESTS.add("adder_spawns", 20, 0, AdderGameTests::spawns);
        TESTS.add("adder_body_path_matches_tools", 20, 0, AdderGameTests::bodyPathParity);
    }

    /**
     * Hands the event everything that bootstrap has added to TESTS.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /** A live adder with its AI running. */
    private static Adder live(GameTestHelper helper, int cx, int cz) {
        // GameTestHelper.spawn takes a position relative to the test structure, so y 1 puts the
        // adder on the same floor level that place uses for players.
        Adder adder = helper.spawn(AdderModule.TYPE.get(), new BlockPos(cx, 1, cz));
        // Daytime, so it does not go looking for cover.
        adder.setNightOverride(false);
        return adder;
    }

    /**
     * A survival mock player; whoSetsItOff shows that creative and spectator players do not alarm
     * the adder, so this mode is the one that can set it off.
     */
    private static Player walker(GameTestHelper helper, double x, double z) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        place(helper, player, x, z);
        return player;
    }

    private static void place(GameTestHelper helper, Player player, double x, double z) {
        // place takes coordinates relative to the test, and absoluteVec turns them into world
        // coordinates before the player is moved.
        Vec3 p = helper.absoluteVec(new Vec3(x, 1.0, z));
        // Both yaw and pitch are zero, so every placed player faces the same way whatever earlier
        // position it had.
        player.snapTo(p.x, p.y, p.z, 0.0F, 0.0F);
    }

    // ---------------------------------------------------------------- Cave Spider match

    private static void smoke(GameTestHelper helper) {
        // Spawns through the kit's still helper, as every static check does, rather than through
        // live.
        Adder adder = WildsTestKit.still(helper, AdderModule.TYPE.get(), 4, 4);
        helper.assertTrue(adder.isAlive(), "spawns");
        // Checks that the registered type's category is the one the Adder class declares, so the
        // registry and the class cannot drift apart.
        helper.assertValueEqual(AdderModule.TYPE.get().getCategory(), Adder.CATEGORY,
                "category");
        // Checks that the module's spawn egg resolves to the adder type.
        helper.assertTrue(SpawnEggItem.spawnsEntity(
                new ItemStack(AdderModule.SPAWN_EGG.get()),
                        AdderModule.TYPE.get()),
                "the egg spawns it");
        // Removes the spawned mobs before succeeding.
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** Same attributes, same experience, same poison immunity as a Cave Spider. */
    private static void caveSpiderNumbers(GameTestHelper helper) {
        // Checks attributes, shape and category against the Cave Spider type, so none of them
        // needs its value written out here.
        WildsTestKit.assertSameAttributes(helper, AdderModule.TYPE.get(), EntityType.CAVE_SPIDER);
        WildsTestKit.assertSameShape(helper, AdderModule.TYPE.get(), EntityType.CAVE_SPIDER);
        WildsTestKit.assertSameCategory(helper, AdderModule.TYPE.get(), EntityType.CAVE_SPIDER);

        Adder adder = WildsTestKit.still(helper, AdderModule.TYPE.get(), 2, 2);
        CaveSpider spider = WildsTestKit.still(helper, EntityType.CAVE_SPIDER, 6, 6);

        // Both calls get the same arguments, null included, so any difference comes from the mobs
        // and not from the inputs.
        helper.assertValueEqual(adder.getExperienceReward(helper.getLevel(), null),
                spider.getExperienceReward(helper.getLevel(), null),
                "experience vs the cave spider");

        // A plain poison instance used only to ask each mob whether it accepts poison; both
        // receive the very same instance.
        net.minecraft.world.effect.MobEffectInstance poison =
                new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.POISON, 100, 0);
        helper.assertValueEqual(adder.canBeAffected(poison), spider.canBeAffected(poison),
                "poison immunity vs the cave spider");

        // The fixed 12 pins the value itself, so the test also fails if the Cave Spider's health
        // and the adder's change together.
        helper.assertValueEqual(adder.getMaxHealth(), 12.0F, "12 health");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The Cave Spider's loot, with the skin for string and the gland for the spider eye. */
    private static void caveSpiderLoot(GameTestHelper helper) {
        // The map swaps each adder item for the Cave Spider item it replaces before the loot is
        // compared: skin to string, venom gland to spider eye.
        WildsTestKit.assertSameLoot(helper, AdderModule.TYPE.get(), EntityType.CAVE_SPIDER,
                java.util.Map.of(
                        AdderModule.SKIN.get(), Items.STRING,
                        AdderModule.VENOM_GLAND.get(), Items.SPIDER_EYE));
        helper.succeed();
    }

    /** The gland is a spider eye and the skin is string, and both are used as such. */
    private static void dropsHaveJobs(GameTestHelper helper) {
        // The gland has to act as food exactly the way a spider eye does.
        WildsTestKit.assertSameFood(helper, AdderModule.VENOM_GLAND.get(), Items.SPIDER_EYE);

        // The shed skin stands in for string.
        helper.assertValueEqual(new ItemStack(AdderModule.SKIN.get()).getMaxStackSize(),
                new ItemStack(Items.STRING).getMaxStackSize(), "skin stacks like string");
        // The skin and string share the bindings tag.
        helper.assertTrue(new ItemStack(AdderModule.SKIN.get()).is(BINDINGS),
                "shed skin is a binding (#primitivecraft:bindings)");
        // String must carry the bindings tag as well, so a recipe that asks for a binding takes
        // either item.
        helper.assertTrue(new ItemStack(Items.STRING).is(BINDINGS), "string is a binding too");
        // …and the common strings tag.
        helper.assertTrue(new ItemStack(AdderModule.SKIN.get()).is(C_STRINGS),
                "shed skin is #c:strings");

        // Ferments like a spider eye does.
        CraftingInput input = CraftingInput.of(3, 1, List.of(
                new ItemStack(AdderModule.VENOM_GLAND.get()),
                new ItemStack(Items.BROWN_MUSHROOM),
                new ItemStack(Items.SUGAR)));
        // Looks up a crafting recipe for a 3 by 1 row of gland, brown mushroom and sugar, the
        // spider eye's fermenting ingredients with the gland in its place.
        java.util.Optional<RecipeHolder<CraftingRecipe>> recipe = helper.getLevel().recipeAccess()
                .getRecipeFor(RecipeType.CRAFTING, input, helper.getLevel());
        helper.assertTrue(recipe.isPresent(), "venom gland + brown mushroom + sugar is a recipe");
        // Reached only when the recipe is present, because the assertion above throws otherwise,
        // so get() has a value here.
        net.minecraft.world.item.ItemStack out = recipe.get().value().assemble(input);
        helper.assertTrue(out.is(Items.FERMENTED_SPIDER_EYE),
                "it ferments into a fermented spider eye, got " + out);
        helper.succeed();
    }

    /** The adder's bite does what a Cave Spider's does: same damage, same Poison. */
    private static void biteIsCaveSpiderBite(GameTestHelper helper) {
        // Adder and spider stand four blocks apart on x, each with its own pig one block away, so
        // the two bites are kept separate.
        Adder adder = WildsTestKit.still(helper, AdderModule.TYPE.get(), 2, 2);
        CaveSpider spider = WildsTestKit.still(helper, EntityType.CAVE_SPIDER, 6, 2);

        net.minecraft.world.entity.animal.pig.Pig a =
                WildsTestKit.still(helper, EntityType.PIG, 2, 3);
        net.minecraft.world.entity.animal.pig.Pig b =
                WildsTestKit.still(helper, EntityType.PIG, 6, 3);

        // Each bite is dealt directly through doHurtTarget and does not wait for the AI.
        helper.assertTrue(adder.doHurtTarget(helper.getLevel(), a), "the adder's bite lands");
        helper.assertTrue(spider.doHurtTarget(helper.getLevel(), b), "the cave spider's bite lands");

        // Equal remaining health means equal damage, since both pigs start out identical.
        helper.assertValueEqual(a.getHealth(), b.getHealth(),
                "health after the bite vs the cave spider's");

        net.minecraft.world.effect.MobEffectInstance pa =
                a.getEffect(net.minecraft.world.effect.MobEffects.POISON);
        net.minecraft.world.effect.MobEffectInstance pb =
                b.getEffect(net.minecraft.world.effect.MobEffects.POISON);
        // Both pigs must be poisoned or neither may be; the duration and level are compared only
        // when both are.
        helper.assertValueEqual(pa == null, pb == null, "poisoned like the cave spider's victim");
        if (pa != null && pb != null) {
            helper.assertValueEqual(pa.getDuration(), pb.getDuration(),
                    "poison length vs the cave spider's");
            helper.assertValueEqual(pa.getAmplifier(), pb.getAmplifier(),
                    "poison level vs the cave spider's");
        }

        // The poison length follows venomSeconds for the current difficulty.
        Difficulty d = helper.getLevel().getDifficulty();
        // Durations count ticks, twenty to the second: on Normal 7 seconds gives 140 ticks, and on
        // Easy 0 seconds gives 0, which holds only when pa is null.
        helper.assertValueEqual(pa == null ? 0 : pa.getDuration(),
                Adder.venomSeconds(d) * 20, "venomSeconds on " + d);
        // Pins the table for all three difficulties, whichever one the test level is set to.
        helper.assertValueEqual(Adder.venomSeconds(Difficulty.EASY), 0, "no poison on Easy");
        helper.assertValueEqual(Adder.venomSeconds(Difficulty.NORMAL), 7, "7 s on Normal");
        helper.assertValueEqual(Adder.venomSeconds(Difficulty.HARD), 15, "15 s on Hard");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // ---------------------------------------------------------------- the behaviour

    /** Walking sets it off; sneaking and the rules do not. */
    private static void whoSetsItOff(GameTestHelper helper) {
        // Each case below gives alarmedBy a player at the same x and a different z, with the
        // distances named in the messages.
        Adder adder = WildsTestKit.still(helper, AdderModule.TYPE.get(), 4, 1);

        // Close by, square in its line of sight.
        Player walking = walker(helper, 4.5, 4.5);
        // A walking survival player close by must alarm it.
        helper.assertTrue(adder.alarmedBy(walking), "a player walking 3.5 blocks away");

        // Sneaking, even closer, slips past.
        Player sneaking = walker(helper, 4.5, 3.5);
        sneaking.setShiftKeyDown(true);
        // Closer than the walker but sneaking, so sneaking alone must keep it calm.
        helper.assertFalse(adder.alarmedBy(sneaking), "a sneaking player 2.5 blocks away slips past");

        // Far enough away, a walking player does not alarm it.
        Player far = walker(helper, 4.5, 7.5);
        // Same walking state as the first case, so distance alone must keep it calm.
        helper.assertFalse(adder.alarmedBy(far), "a player 6.5 blocks away");

        // Placed closer than the walker, so game mode alone must keep it calm.
        Player creative = helper.makeMockPlayer(GameType.CREATIVE);
        place(helper, creative, 4.5, 3.0);
        helper.assertFalse(adder.alarmedBy(creative), "a creative player");

        // Same spot as the creative player, checked for spectator mode.
        Player spectator = helper.makeMockPlayer(GameType.SPECTATOR);
        place(helper, spectator, 4.5, 3.0);
        helper.assertFalse(adder.alarmedBy(spectator), "a spectator");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The rattle is a warning — the bite comes when they step into reach. */
    private static void tellThenStrike(GameTestHelper helper) {
        // The player starts outside the strike range and is moved in only after the warning has
        // been seen.
        Adder adder = live(helper, 4, 2);
        Player player = walker(helper, 4.5, 6.0);

        // It warns first and only bites once the player steps close.
        int[] tick = {0};
        // One-element arrays let the tick lambda change state that the final check reads; -1 means
        // the player has not moved yet.
        int[] closeAt = {-1};
        // Health is sampled at the moment the player steps in, so damage taken during the warning
        // can be told apart from the bite.
        float[] healthWhileWarned = {-1f};
        // Forces the warning two ticks in, without waiting for the adder to notice the player.
        helper.runAfterDelay(2, () -> adder.tell(player));
        // Counts ticks itself, since the move below happens on an exact tick.
        helper.onEachTick(() -> {
            tick[0]++;
            // Step the player to 1.3 blocks from it once it has warned them.
            if (tick[0] == 14) {
                // The state must still be TELL at tick 14, before the player moves.
                helper.assertValueEqual(adder.getAdderState(), Adder.State.TELL,
                        "still warning while the player stands 3.5 blocks off");
                healthWhileWarned[0] = player.getHealth();
                // The adder's world position minus the test origin gives its relative position: if
                // the origin is at x 100 and the adder at x 104.5, the player goes to relative x
                // 4.5, and 1.3 is added on z.
                place(helper, player, adder.getX() - helper.absoluteVec(Vec3.ZERO).x,
                        adder.getZ() - helper.absoluteVec(Vec3.ZERO).z + 1.3);
                // Any tick above zero works here, which the first final check relies on.
                closeAt[0] = tick[0];
            }
        });

        // The final check reads the tick callback's records along with the live state of the adder
        // and the player.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(closeAt[0] > 0, "the player stepped in");
            // Full health at tick 14 proves that no bite came during the warning.
            helper.assertValueEqual(healthWhileWarned[0], player.getMaxHealth(),
                    "no bite during the warning");
            // Both a counted strike and lost health are required, so a strike that missed fails.
            helper.assertTrue(adder.getStrikes() >= 1, "it strikes when the player comes within 2 blocks");
            helper.assertTrue(player.getHealth() < player.getMaxHealth(), "the bite lands");
            // The venom is the cave spider's effect on this difficulty.
            Difficulty d = helper.getLevel().getDifficulty();
            // Poison is required only when the difficulty gives a non-zero length, because on Easy
            // venomSeconds is 0.
            if (Adder.venomSeconds(d) > 0) {
                helper.assertTrue(player.hasEffect(net.minecraft.world.effect.MobEffects.POISON),
                        "the cave spider's Poison on " + d);
            }
            // And having struck once, it gets away.
            helper.assertTrue(adder.getAdderState() == Adder.State.RETREAT
                    || adder.getAdderState() == Adder.State.BASKING,
                    "then it slips away, state " + adder.getAdderState());
        });
    }

    /** Step away and it backs off and settles. */
    private static void backingOffCalmsIt(GameTestHelper helper) {
        // The player starts half a block closer than in tellThenStrike, but is never moved into
        // strike range.
        Adder adder = live(helper, 4, 2);
        Player player = walker(helper, 4.5, 5.5);

        int[] tick = {0};
        boolean[] warned = {false};
        helper.runAfterDelay(2, () -> adder.tell(player));
        helper.onEachTick(() -> {
            tick[0]++;
            // Latched, since the state is expected to have left TELL by the time the final check
            // runs.
            if (adder.getAdderState() == Adder.State.TELL) warned[0] = true;
            // At tick 20 the player is moved to z 12, well beyond every distance used in these
            // tests.
            if (tick[0] == 20) {
                // Walk the player well away.
                place(helper, player, 4.5, 12.0);
            }
        });

        // It settles back on its own.
        WildsTestKit.passWhen(helper, () -> {
            // Requires more than 30 ticks, at least ten after the move, so a state read before the
            // player left cannot pass.
            helper.assertTrue(tick[0] > 30, "waited for the player to back off");
            helper.assertTrue(warned[0], "it warned first");
            helper.assertValueEqual(adder.getAdderState(), Adder.State.BASKING,
                    "it settles back to basking");
            // No strike and full health together show that the warning ended without a bite.
            helper.assertValueEqual(adder.getStrikes(), 0, "no strike at a player who backed off");
            helper.assertValueEqual(player.getHealth(), player.getMaxHealth(), "unhurt");
        });
    }

    /** Stand still just out of striking distance and it gives up the standoff. */
    private static void standoffEndsInRetreat(GameTestHelper helper) {
        // The player is never moved, so only the adder's own standoff logic can end the warning.
        Adder adder = live(helper, 4, 2);
        // Out of strike reach, but close enough to keep it warning.
        Player player = walker(helper, 4.5, 5.6);

        // Latched, because the adder may leave RETREAT before the final check runs.
        boolean[] retreated = {false};
        helper.runAfterDelay(2, () -> adder.tell(player));
        helper.onEachTick(() -> {
            if (adder.getAdderState() == Adder.State.RETREAT) retreated[0] = true;
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(retreated[0], "it gives up the standoff and slides away");
            // Giving up must come without a strike at a player who stayed out of reach.
            helper.assertValueEqual(adder.getStrikes(), 0, "no strike at a player who kept their distance");
        });
    }

    /** Hit it in reach and it strikes back, then slides away. */
    private static void hitCloseStrikesBack(GameTestHelper helper) {
        // The start position is kept only for the failure message.
        Adder adder = live(helper, 4, 2);
        // Within biting reach.
        Player player = walker(helper, 4.5, 4.2);
        Vec3 start = adder.position();

        // The damage source names the player as the attacker, which lets the adder find whom to
        // strike back at; the damage is a single point.
        helper.runAfterDelay(2, () -> adder.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().playerAttack(player), 1.0f));

        boolean[] retreated = {false};
        double[] farthest = {0.0};
        helper.onEachTick(() -> {
            // Distance is sampled only while retreating, keeping the largest value, so a brief
            // retreat that does not get far fails the 2.5 block check.
            if (adder.getAdderState() == Adder.State.RETREAT) {
                retreated[0] = true;
                farthest[0] = Math.max(farthest[0], adder.position().distanceTo(player.position()));
            }
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(adder.getStrikes() >= 1, "it strikes back");
            // The bite must be counted and must also have cost the player health.
            helper.assertTrue(adder.getBites() >= 1 && player.getHealth() < player.getMaxHealth(),
                    "the bite lands");
            helper.assertTrue(retreated[0], "then it slides away");
            helper.assertTrue(farthest[0] > 2.5,
                    "away from the player, got " + farthest[0] + " from " + start);
        });
    }

    /** Out of reach it gets away instead. */
    private static void hitFromAfarSlipsAway(GameTestHelper helper) {
        // The adder stands one block further out and the player at z 7.1, beyond the 4.2 used for
        // the close hit.
        Adder adder = live(helper, 4, 3);
        // Out of biting reach.
        Player player = walker(helper, 4.5, 7.1);
        // Distance at setup; the adder must end more than one block further away than this.
        double before = adder.position().distanceTo(player.position());

        helper.runAfterDelay(2, () -> adder.hurtServer(helper.getLevel(),
                helper.getLevel().damageSources().playerAttack(player), 1.0f));

        boolean[] retreated = {false};
        helper.onEachTick(() -> {
            if (adder.getAdderState() == Adder.State.RETREAT) retreated[0] = true;
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(retreated[0], "it slips away");
            helper.assertValueEqual(adder.getStrikes(), 0, "no strike at a far attacker");
            // With no strike counted, the only way to pass is to have moved away from the
            // attacker.
            helper.assertTrue(adder.position().distanceTo(player.position()) > before + 1,
                    "it moved away from the attacker");
        });
    }

    /** It strikes at a Frog but leaves a Pig alone, without even warning it. */
    private static void takesSmallPrey(GameTestHelper helper) {
        // Neither adder is given tell, so each must pick its own target; the frog sits diagonally
        // next to the hunter and the pig two blocks from the neighbour.
        Adder hunter = live(helper, 2, 2);
        net.minecraft.world.entity.animal.frog.Frog frog = helper.spawn(EntityType.FROG, new BlockPos(3, 1, 3));
        // The frog and the pig have no AI, so they stay where they were spawned.
        frog.setNoAi(true);

        Adder neighbour = live(helper, 7, 2);
        net.minecraft.world.entity.animal.pig.Pig pig =
                helper.spawn(EntityType.PIG, new BlockPos(7, 1, 4));
        pig.setNoAi(true);

        boolean[] pigTold = {false};
        helper.onEachTick(() -> {
            // Even a warning at the pig fails, which is stricter than the health check alone.
            if (neighbour.getAdderState() == Adder.State.TELL) pigTold[0] = true;
        });

        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(hunter.getStrikes() >= 1, "it strikes at the frog");
            // Either outcome counts, since the bite may kill the frog.
            helper.assertTrue(!frog.isAlive() || frog.getHealth() < frog.getMaxHealth(),
                    "the frog is bitten");
            helper.assertFalse(pigTold[0], "a pig is not prey");
            helper.assertValueEqual(pig.getHealth(), pig.getMaxHealth(), "the pig is untouched");
        });
    }

    /** At night it hides under an overhang. */
    private static void hidesAtNight(GameTestHelper helper) {
        // An overhang: stone above the cover spot, above its east side, and to its east.
        BlockPos cover = new BlockPos(6, 1, 4);
        helper.setBlock(cover.above(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(cover.above().east(), net.minecraft.world.level.block.Blocks.STONE);
        helper.setBlock(cover.east(), net.minecraft.world.level.block.Blocks.STONE);

        // Spawned without live so that the night override can be set to true; it starts three
        // blocks west of the cover spot.
        Adder adder = helper.spawn(AdderModule.TYPE.get(), new BlockPos(3, 1, 4));
        adder.setNightOverride(true);

        // isUnderCover and blockPosition work in world coordinates, so the cover spot is converted
        // first.
        BlockPos target = helper.absolutePos(cover);

        WildsTestKit.passWhen(helper, () -> {
            // Checks the built scene itself, so a wrong overhang fails with its own message.
            helper.assertTrue(adder.isUnderCover(target), "the spot under the lip is cover");
            BlockPos at = adder.blockPosition();
            // The adder may stop next to the spot, within a Manhattan distance of 1, as long as
            // its own block also counts as cover.
            helper.assertTrue(adder.isUnderCover(at) && at.distManhattan(target) <= 1,
                    "it hid under the lip: at " + helper.relativePos(at)
                            + " " + helper.relativeVec(adder.position())
                            + ", alive " + adder.isAlive()
                            + ", block there " + helper.getLevel().getBlockState(at)
                            + ", state " + adder.getAdderState());
            // HIDING must hold when all the conditions above hold, not just have been reached on
            // the way.
            helper.assertValueEqual(adder.getAdderState(), Adder.State.HIDING, "and stays hidden");
        });
    }

    /** It is prey for the Giant Eagle, in the tag and by the prey check. */
    private static void giantEaglePrey(GameTestHelper helper) {
        Adder adder = WildsTestKit.still(helper, AdderModule.TYPE.get(), 4, 4);
        // Checks the tag on the registry holder and, separately, GiantEagle's own prey test.
        helper.assertTrue(AdderModule.TYPE.get().builtInRegistryHolder()
                .is(ModBeasts.GIANT_EAGLE_PREY), "in #giant_eagle_prey");
        helper.assertTrue(GiantEagle.isPrey(adder), "a giant eagle would take it");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** Switched on, it spawns in stony biomes and on gravel, and not in the ocean. */
    private static void spawns(GameTestHelper helper) {
        // The config switch is read by the name "adder".
        helper.assertTrue(WildsConfig.enabled("adder"), "its switch is on by default");

        // Each stony biome must list the adder among its MONSTER spawns.
        for (ResourceKey<Biome> biome : List.of(
                Biomes.WINDSWEPT_HILLS, Biomes.MEADOW, Biomes.BADLANDS, Biomes.STONY_SHORE)) {
            helper.assertTrue(WildsTestKit.spawnsIn(helper, biome, MobCategory.MONSTER,
                            AdderModule.TYPE.get()),
                    "spawns in " + biome.identifier());
        }
        // The same check for the ocean must come out false.
        helper.assertFalse(WildsTestKit.spawnsIn(helper, Biomes.OCEAN, MobCategory.MONSTER,
                AdderModule.TYPE.get()), "not in the ocean");

        // It spawns on gravel and basks on stone.
        helper.assertTrue(net.minecraft.world.level.block.Blocks.GRAVEL.defaultBlockState()
                .is(Adder.SPAWNS_ON), "spawns on gravel");
        // Basking ground is a separate tag from spawning ground, so each is checked on its own.
        helper.assertTrue(net.minecraft.world.level.block.Blocks.STONE.defaultBlockState()
                .is(Adder.BASKS_ON), "basks on stone");
        // Grass, the most common ground, must not be a spawn block.
        helper.assertFalse(net.minecraft.world.level.block.Blocks.GRASS_BLOCK.defaultBlockState()
                .is(Adder.SPAWNS_ON), "not on grass: open stony ground only");

        Adder adder = WildsTestKit.still(helper, AdderModule.TYPE.get(), 4, 4);
        // The walk target value at the adder's own position in the lit test area must not be
        // negative.
        helper.assertTrue(adder.getWalkTargetValue(adder.blockPosition(),
                helper.getLevel()) >= 0, "bright ground is fine");
        // Uses the NATURAL spawn reason, the one natural spawning uses.
        helper.assertTrue(adder.checkSpawnRules(helper.getLevel(),
                net.minecraft.world.entity.EntitySpawnReason.NATURAL),
                "its own spawn check passes in any light");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The game-side body path has to match the reference frames from the tools.
     * Each segment has six values: three positions, then three angles compared
     * modulo a full turn.
     */
    private static void bodyPathParity(GameTestHelper helper) {
        // Each reference pose supplies base points whose first three floats are copied into
        // doubles for AdderTrail.
        for (int r = 0; r < AdderChain.REF_BASE.length; r++) {
            float[][] ref = AdderChain.REF_BASE[r];
            double[][] base = new double[ref.length][];
            for (int i = 0; i < ref.length; i++) {
                base[i] = new double[] {ref[i][0], ref[i][1], ref[i][2]};
            }
            // Each pose has its own three parameters, passed to posePath in order.
            float[] p = AdderChain.REF_PARAMS[r];
            // A buffer of 57 points with three coordinates each; the same count is passed to
            // chain.
            double[][] path = new double[57][3];
            AdderTrail.posePath(base, base.length, 0, p[0], p[1], p[2], path);
            // Sixteen segments of six values give 96 floats, read back as out[k * 6 + c].
            float[] out = new float[96];
            AdderTrail.chain(path, 57, 1.5f, 16, 1f, 1.0, out);
            for (int k = 0; k < 16; k++) {
                for (int c = 0; c < 6; c++) {
                    float expected = AdderChain.REF_FRAMES[r][k][c];
                    float got = out[k * 6 + c];
                    // Positions are compared directly and angles through wrap: got 3.141 against
                    // expected -3.141 gives 6.282, which wraps to about -0.0012 and passes.
                    float diff = c < 3 ? Math.abs(got - expected)
                            : Math.abs(wrap(got - expected));
                    // A 0.002 tolerance covers rounding between the tools' frames and the game's
                    // float math.
                    helper.assertTrue(diff < 2e-3f,
                            "pose " + r + " segment " + k + " value " + c + ": "
                                    + got + " vs " + expected);
                }
            }
        }
        helper.succeed();
    }

    /**
     * Adds or removes full turns until the angle lies between -π and π; large inputs take one loop
     * pass per turn.
     */
    private static float wrap(float a) {
        while (a > Math.PI) a -= (float) (2 * Math.PI);
        while (a < -Math.PI) a += (float) (2 * Math.PI);
        return a;
    }

    /**
     * Only static members, so nothing creates an instance.
     */
    private AdderGameTests() {
    }
}
