package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.wild.Lynx;
import com.weltatix.primitivecraft.entity.wild.LynxGait;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.wild.LemmingModule;
import com.weltatix.primitivecraft.registry.wild.LynxModule;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.equine.Llama;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Lynx game tests. The rung check measures the lynx against the ocelot
 * (attributes, shape, spawns, diet, bite), and the rest is the ambush kit:
 * climb, perch, tell, drop, pin, and the warning-then-strike guard of a kill.
 */
public final class LynxGameTests {

    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_lynx");

    // The test tree: a spruce stands at local (6,_,6) for every perch test, so
    // the geometry — and the expected perch cell — never drifts.
    private static final int TREE_X = 6;
    private static final int TREE_Z = 6;
    /** The perch cell: on the lowest leaf layer, two blocks out from the trunk. */
    private static final BlockPos PERCH = new BlockPos(TREE_X - 2, 4, TREE_Z);

    public static void bootstrap() {
        TESTS.add("lynx_smoke", 20, 0, LynxGameTests::smoke);
        TESTS.add("lynx_is_the_ocelot_rung", 20, 0, LynxGameTests::isOcelot);
        TESTS.add("lynx_spawn_rules_are_the_ocelots", 40, 0, LynxGameTests::spawnRules);
        TESTS.add("lynx_prey_is_small_game_and_young_livestock", 20, 0, LynxGameTests::preyRules);
        TESTS.add("lynx_climbs_a_tree_and_perches", 300, 24, LynxGameTests::climbs);
        TESTS.add("lynx_tell_then_drop_onto_prey_below", 200, 24, LynxGameTests::dropsOnPrey);
        TESTS.add("lynx_hisses_then_defends_its_kill", 20, 0, LynxGameTests::guardsKill);
        TESTS.add("lynx_night_ambush_lone_player_and_a_hit_frees_you", 200, 24, LynxGameTests::nightAmbush);
        TESTS.add("lynx_pin_holds_then_lets_go", 100, 24, LynxGameTests::pinTimesOut);
        TESTS.add("lynx_badly_hurt_flees_up_a_tree", 400, 24, LynxGameTests::retreatsUpTree);
        TESTS.add("lynx_gait_matches_tools", 20, 0, LynxGameTests::gaitParity);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /** Spawns, has attributes, the right category and a working spawn egg. */
    private static void smoke(GameTestHelper helper) {
        Lynx lynx = WildsTestKit.still(helper, LynxModule.TYPE.get(), 4, 4);
        helper.assertTrue(lynx.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(LynxModule.TYPE.get()),
                "has attributes");
        helper.assertValueEqual(LynxModule.TYPE.get().getCategory(), Lynx.CATEGORY, "category");
        helper.assertTrue(SpawnEggItem.spawnsEntity(new ItemStack(LynxModule.SPAWN_EGG.get()),
                LynxModule.TYPE.get()), "the egg spawns it");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The rung, measured: everything the lynx shares with the ocelot is
     * compared side by side against a spawned ocelot.
     */
    private static void isOcelot(GameTestHelper helper) {
        EntityType<Lynx> type = LynxModule.TYPE.get();

        // Same attributes as the ocelot.
        WildsTestKit.assertSameAttributes(helper, type, EntityType.OCELOT);
        // Same body shape.
        WildsTestKit.assertSameShape(helper, type, EntityType.OCELOT);
        // Same mob category.
        WildsTestKit.assertSameCategory(helper, type, EntityType.OCELOT);
        // Same loot as the ocelot.
        WildsTestKit.assertSameLoot(helper, type, EntityType.OCELOT, Map.of());
        helper.assertValueEqual(SpawnPlacements.getPlacementType(type),
                SpawnPlacements.getPlacementType(EntityType.OCELOT), "spawn placement");
        // Same heightmap: MOTION_BLOCKING, so it can spawn up on the canopy.
        helper.assertValueEqual(SpawnPlacements.getHeightmapType(type),
                SpawnPlacements.getHeightmapType(EntityType.OCELOT),
                "spawn heightmap (MOTION_BLOCKING: up on the canopy)");

        Lynx lynx = WildsTestKit.still(helper, type, 2, 2);
        Ocelot ocelot = WildsTestKit.still(helper, EntityType.OCELOT, 6, 2);

        // Despawns like a wild ocelot, checked either side of age 2400.
        for (int age : new int[]{0, 2400, 2401}) {
            lynx.tickCount = age;
            ocelot.tickCount = age;
            // 4096 is the squared distance, 64 blocks, passed the same way to both.
            helper.assertValueEqual(lynx.removeWhenFarAway(4096.0),
                    ocelot.removeWhenFarAway(4096.0),
                    "despawns far off like a wild ocelot at age " + age);
        }
        // Leash and passenger points where the ocelot has them.
        helper.assertValueEqual(lynx.getLeashOffset(), ocelot.getLeashOffset(),
                "the ocelot's leash point");
        helper.assertValueEqual(type.getDimensions().attachments().get(EntityAttachment.PASSENGER, 0, 0f),
                EntityType.OCELOT.getDimensions().attachments().get(EntityAttachment.PASSENGER, 0, 0f),
                "the ocelot's passenger point");
        // Experience reward over 40 seeds: both sides get the same seed, so the
        // rolled part is compared too.
        for (long seed = 0; seed < 40; seed++) {
            lynx.getRandom().setSeed(seed);
            ocelot.getRandom().setSeed(seed);
            int xp = lynx.getExperienceReward(helper.getLevel(), null);
            helper.assertValueEqual(xp, ocelot.getExperienceReward(helper.getLevel(), null),
                    "the ocelot's experience (seed " + seed + ")");
        }
        // The taiga spawn entry has the weight and group size of the ocelot's
        // bamboo-jungle entry.
        Weighted<MobSpawnSettings.SpawnerData> ours = spawnEntry(helper, Biomes.TAIGA,
                MobCategory.CREATURE, type);
        // The ocelot entry is looked up under MONSTER, not CREATURE. spawnEntry fails the test if
        // no entry exists there.
        Weighted<MobSpawnSettings.SpawnerData> rung = spawnEntry(helper, Biomes.BAMBOO_JUNGLE,
                MobCategory.MONSTER, EntityType.OCELOT);
        helper.assertValueEqual(ours.weight(), rung.weight(),
                "spawn weight vs the ocelot's bamboo-jungle entry");
        helper.assertValueEqual(ours.value().minCount(),
                rung.value().minCount(),
                "group minimum vs the ocelot's");
        helper.assertValueEqual(ours.value().maxCount(),
                rung.value().maxCount(),
                "group maximum vs the ocelot's");
        // Diet inherited: breeds on what the ocelot breeds on.
        for (Item item : List.of(Items.COD, Items.SALMON, Items.BEEF, Items.RABBIT,
                Items.CHICKEN, Items.WHEAT)) {
            helper.assertValueEqual(lynx.isFood(new ItemStack(item)), ocelot.isFood(new ItemStack(item)),
                    "breeds on " + item + " like the ocelot");
        }
        // Bite inherited: the ocelot's damage and no status effect.
        Pig bitten = WildsTestKit.still(helper, EntityType.PIG, 2, 6);
        Pig control = WildsTestKit.still(helper, EntityType.PIG, 6, 6);
        // Each bite goes to its own pig at full health, so the two healths can be compared
        // directly.
        lynx.doHurtTarget(helper.getLevel(), bitten);
        ocelot.doHurtTarget(helper.getLevel(), control);
        helper.assertValueEqual(bitten.getHealth(), control.getHealth(),
                "a lynx bite does the ocelot's damage");
        helper.assertTrue(bitten.getHealth() < bitten.getMaxHealth()
                && bitten.getActiveEffects().isEmpty(), "plain damage, no status effect");
        // Where lynxes spawn, and where they don't.
        for (ResourceKey<Biome> home : List.of(Biomes.TAIGA, Biomes.OLD_GROWTH_SPRUCE_TAIGA,
                Biomes.OLD_GROWTH_PINE_TAIGA, Biomes.BIRCH_FOREST, Biomes.GROVE)) {
            helper.assertTrue(WildsTestKit.spawnsIn(helper, home, MobCategory.CREATURE, type),
                    "lynxes live in " + home.identifier());
        }
        for (ResourceKey<Biome> not : List.of(Biomes.PLAINS, Biomes.DESERT, Biomes.JUNGLE)) {
            helper.assertFalse(WildsTestKit.spawnsIn(helper, not, MobCategory.CREATURE, type),
                    "no lynxes in " + not.identifier());
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The spawn entry for a type in a biome's category; the test fails if there is none. */
    private static Weighted<MobSpawnSettings.SpawnerData> spawnEntry(GameTestHelper helper,
                                                                     ResourceKey<Biome> biome,
                                                                     MobCategory category,
                                                                     EntityType<?> type) {
        Biome b = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.BIOME).getOrThrow(biome).value();
        // The first matching entry wins. If a biome lists the type more than once, later entries
        // are never compared.
        Weighted<MobSpawnSettings.SpawnerData> entry = b.getMobSettings().getMobs(category)
                .unwrap().stream()
                .filter(s -> s.value().type() == type)
                .findFirst().orElse(null);
        // On a failed assertion the helper throws, so the null is never returned to callers.
        helper.assertTrue(entry != null,
                type + " spawns in " + biome.identifier() + " (" + category + ")");
        return entry;
    }

    /**
     * Spawn placement matches the ocelot's: the spawn rule and the obstruction
     * check over grass, persistent spruce leaves, podzol and an unprepared cell.
     */
    private static void spawnRules(GameTestHelper helper) {
        helper.setBlock(2, 0, 2, net.minecraft.world.level.block.Blocks.GRASS_BLOCK);
        helper.setBlock(6, 0, 2,
                net.minecraft.world.level.block.Blocks.SPRUCE_LEAVES.defaultBlockState()
                        .setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true));
        helper.setBlock(4, 0, 6, net.minecraft.world.level.block.Blocks.PODZOL);
        // The reads wait two ticks so the blocks set above are in place first.
        helper.startSequence()
                .thenExecuteAfter(2, () -> {
                    for (BlockPos rel : List.of(new BlockPos(2, 1, 2), new BlockPos(6, 1, 2),
                            new BlockPos(4, 1, 6), new BlockPos(1, 1, 7))) {
                        BlockPos pos = helper.absolutePos(rel);
                        // The spawn rule, drawn over 64 seeds.
                        for (int seed = 0; seed < 64; seed++) {
                            // A fresh random with the same seed is given to each side, so rules
                            // that roll dice get identical draws.
                            boolean a = SpawnPlacements.checkSpawnRules(LynxModule.TYPE.get(), helper.getLevel(),
                                    EntitySpawnReason.NATURAL, pos, new XoroshiroRandomSource(seed));
                            boolean b = SpawnPlacements.checkSpawnRules(EntityType.OCELOT, helper.getLevel(),
                                    EntitySpawnReason.NATURAL, pos, new XoroshiroRandomSource(seed));
                            helper.assertValueEqual(a, b,
                                    "spawn draw vs the ocelot at " + rel + " (seed " + seed + ")");
                        }
                        // The obstruction check at the same spot.
                        Lynx lynx = LynxModule.TYPE.get().create(helper.getLevel(),
                                EntitySpawnReason.NATURAL);
                        Ocelot ocelot = EntityType.OCELOT.create(helper.getLevel(),
                                EntitySpawnReason.NATURAL);
                        // Both entities stand at the bottom centre of the same cell, so the
                        // obstruction boxes match.
                        lynx.snapTo(net.minecraft.world.phys.Vec3.atBottomCenterOf(pos), 0, 0);
                        ocelot.snapTo(net.minecraft.world.phys.Vec3.atBottomCenterOf(pos), 0, 0);
                        helper.assertValueEqual(lynx.checkSpawnObstruction(helper.getLevel()),
                                ocelot.checkSpawnObstruction(helper.getLevel()),
                                "ground rule vs the ocelot at " + rel);
                        // The entities are created but never added to the level. Discarding them
                        // keeps each loop pass independent.
                        lynx.discard();
                        ocelot.discard();
                    }
                })
                .thenSucceed();
    }

    private static <T extends net.minecraft.world.entity.Mob> T young(GameTestHelper helper,
                                                                      EntityType<T> type, int x, int z) {
        T mob = WildsTestKit.still(helper, type, x, z);
        if (mob instanceof net.minecraft.world.entity.AgeableMob ageable) {
            // −24000 is the standard full baby age, a whole day of growth left.
            ageable.setAge(-24_000);
        }
        return mob;
    }

    /** The quarry list: the small-game roster plus the young big game. */
    private static void preyRules(GameTestHelper helper) {
        // The small-game roster: full grown is still just a mouthful.
        for (EntityType<? extends net.minecraft.world.entity.Mob> type : List.of(
                EntityType.RABBIT, EntityType.CHICKEN, EntityType.SHEEP, EntityType.GOAT,
                EntityType.FOX, ModHerds.SNOW_GROUSE.get(), LemmingModule.TYPE.get())) {
            helper.assertTrue(Lynx.isPrey(WildsTestKit.still(helper, type, 1, 1)),
                    type + " is lynx prey");
        }
        // Big game, young only: the grown animals are too big.
        for (EntityType<? extends net.minecraft.world.entity.Mob> type : List.of(
                ModHerds.MUSK_OX.get(), EntityType.COW, ModHerds.AUROCHS.get(), EntityType.PIG)) {
            helper.assertTrue(Lynx.isPrey(young(helper, type, 3, 3)),
                    "a young " + type + " is lynx prey");
            // The grown animal is spawned at another cell, so it is a separate entity from the
            // young one.
            helper.assertFalse(Lynx.isPrey(WildsTestKit.still(helper, type, 5, 5)),
                    "a grown " + type + " is too big");
        }
        // A horse foal is bigger than a sheep, so it is too big.
        helper.assertFalse(Lynx.isPrey(young(helper, EntityType.HORSE, 7, 7)),
                "a horse foal is bigger than a sheep: too big");
        // A wild cria falls; a tamed one is never anyone's supper.
        Llama cria = young(helper, EntityType.LLAMA, 7, 3);
        helper.assertTrue(Lynx.isPrey(cria), "a wild llama cria is prey");
        Player owner = helper.makeMockPlayer(GameType.SURVIVAL);
        // The cria is the same entity that passed as prey a moment ago, so only taming changes the
        // answer.
        cria.tameWithName(owner);
        helper.assertFalse(Lynx.isPrey(cria), "never anyone's animal");
        // A wolf pup is off limits: the pack would answer.
        Wolf pup = young(helper, EntityType.WOLF, 7, 1);
        helper.assertFalse(Lynx.isPrey(pup), "not a wolf pup (the pack would answer)");
        helper.assertFalse(Lynx.isPrey(WildsTestKit.still(helper,
                LynxModule.TYPE.get(), 1, 7)), "never another lynx");
        helper.assertFalse(Lynx.isPrey(WildsTestKit.still(helper,
                ModBeasts.CAVE_LION.get(), 4, 7)), "never a big predator");
        // Players are never prey, and creative players are never fair game.
        helper.assertFalse(Lynx.isPrey(owner), "players are never prey");
        helper.assertTrue(Lynx.fairGame(owner), "a survival player can be hurt");
        helper.assertFalse(Lynx.fairGame(helper.makeMockPlayer(GameType.CREATIVE)),
                "never a creative player");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Lay the test spruce at {@code (6,_,6)}: a five-log trunk with a small
     * crown of persistent leaves from y 3 to y 6. Returns the lowest log's
     * position.
     */
    private static BlockPos tree(GameTestHelper helper) {
        BlockState leaves = net.minecraft.world.level.block.Blocks.SPRUCE_LEAVES
                .defaultBlockState()
                .setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true);
        // Layers of {y, radius}: a 5x5 layer without its corners, two 3x3
        // layers, and a single top block.
        int[][] layers = {{3, 2}, {4, 1}, {5, 1}, {6, 0}};
        for (int[] layer : layers) {
            int r = layer[1];
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Skipping the four corners only on the radius-2 layer turns 25 cells into 21.
                    if (r == 2 && Math.abs(dx) == 2 && Math.abs(dz) == 2) continue;
                    helper.setBlock(TREE_X + dx, layer[0], TREE_Z + dz, leaves);
                }
            }
        }
        // The trunk runs from y 1 to y 5 and is set after the leaves, so the log cells at y 3 to 5
        // end up as logs. The top leaf at y 6 caps it.
        for (int y = 1; y <= 5; y++) {
            helper.setBlock(TREE_X, y, TREE_Z, net.minecraft.world.level.block.Blocks.SPRUCE_LOG);
        }
        return helper.absolutePos(new BlockPos(TREE_X, 1, TREE_Z));
    }

