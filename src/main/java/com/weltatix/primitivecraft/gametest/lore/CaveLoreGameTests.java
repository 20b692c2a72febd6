package com.weltatix.primitivecraft.gametest.lore;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.lore.StoryWallBlock;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.item.lore.StoryHideItem;
import com.weltatix.primitivecraft.item.lore.StoryWallItem;
import com.weltatix.primitivecraft.registry.ModCaveLore;
import com.weltatix.primitivecraft.world.lore.CaveLoreLayer;
import com.weltatix.primitivecraft.world.lore.CaveLoreStory;
import com.weltatix.primitivecraft.world.lore.CaveLoreStructure;
import com.weltatix.primitivecraft.world.lore.StoryAlcovePiece;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestSequence;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.commands.FillBiomeCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests for the cave lore: story walls and hides, the cave layers, the
 * alcoves, templates, the tomb chest and the descent's data.
 */
public final class CaveLoreGameTests {

    /**
     * "cavelore" is handed to the kit together with every test added below.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("cavelore");

    /**
     * These name the advancements under the descent/ path.
     */
    private static final List<String> ADVANCEMENTS = List.of(
            "root", "hand_cave", "first_verse", "story_hide", "half_story",
            "whole_story", "root_hollows", "glacier_caves", "den_warrens",
            "deep_dark", "ancestral_depths", "tomb");

    /**
     * Each layer here names both a story_alcove_ structure and a story_alcoves_ set.
     */
    private static final List<String> LAYERS = List.of(
            "root_hollows", "den_warrens", "ancestral_depths", "glacier_caves");

    public static void bootstrap() {
        TESTS.add("cavelore_story_wall_is_stone", 20, 0, CaveLoreGameTests::storyWallIsStone);
        TESTS.add("cavelore_reading_keeps_the_verse", 20, 0, CaveLoreGameTests::readingKeepsVerse);
        TESTS.add("cavelore_story_hide_is_a_journal", 20, 0, CaveLoreGameTests::storyHide);
        // This is the only test given a setup delay, 8, and a longer limit, because the biome fill
        // has to show through before the layer can be read.
        TESTS.add("cavelore_layers_from_the_biome", 40, 8, CaveLoreGameTests::layersFromBiome);
        TESTS.add("cavelore_title_card_once_per_layer", 20, 0, CaveLoreGameTests::titleOnce);
        TESTS.add("cavelore_alcove_paints_a_cave_wall", 40, 0, CaveLoreGameTests::alcovePaints);
        TESTS.add("cavelore_templates_hold_their_verses", 20, 0, CaveLoreGameTests::templates);
        TESTS.add("cavelore_tomb_chest_is_a_dungeon_chest", 20, 0, CaveLoreGameTests::tombChest);
        TESTS.add("cavelore_descent_and_structures_load", 20, 0, CaveLoreGameTests::descentLoads);
        TESTS.add("cavelore_alcoves_open_onto_caves_in_their_layer", 40, 0, CaveLoreGameTests::alcovesInLayers);
    }

    public static void registerTests(RegisterGameTestsEvent event) {
        TESTS.register(event);
    }

