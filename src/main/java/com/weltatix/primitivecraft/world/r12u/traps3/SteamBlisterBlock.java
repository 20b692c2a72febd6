package com.weltatix.primitivecraft.world.r12u.traps3;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The steam blister — a lid over a heat vent, shaped like a bubble about to
 *  pop. Stepping on it while READY trips the shared switch; TELL heaves the
 *  dome up; the burst scalds and launches everyone standing in the box above.
 *
 *  <p>Phases: READY = intact lid, TELL = raised dome,
 *  SPENT = torn open and steaming. */
public class SteamBlisterBlock extends Traps3TrapBlock {
    public static final MapCodec<SteamBlisterBlock> CODEC = simpleCodec(SteamBlisterBlock::new);

    public static final int TELL_TICKS = 20;
    /** Recovery after a burst. */
    public static final int HEAL_TICKS = 300;
    /** Scald damage. */
    public static final float SCALD = 2.0F;
    /** Upward velocity given by the burst. */
    public static final double LAUNCH = 0.85;

    private static final VoxelShape LID = Block.box(0, 0, 0, 16, 4, 16);      // flat ambush lid
    private static final VoxelShape DOME = Block.box(1, 0, 1, 15, 9, 15);     // dome raised (tell)
    private static final VoxelShape TORN = Block.box(0, 0, 0, 16, 2, 16);     // torn open, steaming

    public SteamBlisterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override protected MapCodec<? extends SteamBlisterBlock> codec() { return CODEC; }

    @Override public String switchName() { return "steamBlister"; }

    @Override public int tellTicks() { return TELL_TICKS; }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (phase(state)) {
            case READY -> LID;
            case TELL -> DOME;
            case SPENT -> TORN;
        };
    }

    /**
     * During TELL the dome is drawn taller but still collides as the lid, so a standing entity is
     * not pushed up by the tell.
     */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collides as the flat lid unless torn.
        return phase(state) == Traps3Phase.SPENT ? TORN : LID;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Must sit on a heat vent block.
        return level.getBlockState(pos.below()).is(Traps3Rules.VENT_HEAT);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
                                     BlockPos pos, Direction direction, BlockPos neighbourPos,
                                     BlockState neighbourState, RandomSource random) {
        // Only the block below is a support, so only a DOWN update can break it.
        return direction == Direction.DOWN && !state.canSurvive(level, pos)
            ? Blocks.AIR.defaultBlockState() : state;
    }

    // --- the switch trips from feet standing ON the dome ---------------------

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        // Client side does nothing; tripping is server-only.
        if (!(level instanceof ServerLevel server)) return;
        // Only a READY blister trips; an entity standing on it in the burst box triggers it.
        if (phase(state) == Traps3Phase.READY
            && Traps3Rules.triggers(owned(state), entity)
            && entity.getY() >= pos.getY() - 0.01
            && entity.getBoundingBox().intersects(burstBox(pos))) {
            trigger(server, pos, state);
        }
    }

    @Override
    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        if (level instanceof ServerLevel server) {
            trigger(server, hit.getBlockPos(), state);
        }
    }

    /** The burst box — from the blister up 2.5 blocks, slightly wider than the block. */
    public static AABB burstBox(BlockPos pos) {
        // Example: at pos (0, 64, 0) the box runs x and z -0.1 to 1.1, y 64 to 66.5.
        return new AABB(pos.getX() - 0.1, pos.getY(), pos.getZ() - 0.1,
            pos.getX() + 1.1, pos.getY() + 2.5, pos.getZ() + 1.1);
    }

    @Override
    protected void onTell(ServerLevel level, BlockPos pos, BlockState state) {
        level.playSound(null, pos, SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.BLOCKS, 0.9F, 0.7F);
        level.playSound(null, pos, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.3F, 1.8F);
        level.sendParticles(ParticleTypes.WHITE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5,
            6, 0.45, 0.05, 0.45, 0.01);
    }

    @Override
    protected int strike(ServerLevel level, BlockPos pos, BlockState state) {
        boolean owned = owned(state);
        // Everyone in the burst box, including anything inside the blister's own cell.
        List<LivingEntity> on = level.getEntitiesOfClass(LivingEntity.class, burstBox(pos),
            e -> Traps3Rules.isVictim(owned, e));

        // One capture record per burst, then one more per victim; with nobody in the box only the
        // first is written.
        Traps3CaptureCommand.strike("steam_blister", null);
        for (LivingEntity victim : on) {
            Traps3CaptureCommand.strike("steam_blister_victim", victim);
            // Fire-immune victims are not scalded, but are still launched.
            if (!victim.fireImmune()) Traps3Rules.hurt(level, victim, Traps3Rules.SCALD, SCALD);
            Vec3 v = victim.getDeltaMovement();
            // Vertical speed is replaced outright, not added to, so a falling victim is launched
            // just as high; horizontal speed is halved.
            victim.setDeltaMovement(v.x * 0.5, LAUNCH, v.z * 0.5);
            // Marks the velocity change so it is sent to the client; without it a player's own
            // motion would override the launch.
            victim.hurtMarked = true;
        }

        level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
            30, 0.25, 0.6, 0.25, 0.12);
        level.sendParticles(ParticleTypes.WHITE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5,
            12, 0.4, 0.2, 0.4, 0.05);
        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1.0F, 0.6F);
        level.playSound(null, pos, SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.BLOCKS, 1.0F, 0.6F);
        // Heal time is returned even when the box was empty.
        return HEAL_TICKS;
    }

    // --- recovery -----------------------------------------------------------

    @Override
    protected void onReady(ServerLevel level, BlockPos pos, BlockState state) {
        // The dome settling back into a lid.
        level.playSound(null, pos, SoundEvents.MOSS_PLACE, SoundSource.BLOCKS, 0.5F, 0.8F);
    }

    // --- reading it ---------------------------------------------------------

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        double x = pos.getX() + 0.5;
        double z = pos.getZ() + 0.5;
        switch (phase(state)) {
            case READY -> {
                // About one READY tick in ten shows a wisp at a random point on a 0.45 ring.
                if (random.nextInt(10) == 0) {
                    double a = random.nextDouble() * Math.PI * 2.0;
                    level.addParticle(ParticleTypes.WHITE_SMOKE,
                        x + Math.cos(a) * 0.45, pos.getY() + 0.3, z + Math.sin(a) * 0.45,
                        0.0, 0.03, 0.0);
                }
            }
            case TELL -> {
                // The dome heaves, steam escaping around its rim.
                for (int i = 0; i < 2; i++) {
                    double a = random.nextDouble() * Math.PI * 2.0;
                    level.addParticle(ParticleTypes.WHITE_SMOKE,
                        x + Math.cos(a) * 0.5, pos.getY() + 0.5, z + Math.sin(a) * 0.5,
                        0.0, 0.06, 0.0);
                }
            }
            // SPENT vents a cloud every tick, within 0.15 of the centre.
            case SPENT -> level.addParticle(ParticleTypes.CLOUD,
                x + (random.nextDouble() - 0.5) * 0.3, pos.getY() + 0.2, z + (random.nextDouble() - 0.5) * 0.3,
                0.0, 0.08 + random.nextDouble() * 0.05, 0.0);
        }
    }
}
