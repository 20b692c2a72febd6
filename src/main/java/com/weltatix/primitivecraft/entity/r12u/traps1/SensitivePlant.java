/*
 * A rooted trap entity that senses nearby prey, folds shut on anything inside its thorn ring, and
 * stays folded before reopening. While the plant is open, think marks nearby prey in the alert
 * sub-state and folds on the first careless entity in the ring. A fold moves the plant through
 * STRIKE, DIGESTING and RECOVERING back to DORMANT in tickAwake, pricking moving entities while
 * folded. Each fold queues delayed folds on open neighbours through pendingFold, and a direct fold
 * also raises an alarm that depends on planter. A separate growth counter drives the synced sprout
 * flag, which gates sensing, loot and bone meal.
 */
package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;
import com.weltatix.primitivecraft.registry.ModTribe;
import com.weltatix.primitivecraft.tribe.TribeMembership;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.AbstractGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Sensitive Plant: a rooted trap that folds shut when something enters its
 * thorn ring, hurting what is inside and pricking whatever keeps moving while
 * it stays folded. A fold sets off nearby open plants after a short delay.
 * Unplanted plants call nearby hostiles; planted ones mark the intruder and
 * set the planter's golems and tames on it. Planted plants start as sprouts
 * and grow over time or with bone meal.
 */
public class SensitivePlant extends Traps1Plant {

    /**
     * Passed to placedOnly for the spawn rule and returned by id().
     */
    public static final String ID = "sensitive_plant";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /** Horizontal fold radius: the ring of thorn-feelers. */
    public static final double TOUCH_RADIUS = 1.3;
    /** Height of the fold zone above the anchor. */
    public static final double TOUCH_HEIGHT = 2.6;
    /** Radius within which prey sets the alert sub-state. */
    public static final double TELL_RADIUS = 4.0;

    /**
     * One full cycle lasts 5 ticks in STRIKE, 200 in DIGESTING and 40 in RECOVERING, so a folded
     * plant is open again 245 tick cycles after it folds.
     */
    public static final int FOLD_TICKS = 5;
    public static final int FOLDED_TICKS = 200;
    public static final int REOPEN_TICKS = 40;
    public static final float FOLD_DAMAGE = 2.0f;
    public static final float PRICK_DAMAGE = 1.0f;
    /** Reach of the alarm. */
    public static final double ALARM_RADIUS = 16.0;
    /** Radius within which neighbouring plants fold along. */
    public static final double WAVE_RADIUS = 6.0;
    /**
     * Base delay for a wave fold; the truncated distance to the neighbour is added, so a plant 5.9
     * blocks away waits 4 + 5 = 9.
     */
    public static final int WAVE_DELAY = 4;
    /** Duration of the glowing mark put on the cause of an alarm. */
    public static final int MARK_TICKS = 200;

    /**
     * Growth needed to stop being a sprout; natural growth adds 20 every 20 ticks, so a sprout
     * planted at 0 matures after 3600 ticks.
     */
    public static final int GROW_TICKS = 3600;
    /**
     * One bone meal equals 600 ticks of natural growth, so six uses take a fresh sprout to full
     * size.
     */
    public static final int BONE_MEAL_GROWTH = 600;

    /** SubState bit: prey is within TELL_RADIUS. */
    public static final int SUB_ALERT = 1;

    /**
     * Synced so the client's hitbox and isBaby match the server's growth.
     */
    private static final EntityDataAccessor<Boolean> DATA_SPROUT =
            SynchedEntityData.defineId(SensitivePlant.class, EntityDataSerializers.BOOLEAN);

    /**
     * Null means a wild plant: it spares nothing and its alarm calls hostiles instead of guards.
     */
    private @Nullable UUID planter;
    /**
     * Starts full-grown, so a plant made without setGrowth, such as a wild spawn, is never a
     * sprout.
     */
    private int growth = GROW_TICKS;
    /**
     * Countdown in tickAwake calls until a queued wave fold; -1 means none is queued.
     */
    private int pendingFold = -1;
    /**
     * Fold and alarm counters exposed through folds() and alarms(); they are not written to save
     * data, so they restart at zero after a reload.
     */
    private int folds;
    private int alarms;

    public SensitivePlant(EntityType<? extends SensitivePlant> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<SensitivePlant> configure(EntityType.Builder<SensitivePlant> builder) {
        // Full-grown size; isBaby reports the sprout flag, and refreshDimensions runs whenever
        // that flag changes.
        return builder.sized(1.2f, 2.4f).eyeHeight(2.0f).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23);
    }

    public static boolean checkSpawnRules(EntityType<SensitivePlant> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return placedOnly(ID, reason);
    }

