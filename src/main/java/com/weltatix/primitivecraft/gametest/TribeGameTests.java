/*
 * Defines and registers GameTests that check the tribe features keep vanilla Minecraft behaviour:
 * config defaults, the membership codec and its survival through zombification, job-site POIs,
 * trades, the golden-apple cure, golem and dog behaviour, village and outpost structure data and
 * generation, the showcase command, the biome-to-land mapping and rival-band saving. `bootstrap`
 * must run first: each `test` call registers the test function under
 * `PrimitiveGameTests.FUNCTIONS` and records an `Entry` in `TESTS`. `registerTests` later reads
 * that list during `RegisterGameTestsEvent` and turns every entry into a
 * `FunctionGameTestInstance` on the `arena` structure, all in one shared `tribe` environment. Each
 * test either succeeds at once or polls with `succeedWhen` or `runAfterDelay` within its tick
 * budget.
 */
package com.weltatix.primitivecraft.gametest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.herd.CampDog;
import com.weltatix.primitivecraft.entity.herd.IceAgeDog;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.ModTribe;
import com.weltatix.primitivecraft.tribe.TribeConfig;
import com.weltatix.primitivecraft.tribe.TribeLand;
import com.weltatix.primitivecraft.tribe.TribeMembership;
import com.google.gson.JsonElement;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.serialization.JsonOps;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSpawnOverride;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * GameTests for the tribe.
 */
public final class TribeGameTests {

    /** The tests, with their functions registered under {@link PrimitiveGameTests#FUNCTIONS}. */
    private static final List<Entry> TESTS = new ArrayList<>();

    /**
     * One registered test: its name (used both as the function key and as the test id), its tick
     * budget, and the key returned when its function was registered.
     */
    private record Entry(String name, int maxTicks, ResourceKey<Consumer<GameTestHelper>> function) {}

    /**
     * Fills `TESTS`, so it must run before `registerTests`, which only sees what is already
     * listed. Calling it twice would add every name a second time. Budgets of 20 ticks are for
     * checks that finish in the first tick; longer ones leave room for ticking behaviour.
     */
    public static void bootstrap() {
        test("tribe_switches_default_on", 20, TribeGameTests::switchesOn);
        test("tribe_membership_hook_saves_and_survives_fever", 20, TribeGameTests::membershipSaves);
        test("tribe_job_sites_keep_vanilla_jobs", 20, TribeGameTests::jobSitesKeepJobs);
        // 30 * 60 = 1800 ticks, which is 90 seconds at 20 ticks per second, because the villager
        // must find and claim the job site through its own AI.
        test("tribe_villager_takes_job_at_knapping_stone", 30 * 60, TribeGameTests::takesJob);
        test("tribe_trades_paid_in_amber_the_emerald_item", 20, TribeGameTests::tradesInAmber);
        test("tribe_fever_cured_the_vanilla_way", 200, TribeGameTests::feverCured);
        test("tribe_guardian_defends_like_iron_golem", 400, TribeGameTests::guardianDefends);
        test("tribe_camp_dog_tames_like_wolf", 20, TribeGameTests::campDogTames);
        test("tribe_villages_are_camps_in_ice_age_biomes", 20, TribeGameTests::villagesAreCamps);
        test("tribe_war_camp_is_the_outpost", 200, TribeGameTests::warCamp);
        test("tribe_showcase_command", 20, TribeGameTests::showcaseCommand);
        test("tribe_lands_biome_to_villager_type_and_dress", 20, TribeGameTests::landsMapBiomes);
        test("tribe_rival_band_picked_saved_and_kept", 20, TribeGameTests::rivalBandSaved);
        // Adds one camp test per `STYLES` entry. `STYLES` is a static field set during class
        // initialisation, so it is filled before this method can run even though it is declared
        // further down. The loop index is copied into `index` so each lambda captures its own
        // value; for example k = 1 gives `tribe_camp_generates_tent`, which calls
        // `campGenerates(h, 1)`.
        for (int k = 0; k < STYLES.length; k++) {
            int index = k;
            test("tribe_camp_generates_" + STYLES[k], 200, h -> campGenerates(h, index));
        }
    }

