package com.weltatix.primitivecraft.world.r14.cold;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12.sky.SkyFlock;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Sky-flock traits in the cold: per-species behaviours hooked into
 * SkyFlock — nest dives at intruding players, bone drops from altitude, and
 * botflies following host animals.
 *
 * Also holds the shared intruder test: is a player a valid target for these
 * behaviours?
 */
public final class ColdSky {

    /** Items that, held while facing the diving bird, ward off its strike. */
    public static final TagKey<Item> DETERRENTS =
            TagKey.create(Registries.ITEM, PrimitiveCraft.id("r14_cold/raised_deterrents"));
    /** Entity types the botflies follow. */
    public static final TagKey<EntityType<?>> BOTFLY_HOSTS =
            TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id("r14_cold/botfly_hosts"));

    /**
     * Both ranges use flatDist, which ignores height.
     */
    public static final double NEST_RANGE = 10d;       // intrusion radius around the nest (horizontal)
    public static final double GIVE_UP_RANGE = 18d;    // intruder escaped ⇒ stand down (horizontal)
    public static final float STRIKE = 2f;             // damage per strike
    public static final int STRIKES = 3;               // strikes before the bird breaks off
    public static final double DIVE_SPEED = 0.6;       // max dive speed per tick
    public static final int WIND_UP = 30;              // ticks of tracking before the dive
    public static final int CLIMB = 35;                // ticks back to altitude after a strike

    /** Test hooks (null in production). */
    @Nullable public static Integer testWindUp;
    /**
     * When true, creative players also count as intruders.
     */
    @Nullable public static Boolean anyGameMode;

    /** Test hook: fake players, read alongside real server players.
     *  Copy-on-write so it can be iterated while modified. */
    public static final List<Player> TEST_PLAYERS = new CopyOnWriteArrayList<>();

    @Nullable
    private static Player byId(ServerLevel level, @Nullable UUID id) {
        if (id == null) return null;
        // Test players are searched before real players, so a test player with the same UUID wins.
        for (Player p : TEST_PLAYERS) if (p.getUUID().equals(id)) return p;
        return level.getPlayerByUUID(id);
    }

    /** Nearest server OR test player matching, within range. */
    @Nullable
    private static Player nearest(ServerLevel level, Vec3 at, double range,
                                  Predicate<Player> ok) {
        // Real and test players are merged, and the closer of the two is kept.
        Player best = level.getNearestPlayer(at.x, at.y, at.z, range,
                e -> e instanceof Player pl && ok.test(pl));
        for (Player p : TEST_PLAYERS) {
            if (p.level() == level && p.position().distanceTo(at) <= range && ok.test(p) &&
                    (best == null || p.position().distanceToSqr(at) < best.position().distanceToSqr(at)))
                best = p;
        }
        return best;
    }

    /** Runs the flock's species trait.
     *  @return true if the trait took over the flock's movement this turn. */
    public static boolean act(SkyFlock f, ServerLevel level, int phase) {
        // BONE_DROP always yields false and never takes over movement; the flock keeps its own
        // steering and is only sent toward the home spot.
        return switch (f.species.trait) {
            case NEST_DIVE -> ColdConfig.on(ColdConfig.NEST_DIVES) && nestDive(f, level, phase);
            case BONE_DROP -> { if (ColdConfig.on(ColdConfig.BONE_DROPS)) boneDrop(f, level, phase); yield false; }
            case FOLLOW_HERD -> ColdConfig.on(ColdConfig.BOTFLIES_FOLLOW) && followHerd(f, level, phase);
            case NONE -> false;
        };
    }

    // =========================================================================
    // SHARED INTRUDER TEST
    // =========================================================================

    /** Alive, not a spectator, and not creative (unless the test hook allows
     *  any game mode). */
    static boolean intruder(Player p) {
        if (!p.isAlive() || p.isSpectator()) return false;
        return Boolean.TRUE.equals(anyGameMode) || !p.isCreative();
    }

    private static double flatDist(Vec3 a, Vec3 b) {
        double dx = a.x - b.x, dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    // =========================================================================
    // NEST_DIVE — territorial warning → wind-up → dive → strike.
    // =========================================================================

    private static boolean nestDive(SkyFlock f, ServerLevel level, int phase) {
        // The nest is fixed on first use, either at the home position or, if there is none, where
        // the flock stands.
        if (f.traitNest == null) f.traitNest = f.getHome() != null ? f.getHome() : f.position();
        if (f.traitCooldown > 0) { f.traitCooldown--; }
        Vec3 nest = f.traitNest;
        Player target = byId(level, f.traitTarget);

        if (target == null) {
            // acquire: only every 10th phase, once the cooldown has run out
            if (f.traitCooldown > 0 || (phase % 10) != 0) return false;
            // Search radius 16 covers the full 10-block flat intrusion radius together with up to
            // 12 blocks of height.
            Player p = nearest(level, nest, 16d, pl -> intruder(pl)
                    && flatDist(pl.position(), nest) < NEST_RANGE
                    && Math.abs(pl.getY() - nest.y) < 12);   // above or below the nest
            if (p == null) return false;
            f.traitTarget = p.getUUID();
            f.traitTimer = testWindUp != null ? testWindUp : WIND_UP;
            f.traitCount = 0;
            f.wake();
            // the warning call
            f.playSound(SoundEvents.PARROT_IMITATE_PHANTOM, 1.4f, 0.6f);
            return false;
        }
        // Giving up is judged from the nest, not from the bird, so a chase that drifts far ends
        // once the player is 18 blocks from the nest.
        if (!intruder(target) || flatDist(target.position(), nest) > GIVE_UP_RANGE) {
            // escaped (or no longer a valid target): stand down
            giveUp(f, 200);
            return false;
        }

        // WIND-UP: drift away from the target and climb above its eyes
        Vec3 centre = f.getBoundingBox().getCenter();
        if (f.traitTimer > 0) {
            // The swoop sound plays on the last wind-up tick, as the timer reaches 0.
            if (--f.traitTimer == 0) f.playSound(SoundEvents.PHANTOM_SWOOP, 1.6f, 1.3f);
            Vec3 away = new Vec3(centre.x - target.getX(), 0, centre.z - target.getZ());
            // Guards against normalizing a near-zero vector when the bird is right above the
            // target.
            away = away.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : away.normalize();
            double lift = centre.y < target.getEyeY() + 6 ? 0.14 : 0.0;
            steerTo(f, away.scale(0.28).add(0, lift, 0), 0.2);
            return true;
        }

        // STRIKE RUN: dive at the head
        Vec3 aim = target.getEyePosition().add(0, 0.2, 0);   // just above the eyes
        Vec3 to = aim.subtract(centre);
        double d = to.length();
        if (d < 1.4) { strike(f, level, target, to); return true; }
        // After wind-up the timer keeps counting down below zero, so a dive run gets about 120
        // ticks before the bird gives up.
        if (--f.traitTimer < -120) { giveUp(f, 300); return false; }   // couldn't reach the target in time
        // The speed is capped at DIVE_SPEED; within reach of the aim point the step is scaled to
        // d, so the bird does not overshoot.
        steerTo(f, to.scale(Math.min(DIVE_SPEED, d) / d), 0.35);
        return true;
    }

    /** The strike. A blocking player, or one facing the bird with a deterrent
     *  in either hand, wards it off: the bird scatters and gives up. */
    static void strike(SkyFlock f, ServerLevel level, Player target, Vec3 approach) {
        Vec3 look = target.getViewVector(1f);
        Vec3 toBird = approach.scale(-1).normalize();
        // The dot product exceeds 0.6 only when the bird lies within about 53 degrees of the
        // player's view.
        boolean facing = look.dot(toBird) > 0.6;
        boolean deterred = facing && (target.getMainHandItem().is(DETERRENTS)
                || target.getOffhandItem().is(DETERRENTS));
        if (!target.isBlocking() && !deterred) {
            target.hurtServer(level, f.damageSources().mobAttack(f), STRIKE);
            target.knockback(0.3, f.getX() - target.getX(), f.getZ() - target.getZ());
            f.playSound(SoundEvents.PHANTOM_BITE, 1f, 1.4f);
            // Sets the climb back after a strike; while this timer runs down, the wind-up branch
            // drives the bird up and away again.
            f.traitTimer = CLIMB;
            if (++f.traitCount >= STRIKES) giveUp(f, 600);
            return;
        }
        // GUARDED: the bird scatters and gives up
        f.playSound(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, 0.5f, 1.8f);
        // Guarded strikes end the run at once, as if all strikes had been used.
        f.traitCount = STRIKES;
        giveUp(f, 600);
        f.scatter(target.position());
    }

    private static void giveUp(SkyFlock f, int cooldown) {
        f.traitTarget = null;
        f.traitTimer = 0;
        f.traitCount = 0;
        f.traitCooldown = cooldown;
        // The home becomes the nest, so the flock returns to it after a chase.
        if (f.traitNest != null) f.setHome(f.traitNest);   // drift home from wherever it was chased
    }

    /** Blend toward a desired velocity + face where it's going. */
    private static void steerTo(SkyFlock f, Vec3 v, double blend) {
        Vec3 next = f.getDeltaMovement().lerp(v, blend);
        f.setDeltaMovement(next);
        if (next.horizontalDistanceSqr() > 1e-4) {
            // Yaw from the movement direction: moving along +z gives 0 degrees and along -x gives
            // 90.
            float yaw = (float) Math.toDegrees(Math.atan2(-next.x, next.z));
            f.setYRot(yaw);
            f.yBodyRot = yaw;
            f.yHeadRot = yaw;
        }
    }

    // =========================================================================
    // BONE_DROP — pick a player well below, fly to a spot near them, drop a
    // bone there, then cool down.
    // =========================================================================

    private static void boneDrop(SkyFlock f, ServerLevel level, int phase) {
        // While cooling down, the phase check is skipped and only the counter drops.
        if (f.traitCooldown > 0) { f.traitCooldown--; return; }
        if ((phase % 5) != 0) return;
        Player target = byId(level, f.traitTarget);
        if (target == null) {
            // acquire: the target has to be at least 8 blocks below the bird
            Player p = nearest(level, f.position(), 64d, pl -> intruder(pl)
                    && flatDist(pl.position(), f.position()) < 48d
                    && pl.getY() < f.getY() - 8);
            if (p == null) return;
            // a random point within 2.5 blocks of the player — the drop spot
            double a = f.getRandom().nextDouble() * Math.PI * 2, r = 2.5 * f.getRandom().nextDouble();
            // traitNest is reused here as the drop spot, not a nest.
            f.traitNest = p.position().add(Math.cos(a) * r, 0, Math.sin(a) * r);
            f.traitTarget = p.getUUID();
            // 60 to 139 ticks; each active turn removes 5, because turns run only when phase is a
            // multiple of 5.
            f.traitTimer = 60 + f.getRandom().nextInt(80);   // 3–7 s carry
            f.setHome(f.traitNest);
            return;
        }
        if (!intruder(target) || flatDist(target.position(), f.position()) > 64d) {
            f.traitTarget = null;
            f.traitCooldown = 200;
            return;
        }
        f.setHome(f.traitNest);
        f.traitTimer -= 5;
        // The bone drops only when the carry time is spent and the bird is within 10 blocks of the
        // spot.
        if (f.traitTimer <= 0 && flatDist(f.position(), f.traitNest) < 10) {
            release(f, level, f.traitNest);
            f.traitTarget = null;
            f.traitCooldown = 400 + f.getRandom().nextInt(600);
        }
    }

    /** Releases a bone below the bird, with horizontal speed aimed so it
     *  lands near the spot.
     *  @return the spawned projectile. */
    public static DroppedBone release(SkyFlock f, ServerLevel level, Vec3 spot) {
        DroppedBone bone = new DroppedBone(level, f, f.getX(), f.getY() - 0.4, f.getZ());
        // The height is at least 4, so a bird close to the spot's height still gets a finite fall
        // time.
        double h = Math.max(4, f.getY() - spot.y);
        // Free fall from rest, h = 0.03·t²/2; for 24 blocks t = sqrt(1600) = 40 ticks, so the
        // horizontal speed covers the gap in 40 ticks.
        double ticks = Math.sqrt(2 * h / 0.03);   // fall time for the drop height
        bone.setDeltaMovement((spot.x - f.getX()) / ticks, 0, (spot.z - f.getZ()) / ticks);
        level.addFreshEntity(bone);
        f.playSound(SoundEvents.ARROW_SHOOT, 1.2f, 0.4f);
        return bone;
    }

    // =========================================================================
    // FOLLOW_HERD — hover above the nearest host animal.
    // =========================================================================

    /** Keeps a host within 40 blocks; otherwise looks for the nearest host
     *  within 32 blocks every 40th phase. */
    private static boolean followHerd(SkyFlock f, ServerLevel level, int phase) {
        Entity host = f.traitTarget == null ? null : level.getEntity(f.traitTarget);
        // 1600 is 40 squared; a host farther than 40 blocks is dropped.
        if (host == null || !host.isAlive() || host.distanceToSqr(f) > 1600) {
            host = null;
            f.traitTarget = null;
            // Searching for a new host happens only on every 40th phase.
            if ((phase % 40) != 0) return false;
            List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class,
                    f.getBoundingBox().inflate(32, 12, 32),
                    e -> e.is(BOTFLY_HOSTS) && e.isAlive());
            double best = Double.MAX_VALUE;
            for (LivingEntity e : near) {
                double d = e.distanceToSqr(f);
                if (d < best) { best = d; host = e; }
            }
            if (host == null) return false;
            f.traitTarget = host.getUUID();
        }
        // float above the host's back, bobbing gently
        Vec3 aim = host.position().add(0, host.getBbHeight() + 0.5 + 0.3 * Mth.sin(phase * 0.1f), 0);
        Vec3 to = aim.subtract(f.getBoundingBox().getCenter());
        double d = to.length();
        // The speed is 0.2 times the distance, at most 0.4 per tick, and zero within 0.3 blocks,
        // so the fly does not jitter over the host.
        Vec3 v = d < 0.3 ? Vec3.ZERO : to.scale(Math.min(0.4, d * 0.2) / d);   // eases at the target
        steerTo(f, v, 0.25);
        // The home follows the host, so the fly stays with the animal between turns.
        f.setHome(host.position());
        return true;
    }

    private ColdSky() {}
}
