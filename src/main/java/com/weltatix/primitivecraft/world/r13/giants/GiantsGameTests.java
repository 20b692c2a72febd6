/*
 * Registers three game tests in the "r13_giants" set: two grow giant trees on a freshly laid grass
 * slab with a fixed-seed random and count what grew, and one checks that the two grove biomes and
 * the normal world preset are wired up. Each tree test lays the ground with slab, grows each tree
 * through GiantTreeFeature.grow, measures it with census against a single log block, then restores
 * the area with clear before succeeding. The grove test reads only registries: the biome tags, the
 * placed features in each biome's generation settings, and the rules of the overworld biome
 * source. bootstrap is called from ModR13Giants.register with the mod bus.
 */
package com.weltatix.primitivecraft.world.r13.giants;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.gametest.wild.WildsTestKit;
import com.weltatix.primitivecraft.world.IceAgeBiomeSource;
import com.weltatix.primitivecraft.world.r10.hollows.ModR10Hollows;
import com.weltatix.primitivecraft.world.r10.refuge.ModR10Refuge;
import com.weltatix.primitivecraft.world.r10.taiga.ModR10Taiga;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.neoforged.bus.api.IEventBus;

/** The Giants' trees, growing deterministically in an empty test arena. */
public final class GiantsGameTests {
    /**
     * Collects the tests added in bootstrap; its register method is attached to the mod bus there.
     */
    private static final WildsTestKit.Tests TESTS = new WildsTestKit.Tests("r13_giants");

    static void bootstrap(IEventBus modBus) {
        TESTS.add("giants_sequoia_and_redwood_stand", 60, 24, GiantsGameTests::sequoias);
        TESTS.add("giants_coal_age_trees_stand", 60, 24, GiantsGameTests::coalAge);
        TESTS.add("giants_groves_have_features_tags_and_slots", 40, 0, GiantsGameTests::groves);
        // All three tests are added before the listener is attached, so TESTS already holds them
        // when register fires.
        modBus.addListener(TESTS::register);
    }

