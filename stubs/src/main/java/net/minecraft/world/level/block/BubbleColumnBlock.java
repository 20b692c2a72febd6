// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A bubble column: it pulls down (magma below) or pushes up (soul sand below). */
public class BubbleColumnBlock extends Block {
    /**
     * Nothing here moves entities or reacts to neighbour changes, unlike the game's column, which
     * pushes or drags entities and rebuilds itself when blocks around change.
     */
    public static final BooleanProperty DRAG_DOWN = BlockStateProperties.DRAG;

    public BubbleColumnBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(DRAG_DOWN, true));
    }

    @Override
    protected MapCodec<? extends BubbleColumnBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DRAG_DOWN);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    /**
     * Fills the water above the source block with bubble column (pulling down over a DOWNWARD
     * source, pushing up over UPWARD) up to the first non-water block; with no direction, the
     * column turns back into water.
     */
    public static void updateColumn(LevelAccessor level, BlockPos pos, BlockState source) {
        net.neoforged.neoforge.common.enums.BubbleColumnDirection dir = source.getBubbleColumnDirection();
        BlockPos.MutableBlockPos p = pos.mutable();
        while (true) {
            BlockState here = level.getBlockState(p);
            boolean water = here.is(Blocks.BUBBLE_COLUMN) || here.is(Blocks.WATER) && here.getFluidState().isSource();
            if (!water) break;
            BlockState next = dir == net.neoforged.neoforge.common.enums.BubbleColumnDirection.NONE
                    ? Blocks.WATER.defaultBlockState()
                    : Blocks.BUBBLE_COLUMN.defaultBlockState().setValue(DRAG_DOWN, dir == net.neoforged.neoforge.common.enums.BubbleColumnDirection.DOWNWARD);
            if (here != next) level.setBlock(p, next, 2);
            p.move(Direction.UP);
        }
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return Fluids.WATER.getSource(false);
    }
}
