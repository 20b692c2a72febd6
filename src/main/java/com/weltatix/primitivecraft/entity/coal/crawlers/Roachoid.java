/*
 * A small monster that hunts players in the dark, shies from them in light, eats dropped food and
 * drifts toward other roachoids. Server-side goals write a synced byte state (FORAGING, HISSING,
 * EATING). On the client, tick() eases two pose amounts toward that state and feeds horizontal
 * movement to the gait tracker; getTellAnim and getEatAnim interpolate the pose amounts by partial
 * ticks. BiteGoal hisses before the first bite on a target, and ScavengeGoal eats one item and
 * sets digest, which aiStep counts down to drop one frass item. Only digest is saved, so eaten and
 * the pose values start from zero after a reload.
 */
package com.weltatix.primitivecraft.entity.coal.crawlers;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.RoachoidGait;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jspecify.annotations.Nullable;

/** Roachoid — a coal roach pack. Six legs, big antennae, all weapons forward. */
public class Roachoid extends Monster {

    public static final String ID = "roachoid";
    public static final MobCategory CATEGORY = MobCategory.MONSTER;

    /**
     * Passed to the gait tracker on every client tick together with the step distance.
     */
    public static final float MESH_SCALE = 0.75f;

    // === mob ===
    public static final double MELEE_SPEED = 1.0;
    /**
     * BiteGoal resets its cooldown to this after each bite: one bite per second at 20 ticks per
     * second.
     */
    public static final int BITE_INTERVAL = 20;

    /** Tell ticks before the first bite after sighting — the antenna flick. */
    public static final int TELL_TICKS = 10;

    /** A target that stays out of reach this long is forgotten — the tell starts over. */
    public static final int RETELL_TICKS = 60;

    /** Light level at the feet at which the pack holds off. */
    public static final int LIGHT_SHY = 7;

    /** Distance at which a roachoid in the light shies from a player. */
    public static final double SHY_RANGE = 4.0;
    /**
     * The close-range (sprint) speed modifier shared by all three avoid goals.
     */
    public static final double FLEE_SPEED = 1.4;

    // === scavenging & the frass trail ===
    public static final int SCAVENGE_RANGE = 10;
    /** Ticks sitting still to eat one item. */
    public static final int EAT_TICKS = 30;
    /** Ticks a fed roachoid digests before it drops a frass pile. */
    public static final int DIGEST_TICKS = 200;
    /**
     * SwarmGoal searches this far horizontally, and only 3 blocks vertically, for pack mates.
     */
    public static final double SWARM_RANGE = 8.0;

    // === state (synced — drives the tell/eat poses) ===
    public static final byte FORAGING = 0;
    public static final byte HISSING = 1;
    public static final byte EATING = 2;
    /**
     * Goals write this on the server and tick() reads it on the client, so syncing it is what
     * makes the hiss and eat poses visible.
     */
    private static final EntityDataAccessor<Byte> DATA_STATE =
            SynchedEntityData.defineId(Roachoid.class, EntityDataSerializers.BYTE);

    /**
     * Advanced only on the client, from tick().
     */
    private final InsectGait.Tracker gait = new InsectGait.Tracker(RoachoidGait.SPEC);

    /** Ticks until this roachoid's next frass pile. Server-side, persisted. */
    private int digest;
    /** Items eaten by this roachoid, lifetime. */
    private int eaten;

    // client-side: smoothed pose amounts
    private float tellAnim, tellAnimO;
    /**
     * Each ...O field keeps the previous tick's value so the getters can interpolate between
     * ticks.
     */
    private float eatAnim, eatAnimO;

    public Roachoid(EntityType<? extends Roachoid> type, Level level) {
        super(type, level);
    }

