package com.weltatix.primitivecraft.entity.boss;

import com.weltatix.primitivecraft.config.YetiConfig;
import com.weltatix.primitivecraft.registry.ModBosses;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

import org.jspecify.annotations.Nullable;

/**
 * Vanilla-summoning integration. A Warden spawned with the
 * {@link EntitySpawnReason#TRIGGERED} reason is replaced by the Yeti.
 *
 * <p>Both hooks share one routing rule:
 * <ul>
 *   <li>{@link FinalizeSpawnEvent}: cancel the Warden's spawn, silence it and tag
 *       the Warden.</li>
 *   <li>{@link EntityJoinLevelEvent}: consume the tagged Warden and spawn the
 *       Yeti at its spot. Wardens loaded from disk are untouched.</li>
 * </ul>
 * Disabled by {@link YetiConfig#replaceWarden()}.
 */
public final class YetiSpawning {

    /** Added to the Warden's tags by {@link #onFinalizeSpawn} so the join hook
     *  recognises it. */
    public static final String REPLACE_TAG = "primitivecraft.yeti_replaces";

    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (!(event.getEntity() instanceof Warden)) return;
        // Only summoned Wardens are replaced; natural or spawner Wardens use other reasons.
        if (event.getSpawnType() != EntitySpawnReason.TRIGGERED) return;
        if (!YetiConfig.replaceWarden()) return;
        if (!(event.getLevel() instanceof ServerLevel)) return;

        // Cancel the Warden's spawn and tag it for the join hook.
        event.setCanceled(true);
        Warden warden = (Warden) event.getEntity();
        warden.setSilent(true);
        warden.addTag(REPLACE_TAG);
    }

    public static void onJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Warden warden)) return;
        // The tag check also stops the freshly spawned Yeti path from looping, and saved tagged
        // Wardens reloaded from disk are left as they are.
        if (event.loadedFromDisk() || !warden.entityTags().contains(REPLACE_TAG)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        event.setCanceled(true);
        summon(level, warden.position(), warden.getYRot());
    }

    // --- the summon -------------------------------------------------------

    /**
     * Spawns a Yeti at {@code at} (feet), facing {@code yaw} degrees, falling
     * back to a nearby free block when the exact spot is cramped.
     * Returns {@code null} if the entity can't be created.
     */
    public static @Nullable Yeti summon(ServerLevel level, Vec3 at, float yaw) {
        Yeti yeti = ModBosses.YETI.get().create(level, EntitySpawnReason.TRIGGERED);
        if (yeti == null) return null;

        Vec3 spot = freeSpot(level, yeti, at);
        // snapTo also sets the previous position, so the Yeti does not interpolate in from the
        // origin.
        yeti.snapTo(spot.x, spot.y, spot.z, yaw, 0.0f);
        yeti.yHeadRot = yaw;
        yeti.yBodyRot = yaw;
        // Runs NeoForge's finalize-spawn hooks with the local difficulty.
        EventHooks.finalizeMobSpawn(yeti, level, level.getCurrentDifficultyAt(BlockPos.containing(spot)),
                EntitySpawnReason.TRIGGERED, null);
        // addFreshEntityWithPassengers fires EntityJoinLevelEvent again, but the Yeti is not a
        // Warden, so onJoinLevel ignores it.
        level.addFreshEntityWithPassengers(yeti);
        return yeti;
    }

    /** The nearest block spot around {@code at} with room for the yeti: spiral
     *  out one ring at a time, first free AABB wins, else {@code at} verbatim. */
    private static Vec3 freeSpot(ServerLevel level, Yeti yeti, Vec3 at) {
        for (int r = 0; r <= 2; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only cells on the ring's border are tested, so radius r covers the
                    // Chebyshev-distance-r ring at the same Y; r = 0 tests at itself first.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    Vec3 p = at.add(dx, 0, dz);
                    AABB box = yeti.getType().getDimensions().makeBoundingBox(p);
                    if (level.noCollision(yeti, box)) return p;
                }
            }
        }
        // When nothing within 2 blocks is free, the spawn still happens at the original spot.
        return at;
    }

    private YetiSpawning() {}
}
