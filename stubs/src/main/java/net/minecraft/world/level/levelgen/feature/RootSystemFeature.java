// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.RootSystemConfiguration;

/**
 * The root_system feature: from the origin it climbs up to the first spot with the tree's vertical space free
 * (within the root column height) where the tree position is allowed, turns the replaceable blocks of that column
 * and round it into roots, grows the tree there, and hangs roots from the ceilings round the origin.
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
        BlockPos.MutableBlockPos pos = origin.mutable();
        for (int h = 1; h <= config.rootColumnMaxHeight() && pos.getY() < level.getMaxY(); h++) {
            pos.move(0, 1, 0);
            if (!config.allowedTreePosition().test(level, pos) || !spaceFor(level, pos, config.requiredVerticalSpaceForTree())) continue;
            BlockPos tree = pos.immutable();
            for (int y = origin.getY(); y < tree.getY(); y++) {
                BlockPos at = new BlockPos(origin.getX(), y, origin.getZ());
                if (level.getBlockState(at).is(config.rootReplaceable())) level.setBlock(at, config.rootStateProvider().getState(level, random, at), 2);
                for (int i = 0; i < config.rootPlacementAttempts() / 4; i++) {
                    BlockPos near = at.offset(random.nextInt(config.rootRadius()) - random.nextInt(config.rootRadius()), 0,
                            random.nextInt(config.rootRadius()) - random.nextInt(config.rootRadius()));
                    if (level.getBlockState(near).is(config.rootReplaceable())) level.setBlock(near, config.rootStateProvider().getState(level, random, near), 2);
                }
            }
            if (!config.treeFeature().value().place(level, context.chunkGenerator(), random, tree)) return false;
            int r = config.hangingRootRadius();
            int span = config.hangingRootsVerticalSpan();
            for (int i = 0; i < config.hangingRootPlacementAttempts(); i++) {
                BlockPos at = origin.offset(random.nextInt(r) - random.nextInt(r), random.nextInt(span + 1) - random.nextInt(span + 1),
                        random.nextInt(r) - random.nextInt(r));
                var hanging = config.hangingRootStateProvider().getState(level, random, at);
                if (level.getBlockState(at).isAir() && level.getBlockState(at.above()).isSolid() && hanging.canSurvive(level, at)) {
                    level.setBlock(at, hanging, 2);
                }
            }
            return true;
        }
        return false;
    }

    private static boolean spaceFor(WorldGenLevel level, BlockPos pos, int height) {
        for (int i = 0; i < height; i++) {
            if (!level.getBlockState(pos.above(i)).isAir()) return false;
        }
        return true;
    }
}
