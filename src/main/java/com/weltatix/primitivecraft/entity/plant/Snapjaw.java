package com.weltatix.primitivecraft.entity.plant;

import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.registry.ModTribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.AbstractGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The snapjaw — a rooted trap plant.
 *
 * <p>Anything small enough that stands over the open mouth draws a short tell,
 * then the snap; the jaw holds and chews the victim, digests a kill, and spits
 * back out whatever it swallowed, plus a bone meal if it got a meal.
 *
 * <p>Sprouts grow over time or with bone meal and do not hunt. A planted
 * snapjaw spares its planter, the planter's tamed companions, golems and the
 * planter's tribe villagers, and does not keep sleepers awake.
 *
 * @see RootedPlant
 */
public class Snapjaw extends RootedPlant {

    public static final String ID = "snapjaw";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    // --- Timing ---------------------------------------------------------

    /** Ticks of warning before the jaw strikes. */
    public static final int TELL_TICKS = 5;
    /** Ticks the jaw stays in the strike state before holding or recovering. */
    public static final int STRIKE_TICKS = 4;
    /** A bite lands every this many ticks — damage is spaced, never a burst. */
    public static final int CHEW_INTERVAL = 20;
    /** A jaw gives up on a victim after this many ticks and spits it out. */
    public static final int HOLD_TICKS = 160;
    /** The closed stomach before it opens back up. */
    public static final int DIGEST_TICKS = 600;
    /** Rest after reopening. */
    public static final int RECOVER_TICKS = 60;
    /** What a victim's struggle does to the jaw that holds it. */
    public static final float BREAK_FREE_DAMAGE = 6.0F;

    // --- Growth ---------------------------------------------------------

    /** Ticks from a sprout to a mature jaw. */
    public static final int GROW_TICKS = 6000;
    /** Growth ticks added by one bone meal. */
    public static final int BONE_MEAL_GROWTH = GROW_TICKS / 5;

    // --- Geometry -------------------------------------------------------

    /** How close mouth-to-victim makes contact. */
    public static final double TRIGGER_RADIUS = 0.75;
    /** Slack on the bite: the jaw still reaches a victim that moved a little. */
    public static final double REACH_RADIUS = 0.95;
    /** Top of the grab cylinder above the mouth. */
    public static final double MOUTH_TOP = 0.7;
    /** The widest prey the mouth will take. */
    public static final float MAX_PREY_WIDTH = 1.4F;
    /** How many items one stomach is good for before it stops eating. */
    public static final int MAX_SWALLOWED = 9;

    // --- State sub-codes ------------------------------------------------

    public static final int SUB_EMPTY = 0;      // rest: the jaw opened on nothing
    public static final int SUB_CAUGHT = 1;     // rest: jaw closed on a victim
    public static final int SUB_PRIED = 2;      // recovering: a struggle pried it open
    public static final int SUB_SPAT = 3;       // recovering: the stomach gave up on them
    public static final int SUB_REOPEN = 4;     // recovering: the stomach emptied itself

    private static final EntityDataAccessor<Boolean> DATA_SPROUT =
            SynchedEntityData.defineId(Snapjaw.class, EntityDataSerializers.BOOLEAN);

    private @Nullable UUID planter;
    /**
     * A snapjaw starts mature unless something sets a lower growth, while the synced sprout flag
     * starts false, matching that default.
     */
    private int growth = GROW_TICKS;
    /** Set when a victim dies in the jaw; earns a bone meal when digestion finishes. */
    private boolean meal;
    /** The stomach: items in, spat out when digestion finishes. */
    private final List<ItemStack> swallowed = new ArrayList<>();

    /** Render-only catch lean. */
    private float trapTurn;
    private float trapTurnO;
    private float trapTurnTarget;
    private int trapVictim = -1;

    public Snapjaw(EntityType<? extends Snapjaw> type, Level level) {
        super(type, level);
    }

