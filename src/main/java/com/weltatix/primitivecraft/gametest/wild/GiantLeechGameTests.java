/*
 * Game tests that hold the giant leech mob to the endermite's numbers and exercise its spawn
 * rules, body-curve maths, latching, draining, the ways it lets go, its swimming and its item.
 * bootstrap queues every test method by name into the shared TESTS set, and registerTests hands
 * that set to the NeoForge event, so bootstrap has to run before the event fires or no tests are
 * registered. Each test builds its own scene from the pool, stillAt and leech helpers. It then
 * either lets the leech's AI act or calls latchOnto directly, and asserts on the leech's own state
 * such as getHost, isAttached and getLastRelease. Most tests empty the scene with
 * WildsTestKit.clear before they succeed.
 */
package com.weltatix.primitivecraft.gametest.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.herd.IceAgeDog;
import com.weltatix.primitivecraft.entity.wild.GiantLeech;
import com.weltatix.primitivecraft.entity.wild.GiantLeechBody;
import com.weltatix.primitivecraft.entity.wild.GiantLeechShape;
import com.weltatix.primitivecraft.item.wild.GiantLeechItem;
import com.weltatix.primitivecraft.registry.ModHerds;
import com.weltatix.primitivecraft.registry.wild.GiantLeechModule;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the giant leech ({@link GiantLeech}): a water-dwelling leech that latches
 * onto wading mobs with blood and drains them. The endermite is the reference for its
 * numbers and its bite.
 *
 * Behaviour tests read the leech's own state ({@link GiantLeech#getLastRelease()} names
 * why it let go) and many run under {@link WildsTestKit#passWhen}.
 */
public final class GiantLeechGameTests {

    /**
     * One shared test set for the whole class, named "wild_giant_leech"; bootstrap fills it and
     * registerTests registers it, so both act on this single instance.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("wild_giant_leech");
    /**
     * Item tag in the mod's own namespace; only isEndermite reads it, to check that the leech item
     * counts as a medicinal animal.
     */
    private static final TagKey<Item> MEDICINAL_ANIMALS =
            TagKey.create(Registries.ITEM, PrimitiveCraft.id("medicinal_animals"));

    /**
     * Adds each test under its name with two numbers and a method reference; the numbers go to
     * WildsTestKit.Tests unchanged. Adding a test means adding a line here, or it never reaches
     * registerTests.
     */
    public static void bootstrap() {
        TESTS.add("giant_leech_smoke", 20, 0, GiantLeechGameTests::smoke);
        TESTS.add("giant_leech_is_endermite", 20, 0, GiantLeechGameTests::isEndermite);
        TESTS.add("giant_leech_spawns", 20, 0, GiantLeechGameTests::spawns);
        TESTS.add("giant_leech_body_parity", 20, 0, GiantLeechGameTests::bodyParity);
        TESTS.add("giant_leech_latches_onto_a_wader", 200, 24, GiantLeechGameTests::latchesOntoWader);
        TESTS.add("giant_leech_needs_a_wader_with_blood", 120, 24, GiantLeechGameTests::needsWaderWithBlood);
        TESTS.add("giant_leech_drains_like_an_endermite_bite", 160, 24, GiantLeechGameTests::drains);
        TESTS.add("giant_leech_never_takes_the_last_hearts", 100, 24, GiantLeechGameTests::neverKills);
        TESTS.add("giant_leech_three_to_a_host", 40, 24, GiantLeechGameTests::threeToAHost);
        TESTS.add("giant_leech_lets_go_when_hit", 40, 24, GiantLeechGameTests::hitLetsGo);
        TESTS.add("giant_leech_a_dog_bites_it_off_its_owner", 260, 24, GiantLeechGameTests::dogBitesItOff);
        TESTS.add("giant_leech_lets_go_by_a_campfire", 80, 24, GiantLeechGameTests::campfireLetsGo);
        TESTS.add("giant_leech_torch_and_hand", 40, 24, GiantLeechGameTests::torchAndHand);
        TESTS.add("giant_leech_drops_off_sated_or_when_the_host_dies", 60, 24, GiantLeechGameTests::satedOrHostDead);
        TESTS.add("giant_leech_swims_slower_than_a_wader", 120, 24, GiantLeechGameTests::swims);
        TESTS.add("giant_leech_item_lets_it_go_in_water", 20, 24, GiantLeechGameTests::itemReleases);
    }

    /**
     * Passes the set filled by bootstrap to the game-test registration event.
     */
    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    // --- helpers -------------------------------------------------------------------

    /** A stone-rimmed pool of water two blocks deep (y=1 and y=2). */
    private static void pool(GameTestHelper helper, int x0, int z0, int x1, int z1) {
        // Loops run one block beyond each bound to lay the rim, and the bounds are inclusive. For
        // example, pool(helper, 1, 2, 4, 6) gives water at x 1..4 and z 2..6, with stone at x 0
        // and 5 and at z 1 and 7. Only y 1 and 2 are set; the block under the water is left as the
        // structure has it.
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0 - 1; z <= z1 + 1; z++) {
                boolean rim = x < x0 || x > x1 || z < z0 || z > z1;
                for (int y = 1; y <= 2; y++) {
                    helper.setBlock(x, y, z, rim ? Blocks.STONE : Blocks.WATER);
                }
            }
        }
    }

    /** A frozen mob standing where it spawned. */
    private static <T extends Mob> T stillAt(GameTestHelper helper, EntityType<T> type,
                                             double x, double y, double z) {
        // Positions are relative to the test structure. No AI means the mob never walks out of or
        // into the water, so whether it counts as a wader is fixed by where it is placed.
        // Requiring persistence keeps it from despawning mid-test.
        T mob = helper.spawn(type, new Vec3(x, y, z));
        mob.setNoAi(true);
        mob.setPersistenceRequired();
        return mob;
    }

    /**
     * The ai flag is inverted into setNoAi. Tests that attach the leech with latchOnto pass false,
     * yet still expect bites and releases over later ticks, so those behaviours run with the AI
     * off.
     */
    private static GiantLeech leech(GameTestHelper helper, double x, double y, double z, boolean ai) {
        GiantLeech leech = helper.spawn(GiantLeechModule.TYPE.get(), new Vec3(x, y, z));
        leech.setNoAi(!ai);
        leech.setPersistenceRequired();
        return leech;
    }

    /**
     * Builds a biome key in the mod's namespace, for biomes the mod adds rather than vanilla ones.
     */
    private static ResourceKey<Biome> ours(String name) {
        return ResourceKey.create(Registries.BIOME, PrimitiveCraft.id(name));
    }

    // --- smoke ---------------------------------------------------------------------

    private static void smoke(GameTestHelper helper) {
        // Spawns a still leech and checks that its registration pieces fit together: attributes
        // are registered, the type's category equals the GiantLeech.CATEGORY constant, and the
        // spawn egg resolves to this type.
        GiantLeech giantLeech = WildsTestKit.still(helper, GiantLeechModule.TYPE.get(), 4, 4);
        helper.assertTrue(giantLeech.isAlive(), "spawns");
        helper.assertTrue(DefaultAttributes.hasSupplier(GiantLeechModule.TYPE.get()), "has attributes");
        helper.assertValueEqual(GiantLeechModule.TYPE.get().getCategory(), GiantLeech.CATEGORY, "category");
        helper.assertTrue(SpawnEggItem.spawnsEntity(
                new ItemStack(GiantLeechModule.SPAWN_EGG.get()), GiantLeechModule.TYPE.get()),
                "the egg spawns it");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The leech matches the endermite's numbers: attributes, shape, category, loot,
     * experience and the bite's damage type.
     */
    private static void isEndermite(GameTestHelper helper) {
        // Endermite parity runs through WildsTestKit's shared comparers. The loot check is passed
        // an empty map.
        EntityType<GiantLeech> type = GiantLeechModule.TYPE.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.ENDERMITE);
        WildsTestKit.assertSameShape(helper, type, EntityType.ENDERMITE);
        WildsTestKit.assertSameCategory(helper, type, EntityType.ENDERMITE);
        WildsTestKit.assertSameLoot(helper, type, EntityType.ENDERMITE, Map.of());
        GiantLeech leech = WildsTestKit.still(helper, type, 2, 2);
        Endermite mite = WildsTestKit.still(helper, EntityType.ENDERMITE, 6, 6);
        // Both rewards are read with a null killer, so the comparison is between the two mobs'
        // base experience values.
        helper.assertValueEqual(leech.getExperienceReward(helper.getLevel(), null),
                mite.getExperienceReward(helper.getLevel(), null), "experience vs the endermite");

        helper.assertTrue(leech.canBreatheUnderwater(), "it lives in water");

        // The bite: the endermite's mob-attack profile, without knockback.
        Registry<DamageType> damageTypes = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE);
        // getOrThrow fails the test outright if the leech's bite damage type is not in the level's
        // registry.
        Holder<DamageType> bite = damageTypes.getOrThrow(GiantLeech.BITE);
        DamageType mobAttack = damageTypes.getOrThrow(DamageTypes.MOB_ATTACK).value();
        // MOB_ATTACK is the damage type of an ordinary mob melee hit such as the endermite's, so
        // scaling, exhaustion and armour bypass are each compared against it field by field.
        helper.assertValueEqual(bite.value().scaling(), mobAttack.scaling(), "bite scaling vs the endermite's mob attack");
        helper.assertValueEqual(bite.value().exhaustion(), mobAttack.exhaustion(), "bite exhaustion vs the endermite's mob attack");
        helper.assertValueEqual(bite.is(DamageTypeTags.BYPASSES_ARMOR),
                damageTypes.getOrThrow(DamageTypes.MOB_ATTACK).is(DamageTypeTags.BYPASSES_ARMOR),
                "armour stops the bite like the endermite's");
        helper.assertTrue(bite.is(DamageTypeTags.NO_KNOCKBACK), "a drain bite doesn't knock the host back");

        // The leech item eats like a cod.
        WildsTestKit.assertSameFood(helper, GiantLeechModule.LEECH.get(), Items.COD);
        // The tag is checked on a fresh stack, so it tests the item's tag membership and not any
        // stack data.
        helper.assertTrue(new ItemStack(GiantLeechModule.LEECH.get()).is(MEDICINAL_ANIMALS),
                "a leech is medicinal (#primitivecraft:medicinal_animals)");

        // Repellents are an item tag; both torches must be in it.
        helper.assertTrue(new ItemStack(Items.TORCH).is(GiantLeech.REPELLENTS)
                && new ItemStack(Items.SOUL_TORCH).is(GiantLeech.REPELLENTS),
                "torches make a leech let go");
        // Bloodless mobs are an entity tag: none of these may host a leech.
        for (EntityType<?> never : List.of(EntityType.ZOMBIE, EntityType.DROWNED, EntityType.SKELETON,
                EntityType.SPIDER, EntityType.COD, EntityType.IRON_GOLEM, EntityType.SLIME)) {
            // GiantLeech.IGNORES is an entity-type tag, read through each type's built-in registry
            // holder. Every listed undead, arthropod, fish, golem and slime type has to be in it.
            helper.assertTrue(never.builtInRegistryHolder().is(GiantLeech.IGNORES),
                    never + " has no blood for a leech");
        }
        // The reverse check: these blooded types must stay out of the ignore tag, so a tag that
        // wrongly lists everything fails here.
        for (EntityType<?> host : List.of(EntityType.PIG, EntityType.COW, EntityType.WOLF,
                EntityType.VILLAGER, EntityType.HORSE)) {
            helper.assertFalse(host.builtInRegistryHolder().is(GiantLeech.IGNORES),
                    host + " can carry a leech");
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // --- spawning ------------------------------------------------------------------

    private static void spawns(GameTestHelper helper) {
        // Biome checks go through WildsTestKit.spawnsIn under the MONSTER category. Swamps, rivers
        // and the mod's two biomes must list the leech; plains, desert and ocean must not.
        EntityType<GiantLeech> type = GiantLeechModule.TYPE.get();
        // Swamps, rivers and bogs are its home.
        for (ResourceKey<Biome> home : List.of(Biomes.SWAMP, Biomes.MANGROVE_SWAMP, Biomes.RIVER,
                ours("cold_bog"), ours("root_hollows"))) {
            helper.assertTrue(WildsTestKit.spawnsIn(helper, home, MobCategory.MONSTER, type),
                    "giant leeches live in " + home.identifier());
        }
        for (ResourceKey<Biome> dry : List.of(Biomes.PLAINS, Biomes.DESERT, Biomes.OCEAN)) {
            helper.assertFalse(WildsTestKit.spawnsIn(helper, dry, MobCategory.MONSTER, type),
                    "no giant leeches in " + dry.identifier());
        }
        // Placement type must be IN_WATER; checkSpawnRules below tests only the leech's own extra
        // conditions.
        helper.assertTrue(SpawnPlacements.getPlacementType(type) == SpawnPlacementTypes.IN_WATER,
                "it spawns in water");

        // Shallow water over mud at (2, 2..3, 2); one-deep water over stone at (6, 2, 6).
        pool(helper, 2, 2, 2, 2);
        // Builds the two test pools. The first pool's water block at y 1 is then swapped for mud,
        // and its column is raised one block with a stone ring at y 3, giving water at y 2 and 3
        // over mud. The second stays as the pool helper leaves it, water at y 1 and 2.
        pool(helper, 6, 6, 6, 6);
        helper.setBlock(2, 1, 2, Blocks.MUD);
        helper.setBlock(2, 2, 2, Blocks.WATER);
        helper.setBlock(2, 3, 2, Blocks.WATER);
        helper.setBlock(1, 3, 2, Blocks.STONE);
        helper.setBlock(3, 3, 2, Blocks.STONE);
        helper.setBlock(2, 3, 1, Blocks.STONE);
        helper.setBlock(2, 3, 3, Blocks.STONE);
        // No spawns on peaceful; what is under test here is the spawn condition itself.
        boolean canSpawn = helper.getLevel().getDifficulty() != Difficulty.PEACEFUL;
        // The shallow check is made at the top water block (y 3) of the two-deep column over mud.
        helper.assertValueEqual(GiantLeech.checkSpawnRules(type, helper.getLevel(),
                        EntitySpawnReason.NATURAL, helper.absolutePos(new BlockPos(2, 3, 2)),
                        helper.getLevel().getRandom()),
                canSpawn,
                "shallow water over mud");
        helper.assertFalse(GiantLeech.checkSpawnRules(type, helper.getLevel(),
                        EntitySpawnReason.NATURAL, helper.absolutePos(new BlockPos(6, 2, 6)),
                        helper.getLevel().getRandom()),
                "not over bare stone");
        // (4, 1, 4) lies between the two rims, where the helpers place nothing.
        helper.assertFalse(GiantLeech.checkSpawnRules(type, helper.getLevel(),
                        EntitySpawnReason.NATURAL, helper.absolutePos(new BlockPos(4, 1, 4)),
                        helper.getLevel().getRandom()),
                "never on dry land");
        // A spawner is exempt from the mud rule.
        helper.assertValueEqual(GiantLeech.checkSpawnRules(type, helper.getLevel(),
                        EntitySpawnReason.SPAWNER, helper.absolutePos(new BlockPos(6, 2, 6)),
                        helper.getLevel().getRandom()),
                canSpawn,
                "a spawner works in any water (like the endermite's spawner rule)");

        // A stone-walled water column four deep over mud is too deep.
        for (int x = 1; x <= 3; x++) {
            // Every block in a 3×3×4 stone box becomes stone except the centre column (2, y, 6),
            // giving water four deep. Mud is set under it at y 0.
            for (int z = 5; z <= 7; z++) {
                for (int y = 1; y <= 4; y++) {
                    helper.setBlock(x, y, z, x == 2 && z == 6 ? Blocks.WATER : Blocks.STONE);
                }
            }
        }
        helper.setBlock(2, 0, 6, Blocks.MUD);
        // This check is made at the bed of the column (y 1), directly above the mud, not at its
        // surface.
        helper.assertFalse(GiantLeech.checkSpawnRules(type, helper.getLevel(),
                        EntitySpawnReason.NATURAL, helper.absolutePos(new BlockPos(2, 1, 6)),
                        helper.getLevel().getRandom()),
                "not on the bed of water deeper than 3");
        helper.succeed();
    }

    // --- shape ---------------------------------------------------------------------

    /**
     * The Java body curve must match the reference rows from the Python rasteriser: six
     * pose inputs, then 24 expected values per row.
     */
    private static void bodyParity(GameTestHelper helper) {
        // One output buffer is reused for every row; frames overwrites all 24 slots each call.
        // Each REFERENCE row must hold at least 30 floats, the six pose inputs followed by 24
        // expected values, or the inner loop reads past its end.
        float[] out = new float[24];
        for (float[] row : GiantLeechShape.REFERENCE) {
            GiantLeechBody.frames(row[0], row[1], row[2], row[3], row[4], row[5], out);
            for (int i = 0; i < out.length; i++) {
                // Output slot i pairs with row[6 + i]. For example, slot 3 is checked against
                // row[9], within an absolute tolerance of 0.002.
                float want = row[6 + i];
                helper.assertTrue(Math.abs(out[i] - want) < 0.002f,
                        "body curve value " + i + " for pose phase " + row[0]
                        + " swim " + row[2] + " rear " + row[4]
                        + ": java " + out[i] + " vs python " + want);
            }
        }
        helper.succeed();
    }

    // --- latching ------------------------------------------------------------------

    /**
     * A leech with AI finds a still pig wading in the pool, rears up as a tell, then
     * latches low on its legs.
     */
    private static void latchesOntoWader(GameTestHelper helper) {
        // A 7×5 pool with the pig frozen three blocks from the leech. The leech has AI, so it must
        // find and approach the pig on its own.
        pool(helper, 1, 2, 7, 6);
        Pig pig = stillAt(helper, EntityType.PIG, 5.5, 1.0, 4.5);
        GiantLeech leech = leech(helper, 2.5, 1.0, 4.5, true);
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(leech.getHost() == pig, "the leech latched onto the wading pig");
            // Requires a tell to have been recorded (non-negative time) and a gap of 12 or more
            // ticks between the tell and the latch.
            helper.assertTrue(leech.getTellTime() >= 0L
                            && leech.getLatchTime() - leech.getTellTime() >= 12L,
                    "it reared up (the tell) at least 12 ticks before it"
                    + " latched (tell " + leech.getTellTime() + ", latch " + leech.getLatchTime() + ")");
            helper.assertTrue(leech.distanceTo(pig) < 1.2,
                    "it sits on the pig's legs (" + leech.distanceTo(pig) + " blocks from its middle)");
            // "Low" means the leech's feet are below the pig's mid-height, computed from the pig's
            // bounding-box height.
            helper.assertTrue(leech.getY() < pig.getY() + pig.getBbHeight() * 0.5,
                    "low down, on the legs");
            // The bite adds no status effect.
            helper.assertTrue(pig.getActiveEffects().isEmpty(), "no status effect of its own");
        });
    }

    /**
     * A leech only latches onto mobs with blood that stand in water: a pig on dry ground
     * and a zombie are both refused.
     */
    private static void needsWaderWithBlood(GameTestHelper helper) {
        // The rim lies at x 5, so the pig at x 6.5 stands on ground outside the water. The zombie
        // is inside the pool, so it is refused for lacking blood, not for being dry.
        pool(helper, 1, 2, 4, 6);
        Pig dry = stillAt(helper, EntityType.PIG, 6.5, 1.0, 4.5); // outside the pool
        Zombie zombie = stillAt(helper, EntityType.ZOMBIE, 2.0, 1.0, 3.0);
        GiantLeech leech = leech(helper, 4.5, 1.0, 4.5, true);
        helper.startSequence()
                .thenExecuteAfter(100, () -> {
                    helper.assertFalse(leech.isAttached(), "nothing to latch onto");
                    // canLatchOnto is asked directly as well, so each refusal is proven even if
                    // the AI never happened to approach that mob in the 100 ticks.
                    helper.assertFalse(leech.canLatchOnto(dry), "a pig on dry ground is safe");
                    helper.assertFalse(leech.canLatchOnto(zombie), "the undead have no blood for a leech");
                    helper.assertTrue(dry.getHealth() == dry.getMaxHealth(), "the dry pig was never bitten");
                    WildsTestKit.clear(helper);
                })
                .thenSucceed();
    }

    /**
     * Each drain bite does what an endermite's bite does, adds no status effect, and the
     * leech swells as it feeds.
     */
    private static void drains(GameTestHelper helper) {
        // The control pig and the endermite stand outside the pool (rim at x 5). The control takes
        // exactly one endermite hit, from doHurtTarget, and its lost health is the yardstick for
        // one drain bite.
        pool(helper, 1, 2, 4, 6);
        Pig host = stillAt(helper, EntityType.PIG, 2.5, 1.0, 4.5);
        Pig control = stillAt(helper, EntityType.PIG, 6.5, 1.0, 2.5); // bitten once by the endermite
        // The endermite gives the reference bite.
        Endermite mite = stillAt(helper, EntityType.ENDERMITE, 6.5, 1.0, 6.5);
        GiantLeech leech = leech(helper, 3.5, 1.0, 4.5, false);
        // Attached by direct call with AI off, so bite timing starts from this tick rather than
        // from a hunt.
        helper.assertTrue(leech.latchOnto(host), "latched");
        mite.doHurtTarget(helper.getLevel(), control);
        helper.startSequence()
                .thenExecuteAfter(42, () -> {
                    // By tick 42 exactly one drain bite must have landed: the host's health has to
                    // equal the control's to the float.
                    helper.assertValueEqual(host.getHealth(), control.getHealth(),
                            "the first drain bite does the endermite's bite damage");
                    helper.assertTrue(host.getHealth() < host.getMaxHealth(), "it bit");
                    helper.assertTrue(host.getActiveEffects().isEmpty(), "no status effect");
                    helper.assertTrue(leech.isAttached(), "still feeding");
                })
                .thenExecuteAfter(80, () -> {
                    // After 80 more ticks (122 in all), the host must have lost exactly two bites'
                    // worth. For example, if the endermite's hit took 2 health from a 10-health
                    // pig, the host must read 10 - 2 × 2 = 6.
                    helper.assertValueEqual(host.getHealth(),
                            host.getMaxHealth() - 2.0f * (control.getMaxHealth() - control.getHealth()),
                            "a second bite 80 ticks later");
                    helper.assertTrue(leech.getFed() > 0.15f,
                            "it swells as it feeds (" + leech.getFed() + ")");
                    WildsTestKit.clear(helper);
                })
                .thenSucceed();
    }

    /**
     * A host on its last two hearts keeps them: the leech lets go, sated, instead of
     * biting.
     */
    private static void neverKills(GameTestHelper helper) {
        pool(helper, 1, 2, 4, 6);
        Pig host = stillAt(helper, EntityType.PIG, 2.5, 1.0, 4.5);
        // 4.0 health is two hearts. The test then demands that the health stays exactly 4.0, so
        // any bite at all fails it.
        host.setHealth(4.0f);
        GiantLeech leech = leech(helper, 3.5, 1.0, 4.5, false);
        helper.assertTrue(leech.latchOnto(host), "latched");
        helper.startSequence()
                .thenExecuteAfter(42, () -> {
                    helper.assertFalse(leech.isAttached(), "it let go instead of biting a weakened host");
                    // The release reason must be SATED, the same reason as a leech whose time is
                    // up, not a separate "host weak" reason.
                    helper.assertValueEqual(leech.getLastRelease(), GiantLeech.Release.SATED, "let go, sated");
                    helper.assertValueEqual(host.getHealth(), 4.0f, "the host kept its last hearts");
                    helper.assertTrue(host.isAlive(), "alive");
                    WildsTestKit.clear(helper);
                })
                .thenSucceed();
    }

    /**
     * At most three leeches fit on one host; a fourth finds no room. The three sit at
     * least 60 degrees apart round the legs.
     */
    private static void threeToAHost(GameTestHelper helper) {
        // Leeches start on four sides of the cow. All are AI-less, so every attachment comes from
        // the explicit latchOnto calls, and the order decides that the fourth is the one refused.
        pool(helper, 1, 2, 7, 6);
        Cow cow = stillAt(helper, EntityType.COW, 4.5, 1.0, 4.5);
        GiantLeech[] leeches = {
                leech(helper, 2.5, 1.0, 4.5, false),
                leech(helper, 6.5, 1.0, 4.5, false),
                leech(helper, 4.5, 1.0, 2.5, false),
                leech(helper, 4.5, 1.0, 6.2, false)
        };
        for (int i = 0; i < 3; i++) {
            helper.assertTrue(leeches[i].latchOnto(cow), "leech " + (i + 1) + " latches");
        }
        helper.assertFalse(leeches[3].latchOnto(cow), "a fourth finds no room");
        // countOn is checked against the attempts: three successes and a refusal must leave
        // exactly three attached.
        helper.assertValueEqual(GiantLeech.countOn(cow), 3, "three on the cow");
        for (int i = 0; i < 3; i++) {
            for (int j = i + 1; j < 3; j++) {
                // wrapDegrees folds the difference into -180..180 before abs, giving the shorter
                // way round. For example, angles 350 and 10 differ by -340, which wraps to 20, so
                // that pair would fail the 60-degree check.
                float apart = Math.abs(Mth.wrapDegrees(leeches[i].getLatchAngle() - leeches[j].getLatchAngle()));
                helper.assertTrue(apart >= 60.0f, "spread round the legs (" + apart + " degrees apart)");
            }
        }
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    // --- release -------------------------------------------------------------------

    /**
     * A hit knocks the leech off its host and keeps it from hunting again right away.
     */
    private static void hitLetsGo(GameTestHelper helper) {
        pool(helper, 1, 2, 4, 6);
        Pig host = stillAt(helper, EntityType.PIG, 2.5, 1.0, 4.5);
        GiantLeech leech = leech(helper, 3.5, 1.0, 4.5, false);
        helper.assertTrue(leech.latchOnto(host), "latched");
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // A single 1.0 player hit. With the leech at the endermite's 8 health it survives on 7, so
        // the test can still read its release reason and hunting state.
        leech.hurtServer(helper.getLevel(), helper.getLevel().damageSources().playerAttack(player), 1.0f);
        helper.assertFalse(leech.isAttached(), "a hit knocks it off");
        helper.assertValueEqual(leech.getLastRelease(), GiantLeech.Release.HIT, "released by the hit");
        // 8 health, like the endermite: one light hit does not kill it.
        helper.assertTrue(leech.isAlive(), "a light hit doesn't kill it (8 health, the endermite's)");
        // wantsToHunt is read straight after the hit, so the leech has to refuse hunting from the
        // very tick it was knocked off.
        helper.assertFalse(leech.wantsToHunt(), "no instant re-latch: it is shaken off for a moment");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * A tame dog bites a leech off its owner, and never turns on the owner itself.
     */
    private static void dogBitesItOff(GameTestHelper helper) {
        // No pool is built here; the leech is attached by a direct latchOnto call rather than by
        // hunting. The owner is a frozen pig.
        Pig owner = stillAt(helper, EntityType.PIG, 3.5, 1.0, 4.5);
        IceAgeDog dog = helper.spawn(ModHerds.ICE_AGE_DOG.get(), new Vec3(5.5, 1.0, 4.5));
        dog.setPersistenceRequired();
        // The dog is tamed and given the pig as owner, and its AI is left on, so it has to find
        // and attack the leech by itself.
        dog.setTame(true, false);
        dog.setOwner(owner);
        GiantLeech leech = leech(helper, 3.5, 1.0, 3.5, false);
        helper.assertTrue(leech.latchOnto(owner), "latched onto the dog's owner");
        WildsTestKit.passWhen(helper, () -> {
            helper.assertTrue(owner.getHealth() < owner.getMaxHealth(), "the leech drew blood first");
            helper.assertFalse(leech.isAlive() && leech.isAttached(), "the dog bit the leech off its owner");
            // A dead leech also passes, since a killing bite removes it; only a surviving leech
            // must show HIT as its release reason.
            helper.assertTrue(!leech.isAlive() || leech.getLastRelease() == GiantLeech.Release.HIT,
                    "knocked off by the dog's bite");
            // Also checked on every attempt: the owner must be alive and must not be the dog's
            // target.
            helper.assertTrue(owner.isAlive() && dog.getTarget() != owner,
                    "the dog never turned on its owner");
        });
    }

    /**
     * A campfire next to the latched host makes the leech let go.
     */
    private static void campfireLetsGo(GameTestHelper helper) {
        pool(helper, 1, 2, 4, 6);
        Pig host = stillAt(helper, EntityType.PIG, 4.5, 1.0, 4.5);
        GiantLeech leech = leech(helper, 3.5, 1.0, 4.5, false);
        helper.assertTrue(leech.latchOnto(host), "latched");
        // (5, 2, 4) is the rim block at x 5 beside the host at x 4.5, so the campfire replaces
        // stone right at the host's side. The leech's release must be HEAT.
        helper.setBlock(5, 2, 4, Blocks.CAMPFIRE);
        WildsTestKit.passWhen(helper, () -> {
            helper.assertFalse(leech.isAttached(), "the campfire's heat made it let go");
            helper.assertValueEqual(leech.getLastRelease(), GiantLeech.Release.HEAT, "released by heat");
        });
    }

    /**
     * Torch and hand: held to a torch, the leech lets go and the torch is kept; picked
     * off by an empty hand, it comes away as a live leech item.
     */
    private static void torchAndHand(GameTestHelper helper) {
        pool(helper, 1, 2, 7, 6);
        // Two pigs, each with its own leech, so the torch path and the bare-hand path run on
        // separate hosts in the same tick.
        Pig a = stillAt(helper, EntityType.PIG, 2.5, 1.0, 4.5);
        Pig b = stillAt(helper, EntityType.PIG, 6.0, 1.0, 4.5);
        GiantLeech burnt = leech(helper, 3.5, 1.0, 3.0, false);
        GiantLeech picked = leech(helper, 5.0, 1.0, 3.0, false);
        helper.assertTrue(burnt.latchOnto(a) && picked.latchOnto(b), "both latched");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.TORCH));
        // A torch in the main hand is used on the leech. The interaction must consume the action,
        // detach the leech with reason HEAT, and leave the stack at one torch.
        helper.assertTrue(burnt.interact(player, InteractionHand.MAIN_HAND, burnt.position()).consumesAction(),
                "the torch is used on it");
        helper.assertFalse(burnt.isAttached(), "held to a torch, it lets go");
        helper.assertValueEqual(burnt.getLastRelease(), GiantLeech.Release.HEAT, "released by heat");
        helper.assertValueEqual(player.getMainHandItem().getCount(), 1, "the torch is not used up");

        // Same player with an empty main hand. Now the leech must be removed from the world and
        // appear as one leech item in the inventory.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        helper.assertTrue(picked.interact(player, InteractionHand.MAIN_HAND, picked.position()).consumesAction(),
                "picked off by hand");
        helper.assertTrue(picked.isRemoved(), "the leech came away");
        helper.assertValueEqual(player.getInventory().countItem(GiantLeechModule.LEECH.get()), 1,
                "a live leech in the inventory");
        // Both interactions happen in the same tick as the latch, before any bite could land, so
        // pig b must still be at full health.
        helper.assertTrue(b.getHealth() == b.getMaxHealth(), "picked off before it bit");

        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The two non-combat releases: a leech whose time is up lets go by itself
     * ({@link GiantLeech.Release#SATED}), and one whose host dies lets go too
     * ({@link GiantLeech.Release#HOST_GONE}).
     */
    private static void satedOrHostDead(GameTestHelper helper) {
        pool(helper, 1, 2, 7, 6);
        Pig a = stillAt(helper, EntityType.PIG, 2.5, 1.0, 4.5);
        Pig b = stillAt(helper, EntityType.PIG, 6.0, 1.0, 4.5);
        GiantLeech full = leech(helper, 3.5, 1.0, 3.0, false);
        GiantLeech orphan = leech(helper, 5.0, 1.0, 3.0, false);
        helper.assertTrue(full.latchOnto(a) && orphan.latchOnto(b), "both latched");

        // Latch ticks are set to 597 and the test allows six ticks, so it expects the leech's time
        // limit to be crossed within that window.
        full.setLatchTicks(597);
        // Host b is killed on the same tick, so both releases are read at the same moment.
        b.kill(helper.getLevel());
        helper.startSequence()
                .thenExecuteAfter(6, () -> {
                    helper.assertFalse(full.isAttached(), "it dropped off when its time was up");
                    helper.assertValueEqual(full.getLastRelease(), GiantLeech.Release.SATED, "sated");
                    // A leech released because its time ran out must read as fully fed, above
                    // 0.99, not just partly swollen.
                    helper.assertTrue(full.getFed() > 0.99f, "swollen full");
                    // With its AI on, a full leech still does not want to hunt.
                    full.setNoAi(false);
                    helper.assertFalse(full.wantsToHunt(), "a full leech doesn't hunt");
                    helper.assertFalse(orphan.isAttached(), "its host died: it let go");
                    helper.assertValueEqual(orphan.getLastRelease(), GiantLeech.Release.HOST_GONE, "released, host gone");
                    WildsTestKit.clear(helper);
                })
                .thenSucceed();
    }

    // --- movement ------------------------------------------------------------------

    /**
     * Steered by its move control alone, the leech swims, but covers less than a wading
     * player's 5.9 blocks in three seconds.
     */
    private static void swims(GameTestHelper helper) {
        // A three-block-wide channel, x 1..7 and z 3..5. The leech starts in the middle lane at
        // the west end, slightly above the water's bottom layer.
        pool(helper, 1, 3, 7, 5);
        GiantLeech leech = leech(helper, 1.5, 1.3, 4.5, true);
        leech.setNoHunt(true); // only the move control steers it
        // Every goal and target goal is removed and hunting is turned off, so nothing but the move
        // control below can steer it.
        leech.goalSelector.removeAllGoals(g -> true);
        leech.targetSelector.removeAllGoals(g -> true);
        double start = leech.getX();
        // The wanted position is reset each tick to four blocks ahead of the leech, so it never
        // arrives and keeps swimming east at speed factor 1.0.
        helper.onEachTick(() -> leech.getMoveControl()
                .setWantedPosition(leech.getX() + 4.0, leech.getY(), leech.getZ(), 1.0));
        helper.startSequence()
                .thenExecuteAfter(60, () -> {
                    // 60 ticks is three seconds at 20 ticks per second. Distance is measured along
                    // x only, from the start x recorded before the first tick.
                    double went = leech.getX() - start; // three seconds of swimming
                    helper.assertTrue(leech.isInWater(), "it is in the water");
                    helper.assertTrue(went > 2.5, "it swims (went " + went + " blocks in 3 s)");
                    helper.assertTrue(went < 5.8,
                            "slower than a wading player's 5.9 blocks in 3 s (went " + went + ")");
                    WildsTestKit.clear(helper);
                })
                .thenSucceed();
    }

    // --- the item ------------------------------------------------------------------

    /** Using a leech in water puts a live leech into the world; nothing happens on land. */
    private static void itemReleases(GameTestHelper helper) {
        // Water at x 2..4 and z 2..4, so (3, 1, 3) is its centre and (6, 1, 6) is dry, outside the
        // rim at 5.
        pool(helper, 2, 2, 4, 4);
        // Two items, so a successful release can be seen as the count falling from 2 to 1 rather
        // than the stack emptying.
        ItemStack stack = new ItemStack(GiantLeechModule.LEECH.get(), 2);
        GiantLeech freed = GiantLeechItem.release(helper.getLevel(),
                helper.absolutePos(new BlockPos(3, 1, 3)), stack, null);
        helper.assertTrue(freed != null && freed.isAlive(), "a leech swims off");
        helper.assertValueEqual(stack.getCount(), 1, "one used up");
        // On dry ground release must return null and leave the stack at one; the count is checked
        // again right after.
        helper.assertTrue(GiantLeechItem.release(helper.getLevel(),
                        helper.absolutePos(new BlockPos(6, 1, 6)), stack, null) == null,
                "not onto dry ground");
        helper.assertValueEqual(stack.getCount(), 1, "nothing used on dry ground");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * Private constructor: the class holds only static tests and helpers and is never
     * instantiated.
     */
    private GiantLeechGameTests() {
    }
}
