package com.weltatix.primitivecraft.entity.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.OceanOdditiesConfig;
import com.weltatix.primitivecraft.registry.ModOceanOddities;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.fish.AbstractFish;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;

import org.jspecify.annotations.Nullable;

/**
 * Tullimonstrum — a fish that lurks under players' fishing hooks and mouths the bait now and then.
 *
 * <p>If a hook it is lurking under is reeled in with a catch, it can steal the catch: it keeps the
 * first item in its mouth, spills the rest, and flees. After a while a fish catch is eaten and
 * anything else is dropped. Reeling in while its mouth is on the lure hooks the Tullimonstrum
 * itself and flings it toward the angler. It also nips players swimming close by.
 */
public class Tullimonstrum extends AbstractFish {
    public static final String ID = "tullimonstrum";
    public static final MobCategory CATEGORY = MobCategory.AXOLOTLS;
    public static final TagKey<Block> SPAWNS_ON =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("tullimonstrum_spawnable_on"));

    /** Scan range for a fishing hook to lurk under. */
    public static final double LURK_RANGE = 8.0;
    /** Stays this far below the hook. */
    public static final double LURK_DEPTH = 0.55;
    /** How close it must be to snatch a reeled-in catch. */
    public static final double STEAL_RANGE = 2.5;
    /** How long its mouth stays on the lure, in ticks. */
    public static final int MOUTH_TICKS = 20;
    /** Delay range before the first bite after locking onto a hook, in ticks. */
    public static final int MOUTH_DELAY_MIN = 60;
    public static final int MOUTH_DELAY_MAX = 160;
    /** Flee duration, in ticks. */
    public static final int FLEE_TICKS = 100;
    /** Ticks before a held catch is eaten or dropped. */
    public static final int EAT_TICKS = 1200;
    /** Cooldown after a nip. */
    public static final int NIP_COOLDOWN = 100;
    public static final double FLIP = 0.45;

    /** Entity event: the lurker opens its mouth onto the lure (bite). */
    public static final byte EVENT_MOUTH = 74;
    /** Entity event: a snap of the jaws (steal or nip). */
    public static final byte EVENT_SNAP = 75;

    @Nullable private FishingHook lurkHook;
    private Vec3 lurkHookPos = Vec3.ZERO;
    private int nextMouth;
    private int mouthLeft;
    private int fleeTicks;
    private int eatTicks;
    private int nipCooldown;
    private int steals;
    /** Times it was hooked by an angler. */
    private int hookings;
    /** Game time it was last hooked. {@code -1} = never hooked. */
    private long hookedTime = -1;

    /** Client-side animation state. */
    private float phase, phaseO, swim, swimO;
    private int mouthAnim, snapAnim;
    private float mouth, mouthO;

    public Tullimonstrum(EntityType<? extends Tullimonstrum> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Tullimonstrum> configure(EntityType.Builder<Tullimonstrum> builder) {
        return builder.sized(0.75f, 0.42f).eyeHeight(0.2751f).clientTrackingRange(10);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Axolotl.createAttributes();
    }

    public static boolean checkSpawnRules(
            EntityType<Tullimonstrum> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        if (!OceanOdditiesConfig.allowsSpawn(OceanOdditiesConfig.TULLIMONSTRUM, reason)
                || !level.getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        return level.getFluidState(pos.below()).is(FluidTags.WATER)
                || level.getBlockState(pos.below()).is(SPAWNS_ON);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new PanicGoal(this, 1.6));
        goalSelector.addGoal(1, new FleeGoal());
        goalSelector.addGoal(2, new NipGoal());
        goalSelector.addGoal(3, new LurkGoal());
        goalSelector.addGoal(4, new RandomSwimmingGoal(this, 1.0, 40));
    }

    // --- Bucket --------------------------------------------------------------

    @Override
    public ItemStack getBucketItemStack() {
        return new ItemStack(ModOceanOddities.TULLIMONSTRUM_BUCKET.get());
    }

    /** A bucketed Tullimonstrum drops its catch first. */
    @Override
    public void saveToBucketTag(ItemStack bucket) {
        // Dropping first keeps the catch out of the bucket data and leaves it in the world.
        dropCatch();
        super.saveToBucketTag(bucket);
    }

    @Override
    public SoundEvent getPickupSound() {
        return SoundEvents.BUCKET_FILL_AXOLOTL;
    }

    // --- Sound ---------------------------------------------------------------

    @Override
    protected SoundEvent getFlopSound() {
        return SoundEvents.TADPOLE_FLOP;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.AXOLOTL_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.AXOLOTL_DEATH;
    }

    /** A slightly deeper voice than the default. */
    @Override
    public float getVoicePitch() {
        return 0.8f + random.nextFloat() * 0.2f;
    }

    // --- Catch handling ------------------------------------------------------

    /** The stolen catch it carries, kept in the main hand. */
    public ItemStack getCatch() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /** Drops the current catch and empties the main hand. */
    public void dropCatch() {
        ItemStack held = getCatch();
        if (!held.isEmpty() && level() instanceof ServerLevel server) {
            ItemEntity drop = new ItemEntity(server, getX(), getY() + 0.2, getZ(), held.copy());
            drop.setDefaultPickUpDelay();
            server.addFreshEntity(drop);
        }
        setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        eatTicks = 0;
    }

    /** The steal (via {@link #onItemFished}): keeps the first drop in its mouth, spills the rest
     *  into the world, and flees. */
    public void steal(List<ItemStack> drops) {
        // An empty drop list is ignored so getFirst is never reached with nothing in it.
        if (!(level() instanceof ServerLevel server) || drops.isEmpty()) {
            return;
        }
        // The first stack is copied into the main hand; the other stacks are spilled as item
        // entities at the fish's mouth.
        setItemSlot(EquipmentSlot.MAINHAND, drops.getFirst().copy());
        // A guaranteed drop means the carried catch is dropped when the fish dies.
        setGuaranteedDrop(EquipmentSlot.MAINHAND);
        for (int i = 1; i < drops.size(); i++) {
            ItemEntity extra = new ItemEntity(server, getX(), getY() + 0.2, getZ(), drops.get(i).copy());
            server.addFreshEntity(extra);
        }
        eatTicks = EAT_TICKS;
        // The flee window reuses NIP_COOLDOWN as its length, so 100 ticks; it keeps NipGoal and
        // LurkGoal from starting until it runs out.
        fleeTicks = NIP_COOLDOWN;
        lurkHook = null;
        mouthLeft = 0;
        ++steals;
        server.broadcastEntityEvent(this, EVENT_SNAP);
        playSound(SoundEvents.AXOLOTL_ATTACK, 1.0f, 0.8f);
        server.sendParticles(ParticleTypes.SPLASH, getX(), getY() + 0.5, getZ(), 12, 0.3, 0.1, 0.3, 0.1);
    }

    /** Catch interception: the nearest empty-mouthed Tullimonstrum lurking under the reeled-in hook
     *  steals the catch, and the player's catch is cancelled. */
    public static void onItemFished(ItemFishedEvent event) {
        FishingHook hook = event.getHookEntity();
        if (hook.level().isClientSide() || !OceanOdditiesConfig.tullimonstrumStealsCatches()
                || event.getDrops().isEmpty()) {
            return;
        }
        hook.level()
                .getEntitiesOfClass(
                        Tullimonstrum.class,
                        hook.getBoundingBox().inflate(STEAL_RANGE),
                        t -> t.isAlive() && t.lurkHook == hook && t.getCatch().isEmpty())
                .stream()
                .min(Comparator.comparingDouble(t -> t.distanceToSqr(hook)))
                .ifPresent(thief -> {
                    thief.steal(event.getDrops());
                    event.setCanceled(true);
                });
    }

    // --- Lure bite -----------------------------------------------------------

    @Nullable public FishingHook getLurkHook() {
        return lurkHook;
    }

    /** Whether its mouth is currently on the lure. */
    public boolean isMouthing() {
        return mouthLeft > 0;
    }

    private static boolean hookInWater(FishingHook hook) {
        // A hook already stuck in an entity is not a lure to lurk under.
        return hook.isAlive()
                && hook.level().getFluidState(hook.blockPosition()).is(FluidTags.WATER)
                && hook.getHookedIn() == null;
    }

    /** Locks onto a hook and schedules the first bite. */
    public void lurkAt(FishingHook hook) {
        lurkHook = hook;
        lurkHookPos = hook.position();
        // The first bite waits 60 to 160 ticks, chosen uniformly.
        nextMouth = Mth.nextInt(random, MOUTH_DELAY_MIN, MOUTH_DELAY_MAX);
    }

    /** The bite: puts its mouth on the lure, pulling the bobber under with a sound and bubbles. */
    public void mouthBait() {
        FishingHook hook = lurkHook;
        if (hook == null || !(level() instanceof ServerLevel server)) {
            return;
        }
        // Setting mouthLeft is what makes a reel-in during the next 20 ticks count as a hooking.
        mouthLeft = MOUTH_TICKS;
        server.broadcastEntityEvent(this, EVENT_MOUTH);
        // Yank the bobber under, like a fish at the lure.
        Vec3 v = hook.getDeltaMovement();
        // Horizontal drift is halved and the vertical speed forced to -0.3 so the bobber visibly
        // dips.
        hook.setDeltaMovement(v.x * 0.5, -0.3, v.z * 0.5);
        playSound(SoundEvents.AXOLOTL_ATTACK, 0.7f, 1.5f);
        server.sendParticles(ParticleTypes.BUBBLE, hook.getX(), hook.getY() - 0.2, hook.getZ(), 6, 0.1, 0.1, 0.1, 0.05);
    }

    /** Is the angler still fishing here, rod in hand, within 32 blocks? */
    private static boolean reeledIn(@Nullable Player owner, Vec3 hookPos) {
        // Without a living, interacting owner the removal is not treated as a reel-in.
        if (owner == null || !owner.isAlive() || !owner.canInteractWithLevel()) {
            return false;
        }
        boolean rod = owner.getMainHandItem().canPerformAction(ItemAbilities.FISHING_ROD_CAST)
                || owner.getOffhandItem().canPerformAction(ItemAbilities.FISHING_ROD_CAST);
        // The distance is compared squared, so 32 * 32 = 1024 means 32 blocks.
        return rod && owner.distanceToSqr(hookPos) <= 32 * 32;
    }

    /**
     * Called when the angler reels in while its mouth is on the lure: the Tullimonstrum is pulled
     * toward the angler and up, counted as hooked, and stops lurking.
     */
    public void hookedBy(Player owner, Vec3 hookPos) {
        // The pull is a tenth of the offset from hook to angler, plus a fixed 0.45 lift; a hook 10
        // blocks away adds about 1.0 of horizontal speed.
        Vec3 pull = new Vec3(owner.getX() - hookPos.x, owner.getY() - hookPos.y, owner.getZ() - hookPos.z).scale(0.1);
        setDeltaMovement(getDeltaMovement().add(pull).add(0, 0.45, 0));
        // Velocity set on the server is pushed to clients right away so the fling shows without
        // waiting for the next movement update.
        needsSync = true;
        hookedTime = level().getGameTime();
        ++hookings;
        mouthLeft = 0;
        fleeTicks = 0;
        lurkHook = null;
        playSound(SoundEvents.FISHING_BOBBER_SPLASH, 0.8f, 1.2f);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SPLASH, getX(), getY() + 0.4, getZ(), 16, 0.3, 0.1, 0.3, 0.2);
        }
    }

    // --- Brain ---------------------------------------------------------------

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (fleeTicks > 0) {
            --fleeTicks;
        }
        if (nipCooldown > 0) {
            --nipCooldown;
        }
        // A catch held without a running timer (e.g. after reloading) starts a fresh one.
        if (eatTicks == 0 && !getCatch().isEmpty()) {
            eatTicks = EAT_TICKS;
        }
        // When the eating time runs out, a fish catch is eaten and anything else dropped.
        if (eatTicks > 0 && --eatTicks == 0) {
            ItemStack held = getCatch();
            if (held.is(ItemTags.FISHES)) {
                setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                playSound(SoundEvents.GENERIC_EAT.value(), 0.5f, 1.4f);
            } else {
                dropCatch(); // a non-fish can't be eaten
            }
        }
        FishingHook hook = lurkHook;
        if (hook != null) {
            if (hook.isRemoved()) {
                // Reeled in while its mouth was on the lure: the Tullimonstrum itself is hooked.
                Player owner = hook.getPlayerOwner();
                // Only a hook removed during the 20-tick mouth window counts as a hooking; a hook
                // removed otherwise just clears the lurk target.
                if (mouthLeft > 0 && reeledIn(owner, lurkHookPos)) {
                    hookedBy(owner, lurkHookPos);
                }
                lurkHook = null;
            } else {
                // The last position is kept because a removed hook may no longer report a useful
                // position, and hookedBy pulls from this spot.
                lurkHookPos = hook.position(); // last-known spot survives the hook
            }
        }
        // The mouth counter is decremented after the hook check, so a removal on the last mouthing
        // tick still counts.
        if (mouthLeft > 0) {
            --mouthLeft;
        }
    }

    // --- Animation -----------------------------------------------------------

    /** Client side: drives the swim wave from the distance moved since the last tick, and the
     *  mouth from the bite and snap events. */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            phaseO = phase;
            swimO = swim;
            mouthO = mouth;
            double speed = new Vec3(getX() - xo, getY() - yo, getZ() - zo).length();
            // Movement of 0.08 blocks per tick or more counts as full swimming; the smoothed value
            // closes 20% of the gap each tick.
            float want = (float) Mth.clamp(speed / 0.08, 0.0, 1.0);
            swim += (want - swim) * 0.2f;
            // The wave still advances 0.04 per tick when idle, up to 0.16 at full swim.
            phase += 0.04f + 0.12f * swim;
            if (mouthAnim > 0) {
                --mouthAnim;
            }
            if (snapAnim > 0) {
                --snapAnim;
            }
            float target = mouthAnim > 0 || snapAnim > 0 ? 1.0f : 0.0f;
            // The mouth opens by at most 0.35 and closes by at most 0.2 per tick, so it snaps open
            // and eases shut.
            mouth += Mth.clamp(target - mouth, -0.2f, 0.35f);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EVENT_MOUTH) {
            mouthAnim = MOUTH_TICKS;
        } else if (id == EVENT_SNAP) {
            // Eight matches the divisor in getSnap, so the snap fades from 1 to 0 over 8 ticks.
            snapAnim = 8;
        } else {
            super.handleEntityEvent(id);
        }
    }

    public float getPhase(float partialTicks) {
        return Mth.lerp(partialTicks, phaseO, phase);
    }

    public float getSwim(float partialTicks) {
        return Mth.lerp(partialTicks, swimO, swim);
    }

    public float getMouth(float partialTicks) {
        return Mth.lerp(partialTicks, mouthO, mouth);
    }

    public float getSnap(float partialTicks) {
        // Subtracting partialTicks makes the fade smooth between ticks; the value is clamped at
        // zero when the animation has ended.
        return Math.max(0f, (snapAnim - partialTicks) / 8f);
    }

    // --- Counters ------------------------------------------------------------

    /** Number of catches stolen by this Tullimonstrum. */
    public int getSteals() {
        return steals;
    }

    /** Number of times it was hooked. */
    public int getHookings() {
        return hookings;
    }

    /** Game time it was last hooked, or {@code -1}. */
    public long getHookedTime() {
        return hookedTime;
    }

    /** Plays the mouth-on-the-lure animation; see also {@link #holdForCapture}. */
    public void mouthForCapture() {
        level().broadcastEntityEvent(this, EVENT_MOUTH);
    }

    /** Puts the item with the given id in its mouth, if that item exists. */
    public void holdForCapture(String itemId) {
        BuiltInRegistries.ITEM
                .getOptional(Identifier.parse(itemId))
                .ifPresent(item -> setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(item)));
    }

    /** Only living players in water, not in creative or spectator, and not on peaceful. */
    private boolean canNip(LivingEntity e) {
        if (!(e instanceof Player player)) {
            return false;
        }
        return player.isAlive()
                && player.isInWater()
                && !player.isCreative()
                && !player.isSpectator()
                && level().getDifficulty() != Difficulty.PEACEFUL;
    }

    /**
     * While fleeing, swims away from the nearest player, or in a random direction if none is near.
     */
    private class FleeGoal extends Goal {
        private int repath;

        FleeGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return fleeTicks > 0 && isInWater();
        }

        @Override
        public void start() {
            repath = 0;
        }

        @Override
        public void tick() {
            Tullimonstrum self = Tullimonstrum.this;
            // The path is recomputed every 20 ticks rather than each tick.
            if (--repath > 0) {
                return;
            }
            repath = 20;
            Player near = self.level().getNearestPlayer(self, 16.0);
            Vec3 away = near == null
                    ? new Vec3(self.random.nextFloat() - 0.5, 0, self.random.nextFloat() - 0.5)
                    : self.position().subtract(near.position()).multiply(1, 0.2, 1);
            // A near-zero vector, such as a player at the same spot, falls back to +X so normalize
            // never divides by zero.
            away = away.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : away.normalize();
            Vec3 to = self.position().add(away.scale(6.0));
            self.getNavigation().moveTo(to.x, to.y, to.z, 1.6);
        }
    }

    /** Nips a nearby swimming player while its mouth is empty, then briefly flees. */
    private class NipGoal extends Goal {
        @Nullable private Player victim;
        private int scan;

        NipGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            Tullimonstrum self = Tullimonstrum.this;
            if (self.nipCooldown > 0 || self.fleeTicks > 0 || !self.getCatch().isEmpty() || !self.isInWater()) {
                return false;
            }
            // The nearest-player search runs only every third tick while the goal is idle.
            if (--scan > 0) {
                return false;
            }
            scan = 3;
            Player p = self.level().getNearestPlayer(self, 3.0);
            victim = p != null && self.canNip(p) ? p : null;
            return victim != null;
        }

        @Override
        public boolean canContinueToUse() {
            Tullimonstrum self = Tullimonstrum.this;
            // The chase gives up once the victim is 4 or more blocks away, is no longer nippable,
            // or a nip has started the cooldown.
            return victim != null && self.canNip(victim) && self.nipCooldown <= 0 && self.distanceTo(victim) < 4.0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            Tullimonstrum self = Tullimonstrum.this;
            Player p = victim;
            if (p == null) {
                return;
            }
            self.getLookControl().setLookAt(p, 30.0f, 30.0f);
            if (self.isWithinMeleeAttackRange(p) && self.level() instanceof ServerLevel level) {
                self.doHurtTarget(level, p);
                level.broadcastEntityEvent(self, EVENT_SNAP);
                self.nipCooldown = NIP_COOLDOWN;
                // A nip sets a 40-tick flee, shorter than the 100 after a steal, so the fish backs
                // off briefly.
                self.fleeTicks = 40;
            } else {
                self.getNavigation().moveTo(p, 1.4);
            }
        }
    }

    /** Patient lurking: hold still just under the nearest unclaimed hook and bite it now and
     *  then. */
    private class LurkGoal extends Goal {
        private int scan;

        LurkGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private boolean free() {
            Tullimonstrum self = Tullimonstrum.this;
            return self.fleeTicks <= 0 && self.getCatch().isEmpty() && self.isInWater();
        }

        @Override
        public boolean canUse() {
            Tullimonstrum self = Tullimonstrum.this;
            if (!free()) {
                return false;
            }
            FishingHook current = self.lurkHook;
            // A still-valid hook keeps the goal usable without rescanning, and without
            // rescheduling the bite.
            if (current != null && hookInWater(current)) {
                return true;
            }
            if (--scan > 0) {
                return false;
            }
            // Hook scans happen every fifth tick while no hook is held.
            scan = 5;
            FishingHook found = self.level()
                    .getEntitiesOfClass(
                            FishingHook.class,
                            self.getBoundingBox().inflate(LURK_RANGE),
                            h -> hookInWater(h)
                                    && h.getPlayerOwner() != null
                                    && !h.getPlayerOwner().isSpectator()
                                    && self.level()
                                            .getEntitiesOfClass(
                                                    Tullimonstrum.class,
                                                    h.getBoundingBox().inflate(LURK_RANGE),
                                                    t -> t != self && t.lurkHook == h)
                                            .isEmpty())
                    .stream()
                    .min(Comparator.comparingDouble(self::distanceToSqr))
                    .orElse(null);
            if (found != null) {
                self.lurkAt(found);
            }
            return found != null;
        }

        @Override
        public boolean canContinueToUse() {
            Tullimonstrum self = Tullimonstrum.this;
            FishingHook hook = self.lurkHook;
            // The goal ends past 12 blocks, since 144 is compared with a squared distance.
            return free() && hook != null && hookInWater(hook) && self.distanceToSqr(hook) < 144.0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            Tullimonstrum self = Tullimonstrum.this;
            FishingHook hook = self.lurkHook;
            if (hook == null) {
                return;
            }
            // Under the hook and slightly off-centre.
            Vec3 spot = hook.position().add(0.25, -LURK_DEPTH, 0.25);
            self.getLookControl().setLookAt(hook.getX(), hook.getY(), hook.getZ());
            double d = self.position().distanceTo(spot);
            // Beyond 0.4 blocks it steers itself with at most 0.05 of added speed per tick, with
            // navigation stopped so the path system does not fight it.
            if (d > 0.4) {
                self.getNavigation().stop();
                Vec3 to = spot.subtract(self.position()).normalize().scale(Math.min(d, 1.0) * 0.05);
                self.setDeltaMovement(self.getDeltaMovement().scale(0.8).add(to));
                // atan2 gives the angle from the X axis; subtracting 90 turns that into the entity
                // yaw convention.
                float yaw = (float) (Mth.atan2(spot.z - self.getZ(), spot.x - self.getX()) * Mth.RAD_TO_DEG) - 90f;
                self.setYRot(Mth.rotLerp(0.3f, self.getYRot(), yaw));
                self.yBodyRot = self.getYRot();
            } else {
                self.getNavigation().stop();
                self.setDeltaMovement(
                        self.getDeltaMovement().scale(0.5).add(spot.subtract(self.position()).scale(0.05)));
                float yaw =
                        (float) (Mth.atan2(hook.getZ() - self.getZ(), hook.getX() - self.getX()) * Mth.RAD_TO_DEG)
                                - 90f;
                self.setYRot(Mth.rotLerp(0.2f, self.getYRot(), yaw));
                self.yBodyRot = self.getYRot();
                if (self.mouthLeft <= 0) {
                    // The bite countdown only runs while settled under the hook and not already
                    // mouthing; later bites come 80 to 180 ticks apart.
                    if (--self.nextMouth <= 0) {
                        self.mouthBait();
                        self.nextMouth = Mth.nextInt(self.random, 80, 180);
                    }
                }
            }
        }
    }
}
