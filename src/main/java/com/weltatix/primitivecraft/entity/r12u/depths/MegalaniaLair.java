/*
 * Keeps tagged Megalania from attacking a player until a warning has played out. onJoin gives each
 * tagged mob a WarnGoal, and onChangeTarget cancels any attempt to target a survival player who is
 * neither the mob's last attacker nor on its allow list. The allow list is two static maps keyed
 * by mob UUID, one holding the game time the permission lasts until and one the permitted player;
 * WarnGoal and onChangeTarget write it through allow, and allowed reads it. A mob holds permission
 * for one player at a time.
 */
package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.entity.refuge.Megalania;

import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

import org.jspecify.annotations.Nullable;

/**
 * Rules for Megalania tagged as lair residents. They do not attack a player
 * outright: they first warn (hissing, particles, a held pose) and only target
 * the player once the warning runs out, the player comes too close, or the
 * player hurts them first.
 */
public final class MegalaniaLair {

    public static final String TAG = "primitivecraft.depths_lair";
    public static final double SMELL_RANGE = 24;
    public static final double WARN_RANGE = 14;
    public static final double STRIKE_RANGE = 7;
    public static final int WARN_TICKS = 80;

    private static final SoundEvent HISS = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("entity.cat.hiss"));
    /**
     * Static, so shared by every tagged mob in every level; allow always writes both maps for the
     * same mob.
     */
    private static final Map<UUID, Long> ALLOWED = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> ALLOWED_PLAYER = new ConcurrentHashMap<>();

    public static boolean isLairResident(LivingEntity e) {
        return e instanceof Megalania && e.entityTags().contains(TAG);
    }

    /** Lets the mob target the given player until the given game time. */
    public static void allow(Megalania mob, Player player, long until) {
        ALLOWED.put(mob.getUUID(), until);
        ALLOWED_PLAYER.put(mob.getUUID(), player.getUUID());
    }

    public static boolean allowed(LivingEntity mob, LivingEntity target, long now) {
        Long until = ALLOWED.get(mob.getUUID());
        // All three checks must pass: an entry exists, its time has not passed (until equal to now
        // still counts), and the target is the stored player. Allowing a second player replaces
        // the first.
        return until != null && until >= now && target.getUUID().equals(ALLOWED_PLAYER.get(mob.getUUID()));
    }

    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Megalania mob)) {
            return;
        }
        if (mob.entityTags().contains(TAG)) {
            mob.goalSelector.addGoal(1, new WarnGoal(mob));
        }
    }

    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Megalania mob) || !mob.entityTags().contains(TAG)) {
            return;
        }
        // Non-player targets, creative and spectator players, and a disabled config return without
        // cancelling, so the normal targeting goes ahead.
        if (!(event.getNewAboutToBeSetTarget() instanceof Player player)
                || !R12uDepthsConfig.enabled("lairWarnings") || player.isCreative() || player.isSpectator()) {
            return;
        }
        long now = mob.level().getGameTime();
        // Only a player who struck first or is already allowed may be targeted;
        // anything else is left to the warning goal.
        if (mob.getLastHurtByMob() == player || allowed(mob, player, now)) {
            // 600 ticks is thirty seconds at twenty ticks per second; each accepted retarget
            // pushes the deadline further out.
            allow(mob, player, now + 600);
        } else {
            event.setCanceled(true);
        }
    }

    static boolean sees(Megalania mob, Player player) {
        Vec3 eye = mob.getEyePosition();
        // Ray from eye to eye against block collision shapes, ignoring fluids; MISS means nothing
        // blocked it, so water does not hide a player.
        var hit = mob.level().clip(new ClipContext(eye, player.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        return hit.getType() == HitResult.Type.MISS;
    }

    static class WarnGoal extends Goal {

        private final Megalania mob;
        private @Nullable Player player;
        private int ticks;

        WarnGoal(Megalania mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private @Nullable Player intruder() {
            Player best = null;
            // Starting bestD at the squared warn range (196) keeps only players strictly nearer
            // than 14 blocks, and the loop keeps the nearest one the mob can see.
            double bestD = WARN_RANGE * WARN_RANGE;
            for (Player p : mob.level().players()) {
                if (p.isSpectator() || p.isCreative() || !p.isAlive()) {
                    continue;
                }
                double d = p.distanceToSqr(mob);
                if (d < bestD && sees(mob, p)) {
                    bestD = d;
                    best = p;
                }
            }
            return best;
        }

        @Override
        public boolean canUse() {
            if (!R12uDepthsConfig.enabled("lairWarnings") || mob.getTarget() != null) {
                return false;
            }
            // Adding the entity id spreads the smell effect of different mobs over different
            // ticks; it runs every 40 ticks whether or not the 5-tick intruder check below runs.
            if ((mob.tickCount + mob.getId()) % 40 == 0) {
                smell();
            }
            if (mob.tickCount % 5 != 0) {
                return false;
            }
            Player p = intruder();
            // A player who is already allowed does not restart the warning.
            if (p == null || allowed(mob, p, mob.level().getGameTime())) {
                return false;
            }
            player = p;
            return true;
        }

        /** Starts the warning against the given player directly. */
        void begin(Player p) {
            // Calls start directly, skipping canUse's config, target and allow-list checks.
            this.player = p;
            start();
        }

        @Override
        public boolean canContinueToUse() {
            Player p = player;
            // The goal ends once the mob has a target, the player is dead or 16 blocks away (256
            // squared), or ticks passes 80; tick usually ends it first by clearing player.
            return p != null && p.isAlive() && mob.getTarget() == null
                    && ticks < WARN_TICKS + 1 && p.distanceToSqr(mob) < 256.0;
        }

        @Override
        public void start() {
            ticks = 0;
            mob.getNavigation().stop();
            hiss(1.4f);
        }

        @Override
        public void tick() {
            Player p = player;
            if (p == null) {
                return;
            }
            ticks++;
            mob.getLookControl().setLookAt(p, 30.0F, 30.0F);
            mob.forceState(2);
            // Hisses come at 25, 50 and 75 ticks; the strike at 80 comes before a fourth.
            if (ticks % 25 == 0) {
                hiss(1.2f);
            }
            long now = mob.level().getGameTime();
            // Triggers when the player comes within 7 blocks (49 squared) or after 80 ticks (four
            // seconds). allow runs before setTarget, so onChangeTarget, when it sees this change,
            // finds the player permitted instead of cancelling it.
            if (p.distanceToSqr(mob) < STRIKE_RANGE * STRIKE_RANGE || ticks >= WARN_TICKS) {
                allow(mob, p, now + 600);
                mob.forceState(0);
                mob.setTarget(p);
                player = null;
            }
        }

        @Override
        public void stop() {
            // If the mob has already turned on a target, tick has reset the state, so it is left
            // alone.
            if (mob.getTarget() == null) {
                mob.forceState(0);
            }
            player = null;
        }

        private void hiss(float volume) {
            // Pitch varies between 0.45 and 0.55; a null player sends the sound to every nearby
            // player.
            mob.level().playSound(null, mob.getX(), mob.getY(), mob.getZ(), HISS,
                    SoundSource.HOSTILE, volume, 0.45F + mob.getRandom().nextFloat() * 0.1F);
        }

        private void smell() {
            if (!(mob.level() instanceof ServerLevel level)) {
                return;
            }
            // Unlike intruder, creative players still trigger the smell effect; only spectators
            // are excluded, within 24 blocks.
            var near = level.getNearestPlayer(mob, SMELL_RANGE);
            if (near == null || near.isSpectator()) {
                return;
            }
            var at = mob.blockPosition();
            // Fourteen ash particles spread 2.5 blocks sideways and 0.8 up and down around a point
            // 0.8 above the mob's block; one time in four a quieter hiss follows.
            level.sendParticles(ParticleTypes.ASH, at.getX() + 0.5, at.getY() + 0.8, at.getZ() + 0.5,
                    14, 2.5, 0.8, 2.5, 0.01);
            if (mob.getRandom().nextInt(4) == 0) {
                hiss(0.6f);
            }
        }
    }

    private MegalaniaLair() {
    }
}
