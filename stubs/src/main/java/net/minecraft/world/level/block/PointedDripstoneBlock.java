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

/** A dripstone spike pointing up or down, with its thickness. */
public class PointedDripstoneBlock extends Block implements SimpleWaterloggedBlock {
    public static final EnumProperty<Direction> TIP_DIRECTION = BlockStateProperties.VERTICAL_DIRECTION;
    public static final EnumProperty<net.minecraft.world.level.block.state.properties.DripstoneThickness> THICKNESS = BlockStateProperties.DRIPSTONE_THICKNESS;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public PointedDripstoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(TIP_DIRECTION, Direction.UP).setValue(THICKNESS, net.minecraft.world.level.block.state.properties.DripstoneThickness.TIP).setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<? extends PointedDripstoneBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIP_DIRECTION, THICKNESS, WATERLOGGED);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This stub uses one fixed column for every state. The game's shape depends on the
        // thickness and tip direction (a tip is shorter, a base wider) and is shifted by the
        // block's random offset.
        return box(5, 0, 5, 11, 16, 11);
    }

    /** A scheduled tick drops a hanging stalactite (its whole column down to the tip) as falling blocks. */
    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Here every scheduled tick drops the column. The game's tick first checks whether the
        // block can still survive, and breaks an unsupported stalagmite instead.
        BlockPos.MutableBlockPos at = pos.mutable();
        for (BlockState s = state; isStalactite(s); s = level.getBlockState(at)) {
            net.minecraft.world.entity.item.FallingBlockEntity falling = net.minecraft.world.entity.item.FallingBlockEntity.fall(level, at, s);
            var thickness = s.getValue(THICKNESS);
            if (thickness == net.minecraft.world.level.block.state.properties.DripstoneThickness.TIP
                    || thickness == net.minecraft.world.level.block.state.properties.DripstoneThickness.TIP_MERGE) {
                falling.setHurtsEntities(Math.max(1 + pos.getY() - at.getY(), 6), 40);
                break;
            }
            at.move(Direction.DOWN);
        }
    }

    private static boolean isStalactite(BlockState state) {
        return state.getBlock() instanceof PointedDripstoneBlock && state.getValue(TIP_DIRECTION) == Direction.DOWN;
    }
}
