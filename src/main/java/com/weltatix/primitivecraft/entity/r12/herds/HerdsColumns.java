package com.weltatix.primitivecraft.entity.r12.herds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Herd migration in columns.
 * <p>
 * Herdable animals of one type nearby share a herd. One member leads and plans
 * each leg; everyone else falls into a column behind it.
 * <p>
 * The herd table is kept apart from the entities and only pruned once its
 * members have not checked in for a while.
 * <p>
 * {@link #nanos} counts the time spent here, including the planning, for the
 * harness to report.
 */
public final class HerdsColumns {
    public static final String HERD_KEY = "primitivecraft_r12_herd";
    /** Distance from the leader beyond which a member leaves its herd. */
    public static final double LEAVE_DISTANCE = 64.0;
    /** Horizontal reach when looking for a nearby herd to join. */
    public static final double JOIN_RADIUS = 20.0;

    public static final class Herd {
        public final long id;
        public final EntityType<?> type;
        /** Null until a member takes the lead. */
        @Nullable UUID leader;
        /**
         * Starts far in the past so a new herd's first member counts the leader as long unseen.
         */
        long leaderSeen = -1000;
        Vec3 leaderPos = Vec3.ZERO;
        boolean travelling;
        long phaseEnd;
        double heading;
        @Nullable BlockPos target;
        @Nullable BlockPos then;
        /** Current leg comes from a VISIT route; grazing afterwards lasts longer. */
        boolean visit;
        final Map<UUID, Long> members = new LinkedHashMap<>();

        Herd(long id, EntityType<?> type, long now, double heading, long firstPhase) {
            this.id = id;
            this.type = type;
            this.heading = heading;
            this.phaseEnd = now + firstPhase;
        }

        public boolean travelling() { return travelling; }
        public @Nullable BlockPos target() { return target; }
        public @Nullable UUID leader() { return leader; }
        public Vec3 leaderPos() { return leaderPos; }

        /** Present (seen recently), not merely remembered. */
        public int size(long now) {
            int n = 0;
            // Presence window is 100 ticks (ten missed check-ins). rank uses a tighter 60, so a
            // member can count toward size while it has already dropped out of the column order.
            for (long seen : members.values()) if (now - seen <= 100) n++;
            return n;
        }

        /** Unit heading of the current leg (not of last tick). */
        Vec3 dir() {
            if (target != null) {
                Vec3 d = new Vec3(target.getX() + 0.5 - leaderPos.x, 0, target.getZ() + 0.5 - leaderPos.z);
                // Within one block of the target the vector is too short to normalise reliably, so
                // the stored heading angle is used instead.
                if (d.lengthSqr() > 1.0) return d.normalize();
            }
            return new Vec3(Math.cos(heading), 0, Math.sin(heading));
        }

        /** Stable position in the column, ordered by UUID. */
        int rank(UUID self, long now) {
            List<UUID> live = new ArrayList<>();
            for (var e : members.entrySet()) {
                // The leader is excluded, so rank 0 is the first follower. Sorting by UUID keeps
                // ranks stable between calls as long as membership is unchanged.
                if (now - e.getValue() <= 60 && !e.getKey().equals(leader)) live.add(e.getKey());
            }
            live.sort(UUID::compareTo);
            // If self is absent (stale or not yet checked in), indexOf is -1 and the result is
            // clamped to slot 0.
            return Math.max(0, live.indexOf(self));
        }
    }

    private static final Map<Long, Herd> HERDS = new HashMap<>();
    private static long lastPrune;

    /** Harness reporting; the engine reads nothing back. */
    static long nanos;

    public static @Nullable Herd herdOf(Mob mob) {
        long id = mob.getPersistentData().getLongOr(HERD_KEY, 0L);
        return id == 0 ? null : HERDS.get(id);
    }

    public static boolean isTravelling(Mob mob) {
        Herd h = herdOf(mob);
        return h != null && h.travelling;
    }

    public static boolean isLeader(Mob mob) {
        Herd h = herdOf(mob);
        return h != null && mob.getUUID().equals(h.leader);
    }

    public static List<Herd> herds() {
        return List.copyOf(HERDS.values());
    }

    public static long nanosSpent() {
        return nanos;
    }

    /** Harness hook: send a herd on a known leg. */
    public static boolean forceTravel(Mob member, BlockPos target, int ticks) {
        Herd h = herdOf(member);
        if (h == null) return false;
        long now = member.level().getGameTime();
        h.travelling = true;
        h.target = target;
        h.then = null;
        h.visit = false;
        h.phaseEnd = now + ticks;
        return true;
    }

    /** Checks the mob in with its herd every ten ticks; never runs as a goal. */
    public static final class Bookkeeper extends Goal {
        private final PathfinderMob mob;
        private int cooldown;

        public Bookkeeper(PathfinderMob mob) {
            this.mob = mob;
            this.cooldown = 1 + mob.getRandom().nextInt(10);
        }

        @Override public boolean canUse() {
            // The cooldown starts at a random 1..10 so mobs spread their check-ins across ticks.
            // canUse always returns false, so this goal never takes movement flags.
            if (--cooldown > 0) return false;
            cooldown = 10;
            long t0 = System.nanoTime();
            checkIn(mob);
            nanos += System.nanoTime() - t0;
            return false;
        }
    }

    /** Every tenth tick, per mob: who is he with, and who leads. */
    static void checkIn(PathfinderMob mob) {
        if (!(mob.level() instanceof ServerLevel level)) return;
        long now = level.getGameTime();
        prune(now);
        if (!eligible(mob)) return;

        Herd h = herdOf(mob);
        // The id is read separately because it can be nonzero while herdOf returns null, for
        // example after the herd was pruned or the level reloaded. In that case the same herd is
        // recreated under the old id rather than joining a neighbour's herd.
        long id = mob.getPersistentData().getLongOr(HERD_KEY, 0L);
        if (h == null) {
            // No herd of my own yet: walk in with someone nearby who has one.
            if (id == 0) {
                var near = level.getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(JOIN_RADIUS, 6, JOIN_RADIUS),
                    e -> e != mob && e.getType() == mob.getType() && e.isAlive());
                for (Mob other : near) {
                    long oid = other.getPersistentData().getLongOr(HERD_KEY, 0L);
                    // Only neighbours whose herd is still in the table count. A stale id on
                    // another mob is passed over.
                    if (oid != 0 && HERDS.containsKey(oid)) { id = oid; break; }
                }
            }
            // Ids are forced odd with "| 1", so a freshly drawn id can never be 0, which herdOf
            // and checkIn read as "no herd".
            if (id == 0) id = mob.getRandom().nextLong() | 1;
            mob.getPersistentData().putLong(HERD_KEY, id);
            h = HERDS.get(id);
            if (h == null) {
                h = new Herd(id, mob.getType(), now, mob.getRandom().nextDouble() * Math.PI * 2,
                    100 + mob.getRandom().nextInt(900));
                HERDS.put(id, h);
            }
        }

        h.members.put(mob.getUUID(), now);
        boolean leader = mob.getUUID().equals(h.leader);

        // Take the lead when the herd has none, or its leader has not been
        // seen for a while.
        if (!leader && (h.leader == null || now - h.leaderSeen > 80)) { h.leader = mob.getUUID(); leader = true; }
        if (leader) {
            h.leaderSeen = now;
            h.leaderPos = mob.position();
            schedule(level, mob, h, now);
        } else if (mob.position().distanceToSqr(h.leaderPos) > LEAVE_DISTANCE * LEAVE_DISTANCE && now - h.leaderSeen < 80) {
            // Strayed far from a leader that is still active: leave the herd.
            // If the leader has not been seen lately, stay enrolled.
            h.members.remove(mob.getUUID());
            mob.getPersistentData().putLong(HERD_KEY, 0L);
        }
    }

    private static void prune(long now) {
        // lastPrune starts at 0, so with game time under 1200 no pruning happens yet.
        if (now - lastPrune < 1200) return;
        lastPrune = now;
        var it = HERDS.values().iterator();
        while (it.hasNext()) {
            Herd h = it.next();
            // A member is forgotten after 600 ticks without a check-in, and a herd with no members
            // left is dropped. Pruning runs at most once per 1200 ticks of game time, and it is
            // shared across all levels because the table is static.
            h.members.values().removeIf(seen -> now - seen > 600);
            if (h.members.isEmpty()) it.remove();
        }
    }

    /** The leader's clock: ends a leg and picks the next. */
    private static void schedule(ServerLevel level, PathfinderMob leader, Herd h, long now) {
        // A leg is over when the leader gets there.
        if (h.travelling && h.target != null
            && leader.position().distanceToSqr(Vec3.atBottomCenterOf(h.target)) < 36) {
            if (h.then != null) {
                // Coast on to the follow-up leg once.
                h.target = h.then; h.then = null;
            } else {
                // Setting phaseEnd to now makes the check below fall through into the grazing
                // branch on this same call.
                h.phaseEnd = now;
                if (h.visit) {
                    h.phaseEnd = now;
                }
            }
        }
        // While travelling, a leg also ends when its phase time runs out, even if the target was
        // never reached.
        if (now < h.phaseEnd) return;

        double scale = HerdsConfig.num(HerdsConfig.TRAVEL_SCALE);
        boolean lone = h.size(now) <= 1;
        RandomSource random = leader.getRandom();
        if (h.travelling) {
            // Arrived: settle and graze.
            h.travelling = false;
            h.target = null;
            h.then = null;
            int graze = (h.visit ? 1600 : 600) + random.nextInt(1200);
            h.visit = false;
            // Grazing is divided by the travel scale while travel is multiplied by it. Scale 2
            // gives 600..1799 graze ticks becoming 300..899, and 600..1399 travel becoming
            // 1200..2798.
            h.phaseEnd = now + (long) (graze / scale);
            return;
        }

        // With columns off, or in darkness, the herd stays put and checks again in 400 ticks.
        if (!HerdsConfig.on(HerdsConfig.COLUMNS) || !level.isBrightOutside()) {
            h.phaseEnd = now + 400;
            return;
        }

        if (pickTarget(level, leader, h, lone)) {
            h.travelling = true;
            int travel = lone ? (1200 + random.nextInt(1200)) : (600 + random.nextInt(800));
            h.phaseEnd = now + (long) (travel * scale);
        } else {
            // If no target was found, the leader retries in 300 ticks.
            h.phaseEnd = now + 300;
        }
    }

    /**
     * Where the herd sets off for. Authored routes from HerdsRoutes first,
     * then random compass legs onto dry ground in a roaming biome.
     */
    static boolean pickTarget(ServerLevel level, PathfinderMob leader, Herd h, boolean lone) {
        RandomSource random = leader.getRandom();
        BlockPos origin = leader.blockPosition();
        var pick = HerdsRoutes.pick(level, HerdsRoutes.get(level.getServer().getResourceManager()),
            leader.getType(), origin, h.heading, random);
        if (pick != null) {
            BlockPos spot = pick.spot();
            h.target = spot;
            h.visit = pick.route().mode() == HerdsRoutes.Mode.VISIT;
            h.then = null;
            // Non-visit legs continue about 24 blocks past the spot in the
            // same direction. Visits end where they land.
            if (!h.visit) {
                Vec3 d = new Vec3(spot.getX() - origin.getX(), 0, spot.getZ() - origin.getZ());
                if (d.lengthSqr() > 1.0) {
                    d = d.normalize().scale(24);
                    // surface may return null here, in which case the leg simply ends at the spot.
                    BlockPos beyond = surface(level, spot.getX() + Mth.floor(d.x), spot.getZ() + Mth.floor(d.z));
                    h.then = beyond;
                }
            }
            // The heading follows the chosen leg, so later random legs fan out around the last
            // direction.
            h.heading = Math.atan2(spot.getZ() - origin.getZ(), spot.getX() - origin.getX());
            return true;
        }
        for (int i = 0; i < 8; i++) {
            // Widen as we go: eight legs in one cone is how a herd never moves.
            double spread = 0.35 * (1 + i * 0.5);
            double a = h.heading + (random.nextDouble() - 0.5) * 2 * spread
                + (i >= 5 ? Math.PI : 0); // last legs: come back the other way
            // Lone animals walk farther than a herd does.
            double d = lone ? 64 + random.nextInt(64) : 40 + random.nextInt(50);
            int x = origin.getX() + Mth.floor(Math.cos(a) * d);
            int z = origin.getZ() + Mth.floor(Math.sin(a) * d);
            BlockPos top = surface(level, x, z);
            if (top == null || !level.getBiome(top).is(HerdsTags.ROAM)) continue;
            h.heading = a;
            h.target = top;
            h.then = null;
            h.visit = false;
            return true;
        }
        return false;
    }

    /** Top of the column at x/z if loaded and neither it nor the block below holds fluid. */
    static @Nullable BlockPos surface(Level level, int x, int z) {
        // Sea level is only used for the loaded-chunk check. Any y in the column would select the
        // same chunk.
        BlockPos probe = new BlockPos(x, level.getSeaLevel(), z);
        if (!level.hasChunkAt(probe)) return null;
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos top = new BlockPos(x, y, z);
        // Both the surface block and the block below are checked, so shorelines and flooded ground
        // are rejected.
        if (!level.getFluidState(top.below()).isEmpty() || !level.getFluidState(top).isEmpty()) return null;
        return top;
    }

    /**
     * Whether this animal participates at all: plain wild adults only.
     * Nothing tamed, owned, named, leashed, AI-less or mounted is ours to move.
     */
    public static boolean eligible(Mob mob) {
        if (mob.isBaby() || mob.isNoAi() || mob.isLeashed() || mob.isVehicle() || mob.isPassenger()
            || mob.hasCustomName() || !mob.isAlive()) return false;
        if (mob instanceof AbstractHorse horse && horse.isTamed()) return false;
        if (mob instanceof OwnableEntity owned && owned.getOwnerReference() != null) return false;
        return true;
    }

    /** Walks the leader along its leg and keeps the others in column behind it. */
    public static final class ColumnGoal extends Goal {
        private final PathfinderMob mob;
        private int repath;
        private @Nullable Vec3 goal;
        private double speed;
        private int wait;

        public ColumnGoal(PathfinderMob mob) {
            this.mob = mob;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override public boolean canUse() {
            // The decision runs every 5 ticks while idle. Once running, tick repaths every 10
            // ticks.
            if (--wait > 0) return false;
            wait = 5;
            if (!eligible(mob)) return false;
            long t0 = System.nanoTime();
            boolean go = decide();
            nanos += System.nanoTime() - t0;
            return go;
        }

        @Override public boolean canContinueToUse() {
            return goal != null && eligible(mob);
        }

        @Override public void start() { repath = 0; }

        @Override public void stop() {
            goal = null;
            mob.getNavigation().stop();
        }

        @Override public void tick() {
            if (--repath > 0) return;
            repath = 10;
            long t0 = System.nanoTime();
            if (decide()) {
                // This is non-null here because decide returned true only after setting goal.
                Vec3 g = goal;
                mob.getNavigation().moveTo(g.x, g.y, g.z, speed);
            }
            nanos += System.nanoTime() - t0;
        }

        private boolean decide() {
            goal = null;
            Herd h = herdOf(mob);
            if (h == null) return false;
            long now = mob.level().getGameTime();
            boolean leader = mob.getUUID().equals(h.leader);
            if (leader) {
                h.leaderPos = mob.position();
                h.leaderSeen = now;
                if (h.travelling && h.target != null) {
                    goal = Vec3.atBottomCenterOf(h.target);
                    speed = 0.9;
                }
                // The leader also refreshes leaderPos here, more often than checkIn does, so
                // followers steer to a fresh position.
                return goal != null;
            }
            double dist = mob.position().distanceTo(h.leaderPos);
            if (h.travelling && now - h.leaderSeen < 60) {
                // Follow ranks, not trail a point: slots behind the leader at
                // least 2.1x body width apart, alternating sides so the column
                // widens instead of stacking into one blocked gap.
                Vec3 dir = h.dir();
                Vec3 side = new Vec3(-dir.z, 0, dir.x);
                int k = h.rank(mob.getUUID(), now);
                double spacing = Math.max(2.6, mob.getBbWidth() * 2.1);
                // k / 2 is integer division, so ranks 0 and 1 land in the same row.
                double back = spacing * (1 + k / 2);
                double lateral = (k % 2 == 0 ? 0.65 : -0.65) * spacing;
                Vec3 slot = h.leaderPos.subtract(dir.scale(back)).add(side.scale(lateral));
                double off = mob.position().distanceTo(new Vec3(slot.x, mob.getY(), slot.z));
                // Move only for real gaps.
                if (off > 2.5) {
                    // The leader's y is used rather than the slot's, since the slot is computed on
                    // a flat plane.
                    goal = new Vec3(slot.x, h.leaderPos.y, slot.z);
                    speed = off > 10 ? 1.3 : 1.05;
                }
            } else if (dist > 14.0 + mob.getBbWidth() * 3.0) {
                // Grazing, or the leader has been missing a while: keep with him.
                goal = h.leaderPos;
                speed = dist > 32 ? 1.2 : 0.9;
            }
            return goal != null;
        }
    }

    private HerdsColumns() {}
}
