/*
 * Registers three in-world game tests through a shared test kit and attaches the kit's
 * registration to the mod event bus. One test compares every ginkgo wood block with its spruce
 * counterpart, then checks the log and branch recipes and axe stripping. Another grows seven
 * configured tree features around the test, scans a large box for wood, leaves, branches and
 * fungi, clears it, and only then asserts. The third reads the generation features and sky
 * attribute of the vanilla forest biomes. The tests share only the TESTS holder, the TREES map and
 * the count and featureIds helpers.
 */
package com.weltatix.primitivecraft.world.r10.wildwood;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModFlora;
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
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.bus.api.IEventBus;

/**
 * <p>
 * The wildwood's in-world checks: the ginkgo wood matches spruce, the generated
 * trees keep their crowns whole, the forests grow the wildwood instead of
 * stacking it, and every branch behaves like a log.
 * </p>
 */
public final class WildwoodGameTests {

    /**
     * Shared holder that bootstrap fills with the three tests; its register method is what gets
     * hooked onto the mod bus.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r10_wildwood");

    /** The wildwood's sky colour, packed RGB. */
    public static final int WILDWOOD_SKY = 10335432;

    /**
     * Takes the mod event bus and adds each test by name with two numeric settings that the kit
     * interprets. The listener is attached last, so it only sees events that the bus posts after
     * bootstrap has run.
     */
    static void bootstrap(IEventBus modBus) {
        TESTS.add("wildwood_ginkgo_wood_equals_spruce", 60, 0, WildwoodGameTests::woodEqualsSpruce);
        TESTS.add("wildwood_trees_hold_their_crowns", 120, 24, WildwoodGameTests::treesKeepCrowns);
        TESTS.add("wildwood_forests_replaced_not_stacked", 40, 0, WildwoodGameTests::forestsReplaced);
        modBus.addListener(TESTS::register);
    }