    /** Size, eye height and tracking range of the entity type. */
    public static EntityType.Builder<Snapjaw> configure(EntityType.Builder<Snapjaw> builder) {
        return builder.sized(1.4F, 0.9F)
                .eyeHeight(0.65F)
                .clientTrackingRange(8);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3F);
    }

    /** Natural spawns are refused; other spawn reasons defer to the config. */
    public static boolean checkSpawnRules(EntityType<Snapjaw> type, ServerLevelAccessor level,
                                          EntitySpawnReason spawnType, BlockPos pos, RandomSource random) {
        // Spawns with reason NATURAL are always refused, whatever the config says.
        return spawnType != EntitySpawnReason.NATURAL
                && WildsConfig.allowsSpawn(ID, spawnType);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SPROUT, false);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // The sprout flag changes the entity's size, so clients resize when the synced value
        // arrives.
        if (DATA_SPROUT.equals(accessor)) {
            refreshDimensions();
        }
    }

    // --- Ownership ------------------------------------------------------

    /** The planter's UUID, or null if it grew wild. */
    public @Nullable UUID getPlanter() {
        return planter;
    }

    public void setPlanter(@Nullable UUID planter) {
        this.planter = planter;
    }

    /** A planted snapjaw does not keep sleepers awake. */
    @Override
    public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
        // Only an unplanted snapjaw can block sleep, and then only if the base class would.
        return planter == null && super.isPreventingPlayerRest(level, player);
    }

    // --- Growth ---------------------------------------------------------

    /** Sprouts grow and do not hunt. */
    public boolean isSprout() {
        return entityData.get(DATA_SPROUT);
    }

    public int getGrowth() {
        return growth;
    }

    /** Sets the growth, clamped; reaching maturity plays a sound and particles. */
    public void setGrowth(int growth) {
        // Growth is clamped to 0..GROW_TICKS, so a saved value that is negative or too large loads
        // as a sprout at zero or a mature jaw; only exactly GROW_TICKS counts as grown.
        this.growth = Mth.clamp(growth, 0, GROW_TICKS);
        boolean sprout = this.growth < GROW_TICKS;
        // Dimensions, sound and particles change only on a sprout/mature transition, not on every
        // growth step; the maturity effects play only on the server and only when becoming mature.
        if (sprout != isSprout()) {
            entityData.set(DATA_SPROUT, sprout);
            refreshDimensions();
            if (!sprout && level() instanceof ServerLevel server) {
                server.playSound(null, getX(), getY(), getZ(),
                        SoundEvents.BIG_DRIPLEAF_PLACE, SoundSource.BLOCKS, 1.0F, 0.7F);
                server.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.4, getZ(),
                        10, 0.5, 0.3, 0.5, 0.0);
            }
        }
    }

    // A sprout is a plant stage, not a juvenile mob: no XP, no loot.

    @Override
    public boolean isBaby() {
        // Treating sprouts as babies lets the mob code handle a sprout as a juvenile.
        return isSprout();
    }

    @Override
    public boolean shouldDropExperience() {
        return !isSprout() && super.shouldDropExperience();
    }

    @Override
    protected boolean shouldDropLoot(ServerLevel level) {
        return !isSprout() && super.shouldDropLoot(level);
    }

    @Override
    public void tick() {
        super.tick();
        // Sprouts gain CHEW_INTERVAL ticks of growth once every CHEW_INTERVAL ticks, so growth
        // keeps real-time pace: GROW_TICKS of 6000 means roughly 6000 ticks from zero to mature,
        // while each bone meal adds 1200, a fifth of that.
        if (level() instanceof ServerLevel && isSprout() && isAlive()
                && tickCount % CHEW_INTERVAL == 0) {
            setGrowth(growth + CHEW_INTERVAL);
        }
    }

    /** Bone meal speeds up a sprout's growth. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (isSprout() && held.is(Items.BONE_MEAL)) {
            if (level() instanceof ServerLevel server) {
                setGrowth(growth + BONE_MEAL_GROWTH);
                held.consume(1, player);
                server.playSound(null, getX(), getY(), getZ(),
                        SoundEvents.BONE_MEAL_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
                server.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.3, getZ(),
                        6, 0.3, 0.2, 0.3, 0.0);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    // --- Prey -----------------------------------------------------------

    /** Whatever is narrow enough to fit the mouth and is not spared. */
    @Override
    protected boolean wantsPrey(LivingEntity entity) {
        return entity.getBbWidth() <= MAX_PREY_WIDTH && !spares(entity);
    }

    /** A planted snapjaw spares its planter, golems, the planter's tamed
     *  companions and villagers of the planter's tribe. */
    public boolean spares(Entity entity) {
        // A wild snapjaw (no planter) spares nothing, golems and villagers included.
        if (planter == null) {
            return false;
        }
        if (entity.getUUID().equals(planter)
                || entity instanceof AbstractGolem) {
            return true;
        }
        if (entity instanceof OwnableEntity ownable
                && ownable.getOwnerReference() != null
                && ownable.getOwnerReference().getUUID().equals(planter)) {
            return true;
        }
        // Villagers of the planter's tribe, or of no tribe, are spared.
        return entity instanceof Villager villager
                && villager.getData(ModTribe.MEMBERSHIP)
                        .tribe().map(planter::equals).orElse(true);
    }

    // --- Geometry -------------------------------------------------------

    /** True when the entity's position lies inside the mouth cylinder rising
     *  from the anchor point. */
    public boolean inMouth(Entity entity, double horizontalRadius) {
        Vec3 c = anchorPoint();
        double dx = entity.getX() - c.x;
        double dz = entity.getZ() - c.z;
        double dy = entity.getY() - c.y;
        // The mouth extends 0.3 below the anchor and MOUTH_TOP above it; preyInMouth's box uses
        // those bounds plus 0.1 of headroom, so this cylinder test is the exact check and the box
        // only narrows the search.
        return dy >= -0.3 && dy <= MOUTH_TOP
                && dx * dx + dz * dz <= horizontalRadius * horizontalRadius;
    }

    /** The first eligible victim in the mouth, or null. */
    public @Nullable LivingEntity preyInMouth(double horizontalRadius) {
        Vec3 c = anchorPoint();
        AABB box = new AABB(
                c.x - horizontalRadius, c.y - 0.3, c.z - horizontalRadius,
                c.x + horizontalRadius, c.y + MOUTH_TOP + 0.1, c.z + horizontalRadius);
        for (LivingEntity candidate : findPrey(box)) {
            if (inMouth(candidate, horizontalRadius)) {
                return candidate;
            }
        }
        return null;
    }

    // --- Rooted template hooks -----------------------------------------

    @Override
    protected int thinkInterval() {
        return 2;
    }

    @Override
    protected int maxHoldTicks() {
        return HOLD_TICKS;
    }

    @Override
    protected float breakFreeDamage() {
        return BREAK_FREE_DAMAGE;
    }

    @Override
    protected void think(ServerLevel level) {
        if (isSprout() || getPlantState() != State.DORMANT) {
            return;
        }
        // Contact uses TRIGGER_RADIUS 0.75, while snap reaches out to REACH_RADIUS 0.95, so prey
        // that shifts up to 0.2 during the tell is still caught.
        if (preyInMouth(TRIGGER_RADIUS) != null) {
            setPlantState(State.TELL);
            level.playSound(null, getX(), getY(), getZ(),
                    SoundEvents.BIG_DRIPLEAF_TILT_DOWN, SoundSource.HOSTILE, 1.0F, 1.6F);
        }
    }

    @Override
    protected void tickAwake(ServerLevel level) {
        int t = getStateTicks();
        switch (getPlantState()) {
            case TELL -> {
                if (t >= TELL_TICKS) {
                    snap(level);
                }
            }
            case STRIKE -> {
                if (t >= STRIKE_TICKS) {
                    if (getHolds().isEmpty()) {
                        recover(SUB_EMPTY);
                    } else {
                        setPlantState(State.HOLDING);
                    }
                }
            }
            case HOLDING -> {
                if (getHolds().isEmpty()) {
                    recover(SUB_EMPTY);
                }
            }
            case DIGESTING -> {
                if (t >= DIGEST_TICKS) {
                    finishDigesting(level);
                } else if (t % 80 == 40) {
                    level.playSound(null, getX(), getY(), getZ(),
                            SoundEvents.HONEY_BLOCK_SLIDE, SoundSource.HOSTILE, 0.6F, 0.5F);
                }
            }
            case RECOVERING -> {
                if (t >= RECOVER_TICKS) {
                    setPlantState(State.DORMANT);
                    setSubState(SUB_EMPTY);
                }
            }
            default -> {
            }
        }
    }

    /** The jaw slams shut and holds whatever is in reach; with nothing in
     *  reach it shuts on nothing. */
    public void snap(ServerLevel level) {
        LivingEntity victim = preyInMouth(REACH_RADIUS);
        setPlantState(State.STRIKE);
        setSubState(SUB_CAUGHT);
        Hold hold = victim == null ? null : hold(victim, holdPoint(victim));
        // The state check matters because hold() can itself change the plant state (a release
        // callback may already have moved it to digesting or recovering); only a jaw still in
        // STRIKE is marked as an empty bite, so a sub-code set by that path is not overwritten.
        if (hold == null && getPlantState() == State.STRIKE) {
            // Nothing in the mouth: an empty bite.
            setSubState(SUB_EMPTY);
        }
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.EVOKER_FANGS_ATTACK, SoundSource.HOSTILE, 1.0F, 1.3F);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.MOSS_BLOCK.defaultBlockState()),
                getX(), getY() + 0.3, getZ(), 12, 0.5, 0.2, 0.5, 0.05);
    }

    /** Where the victim is held: toward it from the anchor, at most 0.3 out. */
    private Vec3 holdPoint(LivingEntity victim) {
        Vec3 c = anchorPoint();
        Vec3 off = new Vec3(victim.getX() - c.x, 0.0, victim.getZ() - c.z);
        double max = 0.3;
        // Example: a victim 0.5 out from the anchor is held 0.3 out along the same direction; one
        // 0.2 out is held where it stands.
        if (off.length() > max) {
            off = off.normalize().scale(max);
        }
        return c.add(off);
    }

    @Override
    protected void onHoldStart(Hold hold) {
        bite(hold.victim()); // the first teeth are in the moment the jaw shuts
    }

    @Override
    protected void onHoldTick(ServerLevel level, Hold hold) {
        // Together with the bite in onHoldStart, this lands at most one bite per CHEW_INTERVAL of
        // hold time.
        if (hold.ticks() % CHEW_INTERVAL == 0) {
            bite(hold.victim());
        }
    }

    /** One bite; a kill marks a meal. */
    private void bite(LivingEntity victim) {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // A meal is only counted when this bite landed and the victim is now dead; deaths from any
        // other cause during the hold do not set it.
        if (hurtPrey(victim, rungDamage()) && !victim.isAlive()) {
            meal = true;
        }
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.SNIFFER_EAT, SoundSource.HOSTILE, 0.9F, 0.7F);
    }

    /** Every way out routes through here: the stomach either closes or gives up. */
    @Override
    protected void onRelease(Hold hold, ReleaseReason reason) {
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        switch (reason) {
            // Only a kill leads to digestion; every other way out goes to recovery with a sub-code
            // telling why it opened.
            case VICTIM_DIED -> {
                setPlantState(State.DIGESTING);
                setSubState(SUB_CAUGHT);
            }
            case BROKEN_FREE -> {
                recover(SUB_PRIED);
                level.playSound(null, getX(), getY(), getZ(),
                        SoundEvents.BIG_DRIPLEAF_TILT_UP, SoundSource.HOSTILE, 1.0F, 1.3F);
                level.playSound(null, getX(), getY(), getZ(),
                        SoundEvents.WET_GRASS_BREAK, SoundSource.HOSTILE, 1.0F, 0.8F);
            }
            case PLANT_GONE -> {
            } // nothing to do: the plant is gone
            case TIMEOUT -> {
                recover(SUB_SPAT);
                spitOut(hold.victim());
                level.playSound(null, getX(), getY(), getZ(),
                        SoundEvents.SLIME_SQUISH_SMALL, SoundSource.HOSTILE, 1.0F, 0.6F);
            }
            // Any other release reason reopens as if the jaw had closed on nothing.
            default -> recover(SUB_EMPTY);
        }
    }

    private void recover(int how) {
        setPlantState(State.RECOVERING);
        setSubState(how);
    }

    /** Throws the victim clear of the mouth. */
    private void spitOut(LivingEntity victim) {
        Vec3 away = victim.position().subtract(anchorPoint()).multiply(1.0, 0.0, 1.0);
        // A victim sitting almost exactly on the anchor has no usable direction to normalize, so
        // it is thrown along the plant's facing instead.
        if (away.lengthSqr() < 1.0e-4) {
            away = Vec3.directionFromRotation(0.0F, getYRot());
        }
        away = away.normalize();
        victim.setDeltaMovement(away.x * 0.6, 0.35, away.z * 0.6);
        // hurtMarked makes the new velocity be sent to the client, which matters for players who
        // move themselves.
        victim.hurtMarked = true;
    }

    // --- Stomach --------------------------------------------------------

    /** The stomach reopens: everything swallowed comes back up, plus a bone
     *  meal if the jaw made a kill. */
    public void finishDigesting(ServerLevel level) {
        // Swallowed items come back as they were stored; the bone meal is added only after a kill,
        // and the meal flag is cleared either way.
        for (ItemStack stack : swallowed) {
            spit(level, stack);
        }
        swallowed.clear();
        if (meal) {
            spit(level, new ItemStack(Items.BONE_MEAL));
        }
        meal = false;
        recover(SUB_REOPEN);
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.BIG_DRIPLEAF_TILT_UP, SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    private void spit(ServerLevel level, ItemStack stack) {
        ItemEntity item = spawnAtLocation(level, stack, 0.5F);
        if (item != null) {
            // Spat up from the mouth: a small hop with a little sideways scatter.
            item.setDeltaMovement((random.nextDouble() - 0.5) * 0.15, 0.25,
                    (random.nextDouble() - 0.5) * 0.15);
        }
    }

    /** Takes what the stomach has room for.
     *  Returns the entities whose stacks are now the stomach's. */
    public List<ItemEntity> swallow(Collection<ItemEntity> drops) {
        List<ItemEntity> taken = new ArrayList<>();
        // Once the stomach holds MAX_SWALLOWED stacks, the rest are left out of the result;
        // counting is per stack, not per item.
        for (ItemEntity drop : drops) {
            if (swallowed.size() >= MAX_SWALLOWED) {
                break;
            }
            // A copy is stored, so the caller is expected to remove only the returned entities.
            swallowed.add(drop.getItem().copy());
            taken.add(drop);
        }
        return taken;
    }

    public List<ItemStack> getSwallowed() {
        return List.copyOf(swallowed);
    }

    /** Damage from a direct entity springs a dormant, grown jaw. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Whether the hit should spring the jaw is decided before super.hurtServer runs, because
        // the damage may kill the plant or the hurt handling may change its state; the check after
        // the call then requires it to still be alive, AI-driven and dormant.
        boolean armed = getPlantState() == State.DORMANT && !isSprout()
                && source.getDirectEntity() != null && !isInvulnerableTo(level, source);
        boolean hurt = super.hurtServer(level, source, amount);
        // Re-checking DORMANT stops a second snap when the hurt itself already started a tell or
        // strike.
        if (armed && isAlive() && !isNoAi() && getPlantState() == State.DORMANT) {
            snap(level);
        }
        return hurt;
    }

    /** The stomach yields up whatever it was digesting on death. */
    @Override
    public void die(DamageSource source) {
        // The guard keeps the stomach from dropping twice if die is reached again on an already
        // dead or removed plant.
        if (level() instanceof ServerLevel server && !isRemoved() && !dead) {
            for (ItemStack stack : swallowed) {
                spawnAtLocation(server, stack, 0.5F);
            }
            swallowed.clear();
        }
        super.die(source);
    }

    // --- Catch animation ------------------------------------------------

    /** The eased, render-only turn of the trap toward the caught victim. */
    public float getTrapTurn(float partialTick) {
        return Mth.rotLerp(partialTick, trapTurnO, trapTurn);
    }

    /**
     * The victim's facing relative to the plant's, folded into -90..90 degrees
     * so a victim facing either way along an axis gives the same turn.
     */
    public static float alignedTurn(float victimYaw, float plantYaw) {
        float diff = Mth.wrapDegrees(victimYaw - plantYaw);
        if (diff > 90.0F) {
            // Example: a victim at 150 degrees relative to the plant gives -30, the same turn as
            // one facing -30.
            diff -= 180.0F;
        } else if (diff < -90.0F) {
            diff += 180.0F;
        }
        return diff;
    }

    @Override
    protected void tickClient() {
        trapTurnO = trapTurn;
        if (getHeldEntity() instanceof LivingEntity victim) {
            if (victim.getId() != trapVictim) {
                // A fresh catch: turn to line up with the victim's body.
                trapVictim = victim.getId();
                trapTurnTarget = alignedTurn(victim.yBodyRot, yBodyRot);
            }
        } else if (getPlantState() == State.DORMANT) {
            // The remembered victim is forgotten only once the jaw is dormant again, so the turn
            // is held through digestion and recovery and a later catch of the same entity is lined
            // up afresh.
            trapVictim = -1;
        }
        // Ease toward the target, snapping once close.
        float gap = trapTurnTarget - trapTurn;
        // Each client tick closes 60% of the remaining gap; under half a degree it snaps, so the
        // turn settles instead of creeping forever.
        trapTurn = Math.abs(gap) < 0.5F ? trapTurnTarget : trapTurn + gap * 0.6F;

        // Occasional sap particle on the rim of an open, grown jaw; the offset
        // follows the body rotation plus the trap turn.
        if (getPlantState() != State.DORMANT || isSprout() || random.nextInt(45) != 0) {
            return;
        }
        float yaw = (yBodyRot + trapTurn) * Mth.DEG_TO_RAD;
        double side = random.nextBoolean() ? 1.0 : -1.0;
        double across = side * (0.25 + random.nextDouble() * 0.25); // 0.25..0.5 out
        double along = (random.nextDouble() - 0.5) * 0.4;           // rim sweep, ±0.2
        // Horizontal offset from the facing: (across, along) → world (x, z).
        double x = getX() + across * Mth.cos(yaw) - along * Mth.sin(yaw);
        double z = getZ() + across * Mth.sin(yaw) + along * Mth.cos(yaw);
        level().addParticle(ParticleTypes.WAX_OFF, x, getY() + 0.42, z, 0.0, 0.01, 0.0);
    }

    // --- Save/load ------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.storeNullable("Planter", UUIDUtil.CODEC, planter);
        out.putInt("Growth", growth);
        out.putBoolean("Meal", meal);
        // The list is written only when it is not empty; loading treats a missing list as an empty
        // stomach.
        if (!swallowed.isEmpty()) {
            out.store("Swallowed", ItemStack.CODEC.listOf(), List.copyOf(swallowed));
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        this.planter = in.read("Planter", UUIDUtil.CODEC).orElse(null);
        // Loading goes through setGrowth so the synced sprout flag and size follow the saved
        // growth; a missing tag loads as fully grown.
        setGrowth(in.getIntOr("Growth", GROW_TICKS));
        this.meal = in.getBooleanOr("Meal", false);
        // The stomach is cleared before reading so loading onto a live entity does not add to what
        // it already held.
        swallowed.clear();
        in.read("Swallowed", ItemStack.CODEC.listOf()).ifPresent(swallowed::addAll);
    }
}
