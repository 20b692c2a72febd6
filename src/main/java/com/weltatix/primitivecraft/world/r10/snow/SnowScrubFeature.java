/*
 * Builds a snowline scrub patch in two passes. First it scatters birch shrubs in a Gaussian cloud
 * around the origin, building each with the static shrub method. Then, only if at least one shrub
 * was built, it makes forty random attempts at ground plants in a square around the origin. The
 * shrub count comes from the config's sample, the whole feature is gated by the ModR10Snow SCRUB
 * switch, and successful runs report their time through SnowGen.time. shrub checks the soil and
 * the headroom before it writes anything, then lays the logs and a leaf crown whose distances are
 * measured from those logs.
 */
package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.tundra.ModR10Tundra;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * Snowline scrub: a cluster of dwarf birch shrubs around the anchor, with berry bushes,
 * dwarf willow and sedge scattered between them.
 */
public class SnowScrubFeature extends Feature<SnowGen.Config> {
    public SnowScrubFeature(Codec<SnowGen.Config> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<SnowGen.Config> context) {
        // With the switch off nothing is written and the feature reports failure.
        if (!ModR10Snow.on(ModR10Snow.SCRUB)) return false;
        long t0 = System.nanoTime();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos o = context.origin();
        int shrubs = context.config().sample(random);
        // More than nine shrubs widen the spread, for example 10 shrubs give radius 6 and 9 give
        // radius 5.
        int radius = shrubs > 9 ? 6 : 5;
        int made = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        // Attempts are capped at three per wanted shrub, so 8 shrubs allow at most 24 tries, and
        // the loop stops early once 8 are built.
        for (int tries = 0; tries < shrubs * 3 && made < shrubs; tries++) {
            // The offset is Gaussian with a standard deviation of 0.55 × radius, which is 2.75
            // blocks at radius 5. Most shrubs therefore land within about three blocks of the
            // origin, with a few farther out.
            int x = o.getX() + (int) Math.round(random.nextGaussian() * radius * 0.55);
            int z = o.getZ() + (int) Math.round(random.nextGaussian() * radius * 0.55);
            if (!SnowGen.inReach(level, x, z)) continue;
            int s = SnowGen.soil(level, x, z);
            // The soil must lie within 3 of the origin's Y minus one: for origin Y 64, soil
            // heights 60 to 66 pass.
            if (Math.abs(s - o.getY() + 1) > 3) continue;
            // Seven in ten shrubs are tall.
            if (shrub(level, random, x, s, z, random.nextInt(10) < 7)) made++;
        }
        // If no shrub stands, no ground plants are placed and no time is recorded.
        if (made == 0) return false;

        // Ground plants between the shrubs: a limited number of berry bushes (one in three
        // sweet berries, the rest cloudberries), otherwise sedge on moss and peat and dwarf
        // willow elsewhere.
        int berries = 2 + random.nextInt(4);
        for (int tries = 0; tries < 40; tries++) {
            // nextInt(2r+3) − r − 1 spans −(r+1)…r+1, which is −6…6 at radius 5, one block wider
            // than the radius on each side.
            int x = o.getX() + random.nextInt(2 * radius + 3) - radius - 1;
            int z = o.getZ() + random.nextInt(2 * radius + 3) - radius - 1;
            if (!SnowGen.inReach(level, x, z)) continue;
            int s = SnowGen.soil(level, x, z);
            // The cell above the soil must be air or a snow layer, or the attempt is skipped.
            if (!level.getBlockState(p.set(x, s + 1, z)).isAir()
                    && !level.getBlockState(p).is(Blocks.SNOW)) continue;
            BlockState top = level.getBlockState(p.set(x, s, z));
            BlockState plant;
            // A berry bush is tried one time in three, but only while the berries budget of 2 to 5
            // is above zero.
            if (berries > 0 && random.nextInt(3) == 0) {
                // Both bush kinds get a random AGE of 1 to 3.
                plant = random.nextInt(3) == 0
                        ? Blocks.SWEET_BERRY_BUSH.defaultBlockState()
                                .setValue(SweetBerryBushBlock.AGE, 1 + random.nextInt(3))
                        : ModWorld.CLOUDBERRY_BUSH.get().defaultBlockState()
                                .setValue(SweetBerryBushBlock.AGE, 1 + random.nextInt(3));
            } else {
                plant = top.is(Blocks.MOSS_BLOCK) || top.is(ModWorld.PEAT.get())
                        ? ModWorld.SEDGE.get().defaultBlockState()
                        : ModWorld.DWARF_WILLOW.get().defaultBlockState();
            }
            if (plant.canSurvive(level, p.set(x, s + 1, z))) {
                level.setBlock(p, plant, 2);
                // The budget drops only when the placed block is a SweetBerryBushBlock or a
                // subclass of it.
                if (plant.getBlock() instanceof SweetBerryBushBlock) berries--;
            }
        }
        SnowGen.time("snow_scrub", System.nanoTime() - t0);
        return true;
    }

