package com.weltatix.primitivecraft.world.r14.forest;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One cell of an orb web's 3&times;3 vertical panel. The centre cell ({@link #HUB}) is where the
 * {@link OrbWeaver} sits. The cells have no collision; walking into one slows the entity like a
 * cobweb, and every ten game ticks a living entity inside tells the panel's spider.
 */
public class OrbWebBlock extends Block {

    /**
     * Built through simpleCodec, so the block needs a constructor that takes Properties.
     */
    public static final MapCodec<OrbWebBlock> CODEC = simpleCodec(OrbWebBlock::new);

    /** The axis the panel lies along: {@code X} = the panel runs east–west, {@code Z} north–south. */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    /** {@code part % 3} is the column along the axis, {@code part / 3} the row (top to bottom). */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 8);
    /**
     * With part = row * 3 + column, part 4 is row 1, column 1, which is the middle of the panel.
     */
    public static final int HUB = 4;
    /** The strand pattern; it changes nothing in the block's shape or behaviour. */
    public static final IntegerProperty STYLE = IntegerProperty.create("style", 0, 4);
    /**
     * Defines a count constant of 3 alongside the STYLE range of 0 to 4.
     */
    public static final int BIG_STYLES = 3;

    // A one-pixel-thick pane through the middle of the block, along the panel's axis.
    private static final VoxelShape X_SHAPE = Block.box(0.0, 0.0, 7.5, 16.0, 16.0, 8.5);
    private static final VoxelShape Z_SHAPE = Block.box(7.5, 0.0, 0.0, 8.5, 16.0, 16.0);

    public OrbWebBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(AXIS, Direction.Axis.X).setValue(PART, HUB).setValue(STYLE, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS, PART, STYLE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                                  CollisionContext context) {
        // This is the outline shape only. Collision is always empty, so entities walk into the
        // cell.
        return state.getValue(AXIS) == Direction.Axis.X ? X_SHAPE : Z_SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos,
                                           CollisionContext context) {
        // No collision is what lets entities enter the cell and trigger entityInside.
        return Shapes.empty();
    }

    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return true;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        // The spider walks its own web freely.
        if (entity instanceof OrbWeaver) return;
        // Entities with the weaving effect are held less strongly.
        Vec3 hold = new Vec3(0.2D, 0.05D, 0.2D);
        if (entity instanceof LivingEntity living && living.hasEffect(MobEffects.WEAVING)) {
            hold = new Vec3(0.5D, 0.25D, 0.5D);
        }
        // The hold vector scales the entity's motion inside the cell. Smaller components hold it
        // more strongly.
        entity.makeStuckInBlock(state, hold);
        // Server side, every ten game ticks: tell the spider on this panel.
        if (level instanceof ServerLevel server && entity instanceof LivingEntity victim
                && server.getGameTime() % 10L == 0L) {
            OrbWeaver.feel(server, pos, victim);
        }
    }

    /** The hub of the panel that {@code pos} belongs to, recovered from the cell's own state. */
    public static BlockPos hubOf(BlockState state, BlockPos pos) {
        int part = state.getValue(PART);
        // col is -1, 0 or 1 along the axis, and row is 1 for the top row and -1 for the bottom.
        int col = part % 3 - 1;
        int row = 1 - part / 3;
        Direction along = state.getValue(AXIS) == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        // A negative distance moves the opposite way. Example: part 0 on X at (10,64,5) gives col
        // -1 and row 1, so the hub is at (11,63,5).
        return pos.relative(along, -col).below(row);
    }
}
