// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;

/** What the dripstone features share: which rock they may turn to dripstone, and growing a pointed dripstone. */
public final class DripstoneUtils {
    private DripstoneUtils() {
    }

    /** Rock a dripstone feature may replace: overworld base stone or dripstone. */
    public static boolean isBase(BlockState state) {
        return state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(Blocks.DRIPSTONE_BLOCK);
    }

    /** Air or water: where dripstone may grow into. */
    public static boolean isEmpty(BlockState state) {
        return state.isAir() || state.is(Blocks.WATER);
    }

    /** Grows a pointed dripstone of the length from pos in the direction (down: hanging), tip last; returns the blocks placed. */
    public static int growPointedDripstone(WorldGenLevel level, BlockPos pos, Direction direction, int length) {
        BlockPos.MutableBlockPos at = pos.mutable();
        int placed = 0;
        for (int i = 0; i < length && isEmpty(level.getBlockState(at)); i++) {
            DripstoneThickness thickness = i == length - 1 ? DripstoneThickness.TIP
                    : i == length - 2 ? DripstoneThickness.FRUSTUM : i == 0 ? DripstoneThickness.BASE : DripstoneThickness.MIDDLE;
            level.setBlock(at, Blocks.POINTED_DRIPSTONE.defaultBlockState().setValue(PointedDripstoneBlock.TIP_DIRECTION, direction)
                    .setValue(PointedDripstoneBlock.THICKNESS, thickness)
                    .setValue(PointedDripstoneBlock.WATERLOGGED, level.getBlockState(at).is(Blocks.WATER)), 2);
            at.move(direction);
            placed++;
        }
        return placed;
    }
}