    /**
     * One small birch shrub: a one- or two-log trunk, sometimes with a side log at the top,
     * under a low crown of dwarf birch leaves. Returns false when the soil or the room above
     * doesn't fit.
     */
    public static boolean shrub(WorldGenLevel level, RandomSource random, int x, int y, int z, boolean tall) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // y is the soil cell itself, and the trunk starts at y + 1.
        BlockState soil = level.getBlockState(p.set(x, y, z));
        if (!soil.is(Blocks.GRASS_BLOCK) && !soil.is(Blocks.DIRT) && !soil.is(Blocks.PODZOL)
                && !soil.is(Blocks.MOSS_BLOCK) && !soil.is(Blocks.COARSE_DIRT)
                && !soil.is(ModR10Tundra.LICHEN_TURF.get()) && !soil.is(ModWorld.PEAT.get())) {
            return false;
        }
        // Room above for the trunk and the crown.
        for (int dy = 1; dy <= (tall ? 3 : 2); dy++) {
            BlockState at = level.getBlockState(p.set(x, y + dy, z));
            if (!at.isAir() && !SnowGen.snow(at) && !SnowGen.buriable(at)) return false;
        }
        BlockState log = Blocks.BIRCH_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        List<BlockPos> logs = new ArrayList<>();
        // Tall shrubs get one or two logs, and short ones always get one.
        int height = tall ? 1 + random.nextInt(2) : 1;
        logs.add(new BlockPos(x, y + 1, z));
        for (int k = 2; k <= height; k++) logs.add(new BlockPos(x, y + k, z));
        // The lean: a two-log trunk sometimes gets an extra log beside its top.
        if (tall && height == 2 && random.nextInt(3) == 0) {
            Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            // A neighbour column out of reach counts as stone, so the shrub leans nowhere.
            BlockState next = SnowGen.inReach(level, x + d.getStepX(), z + d.getStepZ())
                    ? level.getBlockState(p.set(x + d.getStepX(), y + 2, z + d.getStepZ()))
                    : Blocks.STONE.defaultBlockState();
            if (next.isAir() || SnowGen.snow(next) || SnowGen.buriable(next)) {
                logs.add(new BlockPos(x + d.getStepX(), y + 2, z + d.getStepZ()));
            }
        }
        // Grass, moss, coarse dirt and lichen turf under the trunk become dirt, while dirt, podzol
        // and peat stay as they are.
        if (!soil.is(Blocks.DIRT) && !soil.is(Blocks.PODZOL) && !soil.is(ModWorld.PEAT.get())) {
            level.setBlock(p.set(x, y, z), Blocks.DIRT.defaultBlockState(), 2);
        }
        // Logs go in before the leaves so the leaf pass sees these cells as occupied and never
        // overwrites them.
        for (BlockPos l : logs) level.setBlock(l, log, 2);

        BlockState leaf = ModR10Tundra.DWARF_BIRCH_LEAVES.get().defaultBlockState();
        // The crown has two layers, the level of the top log and the one above it.
        int top = y + height + 1;
        for (int ly = y + height; ly <= top; ly++) {
            boolean crownTop = ly == top;
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    int m = Math.abs(dx) + Math.abs(dz);
                    boolean keep;
                    if (crownTop) {
                        // On the top layer the centre is always kept and each of its four
                        // orthogonal neighbours is kept two times in three.
                        keep = m == 0 || m == 1 && random.nextInt(3) > 0;
                    } else if (m <= 1) {
                        keep = true;
                    } else if (m == 2) {
                        // Diagonal and two-away cells appear half the time on tall shrubs and a
                        // quarter of the time on short ones, and cells at Manhattan distance 4
                        // never appear.
                        keep = random.nextInt(tall ? 2 : 4) == 0;
                    } else {
                        keep = tall && m == 3 && random.nextInt(6) == 0;
                    }
                    if (!keep) continue;
                    int lx = x + dx;
                    int lz = z + dz;
                    if (!SnowGen.inReach(level, lx, lz)) continue;
                    BlockState at = level.getBlockState(p.set(lx, ly, lz));
                    if (!at.isAir() && !SnowGen.snow(at) && !SnowGen.buriable(at)) continue;
                    // Distance measured against the log cells themselves, not the trunk axis,
                    // so leaves around a leaning top log get the right value.
                    int dist = 7;
                    for (BlockPos l : logs) {
                        dist = Math.min(dist, Math.abs(l.getX() - lx) + Math.abs(l.getY() - ly) + Math.abs(l.getZ() - lz));
                    }
                    // Distance 0 is a log cell, and the kept range 1 to 4 is written into the leaf
                    // state.
                    if (dist < 1 || dist > 4) continue;
                    // The leaves are non-persistent and carry the distance computed from the
                    // nearest log.
                    level.setBlock(p, leaf.setValue(LeavesBlock.DISTANCE, dist)
                            .setValue(BlockStateProperties.PERSISTENT, false), 2);
                }
            }
        }
        return true;
    }
}
