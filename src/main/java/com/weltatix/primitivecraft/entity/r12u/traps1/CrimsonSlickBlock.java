package com.weltatix.primitivecraft.entity.r12u.traps1;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A slab of frozen watermelon-snow slime: as slippery as blue ice (its friction comes from the
 * properties), and it chills whatever stands on it as the living bloom does.
 */
public class CrimsonSlickBlock extends Block {

    /** Frost added each tick to something standing on the slick, as the bloom's chill. */
    public static final int CHILL = WatermelonSnow.CHILL;

    public CrimsonSlickBlock(Properties properties) {
        super(properties);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // The frost is capped 20 ticks past full freezing, the same limit the bloom uses.
        if (!level.isClientSide() && entity instanceof LivingEntity e && e.canFreeze()) {
            // With the usual 140 ticks to freeze, frost stops rising at 160, however long the
            // entity stands here.
            e.setTicksFrozen(Math.min(e.getTicksRequiredToFreeze() + 20, e.getTicksFrozen() + CHILL));
        }
        // The base block's stepping behaviour still runs after the chill.
        super.stepOn(level, pos, state, entity);
    }
}
