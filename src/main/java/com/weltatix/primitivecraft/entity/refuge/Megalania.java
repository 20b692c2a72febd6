package com.weltatix.primitivecraft.entity.refuge;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.RefugesConfig;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A large predatory lizard. It scents wounded players and prey from afar, trails
 * them, hisses a short tell before each bite-and-toss, then backs off before the
 * next strike. A lit campfire nearby drives it away and keeps it from hunting for
 * a while; it only hunts while warm.
 */
public class Megalania extends Monster {

    public static final String ID = "megalania";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;
    public static final float WIDTH = 1.4f;
    public static final float HEIGHT = 0.85f;

    /** Entity types it hunts besides players. */
    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE,
            PrimitiveCraft.id("megalania_prey"));

    /** Plain predator kills bank small XP — a hunt, not a bounty. */
    public static final int XP = 5;

    /** Ticks between bites. */
    public static final int ATTACK_INTERVAL = 40;

    /** A lit campfire within this many blocks repels it. */
    public static final int REPELLENT_RANGE = 8;
    /**
     * Vertical half-height of the scan box; horizontally it reaches REPELLENT_RANGE, giving a 17 x
     * 9 x 17 block box.
     */
    public static final int REPELLENT_RANGE_Y = 4;
    /** Ticks a found campfire keeps it from hunting. */
    public static final int PACIFY_TICKS = 200;
    /** Range at which it scents wounded prey. */
    public static final double SCENT_RANGE = 32;
    /** At/below this health fraction, prey & players are WOUNDED — scent-locked from much farther. */
    public static final float WOUNDED = 0.5f;
    /** Speed while trailing a wounded target from outside biting range. */
    public static final double TRAIL_SPEED = 0.8;
    /** Tell wind-up before the bite lands. */
    public static final int TELL_TICKS = 15;
    /** Ticks spent backing off after a bite before it stalks again. */
    public static final int BACK_OFF_TICKS = 25;

    /**
     * Values of the synced DATA_STATE byte; the client tick reads TRAIL and TELL to drive the
     * tongue and tell animations.
     */
    public static final byte IDLE = 0;
    public static final byte TRAIL = 1;
    public static final byte TELL = 2;
    public static final byte BITE = 3;

    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Megalania.class, EntityDataSerializers.BYTE);

    private final RefugesWarmth warmth = new RefugesWarmth(this, PrimitiveCraft.id("megalania_chill"));
    private final GaitTracker gait = new GaitTracker(MegalaniaGait.SPEC);

    private int pacified;
    private @Nullable BlockPos repellent;
    /** While set, it never picks a target on its own. */
    private boolean scripted;

    // Game times of the last tell and bite.
    private long tellTime = -1;
    private long biteTime = -1;

    private float tellAnim;
    private float tellAnimO;
    private int biteAnim;
    private int tongueTicks;

    public Megalania(EntityType<? extends Megalania> type, Level level) {
        super(type, level);
        xpReward = XP;
    }

    public static EntityType.Builder<Megalania> configure(EntityType.Builder<Megalania> builder) {
        return builder.sized(WIDTH, HEIGHT).eyeHeight(0.6f).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Hoglin.createAttributes();
    }

    public static boolean checkSpawnRules(EntityType<Megalania> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!RefugesConfig.allows(RefugesConfig.MEGALANIA_SPAWNS, reason)) return false;
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        return EntitySpawnReason.isSpawner(reason)
                || Monster.checkMonsterSpawnRules(type, level, reason, pos, random);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Head back to warmth when chilled.
        goalSelector.addGoal(0, new RefugesWarmth.ReturnGoal(this, this::warmth, 1.0));
        goalSelector.addGoal(1, new AvoidFireGoal());
        goalSelector.addGoal(2, new HuntGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.4));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Wounded targets within scent range.
        targetSelector.addGoal(2, new ScentGoal());
        // Players and prey in sight, only while able to hunt.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10,
                true, false, (target, level) -> !scripted && canHunt()
                        && (target instanceof Player || target.is(PREY))));
    }

    /** Not pacified and warm enough to hunt. */
    private boolean canHunt() {
        return pacified <= 0 && warmth.canHunt();
    }

    /** At or below half health — the one truth the scent-line keys on. */
    public static boolean isWounded(LivingEntity e) {
        // Uses <=, so a target at exactly half health counts as wounded, e.g. 10 of 20.
        return e.getHealth() <= e.getMaxHealth() * WOUNDED;
    }

    // --- synced state -------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        entityData.define(DATA_STATE, IDLE);
    }

    public byte getState() {
        return entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        entityData.set(DATA_STATE, state);
    }

    public void forceState(int state) {
        // The int is narrowed to a byte with no range check; only the four state constants are
        // read anywhere.
        setState((byte) state);
    }

    public void setScripted(boolean scripted) {
        this.scripted = scripted;
    }

    public void setWarmthOverride(@Nullable Boolean warm) {
        warmth.setOverride(warm);
    }

    public RefugesWarmth warmth() {
        return warmth;
    }

    public int pacified() {
        return pacified;
    }

    public long tellTime() {
        return tellTime;
    }

    public long biteTime() {
        return biteTime;
    }

    // --- server tick --------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel level) {
            warmth.tick();
            if (pacified > 0) pacified--;
            // Stagger the campfire scan across the 20 ticks.
            if ((tickCount + getId()) % 20 == 0) {
                repellent = findRepellent(level);
                if (repellent != null) {
                    // Each scan that finds a fire resets pacification to the full 200 ticks and
                    // drops the target, so it stays pacified as long as a fire stays in range.
                    pacified = PACIFY_TICKS;
                    setTarget(null);
                }
            }
        } else {
            gait.tick(this, 1f);
            // Client anim mirrors step toward the synced state.
            byte state = getState();
            tellAnimO = tellAnim;
            // Moves toward 1 during TELL and 0 otherwise, rising at most 0.25 and falling at most
            // 0.15 per tick, so full wind-up takes 4 ticks and easing off takes 7.
            tellAnim += Mth.clamp((state == TELL ? 1f : 0f) - tellAnim, -0.15f, 0.25f);
            if (biteAnim > 0) biteAnim--;
            if (tongueTicks > 0) tongueTicks--;
            else if (random.nextInt(state == TRAIL || state == TELL ? 8 : 60) == 0) tongueTicks = 8;
        }
    }

    /** First lit campfire in the surrounding box, or null — the repellent test. */
    private @Nullable BlockPos findRepellent(ServerLevel level) {
        BlockPos at = blockPosition();
        for (BlockPos p : BlockPos.betweenClosed(
                at.offset(-REPELLENT_RANGE, -REPELLENT_RANGE_Y, -REPELLENT_RANGE),
                at.offset(REPELLENT_RANGE, REPELLENT_RANGE_Y, REPELLENT_RANGE))) {
            if (CampfireBlock.isLitCampfire(level.getBlockState(p))) return p.immutable();
        }
        return null;
    }

    // --- bite & toss --------------------------------------------------------

    /**
     * Bites the target for a randomized share of the attack damage and, if it
     * landed, tosses it aside at a slightly random angle.
     */
    public boolean biteAndToss(ServerLevel level, LivingEntity target) {
        float attack = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // With attack damage 6 the result ranges from 3 to 8: half the damage plus 0 to 5. nextInt
        // needs a positive bound, so any damage under 1 is used unchanged.
        float damage = (int) attack > 0 ? attack / 2f + level.getRandom().nextInt((int) attack) : attack;
        var source = damageSources().mobAttack(this);
        boolean hurt = target.hurtServer(level, source, damage);
        if (hurt) {
            EnchantmentHelper.doPostAttackEffects(level, target, source);
            double power = getAttributeValue(Attributes.ATTACK_KNOCKBACK)
                    - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
            if (power > 0) {
                double xd = target.getX() - getX();
                double zd = target.getZ() - getZ();
                // The toss direction is rotated by a whole number of degrees from -10 to 10,
                // converted to radians for yRot.
                float angle = (level.getRandom().nextInt(21) - 10) * Mth.DEG_TO_RAD;
                double h = power * (0.2f + level.getRandom().nextFloat() * 0.5f);
                Vec3 push = new Vec3(xd, 0, zd).normalize().scale(h).yRot(angle);
                double v = power * level.getRandom().nextFloat() * 0.5;
                target.push(push.x, v, push.z);
                // Marks the target so the changed velocity is sent to clients.
                target.hurtMarked = true;
            }
        }
        // Event 4 is sent even when the bite missed, so clients still play the bite animation;
        // handleEntityEvent turns it into biteAnim.
        level.broadcastEntityEvent(this, (byte) 4);
        playSound(SoundEvents.EVOKER_FANGS_ATTACK, 1f, 0.7f);
        biteTime = level.getGameTime();
        return hurt;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, net.minecraft.world.entity.Entity target) {
        // Living targets always get the bite-and-toss.
        return target instanceof LivingEntity living ? biteAndToss(level, living) : super.doHurtTarget(level, target);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == 4) biteAnim = 10;
        else super.handleEntityEvent(id);
    }

    // --- renderer accessors -------------------------------------------------

    public GaitTracker gait() {
        return gait;
    }

    public float getTellAnim(float partialTicks) {
        return Mth.lerp(partialTicks, tellAnimO, tellAnim);
    }

    public float getBiteAnim(float partialTicks) {
        // Maps the 10-tick bite countdown to 1..0 for the renderer.
        return Math.max(0f, biteAnim - partialTicks) / 10f;
    }

    public float getTongue(float partialTicks) {
        float t = Math.max(0f, tongueTicks - partialTicks);
        // Half a sine wave over the 8-tick flick: 0 at start and end, 1 at the midpoint.
        return Mth.sin(t / 8f * Mth.PI);
    }

    // --- sound (Hoglin-family, pitched down for the weight) ------------------

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.HOGLIN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.HOGLIN_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.7f;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.HOGLIN_STEP, 0.15f, 0.7f);
    }

    // --- goals --------------------------------------------------------------

    /**
     * Targets the nearest wounded player or prey within {@link #SCENT_RANGE},
     * checked once a second. The target is kept while it stays wounded, or
     * while it stays close.
     */
    private class ScentGoal extends Goal {
        private @Nullable LivingEntity found;

        ScentGoal() {
            setFlags(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            Megalania self = Megalania.this;
            if (self.scripted || !canHunt() || self.getTarget() != null
                    || (self.tickCount + self.getId()) % 20 != 0) return false;
            LivingEntity best = null;
            // Starts at the squared scent range, so only entities strictly inside 32 blocks can
            // win.
            double bestD = SCENT_RANGE * SCENT_RANGE;
            for (LivingEntity e : self.level().getEntitiesOfClass(LivingEntity.class,
                    self.getBoundingBox().inflate(SCENT_RANGE, 8, SCENT_RANGE),
                    e -> e != self && e.isAlive()
                            && (e instanceof Player p ? !p.isCreative() && !p.isSpectator() : e.is(PREY))
                            && isWounded(e))) {
                double d = self.distanceToSqr(e);
                if (d < bestD) {
                    bestD = d;
                    best = e;
                }
            }
            found = best;
            return best != null;
        }

        @Override
        public void start() {
            Megalania.this.setTarget(found);
        }

        @Override
        public boolean canContinueToUse() {
            // Keep a wounded target within 40 blocks; a healed one only within 16.
            Megalania self = Megalania.this;
            LivingEntity t = self.getTarget();
            return t != null && t.isAlive() && self.canHunt()
                    && self.distanceToSqr(t) < 40 * 40
                    && (isWounded(t) || self.distanceToSqr(t) < 16 * 16);
        }

        @Override
        public void stop() {
            Megalania self = Megalania.this;
            // Clears the target only when the scent conditions have lapsed, so a target still
            // valid keeps being hunted by other goals.
            if (!canContinueToUse()) self.setTarget(null);
        }
    }

    /** Tell-then-bite on the target; trail wounded targets at range; back off after each bite. */
    private class HuntGoal extends Goal {
        private int attackCooldown;
        private int tellTicks;
        private int backOff;

        HuntGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            Megalania self = Megalania.this;
            LivingEntity t = self.getTarget();
            return t != null && t.isAlive() && self.canHunt();
        }

        @Override
        public boolean canContinueToUse() {
            // Stops as soon as the target dies or hunting is no longer allowed, e.g. on
            // pacification or chill.
            return canUse();
        }

        @Override
        public void start() {
            tellTicks = 0;
            backOff = 0;
        }

        @Override
        public void stop() {
            Megalania self = Megalania.this;
            self.setState(IDLE);
            self.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            Megalania self = Megalania.this;
            LivingEntity t = self.getTarget();
            if (t == null || !(self.level() instanceof ServerLevel level)) return;

            if (attackCooldown > 0) attackCooldown--;
            self.getLookControl().setLookAt(t, 30f, 30f);

            // During the tell the megalania stands still; the bite lands only after TELL_TICKS
            // ticks.
            if (self.getState() == TELL) {
                tellTicks++;
                self.getNavigation().stop();
                if (tellTicks >= TELL_TICKS) {
                    self.setState(BITE);
                    // Range is checked again at bite time, so a target that stepped away during
                    // the tell is missed, but cooldown and back-off still apply.
                    if (self.isWithinMeleeAttackRange(t) || self.distanceTo(t) < 2.6) {
                        self.swing(InteractionHand.MAIN_HAND);
                        self.doHurtTarget(level, t);
                    }
                    attackCooldown = ATTACK_INTERVAL;
                    backOff = BACK_OFF_TICKS;
                    // BITE is set and cleared in the same tick, so it reaches clients at most
                    // briefly; the entity event drives the bite animation.
                    self.setState(IDLE);
                }
                return;
            }

            // After a bite: step away from the target before stalking again.
            if (backOff > 0) {
                backOff--;
                if (self.getNavigation().isDone()) {
                    // Picks a spot up to 6 blocks away from the target; if none is found it stays
                    // put this tick.
                    Vec3 away = DefaultRandomPos.getPosAway(self, 6, 3, t.position());
                    if (away != null) self.getNavigation().moveTo(away.x, away.y, away.z, 1.0);
                }
                return;
            }

            // Trail: a wounded target at range gets the slower trailing gait.
            boolean trailing = isWounded(t) && self.distanceTo(t) > 6.0;
            byte state = trailing ? TRAIL : IDLE;
            // Written only on change, so the synced value is not set every tick.
            if (self.getState() != state) self.setState(state);

            if (attackCooldown <= 0 && self.distanceTo(t) < 2.4 && self.hasLineOfSight(t)) {
                // Close and in sight: start the tell with a hiss and a puff.
                self.setState(TELL);
                self.tellTime = level.getGameTime();
                tellTicks = 0;
                self.playSound(RefugesSounds.hiss(), 1.4f, 0.6f);
                level.sendParticles(ParticleTypes.POOF, self.getX(), self.getY() + 0.7,
                        self.getZ(), 3, 0.3, 0.1, 0.3, 0.01);
                return;
            }

            // Repaths every 10 ticks even mid-path so the chase follows a moving target.
            if (self.getNavigation().isDone() || self.tickCount % 10 == 0) {
                self.getNavigation().moveTo(t, trailing ? TRAIL_SPEED : 1.0);
            }
        }
    }

    /** Move away from a nearby lit campfire. */
    private class AvoidFireGoal extends Goal {
        AvoidFireGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Active while the last scan found a fire; repellent is refreshed only by the
            // once-a-second scan in tick.
            return repellent != null;
        }

        @Override
        public void tick() {
            Megalania self = Megalania.this;
            BlockPos fire = repellent;
            if (fire == null) return;
            if (self.getNavigation().isDone() || self.tickCount % 20 == 0) {
                // Retargets a flee point up to 8 blocks from the fire every second or whenever the
                // path ends.
                Vec3 away = DefaultRandomPos.getPosAway(self, 8, 4, Vec3.atCenterOf(fire));
                if (away != null) self.getNavigation().moveTo(away.x, away.y, away.z, 1.0);
            }
        }
    }
}