    /**
     * Walks the fifteen ginkgo/spruce pairs and checks that each pair has equal hardness, blast
     * resistance, sound, flammability, fire spread, fuel time and tag membership. After that it
     * checks the log-to-planks recipe, the three branch blocks, and axe stripping.
     */
    private static void woodEqualsSpruce(GameTestHelper helper) {
        WoodSet w = ModR10Wildwood.GINKGO;
        ServerLevel level = helper.getLevel();
        Block[][] pairs = {
                {w.log.get(), Blocks.SPRUCE_LOG},
                {w.wood.get(), Blocks.SPRUCE_WOOD},
                {w.strippedLog.get(), Blocks.STRIPPED_SPRUCE_LOG},
                {w.strippedWood.get(), Blocks.STRIPPED_SPRUCE_WOOD},
                {w.planks.get(), Blocks.SPRUCE_PLANKS},
                {w.slab.get(), Blocks.SPRUCE_SLAB},
                {w.stairs.get(), Blocks.SPRUCE_STAIRS},
                {w.fence.get(), Blocks.SPRUCE_FENCE},
                {w.fenceGate.get(), Blocks.SPRUCE_FENCE_GATE},
                {w.door.get(), Blocks.SPRUCE_DOOR},
                {w.trapdoor.get(), Blocks.SPRUCE_TRAPDOOR},
                {w.button.get(), Blocks.SPRUCE_BUTTON},
                {w.pressurePlate.get(), Blocks.SPRUCE_PRESSURE_PLATE},
                {w.leaves.get(), Blocks.SPRUCE_LEAVES},
                {w.sapling.get(), Blocks.SPRUCE_SAPLING}};
        // Absolute position that the position-aware fire queries need; both blocks of a pair are
        // queried at the same spot, so whatever block sits there affects them alike.
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        for (Block[] pair : pairs) {
            Block ours = pair[0];
            Block spruce = pair[1];
            String what = ours + " vs " + spruce;
            helper.assertValueEqual(ours.defaultDestroyTime(), spruce.defaultDestroyTime(), "hardness " + what);
            helper.assertValueEqual(ours.getExplosionResistance(), spruce.getExplosionResistance(),
                    "blast resistance " + what);
            // Compared by reference, so both blocks must share the same SoundType instance; an
            // equal-valued copy would fail.
            helper.assertTrue(ours.defaultBlockState().getSoundType() == spruce.defaultBlockState().getSoundType(),
                    "sound " + what);
            helper.assertValueEqual(ours.defaultBlockState().getFlammability(level, at, Direction.UP),
                    spruce.defaultBlockState().getFlammability(level, at, Direction.UP), "flammability " + what);
            helper.assertValueEqual(ours.defaultBlockState().getFireSpreadSpeed(level, at, Direction.UP),
                    spruce.defaultBlockState().getFireSpreadSpeed(level, at, Direction.UP), "fire spread " + what);
            // Fuel time comes from the level's fuel table for each block's item; two blocks that
            // are both not fuel also pass, since both give zero.
            helper.assertValueEqual(level.fuelValues().burnDuration(new ItemStack(ours)),
                    level.fuelValues().burnDuration(new ItemStack(spruce)), "fuel " + what);
            // Membership is compared rather than required, so spruce leaves and ginkgo leaves both
            // being absent from #planks is a pass, while a tag held by only one of the pair fails.
            for (TagKey<Block> tag : List.of(BlockTags.LOGS_THAT_BURN, BlockTags.PLANKS, BlockTags.WOODEN_SLABS,
                    BlockTags.WOODEN_STAIRS, BlockTags.WOODEN_FENCES, BlockTags.FENCE_GATES, BlockTags.WOODEN_DOORS,
                    BlockTags.WOODEN_TRAPDOORS, BlockTags.WOODEN_BUTTONS, BlockTags.WOODEN_PRESSURE_PLATES,
                    BlockTags.MINEABLE_WITH_AXE, BlockTags.LEAVES, BlockTags.SAPLINGS)) {
                helper.assertValueEqual(ours.defaultBlockState().is(tag), spruce.defaultBlockState().is(tag),
                        what + " in #" + tag.location());
            }
            for (TagKey<Item> tag : List.of(ItemTags.LOGS_THAT_BURN, ItemTags.PLANKS, ItemTags.WOODEN_SLABS,
                    ItemTags.WOODEN_STAIRS, ItemTags.WOODEN_FENCES, ItemTags.FENCE_GATES, ItemTags.WOODEN_DOORS,
                    ItemTags.WOODEN_TRAPDOORS, ItemTags.WOODEN_BUTTONS, ItemTags.WOODEN_PRESSURE_PLATES,
                    ItemTags.LEAVES, ItemTags.SAPLINGS)) {
                helper.assertValueEqual(new ItemStack(ours).is(tag), new ItemStack(spruce).is(tag),
                        what + " item in #" + tag.location());
            }
        }
        // A ginkgo log crafts into four ginkgo planks.
        Optional<RecipeHolder<CraftingRecipe>> recipe = level.recipeAccess().getRecipeFor(RecipeType.CRAFTING,
                CraftingInput.of(1, 1, List.of(new ItemStack(w.log.get()))), level);
        // The grid is 1×1 and holds one ginkgo log; the assertion throws when no recipe matches,
        // so the get() on the next line is never reached empty.
        helper.assertTrue(recipe.isPresent(), "ginkgo log -> planks recipe");
        // Assembles from the same input so the count can be checked: the result must be ginkgo
        // planks, exactly four of them.
        ItemStack planks = recipe.get().value().assemble(CraftingInput.of(1, 1, List.of(new ItemStack(w.log.get()))));
        helper.assertTrue(planks.is(w.planks.get().asItem()) && planks.getCount() == 4,
                "4 ginkgo planks from a log, got " + planks);
        // Every branch holds leaves like a log, falls to an axe, burns like a log
        // and splits into sticks.
        for (Block branch : List.of(w.branch.get(), ModR10Wildwood.OAK_BRANCH.get(),
                ModR10Wildwood.BIRCH_BRANCH.get())) {
            // Unlike the spruce pairs, branches are held to fixed expectations: membership in all
            // three tags, a burn time of 200 ticks and a flammability of exactly 5.
            helper.assertTrue(branch.defaultBlockState().is(BlockTags.LOGS)
                            && branch.defaultBlockState().is(BlockTags.PREVENTS_NEARBY_LEAF_DECAY)
                            && branch.defaultBlockState().is(BlockTags.MINEABLE_WITH_AXE),
                    branch + " holds leaves like a log and falls to an axe");
            helper.assertValueEqual(level.fuelValues().burnDuration(new ItemStack(branch)), 200,
                    branch + " burns for 200 ticks");
            helper.assertTrue(branch.defaultBlockState().getFlammability(level, at, Direction.UP) == 5,
                    branch + " burns like a log");
            Optional<RecipeHolder<CraftingRecipe>> sticks = level.recipeAccess().getRecipeFor(RecipeType.CRAFTING,
                    CraftingInput.of(1, 1, List.of(new ItemStack(branch))), level);
            // The && stops before get() when no recipe exists; only the item type is checked, so
            // any count of sticks passes.
            helper.assertTrue(
                    sticks.isPresent() && sticks.get().value().assemble(CraftingInput.of(1, 1, List.of(new ItemStack(branch)))).is(Items.STICK),
                    branch + " splits into sticks");
        }
        // An axe strips a ginkgo log, axis kept.
        BlockPos log = new BlockPos(4, 1, 4);
        // The log is set on the Z axis rather than the default Y, so a stripped log that reset its
        // axis would be caught.
        helper.setBlock(log, ((RotatedPillarBlock) w.log.get()).defaultBlockState()
                .setValue(BlockStateProperties.AXIS, Direction.Axis.Z));
        // A survival mock player holding an iron axe uses the block, which takes the normal
        // right-click stripping path.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        helper.useBlock(log, player);
        BlockState stripped = helper.getBlockState(log);
        helper.assertTrue(stripped.is(w.strippedLog.get()) && stripped.getValue(BlockStateProperties.AXIS) == Direction.Axis.Z,
                "an axe strips a ginkgo log (axis kept), got " + stripped);
        // The log is removed so the arena is left empty once the test succeeds.
        helper.setBlock(log, Blocks.AIR);
        helper.succeed();
    }

