/*
 * Registers a fixed list of game tests with NeoForge and runs them against the depths content. The
 * tests compare painted walls with bookshelves as enchanting power, fossil ivory ore with diamond
 * ore (block stats, loot and world placement), the steam vent with the magma block, and check that
 * the hot spring and lava river features, the painted hall template and the related registry
 * entries load. The static TESTS list is the only source of truth: registerFunctions puts each
 * consumer into the test-function registry, and registerTests builds a test instance that points
 * back at that entry under the same name. Shared helpers build enchanting rings, roll loot tables,
 * lay a stone floor and scan the test area.
 */
package com.weltatix.primitivecraft.gametest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.DepthsConfig;
import com.weltatix.primitivecraft.config.DepthsEnabledCondition;
import com.weltatix.primitivecraft.registry.ModDepths;
import com.weltatix.primitivecraft.registry.ModItems;
import com.weltatix.primitivecraft.world.feature.HotSpringFeature;
import com.weltatix.primitivecraft.world.feature.LavaRiverFeature;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Game tests for the depths content: painted walls as bookshelves, the ritual recipes, fossil ivory beds
 * against diamond ore, the modpack switches and the Layer 3 features.
 */
@EventBusSubscriber(modid = "primitivecraft")
public final class DepthsGameTests {

    /**
     * One test: its name is used both as the test-function registry key and as the test id,
     * maxTicks is the tick budget passed to TestData, and function is the body run with the
     * helper.
     */
    private record Entry(String name, int maxTicks, Consumer<GameTestHelper> function) {}

    /**
     * Filled once by the static initializer, before either event handler can run, and then only
     * read. Both handlers loop over it, so adding an Entry is all a new test needs.
     */
    private static final List<Entry> TESTS = new ArrayList<>();

    static {
        TESTS.add(new Entry("depths_painted_walls_power_like_bookshelves", 20, DepthsGameTests::paintedWallsPowerLikeBookshelves));
        TESTS.add(new Entry("depths_ritual_recipes", 20, DepthsGameTests::ritualRecipes));
        // Layer 2: fossil ivory beds must match diamond ore.
        TESTS.add(new Entry("depths_fossil_ivory_block_matches_diamond_ore", 20,
                DepthsGameTests::fossilIvoryBlockMatchesDiamondOre));
        TESTS.add(new Entry("depths_fossil_ivory_loot_matches_diamond_ore", 20,
                DepthsGameTests::fossilIvoryLootMatchesDiamondOre));
        TESTS.add(new Entry("depths_fossil_ivory_placement_matches_diamond_ore", 20,
                DepthsGameTests::fossilIvoryPlacementMatchesDiamondOre));
        TESTS.add(new Entry("depths_modpack_switches", 20, DepthsGameTests::modpackSwitches));
        // Layer 3: the Ancestral Depths.
        TESTS.add(new Entry("depths_steam_vent_is_magma_that_bubbles_up", 100, DepthsGameTests::steamVentIsMagmaThatBubblesUp));
        // Sixty ticks leaves room for the 40-tick wait in the hot spring and lava river tests. The
        // steam vent test above gets 100 because its succeedWhen check is retried each tick until
        // the pig is hurt and the bubble column has formed.
        TESTS.add(new Entry("depths_hot_spring_holds_its_water", 60, DepthsGameTests::hotSpringHoldsItsWater));
        // Layer 3b: lava rivers.
        TESTS.add(new Entry("depths_lava_river_stays_in_its_bed", 60, DepthsGameTests::lavaRiverStaysInItsBed));
        TESTS.add(new Entry("depths_lava_river_keeps_out_of_vanilla_biomes", 20,
                DepthsGameTests::lavaRiverKeepsOutOfVanillaBiomes));
        TESTS.add(new Entry("depths_painted_hall_holds_a_full_ritual", 20, DepthsGameTests::paintedHallHoldsAFullRitual));
        TESTS.add(new Entry("depths_layer3_features_load", 20, DepthsGameTests::layer3FeaturesLoad));
    }

