/*
 * Registers four game tests that read the running server's registries and, in one case, build and
 * scan real blocks. bootstrap queues each test on the shared TESTS collection, then hooks that
 * collection's register method to the mod event bus. The wood test pairs modded blocks with
 * vanilla twins through same and probes 1x1 crafting through craft. The crowns test lays out
 * plots, places configured features, counts what grew and clears it. The iceberg and replacement
 * tests read biome generation settings, mostly through featureIds, which flattens every generation
 * step into one set of id strings.
 */
package com.weltatix.primitivecraft.world.r10.wetlands;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.HeightmapPlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.bus.api.IEventBus;

/**
 * The wetlands game tests. They read the registered blocks, recipes, features and biomes and check:
 *  - the swamp trees grow and hold their crowns, with no leaves left to decay;
 *  - every wetlands wood set matches its vanilla twin;
 *  - the icebergs reach the frozen seas, and only those;
 *  - the swamp and the bog are replaced, not stacked.
 */
public final class WetlandsGameTests {
    /**
     * Shared by bootstrap, which fills it, and by the bus listener it registers; the string passed
     * in is used as given.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r10_wetlands");
    /**
     * Compared with the low 24 bits of the swamp's sky colour in replaced.
     */
    public static final int SWAMP_SKY = 10136230;

    /**
     * Each add pairs a test name and two numbers, passed to the kit as they stand, with the method
     * that runs it; the listener is hooked only after all four are queued.
     */
    static void bootstrap(IEventBus modBus) {
        TESTS.add("wetlands_wood_equals_vanilla", 60, 0, WetlandsGameTests::woodEqualsVanilla);
        TESTS.add("wetlands_trees_hold_their_crowns", 120, 24, WetlandsGameTests::treesKeepCrowns);
        TESTS.add("wetlands_icebergs_reach_the_frozen_seas", 40, 0, WetlandsGameTests::icebergs);
        TESTS.add("wetlands_swamp_and_bog_replaced_not_stacked", 40, 0, WetlandsGameTests::replaced);
        modBus.addListener(TESTS::register);
    }

    // --- Wood equals vanilla ---

    private static void woodEqualsVanilla(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A fixed spot inside the test area, used only as the position for flammability queries in
        // same.
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        // Both wood sets are held to spruce, so every pair below uses a spruce block as the twin.
        for (WoodSet w : List.of(ModR10Wetlands.BALD_CYPRESS, ModR10Wetlands.GLOSSOPTERIS)) {
            // Fifteen pairs per set, modded block first and vanilla twin second, in the order same
            // expects.
            Block[][] pairs = {
                    {w.log.get(), Blocks.SPRUCE_LOG}, {w.wood.get(), Blocks.SPRUCE_WOOD},
                    {w.strippedLog.get(), Blocks.STRIPPED_SPRUCE_LOG}, {w.strippedWood.get(), Blocks.STRIPPED_SPRUCE_WOOD},
                    {w.planks.get(), Blocks.SPRUCE_PLANKS}, {w.slab.get(), Blocks.SPRUCE_SLAB},
                    {w.stairs.get(), Blocks.SPRUCE_STAIRS}, {w.fence.get(), Blocks.SPRUCE_FENCE},
                    {w.fenceGate.get(), Blocks.SPRUCE_FENCE_GATE}, {w.door.get(), Blocks.SPRUCE_DOOR},
                    {w.trapdoor.get(), Blocks.SPRUCE_TRAPDOOR}, {w.button.get(), Blocks.SPRUCE_BUTTON},
                    {w.pressurePlate.get(), Blocks.SPRUCE_PRESSURE_PLATE},
                    {w.leaves.get(), Blocks.SPRUCE_LEAVES}, {w.sapling.get(), Blocks.SPRUCE_SAPLING}};
            for (Block[] pair : pairs) {
                same(helper, level, at, pair[0], pair[1]);
            }
            // ...and the log crafts like every other: 1 log -> 4 planks
            ItemStack planks = craft(level, w.log.get());
            helper.assertTrue(planks.is(w.planks.get().asItem()) && planks.getCount() == 4,
                    "4 planks from a " + w.name + " log, got " + planks);
            // A branch counts as a log to everything that cares about logs
            helper.assertTrue(w.branch.get().defaultBlockState().is(BlockTags.LOGS),
                    w.name + " branch holds leaves like a log");
        }
        // Single logs match their vanilla twins and craft into the twin's planks
        same(helper, level, at, ModR10Wetlands.BOG_OAK_LOG.get(), Blocks.DARK_OAK_LOG);
        same(helper, level, at, ModR10Wetlands.SWAMP_KAURI_LOG.get(), Blocks.SPRUCE_LOG);
        // Bog oak is expected to yield dark oak planks rather than planks of its own.
        ItemStack dark = craft(level, ModR10Wetlands.BOG_OAK_LOG.get());
        helper.assertTrue(dark.is(Items.DARK_OAK_PLANKS) && dark.getCount() == 4,
                "bog oak gives 4 dark oak planks, got " + dark);
        ItemStack gold = craft(level, ModR10Wetlands.SWAMP_KAURI_LOG.get());
        helper.assertTrue(gold.is(Items.JUNGLE_PLANKS) && gold.getCount() == 4,
                "swamp kauri gives 4 jungle planks, got " + gold);
        // Sphagnum behaves like a moss block
        Block sphagnum = ModR10Wetlands.SPHAGNUM.get();
        // Only destroy time is compared here; sphagnum is not passed through same.
        helper.assertValueEqual(sphagnum.defaultDestroyTime(), Blocks.MOSS_BLOCK.defaultDestroyTime(),
                "sphagnum hardness = moss block");
        helper.assertTrue(sphagnum.defaultBlockState().is(BlockTags.MINEABLE_WITH_HOE),
                "sphagnum falls to a hoe like moss");
        // ...and smelts into peat
        Optional<RecipeHolder<SmeltingRecipe>> dried = level.recipeAccess().getRecipeFor(RecipeType.SMELTING,
                new SingleRecipeInput(new ItemStack(sphagnum)), level);
        // The recipe is looked up by input, then assembled on a fresh input; if no recipe is
        // found, the && stops before get() is called.
        helper.assertTrue(dried.isPresent() && dried.get().value()
                        .assemble(new SingleRecipeInput(new ItemStack(sphagnum))).is(ModWorld.PEAT.get().asItem()),
                "sphagnum dries into peat in a furnace");
        helper.succeed();
    }

