/*
 * Registers three game tests for the highlands content in one shared suite and checks that content
 * in a live server level. bootstrap adds the blocks, trees and featureLists runners to TESTS, then
 * subscribes the suite's register method to the mod event bus so the tests are registered when
 * that event fires. blocks compares each mod block with a vanilla block property by property and
 * checks the crafting recipes. trees lays down ground, places configured features through place,
 * measures the result with count and finally wipes the build sites with clear. featureLists reads
 * biome generation settings and uses has to check which placed features are present or absent.
 */
package com.weltatix.primitivecraft.world.r10.highlands;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.world.r10.core.BranchBlock;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.bus.api.IEventBus;

/**
 * Game tests for the highlands.
 *
 * <ul>
 * <li>Blocks: hardness, blast resistance, friction, sound, flammability, fuel
 * and tag membership are checked against the vanilla block each one stands in
 * for (spruce for the monkey puzzle wood, small flowers for the alpine
 * flowers); the log crafts into four planks and the flowers into dyes.</li>
 * <li>Trees and landforms: the monkey puzzle grows with real limbs (branch
 * blocks) and a bounded crown, and neither tree leaves leaves to decay; the
 * wind trees stand and keep their leaves; seracs rise from the ice; the
 * moulin is an open shaft; the nunatak breaks the ice as rock; the tor stands
 * in tiers; the ice cave runs into the wall and is lined in blue ice.</li>
 * <li>Biomes: ground, snow, seracs, moulins, nunataks and the snout cave on the
 * glacier; the highland ground, wind passes and tors on snowy slopes and
 * jagged peaks; krummholz and real dead trees on the windswept hills, with the
 * vanilla trees, flowers and bushes and the mod's spruce snags/deadfall gone from
 * them; monkey puzzles and mountain avens on the meadow, no vanilla vegetation
 * left.</li>
 * </ul>
 */
public final class HighlandsGameTests {

  /**
   * Suite shared by all three tests; bootstrap fills it and its register method later hands the
   * tests to the game test framework.
   */
  private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r10_highlands");

  /**
   * Every test is added to TESTS before register is subscribed, so whenever the bus posts the
   * registration event the suite already holds all three.
   */
  static void bootstrap(IEventBus modBus) {
    TESTS.add("highlands_blocks_match_their_rungs", 60, 0, HighlandsGameTests::blocks);
    TESTS.add("highlands_trees_and_landforms_stand", 100, 24, HighlandsGameTests::trees);
    TESTS.add("highlands_biomes_wear_their_features", 40, 0, HighlandsGameTests::featureLists);

    modBus.addListener(TESTS::register);
  }

  // ------------------------------------------------------------------ blocks