    /**
     * RegisterEvent fires once per registry. A register call keyed to Registries.TEST_FUNCTION
     * only takes effect during that registry's event, so the loop is harmless in the others.
     */
    @SubscribeEvent
    static void registerFunctions(RegisterEvent event) {
        for (Entry entry : TESTS) {
            // The key built from entry.name() must equal the one that registerTests builds, or
            // FunctionGameTestInstance will point at a function that was never registered.
            event.register(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()),
                    () -> entry.function());
        }
    }

    /**
     * Every test shares one environment registered under "depths" and runs in the "arena"
     * structure.
     */
    @SubscribeEvent
    static void registerTests(RegisterGameTestsEvent event) {
        // The raw Holder cast adapts the returned holder to the wildcard type that TestData takes,
        // and the unchecked warning is suppressed for that cast.
        @SuppressWarnings("unchecked")
        Holder<TestEnvironmentDefinition<?>> environment = (Holder) event.registerEnvironment(PrimitiveCraft.id("depths"));
        for (Entry entry : TESTS) {
            // This key is rebuilt from the entry name and not looked up, so it resolves only
            // because registerFunctions used the same name.
            ResourceKey<Consumer<GameTestHelper>> function =
                    ResourceKey.create(Registries.TEST_FUNCTION, PrimitiveCraft.id(entry.name()));
            // TestData gets the shared environment, the arena structure, the entry's tick budget,
            // zero setup ticks and the required flag.
            event.registerTest(PrimitiveCraft.id(entry.name()),
                    new FunctionGameTestInstance(function,
                            new TestData(environment, PrimitiveCraft.id("arena"), entry.maxTicks(), 0, true)));
        }
    }

    /** The power the enchanting table would read from its bookshelf ring. */
    private static float power(GameTestHelper helper, BlockPos rel) {
        // The helper position is relative to the test structure, but the enchanting table checks
        // need world positions, so it is made absolute first.
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(rel);
        float total = 0;
        // Each offset is a ring spot around the table. isValidBookShelf decides whether that spot
        // counts, including the block halfway between, so a blocked spot adds nothing.
        for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
            if (EnchantingTableBlock.isValidBookShelf(level, pos, offset)) {
                // The per-state getEnchantPowerBonus is summed instead of counting spots, so a
                // wall that counts but gives a different bonus than a bookshelf still shows up as
                // a different total.
                total += level.getBlockState(pos.offset(offset))
                        .getEnchantPowerBonus(level, pos.offset(offset));
            }
        }
        // For example, with fifteen valid spots each giving 1.0 the result is 15.0. With no valid
        // spots it is 0.
        return total;
    }

    /**
     * Fills the first count offsets, in BOOKSHELF_OFFSETS order, with shelf and sets every other
     * offset to air, so the previous ring is fully overwritten. placed increases on every pass, so
     * any count at or above the number of offsets fills all of them, and 0 clears the ring.
     */
    private static void ring(GameTestHelper helper, BlockPos table, Block shelf, int count) {
        int placed = 0;
        for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
            BlockPos at = table.offset(offset);
            helper.setBlock(at, placed++ < count ? shelf.defaultBlockState() : Blocks.AIR.defaultBlockState());
        }
    }

    private static void paintedWallsPowerLikeBookshelves(GameTestHelper helper) {
        // The table position is relative, and ring and power both take it in that form.
        BlockPos table = new BlockPos(4, 1, 4);
        helper.setBlock(table, Blocks.ENCHANTING_TABLE);

        // Power and enchanting costs for a knife, with bookshelves and with each painted wall, at several counts.
        ItemStack sword = new ItemStack(ModItems.FLINT.knife().get());
        // For each count the bookshelf ring is measured first, then each wall rebuilds the same
        // spots, so shelves and walls are compared spot for spot.
        for (int count : new int[] { 0, 5, 10, 15, 32 }) {
            ring(helper, table, Blocks.BOOKSHELF, count);
            float shelves = power(helper, table);

            // The ring call inside this loop replaces the bookshelves, so the next count starts
            // again from a fresh bookshelf ring.
            for (Block wall : List.of(ModDepths.HANDPRINT_WALL.get(), ModDepths.HUNT_WALL.get(), ModDepths.SPIRIT_WALL.get())) {
                ring(helper, table, wall, count);
                float walls = power(helper, table);
                helper.assertValueEqual(walls, shelves,
                        count + " painted walls give the power of " + count + " bookshelves");

                for (int slot = 0; slot < 3; slot++) {
                    // Both costs use the same seeded RandomSource, so power is the only input that
                    // differs. The float power is truncated to int, as the cost method takes an
                    // int, so walls and shelves must agree at least in whole units. Slots 0 to 2
                    // are the table's three offers.
                    int a = EnchantmentHelper.getEnchantmentCost(RandomSource.create(42 + slot), slot, (int) walls, sword);
                    int b = EnchantmentHelper.getEnchantmentCost(RandomSource.create(42 + slot), slot, (int) shelves, sword);
                    helper.assertValueEqual(a, b, "enchant cost, slot " + slot + ", " + count + " walls");
                }
            }
        }

        // A full ring of painted walls reaches level 30 in the last slot.
        ring(helper, table, ModDepths.HANDPRINT_WALL.get(), 32);
        // In vanilla cost logic the power is capped at 15 and the last slot costs at least twice
        // the capped power. A ring worth 15 or more therefore gives 30 whatever the seed, and seed
        // 1 is only there to satisfy the call.
        helper.assertValueEqual(
                EnchantmentHelper.getEnchantmentCost(RandomSource.create(1), 2, (int) power(helper, table), sword),
                30, "a full ring of painted walls reaches level 30");

        // A block between the table and a wall stops that wall from counting, as with a bookshelf.
        helper.setBlock(table.offset(1, 0, 0), Blocks.STONE);
        // Stone at (5,1,4) sits between the table and the walls on that side. It does not transmit
        // power, so those walls stop counting and the total must drop.
        helper.assertTrue(power(helper, table) < 32.0F, "blocked walls stop counting");

        helper.succeed();
    }

    private static void ritualRecipes(GameTestHelper helper) {
        // The recipe manager comes from the running server, so it reflects the loaded datapacks,
        // including any recipes removed by data conditions.
        var recipes = helper.getLevel().getServer().getRecipeManager();

        // The ritual stone recipe crafts vanilla's own enchanting table block.
        Optional<RecipeHolder<?>> ritual = recipes.byKey(
                ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id("ritual_stone")));
        // Presence is checked by key, and matching is checked separately below. Both must pass, so
        // the recipe's pattern has to fit the grid exactly.
        helper.assertTrue(ritual.isPresent(), "the ritual stone recipe exists");
        // The grid is row-major and 3 by 3: leather at top centre, then ivory, obsidian, ivory,
        // then a full row of obsidian. ItemStack.EMPTY marks the empty slots.
        var grid = net.minecraft.world.item.crafting.CraftingInput.of(3, 3,
                java.util.List.of(
                        ItemStack.EMPTY, new ItemStack(Items.LEATHER), ItemStack.EMPTY,
                        new ItemStack(ModItems.MAMMOTH_IVORY.get()), new ItemStack(Items.OBSIDIAN), new ItemStack(ModItems.MAMMOTH_IVORY.get()),
                        new ItemStack(Items.OBSIDIAN), new ItemStack(Items.OBSIDIAN), new ItemStack(Items.OBSIDIAN)));
        // getRecipeFor returns whichever crafting recipe matches the grid, not necessarily
        // ritual_stone. If nothing matches, the result falls back to EMPTY, so the assertion below
        // fails instead of an exception being thrown.
        ItemStack crafted = recipes.getRecipeFor(RecipeType.CRAFTING, grid, helper.getLevel())
                .map(recipe -> recipe.value().assemble(grid))
                .orElse(ItemStack.EMPTY);
        helper.assertTrue(crafted.is(Items.ENCHANTING_TABLE),
                "the ritual stone is vanilla's enchanting table, re-skinned");

        // And vanilla's diamond recipe for that same block is closed while the switch is on.
        helper.assertFalse(
                recipes.byKey(ResourceKey.create(Registries.RECIPE, Identifier.withDefaultNamespace("enchanting_table"))).isPresent(),
                "vanilla's diamond recipe is closed while the switch is on");

        // Each wall has a recipe and provides enchanting power.
        for (String wall : List.of("handprint_wall", "hunt_wall", "spirit_wall")) {
            // Each of the three walls must have a recipe under its own name.
            helper.assertTrue(
                    recipes.byKey(ResourceKey.create(Registries.RECIPE, PrimitiveCraft.id(wall))).isPresent(),
                    "recipe " + wall);
            // The block is looked up by the same path as its recipe. The block registry returns
            // its default block for an unknown id, and that fails this tag check rather than
            // throwing.
            helper.assertTrue(BuiltInRegistriesHolder.block(wall).defaultBlockState().is(
                    net.minecraft.tags.BlockTags.ENCHANTMENT_POWER_PROVIDER), wall + " powers enchanting");
        }

        helper.succeed();
    }

    /**
     * Fossil ivory beds must match diamond ore: same hardness, blast resistance, harvest level and
     * experience, for both the stone and the deepslate variant.
     */
    private static void fossilIvoryBlockMatchesDiamondOre(GameTestHelper helper) {
        // The pos is only context for the state queries below. Nothing is placed there, and each
        // pair is compared as default states.
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(4, 1, 4));

        // The vanilla picks run from wood to iron and span the tiers around diamond ore. The two
        // mod pickaxes are judged only by matching diamond ore, not against a fixed tier.
        List<ItemStack> picks = List.of(
                new ItemStack(Items.WOODEN_PICKAXE), new ItemStack(Items.STONE_PICKAXE),
                new ItemStack(Items.IRON_PICKAXE),
                new ItemStack(ModItems.VOLCANIC_GLASS.pickaxe().get()),
                new ItemStack(ModItems.FLINT.pickaxe().get()));

        // Each pair is ours first, vanilla's second. Stone and deepslate variants are checked
        // separately because their vanilla stats differ.
        for (Block[] pair : new Block[][] {
                { ModDepths.FOSSIL_IVORY_ORE.get(), Blocks.DIAMOND_ORE },
                { ModDepths.DEEPSLATE_FOSSIL_IVORY_ORE.get(), Blocks.DEEPSLATE_DIAMOND_ORE } }) {

            BlockState ours = pair[0].defaultBlockState();
            BlockState theirs = pair[1].defaultBlockState();
            // The description id prefixes each failure message so it shows which variant failed.
            String n = pair[0].getDescriptionId() + " ";

            helper.assertValueEqual(ours.getDestroySpeed(level, pos), theirs.getDestroySpeed(level, pos),
                    n + "hardness");
            // Blast resistance is read from the Block and not the state, the same way for both
            // blocks.
            helper.assertValueEqual(pair[0].getExplosionResistance(), pair[1].getExplosionResistance(),
                    n + "blast resistance");
            helper.assertValueEqual(ours.requiresCorrectToolForDrops(), theirs.requiresCorrectToolForDrops(),
                    n + "needs a tool");

            // Same harvest level: each pickaxe gets drops from this exactly when it does from diamond ore.
            for (ItemStack pick : picks) {
                // Equal answers for every pick mean the same tool tier, without the test naming
                // that tier.
                helper.assertValueEqual(pick.isCorrectToolForDrops(ours), pick.isCorrectToolForDrops(theirs),
                        n + "harvest with " + pick.getItem());
            }

            // Same experience as diamond ore: 3 to 7.
            int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
            // lo and hi start at the opposite extremes, so the first roll sets both. The test then
            // requires the sampled minimum to be exactly 3 and the maximum exactly 7.
            for (int i = 0; i < 400; i++) {
                // No block entity, no breaker and an empty tool, so no enchantment affects the
                // roll.
                int xp = ours.getExpDrop(level, pos, null, null, ItemStack.EMPTY);
                lo = Math.min(lo, xp);
                hi = Math.max(hi, xp);
            }
            helper.assertTrue(lo == 3 && hi == 7, n + "drops 3-7 xp like diamond ore, got " + lo + "-" + hi);
        }
        helper.succeed();
    }

    /**
     * Builds a mammoth ivory pickaxe with a single enchantment. Enchantments are data-driven, so
     * the holder comes from the level's registry, and getOrThrow throws if the key is missing.
     */
    private static ItemStack enchanted(GameTestHelper helper, ResourceKey<Enchantment> key, int level) {
        ItemStack pick = new ItemStack(ModItems.MAMMOTH_IVORY_TOOLS.pickaxe().get());
        // Starts from EMPTY, sets one enchantment, then stores the immutable copy as the stack's
        // ENCHANTMENTS component.
        ItemEnchantments.Mutable enchants = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchants.set(helper.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key), level);
        pick.set(DataComponents.ENCHANTMENTS, enchants.toImmutable());
        return pick;
    }

    /** Rolls the block's own loot table with the given tool and seed. */
    private static List<ItemStack> roll(GameTestHelper helper, Block block, ItemStack tool, long seed) {
        ServerLevel level = helper.getLevel();
        // The loot table key comes from the block itself, and orElseThrow throws for a block that
        // has no loot table.
        LootTable table = level.getServer().reloadableRegistries().getLootTable(block.getLootTable().orElseThrow());
        // ORIGIN, TOOL and BLOCK_STATE are the parameters the BLOCK context set provides here. The
        // state is the block's default, not one placed in the world.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, helper.absoluteVec(new Vec3(4.0, 1.0, 4.0)))
                .withParameter(LootContextParams.TOOL, tool)
                .withParameter(LootContextParams.BLOCK_STATE, block.defaultBlockState())
                .create(LootContextParamSets.BLOCK);
        // A fixed seed fixes the random sequence, so two blocks rolled with the same seed can be
        // compared draw by draw.
        return table.getRandomItems(params, seed);
    }

    private static void fossilIvoryLootMatchesDiamondOre(GameTestHelper helper) {
        // A plain iron pickaxe, then Fortune I-III: the yield must be diamond ore's at every one.
        for (int fortune = 0; fortune <= 3; fortune++) {
            // Fortune 0 uses a plain iron pickaxe. Levels 1 to 3 use the enchanted ivory pickaxe
            // from enchanted().
            ItemStack tool = fortune == 0 ? new ItemStack(Items.IRON_PICKAXE)
                    : enchanted(helper, Enchantments.FORTUNE, fortune);

            // Running totals over the 300 seeds of one Fortune level, reset for each level.
            long ours = 0, theirs = 0;
            // Seeds 1 to 300 at each of four Fortune levels give 1200 paired rolls.
            for (long seed = 1; seed <= 300; seed++) {
                List<ItemStack> a = roll(helper, ModDepths.FOSSIL_IVORY_ORE.get(), tool, seed);
                List<ItemStack> b = roll(helper, Blocks.DIAMOND_ORE, tool, seed);

                // allMatch is true for an empty drop list, so a roll that drops nothing passes
                // here. The count comparison below still catches a mismatch with diamond ore.
                helper.assertTrue(a.stream().allMatch(s -> s.is(ModItems.MAMMOTH_IVORY.get())),
                        "fossil ivory beds drop mammoth ivory");

                int na = a.stream().mapToInt(ItemStack::getCount).sum();
                int nb = b.stream().mapToInt(ItemStack::getCount).sum();
                // For example, if seed 5 at Fortune 2 gives two diamonds, the same seed must give
                // exactly two ivory.
                helper.assertValueEqual(na, nb, "ivory vs diamonds, Fortune " + fortune + ", seed " + seed);
                ours += na;
                theirs += nb;
            }
            helper.assertValueEqual(ours, theirs, "total yield at Fortune " + fortune);
        }

        // Silk Touch drops the block itself.
        List<ItemStack> silk = roll(helper, ModDepths.DEEPSLATE_FOSSIL_IVORY_ORE.get(),
                enchanted(helper, Enchantments.SILK_TOUCH, 1), 7L);
        helper.assertTrue(silk.size() == 1 && silk.get(0).is(ModDepths.DEEPSLATE_FOSSIL_IVORY_ORE.get().asItem()),
                "Silk Touch keeps the bed");
        helper.succeed();
    }

    /**
     * Encodes the modifier list with its codec so two placed features can be compared as JSON
     * trees. getOrThrow throws if any modifier fails to encode.
     */
    private static JsonElement placement(PlacedFeature feature) {
        return PlacementModifier.CODEC.listOf()
                .encodeStart(JsonOps.INSTANCE, feature.placement()).getOrThrow();
    }

    /** Each fossil ivory placed feature matches its diamond ore twin in placement and vein shape. */
    private static void fossilIvoryPlacementMatchesDiamondOre(GameTestHelper helper) {
        // The placed feature registry of the running level, where the mod's and vanilla's entries
        // sit side by side.
        var placed = helper.getLevel().registryAccess().lookupOrThrow(Registries.PLACED_FEATURE);
        // Each row pairs a mod placed feature with the vanilla diamond ore feature it must mirror.
        String[][] twins = {
                { "ore_fossil_ivory", "ore_diamond" },
                { "ore_fossil_ivory_medium", "ore_diamond_medium" },
                { "ore_fossil_ivory_large", "ore_diamond_large" },
                { "ore_fossil_ivory_buried", "ore_diamond_buried" } };

        for (String[] twin : twins) {
            // getOrThrow throws if either id is missing, which ends the test with an exception
            // instead of an assertion message.
            PlacedFeature ours = placed.getOrThrow(
                    ResourceKey.create(Registries.PLACED_FEATURE, PrimitiveCraft.id(twin[0]))).value();
            PlacedFeature theirs = placed.getOrThrow(
                    ResourceKey.create(Registries.PLACED_FEATURE, Identifier.withDefaultNamespace(twin[1]))).value();

            // The placement modifiers, encoded with their codec and compared as JSON.
            helper.assertValueEqual(placement(ours), placement(theirs),
                    twin[0] + " count, rarity and heights");

            ConfiguredFeature<?, ?> a = ours.feature().value();
            ConfiguredFeature<?, ?> b = theirs.feature().value();
            // Both configurations must be OreConfiguration before their fields can be compared.
            // Otherwise the else branch fails the test by name.
            if (a.config() instanceof OreConfiguration oa && b.config() instanceof OreConfiguration ob) {
                helper.assertValueEqual(oa.size, ob.size, twin[0] + " vein size");
                helper.assertValueEqual(oa.discardChanceOnAirExposure, ob.discardChanceOnAirExposure,
                        twin[0] + " air exposure");
                // As many target states as diamond ore: one for stone, one for deepslate.
                helper.assertValueEqual(oa.targetStates.size(), ob.targetStates.size(),
                        twin[0] + " stone and deepslate targets");
            } else {
                // Reached when either feature in the pair is not an ore feature.
                helper.fail(twin[0] + " should be an ore feature");
            }
        }
        helper.succeed();
    }

    /** Every depths switch is on by default, in the config and as a data condition. */
    private static void modpackSwitches(GameTestHelper helper) {
        // These names are passed both to DepthsConfig.enabled and to DepthsEnabledCondition, so
        // each must be a key that both understand.
        for (String name : List.of(
                "reskinEnchanting", "closeVanillaEnchantingTableRecipe",
                "fossilIvoryBeds", "ancestralDepths")) {
            helper.assertTrue(DepthsConfig.enabled(name), name + " is on by default");
            // The condition is tested with the empty context, so it must decide from the switch
            // alone, without registry data.
            helper.assertTrue(new DepthsEnabledCondition(name).test(net.neoforged.neoforge.common.conditions.ICondition.IContext.EMPTY),
                    name + " data condition");
        }
        // Data conditions apply when the datapack loads, so the gated biome modifier must be registered.
        helper.assertTrue(helper.getLevel().registryAccess()
                        .lookupOrThrow(NeoForgeRegistries.Keys.BIOME_MODIFIERS)
                        .get(ResourceKey.create(NeoForgeRegistries.Keys.BIOME_MODIFIERS,
                                PrimitiveCraft.id("fossil_ivory_beds")))
                        .isPresent(),
                "the fossil ivory biome modifier loads while its switch is on");
        // Reached only when all four switches and the biome modifier pass.
        helper.succeed();
    }

    // --- Layer 3: the Ancestral Depths --------------------------------------------------------------

    /**
     * The steam vent matches the magma block in hardness, blast resistance, light, tool and tags, and
     * burns what stands on it, but its bubble column goes up.
     */
    private static void steamVentIsMagmaThatBubblesUp(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Like the ivory test, the states are compared without being placed, and this absolute pos
        // is only query context.
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));

        BlockState vent = ModDepths.STEAM_VENT.get().defaultBlockState();
        BlockState magma = Blocks.MAGMA_BLOCK.defaultBlockState();

        helper.assertValueEqual(vent.getDestroySpeed(level, at), magma.getDestroySpeed(level, at), "hardness");
        helper.assertValueEqual(ModDepths.STEAM_VENT.get().getExplosionResistance(),
                Blocks.MAGMA_BLOCK.getExplosionResistance(), "blast resistance");
        helper.assertValueEqual(vent.getLightEmission(level, at), magma.getLightEmission(level, at), "light");
        helper.assertValueEqual(vent.requiresCorrectToolForDrops(), magma.requiresCorrectToolForDrops(), "needs a pickaxe");

        // getBubbleColumnDirection is NeoForge's per-state hook. UPWARD is what the glass column
        // built below must actually show.
        helper.assertValueEqual(vent.getBubbleColumnDirection(),
                net.neoforged.neoforge.common.enums.BubbleColumnDirection.UPWARD,
                "bubbles go up, as from soul sand");

        // For each tag, the vent must have it exactly when the magma block does.
        for (net.minecraft.tags.TagKey<Block> tag : List.of(
                net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE,
                net.minecraft.tags.BlockTags.INFINIBURN_OVERWORLD)) {
            helper.assertValueEqual(vent.is(tag), magma.is(tag), "tag " + tag.location());
        }

        // A vent with a pig standing on it.
        helper.setBlock(new BlockPos(2, 1, 2), vent);
        // The pig spawns one block above the vent at (2,1,2), so it stands on it.
        net.minecraft.world.entity.animal.pig.Pig pig = helper.spawn(EntityType.PIG, new BlockPos(2, 2, 2));

        // A second vent under a glass-walled column of water.
        helper.setBlock(new BlockPos(6, 1, 6), vent);
        // A glass box from (5,1,5) to (7,4,7), skipping the x=6, z=6 column so the vent and the
        // water above it are not overwritten. betweenClosed reuses one mutable position, hence
        // immutable().
        for (BlockPos wall : BlockPos.betweenClosed(new BlockPos(5, 1, 5), new BlockPos(7, 4, 7))) {
            if (wall.getX() == 6 && wall.getZ() == 6) continue; // the vent and the column above it
            helper.setBlock(wall.immutable(), Blocks.GLASS);
        }
        // Two water blocks over the vent at (6,1,6). The lowest one, at y=2, is the one checked
        // for the bubble column.
        helper.setBlock(new BlockPos(6, 2, 6), Blocks.WATER);
        helper.setBlock(new BlockPos(6, 3, 6), Blocks.WATER);

        // Pass once the pig is hurt and the water above the vent has become an upward bubble column.
        helper.succeedWhen(() -> {
            // succeedWhen reruns this check each tick until it passes or the 100-tick budget runs
            // out, so burning and column forming may take several ticks.
            helper.assertTrue(pig.getHealth() < pig.getMaxHealth(), "the vent burns what stands on it");

            // A BUBBLE_COLUMN whose DRAG_DOWN is false is an upward column. Plain water still
            // fails this check.
            BlockState column = helper.getBlockState(new BlockPos(6, 2, 6));
            helper.assertTrue(column.is(Blocks.BUBBLE_COLUMN)
                            && !column.getValue(BubbleColumnBlock.DRAG_DOWN),
                    "an upward bubble column over the vent, got " + column);
        });
    }

    /**
     * Fills the 9 by 3 by 9 box from y=1 to y=3 with stone. The features below are started at y=3,
     * the top of this floor.
     */
    private static void caveFloor(GameTestHelper helper) {
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(0, 1, 0), new BlockPos(8, 3, 8))) {
            helper.setBlock(p.immutable(), Blocks.STONE);
        }
    }

    /** Every relative position in the test area whose block state matches. */
    private static List<BlockPos> find(GameTestHelper helper, java.util.function.Predicate<BlockState> what) {
        // Scans 9 by 6 by 9 relative positions from y=0 to y=5. Each match is copied with
        // immutable() because betweenClosed reuses one position object.
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(0, 0, 0), new BlockPos(8, 5, 8))) {
            if (what.test(helper.getBlockState(p))) out.add(p.immutable());
        }
        return out;
    }

    /** A hot spring on a flat floor: a pool of still water, fed by steam vents, that does not run out. */
    private static void hotSpringHoldsItsWater(GameTestHelper helper) {
        // The stone floor goes in first so the spring has solid ground under and around it.
        caveFloor(helper);
        // The position is made absolute because the feature writes into the level directly. The
        // predicate accepts every candidate, so no position is ruled out, and the returned boolean
        // says whether a spring was placed.
        helper.assertTrue(HotSpringFeature.spring(helper.getLevel(), helper.absolutePos(new BlockPos(4, 3, 4)),
                RandomSource.create(3), 2, 2, candidate -> true), "a spring fits on a flat floor");

        // The water positions are captured now, right after placement, and then checked again
        // later.
        List<BlockPos> water = find(helper, s -> s.getFluidState().is(net.minecraft.tags.FluidTags.WATER));
        // For example, a pool of 12 water blocks fails here, and 13 or more passes.
        helper.assertTrue(water.size() >= 13, "the pool holds water, got " + water.size());
        helper.assertTrue(!find(helper, s -> s.is(ModDepths.STEAM_VENT.get())).isEmpty(), "vents feed the pool");

        // After 40 ticks every water block is still a source and none has spread.
        helper.runAfterDelay(40, () -> {
            // Every recorded block must still be a source. Together with the unchanged count
            // below, this means no water spread or drained. The FluidTags.WATER check matches
            // flowing water too, so any spread raises the count.
            for (BlockPos p : water) {
                helper.assertTrue(helper.getBlockState(p).getFluidState().isSource(), "still water at " + p);
            }
            helper.assertValueEqual(find(helper, s -> s.getFluidState().is(net.minecraft.tags.FluidTags.WATER)).size(),
                    water.size(), "no water ran out of the pool");
            helper.succeed();
        });
    }

    /** A lava river on a flat floor lies in an obsidian bed with obsidian banks, and does not spread. */
    private static void lavaRiverStaysInItsBed(GameTestHelper helper) {
        // The stone floor gives the river a flat bed to cut into.
        caveFloor(helper);
        boolean laid = false;
        // Seeds 1 to 39 are tried in turn, and the loop stops at the first one for which river
        // reports success.
        for (long seed = 1; seed < 40 && !laid; seed++) {
            laid = LavaRiverFeature.river(helper.getLevel(), helper.absolutePos(new BlockPos(4, 3, 4)),
                    RandomSource.create(seed), 12, 3, candidate -> true);
        }
        helper.assertTrue(laid, "a river fits on a flat floor");

        // Lava positions are captured right after placement and used both for the bank checks and
        // for the count after 40 ticks.
        List<BlockPos> lava = find(helper, s -> s.getFluidState().is(net.minecraft.tags.FluidTags.LAVA));
        for (BlockPos p : lava) {
            // Obsidian below, and obsidian or more lava on every horizontal side.
            helper.assertTrue(helper.getBlockState(p.below()).is(Blocks.OBSIDIAN), "volcanic glass under the lava at " + p);
            // A side may also be lava, because a river is wider than one block. Any other
            // neighbour, such as air or stone, fails.
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockState n = helper.getBlockState(p.relative(side));
                helper.assertTrue(n.is(Blocks.OBSIDIAN) || n.getFluidState().is(net.minecraft.tags.FluidTags.LAVA),
                        "a glass bank beside " + p);
            }
        }

        // After 40 ticks the amount of lava must be unchanged.
        helper.runAfterDelay(40, () -> {
            // An unchanged lava count after 40 ticks means nothing flowed past the banks.
            helper.assertValueEqual(find(helper, s -> s.getFluidState().is(net.minecraft.tags.FluidTags.LAVA)).size(),
                    lava.size(), "no lava ran out of the bed");
            helper.succeed();
        });
    }

    /** A river only allowed on one side of a border lays no lava past it. */
    private static void lavaRiverKeepsOutOfVanillaBiomes(GameTestHelper helper) {
        caveFloor(helper);
        // The border is the absolute x of relative x=4. The predicate receives absolute positions,
        // so it must compare against an absolute value.
        int border = helper.absolutePos(new BlockPos(4, 0, 0)).getX();
        // All 39 seeds run regardless of success, so many rivers are overlaid and more river paths
        // test the border.
        for (long seed = 1; seed < 40; seed++) {
            LavaRiverFeature.river(helper.getLevel(), helper.absolutePos(new BlockPos(2, 3, 4)),
                    RandomSource.create(seed), 12, 3, candidate -> candidate.getX() <= border);
        }
        for (BlockPos p : find(helper, s -> s.getFluidState().is(net.minecraft.tags.FluidTags.LAVA))) {
            // find returns relative positions, so each one is made absolute before it is compared
            // with the border.
            helper.assertTrue(helper.absolutePos(p).getX() <= border, "no lava past the border, found at " + p);
        }
        helper.succeed();
    }

    /**
     * The hall, read back from its own template: one ritual stone, a ring of walls worth at least 15
     * power, and a chest with the painted hall loot table, which loads.
     */
    @SuppressWarnings("deprecation")
    private static void paintedHallHoldsAFullRitual(GameTestHelper helper) {
        // Reads the hall template straight from the structure manager; nothing is placed in the
        // world.
        var templates = helper.getLevel().getStructureManager();
        var hall = templates.get(PrimitiveCraft.id("painted_hall/hall"));
        helper.assertTrue(hall.isPresent(), "the painted hall template loads");

        // Default settings apply no rotation or mirror, so the returned positions are the
        // template's own coordinates.
        StructurePlaceSettings settings = new StructurePlaceSettings();
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        // Only these blocks are recorded. Air is listed so that real gaps are checked by their own
        // state instead of the stone default used below.
        for (Block among : List.of(Blocks.AIR, Blocks.ENCHANTING_TABLE, Blocks.CHEST,
                ModDepths.HANDPRINT_WALL.get(), ModDepths.HUNT_WALL.get(), ModDepths.SPIRIT_WALL.get())) {
            for (StructureTemplate.StructureBlockInfo info
                    : hall.get().filterBlocks(BlockPos.ZERO, settings, among)) {
                blocks.put(info.pos(), info.state());
            }
        }

        // Exactly one table is required, and its template position is the centre for the ring
        // check.
        var tables = hall.get().filterBlocks(BlockPos.ZERO, settings, Blocks.ENCHANTING_TABLE);
        helper.assertValueEqual(tables.size(), 1, "one ritual stone");
        BlockPos table = tables.get(0).pos();

        // The same ring check the enchanting table makes; unlisted blocks count as stone.
        int power = 0;
        // Integer division halves the offset to reach the gap block. For example, offset (2,0,1)
        // gives the gap at (1,0,0), and (-2,1,-2) gives (-1,1,-1).
        for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
            // Any block not in the map is treated as stone, which has neither tag, so it neither
            // powers nor transmits.
            BlockState shelf = blocks.getOrDefault(table.offset(offset), Blocks.STONE.defaultBlockState());
            BlockState between = blocks.getOrDefault(table.offset(offset.getX() / 2, offset.getY(), offset.getZ() / 2),
                    Blocks.STONE.defaultBlockState());
            if (shelf.is(net.minecraft.tags.BlockTags.ENCHANTMENT_POWER_PROVIDER)
                    && between.is(net.minecraft.tags.BlockTags.ENCHANTMENT_POWER_TRANSMITTER)) power++;
        }
        // Each valid spot adds 1, whatever its bonus. Fifteen is the capped power at which the
        // last slot costs 30.
        helper.assertTrue(power >= 15, "the hall's ring reaches level 30, power " + power);

        // The single chest must carry a LootTable string. getStringOr returns "" when the key is
        // absent, so a chest with no loot table fails the equality check.
        var chests = hall.get().filterBlocks(BlockPos.ZERO, settings, Blocks.CHEST);
        helper.assertTrue(chests.size() == 1 && chests.get(0).nbt() != null
                        && chests.get(0).nbt().getStringOr("LootTable", "")
                        .equals("primitivecraft:chests/painted_hall"),
                "the cache has its loot table");
        // An unknown key gives LootTable.EMPTY, so comparing against it shows whether the table
        // actually loaded.
        helper.assertTrue(helper.getLevel().getServer().reloadableRegistries()
                        .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, PrimitiveCraft.id("chests/painted_hall")))
                        != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "the painted hall loot table loads");
        helper.succeed();
    }

    /** The Layer 3 placed features, the painted hall structure and their biome modifiers are registered. */
    private static void layer3FeaturesLoad(GameTestHelper helper) {
        // These lookups run against the live registries, so entries removed by data conditions
        // count as absent.
        var access = helper.getLevel().registryAccess();
        for (String placed : List.of("depths_lava_river", "depths_hot_spring", "depths_large_dripstone",
                "depths_dripstone_cluster", "depths_pointed_dripstone", "depths_flowstone_floor",
                "depths_flowstone_ceiling", "depths_steam_vents")) {
            // Each of the eight Layer 3 placed features must be present under its own id.
            helper.assertTrue(access.lookupOrThrow(Registries.PLACED_FEATURE)
                            .get(ResourceKey.create(Registries.PLACED_FEATURE, PrimitiveCraft.id(placed)))
                            .isPresent(),
                    "placed feature " + placed);
        }
        // The structure is only present if its data loaded, and that depends on the
        // ancestralDepths switch.
        helper.assertTrue(access.lookupOrThrow(Registries.STRUCTURE)
                        .get(ResourceKey.create(Registries.STRUCTURE, PrimitiveCraft.id("painted_hall")))
                        .isPresent(),
                "the painted hall structure loads while ancestralDepths is on");
        // One biome modifier per generation step.
        for (String step : List.of("local_modifications", "underground_decoration", "fluid_springs")) {
            // The biome modifier ids are built as "ancestral_depths_" plus the step name, so
            // renaming a step means renaming its file too.
            helper.assertTrue(access.lookupOrThrow(net.neoforged.neoforge.registries.NeoForgeRegistries.Keys.BIOME_MODIFIERS)
                            .get(ResourceKey.create(net.neoforged.neoforge.registries.NeoForgeRegistries.Keys.BIOME_MODIFIERS,
                                    PrimitiveCraft.id("ancestral_depths_" + step)))
                            .isPresent(),
                    "Layer 3 " + step + " features go into the Ancestral Depths");
        }
        // Reached only when every feature, the structure and all three biome modifiers are
        // present.
        helper.succeed();
    }

    /**
     * Lets ritualRecipes turn a wall's recipe path into its block with a single call.
     */
    private static final class BuiltInRegistriesHolder {
        static Block block(String path) { return BuiltInRegistries.BLOCK.getValue(PrimitiveCraft.id(path)); }
    }

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private DepthsGameTests() {}
}
