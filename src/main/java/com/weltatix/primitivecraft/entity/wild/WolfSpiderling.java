package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A baby wolf spider: small and insect-like. A spiderling wanders and hunts briefly, then walks
 * back to rejoin its mother's brood. It never attacks wolf spiders or other spiderlings.
 */
public class WolfSpiderling extends Monster {

    public static final String ID = "wolf_spiderling";

    /** Ticks a spiderling survives before it tries to return to its mother. */
    public static final int LIFE = 20 * 20; // ~20 seconds
    /** Ticks after {@link #LIFE} a spiderling has to walk back before it despawns. */
    public static final int RETURN_TICKS = 20 * 10;

    private final InsectGait.Tracker gait = new InsectGait.Tracker(WolfSpiderGait.SPEC);

    /** UUID of the {@link WolfSpider} that spawned this spiderling, or null. */
    private @Nullable UUID mother;
    /** Age in ticks. */
    private int life;

    public WolfSpiderling(EntityType<? extends WolfSpiderling> type, Level level) {
        super(type, level);
        // No experience is dropped on death.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 1.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, false) {
            // Give up the chase once heading home.
            @Override
            public boolean canUse() {
                // Checked in both canUse and canContinueToUse so a chase already running is
                // dropped at LIFE, along with the target cleared in tick.
                return !isGoingHome() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !isGoingHome() && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8, 20) {
            @Override
            public boolean canUse() {
                // Only canUse is blocked; a stroll already running when home-time starts may
                // finish, though navigation is stopped at LIFE.
                return !isGoingHome() && super.canUse();
            }
        });
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Only players within 8 blocks (squared 64) are targeted, and never once heading home; 10
        // is the random-chance interval passed to the goal.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (target, level) -> target.distanceToSqr(this) < 64.0 && !isGoingHome()));
    }

    /** Records the mother spider that owns this spiderling. */
    public void setMother(@Nullable WolfSpider mother) {
        // Only the UUID is kept, so the link survives saving and is resolved again on each lookup.
        this.mother = (mother == null) ? null : mother.getUUID();
    }

    /** Returns the mother spider if she is still loaded and alive, else null. */
    public @Nullable WolfSpider getMother() {
        // getEntity only finds loaded entities, so an unloaded mother counts as gone and on the
        // client this always returns null.
        if (mother != null && level() instanceof ServerLevel serverLevel
                && serverLevel.getEntity(mother) instanceof WolfSpider spider && spider.isAlive()) {
            return spider;
        }
        return null;
    }

    public int getLife() {
        return life;
    }

    public void setLife(int life) {
        this.life = life;
    }

    /** True once this spiderling has decided to head back to its mother (after {@link #LIFE}). */
    public boolean isGoingHome() {
        return life >= LIFE;
    }

    @Override
    public void tick() {
        super.tick();
        // The gait is only needed for rendering, so the client ticks it from the distance moved.
        if (level() instanceof ServerLevel serverLevel) {
            life++;
            // Runs once, on the exact tick life reaches LIFE. A saved life already past LIFE skips
            // this and goes straight to goHome.
            if (life == LIFE) {
                // About to go home — drop any hunt and let the walk-back begin.
                setTarget(null);
                getNavigation().stop();
            }
            if (isGoingHome()) {
                goHome(serverLevel);
            }
        } else {
            double dx = getX() - xo;
            double dy = getY() - yo;
            double dz = getZ() - zo;
            // The gait advances by the straight-line distance moved since the last tick, so a
            // standing spiderling stays still and faster movement steps faster.
            gait.tick((float) Math.sqrt(dx * dx + dy * dy + dz * dz), 0.3f);
        }
    }

    /**
     * Walk back to the mother; on reaching her the spiderling rejoins her brood if it has room.
     * If the mother is gone, too far away, or the return window runs out, the spiderling despawns.
     */
    private void goHome(ServerLevel serverLevel) {
        WolfSpider spider = getMother();
        // 2.25 is 1.5 blocks squared. A full brood (6 or more) is not rejoined; the spiderling
        // keeps walking until the window closes and then despawns.
        if (spider != null && distanceToSqr(spider) < 2.25 && spider.getBrood() < 6) {
            // Rejoin the brood, then vanish.
            spider.setBrood(spider.getBrood() + 1);
            discard();
            return;
        }
        // Stay on the walk home only while the mother is loaded, within 24 blocks (squared 576),
        // and the return window of LIFE + RETURN_TICKS = 600 ticks has not run out; otherwise fall
        // through to the despawn below.
        if (spider != null && !(distanceToSqr(spider) > 24.0 * 24.0) && life < LIFE + RETURN_TICKS) {
            // Re-path toward her periodically so the navigation tracks the (moving) mother.
            if (life == LIFE || (life + getId()) % 10 == 0) {
                getNavigation().moveTo(spider, 1.2);
            }
            return;
        }
        // Cannot reach (or find) the mother within reason: fade out rather than linger forever.
        serverLevel.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.1, getZ(), 3, 0.1, 0.05, 0.1, 0.01);
        discard();
    }

    @Override
    public boolean requiresCustomPersistence() {
        // The spiderling always removes itself through goHome, so the standard distance despawn is
        // left out.
        return true;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Kin are excluded first. Creative and spectator players are never valid targets,
        // including through HurtByTargetGoal.
        return !(target instanceof WolfSpider)
                && !(target instanceof WolfSpiderling)
                && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(target)
                && super.canAttack(target);
    }

    // --- sound: a quiet, insect-like voice.

    @Override
    protected float getSoundVolume() {
        return 0.25f;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 1.8f;
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return SoundEvents.SPIDER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SILVERFISH_STEP, 0.08f, 1.6f);
    }

    // --- persistence.

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Life", life);
        // Mother is written only when set, and reading it falls back to null; life falls back to
        // 0, which restarts the full lifetime.
        if (mother != null) {
            output.store("Mother", UUIDUtil.CODEC, mother);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        life = input.getIntOr("Life", 0);
        mother = input.read("Mother", UUIDUtil.CODEC).orElse(null);
    }

    /** Client-side gait tracker used for rendering. */
    public InsectGait.Tracker gait() {
        return gait;
    }
}
