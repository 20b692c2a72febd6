/*
 * Each client tick, while a level and player exist, the game is unpaused and the ambient switch in
 * BugsConfig is on, this class tops up client-side bug particles around the player. Once every 20
 * active ticks, or while TARGETS is empty, it rescans the habitat at the player, the clock time
 * and the rain, and turns them into a target live count per AmbientBug type, scaled by the
 * configured density. Each tick it then spawns at most PER_TICK particles for types whose live
 * count in AmbientBugParticle.COUNTS is below target, and may play a cricket chirp. The static
 * fields carry habitat, targets and counters from tick to tick. When the capture-run system
 * property is set, it times this work and logs a report every 100 measured ticks.
 */
package com.weltatix.primitivecraft.client.r13.bugs;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r13.bugs.AmbientBug;
import com.weltatix.primitivecraft.entity.r13.bugs.BugsConfig;
import com.weltatix.primitivecraft.entity.r13.bugs.ModR13Bugs;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3fc;

/** The ambient layer: particles, no AI, no entities. Spawns them around the player according to
 * the habitat, the time of day and the weather.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class AmbientBugs {

    /** The most bugs spawned in one tick. */
    public static final int PER_TICK = 3;
    /**
     * One random source serves both spawning and chirping.
     */
    private static final RandomSource RANDOM = RandomSource.create();
    /** The flowers a flying bug sits near. */
    private static final TagKey<Block> NECTAR =
            TagKey.create(Registries.BLOCK, PrimitiveCraft.id("r13_nectar_flowers"));
    /**
     * Boolean.getBoolean reads the system property once, when the class loads, so it has to be set
     * at launch (for example -Dprimitivecraft.captureRun=true). Changing it later has no effect.
     */
    private static final boolean MEASURE = Boolean.getBoolean("primitivecraft.captureRun");
    /**
     * Holds the desired live count per type, written only by the rescan. It is empty until the
     * first rescan, which is why an empty map also forces a rescan.
     */
    private static final Map<AmbientBug, Integer> TARGETS = new EnumMap<>(AmbientBug.class);

    /**
     * Holds the last scanned habitat. NONE stops all spawning and chirping until the next rescan
     * finds a surface habitat.
     */
    private static AmbientBug.Habitat habitat = AmbientBug.Habitat.NONE;
    private static int tick;
    /**
     * Counts down the ticks to the next chirp. It only moves while crickets are alive in an open
     * habitat.
     */
    private static int chirp;

    /**
     * The spawner time summed over the measured ticks. It is reset after each report.
     */
    private static long nanos;
    private static int measured;

    private AmbientBugs() {
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        Player player = mc.player;
        // Returns before tick++, so paused or unloaded ticks do not advance the rescan cadence or
        // the rotating start type.
        if (level == null || player == null || mc.isPaused()) {
            return;
        }
        if (!BugsConfig.on(BugsConfig.AMBIENT)) {
            return;
        }
        // The timer starts after the early returns, so a measurement covers only ticks that do
        // real work.
        long t0 = System.nanoTime();
        tick++;

        BlockPos at = player.blockPosition();
        // Rescan once per second.
        if (tick % 20 == 0 || TARGETS.isEmpty()) {
            // Ambient bugs live near the surface under open sky: underground there is no habitat.
            boolean surface = level.getBrightness(LightLayer.SKY, at.above()) >= 4
                    && at.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.getX(), at.getZ()) - 12;
            // The habitat requires sky light of at least 4 above the player and feet no more than
            // 12 blocks below the top of the column.
            habitat = surface ? AmbientBug.habitat(level.getBiome(at), level, at) : AmbientBug.Habitat.NONE;
            // Folds the clock into one day. For example 36000 becomes 12000, which falls in the
            // first dusk window, so dusk is true and day is false.
            long time = level.getDefaultClockTime() % 24000;
            boolean dusk = (time >= 11800 && time < 13400) || (time >= 22600 && time < 23600);
            // Day is 0..11799 and 23600..23999, dusk is 11800..13399 and 22600..23599, and night
            // is the rest (13400..22599).
            boolean day = !dusk && (time < 12500 || time >= 23600);
            boolean rain = level.isRaining();
            double density = BugsConfig.density();
            for (AmbientBug b : AmbientBug.values()) {
                // Math.round rounds a half upward. For example a base target of 5 at density 0.5
                // gives 2.5, which becomes 3.
                TARGETS.put(b, (int) Math.round(b.target(habitat, day, dusk, rain) * density));
            }
        }

        // Top up each type toward its target, a few per tick, starting from a rotating type.
        if (habitat != AmbientBug.Habitat.NONE) {
            int made = 0;
            AmbientBug[] all = AmbientBug.values();
            // Rotating the first type stops the PER_TICK cap from always starving the types at the
            // end of the enum. With 5 types and tick 7, the loop checks types 2, 3, 4, 0, 1.
            int start = tick % all.length;
            for (int i = 0; i < all.length && made < PER_TICK; i++) {
                AmbientBug b = all[(start + i) % all.length];
                // The && short-circuits, so spawn is only tried for types below target. A failed
                // spawn does not use up one of the PER_TICK slots.
                if (AmbientBugParticle.COUNTS.getOrDefault(b, 0) < TARGETS.getOrDefault(b, 0)
                        && spawn(level, player, mc.gameRenderer.getMainCamera(), b)) {
                    made++;
                }
            }
            chirp(level, player);
        }
        if (MEASURE) {
            nanos += System.nanoTime() - t0;
            // Reports once every 100 measured ticks, then resets both accumulators so each report
            // averages only its own window.
            if (++measured == 100) {
                report(mc);
                nanos = 0;
                measured = 0;
            }
        }
    }

    /** One bug, on the view cone, on something plausible (water for a damselfly, a flower for a
     * bee); a few tries, then forget it for this tick. */
    private static boolean spawn(ClientLevel level, Player player, Camera camera, AmbientBug b) {
        // Tries up to 4 random spots and places the particle at the first one that fits. Returns
        // false if all four are rejected, and the caller moves on to the next type.
        float yaw = camera.yRot() * Mth.DEG_TO_RAD;
        for (int attempt = 0; attempt < 4; attempt++) {
            // Most bugs materialize where a glance falls (mostly in the view, a little ahead);
            // the underwing gets the whole field around you.
            boolean inView = b != AmbientBug.UNDERWING && RANDOM.nextInt(5) > 0;
            // With the Minecraft yaw convention, yaw + π/2 points along the player's facing. The
            // ±0.8 radian spread gives roughly a 92° wedge ahead. The other branch picks any
            // direction.
            double ang = inView
                    ? yaw + Mth.HALF_PI + (RANDOM.nextDouble() - 0.5) * 1.6
                    : RANDOM.nextDouble() * Mth.TWO_PI;
            // Flyers sit ~3-13 blocks out, ground-walkers ~2-11.
            double dist = b.flies() ? 3 + RANDOM.nextDouble() * 10 : 2 + RANDOM.nextDouble() * 9;
            double x = player.getX() + Math.cos(ang) * dist;
            double z = player.getZ() + Math.sin(ang) * dist;
            int gx = Mth.floor(x);
            int gz = Mth.floor(z);
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx, gz);
            // Skips columns whose surface is more than 8 blocks above or below the player's feet.
            if (Math.abs(ground - player.getY()) > 8) {
                continue;
            }
            // The heightmap gives the first position above the top blocking block, so ground - 1
            // is the surface block itself.
            BlockPos below = new BlockPos(gx, ground - 1, gz);
            boolean water = level.getFluidState(below).is(FluidTags.WATER);
            // The demoiselle needs water at one of the sampled nearby columns. Any other ground
            // walker is rejected on a water surface, while other fliers may hover over water.
            if (b == AmbientBug.DEMOISELLE) {
                if (!nearWater(level, below)) {
                    continue;
                }
            } else if (water && !b.flies()) {
                continue;
            }
            double y;
            if (b.flies()) {
                BlockState plant = level.getBlockState(new BlockPos(gx, ground, gz));
                // Non-moth fliers accept only a flower or nectar block on the first two attempts.
                // The last two attempts take any spot, so spawning doesn't stall where there are
                // no flowers.
                if (b.motion != AmbientBug.Motion.MOTH
                        && !plant.is(BlockTags.FLOWERS) && !plant.is(NECTAR) && attempt < 2) {
                    continue;
                }
                // The demoiselle hovers 0.4 to 1.4 above the ground, and other fliers 0.4 to 2.8
                // above it.
                y = ground + 0.4 + RANDOM.nextDouble() * (b == AmbientBug.DEMOISELLE ? 1.0 : 2.4);
                BlockPos p = BlockPos.containing(x, y, z);
                // Rejects a height that lands inside a solid block that can't be replaced.
                if (!level.getBlockState(p).isAir() && !level.getBlockState(p).canBeReplaced()) {
                    continue;
                }
            } else {
                // Ground walkers sit just above the surface.
                y = ground + 0.02;
            }
            level.addParticle(ModR13Bugs.AMBIENT.get(b).get(), x, y, z, 0, 0, 0);
            return true;
        }
        return false;
    }

    private static boolean nearWater(ClientLevel level, BlockPos pos) {
        // Checks only the nine columns at offsets −3, 0 and +3 on both axes, all at the same
        // height. Water at offset (2, 0) alone does not count.
        for (int dx = -3; dx <= 3; dx += 3) {
            for (int dz = -3; dz <= 3; dz += 3) {
                if (level.getFluidState(pos.offset(dx, 0, dz)).is(FluidTags.WATER)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A cricket chirp every few seconds while crickets are about in an open habitat. */
    private static void chirp(ClientLevel level, Player player) {
        int crickets = AmbientBugParticle.COUNTS.getOrDefault(AmbientBug.CRICKET, 0);
        boolean open = habitat == AmbientBug.Habitat.MEADOW || habitat == AmbientBug.Habitat.STEPPE
                || habitat == AmbientBug.Habitat.WARM || habitat == AmbientBug.Habitat.WETLAND;
        // Because of short-circuiting, the countdown only drops while crickets are alive in an
        // open habitat, and otherwise it pauses.
        if (crickets == 0 || !open || --chirp > 0) {
            return;
        }
        // The next chirp comes 30 to 89 ticks later.
        chirp = 30 + RANDOM.nextInt(60);
        SoundEvent s = BuiltInRegistries.SOUND_EVENT
                .getOptional(Identifier.withDefaultNamespace("block.firefly_bush.idle"))
                .orElse(null);
        // If the sound id is not registered, nothing plays, but the countdown has already been
        // reset.
        if (s != null) {
            // The sound is offset horizontally by a Gaussian with a spread of 6 blocks, and raised
            // 0.2 blocks.
            Vec3 at = player.position().add(RANDOM.nextGaussian() * 6, 0.2, RANDOM.nextGaussian() * 6);
            level.playLocalSound(at.x, at.y, at.z, s, SoundSource.AMBIENT, 0.35f, 1.1f + RANDOM.nextFloat() * 0.3f, false);
        }
    }

    /** Logs the particle counts and the spawner cost for a capture run (debug flag). */
    private static void report(Minecraft mc) {
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 eye = camera.position();
        Vector3fc fwd = camera.forwardVector();
        // The counting cone is the field of view widened by 1.25. At fov 70 the half-angle is
        // 43.75°, so cosHalf is about 0.72.
        double cosHalf = Math.cos(Math.toRadians(mc.options.fov().get() * 0.5 * 1.25));
        int alive = 0;
        int inView = 0;
        int fliersInView = 0;
        for (AmbientBugParticle p : AmbientBugParticle.LIVE) {
            alive++;
            Vec3 d = p.pos().subtract(eye);
            double l = d.length();
            // Counts particles 0.3 to 20 blocks from the eye whose direction, after dividing by
            // the distance, has a dot product with forward above cosHalf.
            if (l < 20 && l > 0.3 && (d.x * fwd.x() + d.y * fwd.y() + d.z * fwd.z()) / l > cosHalf) {
                inView++;
                if (p.kind().flies()) {
                    fliersInView++;
                }
            }
        }
        // Reports the average spawner cost in microseconds. Math.max avoids dividing by zero.
        PrimitiveCraft.LOGGER.info("[r13 bugs] ambient: {} alive, {} in view ({} flying), habitat {}, spawner {} us per tick",
                alive, inView, fliersInView, habitat, String.format("%.1f", nanos / 1000.0 / Math.max(1, measured)));
    }
}
