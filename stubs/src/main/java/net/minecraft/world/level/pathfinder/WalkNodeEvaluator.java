// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Classifies cells for walking mobs (the stand-in's navigation walks straight lines; it only asks these types). */
public class WalkNodeEvaluator {
    /** The type of the cell for the mob: the cell's own type, or a danger next to an open walkable cell. */
    public static PathType getPathTypeStatic(Mob mob, BlockPos pos) {
        BlockGetter level = mob.level();
        PathType type = getPathTypeFromState(level, pos);
        if (type == PathType.OPEN && pos.getY() >= level.getMinY() + 1) {
            PathType below = getPathTypeFromState(level, pos.below());
            type = below != PathType.WALKABLE && below != PathType.OPEN && below != PathType.WATER && below != PathType.LAVA
                    ? PathType.WALKABLE : PathType.OPEN;
            if (below == PathType.DAMAGING || below == PathType.FIRE) type = below;
        }
        if (type == PathType.WALKABLE) type = checkNeighbourBlocks(level, pos, mob, type);
        return type;
    }

    private static PathType checkNeighbourBlocks(BlockGetter level, BlockPos pos, Mob mob, PathType type) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    PathType n = getPathTypeFromState(level, pos.offset(dx, dy, dz));
                    if (n == PathType.DAMAGING) return PathType.DAMAGING_IN_NEIGHBOR;
                    if (n == PathType.FIRE || n == PathType.LAVA) return PathType.FIRE_IN_NEIGHBOR;
                    if (n == PathType.WATER) return PathType.WATER_BORDER;
                }
            }
        }
        return type;
    }

    /** The type the block at the position has on its own. */
    protected static PathType getPathTypeFromState(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        PathType own = state.getBlock().getBlockPathType(state, level, pos, null);
        if (own != null) return own;
        if (state.isAir()) return PathType.OPEN;
        // The game also rates cactus as DAMAGING. Here only sweet berry bushes are, so cactus
        // falls through to the later checks.
        if (state.getBlock() instanceof net.minecraft.world.level.block.SweetBerryBushBlock) return PathType.DAMAGING;
        if (state.getBlock() instanceof BaseFireBlock || state.is(Blocks.MAGMA_BLOCK) || CampfireBlock.isLitCampfire(state)) {
            return PathType.FIRE;
        }
        if (state.is(Blocks.LAVA)) return PathType.LAVA;
        if (state.getFluidState().is(FluidTags.WATER)) return PathType.WATER;
        if (state.getBlock() instanceof TrapDoorBlock) return PathType.TRAPDOOR;
        // The game counts every block in the walls tag as FENCE. This stub counts only cobblestone
        // walls, so other walls fall through to the later checks.
        if (state.getBlock() instanceof FenceBlock || state.is(Blocks.COBBLESTONE_WALL)
                || state.getBlock() instanceof FenceGateBlock && !state.getValue(FenceGateBlock.OPEN)) {
            return PathType.FENCE;
        }
        if (state.is(BlockTags.LEAVES)) return PathType.LEAVES;
        if (!state.isPathfindable(PathComputationType.LAND)) return PathType.BLOCKED;
        return PathType.OPEN;
    }

    private WalkNodeEvaluator() {
    }
}
