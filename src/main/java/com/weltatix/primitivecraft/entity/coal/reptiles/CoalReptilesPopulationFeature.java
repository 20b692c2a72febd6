/*
 * Spawns a group of coal reptiles during world generation when the forest population switch is on.
 * place takes the chunk's corner from the origin and tries up to PROBES random columns and
 * heights. For each try, probe walks down through open cells to a sturdy floor with two free cells
 * and the root hollows biome. After one config chance roll, placeGroup scans the blocks around the
 * floor to pick a species and a count. It then spreads the group over nearby spots found by
 * spotNear, keeping every mob in the floor's chunk.
 */
package com.weltatix.primitivecraft.entity.coal.reptiles;

import com.weltatix.primitivecraft.registry.ModCoalReptiles;
import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * Places a group of coal reptiles on a standable floor inside the chunk,
 * found by random probes in the root hollows biome.
 */
public class CoalReptilesPopulationFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Random start positions tried per chunk; the loop in place stops at the first floor found.
     */
    public static final int PROBES = 10;
    /**
     * Start heights come from MIN_Y + nextInt(MAX_Y - MIN_Y), so 2..55; MAX_Y itself is never
     * drawn.
     */
    public static final int MIN_Y = 2;
    public static final int MAX_Y = 56;

    public CoalReptilesPopulationFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        if (!CoalReptilesConfig.on(CoalReptilesConfig.FOREST_POPULATION)) return false;

        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        // Clearing the low four bits rounds down to the chunk's first block, e.g. 37 becomes 32
        // and -5 becomes -16, so the probe offsets 0..15 stay inside this chunk.
        int x0 = ctx.origin().getX() & ~15;
        int z0 = ctx.origin().getZ() & ~15;
        BlockPos found = null;
        for (int i = 0; i < PROBES && found == null; i++) {
            found = probe(level, x0 + random.nextInt(16), z0 + random.nextInt(16),
                          MIN_Y + random.nextInt(MAX_Y - MIN_Y));
        }
        if (found == null) return false;
        // The chance is rolled only once a floor exists; since nextDouble is below 1, a chance of
        // 1 or more always passes and 0 never does.
        if (random.nextDouble() >= CoalReptilesConfig.chance()) return false;

        // Success means at least one mob was actually added.
        return placeGroup(level, found, random, null) > 0;
    }

    @Nullable
    private static BlockPos probe(WorldGenLevel level, int x, int z, int y) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y, z);
        // A start inside a solid block or fluid is rejected outright rather than searched from.
        if (!open(level, p)) return null;
        // At most 24 cells are checked below the start, and never below the world's minimum Y; if
        // all of them are open, the probe fails.
        for (int i = 0; i < 24 && p.getY() > level.getMinY(); i++) {
            p.move(Direction.DOWN);
            if (open(level, p)) continue;
            // p is now the first solid block below open space. Require a
            // sturdy top, room above the floor and the root hollows biome.
            BlockPos floor = p.above().immutable();
            // The floor is the open cell above the solid block; the cell above the floor must also
            // be open, giving two free cells. The biome is tested at the floor cell.
            return sturdy(level, p) && open(level, floor.above())
                    && level.getBiome(floor).is(ModWorld.IS_ROOT_HOLLOWS)
                    ? floor : null;
        }
        return null;
    }

    private static boolean open(WorldGenLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        // Fluid counts as blocked, so a descent ends on a water surface, and the sturdy check then
        // fails there.
        return s.getCollisionShape(level, p).isEmpty() && s.getFluidState().isEmpty();
    }

    private static boolean sturdy(WorldGenLevel level, BlockPos p) {
        return level.getBlockState(p).isFaceSturdy(level, p, Direction.UP);
    }

    /**
     * Spawns a group near {@code floor}: petrolacosaurus by default,
     * ianthasaurus half the time when a bright light source is nearby,
     * hylonomus when logs are nearby. {@code force} overrides the choice.
     * Returns the number placed.
     */
    public static int placeGroup(WorldGenLevel level, BlockPos floor, RandomSource random,
                                  @Nullable EntityType<? extends CoalReptile> force) {
        boolean bright = false, trunks = false;
        // Scans a 9x5x9 box from one below the floor to three above, stopping early once both a
        // light source of emission 7 or more and a log have been seen.
        for (BlockPos p : BlockPos.betweenClosed(floor.offset(-4, -1, -4), floor.offset(4, 3, 4))) {
            BlockState s = level.getBlockState(p);
            bright |= s.getLightEmission(level, p) >= 7;
            trunks |= s.is(BlockTags.LOGS);
            if (bright && trunks) break;
        }
        EntityType<? extends CoalReptile> type;
        int count;
        if (force != null) {
            type = force;
            // A forced Hylonomus group gets 2 or 3 members, and any other forced type gets 1 or 2.
            count = force == ModCoalReptiles.HYLONOMUS.get() ? 2 + random.nextInt(2) : 1 + random.nextInt(2);
        } else if (bright && random.nextBoolean()) {
            type = ModCoalReptiles.IANTHASAURUS.get();
            count = 1 + random.nextInt(2);
        } else if (trunks) {
            type = ModCoalReptiles.HYLONOMUS.get();
            count = 2 + random.nextInt(2);
        } else {
            type = ModCoalReptiles.PETROLACOSAURUS.get();
            count = 1 + random.nextInt(2);
        }

        int placed = 0;
        // Every spawn stays inside the floor's chunk.
        int cx = floor.getX() >> 4, cz = floor.getZ() >> 4;
        // Allows four attempts per wanted mob, e.g. 12 tries for a count of 3, since spotNear or
        // the chunk check can reject spots.
        for (int i = 0; i < count * 4 && placed < count; i++) {
            // The first attempt reuses the probed floor itself, which already lies in this chunk.
            BlockPos at = i == 0 ? floor : spotNear(level, floor, random);
            // Shifting by 4 gives the chunk index, e.g. x 47 is chunk 2 and x 48 is chunk 3, so a
            // spot across the border is skipped.
            if (at == null || at.getX() >> 4 != cx || at.getZ() >> 4 != cz) continue;
            Mob mob = (Mob) type.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
            // If the type yields no entity, the count placed so far is returned.
            if (mob == null) return placed;
            // Centres the mob on the block with a random yaw.
            mob.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                       random.nextFloat() * 360, 0);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(at),
                              EntitySpawnReason.CHUNK_GENERATION, null);
            level.addFreshEntityWithPassengers(mob);
            placed++;
        }
        return placed;
    }

    @Nullable
    private static BlockPos spotNear(WorldGenLevel level, BlockPos floor, RandomSource random) {
        // Offsets are -3..3 on each horizontal axis.
        BlockPos p = floor.offset(random.nextInt(7) - 3, 0, random.nextInt(7) - 3);
        // Scans from two above down to two below, so the highest fitting spot in the column is
        // chosen; each spot needs two open cells over a sturdy top.
        for (int dy = 2; dy >= -2; dy--) {
            BlockPos q = p.above(dy);
            if (open(level, q) && open(level, q.above()) && sturdy(level, q.below())) return q;
        }
        return null;
    }
}
