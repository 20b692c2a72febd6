package com.weltatix.primitivecraft.world.r10.hollows;

import com.weltatix.primitivecraft.block.SturdyFloorBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Tangleroot: a low snarl of roots over the floor. It slows whoever walks through it, and a
 * runner catches a foot: the sprint stops and the stumble is slower still.
 */
public class TanglerootBlock extends SturdyFloorBlock {

    public static final MapCodec<TanglerootBlock> CODEC = simpleCodec(TanglerootBlock::new);

    /** A walker keeps half its speed. */
    private static final Vec3 WALK = new Vec3(0.5, 0.75, 0.5);
    /** A tripped runner keeps a quarter. */
    private static final Vec3 TRIP = new Vec3(0.25, 0.5, 0.25);

    /**
     * Full width and four pixels tall, so the roots fill the bottom quarter of the block.
     */
    private static final VoxelShape SHAPE = Block.column(16.0, 0.0, 4.0);

    public TanglerootBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends TanglerootBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effects, boolean stillInBlock) {
        // Only living things are held back; items, arrows and other entities pass at full speed.
        if (!(entity instanceof LivingEntity)) return;
        // Sprinting is switched off here, so on a later step inside, the walking branch applies
        // unless the runner sprints again.
        if (entity.isSprinting()) {
            // The runner trips: no more sprinting, and this step is the slow one.
            entity.setSprinting(false);
            entity.makeStuckInBlock(state, TRIP);
        } else {
            // The factors scale x, y and z motion, so a walker keeps three quarters of its
            // vertical speed as well as half its sideways speed.
            entity.makeStuckInBlock(state, WALK);
        }
    }
}