    /** A slab of grass with dirt beneath and air above, centred on structure-relative (4, 0, 4). */
    private static BlockPos slab(GameTestHelper helper, int r) {
        // The ground is a (2r+1)-square, four blocks deep: grass at the centre's height and three
        // layers of dirt below it. With r = 22 that is 45 by 45 columns.
        ServerLevel level = helper.getLevel();
        BlockPos c = helper.absolutePos(new BlockPos(4, 0, 4));
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -3, -r), c.offset(r, 0, r))) {
            // Flag 2 sends the change to clients without neighbour updates, so the new grass and
            // dirt do not trigger block updates while the slab is laid.
            level.setBlock(p, p.getY() == c.getY()
                    ? Blocks.GRASS_BLOCK.defaultBlockState()
                    : Blocks.DIRT.defaultBlockState(), 2);
        }
        // Clears 100 blocks of headroom so that leftovers from earlier runs cannot block or join a
        // new tree.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, 1, -r), c.offset(r, 100, r))) {
            // Only non-air blocks are written, which skips needless writes in open sky.
            if (!level.getBlockState(p).isAir()) level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
        }
        return c;
    }

    /**
     * Resets a radius-r box from 4 below to 100 above the centre. The 9-by-9 arena floor at
     * relative y 0 becomes stone and every other non-air block becomes air. Radius 24 reaches past
     * the slab's 22, so crowns that overhang the slab are removed too.
     */
    private static void clear(GameTestHelper helper, int r) {
        ServerLevel level = helper.getLevel();
        BlockPos c = helper.absolutePos(new BlockPos(4, 0, 4));
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -4, -r), c.offset(r, 100, r))) {
            BlockPos rel = helper.relativePos(p);
            boolean arena = rel.getX() >= 0 && rel.getX() <= 8 && rel.getZ() >= 0 && rel.getZ() <= 8
                    && rel.getY() == 0;
            // Flag 18 is 2 plus 16, which updates clients but skips neighbour shape updates, so
            // removing logs does not set off leaf or support reactions during the sweep.
            if (arena) level.setBlock(p, Blocks.STONE.defaultBlockState(), 18);
            else if (!level.getBlockState(p).isAir()) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
            }
        }
    }

    /** logs, leaves, decayable leaves (distance 7 and up, not persistent), top log height. */
    private static int[] census(ServerLevel level, BlockPos lo, BlockPos hi, Block log, int baseY) {
        // Slots in the result: 0 is logs of the given block, 1 is leaves, 2 is leaves that would
        // decay, and 3 is the highest log above baseY. With no logs found, top stays 0.
        int logs = 0;
        int leaves = 0;
        int decaying = 0;
        int top = 0;
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            BlockState state = level.getBlockState(p);
            // Only the one block passed in counts as log, so wood of any other kind is counted as
            // nothing unless it is tagged as leaves.
            if (state.is(log)) {
                logs++;
                top = Math.max(top, p.getY() - baseY);
            } else if (state.is(BlockTags.LEAVES) && state.hasProperty(BlockStateProperties.DISTANCE)) {
                leaves++;
                // Non-persistent leaves at distance 7 are the ones vanilla leaf decay removes. A
                // zero in slot 2 shows the grower left every counted leaf within six blocks of a
                // log, or marked it persistent.
                if (state.getValue(BlockStateProperties.DISTANCE) >= 7
                        && !state.getValue(BlockStateProperties.PERSISTENT)) {
                    decaying++;
                }
            }
        }
        return new int[] {logs, leaves, decaying, top};
    }

    private static void sequoias(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos center = slab(helper, 22);
        // Seed 13 makes growth repeatable. The redwood draws from the same random after the
        // sequoia, so any change in the sequoia's draws also changes the redwood.
        RandomSource random = RandomSource.create(13);

        BlockPos seq = center.offset(-8, 0, -8);
        helper.assertTrue(GiantTreeFeature.grow(level, random, seq,
                new GiantTree.Config("sequoia", 44, 44, 2.4f, 2.4f, 1)), "a giant sequoia grows");
        // The box spans 14 blocks each way and 60 up from the trunk base. It starts 4 blocks down
        // so that roots are included.
        int[] seqCensus = census(level, seq.offset(-14, -4, -14), seq.offset(14, 60, 14),
                ModR13Giants.SEQUOIA.log.get(), seq.getY());
        helper.assertTrue(seqCensus[0] >= 300, "the sequoia's bole and limbs: " + seqCensus[0] + " logs");
        helper.assertTrue(seqCensus[3] >= 40, "the sequoia stands tall: top log " + seqCensus[3] + " up");
        helper.assertTrue(seqCensus[1] >= 150, "the sequoia's crown: " + seqCensus[1] + " leaves");
        helper.assertValueEqual(seqCensus[2], 0, "sequoia leaves left to decay");

        BlockPos red = center.offset(12, 0, 12);
        helper.assertTrue(GiantTreeFeature.grow(level, random, red,
                new GiantTree.Config("redwood", 30, 30, 1.4f, 1.4f, 1)), "a dawn redwood grows");
        // The dawn redwood is counted by the taiga set's METASEQUOIA log, not by a log block
        // registered in this package.
        int[] redCensus = census(level, red.offset(-10, -4, -10), red.offset(10, 40, 10),
                ModR10Taiga.METASEQUOIA.log.get(), red.getY());
        helper.assertTrue(redCensus[0] >= 80 && redCensus[3] >= 27,
                "the dawn redwood: " + redCensus[0] + " logs, top " + redCensus[3]);
        helper.assertValueEqual(redCensus[2], 0, "redwood leaves left to decay");

        clear(helper, 24);
        helper.succeed();
    }

    private static void coalAge(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos center = slab(helper, 22);
        // Trees grow in table order from one random seeded with 300, so reordering the rows
        // reshapes every tree after the moved one.
        RandomSource random = RandomSource.create(300);
        // Columns are kind, base, height, radius, the log block to count, and the minimum log
        // count. Lepidodendron and sigillaria are both counted by SCALE_TREE's log.
        Object[][] trees = {
                {"lepidodendron", center.offset(-10, 0, -10), 34, 1.3f, ModR10Refuge.SCALE_TREE.log.get(), 60},
                {"cordaites", center.offset(12, 0, -10), 28, 1.1f, ModR13Giants.CORDAITES.log.get(), 30},
                {"sigillaria", center.offset(-10, 0, 12), 24, 1.0f, ModR10Refuge.SCALE_TREE.log.get(), 20},
                {"tree_fern", center.offset(14, 0, 14), 12, 0.5f, ModR10Refuge.TREE_FERN.log.get(), 10},
                {"calamites", center.offset(2, 0, 4), 18, 0.5f, ModR10Hollows.CALAMITES.log.get(), 12}
        };
        for (Object[] tree : trees) {
            String kind = (String) tree[0];
            BlockPos at = (BlockPos) tree[1];
            int height = (int) tree[2];
            float rad = (float) tree[3];
            helper.assertTrue(GiantTreeFeature.grow(level, random, at,
                    new GiantTree.Config(kind, height, height, rad, rad, 3)), "a " + kind + " grows");
            // The box reaches 16 blocks above the nominal height so that a crown topping out above
            // it is still counted.
            int[] counts = census(level, at.offset(-9, -4, -9), at.offset(9, height + 16, 9),
                    (Block) tree[4], at.getY());
            helper.assertTrue(counts[0] >= (int) tree[5], kind + ": " + counts[0] + " logs");
            // The top log must reach 70% of the nominal height. For a lepidodendron, 34 × 0.7 =
            // 23.8, so a top of 24 passes and 23 fails. For a tree fern, 12 × 0.7 = 8.4, so the
            // top must be at least 9.
            helper.assertTrue(counts[3] >= height * 0.7, kind + " stands " + counts[3]
                    + " up (wanted ~" + height + ")");
            helper.assertTrue(counts[1] >= 10, kind + " has leaves: " + counts[1]);
            helper.assertValueEqual(counts[2], 0, kind + " leaves left to decay");
        }
        clear(helper, 24);
        helper.succeed();
    }

    private static void groves(GameTestHelper helper) {
        Registry<Biome> biomes = helper.getLevel().registryAccess().lookupOrThrow(Registries.BIOME);
        TagKey<Biome> tag = TagKey.create(Registries.BIOME, PrimitiveCraft.id("giant_groves"));
        // Each row pairs a grove biome key with the placed-feature ids (in the primitivecraft
        // namespace) that biome must carry.
        Object[][] wants = {
                {GiantsCaptureCommand.COAL, List.of("giants_ground", "giants_lepidodendron",
                        "giants_cordaites", "giants_sigillaria", "giants_calamites", "giants_tree_fern",
                        "giants_deadfall")},
                {GiantsCaptureCommand.SEQUOIA, List.of("giants_ground", "giants_sequoia",
                        "giants_redwood", "giants_sequoia_young", "giants_tree_fern_small",
                        "giants_deadfall")}
        };
        for (Object[] want : wants) {
            ResourceKey<Biome> key = (ResourceKey<Biome>) want[0];
            Optional<Holder.Reference<Biome>> holder = biomes.get(key);
            // assertTrue throws when the biome is absent, so holder.get() below is reached only
            // when a value is present.
            helper.assertTrue(holder.isPresent(), key.identifier() + " exists");
            helper.assertTrue(holder.get().is(tag), key.identifier() + " is in #primitivecraft:giant_groves");
            helper.assertTrue(holder.get().is(BiomeTags.IS_FOREST),
                    key.identifier() + " is in #minecraft:is_forest");
            // features() holds one set per generation step. The check scans every step, so it does
            // not matter which step a feature sits in.
            List<HolderSet<PlacedFeature>> steps = holder.get().value().getGenerationSettings().features();
            for (Object id : (List<?>) want[1]) {
                helper.assertTrue(steps.stream().anyMatch(set -> set.stream()
                                .anyMatch(element -> element.is(PrimitiveCraft.id((String) id)))),
                        key.identifier() + " has primitivecraft:" + id);
            }
        }
        // And the Ice Age preset routes a slot to each grove.
        Holder.Reference<WorldPreset> preset = helper.getLevel().registryAccess()
                .lookupOrThrow(Registries.WORLD_PRESET).getOrThrow(WorldPresets.NORMAL);
        // The Ice Age biome source is looked up under the vanilla NORMAL preset key. A different
        // source in that slot fails the test through the else branch.
        Optional<LevelStem> stem = preset.value().overworld();
        helper.assertTrue(stem.isPresent(), "the Ice Age preset has an overworld");
        if (stem.get().generator().getBiomeSource() instanceof IceAgeBiomeSource ice) {
            // A rule counts when its target key equals the grove's biome key. What the rule
            // matches on is not checked.
            helper.assertTrue(ice.rules().stream().anyMatch(rule -> rule.to().equals(GiantsCaptureCommand.COAL)),
                    "a coal-age grove slot in the rules");
            helper.assertTrue(ice.rules().stream().anyMatch(rule -> rule.to().equals(GiantsCaptureCommand.SEQUOIA)),
                    "a sequoia grove slot in the rules");
        } else {
            throw helper.assertionException("the normal preset is not the Ice Age", new Object[0]);
        }
        helper.succeed();
    }

    private GiantsGameTests() {}
}
