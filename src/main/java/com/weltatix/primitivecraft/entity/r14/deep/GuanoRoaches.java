/*
 * A swarm mob shown as one small entity, whose remaining health sets how many roaches are drawn,
 * from 1 to MAX_SHOWN. Its goals make it panic when hurt and flee from tagged roach eaters and
 * from wide mobs on the move. Because each hit is capped at 3 damage, the swarm thins over several
 * blows.
 */
package com.weltatix.primitivecraft.entity.r14.deep;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A cloud of guano roaches that scatters from roach eaters and large moving
 * mobs; its health sets how many roaches it shows.
 */
public class GuanoRoaches extends PathfinderMob {
    public static final String ID = "guano_roaches";
    public static final MobCategory CATEGORY = MobCategory.AMBIENT;

    public static final float WIDTH = 1.0F;
    public static final float HEIGHT = 0.2F;
    public static final int MAX_SHOWN = 14;

    public GuanoRoaches(final EntityType<? extends GuanoRoaches> type, final Level level) {
        super(type, level);
    }

    public static EntityType.Builder<GuanoRoaches> configure(final EntityType.Builder<GuanoRoaches> b) {
        return b.sized(WIDTH, HEIGHT).eyeHeight(0.1F).clientTrackingRange(5);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from bat attributes; 14 health matches MAX_SHOWN, so a full cloud shows every
        // roach.
        return Bat.createAttributes()
            .add(Attributes.MOVEMENT_SPEED, 0.25D)
            .add(Attributes.MAX_HEALTH, 14.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.8D));
        // Flees anything scares accepts within 3.5 blocks, at speed 1.4 when far and 1.8 when
        // near.
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, LivingEntity.class, 3.5F, 1.4D, 1.8D,
            GuanoRoaches::scares));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.6D, 0.05F));
    }

    /** Roach eaters, or any moving mob of real size. */
    private static boolean scares(final LivingEntity e) {
        if (e instanceof GuanoRoaches || e.isSpectator()) return false;
        // && binds before ||, so a tagged eater scares even when still. Others must be wider than
        // 0.55 and move faster than 0.02 blocks per tick (squared 0.0004).
        return e.is(DeepTags.ROACH_EATERS) || e.getBbWidth() > 0.55F && e.getDeltaMovement().horizontalDistanceSqr() > 0.0004D;
    }

    /** How many roaches this cloud shows (1..{@value MAX_SHOWN}). */
    public int roaches() {
        // Health is rounded up and clamped: 6.2 health shows 7 roaches, 0.3 shows 1, and anything
        // above 14 shows 14.
        return Math.max(1, Math.min(MAX_SHOWN, (int) Math.ceil(this.getHealth())));
    }

    /**
     * A 20-damage blow removes only 3, so a full 14-health cloud needs at least five hits.
     */
    @Override
    public boolean hurtServer(final ServerLevel level, final DamageSource source, final float amount) {
        // Each hit deals at most 3 damage.
        return super.hurtServer(level, source, Math.min(amount, 3.0F));
    }

    @Override
    public boolean isPushable() {
        // Other entities cannot shove the cloud.
        return false;
    }

    @Override
    protected void checkFallDamage(final double ya, final boolean onGround, final BlockState onState, final BlockPos pos) {
        // no fall damage
    }

    @Override protected @Nullable SoundEvent getAmbientSound() { return null; }
    @Override protected SoundEvent getHurtSound(final DamageSource source) { return SoundEvents.SILVERFISH_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.SILVERFISH_DEATH; }
    @Override protected void playStepSound(final BlockPos pos, final BlockState state) {
        // The quiet, high step sound plays on about one step in four.
        if (this.random.nextInt(4) == 0) this.playSound(SoundEvents.SILVERFISH_STEP, 0.06F, 1.8F);
    }

    /**
     * Fixed pitch for its hurt and death sounds.
     */
    @Override public float getVoicePitch() { return 1.7F; }
}
