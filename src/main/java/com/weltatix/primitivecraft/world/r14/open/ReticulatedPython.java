package com.weltatix.primitivecraft.world.r14.open;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.animal.feline.CatSoundVariants;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A python that climbs into trees, hangs under a branch and drops on prey passing below.
 *
 * <ol><li>{@link #GROUND} : wanders and, once rested, looks for a branch to hang from.</li>
 * <li>{@link #CLIMBING} : moves straight to the branch through the canopy. Being hurt
 *     sends it back to the ground.</li>
 * <li>{@link #HANGING} : weightless and still. Every half second it scans below; on a
 *     find it hisses and drops after {@link #TELL_TICKS} ticks.</li>
 * <li>{@link #COILING} : holds the quarry in place and squeezes it until the quarry dies
 *     or escapes, the python takes {@link #BREAK_FREE} damage, or {@link #COIL_TICKS}
 *     run out.</li></ol>
 */
public class ReticulatedPython extends PathfinderMob {

    public static final String ID = "reticulated_python";

    /** Synched mode byte. */
    public static final byte GROUND = 0, CLIMBING = 1, HANGING = 2, COILING = 3;

    /** Horizontal radius of the drop column. */
    public static final double DROP_REACH = 2.5;
    /** Downward reach of the victim scan. */
    public static final double DROP_MAX = 9.0;
    /** Ticks of stillness before the strike. */
    public static final int TELL_TICKS = 24;
    /** Damage per squeeze. */
    public static final float SQUEEZE = 2.0f;
    public static final int SQUEEZE_INTERVAL = 20;
    /** Damage the python must take while coiling to lose its grip. */
    public static final float BREAK_FREE = 5.0f;
    /** Cap on a coil, ticks. */
    public static final int COIL_TICKS = 120;
    /** Ticks the python lies still after a coil ends. */
    public static final int REST_TICKS = 400;

    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("lynx_prey"));

    private static final EntityDataAccessor<Byte> DATA_MODE =
            SynchedEntityData.defineId(ReticulatedPython.class, EntityDataSerializers.BYTE);

    /** The branch block it hangs under or is climbing toward. */
    private @Nullable BlockPos hangFrom;
    /** The entity it dropped on or is coiling. */
    private @Nullable LivingEntity quarry;
    /**
     * Ticks left before the drop; nonzero means a target is locked and the scan below is skipped.
     */
    private int tellTicks;
    /**
     * Reused in two ways: below zero it counts up through the window after a drop in which the
     * coil can start, and in COILING it counts up from zero toward COIL_TICKS.
     */
    private int coilTicks;
    /**
     * Damage taken since the coil started; compared against BREAK_FREE each coil tick.
     */
    private float coilDamage;
    private int restTicks = REST_TICKS / 4; // a short rest after spawning
    /**
     * Only checked once the rest has run out; each failed search waits 60 ticks before the next.
     */
    private int searchCooldown;
    private float swayO, sway;

    public ReticulatedPython(EntityType<? extends ReticulatedPython> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createPythonAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.18)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void registerGoals() {
        // Wanders and looks around only while on the ground.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(5, new RandomStrollGoal(this, 0.8) {
            @Override
            public boolean canUse() {
                return ReticulatedPython.this.getMode() == GROUND && super.canUse();
            }
        });
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f) {
            @Override
            public boolean canUse() {
                return ReticulatedPython.this.getMode() == GROUND && super.canUse();
            }
        });
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MODE, GROUND);
    }

    public byte getMode() {
        return entityData.get(DATA_MODE);
    }

    private void setMode(byte mode) {
        entityData.set(DATA_MODE, mode);
        // Gravity is off in both tree modes, so a python knocked back to GROUND falls at once.
        setNoGravity(mode == HANGING || mode == CLIMBING);
    }

    public boolean isHanging() {
        return getMode() == HANGING;
    }

    public boolean isCoiling() {
        return getMode() == COILING;
    }

    public @Nullable LivingEntity getQuarry() {
        return quarry;
    }

    /** Pendulum angle for the renderer, interpolated between ticks. */
    public float getSway(float partialTicks) {
        return Mth.lerp(partialTicks, swayO, sway);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        switch (getMode()) {
            case CLIMBING -> tickClimb();
            case HANGING -> tickHang(level);
            case COILING -> tickCoil(level);
            default -> tickGround(level);
        }
    }

    private void tickGround(ServerLevel level) {
        if (restTicks > 0) {
            restTicks--;
            return;
        }
        // The first search happens as soon as the rest ends, because the cooldown starts at zero
        // and goes negative.
        if (--searchCooldown > 0) return;
        searchCooldown = 60;
        BlockPos spot = findHangSpot(level, blockPosition(), 8);
        if (spot != null) {
            hangFrom = spot;
            getNavigation().stop();
            setMode(CLIMBING);
        }
    }

    /**
     * A leaf or log block three to nine blocks up with two blocks of air under it,
     * found by a coarse scan around {@code from}.
     */
    public static @Nullable BlockPos findHangSpot(ServerLevel level, BlockPos from, int radius) {
        // Steps of two in ring radius and offset sample every other column, so radius 8 checks the
        // odd rings 1, 3, 5 and 7 and skips even offsets.
        for (int r = 1; r <= radius; r += 2) {
            for (int dx = -r; dx <= r; dx += 2) {
                for (int dz = -r; dz <= r; dz += 2) {
                    // Starts three blocks above from, and the inner loop walks up to nine,
                    // matching the height range in the doc comment.
                    BlockPos.MutableBlockPos p = from.offset(dx, 3, dz).mutable();
                    for (int up = 3; up <= 9; up++, p.move(0, 1, 0)) {
                        BlockState s = level.getBlockState(p);
                        boolean canopy = s.is(BlockTags.LEAVES) || s.is(BlockTags.LOGS);
                        if (!canopy) continue;
                        // The two air blocks leave room for the python hanging 1.5 below the
                        // branch.
                        if (level.getBlockState(p.below()).isAir() && level.getBlockState(p.below(2)).isAir()) {
                            return p.immutable();
                        }
                    }
                }
            }
        }
        return null;
    }

    private void tickClimb() {
        BlockPos spot = hangFrom;
        if (spot == null) {
            setMode(GROUND);
            return;
        }
        // Bottom-centre of the branch minus 1.5 gives the hanging spot, the same one hangAt uses.
        Vec3 target = Vec3.atBottomCenterOf(spot).subtract(0, 1.5, 0);
        Vec3 to = target.subtract(position());
        if (to.length() < 0.3) {
            setPos(target);
            setDeltaMovement(Vec3.ZERO);
            setMode(HANGING);
            return;
        }
        // Climb straight through the canopy.
        noPhysics = true;
        // The step is capped at 0.15 per tick and shrinks near the target, so it cannot overshoot
        // the 0.3 snap radius.
        setDeltaMovement(to.normalize().scale(Math.min(0.15, to.length())));
        move(MoverType.SELF, getDeltaMovement());
        // Physics is off only for this one move so it passes through leaves and logs without
        // touching collision elsewhere.
        noPhysics = false;
        // Give up if still far from the branch.
        if (tickCount % 200 == 0 && to.length() > 12) setMode(GROUND);
    }

    /** Place it hanging under a branch without climbing. */
    public void hangAt(BlockPos branch) {
        hangFrom = branch.immutable();
        setPos(Vec3.atBottomCenterOf(branch).subtract(0, 1.5, 0));
        setDeltaMovement(Vec3.ZERO);
        setMode(HANGING);
    }

    private void tickHang(ServerLevel level) {
        setDeltaMovement(Vec3.ZERO);
        // Back to the ground if the branch is gone.
        if (hangFrom == null || (!level.getBlockState(hangFrom).is(BlockTags.LEAVES)
                && !level.getBlockState(hangFrom).is(BlockTags.LOGS))) {
            setMode(GROUND);
            return;
        }
        if (tellTicks > 0) {
            // Count down the tell, then drop.
            if (--tellTicks == 0) drop();
            return;
        }
        // With tickCount % 10, the scan runs at most twice a second.
        if (tickCount % 10 != 0) return; // scan every half second
        LivingEntity below = scanBelow(level);
        if (below != null) {
            quarry = below;
            tellTicks = TELL_TICKS;
            playSound(hissSound(), 1.2f, 0.6f);
        }
    }

    private @Nullable LivingEntity scanBelow(ServerLevel level) {
        // The box is the python's own box widened 2.5 each side and stretched nine blocks down.
        AABB box = getBoundingBox().inflate(DROP_REACH, 0, DROP_REACH).expandTowards(0, -DROP_MAX, 0);
        List<LivingEntity> found = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != this && e.isAlive() && wouldTake(e));
        // The first entity the scan returns is taken.
        return found.isEmpty() ? null : found.getFirst();
    }

    /** The python's prey filter: tagged prey no wider than a block, and players outside peaceful. */
    public boolean wouldTake(LivingEntity e) {
        // Only targets at least one block below the python count, so the scan box's upper part
        // never matches.
        if (e.getY() > getY() - 1.0) return false; // it can only take what it looks down on
        if (e instanceof Player p) {
            // creative/spectator are not prey; crouching is a way to refuse it
            return !p.isCreative() && !p.isSpectator() && !p.isShiftKeyDown()
                    && level().getDifficulty() != Difficulty.PEACEFUL;
        }
        // Non-player targets need the PREY tag and a width of at most one block.
        return e.typeHolder().is(PREY) && e.getBbWidth() <= 1.0f;
    }

    private void drop() {
        // Switching to GROUND restores gravity before the push, so the fall is a true arc.
        setMode(GROUND);
        LivingEntity q = quarry;
        if (q != null) {
            // Down and a little toward the target; gravity is back on, so this is an arc.
            Vec3 to = q.position().subtract(position());
            // 0.12 of the horizontal offset, e.g. a target 5 blocks away gives 0.6 per tick
            // sideways.
            setDeltaMovement(to.x * 0.12, -0.2, to.z * 0.12);
        }
        // Gives about 40 ticks for tick() to find the quarry within 1.6 blocks and start the coil.
        coilTicks = -40; // ticks it has to reach the quarry and coil
    }

    @Override
    public void tick() {
        super.tick();
        swayO = sway;
        // Sway runs only on the client; the server keeps swayO and sway unchanged.
        if (level().isClientSide()) {
            // Hanging gives a sine swing of ±0.25 with a period of about 78 ticks; otherwise the
            // swing decays by 20% each tick.
            sway = isHanging() ? Mth.sin(tickCount * 0.08f) * 0.25f : sway * 0.8f;
            return;
        }
        // After a drop, coil if the quarry is within reach; otherwise give up.
        if (getMode() == GROUND && coilTicks < 0) {
            coilTicks++;
            LivingEntity q = quarry;
            if (q != null && q.isAlive() && distanceTo(q) < 1.6) startCoil(q);
            else if (coilTicks == 0) {
                quarry = null;
                restTicks = REST_TICKS / 4;
            }
        }
    }

    public void startCoil(LivingEntity victim) {
        quarry = victim;
        coilTicks = 0;
        coilDamage = 0;
        setMode(COILING);
        playSound(SoundEvents.SLIME_SQUISH, 1.0f, 0.6f);
    }

    private void tickCoil(ServerLevel level) {
        LivingEntity q = quarry;
        // The pre-increment means the coil ends on tick 121, and the quarry takes six squeezes, at
        // 20, 40 and so on through 120.
        if (q == null || !q.isAlive() || q.isRemoved()
                || ++coilTicks > COIL_TICKS
                || coilDamage >= BREAK_FREE
                || (q instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            release();
            return;
        }
        // Hold the quarry in place and squeeze it at intervals.
        q.setDeltaMovement(0, Math.min(0, q.getDeltaMovement().y), 0);
        // Marks the quarry's velocity to be sent, so players are held too.
        q.hurtMarked = true;
        // The python follows the quarry instead of pulling it, so the pair move as one.
        setPos(q.getX(), q.getY(), q.getZ());
        if (coilTicks % SQUEEZE_INTERVAL == 0) {
            q.hurtServer(level, damageSources().mobAttack(this), SQUEEZE);
        }
    }

    /** End the coil and lie still. */
    public void release() {
        quarry = null;
        coilTicks = 0;
        restTicks = REST_TICKS;
        setMode(GROUND);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt && isCoiling()) {
            // Damage counts only after super accepts it, so blocked hits do not loosen the grip.
            coilDamage += damage; // enough of it breaks the coil
        } else if (hurt && (isHanging() || getMode() == CLIMBING)) {
            // Any accepted hit in the tree drops the python, so during the tell it falls before
            // striking and the locked target is forgotten.
            setMode(GROUND); // it falls from the tree
            tellTicks = 0;
            quarry = null;
        }
        return hurt;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false; // it chose the drop
    }

    @Override
    public boolean isPushable() {
        return !isCoiling() && !isHanging(); // a player under it does not shove it out
    }

    private static net.minecraft.sounds.SoundEvent hissSound() {
        // The vanilla cat hiss from the classic sound set.
        return SoundEvents.CAT_SOUNDS.get(CatSoundVariants.SoundSet.CLASSIC).adultSounds().hissSound().value();
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        return null; // silent
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return hissSound();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return 0.6f;
    }
}
