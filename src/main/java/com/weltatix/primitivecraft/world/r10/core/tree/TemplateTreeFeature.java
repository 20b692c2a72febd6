/*
 * Places a tree by stamping a trunk structure template, plus an optional canopy template, centred
 * horizontally on the feature origin. Marker blocks in the templates are swapped for configured
 * log, wood and leaf states. place loads the templates and picks one random rotation that both
 * use. It also samples a stretch that repeats the trunk's top layer upward, and the canopy goes
 * just above that stretched top. Both stamps record every position they set in shared wood and
 * leaf sets, which settleLeaves then uses to assign leaf distances. Placement counts as a success
 * only if at least one wood position was set.
 */
package com.weltatix.primitivecraft.world.r10.core.tree;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.TreeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class TemplateTreeFeature extends Feature<TemplateTreeFeature.Config> {

    /**
     * Holds the template ids, the stretch range, the block providers, the chance each leaf cell is
     * kept, and the three marker blocks that stamp looks for. When wood is absent, wood markers
     * use the log provider instead.
     */
    public record Config(Identifier trunk, Optional<Identifier> canopy,
                         IntProvider stretch,
                         BlockStateProvider log,
                         Optional<BlockStateProvider> wood,
                         BlockStateProvider leaves,
                         float leafIntegrity,
                         Block logMarker, Block woodMarker, Block leavesMarker) implements FeatureConfiguration {

        /**
         * stretch ranges from 0 to 24 and defaults to a constant 0. leaf_integrity ranges from 0.1
         * to 1.0 and defaults to 1.0, so every leaf marker is kept. The markers default to oak
         * log, oak wood and oak leaves.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("trunk").forGetter(Config::trunk),
                Identifier.CODEC.optionalFieldOf("canopy").forGetter(Config::canopy),
                IntProviders.codec(0, 24).optionalFieldOf("stretch", ConstantInt.of(0)).forGetter(Config::stretch),
                BlockStateProvider.CODEC.fieldOf("log").forGetter(Config::log),
                BlockStateProvider.CODEC.optionalFieldOf("wood").forGetter(Config::wood),
                BlockStateProvider.CODEC.fieldOf("leaves").forGetter(Config::leaves),
                Codec.floatRange(0.1F, 1.0F).optionalFieldOf("leaf_integrity", 1.0F).forGetter(Config::leafIntegrity),
                BuiltInRegistries.BLOCK.byNameCodec().optionalFieldOf("log_marker", Blocks.OAK_LOG).forGetter(Config::logMarker),
                BuiltInRegistries.BLOCK.byNameCodec().optionalFieldOf("wood_marker", Blocks.OAK_WOOD).forGetter(Config::woodMarker),
                BuiltInRegistries.BLOCK.byNameCodec().optionalFieldOf("leaves_marker", Blocks.OAK_LEAVES).forGetter(Config::leavesMarker)
        ).apply(i, Config::new));
    }

    public TemplateTreeFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        Config config = context.config();
        BlockPos origin = context.origin();

        StructureTemplateManager manager = level.getLevel().getServer().getStructureManager();
        Optional<StructureTemplate> trunk = manager.get(config.trunk());
        // Templates are looked up by id through the server's structure manager. An unknown trunk
        // id ends placement before anything is set.
        if (trunk.isEmpty()) {
            return false;
        }
        // A missing or unknown canopy id just means no canopy is stamped.
        Optional<StructureTemplate> canopy = config.canopy().flatMap(manager::get);
        // Both templates share this rotation, so the canopy stays aligned with the trunk.
        Rotation rotation = Rotation.getRandom(random);
        int stretch = config.stretch().sample(random);

        Set<BlockPos> wood = new HashSet<>();
        Set<BlockPos> leaves = new HashSet<>();
        int trunkTop = stamp(level, random, config, trunk.get(), rotation, origin, stretch, wood, leaves);
        // trunkTop is the trunk's height above origin after stretching. A value of -1 means the
        // trunk was too wide and nothing was set.
        if (trunkTop < 0) {
            return false;
        }
        // The canopy starts one layer above the stretched trunk top and is not stretched itself.
        // For example, a 5-layer trunk with stretch 3 returns 7, so the canopy's lowest layer
        // lands at origin.above(8). The canopy's return value is ignored, so a too-wide canopy is
        // simply not placed.
        canopy.ifPresent(template -> stamp(level, random, config, template, rotation, origin.above(trunkTop + 1), 0, wood, leaves));

        // Distances are settled only after both stamps, so canopy leaves can count trunk wood as
        // their source.
        settleLeaves(level, wood, leaves);
        // Leaves alone do not count as a successful placement.
        return !wood.isEmpty();
    }

    /**
     * Stamps one template, replacing its marker blocks with the configured blocks, and returns the
     * template's top layer height plus the stretch, or -1 when the template is wider than 31 blocks.
     */
    private int stamp(WorldGenLevel level, RandomSource random, Config config, StructureTemplate template,
                      Rotation rotation, BlockPos at, int stretch,
                      Set<BlockPos> wood, Set<BlockPos> leaves) {
        Vec3i size = template.getSize(rotation);
        // Width and depth are checked after rotation, before any block is set.
        if (size.getX() > 31 || size.getZ() > 31) {
            return -1;
        }
        StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation);
        // The offset of half the rotated size centres the template on at. For example, a 5 by 7
        // footprint shifts by -2 on X and -3 on Z. getZeroPositionWithTransform then turns that
        // corner into the point the rotated template is laid out from.
        BlockPos corner = at.offset(-size.getX() / 2, 0, -size.getZ() / 2);
        BlockPos zero = template.getZeroPositionWithTransform(corner, Mirror.NONE, rotation);
        // top is the index of the highest template layer, counted from at.
        int top = size.getY() - 1;
        // Markers are handled in log, wood, leaves order. isLeaf is tested first, so a block equal
        // to leavesMarker is always treated as leaves, even if it is also named as another marker.
        for (Block marker : List.of(config.logMarker(), config.woodMarker(), config.leavesMarker())) {
            boolean isLeaf = marker == config.leavesMarker();
            BlockStateProvider provider = isLeaf ? config.leaves()
                    : marker == config.woodMarker() ? config.wood().orElse(config.log()) : config.log();
            // filterBlocks gives the world position of each block of this marker type under the
            // rotation. Only those positions are set; every other block in the template is never
            // placed.
            for (StructureTemplate.StructureBlockInfo info : template.filterBlocks(zero, settings, marker)) {
                int rel = info.pos().getY() - at.getY();
                // Only blocks on the top layer repeat: they get stretch extra copies stacked
                // directly above. A stretch of 0 places each block once.
                int copies = rel == top ? stretch : 0;
                for (int s = 0; s <= copies; s++) {
                    BlockPos pos = info.pos().above(s);
                    // The integrity roll is made per copy. With a leafIntegrity of 0.8, about a
                    // fifth of the leaf cells are dropped independently, stretched copies
                    // included.
                    if (isLeaf && random.nextFloat() > config.leafIntegrity()) {
                        continue;
                    }
                    // Cells that validTreePos rejects are skipped rather than overwritten.
                    if (!TreeFeature.validTreePos(level, pos)) {
                        continue;
                    }
                    BlockState state = provider.getState(level, random, pos);
                    // The AXIS is copied from the marker's state as filterBlocks reports it, but
                    // only when both that state and the new state have one.
                    if (state.hasProperty(BlockStateProperties.AXIS) && info.state().hasProperty(BlockStateProperties.AXIS)) {
                        state = state.setValue(BlockStateProperties.AXIS, info.state().getValue(BlockStateProperties.AXIS));
                    }
                    // Forcing waterlogged to false means stamped blocks never come out
                    // waterlogged.
                    if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
                        state = state.setValue(BlockStateProperties.WATERLOGGED, false);
                    }
                    // Each set position is also recorded in its shared set, and settleLeaves works
                    // only from these sets.
                    level.setBlock(pos, state, 19);
                    (isLeaf ? leaves : wood).add(pos.immutable());
                }
            }
        }
        // This is the height of the stretched top above at. With top 4 and stretch 3 it is 7.
        return top + stretch;
    }

    /**
     * Sets leaf distances by a flood from the placed wood through the placed leaves. Leaves not
     * reached within distance 6 become persistent.
     */
    static void settleLeaves(WorldGenLevel level, Set<BlockPos> wood, Set<BlockPos> leaves) {
        // Breadth-first search starting from all wood positions at distance 0, stepping only
        // through recorded leaf positions. The first visit gives each leaf its shortest face-path
        // length to wood.
        Map<BlockPos, Integer> dist = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>(wood);
        wood.forEach(pos -> dist.put(pos, 0));
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            int d = dist.get(p);
            // Leaves at distance 6 keep that distance but are not expanded, so no leaf gets a
            // distance above 6.
            if (d >= 6) {
                continue;
            }
            for (Direction dir : Direction.values()) {
                BlockPos n = p.relative(dir);
                // Only leaves from this placement are walked; blocks already in the world do not
                // link leaves to wood.
                if (leaves.contains(n) && !dist.containsKey(n)) {
                    dist.put(n, d + 1);
                    queue.add(n);
                }
            }
        }
        for (BlockPos leaf : leaves) {
            BlockState state = level.getBlockState(leaf);
            // Cells whose current state has no DISTANCE are left untouched, for example a leaf
            // cell that a log was later stamped over.
            if (state.hasProperty(BlockStateProperties.DISTANCE)) {
                Integer d = dist.get(leaf);
                // Unreached leaves keep their existing distance and are marked persistent, which
                // stops them from decaying.
                state = d == null
                        ? state.setValue(BlockStateProperties.PERSISTENT, true)
                        : state.setValue(BlockStateProperties.DISTANCE, d);
                level.setBlock(leaf, state, 19);
            }
        }
    }
}
