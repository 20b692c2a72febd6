package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.block.wild.WoodAntMoundBlock;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.registry.wild.WoodAntModule;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.ClimbOnTopOfPowderSnowGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/**
 * Wood ant — a small silverfish-like monster. Without a home it is a plain
 * monster; with a home mound it forages near it, carries food home, guards
 * the area around it and calls the colony when hurt.
 */
public class WoodAnt extends Monster {

    public static final String ID = "wood_ant";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;
    /** Render scale of the model. */
    public static final float MESH_SCALE = 0.5F;

    /** Search radius for a nest when calling the colony … */
    public static final int CALL_XZ = 10;
    public static final int CALL_Y = 5;
    /** … and how close to home a player must be to be targeted. */
    public static final int GUARD_RANGE = 6;

    /** Horizontal reach around home when looking for items to carry. */
    public static final int CARRY_RANGE = 6;

    /** Foraging budget given to an ant that could not go into its mound. */
    public static final int FORAGE_TICKS = 600;
    /** Pause after losing a target before foraging or heading home again. */
    public static final int CALM_TICKS = 40;
    /** Length of one straight hop toward a distant home. */
    public static final double HOMING_HOP = 10.0;

    /** Server→client event: formic acid spray. */
    public static final byte EVENT_SPRAY = 62;
    /** Length of the spray animation, in ticks. */
    public static final int SPRAY_TICKS = 12;
    /** Reach of the acid spray. */
    public static final double SPRAY_RANGE = 3.5;
    /** Ticks after the first spray at a target before the ant may bite it. */
    public static final int WARN_TICKS = 10;

    private final InsectGait.Tracker gait = new InsectGait.Tracker(WoodAntGait.SPEC);
    private @Nullable ColonyCallGoal callGoal; // stored for notifyHurt()
    private @Nullable BlockPos home; // null = a plain monster
    private int outTicks;   // ticks spent out since home was set or last reset
    private int outLimit;   // foraging budget for this trip
    private int calmTicks; // counts down after losing a target
    private int sprayCooldown; // ticks until the next squirt
    private int sprayTicks;    // client: spray animation timer
    private @Nullable LivingEntity warned; // who's been sprayed …
    private int warnedAt;                  // … and when
    private float aggroAnim;  // client: aggression animation
    private float aggroAnimO;

    public WoodAnt(EntityType<? extends WoodAnt> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<WoodAnt> configure(EntityType.Builder<WoodAnt> builder) {
        return builder.sized(0.4F, 0.3F)
                .eyeHeight(0.13F)
                .passengerAttachments(0.2375F)
                .clientTrackingRange(8)
                .notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Silverfish.createAttributes(); // same stats as a silverfish
    }

    /**
     * Spawns at any light level where the config allows it; apart from
     * spawners, no spawn within 5 blocks of a player.
     */
    public static boolean checkSpawnRules(EntityType<WoodAnt> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (!WildsConfig.allowsSpawn(ID, reason)
            || !checkAnyLightMonsterSpawnRules(type, level, reason, pos, random)) {
            return false;
        }
        if (EntitySpawnReason.isSpawner(reason)) {
            return true;
        }

        // Only a player within 5 blocks of the block centre blocks a spawn; the true flag skips
        // players the game does not count for spawning.
        return level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 5.0, true) == null;
    }

