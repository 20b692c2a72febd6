package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Pit Maw — a ground trap that gulps prey standing on its patch, holds it under the surface and
 * bites it, then digests and throws up what it swallowed.
 *
 * <p>State flow: TELL when prey is near → STRIKE on a gulp → HOLDING while the victim is bitten →
 * DIGESTING if the victim died → RECOVERING → DORMANT. Prey no wider than a horse is swallowed and
 * sinks to eye depth; wider prey is held at a fixed, shallower depth.</p>
 */
public class PitMaw extends RootedPlant {

    public static final String ID = "pit_maw";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /** Blocks that must lie under the patch, two deep, for it to have a throat. */
    public static final TagKey<Block> SOFT_GROUND =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("pit_maw_soft_ground"));

    // Patch geometry.
    /** How far the body sits below the patch block. */
    public static final double BOX_SINK = 0.6;
    /** Horizontal reach of the prey search around the patch centre. */
    public static final double TELL_RANGE = 3.0;
    /** Horizontal radius and height above the surface within which prey is gulped. */
    public static final double TRIGGER_RADIUS = 0.6;
    public static final double TRIGGER_TOP = 0.5;
    /** Swallowed prey sinks until its eyes are this far below the surface. */
    public static final double EYES_BELOW_SURFACE = 0.25;
    /** Deepest a swallowed victim sinks. */
    public static final double MAX_DEPTH = 2.0;
    /** Depth for prey too wide to swallow, and the shallowest swallow depth. */
    public static final double STUCK_DEPTH = 0.8;

    /** Ticks from the strike until the plant counts as holding. */
    public static final int STRIKE_TICKS = 6;
    /** Hold ticks between bites. */
    public static final int DIGEST_INTERVAL = 20;

    /** Damage threshold handed to RootedPlant for breaking a hold. */
    public static final float BREAK_FREE_DAMAGE = 6f;

    /** Most item stacks the throat keeps. */
    public static final int MAX_SWALLOWED = 9;

    /** Nothing in progress. */
    public static final int SUB_EMPTY = 0;
    /** Set by gulp(): prey small enough to swallow. */
    public static final int SUB_SWALLOW = 1;
    /** Set by gulp(): prey too wide, held at stuck depth. */
    public static final int SUB_STUCK = 2;
    /** Set by onRelease(TIMEOUT): the victim was spat out. */
    public static final int SUB_SPAT = 3;
    /** Set when a victim died in the hold and by {@link #finishDigesting}. */
    public static final int SUB_FED = 4;
    /** Set by onRelease(BROKEN_FREE); recovery then lasts TORN_TICKS. */
    public static final int SUB_TORN = 5;

    /** Longest a hold lasts. */
    public static final int HOLD_TICKS = 160;
    /** Ticks of digesting before the throat is emptied. */
    public static final int DIGEST_TICKS = 600;
    /** Normal recovery time. */
    public static final int RECOVER_TICKS = 60;
    /** Recovery time after prey broke free. */
    public static final int TORN_TICKS = 300;

    /** Set when a held victim died from a bite; a bone comes up after digestion. */
    private boolean meal;

    /** Items taken in by {@link #swallow}, thrown up in order after digestion or on death. */
    private final List<ItemStack> swallowed = new ArrayList<>();

    public PitMaw(EntityType<? extends PitMaw> type, Level level) { super(type, level); }

    public static EntityType.Builder<PitMaw> configure(EntityType.Builder<PitMaw> builder) {
        return builder.sized(1.4f, 0.9f).eyeHeight(0.65f).clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3f);
    }

    /** Natural spawning is refused; other spawn reasons defer to the config. */
    public static boolean checkSpawnRules(EntityType<PitMaw> type, ServerLevelAccessor level,
                                          EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return reason != EntitySpawnReason.NATURAL
                && WildsConfig.allowsSpawn(ID, reason);
    }

    // ---- patch geometry (server-authoritative; patchBlock() has a client mirror) ----

    /** Anchor point lowered by BOX_SINK to the body. */
    @Override public Vec3 anchorPoint() { return super.anchorPoint().subtract(0, BOX_SINK, 0); }

    /**
     * Setting the position here keeps the body and the anchor in step before the first tick;
     * anchorPoint then lowers it by BOX_SINK.
     */
    @Override public void setAnchor(net.minecraft.core.BlockPos anchor) {
        super.setAnchor(anchor);
        // Move onto the anchor block right away.
        setPos(Vec3.atBottomCenterOf(anchor));
    }

    /**
     * The patch block, from either side. Server: the anchor. Client: derived from the synced
     * position.
     */
    public BlockPos patchBlock() {
        if (level().isClientSide()) {
            // The entity stands BOX_SINK below the anchor, so adding it back (plus 0.01 against
            // rounding down at a block edge) recovers the patch block from the synced position.
            return BlockPos.containing(getX(), getY() + BOX_SINK + 0.01, getZ());
        }
        return getAnchor();
    }

    /** The patch block's Y, used as the surface height. */
    public double surfaceY() { return patchBlock().getY(); }

    /** The throat exists when the block beneath the patch (and the one under THAT) is soft ground. */
    public boolean hasThroat() {
        BlockPos floorBlock = patchBlock().below();
        return level().getBlockState(floorBlock).is(SOFT_GROUND)
                && level().getBlockState(floorBlock.below()).is(SOFT_GROUND);
    }

    /** Prey no wider than a horse can be swallowed, if the patch has a throat. */
    public boolean canSwallow(LivingEntity entity) {
        return hasThroat() && entity.getBbWidth() <= EntityType.HORSE.getDimensions().width();
    }

    /** Patch centre at the surface — the patch block's centre in x/z. */
    private Vec3 patchCentre() {
        BlockPos p = patchBlock();
        return new Vec3(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
    }

    /** Whether the entity stands inside the trigger cylinder above the patch centre. */
    public boolean onPatch(LivingEntity entity) {
        Vec3 c = patchCentre();
        double horizontal = (entity.getX() - c.x) * (entity.getX() - c.x)
                + (entity.getZ() - c.z) * (entity.getZ() - c.z);
        double rise = entity.getY() - c.y;
        // The -0.3 lower bound lets prey standing slightly below the surface block still trigger;
        // the check is a cylinder, not a sphere.
        return rise >= -0.3 && rise <= TRIGGER_TOP && horizontal <= TRIGGER_RADIUS * TRIGGER_RADIUS;
    }

    /**
     * Where a victim is held: with {@code shallow}, deep enough that its eyes are under the surface,
     * clamped between STUCK_DEPTH and MAX_DEPTH; otherwise at STUCK_DEPTH.
     */
    private Vec3 holdPoint(LivingEntity victim, boolean shallow) {
        // Example: eye height 1.62 plus 0.25 gives 1.87, inside the clamp; eye height 0.4 gives
        // 0.65, raised to STUCK_DEPTH 0.8; anything past 1.75 eye height is held at MAX_DEPTH 2.0.
        double depth = shallow
                ? Math.clamp(victim.getEyeHeight() + EYES_BELOW_SURFACE, STUCK_DEPTH, MAX_DEPTH)
                : STUCK_DEPTH;
        return patchCentre().subtract(0, depth, 0);
    }

    @Override protected int thinkInterval() { return 2; }
    @Override protected int maxHoldTicks() { return HOLD_TICKS; }
    @Override protected float breakFreeDamage() { return BREAK_FREE_DAMAGE; }

    // ---- behavior ----

    @Override
    protected void think(ServerLevel level) {
        State state = getPlantState();
        // TELL and DORMANT are the only states that search for prey, so a plant that is striking,
        // holding, digesting or recovering never takes a second victim here.
        if (state != State.DORMANT && state != State.TELL) return; // busy states own the gates

        Vec3 c = patchCentre();
        List<LivingEntity> near = findPrey(new AABB(c.x - TELL_RANGE, c.y - 1, c.z - TELL_RANGE,
                c.x + TELL_RANGE, c.y + 2, c.z + TELL_RANGE));

        for (LivingEntity prey : near) {
            // Gulping the first prey that takes the hold ends the think; if every hold fails, the
            // TELL logic below still runs.
            if (onPatch(prey) && gulp(level, prey)) return;
        }

        if (!near.isEmpty() && state == State.DORMANT) {
            setPlantState(State.TELL);
            level.playSound(null, c.x, c.y, c.z, SoundEvents.MUD_STEP, SoundSource.HOSTILE, 1f, 0.55f);
        } else if (near.isEmpty() && state == State.TELL && getStateTicks() > 20) {
            setPlantState(State.DORMANT);
        }
    }

    /** Grabs the prey and starts the strike; false if the hold could not be taken. */
    public boolean gulp(ServerLevel level, LivingEntity prey) {
        boolean swallowMode = canSwallow(prey);
        Vec3 c = patchCentre();
        // Hold at the patch centre; onHoldTick lowers the point afterwards.
        Hold hold = hold(prey, new Vec3(c.x, prey.getY(), c.z), HOLD_TICKS, true);
        // A refused hold leaves state, sub-state and sounds untouched so think can try the next
        // prey.
        if (hold == null) return false;

        setPlantState(State.STRIKE);
        setSubState(swallowMode ? SUB_SWALLOW : SUB_STUCK);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.MUD_BREAK, SoundSource.HOSTILE, 1.2f, 0.6f);
        level.playSound(null, c.x, c.y, c.z, SoundEvents.BIG_DRIPLEAF_TILT_DOWN,
                SoundSource.HOSTILE, 1.0f, 0.6f);
        mudBurst(level, 16);
        return true;
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        int t = getStateTicks();
        switch (getPlantState()) {
            case TELL -> {
                if (t % 10 == 9) level.playSound(null, getX(), surfaceY(), getZ(),
                        SoundEvents.MUD_STEP, SoundSource.HOSTILE, 0.8f, 0.5f);
            }
            case STRIKE -> {
                if (t >= STRIKE_TICKS) {
                    // If the hold was lost during the strike, the plant recovers with nothing
                    // rather than entering HOLDING.
                    if (getHolds().isEmpty()) recover(SUB_EMPTY);
                    else setPlantState(State.HOLDING);
                }
            }
            case HOLDING -> {
                if (getHolds().isEmpty()) recover(SUB_EMPTY);
            }
            case DIGESTING -> {
                if (t >= DIGEST_TICKS) finishDigesting(level);
                else if (t % 80 == 40) level.playSound(null, getX(), surfaceY(), getZ(),
                        SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.HOSTILE, 0.6f, 0.4f);
            }
            case RECOVERING -> {
                int dormancy = getSubState() == SUB_TORN ? TORN_TICKS : RECOVER_TICKS;
                if (t >= dormancy) {
                    setPlantState(State.DORMANT);
                    setSubState(SUB_EMPTY);
                }
            }
            default -> {}
        }
    }

    @Override
    protected void onHoldTick(ServerLevel level, Hold hold) {
        LivingEntity victim = hold.victim();
        // Only SUB_STUCK holds at the fixed depth; every other sub-state, including SUB_SWALLOW,
        // uses the eye-depth point.
        boolean shallow = getSubState() != SUB_STUCK;
        Vec3 target = holdPoint(victim, shallow);
        Vec3 point = hold.point();

        // Sink the hold point by at most 0.5 per tick; it is never raised.
        if (point.y > target.y + 1.0E-4) {
            // Moving in steps of 0.5 means a 2.0 deep target is reached four ticks after the gulp;
            // the x/z snap to the centre happens on the first step.
            hold.setPoint(new Vec3(target.x, Math.max(target.y, point.y - 0.5), target.z));
        }

        // Bite every DIGEST_INTERVAL hold ticks; a kill counts as a meal.
        if (hold.ticks() % DIGEST_INTERVAL == 0) {
            // The meal flag is only set when this bite is the one that kills; a victim dying from
            // other damage leaves it false and brings up no bone.
            if (hurtPrey(victim, rungDamage()) && !victim.isAlive()) meal = true;
            level.playSound(null, getX(), surfaceY(), getZ(), SoundEvents.SNIFFER_EAT,
                    SoundSource.HOSTILE, 0.8f, 0.5f);
            mudBurst(level, 4);
        }
    }

    /** Whether the victim is below the surface and close to the patch centre. */
    private boolean isSunk(LivingEntity victim) {
        Vec3 c = patchCentre();
        double horizontal = (victim.getX() - c.x) * (victim.getX() - c.x)
                + (victim.getZ() - c.z) * (victim.getZ() - c.z);
        // The 1.0 radius squared is a 1-block horizontal reach, wider than the 0.6 trigger radius
        // so a victim nudged off centre while held still counts as sunk; the lower bound adds 0.5
        // below MAX_DEPTH as slack.
        return horizontal < 1.0
                && victim.getY() < c.y - 0.05
                && victim.getY() > c.y - MAX_DEPTH - 0.5;
    }

    @Override
    protected void onRelease(Hold hold, ReleaseReason reason) {
        if (!(level() instanceof ServerLevel level)) return;
        LivingEntity victim = hold.victim();
        // A removed victim can still read as alive, so both are checked before it is moved.
        boolean alive = victim.isAlive() && !victim.isRemoved();
        // A sunk survivor is brought back up; it is thrown clear unless the plant is gone.
        if (alive && isSunk(victim)) {
            // A plant that is gone only lifts the victim free and does not throw it.
            liftOut(level, victim, reason != ReleaseReason.PLANT_GONE);
        }
        switch (reason) {
            case VICTIM_DIED -> {
                setPlantState(State.DIGESTING);
                setSubState(SUB_FED);
            }
            case PLANT_GONE -> {} // no state change for a plant that is gone
            case BROKEN_FREE -> {
                recover(SUB_TORN);
                level.playSound(null, getX(), surfaceY(), getZ(), SoundEvents.SLIME_SQUISH,
                        SoundSource.HOSTILE, 1f, 0.5f);
                level.playSound(null, getX(), surfaceY(), getZ(), SoundEvents.WET_GRASS_BREAK,
                        SoundSource.HOSTILE, 1f, 0.7f);
            }
            case TIMEOUT -> {
                recover(SUB_SPAT);
                level.playSound(null, getX(), surfaceY(), getZ(), SoundEvents.SLIME_SQUISH,
                        SoundSource.HOSTILE, 1f, 0.6f);
            }
            case VICTIM_GONE -> {
                // The plant only recovers once no other hold remains.
                if (getHolds().isEmpty()) recover(SUB_EMPTY);
            }
            default -> recover(SUB_EMPTY);
        }
    }

    private void recover(int how) {
        setPlantState(State.RECOVERING);
        setSubState(how);
    }

    /**
     * Teleports the victim to the first free spot up to three blocks above the patch surface and,
     * if {@code spit}, throws it along its horizontal facing.
     */
    public void liftOut(ServerLevel level, LivingEntity victim, boolean spit) {
        Vec3 c = patchCentre();
        Vec3 at = new Vec3(c.x, c.y + 0.01, c.z);
        // Checks heights 0 to 3 above the surface; if none is free the victim is still placed just
        // above the surface.
        for (int up = 0; up <= 3; up++) {
            Vec3 pos = at.add(0, up, 0);
            if (level.noCollision(victim,
                    victim.getDimensions(victim.getPose()).makeBoundingBox(pos))) {
                at = pos;
                break;
            }
        }
        victim.teleportTo(at.x, at.y, at.z);
        victim.resetFallDistance();
        if (spit) {
            // Pitch 0 and the zeroed y make this a flat facing; the upward 0.45 is set on its own.
            Vec3 away = Vec3.directionFromRotation(0, victim.getYRot())
                    .multiply(1, 0, 1).normalize();
            victim.setDeltaMovement(away.x * 0.35, 0.45, away.z * 0.35);
            // Marks the velocity change so it is sent to the client.
            victim.hurtMarked = true;
            mudBurst(level, 12);
        }
    }

    private void mudBurst(ServerLevel level, int count) {
        BlockState ground = level.getBlockState(patchBlock().below());
        // Air below the patch has no block to show, so no particles are sent.
        if (ground.isAir()) return;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                getX(), surfaceY() + 0.1, getZ(), count, 0.35, 0.1, 0.35, 0.08);
    }

    /**
     * Digestion's end: the swallowed items come up first, in order, then a bone if a victim died
     * in the hold; the plant then recovers.
     */
    public void finishDigesting(ServerLevel level) {
        // Items come up in the order they were swallowed, before the bone.
        swallowed.forEach(stack -> throwUp(level, stack));
        swallowed.clear();
        if (meal) throwUp(level, new ItemStack(Items.BONE));
        // The flag is cleared even if no bone was made, so a later digestion starts fresh.
        meal = false;
        recover(SUB_FED);
        level.playSound(null, getX(), surfaceY(), getZ(), SoundEvents.SLIME_SQUISH,
                SoundSource.HOSTILE, 1f, 0.5f);
        mudBurst(level, 10);
    }

    private void throwUp(ServerLevel level, ItemStack stack) {
        ItemEntity spat = spawnAtLocation(level, stack, 0.8f);
        if (spat != null) spat.setDeltaMovement(
                (random.nextDouble() - 0.5) * 0.3, 0.3, (random.nextDouble() - 0.5) * 0.3);
    }

    /**
     * Copies the drops of a non-player into the throat, up to MAX_SWALLOWED stacks, and returns the
     * drops that were taken. The rest, and all drops of a player, are scattered around the patch.
     */
    public List<ItemEntity> swallow(LivingEntity dead, Collection<ItemEntity> drops) {
        List<ItemEntity> kept = new ArrayList<>();
        Vec3 c = patchCentre();
        for (ItemEntity drop : drops) {
            // Player drops are never kept; once the throat holds MAX_SWALLOWED stacks, further
            // drops of any victim are scattered.
            if (dead instanceof Player || swallowed.size() >= MAX_SWALLOWED) {
                double a = random.nextDouble() * Math.PI * 2;
                // Scattered drops land 1.1 blocks from the centre at a random angle, just outside
                // the trigger radius.
                drop.setPos(c.x + Math.cos(a) * 1.1, c.y + 0.2, c.z + Math.sin(a) * 1.1);
                drop.setDeltaMovement(Math.cos(a) * 0.1, 0.25, Math.sin(a) * 0.1);
            } else {
                // A copy is stored; the original drop is returned in kept for the caller to deal
                // with.
                swallowed.add(drop.getItem().copy());
                kept.add(drop);
            }
        }
        return kept;
    }

    /**
     * Returns an unmodifiable copy so callers cannot change the throat.
     */
    public List<ItemStack> getSwallowed() { return List.copyOf(swallowed); }

    @Override
    public void die(DamageSource source) {
        // Spill whatever is still swallowed.
        if (level() instanceof ServerLevel level && !this.isRemoved() && !this.dead) {
            swallowed.forEach(stack -> throwUp(level, stack));
            swallowed.clear();
        }
        super.die(source);
    }

    @Override
    protected void tickClient() {
        State state = getPlantState();
        if (state == State.TELL && random.nextInt(3) == 0) {
            BlockState ground = level().getBlockState(patchBlock().below());
            if (!ground.isAir()) level().addParticle(
                    new BlockParticleOption(ParticleTypes.BLOCK, ground),
                    getX() + (random.nextDouble() - 0.5) * 0.9, surfaceY() + 0.05,
                    getZ() + (random.nextDouble() - 0.5) * 0.9, 0, 0.12, 0);
        } else if (state == State.HOLDING || state == State.DIGESTING) {
            // A trickle of bubbles while holding or digesting.
            if (random.nextInt(12) == 0) level().addParticle(ParticleTypes.BUBBLE_POP,
                    getX() + (random.nextDouble() - 0.5) * 0.7, surfaceY() + 0.08,
                    getZ() + (random.nextDouble() - 0.5) * 0.7, 0, 0.02, 0);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Meal", meal);
        // The key is only written when something is swallowed; reading treats a missing key as
        // empty.
        if (!swallowed.isEmpty()) output.store("Swallowed", ItemStack.CODEC.listOf(),
                List.copyOf(swallowed));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        meal = input.getBooleanOr("Meal", false);
        // Cleared before reading so a reload never adds to stacks already held.
        swallowed.clear();
        input.read("Swallowed", ItemStack.CODEC.listOf()).ifPresent(swallowed::addAll);
    }
}
