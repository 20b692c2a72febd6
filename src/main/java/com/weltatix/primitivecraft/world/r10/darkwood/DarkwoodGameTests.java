/*
 * Registers three GameTests in one shared collection and checks the darkwood content in the
 * running server level. The wood test passes each new block and its spruce counterpart to the same
 * helper, then checks the log recipe, axe stripping and the branch blocks. The tree test grows
 * each configured feature from the TREES table on a dirt pad. It then counts blocks over one
 * shared box and clears that box, and only after the clearing does it assert on the counts. The
 * biome test turns three biomes' placed features into id sets through featureIds and compares each
 * set, through check, with lists of expected and removed ids.
 */
package com.weltatix.primitivecraft.world.r10.darkwood;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.registry.ModFlora;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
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
 * GameTests for the darkwood: the new woods match vanilla spruce, the new trees grow
 * and keep their leaves, and the dark forest, pale garden and cherry grove run the new
 * features in place of the ones they replace.
 */
public final class DarkwoodGameTests {
    /**
     * One collection shared by all three tests; bootstrap adds every test to it before attaching
     * its register method to the mod bus.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r10_darkwood");

    /** The darkwood's sky colour, asserted below. */
    public static final int DARKWOOD_SKY = 0x7E92A2;

    private DarkwoodGameTests() {}

    /**
     * Called with the mod event bus; each add passes a test name, two numeric settings for the kit
     * and the method that runs the test.
     */
    static void bootstrap(IEventBus modBus) {
        TESTS.add("darkwood_woods_equal_vanilla", 60, 0, DarkwoodGameTests::woodsEqualVanilla);
        TESTS.add("darkwood_trees_hold_their_crowns", 160, 24, DarkwoodGameTests::treesKeepCrowns);
        TESTS.add("darkwood_woods_replaced_not_stacked", 40, 0, DarkwoodGameTests::woodsReplaced);
        modBus.addListener(TESTS::register);
    }