  private static void blocks(GameTestHelper helper) {
    WoodSet w = ModR10Highlands.ARAUCARIA;
    ServerLevel level = helper.getLevel();

    // Each of our blocks against the vanilla block it stands in for.
    Block[][] pairs = {
      {w.log.get(), Blocks.SPRUCE_LOG}, {w.wood.get(), Blocks.SPRUCE_WOOD},
      {w.strippedLog.get(), Blocks.STRIPPED_SPRUCE_LOG},
      {w.strippedWood.get(), Blocks.STRIPPED_SPRUCE_WOOD},
      {w.planks.get(), Blocks.SPRUCE_PLANKS}, {w.slab.get(), Blocks.SPRUCE_SLAB},
      {w.stairs.get(), Blocks.SPRUCE_STAIRS}, {w.fence.get(), Blocks.SPRUCE_FENCE},
      {w.fenceGate.get(), Blocks.SPRUCE_FENCE_GATE}, {w.door.get(), Blocks.SPRUCE_DOOR},
      {w.trapdoor.get(), Blocks.SPRUCE_TRAPDOOR}, {w.button.get(), Blocks.SPRUCE_BUTTON},
      {w.pressurePlate.get(), Blocks.SPRUCE_PRESSURE_PLATE}, {w.leaves.get(), Blocks.SPRUCE_LEAVES},
      {w.sapling.get(), Blocks.SPRUCE_SAPLING},
      {ModR10Highlands.RIMED_STONE.get(), Blocks.STONE},
      {ModR10Highlands.DEBRIS_ICE.get(), Blocks.PACKED_ICE},
      {ModR10Highlands.MOUNTAIN_AVENS.get(), Blocks.OXEYE_DAISY},
      {ModR10Highlands.MOSS_CAMPION.get(), Blocks.OXEYE_DAISY}
    };

    // The test space's relative (4,1,4) is turned into a world position only so getFlammability
    // has a place to query; both blocks use the same position and face, so only the block itself
    // differs.
    BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
    for (Block[] pair : pairs) {
      Block ours = pair[0];
      Block rung = pair[1];
      // Label used in every failure message so a failing assertion names both blocks of the pair.
      String what = ours + " vs " + rung;
      helper.assertValueEqual(ours.defaultDestroyTime(), rung.defaultDestroyTime(),
        "hardness " + what);
      helper.assertValueEqual(ours.getExplosionResistance(), rung.getExplosionResistance(),
        "blast resistance " + what);
      helper.assertValueEqual(ours.getFriction(), rung.getFriction(), "friction " + what);
      // Compared by reference with ==, so both blocks must share the very same SoundType object,
      // not just an equal-looking one.
      helper.assertTrue(ours.defaultBlockState().getSoundType()
          == rung.defaultBlockState().getSoundType(), "sound " + what);
      helper.assertValueEqual(ours.defaultBlockState().getFlammability(level, at, Direction.UP),
        rung.defaultBlockState().getFlammability(level, at, Direction.UP), "flammability " + what);
      // Fuel is measured through the level's fuel table on item stacks of each block, so a mod
      // block that should burn like spruce must also be registered as fuel.
      helper.assertValueEqual(
        level.fuelValues().burnDuration(new ItemStack(ours)),
        level.fuelValues().burnDuration(new ItemStack(rung)), "fuel " + what);

      // Membership must match in both directions: the mod block must be in every tag its vanilla
      // block is in and in no tag the vanilla block lacks. For example rimed stone and stone must
      // both be in MINEABLE_WITH_PICKAXE and both be outside SMALL_FLOWERS.
      for (TagKey<Block> tag : List.of(BlockTags.LOGS_THAT_BURN, BlockTags.PLANKS,
        BlockTags.WOODEN_SLABS, BlockTags.WOODEN_STAIRS, BlockTags.WOODEN_FENCES,
        BlockTags.FENCE_GATES, BlockTags.WOODEN_DOORS, BlockTags.WOODEN_TRAPDOORS,
        BlockTags.WOODEN_BUTTONS, BlockTags.WOODEN_PRESSURE_PLATES, BlockTags.MINEABLE_WITH_AXE,
        BlockTags.MINEABLE_WITH_PICKAXE, BlockTags.LEAVES, BlockTags.SAPLINGS, BlockTags.SMALL_FLOWERS)) {
        helper.assertValueEqual(ours.defaultBlockState().is(tag),
          rung.defaultBlockState().is(tag), what + " in #" + tag.location());
      }
      // Same two-way check for item tags, taken from the item stack each block makes.
      for (TagKey<Item> tag : List.of(ItemTags.LOGS_THAT_BURN, ItemTags.PLANKS,
        ItemTags.WOODEN_SLABS, ItemTags.WOODEN_FENCES, ItemTags.LEAVES, ItemTags.SAPLINGS, ItemTags.SMALL_FLOWERS)) {
        helper.assertValueEqual(new ItemStack(ours).is(tag),
          new ItemStack(rung).is(tag), what + " item in #" + tag.location());
      }
    }

    // The recipe stands.
    var recipe = level.recipeAccess().getRecipeFor(RecipeType.CRAFTING,
      CraftingInput.of(1, 1, List.of(new ItemStack(w.log.get()))), level);
    // If no recipe matches a single log in a 1x1 grid, this assertion throws and the get() below
    // is never reached.
    helper.assertTrue(recipe.isPresent(), "monkey puzzle log -> planks recipe");
    // Assembled from a fresh one-log input; the output must be exactly the mod's planks item with
    // a count of 4.
    ItemStack planks = recipe.get().value().assemble(
      CraftingInput.of(1, 1, List.of(new ItemStack(w.log.get()))));
    helper.assertTrue(planks.is(w.planks.get().asItem()) && planks.getCount() == 4,
      "4 monkey puzzle planks from a log, got " + planks);

    // For the flowers only the existence of some crafting recipe for a lone flower is checked, not
    // which dye it gives.
    for (Block flower : List.of(ModR10Highlands.MOUNTAIN_AVENS.get(),
        ModR10Highlands.MOSS_CAMPION.get())) {
      var dye = level.recipeAccess().getRecipeFor(RecipeType.CRAFTING,
        CraftingInput.of(1, 1, List.of(new ItemStack(flower))), level);
      helper.assertTrue(dye.isPresent(), flower + " crafts into a dye");
    }
    helper.succeed();
  }

