/*
 * Registers and runs three game tests for the depths content, each described by an entry in one
 * shared list. Every entry is registered twice under the same mod id, once as a test function and
 * once as a test instance in the arena structure, so both registrations must keep using matching
 * names. The first test compares each mod block with a vanilla block and checks tags and recipes.
 * The second builds small rock, terrace and room setups, runs the cave coat, terrace, vent field
 * and column features on them, and checks the results and the water after ticking. The third reads
 * biome spawn lists and placed features from the registry.
 */
package com.weltatix.primitivecraft.world.r10.depths;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.TravertineBlock;
import com.weltatix.primitivecraft.registry.ModDepths;
import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * <p>Game tests for the depths: that every material matches its vanilla rung -
 * hardness, resistance, drops, sound, the pickaxe; that the cave coat, terraces,
 * vent fields and columns generate as intended; and that the biome's spawns and
 * the dripstone caves' galleries are in place.
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class R10DepthsGameTests {

    /**
     * Name is the id for both the test function and the test instance; maxTicks and padding are
     * the only TestData values that differ between tests.
     */
    private record Entry(String name, int maxTicks, int padding, Consumer<GameTestHelper> function) {
    }

    /**
     * The tests, each registered both as a test function and as a test instance
     * in the {@code arena} structure.
     */
    private static final List<Entry> TESTS = List.of(
            new Entry("r10_depths_blocks_match_their_rungs", 20, 0,
                    R10DepthsGameTests::blocksMatchTheirRungs),
            new Entry("r10_depths_coat_terraces_columns_and_vents", 80, 24,
                    R10DepthsGameTests::worldgen),
            new Entry("r10_depths_spawns_and_galleries", 20, 0,
                    R10DepthsGameTests::spawnsAndGalleries));

    /**
     * Each consumer is stored under the test function registry with the entry's name, which is the
     * same key registerTests rebuilds to link each instance back to its function.
     */
    @SubscribeEvent
    static void registerFunctions(RegisterEvent event) {
        for (Entry entry : TESTS) {
            event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()), entry::function);
        }
    }

    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        // One environment with an empty definition array is shared by all three tests.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(PrimitiveCraft.id("r10_depths"),
                new TestEnvironmentDefinition[0]);
        for (Entry entry : TESTS) {
            ResourceKey<Consumer<GameTestHelper>> function = ResourceKey.create(
                    Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()));
            // The worldgen test gets 24 padding and 80 ticks because it writes blocks at relative
            // x from -8 to 30 and waits 40 ticks before its final checks.
            event.registerTest(PrimitiveCraft.id(entry.name()),
                    new FunctionGameTestInstance(function, new TestData<>(
                            environment,
                            PrimitiveCraft.id("arena"),
                            entry.maxTicks(),
                            0,
                            true,
                            Rotation.NONE,
                            false,
                            1,
                            1,
                            false,
                            entry.padding())));
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Every material behaves like its vanilla rung.
    // ─────────────────────────────────────────────────────────────────────────

    private static void blocksMatchTheirRungs(GameTestHelper helper) {
        // Map.of rejects duplicate keys but allows repeated values, so both flowstones can share
        // the dripstone block as their rung; iteration order is unspecified, so the first failing
        // pair reported can vary between runs.
        Map<Block, Block> rungs = Map.of(
                ModR10Depths.SCORIA.get(), net.minecraft.world.level.block.Blocks.TUFF,
                ModR10Depths.IRON_FLOWSTONE.get(), net.minecraft.world.level.block.Blocks.DRIPSTONE_BLOCK,
                ModR10Depths.FLOWSTONE.get(), net.minecraft.world.level.block.Blocks.DRIPSTONE_BLOCK,
                ModR10Depths.SULPHUR_CRUST.get(), net.minecraft.world.level.block.Blocks.CALCITE,
                ModR10Depths.FOSSIL_BONEBED.get(), net.minecraft.world.level.block.Blocks.BONE_BLOCK,
                ModR10Depths.THERMAL_MAT.get(), net.minecraft.world.level.block.Blocks.MOSS_CARPET);

        // The position is used only as the context for destroy speed and as the loot origin;
        // nothing is placed there.
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(4, 1, 4));

        for (Map.Entry<Block, Block> e : rungs.entrySet()) {
            Block ours = e.getKey();
            Block theirs = e.getValue();
            BlockState a = ours.defaultBlockState();
            BlockState b = theirs.defaultBlockState();
            // The prefix names both blocks, so a failure reads like "<ours> vs <theirs>:
            // hardness".
            String n = BuiltInRegistries.BLOCK.getKey(ours) + " vs " + BuiltInRegistries.BLOCK.getKey(theirs) + ": ";

            // How long it takes to break, and what tool will do it.
            helper.assertValueEqual(a.getDestroySpeed(level, pos), b.getDestroySpeed(level, pos),
                    n + "hardness");
            // Blast resistance is read from the Block, while the other properties come from the
            // default state.
            helper.assertValueEqual(ours.getExplosionResistance(), theirs.getExplosionResistance(),
                    n + "blast resistance");
            helper.assertValueEqual(a.requiresCorrectToolForDrops(), b.requiresCorrectToolForDrops(),
                    n + "needs a tool");
            helper.assertValueEqual(a.getSoundType(), b.getSoundType(), n + "sound");
            // Each tool is checked against both states; the wooden shovel is included so a block
            // that a shovel can harvest, or can't, must agree with its rung for that tool too.
            for (Item pick : List.of(Items.WOODEN_PICKAXE, Items.STONE_PICKAXE, Items.IRON_PICKAXE,
                    Items.WOODEN_SHOVEL)) {
                helper.assertValueEqual(new ItemStack(pick).isCorrectToolForDrops(a),
                        new ItemStack(pick).isCorrectToolForDrops(b),
                        n + "harvest with " + pick);
            }
            helper.assertValueEqual(a.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE),
                    b.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE),
                    n + "pickaxe tag");

            // And what it gives when it is mined: itself, one of its own.
            net.minecraft.world.level.storage.loot.LootTable table = level.getServer().reloadableRegistries()
                    .getLootTable((ResourceKey<net.minecraft.world.level.storage.loot.LootTable>)
                            ours.getLootTable().orElseThrow());
            // getLootTable().orElseThrow() throws for a block without a loot table, which stops
            // the test with an exception. The roll uses an iron pickaxe, the default state and the
            // fixed seed 1, so the drops are reproducible.
            List<ItemStack> drops = table.getRandomItems(new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                    .withParameter(LootContextParams.TOOL, new ItemStack(Items.IRON_PICKAXE))
                    .withParameter(LootContextParams.BLOCK_STATE, a)
                    .create(LootContextParamSets.BLOCK), 1L);
            // Exactly one stack of count one of the block's own item is required; for example, two
            // stacks or a stack of two fails.
            helper.assertTrue(drops.size() == 1 && drops.get(0).is(ours.asItem())
                            && drops.get(0).getCount() == 1,
                    n + "drops itself, got " + drops);
        }

        // Every rock is overworld base stone and tagged as the depths' own.
        for (Block rock : List.of(ModR10Depths.SCORIA.get(), ModR10Depths.IRON_FLOWSTONE.get(),
                ModR10Depths.FLOWSTONE.get(), ModR10Depths.SULPHUR_CRUST.get(),
                ModR10Depths.FOSSIL_BONEBED.get())) {
            // The thermal mat is left out of this loop, so only the five rocks must carry both
            // stone tags.
            helper.assertTrue(rock.defaultBlockState().is(
                            net.minecraft.tags.BlockTags.BASE_STONE_OVERWORLD),
                    rock + " is overworld base stone");
            helper.assertTrue(rock.defaultBlockState().is(ModR10Depths.OUR_ROCK),
                    rock + " is the depths' own rock");
        }

        // Scoria counts as a stone tool material.
        helper.assertTrue(ModR10Depths.SCORIA.get().asItem().builtInRegistryHolder()
                        .is(ItemTags.STONE_TOOL_MATERIALS),
                "scoria makes stone tools");

        // Bats may spawn on travertine.
        helper.assertTrue(ModWorld.TRAVERTINE.get().defaultBlockState()
                        .is(net.minecraft.tags.BlockTags.BATS_SPAWNABLE_ON),
                "bats roost over travertine");

        // The recipes that turn the materials into dyes and bone meal exist.
        net.minecraft.world.item.crafting.RecipeManager recipes =
                level.getServer().getRecipeManager();
        // Each recipe is looked up by key in the mod's namespace; only its presence is checked,
        // not its inputs or output.
        for (String id : List.of("orange_dye_from_iron_flowstone",
                "yellow_dye_from_sulphur_crust", "bone_meal_from_fossil_bonebed")) {
            helper.assertTrue(recipes.byKey(ResourceKey.create(
                            net.minecraft.core.registries.Registries.RECIPE,
                            PrimitiveCraft.id(id))).isPresent(),
                    "recipe " + id);
        }

        // Any failed assertion above throws before this point, so reaching succeed means every
        // check passed.
        helper.succeed();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // The cave coat, terraces, vent fields and columns.
    // ─────────────────────────────────────────────────────────────────────────

    private static void fill(GameTestHelper helper, BlockPos from, BlockPos to, BlockState state) {
        // betweenClosed yields a reused mutable position, so each one is copied before it is
        // handed on.
        for (BlockPos p : BlockPos.betweenClosed(from, to)) {
            helper.setBlock(p.immutable(), state);
        }
    }

    /** Air or water: the open space of a cave. */
    private static boolean open(BlockState s) {
        // Checks the fluid state rather than the block, so any block holding water, flowing or
        // not, counts as open.
        return s.isAir() || s.getFluidState().is(FluidTags.WATER);
    }

    /**
     * The fill calls below cut into whatever the earlier ones placed, so each section relies on
     * the space it clears for itself.
     */
    private static void worldgen(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // One seeded source is shared by the terrace, vent field and column builds in that order;
        // reordering them changes what each one receives.
        RandomSource random = RandomSource.create(20261102L);

        // ---- The coat: skins what was dug out, and only this rock, and only ----
        // ---- this thick.                                                     ----

        // A small air pocket in a block of deepslate, with an iron ore in its wall.
        fill(helper, new BlockPos(0, 1, 0), new BlockPos(8, 5, 8), Blocks.DEEPSLATE.defaultBlockState());
        // Cuts a 3x2x3 pocket of 18 air blocks inside the 9x5x9 deepslate block.
        fill(helper, new BlockPos(3, 2, 3), new BlockPos(5, 3, 5), Blocks.AIR.defaultBlockState());
        // The ore sits at z 2, directly against the pocket face at z 3, so it is exposed to the
        // cave.
        helper.setBlock(new BlockPos(3, 2, 2), Blocks.DEEPSLATE_IRON_ORE);

        // Distance from open space, up to three blocks, spreading only through
        // coatable rock around the pocket.
        BlockPos lo = helper.absolutePos(new BlockPos(0, 1, 0));
        // The bounds are the box's absolute corners, which the coat predicate and the final scan
        // both reuse.
        BlockPos hi = helper.absolutePos(new BlockPos(8, 5, 8));
        // Min and max keep the bounds right whichever corner absolutePos puts lower.
        int minX = Math.min(lo.getX(), hi.getX());
        int maxX = Math.max(lo.getX(), hi.getX());
        int minZ = Math.min(lo.getZ(), hi.getZ());
        int maxZ = Math.max(lo.getZ(), hi.getZ());
        // A breadth-first search: every open block starts at distance 0, and each step outward
        // through coatable rock adds one.
        Map<BlockPos, Integer> dist = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // Seeds are gathered from the box widened by three on every side, so air outside the
        // deepslate block also counts as open space and its outer faces get small distances.
        for (BlockPos p : BlockPos.betweenClosed(minX - 3, lo.getY() - 3, minZ - 3,
                maxX + 3, hi.getY() + 3, maxZ + 3)) {
            if (open(level.getBlockState(p))) {
                dist.put(p.immutable(), 0);
                queue.add(p.immutable());
            }
        }
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            int d = dist.get(p);
            // Positions at distance 3 are not expanded, so no distance above 3 is ever recorded.
            if (d >= 3) continue;
            for (Direction dir : Direction.values()) {
                BlockPos n = p.relative(dir);
                // Neighbours outside the widened horizontal bounds, already reached, or not tagged
                // coatable get no distance. For example, deepslate at relative (4,1,4), just under
                // the pocket floor, gets 1, and the block below it gets 2 if it is coatable.
                if (dist.containsKey(n)
                        || n.getX() < minX - 3 || n.getX() > maxX + 3
                        || n.getZ() < minZ - 3 || n.getZ() > maxZ + 3
                        || !level.getBlockState(n).is(ModR10Depths.COATABLE)) {
                    continue;
                }
                dist.put(n, d + 1);
                queue.add(n);
            }
        }

        // The config's minimum and maximum y are the box's bottom and top, with the depths style
        // and an empty holder set.
        CaveCoatFeature.Config config = new CaveCoatFeature.Config(
                CaveCoatFeature.Style.DEPTHS, HolderSet.empty(), lo.getY(), hi.getY());
        // Coat every chunk the pocket's corners fall into, limited to the pocket.
        Set<ChunkPos> chunks = new HashSet<>();
        // Only x and z matter for the chunk, so the four horizontal corners cover each chunk the
        // box touches; the set removes duplicates when corners share a chunk.
        for (BlockPos corner : List.of(lo, hi,
                new BlockPos(minX, 0, maxZ), new BlockPos(maxX, 0, minZ))) {
            chunks.add(ChunkPos.containing(corner));
        }
        int coated = 0;
        for (ChunkPos c : chunks) {
            // Each call coats one chunk using noises from the level seed, and the predicate keeps
            // changes inside the box; the counts returned are summed.
            coated += CaveCoatFeature.coat(level, c, config, CaveCoatFeature.Noises.of(level.getSeed()),
                    pos -> pos.getX() >= minX && pos.getX() <= maxX
                            && pos.getY() >= lo.getY() && pos.getY() <= hi.getY()
                            && pos.getZ() >= minZ && pos.getZ() <= maxZ);
        }
        // With 18 air blocks exposing dozens of faces, more than 20 coated blocks is the minimum
        // expected.
        helper.assertTrue(coated > 20, "the coat skins the pocket, coated " + coated);

        // Counts blocks that must stay deepslate, so the check below is shown to have run at least
        // once.
        int deep = 0;
        BlockPos ore = helper.absolutePos(new BlockPos(3, 2, 2));
        for (BlockPos p : BlockPos.betweenClosed(minX, lo.getY(), minZ, maxX, hi.getY(), maxZ)) {
            BlockState s = level.getBlockState(p);
            Integer d = dist.get(p);
            // The ore is checked first, so it is exempt from the distance rule even though it
            // touches the pocket.
            if (p.equals(ore)) {
                // The exposed ore is left as it is.
                helper.assertTrue(s.is(net.minecraft.world.level.block.Blocks.DEEPSLATE_IRON_ORE),
                        "the exposed ore stays an ore, got " + s);
            } else if (open(s)) {
                // Open space is not coated.
            } else if (d != null && d <= 2) {
                // Within two blocks of open space: the depths' own rock or obsidian.
                helper.assertTrue(s.is(ModR10Depths.OUR_ROCK)
                                || s.is(net.minecraft.world.level.block.Blocks.OBSIDIAN),
                        "coated within two blocks of the cave at " + p + ", got " + s);
            } else {
                // Reached for distance 3 and for positions the search never reached, which
                // includes any non-coatable block.
                helper.assertTrue(s.is(net.minecraft.world.level.block.Blocks.DEEPSLATE),
                        "the rock behind stays deepslate at " + p + ", got " + s);
                deep++;
            }
        }
        // Without this, a coat that turned the whole box to rock would pass the deepslate check
        // vacuously.
        helper.assertTrue(deep > 0, "some rock lies deeper than the skin");

        // ---- The terrace: pools step down, dammed, with mats and vents.     ----

        fill(helper, new BlockPos(-8, 8, -8), new BlockPos(16, 8, 16), Blocks.DEEPSLATE.defaultBlockState());
        fill(helper, new BlockPos(-8, 9, -8), new BlockPos(16, 18, 16), Blocks.AIR.defaultBlockState());
        // Travertine forms the dams and the thermal mat is the optional dam topping; the other
        // numbers are passed straight to the feature.
        TerraceFeature.Config terrace = new TerraceFeature.Config(
                ModWorld.TRAVERTINE.get().defaultBlockState(),
                Optional.of(ModR10Depths.THERMAL_MAT.get().defaultBlockState()),
                2, 3, 4, HolderSet.empty());
        // Built on the floor at relative (4,9,4) with a predicate that accepts every position; the
        // result is the number of tiers.
        int tiers = TerraceFeature.build(level, helper.absolutePos(new BlockPos(4, 9, 4)),
                random, terrace, pos -> true);
        helper.assertTrue(tiers >= 3, "a terrace of 3-4 pools fits a flat floor, built " + tiers);

        // Water positions are stored as relative positions, and their distinct y values show how
        // many levels the pools step through.
        List<BlockPos> water = new ArrayList<>();
        int mats = 0;
        int vent = 0;
        Set<Integer> levels = new HashSet<>();
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(-8, 8, -8), new BlockPos(16, 18, 16))) {
            BlockState s = helper.getBlockState(p);
            if (s.getFluidState().is(FluidTags.WATER)) {
                water.add(p.immutable());
                levels.add(p.getY());
            } else if (s.is(ModR10Depths.THERMAL_MAT.get())) {
                mats++;
            } else if (s.is(ModDepths.STEAM_VENT.get())) {
                vent++;
            }
        }
        // Three or more distinct water heights mean the pools step down rather than lying level.
        helper.assertTrue(levels.size() >= 3, "the pools step down, at " + levels.size() + " levels");
        helper.assertTrue(mats > 0 && vent > 0,
                "thermal mats on the dams (" + mats + ") and vents in the top pool (" + vent + ")");

        // ---- A closed room for a vent field and a column.                      ----

        fill(helper, new BlockPos(20, 8, -2), new BlockPos(30, 8, 10), Blocks.DEEPSLATE.defaultBlockState());
        // A floor at y 8 and a ceiling at y 18 close the room top and bottom, leaving nine air
        // layers between them.
        fill(helper, new BlockPos(20, 18, -2), new BlockPos(30, 18, 10), Blocks.DEEPSLATE.defaultBlockState());
        fill(helper, new BlockPos(20, 9, -2), new BlockPos(30, 17, 10), Blocks.AIR.defaultBlockState());

        // The vent field is built on the room floor near its corner at relative (21,9,9) and must
        // report more than zero placements.
        VentFieldFeature.Config vents = new VentFieldFeature.Config(1, 2, 1, HolderSet.empty());
        helper.assertTrue(VentFieldFeature.build(level, helper.absolutePos(new BlockPos(21, 9, 9)),
                random, vents, pos -> true) > 0, "a vent field fits a bare rock floor");

        // The column alternates between iron flowstone and scoria; the numbers are passed straight
        // to the feature.
        FlowstonePillarFeature.Config pillar = new FlowstonePillarFeature.Config(
                List.of(ModR10Depths.IRON_FLOWSTONE.get().defaultBlockState(),
                        ModR10Depths.SCORIA.get().defaultBlockState()),
                7, 20, 2, 3, HolderSet.empty());
        // build returns whether the column was placed, so false fails at once.
        helper.assertTrue(FlowstonePillarFeature.build(level, helper.absolutePos(new BlockPos(25, 9, 4)),
                random, pillar, pos -> true), "a column fits");
        // For each layer from floor to ceiling, at least one of the nine blocks around the
        // column's centre must be depths rock; for example, y 13 passes if any block in x 24 to 26
        // and z 3 to 5 is.
        for (int y = 9; y <= 17; y++) {
            boolean whole = false;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    whole |= helper.getBlockState(new BlockPos(25 + dx, y, 4 + dz)).is(ModR10Depths.OUR_ROCK);
                }
            }
            helper.assertTrue(whole, "the column is whole at y " + y);
        }

        // ---- Tick the terrace water: nothing flows out and no mat washes    ----
        // ---- off a dam.                                                     ----

        for (BlockPos p : water) {
            // scheduleTick needs absolute positions, while the stored list is relative. A one-tick
            // update on every water block makes any unstable water spread before the check.
            level.scheduleTick(helper.absolutePos(p), Fluids.WATER, 1);
        }
        // mats changes in the loop, so the lambda needs this effectively final copy.
        int matsBefore = mats;
        // Forty ticks leaves time for the scheduled water updates and stays within the 80-tick
        // limit.
        helper.runAfterDelay(40, () -> {
            int matsNow = 0;
            for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-8, 8, -8),
                    new BlockPos(16, 18, 16))) {
                matsNow += helper.getBlockState(pos).is(ModR10Depths.THERMAL_MAT.get()) ? 1 : 0;
            }
            helper.assertValueEqual(matsNow, matsBefore, "no thermal mat washed off a dam");
            // Every water block recorded before ticking must still be a source block.
            for (BlockPos pos : water) {
                helper.assertTrue(helper.getBlockState(pos).getFluidState().isSource(),
                        "still water at " + pos);
            }
            int now = 0;
            for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-8, 8, -8),
                    new BlockPos(16, 18, 16))) {
                now += helper.getBlockState(pos).getFluidState().is(FluidTags.WATER) ? 1 : 0;
            }
            // Any water that spread would raise the count above the recorded total.
            helper.assertValueEqual(now, water.size(), "no water ran out of the terraces");
            // Clears every area this test used, from the pocket up through the terraces and the
            // room, before it succeeds.
            fill(helper, new BlockPos(-8, 1, -8), new BlockPos(30, 18, 16), Blocks.AIR.defaultBlockState());
            helper.succeed();
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    // What spawns there, and the galleries in the dripstone caves.
    // ─────────────────────────────────────────────────────────────────────────

    private static List<MobSpawnSettings.SpawnerData> monsters(Biome biome,
                                                               Map<EntityType<?>, Integer> weights) {
        // Collects the biome's monster entries and adds each weight into the caller's map; merge
        // sums repeats, so two zombie entries of 95 and 5 give 100.
        List<MobSpawnSettings.SpawnerData> out = new ArrayList<>();
        biome.getMobSettings().getMobs(MobCategory.MONSTER).unwrap().forEach(w -> {
            out.add(w.value());
            weights.merge(w.value().type(), w.weight(), Integer::sum);
        });
        return out;
    }

    private static void spawnsAndGalleries(GameTestHelper helper) {
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);

        // ---- The deep's monster list: no creepers, vanilla at most a third. ----

        Biome depths = biomes.getOrThrow(ModWorld.ANCESTRAL_DEPTHS).value();
        Map<EntityType<?>, Integer> w = new HashMap<>();
        // The list of entries is kept because the pack check needs each entry's minimum count,
        // which the weight map does not hold.
        List<MobSpawnSettings.SpawnerData> list = monsters(depths, w);

        helper.assertFalse(w.containsKey(EntityType.CREEPER), "no creepers in the Ancestral Depths");

        // Total and vanilla weights are summed over the merged map, with vanilla meaning the
        // minecraft namespace.
        int total = w.values().stream().mapToInt(Integer::intValue).sum();
        int vanilla = w.entrySet().stream()
                .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getKey()).getNamespace()
                        .equals("minecraft"))
                .mapToInt(Map.Entry::getValue).sum();
        // Multiplying avoids rounding from division: with a total of 300, a vanilla weight of 100
        // passes and 101 fails.
        helper.assertTrue(vanilla * 3 <= total, "vanilla monsters at most a third of the weight: "
                + vanilla + " of " + total);
        helper.assertTrue(w.getOrDefault(EntityType.ZOMBIE, 0) > 0
                        && w.getOrDefault(EntityType.SKELETON, 0) > 0
                        && w.getOrDefault(EntityType.SLIME, 0) > 0
                        && w.getOrDefault(EntityType.ENDERMAN, 0) > 0,
                "every vanilla resource mob still spawns there");

        // The native hunters spawn there; all but the megalania come in packs.
        for (String id : List.of("giant_whip_spider", "giant_vampire_bat", "megalania")) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(PrimitiveCraft.id(id));
            helper.assertTrue(w.getOrDefault(type, 0) > 0, id + " hunts the deep");
            if (!id.equals("megalania")) {
                // A species counts as coming in packs if any of its entries has a minimum group
                // size of two or more; the megalania is exempt.
                helper.assertTrue(list.stream()
                                .anyMatch(s -> s.type() == type && s.minCount() >= 2),
                        id + " comes in packs");
            }
        }

        // Warm enough for the refuge reptiles.
        helper.assertTrue(depths.getBaseTemperature() >= 0.8F,
                "the deep is warm enough for the refuge reptiles");

        // ---- The dripstone caves: the creepers leave, the rest stays. ----

        Biome dripstone = biomes.getOrThrow(Biomes.DRIPSTONE_CAVES).value();
        Map<EntityType<?>, Integer> dw = new HashMap<>();
        // Only the weight map is needed here; the returned list is not used.
        monsters(dripstone, dw);
        helper.assertFalse(dw.containsKey(EntityType.CREEPER), "no creepers in the dripstone caves");
        helper.assertTrue(dw.getOrDefault(EntityType.ZOMBIE, 0) > 0,
                "the rest of the dripstone caves' list stays");

        // ---- The dripstone caves keep vanilla's dripstone features and ----
        // ---- place the galleries.                                      ----

        Set<net.minecraft.resources.Identifier> features = new HashSet<>();
        // Features are grouped by generation step; only holders with a registry key are recorded,
        // so features placed directly without a key are missed.
        for (HolderSet<PlacedFeature> step : dripstone.getGenerationSettings().features()) {
            for (Holder<PlacedFeature> f : step) {
                f.unwrapKey().ifPresent(k -> features.add(k.identifier()));
            }
        }
        for (String id : List.of("minecraft:pointed_dripstone", "minecraft:dripstone_cluster",
                "minecraft:large_dripstone",
                "primitivecraft:r10_gallery_coat", "primitivecraft:r10_gallery_pool",
                "primitivecraft:r10_gallery_pillar")) {
            // Vanilla and mod ids are parsed from their full form and must both appear among the
            // dripstone caves' keyed features.
            helper.assertTrue(features.contains(net.minecraft.resources.Identifier.parse(id)),
                    "dripstone caves place " + id);
        }

        helper.succeed();
    }

    /**
     * Only static members are used, so there is nothing to instantiate.
     */
    private R10DepthsGameTests() {
    }
}
