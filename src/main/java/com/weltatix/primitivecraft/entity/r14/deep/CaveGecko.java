/*
 * Defines a small ambient mob that moves with wall-climbing navigation, flees players who are not
 * sneaking, and hunts nearby tagged prey. A synced byte holds two flags: CLIMBING, which the
 * server rewrites every tick from horizontal collision, and TAILLESS, which the first damage taken
 * while the gecko still has its tail sets, together with a speed burst. HuntGoal finds the nearest
 * tagged mob, re-paths toward it and calls eat() once it is within bite range; eat() damages the
 * prey, heals the gecko and counts the meal. The remaining overrides give it bat-like sounds and
 * no fall damage, and keep it from being pushed.
 */
package com.weltatix.primitivecraft.entity.r14.deep;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Cave gecko: a harmless, skittish insectivore that climbs walls and hunts the mobs in
 * {@link DeepTags#GECKO_PREY}. The first time it is hurt it drops its tail and flees
 * with a burst of speed.
 */
public class CaveGecko extends PathfinderMob {
    public static final String ID = "cave_gecko";
    public static final MobCategory CATEGORY = MobCategory.AMBIENT;
    public static final float WIDTH = 0.5f;
    public static final float HEIGHT = 0.25f;
    /**
     * Hunting search radius in blocks: the gecko's bounding box is grown by this amount on every
     * side before scanning for prey.
     */
    public static final double HUNT = 6.0;

    /**
     * A single synced byte carries both flags so that clients see climbing and tail loss. CLIMBING
     * is bit 0 (value 1) and TAILLESS is bit 1 (value 2).
     */
    private static final EntityDataAccessor<Byte> DATA_FLAGS =
            SynchedEntityData.defineId(CaveGecko.class, EntityDataSerializers.BYTE);
    private static final int CLIMBING = 1;
    private static final int TAILLESS = 1 << 1;

    /** Total prey animals eaten. */
    public int meals;

    public CaveGecko(EntityType<? extends CaveGecko> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<CaveGecko> configure(EntityType.Builder<CaveGecko> b) {
        // Builder settings for the gecko's entity type: the fixed size, an eye height just below
        // the 0.25 height, and a short client tracking range of 5.
        return b.sized(WIDTH, HEIGHT).eyeHeight(0.15f).clientTrackingRange(5);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the bat's attribute set and adds a walking speed and a follow range of 12.
        return Bat.createAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 12.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The default 0 means a fresh gecko is not climbing and still has its tail.
        builder.define(DATA_FLAGS, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority. Floating beats panic (speed 2.0), which beats
        // avoiding players within 5 blocks (speed 1.2 when walking, 1.6 when sprinting). Sneaking
        // players and spectators are not avoided.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 2.0));
        goalSelector.addGoal(
                2,
                new AvoidEntityGoal<>(
                        this, Player.class, 5.0f, 1.2, 1.6, p -> !p.isSpectator() && !p.isShiftKeyDown()));
        // Hunting ranks below every flight goal, so a panicking or fleeing gecko does not chase
        // prey.
        goalSelector.addGoal(4, new HuntGoal(this));
        // Strolling and looking around fill idle time; the stroll starts with a 0.02 chance per
        // check.
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8, 0.02f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // WallClimberNavigation lets paths go up vertical walls; the CLIMBING flag then lets the
        // entity actually move up them.
        return new WallClimberNavigation(this, level);
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server writes the flag, and the synced data copies it to clients, so both sides
        // agree in onClimbable().
        if (!level().isClientSide()) {
            setFlag(CLIMBING, horizontalCollision);
        }
    }

    /** The gecko climbs any wall it bumps into. */
    @Override
    public boolean onClimbable() {
        return flag(CLIMBING);
    }

    public boolean isClimbing() {
        return flag(CLIMBING);
    }

    public boolean isTailless() {
        return flag(TAILLESS);
    }

    private boolean flag(int bit) {
        // Bit test: with flags 3, both flag(1) and flag(2) are true; with flags 2, only TAILLESS
        // is.
        return (entityData.get(DATA_FLAGS) & bit) != 0;
    }

    private void setFlag(int bit, boolean on) {
        byte b = entityData.get(DATA_FLAGS);
        // OR sets the bit and AND with the complement clears it. For example, clearing CLIMBING
        // from 3 gives 3 & ~1 = 2, which leaves TAILLESS as it was.
        entityData.set(DATA_FLAGS, (byte) (on ? b | bit : b & ~bit));
    }

    /** The tail drops when the gecko is struck; the burst of speed covers the retreat. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // The tail drops only if the hit landed, the gecko survived it and the tail is still
        // there. Setting TAILLESS here makes every later hit skip this block while the flag stays
        // set.
        if (hurt && isAlive() && !isTailless()) {
            setFlag(TAILLESS, true);
            playSound(SoundEvents.BAT_HURT, 0.6f, 2.0f);
            // Amplifier 2 means Speed III, and 60 ticks is three seconds.
            addEffect(new MobEffectInstance(MobEffects.SPEED, 60, 2));
            // Six brown-dye item particles burst just above the gecko's feet as the dropped tail.
            level.sendParticles(
                    new ItemParticleOption(ParticleTypes.ITEM, Items.BROWN_DYE),
                    getX(),
                    getY() + 0.1,
                    getZ(),
                    6,
                    0.1,
                    0.05,
                    0.1,
                    0.05);
        }
        return hurt;
    }

    void eat(ServerLevel level, Mob prey) {
        // GuanoRoaches take 1 damage per bite and other prey take 40. The gecko heals and counts a
        // meal either way, even if the prey survives.
        prey.hurtServer(
                level,
                damageSources().mobAttack(this),
                prey instanceof GuanoRoaches ? 1.0f : 40.0f);
        playSound(SoundEvents.FOX_BITE, 0.4f, 1.8f);
        heal(1.0f);
        meals++;
    }

    /** Pick the nearest prey animal and chase it until in bite range. */
    static final class HuntGoal extends Goal {
        private final CaveGecko gecko;
        private @Nullable Mob prey;
        /**
         * Ticks since this chase started; canContinueToUse() compares it against the 200-tick
         * limit.
         */
        private int ticks;

        HuntGoal(CaveGecko gecko) {
            this.gecko = gecko;
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        private @Nullable Mob find() {
            var near = gecko.level()
                    .getEntitiesOfClass(
                            Mob.class,
                            gecko.getBoundingBox().inflate(HUNT),
                            m -> m != gecko && m.isAlive() && m.is(DeepTags.GECKO_PREY));
            Mob best = null;
            for (Mob m : near) {
                // Squared distances are compared directly; the smallest one wins, and on a tie the
                // mob found first is kept.
                if (best == null || m.distanceToSqr(gecko) < best.distanceToSqr(gecko)) {
                    best = m;
                }
            }
            return best;
        }

        @Override
        public boolean canUse() {
            // Scanning passes only one check in six on average, which keeps the entity search from
            // running all the time.
            if (gecko.getRandom().nextInt(6) != 0) {
                return false;
            }
            prey = find();
            return prey != null;
        }

        @Override
        public boolean canContinueToUse() {
            // A chase ends when the prey dies, after 200 ticks (10 seconds), or once the prey is
            // beyond √72 ≈ 8.5 blocks, which is a little past the 6-block search radius.
            return prey != null && prey.isAlive() && ticks < 200 && prey.distanceToSqr(gecko) < 72.0;
        }

        @Override
        public void start() {
            ticks = 0;
        }

        @Override
        public void stop() {
            // Clearing prey and stopping navigation stops the gecko chasing a target the goal has
            // already given up on.
            prey = null;
            gecko.getNavigation().stop();
        }

        @Override
        public void tick() {
            // The field is copied into a local because it is nullable and is cleared after a bite.
            Mob p = prey;
            if (p == null) {
                return;
            }
            ticks++;
            gecko.getLookControl().setLookAt(p, 30.0f, 30.0f);
            // The path is recomputed on ticks 1, 9, 17 and so on, so the moving prey is tracked
            // without re-pathing every tick.
            if (ticks % 8 == 1) {
                gecko.getNavigation().moveTo(p, 1.1);
            }
            // A squared distance of 1.3 is about 1.14 blocks. Setting prey to null after the bite
            // makes canContinueToUse() false, so the goal stops.
            if (gecko.distanceToSqr(p) < 1.3 && gecko.level() instanceof ServerLevel level) {
                gecko.eat(level, p);
                prey = null;
            }
        }
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void checkFallDamage(double ya, boolean onGround, BlockState onState, BlockPos pos) {}

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // The ambient sound plays on about one call in six; the other calls return null, which
        // means silence.
        return random.nextInt(6) == 0 ? SoundEvents.BAT_AMBIENT : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.BAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {}

    @Override
    public float getVoicePitch() {
        return 1.9f;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // The gecko despawns when far from players unless something has marked it persistent.
        return !isPersistenceRequired();
    }
}
