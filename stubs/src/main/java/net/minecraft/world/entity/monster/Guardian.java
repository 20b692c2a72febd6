// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class Guardian extends Monster {
    public Guardian(EntityType<? extends Guardian> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .add(Attributes.MAX_HEALTH, 30.0);
    }

    public int getAttackDuration() {
        return 80;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WaterBoundPathNavigation(this, level);
    }

    public static boolean checkGuardianSpawnRules(EntityType<? extends Guardian> type, LevelAccessor level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random) {
        // Vanilla also rejects most spots that can see the sky through the water, letting only a
        // 1-in-20 roll through. This stub leaves that check out.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && (EntitySpawnReason.isSpawner(reason) || level.getFluidState(pos).is(FluidTags.WATER))
                && level.getFluidState(pos.below()).is(FluidTags.WATER);
    }

    protected RandomStrollGoal randomStrollGoal;
    private boolean moving;
    private int activeAttackTarget;

    @Override
    protected void registerGoals() {
        MoveTowardsRestrictionGoal restrictionGoal = new MoveTowardsRestrictionGoal(this, 1.0);
        this.randomStrollGoal = new RandomStrollGoal(this, 1.0, 80);
        this.goalSelector.addGoal(4, new GuardianAttackGoal(this));
        this.goalSelector.addGoal(5, restrictionGoal);
        this.goalSelector.addGoal(7, this.randomStrollGoal);
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Guardian.class, 12.0F, 0.01F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        this.randomStrollGoal.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        restrictionGoal.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        // Vanilla also accepts axolotls and picks only targets more than 3 blocks away (squared
        // distance over 9). This predicate has neither rule.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                (target, level) -> target instanceof Player || target instanceof Squid));
    }

    public boolean isMoving() {
        return this.moving;
    }

    private void setMoving(boolean moving) {
        this.moving = moving;
    }

    /**
     * Vanilla keeps this id in synced entity data so clients can draw the beam. Here it is a plain
     * field that is never sent to clients.
     */
    void setActiveAttackTarget(int id) {
        this.activeAttackTarget = id;
    }

    public boolean hasActiveAttackTarget() {
        return this.activeAttackTarget != 0;
    }

    @Override
    public void aiStep() {
        if (this.isAlive()) {
            if (this.isInWater()) {
                this.setAirSupply(300);
            } else if (this.onGround()) {
                // out of water it flops
                this.setDeltaMovement(this.getDeltaMovement().add((this.random.nextFloat() * 2.0F - 1.0F) * 0.4F, 0.5,
                        (this.random.nextFloat() * 2.0F - 1.0F) * 0.4F));
                this.setYRot(this.random.nextFloat() * 360.0F);
                this.setOnGround(false);
            }
            if (this.hasActiveAttackTarget()) {
                this.setYRot(this.yHeadRot);
            }
        }
        super.aiStep();
        if (this.isEffectiveAi()) {
            // the host's move control flags it moving while it swims somewhere
            this.setMoving(this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // still, its spikes are out and cut a melee attacker
        if (!this.isMoving() && !source.is(DamageTypeTags.AVOIDS_GUARDIAN_THORNS) && !source.is(DamageTypes.THORNS)
                && source.getDirectEntity() instanceof LivingEntity attacker) {
            attacker.hurtServer(level, this.damageSources().thorns(this), 2.0F);
        }
        if (this.randomStrollGoal != null) {
            this.randomStrollGoal.trigger();
        }
        return super.hurtServer(level, source, amount);
    }

    private float tailAnimation, tailAnimationO, spikesAnimation, spikesAnimationO;

    public float getTailAnimation(float partialTick) {
        return this.tailAnimationO + (this.tailAnimation - this.tailAnimationO) * partialTick;
    }

    public float getSpikesAnimation(float partialTick) {
        return this.spikesAnimationO + (this.spikesAnimation - this.spikesAnimationO) * partialTick;
    }

    @Override
    public void tick() {
        super.tick();
        this.tailAnimationO = this.tailAnimation;
        this.tailAnimation += this.isMoving() ? 0.3F : 0.1F;
        this.spikesAnimationO = this.spikesAnimation;
        this.spikesAnimation += ((this.isInWater() ? (this.isMoving() ? 0.0F : 1.0F) : 0.0F) - this.spikesAnimation) * 0.1F;
    }

    /** The laser: lock on, charge for the attack duration, then magic plus a melee hit in one tick. */
    static class GuardianAttackGoal extends Goal {
        private final Guardian guardian;
        private int attackTime;
        private final boolean elder;

        GuardianAttackGoal(Guardian guardian) {
            this.guardian = guardian;
            this.elder = guardian instanceof ElderGuardian;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.guardian.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            return super.canContinueToUse()
                    && (this.elder || this.guardian.getTarget() != null && this.guardian.distanceToSqr(this.guardian.getTarget()) > 9.0);
        }

        @Override
        public void start() {
            this.attackTime = -10;
            this.guardian.getNavigation().stop();
            LivingEntity target = this.guardian.getTarget();
            if (target != null) {
                this.guardian.getLookControl().setLookAt(target, 90.0F, 90.0F);
            }
        }

        @Override
        public void stop() {
            this.guardian.setActiveAttackTarget(0);
            this.guardian.setTarget(null);
            this.guardian.randomStrollGoal.trigger();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = this.guardian.getTarget();
            if (target == null) {
                return;
            }
            this.guardian.getNavigation().stop();
            this.guardian.getLookControl().setLookAt(target, 90.0F, 90.0F);
            if (!this.guardian.hasLineOfSight(target)) {
                this.guardian.setTarget(null);
                return;
            }
            this.attackTime++;
            // At lock-on, vanilla also broadcasts an entity event for the beam sound unless the
            // guardian is silent. This stub only records the target id.
            if (this.attackTime == 0) {
                this.guardian.setActiveAttackTarget(target.getId());
            } else if (this.attackTime >= this.guardian.getAttackDuration()) {
                float magic = 1.0F;
                ServerLevel level = getServerLevel(this.guardian);
                if (level.getDifficulty() == Difficulty.HARD) {
                    magic += 2.0F;
                }
                if (this.elder) {
                    magic += 2.0F;
                }
                target.hurtServer(level, this.guardian.damageSources().indirectMagic(this.guardian, this.guardian), magic);
                this.guardian.doHurtTarget(level, target);
                this.guardian.setTarget(null);
            }
        }
    }
}
