package com.weltatix.primitivecraft.gametest.jungle;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.cave.GiantWhipSpider;
import com.weltatix.primitivecraft.entity.coal.crawlers.ModCoalCrawlers;
import com.weltatix.primitivecraft.entity.fauna.GiantCentipede;
import com.weltatix.primitivecraft.entity.jungle.Eryops;
import com.weltatix.primitivecraft.entity.jungle.JungleConfig;
import com.weltatix.primitivecraft.entity.jungle.JungleDirector;
import com.weltatix.primitivecraft.entity.jungle.Meganeura;
import com.weltatix.primitivecraft.entity.jungle.ModJungleFauna;
import com.weltatix.primitivecraft.entity.jungle.Pulmonoscorpius;
import com.weltatix.primitivecraft.entity.refuge.RefugesWarmth;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModCaveFauna;
import com.weltatix.primitivecraft.registry.ModFauna;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.FillBiomeCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the jungle fauna: the three relicts against their vanilla counterparts, the
 * jungle director, the Root Hollows spawn list and the rivalries between the giants.
 */
public final class JungleFaunaGameTests {

    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("jungle_fauna");

    public static void bootstrap() {
        // the relicts
        TESTS.add("meganeura_is_the_phantom_rung", 40, 0, JungleFaunaGameTests::meganeuraRung);
        TESTS.add("meganeura_hovers_then_swoops", 300, 24, JungleFaunaGameTests::meganeuraSwoop);
        TESTS.add("pulmonoscorpius_is_the_hoglin_rung", 40, 0, JungleFaunaGameTests::scorpionRung);
        TESTS.add("pulmonoscorpius_ambush_tell_and_strike", 300, 24, JungleFaunaGameTests::scorpionAmbush);
        TESTS.add("pulmonoscorpius_buried_picks_its_own_prey", 100, 24, JungleFaunaGameTests::scorpionSensesPrey);
        TESTS.add("eryops_is_the_ravager_rung", 40, 0, JungleFaunaGameTests::eryopsRung);
        TESTS.add("eryops_croaks_then_lunges_from_the_pool", 300, 24, JungleFaunaGameTests::eryopsLunge);
        // the director
        TESTS.add("jungle_director_only_in_the_root_hollows", 60, 24, JungleFaunaGameTests::directorOnlyInHollows);
        TESTS.add("jungle_director_respects_its_cap", 60, 24, JungleFaunaGameTests::directorCap);
        TESTS.add("jungle_director_culls_its_creatures_loaded_from_disk", 20, 24, JungleFaunaGameTests::directorCullsLoaded);
        // the Root Hollows spawn list
        TESTS.add("jungle_spawn_list_has_no_creeper", 40, 0, JungleFaunaGameTests::spawnList);
        // the rivals
        TESTS.add("jungle_rivals_fight_in_the_hollows", 300, 24, JungleFaunaGameTests::rivals);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    // ------------------------------------------------------------------ shared plumbing

    /** Reads the protected Mob.xpReward by reflection. */
    private static int xp(GameTestHelper helper, Mob mob) {
        try {
            // getDeclaredField looks the field up by this name, so if Mob's field is renamed the
            // lookup throws and the test fails with an assertion instead of a crash.
            Field f = Mob.class.getDeclaredField("xpReward");
            f.setAccessible(true);
            return f.getInt(mob);
        } catch (ReflectiveOperationException e) {
            throw helper.assertionException("cannot read Mob.xpReward: " + e);
        }
    }

    /** Whether a recipe of this mod is loaded, by path. */
    private static boolean recipe(GameTestHelper helper, String path) {
        return helper.getLevel().getServer().getRecipeManager()
            .byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id(path))).isPresent();
    }

    private static <T extends Mob> T spawn(GameTestHelper helper, EntityType<T> type, double x, double y, double z) {
        T mob = helper.spawn(type, new Vec3(x, y, z));
        // Persistence stops the mob from despawning during a test that can last up to 300 ticks.
        mob.setPersistenceRequired();
        return mob;
    }

    /** A pig without AI and with the given health, used as prey. */
    private static Pig pig(GameTestHelper helper, double x, double y, double z, double health) {
        Pig p = helper.spawn(EntityType.PIG, new Vec3(x, y, z));
        p.setNoAi(true);
        p.setPersistenceRequired();
        p.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        p.setHealth((float) health);
        return p;
    }

    private static Holder<Biome> biome(GameTestHelper helper, String id) {
        return helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME)
            .getOrThrow(ResourceKey.create(Registries.BIOME, Identifier.parse(id)));
    }

    /**
     * Paints the arena and its surroundings with a biome; returns the biome that was at the
     * arena's centre before.
     */
    private static Holder<Biome> paint(GameTestHelper helper, Holder<Biome> biome) {
        // The biome is sampled at the arena centre before painting, so unpaint restores that
        // single biome over the whole box, even if the box held more than one before.
        Holder<Biome> before = helper.getLevel().getBiome(helper.absolutePos(new BlockPos(4, 1, 4)));
        // The box runs past the 9-by-9 arena on every side, so biome checks near the edges also
        // see the painted biome.
        BlockPos a = helper.absolutePos(new BlockPos(-6, -1, -6));
        BlockPos b = helper.absolutePos(new BlockPos(14, 8, 14));
        FillBiomeCommand.fill(helper.getLevel(), a, b, biome);
        return before;
    }

    private static void unpaint(GameTestHelper helper, Holder<Biome> before) {
        FillBiomeCommand.fill(helper.getLevel(),
            helper.absolutePos(new BlockPos(-6, -1, -6)), helper.absolutePos(new BlockPos(14, 8, 14)), before);
    }

    // ------------------------------------------------------------------ the relicts

    /**
     * The meganeura matches the phantom: attributes, category, loot, experience and bite, with its
     * own hitbox and the arthropod tag.
     */
    private static void meganeuraRung(GameTestHelper helper) {
        EntityType<Meganeura> type = ModJungleFauna.MEGANEURA.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.PHANTOM);
        // its own 1.4 x 0.6 box instead of the phantom's 0.9 x 0.5
        helper.assertTrue(type.getWidth() == 1.4f && type.getHeight() == 0.6f && EntityType.PHANTOM.getWidth() == 0.9f && EntityType.PHANTOM.getHeight() == 0.5f,
            "documented swap: the relict's 1.4 x 0.6 box for the phantom's 0.9 x 0.5");
        WildsTestKit.assertSameCategory(helper, type, EntityType.PHANTOM);
        WildsTestKit.assertSameLoot(helper, type, EntityType.PHANTOM, Map.of(
            ModJungleFauna.MEGANEURA_WING.get(), Items.PHANTOM_MEMBRANE));
        helper.assertTrue(recipe(helper, "phantom_membrane_from_meganeura_wing"), "a wing cuts into a phantom membrane");
        // equal experience
        Meganeura m = WildsTestKit.still(helper, type, 2, 2);
        Mob p = WildsTestKit.still(helper, EntityType.PHANTOM, 6, 6);
        helper.assertValueEqual(xp(helper, m), xp(helper, p), "experience vs the phantom");
        // the phantom's bite at size 0
        helper.assertValueEqual(m.getAttributeValue(Attributes.ATTACK_DAMAGE), 6.0, "the phantom's bite at size 0");
        // This compares a constant with itself and always passes, so it checks nothing about the
        // mob; the assertion above carries the actual check.
        helper.assertValueEqual(6.0, 6.0, "6 + size 0");
        // tagged arthropod rather than undead
        helper.assertTrue(m.is(EntityTypeTags.ARTHROPOD), "documented swap: an arthropod, not undead");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The meganeura hovers over its prey for a while before the swoop bites. */
    private static void meganeuraSwoop(GameTestHelper helper) {
        // The prey gets 100 health so that a single hit never kills it, and the damage dealt can
        // be read off as 100 minus the health left.
        Pig p = pig(helper, 4.5, 1.0, 4.5, 100.0);
        // The meganeura starts four blocks up and four blocks away from the pig, so it has to
        // close in before it can swoop.
        Meganeura m = spawn(helper, ModJungleFauna.MEGANEURA.get(), 4.5, 5.0, 0.5);
        // keep it aimed at the pig
        long[] seen = {-1, -1};
        helper.onEachTick(() -> {
            long now = helper.getLevel().getGameTime();
            // Retargeting starts after three ticks and repeats whenever the target drifts, so the
            // mob's own AI cannot keep it off the pig.
            if (m.tickCount > 3 && m.getTarget() != p) {
                m.setTarget(p);
            }
            // Each slot stays at -1 until its event first happens and is then frozen, so only the
            // first tell and first hit are timed.
            if (seen[0] < 0 && m.getState() == 1) seen[0] = now;
            if (seen[1] < 0 && p.getHealth() < 100f) seen[1] = now;
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[1] >= 0, "the swoop bites the pig");
            // The gap is taken from the first tick in state 1 to the first tick the pig loses
            // health, so a state 1 that starts after an earlier bite would give a negative gap and
            // fail.
            helper.assertTrue(seen[0] >= 0 && seen[1] - seen[0] >= 15,
                "after the tell: it hovers over its prey, buzzing, at least 15 ticks ("
                    + (seen[1] - seen[0]) + ")");
            // The limit 5.9 instead of 6 leaves room for float rounding on a 6-point bite.
            helper.assertTrue(100f - p.getHealth() >= 5.9f, "the phantom's 6");
            WildsTestKit.clear(helper);
        });
    }

    /** The pulmonoscorpius matches the hoglin; its tail and chitin stand in for porkchop and leather. */
    private static void scorpionRung(GameTestHelper helper) {
        EntityType<Pulmonoscorpius> type = ModJungleFauna.PULMONOSCORPIUS.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.HOGLIN);
        WildsTestKit.assertSameCategory(helper, type, EntityType.HOGLIN);
        WildsTestKit.assertSameLoot(helper, type, EntityType.HOGLIN, Map.of(
            ModJungleFauna.RAW_PULMONOSCORPIUS_TAIL.get(), Items.PORKCHOP,
            ModJungleFauna.PULMONOSCORPIUS_CHITIN.get(), Items.LEATHER));
        // the tail eats like a porkchop and roasts in furnace, smoker and campfire
        WildsTestKit.assertSameFood(helper, ModJungleFauna.RAW_PULMONOSCORPIUS_TAIL.get(), Items.PORKCHOP);
        WildsTestKit.assertSameFood(helper, ModJungleFauna.ROASTED_PULMONOSCORPIUS_TAIL.get(), Items.COOKED_PORKCHOP);
        for (String r : new String[]{ "roasted_pulmonoscorpius_tail", "roasted_pulmonoscorpius_tail_from_smoking",
            "roasted_pulmonoscorpius_tail_from_campfire_cooking", "leather_from_pulmonoscorpius_chitin" }) {
            helper.assertTrue(recipe(helper, r), "recipe " + r);
        }
        // its own 2.2 x 1.3 box, not the hoglin's
        helper.assertTrue(type.getWidth() == 2.2f && type.getHeight() == 1.3f,
            "documented swap: the relict's 2.2 x 1.3 box (the hoglin's 1.4 x 1.4)");
        Pulmonoscorpius s = WildsTestKit.still(helper, type, 2, 2);
        Mob h = WildsTestKit.still(helper, EntityType.HOGLIN, 6, 6);
        helper.assertValueEqual(xp(helper, s), xp(helper, h), "experience vs the hoglin");
        helper.assertTrue(s.is(EntityTypeTags.ARTHROPOD), "an arthropod");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The pulmonoscorpius bursts out of the litter near prey, shows its tell, then strikes. */
    private static void scorpionAmbush(GameTestHelper helper) {
        Pulmonoscorpius s = spawn(helper, ModJungleFauna.PULMONOSCORPIUS.get(), 4.5, 1.0, 1.5);
        // force its starting state
        s.forceState(1);
        Pig p = pig(helper, 4.5, 1.0, 5.5, 100.0);
        long[] seen = {-1, -1};
        float[] hurt = {0f};
        double[] thrown = {0.0};
        helper.onEachTick(() -> {
            long now = helper.getLevel().getGameTime();
            // Unlike the meganeura test, the target is set only when the scorpion has none, so its
            // own choice of target is kept once made.
            if (s.tickCount > 3 && s.getTarget() == null) {
                s.setTarget(p);
            }
            if (seen[0] < 0 && s.getState() == 2) seen[0] = now;
            if (seen[1] < 0 && p.getHealth() < 100f) {
                seen[1] = now;
                hurt[0] = 100f - p.getHealth();
                // The pig has no AI, so any horizontal speed at the moment of the hit can only
                // come from the strike's knockback.
                thrown[0] = p.getDeltaMovement().horizontalDistance();
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(s.emergeTime() >= 0, "prey within 6 blocks: it bursts out of the litter");
            helper.assertTrue(seen[1] >= 0, "it strikes");
            helper.assertTrue(seen[0] >= 0 && seen[1] - seen[0] >= 15,
                "after the tell: raised, pincers wide, sting cocked");
            // Hoglin damage varies with difficulty and the hit roll, so a range is asserted
            // instead of an exact value.
            helper.assertTrue(hurt[0] >= 3f && hurt[0] <= 8f,
                "the hoglin's hit: 3 to 8 (" + hurt[0] + ")");
            helper.assertTrue(thrown[0] > 0.05, "and the toss");
            WildsTestKit.clear(helper);
        });
    }

    /** Buried, it picks its prey itself and bursts out when that prey is within ambush range. */
    private static void scorpionSensesPrey(GameTestHelper helper) {
        Pulmonoscorpius s = spawn(helper, ModJungleFauna.PULMONOSCORPIUS.get(), 4.5, 1.0, 1.5);
        s.forceState(1);
        // tagged prey 4 blocks off, with no target handed to the scorpion
        Mob prey = spawn(helper, ModCoalCrawlers.ROACHOID.get(), 4.5, 1.0, 5.5);
        prey.setNoAi(true);
        helper.succeedWhen(() -> {
            helper.assertTrue(s.emergeTime() >= 0, "prey within 6 blocks: it bursts out of the litter");
            WildsTestKit.clear(helper);
        });
    }

    /** The eryops matches the ravager; its hide stands in for the saddle. */
    private static void eryopsRung(GameTestHelper helper) {
        EntityType<Eryops> type = ModJungleFauna.ERYOPS.get();
        WildsTestKit.assertSameAttributes(helper, type, EntityType.RAVAGER);
        WildsTestKit.assertSameCategory(helper, type, EntityType.RAVAGER);
        WildsTestKit.assertSameLoot(helper, type, EntityType.RAVAGER,
            Map.of(ModJungleFauna.ERYOPS_HIDE.get(), Items.SADDLE));
        helper.assertTrue(recipe(helper, "saddle_from_eryops_hide"), "the hide cuts into a saddle");
        // its own 2.6 x 1.6 box, wider than the ravager's
        helper.assertTrue(type.getWidth() == 2.6f && type.getHeight() == 1.6f && type.getWidth() > EntityType.RAVAGER.getWidth(),
            "documented swap: the relict's 2.6 x 1.6 box, wider than the ravager's 1.95");
        Eryops e = WildsTestKit.still(helper, type, 2, 2);
        Mob r = WildsTestKit.still(helper, EntityType.RAVAGER, 6, 6);
        helper.assertValueEqual(xp(helper, e), xp(helper, r), "experience vs the ravager");
        // an amphibian: it breathes under water
        helper.assertTrue(e.is(EntityTypeTags.CAN_BREATHE_UNDER_WATER), "it never drowns in its pool");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /** The eryops croaks in its pool, then lunges out at its prey. */
    private static void eryopsLunge(GameTestHelper helper) {
        // a stone-rimmed pool of water for z 0..4, a stone bank from z 5
        for (int x = -1; x <= 9; x++) {
            for (int z = -1; z <= 10; z++) {
                // The rim is the outer ring at x -1 and 9 and z -1. Everything from z 5 onward is
                // bank, so water fills x 0..8 by z 0..4 at y 1..2.
                boolean rim = x < 0 || x > 8 || z < 0;
                boolean bank = z > 4;
                helper.setBlock(x, 0, z, Blocks.STONE);
                for (int y = 1; y <= 2; y++) {
                    helper.setBlock(x, y, z, rim || bank ? Blocks.STONE : Blocks.WATER);
                }
            }
        }
        Eryops e = spawn(helper, ModJungleFauna.ERYOPS.get(), 4.5, 1.0, 1.5);
        e.forceState(1);
        // The pig stands at y 3 on top of the two-high stone bank, so the eryops has to leave the
        // water to reach it.
        Pig p = pig(helper, 4.5, 3.0, 6.5, 100.0);
        long[] seen = {-1, -1};
        float[] hurt = {0f};
        helper.onEachTick(() -> {
            long now = helper.getLevel().getGameTime();
            if (e.tickCount > 3 && e.getTarget() == null) {
                e.setTarget(p);
            }
            if (seen[0] < 0 && e.getState() == 2) seen[0] = now;
            if (seen[1] < 0 && p.getHealth() < 100f) {
                seen[1] = now;
                hurt[0] = 100f - p.getHealth();
            }
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[1] >= 0, "it lunges out of the pool and bites");
            // The tell has to last longer here than for the other relicts: 20 ticks instead of 15.
            helper.assertTrue(seen[0] >= 0 && seen[1] - seen[0] >= 20,
                "after the tell: the throat pumps, it croaks");
            // 11.9 instead of 12 leaves room for float rounding on the ravager's 12-point bite.
            helper.assertTrue(hurt[0] >= 11.9f, "the ravager's 12 (" + hurt[0] + ")");
            WildsTestKit.clear(helper);
        });
    }

    // ------------------------------------------------------------------ the director

    /** A mock survival player standing at the arena's centre. */
    private static Player player(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        Vec3 at = helper.absoluteVec(new Vec3(4.5, 1.0, 4.5));
        player.snapTo(at.x, at.y, at.z, 0, 0);
        return player;
    }

    /** The director sends packs only inside the Root Hollows biome. */
    private static void directorOnlyInHollows(GameTestHelper helper) {
        Player player = player(helper);
        ServerLevel level = helper.getLevel();
        BlockPos feet = helper.absolutePos(new BlockPos(4, 1, 4));

        // the unpainted test ground is not the hollow, and the director admits exactly that
        helper.assertFalse(JungleDirector.inHollows(level, feet), "the test ground is no Root Hollows");
        // The trailing arguments are passed the same way in every pulse call in these tests, so
        // the biome is the only thing that differs between the unpainted and painted runs.
        helper.assertValueEqual(JungleDirector.pulse(level, player, level.getRandom(), false, 2, 4), 0,
            "no pack outside the Root Hollows");
        // nor is it the warm layer
        helper.assertFalse(JungleDirector.warmLayer(level, feet), "nor is it the warm layer");

        // paint returns the biome that was there before, and unpaint in the finally block restores
        // it, so a failed assertion does not leave the Root Hollows painted over the area where
        // tests run.
        Holder<Biome> before = paint(helper, biome(helper, "primitivecraft:root_hollows"));
        try {
            helper.assertTrue(JungleDirector.inHollows(level, feet), "painted: the Root Hollows");
            helper.assertTrue(JungleDirector.warmLayer(level, feet)
                    && RefugesWarmth.isWarm(level, feet),
                "layer 1 counts as warm for the refuge giants");
            // a single pulse may send nothing, so try up to ten times
            int n = 0;
            for (int i = 0; i < 10 && n == 0; i++) {
                n = JungleDirector.pulse(level, player, level.getRandom(), false, 2, 4);
            }
            helper.assertTrue(n > 0, "in the Root Hollows a pack arrives");
            // The count near the player can exceed n if earlier packs are still around, so the
            // check is at least n.
            helper.assertTrue(JungleDirector.near(player.position()) >= n, "and the director counts it");
        } finally {
            unpaint(helper, before);
        }
        helper.assertFalse(JungleDirector.inHollows(level, feet), "painted back");
        WildsTestKit.clear(helper);
        // cull runs after clear so that any record the director keeps of the mobs it sent does not
        // carry into the cap test.
        JungleDirector.cull(level);
        helper.succeed();
    }

    /** The director's cap, read back as its own effect: pulses stop sending once it is full. */
    private static void directorCap(GameTestHelper helper) {
        Player player = player(helper);
        ServerLevel level = helper.getLevel();
        Holder<Biome> before = paint(helper, biome(helper, "primitivecraft:root_hollows"));
        // The cap is set low to 4 so it fills within 40 pulses; the finally block resets it to
        // null, so other tests see the normal cap even if this one fails.
        JungleConfig.capOverride = 4;
        try {
            int sent = 0;
            int refused = 0;
            for (int i = 0; i < 40; i++) {
                int n = JungleDirector.pulse(level, player, level.getRandom(), false, 2, 4);
                sent += n;
                // A pulse counts as refused only when it sent nothing while the count was already
                // at the cap, so a random empty pulse below the cap does not count.
                if (n == 0 && JungleDirector.near(player.position()) >= 4) {
                    refused++;
                }
                // The cap is checked after every pulse, not just at the end, so a single pulse
                // that overshoots is caught at once.
                helper.assertTrue(JungleDirector.near(player.position()) <= 4,
                    "never past its cap (" + JungleDirector.near(player.position()) + ")");
            }
            helper.assertTrue(sent >= 4, "it fills up to its cap (" + sent + ")");
            helper.assertTrue(refused > 0, "and then sends no more");
        } finally {
            JungleConfig.capOverride = null;
            unpaint(helper, before);
        }
        WildsTestKit.clear(helper);
        JungleDirector.cull(level);
        helper.succeed();
    }

    /** A pack creature loaded back from disk, far from every player, is culled like the rest. */
    private static void directorCullsLoaded(GameTestHelper helper) {
        // The test area lies far from the player; the director's books know nothing of this one.
        Pulmonoscorpius loaded = spawn(helper, ModJungleFauna.PULMONOSCORPIUS.get(), 4.5, 1.0, 4.5);
        loaded.addTag(JungleDirector.TAG);
        JungleDirector.cull(helper.getLevel());
        helper.assertTrue(loaded.isRemoved(), "culled far from every player");
        helper.succeed();
    }

    // ------------------------------------------------------------------ the spawn list

    /**
     * The hollow's monster spawn list, read back from the biome itself: no creeper, zombies,
     * skeletons and zombie villagers at most 15% of the weight, and all three relicts in it.
     */
    private static void spawnList(GameTestHelper helper) {
        Biome hollows = biome(helper, "primitivecraft:root_hollows").value();
        WeightedList<MobSpawnSettings.SpawnerData> monsters = hollows.getMobSettings().getMobs(MobCategory.MONSTER);
        int total = 0;
        int zombiesAndSkeletons = 0;
        boolean creeper = false;
        Set<EntityType<?>> types = new HashSet<>();
        for (Weighted<MobSpawnSettings.SpawnerData> w : monsters.unwrap()) {
            EntityType<?> type = w.value().type();
            types.add(type);
            total += w.weight();
            // Only the exact CREEPER type is flagged; other creeper-like mobs would not be
            // counted.
            creeper |= type == EntityType.CREEPER;
            if (type == EntityType.ZOMBIE || type == EntityType.SKELETON || type == EntityType.ZOMBIE_VILLAGER) {
                zombiesAndSkeletons += w.weight();
            }
        }
        helper.assertFalse(creeper, "no creeper in layer 1");
        // Both sides are scaled to whole numbers to avoid integer division. For example, 15 out of
        // 100 passes and 16 out of 100 fails. total > 0 rejects an empty list, which would
        // otherwise pass.
        helper.assertTrue(total > 0 && zombiesAndSkeletons * 100 <= total * 15,
            "vanilla zombies and skeletons at most 15% of the monster weight ("
                + zombiesAndSkeletons + " of " + total + ")");
        for (EntityType<?> giant : new EntityType[]{ ModJungleFauna.MEGANEURA.get(),
            ModJungleFauna.PULMONOSCORPIUS.get(), ModJungleFauna.ERYOPS.get() }) {
            helper.assertTrue(types.contains(giant),
                BuiltInRegistries.ENTITY_TYPE.getKey(giant) + " spawns in the Root Hollows");
        }
        helper.succeed();
    }

    // ------------------------------------------------------------------ the rivals
    //
    // In the Root Hollows each giant is observed targeting another; the test never sets a target
    // itself, so it reads the working AI.

    private static void rivals(GameTestHelper helper) {
        // Unlike the director tests, the biome is restored only inside succeedWhen, so it is not
        // restored if this test times out.
        Holder<Biome> before = paint(helper, biome(helper, "primitivecraft:root_hollows"));
        GiantCentipede centipede = spawn(helper, ModFauna.GIANT_CENTIPEDE.get(), 1.5, 1.0, 4.5);
        GiantWhipSpider whip = spawn(helper, ModCaveFauna.GIANT_WHIP_SPIDER.get(), 7.5, 1.0, 4.5);
        Pulmonoscorpius scorpion = spawn(helper, ModJungleFauna.PULMONOSCORPIUS.get(), 4.5, 1.0, 1.5);
        boolean[] seen = {false, false};
        helper.onEachTick(() -> {
            // The flags only ever turn from false to true, so seeing a single targeting tick at
            // any point counts even if the target changes later.
            seen[0] |= centipede.getTarget() == whip || whip.getTarget() == centipede;
            seen[1] |= scorpion.getTarget() == centipede || scorpion.getTarget() == whip;
        });
        helper.succeedWhen(() -> {
            helper.assertTrue(seen[0], "in the Root Hollows the giant centipede and the whip spider go for each other");
            helper.assertTrue(seen[1], "and the scorpion hunts them");
            unpaint(helper, before);
            WildsTestKit.clear(helper);
        });
    }

    /**
     * Private constructor: the class is only a holder of static test registrations and is never
     * instantiated.
     */
    private JungleFaunaGameTests() {
    }
}
