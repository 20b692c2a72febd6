package com.weltatix.primitivecraft.block.r13.flora;

import com.mojang.serialization.MapCodec;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A plant that grows upward one block at a time as a column of parts: a {@link Part#LOWER}
 * rooted in the soil, optional {@link Part#MIDDLE} segments, and an {@link Part#UPPER} tip.
 *
 * <p>Each part keeps its own block state. A part that loses its support or its partner above is
 * scheduled for removal by {@link #updateShape} and destroyed in {@link #tick}. The stalk grows
 * from random ticks on the tip and from bone meal, up to {@link #maxHeight()} blocks.
 */
public class TallFloraBlock extends VegetationBlock implements BonemealableBlock {

    /**
     * The serialized names are the lowercase constant names, so renaming a constant changes the
     * block-state strings in saved worlds and model files.
     */
    public enum Part implements StringRepresentable {
        LOWER,
        MIDDLE,
        UPPER;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final EnumProperty<Part> PART = EnumProperty.create("part", Part.class);

    // A column of stalks with straight sides.
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 16, 14);

    private final int maxHeight;
    private final TagKey<Block> soil;
    private final boolean needsWater;
    private final int growChance;
    private final MapCodec<TallFloraBlock> codec;

    public TallFloraBlock(
        BlockBehaviour.Properties properties, int maxHeight, TagKey<Block> soil, boolean needsWater, int growChance
    ) {
        super(properties);
        this.maxHeight = maxHeight;
        this.soil = soil;
        this.needsWater = needsWater;
        this.growChance = growChance;
        // The codec rebuilds the block from this variant's settings, so a copy keeps the same
        // height, soil, water need and growth chance.
        this.codec = simpleCodec(props -> new TallFloraBlock(props, maxHeight, soil, needsWater, growChance));
        // A freshly placed block is the rooted bottom part.
        this.registerDefaultState(this.stateDefinition.any().setValue(PART, Part.LOWER));
    }

    @Override
    protected MapCodec<? extends VegetationBlock> codec() {
        return this.codec;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PART);
    }

    /** The tallest this variant reaches, in blocks. */
    public int maxHeight() {
        return this.maxHeight;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(this.soil);
    }

    /** True if water lies in the 5x5 ring around `ground`, not counting `ground` itself. */
    public static boolean nearWater(LevelReader level, BlockPos ground) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // The centre is skipped, so water directly under the root block does not count,
                // only water in the surrounding ring at the same height.
                if ((dx != 0 || dz != 0) && level.getFluidState(ground.offset(dx, 0, dz)).is(FluidTags.WATER)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only the rooted part checks soil and water. The parts above it survive as long as the
        // stalk below them does, so a failing root brings the whole column down in turn.
        if (state.getValue(PART) != Part.LOWER) {
            // This part rests on another stalk segment, not the ground.
            BlockState below = level.getBlockState(pos.below());
            // A part resting on a tip is detached, so the tip must be the last part of a column.
            return below.is(this) && below.getValue(PART) != Part.UPPER;
        }
        return super.canSurvive(state, level, pos)
            && (!this.needsWater || nearWater(level, pos.below()));
    }

    @Override
    protected BlockState updateShape(
        BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
        Direction direction, BlockPos neighbourPos, BlockState neighbourState, RandomSource random
    ) {
        // Removal is scheduled for one tick later rather than done at once, so a column breaks one
        // block per tick instead of recursively inside a neighbour update.
        if (!whole(state, level, pos)) {
            ticks.scheduleTick(pos, this, 1);
        }
        return state;
    }

    /** True when this part can survive and, unless it is the tip, still has a part of this plant above it. */
    protected boolean whole(BlockState state, LevelReader level, BlockPos pos) {
        // Only the tip may have something other than this plant above it. A lower or middle part
        // that loses its partner above counts as broken.
        return state.canSurvive(level, pos)
            && (state.getValue(PART) == Part.UPPER || level.getBlockState(pos.above()).is(this));
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!whole(state, level, pos)) {
            level.destroyBlock(pos, true);
        }
    }

    /** Walks from any block of the stalk down to its rooted bottom. */
    public BlockPos bottom(BlockGetter level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        // The walk stops at the first block that is not this plant or at the world floor, so on a
        // broken column it returns the last position reached rather than a lower part.
        while (level.getBlockState(cursor).is(this)
            && level.getBlockState(cursor).getValue(PART) != Part.LOWER
            && cursor.getY() > level.getMinY()) {
            cursor.move(Direction.DOWN);
        }
        return cursor.immutable();
    }

    /** Walks from any block of the stalk up to its tip. */
    public BlockPos top(BlockGetter level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = pos.mutable();
        // The walk also stops at the build limit, so a column without a tip ends at the top of the
        // world.
        while (level.getBlockState(cursor).is(this)
            && level.getBlockState(cursor).getValue(PART) != Part.UPPER
            && cursor.getY() < level.getMaxY()) {
            cursor.move(Direction.UP);
        }
        return cursor.immutable();
    }

    /** The stalk's current height, in blocks. */
    public int height(BlockGetter level, BlockPos pos) {
        // For example, a lower part at y=64 and a tip at y=66 give a height of 66 - 64 + 1 = 3.
        return this.top(level, pos).getY() - this.bottom(level, pos).getY() + 1;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // Placement needs a replaceable block above for the tip. A null result cancels the
        // placement.
        return pos.getY() < level.getMaxY() && level.getBlockState(pos.above()).canBeReplaced(context)
            ? this.defaultBlockState()
            : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
        // Flag 3 updates neighbours and sends the change to clients. A placed plant always starts
        // at height 2.
        level.setBlock(pos.above(), state.setValue(PART, Part.UPPER), 3);
    }

    /**
     * Hook for the state of the new tip placed when the stalk grows. The base stalk keeps the
     * old tip's state unchanged.
     */
    protected BlockState newTop(BlockState oldTop) {
        return oldTop;
    }

    /**
     * Lifts the stalk by one block if there is room. Shared between bone meal
     * ({@link BonemealableBlock#performBonemeal}) and passive random growth
     * ({@link #randomTick}) so both kinds of growth advance in the same way.
     */
    public boolean grow(ServerLevel level, BlockPos anyPart) {
        BlockPos tip = this.top(level, anyPart);
        BlockState tipState = level.getBlockState(tip);
        // The height check counts the existing blocks, so growth stops once the column reaches
        // maxHeight. Growth only goes into air, not into other replaceable blocks.
        if (tipState.is(this)
            && this.height(level, tip) < this.maxHeight
            && tip.getY() < level.getMaxY()
            && level.getBlockState(tip.above()).isAir()) {
            // The old tip becomes a middle part before the new tip is set above it. Setting the
            // tip first would leave two tips, and the lower one would fail the check for a partner
            // above.
            level.setBlock(tip, tipState.setValue(PART, Part.MIDDLE), 3);
            // The new tip copies the old tip's other properties, with newTop given the chance to
            // change them.
            level.setBlock(tip.above(), this.newTop(tipState.setValue(PART, Part.UPPER)), 3);
            return true;
        }
        return false;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Only tips take random ticks, so each column rolls for growth once per tick instead of
        // once per block.
        return state.getValue(PART) == Part.UPPER;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // On average growth happens once every growChance random ticks. growChance must be at
        // least 1, because nextInt rejects zero.
        if (state.getValue(PART) == Part.UPPER && random.nextInt(this.growChance) == 0) {
            this.grow(level, pos);
        }
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader level, BlockPos pos, BlockState state) {
        BlockPos top = this.top(level, pos);
        // This check mirrors grow, except for the build-limit test, so bone meal may be used up
        // without growth at the top of the world.
        return this.height(level, pos) < this.maxHeight && level.getBlockState(top.above()).isAir();
    }

    @Override
    public boolean isBonemealSuccess(net.minecraft.world.level.Level level, RandomSource random, BlockPos pos, BlockState state) {
        // Bone meal always succeeds, but grow itself may still do nothing.
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        this.grow(level, pos);
    }
}
