package com.weltatix.primitivecraft.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Tar — a pit of pitch. Whatever steps in sinks down to a quarter-block crust and is held
 * fast: it can hardly move sideways and only slowly up or down. Broken, it gives asphalt
 * (from its loot table).
 */
public class TarBlock extends Block {
    /**
     * simpleCodec only carries Properties, so the block must keep a single-argument Properties
     * constructor.
     */
    public static final MapCodec<TarBlock> CODEC = simpleCodec(TarBlock::new);

    /** What an entity keeps of its motion inside the tar: almost nothing sideways, half of it up or down. */
    private static final Vec3 HOLD = new Vec3(0.05, 0.5, 0.05);

    /** Entities stand a quarter block up, sunk into the tar. */
    private static final VoxelShape SUNK = Block.column(16.0, 0.0, 4.0);

    public TarBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the collision shape is lowered. The outline stays a full cube, so the whole block
        // can be targeted while feet sink 12 pixels in.
        return SUNK;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        // This applies on both sides and to every entity, living or not. Tar slows but never
        // hurts.
        entity.makeStuckInBlock(state, HOLD);
    }

    /**
     * This returns false for every computation type, land, water and air alike.
     */
    @Override
    protected boolean isPathfindable(BlockState state, PathComputationType type) {
        // Mobs do not walk into a tar pit on purpose.
        return false;
    }
}
