/*
 * Gives cave mobs a food-web role, read from an explicit entity tag or an entity-type tag, and
 * adds matching AI goals when a server-side PathfinderMob joins a level. Hunters get a targeting
 * goal and a feeding goal, prey get fleeing and hiding goals, and scavengers get fleeing and
 * feeding goals. The goals share the FED_UNTIL map: onDeath and FeedGoal call feed to set a
 * deadline, and HuntGoal and FeedGoal check fed so the mob stays idle until then. onDeath also
 * leaves kill-remains blocks that FeedGoal later finds and eats. Each goal checks inWeb whenever
 * it tries to start, so the web does nothing outside directed layers or when the config turns it
 * off.
 */
package com.weltatix.primitivecraft.entity.r12u.cavelife;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import java.util.EnumSet;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.jspecify.annotations.Nullable;

/** The cave's food web.
 *
 *  Tag the animals by what they do — hunters, prey, scavengers — and the rest follows. Hunger is
 *  driven by whether the creature has fed recently. Each role is its own goal, so it can be tuned,
 *  disabled, or replaced without touching the others.
 *
 *  Every added goal is layer-gated internally. RootedPlant is excluded directly so plants never
 *  become food. */
public final class CaveLifeRoles {
    public static final TagKey<EntityType<?>> HUNTERS = TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("cave_life/hunters"));
    public static final TagKey<EntityType<?>> PREY = TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("cave_life/prey"));
    public static final TagKey<EntityType<?>> SCAVENGERS =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("cave_life/scavengers"));
    /**
     * Block tag that FeedGoal needs at its food position to keep eating, and that scanBones
     * searches for.
     */
    public static final TagKey<Block> CARCASS = TagKey.create(Registries.BLOCK, PrimitiveCraft.id("cave_life/carcass"));

    /** Prey flees a hunter within this many blocks. */
    public static final int FLEE = 10;
    /** Scavengers look for kill remains within this radius. */
    public static final int SCAVENGE = 24;
    /** Hunters look for kill remains within this radius. */
    public static final int HUNTER_FEED = 12;

    /** Per-mob game time until which the mob counts as fed. Weak keys, so entries go with the mob. */
    private static final Map<Mob, Long> FED_UNTIL = new WeakHashMap<>();

    /** Diagnostic counters, per session. */
    public static int kills;
    /**
     * Counts remains-dropping deaths that made KillRemainsBlock.leave return a position.
     */
    public static int feedings;
    public static int remainsLeft;

    /**
     * The chained assignment sets all three counters to zero in one statement.
     */
    public static void resetStats() { kills = feedings = remainsLeft = 0; }

    public static CaveLifeData.@Nullable Role roleOf(Entity e) {
        // An explicit role tag wins over the type tags; an unknown suffix means ambient.
        for (String tag : e.entityTags()) {
            if (tag.startsWith("primitivecraft.cave_life.")) {
                // The prefix length plus one skips the dot, so "primitivecraft.cave_life.hunter"
                // yields "hunter"; the first matching tag in iteration order decides, and later
                // ones are ignored.
                return switch (tag.substring("primitivecraft.cave_life".length() + 1)) {
                    case "hunter" -> CaveLifeData.Role.HUNTER;
                    case "prey" -> CaveLifeData.Role.PREY;
                    case "scavenger" -> CaveLifeData.Role.SCAVENGER;
                    default -> CaveLifeData.Role.AMBIENT;
                };
            }
        }
        // A type in several tags resolves in this order: hunter, then scavenger, then prey; null
        // means the entity has no role at all.
        if (e.is(HUNTERS)) return CaveLifeData.Role.HUNTER;
        if (e.is(SCAVENGERS)) return CaveLifeData.Role.SCAVENGER;
        if (e.is(PREY)) return CaveLifeData.Role.PREY;
        return null;
    }

    /** Whether the food web applies where the entity is. */
    public static boolean inWeb(Entity e) {
        // Returns false first when the food web is disabled, so no goal starts and onDeath does
        // nothing.
        if (!CaveLifeConfig.on(CaveLifeConfig.FOOD_WEB)) return false;
        // A configured layer override takes precedence over the entity's actual layer.
        CaveLayer forced = CaveLifeConfig.layerOverride;
        CaveLayer layer = forced != null ? forced : CaveLayer.at(e.level(), e.blockPosition());
        // A position in no cave layer gives null and counts as outside the web.
        return layer != null && layer.directed;
    }

    /** Whether a hunter may take the target: prey or scavenger, unowned, unnamed, and clearly weaker. */
    public static boolean canTake(LivingEntity hunter, LivingEntity target) {
        // Rejects self-targeting and dead targets before any tag lookups.
        if (target == hunter || !target.isAlive()) return false;

        // Direct plant exclusion prevents hunters from taking plants as either prey or scavenger food.
        if (target instanceof Player || target instanceof RootedPlant) return false;
        // Mobs of the same type never take each other, whatever their roles.
        if (target.getType() == hunter.getType()) return false;
        // Any mob with an owner reference is off the menu, as is a named mob on the next line.
        if (target instanceof OwnableEntity own && own.getOwnerReference() != null) return false;
        if (target.hasCustomName()) return false;

        CaveLifeData.Role hr = roleOf(hunter);
        CaveLifeData.Role tr = roleOf(target);
        // Needs a hunter role on the hunter and a target at most two-thirds as strong: a 20-health
        // hunter can take targets with up to about 13.3 max health, and a 10-health target needs a
        // hunter with at least 15.
        return hr == CaveLifeData.Role.HUNTER
                && (tr == CaveLifeData.Role.PREY || tr == CaveLifeData.Role.SCAVENGER)
                && target.getMaxHealth() * 1.5F <= hunter.getMaxHealth();
    }

    /**
     * A mob with no entry is hungry; the deadline is exclusive, so at the exact stored tick the
     * mob is hungry again.
     */
    public static boolean fed(Mob mob) {
        Long until = FED_UNTIL.get(mob);
        return until != null && mob.level().getGameTime() < until;
    }

    /**
     * Overwrites any earlier deadline instead of extending it: at game time 1000 with 1800 ticks
     * the mob is fed until 2800; it also heals 2 health.
     */
    public static void feed(Mob mob, int ticks) {
        FED_UNTIL.put(mob, mob.level().getGameTime() + ticks);
        mob.heal(2.0F);
    }

    // ---- wiring --------------------------------------------------------------------------------

    public static void onJoin(EntityJoinLevelEvent event) {
        // Client levels and mobs that cannot path are skipped, so goals only exist on server-side
        // PathfinderMobs.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof PathfinderMob mob)) return;
        CaveLifeData.Role role = roleOf(mob);
        // Mobs with no role or the ambient role get no goals.
        if (role == null || role == CaveLifeData.Role.AMBIENT) return;

        // Web goals already added to this mob: don't add them twice.
        for (WrappedGoal w : mob.goalSelector.getAvailableGoals()) {
            // Only goalSelector is checked, yet every role adds at least one goal there, so
            // hunters are caught even though HuntGoal lives in targetSelector.
            if (w.getGoal() instanceof WebGoal) return;
        }

        switch (role) {
            case HUNTER -> {
                // Priority 5 in the target selector; HuntGoal itself holds off while the mob is
                // fed or already has a target.
                mob.targetSelector.addGoal(5, new HuntGoal(mob));
                // Hunters also eat kill remains nearby, but don't scan for bare carcasses.
                mob.goalSelector.addGoal(6, new FeedGoal(mob, HUNTER_FEED, false));
            }
            case PREY -> {
                // Priority 1 means fleeing outranks hiding at 6, so a threatened prey abandons its
                // nook walk.
                mob.goalSelector.addGoal(1, new FleeGoal(mob));
                mob.goalSelector.addGoal(6, new HideGoal(mob));
            }
            case SCAVENGER -> {
                mob.goalSelector.addGoal(1, new FleeGoal(mob));
                // Below fleeing in priority.
                mob.goalSelector.addGoal(4, new FeedGoal(mob, SCAVENGE, true));
            }
            default -> {}
        }
    }

    public static void onDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // Only server-side deaths count, and players and plants never leave remains or feed a
        // killer.
        if (!(victim.level() instanceof ServerLevel level)
                || victim instanceof Player
                || victim instanceof RootedPlant) return;
        // Only kills by mobs, of victims inside the web, count.
        if (!(event.getSource().getEntity() instanceof Mob killer) || !inWeb(victim)) return;

        // Counts every qualifying death, whether or not the killer has the hunter role.
        kills++;
        // A fed hunter stops hunting for a while.
        if (roleOf(killer) == CaveLifeData.Role.HUNTER || killer.is(HUNTERS)) {
            // Also matches hunter-type mobs whose explicit tag gives another role; the fed span is
            // 1800 to 2999 ticks, since nextInt(1200) returns 0 to 1199.
            feed(killer, 1800 + level.getRandom().nextInt(1200));
        }

        // Remains need the config switch, a non-ambient victim category, and a bounding box at
        // least 0.4 blocks wide.
        if (CaveLifeConfig.on(CaveLifeConfig.KILL_REMAINS)
                && victim.getType().getCategory() != MobCategory.AMBIENT
                && victim.getBbWidth() >= 0.4F) {
            // leave returns null when it places nothing, and then the counter is not bumped.
            boolean leftRemains = KillRemainsBlock.leave(level, victim.blockPosition()) != null;
            if (leftRemains) remainsLeft++;
        }
    }

    /**
     * Marker interface that onJoin looks for to avoid adding goals twice.
     */
    interface WebGoal {}

    // ---- HUNTER --------------------------------------------------------------------------------

    static final class HuntGoal extends NearestAttackableTargetGoal<LivingEntity> implements WebGoal {
        HuntGoal(Mob mob) {
            // Arguments after the class are a random interval of 100, must see the target, need
            // not reach it, and canTake as the target filter.
            super(mob, LivingEntity.class, 100, true, false,
                    (target, level) -> canTake(mob, target));
        }

        @Override
        public boolean canUse() {
            // Fed mobs and mobs already targeting something skip the scan, as do mobs outside the
            // web.
            if (fed(mob) || mob.getTarget() != null || !inWeb(mob)) return false;
            return super.canUse();
        }
    }

    // ---- PREY ----------------------------------------------------------------------------------

    static final class FleeGoal extends AvoidEntityGoal<LivingEntity> implements WebGoal {
        FleeGoal(PathfinderMob mob) {
            // Flees only from entities that canTake this mob, so a non-hunter or a hunter less
            // than 1.5 times as strong is ignored; 10 blocks of range, walk speed 1.0, sprint
            // speed 1.35, and creative or spectator players are never fled from.
            super(mob, LivingEntity.class,
                    hunter -> canTake(hunter, mob), FLEE, 1.0, 1.35,
                    EntitySelector.NO_CREATIVE_OR_SPECTATOR::test);
        }

        @Override
        public boolean canUse() { return inWeb(mob) && super.canUse(); }
    }

    static final class HideGoal extends Goal implements WebGoal {
        private final PathfinderMob mob;
        private int cooldown;
        private @Nullable BlockPos nook;

        HideGoal(PathfinderMob mob) {
            this.mob = mob;
            // A random first wait of 100 to 299 calls keeps prey that spawn together from all
            // hiding at once.
            this.cooldown = 100 + mob.getRandom().nextInt(200);
            setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // When cooldown has expired but the mob has a target or is outside the web, this
            // returns before the reset, so every later call retries at once.
            if (--cooldown > 0 || mob.getTarget() != null || !inWeb(mob)) return false;
            // The cooldown resets before the searches, so a failed search waits 300 to 599 calls
            // just like a success.
            cooldown = 300 + mob.getRandom().nextInt(300);
            // A mob already beside three or more sturdy walls counts as hidden and does not move.
            if (walls(mob.level(), mob.blockPosition()) >= 3) return false;
            nook = findNook(mob);
            return nook != null;
        }

        @Override
        public void start() {
            // nook is non-null here because canUse only returns true after setting it.
            mob.getNavigation().moveTo(nook.getX() + 0.5, nook.getY(), nook.getZ() + 0.5, 1.1);
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when the path finishes or fails, or as soon as the mob picks a target.
            return !mob.getNavigation().isDone() && mob.getTarget() == null;
        }
    }

    static int walls(Level level, BlockPos p) {
        int n = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos q = p.relative(d);
            // Counts a neighbour only if its face toward p is sturdy, so the result runs from 0 to
            // 4.
            if (level.getBlockState(q).isFaceSturdy(level, q, d.getOpposite())) n++;
        }
        return n;
    }

    /** A random nearby air spot on solid ground, scored by surrounding walls and a roof; null if none scores above 2. */
    static @Nullable BlockPos findNook(PathfinderMob mob) {
        RandomSource random = mob.getRandom();
        BlockPos from = mob.blockPosition();
        BlockPos best = null;
        int bestScore = 2;
        // Twelve random tries in a box of plus or minus 8 horizontally and plus or minus 2
        // vertically; a candidate must be air above a sturdy floor.
        for (int t = 0; t < 12; t++) {
            BlockPos p = from.offset(random.nextInt(17) - 8, random.nextInt(5) - 2, random.nextInt(17) - 8);
            if (!mob.level().getBlockState(p).isAir()
                    || !mob.level().getBlockState(p.below()).isFaceSturdy(mob.level(), p.below(), Direction.UP)) continue;
            // Score is walls plus one for a solid roof, at most 5; starting bestScore at 2 demands
            // at least 3, such as two walls and a roof, and ties keep the earlier spot.
            int score = walls(mob.level(), p) + (mob.level().getBlockState(p.above()).isAir() ? 0 : 1);
            if (score > bestScore) { bestScore = score; best = p; }
        }
        return best;
    }

    // ---- SCAVENGER -----------------------------------------------------------------------------

    static final class FeedGoal extends Goal implements WebGoal {
        private final PathfinderMob mob;
        private final int range;
        /** Whether to also scan nearby blocks for carcasses when no kill remains are found. */
        private final boolean bones;
        private int cooldown;
        private @Nullable BlockPos food;
        /**
         * Ticks spent within reach of the food; feeding completes at 160.
         */
        private int eating;
        /**
         * Total ticks allowed for walking and eating together, set in start.
         */
        private int timeout;

        FeedGoal(PathfinderMob mob, int range, boolean bones) {
            this.mob = mob;
            this.range = range;
            this.bones = bones;
            // A random first wait of 40 to 139 calls, like HideGoal.
            this.cooldown = 40 + mob.getRandom().nextInt(100);
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Needs a server level for the block lookups and particles; fed mobs do not seek more
            // food.
            if (--cooldown > 0 || mob.getTarget() != null || fed(mob)
                    || !(mob.level() instanceof ServerLevel level) || !inWeb(mob)) return false;
            // Resets to 100 to 199 before searching, so a failed search also waits.
            cooldown = 100 + mob.getRandom().nextInt(100);
            food = KillRemainsBlock.nearestKill(level, mob.blockPosition(), range);
            // Bare carcass blocks are searched only when kill remains are absent and bones is set,
            // which excludes hunters.
            if (food == null && bones) food = scanBones(level, mob.blockPosition());
            return food != null;
        }

        @Override
        public void start() {
            eating = 0;
            timeout = 400;
            mob.getNavigation().moveTo(food.getX() + 0.5, food.getY(), food.getZ() + 0.5, 1.1);
        }

        @Override
        public boolean canContinueToUse() {
            // Stops once the block at food is no longer tagged as a carcass, the timeout runs out,
            // or the mob gets a target; tick clearing food also ends it.
            return food != null && timeout > 0 && mob.getTarget() == null
                    && mob.level().getBlockState(food).is(CARCASS);
        }

        @Override
        public void stop() {
            mob.getNavigation().stop();
            // Clearing food makes the next canUse start a fresh search.
            food = null;
        }

        @Override
        public void tick() {
            // Counts down while walking too, so the mob must arrive within roughly 240 ticks to
            // finish 160 ticks of eating before 400 run out.
            timeout--;
            Vec3 at = Vec3.atBottomCenterOf(food);
            mob.getLookControl().setLookAt(at.x, at.y, at.z);
            // Compares squared distances, so the reach is 2.6 blocks from the block's bottom
            // centre.
            if (mob.position().distanceToSqr(at) > 2.6 * 2.6) {
                // Re-paths only once the previous path has finished, not every tick.
                if (mob.getNavigation().isDone()) mob.getNavigation().moveTo(at.x, at.y, at.z, 1.1);
                return;
            }

            mob.getNavigation().stop();
            ServerLevel level = (ServerLevel) mob.level();
            BlockState state = level.getBlockState(food);
            // Every 20 eating ticks sends 4 block particles of the carcass and plays the mob's
            // ambient sound.
            if (++eating % 20 == 0) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), at.x, at.y + 0.2, at.z, 4, 0.2, 0.1, 0.2, 0.05);
                mob.playAmbientSound();
            }
            if (eating < 160) return;

            // Eating from a kill-remains block advances it to its next stage.
            feedings++;
            if (state.getBlock() instanceof KillRemainsBlock) KillRemainsBlock.advance(level, food, state, true);
            // Feeding lasts 2400 to 3599 ticks, longer than the fed span a hunter gets for a kill.
            feed(mob, 2400 + mob.getRandom().nextInt(1200));
            food = null;
        }

        /**
         * Scans a 17 by 7 by 17 box, 2023 positions, for the nearest carcass-tagged block.
         */
        private @Nullable BlockPos scanBones(ServerLevel level, BlockPos from) {
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
            for (int dy = -3; dy <= 3; dy++)
                for (int dx = -8; dx <= 8; dx++)
                    for (int dz = -8; dz <= 8; dz++) {
                        if (!level.getBlockState(q.setWithOffset(from, dx, dy, dz)).is(CARCASS)) continue;
                        // Vertical offsets count double: a block at dx 2, dy 2 scores 12 and loses
                        // to one at dx 3, dy 0 with 9.
                        double d = dx * dx + dy * dy * 2.0 + dz * dz;
                        // The mutable cursor is reused each step, so the winner is copied; strict
                        // less-than keeps the first of equal distances.
                        if (d < bestD) { bestD = d; best = q.immutable(); }
                    }
            return best;
        }
    }

    private CaveLifeRoles() {}
}
