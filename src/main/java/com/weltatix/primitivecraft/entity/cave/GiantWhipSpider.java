package com.weltatix.primitivecraft.entity.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.CaveFaunaConfig;
import com.weltatix.primitivecraft.registry.ModCaveFauna;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.spider.CaveSpider;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Giant Whip Spider.
 *
 * <h3>AI beats</h3>
 * <ul>
 *   <li><b>Senses</b> — anything within {@link #WHIP_REACH}, or moving within {@link #TREMOR_RANGE},
 *       that is not {@link #isLit lit}. Sneaking players count as still. Brightness is block light only.</li>
 *   <li><b>Flee</b> — a player holding a light within {@link #LIGHT_FEAR} sends it away.</li>
 *   <li><b>Tell</b> — within {@link #STRIKE_REACH} it crouches for {@link #TELL_TICKS}, then lunges.</li>
 *   <li><b>Hold</b> — a landed strike pins the target for up to {@link #HOLD_TICKS}, biting every
 *       {@link #BITE_INTERVAL} ticks; a held target holding a light makes it flee instead.</li>
 * </ul>
 *
 * Client animations derive from the synced {@link #getState()}; the strike shudder is driven by an
 * entity event.
 */
public class GiantWhipSpider extends Spider {

    public static final String ID = "giant_whip_spider";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;
    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE,
            PrimitiveCraft.id("giant_whip_spider_prey"));

    /** Distance within which an entity is sensed even when still. */
    public static final double WHIP_REACH = 4.0;

    /** Distance within which a moving entity is sensed. */
    public static final double TREMOR_RANGE = 8.0;

    /** Block light at or above which an entity counts as lit. */
    public static final int LIT = 8;

    /** Range at which a player holding a light makes the spider flee. */
    public static final double LIGHT_FEAR = 5.0;

    /** The tell starts inside this distance. */
    public static final double STRIKE_REACH = 2.2;

    public static final int TELL_TICKS = 15;
    public static final int HOLD_TICKS = 40;
    public static final int BITE_INTERVAL = 20;
    public static final float ESCAPE_DAMAGE = 3f;
    public static final int COOLDOWN = 60;
    public static final double CHASE_SPEED = 1.0;

    public static final byte ROAMING = 0;
    /** The crouched pause before a strike. */
    public static final byte TELLING = 1;
    public static final byte HOLDING = 2;
    public static final byte FLEEING = 3;

    private static final byte EVENT_STRIKE = 76;
    private static final int STRIKE_ANIM = 6;

    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(GiantWhipSpider.class, EntityDataSerializers.BYTE);

    /** Shared grip used to check whether any giant whip spider is pinning an entity. */
    private static final CaveFaunaGrip GRIP_ID = new CaveFaunaGrip(ID, ESCAPE_DAMAGE);

    /**
     * Client-side only: ticked from tick() with the head yaw, so the server never advances this
     * stride.
     */
    private final GiantWhipSpiderStride stride = new GiantWhipSpiderStride(GiantWhipSpiderGait.SPEC);
    /**
     * One grip per spider; GRIP_ID shares the same ID and escape damage, so isPinned on either
     * answers for every giant whip spider.
     */
    private final CaveFaunaGrip grip = new CaveFaunaGrip(ID, ESCAPE_DAMAGE);
    private int stateTicks;
    private int cooldown;
    private int strikeAnim;
    private @Nullable Vec3 fleeFrom;

    // Client-derived cosmetic anims.
    private float tellAnim;
    private float tellAnimO;
    private float holdAnim;
    private float holdAnimO;
    private float crouchAnim;
    private float crouchAnimO;

    public GiantWhipSpider(EntityType<? extends GiantWhipSpider> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<GiantWhipSpider> configure(EntityType.Builder<GiantWhipSpider> b) {
        return b.sized(0.7f, 0.5f).eyeHeight(0.45f).clientTrackingRange(8).notInPeaceful();
    }

    /** Reuses the cave spider's attributes. */
    public static AttributeSupplier.Builder createAttributes() {
        return CaveSpider.createCaveSpider();
    }

    public static boolean checkSpawnRules(EntityType<GiantWhipSpider> t, ServerLevelAccessor l,
                                          EntitySpawnReason r, BlockPos p, RandomSource drng) {
        return CaveFaunaConfig.allowsSpawn(CaveFaunaConfig.GIANT_WHIP_SPIDER_SPAWNS, r)
                && Monster.checkMonsterSpawnRules(t, l, r, p, drng);
    }

    // Skips the spider's spawn extras (no jockeys, no effects).
    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor l,
                                                  DifficultyInstance diff, EntitySpawnReason reason,
                                                  @Nullable SpawnGroupData data) {
        return data;
    }

    // state — synced + client-derived anims ---------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(DATA_STATE, ROAMING);
    }

    public byte getState() {
        return entityData.get(DATA_STATE);
    }

    /**
     * Same-state writes are skipped so stateTicks keeps counting; re-entering the current state
     * never restarts the tell timer or the flee timeout.
     */
    private void setState(byte state) {
        if (state != getState()) {
            entityData.set(DATA_STATE, state);
            stateTicks = 0;
        }
    }

    // goals -----------------------------------------------------------------------------------------

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Shun before strike, strike before roam.
        goalSelector.addGoal(2, new ShunLightGoal());
        goalSelector.addGoal(3, new StrikeGoal());
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SPIDER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SPIDER_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState block) {
        playSound(SoundEvents.SPIDER_STEP, 0.1f, 1.4f);
    }

    /** A lower voice than the base spider. */
    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.8f;
    }

    // senses ----------------------------------------------------------------------------------------

    /** Whether the entity stands in block light of at least {@link #LIT}; daylight is ignored. */
    public static boolean isLit(Entity e) {
        return e.level().getBrightness(LightLayer.BLOCK, e.blockPosition()) >= LIT;
    }

    /** A light item in either hand. */
    public static boolean holdsLight(LivingEntity e) {
        return e.getMainHandItem().is(ModCaveFauna.LIGHTS)
                || e.getOffhandItem().is(ModCaveFauna.LIGHTS);
    }

    /** Horizontal movement, by velocity or by position change since the last tick. */
    private static boolean walking(Entity e) {
        // Position change is checked as well as velocity because some movers report near-zero
        // delta movement while still changing position; 1.0E-4 squared is about 0.01 blocks per
        // tick.
        return e.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4
                || e.getX() != e.xo || e.getZ() != e.zo;
    }

    /** Can the spider sense the entity right now? */
    public boolean senses(LivingEntity e) {
        // Lit entities are never sensed, even at whip reach, so standing in block light of 8 or
        // more hides any entity.
        if (e == this || !e.isAlive() || e.isSpectator() || isLit(e)) return false;
        double d = e.distanceTo(this);
        if (d <= WHIP_REACH) return true;
        // Beyond whip reach only movement is felt; a sneaking player counts as still.
        boolean quiet = e instanceof Player p && p.isShiftKeyDown();
        // Example: a walking non-sneaking zombie at 6 blocks is sensed, a still one at 6 is not,
        // and anything at 3.5 is sensed whether moving or not.
        return !quiet && walking(e) && d <= TREMOR_RANGE;
    }

    /** Players outside creative and peaceful, and mobs tagged as prey. */
    public boolean hunts(LivingEntity e) {
        if (e instanceof Player p) {
            // Peaceful is checked here as well as in configure(), since the difficulty can change
            // after the spider exists.
            return !p.isCreative() && level().getDifficulty() != Difficulty.PEACEFUL;
        }
        return e.typeHolder().is(PREY);
    }

    // strike + hold pin -----------------------------------------------------------------------------

    /** What this spider is holding (null when free). */
    public @Nullable LivingEntity held() {
        return grip.held();
    }

    public boolean isHolding(LivingEntity e) {
        // Both checks are needed: held() may still name an entity whose pin the grip no longer
        // reports.
        return grip.held() == e && grip.isPinned(e);
    }

    /** Whether any giant whip spider is holding the entity. */
    public static boolean isHeldByOne(LivingEntity e) {
        return GRIP_ID.isPinned(e);
    }

    public int getCooldown() {
        return cooldown;
    }

    /** The point where a held entity is kept: 0.8 blocks ahead along the body's yaw. */
    public Vec3 armsPoint() {
        // Pitch 0 keeps the point level with the body; only yaw sets the direction.
        Vec3 f = Vec3.directionFromRotation(0f, getYRot());
        return position().add(f.scale(0.8));
    }

    public void startTell(LivingEntity target) {
        setTarget(target);
        setState(TELLING);
        getNavigation().stop();
        playSound(SoundEvents.SILVERFISH_AMBIENT, 0.8f, 0.6f);
    }

    /**
     * Hits the target and pins it if the hit lands and the target can be held.
     * Returns whether the hit landed.
     */
    public boolean strike(ServerLevel level, LivingEntity target) {
        strikeAnim = STRIKE_ANIM;
        level.broadcastEntityEvent(this, EVENT_STRIKE);
        boolean hit = doHurtTarget(level, target);
        // Cooldown is set whether or not the hit lands, so a missed lunge still waits 60 ticks
        // before the next hunt.
        cooldown = COOLDOWN;
        if (hit && target.isAlive() && CaveFaunaGrip.holdable(target, this)) {
            grip.start(target, HOLD_TICKS, armsPoint());
            setState(HOLDING);
            return true;
        }
        // A hit on a target that cannot be held still returns true, but the spider goes back to
        // roaming.
        setState(ROAMING);
        return hit;
    }

    public void release() {
        grip.release();
        // Only TELLING/HOLDING are reset; a fleeing spider keeps fleeing.
        if (getState() == HOLDING || getState() == TELLING) {
            setState(ROAMING);
        }
        // Max keeps any longer cooldown already running instead of shortening it.
        cooldown = Math.max(cooldown, COOLDOWN);
    }

    /** Drops whatever it holds and runs from the given point. */
    public void fleeFrom(Vec3 source) {
        // release() runs first so it cannot reset FLEEING; it only resets TELLING and HOLDING.
        release();
        setTarget(null);
        fleeFrom = source;
        setState(FLEEING);
    }

    // server AI -------------------------------------------------------------------------------------

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // stateTicks is reset by setState, so the modulo checks below count from the last state
        // change.
        stateTicks++;
        if (cooldown > 0) cooldown--;

        // Every few ticks, check for a nearby player holding a light before any hunt logic.
        if (getState() != FLEEING && stateTicks % 5 == 0) {
            Player threat = level.getNearestPlayer(getX(), getY(), getZ(), LIGHT_FEAR,
                    e -> e instanceof Player p && !p.isSpectator() && holdsLight(p));
            if (threat != null) {
                fleeFrom(threat.position());
                // Return skips the hold and hunt logic this tick, so a fleeing spider never bites
                // on the same tick.
                return;
            }
        }

        LivingEntity v = grip.held();
        if (getState() == HOLDING) {
            if (v == null) {
                release();
                return;
            }
            // A held entity holding a light frees itself at any distance, unlike the 5-block range
            // for other players.
            if (holdsLight(v)) {
                fleeFrom(v.position());
                return;
            }
            getNavigation().stop();
            getLookControl().setLookAt(v, 30f, 30f);
            // A false from grip.tick ends the hold, such as when the hold time runs out.
            if (!grip.tick(this, armsPoint())) {
                release();
                return;
            }
            // Bite the held entity at a fixed interval.
            if (grip.ticks() % BITE_INTERVAL == 0) {
                strikeAnim = STRIKE_ANIM;
                level.broadcastEntityEvent(this, EVENT_STRIKE);
                doHurtTarget(level, v);
            }
        } else if (getState() == FLEEING && stateTicks > 60) {
            setState(ROAMING);
        } else if (getState() == ROAMING && cooldown == 0 && getTarget() instanceof LivingEntity t
                && (!t.isAlive() || isLit(t) || t.distanceToSqr(this) >= 256
                || t instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            // A target kept through a cooldown that is no longer worth chasing is dropped.
            setTarget(null);
        } else if (getState() == ROAMING && getTarget() == null && cooldown == 0 && stateTicks % 10 == 0) {
            // Pick the nearest huntable entity it can sense.
            AABB box = getBoundingBox().inflate(TREMOR_RANGE, 3, TREMOR_RANGE);
            LivingEntity target = level
                    .getEntitiesOfClass(LivingEntity.class, box, e -> hunts(e) && senses(e))
                    .stream()
                    .min(Comparator.comparingDouble(e -> e.distanceToSqr(this)))
                    .orElse(null);
            if (target != null) setTarget(target);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Counted down on both sides: the server sets it in strike and bite, the client through
        // EVENT_STRIKE.
        if (strikeAnim > 0) strikeAnim--;
        if (level().isClientSide()) {
            byte st = getState();
            tellAnimO = tellAnim;
            // Limits let the pose rise faster than it falls; the tell reaches full in 4 ticks (0.3
            // per tick) and fades in 5 (0.2 per tick).
            tellAnim += Mth.clamp((st == TELLING ? 1f : 0f) - tellAnim, -0.2f, 0.3f);
            holdAnimO = holdAnim;
            holdAnim += Mth.clamp((st == HOLDING ? 1f : 0f) - holdAnim, -0.2f, 0.4f);
            crouchAnimO = crouchAnim;
            // Crouch eases more slowly, 0.2 up and 0.1 down per tick, so it takes 5 ticks to reach
            // full and 10 to clear.
            crouchAnim += Mth.clamp((st == FLEEING || st == TELLING ? 1f : 0f) - crouchAnim, -0.1f, 0.2f);
            stride.tick(this, yHeadRot);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Health is read before the hit so the grip gets the damage actually taken after armour
        // and other reductions.
        float before = getHealth();
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && grip.onOwnerHurt(source, before - getHealth(), this)) release();
        // Retaliation against a huntable attacker.
        if (hurt && source.getEntity() instanceof LivingEntity attacker
                && getState() == ROAMING && hunts(attacker)) {
            setTarget(attacker);
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // The grip is released on death and removal so a pinned entity is not left held by a
        // spider that is gone.
        grip.release();
        super.die(source);
    }

    @Override
    public void remove(RemovalReason reason) {
        grip.release();
        super.remove(reason);
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_STRIKE) {
            strikeAnim = STRIKE_ANIM;
        } else {
            super.handleEntityEvent(id);
        }
    }

    // pose presets and animation accessors for the renderer ----------------------------------------

    public void showState(String pose) {
        // Any unrecognised pose, including "flee", shows ROAMING.
        setState(switch (pose) {
            case "tell" -> TELLING;
            case "hold" -> HOLDING;
            default -> ROAMING;
        });
    }

    public GiantWhipSpiderStride stride() {
        return stride;
    }

    public float getTellAnim(float partialTick) {
        return Mth.lerp(partialTick, tellAnimO, tellAnim);
    }

    public float getHoldAnim(float partialTick) {
        return Mth.lerp(partialTick, holdAnimO, holdAnim);
    }

    public float getCrouchAnim(float partialTick) {
        return Mth.lerp(partialTick, crouchAnimO, crouchAnim);
    }

    public float getStrikeAnim(float partialTick) {
        // Sine over the remaining fraction: 0 at the start, peaking at 3 of 6 ticks, back to 0 at
        // the end.
        return Mth.sin(Math.max(0f, strikeAnim - partialTick) / STRIKE_ANIM * (float) Math.PI);
    }

    /** Runs away from the point it is fleeing from while in the FLEEING state. */
    private class ShunLightGoal extends Goal {
        ShunLightGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return getState() == FLEEING && fleeFrom != null;
        }

        @Override
        public void start() {
            GiantWhipSpider self = GiantWhipSpider.this;
            // Up to 10 blocks away horizontally and 4 vertically; a null result means no move, and
            // canContinueToUse then ends once navigation is done.
            var to = DefaultRandomPos.getPosAway(self, 10, 4, fleeFrom);
            if (to != null) self.getNavigation().moveTo(to.x, to.y, to.z, 1.2);
        }

        @Override
        public boolean canContinueToUse() {
            return getState() == FLEEING && !getNavigation().isDone();
        }
    }

    /** Chase, crouch for the tell, then lunge and strike. */
    private class StrikeGoal extends Goal {
        StrikeGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /** Alive, huntable, unlit, within 16 blocks, and not a creative or spectator player. */
        private boolean valid(@Nullable LivingEntity t) {
            GiantWhipSpider self = GiantWhipSpider.this;
            // 256 is 16 squared, so the check avoids a square root.
            return t != null && t.isAlive() && self.hunts(t)
                    && !isLit(t) && t.distanceToSqr(self) < 256
                    && !(t instanceof Player p
                    && (p.isCreative() || p.isSpectator()));
        }

        @Override
        public boolean canUse() {
            GiantWhipSpider self = GiantWhipSpider.this;
            // A hold keeps the goal alive without a valid target, so the MOVE and LOOK flags stay
            // taken while the spider is pinning.
            return self.getState() != FLEEING
                    && (self.getState() == HOLDING
                    || (self.cooldown == 0 && valid(self.getTarget())));
        }

        @Override
        public boolean canContinueToUse() {
            GiantWhipSpider self = GiantWhipSpider.this;
            return self.getState() == HOLDING
                    || (self.getState() == TELLING && valid(self.getTarget()))
                    || (self.getState() == ROAMING && self.cooldown == 0 && valid(self.getTarget()));
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void stop() {
            GiantWhipSpider self = GiantWhipSpider.this;
            if (self.getState() == TELLING) self.setState(ROAMING);
            if (!valid(self.getTarget())) self.setTarget(null);
        }

        @Override
        public void tick() {
            GiantWhipSpider self = GiantWhipSpider.this;
            LivingEntity t = self.getTarget();
            // While holding, customServerAiStep drives the look and navigation; this goal only
            // keeps the flags.
            if (t == null || self.getState() == HOLDING) return;
            self.getLookControl().setLookAt(t, 30f, 30f);
            double d = self.distanceTo(t);
            if (self.getState() == TELLING) {
                self.getNavigation().stop();
                if (self.stateTicks >= TELL_TICKS) {
                    // Half a block of slack over STRIKE_REACH lets a target that stepped back
                    // during the tell still be struck.
                    if (d <= STRIKE_REACH + 0.5) {
                        Vec3 lunge = t.position().subtract(self.position())
                                .multiply(1, 0, 1);
                        // Skips normalizing a near-zero vector when the target stands directly
                        // above or below.
                        if (lunge.lengthSqr() > 1.0E-4) {
                            // Horizontal push of 0.35 plus 0.1 up gives a short hop toward the
                            // target.
                            self.setDeltaMovement(lunge.normalize().scale(0.35).add(0, 0.1, 0));
                        }
                        self.strike(getServerLevel(self), t);
                    } else {
                        self.setState(ROAMING);
                    }
                }
                return;
            }
            if (d <= STRIKE_REACH) {
                self.startTell(t);
            } else if (self.getNavigation().isDone() || self.tickCount % 10 == 0) {
                self.getNavigation().moveTo(t, CHASE_SPEED);
            }
        }
    }
}
