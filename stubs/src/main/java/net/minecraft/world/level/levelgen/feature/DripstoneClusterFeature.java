// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.DripstoneClusterConfiguration;

/**
 * The dripstone_cluster feature: in each column within the radius it finds the cave's ceiling and floor (within the
 * search range), turns them to dripstone blocks and, more often near the centre, grows pointed dripstone from both.
 */
public class DripstoneClusterFeature extends Feature<DripstoneClusterConfiguration> {
    public DripstoneClusterFeature(Codec<DripstoneClusterConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<DripstoneClusterConfiguration> context) {
        WorldGenLevel level = context.level();
        DripstoneClusterConfiguration config = context.config();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        if (!DripstoneUtils.isEmpty(level.getBlockState(origin))) return false;
        int r = config.radius().sample(random);
        int placed = 0;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz) / Math.max(1, r);
                if (distance > 1.0) continue;
                BlockPos column = origin.offset(dx, 0, dz);
                if (!DripstoneUtils.isEmpty(level.getBlockState(column))) continue;
                BlockPos ceiling = find(level, column, Direction.UP, config.floorToCeilingSearchRange());
                BlockPos floor = find(level, column, Direction.DOWN, config.floorToCeilingSearchRange());
                float chance = (float) (1.0 - distance * (1.0 - config.chanceOfDripstoneColumnAtMaxDistanceFromCenter()));
                int height = config.height().sample(random);
                if (ceiling != null) {
                    level.setBlock(ceiling, Blocks.DRIPSTONE_BLOCK.defaultBlockState(), 2);
                    if (random.nextFloat() < chance) placed += DripstoneUtils.growPointedDripstone(level, ceiling.below(), Direction.DOWN, height);
                }
                if (floor != null) {
                    level.setBlock(floor, Blocks.DRIPSTONE_BLOCK.defaultBlockState(), 2);
                    if (random.nextFloat() < chance) placed += DripstoneUtils.growPointedDripstone(level, floor.above(), Direction.UP, height);
                }
            }
        }
        // The host reports success once the origin is open; this stub only when some pointed
        // dripstone grew.
        return placed > 0;
    }

    /** The first base rock from the column in the direction within the range, or null. */
    private static BlockPos find(WorldGenLevel level, BlockPos from, Direction direction, int range) {
        BlockPos.MutableBlockPos at = from.mutable();
        for (int i = 0; i < range; i++) {
            at.move(direction);
            var state = level.getBlockState(at);
            if (DripstoneUtils.isBase(state)) return at.immutable();
            if (!DripstoneUtils.isEmpty(state)) return null;
        }
        return null;
    }
}
