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

/** A campfire: lit or not, hurts who stands in it while lit, holds food to cook. */
public class CampfireBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    /**
     * A campfire whose state, placement, damage and cooking ticker follow Minecraft's campfire in
     * outline; the spawnParticles argument is ignored, and no smoke particles are made, not even
     * when dowsing.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    public static final BooleanProperty SIGNAL_FIRE = BlockStateProperties.SIGNAL_FIRE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    private final int fireDamage;

    public CampfireBlock(boolean spawnParticles, int fireDamage, BlockBehaviour.Properties properties) {
        super(properties);
        this.fireDamage = fireDamage;
        registerDefaultState(defaultBlockState().setValue(LIT, true).setValue(SIGNAL_FIRE, false).setValue(WATERLOGGED, false).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends CampfireBlock> codec() {
        return MapCodec.unit(() -> this);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT, SIGNAL_FIRE, WATERLOGGED, FACING);
    }

    @Override
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        boolean water = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        // Unlike Minecraft, placement never sets SIGNAL_FIRE from a hay bale below.
        return defaultBlockState().setValue(WATERLOGGED, water).setValue(LIT, !water).setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    public static boolean isLitCampfire(BlockState state) {
        return state.hasProperty(LIT) && state.getBlock() instanceof CampfireBlock && state.getValue(LIT);
    }

    /** Whether smoke from a lit campfire up to 5 blocks below reaches the position. */
    public static boolean isSmokeyPos(Level level, BlockPos pos) {
        for (int i = 1; i <= 5; i++) {
            BlockPos below = pos.below(i);
            BlockState state = level.getBlockState(below);
            if (isLitCampfire(state)) return true;
            // Here smoke stops at any non-air block with a sturdy top face; Minecraft instead
            // tests a post-shaped collision box and then looks one block lower.
            if (!state.isAir() && state.isFaceSturdy(level, below, Direction.UP)) return false;
        }
        return false;
    }

    public static boolean canLight(BlockState state) {
        return state.getBlock() instanceof CampfireBlock && !state.getValue(WATERLOGGED) && !state.getValue(LIT);
    }

    /** Puts the fire out (the caller sets the unlit state). */
    public static void dowse(net.minecraft.world.entity.Entity source, LevelAccessor level, BlockPos pos, BlockState state) {
        if (level.getBlockEntity(pos) instanceof net.minecraft.world.level.block.entity.CampfireBlockEntity campfire) {
            campfire.dowse();
        }
        level.gameEvent(source, net.minecraft.world.level.gameevent.GameEvent.BLOCK_CHANGE, pos);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity,
                                net.minecraft.world.entity.InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        if (state.getValue(LIT) && entity instanceof net.minecraft.world.entity.LivingEntity living && level instanceof ServerLevel server) {
            living.hurtServer(server, level.damageSources().campfire(), fireDamage);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return box(0, 0, 0, 16, 7, 16);
    }

    @Override
    public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new net.minecraft.world.level.block.entity.CampfireBlockEntity(pos, state);
    }

    @Override
    public <T extends net.minecraft.world.level.block.entity.BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<T> getTicker(
            Level level, BlockState state, net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
        // Unlike Minecraft, no ticker runs on the client or for an unlit campfire, so cooking
        // progress does not cool down while unlit.
        if (level.isClientSide() || (Object) type != net.minecraft.world.level.block.entity.BlockEntityType.CAMPFIRE || !state.getValue(LIT)) return null;
        return (l, p, s, be) -> {
            if ((Object) be instanceof net.minecraft.world.level.block.entity.CampfireBlockEntity campfire) campfire.cookTick((ServerLevel) l, p, s);
        };
    }
}
