// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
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
        return true;
    }
}
