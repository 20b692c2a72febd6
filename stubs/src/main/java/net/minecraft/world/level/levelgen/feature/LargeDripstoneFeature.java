// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.LargeDripstoneConfiguration;

/**
 * The large_dripstone feature: between the cave's floor and ceiling above and below the origin (within the search
 * range), a stalactite and a stalagmite of dripstone blocks, cones of the column radius each reaching a third of the gap.
 */
public class LargeDripstoneFeature extends Feature<LargeDripstoneConfiguration> {
    public LargeDripstoneFeature(Codec<LargeDripstoneConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<LargeDripstoneConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        int range = context.config().floorToCeilingSearchRange();
        if (!DripstoneUtils.isEmpty(level.getBlockState(origin))) return false;
        int up = 1;
        while (up < range && DripstoneUtils.isEmpty(level.getBlockState(origin.above(up)))) up++;
        int down = 1;
        while (down < range && DripstoneUtils.isEmpty(level.getBlockState(origin.below(down)))) down++;
        if (up >= range || down >= range) return false;
        BlockPos ceiling = origin.above(up);
        BlockPos floor = origin.below(down);
        int gap = up + down - 1;
        if (gap < 3) return false;
        // Only the search range and column radius are read. The host's large dripstone also uses
        // the config's height scale, bluntness and wind, and tips its columns with pointed
        // dripstone.
        int radius = context.config().columnRadius().sample(context.random());
        int reach = Math.max(1, gap / 3);
        for (int i = 1; i <= reach; i++) {
            int r = Math.max(0, Math.round(radius * (1.0F - (i - 1) / (float) reach)));
            disk(level, ceiling.below(i), r);
            disk(level, floor.above(i), r);
        }
        return true;
    }

    private static void disk(WorldGenLevel level, BlockPos centre, int r) {
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > r * r) continue;
                BlockPos at = centre.offset(dx, 0, dz);
                if (DripstoneUtils.isEmpty(level.getBlockState(at))) level.setBlock(at, Blocks.DRIPSTONE_BLOCK.defaultBlockState(), 2);
            }
        }
    }
}
