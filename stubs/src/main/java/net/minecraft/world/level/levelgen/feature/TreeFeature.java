// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;
import net.minecraft.world.level.levelgen.feature.foliageplacers.FoliagePlacer;
import net.minecraft.world.level.levelgen.feature.treedecorators.TreeDecorator;

/** Grows a tree: trunk placer, foliage placer around each attachment, then the decorators. */
public class TreeFeature extends Feature<TreeConfiguration> {
    private static final int UPDATE_FLAGS = 19;

    public TreeFeature(Codec<TreeConfiguration> codec) {
        super(codec);
    }

    /** Air or leaves: where a tree may grow into. */
    public static boolean isAirOrLeaves(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || isLeaves(state);
    }

    /** Air, leaves or a replaceable block (plants, water, snow layers): where a log may go. */
    public static boolean validTreePos(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || isLeaves(state) || state.canBeReplaced();
    }

    /**
     * Leaves are told by block class here, while the host goes by the leaves block tag.
     */
    private static boolean isLeaves(BlockState state) {
        return state.getBlock() instanceof LeavesBlock;
    }

    @Override
    public boolean place(FeaturePlaceContext<TreeConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        TreeConfiguration config = context.config();
        int height = config.trunkPlacer.getTreeHeight(random);
        int foliageHeight = config.foliagePlacer.foliageHeight(random, height, config);
        int leafRadius = config.foliagePlacer.foliageRadius(random, height - foliageHeight);
        if (origin.getY() <= level.getMinY() || origin.getY() + height + 1 > level.getMaxY()) {
            return false;
        }
        // Any blocked spot in the trunk column refuses the tree outright here, while the host
        // measures the free height and can still accept a blocked column when the configured
        // minimum size allows it.
        for (int y = 0; y <= height; y++) {
            if (!validTreePos(level, origin.above(y))) {
                return false;
            }
        }
        Set<BlockPos> logs = new LinkedHashSet<>();
        Set<BlockPos> leaves = new LinkedHashSet<>();
        Set<BlockPos> decorations = new LinkedHashSet<>();
        BiConsumer<BlockPos, BlockState> trunkSetter = (pos, state) -> {
            logs.add(pos.immutable());
            level.setBlock(pos, state, UPDATE_FLAGS);
        };
        FoliagePlacer.FoliageSetter foliageSetter = new FoliagePlacer.FoliageSetter() {
            @Override
            public void set(BlockPos pos, BlockState state) {
                leaves.add(pos.immutable());
                level.setBlock(pos, state, UPDATE_FLAGS);
            }

            @Override
            public boolean isSet(BlockPos pos) {
                return leaves.contains(pos);
            }
        };
        List<FoliagePlacer.FoliageAttachment> crowns = config.trunkPlacer.placeTrunk(level, trunkSetter, random, height, origin, config);
        for (FoliagePlacer.FoliageAttachment crown : crowns) {
            config.foliagePlacer.createFoliage(level, foliageSetter, random, config, height, crown, foliageHeight, leafRadius);
        }
        if (logs.isEmpty() && leaves.isEmpty()) {
            return false;
        }
        if (!config.decorators.isEmpty()) {
            TreeDecorator.Context decorating = new TreeDecorator.Context(level, (pos, state) -> {
                decorations.add(pos.immutable());
                level.setBlock(pos, state, UPDATE_FLAGS);
            }, random, logs, leaves, Set.of());
            for (TreeDecorator decorator : config.decorators) {
                decorator.place(decorating);
            }
        }
        // As the host: the leaf distances are set after the decorators, so leaves they hung count too.
        Set<BlockPos> allLeaves = new LinkedHashSet<>(leaves);
        allLeaves.addAll(decorations);
        setLeafDistances(level, logs, allLeaves);
        return true;
    }

    /** Gives each placed leaf its distance to the nearest log (up to 7, which decays), walking out from the logs. */
    private static void setLeafDistances(WorldGenLevel level, Set<BlockPos> logs, Set<BlockPos> leaves) {
        Map<BlockPos, Integer> distance = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>(logs);
        logs.forEach(pos -> distance.put(pos, 0));
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            int d = distance.get(pos) + 1;
            if (d >= LeavesBlock.DECAY_DISTANCE) {
                continue;
            }
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (leaves.contains(next) && !distance.containsKey(next)) {
                    distance.put(next, d);
                    queue.add(next);
                }
            }
        }
        for (BlockPos pos : leaves) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof LeavesBlock) {
                level.setBlock(pos, state.setValue(LeavesBlock.DISTANCE, distance.getOrDefault(pos, LeavesBlock.DECAY_DISTANCE)), UPDATE_FLAGS);
            }
        }
    }
}
