package com.weltatix.primitivecraft.entity.coal.swamp;

import com.weltatix.primitivecraft.registry.ModWorld;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the Root Hollows' pools stocked with Euproops, Adelophthalmus and Diplocaulus around players.
 *
 * <p>Two phases per turn:
 * <ol>
 *   <li>Aim — the kinds are ordered by how far their nearby count falls short of the configured target.
 *       Euproops come in groups of 2–3, Adelophthalmus in 1–2, Diplocaulus alone.</li>
 *   <li>Settle — a few random columns in the ring around the player are tried; the group is placed on the first
 *       water block resting on a non-water bed that passes the kind's spawn placement rules and, unless any
 *       biome is allowed, lies in the Root Hollows.</li>
 * </ol>
 *
 * <p>Runs every {@value #INTERVAL} ticks in the overworld while the mob-spawning game rule is on.
 */
public final class CoalSwampPoolLife {
    /** Ticks between turns. */
    public static final int INTERVAL = 100;

    /** Radius around the player in which existing animals are counted. */
    public static final int RADIUS = 40;
    /** Inner and outer distance of the spawn ring around the player. */
    public static final int MIN_DIST = 10;
    public static final int MAX_DIST = 32;

    /** Columns tried per group. */
    private static final int COLUMNS = 10;

    public static void onServerTick(ServerTickEvent.Post event) {
        final ServerLevel level = event.getServer().overworld();
        // Turns fall on game times divisible by the interval, so all players are served on the
        // same tick.
        if (level.getGameTime() % INTERVAL != 0) return;
        if (!CoalSwampConfig.on(CoalSwampConfig.POOL_LIFE) || !level.getGameRules().get(GameRules.SPAWN_MOBS)) return;
        for (ServerPlayer player : level.players()) {
            // Only players standing in the Root Hollows trigger a turn; spectators are skipped.
            if (player.isSpectator() || !level.getBiome(player.blockPosition()).is(ModWorld.IS_ROOT_HOLLOWS)) continue;
            topUp(level, player.blockPosition(), level.getRandom(), MIN_DIST, MAX_DIST, RADIUS, false);
        }
    }

    /**
     * Counts the living animals within {@code radius} of {@code origin}, then places a group of the most-missing
     * kind in the {@code minDist}–{@code maxDist} ring around it, falling back to the next kind if none fits.
     *
     * @param anyBiome skip the Root Hollows biome test and accept any suitable water
     * @return the kind that was placed, or null if every kind is at its target or no spot was found
     */
    public static @Nullable EntityType<?> topUp(ServerLevel level, BlockPos origin, RandomSource rng,
                                                int minDist, int maxDist, int radius, boolean anyBiome) {
        final AABB box = new AABB(origin).inflate(radius);
        final int eu = level.getEntitiesOfClass(Euproops.class, box, LivingEntity::isAlive).size();
        final int ade = level.getEntitiesOfClass(Adelophthalmus.class, box, LivingEntity::isAlive).size();
        final int dip = level.getEntitiesOfClass(Diplocaulus.class, box, LivingEntity::isAlive).size();

        // Need is the missing share of the target: 2 of 4 alive gives 0.5, and more than the
        // target goes negative; a target of zero or less is treated as one so the division is
        // always defined.
        final float needEu = 1 - eu / (float) Math.max(1, CoalSwampConfig.target(CoalSwampConfig.POOL_LIFE_EUPROOPS));
        final float needAde = 1 - ade / (float) Math.max(1, CoalSwampConfig.target(CoalSwampConfig.POOL_LIFE_ADELOPHTHALMUS));
        final float needDip = 1 - dip / (float) Math.max(1, CoalSwampConfig.target(CoalSwampConfig.POOL_LIFE_DIPLOCAULUS));

        // Each entry: need, type, group size. The sort is stable, so the order is the tie-break.
        final List<Object[]> kinds = new ArrayList<>(List.of(
                new Object[]{needEu, ModCoalSwamp.EUPROOPS.get(), 2 + rng.nextInt(2)},
                new Object[]{needAde, ModCoalSwamp.ADELOPHTHALMUS.get(), 1 + rng.nextInt(2)},
                new Object[]{needDip, ModCoalSwamp.DIPLOCAULUS.get(), 1}));
        // Descending need; the comparator reverses b and a. The three entries start in Euproops,
        // Adelophthalmus, Diplocaulus order, which settles equal needs.
        kinds.sort((a, b) -> Float.compare((float) b[0], (float) a[0]));

        for (final Object[] kind : kinds) {
            // Zero or negative need means the kind is at or above target, so no columns are spent
            // on it.
            if ((float) kind[0] <= 0) continue; // at target — don't spend where it isn't needed
            @SuppressWarnings("unchecked") final EntityType<? extends Mob> type = (EntityType<? extends Mob>) kind[1];
            if (spawnGroup(level, origin, rng, minDist, maxDist, anyBiome, type, (int) kind[2])) return type;
        }
        return null;
    }

    /** Phase two: up to {@link #COLUMNS} column tries, one placed group. */
    private static boolean spawnGroup(ServerLevel level, BlockPos origin, RandomSource rng, int minDist, int maxDist,
                                      boolean anyBiome, EntityType<? extends Mob> type, int group) {
        for (int attempt = 0; attempt < COLUMNS; attempt++) {
            // Random angle and a random distance within the ring.
            final double angle = rng.nextDouble() * Mth.TWO_PI;
            // The bound is inclusive: ring 10 to 32 draws distances 10 through 32.
            final int dist = minDist + rng.nextInt(maxDist - minDist + 1);
            final int x = origin.getX() + Mth.floor(Math.cos(angle) * dist);
            final int z = origin.getZ() + Mth.floor(Math.sin(angle) * dist);
            // Skip columns in unloaded chunks.
            if (!level.hasChunkAt(new BlockPos(x, origin.getY(), z))) continue;
            final BlockPos spot = poolBed(level, x, origin.getY(), z, type);
            if (spot == null) continue;
            // Outside the Root Hollows only when any biome is allowed.
            if (!anyBiome && !level.getBiome(spot).is(ModWorld.IS_ROOT_HOLLOWS)) continue;

            int placed = 0;
            for (int i = 0; i < group; i++) {
                final Mob mob = type.create(level, EntitySpawnReason.NATURAL);
                if (mob == null) break;
                // Each mob lands at a random point in the middle 0.4 of the block, so a group does
                // not stack on one spot.
                mob.snapTo(
                        spot.getX() + 0.3 + rng.nextDouble() * 0.4,
                        spot.getY(),
                        spot.getZ() + 0.3 + rng.nextDouble() * 0.4,
                        rng.nextFloat() * 360, 0);
                mob.finalizeSpawn(level, level.getCurrentDifficultyAt(spot), EntitySpawnReason.NATURAL, null);
                level.addFreshEntity(mob);
                placed++;
            }
            // The first column that passes ends the search, even if a create call failed and fewer
            // mobs than the group were placed.
            return placed > 0;
        }
        return false;
    }

    /**
     * Scans the column from 10 above to 14 below {@code baseY} for a water block resting on a non-water block that
     * passes the kind's spawn placement rules and position check.
     */
    private static @Nullable BlockPos poolBed(ServerLevel level, int x, int baseY, int z, EntityType<? extends Mob> type) {
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, baseY + 10, z);
        // The scan runs top down, so the highest qualifying bed in the 25-block window wins.
        for (int y = baseY + 10; y >= baseY - 14; y--) {
            pos.setY(y);
            if (!level.getFluidState(pos).is(FluidTags.WATER)) continue;
            // Only the bottom water block of a stack counts; the block below must hold no water.
            if (level.getFluidState(pos.below()).is(FluidTags.WATER)) continue; // not the bed yet
            if (SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, level.getRandom())
                    && SpawnPlacements.isSpawnPositionOk(type, level, pos)) {
                return pos.immutable();
            }
        }
        return null;
    }

    private CoalSwampPoolLife() {
    }
}
