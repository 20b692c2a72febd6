package com.weltatix.primitivecraft.entity.fauna;

import com.weltatix.primitivecraft.entity.fauna.gait.GiantCentipedeGait;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A giant centipede built on the spider: it climbs walls like one, but sounds like a
 * silverfish and never carries a skeleton rider.
 *
 * <p>On the client it tracks a strike animation, eased climb and hunt blends, a leg
 * gait driven by its movement and a trail for its body segments.
 */
public class GiantCentipede extends Spider {

    /** Bite, mirrored as a lunge for the client. */
    public static final byte EVENT_STRIKE = 4;

    private static final int STRIKE_TICKS = 8;

    /** Leg gait, advanced from the distance moved each client tick. */
    private final InsectGait.Tracker gait = new InsectGait.Tracker(GiantCentipedeGait.SPEC);
    private final CentipedeTrail trail = new CentipedeTrail(14, 2.3F, 3.0F, 0.62F);
    private int strikeTicks;
    /** Eased shift onto the walls, so a lip becoming wall comes over a few frames rather than at once. */
    private float climb;
    private float climbO;
    /** Eased blend into the hunting pose while aggressive. */
    private float hunt;
    private float huntO;

    public GiantCentipede(EntityType<? extends GiantCentipede> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Spider.createAttributes();
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
            @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // Spider spawning may add a skeleton jockey; a centipede carries no rider.
        for (Entity rider : List.copyOf(this.getPassengers())) {
            if (rider instanceof AbstractSkeleton) {
                rider.stopRiding();
                rider.discard();
            }
        }
        return data;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState blockState) {
        this.playSound(SoundEvents.SILVERFISH_STEP, 0.2F, 0.8F);
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.6F;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The count starts on the server too, and the event starts the same eight-tick count on
        // clients.
        this.strikeTicks = STRIKE_TICKS;
        level.broadcastEntityEvent(this, EVENT_STRIKE);
        return super.doHurtTarget(level, target);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_STRIKE) {
            this.strikeTicks = STRIKE_TICKS;
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // This runs on both sides, so server and client count the strike down alike.
        if (this.strikeTicks > 0) {
            this.strikeTicks--;
        }
        if (this.level().isClientSide()) {
            this.climbO = this.climb;
            // The climbing flag is ignored while the centipede rests on level ground.
            float target = this.isClimbing() && !this.onGroundOnly() ? 1.0F : 0.0F;
            // The climb moves at most 0.25 per tick, so a full shift from 0 to 1 takes four ticks.
            this.climb += Mth.clamp(target - this.climb, -0.25F, 0.25F);
            this.huntO = this.hunt;
            // The hunt moves at most 0.1 per tick, so the full blend takes ten ticks.
            this.hunt += Mth.clamp((this.isAggressive() ? 1.0F : 0.0F) - this.hunt, -0.1F, 0.1F);
            final double dx = this.getX() - this.xo;
            final double dy = this.getY() - this.yo;
            final double dz = this.getZ() - this.zo;
            // This measures straight-line distance including vertical movement, so climbing a wall
            // also drives the legs.
            this.gait.tick((float) Math.sqrt(dx * dx + dy * dy + dz * dz), 1.0F);
            this.trail.tick(this, this.climb);
        }
    }

    private boolean onGroundOnly() {
        // True only when on the ground and the height changed by less than 0.001 since the last
        // tick.
        return this.onGround() && Math.abs(this.getY() - this.yo) < 0.001;
    }

    public InsectGait.Tracker gait() {
        return this.gait;
    }

    public CentipedeTrail trail() {
        return this.trail;
    }

    public float getStrikeAnim(float partialTicks) {
        // Falls from 1 to 0 over STRIKE_TICKS; for example, four ticks left at partial tick 0.5
        // gives 3.5 / 8 = 0.4375.
        return Math.max(0.0F, this.strikeTicks - partialTicks) / (float) STRIKE_TICKS;
    }

    public float getClimbAnim(float partialTicks) {
        // Interpolates between the last two ticks so frames between ticks stay smooth.
        return Mth.lerp(partialTicks, this.climbO, this.climb);
    }

    public float getHuntAnim(float partialTicks) {
        return Mth.lerp(partialTicks, this.huntO, this.hunt);
    }
}
