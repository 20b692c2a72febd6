package com.weltatix.primitivecraft.world.r14.upper;

import com.weltatix.primitivecraft.entity.jungle.Meganeura;
import com.weltatix.primitivecraft.entity.r12u.traps1.ModR12uTraps1;
import com.weltatix.primitivecraft.world.r10.hollows.HangingPlantBlock;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The glowworm snare: a hanging cave plant that holds fliers fast and slowly hurts them, while
 * other living things (players included) only wade through it slowed. {@code flier} decides
 * which is which. The whole effect is switched off by {@code UpperConfig.glowwormSnares()}.
 */
public class GlowwormSnareBlock extends HangingPlantBlock {

    /**
     * Serialises the block with no fields of its own, so it decodes from Properties alone; codec()
     * hands it back for the block registry.
     */
    public static final MapCodec<GlowwormSnareBlock> CODEC = simpleCodec(GlowwormSnareBlock::new);

    /** Damage dealt to a caught flier once every {@link #BITE_TICKS} ticks. */
    public static final float BITE = 1.0f;
    /**
     * At 20 ticks a second, 30 ticks means one BITE every 1.5 seconds, so a caught flier loses 1
     * health per 1.5 seconds while it stays inside.
     */
    public static final int BITE_TICKS = 30;

    /** Caught fliers: movement multiplier low enough to pin them in place. */
    private static final Vec3 HELD = new Vec3(0.02, 0.02, 0.02);
    /** Wading non-fliers: a drag, far milder than cobweb (0.25/0.05/0.25), so they still walk out. */
    private static final Vec3 SLOWED = new Vec3(0.45, 0.6, 0.45);

    public GlowwormSnareBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HangingPlantBlock> codec() {
        return CODEC;
    }

    /** The whole sizing of the catch: things that fly. */
    public static boolean flier(Entity entity) {
        // Order does not change the result; any one match makes the entity a flier. The tag check
        // lets more entity types be caught without code changes.
        return entity instanceof FlyingAnimal
                || entity instanceof AmbientCreature
                || entity instanceof Meganeura
                || entity.is(ModR12uTraps1.FLIERS);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effects, boolean stillInBlock) {
        // With the config off, nothing happens at all: no hold, no slowdown, no sound.
        if (!UpperConfig.glowwormSnares()) return;
        if (flier(entity)) {
            // Runs on both sides so the client's movement matches the server's hold.
            entity.makeStuckInBlock(state, HELD);
            // Damage is dealt only on the server and only to living fliers. Keying on the entity's
            // own tickCount means each flier bites on its own schedule, not in step with the
            // others.
            if (level instanceof ServerLevel server && entity instanceof LivingEntity living
                    && (entity.tickCount % BITE_TICKS) == 0) {
                living.hurtServer(server, server.damageSources().generic(), BITE);
            }
        } else if (entity instanceof LivingEntity) {
            // Non-living entities such as items and projectiles fall through both branches and
            // pass unslowed.
            entity.makeStuckInBlock(state, SLOWED);
            // Only players trigger the rustle, once every 20 of their own ticks. The null player
            // argument makes every nearby client hear it, the wader included.
            if (!level.isClientSide() && entity instanceof Player && (entity.tickCount % 20) == 0) {
                level.playSound(null, pos, SoundEvents.COBWEB_STEP, SoundSource.BLOCKS, 0.6f, 1.3f);
            }
        }
    }

}
