package com.weltatix.primitivecraft.world.r14.upper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Mobs that cling to a ceiling with AI and gravity switched off. A clinging mob crawls
 * along the roof toward a player below, and when one comes close underneath it gives a
 * short warning, then drops onto them for a little damage. Getting hurt makes it let go.
 *
 * <p>Spots are any sturdy, dry ceiling with air below and a floor a few blocks down;
 * this class finds the spots, tracks the clinging mobs and handles the landing.
 */
public final class CeilingAmbush {

    private CeilingAmbush() {
    }

    /** Entity tag marking a clinging mob. */
    public static final String TAG = "primitivecraft.r14_clinging";
    /** Horizontal reach within which a player below triggers the drop. */
    public static final double UNDER = 2.4;
    /** Horizontal reach within which a clinging mob crawls toward a player below. */
    public static final int STALK = 7;
    /** Ticks of warning between spotting a target and dropping. */
    public static final int TELL = 14;
    /** Damage dealt when the drop lands on its target. */
    public static final float LAND_DAMAGE = 4.0f;
    /** Highest drop to the floor that still counts as a spot. */
    public static final int MAX_DROP = 12;

    /** Lowest drop to the floor that still counts as a spot. */
    public static final int MIN_DROP = 3;
    private static final List<Mob> CLINGING = new ArrayList<>();
    /** Warning countdown per mob committed to a drop; absent entries are not warning yet. */
    private static final Map<Mob, Integer> TELLING = new WeakHashMap<>();
    /** Dropped mobs still waiting to land on their target. */
    private static final Map<Mob, Landing> LANDING = new WeakHashMap<>();

    private record Landing(LivingEntity target, long until) {
    }
    /** Server-wide counters of clings, drops and landings on a target. */
    public static int clung;
    public static int dropped;
    public static int landedOnTarget;

    public static boolean clinging(Entity entity) {
        return entity instanceof Mob mob && mob.isNoAi() && mob.isNoGravity()
                && mob.entityTags().contains(TAG);
    }

    /**
     * The first non-air block above {@code from}, within {@link #MAX_DROP} + 2 blocks.
     * Returns its position if its underside is sturdy and it holds no fluid, else null.
     */
    @Nullable
    public static BlockPos roof(ServerLevel level, BlockPos from) {
        BlockPos.MutableBlockPos pos = from.mutable();
        // Checks MAX_DROP + 2 = 14 blocks above `from`. Any non-air block ends the search, so a
        // slab or leaves above stops it even when not sturdy.
        for (int dy = 1; dy <= MAX_DROP + 2; dy++) {
            pos.move(Direction.UP);
            var state = level.getBlockState(pos);
            if (!state.isAir()) {
                return state.isFaceSturdy(level, pos, Direction.DOWN)
                        && state.getFluidState().isEmpty()
                        ? pos.immutable() : null;
            }
        }
        return null; // no ceiling in reach.
    }

    /**
     * The first non-air block below {@code from}, for the drop measurement. Returns its
     * position if its top face is sturdy, else null.
     */
    @Nullable
    public static BlockPos floor(ServerLevel level, BlockPos from) {
        BlockPos.MutableBlockPos pos = from.mutable();
        // dy starts at 0 but the position moves first, so this checks 15 blocks below, one more
        // than roof.
        for (int dy = 0; dy <= MAX_DROP + 2; dy++) {
            pos.move(Direction.DOWN);
            var state = level.getBlockState(pos);
            if (!state.isAir()) {
                return state.isFaceSturdy(level, pos, Direction.UP)
                        ? pos.immutable() : null;
            }
        }
        return null;
    }

    /**
     * True if a spot can host a clinging mob: air here and below, a sturdy dry ceiling
     * overhead, and a floor between {@link #MIN_DROP} and {@link #MAX_DROP} below.
     */
    public static boolean ceilingSpot(ServerLevel level, BlockPos p) {
        if (!level.getBlockState(p).isAir() || !level.getBlockState(p.below()).isAir()) {
            return false;
        }
        var above = p.above();
        var roof = level.getBlockState(above);
        if (!roof.isFaceSturdy(level, above, Direction.DOWN)
                || !roof.getFluidState().isEmpty()) {
            return false;
        }
        var floor = floor(level, p);
        // A missing or unsturdy floor gives -1, which always fails the range check.
        int drop = floor == null ? -1 : p.getY() - floor.getY();
        return drop >= MIN_DROP && drop <= MAX_DROP;
    }