    /** A lynx sitting on the test perch, unfed. */
    private static Lynx perched(GameTestHelper helper) {
        BlockPos base = tree(helper);
        Lynx lynx = helper.spawn(LynxModule.TYPE.get(), PERCH);
        // The perch is set straight away so perch tests start already up the tree, without relying
        // on the climb.
        lynx.perchAt(helper.absolutePos(PERCH), base);
        // Zero fed ticks makes it hungry, since the ambush refuses once it has fed.
        lynx.setFedTicks(0);
        return lynx;
    }

    /**
     * Seek and climb: a lynx on the ground five blocks from the trunk finds
     * the spruce, climbs it and ends perched on the lowest branch, unhurt.
     */
    private static void climbs(GameTestHelper helper) {
        BlockPos base = tree(helper);
        // The lynx starts five blocks from the trunk along z, beyond the leaf crown's reach of
        // two.
        Lynx lynx = helper.spawn(LynxModule.TYPE.get(), new BlockPos(TREE_X, 1, TREE_Z - 5));
        boolean[] climbed = {false};
        double[] start = {0};
        // Start the climb a few ticks after the spawn settles.
        helper.runAfterDelay(3, () -> {
            start[0] = lynx.getY();
            helper.assertTrue(lynx.climbNearestTree(), "it finds the spruce and a perch on it");
        });
        // The OR keeps the flag set once it is seen, because the lynx is no longer climbing once
        // it perches.
        helper.onEachTick(() -> climbed[0] |= lynx.isClimbing()
                && lynx.getY() > base.getY() + 1.0);
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(climbed[0], "it should climb the trunk");
            helper.assertTrue(lynx.isPerched(), "it should end up perched");
            // The perch cell: leaves under it, room above.
            helper.assertValueEqual(lynx.blockPosition(), helper.absolutePos(PERCH),
                    "on the lowest branch (leaves under it, room above)");
            helper.assertTrue(lynx.getY() >= base.getY() + 2, "at least two blocks up");
            // No fall damage from the climb.
            helper.assertValueEqual(lynx.getHealth(), lynx.getMaxHealth(),
                    "unhurt by the climb");
        });
    }

    /**
     * Tell, then drop: a perched lynx with a rabbit below flicks its ear tufts
     * for about a second before it drops, takes the rabbit, lands unhurt and
     * feeds at its kill, with exactly one drop.
     */
    private static void dropsOnPrey(GameTestHelper helper) {
        Lynx lynx = perched(helper);
        // The rabbit at (2,6) is two blocks beyond the perch in x, on the floor.
        LivingEntity rabbit = WildsTestKit.still(helper, EntityType.RABBIT, 2, 6);
        int[] toldAt = {-1};
        int[] leaptAt = {-1};
        int[] tick = {0};
        helper.onEachTick(() -> {
            tick[0]++;
            if (toldAt[0] < 0 && lynx.isTelling()) {
                toldAt[0] = tick[0];
                helper.assertFalse(lynx.isLeaping(), "the tell comes before the drop");
            }
            if (leaptAt[0] < 0 && lynx.isLeaping()) leaptAt[0] = tick[0];
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(toldAt[0] > 0, "its ear tufts flick first (the tell)");
            helper.assertTrue(leaptAt[0] > 0, "then it drops");
            // 18 ticks is the lower bound for the roughly one-second tell: 20 ticks less slack for
            // same-tick ordering.
            helper.assertTrue(leaptAt[0] - toldAt[0] >= 18,
                    "the tell lasts about a second (" + (leaptAt[0] - toldAt[0]) + " ticks)");
            helper.assertFalse(rabbit.isAlive(), "the rabbit is taken");
            helper.assertTrue(lynx.isGrounded(), "it is down on the ground");
            helper.assertValueEqual(lynx.getHealth(), lynx.getMaxHealth(),
                    "it lands on its feet: no fall damage from its own drop");
            helper.assertTrue(lynx.isFeeding(), "it feeds at its kill");
            // Exactly one drop: a second pounce after the kill fails this.
            helper.assertValueEqual(lynx.getPounceCount(), 1, "one drop");
        });
    }

    // ---- Guarding the kill --------------------------------------------------

    /** A mock player standing on the test floor at (x, z), with its rotation zeroed. */
    private static net.minecraft.world.entity.player.Player playerAt(GameTestHelper helper,
                                                                     net.minecraft.world.level.GameType mode,
                                                                     double x, double z) {
        net.minecraft.world.entity.player.Player player = helper.makeMockPlayer(mode);
        player.snapTo(helper.absoluteVec(new net.minecraft.world.phys.Vec3(x, 1, z)), 0, 0);
        return player;
    }

    /** The two ranges, the holding of fire, and the creative bystander. */
    private static void guardsKill(GameTestHelper helper) {
        Lynx lynx = WildsTestKit.still(helper, LynxModule.TYPE.get(), 4, 4);
        lynx.startFeeding(helper.absolutePos(new BlockPos(4, 1, 4)));

        // Outside 6 blocks: ignored, and no warning.
        Player far = playerAt(helper, GameType.SURVIVAL, 4.5, 16.5);
        helper.assertFalse(lynx.guardAgainst(far), "a player far off is ignored");
        helper.assertFalse(lynx.isHissing(), "no warning for a far player");

        // Within 6: it hisses, but does not strike at once.
        Player near = playerAt(helper, GameType.SURVIVAL, 4.5, 9.5);
        helper.assertFalse(lynx.guardAgainst(near), "it does not strike at once");
        helper.assertTrue(lynx.isHissing(), "it hisses when a player comes within 6 blocks of its kill");
        helper.assertTrue(lynx.getTarget() == null, "a warning, not yet an attack");

        // Never a creative player.
        Player creative = playerAt(helper, GameType.CREATIVE, 4.5, 6.0);
        helper.assertFalse(lynx.guardAgainst(creative), "never a creative player");

        // Within 3 blocks: it attacks.
        Player close = playerAt(helper, GameType.SURVIVAL, 4.5, 6.0);
        helper.assertTrue(lynx.guardAgainst(close), "within 3 blocks it attacks");
        helper.assertTrue(lynx.getTarget() == close, "the intruder is its target");

        // The warning holds its fire for 40 checks; a player who stays past it is attacked.
        Lynx patient = WildsTestKit.still(helper, LynxModule.TYPE.get(), 1, 1);
        patient.startFeeding(helper.absolutePos(new BlockPos(1, 1, 1)));
        Player lingerer = playerAt(helper, GameType.SURVIVAL, 1.5, 6.5); // within 6: warning only
        // Forty calls with the player held inside the warning ring must all return false. The 41st
        // must strike, so the hold counts calls, not distance.
        for (int i = 0; i < 40; i++) {
            helper.assertFalse(patient.guardAgainst(lingerer), "still only warning after " + i + " ticks");
        }
        helper.assertTrue(patient.guardAgainst(lingerer), "a player who stays after the hiss is attacked");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The ambush decision, every veto in one table, then on a perched lynx:
     * day and night, a dog at your side, and the drop that pins a lone player
     * until a single hit frees them.
     */
    private static void nightAmbush(GameTestHelper helper) {
        // The table: only at night, only a lone player, not beyond 6 blocks
        // out, only from above, and only while it has not fed.
        helper.assertFalse(Lynx.wouldAmbushPlayer(false, true, true, true, 3, 3),
                "never by day");
        helper.assertFalse(Lynx.wouldAmbushPlayer(true, false, true, true, 3, 3),
                "never a player with company");
        // Argument 5 is the horizontal distance and argument 6 the height above the player. Each
        // veto row changes exactly one argument from the passing row at the end.
        helper.assertFalse(Lynx.wouldAmbushPlayer(true, true, true, true, 7, 3),
                "not beyond 6 blocks out");
        helper.assertFalse(Lynx.wouldAmbushPlayer(true, true, true, true, 3, 1),
                "only from above");
        helper.assertFalse(Lynx.wouldAmbushPlayer(true, true, true, false, 3, 3),
                "not when it has fed");
        helper.assertTrue(Lynx.wouldAmbushPlayer(true, true, true, true, 3, 3),
                "a lone player under its tree at night");

        Lynx lynx = perched(helper);
        // At x 2.5 the player stands about two blocks from the perch at x 4, inside the 6-block
        // reach.
        Player player = playerAt(helper, GameType.SURVIVAL, 2.5, 6.5); // two blocks out from the perch

        // By day a perched lynx lets a person pass under its tree.
        lynx.setNightOverride(false);
        helper.assertFalse(lynx.wouldAmbush(player), "by day it lets a player pass under its tree");
        // At night, a lone player walks under it.
        lynx.setNightOverride(true);
        helper.assertTrue(lynx.wouldAmbush(player), "at night it would drop on a lone player");

        // A tame wolf at your side is company enough.
        Wolf dog = WildsTestKit.still(helper, EntityType.WOLF, 2, 3);
        dog.tame(player);
        helper.assertFalse(lynx.wouldAmbush(player), "a dog at your side and it stays put");
        // Removing the wolf must flip the answer back, which shows that company is re-checked on
        // each call, not cached.
        dog.discard();
        helper.assertTrue(lynx.wouldAmbush(player), "alone again");

        // Start the tell directly; once the lynx has pinned the player, one hit must free them.
        lynx.startTell(player, 20);
        boolean[] dropped = {false};
        boolean[] freed = {false};
        helper.onEachTick(() -> {
            // This fires only once, on the first tick the player is pinned. A later pin would not
            // hit the lynx a second time.
            if (!dropped[0] && lynx.getPinned() == player) {
                dropped[0] = true;
                helper.assertTrue(player.getHealth() < player.getMaxHealth(), "the drop bites");
                helper.assertValueEqual(player.getAttributeValue(
                                net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED),
                        0.0, "pinned: can't walk off");
                // A 1-point hit is enough: the release must not depend on the damage dealt.
                lynx.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1.0f);
                // Freedom is sampled in the same tick as the hit. The pin must let go inside
                // hurtServer itself, not on a later tick, or this stays false.
                freed[0] = !lynx.isPinning() && player.getAttributeValue(
                        net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED) > 0.0;
            }
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(dropped[0], "it drops onto the lone player and pins them");
            helper.assertTrue(freed[0], "one hit and it lets go: you can walk again");
            helper.assertTrue(player.getActiveEffects().isEmpty(), "no status effect");
        });
    }

    /**
     * The hold times out on its own: a held player is let go after about a
     * second and can walk away — nothing lingers, no status effect to strip.
     */
    private static void pinTimesOut(GameTestHelper helper) {
        Lynx lynx = helper.spawn(LynxModule.TYPE.get(), new BlockPos(4, 1, 4));
        Player player = playerAt(helper, GameType.SURVIVAL, 4.5, 5.4);
        // A pin started directly, without a drop. The pin locks movement while
        // it holds — transient attribute modifiers, no status effect — and the
        // release restores what was there.
        double walk = player.getAttributeValue(
                net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        double jump = player.getAttributeValue(
                net.minecraft.world.entity.ai.attributes.Attributes.JUMP_STRENGTH);
        int[] held = {0};
        boolean[] started = {false};
        boolean[] lockedWhileHeld = {true};
        helper.runAfterDelay(2, () -> {
            lynx.startPin(helper.getLevel(), player);
            started[0] = true;
        });
        helper.onEachTick(() -> {
            // Counting only after started keeps the two ticks before the pin from being counted.
            // The window 18 to 21 then allows a tick or so of slack on each side of a one-second
            // hold.
            if (started[0] && lynx.isPinning()) {
                held[0]++;
                // The AND over every held tick means a single tick with either attribute above
                // zero fails the lock check for good.
                lockedWhileHeld[0] &=
                        player.getAttributeValue(
                                net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED) == 0.0
                        && player.getAttributeValue(
                                net.minecraft.world.entity.ai.attributes.Attributes.JUMP_STRENGTH) == 0.0;
            }
        });
        // Held 18 to 21 ticks.
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(started[0] && !lynx.isPinning(), "the pin ends on its own");
            helper.assertTrue(held[0] >= 18 && held[0] <= 21,
                    "a player is held about a second (" + held[0] + " ticks)");
            helper.assertTrue(lockedWhileHeld[0],
                    "can't walk or jump while pinned (transient modifiers, no status effect)");
            // Exact equality with the values read before the pin. The modifiers must be removed,
            // not offset, or a residue shows here.
            helper.assertValueEqual(player.getAttributeValue(
                    net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED),
                    walk, "walking speed back when it lets go");
            helper.assertValueEqual(player.getAttributeValue(
                    net.minecraft.world.entity.ai.attributes.Attributes.JUMP_STRENGTH),
                    jump, "jump back when it lets go");
            helper.assertTrue(player.getActiveEffects().isEmpty(), "no status effect");
        });
    }

    /**
     * Badly hurt flees UP the tree and drops any hunt: one hit from a player
     * takes the lynx below 40% of its health, and it climbs into the spruce
     * and stays out of the fight.
     */
    private static void retreatsUpTree(GameTestHelper helper) {
        BlockPos base = tree(helper);
        // The lynx starts 4 blocks from the trunk so the retreat has a nearby tree to climb.
        Lynx lynx = helper.spawn(LynxModule.TYPE.get(), new BlockPos(TREE_X, 1, TREE_Z - 4));
        Player attacker = playerAt(helper, GameType.SURVIVAL, TREE_X + 0.5, TREE_Z - 5.5);
        // One 7-point hit a few ticks in, after the spawn settles; the reaction
        // is asserted right after it.
        helper.runAfterDelay(5, () -> {
            // 7 points must leave the lynx under 40% of its maximum health, so this is tied to the
            // attribute shared with the ocelot.
            lynx.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(attacker), 7.0f);
            // Retreat is asserted in the same tick as the hit, so it must be set inside
            // hurtServer.
            helper.assertTrue(lynx.isRetreating(), "below 40% of its health it retreats");
            helper.assertTrue(lynx.getTarget() == null, "a retreating lynx does not fight");
        });
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(lynx.isPerched() && lynx.getY() >= base.getY() + 2,
                    "it flees up the tree, out of reach");
            helper.assertTrue(lynx.getTarget() == null, "and stays out of the fight");
        });
    }

    // ---- Gait parity gate ---------------------------------------------------

    /**
     * Java-side {@link LynxGait} must match its reference table from the tools,
     * value for value, within 0.002.
     */
    private static void gaitParity(GameTestHelper helper) {
        GaitSpec spec = LynxGait.SPEC;
        // One buffer is reused for every leg and row. Each legPose call overwrites all four slots
        // before they are read.
        float[] out = new float[4];
        for (float[] row : LynxGait.REFERENCE) {
            // Columns 5 to 7 of a reference row carry an optional manual foot target: row[5] above
            // 0.5 turns it on and row[6], row[7] are its two coordinates. Otherwise null is passed
            // and the pose is computed freely.
            float[] manual = row[5] > 0.5f ? new float[]{row[6], row[7]} : null;
            for (int i = 0; i < spec.legs().length; i++) {
                // The body height is the spec's own plus the row's offset in column 3. The body Z
                // is always the spec's, so the table never moves the body fore and aft.
                spec.legPose(spec.legs()[i], row[0], row[1], row[2],
                        spec.bodyY() + row[3], spec.bodyZ(), row[4], manual, out);
                for (int k = 0; k < 4; k++) {
                    // Expected values start at column 8, four per leg in leg order. Leg 2, value 3
                    // is row[8 + 8 + 3] = row[19], so each row must be at least 8 + 4 * legs wide.
                    float expected = row[8 + 4 * i + k];
                    // A strict 0.002 tolerance on each value, so float rounding between the two
                    // sides passes but any real drift in the gait fails.
                    helper.assertTrue(Math.abs(out[k] - expected) < 0.002f,
                            "lynx leg " + spec.legs()[i].name() + " value " + k
                                    + " at phase " + row[0] + ": Java " + out[k]
                                    + " vs tools " + expected);
                }
            }
        }
        helper.succeed();
    }

    private LynxGameTests() {
    }
}
