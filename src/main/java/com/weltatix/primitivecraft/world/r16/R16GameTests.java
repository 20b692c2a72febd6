/*
 * Defines nine game tests for R16 content and for sea creatures, the water director and cave
 * hunters. bootstrap adds each test to a WildsTestKit collection under the "r16" prefix, and
 * registerTests hands that collection to the game's registration event. Most tests build a small
 * scene first, using pool for water and setBlock for ice, stone or liana blocks. They then spawn
 * creatures, call a behaviour directly, assert on the outcome and clear the area. The liana test
 * sets the shared R16Config.forceAll switch and resets it only in its passing branch.
 */
package com.weltatix.primitivecraft.world.r16;

import com.weltatix.primitivecraft.entity.r15.water.Pinniped;
import com.weltatix.primitivecraft.entity.r15.water.SeaBeast;
import com.weltatix.primitivecraft.entity.r15.water.WaterLifeDirector;
import com.weltatix.primitivecraft.entity.r16.Homotherium;
import com.weltatix.primitivecraft.entity.r16.Wonambi;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.world.r10.hollows.HangingPlantBlock;
import com.weltatix.primitivecraft.world.r15.caves.ModR15Caves;
import com.weltatix.primitivecraft.world.r15.water.ModR15Water;
import com.weltatix.primitivecraft.world.r16.caves.LayerHunts;
import com.weltatix.primitivecraft.world.r16.caves.LianaGrip;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for sea life, the water director, strangler lianas and the
 * deep layers' hunters.
 */
public final class R16GameTests {

    /**
     * Every test name below already carries "r16_", and the collection is created with the same
     * "r16" key.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r16");
    /**
     * ISO is passed as the third argument to seven of the nine tests; rungs and hunts pass 0
     * instead.
     */
    private static final int ISO = 24;

    public static void bootstrap() {
        TESTS.add("r16_sea_life_rungs", 20, 0, R16GameTests::rungs);
        TESTS.add("r16_orca_wave_washes_a_seal_off_the_ice", 40, ISO, R16GameTests::wave);
        TESTS.add("r16_bowhead_breaks_the_ice_to_breathe", 40, ISO, R16GameTests::iceHole);
        TESTS.add("r16_lions_mane_stings_and_poisons", 20, ISO, R16GameTests::sting);
        TESTS.add("r16_water_director_sends_a_pod", 40, ISO, R16GameTests::director);
        TESTS.add("r16_strangler_liana_hauls_up_and_is_cut", 200, ISO, R16GameTests::liana);
        TESTS.add("r16_homotherium_and_wonambi_rungs", 20, ISO, R16GameTests::hunters);
        TESTS.add("r16_wonambi_coils_and_squeezes", 200, ISO, R16GameTests::coil);
        TESTS.add("r16_layer_hunts_belong_to_their_layer", 20, 0, R16GameTests::hunts);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * Fills the 7×7 column x,z 1..7 from y=1 up to top with water; for example, top 3 places 7·7·3
     * = 147 water blocks.
     */
    private static void pool(GameTestHelper helper, int top) {
        for (int x = 1; x <= 7; x++) for (int z = 1; z <= 7; z++) for (int y = 1; y <= top; y++)
            helper.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState());
    }

