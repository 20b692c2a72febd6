/*
 * Registers fourteen game tests with one shared WildsTestKit.Tests collection; bootstrap must fill
 * it before registerTests hands it to the NeoForge event. Most tests paint a biome over a fixed
 * box around the test structure, remember the biome that stood at the player spot, run director
 * pulses or spawn creatures, and assert on the result. A finally block then paints the old biome
 * back and clears entities. The director's tracker and CaveLifeConfig.capOverride are static and
 * shared between tests. So tests that set the override reset it to null, and tests that read
 * tracked mobs count only those near their own mock player.
 */
package com.weltatix.primitivecraft.gametest.r12u;

import com.weltatix.primitivecraft.entity.CaveHyena;
import com.weltatix.primitivecraft.entity.fauna.CaveCricket;
import com.weltatix.primitivecraft.entity.fauna.GiantCentipede;
import com.weltatix.primitivecraft.entity.r12u.cavelife.CaveLayer;
import com.weltatix.primitivecraft.entity.r12u.cavelife.CaveLifeConfig;
import com.weltatix.primitivecraft.entity.r12u.cavelife.CaveLifeData;
import com.weltatix.primitivecraft.entity.r12u.cavelife.CaveLifeDirector;
import com.weltatix.primitivecraft.entity.r12u.cavelife.CaveLifeRoles;
import com.weltatix.primitivecraft.entity.r12u.cavelife.KillRemainsBlock;
import com.weltatix.primitivecraft.entity.r12u.cavelife.ModR12uCaveLife;
import com.weltatix.primitivecraft.entity.r12u.warrens.CaveBeetle;
import com.weltatix.primitivecraft.entity.r12u.warrens.HeraldMoth;
import com.weltatix.primitivecraft.entity.r12u.warrens.ModR12uWarrens;
import com.weltatix.primitivecraft.entity.r12u.warrens.Packrat;
import com.weltatix.primitivecraft.entity.r12u.warrens.PackratMiddenBlockEntity;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModBeasts;
import com.weltatix.primitivecraft.registry.ModCaveFauna;
import com.weltatix.primitivecraft.registry.ModFauna;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.warrens.WarrensGen;
import com.weltatix.primitivecraft.world.r10.warrens.WarrensPoolFeature;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.FillBiomeCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the cave-life director: the per-layer data files, the director's layers and cap,
 * the kill/remains/feeding loop, the food web, the Warrens pools and the Warrens creatures. Most tests
 * paint the den_warrens biome over the test volume.
 */
public final class CaveLifeGameTests {

    /**
     * Every test below is added to this single collection in bootstrap and passed on to the event
     * in registerTests.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("cave_life");

    /**
     * Each call gives a test id, two numbers the kit interprets, and the method that runs the
     * test. The looping tests that wait on creature behaviour get the largest first values (900
     * and 700).
     */
    public static void bootstrap() {
        TESTS.add("cave_life_data_files_load", 20, 0, CaveLifeGameTests::dataLoads);
        TESTS.add("cave_life_director_only_in_its_layers", 60, 24, CaveLifeGameTests::onlyInLayers);
        TESTS.add("cave_life_director_respects_its_cap", 60, 24, CaveLifeGameTests::respectsCap);
        TESTS.add("cave_life_kill_leaves_remains_a_scavenger_feeds", 900, 24, CaveLifeGameTests::killAndScavenger);
        TESTS.add("cave_life_remains_spare_a_waterlogged_block", 20, 0, CaveLifeGameTests::remainsSpareWaterlogged);
        TESTS.add("cave_life_hunters_take_only_smaller_prey", 40, 24, CaveLifeGameTests::huntersTake);
        TESTS.add("cave_life_warrens_natural_lists", 20, 0, CaveLifeGameTests::naturalLists);
        TESTS.add("cave_life_pool_lair_has_its_resident", 40, 24, CaveLifeGameTests::poolLair);
        TESTS.add("cave_life_packrat_is_the_rabbit_rung", 20, 0, CaveLifeGameTests::packratRung);
        TESTS.add("cave_life_packrat_carries_a_bone_home", 700, 24, CaveLifeGameTests::packratHoards);
        TESTS.add("cave_life_packrat_midden_spills_its_hoard", 20, 0, CaveLifeGameTests::middenSpills);
        TESTS.add("cave_life_herald_moth_is_the_bat_rung", 20, 0, CaveLifeGameTests::mothRung);
        TESTS.add("cave_life_cave_beetle_scavenges", 20, 0, CaveLifeGameTests::beetleRung);
        TESTS.add("cave_life_director_mixes_kinds", 60, 24, CaveLifeGameTests::mixesKinds);
    }

