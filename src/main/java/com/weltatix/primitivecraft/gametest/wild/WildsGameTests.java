package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.command.WildsShowcaseCommand;
import com.weltatix.primitivecraft.command.wild.WildsStage;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.FloraConfig;
import com.weltatix.primitivecraft.registry.ModWilds;
import com.weltatix.primitivecraft.world.wild.RootedPlantConfiguration;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the wild fauna: the config and rosters, the rooted plant's movement contract, and how plants are placed.
 *
 * <p>The rooted plant contracts are exercised against <em>test plants</em>, controlled by direct calls and staged by hand.
 * {@link #roster} and {@link #configDefaults} cover the real rosters - entity type plus spawn egg for every creature id, and scenery flags on every plant.
 */
public final class WildsGameTests {
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wilds");

    public static void bootstrap() {
        TESTS.add("wilds_config_defaults", 20, 0, WildsGameTests::configDefaults);
        TESTS.add("wilds_roster_registered", 20, 0, WildsGameTests::roster);
        TESTS.add("wilds_showcase_commands", 20, 0, WildsGameTests::showcaseCommands);

        TESTS.add("rooted_plant_anchor_and_persistence", 60, 0, WildsGameTests::anchorAndPersistence);
        TESTS.add("rooted_plant_dies_without_ground", 80, 0, WildsGameTests::diesWithoutGround);
        TESTS.add("rooted_plant_hold_and_release", 40, 0, WildsGameTests::holdAndRelease);
        TESTS.add("rooted_plant_hold_ends_on_time", 80, 0, WildsGameTests::holdEndsOnTime);
        TESTS.add("rooted_plant_hold_breaks_when_hit_or_killed", 60, 0, WildsGameTests::holdBreaks);
        TESTS.add("rooted_plant_peaceful_rule", 20, 0, WildsGameTests::peacefulRule);
        TESTS.add("rooted_plant_damage_type", 20, 0, WildsGameTests::damageType);

        TESTS.add("rooted_plant_feature_places", 40, 0, WildsGameTests::featurePlaces);
        TESTS.add("rooted_plant_feature_from_data", 40, 0, WildsGameTests::featureFromData);
        TESTS.add("wilds_stage_coordinates", 20, 0, WildsGameTests::stageCoordinates);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /** A test plant that is forced awake. */
    private static WildsTestPlant plant(GameTestHelper helper, int x, int z) {
        WildsTestPlant plant = helper.spawn(ModWilds.TEST_PLANT.get(), new BlockPos(x, 1, z));
        plant.setForcedAwake(true);
        return plant;
    }

    /** A quiet victim: no AI, so the hold owns all of its movement. */
    private static Pig pig(GameTestHelper helper, int x, int z) {
        Pig pig = helper.spawn(EntityType.PIG, new BlockPos(x, 1, z));
        pig.setNoAi(true);
        return pig;
    }

    // Config

    /** Every species ships enabled: the enable switch and the spawn switch both default well. */
    private static void configDefaults(GameTestHelper helper) {
        helper.assertValueEqual(WildsConfig.ANIMALS.size(), 10, "ten animals");
        helper.assertValueEqual(WildsConfig.PLANTS.size(), 10, "ten plants");

        for (String id : concat()) {
            helper.assertTrue(WildsConfig.enabled(id), id + " is on by default");
            helper.assertTrue(WildsConfig.allowsSpawn(id, EntitySpawnReason.NATURAL),
                    id + " spawns naturally by default");
            // The same id is the flora config's feature id: the toggled_features switch follows the wilds switch.
            helper.assertTrue(FloraConfig.enabled("wilds:" + id), id + " reads through the toggled_features switch");
        }
        // Spawn eggs are never a naturally-spawn concern.
        helper.assertTrue(WildsConfig.allowsSpawn("snapjaw", EntitySpawnReason.SPAWN_ITEM_USE),
                "spawn eggs always work");
        // Plants attack players by default.
        helper.assertTrue(WildsConfig.plantsAttackPlayers(), "plants attack players by default");
        helper.assertValueEqual(WildsConfig.plantWakeRange(), 48, "plant wake range");

        // A typo'd id is an error, not a quietly disabled species.
        boolean threw = false;
        try { WildsConfig.enabled("not_a_creature"); } catch (IllegalArgumentException e) { threw = true; }
        helper.assertTrue(threw, "an unknown creature id is an error, not a silent switch");
        helper.succeed();
    }

    private static List<String> concat() {
        return Stream.concat(WildsConfig.ANIMALS.stream(), WildsConfig.PLANTS.stream()).toList();
    }

    // Registration and roster

    /** Every species is a registered entity with attributes, an egg that spawns it, and scenery flags where required. */
    private static void roster(GameTestHelper helper) {
        for (String id : concat()) {
            Identifier key = PrimitiveCraft.id(id);

            helper.assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(key), id + " is a registered entity");
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(key);
            helper.assertTrue(DefaultAttributes.hasSupplier(type), id + " has attributes");

            Item egg = BuiltInRegistries.ITEM.getValue(PrimitiveCraft.id(id + "_spawn_egg"));
            helper.assertTrue(egg instanceof SpawnEggItem && SpawnEggItem.spawnsEntity(new ItemStack(egg), type),
                    id + "_spawn_egg spawns " + id);

            if (WildsConfig.PLANTS.contains(id)) {
                Entity made = type.create(helper.getLevel(), EntitySpawnReason.COMMAND);
                helper.assertTrue(made instanceof RootedPlant, id + " is a RootedPlant");
                // Plants stay as scenery in Peaceful: notInPeaceful must stay off.
                helper.assertTrue(type.isAllowedInPeaceful(), id + " stays as scenery in Peaceful (no notInPeaceful)");
                if (made != null) {
                    made.discard();
                }
            }
        }
        helper.succeed();
    }

    /** Each species has its own leaf under {@code /primitivecraft showcase}, beside the fauna one. */
    private static void showcaseCommands(GameTestHelper helper) {
        CommandNode<CommandSourceStack> showcase = helper.getLevel().getServer().getCommands().getDispatcher()
                .getRoot().getChild("primitivecraft").getChild("showcase");
        helper.assertTrue(showcase != null, "/primitivecraft showcase exists");

        for (String kind : List.of("wilds", "maneaters")) {
            CommandNode<CommandSourceStack> node = showcase.getChild(kind);
            helper.assertTrue(node != null && node.getCommand() != null, "/primitivecraft showcase " + kind + " runs on its own");
            for (String id : kind.equals("wilds") ? WildsConfig.ANIMALS : WildsConfig.PLANTS) {
                CommandNode<CommandSourceStack> one = node.getChild(id);
                helper.assertTrue(one != null && one.getCommand() != null, "/primitivecraft showcase " + kind + " " + id);
            }
        }
        helper.assertTrue(showcase.getChild("fauna") != null, "/primitivecraft showcase fauna is still there");
        helper.succeed();
    }

    // Rooted movement contract

    /** Anchored the moment it spawns, never despawning, and never actually moving - whatever hits it. */
    private static void anchorAndPersistence(GameTestHelper helper) {
        WildsTestPlant plant = plant(helper, 4, 4);
        BlockPos anchor = helper.absolutePos(new BlockPos(4, 1, 4));

        // Checks run two ticks after spawn, giving the plant a chance to tick and set its anchor
        // before anything is read.
        helper.runAfterDelay(2L, () -> {
            helper.assertValueEqual(plant.getAnchor(), anchor, "anchored where it was spawned");
            helper.assertTrue(plant.requiresCustomPersistence() && !plant.removeWhenFarAway(10000.0), "never despawns");
            helper.assertTrue(!plant.canBeLeashed() && !plant.isPushable(), "not leashable, not pushable");

            // Every way motion is applied - delta movement, knockback, push - must have nothing to act on.
            plant.setDeltaMovement(1.5, 0.8, -1.5);
            plant.knockback(5.0, 1.0, 1.0);
            plant.push(2.0, 0.5, 2.0);
        });

        // Eight ticks after the pushes, long enough for any leftover motion to have shown up as
        // drift; 0.001 blocks is the allowed error.
        helper.runAfterDelay(10L, () -> {
            helper.assertTrue(plant.position().distanceTo(Vec3.atBottomCenterOf(anchor)) < 0.001,
                    "still exactly on its anchor");

            // The anchor survives a save, and a plant saved mid-hold comes back recovering with its holds gone.
            plant.setPlantState(RootedPlant.State.HOLDING);
            TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,
                    helper.getLevel().registryAccess());
            plant.saveWithoutId(out);
            // LOAD is the spawn reason used for the copy, the same one used for entities read back
            // from a save, and it is then filled from the saved output.
            WildsTestPlant copy = ModWilds.TEST_PLANT.get().create(helper.getLevel(), EntitySpawnReason.LOAD);
            helper.assertTrue(copy != null, "a copy can be made");
            copy.load(TagValueInput.create(ProblemReporter.DISCARDING, helper.getLevel().registryAccess(),
                    out.buildResult()));
            helper.assertValueEqual(copy.getAnchor(), anchor, "the anchor is saved");
            helper.assertValueEqual(copy.getPlantState(), RootedPlant.State.RECOVERING,
                    "a plant saved mid-hold reloads recovering");
            helper.assertTrue(copy.getHolds().isEmpty(), "holds are never saved");
            copy.discard();

            // Entities are cleared before succeed so no plant or pig is left in the arena for the
            // next test that reuses it.
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /** A plant whose ground is removed must not fall - it dies in place. */
    private static void diesWithoutGround(GameTestHelper helper) {
        // The plant is spawned one block up, on a dirt block placed here, so that block is its
        // only ground.
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.DIRT);
        WildsTestPlant plant = helper.spawn(ModWilds.TEST_PLANT.get(), new BlockPos(4, 2, 4));
        // At tick 25 the plant should still be alive on its ground; the ground is then removed,
        // and the check comes 30 ticks later at tick 55.
        helper.runAfterDelay(25L, () -> {
            helper.assertTrue(plant.isAlive(), "alive while its ground holds");
            helper.setBlock(new BlockPos(4, 1, 4), Blocks.AIR);
        });
        helper.runAfterDelay(55L, () -> {
            helper.assertTrue(plant.isDeadOrDying() || plant.isRemoved(),
                    "dies once its ground is gone (and did not fall)");
            // The plant was spawned at y 2, so any Y below that by more than 0.01 blocks means it
            // fell instead of dying in place.
            helper.assertTrue(plant.getY() > helper.absolutePos(new BlockPos(4, 2, 4)).getY() - 0.01, "it never fell");
            WildsTestKit.clear(helper);
            helper.setBlock(new BlockPos(4, 1, 4), Blocks.AIR); // tidy for the next test's plant
            helper.succeed();
        });
    }

    /** Held means pinned where it was taken and made helpless - and only a release lets it go. */
    private static void holdAndRelease(GameTestHelper helper) {
        WildsTestPlant plant = plant(helper, 2, 4);
        WildsTestPlant rival = plant(helper, 6, 4);
        Pig pig = pig(helper, 4, 4);

        helper.runAfterDelay(2L, () -> {
            // The hold point is the bottom centre of block (3, 1, 4), one block from the pig at
            // (4, 1, 4), so the later pin check can only pass if the hold moved the pig.
            Vec3 point = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(3, 1, 4)));
            // Arguments are victim, point, requested duration in ticks and whether the hold is
            // suspended; a null return means the hold was refused.
            RootedPlant.Hold hold = plant.hold(pig, point, 100, false);
            helper.assertTrue(hold != null && plant.isHolding(pig) && RootedPlant.isHeld(pig),
                    "the plant holds the pig");
            // Held through attribute modifiers, with no status effect.
            helper.assertValueEqual(pig.getAttributeValue(Attributes.MOVEMENT_SPEED),
                    0.0, "held: no movement");
            helper.assertValueEqual(pig.getAttributeValue(Attributes.JUMP_STRENGTH),
                    0.0, "held: no jump");
            helper.assertTrue(pig.getActiveEffects().isEmpty(), "held without any status effect");

            // One victim, one predator.
            helper.assertTrue(rival.hold(pig, point, 100, false) == null, "another plant can't take a held victim");
        });

        // Four ticks after the grab; by then the pig should be within 0.05 blocks of the point.
        helper.runAfterDelay(6L, () -> {
            // The pin moved the pig onto the point.
            helper.assertTrue(pig.position().distanceTo(Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(3, 1, 4))))
                    < 0.05, "pinned on the point");

            helper.assertTrue(plant.release(pig, RootedPlant.ReleaseReason.MANUAL), "released");
            helper.assertTrue(!RootedPlant.isHeld(pig), "the modifiers are gone");
            helper.assertValueEqual(pig.getAttributeValue(Attributes.MOVEMENT_SPEED),
                    pig.getAttributeBaseValue(Attributes.MOVEMENT_SPEED), "speed back");

            // The grace stops an instant re-grab even for the predator that let go.
            helper.assertTrue(plant.hold(pig, pig.position(), 100, false) == null,
                    "not grabbed again straight away (release grace)");

            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /** Holds are timed, capped, and a removed plant lets go. */
    private static void holdEndsOnTime(GameTestHelper helper) {
        WildsTestPlant plant = plant(helper, 2, 4);
        Pig pig = pig(helper, 4, 4);
        WildsTestPlant greedy = plant(helper, 6, 4);
        Pig other = pig(helper, 6, 6);

        helper.runAfterDelay(2L, () -> {
            // Requested duration is honoured when it is under the cap.
            helper.assertTrue(plant.hold(pig, pig.position(), 20, false) != null, "held for 20 ticks");
            // No plant may hold a victim forever, whatever the caller asked for.
            RootedPlant.Hold forever = greedy.hold(other, other.position(), Integer.MAX_VALUE, true);
            helper.assertTrue(forever != null && forever.maxTicks() == 600, "no hold is longer than the hard cap");
            helper.assertValueEqual(other.getAttributeValue(Attributes.GRAVITY),
                    0.0, "a suspended hold switches gravity off");
        });

        helper.runAfterDelay(30L, () -> {
            helper.assertTrue(!plant.isHolding(pig) && !RootedPlant.isHeld(pig), "let go when its time ran out");
            // The plant is discarded while it still holds its victim; the check two ticks later
            // shows that removing a plant ends its holds.
            greedy.discard(); // a plant that goes away lets go too
        });
        helper.runAfterDelay(32L, () -> {
            helper.assertTrue(!RootedPlant.isHeld(other), "a removed plant lets go (unload, discard)");
            // Gravity must come back to the base value, proving the suspended hold's modifier was
            // taken off and not left on the pig.
            helper.assertValueEqual(other.getAttributeValue(Attributes.GRAVITY),
                    other.getAttributeBaseValue(Attributes.GRAVITY), "gravity back");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /** Being hit hard enough or dying drops the victim. */
    private static void holdBreaks(GameTestHelper helper) {
        WildsTestPlant plant = plant(helper, 2, 4);
        Pig pig = pig(helper, 4, 4);
        WildsTestPlant doomed = plant(helper, 6, 4);
        Pig other = pig(helper, 6, 6);
        // A mock survival player supplies the playerAttack source, so the hit comes from another
        // entity and not from an environmental cause.
        Player ally = helper.makeMockPlayer(GameType.SURVIVAL);

        helper.runAfterDelay(2L, () -> {
            helper.assertTrue(plant.hold(pig, pig.position(), 200, false) != null, "held");
            helper.assertTrue(doomed.hold(other, other.position(), 200, false) != null, "held");

            // A real hit from another entity clears the break threshold and ends the hold.
            plant.hurtServer(helper.getLevel(),
                    helper.getLevel().damageSources().playerAttack(ally), plant.getMaxHealth() * 0.3F);
            helper.assertTrue(!plant.isHolding(pig) && !RootedPlant.isHeld(pig),
                    "hit hard enough, the plant lets go");

            // Death holds nothing.
            doomed.kill(helper.getLevel());
            helper.assertTrue(!RootedPlant.isHeld(other), "a dead plant holds nothing");
        });
        // The checks above run in the same tick as the hits; cleanup waits two more ticks so the
        // killed plant's removal can finish first.
        helper.runAfterDelay(4L, () -> {
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    // Difficulty rule

    /** Plants eat players from Easy up and never in Peaceful. */
    private static void peacefulRule(GameTestHelper helper) {
        WildsTestPlant plant = plant(helper, 4, 4);
        Pig pig = pig(helper, 2, 2);
        Player survivor = helper.makeMockPlayer(GameType.SURVIVAL);
        Player creative = helper.makeMockPlayer(GameType.CREATIVE);
        Player spectator = helper.makeMockPlayer(GameType.SPECTATOR);

        // mayHurt, pure on difficulty.
        helper.assertTrue(!RootedPlant.mayHurt(survivor, Difficulty.PEACEFUL), "never a player in Peaceful");
        helper.assertTrue(RootedPlant.mayHurt(survivor, Difficulty.EASY), "players from Easy up");
        helper.assertTrue(RootedPlant.mayHurt(pig, Difficulty.PEACEFUL), "animals even in Peaceful");

        // isValidPrey, with the level's real difficulty.
        helper.assertTrue(!plant.isValidPrey(creative) && !plant.isValidPrey(spectator),
                "never creative or spectator players");
        helper.assertTrue(plant.isValidPrey(pig), "livestock is prey");
        // The arena's real difficulty and the config switch are not fixed by this test, so the
        // expected answer is worked out from both instead of being hard-coded.
        boolean playersOk = helper.getLevel().getDifficulty() != Difficulty.PEACEFUL
                && WildsConfig.plantsAttackPlayers();
        helper.assertValueEqual(plant.isValidPrey(survivor), playersOk, "a survival player is prey unless Peaceful");
        // A second plant is spawned inline, so the rule is checked against another plant as well
        // as against the plant itself.
        helper.assertTrue(!plant.isValidPrey(plant) && !plant.isValidPrey(plant(helper, 6, 6)),
                "plants never take plants");

        // Holding respects the rule too.
        helper.assertTrue(plant.hold(creative, creative.position(), 20, false) == null,
                "a creative player can't be held");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // Damage type

    /** The plant's hurt carries its own damage type, and its death message follows it: "<victim> was eaten by <plant>". */
    private static void damageType(GameTestHelper helper) {
        WildsTestPlant plant = plant(helper, 4, 4);
        Pig pig = pig(helper, 2, 2);

        DamageSource source = plant.plantDamage();
        helper.assertTrue(source.is(RootedPlant.PLANT_DAMAGE), "plant damage is primitivecraft:plant");
        helper.assertTrue(source.getEntity() == plant, "the plant is the attacker");
        helper.assertValueEqual(source.type().msgId(), "primitivecraft.plant", "death message id");

        // The death message uses the plant's translation key.
        Component message = source.getLocalizedDeathMessage(pig);
        helper.assertTrue(message.getContents() instanceof TranslatableContents t
                && t.getKey().equals("death.attack.primitivecraft.plant"), "\"<victim> was eaten by <plant>\"");

        // The bite lands through hurtPrey.
        float before = pig.getHealth();
        // The bite counts only when hurtPrey reports success and exactly 2 health is lost from the
        // value taken before the call.
        helper.assertTrue(plant.hurtPrey(pig, 2.0F) && pig.getHealth() == before - 2.0F,
                "hurtPrey bites with plant damage");

        // The damage type is data, and it loads.
        helper.assertTrue(helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE).get(RootedPlant.PLANT_DAMAGE).isPresent(),
                "the damage type is in the registry");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // Worldgen

    /** The feature places an anchored, persistent plant on the arena floor. */
    private static void featurePlaces(GameTestHelper helper) {
        BlockPos spot = helper.absolutePos(new BlockPos(4, 1, 4));
        // CAVE_FLOOR mode with the base-stone tag, a constant count of 1 and a 1 after it, so the
        // test expects exactly one plant from one attempt.
        RootedPlantConfiguration config = new RootedPlantConfiguration(ModWilds.TEST_PLANT.get(),
                RootedPlantConfiguration.Mode.CAVE_FLOOR, BlockTags.BASE_STONE_OVERWORLD, ConstantInt.of(1), 1, 0, 0);

        // The feature starts two blocks above the floor spot and must search down to it; a fixed
        // seed of 42 gives the same outcome on every run.
        boolean placed = ModWilds.ROOTED_PLANT.get().place(config, helper.getLevel(),
                helper.getLevel().getChunkSource().getGenerator(), new XoroshiroRandomSource(42L), spot.above(2));
        helper.assertTrue(placed, "the feature placed a plant on the arena floor");

        // The search box is the floor block grown by one block each way, so a plant placed
        // anywhere else does not count.
        List<WildsTestPlant> found = helper.getLevel().getEntitiesOfClass(WildsTestPlant.class,
                new AABB(spot).inflate(1.0));
        helper.assertTrue(found.size() == 1, "one plant placed");
        WildsTestPlant plant = found.getFirst();
        helper.assertValueEqual(plant.getAnchor(), spot, "anchored on the found spot");
        helper.assertTrue(plant.isPersistenceRequired(), "worldgen plants are persistent");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The generated placed and configured features load, and the configured one places an anchored plant. */
    private static void featureFromData(GameTestHelper helper) {
        ResourceKey<PlacedFeature> placedKey = ResourceKey.create(
                Registries.PLACED_FEATURE, PrimitiveCraft.id("wilds_test_plant"));
        ResourceKey<ConfiguredFeature<?, ?>> configuredKey = ResourceKey.create(
                Registries.CONFIGURED_FEATURE, PrimitiveCraft.id("wilds_test_plant"));
        helper.assertTrue(helper.getLevel().registryAccess().lookupOrThrow(Registries.PLACED_FEATURE)
                .get(placedKey).isPresent(), "the generated placed feature loads");

        // getOrThrow fails the test at once if the generated configured feature is missing from
        // the data.
        ConfiguredFeature<?, ?> configured =
                helper.getLevel().registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE)
                        .getOrThrow(configuredKey).value();
        BlockPos spot = helper.absolutePos(new BlockPos(4, 1, 4));
        // This starts three blocks above the floor, one more than the hand-built case, and uses a
        // seed of 7 so the result repeats.
        boolean placed = configured.place(helper.getLevel(), helper.getLevel().getChunkSource().getGenerator(),
                new XoroshiroRandomSource(7L), spot.above(3));
        helper.assertTrue(placed, "the generated configured feature placed a plant");

        List<WildsTestPlant> found = helper.getLevel().getEntitiesOfClass(WildsTestPlant.class,
                new AABB(spot).inflate(1.0));
        helper.assertTrue(found.size() == 1 && found.getFirst().getAnchor().equals(spot),
                "one plant, anchored on the arena floor");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // Harness

    /** Showcase staging is player-relative. */
    private static void stageCoordinates(GameTestHelper helper) {
        // Forward is away from the player, right is clockwise of the facing.
        BlockPos origin = helper.absolutePos(new BlockPos(4, 1, 4));
        // All four horizontal facings are checked, so the forward and right offsets must turn with
        // the player and not follow world axes.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            // The two nulls are arguments the coordinate maths does not need; only the level,
            // origin and facing affect stage.at.
            WildsStage stage = new WildsStage(helper.getLevel(), null, null, origin, facing, "maneaters",
                    "snapjaw", true);
            // stage.at takes right, up and forward offsets: (0, 0, 1) is one block forward and (1,
            // 0, 0) is one block to the right.
            helper.assertValueEqual(stage.at(0, 0, 1), origin.relative(facing), "forward is away from the player, facing " + facing);
            helper.assertValueEqual(stage.at(1, 0, 0), origin.relative(facing.getClockWise()), "right of the player, facing " + facing);
            helper.assertValueEqual(stage.at(0, 2, 0), origin.above(2), "up");
        }
        // Staged plants are anchored where they are spawned.
        WildsStage stage = new WildsStage(helper.getLevel(), null, null, origin, Direction.NORTH, "maneaters", "snapjaw", true);
        // spawn takes right and forward offsets, so (1, 1) should land at stage.at(1, 0, 1), the
        // place the anchor is compared with.
        WildsTestPlant plant = stage.spawn(ModWilds.TEST_PLANT.get(), 1, 1);
        helper.assertTrue(plant != null && plant.getAnchor().equals(stage.at(1, 0, 1)) && plant.isPersistenceRequired(),
                "staged plants are anchored");
        // The showcase ids must match the config rosters in the same order, not only hold the same
        // members.
        helper.assertValueEqual(WildsShowcaseCommand.ANIMALS.stream().map(WildsShowcaseCommand.Entry::id).toList(), WildsConfig.ANIMALS,
                "the showcase lists the animal roster");
        helper.assertValueEqual(WildsShowcaseCommand.PLANTS.stream().map(WildsShowcaseCommand.Entry::id).toList(), WildsConfig.PLANTS,
                "the showcase lists the plant roster");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private WildsGameTests() {}
}
