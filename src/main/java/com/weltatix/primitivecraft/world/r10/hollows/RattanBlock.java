package com.weltatix.primitivecraft.world.r10.hollows;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Rattan: a hooked climbing-palm cane. It hangs from a roof or stands up from a floor, holds
 * back whatever pushes through it, and its hooks scratch a creature that moves. Mobs path round
 * it as they do round a berry bush.
 */
public class RattanBlock extends Block {

    public static final MapCodec<RattanBlock> CODEC = simpleCodec(RattanBlock::new);

    /** Damage of one scratch from the hooks. */
    public static final float SCRATCH = 1.0f;
    /** Movement kept inside the canes: a bit under a third sideways. */
    private static final Vec3 HELD = new Vec3(0.3, 0.75, 0.3);

    /**
     * Ten pixels wide and full height, narrower than a full block.
     */
    private static final VoxelShape SHAPE = Block.column(10.0, 0.0, 16.0);

    public RattanBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends RattanBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Held from above (a roof or another cane) or from below (a floor or another cane).
        BlockPos above = pos.above();
        BlockPos below = pos.below();
        BlockState up = level.getBlockState(above);
        BlockState down = level.getBlockState(below);
        // Any one hold keeps the cane: a sturdy face turned toward it, or a cane directly above or
        // below, whether or not that cane is itself held.
        return up.is(this) || up.isFaceSturdy(level, above, Direction.DOWN)
                || down.is(this) || down.isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        // Only the blocks above and below hold it, so changes at the sides never remove it.
        return direction.getAxis() == Direction.Axis.Y && !state.canSurvive(level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effects, boolean stillInBlock) {
        // Items, projectiles and other non-living entities pass through without being slowed or
        // hurt.
        if (!(entity instanceof LivingEntity)) return;
        // Every living thing is held back; runs on both sides so the client's movement matches.
        entity.makeStuckInBlock(state, HELD);
        // Only a creature that moves past the hooks is scratched, and only on the server.
        if (level instanceof ServerLevel server
                && (entity.xOld != entity.getX() || entity.zOld != entity.getZ())) {
            // Only sideways movement counts, so falling straight down through the canes does not
            // scratch. The berry bush source makes this count as that kind of damage.
            entity.hurtServer(server, server.damageSources().sweetBerryBush(), SCRATCH);
        }
    }

    @Override
    public @Nullable PathType getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, @Nullable Mob mob) {
        // Same answer for every state and every mob, a null mob included.
        return PathType.DAMAGING;
    }
}