    @Override
    protected void registerGoals() {
        callGoal = new ColonyCallGoal();

        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(1, new ClimbOnTopOfPowderSnowGoal(this, level()));
        goalSelector.addGoal(3, callGoal);
        // Spray first, bite later: melee only once the target has been warned.
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, false) {
            @Override
            protected boolean canPerformAttack(LivingEntity target) {
                // The bite waits until hasWarned holds, so a fresh target gets at least WARN_TICKS
                // of spray before any melee hit lands.
                return super.canPerformAttack(target) && hasWarned(target);
            }
        });
        goalSelector.addGoal(5, new CarryHomeGoal()); // food beats stray-walking
        goalSelector.addGoal(6, new TrailGoal());
        goalSelector.addGoal(7, new RandomStrollGoal(this, 1.0, 10) {
            @Override
            public boolean canUse() {
                return home == null && super.canUse(); // homeless ants meander
            }
        });
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true, (target, level) -> guards(target)));
    }

    @Override
    protected Entity.MovementEmission getMovementEmission() {
        return Entity.MovementEmission.EVENTS;
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.SILVERFISH_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SILVERFISH_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.SILVERFISH_DEATH; }

    @Override
    protected void playStepSound(BlockPos pos, BlockState blockState) {
        playSound(SoundEvents.SILVERFISH_STEP, 0.15F, 1.0F);
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 1.25F; // small creatures, small voices
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (isInvulnerableTo(level, source)) {
            return false;
        }
        // Damage with no attacker calls the colony only when its type is in the silverfish-trigger
        // tag.
        if ((source.getEntity() != null || source.is(DamageTypeTags.ALWAYS_TRIGGERS_SILVERFISH)) && callGoal != null) {
            callGoal.notifyHurt(); // attacks schedule a colony call
        }

        return super.hurtServer(level, source, damage);
    }

    @Override
    public void tick() {
        // Together with setYBodyRot, this keeps yaw and body yaw equal, so the model never turns
        // its body apart from its heading.
        yBodyRot = getYRot(); // body follows the yaw instantly
        super.tick();

        if (level().isClientSide()) {
            double dx = getX() - xo;
            double dy = getY() - yo;
            double dz = getZ() - zo;
            gait.tick(onGround() || isInWater() ? (float) Math.sqrt(dx * dx + dy * dy + dz * dz) : 0, 0.5F);
            aggroAnimO = aggroAnim;
            // The animation moves at most 0.2 per tick, so it fully turns on or off in five ticks.
            aggroAnim += Mth.clamp((isAggressive() ? 1.0F : 0.0F) - aggroAnim, -0.2F, 0.2F);
            if (sprayTicks > 0) {
                sprayTicks--;
            }
        }
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        setYRot(yBodyRot); // see tick(): yaw and body yaw stay in step
        super.setYBodyRot(yBodyRot);
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        return home == null && super.removeWhenFarAway(distSqr); // ants with a home persist
    }

    @Override
    public boolean requiresCustomPersistence() {
        return home != null || super.requiresCustomPersistence();
    }

    // ── home ──────────────────────────────────────────────────────────────

    public @Nullable BlockPos getHome() {
        return home;
    }

    /** Sets or clears the home and resets the time spent out. */
    public void setHome(@Nullable BlockPos home) {
        // The position is copied as immutable because it is kept, and a mutable position could
        // change later.
        this.home = home == null ? null : home.immutable();
        this.outTicks = 0;
    }

    /** Holds off foraging and heading home for at least the given ticks. */
    public void alarm(int ticks) {
        // The larger value wins, so a shorter alarm never cuts an ongoing calm period short.
        calmTicks = Math.max(calmTicks, ticks);
    }

    /** Sets how long this ant may stay out before heading home. */
    public void setOutLimit(int ticks) {
        outLimit = ticks;
    }

    public int getOutLimit() {
        return outLimit;
    }

    public int getOutTicks() {
        return outTicks;
    }

    public boolean isCarrying() {
        return !getMainHandItem().isEmpty();
    }

    /** Time to head home: calm and untargeted, and out too long, carrying, dark or raining. */
    public boolean wantsHome() {
        // Heading home needs no target and no calm time; then any of time out, a load, night or
        // rain is enough.
        return home != null && getTarget() == null && calmTicks == 0
            && (outTicks > outLimit || isCarrying() || level().isDarkOutside() || level().isRaining());
    }

    /** Players are targeted only near home — a player walking past is nothing. */
    private boolean guards(LivingEntity target) {
        // Homeless ants target any player that the attack goal finds.
        return home == null || target.blockPosition().closerThan(home, GUARD_RANGE);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Only a real drop from a target to none starts the calm period; clearing an already empty
        // target leaves calmTicks alone.
        if (target == null && getTargetUnchecked() != null) {
            calmTicks = CALM_TICKS; // the threat is gone: stand down for a while
        }
        super.setTarget(target);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);

        if (home != null) {
            outTicks++;
        }
        if (calmTicks > 0) {
            calmTicks--;
        }
        if (sprayCooldown > 0) {
            sprayCooldown--;
        }
        // Adding the entity id spreads the periodic checks across ticks, so a colony of ants does
        // not run them all on the same tick.
        int phase = tickCount + getId();
        if (phase % 10 == 0) {
            checkTarget();
        }
        if (phase % 40 == 0) {
            checkHome(level);
        }

        LivingEntity target = getTarget();
        // Sprays when the cooldown has run out, or at once when the target changed, so a new
        // target is warned without waiting for the old cooldown.
        if (target != null && (sprayCooldown == 0 || warned != target)
                && distanceToSqr(target) < SPRAY_RANGE * SPRAY_RANGE && hasLineOfSight(target)) {
            spray(); // the threat display
        }
    }

    /** True once {@code target} was first sprayed at least {@link #WARN_TICKS} ago. */
    public boolean hasWarned(LivingEntity target) {
        // Only the last sprayed entity counts as warned; switching targets starts the warning
        // over, because spray() records a new warnedAt.
        return warned == target && tickCount - warnedAt >= WARN_TICKS;
    }

    private void checkTarget() {
        LivingEntity target = getTargetUnchecked();
        if (target == null) {
            return;
        }
        double range = getAttributeValue(Attributes.FOLLOW_RANGE);
        // Targets that stop passing the mound's target test, change level or go beyond follow
        // range are dropped, which also starts the calm period.
        if (!WoodAntMoundBlock.isTarget(target) || target.level() != level()
            || distanceToSqr(target) > range * range) {
            setTarget(null); // invalid, in another level, or out of range
        }
    }

    /** If the home block is no longer a mound, look for a mound nearby. */
    private void checkHome(ServerLevel level) {
        // An unloaded home is left as it is, since its block cannot be read to check it.
        if (home == null || !level.isLoaded(home) || level.getBlockState(home).getBlock() instanceof WoodAntMoundBlock) {
            return;
        }
        // findMound may give null, which turns the ant back into a plain homeless monster.
        home = WoodAntMoundBlock.findMound(level, home, 3, 2);
    }

    // ── interactions ──────────────────────────────────────────────────────

    /** Clears the carried item and removes the ant into its mound. */
    public void goIn() {
        setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // The ant is removed without dying, so no death drops happen; the item is cleared first so
        // nothing is kept.
        discard();
    }

    /** Disturbs the nearest nest on behalf of this ant's target or attacker.
     *  Returns the result of the disturbance, or 0 without a nest. */
    public int callColony() {
        if (this.level() instanceof ServerLevel server) {
            BlockPos nest = WoodAntMoundBlock.findNest(server, this.blockPosition(), CALL_XZ, CALL_Y);
            LivingEntity culprit = getTarget() != null ? getTarget() : getLastHurtByMob();
            // With no nest in range, or when not on the server, nothing is disturbed and 0 is
            // returned.
            return nest == null ? 0 : WoodAntMoundBlock.disturb(server, nest, culprit);
        }

        return 0;
    }

    /** Formic acid spray: effect event, sound and cooldown; marks a new
     *  target as warned. */
    public void spray() {
        level().broadcastEntityEvent(this, EVENT_SPRAY);
        playSound(SoundEvents.LLAMA_SPIT, 0.35F, 1.8F + random.nextFloat() * 0.3F); // tinny small-squirt
        sprayCooldown = 50 + random.nextInt(40); // 2.5–4.5 s
        LivingEntity target = getTarget();
        // The warning time is set only on the first spray at a target, so later sprays do not push
        // the bite further back.
        if (target != null && target != warned) {
            warned = target; // the bite waits on the threat display
            warnedAt = tickCount;
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_SPRAY) {
            sprayTicks = SPRAY_TICKS;
            float yaw = getYRot() * Mth.DEG_TO_RAD;
            double fx = -Mth.sin(yaw);
            double fz = Mth.cos(yaw);
            double x = getX() + fx * 0.15;
            double y = getY() + 0.12;
            double z = getZ() + fz * 0.15;
            for (int i = 0; i < 6; i++) { // a fan of fast spittle …
                double v = 0.12 + random.nextDouble() * 0.10;
                level().addParticle(ParticleTypes.SPLASH, x, y, z,
                    fx * v + (random.nextDouble() - 0.5) * 0.06,
                    0.0,
                    fz * v + (random.nextDouble() - 0.5) * 0.06);
            }
            level().addParticle(ParticleTypes.WHITE_SMOKE, // … and a puff of smoke
                x + fx * 0.2, y + 0.05, z + fz * 0.2, fx * 0.02, 0.01, fz * 0.02);
        } else {
            super.handleEntityEvent(id);
        }
    }

    /** Takes one item off the stack into the main hand, to be carried home. */
    public boolean pickUp(ItemEntity item) {
        if (isCarrying() || !item.isAlive() || item.getItem().isEmpty()) {
            return false;
        }
        // The stack is copied before splitting so the item entity gets back a separate remainder,
        // or is removed when the single item was its last.
        ItemStack rest = item.getItem().copy();
        ItemStack piece = rest.split(1);
        if (rest.isEmpty()) {
            item.discard();
        } else {
            item.setItem(rest);
        }
        setItemSlot(EquipmentSlot.MAINHAND, piece);
        // The carried item always drops if the ant dies, so a load it picked up is not lost.
        setGuaranteedDrop(EquipmentSlot.MAINHAND);
        playSound(SoundEvents.ITEM_PICKUP, 0.2F, 1.8F);
        return true;
    }

    /** The nearest carriable item around home, if there's foraging to do. */
    public @Nullable ItemEntity findFood() {
        if (!(level() instanceof ServerLevel server) || home == null || isCarrying()
            || !EventHooks.canEntityGrief(server, this)) {
            return null;
        }
        // The box reaches 6 blocks sideways and 3 up or down around home, matching CARRY_RANGE
        // sideways.
        AABB box = new AABB(home).inflate(6, 3, 6);
        List<ItemEntity> items = server.getEntitiesOfClass(ItemEntity.class, box,
            e -> e.isAlive() && !e.hasPickUpDelay() && e.getItem().is(WoodAntModule.CARRIED));
        ItemEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (ItemEntity e : items) {
            double d = e.distanceToSqr(this);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        return best;
    }

    /** Saves the home and the foraging state. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.storeNullable("Home", BlockPos.CODEC, home);
        output.putInt("OutTicks", outTicks);
        output.putInt("OutLimit", outLimit);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        home = input.read("Home", BlockPos.CODEC).orElse(null);
        outTicks = input.getIntOr("OutTicks", 0);
        // Old saves without these keys load with zero time out and a zero limit, so a homed ant
        // goes home soon after.
        outLimit = input.getIntOr("OutLimit", 0);
    }

    // ── client side ───────────────────────────────────────────────────────

    public InsectGait.Tracker gait() {
        return gait;
    }

    public float getAggroAnim(float partialTicks) {
        return Mth.lerp(partialTicks, aggroAnimO, aggroAnim);
    }

    /** Spray animation progress in 0..1: a quick rise, then a slower fall. */
    public float getSprayAnim(float partialTicks) {
        float t = Math.max(0.0F, sprayTicks - partialTicks) / SPRAY_TICKS;
        // Rises at four times the rate it falls: for example t 0.9 gives 0.4, t 0.25 gives 0.75
        // and the peak 1 lies near t 0.75.
        return t <= 0.0F ? 0.0F : Mth.clamp(Math.min((1.0F - t) * 4.0F, t * 3.0F), 0.0F, 1.0F);
    }

    /**
     * Calls the colony a short delay after being hurt. One scheduled call;
     * further hits inside the delay are covered by it.
     */
    private class ColonyCallGoal extends Goal {
        private int lookForFriends;

        void notifyHurt() {
            // A call already scheduled is kept, so repeated hits within the delay do not push it
            // back.
            if (lookForFriends == 0) {
                lookForFriends = adjustedTickDelay(20);
            }
        }

        @Override
        public boolean canUse() {
            return lookForFriends > 0;
        }

        @Override
        public void tick() {
            // The counter counts down only while this goal runs; callColony fires once when it
            // reaches zero, and canUse then turns false.
            lookForFriends--;
            if (lookForFriends <= 0) {
                callColony();
            }
        }
    }

    /** Fetches food near home, or walks home and goes into the mound. */
    private class CarryHomeGoal extends Goal {
        private @Nullable ItemEntity item;
        private int recalc;

        CarryHomeGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (home == null || getTarget() != null) {
                return false;
            }
            if (wantsHome()) {
                item = null; // heading home
                return true;
            }
            // Food is looked for only every 20 ticks per ant, since findFood queries entities in a
            // box around home.
            if (calmTicks == 0 && (tickCount + getId()) % 20 == 0) {
                item = findFood();
                return item != null;
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            return home != null && getTarget() == null
                && (item == null ? wantsHome() : item.isAlive() && !isCarrying());
        }

        @Override
        public void start() {
            recalc = 0;
        }

        @Override
        public void stop() {
            item = null;
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            if (item != null) {
                // The grab range is compared as squared distance, 1.44, to avoid a square root.
                if (distanceToSqr(item) < 1.2 * 1.2) { // grabbing range
                    pickUp(item);
                    item = null;
                    // Resetting recalc makes the next tick path home at once instead of waiting up
                    // to 10 ticks.
                    recalc = 0; // straight home
                } else if (--recalc <= 0) {
                    recalc = 10;
                    getNavigation().moveTo(item, 1.0);
                }
                return;
            }

            if (home == null || !(level() instanceof ServerLevel server)) {
                return;
            }
            double dx = getX() - (home.getX() + 0.5);
            double dz = getZ() - (home.getZ() + 0.5);
            double dy = getY() - home.getY();
            double d2 = dx * dx + dz * dz;
            // Standing on the mound counts as arrived at a slightly larger distance.
            boolean onMound = level().getBlockState(blockPosition()).getBlock() instanceof WoodAntMoundBlock
                || level().getBlockState(getOnPos()).getBlock() instanceof WoodAntMoundBlock;
            // Arrival is reached within 1.8 blocks horizontally and 2.5 vertically, or within 3
            // blocks and 3 vertically when standing on a mound or when the path has ended.
            if ((d2 < 1.8 * 1.8 && Math.abs(dy) < 2.5) || (d2 < 3.0 * 3.0 && Math.abs(dy) < 3.0 && (onMound || getNavigation().isDone()))) {
                // When takeIn fails, the ant drops its load and gets a new FORAGE_TICKS budget, so
                // wantsHome is false again and it does not keep retrying at the mound.
                if (!WoodAntMoundBlock.takeIn(server, home, WoodAnt.this)) {
                    // The mound didn't take the ant in: drop the load and start a new trip.
                    if (isCarrying()) {
                        setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                    }
                    outTicks = 0;
                    outLimit = FORAGE_TICKS;
                }
            } else if (--recalc <= 0) {
                recalc = 10;
                double dist = Math.sqrt(d2);
                // Beyond 12 blocks the ant walks in 10-block hops instead of one long path; for
                // example at 40 blocks away k is 0.25, so the hop target is a quarter of the way
                // home.
                if (dist > 12.0) {
                    // Far from home: hop a fixed distance toward it, at surface height.
                    double k = HOMING_HOP / dist;
                    double x = getX() - dx * k;
                    double z = getZ() - dz * k;
                    // The hop target takes the surface height, because the point lies along a
                    // straight line and its height is not otherwise known.
                    int y = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));
                    getNavigation().moveTo(x, y, z, 1.0);
                } else {
                    getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 1.0);
                }
            }
        }
    }

    /**
     * Off-duty walks along the home's trail heading: one walk in three stays
     * close to home, the rest go 2–9 blocks out, with a little sideways spread.
     */
    private class TrailGoal extends Goal {
        TrailGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return home != null && getTarget() == null && !wantsHome() && getNavigation().isDone()
                && random.nextInt(reducedTickDelay(30)) == 0;
        }

        @Override
        public void start() {
            if (home == null) {
                return;
            }
            float heading = trailHeading(home);
            // One walk in three ends 0.5 to 1.5 blocks from home; the others end 2 to 9 blocks
            // out.
            double out = random.nextInt(3) == 0 ? 0.5 + random.nextDouble() : 2.0 + random.nextDouble() * 7.0;
            double side = (random.nextDouble() - 0.5) * 1.5; // along the trail: a wander, not a line
            // This rotates (out, side) by the heading, so out runs along the trail and side runs
            // across it.
            double x = home.getX() + 0.5 + Mth.cos(heading) * out - Mth.sin(heading) * side;
            double z = home.getZ() + 0.5 + Mth.sin(heading) * out + Mth.cos(heading) * side;
            int y = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(x), Mth.floor(z));
            getNavigation().moveTo(x, y, z, 0.8);
        }

        @Override
        public boolean canContinueToUse() {
            return !getNavigation().isDone() && getTarget() == null && !wantsHome();
        }
    }

    /** The trail heading of a home, in radians. Keyed per 8-block cell:
     *  homes in the same cell share a heading. */
    public static float trailHeading(BlockPos home) {
        // Shifting by 3 maps each coordinate to its 8-block cell, so every home in one cell gets
        // the same seed and heading; Y is fixed at 0 so stacked homes share it too.
        long h = Mth.getSeed(home.getX() >> 3, 0, home.getZ() >> 3);
        // The unsigned shift keeps the value non-negative before the modulo, giving a whole degree
        // in 0..359 that is then turned into radians.
        return (float) ((h >>> 16) % 360L) * Mth.DEG_TO_RAD;
    }
}
