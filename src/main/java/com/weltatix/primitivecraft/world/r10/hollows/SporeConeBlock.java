package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.entity.SporeCloud;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A lycopod spore cone. A ripe cone bumped by a moving creature (or nibbled by a gerarus) lets
 * go: it puffs a short {@link SporeCloud} and turns to a husk, which random ticks ripen again.
 * It stands on a floor or hangs under the block above it.
 */
public class SporeConeBlock extends Block {

    public static final MapCodec<SporeConeBlock> CODEC = simpleCodec(SporeConeBlock::new);
    /** A ripe cone is full of spores; a burst one is an empty husk. */
    public static final BooleanProperty RIPE = BooleanProperty.create("ripe");

    /** Radius of the puffed cloud, in blocks. */
    public static final float CLOUD_RADIUS = 2.5f;
    /** The puff is short: 40 ticks, two seconds. */
    public static final int CLOUD_TICKS = 40;
    /** One random tick in this many ripens a husk. */
    public static final int RIPEN_CHANCE = 8;

    /**
     * Eight pixels wide and twelve tall, standing on the cell's floor.
     */
    private static final VoxelShape SHAPE = Block.column(8.0, 0.0, 12.0);

    public SporeConeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Cones grow ripe, so a freshly placed cone can burst at once.
        registerDefaultState(stateDefinition.any().setValue(RIPE, true));
    }

    @Override
    protected MapCodec<? extends SporeConeBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(RIPE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // A floor under it, or a block above to hang from (the lepidodendron's cones hang under
        // its leaves).
        BlockPos below = pos.below();
        BlockPos above = pos.above();
        // The two holds differ: the floor needs a sturdy top, but any block above with a collision
        // shape holds the cone, sturdy underside or not.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                || !level.getBlockState(above).getCollisionShape(level, above).isEmpty();
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        // Only the floor or the block above hold the cone.
        return direction.getAxis() == Direction.Axis.Y && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }

    /**
     * Each random tick has a one in RIPEN_CHANCE chance, so a husk ripens after eight random ticks
     * on average.
     */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A husk fills with spores again over time; a ripe cone stays as it is.
        if (!state.getValue(RIPE) && random.nextInt(RIPEN_CHANCE) == 0) {
            // UPDATE_CLIENTS redraws the cone without telling its neighbours; ripening changes
            // neither its hold nor its shape.
            level.setBlock(pos, state.setValue(RIPE, true), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effects, boolean stillInBlock) {
        // Only a creature that moves through the cone bumps it; standing still next to it does
        // nothing.
        if (level instanceof ServerLevel server && entity instanceof LivingEntity
                && (entity.xOld != entity.getX() || entity.zOld != entity.getZ())) {
            // Only sideways movement counts. A husk passes through burst unchanged, so a creature
            // moving in the cone after the first puff raises no more clouds until the cone ripens.
            burst(server, pos, state);
        }
    }

    /**
     * Lets a ripe cone go: the cone becomes a husk and a short spore cloud rises from it. A husk,
     * or any other block, is left alone.
     */
    public static void burst(ServerLevel level, BlockPos pos, BlockState state) {
        // The test uses the state passed in, so callers must hand over the current state at pos.
        // The block check comes first so that RIPE is never read from a block that lacks it.
        if (!(state.getBlock() instanceof SporeConeBlock) || !state.getValue(RIPE)) return;
        // The husk is set before the cloud, so any later call for this cell finds RIPE false and
        // returns.
        level.setBlock(pos, state.setValue(RIPE, false), Block.UPDATE_ALL);
        // The cloud is centred in x and z at the block's bottom: pos (10, 64, -3) gives (10.5, 64,
        // -2.5).
        SporeCloud.release(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, CLOUD_RADIUS, CLOUD_TICKS);
    }
}
