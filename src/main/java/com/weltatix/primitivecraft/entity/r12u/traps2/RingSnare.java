/*
 * Runs a stationary trap whose field is a 7×7×3 block volume centred on its anchor, filled with
 * ring blocks. think scans for prey and queues a Pending entry when one treads an open ring.
 * tickAwake fires each queued snap once SWELL_TICKS have passed, then walks the plant state from
 * TELL through HOLDING or RECOVERING to DORMANT. It also regrows a ring on a fixed counter. The
 * pending map is shared by think, tickAwake, busy and die. Death clears that map and removes the
 * field's rings unless another living snare is close enough.
 */
package com.weltatix.primitivecraft.entity.r12u.traps2;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Ring-Snare — a colony of {@link SnareRingBlock} snap traps spread over a
 * 7×7 field around its anchor. Prey that treads on an open ring has it snap
 * shut and is held in place.
 *
 * <p>Every {@value #REGROW_TICKS} ticks one fresh ring grows back in the field,
 * up to {@value #MAX_RINGS} rings.
 */
public class RingSnare extends Traps2Organism {

    public static final String ID = "ring_snare";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;
    /** Ring grid radius (7×7×3 field around the anchor). */
    public static final int FIELD_RADIUS = 3;
    /** Delay between treading on a ring and its snap: a snap is never instant. */
    public static final int SWELL_TICKS = 5;
    /** Grip duration once sprung. */
    public static final int HOLD_TICKS = 50;
    /** Prey wider than this never trigger the rings. */
    public static final double MAX_WIDTH = 1.5;
    /** Ticks between regrown rings. */
    public static final int REGROW_TICKS = 300;
    /** Soft cap — regrowth stops here. */
    public static final int MAX_RINGS = 10;
    /** Rings seeded per worldgen spawn (inside the cap). */
    public static final int WORLDGEN_RINGS = 8;
    /** Notice range. */
    public static final double NOTICE_RANGE = 4.0;

    /**
     * Set by think whenever any prey is found near the field, even if none is on a ring;
     * tickClient reads it to drift ash above the snare.
     */
    public static final int SUB_ALERT = 1; // prey near

    /**
     * Records the victim, the ring position seen when it stepped on, and the tickCount at that
     * moment. tickAwake snaps it once tickCount - at reaches SWELL_TICKS: at = 100 fires at tick
     * 105.
     */
    private record Pending(LivingEntity victim, BlockPos ring, int at) {
    }

    /**
     * Keyed by victim UUID, so one prey has at most one queued snap. While non-empty, busy()
     * reports true.
     */
    private final Map<UUID, Pending> pending = new HashMap<>();
    /**
     * Incremented on each tickAwake call and reset to 0 at REGROW_TICKS, whether or not a ring
     * actually grows.
     */
    private int sinceRegrow;
    private int springs;

    public RingSnare(EntityType<? extends RingSnare> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<RingSnare> configure(EntityType.Builder<RingSnare> builder) {
        return builder.sized(1.4f, 0.9f)
                .eyeHeight(0.65f)
                .passengerAttachments(0.765f)
                .clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30000001192092896);
    }

    /** Natural spawning off. */
    public static boolean checkSpawnRules(EntityType<RingSnare> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Only the NATURAL reason is refused; every other spawn reason passes.
        return reason != EntitySpawnReason.NATURAL;
    }

    @Override
    protected String configSwitch() {
        return "ringSnare";
    }

    @Override
    protected int thinkInterval() {
        return 2; // quick reaction across the field
    }

    @Override
    protected int maxHolds() {
        // think counts current holds plus queued snaps against this limit.
        return 4;
    }

    @Override
    protected int maxHoldTicks() {
        return HOLD_TICKS;
    }

    @Override
    protected boolean busy() {
        return !pending.isEmpty();
    }

    @Override
    protected boolean wantsVictim(LivingEntity entity) {
        return entity.getBbWidth() <= MAX_WIDTH;
    }

    /** Rings sprung since spawn — informational only. */
    public int getSprings() {
        return springs;
    }

    /**
     * The +1 on the upper x and z edges makes the box cover whole blocks. For anchor (0,64,0) it
     * runs from (-3,63.5,-3) to (4,65.5,4).
     */
    private AABB fieldBox() {
        BlockPos anchor = getAnchor();
        return new AABB(
                anchor.getX() - FIELD_RADIUS, anchor.getY() - 0.5, anchor.getZ() - FIELD_RADIUS,
                anchor.getX() + FIELD_RADIUS + 1, anchor.getY() + 1.5, anchor.getZ() + FIELD_RADIUS + 1);
    }

    /**
     * The open ring currently under {@code entity}'s feet, or {@code null}.
     */
    public BlockPos ringUnder(LivingEntity entity) {
        if (entity instanceof Player player && player.isShiftKeyDown()) {
            return null; // sneaking over the coil doesn't set it off
        }
        // The small lift keeps a y just under a whole number from rounding down into the block
        // below.
        BlockPos feet = BlockPos.containing(entity.getX(), entity.getY() + 0.05, entity.getZ());
        if (!inField(feet)) {
            return null;
        }
        // Feet at y = 64.4 over block 64 gives 0.4 > 0.35, so there is no trigger. An airborne
        // entity moving upward faster than 0.05 is also skipped.
        if (entity.getY() - feet.getY() > 0.35 || (!entity.onGround()
                && entity.getDeltaMovement().y > 0.05)) {
            return null; // too high or rising — not treading a ring
        }
        return SnareRingBlock.isOpen(level().getBlockState(feet)) ? feet : null;
    }

    /**
     * Accepts offsets of up to 3 on x and z and up to 1 on y, which is the same 147 cells that
     * regrow and wither scan.
     */
    public boolean inField(BlockPos pos) {
        BlockPos anchor = getAnchor();
        return Math.abs(pos.getX() - anchor.getX()) <= FIELD_RADIUS
                && Math.abs(pos.getZ() - anchor.getZ()) <= FIELD_RADIUS
                && Math.abs(pos.getY() - anchor.getY()) <= 1;
    }

    @Override
    protected void think(ServerLevel level) {
        if (!active()) {
            return;
        }
        int now = tickCount;
        boolean alert = false;

        // The box is widened by one block on x and z, so prey just outside the rings still raises
        // the alert.
        for (LivingEntity prey : findPrey(fieldBox().inflate(1.0, 0.0, 1.0))) {
            alert = true;
            // Prey already queued, holding or held is skipped, which keeps one victim from being
            // queued twice.
            if (pending.containsKey(prey.getUUID()) || isHolding(prey) || isHeld(prey)) {
                continue;
            }
            BlockPos ring = ringUnder(prey);
            if (ring == null) {
                continue;
            }
            // Queued snaps count toward the cap. With 3 holds and 1 pending, every further prey is
            // skipped this pass.
            if (getHolds().size() + pending.size() >= maxHolds()) {
                continue;
            }
            pending.put(prey.getUUID(), new Pending(prey, ring, now));
            setPlantState(RootedPlant.State.TELL);
            playSound(SoundEvents.WOOL_STEP, 0.8f, 0.6f);
            level.sendParticles(ParticleTypes.WHITE_ASH, ring.getX() + 0.5, ring.getY() + 0.1, ring.getZ() + 0.5,
                    6, 0.3, 0.05, 0.3, 0.0);
        }

        // The sub-state is written only when it changes.
        int sub = alert ? SUB_ALERT : 0;
        if (getSubState() != sub) {
            setSubState(sub);
        }
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        // Swell elapsed → the ring snaps shut.
        if (!pending.isEmpty()) {
            // Keys are collected and removed after the loop, because removing entries while
            // iterating entrySet would throw ConcurrentModificationException.
            List<UUID> done = new ArrayList<>();
            for (var entry : pending.entrySet()) {
                Pending p = entry.getValue();
                if (tickCount - p.at() < SWELL_TICKS) {
                    continue;
                }
                done.add(entry.getKey());
                snap(level, p);
            }
            done.forEach(pending::remove);
        }

        // TELL waits until no snaps are queued. It then goes to HOLDING if any hold survived,
        // otherwise to RECOVERING. RECOVERING lasts until getStateTicks reaches 20, then DORMANT.
        RootedPlant.State state = getPlantState();
        if (state == RootedPlant.State.TELL && pending.isEmpty()) {
            setPlantState(getHolds().isEmpty() ? RootedPlant.State.RECOVERING : RootedPlant.State.HOLDING);
        } else if (state == RootedPlant.State.HOLDING && getHolds().isEmpty()) {
            setPlantState(RootedPlant.State.RECOVERING);
        } else if (state == RootedPlant.State.RECOVERING && getStateTicks() >= 20) {
            setPlantState(RootedPlant.State.DORMANT);
        }

        // The counter resets even when griefing or active is false, so a skipped attempt waits
        // another full 300 ticks.
        if (++sinceRegrow >= REGROW_TICKS) {
            sinceRegrow = 0;
            if (griefing(level) && active()) {
                regrow(level, random, 1);
            }
        }
    }

    private void snap(ServerLevel level, Pending pending) {
        LivingEntity victim = pending.victim();
        BlockPos ring = pending.ring();
        // If the ring is no longer open, for example because an earlier snap this tick already
        // sprang it, nothing happens: springs is not counted and no hold is made.
        if (!SnareRingBlock.isOpen(level.getBlockState(ring))) {
            return;
        }
        // The ring springs even if the victim has already stepped off.
        SnareRingBlock.spring(level, ring);
        springs++;

        // The victim is held only if it is alive, its feet cell is still the ring, it is less than
        // 0.5 above the ring, and it is still valid prey.
        BlockPos feet = BlockPos.containing(victim.getX(), victim.getY() + 0.05, victim.getZ());
        boolean still = victim.isAlive()
                && feet.equals(ring)
                && victim.getY() - ring.getY() < 0.5
                && isValidPrey(victim);
        // Damage, state, particles and sound follow only when hold returns non-null.
        if (still && hold(victim, victim.position(), HOLD_TICKS, false) != null) {
            // The rungs clamp on after the ring snaps.
            quietBite(victim, rungDamage());
            setPlantState(RootedPlant.State.HOLDING);
            level.sendParticles(ParticleTypes.WHITE_ASH, victim.getX(), victim.getY() + 0.2, victim.getZ(),
                    10, 0.25, 0.15, 0.25, 0.0);
            playSound(SoundEvents.SLIME_ATTACK, 1.0f, 0.6f);
        }
    }

    /**
     * Seeds rings around the anchor up to {@link #MAX_RINGS}, at least two blocks
     * out on one axis (never under the snare itself). Works in any level (worldgen
     * passes the WorldGenLevel). Returns how many were placed.
     */
    public int regrow(LevelAccessor level, RandomSource random, int count) {
        // The count includes every SnareRingBlock in the field, open or sprung, so sprung rings
        // still use up the MAX_RINGS budget.
        BlockPos anchor = getAnchor();
        int rings = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -FIELD_RADIUS; x <= FIELD_RADIUS; x++) {
            for (int z = -FIELD_RADIUS; z <= FIELD_RADIUS; z++) {
                for (int y = -1; y <= 1; y++) {
                    if (level.getBlockState(cursor.set(anchor.getX() + x, anchor.getY() + y, anchor.getZ() + z))
                            .getBlock() instanceof SnareRingBlock) {
                        rings++;
                    }
                }
            }
        }
        int grown = 0;
        // At most 16 random tries. The loop stops once count rings have grown or the total reaches
        // MAX_RINGS. With 8 existing and count 1, one ring at most is added. With 0 existing and
        // count 8, failed tries can leave fewer than 8.
        for (int tries = 0; tries < 16 && grown < count && rings + grown < MAX_RINGS; tries++) {
            int x = random.nextIntBetweenInclusive(-FIELD_RADIUS, FIELD_RADIUS);
            int z = random.nextIntBetweenInclusive(-FIELD_RADIUS, FIELD_RADIUS);
            // This excludes the 3×3 centre, which is 9 of the 49 columns.
            if (Math.abs(x) <= 1 && Math.abs(z) <= 1) {
                continue; // keep the centre under the snare clear
            }
            // The search goes from y = 1 down to -1 and takes the first cell that is air, has no
            // fluid, and sits on a block with a sturdy top face.
            for (int y = 1; y >= -1; y--) {
                BlockPos spot = anchor.offset(x, y, z);
                if (level.getBlockState(spot).isAir()
                        && level.getBlockState(spot.below()).isFaceSturdy(level, spot.below(), Direction.UP)
                        && level.getFluidState(spot).isEmpty()) {
                    // Flag 3 updates neighbours and sends the change to clients.
                    level.setBlock(spot, ModR12uTraps2.SNARE_RING.get().defaultBlockState(), 3);
                    grown++;
                    break;
                }
            }
        }
        return grown;
    }

    /** Removes the field's rings, except those another living snare still covers. */
    private void wither(ServerLevel level) {
        BlockPos anchor = getAnchor();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -FIELD_RADIUS; x <= FIELD_RADIUS; x++) {
            for (int z = -FIELD_RADIUS; z <= FIELD_RADIUS; z++) {
                for (int y = -1; y <= 1; y++) {
                    cursor.set(anchor.getX() + x, anchor.getY() + y, anchor.getZ() + z);
                    BlockState state = level.getBlockState(cursor);
                    // A ring is kept when any other living RingSnare lies within FIELD_RADIUS of
                    // it on every axis. This snare is excluded because it may still count as alive
                    // while dying.
                    if (state.getBlock() instanceof SnareRingBlock
                            && level.getEntitiesOfClass(RingSnare.class,
                                    new AABB(cursor).inflate(FIELD_RADIUS),
                                    other -> other != this && other.isAlive()).isEmpty()) {
                        level.removeBlock(cursor, false);
                        level.sendParticles(ParticleTypes.WHITE_ASH,
                                cursor.getX() + 0.5, cursor.getY() + 0.1, cursor.getZ() + 0.5,
                                3, 0.3, 0.05, 0.3, 0.0);
                    }
                }
            }
        }
    }

    @Override
    public void die(DamageSource source) {
        // Clearing first means no queued snap can fire after death. The rings are withered before
        // super.die runs.
        pending.clear();
        if (level() instanceof ServerLevel level) {
            wither(level);
        }
        super.die(source);
    }

    // -------------------------------------------------------------------------
    // Worldgen colony
    // -------------------------------------------------------------------------

    @Override
    public void onWorldgen(WorldGenLevel level, BlockPos spot, RandomSource random) {
        // This seeds up to 8 rings through the same placement rules. That stays under the cap of
        // 10 unless rings are already present.
        regrow(level, random, WORLDGEN_RINGS);
    }

    // -------------------------------------------------------------------------
    // Client
    // -------------------------------------------------------------------------

    @Override
    protected void tickClient() {
        // Emits a particle on about one call in twelve, offset by up to half a block on x and z,
        // at y + 0.9.
        if (getSubState() == SUB_ALERT && random.nextInt(12) == 0) {
            level().addParticle(ParticleTypes.WHITE_ASH,
                    getX() + (random.nextDouble() - 0.5), getY() + 0.9, getZ() + (random.nextDouble() - 0.5),
                    0.0, 0.01, 0.0);
        }
    }
}