    /** Asserts a block matches its vanilla twin in hardness, resistance, sound, fire, fuel and tags. */
    private static void same(GameTestHelper helper, ServerLevel level, BlockPos at, Block ours, Block vanilla) {
        // Block.toString text, used only to label failure messages.
        String what = ours + " vs " + vanilla;
        helper.assertValueEqual(ours.defaultDestroyTime(), vanilla.defaultDestroyTime(), "hardness " + what);
        helper.assertValueEqual(ours.getExplosionResistance(), vanilla.getExplosionResistance(), "blast resistance " + what);
        helper.assertTrue(ours.defaultBlockState().getSoundType() == vanilla.defaultBlockState().getSoundType(),
                "sound " + what);
        // Flammability is read through the level at the given position facing up, so both blocks
        // are queried at the same spot and side.
        helper.assertValueEqual(ours.defaultBlockState().getFlammability(level, at, Direction.UP),
                vanilla.defaultBlockState().getFlammability(level, at, Direction.UP), "flammability " + what);
        // Burn time comes from the level's fuel table for one item of each block.
        helper.assertValueEqual(level.fuelValues().burnDuration(new ItemStack(ours)),
                level.fuelValues().burnDuration(new ItemStack(vanilla)), "fuel " + what);
        for (TagKey<Block> tag : List.of(BlockTags.LOGS_THAT_BURN, BlockTags.LOGS, BlockTags.PLANKS,
                BlockTags.WOODEN_SLABS, BlockTags.WOODEN_STAIRS, BlockTags.WOODEN_FENCES,
                BlockTags.FENCE_GATES, BlockTags.WOODEN_DOORS, BlockTags.WOODEN_TRAPDOORS,
                BlockTags.WOODEN_BUTTONS, BlockTags.WOODEN_PRESSURE_PLATES,
                BlockTags.MINEABLE_WITH_AXE, BlockTags.LEAVES, BlockTags.SAPLINGS)) {
            helper.assertValueEqual(ours.defaultBlockState().is(tag), vanilla.defaultBlockState().is(tag),
                    what + " in #" + tag.location());
        }
        // Item tags are checked on a stack of each block's item, with a shorter list than the
        // block tags.
        for (TagKey<Item> tag : List.of(ItemTags.LOGS_THAT_BURN, ItemTags.PLANKS, ItemTags.WOODEN_SLABS,
                ItemTags.WOODEN_FENCES, ItemTags.LEAVES, ItemTags.SAPLINGS)) {
            helper.assertValueEqual(new ItemStack(ours).is(tag), new ItemStack(vanilla).is(tag),
                    what + " item in #" + tag.location());
        }
    }