    public static EntityType.Builder<Roachoid> configure(EntityType.Builder<Roachoid> b) {
        // Hitbox 0.40 wide by 0.30 tall; notInPeaceful keeps the type out of peaceful difficulty.
        return b.sized(0.40f, 0.30f).eyeHeight(0.13f).passengerAttachments(0.2375f).clientTrackingRange(8)
                .notInPeaceful();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Takes the silverfish attribute set unchanged, so its health, speed and damage all come
        // from there.
        return Silverfish.createAttributes();
    }

    public static boolean checkSpawnRules(
            EntityType<Roachoid> type, LevelAccessor level, EntitySpawnReason reason, BlockPos pos,
            RandomSource random) {
        // The config gate and the standard any-light monster checks come first; spawner reasons
        // then skip the ground and player-distance checks. For other reasons, any player within 5
        // blocks of the block centre blocks the spawn.
        if (!CoalCrawlersConfig.allows(type, reason)
                || !Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random)) return false;
        if (EntitySpawnReason.isSpawner(reason)) return true;
        // otherwise: on solid ground, and never right beside a player
        return CoalCrawlers.onGround(level, pos)
                && level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 5.0, true) == null;
    }

    @Override
    protected void registerGoals() {
        // A lower number wins when goals need the same flags, so the flee goals (2–3) take over
        // from biting (4) and scavenging (5) whenever a listed threat is in range.
        goalSelector.addGoal(1, new FloatGoal(this));
        // flee big and small hunters
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, LivingEntity.class, 6.0f, 1.0, FLEE_SPEED,
                e -> CoalCrawlers.isBigHunter(e) || e.is(CoalCrawlers.SMALL_HUNTERS)));
        // a euphoberia with its spines up — back off
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Euphoberia.class, 3.0f, 1.0, FLEE_SPEED,
                e -> ((Euphoberia) e).spinesUp()));
        // in the light, with nothing to fight, they run from players
        goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Player.class, 4.0f, 1.2, FLEE_SPEED,
                e -> getTarget() == null && inLight() && !((Player) e).isCreative() && !e.isSpectator()));
        // Bites, scavenging and swarming all need MOVE, so each one runs only while every higher
        // goal is idle.
        goalSelector.addGoal(4, new BiteGoal());
        goalSelector.addGoal(5, new ScavengeGoal());
        goalSelector.addGoal(6, new SwarmGoal());
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Refuses to target attackers that count as fearsome; setAlertOthers pulls nearby
        // roachoids onto the same attacker.
        targetSelector.addGoal(1, new HurtByTargetGoal(this) {
            @Override
            public boolean canUse() {
                LivingEntity by = getLastHurtByMob();
                return by != null && !fearsome(by) && super.canUse();
            }
        }.setAlertOthers());
        // in the dark, they hunt players
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (target, level) -> !inLight()));
    }

    /** Things a roachoid won't retaliate against when hurt. */
    public static boolean fearsome(LivingEntity e) {
        // Used by the hurt-by target goal, so a hunter or a euphoberia can hit a roachoid without
        // drawing a counter-attack.
        return CoalCrawlers.isBigHunter(e) || e.is(CoalCrawlers.SMALL_HUNTERS)
                || e instanceof Euphoberia;
    }

    public boolean inLight() {
        // Compares combined block and sky light at its block, with time-of-day sky dimming
        // applied, against LIGHT_SHY. A value of exactly 7 already counts as lit, which stops
        // player targeting and enables fleeing.
        return level().getMaxLocalRawBrightness(blockPosition()) >= LIGHT_SHY;
    }

    // === state ===

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every roachoid starts out FORAGING.
        builder.define(DATA_STATE, FORAGING);
    }

    /** FORAGING, HISSING, or EATING. Read client-side by the pose animation. */
    public byte getState() {
        return entityData.get(DATA_STATE);
    }

    private void setState(byte state) {
        entityData.set(DATA_STATE, state);
    }

    /** Test/command hook: pin the state. */
    public void forceState(int state) {
        // The int is narrowed to byte without any range check, so callers pass FORAGING, HISSING
        // or EATING.
        setState((byte) state);
    }

    /** Items eaten, lifetime. */
    public int getEaten() {
        return eaten;
    }

    /** Ticks until this roachoid's next frass pile (0 = not digesting). */
    public int getDigest() {
        return digest;
    }

    // === frass ===

    @Override
    public void aiStep() {
        super.aiStep();
        // digest drops only while positive and the pile falls on the tick it reaches 0, so
        // DIGEST_TICKS = 200 gives one pile 200 server aiSteps after eating. A dead roachoid stops
        // counting.
        if (level() instanceof ServerLevel level && isAlive() && digest > 0 && --digest == 0) {
            spawnAtLocation(level, new ItemStack(ModCoalCrawlers.ROACHOID_FRASS.get()));
        }
    }

    // === client ===

    @Override
    public void tick() {
        super.tick();
        // The server returns here; everything below is client-only animation.
        if (!level().isClientSide()) return;
        byte state = getState();
        tellAnimO = tellAnim;
        // The tell pose rises by at most 0.34 per tick and falls by at most 0.25. Rising goes 0 →
        // 0.34 → 0.68 → 1.0 in three ticks, and falling takes four.
        tellAnim += Mth.clamp((state == HISSING ? 1.0f : 0.0f) - tellAnim, -0.25f, 0.34f);
        eatAnimO = eatAnim;
        // The eat pose moves by at most 0.2 per tick either way, so it needs five ticks from 0 to
        // 1.
        eatAnim += Mth.clamp((state == EATING ? 1.0f : 0.0f) - eatAnim, -0.2f, 0.2f);
        double dx = getX() - xo, dz = getZ() - zo;
        // Only horizontal movement since the last tick drives the legs; climbing or falling alone
        // does not.
        gait.tick((float) Math.sqrt(dx * dx + dz * dz), MESH_SCALE);
    }

    public InsectGait.Tracker gait() {
        return gait;
    }

    public float getTellAnim(float partialTicks) {
        return Mth.lerp(partialTicks, tellAnimO, tellAnim);
    }

    public float getEatAnim(float partialTicks) {
        return Mth.lerp(partialTicks, eatAnimO, eatAnim);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saved so a pending frass drop survives a reload; eaten is not saved.
        output.putInt("digest", digest);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key reads as 0, meaning not digesting.
        digest = input.getIntOr("digest", 0);
    }

    // === noises — high and scratchy (silverfish, sped up) ===

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SILVERFISH_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        // Plays 25% higher than the normal silverfish voice.
        return super.getVoicePitch() * 1.25f;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SILVERFISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SILVERFISH_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SILVERFISH_STEP, 0.12F, 1.4F);
    }

    // === bite goal ===

    private boolean validTarget(@Nullable LivingEntity target) {
        // Creative players are never valid, and no player is valid in peaceful difficulty;
        // spectators and dead entities are excluded too.
        return target != null && target.isAlive() && !target.isSpectator()
                && !(target instanceof Player player && player.isCreative())
                && !(target instanceof Player && level().getDifficulty() == Difficulty.PEACEFUL);
    }

    /**
     * tell >= 0 means the hiss countdown is running, and -1 means it is not. told stays set until
     * the target has been out of reach for more than RETELL_TICKS consecutive ticks.
     */
    private class BiteGoal extends Goal {
        private int tell = -1;
        private int cooldown;
        private int outOfReach;
        private boolean told;
        private int repath;

        BiteGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return validTarget(getTarget());
        }

        @Override
        public boolean canContinueToUse() {
            // Keeps running for as long as the target stays valid, with no distance limit.
            return canUse();
        }

        @Override
        public void start() {
            tell = -1;
            told = false;
            cooldown = 0;
            outOfReach = 0;
            repath = 0;
        }

        @Override
        public void stop() {
            // Clears only HISSING, so an EATING state set by another goal is left alone.
            if (getState() == HISSING) setState(FORAGING);
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            Roachoid self = Roachoid.this;
            LivingEntity target = self.getTarget();
            if (target == null || !(self.level() instanceof ServerLevel level)) return;
            // The cooldown keeps counting down during the hiss as well.
            if (cooldown > 0) cooldown--;
            self.getLookControl().setLookAt(target, 30.0f, 30.0f);

            if (tell >= 0) {
                // telegraphing — stand still and hiss until the flick ends
                self.getNavigation().stop();
                if (tell % 5 == 0)
                    self.playSound(SoundEvents.SPIDER_AMBIENT, 0.5f, 1.9f); // the hiss ticks
                if (++tell >= TELL_TICKS) {
                    tell = -1;
                    told = true;
                    self.setState(FORAGING);
                }
                return;
            }

            boolean reach = self.isWithinMeleeAttackRange(target) && self.getSensing().hasLineOfSight(target);
            // "re-check": a target that stays out of reach long enough is forgotten,
            // so stepping back into range earns a fresh flash of the antennae
            outOfReach = reach ? 0 : outOfReach + 1;
            if (outOfReach > RETELL_TICKS) told = false;

            if (reach && !told) {
                tell = 0; // first sighting → antenna flick, then bite
                self.setState(HISSING);
                return;
            }
            // Bites only when in reach with the cooldown spent; the first bite lands on the tick
            // after the hiss ends if the cooldown is already 0.
            if (reach && cooldown == 0) {
                cooldown = BITE_INTERVAL;
                self.swing(InteractionHand.MAIN_HAND);
                self.doHurtTarget(level, target);
            }
            // repath starts at 0, so the first tick paths at once; after that the goal re-paths
            // every 4–10 ticks, even while in reach.
            if (--repath <= 0) {
                repath = 4 + self.getRandom().nextInt(7);
                self.getNavigation().moveTo(target, MELEE_SPEED);
            }
        }
    }

    // === scavenge goal — nibble dropped items idle ===

    private class ScavengeGoal extends Goal {
        /**
         * The chosen item entity is kept across ticks until it is eaten, gone or empty.
         */
        private @Nullable ItemEntity food;
        private int eat;
        private int look;
        private int repath;

        ScavengeGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Requires no target, no digestion in progress, a server level, the config flag and mob
         * griefing allowed. Because eating sets digest, a roachoid eats at most one item per
         * digest cycle.
         */
        private boolean allowed() {
            Roachoid self = Roachoid.this;
            return self.getTarget() == null && self.digest == 0 && self.level() instanceof ServerLevel level
                    && CoalCrawlersConfig.on(CoalCrawlersConfig.ROACHOID_EATS_DROPS)
                    && EventHooks.canEntityGrief(level, self);
        }

        @Override
        public boolean canUse() {
            // Short-circuiting means look counts down only while scavenging is allowed. It starts
            // at 0, so the first allowed call scans at once; later scans come every 10–19 ticks.
            if (!allowed() || --look > 0) return false;
            // rescan at random intervals — nibbling is occasional, not obsessive
            look = 10 + getRandom().nextInt(10);
            food = nearestFood();
            return food != null;
        }

        @Override
        public boolean canContinueToUse() {
            return allowed() && food != null && food.isAlive() && !food.getItem().isEmpty();
        }

        @Override
        public void start() {
            eat = 0;
            repath = 0;
        }

        @Override
        public void stop() {
            if (getState() == EATING) setState(FORAGING);
            food = null;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            Roachoid self = Roachoid.this;
            ItemEntity item = food;
            if (item == null || !(self.level() instanceof ServerLevel level)) return;
            self.getLookControl().setLookAt(item.getX(), item.getY(), item.getZ());
            // Reach is 1.1 blocks, compared squared; drifting out of reach resets the eating
            // progress to zero.
            if (self.distanceToSqr(item) > 1.1 * 1.1) {
                eat = 0;
                if (self.getState() == EATING) self.setState(FORAGING);
                if (--repath <= 0) {
                    // While approaching, the goal re-paths every 10 ticks.
                    repath = 10;
                    self.getNavigation().moveTo(item.getX(), item.getY(), item.getZ(), MELEE_SPEED);
                }
                return;
            }
            self.getNavigation().stop();
            self.setState(EATING);
            // Sound and particles fire at eat = 0, 6, 12, 18 and 24: five bursts over the 30-tick
            // meal.
            if (eat % 6 == 0) {
                self.playSound(SoundEvents.GENERIC_EAT.value(), 0.35f, 1.7f + self.getRandom().nextFloat() * 0.3f);
                Vec3 p = item.position();
                level.sendParticles(
                        new ItemParticleOption(ParticleTypes.ITEM, item.getItem().getItem()),
                        p.x, p.y + 0.1, p.z, 3, 0.1, 0.05, 0.1, 0.03);
            }
            // The stack is copied, shrunk by one and set back; the item entity is discarded when
            // that was its last item. Setting digest makes allowed() false, which ends the goal.
            if (++eat >= EAT_TICKS) {
                ItemStack stack = item.getItem().copy();
                stack.shrink(1);
                if (stack.isEmpty()) item.discard();
                else item.setItem(stack);
                self.digest = DIGEST_TICKS;
                self.eaten++;
                food = null;
            }
        }
    }

    /**
     * Searches the bounding box grown by 10 blocks horizontally and 3 vertically for live items
     * tagged as roachoid food. A linear scan keeps the smallest squared distance, the first item
     * found wins ties, and the result is null when nothing matches.
     */
    private @Nullable ItemEntity nearestFood() {
        List<ItemEntity> items = level().getEntitiesOfClass(ItemEntity.class,
                getBoundingBox().inflate(SCAVENGE_RANGE, 3.0, SCAVENGE_RANGE),
                e -> e.isAlive() && e.getItem().is(CoalCrawlers.ROACHOID_FOOD));
        ItemEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (ItemEntity e : items) {
            double d = distanceToSqr(e);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    // === swarm goal — drift toward the pack center ===

    private class SwarmGoal extends Goal {
        /**
         * Countdown between pack checks; it starts at 0, so the first idle call checks at once.
         */
        private int next;

        SwarmGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            Roachoid self = Roachoid.this;
            // Runs only when idle, with no target and no active path. After each check it waits
            // 40–79 ticks before checking again.
            if (self.getTarget() != null || !self.getNavigation().isDone() || --next > 0) return false;
            next = 40 + self.getRandom().nextInt(40);
            List<Roachoid> mates = self.level().getEntitiesOfClass(Roachoid.class,
                    self.getBoundingBox().inflate(SWARM_RANGE, 3.0, SWARM_RANGE),
                    r -> r != self && r.isAlive());
            if (mates.isEmpty()) return false;
            // Averages the positions of the other live roachoids, excluding itself. Example: mates
            // at x = 0 and x = 4 give a centre at x = 2.
            double x = 0, y = 0, z = 0;
            for (Roachoid r : mates) {
                x += r.getX();
                y += r.getY();
                z += r.getZ();
            }
            int n = mates.size();
            Vec3 middle = new Vec3(x / n, y / n, z / n);
            // Already within 3 blocks of the centre, so it does not move.
            if (middle.distanceToSqr(self.position()) < 3.0 * 3.0) return false;
            // The path is started here in canUse; the goal has no tick of its own and just waits
            // on the navigation.
            self.getNavigation().moveTo(middle.x, middle.y, middle.z, MELEE_SPEED);
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Lasts until the path finishes or a target appears, whichever comes first.
            return !Roachoid.this.getNavigation().isDone() && Roachoid.this.getTarget() == null;
        }
    }
}
