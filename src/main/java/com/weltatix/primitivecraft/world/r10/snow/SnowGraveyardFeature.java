package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.weltatix.primitivecraft.world.cave.FrozenCarcassFeature;
import com.weltatix.primitivecraft.world.r10.tundra.TundraGen;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * The Mammoth Graveyard: an elliptical flat of gravel, permafrost and coarse
 * dirt with thin snow, a number of mammoth skeletons laid out on it, a scatter
 * of loose bones and one frozen mammoth carcass. Only placed when the landmark
 * switch is on.
 */
public class SnowGraveyardFeature extends Feature<SnowGen.Config> {

    public SnowGraveyardFeature(Codec<SnowGen.Config> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<SnowGen.Config> context) {
        if (!ModR10Snow.on(ModR10Snow.LANDMARKS)) return false;
        long t0 = System.nanoTime();
        boolean placed = graveyard(context.level(), context.random(),
                SnowGen.chunkCentre(context.origin(), context.random(), 2),
                context.config().sample(context.random()));
        SnowGen.time("snow_graveyard", System.nanoTime() - t0);
        return placed;
    }

    public static boolean graveyard(WorldGenLevel level, RandomSource random, BlockPos c, int mammoths) {
        int ra = 12; // x semi-axis, z semi-axis is rb
        int rb = 9;
        if (SnowGen.nearStructure(level, c.getX(), c.getZ(), ra + 1)) return false;

        int base = SnowGen.soil(level, c.getX(), c.getZ());
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Sample a ring: the site must be reachable, roughly level and dry.
        for (int k = 0; k < 12; k++) {
            double ang = k * Math.PI / 6.0;
            int x = c.getX() + (int) Math.round(Math.cos(ang) * ra * 0.9);
            int z = c.getZ() + (int) Math.round(Math.sin(ang) * rb * 0.9);
            if (!SnowGen.inReach(level, x, z)) return false;
            int s = SnowGen.soil(level, x, z);
            if (Math.abs(s - base) > 4 || !level.getFluidState(p.set(x, s + 1, z)).isEmpty()) return false;
        }
        long seed = level.getSeed();
        for (int dx = -ra; dx <= ra; dx++) {
            for (int dz = -rb; dz <= rb; dz++) {
                // Normalised elliptical distance: 1.0 lies on the ellipse edge, so a column at dx
                // 12, dz 0 or dx 0, dz 9 is just inside and anything farther out is skipped.
                double d = Math.hypot((double) dx / ra, (double) dz / rb);
                int x = c.getX() + dx;
                int z = c.getZ() + dz;
                if (d > 1.0 || !SnowGen.inReach(level, x, z)) continue;
                int s = SnowGen.soil(level, x, z);
                BlockState top = level.getBlockState(p.set(x, s, z));
                if (!SnowGen.ground(top)) continue;
                // Coordinates are doubled before sampling the noise so the gravel, permafrost and
                // dirt patches come out smaller than at unit scale.
                double n = SnowGen.scree(seed, x * 2, z * 2);
                if (d < 0.85) {
                    BlockState floor = n < 0.35
                            ? Blocks.GRAVEL.defaultBlockState()
                            : n < 0.65
                            ? ModWorld.PERMAFROST.get().defaultBlockState()
                            : Blocks.COARSE_DIRT.defaultBlockState();
                    level.setBlock(p, floor, 2);
                }
                // Snow depth follows the distance: inside 0.6 it is 0 or 1 layer by noise, farther
                // out it grows to 1 + (int)((d - 0.6) * 8), so d 0.85 gives 3 and d 1.0 gives 4,
                // drifting deeper toward the rim.
                SnowGen.setSnow(level, x, s, z, d < 0.6 ? (n > 0.55 ? 1 : 0) : 1 + (int) ((d - 0.6) * 8.0), false);
            }
        }

        // Skeletons in random directions; up to three candidates are tried per
        // requested skeleton until the requested count is placed.
        int made = 0;
        // At most three attempts per requested skeleton; with mammoths at 0 the loop never runs,
        // and the method then returns false.
        for (int i = 0; i < mammoths * 3 && made < mammoths; i++) {
            // Offsets span about ±0.6 of each semi-axis (±7 on x, ±5 on z), which keeps skeleton
            // origins inside the flat.
            int x = c.getX() + (int) Math.round((random.nextDouble() - 0.5) * ra * 1.2);
            int z = c.getZ() + (int) Math.round((random.nextDouble() - 0.5) * rb * 1.2);
            Direction along = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            if (skeleton(level, random, x, z, along, random.nextInt(4) == 0)) made++;
        }

        // Loose bone scatter, some of them two blocks long.
        BlockState bone = Blocks.BONE_BLOCK.defaultBlockState();
        // The bound is re-evaluated on every pass, so each check draws a new random number and the
        // bone count is not a fixed 8-15.
        for (int i = 0; i < 8 + random.nextInt(8); i++) {
            int x = c.getX() + random.nextInt(2 * ra + 1) - ra;
            int z = c.getZ() + random.nextInt(2 * rb + 1) - rb;
            if (!SnowGen.inReach(level, x, z)) continue;
            int s = SnowGen.soil(level, x, z);
            BlockState over = level.getBlockState(p.set(x, s + 1, z));
            if (!SnowGen.ground(level.getBlockState(p.set(x, s, z))) || !(over.isAir() || SnowGen.snow(over))) continue;
            Direction.Axis axis = random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z;
            SnowGen.setSnow(level, x, s, z, 0, false);
            level.setBlock(p.set(x, s + 1, z), bone.setValue(RotatedPillarBlock.AXIS, axis), 2);
            if (random.nextInt(3) == 0) {
                int nx = x + (axis == Direction.Axis.X ? 1 : 0);
                int nz = z + (axis == Direction.Axis.Z ? 1 : 0);
                if (SnowGen.inReach(level, nx, nz)
                        && level.getBlockState(p.set(nx, s + 1, nz)).isAir()
                        && level.getBlockState(p.set(nx, s, nz)).isFaceSturdy(level, p, Direction.UP)) {
                    level.setBlock(p.set(nx, s + 1, nz), bone.setValue(RotatedPillarBlock.AXIS, axis), 2);
                }
            }
        }

        // Plus one unburied mammoth carcass beside the graveyard.
        double ang = random.nextDouble() * Math.PI * 2;
        SnowCarcassFeature.carcass(level, random,
                c.offset((int) (Math.cos(ang) * ra * 0.55), 0, (int) (Math.sin(ang) * rb * 0.55)),
                FrozenCarcassFeature.Kind.MAMMOTH);
        // Success depends only on the skeletons; the flat, the bones and the carcass may already
        // be written even when this returns false.
        return made > 0;
    }

