// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.RootSystemConfiguration;

/**
 * The root_system feature: from the origin on a cave floor it climbs through the cave's air and the ground above it
 * (within the root column height) to the first open spot; where the tree position is allowed and its vertical space
 * is free it turns the replaceable blocks of that column and round it into roots, grows the tree there, and hangs
 * roots from the cave's ceiling round the column.
 */
public class RootSystemFeature extends Feature<RootSystemConfiguration> {
    public RootSystemFeature(Codec<RootSystemConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<RootSystemConfiguration> context) {
        WorldGenLevel level = context.level();
        RootSystemConfiguration config = context.config();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        if (!level.getBlockState(origin.below()).isSolid()) return false;
        // Up through the cave's air to its ceiling, then up through the ground to the first open spot.
        BlockPos.MutableBlockPos pos = origin.mutable();
        int h = 0;
        while (h < config.rootColumnMaxHeight() && level.getBlockState(pos).isAir() && pos.getY() < level.getMaxY()) {
            pos.move(0, 1, 0);
            h++;
        }
        BlockPos ceiling = pos.immutable();
        while (h < config.rootColumnMaxHeight() && !level.getBlockState(pos).isAir() && pos.getY() < level.getMaxY()) {
            pos.move(0, 1, 0);
            h++;
        }
        BlockPos tree = pos.immutable();
        if (tree.equals(ceiling) || !config.allowedTreePosition().test(level, tree)
                || !spaceFor(level, tree, config.requiredVerticalSpaceForTree())) {
            return false;
        }
        int radius = config.rootRadius();
        for (int y = ceiling.getY(); y < tree.getY(); y++) {
            BlockPos at = new BlockPos(origin.getX(), y, origin.getZ());
            if (level.getBlockState(at).is(config.rootReplaceable())) level.setBlock(at, config.rootStateProvider().getState(level, random, at), 2);
            for (int i = 0; i < config.rootPlacementAttempts() / 4; i++) {
                BlockPos near = at.offset(random.nextInt(radius) - random.nextInt(radius), 0, random.nextInt(radius) - random.nextInt(radius));
                if (level.getBlockState(near).is(config.rootReplaceable())) level.setBlock(near, config.rootStateProvider().getState(level, random, near), 2);
            }
        }
        if (!config.treeFeature().value().place(level, context.chunkGenerator(), random, tree)) return false;
        int r = config.hangingRootRadius();
        int span = config.hangingRootsVerticalSpan();
        for (int i = 0; i < config.hangingRootPlacementAttempts(); i++) {
            BlockPos at = ceiling.below().offset(random.nextInt(r) - random.nextInt(r), random.nextInt(span + 1) - random.nextInt(span + 1),
                    random.nextInt(r) - random.nextInt(r));
            var hanging = config.hangingRootStateProvider().getState(level, random, at);
            if (level.getBlockState(at).isAir() && level.getBlockState(at.above()).isSolid() && hanging.canSurvive(level, at)) {
                level.setBlock(at, hanging, 2);
            }
        }
        return true;
    }

    /**
     * Only air counts as space here. The host also lets the lowest blocks of this space be water,
     * up to the config's allowed vertical water for the tree.
     */
    private static boolean spaceFor(WorldGenLevel level, BlockPos pos, int height) {
        for (int i = 0; i < height; i++) {
            if (!level.getBlockState(pos.above(i)).isAir()) return false;
        }
        return true;
    }
}
