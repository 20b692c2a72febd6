package com.weltatix.primitivecraft.world.r10.steppe;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Carves a muddy wallow into steppe ground: an irregular oval hollow below the lowest ground
 * around it, with standing water at its centre, a mud floor, and mud and coarse dirt scuffed
 * into the ground just outside its edge. Declines on water, non-soil ground, uneven sites or
 * where the surrounding walls are not solid.
 */
public class SteppeWallowFeature extends Feature<NoneFeatureConfiguration> {

    public SteppeWallowFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!ModR10Steppe.WALLOWS.getAsBoolean()) return false;
        RandomSource random = context.random();
        // Radius 3 to 6.
        return wallow(context.level(), context.origin(), 3 + random.nextInt(4), random);
    }

    public static boolean wallow(WorldGenLevel level, BlockPos origin, int radius, RandomSource random) {
        int ox = origin.getX();
        int oz = origin.getZ();
        int base = SteppeGen.ground(level, ox, oz);
        // A wallow is never started where fluid sits on the ground at the origin.
        if (!level.getFluidState(new BlockPos(ox, base + 1, oz)).isEmpty()) return false;
        // Random wobble phase, stretch and rotation give each wallow its own oval shape.
        double a1 = random.nextDouble() * Math.PI * 2.0;
        double stretch = 0.65 + random.nextDouble() * 0.35;
        double turn = random.nextDouble() * Math.PI;

        // Footprint: each column mapped to its normalized distance from the centre.
        Map<Long, Double> inside = new HashMap<>(); // key: the column packed as a long at y 0
        int reach = radius + 2;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double ax = dx * Math.cos(turn) + dz * Math.sin(turn);
                // Rotate by turn, then stretch the z axis; stretch below 1 squashes the oval along
                // it.
                double az = (-dx * Math.sin(turn) + dz * Math.cos(turn)) / stretch;
                double ang = Math.atan2(az, ax);
                // Radius wobbles plus or minus 18% twice around the circle.
                double r = radius * (1.0 + 0.18 * Math.sin(2.0 * ang + a1));
                double d = Math.hypot(ax, az) / r;
                if (d < 1.0) inside.put(BlockPos.asLong(ox + dx, 0, oz + dz), d);
            }
        }
        // Stays MAX_VALUE only for an empty footprint, which the later loops leave untouched.
        int rim = Integer.MAX_VALUE; // lowest ground just outside the footprint
        for (long key : inside.keySet()) {
            int x = BlockPos.getX(key), z = BlockPos.getZ(key);
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                if (!inside.containsKey(BlockPos.asLong(x + dir.getStepX(), 0, z + dir.getStepZ()))) {
                    rim = Math.min(rim, SteppeGen.ground(level, x + dir.getStepX(), z + dir.getStepZ()));
                }
            }
        }
        for (long key : inside.keySet()) {
            int x = BlockPos.getX(key), z = BlockPos.getZ(key);
            int g = SteppeGen.ground(level, x, z);
            // Every column must lie within one below to two above the rim, with no fluid on top.
            if (g < rim - 1 || g > rim + 2 || !level.getFluidState(new BlockPos(x, g + 1, z)).isEmpty()) return false;
            net.minecraft.world.level.block.state.BlockState top = level.getBlockState(new BlockPos(x, g, z));
            // Only carve into soil.
            if (!SteppeGen.soil(top)) return false;
        }
        for (long key : inside.keySet()) { // every outside neighbour must be solid at rim height
            int x = BlockPos.getX(key), z = BlockPos.getZ(key);
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                int nx = x + dir.getStepX(), nz = z + dir.getStepZ();
                if (inside.containsKey(BlockPos.asLong(nx, 0, nz))) continue;
                net.minecraft.world.level.block.state.BlockState wall = level.getBlockState(new BlockPos(nx, rim, nz));
                if (wall.isAir() || !wall.getFluidState().isEmpty() || wall.canBeReplaced()) return false;
            }
        }

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        net.minecraft.world.level.block.state.BlockState mud = Blocks.MUD.defaultBlockState();
        // Water fills up to one below the rim, so walls at rim height keep it in.
        int water = rim - 1; // standing-water level (shallow pools)
        for (Map.Entry<Long, Double> e : inside.entrySet()) {
            int x = BlockPos.getX(e.getKey()), z = BlockPos.getZ(e.getKey());
            double d = e.getValue();
            int g = SteppeGen.ground(level, x, z);
            // The centre holds one or two blocks of water; the outer edge may keep its floor
            // up to the rim.
            boolean pool = d < 0.42;
            // Example: rim 64 gives water at 63; the centre below 0.2 has floor 61 with two water
            // blocks, the rest of the pool has floor 62 with one, the middle floor sits at 63, and
            // the edge sits between 63 and 64.
            int floor = pool ? water - 1 - (d < 0.2 ? 1 : 0)
                    : d > 0.8 ? Math.max(water, Math.min(g, rim)) : water;
            // Clearing starts two above the old ground, removing plants and a block of anything
            // stacked there.
            for (int y = g + 2; y > floor; y--) { // clear everything above the floor
                level.setBlock(p.set(x, y, z), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            if (pool) {
                // Pool beds are mud, sometimes clay.
                level.setBlock(p.set(x, floor, z),
                        random.nextFloat() < 0.15 ? Blocks.CLAY.defaultBlockState() : mud,
                        Block.UPDATE_CLIENTS);
                for (int y = floor + 1; y <= water; y++) {
                    level.setBlock(p.set(x, y, z), Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            } else {
                // Dry floor is mud, with some coarse dirt near the edge.
                level.setBlock(p.set(x, floor, z),
                        d > 0.8 && random.nextFloat() < 0.5
                                ? Blocks.COARSE_DIRT.defaultBlockState() : mud, Block.UPDATE_CLIENTS);
                // A second mud layer under the dry floor covers what was dug away.
                level.setBlock(p.set(x, floor - 1, z), mud, Block.UPDATE_CLIENTS);
            }
        }
        // Scuff the soil just outside the edge into mud or coarse dirt, clearing what grows on it.
        for (long key : inside.keySet()) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                int nx = BlockPos.getX(key) + dir.getStepX(), nz = BlockPos.getZ(key) + dir.getStepZ();
                if (inside.containsKey(BlockPos.asLong(nx, 0, nz))) continue;
                int ng = SteppeGen.ground(level, nx, nz);
                net.minecraft.world.level.block.state.BlockState top =
                        level.getBlockState(p.set(nx, ng, nz));
                // Outside spots must be soil with replaceable space above, so solid blocks and
                // structures are left untouched.
                if (!SteppeGen.soil(top)
                        || !level.getBlockState(p.set(nx, ng + 1, nz)).canBeReplaced()) continue;
                float roll = random.nextFloat();
                // 20% of edge spots turn to mud, 35% to coarse dirt, 45% are left as they are.
                if (roll < 0.55) {
                    level.setBlock(p.set(nx, ng + 1, nz), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    level.setBlock(p.set(nx, ng, nz), roll < 0.2 ? Blocks.MUD.defaultBlockState()
                            : Blocks.COARSE_DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        return true;
    }

}
