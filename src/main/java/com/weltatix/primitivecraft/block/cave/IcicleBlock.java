package com.weltatix.primitivecraft.block.cave;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * An icicle: pointed dripstone made of ice, with the numbers of ice. A shaft of segments hangs
 * from a sturdy face (or stands on one, pointing up), thick at its root and tapering to a tip.
 * A segment that loses its support breaks at once, so a shaft comes down whole; bright block
 * light melts it.
 */
public class IcicleBlock extends Block {
    /**
     * Rebuilds the icicle from properties alone; tip direction and thickness travel in the block
     * state, not the codec.
     */
    public static final MapCodec<IcicleBlock> CODEC = simpleCodec(IcicleBlock::new);

    /** Which way the tip points: down for a hanging icicle, up for one standing on the floor. */
    public static final EnumProperty<Direction> TIP_DIRECTION = BlockStateProperties.VERTICAL_DIRECTION;
    /** The segment's place in its shaft, as pointed dripstone names them. */
    public static final EnumProperty<DripstoneThickness> THICKNESS = BlockStateProperties.DRIPSTONE_THICKNESS;

    /** Block light above this melts an icicle, as it melts ice. */
    private static final int MELT_LIGHT = 11;

    // The shapes narrow from the root to the tip; a tip is shortened at its point.
    private static final VoxelShape TIP_UP = Block.column(6.0, 0.0, 11.0);
    /**
     * A downward tip hangs from the top of its block, leaving a 5-pixel gap underneath; an upward
     * tip stands on the bottom and stops 5 pixels short of the top.
     */
    private static final VoxelShape TIP_DOWN = Block.column(6.0, 5.0, 16.0);
    private static final VoxelShape FRUSTUM = Block.column(8.0, 0.0, 16.0);
    private static final VoxelShape MIDDLE = Block.column(10.0, 0.0, 16.0);
    private static final VoxelShape BASE = Block.column(12.0, 0.0, 16.0);

    public IcicleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A lone icicle hangs down and is all tip.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(TIP_DIRECTION, Direction.DOWN)
                .setValue(THICKNESS, DripstoneThickness.TIP));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TIP_DIRECTION, THICKNESS);
    }

    /**
     * The state of segment {@code index} of a shaft {@code length} long that grows toward
     * {@code tip}; index 0 is the root. The last segment is the tip, the one before it the
     * frustum, and a root with more of the shaft beyond it the base.
     */
    public BlockState segment(Direction tip, int index, int length) {
        // Worked lengths, root first: 1 gives TIP; 2 gives FRUSTUM, TIP; 3 gives BASE, FRUSTUM,
        // TIP; 4 gives BASE, MIDDLE, FRUSTUM, TIP. The tip and frustum checks come before the root
        // check so a short shaft gets no base. An index at or past the length is also a tip, and
        // TIP_MERGE is never produced.
        DripstoneThickness thickness;
        if (index >= length - 1) {
            thickness = DripstoneThickness.TIP;
        } else if (index == length - 2) {
            thickness = DripstoneThickness.FRUSTUM;
        } else if (index == 0) {
            thickness = DripstoneThickness.BASE;
        } else {
            thickness = DripstoneThickness.MIDDLE;
        }
        return this.defaultBlockState().setValue(TIP_DIRECTION, tip).setValue(THICKNESS, thickness);
    }

    /** True if {@code state} is an icicle pointing toward {@code tip}. */
    private boolean isIcicle(BlockState state, Direction tip) {
        // Only this block counts, so ice or any other block beside a segment ends the shaft there.
        return state.is(this) && state.getValue(TIP_DIRECTION) == tip;
    }

    /** The thickness a segment at {@code pos} takes from the icicle around it. */
    private DripstoneThickness thickness(LevelReader level, BlockPos pos, Direction tip) {
        // The same rule as segment, read from the blocks on either side instead of an index.
        if (!isIcicle(level.getBlockState(pos.relative(tip)), tip)) {
            return DripstoneThickness.TIP;
        }
        if (!isIcicle(level.getBlockState(pos.relative(tip, 2)), tip)) {
            return DripstoneThickness.FRUSTUM;
        }
        // The segment two ahead isn't adjacent, so its change reaches here through the segment
        // between, whose own new thickness triggers this segment's update.
        return isIcicle(level.getBlockState(pos.relative(tip.getOpposite())), tip)
                ? DripstoneThickness.MIDDLE : DripstoneThickness.BASE;
    }

    /**
     * The support is the block on the root side, and its face toward the tip must be sturdy, so a
     * downward icicle needs the bottom face of the block above.
     */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        Direction tip = state.getValue(TIP_DIRECTION);
        BlockPos support = pos.relative(tip.getOpposite());
        BlockState root = level.getBlockState(support);
        // A segment rests on the icicle behind it, or on a face that is sturdy toward the tip.
        return isIcicle(root, tip) || root.isFaceSturdy(level, support, tip);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        Direction tip = state.getValue(TIP_DIRECTION);
        // A lost support breaks the segment at once rather than on a later tick. Its removal
        // updates the next segment the same way, so a whole shaft breaks within one update.
        if (direction == tip.getOpposite() && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // Changes from the sides or the tip end never break the segment; they only recompute its
        // thickness.
        return state.setValue(THICKNESS, thickness(level, pos, tip));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        LevelReader level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The tip points the way the player looks, up or down, and flips when only the other way
        // has support.
        Direction looking = context.getNearestLookingVerticalDirection().getOpposite();
        // The nearest vertical look direction is UP while looking up, so looking up first tries a
        // downward tip hanging from the ceiling in view, then an upward one.
        for (Direction tip : new Direction[]{looking, looking.getOpposite()}) {
            BlockState state = this.defaultBlockState().setValue(TIP_DIRECTION, tip);
            if (state.canSurvive(level, pos)) {
                return state.setValue(THICKNESS, thickness(level, pos, tip));
            }
        }
        // Null refuses the placement, since neither side gives support.
        return null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(THICKNESS)) {
            // TIP_MERGE never comes from this class, but the switch has no default and must name
            // every constant to compile.
            case TIP_MERGE, TIP -> state.getValue(TIP_DIRECTION) == Direction.DOWN ? TIP_DOWN : TIP_UP;
            case FRUSTUM -> FRUSTUM;
            case MIDDLE -> MIDDLE;
            case BASE -> BASE;
        };
    }

    @Override
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
        // Landing on an upward tip hurts like a stalagmite; anything else is an ordinary landing.
        if (state.getValue(TIP_DIRECTION) == Direction.UP && state.getValue(THICKNESS) == DripstoneThickness.TIP) {
            // The extra 2.5 blocks make a one-block drop count as 3.5, over the usual 3-block safe
            // height, and the 2.0 doubles whatever damage results.
            entity.causeFallDamage(fallDistance + 2.5, 2.0F, level.damageSources().stalagmite());
        } else {
            super.fallOn(level, state, pos, entity, fallDistance);
        }
    }

    /**
     * Only block light is read, so sunlight never melts an icicle; light 12 to 15 melts it, 11
     * does not.
     */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Melts away under bright block light, as ice does, but leaves no water behind.
        if (level.getBrightness(LightLayer.BLOCK, pos) > MELT_LIGHT) {
            // Removal updates the neighbours, so segments that hung from this one lose their
            // support and break, while those behind it re-taper to a new tip.
            level.removeBlock(pos, false);
        }
    }

    /**
     * Mobs treat every segment as blocked for land, water and air paths alike, so they never plan
     * a route onto or through the tips.
     */
    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        return false;
    }
}
