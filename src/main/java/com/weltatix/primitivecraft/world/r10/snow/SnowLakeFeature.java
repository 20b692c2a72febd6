/*
 * Adds snow-biome water features to the world, either by opening holes in river ice or by carving
 * a frozen pond into the terrain. place chooses between the two by the config's kind string and
 * does nothing when the lakes toggle is off. It reports the elapsed nanoseconds to SnowGen.time
 * under a label for the mode. The pond path first traces a wobbly ellipse and checks the shore
 * ring and every basin column. It then writes a permafrost rim, an ice cap over water and a floor,
 * ice ridges with an open lead, sinter vents, and driftwood and plants along the shore. Inside
 * lake, the basin map keys each column by packed x and z with y zero, and the ridge list records
 * ridge cells so the vents can keep away from them.
 */
package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.r10.tundra.TundraGen;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class SnowLakeFeature extends Feature<SnowGen.Config> {

    public SnowLakeFeature(Codec<SnowGen.Config> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<SnowGen.Config> ctx) {
        // Returning here skips the timing call as well, so a disabled run leaves no timing record.
        if (!ModR10Snow.on(ModR10Snow.LAKES)) {
            return false;
        }
        long t0 = System.nanoTime();
        // Any kind other than "river_holes" takes the pond path, centred by SnowGen.chunkCentre
        // near the origin and sized by the sampled config value.
        boolean placed = ctx.config().kind().equals("river_holes")
                ? riverHoles(ctx)
                : lake(ctx.level(), ctx.random(),
                        SnowGen.chunkCentre(ctx.origin(), ctx.random(), 3), ctx.config().sample(ctx.random()));
        // The label repeats the same kind test, so it is either "snow_river_holes" or "snow_lake".
        SnowGen.time("snow_" + (ctx.config().kind().equals("river_holes") ? "river_holes" : "lake"),
                System.nanoTime() - t0);
        return placed;
    }

    private static boolean riverHoles(FeaturePlaceContext<SnowGen.Config> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        // Masking with ~15 snaps to the chunk's minimum corner; for example x 37 gives 32 and x -5
        // gives -16, so every pick stays inside that 16 by 16 chunk.
        int x0 = ctx.origin().getX() & ~15;
        int z0 = ctx.origin().getZ() & ~15;
        int holes = ctx.config().sample(random);
        int made = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // At most 24 random columns are tried, and the loop stops once the sampled number of holes
        // is made; a sample of zero makes nothing and returns false.
        for (int tries = 0; tries < 24 && made < holes; tries++) {
            int x = x0 + random.nextInt(16);
            int z = z0 + random.nextInt(16);
            // getHeight gives the first free y above the surface heightmap, so top is the highest
            // block of the column.
            int top = level.getHeight(SnowGen.surface(level), x, z) - 1;
            // only a surface cell of ice over at least two rows of water is
            // opened, so the hole is deep enough not to be a puddle
            if (!level.getBlockState(p.set(x, top, z)).is(Blocks.ICE)
                    || !level.getFluidState(p.set(x, top - 1, z)).is(FluidTags.WATER)
                    || !level.getFluidState(p.set(x, top - 2, z)).is(FluidTags.WATER)) {
                continue;
            }
            // Flag 2 sends the change to clients without neighbour updates; every write in this
            // class uses it.
            level.setBlock(p.set(x, top, z), Blocks.WATER.defaultBlockState(), 2);
            // some holes open up to two cells — an eye, not just a port
            if (random.nextBoolean() && level.getBlockState(p.set(x + 1, top, z)).is(Blocks.ICE)) {
                level.setBlock(p, Blocks.WATER.defaultBlockState(), 2);
            }
            made++;
        }
        return made > 0;
    }

    /**
     * d is the column's distance divided by the shore radius in its direction, 0 at the centre and
     * 1 at the shore; depth counts the ice row plus the water rows under it.
     */
    private record Cell(double d, int depth) {
    }

    /**
     * A permafrost-rimmed frozen pond with ice ridges across its surface.
     * Every check is made before the first block changes: a lake that fails
     * placement leaves the terrain as it found it.
     */
    public static boolean lake(WorldGenLevel level, RandomSource random, BlockPos c, int length) {
        // A length of 10 gives ra 5, and rb then falls between about 3.1 and 4.35, so rb is always
        // the shorter semi-axis.
        double ra = length / 2.0;
        double rb = ra * (0.62 + random.nextDouble() * 0.25);
        double axis = random.nextDouble() * Math.PI;
        double a1 = random.nextDouble() * Math.PI * 2;
        double a2 = random.nextDouble() * Math.PI * 2;
        // The harmonics in radius scale the shore by at most 1.22, so 1.3 times ra plus 2 covers
        // the outline; ra 5 gives reach 9, and any ra above about 15.4 is refused by the 22 limit.
        int reach = (int) Math.ceil(ra * 1.3) + 2;
        if (reach > 22 || SnowGen.nearStructure(level, c.getX(), c.getZ(), reach)) {
            return false;
        }

        // the shore ring must be dry land without ice, level within a few
        // blocks, and high enough above the world bottom to hold the basin
        int lo = Integer.MAX_VALUE;
        int hi = Integer.MIN_VALUE;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Twenty evenly spaced samples, each 8% beyond the shore radius, test the ground that the
        // rim will sit on.
        for (int k = 0; k < 20; k++) {
            double ang = k * Math.PI * 2 / 20;
            double r = radius(ang, ra, rb, axis, a1, a2) * 1.08;
            int x = c.getX() + (int) Math.round(Math.cos(ang) * r);
            int z = c.getZ() + (int) Math.round(Math.sin(ang) * r);
            int s = SnowGen.soil(level, x, z);
            BlockState below = level.getBlockState(p.set(x, s, z));
            if (!level.getFluidState(p.set(x, s + 1, z)).isEmpty()
                    || !level.getFluidState(p.set(x, s, z)).isEmpty()
                    || below.is(Blocks.ICE) || below.is(Blocks.PACKED_ICE)) {
                return false;
            }
            lo = Math.min(lo, s);
            hi = Math.max(hi, s);
        }
        // A spread of more than 4 rows is too uneven, and the margin above min Y keeps the deepest
        // floor, four rows under the surface, inside the world.
        if (hi - lo > 4 || lo <= level.getMinY() + 12) {
            return false;
        }
        int water = lo; // the surface row, where the ice cap goes
        int deepest = 2 + random.nextInt(3); // deepest column, 2-4 blocks

        Map<Long, Cell> basin = new HashMap<>();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double ang = Math.atan2(dz, dx);
                // Dividing by the direction's own radius makes d 1.0 exactly on the wobbly
                // outline, so d at most 1 means inside.
                double d = Math.hypot(dx, dz) / radius(ang, ra, rb, axis, a1, a2);
                if (d > 1.0) {
                    continue;
                }
                // A column outside SnowGen.inReach aborts the whole lake here, before anything is
                // written.
                if (!SnowGen.inReach(level, c.getX() + dx, c.getZ() + dz)) {
                    return false;
                }
                // Depth falls from deepest at the centre to 1 at the shore. For example, with
                // deepest 4 and d 0.5, pow(0.5, 0.7) is about 0.616, times 3 is 1.85, which rounds
                // to 2, giving depth 3.
                int depth = 1 + (int) Math.round(Math.pow(1.0 - d, 0.7) * (deepest - 1));
                basin.put(BlockPos.asLong(c.getX() + dx, 0, c.getZ() + dz), new Cell(d, depth));
            }
        }

        // the rim, outside the basin: ground up to the surface row is raised
        // with permafrost, so the ice cap meets earth instead of hanging over air
        BlockState bank = ModWorld.PERMAFROST.get().defaultBlockState();
        // Each horizontal neighbour outside the basin gets the rim; a neighbour shared by several
        // basin cells is simply written again with the same blocks.
        for (long key : basin.keySet()) {
            long k = key;
            int x = BlockPos.getX(k);
            int z = BlockPos.getZ(k);
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                int nx = x + dir.getStepX(), nz = z + dir.getStepZ();
                if (basin.containsKey(BlockPos.asLong(nx, 0, nz)) || !SnowGen.inReach(level, nx, nz)) {
                    continue;
                }
                int s = SnowGen.soil(level, nx, nz);
                // Columns whose soil already reaches the surface row get nothing. Each raised row
                // first calls SnowGen.clearAbove on the row under it and then places permafrost.
                for (int y = s + 1; y <= water; y++) {
                    SnowGen.clearAbove(level, nx, y - 1, nz, true);
                    level.setBlock(p.set(nx, y, nz), bank, 2);
                }
            }
        }

        // the basin: clear above the surface, then lay an ice cap over water
        // and a gravel, clay or peat floor
        long seed = level.getSeed();
        for (Map.Entry<Long, Cell> e : basin.entrySet()) {
            int x = BlockPos.getX(e.getKey()), z = BlockPos.getZ(e.getKey());
            int s = SnowGen.soil(level, x, z);
            // Clearing runs from 12 rows above the higher of soil and surface down to just above
            // water, leaving the surface row and below for the next loop.
            for (int y = Math.max(s, water) + 12; y > water; y--) {
                if (!level.getBlockState(p.set(x, y, z)).isAir()) {
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                }
            }
            int depth = e.getValue().depth();
            // Row water gets ice and the rows under it get water, so a depth of 1 puts the ice
            // straight onto the floor at water - 1.
            for (int k = 0; k < depth; k++) {
                level.setBlock(p.set(x, water - k, z),
                        k == 0 ? Blocks.ICE.defaultBlockState() : Blocks.WATER.defaultBlockState(), 2);
            }
            // Scree noise sampled at doubled coordinates picks the floor: below 0.4 gives gravel,
            // below 0.7 gives clay, and anything else gives peat.
            double f = SnowGen.scree(seed, x * 2, z * 2);
            BlockState floor = f < 0.4 ? Blocks.GRAVEL.defaultBlockState()
                    : f < 0.7 ? Blocks.CLAY.defaultBlockState()
                    : ModWorld.PEAT.get().defaultBlockState();
            level.setBlock(p.set(x, water - depth, z), floor, 2);
        }

        // one or two ice ridges across the basin: packed ice, ice and snow,
        // occasional shoulders, and on the first ridge an open-water lead
        List<long[]> ridge = new ArrayList<>();
        // There is always one ridge, and a second one with a chance of one in three.
        int ridges = 1 + (random.nextInt(3) == 0 ? 1 : 0);
        for (int r = 0; r < ridges; r++) {
            // Each ridge runs roughly across the long axis, turned by up to 0.6 radians either
            // way, and is shifted sideways by up to 0.4 ra.
            double rdir = axis + Math.PI / 2 + (random.nextDouble() - 0.5) * 1.2;
            double off = (random.nextDouble() - 0.5) * ra * 0.8;
            double wob = random.nextDouble() * Math.PI * 2;
            int lead = r == 0 ? 3 + random.nextInt(5) : 0;
            double leadAt = (random.nextDouble() - 0.5) * ra;
            // t steps by half a block while a sine of amplitude 1.6 sways the line sideways, so
            // nearby steps can land on the same cell and add it to ridge again.
            for (double t = -ra * 1.2; t <= ra * 1.2; t += 0.5) {
                double px = c.getX() + Math.cos(rdir) * t - Math.sin(rdir) * (off + 1.6 * Math.sin(t * 0.45 + wob));
                double pz = c.getZ() + Math.sin(rdir) * t + Math.cos(rdir) * (off + 1.6 * Math.sin(t * 0.45 + wob));
                int x = (int) Math.floor(px), z = (int) Math.floor(pz);
                Cell cell = basin.get(BlockPos.asLong(x, 0, z));
                if (cell == null || cell.d() > 0.9) {
                    continue;
                }
                ridge.add(new long[]{x, z});
                // Bit fields of h drive each choice: the low three bits set the height, higher
                // nibbles set the block for each row, bits 20-21 decide a shoulder, and bit 22
                // picks its side.
                long h = TundraGen.hash(x, z, seed + 31);
                int tall = (h & 7) < 2 ? 2 : 1; // mostly low ice, some ridges reach
                for (int y = 1; y <= tall; y++) {
                    // k runs from 0 to 7: 0 to 2 gives packed ice, 3 to 5 gives ice, and 6 to 7
                    // gives snow block.
                    long k = (h >>> (4 * y)) & 7;
                    BlockState slab = k < 3 ? Blocks.PACKED_ICE.defaultBlockState()
                            : k < 6 ? Blocks.ICE.defaultBlockState()
                            : Blocks.SNOW_BLOCK.defaultBlockState(); // dusted
                    level.setBlock(p.set(x, water + y, z), slab, 2);
                }
                // an occasional packed-ice shoulder to one side
                if (((h >>> 20) & 3) == 0) {
                    int sx = x + (((h >>> 22) & 1) == 0 ? 1 : -1);
                    if (basin.containsKey(BlockPos.asLong(sx, 0, z))
                            && level.getBlockState(p.set(sx, water + 1, z)).isAir()) {
                        level.setBlock(p, Blocks.PACKED_ICE.defaultBlockState(), 2);
                    }
                }
                // the lead: open water beside the ridge along a short stretch
                if (lead > 0 && Math.abs(t - leadAt) < lead) {
                    int lx = x + (int) Math.round(Math.cos(rdir + Math.PI / 2) * 1.5);
                    int lz = z + (int) Math.round(Math.sin(rdir + Math.PI / 2) * 1.5);
                    Cell lc = basin.get(BlockPos.asLong(lx, 0, lz));
                    if (lc != null && lc.depth() >= 2
                            && level.getBlockState(p.set(lx, water, lz)).is(Blocks.ICE)) {
                        level.setBlock(p, Blocks.WATER.defaultBlockState(), 2);
                    }
                }
            }
        }

        // sinter vents: an open hole in the ice over a sinter floor block,
        // kept away from the ridges
        int holes = 2 + random.nextInt(3);
        List<Map.Entry<Long, Cell>> cells = new ArrayList<>(basin.entrySet());
        int made = 0;
        for (int tries = 0; tries < 40 && made < holes && !cells.isEmpty(); tries++) {
            Map.Entry<Long, Cell> e = cells.get(random.nextInt(cells.size()));
            int x = BlockPos.getX(e.getKey()), z = BlockPos.getZ(e.getKey());
            int depth = e.getValue().depth();
            if (e.getValue().d() > 0.75 || depth < 2 || depth > 4) {
                continue;
            }
            boolean clear = true;
            for (long[] q : ridge) {
                // A candidate is kept only if its Manhattan distance from every recorded ridge
                // cell is more than 2.
                clear &= Math.abs(q[0] - x) + Math.abs(q[1] - z) > 2;
            }
            if (!clear) {
                continue;
            }
            level.setBlock(p.set(x, water, z), Blocks.WATER.defaultBlockState(), 2);
            // The sinter replaces the floor block, which the basin loop placed at water - depth.
            level.setBlock(p.set(x, water - depth, z), ModR10Snow.SINTER.get().defaultBlockState(), 2);
            made++;
        }

        // driftwood logs, sedge and cottongrass along the shore
        int logs = random.nextInt(3);
        for (int tries = 0; tries < 60; tries++) {
            double ang = random.nextDouble() * Math.PI * 2;
            // Shore picks land 1 to 3 blocks beyond the shore radius, and the checks below also
            // skip basin cells and soil more than 2 rows from the surface.
            double r = radius(ang, ra, rb, axis, a1, a2) + 1 + random.nextDouble() * 2;
            int x = c.getX() + (int) Math.round(Math.cos(ang) * r);
            int z = c.getZ() + (int) Math.round(Math.sin(ang) * r);
            if (!SnowGen.inReach(level, x, z) || basin.containsKey(BlockPos.asLong(x, 0, z))) {
                continue;
            }
            int s = SnowGen.soil(level, x, z);
            if (Math.abs(s - water) > 2) {
                continue;
            }
            // A placed log ends that try, while a failed log attempt falls through to the plant
            // check at the same spot.
            if (logs > 0 && SnowDriftwoodFeature.log(level, random, x, s, z,
                    random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z, 2 + random.nextInt(3))) {
                logs--;
                continue;
            }
            if (SnowGen.depth(level, x, s, z) <= 2) {
                // read the snow before clearAbove removes it, so it can be
                // put back if the plant cannot stand there
                BlockPos above = p.set(x, s + 1, z);
                BlockState plant = random.nextInt(3) == 0
                        ? ModWorld.COTTONGRASS.get().defaultBlockState()
                        : ModWorld.SEDGE.get().defaultBlockState();
                BlockState snowSave = level.getBlockState(above);
                SnowGen.clearAbove(level, x, s, z, false);
                // If the plant cannot stand there, the saved state is put back only when
                // SnowGen.snow accepts it, so anything else cleared stays gone.
                if (plant.canSurvive(level, above)) {
                    level.setBlock(above, plant, 2);
                } else if (SnowGen.snow(snowSave)) {
                    level.setBlock(above, snowSave, 2);
                }
            }
        }
        // Once placement has started, the result is true whatever the decorations managed to
        // place.
        return true;
    }

    /** Elliptical shore radius, shaped by two order-2/3 harmonics. */
    private static double radius(double ang, double ra, double rb, double axis, double a1, double a2) {
        // Base is the polar radius of an ellipse with semi-axis ra along axis and rb across it (at
        // ang equal to axis it is ra). The two harmonics then scale it by a factor between 0.78
        // and 1.22.
        double u = Math.cos(ang - axis), v = Math.sin(ang - axis);
        double base = 1 / Math.sqrt(u * u / (ra * ra) + v * v / (rb * rb));
        return base * (1 + 0.14 * Math.sin(2 * ang + a1) + 0.08 * Math.sin(3 * ang + a2));
    }
}