    /**
     * create builds the entities without adding them to the level, so only their stats and flags
     * are read; the null check comes before any dereference.
     */
    private static void rungs(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        var orca = (SeaBeast) ModR15Water.ORCA.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        var whale = (SeaBeast) ModR15Water.BOWHEAD_WHALE.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        var walrus = (Pinniped) ModR15Water.WALRUS.get().create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        helper.assertTrue(orca != null && whale != null && walrus != null, "they exist");
        helper.assertValueEqual(orca.getMaxHealth(), 60f, "orca health");
        helper.assertValueEqual(orca.getMaxSchoolSize(), 5, "orca pods of five");
        helper.assertValueEqual(whale.getMaxHealth(), 150f, "bowhead health");
        helper.assertValueEqual(walrus.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR), 4.0, "walrus armour");
        helper.assertTrue(orca.hunts() && !whale.hunts(), "the orca hunts, the bowhead never");
        helper.assertValueEqual(ModR15Water.ORCA.get().getCategory(), MobCategory.WATER_CREATURE, "orca category");
        helper.assertValueEqual(ModR15Water.RINGED_SEAL.get().getCategory(), MobCategory.CREATURE, "seals haul out (creature)");
        helper.succeed();
    }

    /**
     * Water fills y 1..3, and the ice shelf over x 1..3 at y=3 leaves open water at x 4..7. The
     * seal basks on the ice at x=2 while the AI-less orca sits in open water at x=6, so only the
     * direct waveWash call moves the seal. The check needs the seal's x velocity to rise by more
     * than 0.5 toward the open water.
     */
    private static void wave(GameTestHelper helper) {
        pool(helper, 3);
        for (int x = 1; x <= 3; x++) for (int z = 1; z <= 7; z++) helper.setBlock(new BlockPos(x, 3, z), Blocks.PACKED_ICE.defaultBlockState());
        var orca = helper.spawn(ModR15Water.ORCA.get(), new BlockPos(6, 1, 4));
        var seal = helper.spawn(ModR15Water.RINGED_SEAL.get(), new BlockPos(2, 4, 4));
        orca.setNoAi(true);
        seal.bask(400);
        helper.runAfterDelay(10, () -> {
            double before = seal.getDeltaMovement().x;
            helper.assertTrue(orca.waveWash(helper.getLevel(), seal), "the wave is thrown");
            helper.assertTrue(seal.getDeltaMovement().x > before + 0.5, "the seal is knocked toward the water");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /**
     * Water fills y 1..4 and ice caps it at y=5. After the nudge, the whale's box top sits 0.2
     * below the ice's lower face. The point 0.5 above that top is therefore 0.3 into the ice
     * layer, and the block there at y=5 must no longer be ice.
     */
    private static void iceHole(GameTestHelper helper) {
        pool(helper, 4);
        // Solid ice across the whole pool.
        for (int x = 1; x <= 7; x++) for (int z = 1; z <= 7; z++) helper.setBlock(new BlockPos(x, 5, z), Blocks.ICE.defaultBlockState());
        var whale = helper.spawn(ModR15Water.BOWHEAD_WHALE.get(), new BlockPos(4, 2, 4));
        whale.setNoAi(true);
        helper.runAfterDelay(2, () -> {
            // It's under the lid: nudge it up against the ice.
            whale.setPos(whale.getX(), helper.absolutePos(new BlockPos(4, 5, 4)).getY() - whale.getBbHeight() - 0.2, whale.getZ());
            helper.assertTrue(whale.breatheThroughIce(helper.getLevel()), "it breaks through");
            BlockPos over = helper.relativePos(BlockPos.containing(whale.getX(), whale.getY() + whale.getBbHeight() + 0.5, whale.getZ()));
            helper.assertFalse(helper.getBlockState(new BlockPos(over.getX(), 5, over.getZ())).is(Blocks.ICE), "a hole in the ice");
            WildsTestKit.clear(helper);
            helper.succeed();
        });
    }

    /**
     * The pig stands at y=4, just above the three water layers, and sting is called directly
     * rather than waiting for the jellyfish to reach it.
     */
    private static void sting(GameTestHelper helper) {
        pool(helper, 3);
        var jelly = helper.spawn(ModR15Water.LIONS_MANE.get(), new BlockPos(4, 1, 4));
        var pig = helper.spawn(EntityType.PIG, new BlockPos(1, 4, 1));
        jelly.sting(helper.getLevel(), pig);
        helper.assertTrue(pig.hasEffect(net.minecraft.world.effect.MobEffects.POISON), "poisoned");
        helper.assertTrue(pig.getHealth() < pig.getMaxHealth(), "stung");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * orElseThrow fails the test if no pack is named "orca_pod". The spot is the top water layer
     * at y=4, and seed 7 makes the spawn repeatable. Every SeaBeast counted must carry the
     * water_life tag and stand in water, and that count must equal n, so each spawned beast has to
     * meet both conditions.
     */
    private static void director(GameTestHelper helper) {
        pool(helper, 4);
        var pod = WaterLifeDirector.PACKS.stream().filter(p -> p.name().equals("orca_pod")).findFirst().orElseThrow();
        var spot = new WaterLifeDirector.Spot(helper.absolutePos(new BlockPos(4, 4, 4)),
                WaterLifeDirector.Habitat.COLD_SEA, 4);
        int n = WaterLifeDirector.spawnPack(helper.getLevel(), pod, spot, RandomSource.create(7L));
        helper.assertTrue(n >= 1, "a pod came: " + n);
        helper.assertTrue(helper.getLevel().getEntitiesOfClass(SeaBeast.class, helper.getBounds().inflate(2.0),
                e -> e.entityTags().contains("primitivecraft.water_life")
                        && helper.getLevel().getFluidState(e.blockPosition()).is(FluidTags.WATER)).size() == n,
                "all of them in the water, tagged");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * forceAll turns every R16 switch on, so the grip runs whatever the config says. The liana
     * hangs from the stone at y=8 down through y 7..2, with TIP set only on the y=2 block just
     * above the zombie at y=1. The grab check also accepts held, in case a server tick took the
     * zombie before tryGrab ran.
     */
    private static void liana(GameTestHelper helper) {
        R16Config.forceAll = true;
        // A stone ceiling, a liana hanging from it.
        for (int x = 2; x <= 6; x++) for (int z = 2; z <= 6; z++) helper.setBlock(new BlockPos(x, 8, z), Blocks.STONE.defaultBlockState());
        for (int y = 7; y >= 2; y--)
            helper.setBlock(new BlockPos(4, y, 4), ModR16.STRANGLER_LIANA.get().defaultBlockState()
                    .setValue(HangingPlantBlock.TIP, y == 2));
        var zombie = (Zombie) helper.spawn(EntityType.ZOMBIE, new BlockPos(4, 1, 4));
        zombie.setNoAi(true);
        double start = zombie.getY();
        BlockPos tip = helper.absolutePos(new BlockPos(4, 2, 4));
        helper.assertTrue(LianaGrip.tryGrab(helper.getLevel(), tip, zombie) || LianaGrip.held(zombie), "it takes the zombie");
        // This block is retried until every assertion passes. The cuts land on y=3, one block
        // above the tip; the third must free the zombie, and the tip block at y=2 must be gone.
        // releaseAll and the forceAll reset run only on the passing attempt.
        helper.succeedWhen(() -> {
            helper.assertTrue(zombie.getY() > start + 1.5, "hauled up: " + (zombie.getY() - start));
            // A player beside it cuts the liana three times.
            Player cutter = helper.makeMockPlayer(net.minecraft.world.level.GameType.SURVIVAL);
            cutter.setPos(Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(3, 1, 4))));
            LianaGrip.cutAt(helper.getLevel(), tip.above(), cutter);
            LianaGrip.cutAt(helper.getLevel(), tip.above(), cutter);
            helper.assertTrue(LianaGrip.cutAt(helper.getLevel(), tip.above(), cutter), "the third cut frees it");
            helper.assertFalse(LianaGrip.held(zombie), "let go");
            helper.assertFalse(helper.getBlockState(new BlockPos(4, 2, 4)).is(ModR16.STRANGLER_LIANA.get()), "the end is cut off");
            LianaGrip.releaseAll();
            R16Config.forceAll = null;
            WildsTestKit.clear(helper);
        });
    }

    /**
     * toughen with layer 2 raises the Homotherium's 40 health to 56, which is 40 × 1.4.
     */
    private static void hunters(GameTestHelper helper) {
        var cat = (Homotherium) WildsTestKit.still(helper, ModR16.HOMOTHERIUM.get(), 2, 2);
        helper.assertValueEqual(cat.getMaxHealth(), 40f, "homotherium health");
        helper.assertValueEqual(cat.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE),
                7.0, "homotherium bite");
        helper.assertTrue(ModR15Caves.hunter(cat), "a hunter (toughened in the deep layers)");
        ModR15Caves.toughen(cat, 2);
        helper.assertValueEqual(cat.getMaxHealth(), 56f, "layer 2: +40%");
        var snake = (Wonambi) WildsTestKit.still(helper, ModR16.WONAMBI.get(), 6, 6);
        helper.assertValueEqual(snake.getMaxHealth(), 40f, "wonambi health");
        helper.assertTrue(ModR15Caves.hunter(snake), "the snake is a hunter too");
        WildsTestKit.clear(helper);
        helper.succeed();
    }

    /**
     * The snake at x=3 and the pig at x=5 are two blocks apart. The retried check passes once the
     * pig has lost health while it is still coiled or after it has died.
     */
    private static void coil(GameTestHelper helper) {
        var snake = (Wonambi) helper.spawn(ModR16.WONAMBI.get(), new BlockPos(3, 1, 4));
        var pig = helper.spawn(EntityType.PIG, new BlockPos(5, 1, 4));
        snake.setNoAi(false);
        helper.assertTrue(snake.coil(pig), "it coils round the pig");
        helper.succeedWhen(() -> {
            helper.assertTrue(snake.coiled() == pig || !pig.isAlive(), "still holding");
            helper.assertTrue(pig.getHealth() < pig.getMaxHealth(), "squeezed");
            WildsTestKit.clear(helper);
        });
    }

    /**
     * Each hunt entry must resolve to a real type and name layer 2 or 3, and at least one entry
     * must put the Homotherium in layer 2 and the Wonambi in layer 3.
     */
    private static void hunts(GameTestHelper helper) {
        // The hunt table lands its creatures in their own layers.
        for (var h : LayerHunts.HUNTS) {
            helper.assertTrue(h.type().get() != null, "a real creature: " + h.name());
            helper.assertTrue(h.layer() == 2 || h.layer() == 3, "a deep layer: " + h.name());
        }
        helper.assertTrue(LayerHunts.HUNTS.stream().anyMatch(h -> h.layer() == 2 && h.type().get() == ModR16.HOMOTHERIUM.get()),
                "homotherium in 2");
        helper.assertTrue(LayerHunts.HUNTS.stream().anyMatch(h -> h.layer() == 3 && h.type().get() == ModR16.WONAMBI.get()),
                "wonambi in 3");
        helper.succeed();
    }

    private R16GameTests() {}
}
