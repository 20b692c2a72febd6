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

/**
 * Unlike Minecraft's vine, this stub has no random tick, so it never spreads, and it has no
 * per-face outline shape or placement logic.
 */
public class VineBlock extends Block {
    public static final BooleanProperty UP = PipeBlock.UP;
    public static final BooleanProperty NORTH = PipeBlock.NORTH;
    public static final BooleanProperty EAST = PipeBlock.EAST;
    public static final BooleanProperty SOUTH = PipeBlock.SOUTH;
    public static final BooleanProperty WEST = PipeBlock.WEST;

    public VineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(UP, false).setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false).setValue(WEST, false));
    }

    public static final MapCodec<VineBlock> CODEC = simpleCodec(VineBlock::new);

    @Override
    public MapCodec<? extends VineBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, NORTH, EAST, SOUTH, WEST);
    }

    /** The property of a side (no vine grows on the bottom face). */
    public static BooleanProperty getPropertyForFace(Direction direction) {
        return PipeBlock.PROPERTY_BY_DIRECTION.get(direction);
    }

    /** A side (or the top) holds the vine when the block there offers a sturdy face; a side also when the vine above has it. */
    private static boolean supported(BlockGetter level, BlockPos pos, Direction face, BlockState vineAbove) {
        BlockPos n = pos.relative(face);
        if (level.getBlockState(n).isFaceSturdy(level, n, face.getOpposite())) return true;
        return face != Direction.UP && vineAbove.getBlock() instanceof VineBlock && vineAbove.getValue(getPropertyForFace(face));
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState above = level.getBlockState(pos.above());
        for (Direction d : new Direction[] {Direction.UP, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            if (state.getValue(getPropertyForFace(d)) && supported(level, pos, d, above)) return true;
        }
        return false;
    }

    /** Faces that lost their support fall away; with none left the vine is gone. */
    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, net.minecraft.world.level.ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        if (direction == Direction.DOWN) return super.updateShape(state, level, ticks, pos, direction, neighborPos, neighborState, random);
        BlockState above = level.getBlockState(pos.above());
        BlockState result = state;
        boolean any = false;
        for (Direction d : new Direction[] {Direction.UP, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            BooleanProperty p = getPropertyForFace(d);
            if (!result.getValue(p)) continue;
            if (supported(level, pos, d, above)) any = true;
            else result = result.setValue(p, false);
        }
        return any ? result : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }
}