    /** One skeleton laid along {@code along}; false if the ground is out of reach or too uneven. */
    static boolean skeleton(WorldGenLevel level, RandomSource random, int x, int z, Direction along, boolean broken) {
        Direction side = along.getClockWise();
        int len = 5 + random.nextInt(3);
        // Everything must stand on reached ground at comparable levels.
        int s = SnowGen.soil(level, x, z);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The checked footprint runs from u -6 to len + 1 and w -3 to 3, covering every column
        // put() writes to (u -5 to len, w -3 to 3), so one uneven column rejects the whole
        // skeleton before anything is placed.
        for (int u = -6; u <= len + 1; u++) {
            for (int w = -3; w <= 3; w++) {
                int cx = x + along.getStepX() * u + side.getStepX() * w;
                int cz = z + along.getStepZ() * u + side.getStepZ() * w;
                if (!SnowGen.inReach(level, cx, cz)) return false;
                if (Math.abs(SnowGen.soil(level, cx, cz) - s) > 2) return false;
            }
        }

        // Sometimes the whole skeleton sits one block lower.
        int sink = random.nextInt(4) == 0 ? 1 : 0;
        Direction.Axis spineAxis = along.getAxis();
        Direction.Axis ribAxis = side.getAxis();
        // Heights are relative to s, the soil level at the origin, not to each column's own
        // ground; put() decides per column whether the block may go there.
        for (int u = 0; u < len; u++) put(level, x, z, along, side, u, 0, 4 - sink, s, spineAxis); // spine
        for (int u = 1; u < len - 1; u++) {
            // A broken skeleton loses every even-numbered rib pair, and any pair can also be
            // dropped at one chance in six.
            if (broken && u % 2 == 0) continue;
            if (random.nextInt(6) == 0) continue;
            for (int w : new int[] {-1, 1}) {
                put(level, x, z, along, side, u, w, 4 - sink, s, ribAxis);
                // Each rib drops as a vertical column at w ±2, from dy 3 down to 1, below the
                // horizontal piece at ±1; laid from the bottom up, since a bone already placed above
                // would count as the column's ground.
                for (int dy = 1; dy <= 3; dy++) put(level, x, z, along, side, u, 2 * w, dy - sink, s, Direction.Axis.Y);
            }
        }
        // Cross-piece at the far end with two upright blocks below its middle, the uprights first.
        put(level, x, z, along, side, len, 0, 1 - sink, s, Direction.Axis.Y);
        put(level, x, z, along, side, len, 0, 2 - sink, s, Direction.Axis.Y);
        for (int w = -1; w <= 1; w++) put(level, x, z, along, side, len, w, 3 - sink, s, ribAxis);
        // u -2 to -1 and w 0 to 1 make a 2x2 footprint, two blocks high at dy 3 and 4.
        for (int u = -2; u <= -1; u++) { // 2x2x2 block behind the spine
            for (int w = 0; w <= 1; w++) {
                put(level, x, z, along, side, u, w, 3 - sink, s, spineAxis);
                put(level, x, z, along, side, u, w, 4 - sink, s, spineAxis);
            }
        }
        // w -1 and 2 are placed so that the two pieces sit symmetrically about the off-centre 2x2
        // block, which covers w 0 to 1.
        for (int w : new int[] {-1, 2}) { // two curved pieces, one to each side
            int out = w < 0 ? -1 : 1; // step outward
            put(level, x, z, along, side, -3, w, 2 - sink, s, spineAxis);
            put(level, x, z, along, side, -4, w + out, 2 - sink, s, spineAxis);
            put(level, x, z, along, side, -5, w + out, 3 - sink, s, Direction.Axis.Y);
            put(level, x, z, along, side, -5, w, 4 - sink, s, ribAxis);
        }

        // Snow 1-3 layers deep around the skeleton, hashed per column.
        long seed = level.getSeed();
        for (int u = -1; u <= len; u++) {
            for (int w = -3; w <= 3; w++) {
                int cx = x + along.getStepX() * u + side.getStepX() * w;
                int cz = z + along.getStepZ() * u + side.getStepZ() * w;
                int h = SnowGen.soil(level, cx, cz);
                BlockState over = level.getBlockState(p.set(cx, h + 1, cz));
                // Only columns open to the sky at h + 1 get snow, so bone blocks that were just
                // placed stay uncovered.
                if (!(over.isAir() || SnowGen.snow(over))) continue;
                if (SnowGen.ground(level.getBlockState(p.set(cx, h, cz)))) {
                    SnowGen.setSnow(level, cx, h, cz, 1 + (int) Math.floorMod(TundraGen.hash(cx, cz, seed + 61L), 3L), false);
                }
            }
        }
        return true;
    }

    /** Places one bone block: at or below the ground only into ground blocks, above it only into air, snow or buriable blocks. */
    private static void put(WorldGenLevel level, int x, int z, Direction along, Direction side,
                            int u, int w, int dy, int s, Direction.Axis axis) {
        int cx = x + along.getStepX() * u + side.getStepX() * w;
        int cz = z + along.getStepZ() * u + side.getStepZ() * w;
        if (!SnowGen.inReach(level, cx, cz)) return;
        int ground = SnowGen.soil(level, cx, cz);
        int y = s + dy;
        BlockPos at = new BlockPos(cx, y, cz);
        BlockState there = level.getBlockState(at);
        // At or below the local ground, bones only replace ground blocks; above it, only air, snow
        // or buriable blocks. Nothing else is ever overwritten.
        if (y <= ground) {
            if (!SnowGen.ground(there)) return;
        } else if (!(there.isAir() || SnowGen.snow(there) || SnowGen.buriable(there))) {
            return;
        }
        level.setBlock(at, Blocks.BONE_BLOCK.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis), 2);
    }
}