    @Override
    protected String id() {
        return ID;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // Defaults to not a sprout; only setGrowth below GROW_TICKS turns the flag on.
        entityData.define(DATA_SPROUT, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // The client refreshes its own hitbox when the synced flag arrives, since setGrowth only
        // refreshes on the server.
        if (DATA_SPROUT.equals(accessor)) {
            refreshDimensions();
        }
    }

    public @Nullable UUID getPlanter() {
        return planter;
    }

    public void setPlanter(@Nullable UUID planter) {
        this.planter = planter;
    }

    public boolean isSprout() {
        return entityData.get(DATA_SPROUT);
    }

    public int getGrowth() {
        return growth;
    }

    public void setGrowth(int growth) {
        // Clamps first, so setGrowth(3400 + 600) stores 3600 and matures the plant; the flag,
        // dimensions and particles change only when sprout status actually flips.
        this.growth = Mth.clamp(growth, 0, GROW_TICKS);
        boolean sprout = this.growth < GROW_TICKS;
        if (sprout != isSprout()) {
            entityData.set(DATA_SPROUT, sprout);
            refreshDimensions();
            // The maturing burst of particles is shown only on the server, and only on the
            // transition to full-grown.
            if (!sprout && level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        getX(), getY() + 0.8, getZ(), 10, 0.6, 0.5, 0.6, 0.0);
            }
        }
    }

    /*
     * ---- Sprout ----
     */

    @Override
    public boolean isBaby() {
        return isSprout();
    }

    @Override
    protected boolean shouldDropLoot(ServerLevel level) {
        // Sprouts never drop loot.
        return !isSprout() && super.shouldDropLoot(level);
    }

    @Override
    public boolean shouldDropExperience() {
        // Sprouts never drop experience.
        return !isSprout() && super.shouldDropExperience();
    }

