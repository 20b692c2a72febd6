/*
 * Defines a forest monkey mob whose server tick, AI goals and two synced flags work together. On
 * the server, the tick derives DATA_CLIMBING from tree contact, and the threat-then-bite goal
 * raises and clears DATA_THREAT. On the client, the tick eases threatAnim toward DATA_THREAT for
 * the model. The shared climb goal switches gravity off while perching, and the tick switches it
 * back on once that goal stops reporting a perch. Targets come from HurtByTargetGoal, and the bite
 * goal clears the target when it ends.
 */
package com.weltatix.primitivecraft.world.r10.forestlife;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.fox.Fox;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jspecify.annotations.Nullable;

/**
 * Barbary macaque: a troop monkey of the forest.
 *
 * <p>It climbs trees through the shared {@link ForestClimbing.ClimbTreeGoal}
 * and perches there a while. When it has a target it first holds a threat
 * display, and only after that commits to biting, at most twice. It keeps
 * near its own kind, takes no fall damage, and spawns on overworld ground or
 * leaves.
 */
public class BarbaryMacaque extends Animal {
    public static final String ID = "barbary_macaque";
    public static final MobCategory CATEGORY = MobCategory.CREATURE;

    /** Threat-display ticks before the bite. */
    public static final int THREAT_TICKS = 20;
    /**
     * Written only on the server in tick and read through isClimbing, so client and server both
     * treat the mob as on a climbable while it is true.
     */
    private static final EntityDataAccessor<Boolean> DATA_CLIMBING =
            SynchedEntityData.defineId(BarbaryMacaque.class, EntityDataSerializers.BOOLEAN);
    /**
     * True from the start of ThreatThenBiteGoal until its display phase ends or the goal stops; it
     * also picks the ambient sound.
     */
    private static final EntityDataAccessor<Boolean> DATA_THREAT =
            SynchedEntityData.defineId(BarbaryMacaque.class, EntityDataSerializers.BOOLEAN);

    /**
     * Client-only, stepping at most 0.2 per tick toward 0 or 1, so a full rise takes 5 ticks;
     * threatAnimO holds the previous tick's value for interpolation.
     */
    private float threatAnim;
    private float threatAnimO;
    /** Handle on our tree goal so the tick can restore gravity once it is no longer perching. */
    private ForestClimbing.@Nullable ClimbTreeGoal climb;

    public BarbaryMacaque(EntityType<? extends BarbaryMacaque> type, Level level) {
        super(type, level);
    }

    /**
     * Hitbox 0.6 wide and 0.75 tall with eyes at 0.62, tracked within a range of 10.
     */
    public static EntityType.Builder<BarbaryMacaque> configure(EntityType.Builder<BarbaryMacaque> builder) {
        return builder.sized(0.6F, 0.75F).eyeHeight(0.62F).clientTrackingRange(10);
    }

    /**
     * Reuses the fox attribute set unchanged.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Fox.createAttributes();
    }

    /** Overworld ground or leaves below, and enough light unless the spawn reason ignores it. */
    public static boolean checkSpawnRules(EntityType<com.weltatix.primitivecraft.world.r10.forestlife.BarbaryMacaque> type,
                                          net.minecraft.world.level.ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, net.minecraft.util.RandomSource random) {
        // The block under the spawn position must be overworld substrate or leaves, and the light
        // check is skipped only for spawn reasons that ignore it.
        return (level.getBlockState(pos.below()).is(BlockTags.SUBSTRATE_OVERWORLD)
                        || level.getBlockState(pos.below()).is(BlockTags.LEAVES))
                && (EntitySpawnReason.ignoresLightRequirements(reason)
                        || isBrightEnoughToSpawn(level, pos));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The parent entries are defined first, then the two flags, both starting false.
        super.defineSynchedData(builder);
        builder.define(DATA_CLIMBING, false);
        builder.define(DATA_THREAT, false);
    }

