package com.weltatix.primitivecraft.entity.r12.herds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Herd event wiring: goal attach on join, the natural-spawn gate for big
 * animals, carcasses on death, and server-tick bookkeeping.
 */
public final class HerdsEvents {
    private HerdsEvents() {}

    /** Range in which big animals are counted for the spawn gate. */
    public static final double DENSITY_RADIUS = 96.0;
    /** Outer range for the same-species spawn check. */
    public static final double SPECIES_RADIUS = 48.0;
    /** Inner range for the same-species spawn check. */
    public static final double PACK_RADIUS = 10.0;

    public static void register() {
        NeoForge.EVENT_BUS.addListener(HerdsEvents::onJoin);
        NeoForge.EVENT_BUS.addListener(HerdsEvents::onPositionCheck);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, HerdsEvents::onDrops);
        NeoForge.EVENT_BUS.addListener(HerdsEvents::onAboutToStart);
        NeoForge.EVENT_BUS.addListener(HerdsEvents::onServerTickPre);
        NeoForge.EVENT_BUS.addListener(HerdsEvents::onServerTickPost);
        NeoForge.EVENT_BUS.addListener(HerdsCommand::register);
    }

    // ---- join: AI attach ---------------------------------------------------

    private static void onJoin(EntityJoinLevelEvent event) {
        // Only the server attaches goals; client copies of the mob never run AI, so their goal
        // lists stay untouched.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof PathfinderMob mob)) return;
        attach(mob);
    }

    /**
     * Adds the column, scavenge and shadow goals for tagged species at the
     * stroll goal's priority, and makes big animals persistent when
     * configured. Safe to call repeatedly.
     */
    public static void attach(PathfinderMob mob) {
        EntityType<?> type = mob.getType();
        boolean column = HerdsTags.is(type, HerdsTags.COLUMN);
        boolean shadow = HerdsTags.is(type, HerdsTags.SHADOWERS);
        boolean scavenge = HerdsTags.is(type, HerdsTags.SCAVENGERS);
        if (column || shadow || scavenge) {
            GoalSelector goals = mob.goalSelector;
            // Idempotent: skip if any extra goal is already wired.
            boolean has = goals.getAvailableGoals().stream().anyMatch(w ->
                    w.getGoal() instanceof HerdsColumns.ColumnGoal
                            || w.getGoal() instanceof HerdsShadowGoal
                            || w.getGoal() instanceof HerdsScavengeGoal);
            if (!has) {
                // Extra goals share the stroll priority so they compete with wandering rather than
                // with panic, breeding or tempting.
                int stroll = strollPriority(goals);
                if (column) {
                    // The bookkeeper and column goal are added together at the same priority; the
                    // idempotence check above only looks for the column goal.
                    goals.addGoal(stroll, new HerdsColumns.Bookkeeper(mob));
                    goals.addGoal(stroll, new HerdsColumns.ColumnGoal(mob));
                }
                if (scavenge) {
                    // Scavenging sits one step ahead of strolling so food is chosen over
                    // wandering; the floor of 1 keeps priority 0 free, so a stroll at priority 1
                    // gives scavenge 1 too.
                    goals.addGoal(Math.max(1, stroll - 1), new HerdsScavengeGoal(mob));
                }
                if (shadow) {
                    goals.addGoal(stroll, new HerdsShadowGoal(mob));
                }
            }
        }
        // Big herd animals never despawn, keeping the densities the spawn
        // gate defends.
        if (HerdsTags.is(type, HerdsTags.BIG) && HerdsConfig.on(HerdsConfig.IGNORE_CAP)
                && mob instanceof Animal && !mob.isPersistenceRequired()) {
            mob.setPersistenceRequired();
        }
    }

    /**
     * Priority for the column/scavenge goal: the {@code RandomStrollGoal}'s if
     * present, else 7.
     */
    public static int strollPriority(GoalSelector goals) {
        // -1 marks "no stroll goal found"; the lowest priority number among several stroll goals
        // wins.
        int best = -1;
        for (WrappedGoal w : goals.getAvailableGoals()) {
            if (w.getGoal() instanceof RandomStrollGoal && (best < 0 || w.getPriority() < best)) {
                best = w.getPriority();
            }
        }
        // Mobs with no RandomStrollGoal get 7, which matches the stroll priority HerdsGrazer
        // itself uses.
        return best < 0 ? 7 : best;
    }

    // ---- natural spawning --------------------------------------------------

    private static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        // Only natural spawns are gated; spawn eggs, breeding and commands pass through unchecked.
        if (event.getSpawnType() != EntitySpawnReason.NATURAL) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Mob mob = event.getEntity();
        // The gate applies only while IGNORE_CAP is on, the same setting that makes big animals
        // persistent, so persistent herds cannot grow without bound through natural spawning.
        if (!HerdsTags.is(mob, HerdsTags.BIG) || !HerdsConfig.on(HerdsConfig.IGNORE_CAP)) return;
        if (crowded(level, mob)) {
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    /**
     * The big-animal spawn gate: fails near players, when too many big
     * animals are around, or when another of the same species is nearby.
     */
    public static boolean crowded(ServerLevel level, Mob mob) {
        double minPlayer = HerdsConfig.num(HerdsConfig.MIN_PLAYER_DISTANCE);
        // The false argument means non-creative filtering is off, so any player, including
        // spectators and creative players, within minPlayer blocks fails the spawn.
        Player near = level.getNearestPlayer(mob.getX(), mob.getY(), mob.getZ(), minPlayer, false);
        if (near != null) return true;
        int max = HerdsConfig.num(HerdsConfig.MAX_BIG_NEAR);
        int big = 0;
        int samePair = 0;
        // The search box is 96 blocks out horizontally but only 32 vertically; the mob being
        // placed and dead entities are excluded from the count.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                mob.getBoundingBox().inflate(DENSITY_RADIUS, 32, DENSITY_RADIUS),
                e -> e != mob && e.isAlive() && HerdsTags.is(e, HerdsTags.BIG))) {
            big++;
            double d = e.distanceToSqr(mob);
            // Squared distances are compared to avoid square roots: 10² = 100 and 48² = 2304, so a
            // same-species animal between 10 and 48 blocks away counts, while one closer than 10
            // blocks does not block.
            if (e.getType() == mob.getType() && d > PACK_RADIUS * PACK_RADIUS
                    && d < SPECIES_RADIUS * SPECIES_RADIUS) {
                samePair++;
            }
        }
        // Density: at most `max` big animals in range.
        if (big >= max) return true;
        // A same-species animal beyond pack range but within species range
        // blocks the spawn.
        return samePair >= 1;
    }

    // ---- death: carcass ----------------------------------------------------

    private static void onDrops(LivingDropsEvent event) {
        LivingEntity dead = event.getEntity();
        // A listener at higher priority may already have cancelled the drops; then no carcass is
        // made, so loot is never duplicated or resurrected.
        if (event.isCanceled()) return;
        if (!(dead.level() instanceof ServerLevel level)) return;
        if (!HerdsConfig.on(HerdsConfig.CARCASSES) || !HerdsTags.is(dead, HerdsTags.LEAVE_CARCASS)) return;
        // Babies and player kills drop loot normally; only non-player deaths of adults leave a
        // carcass.
        if (dead.isBaby() || event.getSource().getEntity() instanceof Player) return;
        HerdsCarcass carcass = leaveCarcass(level, dead,
                event.getDrops().stream().map(ItemEntity::getItem).toList());
        if (carcass != null) {
            // The carcass holds the drops; suppress the normal loot spawn.
            event.setCanceled(true);
        }
    }

    /**
     * Spawns a scaled {@link HerdsCarcass} where the animal died, carrying
     * the rolled drops.
     */
    public static HerdsCarcass leaveCarcass(ServerLevel level, LivingEntity dead, List<ItemStack> drops) {
        HerdsCarcass c = ModR12Herds.CARCASS.get().create(level, EntitySpawnReason.EVENT);
        if (c == null) return null;
        // The drops are copied into a new list so the carcass does not hold the event's list.
        c.setup(HerdsCarcass.scaleFor(dead), HerdsTags.is(dead, HerdsTags.TUSKED), new ArrayList<>(drops));
        // Pitch is reset to 0; only the death yaw is kept.
        c.snapTo(dead.getX(), dead.getY(), dead.getZ(), dead.getYRot(), 0f);
        level.addFreshEntity(c);
        return c;
    }

    // ---- server lifecycle / benchmark / resource sync -----------------------

    /** Loads the herd table and route cache at server start. */
    private static void onAboutToStart(ServerAboutToStartEvent event) {
        // Warms both caches before worlds load so the first tick does not pay the load cost.
        HerdsTable.get(event.getServer().getResourceManager());
        HerdsRoutes.get(event.getServer().getResourceManager());
    }

    private static void onServerTickPre(ServerTickEvent.Pre event) {
        HerdsBench.tickStart();
    }

    private static void onServerTickPost(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The herd table is re-read every 200 ticks, about 10 seconds at 20 TPS, so resource
        // changes reach the cache without a restart.
        if (server.getTickCount() % 200 == 0) HerdsTable.get(server.getResourceManager());
        HerdsBench.tickEnd(server);
    }

    /** Whether the entity is a mob carrying the column goal. */
    public static boolean hasColumnGoal(Entity e) {
        return e instanceof Mob mob && mob.goalSelector.getAvailableGoals().stream()
                .anyMatch(w -> w.getGoal() instanceof HerdsColumns.ColumnGoal);
    }
}