    /** Each tree's configured feature and its spot (x, z) relative to the test. */
    private static final Map<String, int[]> TREES = Map.of(
            "wildwood_giant_oak", new int[]{4, 20},
            "ginkgo_giant", new int[]{4, -12},
            "ginkgo", new int[]{-14, -12},
            "oldbirch_giant", new int[]{22, -12},
            "oldbirch_tall", new int[]{-14, 20},
            "wildwood_dead_oak", new int[]{22, 20},
            "oldbirch_snag", new int[]{-14, 4});

    /**
     * Grows each TREES entry on a fresh dirt pad, then counts blocks in a box around all the spots
     * and asserts totals for wood, leaves, branches, ginkgo leaves, oak-wood flares and fungi.
     */
    private static void treesKeepCrowns(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        Registry<ConfiguredFeature<?, ?>> features = level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE);
        // Grow each tree on a pad of dirt.
        for (Map.Entry<String, int[]> e : TREES.entrySet()) {
            // Looked up by the mod's id for the map key; a missing feature fails the assertion
            // before place is called.
            ConfiguredFeature<?, ?> feature = features.getValue(PrimitiveCraft.id(e.getKey()));
            helper.assertTrue(feature != null, "configured feature primitivecraft:" + e.getKey());
            BlockPos at = helper.absolutePos(new BlockPos(e.getValue()[0], 1, e.getValue()[1]));
            // The pad lies one block below the spot and runs from -3 to +4, an 8×8 square; for a
            // spot at x 4 that covers relative x 1..8. Flag 2 sends the change to clients.
            for (BlockPos p : BlockPos.betweenClosed(at.offset(-3, -1, -3), at.offset(4, -1, 4))) {
                level.setBlock(p, Blocks.DIRT.defaultBlockState(), 2);
            }
            // Placement may fail; retry up to eight times.
            boolean ok = false;
            // The loop stops at the first success or after eight tries, whichever comes first.
            for (int attempt = 0; attempt < 8 && !ok; attempt++) {
                // Each try draws from the level's random source, so a retry can shape the tree
                // differently.
                ok = feature.place(level, level.getChunkSource().getGenerator(), level.getRandom(), at);
                // A snag grown without bracket fungus is cleared and grown again.
                if (ok && e.getKey().endsWith("_snag")
                        && count(level, at.offset(-4, 0, -4), at.offset(4, 16, 4),
                        ModFlora.POLYPORE.get()) == 0) {
                    // Clears from -4 to +4 horizontally and from the spot's y to 16 above it,
                    // which leaves the dirt pad below. Flag 18 adds 16, which skips neighbour
                    // shape updates, so the removed leaves do not trigger updates in nearby
                    // blocks.
                    for (BlockPos p : BlockPos.betweenClosed(at.offset(-4, 0, -4),
                            at.offset(4, 16, 4))) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
                    }
                    // Marking the try as failed sends the loop round again; if the eighth try is a
                    // snag without fungus, ok stays false and the assertion below fails.
                    ok = false;
                }
            }
            helper.assertTrue(ok, "primitivecraft:" + e.getKey() + " grew");
        }
        // Count wood and leaves; no leaf that isn't persistent may sit out of a
        // log's reach.
        BlockPos lo = helper.absolutePos(new BlockPos(-24, 0, -24));
        BlockPos hi = helper.absolutePos(new BlockPos(32, 48, 32));
        int leaves = 0;
        int decaying = 0;
        int wood = 0;
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            BlockState s = level.getBlockState(p);
            // Logs are tested first, so a block in both tags counts only as wood; branches count
            // here because they carry #logs.
            if (s.is(BlockTags.LOGS)) {
                wood++;
            } else if (s.is(BlockTags.LEAVES) && s.hasProperty(BlockStateProperties.DISTANCE)
                    && s.hasProperty(BlockStateProperties.PERSISTENT)) {
                leaves++;
                // Distance 7 is the leaf maximum and means no log within reach; such leaves decay
                // unless they are persistent.
                if (s.getValue(BlockStateProperties.DISTANCE) >= 7
                        && !s.getValue(BlockStateProperties.PERSISTENT)) {
                    decaying++;
                }
            }
        }
        // Each count rescans the whole box; plain oak wood is counted as the giant oak's root
        // flares.
        int oakBranches = count(level, lo, hi, ModR10Wildwood.OAK_BRANCH.get());
        int birchBranches = count(level, lo, hi, ModR10Wildwood.BIRCH_BRANCH.get());
        int ginkgo = count(level, lo, hi, ModR10Wildwood.GINKGO.leaves.get());
        int flares = count(level, lo, hi, Blocks.OAK_WOOD);
        int fungi = count(level, lo, hi, ModFlora.POLYPORE.get());
        // Clear everything but the arena floor.
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            // Clearing runs before every assertion, so the area is emptied whether the test then
            // passes or fails.
            BlockPos rel = helper.relativePos(p);
            // The arena is relative x and z 0..8 at y 0, and only that floor is kept.
            boolean arena = rel.getX() >= 0 && rel.getX() <= 8 && rel.getZ() >= 0 && rel.getZ() <= 8 && rel.getY() == 0;
            if (!arena && !level.getBlockState(p).isAir()) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
            }
        }
        // TREES.size() is 7, so the seven trees together must exceed 200 wood and 300 counted
        // leaves.
        helper.assertTrue(wood > 200 && leaves > 300, TREES.size() + " trees: " + wood + " wood, " + leaves + " leaves");
        helper.assertValueEqual(decaying, 0, "leaves left to decay among " + leaves);
        // Real limbs, golden crowns, root flares and bracket fungus.
        helper.assertTrue(oakBranches > 4 && birchBranches > 2,
                "real limbs: " + oakBranches + " oak and " + birchBranches + " birch branches");
        helper.assertTrue(ginkgo > 40, "golden ginkgo crowns: " + ginkgo + " leaves");
        helper.assertTrue(flares > 2, "the giant oak stands on root flares: " + flares + " oak wood");
        helper.assertTrue(fungi > 0, "bracket fungi on the dead trees: " + fungi);
        helper.succeed();
    }

    /**
     * Scans the inclusive box and counts states of exactly this block, whatever their properties.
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

    /**
     * Checks by id that the forest and flower forest run the wildwood features and not the listed
     * vanilla or older ones, that the birch forests run the old-birch set, and that the forest's
     * sky colour matches WILDWOOD_SKY.
     */
    private static void forestsReplaced(GameTestHelper helper) {
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        for (ResourceKey<Biome> key : List.of(Biomes.FOREST, Biomes.FLOWER_FOREST)) {
            // Ids are pooled across all generation steps, so each check ignores which step a
            // feature runs in.
            Set<String> f = featureIds(biomes.getOrThrow(key));
            for (String ours : List.of("wildwood_trees", "wildwood_giants", "wildwood_deadwood", "wildwood_floor")) {
                helper.assertTrue(f.contains("primitivecraft:" + ours),
                        key.identifier() + " grows primitivecraft:" + ours);
            }
            for (String gone : List.of("minecraft:flower_forest_flowers", "minecraft:flower_flower_forest",
                    "minecraft:trees_flower_forest", "minecraft:trees_birch_and_oak_leaf_litter",
                    "minecraft:forest_flowers", "primitivecraft:snag_oak", "primitivecraft:ancient_oak")) {
                helper.assertFalse(f.contains(gone), key.identifier() + " no longer runs " + gone);
            }
        }
        // The flower forest keeps its flowers, now in glade drifts.
        helper.assertTrue(featureIds(biomes.getOrThrow(Biomes.FLOWER_FOREST))
                        .contains("primitivecraft:wildwood_glade_flowers"),
                "the flower forest keeps its flowers (tulips, allium...) in glade drifts");
        // The birch forests grow the old-birch features in place of vanilla's.
        for (ResourceKey<Biome> key : List.of(Biomes.BIRCH_FOREST, Biomes.OLD_GROWTH_BIRCH_FOREST)) {
            Set<String> f = featureIds(biomes.getOrThrow(key));
            for (String ours : List.of("oldbirch_trees", "oldbirch_giants", "oldbirch_snags", "oldbirch_wildflowers")) {
                helper.assertTrue(f.contains("primitivecraft:" + ours),
                        key.identifier() + " grows primitivecraft:" + ours);
            }
            for (String gone : List.of("minecraft:trees_birch", "minecraft:birch_tall",
                    "minecraft:wildflowers_birch_forest", "primitivecraft:snag_birch", "primitivecraft:ancient_birch")) {
                helper.assertFalse(f.contains(gone), key.identifier() + " no longer runs " + gone);
            }
        }
        // The forest has its own sky colour.
        Biome forest = biomes.getValueOrThrow(Biomes.FOREST);
        // The entry is null when the biome sets no sky colour, and the null check short-circuits
        // before the call.
        EnvironmentAttributeMap.Entry<Integer, ?> sky = forest.getAttributes()
                .get(EnvironmentAttributes.SKY_COLOR);
        // applyModifier(0) applies the entry to a base of 0; the mask keeps the low 24 RGB bits
        // for the comparison.
        helper.assertTrue(sky != null && (sky.applyModifier(0) & 0xFFFFFF) == WILDWOOD_SKY,
                "the wildwood has its own sky");
        helper.succeed();
    }

    /**
     * Walks each step's feature set and keeps the registry ids as strings such as
     * "primitivecraft:wildwood_trees"; holders without a registry key are skipped because
     * unwrapKey is empty for them.
     */
    private static Set<String> featureIds(Holder<Biome> biome) {
        Set<String> ids = new HashSet<>();
        for (HolderSet<PlacedFeature> step : biome.value().getGenerationSettings().features()) {
            step.forEach(feature -> feature.unwrapKey().ifPresent(k -> ids.add(k.identifier().toString())));
        }
        return ids;
    }

    /**
     * Private constructor: the class is only a holder for static tests.
     */
    private WildwoodGameTests() {
    }
}
