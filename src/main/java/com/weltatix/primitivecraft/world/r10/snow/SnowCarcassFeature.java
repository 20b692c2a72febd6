/*
 * Places a frozen mammoth or rhino carcass on near-level ground. place picks a spot near the chunk
 * centre and rolls the kind, and carcass does the work in three passes. The first pass checks the
 * footprint and returns false before anything is written. The second sets the parts planned by
 * FrozenCarcassFeature, sunk into the soil, and banks snow against one side. The third scatters
 * bone blocks on the other side.
 */
package com.weltatix.primitivecraft.world.r10.snow;

import com.weltatix.primitivecraft.world.cave.FrozenCarcassFeature;
import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/** A mammoth or woolly rhino bleached by the ice. Placed only on near-level
 *  ground so it can't hang in the air on sloping terrain. */
public class SnowCarcassFeature extends Feature<SnowGen.Config> {

    public SnowCarcassFeature(Codec<SnowGen.Config> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<SnowGen.Config> ctx) {
        // When the carcass toggle is off this returns false before any random value is drawn or
        // any time is recorded.
        if (!ModR10Snow.on(ModR10Snow.CARCASSES)) return false;
        long t0 = System.nanoTime();
        WorldGenLevel level = ctx.level();
        RandomSource rng = ctx.random();
        BlockPos c = SnowGen.chunkCentre(ctx.origin(), rng, 3);
        // About seven in ten carcasses are mammoths, the rest rhinos.
        FrozenCarcassFeature.Kind kind = rng.nextFloat() < 0.7F
                ? FrozenCarcassFeature.Kind.MAMMOTH : FrozenCarcassFeature.Kind.RHINO;
        boolean placed = carcass(level, rng, c, kind);
        SnowGen.time("snow_carcass", System.nanoTime() - t0);
        return placed;
    }

    /** Builds a carcass: flat at ground level, body slightly lowered so the
     *  limbs bury in the ground, a drift over the back. */
    public static boolean carcass(WorldGenLevel level, RandomSource rng, BlockPos c, FrozenCarcassFeature.Kind kind) {
        if (SnowGen.nearStructure(level, c.getX(), c.getZ(), 12)) return false;
        List<FrozenCarcassFeature.Part> parts = FrozenCarcassFeature.plan(kind, rng);
        // The extents are the highest u and v offsets plus one; an empty plan gives 1 for both.
        int len = parts.stream().mapToInt(FrozenCarcassFeature.Part::u).max().orElse(0) + 1;
        int tall = parts.stream().mapToInt(FrozenCarcassFeature.Part::v).max().orElse(0) + 1;

        boolean alongX = rng.nextBoolean();
        Direction along = alongX ? Direction.EAST : Direction.SOUTH;
        // w is applied as -(w - 1), so w = 1 lies on the centre line and larger w steps north or
        // west, the side the drift pass covers.
        Direction open = alongX ? Direction.SOUTH : Direction.EAST;
        int s = SnowGen.soil(level, c.getX(), c.getZ());
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Each column of the footprint plus a one-cell margin is checked, for len 8 that is 10 by
        // 7 columns, and it must be in reach, within two blocks of the centre's soil height, dry
        // above and ground.
        for (int u = -1; u <= len; u++) {
            for (int w = -2; w <= 4; w++) {
                int x = c.getX() + along.getStepX() * u - open.getStepX() * (w - 1);
                int z = c.getZ() + along.getStepZ() * u - open.getStepZ() * (w - 1);
                if (!SnowGen.inReach(level, x, z)) return false;
                int h = SnowGen.soil(level, x, z);
                if (Math.abs(h - s) > 2 || !level.getFluidState(p.set(x, h + 1, z)).isEmpty()
                        || !SnowGen.ground(level.getBlockState(p.set(x, h, z)))) return false;
            }
        }

        // With this sink the lowest part row (v = 0) lands at s - 1 for a mammoth and s for a
        // rhino, inside the soil.
        int sink = kind == FrozenCarcassFeature.Kind.MAMMOTH ? 2 : 1;
        Map<Long, Integer> topOf = new HashMap<>();
        for (FrozenCarcassFeature.Part part : parts) {
            int x = c.getX() + along.getStepX() * part.u() - open.getStepX() * (part.w() - 1);
            int z = c.getZ() + along.getStepZ() * part.u() - open.getStepZ() * (part.w() - 1);
            int y = s + 1 + part.v() - sink;
            level.setBlock(p.set(x, y, z), part.state(), 2);
            // topOf is keyed by column, with y fixed at 0, and keeps the highest part y in each
            // one for the drift pass.
            topOf.merge(BlockPos.asLong(x, 0, z), y, Math::max);
        }
        // Drift: high over the spine, thinning out and away to leeward.
        int ridge = s + tall - sink;
        for (int u = -1; u <= len; u++) {
            for (int w = 2; w <= 4; w++) {
                int x = c.getX() + along.getStepX() * u - open.getStepX() * (w - 1);
                int z = c.getZ() + along.getStepZ() * u - open.getStepZ() * (w - 1);
                int h = SnowGen.soil(level, x, z);
                int body = topOf.getOrDefault(BlockPos.asLong(x, 0, z), h);
                int surface = Math.max(h, body);
                int want = ridge - (w - 2) - surface;
                // This is eight layers per block of wanted height plus four, minus six past either
                // end, clamped to 0..16. With ridge 67, bare soil at 64 on w = 2 wants 3 and gets
                // 16, while w = 4 over a part topping at 66 wants -1 and gets none.
                int layers = Math.max(0, Math.min(16, want * 8 + 4 - (u < 0 || u >= len ? 6 : 0)));
                BlockState over = level.getBlockState(p.set(x, surface + 1, z));
                if (layers > 0 && (over.isAir() || SnowGen.snow(over))) {
                    SnowGen.setSnow(level, x, surface, z, layers, false);
                }
            }
        }
        // Bones where the wind scoured the drift off the windward side.
        BlockState bone = Blocks.BONE_BLOCK.defaultBlockState();
        // Bones fall two to four rows out on the side opposite the drift, from one row before the
        // first part row to one past the last.
        for (int i = 0; i < 2 + rng.nextInt(3); i++) {
            int x = c.getX() + open.getStepX() * (2 + rng.nextInt(3))
                    + along.getStepX() * (rng.nextInt(len + 2) - 1);
            int z = c.getZ() + open.getStepZ() * (2 + rng.nextInt(3))
                    + along.getStepZ() * (rng.nextInt(len + 2) - 1);
            if (!SnowGen.inReach(level, x, z)) continue;
            int h = SnowGen.soil(level, x, z);
            if (SnowGen.ground(level.getBlockState(p.set(x, h, z)))
                    && (level.getBlockState(p.set(x, h + 1, z)).isAir()
                    || SnowGen.snow(level.getBlockState(p)))) {
                // p was last set to h + 1, so the bone sits on the ground, replacing air or snow,
                // on a random horizontal axis.
                level.setBlock(p, bone.setValue(RotatedPillarBlock.AXIS,
                        rng.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z), 2);
            }
        }
        return true;
    }
}