    @Override
    public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
        // Planted plants never block sleep; wild ones defer to the base rule.
        return planter == null && super.isPreventingPlayerRest(level, player);
    }

    @Override
    public boolean deepAsleep() {
        // A sprout, or a plant with a wave fold queued, is never reported as deep asleep.
        return super.deepAsleep() && !isSprout() && pendingFold < 0;
    }

    @Override
    public void tick() {
        super.tick();
        // Growth only runs on the server and only while alive, adding 20 once every 20 ticks.
        if (level() instanceof ServerLevel && isSprout() && isAlive()
                && tickCount % 20 == 0) {
            setGrowth(growth + 20);
        }
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Bone meal works only on sprouts; the client returns SUCCESS at once, while the server
        // grows the plant, uses one item and plays the sound.
        if (isSprout() && held.is(Items.BONE_MEAL)) {
            if (level() instanceof ServerLevel server) {
                setGrowth(growth + BONE_MEAL_GROWTH);
                held.consume(1, player);
                server.playSound(null, getX(), getY(), getZ(),
                        SoundEvents.BONE_MEAL_USE,
                        SoundSource.BLOCKS, 1.0f, 1.0f);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /**
     * Whether a planted plant leaves the entity alone: the planter, golems,
     * the planter's owned animals and villagers of the planter's tribe or of none.
     */
    public boolean spares(Entity entity) {
        // Wild plants spare nothing.
        if (planter == null) {
            return false;
        }
        // Golems are spared whoever owns them.
        if (entity.getUUID().equals(planter) || entity instanceof AbstractGolem) {
            return true;
        }
        if (entity instanceof OwnableEntity ownable
                && ownable.getOwnerReference() != null
                && ownable.getOwnerReference().getUUID().equals(planter)) {
            return true;
        }
        // A villager whose tribe equals the planter's UUID is spared, and so is a villager with no
        // tribe at all, through orElse(true).
        return entity instanceof Villager villager
                && villager.getData(ModTribe.MEMBERSHIP).tribe()
                        .map(planter::equals)
                        .orElse(true);
    }

    @Override
    protected boolean wantsPrey(LivingEntity entity) {
        // The prey filter is the exact inverse of spares, so a wild plant wants every entity that
        // findPrey offers.
        return !spares(entity);
    }

    /*
     * ---- Geometry ----
     */

    /** Inside the thorn ring: horizontal reach plus fold height. */
    public boolean touching(Entity entity) {
        Vec3 c = anchorPoint();
        double dx = entity.getX() - c.x;
        double dz = entity.getZ() - c.z;
        // The reach grows with half the entity's width; a 0.6-wide entity counts when its centre
        // is within 1.6 blocks horizontally.
        double r = TOUCH_RADIUS + entity.getBbWidth() * 0.5;
        // Vertically, the feet must be below anchor + 2.6 and the box top must be above anchor +
        // 0.1.
        return dx * dx + dz * dz <= r * r
                && entity.getY() < c.y + TOUCH_HEIGHT
                && entity.getBoundingBox().maxY > c.y + 0.1;
    }

    /**
     * A coarse query box, one block wider than TOUCH_RADIUS on each side; touching does the exact
     * test afterwards.
     */
    private AABB touchBox() {
        Vec3 c = anchorPoint();
        return new AABB(c.x - TOUCH_RADIUS - 1, c.y, c.z - TOUCH_RADIUS - 1,
                c.x + TOUCH_RADIUS + 1, c.y + TOUCH_HEIGHT, c.z + TOUCH_RADIUS + 1);
    }

    public List<LivingEntity> inThicket() {
        List<LivingEntity> found = findPrey(touchBox());
        found.removeIf(e -> !touching(e));
        return found;
    }

    /*
     * ---- Conditions ----
     */

    public boolean isOpen() {
        // Only DORMANT counts as open; RECOVERING is neither open nor folded, so it neither trips
        // nor pricks.
        return getPlantState() == RootedPlant.State.DORMANT;
    }

    public boolean isFolded() {
        return getPlantState() == RootedPlant.State.STRIKE
                || getPlantState() == RootedPlant.State.DIGESTING;
    }

    public int folds() {
        return folds;
    }

    public int alarms() {
        return alarms;
    }

    /*
     * ---- Brain ----
     */

    @Override
    protected int thinkInterval() {
        return 4;
    }

    @Override
    protected void think(ServerLevel level) {
        // Inactive plants and sprouts neither sense nor trip.
        if (!active() || isSprout()) {
            return;
        }
        if (isOpen()) {
            List<LivingEntity> near = findPrey(TELL_RADIUS);
            // Careful entities neither set the alert nor trip the fold.
            near.removeIf(Traps1Plant::careful);
            int alert = near.isEmpty() ? 0 : SUB_ALERT;
            // The sub-state is written only when it changes.
            if (getSubState() != alert) {
                setSubState(alert);
            }
            if (!near.isEmpty()) {
                // Turns by at most 30 degrees toward the first nearby prey.
                turnToward(near.getFirst().getX(), near.getFirst().getZ(), 30.0F);
                // Trip check: fold on the first careless entity in the ring.
                for (LivingEntity e : inThicket()) {
                    if (!careful(e)) {
                        fold(level, e, true);
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        // Pre-decrement: a queue of 8 folds on the ninth call. If the plant is no longer open,
        // active or mature, the countdown just runs out to -1. Wave folds pass no cause and raise
        // no alarm.
        if (pendingFold >= 0 && --pendingFold < 0 && isOpen() && active() && !isSprout()) {
            fold(level, null, false);
        }

        int t = getStateTicks();
        switch (getPlantState()) {
            case STRIKE -> {
                // t counts ticks in the current state, so every branch measures from its own state
                // change.
                if (t >= FOLD_TICKS) {
                    setPlantState(RootedPlant.State.DIGESTING);
                }
            }
            case DIGESTING -> {
                // Pricks once every 20 ticks while folded, skipping t = 0 on entry.
                if (t > 0 && t % 20 == 0) {
                    prickMovers();
                }
                if (t >= FOLDED_TICKS) {
                    setPlantState(RootedPlant.State.RECOVERING);
                    level.playSound(null, getX(), getY() + 1, getZ(),
                            SoundEvents.EYEBLOSSOM_OPEN, SoundSource.HOSTILE, 0.8f, 0.7f);
                }
            }
            case RECOVERING -> {
                if (t >= REOPEN_TICKS) {
                    setPlantState(RootedPlant.State.DORMANT);
                    // Clears any alert left from before the fold.
                    setSubState(0);
                }
            }
            default -> {
            }
        }
    }

    /** Hurts every entity in the ring that moved horizontally since the last tick. */
    private void prickMovers() {
        for (LivingEntity e : inThicket()) {
            // Only exact horizontal movement since the previous tick counts; standing still or
            // moving only vertically avoids the prick.
            if (e.xOld == e.getX() && e.zOld == e.getZ()) {
                continue;
            }
            hurtPrey(e, PRICK_DAMAGE);
        }
    }

    /** Folds the plant, hurting everything in the ring; nearby open plants follow. */
    public void fold(ServerLevel level, @Nullable LivingEntity cause, boolean alarm) {
        // A plant that is already folded or recovering ignores further triggers; this also stops a
        // wave from bouncing back to its source.
        if (!isOpen()) {
            return;
        }
        // A direct fold cancels any wave fold queued on this plant.
        pendingFold = -1;
        setPlantState(RootedPlant.State.STRIKE);
        setSubState(0);
        folds++;
        level.playSound(null, getX(), getY() + 1, getZ(),
                SoundEvents.EYEBLOSSOM_CLOSE, SoundSource.HOSTILE, 1.4f, 0.6f);
        level.playSound(null, getX(), getY() + 1, getZ(),
                SoundEvents.BAMBOO_BREAK, SoundSource.HOSTILE, 1.0f, 0.6f);
        level.sendParticles(ParticleTypes.COMPOSTER,
                getX(), getY() + 1.2, getZ(), 14, 0.7, 0.6, 0.7, 0.0);
        for (LivingEntity e : inThicket()) {
            hurtPrey(e, FOLD_DAMAGE);
        }
        // Open neighbours fold after a delay that grows with distance.
        for (SensitivePlant other : level.getEntitiesOfClass(SensitivePlant.class,
                getBoundingBox().inflate(WAVE_RADIUS),
                p -> p != this && p.isOpen() && p.pendingFold < 0 && !p.isSprout()
                        && p.distanceTo(this) <= WAVE_RADIUS)) {
            // The filter skips neighbours that already have a queued fold, so the first wave to
            // reach a plant sets its delay.
            other.pendingFold = WAVE_DELAY + (int) other.distanceTo(this);
        }
        if (alarm) {
            alarm(level, cause);
        }
    }

    private void alarm(ServerLevel level, @Nullable LivingEntity cause) {
        alarms++;
        AABB area = getBoundingBox().inflate(ALARM_RADIUS);
        // Wild plant: calls idle hostiles, or mobs in the ALARM_HEARERS tag, within 16 blocks to
        // walk to the plant. It sets no target, and other plants, the cause itself and no-AI mobs
        // are left out.
        if (planter == null) {
            // Unplanted: idle hostiles nearby come to the plant.
            for (Mob mob : level.getEntitiesOfClass(Mob.class, area,
                    m -> (m instanceof Enemy || m.is(ModR12uTraps1.ALARM_HEARERS))
                            && !(m instanceof Traps1Plant)
                            && !(m instanceof RootedPlant)
                            && m.getTarget() == null && m != cause
                            && m.isAlive() && !m.isNoAi())) {
                mob.getNavigation().moveTo(getX(), getY(), getZ(), 1.0);
            }
            return;
        }
        // A planted alarm needs a living cause that is not spared; a null cause, such as damage
        // with no entity behind it, ends here.
        if (cause == null || spares(cause)) {
            return;
        }
        // Planted: mark the intruder and set golems and the planter's standing tames on it.
        cause.addEffect(new MobEffectInstance(MobEffects.GLOWING, MARK_TICKS, 0, false, false));
        // Guards are searched over 24 blocks, wider than the alarm reach. Golems answer whoever
        // owns them, while tames must belong to the planter and must not be sitting. canAttack
        // filters out targets a guard cannot fight.
        for (Mob guard : level.getEntitiesOfClass(Mob.class,
                getBoundingBox().inflate(ALARM_RADIUS + 8),
                m -> m.isAlive() && (m instanceof AbstractGolem
                        || (m instanceof TamableAnimal tame && tame.isTame()
                                && tame.getOwnerReference() != null
                                && tame.getOwnerReference().getUUID().equals(planter)
                                && !tame.isOrderedToSit())))) {
            if (guard.canAttack(cause)) {
                guard.setTarget(cause);
            }
        }
    }

    /** Taking damage while open folds the plant and raises the alarm. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Openness is captured before the damage is applied. The fold follows only if the hit
        // landed and the plant survived, with the attacking entity as the cause when it is living.
        boolean open = isOpen() && active() && !isSprout() && !isNoAi();
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt && open && isAlive()) {
            fold(level, source.getEntity() instanceof LivingEntity l ? l : null, true);
        }
        return hurt;
    }

    /*
     * ---- Client ----
     */

    @Override
    protected void tickClient() {
        // Client only: while open and alert, there is a 1 in 8 chance per tick of a leaf falling
        // within 0.8 blocks of the centre.
        if (isOpen() && (getSubState() & SUB_ALERT) != 0 && random.nextInt(8) == 0) {
            level().addParticle(ParticleTypes.CHERRY_LEAVES,
                    getX() + (random.nextDouble() - 0.5) * 1.6,
                    getY() + 1.6,
                    getZ() + (random.nextDouble() - 0.5) * 1.6,
                    0.0, -0.02, 0.0);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Planter is stored only when present; on load a missing key reads back as null.
        output.storeNullable("Planter", UUIDUtil.CODEC, planter);
        output.putInt("Growth", growth);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        planter = input.read("Planter", UUIDUtil.CODEC).orElse(null);
        // Missing growth loads as full-grown; routing through setGrowth clamps the value and
        // resyncs the sprout flag and hitbox.
        setGrowth(input.getIntOr("Growth", GROW_TICKS));
    }
}