    /**
     * Builds a 1x1 grid holding one item of the block and assembles the first matching crafting
     * recipe; with no match the Optional is empty and ItemStack.EMPTY comes back.
     */
    private static ItemStack craft(ServerLevel level, Block log) {
        CraftingInput in = CraftingInput.of(1, 1, List.of(new ItemStack(log)));
        return level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, in, level)
                .map(r -> r.value().assemble(in)).orElse(ItemStack.EMPTY);
    }

    // --- The crowns ---

    private static final Map<String, int[]> TREES = Map.of(
            "bald_cypress_giant", new int[] {4, 20},
            "bald_cypress", new int[] {-14, -12},
            "glossopteris", new int[] {22, -12},
            "bog_drowned_larch", new int[] {-14, 20},
            "bald_cypress_swamp", new int[] {22, 20});

    /**
     * Each entry in TREES holds x and z offsets, relative to the test origin, for one plot. Plots
     * span 16 blocks per side and never overlap: x offsets 4 and 22 give spans -3..12 and 15..30.
     * Map.of gives no fixed order, but each plot stands alone, so order does not matter.
     */
    private static void treesKeepCrowns(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Registry<ConfiguredFeature<?, ?>> features = level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE);
        // Each tree grows on its own plot: a peat floor, flooded with water except for a 5x5 middle
        for (Map.Entry<String, int[]> e : TREES.entrySet()) {
            // getValue returns null for an unregistered id, which the next assertion reports.
            ConfiguredFeature<?, ?> feature = features.getValue(PrimitiveCraft.id(e.getKey()));
            helper.assertTrue(feature != null, "configured feature primitivecraft:" + e.getKey());
            BlockPos at = helper.absolutePos(new BlockPos(e.getValue()[0], 1, e.getValue()[1]));
            // betweenClosed is inclusive, so -7..8 covers 16 blocks per side; at x = 100 the floor
            // runs from 93 to 108, one block below the tree.
            for (BlockPos p : BlockPos.betweenClosed(at.offset(-7, -1, -7), at.offset(8, -1, 8))) {
                // UPDATE_CLIENTS sends the change to clients without the neighbour-update flag, so
                // the new floor does not set off updates while it is laid.
                level.setBlock(p, ModWorld.PEAT.get().defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            for (BlockPos p : BlockPos.betweenClosed(at.offset(-7, 0, -7), at.offset(8, 0, 8))) {
                // Water everywhere but the dry middle the tree stands in
                if (Math.max(Math.abs(p.getX() - at.getX()), Math.abs(p.getZ() - at.getZ())) >= 3) {
                    level.setBlock(p, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            // Placement can fail on an unlucky roll; try up to eight times
            boolean ok = false;
            // The loop stops at the first successful placement; after eight failures ok stays
            // false and the assertion below fails.
            for (int attempt = 0; attempt < 8 && !ok; attempt++) {
                ok = feature.place(level, level.getChunkSource().getGenerator(), level.getRandom(), at);
            }
            helper.assertTrue(ok, "primitivecraft:" + e.getKey() + " grew");
        }
        // Count wood and leaves over everything that grew
        BlockPos lo = helper.absolutePos(new BlockPos(-24, -1, -24));
        // The box spans relative -24..32 in x and z and -1..48 in height, enclosing every plot's
        // span and floor.
        BlockPos hi = helper.absolutePos(new BlockPos(32, 48, 32));
        int leaves = 0, decaying = 0, wood = 0;
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            BlockState s = level.getBlockState(p);
            // Logs are counted and skipped, so a block tagged both as a log and as leaves counts
            // only as wood.
            if (s.is(BlockTags.LOGS)) {
                wood++;
                continue;
            }
            // Leaves lacking either property are neither counted nor checked for decay.
            if (s.is(BlockTags.LEAVES) && s.hasProperty(BlockStateProperties.DISTANCE)
                    && s.hasProperty(BlockStateProperties.PERSISTENT)) {
                leaves++;
                // A non-persistent leaf at the maximum distance would decay
                if (s.getValue(BlockStateProperties.DISTANCE) >= 7
                        && !s.getValue(BlockStateProperties.PERSISTENT)) {
                    decaying++;
                }
            }
        }
        // Each count call rescans the whole box for one exact block, in any of its states.
        int cypress = count(level, lo, hi, ModR10Wetlands.BALD_CYPRESS.leaves.get());
        int glosso = count(level, lo, hi, ModR10Wetlands.GLOSSOPTERIS.leaves.get());
        int knees = count(level, lo, hi, ModR10Wetlands.BALD_CYPRESS.branch.get());
        // Clear everything that grew, keeping only the arena floor
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            // Only the 9x9 arena floor at relative height 0 is kept; plot floors, water and trees
            // are all removed. Clearing happens before the assertions, so the area is cleared even
            // when a check fails.
            BlockPos rel = helper.relativePos(p);
            boolean arena = rel.getX() >= 0 && rel.getX() <= 8 && rel.getZ() >= 0 && rel.getZ() <= 8 && rel.getY() == 0;
            if (!arena && !level.getBlockState(p).isAir()) {
                // UPDATE_KNOWN_SHAPE keeps each removal from setting off shape updates in
                // neighbours while the box is emptied.
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        // These are lower bounds over all five trees together; exact shapes vary with the random
        // rolls.
        helper.assertTrue(wood > 150 && leaves > 300,
                TREES.size() + " trees: " + wood + " wood, " + leaves + " leaves");
        helper.assertValueEqual(decaying, 0, "leaves left to decay among " + leaves);
        helper.assertTrue(cypress > 150, "copper cypress crowns: " + cypress + " leaves");
        helper.assertTrue(glosso > 30, "Glossopteris crown: " + glosso + " leaves");
        helper.assertTrue(knees > 3, "cypress limbs and knees: " + knees + " cypress branch blocks");
        helper.succeed();
    }

    /**
     * Scans an inclusive box and counts blocks of exactly this type, in any state.
     */
    private static int count(ServerLevel level, BlockPos lo, BlockPos hi, Block block) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            if (level.getBlockState(p).is(block)) {
                n++;
            }
        }
        return n;
    }

    // --- The icebergs ---

    private static void icebergs(GameTestHelper helper) {
        RegistryAccess registries = helper.getLevel().registryAccess();
        Registry<Biome> biomes = registries.lookupOrThrow(Registries.BIOME);
        Registry<PlacedFeature> placed = registries.lookupOrThrow(Registries.PLACED_FEATURE);
        List<String> ours = List.of("primitivecraft:wetlands_iceberg_packed", "primitivecraft:wetlands_iceberg_blue");
        for (String id : ours) {
            // The heightmap modifier must run before the biome filter
            PlacedFeature f = placed.getValue(Identifier.parse(id));
            helper.assertTrue(f != null, "placed feature " + id);
            // -1 marks a modifier type that was not found; if one appears twice, its last index is
            // kept.
            int heightmap = -1, biome = -1;
            var mods = f.placement();
            for (int i = 0; i < mods.size(); i++) {
                if (mods.get(i) instanceof HeightmapPlacement) heightmap = i;
                else if (mods.get(i) instanceof BiomeFilter) biome = i;
            }
            // biome > heightmap also fails when the biome filter is missing, since -1 is never
            // greater than an index of 0 or more.
            helper.assertTrue(heightmap >= 0 && biome > heightmap,
                    id + ": the heightmap comes before the biome filter (" + heightmap + ", " + biome + ")");
        }
        // Only generation step 2, local modifications, is read here, so an iceberg placed in any
        // other step fails.
        for (ResourceKey<Biome> key : List.of(Biomes.FROZEN_OCEAN, Biomes.DEEP_FROZEN_OCEAN)) {
            Holder<Biome> b = biomes.getOrThrow(key);
            Set<String> local = new HashSet<>();
            List<HolderSet<PlacedFeature>> steps = b.value().getGenerationSettings().features();
            // A biome with three or fewer steps leaves local empty, so both assertions below fail
            // rather than an index error being thrown.
            if (steps.size() > 2) {
                // Holders with no registry key are skipped, so an unregistered feature can never
                // match an id.
                steps.get(2).forEach(h -> h.unwrapKey().ifPresent(k -> local.add(k.identifier().toString())));
            }
            for (String id : ours) {
                helper.assertTrue(local.contains(id), key.identifier() + " places " + id
                        + " in local_modifications");
            }
        }
        // For these biomes every generation step is searched through featureIds.
        for (ResourceKey<Biome> key : List.of(Biomes.COLD_OCEAN, Biomes.OCEAN, Biomes.FROZEN_RIVER, Biomes.SNOWY_PLAINS)) {
            Set<String> f = featureIds(biomes.getOrThrow(key));
            for (String id : ours) {
                helper.assertFalse(f.contains(id), key.identifier() + " has no " + id);
            }
        }
        // ...and no layer biome places an iceberg
        for (String layer : List.of("root_hollows", "den_warrens", "ancestral_depths", "glacier_caves")) {
            // A layer biome that is not registered is skipped without a failure.
            java.util.Optional<Holder.Reference<Biome>> h = biomes.get(ResourceKey.create(Registries.BIOME, PrimitiveCraft.id(layer)));
            if (h.isPresent()) {
                Set<String> f = featureIds(h.get());
                for (String id : ours) {
                    helper.assertFalse(f.contains(id), "layer biome " + layer + " must never place " + id
                            + " (it would run in every chunk)");
                }
            }
        }
        helper.succeed();
    }

    // --- Replaced, not stacked ---

    private static void replaced(GameTestHelper helper) {
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        // Inclusions are checked first, then removals; featureIds merges all steps, so the step a
        // feature sits in is not checked.
        Set<String> swamp = featureIds(biomes.getOrThrow(Biomes.SWAMP));
        for (String in : List.of("primitivecraft:swamp_cypress", "primitivecraft:wetlands_ground",
                "primitivecraft:swamp_orchid_drift", "minecraft:patch_waterlily", "minecraft:patch_sugar_cane_swamp",
                "minecraft:seagrass_swamp", "minecraft:disk_clay")) {
            helper.assertTrue(swamp.contains(in), "the swamp runs " + in);
        }
        for (String gone : List.of("minecraft:trees_swamp", "minecraft:flower_swamp", "minecraft:patch_dead_bush",
                "primitivecraft:snag_oak")) {
            helper.assertFalse(swamp.contains(gone), "the swamp no longer runs " + gone);
        }
        // getOrThrow throws rather than failing an assertion if the cold bog is not registered.
        Set<String> bog = featureIds(biomes.getOrThrow(ResourceKey.create(Registries.BIOME, PrimitiveCraft.id("cold_bog"))));
        for (String in : List.of("primitivecraft:wetlands_ground", "primitivecraft:bog_buried_logs",
                "primitivecraft:bog_glossopteris", "primitivecraft:bog_cypress")) {
            helper.assertTrue(bog.contains(in), "the cold bog runs " + in);
        }
        for (String gone : List.of("primitivecraft:snag_birch", "primitivecraft:snag_spruce",
                "primitivecraft:patch_cottongrass", "primitivecraft:flowers_bog")) {
            helper.assertFalse(bog.contains(gone), "the cold bog no longer runs " + gone);
        }
        // ...and the swamp wears its own sky colour
        Biome sw = biomes.getValueOrThrow(Biomes.SWAMP);
        // get returns null when the swamp has no sky colour entry; the && stops before the
        // modifier is applied.
        EnvironmentAttributeMap.Entry<Integer, ?> sky = sw.getAttributes().get(EnvironmentAttributes.SKY_COLOR);
        // The modifier is applied to a base of 0, and masking with 0xFFFFFF keeps only the colour
        // channels before comparing.
        helper.assertTrue(sky != null && (sky.applyModifier(0) & 0xFFFFFF) == SWAMP_SKY,
                "the cypress swamp has its own sky");
        helper.succeed();
    }

    /**
     * Flattens every generation step into one set of registry ids; keyless holders are dropped and
     * a feature in several steps appears once.
     */
    private static Set<String> featureIds(Holder<Biome> biome) {
        Set<String> ids = new HashSet<>();
        for (HolderSet<PlacedFeature> step : biome.value().getGenerationSettings().features()) {
            step.forEach(f -> f.unwrapKey().ifPresent(k -> ids.add(k.identifier().toString())));
        }
        return ids;
    }

    /**
     * Only static members are used, so no instance is ever made.
     */
    private WetlandsGameTests() {}
}
