/*
 * Registers four NeoForge game tests for the Hollows cave content and runs them against the live
 * server level. A static list of entries pairs each test name with a tick budget and a body. One
 * event handler registers each body as a test function, and another registers a test instance that
 * finds that function by the same id, in one shared environment and an arena structure. Helpers
 * compare a block's properties and seeded loot rolls against a vanilla block. A sampler rebuilds
 * the normal preset's generator with a fixed seed to probe biomes column by column.
 */
package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.IceAgeBiomeSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * <p>Game tests for the Hollows: the blocks' numbers and drops against the
 * vanilla blocks they stand in for, the coat and settle features, where layer 1
 * lies under the surface, and the biomes' spawns and features.</p>
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class HollowsGameTests {

    /**
     * The name is used both as the test-function id and as the test id, and maxTicks becomes the
     * timeout handed to TestData.
     */
    private record Entry(String name, int maxTicks, Consumer<GameTestHelper> function) {}

    /**
     * Filled once by the static initializer and read by both event handlers. Each name becomes an
     * id in two registries, so names must be unique.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    static {
        // Twenty ticks is enough for bodies that assert everything synchronously and succeed in
        // the same tick.
        TESTS.add(new Entry("hollows_blocks_match_their_rungs", 20, HollowsGameTests::blocksMatchTheirRungs));
        // Sixty ticks leaves room for the 40-tick delay that coatAndSettle waits before its final
        // check and succeed.
        TESTS.add(new Entry("hollows_coat_keeps_ores_and_settles_plants", 60, HollowsGameTests::coatAndSettle));
        TESTS.add(new Entry("hollows_layer_reaches_up_and_under_hills", 20, HollowsGameTests::layerBands));
        TESTS.add(new Entry("hollows_and_glacier_caves_spawns_and_features", 20, HollowsGameTests::spawnsAndFeatures));
    }

    @SubscribeEvent
    static void registerFunctions(RegisterEvent event) {
        for (Entry entry : TESTS) {
            // A RegisterEvent.register call given a registry key only acts while the event is
            // firing for that registry. Calling it on every RegisterEvent therefore adds each
            // function exactly once, under TEST_FUNCTION.
            event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()), entry::function);
        }
    }

    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        // One environment is registered and shared by all four tests.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(PrimitiveCraft.id("r10_hollows"));
        for (Entry entry : TESTS) {
            // The key is rebuilt from the same id used in registerFunctions. If the two ever
            // differ, the test instance cannot find its function.
            ResourceKey<Consumer<GameTestHelper>> function =
                    ResourceKey.create(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()));
            // Every test runs in the arena structure with zero setup ticks, its own tick budget,
            // and is marked required.
            event.registerTest(PrimitiveCraft.id(entry.name()), new FunctionGameTestInstance(function,
                    new TestData(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0, true)));
        }
    }

    // ---------------------------------------------------------------------
    //  the machinery
    // ---------------------------------------------------------------------

    /** A tool with Silk Touch, built the way the game builds it. */
    static ItemStack silk(GameTestHelper helper, Item item) {
        // Enchantments are data-driven, so Silk Touch is fetched as a holder from the level's
        // registry access rather than from a static constant.
        ItemStack tool = new ItemStack(item);
        // The builder starts from the empty set, gets Silk Touch at level 1, and is frozen with
        // toImmutable before it is stored as the stack's enchantments component.
        ItemEnchantments.Mutable enchants = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchants.set(helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH), 1);
        tool.set(DataComponents.ENCHANTMENTS, enchants.toImmutable());
        return tool;
    }

    /** Rolls a block's loot table with the given tool and seed, as the game does. */
    static Map<Item, Integer> roll(GameTestHelper helper, BlockState state, ItemStack tool, long seed) {
        // The seed makes rolls repeatable: the same table, parameters and seed give the same
        // items. That lets sameDrops compare two blocks on equal footing.
        ServerLevel level = helper.getLevel();
        // The table is found through the server's reloadable registries by the block's loot-table
        // key. orElseThrow fails the test if the block has no loot table at all.
        LootTable table = level.getServer().reloadableRegistries()
                .getLootTable(state.getBlock().getLootTable().orElseThrow());
        // The BLOCK parameter set needs an origin, a tool and a block state. The origin is arena
        // cell (4,1,4) turned into world coordinates.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, helper.absoluteVec(new Vec3(4, 1, 4)))
                .withParameter(LootContextParams.TOOL, tool)
                .withParameter(LootContextParams.BLOCK_STATE, state)
                .create(LootContextParamSets.BLOCK);
        // Counts are summed per item so that several stacks of the same item compare as one total.
        // Empty stacks are dropped first.
        Map<Item, Integer> out = new HashMap<>();
        table.getRandomItems(params, seed).stream()
                .filter(s -> !s.isEmpty())
                .forEach(s -> out.merge(s.getItem(), s.getCount(), Integer::sum));
        return out;
    }

    /** Same hardness, blast resistance, tool needs, friction, light, harvest tools and mining tags. */
    static void sameNumbers(GameTestHelper helper, Block ours, Block theirs) {
        ServerLevel level = helper.getLevel();
        // Destroy speed and light emission are read at one fixed arena cell, so both blocks are
        // measured at the same spot.
        BlockPos pos = helper.absolutePos(new BlockPos(4, 1, 4));
        BlockState a = ours.defaultBlockState(), b = theirs.defaultBlockState();
        // This prefix names both blocks in every failure message, for example a root-veined stone
        // key followed by " vs " and the stone key.
        String n = BuiltInRegistries.BLOCK.getKey(ours) + " vs " + BuiltInRegistries.BLOCK.getKey(theirs) + ": ";
        helper.assertValueEqual(a.getDestroySpeed(level, pos), b.getDestroySpeed(level, pos), n + "hardness");
        helper.assertValueEqual(ours.getExplosionResistance(), theirs.getExplosionResistance(), n + "blast resistance");
        helper.assertValueEqual(a.requiresCorrectToolForDrops(), b.requiresCorrectToolForDrops(), n + "needs a tool");
        helper.assertValueEqual(ours.getFriction(), theirs.getFriction(), n + "friction");
        helper.assertValueEqual(a.getLightEmission(level, pos), b.getLightEmission(level, pos), n + "light");
        // Each tool is checked for both whether it harvests the block and how fast it breaks it. A
        // mismatch on any of the four tools fails the test.
        for (Item tool : List.of(Items.WOODEN_PICKAXE, Items.STONE_PICKAXE, Items.WOODEN_SHOVEL, Items.WOODEN_AXE)) {
            helper.assertValueEqual(new ItemStack(tool).isCorrectToolForDrops(a),
                    new ItemStack(tool).isCorrectToolForDrops(b), n + "harvest with " + tool);
            helper.assertValueEqual(new ItemStack(tool).getDestroySpeed(a),
                    new ItemStack(tool).getDestroySpeed(b), n + "speed of " + tool);
        }
        // Only membership must agree, so neither block being in a tag passes just as both being in
        // it does.
        for (TagKey<Block> tag : List.of(BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.MINEABLE_WITH_SHOVEL,
                BlockTags.MINEABLE_WITH_AXE, BlockTags.MINEABLE_WITH_HOE)) {
            helper.assertValueEqual(a.is(tag), b.is(tag), n + "tag " + tag.location());
        }
    }

    /** Rolls both loot tables with the same tools and seeds; their items are mapped to ours by {@code swap}. */
    static void sameDrops(GameTestHelper helper, Block ours, Block theirs, Map<Item, Item> swap) {
        // The empty hand, three iron tools, and a Silk Touch pickaxe and axe cover plain drops,
        // tool-gated drops and self-drops.
        List<ItemStack> tools = List.of(ItemStack.EMPTY, new ItemStack(Items.IRON_PICKAXE),
                new ItemStack(Items.IRON_SHOVEL), new ItemStack(Items.IRON_AXE),
                silk(helper, Items.IRON_PICKAXE), silk(helper, Items.IRON_AXE));
        for (ItemStack tool : tools) {
            // A tool counts as silky when it carries a non-empty enchantments component. Of these
            // six tools, only the two built by silk do.
            boolean silky = tool.has(DataComponents.ENCHANTMENTS) && !tool.get(DataComponents.ENCHANTMENTS).isEmpty();
            // Thirty seeds per tool gives 180 paired rolls per block pair.
            for (long seed = 1; seed <= 30; seed++) {
                Map<Item, Integer> a = roll(helper, ours.defaultBlockState(), tool, seed);
                // With Silk Touch a block drops itself, and ours is not the vanilla block's item.
                Map<Item, Integer> b = new HashMap<>();
                // Vanilla items are remapped before comparison. With a Silk Touch axe, the brown
                // mushroom block's own item becomes the bracket fungus item. Without Silk Touch,
                // brown mushrooms become polypore through swap. Any item not in swap stays as it
                // is.
                roll(helper, theirs.defaultBlockState(), tool, seed).forEach((item, n) -> b.merge(
                        silky && item == theirs.asItem() ? ours.asItem() : swap.getOrDefault(item, item),
                        n, Integer::sum));
                // Map equality means the same items with the same summed counts for that tool and
                // seed.
                helper.assertValueEqual(a, b, BuiltInRegistries.BLOCK.getKey(ours)
                        + " drops with " + tool.getItem() + ", seed " + seed);
            }
        }
    }

    // ---------------------------------------------------------------------
    //  the blocks match the vanilla blocks they stand in for
    // ---------------------------------------------------------------------

    private static void blocksMatchTheirRungs(GameTestHelper helper) {
        sameNumbers(helper, ModR10Hollows.ROOT_VEINED_STONE.get(), Blocks.STONE);
        // The swap is empty, so wherever stone drops cobblestone, root-veined stone must drop
        // plain cobblestone too.
        sameDrops(helper, ModR10Hollows.ROOT_VEINED_STONE.get(), Blocks.STONE, Map.of());

        sameNumbers(helper, ModR10Hollows.ROOT_MAT.get(), Blocks.ROOTED_DIRT);
        // Rooted dirt drops itself even without Silk Touch, so its item is mapped to the root mat
        // item.
        sameDrops(helper, ModR10Hollows.ROOT_MAT.get(), Blocks.ROOTED_DIRT,
                Map.of(Items.ROOTED_DIRT, ModR10Hollows.ROOT_MAT.get().asItem()));

        sameNumbers(helper, ModR10Hollows.HUMUS.get(), Blocks.PODZOL);
        // The swap is empty here as well, so where podzol drops dirt without Silk Touch, humus
        // must drop vanilla dirt.
        sameDrops(helper, ModR10Hollows.HUMUS.get(), Blocks.PODZOL, Map.of());

        // The shelf drops the polypore where the brown mushroom block drops brown mushrooms.
        sameNumbers(helper, ModR10Hollows.BRACKET_FUNGUS.get(), Blocks.BROWN_MUSHROOM_BLOCK);
        // For each seed, the number of polypore must equal the number of brown mushrooms the
        // vanilla block yields.
        sameDrops(helper, ModR10Hollows.BRACKET_FUNGUS.get(), Blocks.BROWN_MUSHROOM_BLOCK,
                Map.of(Items.BROWN_MUSHROOM, ModFlora.POLYPORE.get().asItem()));

        helper.assertTrue(ModR10Hollows.ROOT_VEINED_STONE.get().defaultBlockState()
                .is(BlockTags.BASE_STONE_OVERWORLD), "root-veined stone is base stone");
        for (Block soil : List.of(ModR10Hollows.ROOT_MAT.get(), ModR10Hollows.HUMUS.get())) {
            helper.assertTrue(soil.defaultBlockState().is(BlockTags.DIRT),
                    BuiltInRegistries.BLOCK.getKey(soil) + " is dirt");
        }
        helper.assertTrue(ModR10Hollows.HUMUS.get().defaultBlockState()
                .is(BlockTags.OVERRIDES_MUSHROOM_LIGHT_REQUIREMENT),
                "mushrooms grow on humus in any light, as on podzol");

        ServerLevel level = helper.getLevel();
        // The burn time is read from the level's fuel values for the smelting recipe type. Any
        // value above zero counts as a fuel.
        helper.assertTrue(new ItemStack(ModR10Hollows.BRACKET_FUNGUS.get().asItem())
                .getBurnTime(RecipeType.SMELTING, level.fuelValues()) > 0, "bracket fungus is a fuel");

        // Bone meal on a root mat with air below grows a root strand under it.
        BlockPos mat = new BlockPos(4, 4, 4);
        helper.setBlock(mat, ModR10Hollows.ROOT_MAT.get());
        // The cell below is set to air explicitly, so the check does not depend on what the arena
        // already holds there.
        helper.setBlock(mat.below(), Blocks.AIR);
        // The cast throws if the registered root mat is not a RootMatBlock, which fails the test.
        RootMatBlock block = (RootMatBlock) ModR10Hollows.ROOT_MAT.get();
        BlockPos abs = helper.absolutePos(mat);
        helper.assertTrue(block.isValidBonemealTarget(level, abs, level.getBlockState(abs)),
                "root mat takes bone meal");
        // performBonemeal is called directly with the level's random, after the target check, so
        // the grown strand is checked without any item use.
        block.performBonemeal(level, level.getRandom(), abs, level.getBlockState(abs));
        helper.assertBlockPresent(ModFlora.ROOT_STRAND.get(), mat.below());

        // Reaching this line means every assertion above passed.
        helper.succeed();
    }

    // ---------------------------------------------------------------------
    //  coating and settling a cave
    // ---------------------------------------------------------------------

    private static void coatAndSettle(GameTestHelper helper) {
        // A stone box with an air room inside, an ore in the wall and gravel in the floor.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(0, 1, 0), new BlockPos(8, 5, 8))) {
            // betweenClosed reuses one mutable position, so each one is made immutable before use.
            // The box spans arena cells x and z 0 to 8 and y 1 to 5.
            helper.setBlock(p.immutable(), Blocks.STONE);
        }
        // This hollows out a 5 by 2 by 5 room of 50 air cells. That leaves a floor at y 2, a roof
        // at y 5, and walls at x or z 1 and 7.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(2, 3, 2), new BlockPos(6, 4, 6))) {
            helper.setBlock(p.immutable(), Blocks.AIR);
        }
        helper.setBlock(new BlockPos(1, 3, 4), Blocks.IRON_ORE);
        helper.setBlock(new BlockPos(4, 2, 6), Blocks.GRAVEL);

        ServerLevel level = helper.getLevel();
        // o is the arena origin in world coordinates. Coat and settle take absolute x, z and y
        // values, so every argument is offset from it.
        BlockPos o = helper.absolutePos(BlockPos.ZERO);
        // The predicate accepts every position, so the whole room is coated.
        int changed = HollowsCoatFeature.coat(level, o.getX() + 1, o.getZ() + 1, 7,
                o.getY() + 1, o.getY() + 5, (x, y, z) -> true);
        // coat returns how many blocks it changed, and the room's floor, roof and wall faces must
        // give more than 20.
        helper.assertTrue(changed > 20, "the cave got its skin: " + changed);

        // The floor is ours, two deep.
        for (BlockPos floor : List.of(new BlockPos(4, 2, 4), new BlockPos(4, 1, 4))) {
            // Cells (4,2,4) and (4,1,4) lie straight under the room's centre.
            BlockState f = level.getBlockState(helper.absolutePos(floor));
            helper.assertTrue(f.is(ModR10Hollows.SPIKEMOSS_TURF.get())
                    || f.is(ModR10Hollows.HUMUS.get()), "the floor is ours, two deep: " + f);
        }
        // The roof and the walls get their own skins.
        BlockState roof = level.getBlockState(helper.absolutePos(new BlockPos(4, 5, 4)));
        helper.assertTrue(roof.is(ModR10Hollows.EPIPHYTE_MAT.get())
                || roof.is(ModR10Hollows.ROOT_MAT.get()), "the roof is ours: " + roof);
        // Cell (1,4,3) is wall stone touching the room's west face at x 2.
        BlockState wall = level.getBlockState(helper.absolutePos(new BlockPos(1, 4, 3)));
        helper.assertTrue(wall.is(ModR10Hollows.LIVERWORT_STONE.get())
                || wall.is(ModR10Hollows.ROOT_VEINED_STONE.get()), "the wall is ours: " + wall);
        // Ores and gravel are untouched.
        helper.assertBlockPresent(Blocks.IRON_ORE, new BlockPos(1, 3, 4));
        // Cell (4,2,6) is the floor cell where gravel was placed, so coating must leave gravel
        // alone.
        helper.assertBlockPresent(Blocks.GRAVEL, new BlockPos(4, 2, 6));
        helper.assertBlockPresent(Blocks.STONE, new BlockPos(0, 3, 4)); // the outer shell stays stone

        // Settling: a moss carpet beside water and a floating grass tuft are removed.
        helper.setBlock(new BlockPos(3, 3, 3), Blocks.MOSS_CARPET);          // beside the water
        // The short grass stands on the floor cell that is removed on the next line.
        helper.setBlock(new BlockPos(5, 3, 5), Blocks.SHORT_GRASS);
        // Flags 18 combine client updates with the known-shape flag. Neighbours are not told to
        // update, so the grass is not popped and stays floating until settle runs.
        level.setBlock(helper.absolutePos(new BlockPos(5, 2, 5)), Blocks.AIR.defaultBlockState(), 18); // the grass now floats
        // The water is placed with the same flags, as a source right beside the carpet at (3,3,3).
        level.setBlock(helper.absolutePos(new BlockPos(2, 3, 3)), Blocks.WATER.defaultBlockState(), 18); // in the room
        // settle takes the same region arguments as coat and returns how many blocks it removed.
        int removed = HollowsSettleFeature.settle(level, o.getX() + 1, o.getZ() + 1, 7,
                o.getY() + 1, o.getY() + 5, (x, y, z) -> true);
        // At least two removals are required, the carpet and the grass. More are accepted.
        helper.assertTrue(removed >= 2, "the carpet in the water's way and the loose grass are gone: " + removed);
        helper.assertBlockPresent(Blocks.AIR, new BlockPos(3, 3, 3));
        helper.assertBlockPresent(Blocks.AIR, new BlockPos(5, 3, 5));
        // Let the water flow; nothing may drop as an item.
        level.scheduleTick(helper.absolutePos(new BlockPos(2, 3, 3)), Fluids.WATER, 1);
        // The check runs 40 ticks later, inside the 60-tick budget, after the water has had time
        // to flow.
        helper.runAfterDelay(40L, () -> {
            // The box covers the whole arena between the cell centres, plus one block on every
            // side. Any carpet or grass broken by the water would show up here as an item entity.
            AABB box = new AABB(helper.absolutePos(BlockPos.ZERO).getCenter(),
                    helper.absolutePos(new BlockPos(8, 6, 8)).getCenter()).inflate(1.0);
            List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, box);
            helper.assertTrue(items.isEmpty(), "the water ran and nothing popped: " + items);
            helper.succeed();
        });
    }

    // ---------------------------------------------------------------------
    //  where layer 1 lies
    // ---------------------------------------------------------------------

    private record Sampler(ChunkGenerator generator, IceAgeBiomeSource source, RandomState random) {

        /**
         * Builds the normal preset's overworld generator from registry data. The casts throw
         * unless that generator is noise-based and its biome source is an IceAgeBiomeSource.
         */
        static Sampler of(GameTestHelper helper, long seed) {
            WorldPreset preset = helper.getLevel().registryAccess()
                    .lookupOrThrow(Registries.WORLD_PRESET)
                    .getOrThrow(WorldPresets.NORMAL).value();
            ChunkGenerator generator = preset.overworld().orElseThrow().generator();
            NoiseBasedChunkGenerator noise = (NoiseBasedChunkGenerator) generator;
            // The random state uses the generator's own noise settings and the given seed, not the
            // test world's seed, so the same columns give the same answers on every run.
            RandomState random = RandomState.create(
                    noise.generatorSettings().value(),
                    helper.getLevel().registryAccess().lookupOrThrow(Registries.NOISE),
                    seed);
            return new Sampler(generator, (IceAgeBiomeSource) generator.getBiomeSource(), random);
        }

        /**
         * Block coordinates are shifted right by two, so x 13 becomes quart 3. Shifting rounds
         * down, so x -3443 becomes -861.
         */
        Holder<Biome> at(int x, int y, int z) {
            // Biomes are sampled at quart (4-block) resolution.
            return source.getNoiseBiome(x >> 2, y >> 2, z >> 2, random.sampler());
        }
    }

    /**
     * Across many land columns: layer 1 (almost) never shows at the surface,
     * under lowlands it is found 22 blocks down, and under hills and mountains
     * the caves are layer 1 or another cave biome.
     */
    private static void layerBands(GameTestHelper helper) {
        // A fixed seed keeps the counts below repeatable across runs.
        Sampler s = Sampler.of(helper, 20261102L);
        // orElseThrow fails the test if this biome source carries no layer settings.
        IceAgeBiomeSource.Layers layers = s.source().layers().orElseThrow();
        helper.assertTrue(layers.hollowsHills(), "new Ice Age worlds take layer 1 under hills and mountains");
        helper.assertTrue(layers.rootHollowsDepth() < 0.2F,
                "and start it nearer the surface: " + layers.rootHollowsDepth());

        int land = 0, leaks = 0, low = 0, lowRoot = 0, high = 0, highRoot = 0;
        // A 72 by 72 grid gives 5184 columns, 96 blocks apart. x runs from -3443 to 3373 and z
        // from -3427 to 3389.
        for (int gx = -36; gx < 36; gx++) {
            for (int gz = -36; gz < 36; gz++) {
                int x = gx * 96 + 13, z = gz * 96 + 29;
                // The ocean-floor base height minus one gives the y of the column's top solid
                // block.
                int surface = s.generator().getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                        helper.getLevel(), s.random()) - 1;
                // Columns whose top block lies below 63 are not counted as land.
                if (surface < 63) continue;
                land++;
                Holder<Biome> top = s.at(x, surface, z);
                Holder<Biome> above = s.at(x, surface + 2, z);
                // A column leaks if either the top block or the point two blocks above it samples
                // as an underground biome.
                leaks += !top.is(ModWorld.IS_ICE_AGE_UNDERGROUND) && !above.is(ModWorld.IS_ICE_AGE_UNDERGROUND) ? 0 : 1;
                // Land columns with a top block from 64 to 67, or from 101 to 105, count toward
                // land but fall into neither band.
                if (surface >= 68 && surface <= 100) {
                    // Under lowlands, layer 1 should be found 22 blocks under the ground.
                    low++;
                    lowRoot += s.at(x, surface - 22, z).is(ModWorld.IS_ROOT_HOLLOWS) ? 1 : 0;
                } else if (surface > 105 && (above.is(BiomeTags.IS_MOUNTAIN) || above.is(BiomeTags.IS_HILL))
                        && !above.is(ModWorld.GLACIER)) {
                    high++;
                    // Hill columns are probed 72 blocks down, so a top block at 140 is sampled at
                    // y 68.
                    Holder<Biome> under = s.at(x, Math.max(16, surface - 72), z);
                    // Dripstone caves, deep dark and glacier caves also count here, besides layer
                    // 1 itself.
                    highRoot += under.is(ModWorld.IS_ROOT_HOLLOWS)
                            || under.is(Biomes.DRIPSTONE_CAVES)
                            || under.is(Biomes.DEEP_DARK)
                            || under.is(ModCaveWorld.IS_GLACIER_CAVES) ? 1 : 0;
                }
            }
        }
        String report = "land " + land + ", leaks " + leaks
                + ", lowland 22 down " + lowRoot + "/" + low + ", under hills " + highRoot + "/" + high;
        // The counts are logged even when the assertions pass, so the margins can be read.
        PrimitiveCraft.LOGGER.info("hollows bands: {}", report);
        helper.assertTrue(land > 300 && low > 60 && high >= 3, "enough columns sampled: " + report);
        // This uses integer division, so 450 land columns allow at most 4 leaks.
        helper.assertTrue(leaks <= land / 100, "layer 1 (almost) never shows at the surface: " + report);
        // For example, 80 lowland columns need at least 40 of them to reach layer 1 at 22 blocks
        // down.
        helper.assertTrue(lowRoot >= low * 0.5,
                "under lowlands, layer 1 reaches up to 22 blocks under the ground (25 before): " + report);
        // For example, 5 hill columns need at least 3 hits, since 3 is at least 5 times 0.6.
        helper.assertTrue(highRoot >= high * 0.6, "under hills and mountains, the caves are layer 1 too: " + report);
        helper.succeed();
    }

    // ---------------------------------------------------------------------
    //  spawns and features
    // ---------------------------------------------------------------------

    private static Set<String> stepFeatures(Biome biome, GenerationStep.Decoration step) {
        // Features are grouped in a list indexed by decoration step ordinal. A step beyond the
        // list's end gives an empty set.
        Set<String> out = new HashSet<>();
        List<HolderSet<PlacedFeature>> steps = biome.getGenerationSettings().features();
        if (step.ordinal() < steps.size()) {
            for (var f : steps.get(step.ordinal())) {
                // Only features with a registry key are collected, as namespace:path strings.
                // Direct holders without a key are left out.
                f.unwrapKey().ifPresent(k -> out.add(k.identifier().toString()));
            }
        }
        return out;
    }

    private static void spawnsAndFeatures(GameTestHelper helper) {
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        // The same monster and settle checks run for both the Root Hollows and the glacier caves.
        for (ResourceKey<Biome> key : List.of(ModWorld.ROOT_HOLLOWS, ModCaveWorld.GLACIER_CAVES)) {
            Biome biome = biomes.getOrThrow(key).value();
            // Vanilla monsters may make up at most a third of the spawn weight, and no creepers.
            int vanilla = 0, total = 0;
            List<String> list = new ArrayList<>();
            for (var w : biome.getMobSettings().getMobs(MobCategory.MONSTER).unwrap()) {
                net.minecraft.world.entity.EntityType<?> type = w.value().type();
                helper.assertTrue(type != net.minecraft.world.entity.EntityType.CREEPER,
                        key.identifier() + " spawns no creepers");
                total += w.weight();
                // Weight counts as vanilla when the entity type's namespace is minecraft.
                vanilla += BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("minecraft") ? w.weight() : 0;
                list.add(BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath() + " " + w.weight());
            }
            // A total of 120 allows at most 40 vanilla weight. The biome must also have some
            // monster weight.
            helper.assertTrue(total > 0 && vanilla * 3 <= total,
                    key.identifier() + ": vanilla monsters are at most a third of the weight: " + list);
            // Both biomes run the settle feature.
            helper.assertTrue(stepFeatures(biome, GenerationStep.Decoration.TOP_LAYER_MODIFICATION)
                            .contains("primitivecraft:hollows_settle"),
                    key.identifier() + " settles its plants out of the water's way");
        }

        // Cave crickets spawn as ambient mobs in the Root Hollows.
        Biome hollows = biomes.getOrThrow(ModWorld.ROOT_HOLLOWS).value();
        // Only the path is compared, so a cave_cricket type from any namespace matches.
        helper.assertTrue(hollows.getMobSettings().getMobs(net.minecraft.world.entity.MobCategory.AMBIENT).unwrap().stream()
                        .anyMatch(w -> BuiltInRegistries.ENTITY_TYPE.getKey(w.value().type()).getPath()
                                .equals("cave_cricket")),
                "cave crickets chirp in the Root Hollows");

        // Water springs, the coat and the bog water; no lava springs or lava lakes.
        helper.assertTrue(stepFeatures(hollows, GenerationStep.Decoration.FLUID_SPRINGS)
                        .containsAll(List.of("minecraft:spring_water", "primitivecraft:hollows_coat",
                                "primitivecraft:hollows_bog_water")),
                "springs, then the skin and the bogs");
        // The spring step is read a second time, so both checks work on the same freshly built
        // set.
        helper.assertTrue(!stepFeatures(hollows, GenerationStep.Decoration.FLUID_SPRINGS).contains("minecraft:spring_lava")
                        && !stepFeatures(hollows, GenerationStep.Decoration.LAKES).contains("minecraft:lake_lava_underground"),
                "no lava in a forest that burns");
        // Each of these three ids must be in the vegetal decoration step.
        helper.assertTrue(stepFeatures(hollows, GenerationStep.Decoration.VEGETAL_DECORATION)
                        .containsAll(List.of("primitivecraft:hollows_jungle_giants",
                                "primitivecraft:hollows_jungle_tree_ferns", "primitivecraft:hollows_jungle_dress")),
                "giants, tree ferns and the dressing");
        // Every lush pocket feature is present.
        for (String lush : List.of("ceiling", "cave_vines", "clay", "floor", "azalea", "spore_blossom", "vines")) {
            // Every pocket name is prefixed with hollows_lush_ and looked up in the vegetal
            // decoration step.
            helper.assertTrue(stepFeatures(hollows, GenerationStep.Decoration.VEGETAL_DECORATION)
                            .contains("primitivecraft:hollows_lush_" + lush),
                    "lush pocket feature " + lush);
        }
        // Emerald ore and infested stone under hills.
        helper.assertTrue(stepFeatures(hollows, GenerationStep.Decoration.UNDERGROUND_ORES)
                        .contains("primitivecraft:hollows_ore_emerald"), "emeralds under hills");
        // The infested stone feature is looked for in the underground decoration step, not among
        // the ores.
        helper.assertTrue(stepFeatures(hollows, GenerationStep.Decoration.UNDERGROUND_DECORATION)
                        .contains("primitivecraft:hollows_ore_infested"), "infested stone under hills");

        // Every hollows feature switch is on by default.
        for (String name : HollowsConfig.names()) {
            // Every name HollowsConfig lists must report enabled, which this test reads as the
            // default setting.
            helper.assertTrue(HollowsConfig.enabled(name), name + " is on by default");
        }
        helper.succeed();
    }

    /**
     * The class only holds static handlers and tests, so it is never instantiated.
     */
    private HollowsGameTests() {}
}
