/*
 * Drives an ambush-hunting mob through a server-side state machine: a synced mode byte (ground,
 * climb, glide, perched, leap) picks which tick routine customServerAiStep runs, while vanilla
 * goals handle ground behaviour and are gated by predicates that read the same state. On the
 * ground a countdown runs out, climbNearestTree picks a trunk and perch, tickApproach walks there,
 * tickClimb moves the body along a column beside the trunk with physics off, and arriveAtPerch
 * starts the perch watch. From the perch, scanBelow picks quarry, startTell counts down a
 * telegraph, leap launches an arc from launchVelocity, and contact starts a pin that locks the
 * victim's attributes until releasePin. Kills start feeding and kill guarding, heavy damage starts
 * a retreat, aiStep runs down the shared timers, and the client tick eases synced flags into
 * animation values.
 */
package com.weltatix.primitivecraft.entity.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.config.WildsConfig;
import com.weltatix.primitivecraft.entity.herd.GaitTracker;
import com.weltatix.primitivecraft.entity.herd.HerdAnimal;
import com.weltatix.primitivecraft.registry.wild.LynxModule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OcelotAttackGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.feline.CatSoundVariants;
import net.minecraft.world.entity.animal.feline.Ocelot;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Lynx — an ambush hunter. On the ground it walks to a nearby tree,
 * climbs the trunk and settles on a perch of leaves or logs. From the
 * perch it watches the area below, telegraphs briefly and leaps onto
 * prey ({@link #launchVelocity}), pins it and bites, then feeds at the
 * kill and guards it against players. Badly hurt, it retreats.
 */
public class Lynx extends Animal implements HerdAnimal {
    /**
     * Key passed to WildsConfig.allowsSpawn in checkSpawnRules.
     */
    public static final String ID = "lynx";

    /**
     * Entity types isPrey accepts at any age, still subject to the MAX_PREY_WIDTH and
     * MAX_PREY_HEIGHT limits.
     */
    public static final TagKey<EntityType<?>> PREY =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("lynx_prey"));
    /**
     * Entity types isPrey accepts only while the target reports isBaby().
     */
    public static final TagKey<EntityType<?>> PREY_YOUNG =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("lynx_prey_young"));

    /**
     * Compared against horizontal distance only; the vertical reach is bounded separately by the
     * 12-block limit in inPounceZone and scanBelow.
     */
    public static final double POUNCE_RANGE = 6.0; // blocks, horizontal, from the branch
    /**
     * The lynx's y must exceed the target's feet by at least this much; scanBelow's box tops out
     * at getY() - MIN_DROP + 0.01, so targets nearly level with the branch are never scanned.
     */
    public static final double MIN_DROP = 1.5;
    /**
     * Used in full for quarry found by scanBelow; tickPerch passes half (10 ticks) when a target
     * already exists.
     */
    public static final int TELL_TICKS = 20; // ambush telegraph before the leap
    /**
     * Pin countdowns are decremented once per tickPin call. A player pin of 20 runs out on the
     * 20th call, before the bite cooldown (also 20) can fire, so players get only the opening
     * bite; a 30-tick pin leaves room for one more bite.
     */
    public static final int PIN_TICKS = 30;
    public static final int PLAYER_PIN_TICKS = 20;
    /**
     * Ticks between pin bites. The cooldown is decremented even while airborne, so a missed
     * grounded tick makes the bite fire on the first grounded call after it.
     */
    public static final int BITE_INTERVAL = 20;
    /**
     * aiStep counts this down and then starts the satiety timer.
     */
    public static final int FEED_TICKS = 600;
    /**
     * guardAgainst compares these against the smaller of the intruder's distance to the kill and
     * to the lynx, except the strike check, which uses the distance to the lynx alone.
     */
    public static final double GUARD_WARN = 6.0;
    public static final double GUARD_STRIKE = 3.0;
    public static final int GUARD_PATIENCE = 40; // warn ticks before the strike
    /**
     * Fraction of max health below which hurtServer starts a retreat; with a max health of 10, any
     * hit leaving less than 4 triggers it.
     */
    public static final float RETREAT_HEALTH = 0.4F;
    /**
     * Amount the player's bounding box is inflated in isAlone when looking for companions.
     */
    public static final int ALONE_RADIUS = 10;
    /**
     * isPrey rejects a tagged entity whose box exceeds either limit, so large variants of prey
     * types are skipped.
     */
    public static final float MAX_PREY_WIDTH = 0.95F;
    public static final float MAX_PREY_HEIGHT = 1.35F;

    /**
     * Radius of the disc of columns climbNearestTree searches around the lynx.
     */
    public static final int TREE_RADIUS = 10;
    /**
     * Perch heights above the trunk base; MIN_PERCH also sets the minimum trunk height, since
     * climbNearestTree needs top - base >= MIN_PERCH + 1.
     */
    public static final int MIN_PERCH = 2;
    public static final int MAX_PERCH = 10;
    /** Climb/glide speeds, blocks per tick. */
    public static final double CLIMB_SPEED = 0.15;
    /**
     * Speed of the horizontal legs of a climb: onto the column, onto the perch and off the trunk.
     */
    public static final double GLIDE_SPEED = 0.12;

    public static final MobCategory CATEGORY = MobCategory.CREATURE;
    /**
     * Ticks between scanBelow calls while perched and able to hunt.
     */
    public static final int WATCH_INTERVAL = 10;

    /**
     * Fixed ids let lock skip adding a second copy and let clearPinModifiers remove exactly these
     * two modifiers.
     */
    public static final Identifier PIN_MOVEMENT =
            PrimitiveCraft.id("lynx_pin_movement");
    public static final Identifier PIN_JUMP =
            PrimitiveCraft.id("lynx_pin_jump");

    /**
     * Values stored in DATA_MODE. GLIDE is a horizontal leg and CLIMB the vertical leg of a climb;
     * both run tickClimb.
     */
    public static final byte MODE_GROUND = 0;
    public static final byte MODE_CLIMB = 1;
    public static final byte MODE_PERCHED = 2;
    public static final byte MODE_LEAP = 3;
    public static final byte MODE_GLIDE = 4;

    // state flag bits (synced, for rendering)
    private static final int FLAG_TELL = 0x01;
    private static final int FLAG_PIN = 0x02;
    private static final int FLAG_FEED = 0x04;
    private static final int FLAG_HISS = 0x08;
    /**
     * Set only through setStalking; the client ORs it with crouching to drive the stalk animation.
     */
    private static final int FLAG_STALK = 0x10;

    /**
     * Entity event id broadcast by doHurtTarget and turned into the client bite animation in
     * handleEntityEvent.
     */
    private static final byte EVENT_BITE = 4;

    /**
     * Synced so the client can pick climb, perch and leap animations; setMode is its only writer
     * here.
     */
    private static final EntityDataAccessor<Byte> DATA_MODE =
            SynchedEntityData.defineId(Lynx.class, EntityDataSerializers.BYTE);
    /**
     * Bit set of the FLAG_ constants, written through setFlag so that other bits are preserved.
     */
    private static final EntityDataAccessor<Byte> DATA_FLAGS =
            SynchedEntityData.defineId(Lynx.class, EntityDataSerializers.BYTE);

    /**
     * Offset discs sorted nearest-first; the radius-2 disc has 13 entries: the centre, 4 at
     * distance 1, 4 diagonals and 4 at distance 2.
     */
    private static final List<int[]> TREE_OFFSETS = offsets(TREE_RADIUS);
    private static final List<int[]> PERCH_OFFSETS = offsets(2);

    /**
     * Returned by gait() and advanced by HerdAnimal.tickGait at the end of the client tick.
     */
    private final GaitTracker gait = new GaitTracker(LynxGait.SPEC);

    // ── movement state (server, synced via DATA_MODE) ───────────────
    private @Nullable BlockPos trunk; // lowest log of the trunk being climbed
    private Direction climbSide = Direction.NORTH; // side of the trunk the lynx climbs on
    private @Nullable BlockPos perch; // standing block 2-10 up
    private int baseY; // ground y of the trunk
    private boolean descending; // heading down instead of up
    private boolean approaching; // walking to the trunk
    /**
     * Counts ticks spent in tickApproach; past 200 the approach is abandoned.
     */
    private int approachTicks;
    private int perchTicks; // voluntary descent countdown
    private int groundTicks = 200; // ground time before looking for a tree
    /**
     * While positive, tickGround does not call climbNearestTree; set to 60, 40 or 200 after each
     * search.
     */
    private int treeSearchCooldown;
    /**
     * Counted down only while the lynx can hunt; a scan runs when it falls to zero or below.
     */
    private int watchCooldown;
    /**
     * Step counter for climb sounds, one every 6 climbing ticks.
     */
    private int climbSoundTicks;

    // ── hunt state (server) ─────────────────────────────────────────
    private @Nullable LivingEntity quarry;
    private int tellTicks;
    /**
     * Ticks since launch. It is also set to 1 when the lynx drops off a perch, so causeFallDamage
     * treats the next landing as a leap landing.
     */
    private int leapTicks;
    /**
     * Ensures a leap starts at most one pin.
     */
    private boolean leapHit;
    private double leapFloor; // target's y at launch; collisions resume near it
    /**
     * Entity carrying the pin modifiers; releasePin must run for them to be removed.
     */
    private @Nullable LivingEntity pinned;
    private int pinTicks;
    private int biteCooldown;
    /**
     * Count of leaps made, exposed through getPounceCount; it is not saved.
     */
    private int pounces;

    // ── kill ownership (server) ─────────────────────────────────────
    private @Nullable BlockPos killPos;
    private int feedTicks;
    private int fedTicks; // post-kill satiety
    /**
     * Ticks the current intruder has spent within warning range; a hiss plays when it starts from
     * zero.
     */
    private int warnTicks;
    private int hissTicks;
    /**
     * Retreat countdown set to 300 by startRetreat; retreatFrom is cleared when it reaches zero.
     */
    private int retreatTicks;
    private @Nullable LivingEntity retreatFrom;

    // overrides isNight() when set
    private @Nullable Boolean nightOverride;

    // held in a display pose: the server AI steps are skipped
    private boolean posing;

    // ── client (render) state ───────────────────────────────────────
    private int biteAnimTicks;
    /**
     * Each pair keeps the current and previous tick value so the getters can interpolate by
     * partial tick.
     */
    private float climbAnim, climbAnimO;
    private float perchAnim, perchAnimO;
    private float tellAnim, tellAnimO;
    private float leapAnim, leapAnimO;
    private float pinAnim, pinAnimO;
    private float feedAnim, feedAnimO;
    private float hissAnim, hissAnimO;
    private float stalkAnim, stalkAnimO;
    private float climbPhase, climbPhaseO;

    public Lynx(EntityType<? extends Lynx> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Lynx> configure(EntityType.Builder<Lynx> builder) {
        // Box 0.6 wide and 0.7 tall; climbColumn's 0.82 offset depends on this width.
        return builder.sized(0.6F, 0.7F)
                .passengerAttachments(new float[] {0.6375F})
                .clientTrackingRange(10);
    }

    /** Vanilla ocelot attributes. */
    public static AttributeSupplier.Builder createAttributes() {
        return Ocelot.createAttributes();
    }

    public static boolean checkSpawnRules(
            EntityType<Lynx> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random) {
        // Config gate first, then a two-in-three chance: nextInt(3) returns 0, 1 or 2, and only 0
        // is refused.
        return WildsConfig.allowsSpawn(ID, reason) && random.nextInt(3) != 0;
    }

    @Override
    public boolean checkSpawnObstruction(LevelReader level) {
        // Needs free space with no liquid, at or above sea level, on grass or leaves; a spawn on
        // leaves is what finalizeSpawn turns into a perch.
        if (!level.isUnobstructed(this) || level.containsAnyLiquid(getBoundingBox())) return false;
        BlockPos pos = blockPosition();
        if (pos.getY() < level.getSeaLevel()) return false;
        BlockState below = level.getBlockState(pos.below());
        return below.is(Blocks.GRASS_BLOCK) || below.is(BlockTags.LEAVES);
    }

    @Override
    protected void registerGoals() {
        // BusyGoal at priority 0 holds MOVE, LOOK and JUMP, so while it runs, lower-priority goals
        // needing those flags cannot start.
        goalSelector.addGoal(0, new BusyGoal());
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new RetreatGoal());
        goalSelector.addGoal(3, new FeedGoal());
        // Speed 0.6 is the value customServerAiStep maps to the crouching pose, so tempted lynxes
        // stalk.
        goalSelector.addGoal(4, new TemptGoal(this, 0.6, s -> s.is(ItemTags.OCELOT_FOOD), true) {
            @Override
            public boolean canUse() {
                return isCalm() && super.canUse();
            }
        });
        // Flee sprint speed 1.33 is the value customServerAiStep maps to sprinting.
        goalSelector.addGoal(5, new AvoidEntityGoal<>(
                        this, Player.class, 16.0F, 0.8, 1.33, EntitySelector.NO_CREATIVE_OR_SPECTATOR) {
            @Override
            public boolean canUse() {
                return isCalm() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return isCalm() && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(6, new FollowParentGoal(this, 1.1));
        // Vanilla leap and melee goals only run for ground fights, not while climbing, pinning or
        // retreating.
        goalSelector.addGoal(7, new LeapAtTargetGoal(this, 0.3F) {
            @Override
            public boolean canUse() {
                return fightsOnGround() && super.canUse();
            }
        });
        goalSelector.addGoal(8, new OcelotAttackGoal(this) {
            @Override
            public boolean canUse() {
                return fightsOnGround() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return fightsOnGround() && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(9, new BreedGoal(this, 0.8));
        goalSelector.addGoal(10, new WaterAvoidingRandomStrollGoal(this, 0.8, 1.0000001e-05F));
        goalSelector.addGoal(11, new LookAtPlayerGoal(this, Player.class, 10.0F));

        // Babies and retreating lynxes do not retaliate.
        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                return !isBaby() && !isRetreating() && super.canUse();
            }
        });
        // Checks every 10 ticks on average, needs line of sight, and takes only prey within 8
        // blocks.
        targetSelector.addGoal(
                2,
                new NearestAttackableTargetGoal<LivingEntity>(
                        this, LivingEntity.class, 10, true, false, (prey, level) -> isPrey(prey)
                                && distanceToSqr(prey) < 8.0 * 8.0) {
                    @Override
                    public boolean canUse() {
                        // grounded only: hunting from a perch is handled
                        // by tickPerch
                        return canHunt() && isGrounded() && super.canUse();
                    }
                });
    }

    // ── interaction gates ────────────────────────────────────────────

    /** Tempting and avoiding players only apply while calm on the ground. */
    private boolean isCalm() {
        // Calm means on the ground, not heading to a tree, with no target, not feeding and not
        // retreating.
        return isGrounded() && !approaching && getTarget() == null && feedTicks <= 0 && !isRetreating();
    }

    /** Ground-fight eligibility for the melee leap/attack goals. */
    private boolean fightsOnGround() {
        // Pinning is excluded so the vanilla attack goal cannot interfere with the pin's own
        // bites.
        return isGrounded() && !approaching && pinTicks <= 0 && !isRetreating() && !isBaby();
    }

    /** Adult, not retreating, not sated and not feeding. */
    public boolean canHunt() {
        // Satiety (fedTicks) and active feeding both block hunting.
        return !isBaby() && !isRetreating() && fedTicks <= 0 && feedTicks <= 0;
    }

    public static boolean isPrey(LivingEntity target) {
        // Players, other lynxes, tamed animals and anything with an owner reference are excluded
        // before tags are checked.
        if (!target.isAlive() || target instanceof Player || target instanceof Lynx) return false;
        if (target instanceof TamableAnimal tame && tame.isTame()) return false;
        if (target instanceof OwnableEntity own && own.getOwnerReference() != null) return false;
        // A type in PREY_YOUNG but not in PREY qualifies only while it is a baby; once grown it
        // stops being prey.
        boolean listed = target.typeHolder().is(PREY)
                || (target.isBaby() && target.typeHolder().is(PREY_YOUNG));
        return listed && target.getBbWidth() <= MAX_PREY_WIDTH && target.getBbHeight() <= MAX_PREY_HEIGHT;
    }

    /** Players are fair game when alive, not creative or spectator, and outside peaceful. */
    public static boolean fairGame(Player player) {
        return player.isAlive()
                && !player.isCreative()
                && !player.isSpectator()
                && player.level().getDifficulty() != Difficulty.PEACEFUL;
    }

    /** Pure ambush predicate for players: all conditions must hold. */
    public static boolean wouldAmbushPlayer(
            boolean night, boolean alone, boolean perched, boolean hungry, double horizontal, double drop) {
        // Free of world access. Both range bounds are inclusive: horizontal 6.0 and drop 1.5 pass,
        // 6.01 or 1.49 fail.
        return night && alone && perched && hungry && horizontal <= POUNCE_RANGE && drop >= MIN_DROP;
    }

    public boolean isAlone(Player player) {
        // A player counts as alone when no other non-spectator player, tamed animal or villager is
        // within 10 blocks of their box.
        AABB box = player.getBoundingBox().inflate(ALONE_RADIUS);
        return level().getEntitiesOfClass(LivingEntity.class, box, e -> e != player
                        && e.isAlive()
                        && (((e instanceof Player other) && !other.isSpectator())
                                || (e instanceof TamableAnimal pet && pet.isTame())
                                || e instanceof AbstractVillager))
                .isEmpty();
    }

    public boolean isNight() {
        // A non-null override wins over the level's darkness.
        return nightOverride != null ? nightOverride : level().isDarkOutside();
    }

    /** Forces isNight(); null falls back to the level's darkness. */
    public void setNightOverride(@Nullable Boolean night) {
        this.nightOverride = night;
    }

    public boolean wouldAmbush(Player player) {
        // The cheap checks run first so isAlone's entity query only happens for likely ambushes.
        if (!fairGame(player) || !isNight() || !isPerched() || !canHunt()) return false;
        // The drop is the lynx's y minus the player's y, so a player above the lynx gives a
        // negative drop and fails.
        double horizontal = Math.sqrt(Mth.square(player.getX() - getX()) + Mth.square(player.getZ() - getZ()));
        return wouldAmbushPlayer(
                isNight(), isAlone(player), isPerched(), canHunt(), horizontal, getY() - player.getY());
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (posing) return;

        // derive the ground pose from the move speed: 0.6 crouches,
        // 1.33 sprints
        if (isGrounded() && getMoveControl().hasWanted()) {
            double speed = getMoveControl().getSpeedModifier();
            setPose(speed == 0.6 ? Pose.CROUCHING : Pose.STANDING);
            setSprinting(speed == 1.33);
        } else if (getPose() == Pose.CROUCHING || isSprinting()) {
            setPose(Pose.STANDING);
            setSprinting(false);
        }

        switch (getMode()) {
            case MODE_CLIMB, MODE_GLIDE -> tickClimb(level);
            case MODE_PERCHED -> tickPerch(level);
            case MODE_LEAP -> tickLeap(level);
            default -> tickGround(level);
        }
        // Runs after the mode tick, so a pin started by tickLeap in this step gets its first
        // tickPin call at once.
        if (pinTicks > 0) tickPin(level);
    }

    // ── ground movement ──────────────────────────────────────────────

    private void tickGround(ServerLevel level) {
        // The approach takes over the ground tick until it reaches the trunk or gives up.
        if (approaching) {
            tickApproach();
            return;
        }
        // These cases leave movement to the goals; the countdowns are not advanced meanwhile.
        if (isBaby() || feedTicks > 0 || pinTicks > 0) return; // goals own it

        if (groundTicks > 0) groundTicks--;
        if (treeSearchCooldown > 0) treeSearchCooldown--;

        boolean threatened = false;
        // A nearby survival player is checked once every 20 ticks; on other ticks threatened stays
        // false.
        if (tickCount % 20 == 0 && getTarget() == null) {
            Player near = level.getNearestPlayer(this, 12.0);
            threatened = near != null && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(near);
        }
        // Searches when retreating, or when there is no target and either ground time is up or a
        // player is near, and only once the search cooldown has run out.
        if ((isRetreating() || (getTarget() == null && (groundTicks <= 0 || threatened))) && treeSearchCooldown <= 0) {
            // a retreating lynx retries sooner
            treeSearchCooldown = climbNearestTree() ? 60 : (isRetreating() ? 40 : 200);
        }
    }

    /**
     * Searches outward for a climbable trunk with a perch and starts
     * walking to it. Returns whether the approach began.
     */
    public boolean climbNearestTree() {
        // Only adults on the ground and server side search. For each column nearest-first, the
        // first log found among heights -2 to +2 decides that column, and break moves on to the
        // next column.
        if (!(level() instanceof ServerLevel) || isBaby() || !isGrounded()) return false;
        BlockPos at = blockPosition();
        for (int[] o : TREE_OFFSETS) {
            // look up to 2 blocks above and below
            for (int dy = -2; dy <= 2; dy++) {
                BlockPos p = at.offset(o[0], dy, o[1]);
                if (!isLog(p)) continue;
                BlockPos base = p;
                while (isLog(base.below()) && at.getY() - base.getY() < 6) base = base.below();
                int top = base.getY();
                while (isLog(new BlockPos(base.getX(), top + 1, base.getZ())) && top - base.getY() < 32) top++;
                // Example: a base at y=64 with top y=66 gives 2, less than 3, and is rejected; a
                // fourth log makes 3 and passes.
                if (top - base.getY() < MIN_PERCH + 1) break; // too short; try the next column
                Direction side = climbSideFor(base);
                BlockPos spot = side == null ? null : findPerch(base, top);
                if (spot == null) break;
                trunk = base;
                climbSide = side;
                perch = spot;
                baseY = base.getY();
                approaching = true;
                approachTicks = 0;
                // Paths to the block beside the trunk base on the chosen side; tickApproach
                // finishes the alignment.
                getNavigation()
                        .moveTo(
                                base.getX() + 0.5 + side.getStepX(),
                                base.getY(),
                                base.getZ() + 0.5 + side.getStepZ(),
                                1.0);
                return true;
            }
        }
        return false;
    }

    private boolean isLog(BlockPos pos) {
        return level().getBlockState(pos).is(BlockTags.LOGS);
    }

    /**
     * Side of the trunk to stand on: the face looking at the lynx,
     * falling back to the other horizontal faces; null if none is
     * standable.
     */
    private @Nullable Direction climbSideFor(BlockPos base) {
        // Nearest face of the trunk toward the lynx, from the horizontal offset only.
        Direction toward = Direction.getApproximateNearest(
                getX() - (base.getX() + 0.5), 0.0, getZ() - (base.getZ() + 0.5));
        List<Direction> order =
                new ArrayList<>(List.of(toward, toward.getClockWise(), toward.getCounterClockWise(), toward.getOpposite()));
        for (Direction d : order) {
            // Filters out any non-horizontal result before a face is tried.
            if (!d.getAxis().isHorizontal()) continue;
            BlockPos foot = base.relative(d);
            if (standable(foot)) return d;
        }
        return null;
    }

    private boolean standable(BlockPos pos) {
        // Standable means no collision shape, no fluid, and a sturdy top face on the block below.
        return level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty()
                && level().getFluidState(pos).isEmpty()
                && level().getBlockState(pos.below()).isFaceSturdy(level(), pos.below(), Direction.UP);
    }

    /** A free spot on leaves or logs, 2-10 above the trunk base. */
    private @Nullable BlockPos findPerch(BlockPos base, int top) {
        // Heights run from base+2 up to base+10 but not past top+2. Example: base 64, top 70 scans
        // y=66..72; at y<=70 the trunk column is skipped because it is log, and at y=71 the column
        // itself stands on the top log.
        for (int y = base.getY() + MIN_PERCH; y <= Math.min(base.getY() + MAX_PERCH, top + 2); y++) {
            // nearest to the trunk first; the trunk column only above the top log
            for (int[] o : PERCH_OFFSETS) {
                if (o[0] == 0 && o[1] == 0 && y <= top) continue;
                BlockPos p = new BlockPos(base.getX() + o[0], y, base.getZ() + o[1]);
                if (perchable(p)) return p;
            }
        }
        return null;
    }

    private boolean perchable(BlockPos p) {
        // Needs leaves or logs underneath and a free, fluid-free spot.
        BlockState below = level().getBlockState(p.below());
        return (below.is(BlockTags.LEAVES) || below.is(BlockTags.LOGS))
                && level().getBlockState(p).getCollisionShape(level(), p).isEmpty()
                && level().getFluidState(p).isEmpty();
    }

    /** The vertical column the climb follows (trunk side, 0.82 off). */
    private Vec3 climbColumn() {
        // With trunk null the lynx's own block is used, so tickApproach can call this before its
        // null check.
        BlockPos t = trunk == null ? blockPosition() : trunk;
        // 0.82 from the trunk centre plus the 0.3 half-width puts the inner edge 0.52 out, just
        // clear of the trunk face at 0.5.
        return new Vec3(
                t.getX() + 0.5 + climbSide.getStepX() * 0.82,
                getY(),
                t.getZ() + 0.5 + climbSide.getStepZ() * 0.82);
    }

    private void tickApproach() {
        Vec3 column = climbColumn();
        // Horizontal distance to the column; height is ignored.
        double flat = Math.sqrt(Mth.square(column.x - getX()) + Mth.square(column.z - getZ()));
        // Missing trunk or perch, or more than 200 ticks of walking, abandons the tree and
        // restarts the 200-tick ground wait.
        if (trunk == null || perch == null || ++approachTicks > 200) {
            approaching = false; // unreachable tree: give up
            groundTicks = 200;
            return;
        }
        // Close enough (within 1.1, or within 2.2 once pathing ends) starts the ascent with a
        // glide onto the column and collisions off.
        if (flat < 1.1 || (getNavigation().isDone() && flat < 2.2)) {
            approaching = false;
            getNavigation().stop();
            descending = false;
            noPhysics = true; // line up with the trunk; walls must not shove
            setMode(MODE_GLIDE);
            playSound(SoundEvents.WOOD_HIT, 0.4F, 1.5F);
        } else if (getNavigation().isDone()) {
            // Paths again toward the column itself at ground height when the first path ended
            // short.
            getNavigation().moveTo(column.x, baseY, column.z, 1.0);
        }
    }

    // ── arboreal movement ────────────────────────────────────────────

    private void tickClimb(ServerLevel level) {
        // Collision is off and velocity zeroed, so setPos alone moves the lynx; fall distance is
        // reset so the descent does not count as a fall.
        noPhysics = true; // no collision while on the trunk
        setDeltaMovement(Vec3.ZERO);
        resetFallDistance();
        if (trunk == null || perch == null) {
            landOnGround();
            return;
        }

        Vec3 column = climbColumn();
        Vec3 target;
        double speed;
        if (!descending) {
            // Ascent legs: glide onto the column while below the perch, climb to perch height,
            // then glide onto the perch and arrive. The height check tells the first glide from
            // the last.
            if (getMode() == MODE_GLIDE && getY() < perch.getY() - 0.01) {
                target = new Vec3(column.x, getY(), column.z); // glide to the column
                speed = GLIDE_SPEED;
                if (horizontalTo(target) < 0.02) setMode(MODE_CLIMB);
            } else if (getMode() == MODE_CLIMB) {
                target = new Vec3(column.x, perch.getY(), column.z);
                speed = CLIMB_SPEED;
                if (Math.abs(getY() - perch.getY()) < 0.01) setMode(MODE_GLIDE);
            } else {
                target = Vec3.atBottomCenterOf(perch);
                speed = GLIDE_SPEED;
                if (position().distanceTo(target) < 0.02) {
                    arriveAtPerch();
                    return;
                }
            }
        } else if (getMode() == MODE_GLIDE && getY() > baseY + 0.01) {
            target = new Vec3(column.x, getY(), column.z);
            speed = GLIDE_SPEED;
            if (horizontalTo(target) < 0.02) setMode(MODE_CLIMB);
        } else if (getMode() == MODE_CLIMB) {
            target = new Vec3(column.x, baseY, column.z);
            speed = CLIMB_SPEED;
            if (Math.abs(getY() - baseY) < 0.01) setMode(MODE_GLIDE);
        } else {
            BlockPos foot = trunk.relative(climbSide);
            target = new Vec3(foot.getX() + 0.5, baseY, foot.getZ() + 0.5);
            speed = GLIDE_SPEED;
            if (position().distanceTo(target) < 0.02) {
                landOnGround();
                return;
            }
        }

        Vec3 delta = target.subtract(position());
        double length = delta.length();
        // The step is capped at the leg's speed; for example, a 3-block climb at 0.15 per tick
        // takes 20 ticks, and the last step lands exactly on the target.
        Vec3 step = length <= speed ? delta : delta.scale(speed / length);
        setPos(getX() + step.x, getY() + step.y, getZ() + step.z);

        // while climbing, face the trunk; otherwise face the movement
        double fx = getMode() == MODE_CLIMB ? -climbSide.getStepX() : step.x;
        double fz = getMode() == MODE_CLIMB ? -climbSide.getStepZ() : step.z;
        if (Math.abs(fx) + Math.abs(fz) > 1.0e-4) {
            faceYaw((float) (Mth.atan2(fz, fx) * Mth.RAD_TO_DEG) - 90.0F);
        }

        // Wood tap every sixth climbing tick with a slightly random pitch.
        if (getMode() == MODE_CLIMB && ++climbSoundTicks % 6 == 0) {
            playSound(SoundEvents.WOOD_HIT, 0.25F, 1.4F + random.nextFloat() * 0.3F);
        }
    }

    private double horizontalTo(Vec3 target) {
        return Math.sqrt(Mth.square(target.x - getX()) + Mth.square(target.z - getZ()));
    }

    private void faceYaw(float yaw) {
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    private void arriveAtPerch() {
        noPhysics = false;
        setMode(MODE_PERCHED);
        // Perch stay of 2400 to 5999 ticks before a voluntary descent.
        perchTicks = 2400 + random.nextInt(3600);
        // Zero makes the first watch decrement go negative, so the first scan runs on the first
        // perched tick that can hunt.
        watchCooldown = 0;
        resetFallDistance();
    }

    private void landOnGround() {
        noPhysics = false;
        setMode(MODE_GROUND);
        descending = false;
        // Ground time of 600 to 1799 ticks before the next tree search.
        groundTicks = 600 + random.nextInt(1200);
        resetFallDistance();
    }

    public void climbDown() {
        // Only a perched lynx with a known trunk can start down; the descent starts with the glide
        // back onto the column.
        if (!isPerched() || trunk == null) return;
        descending = true;
        noPhysics = true;
        setMode(MODE_GLIDE);
    }

    // ── perch watch (server) ────────────────────────────────────────

    /** Places the lynx directly on the given perch of the given trunk. */
    public void perchAt(BlockPos spot, BlockPos trunkBase) {
        trunk = trunkBase.immutable();
        perch = spot.immutable();
        baseY = trunkBase.getY();
        // Climb side is the direction from trunk to perch, falling back to NORTH when that is not
        // horizontal.
        Direction side = Direction.getApproximateNearest(spot.getX() - trunkBase.getX(), 0, spot.getZ() - trunkBase.getZ());
        climbSide = side.getAxis().isHorizontal() ? side : Direction.NORTH;
        // Places the lynx at the perch's bottom centre, keeping its yaw.
        snapTo(Vec3.atBottomCenterOf(spot), getYRot(), 0.0F);
        getNavigation().stop();
        approaching = false;
        arriveAtPerch();
    }

    private void tickPerch(ServerLevel level) {
        // Navigation is stopped each perched tick so ground pathing cannot pull it off the branch.
        getNavigation().stop();
        // the perch is gone: fall back to ground mode
        if (perch == null || !perchable(perch)) {
            setMode(MODE_GROUND);
            // Marks the coming drop so causeFallDamage skips damage.
            leapTicks = 1; // and the fall is not fall damage
            return;
        }
        // falling off the perch
        if (!onGround() && (tickCount % 10) == 0 && getDeltaMovement().y < -0.2) {
            setMode(MODE_GROUND);
            leapTicks = 1;
            return;
        }

        LivingEntity target = getTarget();
        if (tellTicks > 0) {
            tickTell(level);
            return;
        }

        // A live target is pounced with a half-length tell when reachable and visible; otherwise
        // the lynx climbs down after it.
        if (target != null && target.isAlive() && !isRetreating()) {
            // pounce on a reachable target, otherwise climb down after it
            if (inPounceZone(target) && canSeeFromPerch(target)) {
                startTell(target, TELL_TICKS / 2);
            } else {
                climbDown();
            }
            return;
        }
        // The stay countdown only advances with no tell and no target, and a retreating lynx stays
        // up.
        if (--perchTicks <= 0 && !isRetreating()) {
            climbDown();
            return;
        }
        // No scan while unable to hunt; the watch cooldown also stays frozen then.
        if (!canHunt() || --watchCooldown > 0) return;
        watchCooldown = WATCH_INTERVAL;
        LivingEntity found = scanBelow(level);
        if (found != null) startTell(found, TELL_TICKS);
        else if (tickCount % 40 == 0) {
            getLookControl()
                    .setLookAt(getX() + random.nextGaussian() * 4.0, getY() - 3.0, getZ() + random.nextGaussian() * 4.0);
        }
    }

    /** Nearest visible pounceable quarry inside the box under the branch. */
    private @Nullable LivingEntity scanBelow(ServerLevel level) {
        // Box reaching POUNCE_RANGE sideways and from just below MIN_DROP down to 12 blocks under
        // the lynx; players pass only through wouldAmbush, other entities through isPrey.
        AABB box = new AABB(
                getX() - POUNCE_RANGE,
                getY() - 12.0,
                getZ() - POUNCE_RANGE,
                getX() + POUNCE_RANGE,
                getY() - MIN_DROP + 0.01,
                getZ() + POUNCE_RANGE);
        @Nullable LivingEntity best = null;
        double pick = Double.MAX_VALUE;
        for (LivingEntity e1 : level.getEntitiesOfClass(
                LivingEntity.class,
                box,
                e -> (e instanceof Player p ? wouldAmbush(p) : isPrey(e)) && inPounceZone(e))) {
            // The raycast runs only after the cheaper filter; the nearest visible entity by 3D
            // distance wins.
            if (canSeeFromPerch(e1)) {
                double d = distanceToSqr(e1);
                if (d < pick) {
                    pick = d;
                    best = e1;
                }
            }
        }
        return best;
    }

    public boolean canSeeFromPerch(LivingEntity e) {
        // start the ray a little out from the eye, toward the quarry
        Vec3 eye = getEyePosition();
        Vec3 to = e.getEyePosition();
        Vec3 flat = new Vec3(to.x - eye.x, 0.0, to.z - eye.z);
        // Pushes the start 0.55 outward horizontally, past the lynx's 0.3 half-width; straight
        // down needs no shift.
        if (flat.lengthSqr() > 1.0e-4) eye = eye.add(flat.normalize().scale(0.55));
        // Any block collider on the way blocks sight; fluids are ignored.
        return level()
                        .clip(new ClipContext(
                                eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                        .getType()
                == HitResult.Type.MISS;
    }

    private boolean inPounceZone(LivingEntity e) {
        double horizontal = Math.sqrt(Mth.square(e.getX() - getX()) + Mth.square(e.getZ() - getZ()));
        // Example: a lynx at y=70 accepts targets from y=68.5 (drop 1.5) down to y=58 (drop 12);
        // y=57.9 fails.
        return horizontal <= POUNCE_RANGE && getY() - e.getY() >= MIN_DROP && getY() - e.getY() <= 12.0;
    }

    // ── motionless telegraph (server) ────────────────────────────────

    public void startTell(LivingEntity target, int ticks) {
        quarry = target;
        // A tell of at least one tick, so tickPerch always hands control to tickTell next.
        tellTicks = Math.max(1, ticks);
        setFlag(FLAG_TELL, true);
        BlockPos under = blockPosition().below();
        // Plays the step sound of the block underfoot as a shuffle before the leap.
        playSound(level().getBlockState(under).getSoundType(level(), under, this).getStepSound(), 0.7F, 0.8F);
    }

    private void tickTell(ServerLevel level) {
        LivingEntity q = quarry;
        // A dead quarry, or a player who stopped being fair game, cancels the tell without a leap.
        if (q == null || !q.isAlive() || (q instanceof Player p && !fairGame(p))) {
            endTell();
            return;
        }
        getLookControl().setLookAt(q, 30.0F, 90.0F);
        // Another shuffle sound every 8 ticks of the tell.
        if (tellTicks % 8 == 0) {
            BlockPos under = blockPosition().below();
            playSound(
                    level().getBlockState(under).getSoundType(level(), under, this).getStepSound(),
                    0.5F,
                    0.9F);
        }
        if (--tellTicks <= 0) {
            endTell();
            // The leap happens only if the quarry is still in the zone; otherwise the next perched
            // tick resumes watching.
            if (inPounceZone(q)) leap(q);
        }
    }

    private void endTell() {
        tellTicks = 0;
        setFlag(FLAG_TELL, false);
    }

    // ── the leap ─────────────────────────────────────────────────────

    private void leap(LivingEntity target) {
        Vec3 to = target.position().subtract(position());
        // Aims at the target's feet and uses the non-ground reach formula.
        Vec3 v = launchVelocity(to.x, to.z, to.y, false);
        setDeltaMovement(v);
        needsSync = true;
        setOnGround(false);
        // Collision comes back near this height, letting the arc pass through the canopy above the
        // target.
        leapFloor = target.getY();
        // no collision at the start of the arc; tickLeap decides when
        // collisions resume
        noPhysics = true;
        faceYaw((float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90.0F);
        setMode(MODE_LEAP);
        leapTicks = 0;
        leapHit = false;
        quarry = target;
        pounces++;
        playSound(hissSound(), 0.9F, 0.75F);
        // Mobs and players become the attack target so the hunt can continue on foot; other living
        // entities do not.
        if (target instanceof Mob || target instanceof Player) setTarget(target);
    }

    /**
     * Launch velocity toward {@code (dx, dz, dy)} with a fixed upward
     * speed of 0.25: steps gravity and drag to find the airtime until
     * the arc falls back to the target height, then spreads the
     * horizontal distance over that airtime (capped at 1.4 per tick).
     */
    public static Vec3 launchVelocity(double dx, double dz, double dy, boolean fromGround) {
        double flat = Math.sqrt(dx * dx + dz * dz);
        double vy = 0.25;
        double y = 0.0;
        double v = vy;
        int n = 0;
        // Simulates the arc per tick with gravity 0.08 and drag 0.98 until it falls to within 0.2
        // of dy; at most 80 ticks when the target is above. Example: dy=-3 ends at n=13 with y
        // about -2.80.
        while (n < 80) {
            y += v;
            v = (v - 0.08) * 0.98;
            n++;
            if (v < 0.0 && y <= dy + 0.2) break;
        }
        // horizontal distance covered per unit of launch speed over n
        // ticks with 0.91 drag
        double reach = fromGround
                ? 1.0 + 0.546 * (1.0 - Math.pow(0.91, n - 1)) / 0.09
                : (1.0 - Math.pow(0.91, n)) / 0.09;
        // Continuing the example, reach is (1 - 0.91^13)/0.09, about 7.85, so a flat distance of 5
        // gives about 0.64 per tick. The 1.4 cap shortens very long jumps; a target straight below
        // gets a pure vertical hop.
        double speed = Mth.clamp(flat / reach, 0.0, 1.4);
        return flat < 1.0e-3 ? new Vec3(0.0, vy, 0.0) : new Vec3(dx / flat * speed, vy, dz / flat * speed);
    }

    private void tickLeap(ServerLevel level) {
        // Example: leapFloor 67 and a next y of 70 inside leaves keeps collision off; once the
        // next y drops to 67.5 or below, collision returns.
        leapTicks++;
        // pass through the canopy: no collision while well above the
        // target's height, for the first ticks or while inside leaves
        noPhysics = getY() + getDeltaMovement().y > leapFloor + 0.5 && (leapTicks < 3 || inLeaves());
        LivingEntity q = quarry;
        // Contact uses a box grown by 0.35 and pins only once per leap.
        if (!leapHit && q != null && q.isAlive() && getBoundingBox().inflate(0.35).intersects(q.getBoundingBox())) {
            leapHit = true;
            startPin(level, q);
        }
        // Landing is only checked with collision on; touching ground after tick 2, 60 ticks of
        // flight or water ends the leap.
        if (!noPhysics && ((leapTicks > 2 && onGround()) || leapTicks > 60 || isInWater())) {
            setMode(MODE_GROUND);
            // Ground time of 600 to 1199 ticks after a leap.
            groundTicks = 600 + random.nextInt(600);
            resetFallDistance();
        }
    }

    private boolean inLeaves() {
        AABB box = getBoundingBox();
        // Checks every block the bounding box touches.
        for (BlockPos p : BlockPos.betweenClosed(
                Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ),
                Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            if (level().getBlockState(p).is(BlockTags.LEAVES)) return true;
        }
        return false;
    }

    // ── pin / bite ───────────────────────────────────────────────────

    public void startPin(ServerLevel level, LivingEntity prey) {
        pinned = prey;
        // Players are held for 20 ticks and other prey for 30, with the bite cooldown reset.
        pinTicks = prey instanceof Player ? PLAYER_PIN_TICKS : PIN_TICKS;
        biteCooldown = BITE_INTERVAL;
        setFlag(FLAG_PIN, true);
        // Opening bite on contact, then the victim is frozen.
        doHurtTarget(level, prey);
        holdStill(prey);
    }

    /**
     * Freezes the victim: horizontal motion cleared, movement speed and
     * jump strength reduced by 100% via transient modifiers, and mob
     * navigation stopped.
     */
    private static void holdStill(LivingEntity prey) {
        Vec3 v = prey.getDeltaMovement();
        // Keeps only downward motion so the victim still falls but cannot drift or rise;
        // hurtMarked flags the new velocity to be sent.
        prey.setDeltaMovement(0.0, Math.min(0.0, v.y), 0.0);
        prey.hurtMarked = true;
        lock(prey, Attributes.MOVEMENT_SPEED, PIN_MOVEMENT);
        lock(prey, Attributes.JUMP_STRENGTH, PIN_JUMP);
        if (prey instanceof Mob mob) mob.getNavigation().stop();
    }

    private static void lock(LivingEntity prey, Holder<Attribute> attribute, Identifier id) {
        AttributeInstance instance = prey.getAttribute(attribute);
        // ADD_MULTIPLIED_TOTAL with -1.0 multiplies the final value by zero; the hasModifier check
        // lets holdStill run every tick without adding the same id twice.
        if (instance != null && !instance.hasModifier(id)) {
            instance.addTransientModifier(
                    new AttributeModifier(id, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /** Removes both pin modifiers from the victim. */
    public static void clearPinModifiers(LivingEntity prey) {
        AttributeInstance speed = prey.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(PIN_MOVEMENT);
        AttributeInstance jump = prey.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump != null) jump.removeModifier(PIN_JUMP);
    }

    private void tickPin(ServerLevel level) {
        LivingEntity prey = pinned;
        // Ends on death, when the countdown runs out, at more than 3 blocks (9 squared), or when a
        // player stops being fair game.
        if (prey == null
                || !prey.isAlive()
                || --pinTicks <= 0
                || distanceToSqr(prey) > 9.0
                || (prey instanceof Player p && !fairGame(p))) {
            releasePin();
            return;
        }
        getLookControl().setLookAt(prey, 30.0F, 30.0F);
        // On the ground the lynx follows a victim farther than 1.4 blocks away; it bites only
        // while grounded.
        if (isGrounded() && distanceToSqr(prey) > 1.4 * 1.4) getNavigation().moveTo(prey, 1.0);
        if (--biteCooldown <= 0 && isGrounded()) {
            biteCooldown = BITE_INTERVAL;
            doHurtTarget(level, prey);
        }
        // Freezes again every tick, since the victim's own movement and knockback can restart
        // motion.
        if (prey.isAlive()) holdStill(prey);
    }

    public void releasePin() {
        // Fields are cleared before the modifiers are removed so that a second call finds nothing
        // pinned.
        LivingEntity prey = pinned;
        pinned = null;
        pinTicks = 0;
        setFlag(FLAG_PIN, false);
        if (prey != null) clearPinModifiers(prey);
        // A live victim becomes the target unless another target exists, the lynx is retreating or
        // the lynx is dead.
        if (prey != null && prey.isAlive() && getTarget() == null && !isRetreating() && isAlive()) {
            setTarget(prey); // the hunt continues on foot
        }
    }

    /** Frees the victim before dying. */
    @Override
    public void die(DamageSource source) {
        // Releases first so the victim's modifiers do not outlive the lynx.
        releasePin();
        super.die(source);
    }

    /** Frees the victim when the lynx is removed from the level. */
    @Override
    public void onRemoval(RemovalReason reason) {
        releasePin();
        super.onRemoval(reason);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Starts the bite animation on the server and broadcasts it to clients even when the hit
        // fails.
        biteAnimTicks = 10;
        level.broadcastEntityEvent(this, EVENT_BITE);
        boolean hit = super.doHurtTarget(level, target);
        if (hit) playSound(SoundEvents.FOX_BITE, 1.0F, 0.75F);
        return hit;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // The pin break and retreat check only follow damage that landed and left the lynx alive.
        boolean hurt = super.hurtServer(level, source, damage);
        if (hurt && isAlive()) {
            // being hurt breaks the pin and the leap tell
            if (pinTicks > 0) releasePin();
            endTell();
            // Adults only; the attacker if it is living, otherwise the current target, becomes the
            // entity to run from.
            if (!isBaby() && getHealth() < getMaxHealth() * RETREAT_HEALTH) {
                startRetreat(source.getEntity() instanceof LivingEntity attacker ? attacker : getTarget());
            }
        }
        return hurt;
    }

    private void startRetreat(@Nullable LivingEntity from) {
        // Hisses only when a retreat is not already running; a new hit renews the 300 ticks.
        if (retreatTicks <= 0) playSound(hissSound(), 1.0F, 0.6F);
        retreatTicks = 300;
        retreatFrom = from;
        setTarget(null);
        feedTicks = 0;
        setFlag(FLAG_FEED, false);
        // Clearing the cooldown lets tickGround search at once, and the direct call tries a tree
        // immediately.
        treeSearchCooldown = 0;
        if (isGrounded() && !approaching) climbNearestTree();
    }

    public boolean isRetreating() {
        return retreatTicks > 0;
    }

    // ── kill ownership (server) ──────────────────────────────────────

    @Override
    public boolean killedEntity(ServerLevel level, LivingEntity entity, DamageSource source) {
        // a killed player is not fed on
        if (!(entity instanceof Player)) {
            // Feeding starts at the victim's block; a player kill only clears the target.
            startFeeding(entity.blockPosition());
        } else {
            setTarget(null);
        }
        return super.killedEntity(level, entity, source);
    }

    public void startFeeding(BlockPos at) {
        // Resets the warning so a new meal starts with a fresh hiss.
        killPos = at.immutable();
        feedTicks = FEED_TICKS;
        warnTicks = 0;
        setTarget(null);
    }

    /**
     * Guards the kill against a player: within 6 blocks the lynx hisses
     * and watches; within 3 blocks, or after the warning runs out, it
     * attacks. Returns whether the lynx went for the intruder now.
     */
    public boolean guardAgainst(@Nullable Player intruder) {
        // Not feeding, no kill spot, no intruder or an intruder who is not fair game resets the
        // warning.
        if (feedTicks <= 0 || killPos == null || intruder == null || !fairGame(intruder)) {
            warnTicks = 0;
            return false;
        }
        double toKill =
                Math.sqrt(intruder.distanceToSqr(Vec3.atBottomCenterOf(killPos)));
        double toMe = distanceTo(intruder);
        // Beyond 8 blocks the warning resets; between 6 and 8 it is held but not advanced.
        if (Math.min(toKill, toMe) > 8.0) {
            warnTicks = 0;
            return false;
        }
        if (Math.min(toKill, toMe) > GUARD_WARN) return false;
        // Example: the first tick inside 6 blocks hisses; the strike comes when the intruder is
        // within 3 blocks of the lynx, or on the 41st call in range.
        if (warnTicks == 0) hiss();
        warnTicks++;
        getLookControl().setLookAt(intruder, 30.0F, 30.0F);
        if (toMe <= GUARD_STRIKE || warnTicks > GUARD_PATIENCE) {
            warnTicks = 0;
            setTarget(intruder);
            return true;
        }
        return false;
    }

    public void hiss() {
        // Flag lasts 40 ticks; aiStep clears it.
        hissTicks = 40;
        setFlag(FLAG_HISS, true);
        playSound(hissSound(), 1.2F, 0.7F);
    }

    private SoundEvent hissSound() {
        return SoundEvents.CAT_SOUNDS.get(CatSoundVariants.SoundSet.CLASSIC).adultSounds().hissSound().value();
    }

    // ── fall damage ──────────────────────────────────────────────────

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource source) {
        // Landings during a leap, or after a perch loss marked by leapTicks=1, take no fall damage
        // and clear the marker.
        if (leapTicks > 0 || getMode() == MODE_LEAP) {
            leapTicks = 0; // landed on its feet
            return false;
        }
        return super.causeFallDamage(fallDistance, damageModifier, source);
    }

    // ── server ticks ─────────────────────────────────────────────────

    @Override
    public void aiStep() {
        super.aiStep();
        // Everything below is server-only timer upkeep.
        if (level().isClientSide()) return;
        if (fedTicks > 0) fedTicks--;
        if (hissTicks > 0 && --hissTicks <= 0) setFlag(FLAG_HISS, false);
        if (retreatTicks > 0 && --retreatTicks <= 0) retreatFrom = null;
        // When feeding ends, satiety lasts 2400 to 4799 ticks and ground time drops to 100, so the
        // lynx looks for a tree soon.
        if (feedTicks > 0 && --feedTicks <= 0) {
            setFlag(FLAG_FEED, false);
            killPos = null;
            fedTicks = 2400 + random.nextInt(2400);
            groundTicks = 100;
        }
        // Clears the fall marker once the lynx has settled on the ground safely.
        if (getMode() == MODE_GROUND && leapTicks > 0 && onGround()) leapTicks = 0;

        LivingEntity target = getTarget();
        // drop targets that died, went too far or stopped being fair game
        if (target != null
                && (!target.isAlive()
                        || distanceToSqr(target) > 16.0 * 16.0
                        || (target instanceof Player p && !fairGame(p)))) {
            setTarget(null);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on both sides, before the client-only section.
        if (biteAnimTicks > 0) biteAnimTicks--;

        if (!level().isClientSide()) return;

        int mode = getMode();
        climbAnimO = climbAnim;
        // Rates are per tick; for example climbAnim moves by up to 0.25 and reaches 1 four ticks
        // after climbing starts.
        climbAnim = approach(climbAnim, mode == MODE_CLIMB ? 1.0F : 0.0F, 0.25F);
        perchAnimO = perchAnim;
        perchAnim = approach(perchAnim, mode == MODE_PERCHED ? 1.0F : 0.0F, 0.15F);
        tellAnimO = tellAnim;
        tellAnim = approach(tellAnim, flag(FLAG_TELL) ? 1.0F : 0.0F, 0.2F);
        leapAnimO = leapAnim;
        leapAnim = approach(leapAnim, mode == MODE_LEAP ? 1.0F : 0.0F, 0.3F);
        pinAnimO = pinAnim;
        pinAnim = approach(pinAnim, flag(FLAG_PIN) ? 1.0F : 0.0F, 0.25F);
        feedAnimO = feedAnim;
        feedAnim = approach(feedAnim, flag(FLAG_FEED) ? 1.0F : 0.0F, 0.12F);
        hissAnimO = hissAnim;
        hissAnim = approach(hissAnim, flag(FLAG_HISS) ? 1.0F : 0.0F, 0.3F);
        stalkAnimO = stalkAnim;
        stalkAnim = approach(stalkAnim, isCrouching() || flag(FLAG_STALK) ? 1.0F : 0.0F, 0.15F);
        climbPhaseO = climbPhase;
        // Phase advances with vertical travel; at CLIMB_SPEED 0.15 it gains about 0.27 per tick.
        if (mode == MODE_CLIMB) climbPhase += (float) Math.abs(getY() - yo) / 0.55F;

        HerdAnimal.tickGait(this);
    }

    private static float approach(float now, float target, float step) {
        // Moves now toward target by at most step, never overshooting.
        return now + Mth.clamp(target - now, -step, step);
    }

    // ── client events ────────────────────────────────────────────────

    @Override
    public void handleEntityEvent(byte id) {
        // Other event ids go to the vanilla handler.
        if (id == EVENT_BITE) biteAnimTicks = 10;
        else super.handleEntityEvent(id);
    }

    // ── anim getters ─────────────────────────────────────────────────

    public float getClimbAnim(float pt) { return Mth.lerp(pt, climbAnimO, climbAnim); }
    /**
     * Each getter lerps from the previous tick value to the current one by the partial tick.
     */
    public float getPerchAnim(float pt) { return Mth.lerp(pt, perchAnimO, perchAnim); }
    public float getTellAnim(float pt) { return Mth.lerp(pt, tellAnimO, tellAnim); }
    public float getLeapAnim(float pt) { return Mth.lerp(pt, leapAnimO, leapAnim); }
    public float getPinAnim(float pt) { return Mth.lerp(pt, pinAnimO, pinAnim); }
    public float getFeedAnim(float pt) { return Mth.lerp(pt, feedAnimO, feedAnim); }
    public float getHissAnim(float pt) { return Mth.lerp(pt, hissAnimO, hissAnim); }
    public float getStalkAnim(float pt) { return Mth.lerp(pt, stalkAnimO, stalkAnim); }
    public float getClimbPhase(float pt) { return Mth.lerp(pt, climbPhaseO, climbPhase); }
    /** Bite animation: 1 right after the bite event, decaying to 0. */
    public float getBiteAnim(float pt) { return Math.max(0.0F, biteAnimTicks - pt) / 10.0F; }

    @Override
    public GaitTracker gait() {
        return gait;
    }

    @Override
    public float meshScale() {
        // Babies use the young scale from the gait spec.
        return isBaby() ? LynxGait.SPEC.youngScale() : 1.0F;
    }

    // ── synched state ────────────────────────────────────────────────

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder entityData) {
        super.defineSynchedData(entityData);
        // A fresh lynx starts in ground mode with all flags clear.
        entityData.define(DATA_MODE, MODE_GROUND);
        entityData.define(DATA_FLAGS, (byte) 0);
    }

    public byte getMode() {
        return entityData.get(DATA_MODE);
    }

    private void setMode(byte mode) {
        entityData.set(DATA_MODE, mode);
    }

    private boolean flag(int f) {
        return (entityData.get(DATA_FLAGS) & f) != 0;
    }

    private void setFlag(int f, boolean on) {
        byte flags = entityData.get(DATA_FLAGS);
        // Example: flags 0x05 (tell and feed) with TELL cleared become 0x04.
        entityData.set(DATA_FLAGS, (byte) (on ? flags | f : flags & ~f));
    }

    public boolean isGrounded() {
        // Leap, climb, glide and perched all count as not grounded.
        return getMode() == MODE_GROUND;
    }

    public boolean isPerched() {
        return getMode() == MODE_PERCHED;
    }

    public boolean isClimbing() {
        return getMode() == MODE_CLIMB || getMode() == MODE_GLIDE;
    }

    public boolean isLeaping() {
        return getMode() == MODE_LEAP;
    }

    public boolean isTelling() {
        return flag(FLAG_TELL);
    }

    public boolean isPinning() {
        // Reads server-only pinTicks, so it is false on the client; renderers use FLAG_PIN
        // instead.
        return pinTicks > 0;
    }

    public @Nullable LivingEntity getPinned() {
        return pinned;
    }

    public boolean isFeeding() {
        // Server-only count; the client sees FLAG_FEED, which is set only while at the kill.
        return feedTicks > 0;
    }

    public boolean isHissing() {
        return flag(FLAG_HISS);
    }

    public int getPounceCount() {
        return pounces;
    }

    public @Nullable BlockPos getPerch() {
        return perch;
    }

    /** Sets the post-kill satiety timer. */
    public void setFedTicks(int ticks) {
        fedTicks = ticks;
    }

    public int getFedTicks() {
        return fedTicks;
    }

    /** Sets the synced stalking flag used by the stalk animation. */
    public void setStalking(boolean on) {
        setFlag(FLAG_STALK, on);
    }

    // ── display poses ───────────────────────────────────────────────

    public void showHiss(boolean on) {
        posing = on;
        setFlag(FLAG_HISS, on);
        // A very long countdown keeps aiStep from clearing the flag while posing.
        hissTicks = on ? 100000 : 0;
    }

    public void showPin(boolean on) {
        posing = on;
        // Shows the pin pose through the flag only; no victim is locked.
        setFlag(FLAG_PIN, on);
    }

    public void showLeap(boolean on) {
        posing = on;
        // Posing stops tickLeap, so the lynx stays in leap mode without moving; turning it off
        // returns to ground mode.
        setMode(on ? MODE_LEAP : MODE_GROUND);
    }

    // ── serialization ────────────────────────────────────────────────

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Leaping saves as ground, and climbing or gliding saves as climbing.
        output.putByte("LynxMode", getMode() == MODE_PERCHED ? MODE_PERCHED : isClimbing() ? MODE_CLIMB : MODE_GROUND);
        if (perch != null && trunk != null) {
            output.store("Perch", BlockPos.CODEC, perch);
            output.store("Trunk", BlockPos.CODEC, trunk);
        }
        output.putInt("Fed", fedTicks);
        output.putInt("PerchTicks", perchTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        fedTicks = input.getIntOr("Fed", 0);
        byte mode = input.getByteOr("LynxMode", MODE_GROUND);
        BlockPos perchPos = input.read("Perch", BlockPos.CODEC).orElse(null);
        BlockPos trunkPos = input.read("Trunk", BlockPos.CODEC).orElse(null);
        // Ground mode, or a missing perch or trunk, leaves the lynx on the ground.
        if (mode == MODE_GROUND || perchPos == null || trunkPos == null) return;
        trunk = trunkPos;
        perch = perchPos;
        baseY = trunkPos.getY();
        Direction side = Direction.getApproximateNearest(perchPos.getX() - trunkPos.getX(), 0, perchPos.getZ() - trunkPos.getZ());
        climbSide = side.getAxis().isHorizontal() ? side : Direction.NORTH;
        // A lynx saved mid-climb is placed straight onto its perch.
        if (mode == MODE_CLIMB) setPos(Vec3.atBottomCenterOf(perchPos)); // mid-climb snaps to the branch
        setMode(MODE_PERCHED);
        // At least 200 ticks of stay; a saved 50 becomes 200 and a missing value gives 2400.
        perchTicks = Math.max(200, input.getIntOr("PerchTicks", 2400));
    }

    // ── breeding / aging ─────────────────────────────────────────────

    @Override
    public boolean isFood(ItemStack stack) {
        // Breeding food uses the ocelot food tag.
        return stack.is(ItemTags.OCELOT_FOOD);
    }

    @Override
    public @Nullable Lynx getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return LynxModule.TYPE.get().create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            EntitySpawnReason reason,
            @Nullable SpawnGroupData groupData) {
        if (groupData == null) groupData = new AgeableMob.AgeableMobGroupData(1.0F);
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, groupData);
        // Only adults from natural or chunk-generation spawns can start perched.
        if (isBaby() || (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION)) {
            return data;
        }
        // spawned on leaves: start perched on the tree below
        BlockPos at = blockPosition();
        BlockState below = level.getBlockState(at.below());
        if (below.is(BlockTags.LEAVES)) {
            // Searches the radius-2 disc nearest-first for logs up to 12 below the spawn; the
            // first log found ends the search.
            for (int[] o : PERCH_OFFSETS) {
                for (int dy = 1; dy <= 12; dy++) {
                    BlockPos log = at.offset(o[0], -dy, o[1]);
                    if (!level.getBlockState(log).is(BlockTags.LOGS)) continue;
                    BlockPos base = log;
                    while (level.getBlockState(base.below()).is(BlockTags.LOGS)) base = base.below();
                    // The lynx starts perched only if the trunk base is within 32 blocks below;
                    // otherwise it stays in ground mode.
                    if (at.getY() - base.getY() <= 32) {
                        trunk = base.immutable();
                        perch = at.immutable();
                        baseY = base.getY();
                        Direction side = Direction.getApproximateNearest(o[0], 0, o[1]);
                        climbSide = side.getAxis().isHorizontal() ? side : Direction.NORTH;
                        setMode(MODE_PERCHED);
                        perchTicks = 2400 + random.nextInt(3600);
                    }
                    return data;
                }
            }
        }
        return data;
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        // Eligible to despawn far from players once it has lived more than 2400 ticks.
        return tickCount > 2400;
    }

    @Override
    public Vec3 getLeashOffset() {
        // Leash attaches at half eye height, slightly forward of the centre.
        return new Vec3(0.0, 0.5F * getEyeHeight(), getBbWidth() * 0.4F);
    }

    @Override
    public boolean isSteppingCarefully() {
        // Crouching counts as careful stepping.
        return isCrouching() || super.isSteppingCarefully();
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Ambient calls only while on the ground with no target.
        return isGrounded() && getTarget() == null ? SoundEvents.OCELOT_AMBIENT : null;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 900;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.OCELOT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.OCELOT_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Babies pitch from 1.2 to 1.4, adults from 0.7 to 0.8.
        return isBaby() ? 1.2F + random.nextFloat() * 0.2F : 0.7F + random.nextFloat() * 0.1F;
    }

    // ── helpers ──────────────────────────────────────────────────────

    private static List<int[]> offsets(int radius) {
        // Builds the disc of integer offsets with x²+z² <= radius², sorted by squared distance and
        // made unmodifiable.
        List<int[]> out = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z <= radius * radius) out.add(new int[] {x, z});
            }
        }
        out.sort(Comparator.comparingInt(o -> o[0] * o[0] + o[1] * o[1]));
        return List.copyOf(out);
    }

    /**
     * Blocks the vanilla movement goals while the lynx is off the
     * ground, walking to a tree, pinning or posing.
     */
    private class BusyGoal extends Goal {
        BusyGoal() {
            // These flags block lower-priority goals that need them while this goal runs.
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Has no tick; running is enough to hold the flags while the lynx is off the ground,
            // approaching a tree, pinning or posing.
            return !isGrounded() || approaching || pinTicks > 0 || posing;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }
    }

    // ── after-the-kill goals ─────────────────────────────────────────

    private class FeedGoal extends Goal {
        private @Nullable Player intruder;

        FeedGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // A target stops the goal, which is how guardAgainst hands control to the attack
            // goals.
            return feedTicks > 0 && killPos != null && isGrounded() && getTarget() == null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            Lynx self = Lynx.this;
            BlockPos kill = self.killPos;
            if (kill == null) return;
            Vec3 at = Vec3.atBottomCenterOf(kill);
            // Within 1.6 blocks of the kill's bottom centre counts as being at it.
            boolean there = self.position().distanceToSqr(at) < 1.6 * 1.6;
            if (!there) {
                if (self.getNavigation().isDone()) self.getNavigation().moveTo(at.x, at.y, at.z, 0.8);
            } else {
                self.getNavigation().stop();
                self.getLookControl().setLookAt(at.x, at.y, at.z);
                if (self.tickCount % 40 == 0) {
                    self.playSound(SoundEvents.CAT_SOUNDS.get(CatSoundVariants.SoundSet.CLASSIC)
                            .adultSounds().eatSound().value(), 0.6F, 0.7F);
                }
            }
            self.setFlag(FLAG_FEED, there); // the feed pose shows only at the kill
            if (self.tickCount % 10 == 0 && self.level() instanceof ServerLevel level) {
                // Looks up the nearest survival player within 8 blocks of the kill every 10 ticks;
                // between lookups the previous one is reused.
                intruder = level.getNearestPlayer(at.x, at.y, at.z, 8.0, EntitySelector.NO_CREATIVE_OR_SPECTATOR);
            }
            // guardAgainst runs every tick, and its warning counter advances on each call.
            if (self.guardAgainst(intruder)) {
                // going for the intruder: leave the feed pose
                self.setFlag(FLAG_FEED, false);
            }
        }

        @Override
        public void stop() {
            Lynx.this.setFlag(FLAG_FEED, false);
            intruder = null;
            // killPos stays so the meal can resume
        }
    }

    // ── retreat (health < 40%) ───────────────────────────────────────

    private class RetreatGoal extends Goal {
        /**
         * Starts at zero, so the first tick paths at once; afterwards it paths again every 20
         * ticks.
         */
        private int pathDelay;

        RetreatGoal() {
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return isRetreating() && isGrounded() && !approaching;
        }

        @Override
        public void tick() {
            if (--pathDelay > 0) return;
            pathDelay = 20;
            Lynx self = Lynx.this;
            // Flees from the attacker, or with none from a point one block ahead of where the lynx
            // looks, so it turns back.
            Vec3 away = self.retreatFrom != null
                    ? self.retreatFrom.position()
                    : self.position().add(self.getLookAngle());
            // A spot up to 16 blocks away horizontally and 7 vertically; speed 1.33 also makes
            // customServerAiStep set sprinting.
            Vec3 pos = DefaultRandomPos.getPosAway(self, 16, 7, away);
            if (pos != null) self.getNavigation().moveTo(pos.x, pos.y, pos.z, 1.33);
        }
    }
}