    /** Each wood matches spruce in hardness, blast resistance, sound, flammability, fuel
     * and tags, crafts four planks from a log and strips with an axe. */
    private static void woodsEqualVanilla(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Absolute position used only as the level context for the flammability and fire-spread
        // queries; the strip check below passes a relative position to helper calls instead.
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));

        // Both wood sets go through the same checks, each supplying its whole block family.
        for (WoodSet w : List.of(ModR10Darkwood.YEW, ModR10Darkwood.ARCHAEOPTERIS)) {
            // Each row pairs our block with the spruce block it must match; a block left out of
            // this table is never compared.
            Block[][] pairs = {
                {w.log.get(), Blocks.SPRUCE_LOG}, {w.wood.get(), Blocks.SPRUCE_WOOD},
                {w.strippedLog.get(), Blocks.STRIPPED_SPRUCE_LOG},
                {w.strippedWood.get(), Blocks.STRIPPED_SPRUCE_WOOD},
                {w.planks.get(), Blocks.SPRUCE_PLANKS}, {w.slab.get(), Blocks.SPRUCE_SLAB},
                {w.stairs.get(), Blocks.SPRUCE_STAIRS}, {w.fence.get(), Blocks.SPRUCE_FENCE},
                {w.fenceGate.get(), Blocks.SPRUCE_FENCE_GATE}, {w.door.get(), Blocks.SPRUCE_DOOR},
                {w.trapdoor.get(), Blocks.SPRUCE_TRAPDOOR}, {w.button.get(), Blocks.SPRUCE_BUTTON},
                {w.pressurePlate.get(), Blocks.SPRUCE_PRESSURE_PLATE},
                {w.leaves.get(), Blocks.SPRUCE_LEAVES}, {w.sapling.get(), Blocks.SPRUCE_SAPLING},
            };
            for (Block[] pair : pairs) same(helper, level, at, pair[0], pair[1]);

            // The craft: one log, four planks.
            var recipe = level.recipeAccess().getRecipeFor(RecipeType.CRAFTING,
                CraftingInput.of(1, 1, List.of(new ItemStack(w.log.get()))), level);
            // The lookup takes a single log in a 1x1 grid, and assemble is then run on an
            // identical input, so the count check sees what that recipe actually outputs.
            helper.assertTrue(recipe.isPresent(), w.name + " log -> planks recipe");
            var planks = recipe.get().value().assemble(
                CraftingInput.of(1, 1, List.of(new ItemStack(w.log.get()))));
            helper.assertTrue(planks.is(w.planks.get().asItem()) && planks.getCount() == 4,
                "4 " + w.name + " planks from a log, got " + planks);

            // And the axe strip, keeping the axis.
            BlockPos log = new BlockPos(4, 1, 4);
            // The log is set on the Z axis so the check can tell whether stripping copies the
            // axis. The cast requires the set's log to be a RotatedPillarBlock; any other class
            // throws and fails the test.
            helper.setBlock(log, ((RotatedPillarBlock) w.log.get()).defaultBlockState()
                .setValue(BlockStateProperties.AXIS, Direction.Axis.Z));
            // A survival mock player holding an iron axe makes useBlock go through the ordinary
            // item interaction on the log.
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
            helper.useBlock(log, player);
            BlockState stripped = helper.getBlockState(log);
            helper.assertTrue(stripped.is(w.strippedLog.get())
                    && stripped.getValue(BlockStateProperties.AXIS) == Direction.Axis.Z,
                "an axe strips a " + w.name + " log (axis kept), got " + stripped);
            // Clearing the spot lets the next wood set place its own log at the same position.
            helper.setBlock(log, Blocks.AIR);
        }

        // Magnolia leaves, blossom and sapling match their spruce counterparts.
        same(helper, level, at, ModR10Darkwood.MAGNOLIA_LEAVES.get(), Blocks.SPRUCE_LEAVES);
        // Blossom is compared with spruce leaves too, so it must carry the same leaf tags, sound,
        // burn values and hardness.
        same(helper, level, at, ModR10Darkwood.MAGNOLIA_BLOSSOM.get(), Blocks.SPRUCE_LEAVES);
        same(helper, level, at, ModR10Darkwood.MAGNOLIA_SAPLING.get(), Blocks.SPRUCE_SAPLING);
        // Its fallen petals are a ground litter: leaf-litter sound and burn numbers.
        Block petals = ModR10Darkwood.MAGNOLIA_PETALS.get();
        // Only sound and flammability are compared here; fire spread, hardness and tags of the
        // petals are not checked.
        helper.assertTrue(petals.defaultBlockState().getSoundType()
                == Blocks.LEAF_LITTER.defaultBlockState().getSoundType()
                && petals.defaultBlockState().getFlammability(level, at, Direction.UP)
                == Blocks.LEAF_LITTER.defaultBlockState().getFlammability(level, at, Direction.UP),
            "magnolia petals are a ground litter like leaf litter");

        // Branches count as logs, burn like wood and split into sticks.
        for (Block branch : List.of(ModR10Darkwood.YEW.branch.get(),
                ModR10Darkwood.ARCHAEOPTERIS.branch.get(), ModR10Darkwood.DARK_OAK_BRANCH.get(),
                ModR10Darkwood.PALE_OAK_BRANCH.get())) {
            // Branches are checked against three block tags by presence, not against a vanilla
            // block.
            helper.assertTrue(branch.defaultBlockState().is(BlockTags.LOGS)
                    && branch.defaultBlockState().is(BlockTags.PREVENTS_NEARBY_LEAF_DECAY)
                    && branch.defaultBlockState().is(BlockTags.MINEABLE_WITH_AXE),
                branch + " holds leaves like a log and falls to an axe");
            // 200 ticks is a fixed expected value, not read from any vanilla block.
            helper.assertValueEqual(level.fuelValues().burnDuration(new ItemStack(branch)), 200,
                branch + " burns for 200 ticks");
            // The expected flammability of 5 is likewise fixed here.
            helper.assertTrue(branch.defaultBlockState().getFlammability(level, at, Direction.UP) == 5,
                branch + " burns like a log");
            var sticks = level.recipeAccess().getRecipeFor(RecipeType.CRAFTING,
                CraftingInput.of(1, 1, List.of(new ItemStack(branch))), level);
            // Any crafting recipe that takes one branch must yield sticks; the stack count is not
            // checked.
            helper.assertTrue(sticks.isPresent() && sticks.get().value().assemble(
                    CraftingInput.of(1, 1, List.of(new ItemStack(branch)))).is(Items.STICK),
                branch + " splits into sticks");
        }
        helper.succeed();
    }

    /**
     * Asserts that ours and vanilla agree on hardness, blast resistance, sound, flammability, fire
     * spread, fuel time and membership in each listed tag. Tags are compared for equality, not
     * presence: planks must be in the planks tag and also out of the leaves tag, because spruce
     * planks are out of it.
     */
    private static void same(GameTestHelper helper, ServerLevel level, BlockPos at, Block ours,
                             Block vanilla) {
        String what = ours + " vs " + vanilla;
        helper.assertValueEqual(ours.defaultDestroyTime(), vanilla.defaultDestroyTime(), "hardness " + what);
        helper.assertValueEqual(ours.getExplosionResistance(), vanilla.getExplosionResistance(), "blast resistance " + what);
        helper.assertTrue(ours.defaultBlockState().getSoundType() == vanilla.defaultBlockState().getSoundType(),
            "sound " + what);
        // Both blocks are queried at the same position and face, so any level context affects them
        // equally.
        helper.assertValueEqual(ours.defaultBlockState().getFlammability(level, at, Direction.UP),
            vanilla.defaultBlockState().getFlammability(level, at, Direction.UP), "flammability " + what);
        helper.assertValueEqual(ours.defaultBlockState().getFireSpreadSpeed(level, at, Direction.UP),
            vanilla.defaultBlockState().getFireSpreadSpeed(level, at, Direction.UP), "fire spread " + what);
        helper.assertValueEqual(level.fuelValues().burnDuration(new ItemStack(ours)),
            level.fuelValues().burnDuration(new ItemStack(vanilla)), "fuel " + what);
        for (TagKey<Block> tag : List.of(BlockTags.LOGS_THAT_BURN, BlockTags.PLANKS, BlockTags.WOODEN_SLABS,
                BlockTags.WOODEN_STAIRS, BlockTags.WOODEN_FENCES, BlockTags.FENCE_GATES, BlockTags.WOODEN_DOORS,
                BlockTags.WOODEN_TRAPDOORS, BlockTags.WOODEN_BUTTONS, BlockTags.WOODEN_PRESSURE_PLATES,
                BlockTags.MINEABLE_WITH_AXE, BlockTags.LEAVES, BlockTags.SAPLINGS)) {
            helper.assertValueEqual(ours.defaultBlockState().is(tag), vanilla.defaultBlockState().is(tag),
                what + " in #" + tag.location());
        }
        // The item list mirrors the block list except for the axe mining tag, which exists only
        // for blocks.
        for (TagKey<Item> tag : List.of(ItemTags.LOGS_THAT_BURN, ItemTags.PLANKS, ItemTags.WOODEN_SLABS,
                ItemTags.WOODEN_STAIRS, ItemTags.WOODEN_FENCES, ItemTags.FENCE_GATES, ItemTags.WOODEN_DOORS,
                ItemTags.WOODEN_TRAPDOORS, ItemTags.WOODEN_BUTTONS, ItemTags.WOODEN_PRESSURE_PLATES,
                ItemTags.LEAVES, ItemTags.SAPLINGS)) {
            helper.assertValueEqual(new ItemStack(ours).is(tag), new ItemStack(vanilla).is(tag),
                what + " item in #" + tag.location());
        }
    }

    // Each tree's configured feature id and its x and z on the test floor.
    private static final Map<String, int[]> TREES = new LinkedHashMap<>();
    static {
        // Positions are relative to the test origin, with y set to 1 in treesKeepCrowns. Insertion
        // order is kept, so trees grow in this order and yew_giant is placed first. Trunk
        // positions span x -18 to 22 and z -22 to 28, inside the counting box of -24 to 32.
        TREES.put("yew_giant", new int[]{4, 20});
        TREES.put("archaeopteris_giant", new int[]{20, -13});
        TREES.put("magnolia_giant", new int[]{-12, -13});
        TREES.put("yew", new int[]{-15, 20});
        TREES.put("archaeopteris", new int[]{22, 22});
        TREES.put("magnolia", new int[]{4, -16});
        TREES.put("darkwood_dead_dark_oak", new int[]{-18, 28});
        TREES.put("paleold_dead_pale_oak", new int[]{14, 28});
        TREES.put("elder_dead_magnolia", new int[]{-4, -22});
    }

    /**
     * Grows each tree, then checks the strip holds enough wood and leaves, that no leaf
     * is left to decay, and that each design placed its own blocks. The giant yew is
     * also checked for its hollow bole and a way in.
     */
    private static void treesKeepCrowns(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        var features = level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE);
        for (var e : TREES.entrySet()) {
            // An unknown id gives null, and the assertion then stops the test before place is
            // called.
            ConfiguredFeature<?, ?> feature = features.getValue(PrimitiveCraft.id(e.getKey()));
            helper.assertTrue(feature != null, "configured feature primitivecraft:" + e.getKey());
            // The pad is a 13 by 13 dirt square one block below the trunk spot. For yew_giant at
            // (4, 20) it covers relative x -2 to 10 and z 14 to 26 at y 0.
            BlockPos at = helper.absolutePos(new BlockPos(e.getValue()[0], 1, e.getValue()[1]));
            for (BlockPos p : BlockPos.betweenClosed(at.offset(-6, -1, -6), at.offset(6, -1, 6))) {
                // Only the client update flag is passed, so setting the pad triggers no neighbour
                // updates.
                level.setBlock(p, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // Placement can fail on a random roll, so allow up to eight tries.
            boolean ok = false;
            // Tries stop at the first true result; after eight false results ok stays false and
            // the next assertion fails.
            for (int attempt = 0; attempt < 8 && !ok; attempt++) {
                ok = feature.place(level, level.getChunkSource().getGenerator(),
                    level.getRandom(), at);
            }
            helper.assertTrue(ok, "primitivecraft:" + e.getKey() + " grew");
            // The hollow check runs right after this tree's own placement, before any later tree
            // is grown.
            if (e.getKey().equals("yew_giant")) hollowAndWalkIn(helper, level, at);
        }

        // Count over the whole strip at once, then clear everything but the floor.
        BlockPos lo = helper.absolutePos(new BlockPos(-24, 0, -24));
        // The box runs from -24 to 32 on x and z and from 0 to 48 on y, all relative, which is 57
        // by 49 by 57 positions.
        BlockPos hi = helper.absolutePos(new BlockPos(32, 48, 32));
        int leaves = 0, decaying = 0, wood = 0;
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            BlockState s = level.getBlockState(p);
            // Anything in the logs tag, branches included, counts as wood and is skipped, so it
            // never reaches the leaf checks.
            if (s.is(BlockTags.LOGS)) { wood++; continue; }
            // Only leaves that have both the distance and persistent properties are counted; leaf
            // blocks without them add nothing to leaves or decaying.
            if (!s.is(BlockTags.LEAVES) || !s.hasProperty(BlockStateProperties.DISTANCE)
                    || !s.hasProperty(BlockStateProperties.PERSISTENT)) continue;
            leaves++;
            // Distance 7 means no log was found within range. A non-persistent leaf there is
            // counted as decaying, while a persistent one at 7 is not.
            if (s.getValue(BlockStateProperties.DISTANCE) >= 7
                    && !s.getValue(BlockStateProperties.PERSISTENT)) decaying++;
        }
        // Each count rescans the whole box for one block, before the clearing pass below removes
        // it all.
        int yewLeaves = count(level, lo, hi, ModR10Darkwood.YEW.leaves.get());
        int fronds = count(level, lo, hi, ModR10Darkwood.ARCHAEOPTERIS.leaves.get());
        int frondBranches = count(level, lo, hi, ModR10Darkwood.ARCHAEOPTERIS.branch.get());
        int blossom = count(level, lo, hi, ModR10Darkwood.MAGNOLIA_BLOSSOM.get());
        int petals = count(level, lo, hi, ModR10Darkwood.MAGNOLIA_PETALS.get());
        int deadLimbs = count(level, lo, hi, ModR10Darkwood.DARK_OAK_BRANCH.get())
            + count(level, lo, hi, ModR10Darkwood.PALE_OAK_BRANCH.get());
        int fungi = count(level, lo, hi, ModFlora.POLYPORE.get());
        int moss = count(level, lo, hi, Blocks.PALE_HANGING_MOSS);
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            BlockPos rel = helper.relativePos(p);
            // The arena is the relative floor from 0 to 8 on x and z at y 0, and it alone is kept;
            // dirt pads at y 0 outside that square are cleared with everything else.
            boolean arena = rel.getX() >= 0 && rel.getX() <= 8 && rel.getZ() >= 0
                && rel.getZ() <= 8 && rel.getY() == 0;
            if (!arena && !level.getBlockState(p).isAir()) {
                // The known-shape flag is added so removing blocks does not drive shape updates of
                // their neighbours while the box is emptied.
                level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }

        // The wood and leaf thresholds are totals over all nine trees, not per tree.
        helper.assertTrue(wood > 300 && leaves > 500,
            TREES.size() + " trees: " + wood + " wood, " + leaves + " leaves");
        helper.assertValueEqual(decaying, 0, "leaves left to decay among " + leaves);
        helper.assertTrue(yewLeaves > 150, "dark yew crowns: " + yewLeaves + " leaves");
        // Each design places its own blocks: fronds on the Archaeopteris sprays, blossom
        // and petals on the magnolia.
        helper.assertTrue(fronds > 80 && frondBranches > 10,
            "Archaeopteris sprays: " + fronds + " fronds on " + frondBranches + " branches");
        helper.assertTrue(blossom > 15 && petals > 0,
            "magnolia in bloom: " + blossom + " blossom, " + petals + " fallen petals");
        // Dead trees carry bare limbs and fungus or moss.
        helper.assertTrue(deadLimbs > 3, "dead trees with bare limbs: " + deadLimbs + " branches");
        helper.assertTrue(fungi + moss > 0,
            "bracket fungi or hanging moss on the dead trees: " + fungi + " / " + moss);
        helper.succeed();
    }

    /** The giant yew's bole is a shell of yew wood around an air column, with an opening
     * on at least one side. */
    private static void hollowAndWalkIn(GameTestHelper helper, ServerLevel level, BlockPos at) {
        Block shell = ModR10Darkwood.YEW.wood.get();
        // The shell is counted over a 13 by 13 square, four layers high from the trunk spot
        // upward, and only yew wood blocks count.
        int walls = count(level, at.offset(-6, 0, -6), at.offset(6, 3, 6), shell);
        helper.assertTrue(walls > 40, "the ancient yew's bole is a shell of yew wood: " + walls);
        // The trunk spot and the block above it must both be air, a two-high space at the centre.
        helper.assertTrue(level.getBlockState(at).isAir() && level.getBlockState(at.above()).isAir(),
            "the ancient yew is hollow at its heart");
        // One side must be free of logs for six blocks out, two blocks high.
        boolean door = false;
        // Each of the four horizontal directions is walked one to six blocks out. A log in either
        // the lower or upper block ends that direction, and door becomes true if any direction
        // stays clear.
        for (Direction d : Direction.Plane.HORIZONTAL) {
            boolean clear = true;
            for (int k = 1; k <= 6 && clear; k++) {
                BlockPos p = at.relative(d, k);
                clear = !level.getBlockState(p).is(BlockTags.LOGS)
                    && !level.getBlockState(p.above()).is(BlockTags.LOGS);
            }
            door |= clear;
        }
        helper.assertTrue(door, "a doorway, two blocks high, leads into the hollow yew");
    }

    /**
     * Counts exact matches of one block over an inclusive box; both corners are included.
     */
    private static int count(ServerLevel level, BlockPos lo, BlockPos hi, Block block) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            if (level.getBlockState(p).is(block)) n++;
        }
        return n;
    }

    private static void woodsReplaced(GameTestHelper helper) {
        // Reads the biomes from the server's registry, so the sets reflect the features these
        // biomes actually carry in this world.
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);

        // Each biome runs our features and no longer the ones they replace.
        check(helper, featureIds(biomes.getOrThrow(Biomes.DARK_FOREST)), Biomes.DARK_FOREST,
            List.of("darkwood_giants", "darkwood_trees", "darkwood_deadwood",
                "darkwood_mushroom_glade", "darkwood_floor"),
            List.of("minecraft:dark_forest_vegetation", "minecraft:forest_flowers",
                "minecraft:patch_grass_forest", "primitivecraft:ancient_dark_oak",
                "primitivecraft:snag_dark_oak", "primitivecraft:stump_oak"));
        // The pale garden set is kept in a variable because it is also checked for features that
        // must remain.
        Set<String> pale = featureIds(biomes.getOrThrow(Biomes.PALE_GARDEN));
        check(helper, pale, Biomes.PALE_GARDEN,
            List.of("paleold_giants", "paleold_trees", "paleold_creaking", "paleold_deadwood"),
            List.of("minecraft:pale_garden_vegetation", "primitivecraft:snag_dark_oak"));
        // The garden keeps its pale moss and eyeblossoms.
        helper.assertTrue(pale.contains("minecraft:pale_moss_patch")
                && pale.contains("minecraft:pale_garden_flowers"),
            "the pale garden keeps its pale moss and eyeblossoms");
        check(helper, featureIds(biomes.getOrThrow(Biomes.CHERRY_GROVE)), Biomes.CHERRY_GROVE,
            List.of("elder_giants", "elder_trees", "elder_deadwood", "elder_petals"),
            List.of("minecraft:trees_cherry", "minecraft:flower_cherry",
                "primitivecraft:ancient_cherry"));
        // The creaking heart feature still places the pale oak creaking tree.
        PlacedFeature placed = helper.getLevel().registryAccess()
            .lookupOrThrow(Registries.PLACED_FEATURE)
            .getValue(PrimitiveCraft.id("paleold_creaking"));
        // An unkeyed feature holder maps to false. Only the path of the key is compared, so any
        // namespace with a pale_oak_creaking path passes.
        helper.assertTrue(placed != null && placed.feature().unwrapKey()
                .map(k -> k.identifier().getPath().equals("pale_oak_creaking")).orElse(false),
            "the pale old growth keeps the creaking heart's pale oak");

        // The dark forest carries the darkwood sky colour.
        Biome dark = biomes.getValueOrThrow(Biomes.DARK_FOREST);
        // The attribute may be absent, which the null check treats as a failure.
        var sky = dark.getAttributes().get(EnvironmentAttributes.SKY_COLOR);
        // The stored modifier is applied to 0 and masked to its low 24 bits, so only the RGB part
        // has to equal DARKWOOD_SKY.
        helper.assertTrue(sky != null
                && (sky.applyModifier(0) & 0x00FFFFFF) == DARKWOOD_SKY,
            "the darkwood has its own sky");
        helper.succeed();
    }

    /**
     * Names in ours are given without a namespace and are prefixed with primitivecraft here, while
     * names in gone must be full ids because they mix vanilla and primitivecraft.
     */
    private static void check(GameTestHelper helper, Set<String> f,
                              ResourceKey<Biome> key,
                              List<String> ours, List<String> gone) {
        // One failed assertion stops the test, so only the first missing or leftover id is
        // reported.
        for (String n : ours) {
            helper.assertTrue(f.contains("primitivecraft:" + n),
                key.identifier() + " grows primitivecraft:" + n);
        }
        for (String n : gone) {
            helper.assertFalse(f.contains(n), key.identifier() + " no longer runs " + n);
        }
    }

    /**
     * Flattens every generation step into one set of id strings, so which step a feature runs in
     * is lost and duplicates collapse. Holders without a registry key are skipped.
     */
    private static Set<String> featureIds(Holder<Biome> biome) {
        Set<String> ids = new HashSet<>();
        for (HolderSet<PlacedFeature> step : biome.value().getGenerationSettings().features()) {
            step.forEach(f -> f.unwrapKey().ifPresent(k -> ids.add(k.identifier().toString())));
        }
        return ids;
    }
}