    @Override
    protected net.minecraft.world.entity.ai.navigation.PathNavigation createNavigation(Level level) {
        // can climb walls
        return new net.minecraft.world.entity.ai.navigation.WallClimberNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so while a target exists the bite goal, which holds MOVE and LOOK,
        // blocks breeding, tempting, following, troop keeping, climbing and strolling.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new ThreatThenBiteGoal());
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        goalSelector.addGoal(3, new TemptGoal(this, 1.1, s -> s.is(ModR10Forestlife.MACAQUE_FOOD), false));
        goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        // Ranked above climbing, so regrouping with the troop takes the MOVE flag before a tree
        // climb can.
        goalSelector.addGoal(5, new KeepWithTroopGoal());
        // Kept in a field so tick can ask whether it is perching; chance 240 is a one-in-240 roll
        // per canUse check, and scare 0 turns off player detection.
        climb = new ForestClimbing.ClimbTreeGoal(this, 1.1, 240, 0.0);
        goalSelector.addGoal(6, climb);
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.9));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // When hurt, the macaque targets its attacker and alerts nearby macaques to target it too.
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            // no longer perching: restore gravity
            if (isNoGravity() && (climb == null || !climb.perching())) {
                setNoGravity(false);
            }
            // climb pose while pressed against a tree, or held up beside one
            this.entityData.set(DATA_CLIMBING,
                    (horizontalCollision || isNoGravity())
                            && ForestClimbing.againstTree(this));
        } else {
            // The previous value is saved before stepping, so getThreatAnim can blend the two.
            this.threatAnimO = this.threatAnim;
            this.threatAnim = Mth.approach(this.threatAnim,
                    this.entityData.get(DATA_THREAT) ? 1.0F : 0.0F, 0.2F);
        }
    }

    public boolean isClimbing() {
        return this.entityData.get(DATA_CLIMBING);
    }

    public boolean isThreatening() {
        return this.entityData.get(DATA_THREAT);
    }

    /** Smoothed 0..1 threat-display intensity for the model. */
    public float getThreatAnim(float partialTicks) {
        // Example: threatAnimO 0.4, threatAnim 0.6 and partialTicks 0.5 give 0.5.
        return Mth.lerp(partialTicks, this.threatAnimO, this.threatAnim);
    }

    /** While climbing, the mob counts as on a climbable. */
    @Override
    public boolean onClimbable() {
        // Because the flag is synced, the climbing movement applies on the client as well.
        return isClimbing();
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        // Always refuses fall damage, so dropping off a perch costs nothing.
        return false;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ModR10Forestlife.MACAQUE_FOOD);
    }

    @Override
    @Nullable
    public BarbaryMacaque getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Creates a new macaque with the breeding spawn reason; the partner plays no part in the
        // result.
        return ModR10Forestlife.BARBARY_MACAQUE.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        // a chatter, and an aggressive call while threatening
        return isThreatening() ? SoundEvents.FOX_AGGRO : SoundEvents.FOX_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.FOX_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.FOX_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Adults sit at 0.8 and babies at 1.2, plus up to ±0.075 of jitter; a random draw of 0.9
        // gives an adult 0.8 + 0.4 × 0.15 = 0.86.
        return (this.isBaby() ? 1.2F : 0.8F) + (this.random.nextFloat() - 0.5F) * 0.15F;
    }

    @Override
    public int getAmbientSoundInterval() {
        // The ambient sound interval is 140 ticks.
        return 140;
    }

    /** Stand still and threaten the target for a while, then bite it at most twice. */
    class ThreatThenBiteGoal extends Goal {
        /**
         * ticks counts goal ticks since start, bites counts landed bites, and cooldown counts
         * ticks left before another bite is allowed.
         */
        private int ticks;
        private int bites;
        private int cooldown;

        ThreatThenBiteGoal() {
            // MOVE and LOOK shut out the lower-priority walking and looking goals during the whole
            // display and chase.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = BarbaryMacaque.this.getTarget();
            // Babies never start the goal, though a target set while still a baby is kept.
            return t != null && t.isAlive() && !BarbaryMacaque.this.isBaby();
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity t = BarbaryMacaque.this.getTarget();
            // The goal ends after 120 ticks, after the second bite, or when the target dies or is
            // cleared.
            return t != null && t.isAlive() && this.ticks < 120 && this.bites < 2;
        }

        @Override
        public void start() {
            this.ticks = 0;
            this.bites = 0;
            this.cooldown = 0;
            // The mob starts the display standing, with the flag raised and an aggressive call
            // played once.
            BarbaryMacaque.this.getNavigation().stop();
            BarbaryMacaque.this.entityData.set(DATA_THREAT, true);
            BarbaryMacaque.this.playSound(SoundEvents.FOX_AGGRO, 0.9F, 0.75F);
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Running every tick keeps the 20-tick display and the bite cooldown in real ticks.
            return true;
        }

        @Override
        public void tick() {
            BarbaryMacaque self = BarbaryMacaque.this;
            LivingEntity t = self.getTarget();

            // A null target only skips this tick; canContinueToUse then ends the goal.
            if (t == null) return;
            
            // ticks is raised before the check, so the display covers ticks 1 to 19 and the chase
            // begins on tick 20.
            this.ticks++;
            self.getLookControl().setLookAt(t, 30.0F, 30.0F);

            // threat display before any attack
            if (this.ticks < 20) {
                // Navigation is stopped again each display tick so that nothing else can start the
                // mob walking.
                self.getNavigation().stop();
                return;
            }

            // display over: drop the threat pose and go for the bite
            self.entityData.set(DATA_THREAT, false);
            // The path is re-issued every tick so the chase follows a moving target at speed 1.4.
            self.getNavigation().moveTo(t, 1.4);
            // After a bite the cooldown is 20: the first bite can land on tick 20, ticks 21 to 40
            // count it down, and the next bite can land on tick 41.
            if (this.cooldown > 0) this.cooldown--;
            else if (self.isWithinMeleeAttackRange(t) && self.getSensing().hasLineOfSight(t)
                    && self.level() instanceof ServerLevel server) {
                self.swing(InteractionHand.MAIN_HAND);
                self.doHurtTarget(server, t);
                self.playSound(SoundEvents.PANDA_BITE, 0.8F, 1.2F);
                this.bites++;
                this.cooldown = 20;
            }
        }

        /** Give up the target and stop moving. */
        @Override
        public void stop() {
            // The flag is cleared even when the goal ends mid-display, and dropping the target
            // keeps canUse from restarting at once.
            BarbaryMacaque.this.entityData.set(DATA_THREAT, false);
            BarbaryMacaque.this.setTarget(null);
            BarbaryMacaque.this.getNavigation().stop();
        }
    }

    /** Stay with the troop: walk toward the nearest macaque when it is more than 10 blocks away. */
    class KeepWithTroopGoal extends Goal {
        /**
         * mate is the macaque being walked to; recheck throttles the costly entity scan.
         */
        private @Nullable BarbaryMacaque mate;
        private int recheck;

        KeepWithTroopGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // recheck starts at 0, so the first call drops to -1 and scans, after which scans
            // happen at most once per 40 canUse calls.
            if (--this.recheck > 0) return false;
            this.recheck = 40;
            BarbaryMacaque self = BarbaryMacaque.this;
            // The search reaches 24 blocks out and 6 up or down from the hitbox and skips itself
            // and dead macaques.
            List<BarbaryMacaque> near = self.level().getEntitiesOfClass(BarbaryMacaque.class,
                    self.getBoundingBox().inflate(24.0, 6.0, 24.0),
                    other -> other != self && other.isAlive());
            BarbaryMacaque best = null;
            double bestD = Double.MAX_VALUE;
            for (BarbaryMacaque m : near) {
                double dd = m.distanceToSqr(self);
                if (dd < bestD) { bestD = dd; best = m; }
            }
            // The squared distance is compared with 100: a nearest macaque at 15 blocks (225) is
            // chosen, one at 8 blocks (64) means the troop is close enough, and with none found
            // best stays null.
            this.mate = bestD > 10.0 * 10.0 ? best : null;
            return this.mate != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Walking stops inside 5 blocks (25 squared) or once the path is done; the gap between
            // 5 and 10 blocks keeps the goal from restarting at once.
            return this.mate != null && this.mate.isAlive()
                    && BarbaryMacaque.this.distanceToSqr(this.mate) > 5.0 * 5.0
                    && !BarbaryMacaque.this.getNavigation().isDone();
        }

        @Override
        public void start() {
            // Walks toward the chosen macaque at normal speed 1.0.
            BarbaryMacaque.this.getNavigation().moveTo(this.mate, 1.0);
        }

        @Override
        public void stop() {
            // Clearing the mate lets the next scan choose afresh.
            this.mate = null;
        }
    }
}