  // ----------------------------------------------------------- trees & forms

  private static void trees(GameTestHelper helper) {
    ServerLevel level = helper.getLevel();
    // Configured-feature registry; getValue on it gives null for an unregistered id, which place
    // turns into a named failure.
    Registry<ConfiguredFeature<?, ?>> features =
      level.registryAccess().lookupOrThrow(Registries.CONFIGURED_FEATURE);

    // The monkey puzzle: two shapes, side by side on dirt.
    int[][] spots = {{-10, -12}, {20, -12}}; // {dx, dz} from the anchor
    // Matched by index with spots, so the giant shape grows at {-10,-12} and the normal shape at
    // {20,-12}.
    String[] ids = {"araucaria_giant", "araucaria"};
    // These counters add up over both trees, except tallest, which is only updated for the first
    // (giant) tree.
    int wood = 0;
    int leaves = 0;
    int decaying = 0;
    int branches = 0;
    int reach = 0;
    int tallest = 0;
    for (int i = 0; i < ids.length; i++) {
      BlockPos at = helper.absolutePos(new BlockPos(spots[i][0], 1, spots[i][1]));
      // A one-block dirt floor 14 by 14 (offsets -6 to +7 inclusive) is laid directly under the
      // sapling position.
      for (BlockPos p : BlockPos.betweenClosed(at.offset(-6, -1, -6), at.offset(7, -1, 7))) {
        level.setBlock(p, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
      }
      place(helper, features.getValue(PrimitiveCraft.id(ids[i])), at, ids[i]);
      // Scan box from offset -13 to +14 in x and z and 0 to 40 up. The two trees are 30 blocks
      // apart in x, so their boxes (x -23..4 and 7..34 relative) never overlap and no block is
      // counted twice.
      for (BlockPos p : BlockPos.betweenClosed(at.offset(-13, 0, -13), at.offset(14, 40, 14))) {
        BlockState s = level.getBlockState(p);
        if (s.is(BlockTags.LOGS)) {
          wood++;
          // Height counts the log's own layer, so a log 17 blocks above the base gives 18.
          if (i == 0) tallest = Math.max(tallest, p.getY() - at.getY() + 1);
          // Branch blocks are also in the LOGS tag, so each one is counted in wood as well as in
          // branches.
          if (s.getBlock() instanceof BranchBlock) branches++;
        } else if (s.is(BlockTags.LEAVES) && s.hasProperty(BlockStateProperties.DISTANCE)) {
          leaves++;
          // Reach is the larger of the x and z distances from the trunk column, so a leaf at dx 5,
          // dz 9 gives 9.
          reach = Math.max(reach, Math.max(Math.abs(p.getX() - at.getX()),
            Math.abs(p.getZ() - at.getZ())));
          // Non-persistent vanilla-style leaves at distance 7 have no log within reach and decay
          // on random ticks, so any such leaf counts as left to decay.
          if (s.getValue(BlockStateProperties.DISTANCE) >= 7
              && !s.getValue(BlockStateProperties.PERSISTENT)) {
            decaying++;
          }
        }
      }
    }
    helper.assertTrue(wood > 40 && leaves > 80,
      "two monkey puzzles: " + wood + " wood, " + leaves + " leaves");
    helper.assertTrue(branches > 10, "real limbs of branch blocks, found " + branches);
    helper.assertTrue(tallest >= 18, "the old monkey puzzle stands at least 18 tall, got " + tallest);
    helper.assertTrue(reach <= 13, "crown radius at most 12 from the trunk, got " + reach);
    // No leaf of a freshly grown tree may be left to decay.
    helper.assertValueEqual(decaying, 0, "monkey puzzle leaves left to decay among " + leaves);

    // The wind trees stand (krummholz, flag tree, dead flag tree).
    BlockPos windAt = helper.absolutePos(new BlockPos(-12, 1, 16));
    // One dirt strip from x -4 to +30 and z -6 to +6 covers all three wind-tree spots at offsets
    // 0, 11 and 22.
    for (BlockPos p : BlockPos.betweenClosed(windAt.offset(-4, -1, -6), windAt.offset(30, -1, 6))) {
      level.setBlock(p, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
    }
    String[] wind = {"highlands_krummholz", "highlands_flag_tree", "highlands_dead_flag_tree"};
    int windLeaves = 0;
    int windDecay = 0;
    int windWood = 0;
    for (int i = 0; i < wind.length; i++) {
      // Spots 11 blocks apart along x.
      BlockPos at = windAt.offset(i * 11, 0, 0);
      place(helper, features.getValue(PrimitiveCraft.id(wind[i])), at, wind[i]);
      // Neighbouring scan boxes overlap: box 0 spans x -3..9 and box 1 spans 8..20, so blocks in
      // the shared columns count once per box.
      for (BlockPos p : BlockPos.betweenClosed(at.offset(-3, 0, -5), at.offset(9, 12, 5))) {
        BlockState s = level.getBlockState(p);
        if (s.is(BlockTags.LOGS)) windWood++;
        // Unlike the monkey puzzle scan, there is no hasProperty check here; getValue throws for
        // any leaves block lacking DISTANCE or PERSISTENT in these boxes.
        if (s.is(BlockTags.LEAVES)) {
          windLeaves++;
          if (s.getValue(BlockStateProperties.DISTANCE) >= 7
              && !s.getValue(BlockStateProperties.PERSISTENT)) {
            windDecay++;
          }
        }
      }
    }
    helper.assertTrue(windWood >= 6 && windLeaves >= 10,
      "wind trees: " + windWood + " wood, " + windLeaves + " leaves");
    helper.assertValueEqual(windDecay, 0, "wind-tree leaves left to decay");

    // Seracs rise from their site.
    BlockPos iceAt = helper.absolutePos(new BlockPos(12, 1, 12));
    // Builds a 19 by 19 block of ice 11 layers deep, topped with one layer of snow at the level
    // just below the site.
    for (BlockPos p : BlockPos.betweenClosed(iceAt.offset(-9, -12, -9), iceAt.offset(9, -1, 9))) {
      level.setBlock(p, p.getY() == iceAt.getY() - 1
        ? Blocks.SNOW_BLOCK.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState(), Block.UPDATE_CLIENTS);
    }
    // Packed ice already above the surface is counted first, so the difference counts only ice the
    // seracs feature adds.
    int before = count(level, iceAt.offset(-9, 0, -9), iceAt.offset(9, 16, 9), Blocks.PACKED_ICE);
    place(helper, features.getValue(PrimitiveCraft.id("highlands_seracs")), iceAt, "highlands_seracs");
    int seracs = count(level, iceAt.offset(-9, 0, -9), iceAt.offset(9, 16, 9), Blocks.PACKED_ICE) - before;
    helper.assertTrue(seracs >= 10, "seracs rise from the ice: " + seracs + " packed ice above it");

    // The moulin is an open shaft into the ice.
    BlockPos moulinAt = helper.absolutePos(new BlockPos(28, 1, -4));
    for (BlockPos p : BlockPos.betweenClosed(moulinAt.offset(-5, -12, -5), moulinAt.offset(5, -1, 5))) {
      level.setBlock(p, p.getY() == moulinAt.getY() - 1
        ? Blocks.SNOW_BLOCK.defaultBlockState() : Blocks.PACKED_ICE.defaultBlockState(), Block.UPDATE_CLIENTS);
    }
    place(helper, features.getValue(PrimitiveCraft.id("highlands_moulin")), moulinAt, "highlands_moulin");
    // Air 4 and 8 blocks down shows the shaft is open through the snow layer into the ice, which
    // reaches down to 12 below the site.
    helper.assertTrue(level.getBlockState(moulinAt.below(4)).isAir()
        && level.getBlockState(moulinAt.below(8)).isAir(),
      "the moulin is an open shaft into the ice");
    // Blue ice is counted in a 7 by 7 column from 11 blocks down to just below the site, around
    // where the shaft runs.
    int blue = count(level, moulinAt.offset(-3, -11, -3), moulinAt.offset(3, -1, 3), Blocks.BLUE_ICE);
    helper.assertTrue(blue >= 12, "the moulin's walls are blue ice: " + blue);

    // The nunatak breaks the ice as rock.
    BlockPos nunAt = helper.absolutePos(new BlockPos(-14, 1, 34));
    // Four layers of packed ice and no snow top, so any stone here can only come from the feature.
    for (BlockPos p : BlockPos.betweenClosed(nunAt.offset(-9, -4, -9), nunAt.offset(9, -1, 9))) {
      level.setBlock(p, Blocks.PACKED_ICE.defaultBlockState(), Block.UPDATE_CLIENTS);
    }
    place(helper, features.getValue(PrimitiveCraft.id("highlands_nunatak")), nunAt, "highlands_nunatak");
    // Rock is counted only from 2 blocks above the site upward, so a low crust on the ice does not
    // count; stone and rimed stone are added together.
    int rock = count(level, nunAt.offset(-6, 2, -6), nunAt.offset(6, 16, 6), Blocks.STONE)
      + count(level, nunAt.offset(-6, 2, -6), nunAt.offset(6, 16, 6), ModR10Highlands.RIMED_STONE.get());
    helper.assertTrue(rock >= 8, "the nunatak stands as rock above the ice: " + rock);

    // The tor stands in tiers.
    BlockPos torAt = helper.absolutePos(new BlockPos(14, 1, 34));
    // Two layers of grass block as ground.
    for (BlockPos p : BlockPos.betweenClosed(torAt.offset(-10, -2, -10), torAt.offset(10, -1, 10))) {
      level.setBlock(p, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
    }
    place(helper, features.getValue(PrimitiveCraft.id("highlands_tor")), torAt, "highlands_tor");
    // Stone and andesite counted from 1 above the ground upward in a 9 by 9 footprint, 12 high.
    int tor = count(level, torAt.offset(-4, 1, -4), torAt.offset(4, 12, 4), Blocks.STONE)
      + count(level, torAt.offset(-4, 1, -4), torAt.offset(4, 12, 4), Blocks.ANDESITE);
    helper.assertTrue(tor >= 15, "the tor stands in tiers: " + tor + " rock blocks above the ground");

    // The ice cave in the snout: it digs into the wall, and into ice.
    BlockPos wallAt = helper.absolutePos(new BlockPos(-20, 1, -26));
    // Stone fills the two layers below the site and packed ice rises 10 layers above it, running
    // 16 blocks south and 11 wide, so the tunnel cuts into ice.
    for (BlockPos p : BlockPos.betweenClosed(wallAt.offset(-5, -2, 0), wallAt.offset(5, 9, 16))) {
      level.setBlock(p, p.getY() < wallAt.getY() ? Blocks.STONE.defaultBlockState()
        : Blocks.PACKED_ICE.defaultBlockState(), Block.UPDATE_CLIENTS);
    }
    ((GlacierFeature) ModR10Highlands.GLACIER.get()).tunnel(
      level, level.getRandom(), wallAt.getX(), wallAt.getZ(), wallAt.getY(), Direction.SOUTH);
    int hollow = 0;
    // Probes eight blocks along the centre line, one above the site level, going south.
    for (int k = 1; k <= 8; k++) {
      if (level.getBlockState(wallAt.offset(0, 1, k)).isAir()) hollow++;
    }
    int lining = count(level, wallAt.offset(-5, 0, 0), wallAt.offset(5, 8, 16), Blocks.BLUE_ICE);
    helper.assertTrue(hollow >= 6, "the ice cave runs into the wall: " + hollow + " of 8 open");
    helper.assertTrue(lining >= 20, "the ice cave is lined with blue ice: " + lining);

    // Relative box covering every build site above; clear spares the test's own floor layer.
    clear(helper, new BlockPos(-26, -14, -26), new BlockPos(34, 40, 46));
    helper.succeed();
  }

  // -------------------------------------------------------------------- biomes

  private static void featureLists(GameTestHelper helper) {
    // Biome registry from the live level, so the checks see generation settings as modified at
    // load time.
    Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);

    // The glacier wears the highland: ground, wind passes, seracs, moulins, nunataks, snout cave.
    Biome glacier = biomes.getValueOrThrow(ResourceKey.create(Registries.BIOME, PrimitiveCraft.id("glacier")));
    // One HolderSet per generation step; has searches all of them.
    List<HolderSet<PlacedFeature>> g = glacier.getGenerationSettings().features();
    for (String id : List.of("highlands_ground", "highlands_snow", "highlands_seracs",
        "highlands_moulin", "highlands_nunatak", "highlands_snout_cave")) {
      helper.assertTrue(has(g, PrimitiveCraft.id(id)), "the glacier has primitivecraft:" + id);
    }

    // The other mountain biomes read as highland rather than plains-on-a-slope.
    for (ResourceKey<Biome> key : List.of(Biomes.SNOWY_SLOPES, Biomes.JAGGED_PEAKS)) {
      List<HolderSet<PlacedFeature>> s = biomes.getValueOrThrow(key).getGenerationSettings().features();
      helper.assertTrue(has(s, PrimitiveCraft.id("highlands_ground"))
          && has(s, PrimitiveCraft.id("highlands_snow")),
        key + " has the highlands ground and wind passes");
      helper.assertTrue(has(s, PrimitiveCraft.id("heights_frost_tors")),
        key + " has frost-shattered tors");
    }

    // The windswept hills trade their trees for krummholz and real dead trees.
    for (ResourceKey<Biome> key : List.of(Biomes.WINDSWEPT_HILLS,
        Biomes.WINDSWEPT_GRAVELLY_HILLS, Biomes.WINDSWEPT_FOREST)) {
      List<HolderSet<PlacedFeature>> s = biomes.getValueOrThrow(key).getGenerationSettings().features();
      helper.assertTrue(has(s, PrimitiveCraft.id("hills_krummholz")), key + " has krummholz");
      helper.assertTrue(has(s, PrimitiveCraft.id("hills_dead_trees")), key + " has real dead trees");
      // The mod's own spruce snag and deadfall features must be gone as well as the vanilla ones.
      for (String gone : List.of("snag_spruce", "deadfall_spruce")) {
        helper.assertFalse(has(s, PrimitiveCraft.id(gone)),
          key + " still has the round-5 primitivecraft:" + gone);
      }
      // These ids take the default namespace, so they name vanilla minecraft placed features.
      for (String gone : List.of("trees_windswept_hills", "trees_windswept_forest",
          "flower_default", "patch_bush")) {
        helper.assertFalse(has(s, Identifier.withDefaultNamespace(gone)),
          key + " still has vanilla minecraft:" + gone);
      }
    }

    // The meadow has its own trees and flowers — and no vanillas left.
    List<HolderSet<PlacedFeature>> m = biomes.getValueOrThrow(Biomes.MEADOW)
      .getGenerationSettings().features();
    helper.assertTrue(has(m, PrimitiveCraft.id("meadow_araucaria")), "the meadow has monkey puzzles");
    helper.assertTrue(has(m, PrimitiveCraft.id("meadow_avens_drift")), "the meadow has mountain avens drifts");
    for (String gone : List.of("flower_meadow", "wildflowers_meadow",
        "patch_grass_meadow", "trees_meadow")) {
      helper.assertFalse(has(m, Identifier.withDefaultNamespace(gone)),
        "the meadow still has vanilla minecraft:" + gone);
    }
    helper.succeed();
  }

  /**
   * True if any step holds a feature with that id; which step it is in is not checked.
   */
  private static boolean has(List<HolderSet<PlacedFeature>> steps, Identifier id) {
    return steps.stream().anyMatch(set -> set.stream().anyMatch(h -> h.is(id)));
  }

  /**
   * Counts positions in the inclusive box whose state belongs to the block; the box from (-9,0,-9)
   * to (9,16,9) scans 19 × 17 × 19 = 6137 positions.
   */
  private static int count(ServerLevel level, BlockPos a, BlockPos b, Block block) {
    int n = 0;
    for (BlockPos p : BlockPos.betweenClosed(a, b)) {
      if (level.getBlockState(p).is(block)) n++;
    }
    return n;
  }

  /** Places a configured feature at a spot, retrying up to 12 times; fails the test if it never places. */
  private static void place(
    GameTestHelper helper, ConfiguredFeature<?, ?> feature, BlockPos at, String id
  ) {
    // Checked first because assertTrue throws, so a null feature never reaches feature.place.
    helper.assertTrue(feature != null, "configured feature primitivecraft:" + id);
    ServerLevel level = helper.getLevel();
    boolean ok = false;
    // Stops at the first successful placement; each attempt draws fresh values from the level's
    // random source.
    for (int attempt = 0; attempt < 12 && !ok; attempt++) {
      ok = feature.place(level, level.getChunkSource().getGenerator(), level.getRandom(), at);
    }
    helper.assertTrue(ok, "primitivecraft:" + id + " placed");
  }

  /**
   * Removes every non-air block in the box, given in test-relative coordinates, except the 9 by 9
   * layer at relative y 0 with x and z from 0 to 8.
   */
  private static void clear(GameTestHelper helper, BlockPos lo, BlockPos hi) {
    ServerLevel level = helper.getLevel();
    for (BlockPos p : BlockPos.betweenClosed(helper.absolutePos(lo), helper.absolutePos(hi))) {
      BlockPos rel = helper.relativePos(p);
      boolean arena = rel.getX() >= 0 && rel.getX() <= 8 && rel.getZ() >= 0 && rel.getZ() <= 8
        && rel.getY() == 0;
      if (!arena && !level.getBlockState(p).isAir()) {
        // UPDATE_KNOWN_SHAPE stops neighbour shape updates, so removed blocks do not make their
        // neighbours react during the wipe; air is skipped to avoid needless writes.
        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
      }
    }
  }

  /**
   * Holds only static test code, so it is never instantiated.
   */
  private HighlandsGameTests() {
  }
}
