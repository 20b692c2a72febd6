package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.world.cave.CaveWorldGen;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** The warrens' shared generation-time rules: the noise fields, placement screens and resident spawning its features use,
 *  so the rules live exactly once, here. Generation is confined to the warrens depth band, {@link #MIN}..{@link #MAX}. */
public final class WarrensGen {
    /**
     * Inclusive block Y bounds of the band; chamber and the skin feature clamp them further to the
     * level's build height.
     */
    public static final int MIN = -78;
    public static final int MAX = 8;
    /**
     * Each field and draw gets its own salt so that fields sharing a resolution do not coincide;
     * changing a salt reshapes every world generated afterwards.
     */
    static final long SALT_RIB = 20917L;
    static final long SALT_BONE = 45285L;
    static final long SALT_INSECT = 7774L;
    static final long SALT_ROOST = 8197L;
    static final long SALT_RUN = 31249L;
    static final long SALT_PICK = 39997L;
    static final long SALT_DEN = 56901L;
    /** Noise-field thresholds: a block belongs to a field where its noise lies above the value. */
    public static final float RIB = 0.665F;
    public static final float BONE = 0.70F;
    public static final float INSECT = 0.665F;
    public static final float DEN = 0.72F;

    private WarrensGen() {
    }

    public static float noise(int x, int y, int z, int res, long salt) {
        return CaveWorldGen.noise(x, y, z, res, salt);
    }

    /** A stable [0,1] value per world block - one SplitMix-style mixing pass over the coordinates and a salt.
     *  Unlike {@link #noise} it has no cell grid: every block is an independent draw. */
    public static float hash(int x, int y, int z, long salt) {
        // Distinct odd multipliers per axis keep swapped coordinates such as (1,2) and (2,1) from
        // mixing to the same value.
        long h = salt * 7146057691288625177L ^ (long) x * -7046029254386353131L ^ (long) y * -3335678366873096957L ^ (long) z * -4417276706812531889L;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        // Keeps the low 24 bits and divides by 0xFFFFFF, so the result spans 0 to 1 inclusive,
        // e.g. 0xFFFFFF gives exactly 1.0.
        return ((h & 0xFFFFFFL) / (float) 0xFFFFFF);
    }

    // The rib field, jittered by a finer field so its edges do not follow the coarse cell grid.
    public static float ribValue(int x, int y, int z) {
        // The jitter term is (n - 0.5) * 0.07, so it moves the coarse value by at most 0.035
        // either way around the RIB threshold.
        return noise(x, y, z, 14, SALT_RIB) + (noise(x, y, z, 4, SALT_RIB + 7) - 0.5F) * 0.07F;
    }

    public static boolean rib(int x, int y, int z) {
        return ribValue(x, y, z) > RIB;
    }

    public static boolean bone(int x, int y, int z) {
        return noise(x, y, z, 18, SALT_BONE) > BONE;
    }

    public static boolean insect(int x, int y, int z) {
        return noise(x, y, z, 16, SALT_INSECT) > INSECT;
    }

    public static boolean den(int x, int y, int z) {
        return noise(x, y, z, 20, SALT_DEN) > DEN;
    }

    /** Whether a block lies in the warrens, as decided by the shared cave generation. */
    public static Predicate<BlockPos> inWarrens(WorldGenLevel level) {
        return CaveWorldGen.inWarrens(level);
    }

    public static boolean ground(BlockState state) {
        return CaveWorldGen.ground(state);
    }

    /** No fluid near {@code pos}; a thin wrapper over the shared predicate so every screen uses one rule. */
    public static boolean dry(WorldGenLevel level, BlockPos pos) {
        return !CaveWorldGen.fluidNear(level, pos);
    }

    /** An air block resting on a sturdy face, in dry ground. */
    public static boolean floorSpot(WorldGenLevel level, BlockPos pos) {
        return level.getBlockState(pos).isAir()
            && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
            && dry(level, pos);
    }

    /** An air block hanging below a sturdy face, in dry ground. */
    public static boolean ceilingSpot(WorldGenLevel level, BlockPos pos) {
        return level.getBlockState(pos).isAir()
            && level.getBlockState(pos.above()).isFaceSturdy(level, pos.above(), Direction.DOWN)
            && dry(level, pos);
    }

    /** The block is dry base ground whose every neighbour is either air or an occluding block. */
    public static boolean carvable(WorldGenLevel level, BlockPos pos) {
        // Ground and dryness are checked first because they reject most blocks before the six
        // neighbour reads.
        if (!ground(level.getBlockState(pos)) || !dry(level, pos)) {
            return false;
        }
        for (Direction dir : Direction.values()) {
            BlockState neighbour = level.getBlockState(pos.relative(dir));
            if (!neighbour.isAir() && !neighbour.canOcclude()) {
                return false;
            }
        }
        // A falling block directly above would drop into the opening.
        return !(level.getBlockState(pos.above()).getBlock() instanceof FallingBlock);
    }

    /** Two blocks of collision-free, fluid-free space over an occluding floor, {@code half} blocks out in every horizontal direction. */
    public static boolean roomFor(WorldGenLevel level, BlockPos pos, int half) {
        // With half = 1 this is a 3x3 footprint: 9 columns, each with 2 clear cells and an
        // occluding block below.
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                for (int dy = 0; dy <= 1; dy++) {
                    BlockPos cell = pos.offset(dx, dy, dz);
                    if (!level.getBlockState(cell).getCollisionShape(level, cell).isEmpty() || !level.getFluidState(cell).isEmpty()) {
                        return false;
                    }
                }
                if (!level.getBlockState(pos.offset(dx, -1, dz)).canOcclude()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Number of air blocks sampled on a sparse grid around {@code pos}: every 3 blocks horizontally within 6, every 2 blocks up to 6 above. */
    public static int openness(WorldGenLevel level, BlockPos pos) {
        int score = 0;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        // Offsets -6, -3, 0, 3, 6 on each horizontal axis and 0, 2, 4, 6 upward make 5*5*4 = 100
        // samples, so scores run from 0 to 100.
        for (int dx = -6; dx <= 6; dx += 3) {
            for (int dz = -6; dz <= 6; dz += 3) {
                for (int dy = 0; dy <= 6; dy += 2) {
                    if (level.getBlockState(probe.setWithOffset(pos, dx, dy, dz)).isAir()) {
                        score++;
                    }
                }
            }
        }
        return score;
    }

    /** The most open allowed floor spot (three air blocks over ground) among {@code tries} random columns of the chunk,
     *  scanned over the warrens depth band; {@code minScore} is the lowest openness accepted. */
    public static @Nullable BlockPos chamber(WorldGenLevel level, ChunkPos chunk, RandomSource random, int tries, int minScore, Predicate<BlockPos> allowed) {
        BlockPos best = null;
        // Starting one below minScore lets a spot scoring exactly minScore win; with no qualifying
        // spot the result stays null.
        int bestScore = minScore - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The band clamped to the level's build height.
        int yMin = Math.max(WarrensGen.MIN, level.getMinY() + 1);
        int yMax = Math.min(WarrensGen.MAX, level.getMaxY() - 8);
        for (int roll = 0; roll < tries; roll++) {
            int x = chunk.getMinBlockX() + random.nextInt(16);
            int z = chunk.getMinBlockZ() + random.nextInt(16);
            // Seeds the "block below is ground" flag for the first Y; from then on it is carried
            // up the column from the previous state.
            boolean below = ground(level.getBlockState(pos.set(x, yMin - 1, z)));
            for (int y = yMin; y <= yMax; y += 1) {
                BlockState state = level.getBlockState(pos.set(x, y, z));
                boolean air = state.isAir();
                if (below && air
                    && level.getBlockState(pos.set(x, y + 1, z)).isAir()
                    && level.getBlockState(pos.set(x, y + 2, z)).isAir()) {
                    BlockPos floor = new BlockPos(x, y, z);
                    if (allowed.test(floor)) {
                        int score = openness(level, floor);
                        // Strictly greater, so among equal scores the first spot found is kept.
                        if (score > bestScore) {
                            bestScore = score;
                            best = floor;
                        }
                    }
                }
                // Uses the state read at y, not the y + 2 probe, because pos has been moved by the
                // air checks.
                below = ground(state);
            }
        }
        return best;
    }

    /** Spawns a persistent resident at {@code pos} with a random facing and reason STRUCTURE.
     *  Spiders skip {@code finalizeSpawn}, so they get no random spawn effect. */
    public static <T extends Mob> @Nullable T resident(WorldGenLevel level, EntityType<T> type, BlockPos pos, RandomSource random) {
        T mob = type.create(level.getLevel(), EntitySpawnReason.STRUCTURE);
        // Null when the type cannot be created here; callers then spawn nothing.
        if (mob == null) {
            return null;
        }
        // Centred on the block in X and Z with feet on the block's Y; the yaw is random and the
        // pitch is level.
        mob.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, random.nextFloat() * 360.0F, 0.0F);
        if (!(mob instanceof Spider)) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.STRUCTURE, null);
        }
        mob.setPersistenceRequired();
        level.addFreshEntityWithPassengers(mob);
        return mob;
    }
}