    /**
     * Passes on only what bootstrap has already added to the shared collection, so bootstrap has
     * to run first.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    // --- shared test world ---

    private static Player player(GameTestHelper helper) {
        // A survival mock player at relative (4.5, 1, 4.5), the middle of block (4, 1, 4) that
        // paint samples; director pulses and the 20-block distance filters are measured from it.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        Vec3 at = helper.absoluteVec(new Vec3(4.5, 1, 4.5));
        // absoluteVec first turns the structure-relative point into world coordinates; yaw and
        // pitch are both zero.
        player.snapTo(at.x, at.y, at.z, 0, 0);
        return player;
    }

    /**
     * Resolves an id string such as "primitivecraft:den_warrens" through the level's registries;
     * lookupOrThrow and getOrThrow throw on an absent registry or key, so a mistyped id fails the
     * test at once.
     */
    private static Holder<Biome> biome(GameTestHelper helper, String id) {
        return helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME).getOrThrow(
                ResourceKey.create(Registries.BIOME, Identifier.parse(id)));
    }

    /** Paints a biome over the test volume; returns the original so it can be put back. */
    private static Holder<Biome> paint(GameTestHelper helper, Holder<Biome> biome) {
        // Only the single block (4, 1, 4) is sampled, so one biome is remembered and unpaint later
        // refills the whole box with it.
        Holder<Biome> before = helper.getLevel().getBiome(helper.absolutePos(new BlockPos(4, 1, 4)));
        // The box runs from relative (-6, -1, -6) to (14, 8, 14): 21 x 10 x 21 blocks, reaching
        // six blocks past the structure on each horizontal side.
        FillBiomeCommand.fill(helper.getLevel(), helper.absolutePos(new BlockPos(-6, -1, -6)),
                helper.absolutePos(new BlockPos(14, 8, 14)), biome);
        return before;
    }

    /**
     * Uses the same corners as paint; any smaller box would leave painted columns behind for later
     * tests.
     */
    private static void unpaint(GameTestHelper helper, Holder<Biome> before) {
        FillBiomeCommand.fill(helper.getLevel(), helper.absolutePos(new BlockPos(-6, -1, -6)),
                helper.absolutePos(new BlockPos(14, 8, 14)), before);
    }

    /** Runs {@code times} director pulses; returns the number spawned. */
    private static int pulses(GameTestHelper helper, Player player, CaveLayer layer, int times) {
        // Sums the counts returned by each pulse. The arguments false, 2 and 6 are fixed for every
        // test, so only the layer and the number of pulses vary; for example, three pulses
        // returning 2, 0 and 3 give 5.
        ServerLevel level = helper.getLevel();
        int n = 0;
        for (int i = 0; i < times; i++) {
            n += CaveLifeDirector.pulse(level, player, layer, level.getRandom(), false, 2, 6);
        }
        return n;
    }

    /**
     * Entities must be cleared before alive() is called, so that the tracker sees the removed
     * mobs; director tests call this at their start and in their finally block so one test's
     * spawns do not fill another's cap.
     */
    private static void cleanUp(GameTestHelper helper) {
        WildsTestKit.clear(helper);
        CaveLifeDirector.alive();   // drops the cleared creatures from the tracker
    }

    // --- the data files ---

    private static void dataLoads(GameTestHelper helper) {
        // At least ten entries must have loaded for the Warrens layer.
        List<CaveLifeData.Entry> warrens = CaveLifeData.entries(CaveLayer.DEN_WARRENS);
        helper.assertTrue(warrens.size() >= 10, "cave_life/warrens.json loaded (" + warrens.size() + " entries)");
        // The glacier layer must have entries, while the root hollows must have none, which agrees
        // with layerOf returning null there in onlyInLayers.
        helper.assertTrue(!CaveLifeData.entries(CaveLayer.GLACIER_CAVES).isEmpty(), "cave_life/glacier.json loaded");
        helper.assertTrue(CaveLifeData.entries(CaveLayer.ROOT_HOLLOWS).isEmpty(),
                "nothing for layer 1 (the jungle director's)");
        // Every role the enum declares must occur at least once in the Warrens list, so a new role
        // fails this test until the Warrens data gains an entry for it.
        for (CaveLifeData.Role role : CaveLifeData.Role.values()) {
            helper.assertTrue(warrens.stream().anyMatch(e -> e.role() == role),
                    "the Warrens have a " + role.id());
        }
        // Each entry must resolve to an entity type, belong to the Warrens layer, carry a positive
        // weight, and have min no greater than max (equal values pass).
        for (CaveLifeData.Entry e : warrens) {
            helper.assertTrue(e.type() != null, e.entity() + " exists");
            helper.assertTrue(e.layer() == CaveLayer.DEN_WARRENS && e.weight() > 0 && e.min() <= e.max(),
                    "entry " + e.name() + " is sane");
        }
        // At least one hyena entry must have a near value set, matched by the entity id path
        // "cave_hyena".
        helper.assertTrue(warrens.stream().anyMatch(e -> e.entity().getPath().equals("cave_hyena")
                && e.near() != null), "hyena clans come to carcasses");
        // Negative parses, straight off a JsonObject.
        JsonObject bad = JsonParser.parseString("{\"entity\":\"primitivecraft:no_such_creature\",\"layer\":\"den_warrens\",\"weight\":5}").getAsJsonObject();
        // Parsing an entry whose entity id is not registered must return null rather than throw.
        helper.assertTrue(CaveLifeData.parse("test", bad) == null, "an unknown entity is skipped, not an error");
        // A layer name that is no cave layer, here "plains", must also make parse return null.
        JsonObject surface = JsonParser.parseString("{\"entity\":\"minecraft:bat\",\"layer\":\"plains\",\"weight\":5}").getAsJsonObject();
        helper.assertTrue(CaveLifeData.parse("test", surface) == null, "a surface 'layer' is refused");
        helper.succeed();
    }

    // --- the director ---

    private static void onlyInLayers(GameTestHelper helper) {
        // feet is the same block paint samples, so each layerOf call reads the biome most recently
        // painted there.
        Player player = player(helper);
        ServerLevel level = helper.getLevel();
        BlockPos feet = helper.absolutePos(new BlockPos(4, 1, 4));
        // Before any painting, the default test ground must map to no cave layer.
        helper.assertTrue(CaveLifeDirector.layerOf(level, feet) == null, "the test ground is no cave layer");
        // before holds the original biome, and the finally block restores it even when an
        // assertion throws.
        Holder<Biome> before = paint(helper, biome(helper, "minecraft:plains"));
        try {
            helper.assertTrue(CaveLifeDirector.layerOf(level, feet) == null, "a surface biome is never directed");
            // Layer 1 belongs to the jungle director.
            paint(helper, biome(helper, "primitivecraft:root_hollows"));
            // Painted as root hollows, the spot still maps to no layer.
            helper.assertTrue(CaveLifeDirector.layerOf(level, feet) == null, "layer 1 keeps the jungle director");
            paint(helper, biome(helper, "primitivecraft:den_warrens"));
            helper.assertTrue(CaveLifeDirector.layerOf(level, feet) == CaveLayer.DEN_WARRENS, "painted: the Den Warrens");
            // Twenty pulses with the Warrens painted must spawn at least one creature in total.
            int n = pulses(helper, player, CaveLayer.DEN_WARRENS, 20);
            helper.assertTrue(n > 0, "in the Den Warrens packs arrive (" + n + ")");
            for (CaveLifeDirector.Tracked t : CaveLifeDirector.tracked()) {
                Mob mob = t.mob();
                // 400 is 20 squared, so dead mobs and mobs 20 or more blocks from this player are
                // skipped.
                if (!mob.isAlive() || mob.distanceToSqr(player) >= 400) {
                    continue;
                }
                // Only creatures near this test's player: the tracker holds every director creature.
                helper.assertTrue(CaveLayer.DEN_WARRENS.contains(level, mob.blockPosition()),
                        "every creature stands in the layer");
                // Each counted mob must carry the director's entity tag.
                helper.assertTrue(mob.entityTags().contains("primitivecraft.cave_life"),
                        "and carries the director's tag");
            }
            // A surface biome again: nothing spawns.
            paint(helper, biome(helper, "minecraft:plains"));
            cleanUp(helper);
            // Ten pulses on plains must spawn exactly zero.
            helper.assertValueEqual(pulses(helper, player, CaveLayer.DEN_WARRENS, 10), 0,
                    "no spot outside the layer, so nothing spawns on the surface");
        } finally {
            unpaint(helper, before);
            cleanUp(helper);
        }
        helper.succeed();
    }

    private static void respectsCap(GameTestHelper helper) {
        Player player = player(helper);
        Holder<Biome> before = paint(helper, biome(helper, "primitivecraft:den_warrens"));
        // The override is static and set before the try, so the finally block resets it to null;
        // left set, it would change the cap for every later director test.
        CaveLifeConfig.capOverride = 4;
        try {
            // Starts from an empty tracker so creatures from earlier tests cannot already fill the
            // cap of 4.
            cleanUp(helper);
            int sent = 0;
            int refused = 0;
            // Forty single pulses, with the count near the player checked after each one.
            for (int i = 0; i < 40; i++) {
                int n = pulses(helper, player, CaveLayer.DEN_WARRENS, 1);
                sent += n;
                int near = CaveLifeDirector.near(player.position());
                // A refusal is a pulse that spawned nothing while the count was already at 4 or
                // more; a zero pulse with, for example, 2 creatures near does not count.
                if (n == 0 && near >= 4) {
                    refused++;
                }
                // Checked after every pulse, so one overshoot anywhere in the forty fails the
                // test.
                helper.assertTrue(near <= 4, "never past its cap (" + near + ")");
            }
            // The total spawned across all pulses must reach at least the cap of 4.
            helper.assertTrue(sent >= 4, "it fills up to its cap (" + sent + ")");
            helper.assertTrue(refused > 0, "and then sends no more");
        } finally {
            CaveLifeConfig.capOverride = null;
            unpaint(helper, before);
            cleanUp(helper);
        }
        helper.succeed();
    }

    // --- the loop: kill, remains, feeding ---

    /** A kill leaves remains, and a scavenger then feeds at them. */
    private static void killAndScavenger(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Holder<Biome> before = paint(helper, biome(helper, "primitivecraft:den_warrens"));
        // The centipede stands at relative (1, 1, 1) and the owl at (6, 1, 6), about seven blocks
        // apart, with both AIs switched off.
        GiantCentipede hunter = helper.spawn(ModFauna.GIANT_CENTIPEDE.get(), new BlockPos(1, 1, 1));
        hunter.setNoAi(true);   // held still for the kill
        hunter.setPersistenceRequired();
        Mob victim = helper.spawn(ModCaveFauna.GIANT_CAVE_OWL.get(), new BlockPos(6, 1, 6));
        victim.setNoAi(true);
        // 1000 damage with a mob-attack source credits the kill to the centipede, which is what
        // the fed check below reads.
        victim.hurtServer(level, level.damageSources().mobAttack(hunter), 1000);
        BlockPos remains = null;
        // Search around the victim for the remains.
        for (BlockPos p : BlockPos.betweenClosed(helper.absolutePos(new BlockPos(3, 0, 3)),
                helper.absolutePos(new BlockPos(9, 2, 9)))) {
            // betweenClosed reuses one mutable position, so a hit is copied with immutable(). The
            // scan covers relative (3, 0, 3) to (9, 2, 9), three blocks around the victim; if
            // several remains blocks are found, the last one scanned is kept.
            if (level.getBlockState(p).is(ModR12uCaveLife.KILL_REMAINS.get())) {
                remains = p.immutable();
            }
        }
        helper.assertTrue(remains != null, "the kill left its remains");
        helper.assertTrue(CaveLifeRoles.fed(hunter), "and the hunter is fed");
        // The hunter is removed before the hyena arrives.
        hunter.discard();
        // A final copy of remains, since the lambda below cannot capture a variable the search
        // loop reassigns.
        BlockPos at = remains;
        // The hyena spawns at relative (1, 1, 7), five blocks along x from the victim's spot.
        CaveHyena hyena = helper.spawn(ModBeasts.CAVE_HYENA.get(), new BlockPos(1, 1, 7));
        hyena.setPersistenceRequired();
        // The goal is found by its simple class name, so renaming the class called FeedGoal fails
        // this assertion.
        helper.assertTrue(hyena.goalSelector.getAvailableGoals().stream().map(WrappedGoal::getGoal)
                .anyMatch(g -> g.getClass().getSimpleName().equals("FeedGoal")),
                "the hyena (a scavenger by its tag) has the feeding goal");
        // succeedWhen re-runs the check each tick until it passes without throwing or the test's
        // time runs out.
        helper.succeedWhen(() -> {
            BlockState s = level.getBlockState(at);
            // Passes when the block is no longer remains at all, or is still remains with STAGE
            // above 0.
            helper.assertTrue(!s.is(ModR12uCaveLife.KILL_REMAINS.get())
                    || s.getValue(KillRemainsBlock.STAGE) > 0,
                    "the hyena feeds and the remains rot a stage on");
            // The restore and clear steps sit after the assertion, so they run only on the attempt
            // that passes.
            unpaint(helper, before);
            WildsTestKit.clear(helper);
        });
    }

    /** A waterlogged slab at the kill is not free water: the remains go beside it and the slab stays. */
    private static void remainsSpareWaterlogged(GameTestHelper helper) {
        BlockPos at = new BlockPos(4, 1, 4);
        // Stone goes under the test spot and under its north neighbour, so both have a floor.
        helper.setBlock(at.below(), Blocks.STONE);
        helper.setBlock(at.north().below(), Blocks.STONE);
        helper.setBlock(at, Blocks.SPRUCE_SLAB.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true));
        // leave gets the absolute kill spot and returns the absolute position where the remains
        // were placed.
        BlockPos placed = KillRemainsBlock.leave(helper.getLevel(), helper.absolutePos(at));
        helper.assertTrue(helper.getBlockState(at).is(Blocks.SPRUCE_SLAB), "the waterlogged slab stays");
        // With the slab kept, the remains must land exactly one block north.
        helper.assertValueEqual(placed, helper.absolutePos(at.north()), "the remains lie beside it");
        // Removes the placed remains so nothing is left in the structure.
        helper.setBlock(at.north(), Blocks.AIR);
        helper.succeed();
    }

    // --- the food web ---

    private static void huntersTake(GameTestHelper helper) {
        Holder<Biome> before = paint(helper, biome(helper, "primitivecraft:den_warrens"));
        try {
            // Centipede at (2, 2), cricket at (6, 6) and lion at (2, 6), all made by the kit's
            // still helper.
            GiantCentipede centipede = WildsTestKit.still(helper, ModFauna.GIANT_CENTIPEDE.get(), 2, 2);
            CaveCricket cricket = WildsTestKit.still(helper, ModFauna.CAVE_CRICKET.get(), 6, 6);
            Mob lion = WildsTestKit.still(helper, ModBeasts.CAVE_LION.get(), 2, 6);
            Player player = player(helper);
            // canTake is checked in both directions, then against a player and against a larger
            // hunter.
            helper.assertTrue(CaveLifeRoles.canTake(centipede, cricket), "a centipede takes a cave cricket");
            helper.assertFalse(CaveLifeRoles.canTake(cricket, centipede), "never the other way round");
            helper.assertFalse(CaveLifeRoles.canTake(centipede, player), "the food web never sends hunters at players");
            helper.assertFalse(CaveLifeRoles.canTake(centipede, lion), "nor at a bigger hunter");
            // inWeb must hold for the centipede in the painted biome.
            helper.assertTrue(CaveLifeRoles.inWeb(centipede), "the web works in the Warrens");
            // Hunting is looked up in the target selector and fleeing in the goal selector, each
            // by its simple class name.
            helper.assertTrue(centipede.targetSelector.getAvailableGoals().stream().map(WrappedGoal::getGoal)
                    .anyMatch(g -> g.getClass().getSimpleName().equals("HuntGoal")),
                    "the centipede (a hunter by its tag) hunts");
            helper.assertTrue(cricket.goalSelector.getAvailableGoals().stream().map(WrappedGoal::getGoal)
                    .anyMatch(g -> g.getClass().getSimpleName().equals("FleeGoal")),
                    "the cricket (prey by its tag) flees");
        } finally {
            unpaint(helper, before);
            WildsTestKit.clear(helper);
        }
        helper.succeed();
    }

    // --- dark ecology ---

    private static void naturalLists(GameTestHelper helper) {
        // Reads the registered biome itself, not the painted one, so the registered biome's spawn
        // lists are checked directly.
        Biome warrens = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME)
                .getOrThrow(ModWorld.DEN_WARRENS).value();
        MobSpawnSettings settings = warrens.getMobSettings();
        // Requires the default configuration: with trimming off this test fails before checking
        // any list.
        helper.assertTrue(CaveLifeConfig.trimNatural(), "the default: the director on, natural spawns trimmed");
        // The CREATURE list must be empty.
        helper.assertTrue(settings.getMobs(MobCategory.CREATURE).isEmpty(),
                "no natural animals: the Warrens stay off the vanilla caps the surface needs");
        // Every MONSTER and AMBIENT entry must have a spawn cost with an energy budget of at most
        // 0.05; an entry with no cost fails through the null check.
        for (MobCategory c : new MobCategory[] {MobCategory.MONSTER, MobCategory.AMBIENT}) {
            for (var w : settings.getMobs(c).unwrap()) {
                var cost = settings.getMobSpawnCost(w.value().type());
                // Natural monsters and ambients remain only as a thinned trickle.
                helper.assertTrue(cost != null && cost.energyBudget() <= 0.05,
                        "a natural " + w.value().type() + " is a thinned trickle (one per ~50 blocks)");
            }
        }
        // The giant salamander must still spawn naturally in the AXOLOTLS category.
        helper.assertTrue(WildsTestKit.spawnsIn(helper, ModWorld.DEN_WARRENS, MobCategory.AXOLOTLS,
                ModCaveFauna.GIANT_SALAMANDER.get()), "the pools keep Andrias (its own small cap)");
        // spawnAt places a cricket as PREY at relative (4, 1, 4); the result may be null, which
        // the assertion below also fails.
        Mob mob = CaveLifeDirector.spawnAt(helper.getLevel(), ModFauna.CAVE_CRICKET.get(),
                helper.absolutePos(new BlockPos(4, 1, 4)), helper.getLevel().getRandom(), CaveLifeData.Role.PREY, false);
        helper.assertTrue(mob != null && mob.isPersistenceRequired(),
                "the director's creatures are persistent: they never count toward the vanilla caps");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // --- the pools ---

    private static void poolLair(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Holder<Biome> before = paint(helper, biome(helper, "primitivecraft:den_warrens"));
        try {
            // A 7x7, 3-deep stone platform for the pool to sink into.
            for (int x = 1; x <= 7; x++) {
                // Fills x and z from 1 to 7 and y from 1 to 3: 49 columns of 3 blocks, 147 stone
                // in all, with the top face at y 3.
                for (int z = 1; z <= 7; z++) {
                    for (int y = 1; y <= 3; y++) {
                        helper.setBlock(new BlockPos(x, y, z), Blocks.STONE);
                    }
                }
            }
            // air is the block just above the platform's middle, the point the pool is sunk from.
            BlockPos air = helper.absolutePos(new BlockPos(4, 4, 4));
            Predicate<BlockPos> warrens = WarrensGen.inWarrens(level);
            helper.assertTrue(warrens.test(air), "the platform stands in the Den Warrens");
            // pool returns the pool centre, or null when none was made.
            BlockPos centre = WarrensPoolFeature.pool(level, air, level.getRandom(), warrens);
            helper.assertTrue(centre != null, "a pool sinks into the chamber floor");
            // Collects water blocks in a box one block wider than the platform on each side,
            // relative (0, 0, 0) to (8, 5, 8).
            List<BlockPos> water = WarrensPoolFeature.water(level,
                    helper.absolutePos(new BlockPos(0, 0, 0)), helper.absolutePos(new BlockPos(8, 5, 8)));
            helper.assertTrue(water.size() >= 8, "at least 8 water blocks (" + water.size() + ")");
            // Every water block is walled in on all sides but the top.
            for (BlockPos p : water) {
                // Of the six directions, only UP is skipped, so the five other neighbours of every
                // water block must be non-air.
                for (Direction d : Direction.values()) {
                    if (d == Direction.UP) {
                        continue;   // the surface is open to the cave air
                    }
                    BlockState n = level.getBlockState(p.relative(d));
                    helper.assertTrue(!n.isAir(), "the pool holds its water at " + p.relative(d).toShortString());
                }
            }
            // The resident is placed at the block below the pool centre.
            Mob salamander = WarrensGen.resident(level,
                    ModCaveFauna.GIANT_SALAMANDER.get(), centre.below(), level.getRandom());
            // && binds tighter than ||, so this reads as non-null and in water, or non-null and
            // standing in a water block.
            helper.assertTrue(salamander != null && salamander.isInWater()
                    || salamander != null && level.getBlockState(salamander.blockPosition()).is(Blocks.WATER),
                    "the resident lies in its pool");
            // A null salamander has already failed the assertion above, so this line only runs
            // with a mob.
            helper.assertTrue(salamander.isPersistenceRequired(), "a resident stays");
        } finally {
            unpaint(helper, before);
            WildsTestKit.clear(helper);
        }
        helper.succeed();
    }

    // --- the chassis templates ---

    private static void packratRung(GameTestHelper helper) {
        EntityType<Packrat> type = ModR12uWarrens.PACKRAT.get();
        // Attributes and mob category must match the rabbit's through the kit.
        WildsTestKit.assertSameAttributes(helper, type, EntityType.RABBIT);
        WildsTestKit.assertSameCategory(helper, type, EntityType.RABBIT);
        // Exact float comparison, so the box must be precisely 0.5 wide and 0.4 high.
        helper.assertTrue(type.getWidth() == 0.5f && type.getHeight() == 0.4f,
                "documented swap: a rat's 0.5 x 0.4 box for the rabbit's");
        Packrat rat = WildsTestKit.still(helper, type, 4, 4);
        helper.assertTrue(CaveLifeRoles.roleOf(rat) == CaveLifeData.Role.PREY, "prey of the Warrens (cave_life/prey)");
        // canFallInLove must be false for the rat.
        helper.assertFalse(rat.canFallInLove(), "it never breeds (its midden brings the young)");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void packratHoards(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Midden at relative (1, 1, 1), rat at (6, 1, 6), and the bone at (6.5, 1.2, 2.5), between
        // them.
        BlockPos home = new BlockPos(1, 1, 1);
        helper.setBlock(home, ModR12uWarrens.PACKRAT_MIDDEN.get());
        BlockPos homeAbs = helper.absolutePos(home);
        Packrat rat = helper.spawn(ModR12uWarrens.PACKRAT.get(), new BlockPos(6, 1, 6));
        rat.setPersistenceRequired();
        // setHome takes the absolute position, so the midden is converted first.
        rat.setHome(homeAbs);
        ItemEntity bone = helper.spawnItem(Items.BONE, new Vec3(6.5, 1.2, 2.5));
        // Clears the item's pickup delay so it can be taken from the first tick.
        bone.setNoPickUpDelay();
        helper.succeedWhen(() -> {
            // Passes only when the block at home is a midden whose items include a bone and the
            // rat is no longer carrying.
            BlockEntity blockEntity = level.getBlockEntity(homeAbs);
            helper.assertTrue(blockEntity instanceof PackratMiddenBlockEntity m
                    && m.items().stream().anyMatch(st -> st.is(Items.BONE)),
                    "the bone ends up in the midden");
            helper.assertFalse(rat.isCarrying(), "and the rat's mouth is empty again");
            WildsTestKit.clear(helper);
        });
    }

    private static void middenSpills(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = new BlockPos(4, 1, 4);
        helper.setBlock(pos, ModR12uWarrens.PACKRAT_MIDDEN.get());
        BlockPos abs = helper.absolutePos(pos);
        // The instanceof check runs before the cast below, so a missing block entity fails the
        // assertion instead of throwing.
        helper.assertTrue(level.getBlockEntity(abs) instanceof PackratMiddenBlockEntity, "the midden keeps a hoard");
        PackratMiddenBlockEntity m = (PackratMiddenBlockEntity) level.getBlockEntity(abs);
        // add returns whether the stack was accepted; two gold nuggets must go in.
        helper.assertTrue(m.add(new ItemStack(Items.GOLD_NUGGET, 2)), "a find goes in");
        // false suppresses the block's own loot drops, so any gold nugget found nearby is
        // attributed to the spilled hoard.
        level.destroyBlock(abs, false);
        // The block's box inflated by 2 in every direction gives a 5 x 5 x 5 search region.
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class,
                new AABB(abs).inflate(2));
        helper.assertTrue(items.stream().anyMatch(e -> e.getItem().is(Items.GOLD_NUGGET)),
                "breaking it spills the hoard");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void mothRung(GameTestHelper helper) {
        EntityType<HeraldMoth> type = ModR12uWarrens.HERALD_MOTH.get();
        // Attributes and category must match the bat's, and the size check below requires exactly
        // 0.4 by 0.3.
        WildsTestKit.assertSameAttributes(helper, type, EntityType.BAT);
        WildsTestKit.assertSameCategory(helper, type, EntityType.BAT);
        helper.assertTrue(type.getWidth() == 0.4f && type.getHeight() == 0.3f,
                "documented swap: a moth's 0.4 x 0.3 box for the bat's");
        HeraldMoth moth = WildsTestKit.still(helper, type, 4, 4);
        helper.assertTrue(CaveLifeRoles.roleOf(moth) == CaveLifeData.Role.PREY,
                "prey of the cave layers (cave_life/prey)");
        // A null ambient sound means the moth makes no idle call.
        helper.assertTrue(moth.getAmbientSound() == null, "silent: moths make no calls");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    private static void beetleRung(GameTestHelper helper) {
        EntityType<CaveBeetle> type = ModR12uWarrens.CAVE_BEETLE.get();
        // Only the category is compared with the bat here; health is checked directly against 6
        // instead of through the kit's attribute check.
        WildsTestKit.assertSameCategory(helper, type, EntityType.BAT);
        CaveBeetle beetle = WildsTestKit.still(helper, type, 4, 4);
        helper.assertValueEqual(beetle.getMaxHealth(), 6f, "the bat's 6 health");
        helper.assertTrue(CaveLifeRoles.roleOf(beetle) == CaveLifeData.Role.SCAVENGER,
                "a scavenger (cave_life/scavengers): carrion beetles");
        // Same name-based lookup of FeedGoal as for the hyena.
        helper.assertTrue(beetle.goalSelector.getAvailableGoals().stream().map(WrappedGoal::getGoal)
                .anyMatch(g -> g.getClass().getSimpleName().equals("FeedGoal")), "it feeds at remains");
        // The centipede stands at (1, 1), three blocks along each axis from the beetle at (4, 4).
        GiantCentipede centipede = WildsTestKit.still(helper, ModFauna.GIANT_CENTIPEDE.get(), 1, 1);
        helper.assertTrue(CaveLifeRoles.canTake(centipede, beetle), "a centipede takes a beetle");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // --- mixed kinds, one ecosystem ---

    private static void mixesKinds(GameTestHelper helper) {
        Player player = player(helper);
        Holder<Biome> before = paint(helper, biome(helper, "primitivecraft:den_warrens"));
        // A roomy cap, so the variety of the weighted roll can show.
        CaveLifeConfig.capOverride = 60;
        try {
            // Starts from an empty tracker so only this test's spawns are counted.
            cleanUp(helper);
            Set<EntityType<?>> kinds = new HashSet<>();
            // Thirty single pulses whose returned counts are ignored; the tracker is read
            // afterwards instead.
            for (int i = 0; i < 30; i++) {
                pulses(helper, player, CaveLayer.DEN_WARRENS, 1);
            }
            for (CaveLifeDirector.Tracked t : CaveLifeDirector.tracked()) {
                // Only creatures near this test's player count.
                if (t.mob().isAlive() && t.mob().distanceToSqr(player) < 400) {
                    kinds.add(t.mob().getType());
                }
            }
            // At least three distinct entity types must be present among the counted creatures.
            helper.assertTrue(kinds.size() >= 3,
                    "a mix of kinds on the open arena floor (floor kinds only there), not one kind ("
                            + kinds.size() + ")");
        } finally {
            CaveLifeConfig.capOverride = null;
            unpaint(helper, before);
            cleanUp(helper);
        }
        helper.succeed();
    }

    /**
     * All members are static; the private constructor keeps instances from being made.
     */
    private CaveLifeGameTests() {}
}