    /**
     * Registers a supplier that returns the given function under the test's name, and keeps the
     * resulting registry key so `registerTests` can reference the function later.
     */
    private static void test(final String name, final int maxTicks, final Consumer<GameTestHelper> function) {
        TESTS.add(new Entry(name, maxTicks,
                PrimitiveGameTests.FUNCTIONS.register(name, () -> function).getKey()));
    }

    /**
     * The environment is registered once and then shared by every test.
     */
    public static void registerTests(final RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment =
                event.registerEnvironment(PrimitiveCraft.id("tribe"));
        for (Entry entry : TESTS) {
            // The job test gets extra padding around its arena.
            int padding = entry.name().equals("tribe_villager_takes_job_at_knapping_stone") ? 24 : 0;
            // Tests without padding use the short `TestData` constructor. The padded job test uses
            // the longer one, which passes the padding as its last argument.
            event.registerTest(PrimitiveCraft.id(entry.name()), new FunctionGameTestInstance(entry.function(),
                    padding == 0
                            ? new TestData(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0, true)
                            : new TestData(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0, true,
                                    Rotation.NONE, false, 1, 1, false, padding)));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Defaults, save safety and tribal jobs
    // ---------------------------------------------------------------------------------------

    private static void switchesOn(final GameTestHelper helper) {
        // Reads the live config values, so this only holds while the server runs with default
        // settings.
        helper.assertTrue(TribeConfig.villagers(), "reskinVillagers is on by default");
        helper.assertTrue(TribeConfig.illagers(), "reskinIllagers is on by default");
        helper.succeed();
    }

    private static void membershipSaves(final GameTestHelper helper) {
        UUID tribe = UUID.randomUUID();
        // `knapping` is taught twice and `tanning` once, so three calls leave two distinct skills.
        // The size check below depends on this: duplicates must collapse.
        TribeMembership m = TribeMembership.NONE.joining(tribe)
                .taughtTo("knapping").taughtTo("knapping").taughtTo("tanning").withCareerXp(7);
        // Encodes to JSON through the codec view of `CODEC` and parses the result back.
        // `getOrThrow` turns any codec error into a test failure.
        JsonElement json = TribeMembership.CODEC.codec().encodeStart(JsonOps.INSTANCE, m).getOrThrow();
        TribeMembership back = TribeMembership.CODEC.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        helper.assertValueEqual(back, m, "membership round-trips");
        helper.assertValueEqual(back.taught().size(), 2, "a skill is learnt once");
        Villager villager = helper.spawn(EntityType.VILLAGER, new BlockPos(4, 1, 4));
        villager.setData(ModTribe.MEMBERSHIP, m);
        // Calls the conversion directly instead of waiting for a real bite, so the zombie villager
        // exists within this same tick.
        Zombie biter = helper.spawn(EntityType.ZOMBIE, new BlockPos(2, 1, 2));
        helper.assertTrue(biter.convertVillagerToZombieVillager(helper.getLevel(), villager),
                "the bite gives the fever (vanilla path)");
        // Searches a box reaching 12 blocks around the test origin. The biter is a plain `Zombie`,
        // not a `ZombieVillager`, so only the converted villager should match.
        List<ZombieVillager> fevered = helper.getLevel().getEntitiesOfClass(ZombieVillager.class,
                new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(12.0));
        helper.assertValueEqual(fevered.size(), 1, "one fevered tribesperson");
        // `orElse(null)` makes a lost membership fail as an unequal value instead of throwing.
        helper.assertValueEqual(fevered.getFirst().getData(ModTribe.MEMBERSHIP).tribe().orElse(null),
                tribe, "the tribe survives the fever");
        helper.succeed();
    }

    private static void jobSitesKeepJobs(final GameTestHelper helper) {
        // Pairs vanilla job blocks with the POI types vanilla gives them. Reskinning the tribe
        // must leave each pairing intact, including the bell as the meeting point.
        Map<Block, ResourceKey<PoiType>> sites = Map.ofEntries(
                Map.entry(Blocks.COMPOSTER, PoiTypes.FARMER),
                Map.entry(Blocks.BARREL, PoiTypes.FISHERMAN),
                Map.entry(Blocks.LOOM, PoiTypes.SHEPHERD),
                Map.entry(Blocks.FLETCHING_TABLE, PoiTypes.FLETCHER),
                Map.entry(Blocks.LECTERN, PoiTypes.LIBRARIAN),
                Map.entry(Blocks.CARTOGRAPHY_TABLE, PoiTypes.CARTOGRAPHER),
                Map.entry(Blocks.BREWING_STAND, PoiTypes.CLERIC),
                Map.entry(Blocks.BLAST_FURNACE, PoiTypes.ARMORER),
                Map.entry(Blocks.SMOKER, PoiTypes.BUTCHER),
                Map.entry(Blocks.CAULDRON, PoiTypes.LEATHERWORKER),
                Map.entry(Blocks.STONECUTTER, PoiTypes.MASON),
                Map.entry(Blocks.SMITHING_TABLE, PoiTypes.TOOLSMITH),
                Map.entry(Blocks.GRINDSTONE, PoiTypes.WEAPONSMITH),
                Map.entry(Blocks.BELL, PoiTypes.MEETING));
        // An empty `forState` result maps to `false`, so a block that is no longer a POI at all
        // also fails.
        sites.forEach((block, poi) -> helper.assertTrue(
                PoiTypes.forState(block.defaultBlockState()).map(h -> h.is(poi)).orElse(false),
                block + " is still the " + poi.identifier() + " job site"));
        // Only the head half of a bed is registered as a home POI, so the state is switched to
        // `HEAD` before the lookup.
        helper.assertTrue(PoiTypes.forState(Blocks.WHITE_BED.defaultBlockState()
                        .setValue(BedBlock.PART, BedPart.HEAD)).map(h -> h.is(PoiTypes.HOME))
                .orElse(false), "beds are homes");
        helper.succeed();
    }

    // ---------------------------------------------------------------------------------------
    // Vanilla jobs and trades
    // ---------------------------------------------------------------------------------------

    private static void takesJob(final GameTestHelper helper) {
        // The smithing table is three blocks east of the villager (x 6 against x 3).
        helper.setBlock(new BlockPos(6, 1, 4), Blocks.SMITHING_TABLE);
        Villager villager = helper.spawn(EntityType.VILLAGER, new BlockPos(3, 1, 4));
        // `succeedWhen` re-runs the check every tick until it passes or the 1800-tick budget runs
        // out.
        helper.succeedWhen(() -> helper.assertTrue(villager.getVillagerData().profession()
                        .is(VillagerProfession.TOOLSMITH),
                "a tribesperson takes the flint knapper's job at the knapping stone "
                        + "(vanilla toolsmith at a smithing table)"));
    }

    /**
     * Forces the toolsmith profession on a fresh villager, then inspects the offers that
     * `getOffers` yields for it.
     */
    private static void tradesInAmber(final GameTestHelper helper) {
        Villager villager = helper.spawn(EntityType.VILLAGER, new BlockPos(4, 1, 4));
        Registry<VillagerProfession> registry = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.VILLAGER_PROFESSION);
        villager.setVillagerData(villager.getVillagerData()
                .withProfession(registry.getOrThrow(VillagerProfession.TOOLSMITH)));
        helper.assertTrue(!villager.getOffers().isEmpty(), "a knapper has trades");
        boolean amber = false;
        for (MerchantOffer offer : villager.getOffers()) {
            // Accumulates over all offers: one offer with an emerald as its first cost or as its
            // result is enough. The second cost is not looked at.
            amber |= offer.getCostA().is(Items.EMERALD) || offer.getResult().is(Items.EMERALD);
        }
        helper.assertTrue(amber, "trades are paid in amber, which is the vanilla emerald item");
        helper.succeed();
    }

    // ---------------------------------------------------------------------------------------
    // The cure
    // ---------------------------------------------------------------------------------------

    private static void feverCured(final GameTestHelper helper) {
        // The zombie villager gets a cleric profession and snow type so the cured villager can be
        // checked for keeping its job.
        ZombieVillager fevered = helper.spawn(EntityType.ZOMBIE_VILLAGER, new BlockPos(4, 1, 4));
        // Without AI it stays where it was spawned, inside the 10-block search box used when the
        // cure finishes.
        fevered.setNoAi(true);
        Registry<VillagerProfession> professions = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.VILLAGER_PROFESSION);
        Registry<VillagerType> types = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.VILLAGER_TYPE);
        VillagerData data = fevered.getVillagerData()
                .withProfession(professions.getOrThrow(VillagerProfession.CLERIC))
                .withType(types.getOrThrow(VillagerType.SNOW));
        fevered.setVillagerData(data);
        // Weakness is the vanilla precondition for a golden apple to start the cure. 600 ticks
        // outlasts the rest of the test.
        fevered.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        // A survival-mode mock player, so the interaction follows the normal non-creative path.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_APPLE));
        fevered.mobInteract(player, InteractionHand.MAIN_HAND);
        helper.assertTrue(fevered.isConverting(), "the golden apple starts the cure (vanilla rule)");
        // The cure timer started by the apple is far longer than the 200-tick budget. Calling the
        // private `startConverting` again by reflection, with no player UUID and a 5-tick timer,
        // restarts the conversion so it ends within a few ticks.
        try {
            Method start = ZombieVillager.class.getDeclaredMethod("startConverting", UUID.class, int.class);
            start.setAccessible(true);
            start.invoke(fevered, null, 5);
        } catch (ReflectiveOperationException e) {
            // Turns any reflection failure, such as the method being absent, into a test failure
            // instead of an uncaught error.
            throw helper.assertionException("cannot shorten the cure: " + e);
        }
        // Passes once exactly one villager is within 10 blocks of the origin and it is still a
        // cleric.
        helper.succeedWhen(() -> {
            List<Villager> cured = helper.getLevel().getEntitiesOfClass(Villager.class,
                    new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(10.0));
            helper.assertTrue(cured.size() == 1, "one cured tribesperson");
            helper.assertTrue(cured.getFirst().getVillagerData().profession()
                    .is(VillagerProfession.CLERIC), "keeps the shaman's job");
        });
    }

    // ---------------------------------------------------------------------------------------
    // The camp's defenders
    // ---------------------------------------------------------------------------------------

    private static void guardianDefends(final GameTestHelper helper) {
        // The golem and the zombie start four blocks apart on the same row.
        IronGolem guardian = helper.spawn(EntityType.IRON_GOLEM, new BlockPos(2, 1, 4));
        Zombie raider = helper.spawn(EntityType.ZOMBIE, new BlockPos(6, 1, 4));
        raider.setNoAi(true); // the guard, not the zombie, must be what hurts it
        // Passes as soon as the zombie has lost any health or has died.
        helper.succeedWhen(() -> helper.assertTrue(
                raider.getHealth() < raider.getMaxHealth() || !raider.isAlive(),
                "the guardian attacks monsters near the camp, as the iron golem does"));
        // Runs immediately, before any tick, so a wrong max health fails the test without waiting
        // for the fight.
        helper.assertTrue(guardian.getMaxHealth() == 100.0F,
                "the guardian has the iron golem's 100 health");
    }

    private static void campDogTames(final GameTestHelper helper) {
        // Spawns the mod's own entity type from its registry holder.
        CampDog dog = helper.spawn(ModHerds.CAMP_DOG.get(), new BlockPos(4, 1, 4));
        // The coat is set before taming so the later check shows that taming does not reset it.
        dog.setCoat(IceAgeDog.Coat.RUSSET);
        helper.assertTrue(!dog.isBaby(), "a grown camp dog");
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Wolf taming is a dice roll, so like vanilla an owner keeps trying.
        for (int k = 0; k < 60 && !dog.isTame(); k++) {
            // A new bone is placed in the hand on every try, because a successful feed in survival
            // uses up the stack. At most 60 tries; the loop stops on the first success.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE));
            dog.mobInteract(player, InteractionHand.MAIN_HAND);
        }
        helper.assertTrue(dog.isTame(), "a grown camp dog takes a bone like a vanilla wolf");
        helper.assertTrue(dog.isOwnedBy(player), "and is the player's");
        helper.assertValueEqual(dog.getCoat(), IceAgeDog.Coat.RUSSET, "keeps its coat");
        // Taming is expected to raise max health to 40, matching a tamed wolf.
        helper.assertValueEqual(dog.getMaxHealth(), 40.0F,
                "a tamed dog has the tamed wolf's 40 health");
        helper.succeed();
    }

    // ---------------------------------------------------------------------------------------
    // The camps
    // ---------------------------------------------------------------------------------------

    private static void villagesAreCamps(final GameTestHelper helper) {
        // Checks the biome sets that the vanilla village structures are registered with.
        Registry<Structure> structures = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.STRUCTURE);
        // Each row pairs a vanilla village structure key with a biome path under the mod's
        // namespace. The `Object[][]` type is why both columns are cast below.
        Object[][] expected = {
                {BuiltinStructures.VILLAGE_SNOWY, "lichen_tundra"},
                {BuiltinStructures.VILLAGE_PLAINS, "mammoth_steppe"},
                {BuiltinStructures.VILLAGE_TAIGA, "boreal_grove"},
                {BuiltinStructures.VILLAGE_DESERT, "loess_bluffs"},
                {BuiltinStructures.VILLAGE_SAVANNA, "shingle_shore"}};
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        for (Object[] row : expected) {
            // `getOrThrow` throws if either key is unregistered, which also fails the test.
            Structure structure = structures.getOrThrow((ResourceKey<Structure>) row[0]).value();
            Holder<Biome> biome = biomes.getOrThrow(
                    ResourceKey.create(Registries.BIOME, PrimitiveCraft.id((String) row[1])));
            helper.assertTrue(structure.biomes().contains(biome),
                    row[0] + " builds a camp in " + row[1]);
        }
        // A negative case: the taiga village must not list the steppe biome, so that biome gets
        // only plains-style villages.
        helper.assertFalse(structures.getOrThrow(BuiltinStructures.VILLAGE_TAIGA).value()
                        .biomes().contains(biomes.getOrThrow(ResourceKey.create(Registries.BIOME,
                                PrimitiveCraft.id("mammoth_steppe")))),
                "the steppe gets tent camps only, not pit houses");
        helper.succeed();
    }

    /**
     * Drives the camp tests: each entry names a test, the template pool `camp/<style>/centers`,
     * and, by its index, a separate placement spot.
     */
    private static final String[] STYLES = {"bone", "tent", "pit", "shelter", "shore"};

    /**
     * Places each style's camp from its centre pool on far-off land and, once it has settled,
     * counts the homes, meeting point, job sites and tribespeople around it.
     */
    private static void campGenerates(final GameTestHelper helper, final int index) {
        String style = STYLES[index];
        ServerLevel level = helper.getLevel();
        // The centre pool for this style; `getOrThrow` fails the test if the pool is not
        // registered.
        Holder<StructureTemplatePool> pool = level.registryAccess()
                .lookupOrThrow(Registries.TEMPLATE_POOL)
                .getOrThrow(ResourceKey.create(Registries.TEMPLATE_POOL,
                        PrimitiveCraft.id("camp/" + style + "/centers")));
        // Far from the arena, with each style on its own spot.
        BlockPos far = helper.absolutePos(BlockPos.ZERO).offset(4000 + 600 * index, 0, 4000);
        // Forces a 5 by 5 square of chunks around `far` (`>> 4` turns a block coordinate into a
        // chunk coordinate) so the land is loaded for the height lookup and the placement. For
        // style index 2, the spot is 4000 + 600 * 2 = 5200 blocks east of the test origin, so
        // styles sit 600 blocks apart.
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                level.setChunkForced((far.getX() >> 4) + cx, (far.getZ() >> 4) + cz, true);
            }
        }
        // Starts on the top surface block so the camp is not placed underground.
        BlockPos at = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, far);
        // Builds the camp from the pool, starting at jigsaw target `path` with a maximum depth of
        // 6, without keeping the jigsaw blocks.
        boolean placed = JigsawPlacement.generateJigsaw(level, pool,
                PrimitiveCraft.id("path"), 6, at, false);
        helper.assertTrue(placed, "the " + style + " camp places");
        // Waits 20 ticks, well within the 200-tick budget, so POIs from the placed blocks and the
        // spawned villagers are in place before counting.
        helper.runAfterDelay(20, () -> {
            PoiManager pois = level.getPoiManager();
            // POIs within 96 blocks of the start, counted whether or not they are claimed.
            long homes = pois.getInRange(h -> h.is(PoiTypes.HOME), at, 96,
                    PoiManager.Occupancy.ANY).count();
            long meeting = pois.getInRange(h -> h.is(PoiTypes.MEETING), at, 96,
                    PoiManager.Occupancy.ANY).count();
            // Job sites are detected as POI types with a single ticket. Homes also have one
            // ticket, so they are excluded explicitly.
            long jobs = pois.getInRange(h -> h.value().maxTickets() == 1
                            && !h.is(PoiTypes.HOME), at, 96, PoiManager.Occupancy.ANY).count();
            // Villagers and camp dogs are counted in a smaller box reaching 32 blocks from the
            // start.
            int people = level.getEntitiesOfClass(Villager.class,
                    new AABB(at).inflate(32.0)).size();
            int dogs = level.getEntitiesOfClass(CampDog.class,
                    new AABB(at).inflate(32.0)).size();
            // Releases the forced chunks before asserting, because a failed assertion throws and
            // would skip this step.
            for (int cx = -2; cx <= 2; cx++) {
                for (int cz = -2; cz <= 2; cz++) {
                    level.setChunkForced((far.getX() >> 4) + cx, (far.getZ() >> 4) + cz, false);
                }
            }
            // Logs every count, including dogs, which are only reported and not asserted.
            PrimitiveCraft.LOGGER.info("[tribe] {} camp: {} homes, {} meeting points, "
                    + "{} job sites, {} tribespeople, {} camp dogs",
                    style, homes, meeting, jobs, people, dogs);
            // Exactly one meeting point: zero or several both fail.
            helper.assertValueEqual(meeting, 1L, "one bone drum (meeting point)");
            helper.assertTrue(homes >= 3, "at least three beds (" + homes + ")");
            helper.assertTrue(jobs >= 2, "job sites in the dwellings and by the hearth (" + jobs + ")");
            helper.assertTrue(people >= 3, "tribespeople live round the hearth (" + people + ")");
            helper.succeed();
        });
    }

    private static void warCamp(final GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Registry<Structure> structures = level.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE);
        // The vanilla outpost structure, which the war camp reuses.
        Structure outpost = structures.getOrThrow(BuiltinStructures.PILLAGER_OUTPOST).value();
        // The rival dart throwers roam the war camp like any pillager outpost.
        StructureSpawnOverride monsters = outpost.spawnOverrides().get(MobCategory.MONSTER);
        // A missing monster override fails through the null check. Otherwise, any weighted spawn
        // entry of type pillager satisfies the check.
        helper.assertTrue(monsters != null && monsters.spawns().unwrap().stream()
                        .anyMatch(s -> s.value().type() == EntityType.PILLAGER),
                "rival dart throwers keep spawning in the war camp "
                        + "(the vanilla outpost spawn rule)");

        // Builds the war camp from its base pool, 4000 blocks west of where the camps are placed.
        Holder<StructureTemplatePool> pool = level.registryAccess()
                .lookupOrThrow(Registries.TEMPLATE_POOL)
                .getOrThrow(ResourceKey.create(Registries.TEMPLATE_POOL,
                        PrimitiveCraft.id("warcamp/bases")));
        BlockPos far = helper.absolutePos(BlockPos.ZERO).offset(-4000, 0, 4000);
        BlockPos at = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, far);
        // Starts at jigsaw target `war_feature` with a maximum depth of 7.
        helper.assertTrue(JigsawPlacement.generateJigsaw(level, pool,
                PrimitiveCraft.id("war_feature"), 7, at, false), "the war camp places");
        boolean loot = false;
        // Scans a 49 by 25 by 49 box around the start. The loop breaks on the first barrel that
        // has a loot table, so the result depends on that barrel only.
        for (BlockPos p : BlockPos.betweenClosed(
                at.offset(-24, -2, -24), at.offset(24, 22, 24))) {
            if (level.getBlockEntity(p) instanceof BarrelBlockEntity barrel
                    && barrel.getLootTable() != null) {
                // Only the path of the loot table id is compared; its namespace is not checked.
                loot = barrel.getLootTable().identifier().getPath()
                        .equals("chests/pillager_outpost");
                break;
            }
        }
        helper.assertTrue(loot, "the lookout's basket holds the vanilla outpost loot");
        helper.succeed();
    }

    // ---------------------------------------------------------------------------------------
    // The showcase command and the climates
    // ---------------------------------------------------------------------------------------

    /** Both showcase commands answer to the dispatcher. */
    private static void showcaseCommand(final GameTestHelper helper) {
        // Walks the command tree from the root down to `primitivecraft` and then `showcase`.
        CommandNode<CommandSourceStack> showcase = helper.getLevel().getServer()
                .getCommands().getDispatcher().getRoot().getChild("primitivecraft").getChild("showcase");
        // A non-null command means the node runs on its own without further arguments.
        helper.assertTrue(showcase != null && showcase.getCommand() != null,
                "/primitivecraft showcase (mammoths) still runs on its own");
        CommandNode<CommandSourceStack> tribe = showcase.getChild("tribe");
        // The `tribe` child must also run on its own and accept an optional `style` argument
        // child.
        helper.assertTrue(tribe != null && tribe.getCommand() != null
                        && tribe.getChild("style") != null,
                "/primitivecraft showcase tribe [style] is registered");
        helper.succeed();
    }

    /**
     * Every biome of every land maps to its villager type and its dress, and a sample of
     * biomes falls in the expected lands.
     */
    private static void landsMapBiomes(final GameTestHelper helper) {
        RegistryAccess access = helper.getLevel().registryAccess();
        Registry<Biome> biomes = access.lookupOrThrow(Registries.BIOME);
        Registry<VillagerType> types = access.lookupOrThrow(Registries.VILLAGER_TYPE);
        // Counts the biomes checked, for the log line at the end.
        int checked = 0;
        for (TribeLand land : TribeLand.values()) {
            // A land whose tag is missing or empty fails here.
            Optional<HolderSet.Named<Biome>> tagged = biomes.get(land.tag());
            helper.assertTrue(tagged.isPresent() && tagged.get().size() > 0,
                    "the " + land.getSerializedName() + " has biomes");
            for (Holder<Biome> biome : tagged.get()) {
                String name = biome.getRegisteredName();
                // Each biome in a land's tag must map back to that same land. Because `ofBiome`
                // returns a single land, a biome that appears in two lands' tags fails for one of
                // them.
                helper.assertValueEqual(TribeLand.ofBiome(biome), land,
                        name + " is " + land.getSerializedName());
                // Biome, then villager type, then land must round-trip, so villagers born in the
                // biome dress for its land.
                ResourceKey<VillagerType> type = VillagerType.byBiome(biome);
                helper.assertValueEqual(type, land.villagerType(),
                        "tribespeople born in " + name + " get the land type");
                helper.assertValueEqual(TribeLand.ofVillagerType(types.getOrThrow(type)), land,
                        "and wear the " + land.getSerializedName() + " dress");
                checked++;
            }
        }
        // Spot checks across both namespaces: each biome id is paired with the serialized name of
        // the land it must fall in.
        String[][] sample = {
                {"primitivecraft:mammoth_steppe", "steppe"},
                {"primitivecraft:loess_bluffs", "steppe"},
                {"minecraft:savanna", "steppe"},
                {"primitivecraft:lichen_tundra", "tundra"},
                {"primitivecraft:glacier", "tundra"},
                {"minecraft:snowy_plains", "tundra"},
                {"primitivecraft:boreal_grove", "boreal"},
                {"minecraft:flower_forest", "boreal"},
                {"minecraft:snowy_taiga", "boreal"},
                {"primitivecraft:cold_bog", "wetland"},
                {"primitivecraft:meltwater_river", "wetland"},
                {"minecraft:swamp", "wetland"},
                {"primitivecraft:shingle_shore", "coast"},
                {"minecraft:snowy_beach", "coast"},
                {"minecraft:frozen_ocean", "coast"},
                {"minecraft:jungle", "refuge"},
                {"minecraft:mangrove_swamp", "refuge"},
                {"minecraft:meadow", "mountain"},
                {"minecraft:windswept_hills", "mountain"},
                {"minecraft:frozen_peaks", "mountain"}};
        for (String[] row : sample) {
            Holder<Biome> biome = biomes.getOrThrow(
                    ResourceKey.create(Registries.BIOME, Identifier.parse(row[0])));
            TribeLand land = TribeLand.ofBiome(biome);
            // A biome with no land is compared as `none`, so it fails against any expected land
            // name.
            helper.assertValueEqual(land == null ? "none" : land.getSerializedName(), row[1],
                    "the land of " + row[0]);
        }
        // Villagers saved with the desert type keep a tribal dress.
        helper.assertValueEqual(TribeLand.ofVillagerType(types.getOrThrow(VillagerType.DESERT)),
                TribeLand.STEPPE, "desert-type folk from old saves dress as the steppe");
        PrimitiveCraft.LOGGER.info("[tribe] {} biomes in 7 lands map to their villager type "
                + "and dress", checked);
        helper.succeed();
    }

    /**
     * A dart thrower is given the band of the land it joins the world in, the band survives
     * a save and a reload, and a camp tribesperson takes the type of the land it is placed
     * in, whatever type it was given before.
     */
    private static void rivalBandSaved(final GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A spawned pillager should get the band of the land it stands in when it joins the world.
        Pillager pillager = helper.spawn(EntityType.PILLAGER, new BlockPos(2, 1, 2));
        TribeLand here = TribeLand.at(level, pillager.blockPosition());
        helper.assertTrue(pillager.hasData(ModTribe.RIVAL_BAND),
                "a dart thrower takes a band when it joins the world");
        helper.assertValueEqual(pillager.getData(ModTribe.RIVAL_BAND), here,
                "the band of the land it stands in");
        // Save and reload like a chunk would.
        TribeLand other = here == TribeLand.COAST ? TribeLand.MOUNTAIN : TribeLand.COAST;
        // Picks a band that differs from `here`. If a reload recomputed the band from the position
        // instead of restoring the saved value, the mismatch would show.
        pillager.setData(ModTribe.RIVAL_BAND, other);
        // Writes the entity with registry context, as chunk saving would. The discarding reporter
        // ignores any problems logged during the write.
        TagValueOutput out = TagValueOutput.createWithContext(
                ProblemReporter.DISCARDING, level.registryAccess());
        // Saves without the type id, because the copy is created directly as a pillager below.
        pillager.saveWithoutId(out);
        // Removes the original so only the copy remains in the level.
        pillager.discard();
        Pillager copy = EntityType.PILLAGER.create(level, EntitySpawnReason.LOAD);
        helper.assertTrue(copy != null, "a copy can be made");
        // Loads the saved data into a fresh pillager created with the `LOAD` spawn reason.
        copy.load(TagValueInput.create(ProblemReporter.DISCARDING,
                level.registryAccess(), out.buildResult()));
        // Returns null when no band is attached, which fails the comparison.
        helper.assertValueEqual(copy.getExistingDataOrNull(ModTribe.RIVAL_BAND), other,
                "the band is saved with the entity");
        BlockPos spot = helper.absolutePos(new BlockPos(4, 1, 4));
        // Places the copy at the centre of a block before it joins the level.
        copy.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0.0F, 0.0F);
        // Joining the world again must not replace the restored band with the band of the land it
        // now stands in.
        level.addFreshEntity(copy);
        helper.assertValueEqual(copy.getData(ModTribe.RIVAL_BAND), other,
                "and kept when it joins the world again");
        copy.discard();

        // A camp tribesperson first given another land's type should still end up with the
        // type of the land it stands in.
        BlockPos at = helper.absolutePos(new BlockPos(3, 1, 3));
        // Created with the `STRUCTURE` reason, as villagers placed with a camp are.
        Villager camper = EntityType.VILLAGER.create(level, EntitySpawnReason.STRUCTURE);
        helper.assertTrue(camper != null, "a tribesperson can be made");
        camper.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        // The starting type is swamp if the pillager stood in tundra and snow otherwise, and is
        // given before finalisation runs.
        ResourceKey<VillagerType> template = here == TribeLand.TUNDRA
                ? VillagerType.SWAMP : VillagerType.SNOW;
        camper.setVillagerData(camper.getVillagerData().withType(level.registryAccess(), template));
        // Runs the spawn-finalisation hooks for a structure spawn, with no group data. This is
        // where the land type is expected to be applied.
        EventHooks.finalizeMobSpawn(camper, level,
                level.getCurrentDifficultyAt(at), EntitySpawnReason.STRUCTURE, null);
        TribeLand land = TribeLand.ofBiome(level.getBiome(at));
        // Where the position has no tribe land, the villager should keep its starting type.
        ResourceKey<VillagerType> expected = land == null ? template : land.villagerType();
        helper.assertTrue(camper.getVillagerData().type().is(expected),
                "a camp tribesperson takes the type of the land it is placed in ("
                        + camper.getVillagerData().type().getRegisteredName() + ")");
        camper.discard();
        helper.succeed();
    }

    /**
     * Holds only static members; the private constructor prevents instances.
     */
    private TribeGameTests() {}
}