    /**
     * Moves the mob up under the roof above it and freezes it there: AI off, gravity
     * off, tagged and tracked. Returns false if there is no roof or no room, leaving
     * the mob where it was.
     */
    public static boolean cling(ServerLevel level, Mob mob) {
        var roof = roof(level, mob.blockPosition());
        if (roof == null) {
            return false;
        }
        Vec3 was = mob.position();
        // Sets the top of the box 0.01 below the roof's underside, so the mob does not count as
        // overlapping the roof block.
        mob.setPos(mob.getX(), roof.getY() - mob.getBbHeight() - 0.01, mob.getZ());
        if (!level.noCollision(mob)) {
            mob.setPos(was);
            return false;
        }
        mob.setNoAi(true);
        mob.setNoGravity(true);
        mob.setDeltaMovement(Vec3.ZERO);
        mob.addTag(TAG);
        // The mob is added only if absent, so clinging again or a reload through onJoin never
        // tracks it twice.
        if (!CLINGING.contains(mob)) {
            CLINGING.add(mob);
        }
        clung++;
        return true;
    }

    /**
     * Lets a clinging mob fall. With a target it is aimed at the target with a small
     * horizontal push and watched for a landing on them; without one it just drops.
     */
    public static void release(ServerLevel level, Mob mob, @Nullable LivingEntity target) {
        mob.setNoAi(false);
        mob.setNoGravity(false);
        mob.removeTag(TAG);
        TELLING.remove(mob);
        dropped++;
        if (target != null) {
            mob.setTarget(target);
            // A short nudge toward the target, capped at 0.25, while it falls.
            Vec3 d = target.position().subtract(mob.position());
            Vec3 flat = new Vec3(d.x, 0, d.z);
            Vec3 push = flat.lengthSqr() > 1.0e-4
                    ? flat.normalize().scale(Math.min(0.25, flat.length() * 0.12)) : Vec3.ZERO;
            mob.setDeltaMovement(push.x, -0.25, push.z);

            // Watch for the landing for the next 40 ticks.
            LANDING.put(mob, new Landing(target, level.getGameTime() + 40));
        }
        level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                SoundEvents.SPIDER_STEP,
                SoundSource.HOSTILE, 1.0f, 0.6f);
    }

    /** Tracks tagged mobs again when they load, for example after a save reload. */
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (mob.entityTags().contains(TAG) && !CLINGING.contains(mob)) {
            CLINGING.add(mob);
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (CLINGING.isEmpty() && LANDING.isEmpty()) {
            return;
        }
        var it = CLINGING.iterator();
        List<Mob> remove = new ArrayList<>();
        while (it.hasNext()) {
            Mob mob = it.next();
            // A mob that is gone or no longer in a server level is dropped without release, since
            // there is nothing left to reset.
            if (mob.isRemoved() || !mob.isAlive() || !(mob.level() instanceof ServerLevel)) {
                it.remove();
            } else if (!mob.entityTags().contains(TAG) || !mob.isNoAi()) {
                // No longer clinging: stop tracking it.
                it.remove();
            } else if (mob.hurtTime > 0 || !UpperConfig.ceilingAmbush()) {
                // A hurt mob, or any while the feature is off, lets go without a target.
                remove.add(mob);
                it.remove();
            }
        }
        for (Mob mob : remove) {
            release((ServerLevel) mob.level(), mob, null);
        }
        // Iterates a copy because tickClinging removes the mob from CLINGING when it drops.
        for (Mob mob : List.copyOf(CLINGING)) {
            tickClinging((ServerLevel) mob.level(), mob);
        }
        tickLandings();
    }

    /**
     * While warning: drops dust every fourth tick and drops onto a player below when the
     * countdown ends. Otherwise, every fourth tick per mob: attacks a bat within reach,
     * starts the warning when a player is right below, or crawls along the roof toward
     * one within {@link #STALK}.
     */
    private static void tickClinging(ServerLevel level, Mob mob) {
        long now = level.getGameTime();
        Integer tell = TELLING.get(mob);
        if (tell != null) {
            // Warning: dust from the roof above the mob.
            if (tell % 4 == 0) {
                BlockPos ceiling = mob.blockPosition()
                        .above((int) Math.ceil(mob.getBbHeight()));
                level.sendParticles(new BlockParticleOption(
                                ParticleTypes.FALLING_DUST,
                                level.getBlockState(ceiling)),
                        mob.getX(), mob.getY() + mob.getBbHeight(), mob.getZ(),
                        4, 0.3, 0.05, 0.3, 0.0);
            }
            // The countdown starts at TELL and checks reach 0 only after TELL + 1 ticks. Dust
            // falls on counts divisible by 4: 12, 8, 4 and 0.
            if (tell <= 0) {
                // Drop, aimed at whoever is still below within a slightly wider reach.
                LivingEntity still = under(level, mob, 3.0);
                CLINGING.remove(mob);
                release(level, mob, still);
            } else {
                TELLING.put(mob, tell - 1);
            }
            return;
        }
        // Adding the entity id spreads mobs over four phases, so each acts once every 4 ticks.
        if ((now + mob.getId()) % 4 != 0) {
            return; // staggered per mob, so they do not all act on the same tick.
        }
        // A bat within reach gets attacked.
        for (var bat : level.getEntitiesOfClass(
                Bat.class,
                mob.getBoundingBox().inflate(1.2))) {
            bat.hurtServer(level, level.damageSources().mobAttack(mob), 20.0f);
            level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                    SoundEvents.SPIDER_HURT,
                    SoundSource.HOSTILE, 0.8f, 1.4f);
            // At most one bat is hit per check.
            break;
        }
        LivingEntity below = under(level, mob, UNDER);
        if (below != null) {
            TELLING.put(mob, TELL);
            level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                    SoundEvents.SILVERFISH_AMBIENT,
                    SoundSource.HOSTILE, 1.2f, 0.5f);
            level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                    SoundEvents.SPIDER_AMBIENT,
                    SoundSource.HOSTILE, 0.8f, 0.6f);
            return;
        }
        // Crawl a step along the roof toward a player further out.
        LivingEntity near = under(level, mob, 7.0);
        if (near != null) {
            Vec3 to = new Vec3(
                    near.getX() - mob.getX(), 0, near.getZ() - mob.getZ());
            if (to.lengthSqr() > 0.01) {
                // Each accepted step moves 0.32 blocks horizontally, about 0.08 blocks per tick
                // given the 4-tick stagger.
                Vec3 step = to.normalize().scale(0.32);
                Vec3 was = mob.position();
                mob.setPos(was.add(step));
                // Only keep the step if there is room and still a sturdy roof overhead.
                BlockPos roofPos = BlockPos.containing(
                        mob.getX(), mob.getY() + mob.getBbHeight() + 0.1, mob.getZ());
                // The roof probe sits 0.1 above the mob's top, so a step off the ceiling edge or
                // into a wall is undone.
                if (level.noCollision(mob) && level.getBlockState(roofPos)
                        .isFaceSturdy(level, roofPos, Direction.DOWN)) {
                    // The yaw for a step of (0, 0, +1) is atan2(0, 1) = 0°, facing +Z, the game's
                    // zero yaw.
                    mob.setYRot((float) Math.toDegrees(Math.atan2(-step.x, step.z)));
                    mob.setYBodyRot(mob.getYRot());
                    mob.setYHeadRot(mob.getYRot());
                } else {
                    mob.setPos(was);
                }
            }
        }
    }

    /** Nearest living, non-creative, non-spectator player below within horizontal
     *  {@code across} and {@link #MAX_DROP} + 2 blocks down, with a clear line of sight
     *  from the mob. */
    @Nullable
    private static LivingEntity under(ServerLevel level, Mob mob, double across) {
        // The box spans 14 blocks down and ends at the mob's feet, so players level with or above
        // it are ignored.
        double reach = MAX_DROP + 2;
        AABB box = new AABB(
                mob.getX() - across, mob.getY() - reach, mob.getZ() - across,
                mob.getX() + across, mob.getY(), mob.getZ() + across);
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : level.players()) {
            if (p.isSpectator() || p.isCreative() || !p.isAlive()
                    || !box.contains(p.position())) {
                continue;
            }
            double d = Math.hypot(p.getX() - mob.getX(), p.getZ() - mob.getZ());
            // The box is square, so this hypot test trims its corners to a circle of radius
            // `across`.
            if (d > across || d >= bestD) {
                continue;
            }
            HitResult hit = level.clip(new ClipContext(
                    mob.position(), p.getEyePosition(),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, mob));
            // Only a miss counts as clear sight, measured to the player's eyes and ignoring
            // fluids.
            if (hit.getType() == HitResult.Type.MISS) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    /**
     * Damages the target when a dropped mob touches it within its window, and stops
     * watching once the mob lands, is gone or the window has passed.
     */
    private static void tickLandings() {
        Iterator<Map.Entry<Mob, Landing>> it = LANDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Mob, Landing> entry = it.next();
            Mob mob = entry.getKey();
            Landing landing = entry.getValue();
            if (mob.isRemoved() || !(mob.level() instanceof ServerLevel level)
                    || level.getGameTime() > landing.until()) {
                it.remove();
                continue;
            }
            // Touch allows 0.35 of slack around the mob's box. One hit ends the watch, so damage
            // lands at most once per drop.
            if (mob.getBoundingBox().inflate(0.35).intersects(landing.target().getBoundingBox())) {
                landing.target().hurtServer(level, level.damageSources().mobAttack(mob), LAND_DAMAGE);
                landedOnTarget++;
                it.remove();
            } else if (mob.onGround()) {
                it.remove();
            }
        }
    }

    /** Number of tracked clinging mobs still alive. */
    public static int tracked() {
        CLINGING.removeIf(m -> m.isRemoved() || !m.isAlive());
        return CLINGING.size();
    }
}