    /**
     * A Story Wall behaves as stone: hardness, blast resistance, tool and
     * drops, except that Silk Touch keeps the painted wall with its verse.
     *
     * <p>The drops are computed with {@code Block.getDrops} rather than by
     * breaking the block in the test world.
     */
    private static void storyWallIsStone(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos wall = helper.absolutePos(new BlockPos(4, 1, 4));
        BlockState painted = ModCaveLore.STORY_WALL.get().defaultBlockState()
                .setValue(StoryWallBlock.VERSE, 11);
        BlockState stone = Blocks.STONE.defaultBlockState();

        // As tough as the stone it is cut from, and stopped by the same blast.
        helper.assertValueEqual(painted.getDestroySpeed(level, wall),
                stone.getDestroySpeed(level, wall), "hardness as stone");
        helper.assertValueEqual(painted.getBlock().getExplosionResistance(),
                stone.getBlock().getExplosionResistance(), "blast resistance as stone");
        helper.assertTrue(painted.requiresCorrectToolForDrops(), "needs a pickaxe, as stone");
        helper.assertTrue(painted.is(BlockTags.MINEABLE_WITH_PICKAXE), "mineable with a pickaxe");

        // What a plain pickaxe takes: cobblestone.
        level.setBlock(wall, painted, Block.UPDATE_ALL);
        // Passing a null entity and a null block entity keeps the drops down to the block state
        // and the tool alone.
        List<ItemStack> plain = Block.getDrops(painted, level, wall, null, null,
                new ItemStack(Items.STONE_PICKAXE));
        helper.assertTrue(plain.size() == 1 && plain.get(0).is(Items.COBBLESTONE)
                        && plain.get(0).getCount() == 1,
                "drops one cobblestone, as stone");

        // Silk Touch keeps the painted wall whole.
        ItemStack silk = new ItemStack(Items.STONE_PICKAXE);
        // Silk Touch is looked up from the level's registries, because enchantments are
        // data-driven and keyed there.
        silk.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH), 1);
        List<ItemStack> kept = Block.getDrops(painted, level, wall, null, null, silk);
        helper.assertTrue(kept.size() == 1 && kept.get(0).is(ModCaveLore.STORY_WALL_ITEM.get()),
                "Silk Touch keeps the painted wall");
        // Verse 11 is the value set on the state above; the item is expected to carry it through
        // to the drop.
        helper.assertValueEqual(StoryWallItem.verse(kept.get(0)), 11, "and its verse");
        helper.succeed();
    }

    /**
     * Reading a verse records it once in every Story Hide carried, in order;
     * without a hide nothing is kept.
     */
    private static void readingKeepsVerse(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack hide = new ItemStack(ModCaveLore.STORY_HIDE.get());
        ItemStack more = new ItemStack(ModCaveLore.STORY_HIDE.get());
        player.getInventory().add(hide);
        player.getInventory().add(more);

        CaveLoreStory.Reading first = CaveLoreStory.record(player, 5);
        helper.assertTrue(first.hasHide() && first.added() && first.count() == 1,
                "verse V is painted in");

        // Reading the same verse again notes it once, not twice.
        CaveLoreStory.Reading again = CaveLoreStory.record(player, 5);
        helper.assertTrue(again.hasHide() && !again.added() && again.count() == 1,
                "reading it again keeps it once");

        // The second hide is painted the same way, and the order is kept.
        CaveLoreStory.record(player, 3);
        // Every slot is checked, so both hides must show the same list; a stack left uncovered
        // would pass without being checked.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(ModCaveLore.STORY_HIDE.get())) {
                // Verse 5 was read before 3, yet the list reads [3, 5], so the order kept is
                // ascending by verse number rather than the order they were read.
                helper.assertValueEqual(StoryHideItem.verses(stack), List.of(3, 5),
                        "every hide carried keeps both, in order");
            }
        }

        // A player who carries no hide reads and keeps nothing.
        Player empty = helper.makeMockPlayer(GameType.SURVIVAL);
        // A player with no hide still gets a Reading back, with hasHide() and added() both false,
        // rather than null.
        CaveLoreStory.Reading none = CaveLoreStory.record(empty, 7);
        helper.assertTrue(!none.hasHide() && !none.added(), "no hide: read, nothing kept");
        helper.succeed();
    }

    /**
     * The Story Hide stacks like a book and quill, starts empty, and has its
     * recipe at {@code primitivecraft:story_hide}.
     */
    private static void storyHide(GameTestHelper helper) {
        ItemStack hide = new ItemStack(ModCaveLore.STORY_HIDE.get());
        helper.assertValueEqual(hide.getMaxStackSize(),
                new ItemStack(Items.WRITABLE_BOOK).getMaxStackSize(), "stacks like a book and quill");

        helper.assertTrue(StoryHideItem.verses(hide).isEmpty(), "a new hide holds no verse");

        ResourceKey<Recipe<?>> recipe = ResourceKey.create(Registries.RECIPE,
                PrimitiveCraft.id("story_hide"));
        helper.assertTrue(helper.getLevel().getServer().getRecipeManager().byKey(recipe).isPresent(),
                "the Story Hide has its recipe");
        helper.succeed();
    }

    /**
     * Each layered cave biome maps to its layer, other biomes to none, and the
     * layer at a position follows the biome placed there.
     */
    private static void layersFromBiome(GameTestHelper helper) {
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);

        String[][] layered = {
                {"primitivecraft:root_hollows", "root_hollows"},
                {"primitivecraft:den_warrens", "den_warrens"},
                {"primitivecraft:ancestral_depths", "ancestral_depths"},
                {"minecraft:deep_dark", "deep_dark"},
        };
        // The layered cases include vanilla's deep dark alongside the mod's own biomes.
        for (String[] case_ : layered) {
            Holder<Biome> biome = biomes.getOrThrow(ResourceKey.create(Registries.BIOME,
                    Identifier.parse(case_[0])));
            CaveLoreLayer layer = CaveLoreLayer.of(biome);
            // The layer may be null, so the message concatenates it as text to show a wrong or
            // missing match.
            helper.assertTrue(layer != null && layer.id.equals(case_[1]),
                    case_[0] + " is the layer " + case_[1] + ", got " + layer);
        }

        // Nothing fires outside the layered caves.
        helper.assertTrue(CaveLoreLayer.of(biomes.getOrThrow(Biomes.PLAINS)) == null,
                "the surface is no layer");
        // Dripstone caves are a cave biome, yet they must not map to any layer.
        helper.assertTrue(CaveLoreLayer.of(biomes.getOrThrow(Biomes.DRIPSTONE_CAVES)) == null,
                "dripstone caves stay vanilla");

        // Fill the test area with the Den Warrens and read the layer there.
        BlockPos from = helper.absolutePos(new BlockPos(0, 0, 0));
        // The fill covers the test area from its corner to (8, 5, 8), which includes the sampled
        // point (4, 2, 4).
        BlockPos to = helper.absolutePos(new BlockPos(8, 5, 8));
        Holder<Biome> warrens = biomes.getOrThrow(ResourceKey.create(Registries.BIOME,
                PrimitiveCraft.id("den_warrens")));
        FillBiomeCommand.fill(helper.getLevel(), from, to, warrens);

        // The biome fill may not show through at once, so the check is repeated each tick until it
        // passes or the 40-tick limit runs out.
        helper.succeedWhen(() -> helper.assertValueEqual(
                CaveLoreLayer.at(helper.getLevel(), helper.absolutePos(new BlockPos(4, 2, 4))),
                CaveLoreLayer.DEN_WARRENS, "the layer at the player's feet"));
    }

    /**
     * A layer's title card shows once per player; each layer has its own.
     */
    private static void titleOnce(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);

        helper.assertTrue(CaveLoreLayer.markSeen(player, CaveLoreLayer.DEN_WARRENS),
                "first time in the Den Warrens: a card");
        helper.assertFalse(CaveLoreLayer.markSeen(player, CaveLoreLayer.DEN_WARRENS),
                "second time: none");
        helper.assertTrue(CaveLoreLayer.markSeen(player, CaveLoreLayer.ROOT_HOLLOWS),
                "another layer: its own card");
        // seen() lists the layer ids in the order they were first marked.
        helper.assertValueEqual(CaveLoreLayer.seen(player),
                List.of("den_warrens", "root_hollows"), "both kept on the player");
        helper.succeed();
    }

    /**
     * An alcove paints a solid wall facing into a cave; with no wall in reach
     * it paints nothing.
     *
     * <p>A stone pocket is built by hand: what is asserted is the block the
     * alcove leaves, not a structure's chance to put one there.
     */
    private static void alcovePaints(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(BlockPos.ZERO);

        // A stone shell with a small room in it: a corner of the wall, and a
        // cave to open onto.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(1, 1, 1), origin.offset(7, 4, 7))) {
            // UPDATE_CLIENTS is used without neighbour updates, so placing the stone does not
            // trigger physics or block updates that could change the pocket.
            level.setBlock(p, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // Clearing y 1 to 3 leaves the top of the shell, at y 4, as a roof, and leaves stone walls
        // one block thick on every side of the 3 by 3 room.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(3, 1, 3), origin.offset(5, 3, 5))) {
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        // The box holds the whole shell, including a border one block wide, so paint can reach
        // every wall of the room.
        BoundingBox pocket = new BoundingBox(origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + 8, origin.getY() + 5, origin.getZ() + 8);
        // The seed is fixed so that the wall the alcove picks is the same on every run.
        RandomSource random = RandomSource.create(9L);

        // The start is the floor of the room's centre, and verse 7 is checked below on the block
        // that comes back.
        BlockPos wall = StoryAlcovePiece.paint(level, origin.offset(4, 1, 4), 7,
                "den_warrens", random, pocket);
        helper.assertTrue(wall != null, "a wall in the pocket is painted");

        BlockState painted = level.getBlockState(wall);
        helper.assertTrue(painted.is(ModCaveLore.STORY_WALL.get())
                        && painted.getValue(StoryWallBlock.VERSE) == 7, "with verse VII");

        // Flush with the solid, looking out into the cave.
        boolean opens = false;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // Any one horizontal neighbour that is air is enough to count as opening onto the
            // cave.
            opens |= level.getBlockState(wall.relative(d)).isAir();
        }
        helper.assertTrue(opens, "its painted face looks into the cave");
        helper.assertTrue(level.getBlockState(wall.below()).isSolid(), "set into the rock");

        // With the stone cleared away there is no wall to paint.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(1, 1, 1), origin.offset(7, 4, 7))) {
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // This box is the inner 5 by 5 column, so once the stone is cleared no solid block is left
        // inside it to paint.
        BoundingBox tightBox = new BoundingBox(origin.getX() + 2, origin.getY(), origin.getZ() + 2,
                origin.getX() + 6, origin.getY() + 5, origin.getZ() + 6);
        helper.assertTrue(StoryAlcovePiece.paint(level, origin.offset(4, 1, 4), 7, "den_warrens",
                RandomSource.create(9L), tightBox) == null, "no wall, no alcove");
        helper.succeed();
    }

    /**
     * The Hand Cave template holds verse I and knapping debris; the Ancestor
     * Tomb holds verse XVI and the grave goods' chest; neither has a spawner.
     */
    private static void templates(GameTestHelper helper) {
        StructureTemplate handCave = helper.getLevel().getStructureManager()
                .get(PrimitiveCraft.id("cavelore/hand_cave")).orElseThrow();
        StructureTemplate tomb = helper.getLevel().getStructureManager()
                .get(PrimitiveCraft.id("cavelore/ancestor_tomb")).orElseThrow();
        StructurePlaceSettings settings = new StructurePlaceSettings();

        // The Hand Cave holds the first verse, and knapping debris to brush.
        helper.assertTrue(handCave.filterBlocks(BlockPos.ZERO, settings,
                        ModCaveLore.STORY_WALL.get()).stream()
                        .anyMatch(i -> i.state().getValue(StoryWallBlock.VERSE) == 1),
                "the Hand Cave paints verse I");
        helper.assertTrue(handCave.filterBlocks(BlockPos.ZERO, settings,
                        Blocks.SUSPICIOUS_GRAVEL).stream()
                        .anyMatch(i -> i.nbt() != null && i.nbt().getStringOr("LootTable", "")
                                .equals("primitivecraft:archaeology/hand_cave_knapping")),
                "knapping debris to brush");
        helper.assertTrue(handCave.filterBlocks(BlockPos.ZERO, settings, Blocks.CHEST).isEmpty(),
                "no chest in the Hand Cave");

        // The tomb holds the last verse, and the grave goods' chest.
        helper.assertTrue(tomb.filterBlocks(BlockPos.ZERO, settings,
                        ModCaveLore.STORY_WALL.get()).stream()
                        .anyMatch(i -> i.state().getValue(StoryWallBlock.VERSE) == 16),
                "the tomb paints verse XVI");
        helper.assertTrue(tomb.filterBlocks(BlockPos.ZERO, settings, Blocks.CHEST).stream()
                        .anyMatch(i -> i.nbt() != null && i.nbt().getStringOr("LootTable", "")
                                .equals("primitivecraft:chests/ancestor_tomb")),
                "the grave goods' chest");
        for (StructureTemplate t : List.of(handCave, tomb)) {
            helper.assertTrue(t.filterBlocks(BlockPos.ZERO, settings, Blocks.SPAWNER).isEmpty()
                    && t.filterBlocks(BlockPos.ZERO, settings, Blocks.TRIAL_SPAWNER).isEmpty(),
                    "no spawner: the dead are bones and ochre");
        }
        helper.succeed();
    }

    /**
     * The tomb's chest is compared against vanilla's simple dungeon, not
     * given a number of its own.
     */
    private static void tombChest(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        LootTable tomb = level.getServer().reloadableRegistries().getLootTable(
                ResourceKey.create(Registries.LOOT_TABLE, PrimitiveCraft.id("chests/ancestor_tomb")));
        LootTable dungeon = level.getServer().reloadableRegistries().getLootTable(
                ResourceKey.create(Registries.LOOT_TABLE,
                        Identifier.withDefaultNamespace("chests/simple_dungeon")));
        // A table missing from the reloadable registries comes back as LootTable.EMPTY, not as
        // null, so that is the value checked.
        helper.assertTrue(tomb != LootTable.EMPTY, "the tomb chest's table loads");

        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(helper.absolutePos(BlockPos.ZERO)))
                .create(LootContextParamSets.CHEST);

        double tombStacks = 0;
        double dungeonStacks = 0;
        int rolls = 200;
        // The two tables share each seed, so both are rolled on the same random sequence. Seeds
        // start at 1 and run to rolls inclusive, which gives exactly 200 samples.
        for (int seed = 1; seed <= rolls; seed++) {
            int t = tomb.getRandomItems(params, seed).size();
            int d = dungeon.getRandomItems(params, seed).size();
            // Every single roll must fall within 5 to 10 stacks, not just the average.
            helper.assertTrue(t >= 5 && t <= 10, "a tomb chest holds 5-10 stacks, as a dungeon chest; got " + t);
            tombStacks += t;
            dungeonStacks += d;
        }

        // Same shape of roll as the thing compared against: nothing thinner.
        double tombMean = tombStacks / rolls;
        double dungeonMean = dungeonStacks / rolls;
        // The 0.6 margin allows for the sampling spread of 200 rolls while still catching a tomb
        // table whose mean count of stacks drifts away from the dungeon's.
        helper.assertTrue(Math.abs(tombMean - dungeonMean) < 0.6,
                "as many stacks on average: tomb " + tombMean + ", dungeon " + dungeonMean);
        helper.succeed();
    }

    /**
     * The descent's advancements load, and the cave-lore structures and their
     * sets are registered.
     */
    private static void descentLoads(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();

        for (String id : ADVANCEMENTS) {
            helper.assertTrue(level.getServer().getAdvancements().get(PrimitiveCraft.id("descent/" + id)) != null,
                    "advancement descent/" + id + " loads");
        }

        Registry<Structure> structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        Registry<StructureSet> sets = level.registryAccess().lookupOrThrow(Registries.STRUCTURE_SET);

        // A copy is made into an ArrayList because List.of cannot be changed and the alcove ids
        // are appended to it.
        List<String> structureIds = new ArrayList<>(List.of("hand_cave", "ancestor_tomb"));
        LAYERS.forEach(l -> structureIds.add("story_alcove_" + l));
        for (String id : structureIds) {
            // getValue returns null for an unknown id, and a null fails the instanceof check, so a
            // missing structure is reported by this same assertion.
            Structure structure = structures.getValue(PrimitiveCraft.id(id));
            helper.assertTrue(structure instanceof CaveLoreStructure, id + " is a cave-lore structure");
        }

        for (String id : List.of("hand_caves", "ancestor_tombs",
                "story_alcoves_root_hollows", "story_alcoves_den_warrens",
                "story_alcoves_ancestral_depths", "story_alcoves_glacier_caves")) {
            helper.assertTrue(sets.getValue(PrimitiveCraft.id(id)) != null, "structure set " + id);
        }

        // Keyed to the layer it is painted for: a Den Warrens alcove learns
        // nothing from the Root Hollows.
        Holder<Biome> warrens = level.registryAccess().lookupOrThrow(Registries.BIOME)
                .getOrThrow(ResourceKey.create(Registries.BIOME, PrimitiveCraft.id("den_warrens")));
        // Each alcove is tied to its layer through the biome set of the structure, and this is
        // what keeps alcoves out of other layers.
        helper.assertTrue(structures.getValue(PrimitiveCraft.id("story_alcove_den_warrens")).biomes()
                .contains(warrens), "the Den Warrens alcoves are keyed to the Den Warrens");
        helper.assertFalse(structures.getValue(PrimitiveCraft.id("story_alcove_root_hollows")).biomes()
                .contains(warrens), "and the Root Hollows ones are not");
        helper.succeed();
    }

    /**
     * Story alcoves placed by the real overworld generator sit inside their
     * height band and in their own layer.
     *
     * <p>{@code findGenerationPoint} may say no for a chunk, so every chunk
     * is walked and at least one hit per layer is required.
     */
    private static void alcovesInLayers(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        RegistryAccess access = level.registryAccess();
        WorldPreset normal = access.lookupOrThrow(Registries.WORLD_PRESET)
                .getValue(Identifier.withDefaultNamespace("normal"));
        ChunkGenerator generator = normal.overworld().orElseThrow().generator();
        NoiseBasedChunkGenerator noise = (NoiseBasedChunkGenerator) generator;

        // A fixed seed keeps the noise, and so the chunks that yield points, the same from run to
        // run, which keeps the found >= 1 check repeatable.
        long seed = 20261101L;
        // The RandomState is built from the normal preset's noise settings rather than the test
        // level's own generator, so the placement shown is the real overworld's.
        RandomState random = RandomState.create(noise.generatorSettings().value(),
                access.lookupOrThrow(Registries.NOISE), seed);
        Registry<Structure> structures = access.lookupOrThrow(Registries.STRUCTURE);

        GameTestSequence sequence = helper.startSequence();
        // Glacier caves are left out of this walk, though they are one of LAYERS and have their
        // own alcove structure and set.
        for (String layer : List.of("root_hollows", "den_warrens", "ancestral_depths")) {
            // Each layer runs on its own tick, one after the previous, so the 24 generation-point
            // searches per layer are spread out rather than run in one tick.
            sequence = sequence.thenExecuteAfter(1, () -> {
                CaveLoreStructure structure = (CaveLoreStructure) structures.getValue(
                        PrimitiveCraft.id("story_alcove_" + layer));

                int found = 0;
                for (int i = 0; i < 24; i++) {
                    // Chunks spread over a wide area around the origin.
                    ChunkPos chunkPos = new ChunkPos(i * 11 - 200, (i * 37) % 160 - 80);
                    Structure.GenerationContext context = new Structure.GenerationContext(
                            access, generator, generator.getBiomeSource(), random,
                            level.getStructureManager(), seed, chunkPos,
                            LevelHeightAccessor.create(generator.getMinY(), generator.getGenDepth()),
                            structure.biomes()::contains);
                    Optional<Structure.GenerationStub> stub = structure.findGenerationPoint(context);
                    if (stub.isEmpty()) {
                        continue;
                    }
                    BlockPos point = stub.get().position();
                    helper.assertTrue(point.getY() >= structure.minY && point.getY() <= structure.maxY,
                            layer + " alcove inside its band, at " + point);

                    // And in the layer it was promised: the point answers to
                    // its own biome.
                    Holder<Biome> biome = generator.getBiomeSource().getNoiseBiome(
                            point.getX() >> 2, point.getY() >> 2, point.getZ() >> 2, random.sampler());
                    CaveLoreLayer layerAt = CaveLoreLayer.of(biome);
                    helper.assertTrue(layerAt != null && layerAt.id.equals(layer),
                            layer + " alcove in its own layer, got " + layerAt + " at " + point);
                    found++;
                }
                PrimitiveCraft.LOGGER.info("cave lore: {} alcove points in 24 chunks", found);
                // Any single chunk may yield no point, so only the total across all 24 chunks is
                // required to be at least one.
                helper.assertTrue(found >= 1, "alcoves find cave floors in the " + layer
                        + " (" + found + " of 24 chunks)");
            });
        }
        sequence.thenSucceed();
    }

    private CaveLoreGameTests() {}
}
