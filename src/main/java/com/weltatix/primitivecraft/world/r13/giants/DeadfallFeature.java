/*
 * Lays a fallen log along the ground from the origin, with a mound of wood and dirt behind its
 * base and moss carpet or brown mushrooms on top. place runs only when the DEADFALL switch is on,
 * and it records the elapsed time under "deadfall" in GiantTreeFeature's shared timing table. fall
 * stages every block in a GiantTree, then commits them in one pass. It writes the moss cells
 * directly only after that commit succeeds, so a declined commit leaves the world untouched.
 */
package com.weltatix.primitivecraft.world.r13.giants;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r10.core.WoodSet;
import com.weltatix.primitivecraft.world.r10.refuge.ModR10Refuge;
import com.weltatix.primitivecraft.world.r10.taiga.ModR10Taiga;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/** A fallen log lying along the X or Z axis, following the ground, with a raised root plate
 * of wood and dirt behind its base and moss or mushrooms on top. */
public class DeadfallFeature extends Feature<GiantTree.Config> {
    public DeadfallFeature(Codec<GiantTree.Config> codec) { super(codec); }

    static final ResourceKey<Biome> COAL = ResourceKey.create(Registries.BIOME, PrimitiveCraft.id("coal_age_grove"));

    @Override
    public boolean place(FeaturePlaceContext<GiantTree.Config> context) {
        if (!ModR13Giants.on(ModR13Giants.DEADFALL)) return false;
        long t0 = System.nanoTime();
        // Timing is recorded whether or not fall succeeds.
        boolean ok = fall(context.level(), context.random(), context.origin(), context.config());
        GiantTreeFeature.time("deadfall", System.nanoTime() - t0);
        return ok;
    }

    public static boolean fall(WorldGenLevel level, RandomSource r, BlockPos origin, GiantTree.Config cfg) {
        List<Long> mossAt = new ArrayList<>();
        int x = origin.getX(), z = origin.getZ();
        // The heightmap gives the first free cell, so minus one is the ground block itself.
        int y = level.getHeight(GiantTree.floor(level), x, z) - 1;
        if (!GiantTree.soil(level.getBlockState(new BlockPos(x, y, z)))) return false;
        boolean coal = level.getBiome(new BlockPos(x, y + 1, z)).is(COAL);
        // In the coal grove each of the two sets has a one-in-two chance. Elsewhere nextInt(5) < 3
        // gives SEQUOIA 3 times in 5 and METASEQUOIA 2 times in 5.
        WoodSet set = coal ? (r.nextBoolean() ? ModR10Refuge.SCALE_TREE : ModR13Giants.CORDAITES)
                : (r.nextInt(5) < 3 ? ModR13Giants.SEQUOIA : ModR10Taiga.METASEQUOIA);
        GiantTree t = GiantShapes.start(set);
        Direction.Axis axis = r.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z;
        // One of sx and sz is 1 and the other is 0. Swapping them gives the sideways step: on the
        // X axis (sx=1, sz=0) the second column of a thick log sits at cz+1.
        int sx = axis == Direction.Axis.X ? 1 : 0, sz = 1 - sx;
        int len = cfg.height(r);
        boolean thick = !coal && set == ModR13Giants.SEQUOIA && r.nextBoolean();
        BlockState log = set.log.get().defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int laid = 0, lastY = y;
        for (int i = 0; i < len; i++) {
            int cx = x + sx * i, cz = z + sz * i;
            // Both the centre and the side column must be writable even for a thin log. Hitting
            // the edge truncates the log rather than declining it.
            if (!GiantTree.inReach(level, cx, cz) || !GiantTree.inReach(level, cx + sz, cz + sx)) break;
            int gy = level.getHeight(GiantTree.floor(level), cx, cz) - 1;
            if (Math.abs(gy - lastY) > 1) break; // cannot lie athwart a cliff
            // Comparing each cell with the previous one lets the log follow a gradual slope of one
            // block per step.
            lastY = gy;
            t.log(cx, gy + 1, cz, log);
            if (thick) {
                t.log(cx + sz, gy + 1, cz + sx, log);
                t.log(cx, gy + 2, cz, log);
                t.log(cx + sz, gy + 2, cz + sx, log);
            }
            int topY = gy + (thick ? 3 : 2);
            // Two times in three the cell above the log is kept clear of staged leaves and queued
            // for moss.
            if (r.nextInt(3) > 0) {
                t.leaves.remove(BlockPos.asLong(cx, topY, cz));
                mossAt.add(BlockPos.asLong(cx, topY, cz));
            }
            // One cell in five gets a branch on the opposite side, level with the lower layer of a
            // thin log or the upper layer of a thick one.
            if (r.nextInt(5) == 0) t.log(cx - sz, gy + 1 + (thick ? 1 : 0), cz - sx, t.branch);
            laid++;
        }
        // Nothing has reached the world yet, so declining a short log costs only the staging.
        if (laid < 5) return false;

        // Root plate behind the base of the log, standing across the trunk.
        int rx = x - sx, rz = z - sz; // one block behind the base, on the centreline
        int ry = level.getHeight(GiantTree.floor(level), rx, rz);
        double plate = thick ? 3.2 : 2.4; // plate radius
        BlockState wood = set.wood.get().defaultBlockState();
        for (int a = -3; a <= 3; a++) {          // across
            for (int b = -1; b <= 6; b++) {      // up the plate
                // The disc is centred plate - 0.5 above ry. With plate 2.4 the centre is at b=1.9:
                // b=2, a=0 gives d=0.1 (wood), b=0 gives 1.9 (dirt), and b=-1 gives 2.9 (skipped).
                double d = Math.hypot(a, b - plate + 0.5);
                if (d > plate) continue;
                int px = rx + sz * a, pz = rz + sx * a;
                if (!GiantTree.inReach(level, px, pz)) continue;
                // Outside the core, cells are rooted dirt with chance 1/4, coarse dirt 3/4·1/3 =
                // 1/4, and plain dirt 1/2.
                BlockState s = d < 0.9 ? wood
                        : r.nextInt(4) == 0 ? Blocks.ROOTED_DIRT.defaultBlockState()
                        : r.nextInt(3) == 0 ? Blocks.COARSE_DIRT.defaultBlockState()
                        : Blocks.DIRT.defaultBlockState();
                if (ry + b < ry) continue;
                // Plate cells are staged as wood, so commit applies the same reach and overwrite
                // checks to them.
                t.log(px, ry + b, pz, s);
            }
        }

        boolean ok = t.commit(level);
        if (ok) for (long q : mossAt) {
            p.set(BlockPos.getX(q), BlockPos.getY(q), BlockPos.getZ(q));
            // The check is repeated in the world because a cell may already be filled, or its log
            // may not have been written.
            if (level.getBlockState(p).isAir() && level.getBlockState(p.below()).is(BlockTags.LOGS))
                level.setBlock(p, (r.nextInt(7) == 0 ? Blocks.BROWN_MUSHROOM : Blocks.MOSS_CARPET).defaultBlockState(), 2);
        }
        return ok;
    }
}
