/*
 * Places at most one roost per call. It tries up to eight random columns in the chunk, finds a
 * warrens floor that is open enough, looks for a perch three to seven blocks above it, heaps bones
 * on the nearest usable floor under that perch, and may add an owl. Every floor position it uses
 * must pass the warrens predicate. It returns true only when a roost was placed.
 */
package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.entity.r12u.cavelife.KillRemainsBlock;
import com.weltatix.primitivecraft.entity.r12u.cavelife.ModR12uCaveLife;
import com.weltatix.primitivecraft.registry.ModCaveFauna;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.world.cave.CaveWorldGen;
import com.mojang.serialization.Codec;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * The giant cave owl's roost: a ledge in open warrens above a heap of
 * gnawed bones (with one kill remains when enabled), optionally with an
 * owl placed at its foot.
 */
public class OwlRoostFeature extends Feature<NoneFeatureConfiguration> {
    public OwlRoostFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        Predicate<BlockPos> allowed = WarrensGen.inWarrens(level);
        ChunkPos pos = ChunkPos.containing(ctx.origin());
        // Each try picks offsets 2 to 13 into the chunk, keeping two blocks clear of its edges;
        // for a chunk starting at x 32, x falls between 34 and 45.
        for (int t = 0; t < 8; t++) {
            int x = pos.getMinBlockX() + 2 + random.nextInt(12);
            int z = pos.getMinBlockZ() + 2 + random.nextInt(12);
            int[] span = WarrensSpan.span(level, x, z);
            // A null span means this column has nothing to search; otherwise its first two entries
            // bound the floor search.
            if (span == null) continue;
            BlockPos air = CaveWorldGen.floor(level, x, z, span[0], span[1], 6, random,
                    allowed, WarrensGen::ground);
            // Enclosed spots scoring under 45 are skipped, so roosts form only in open warrens.
            if (air == null || WarrensGen.openness(level, air) < 45) continue;
            BlockPos ledge = ledge(level, air, random);
            if (ledge == null) continue;
            // The bone heap goes on the first usable floor below the ledge.
            BlockPos foot = air;
            // Scans from 1 below the ledge down to 8 below it. If no floor spot qualifies,
            // the heap falls back to the floor found earlier.
            for (int dy = 1; dy <= 8; dy++) {
                BlockPos g = new BlockPos(ledge.getX(), ledge.getY() - dy, ledge.getZ());
                if (WarrensGen.floorSpot(level, g) && allowed.test(g)) { foot = g; break; }
            }
            heap(level, foot, random, allowed);
            // Records the perch, not the heap, under the owl_roost name.
            WarrensCaptureCommand.record("owl_roost", ledge);
            // With lairResidents on, the owl is placed at the heap's foot three times out of four.
            if (WarrensConfig.enabled("lairResidents") && random.nextFloat() < 0.75f) {
                WarrensGen.resident(level, ModCaveFauna.GIANT_CAVE_OWL.get(), foot, random);
            }
            // The first successful try ends the call, so one call makes at most one roost.
            return true;
        }
        return false;
    }

    /** A perch: air with ground below, headroom above and a clear drop on one horizontal side. */
    static @Nullable BlockPos ledge(WorldGenLevel level, BlockPos air, RandomSource random) {
        // Up to 24 tries; each picks a spot 5 blocks either way in x and z, and 3 to 7 above the
        // floor air.
        for (int t = 0; t < 24; t++) {
            BlockPos p = air.offset(random.nextInt(11) - 5, 3 + random.nextInt(5), random.nextInt(11) - 5);
            // The perch needs air there and above it, so a two-block-tall mob fits, and ground
            // beneath.
            if (!level.getBlockState(p).isAir() || !level.getBlockState(p.above()).isAir()
                    || !WarrensGen.ground(level.getBlockState(p.below()))) continue;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos out = p.relative(d);
                // The drop needs the side block and the three under it to be air, four in a row;
                // the first side in the horizontal plane's order that qualifies wins.
                if (level.getBlockState(out).isAir() && level.getBlockState(out.below()).isAir()
                        && level.getBlockState(out.below(2)).isAir()
                        && level.getBlockState(out.below(3)).isAir()) return p;
            }
        }
        // After 24 misses the caller moves on to its next column.
        return null;
    }

    static void heap(WorldGenLevel level, BlockPos foot, RandomSource random, Predicate<BlockPos> allowed) {
        int bones = 0;
        // The flag means the kill remains is already done: starting it true when lairKills is off
        // makes every placed item gnawed bones.
        boolean kill = !WarrensConfig.enabled("lairKills");   // kills off: only bones are placed
        // At most 18 tries to place 6 items, so a cramped floor gets fewer.
        for (int i = 0; i < 18 && bones < 6; i++) {
            BlockPos p = foot.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
            // Each try checks one block above, at, then below foot height within 2 blocks of the
            // foot in x and z, using the first valid floor spot.
            for (int dy = 1; dy >= -1; dy--) {
                BlockPos q = p.above(dy);
                if (!WarrensGen.floorSpot(level, q) || !allowed.test(q)) continue;
                if (!kill) {
                    // When lairKills is on, the first item placed is the kill remains at stage 1
                    // or 2; flag 2 sends the change to clients.
                    level.setBlock(q, ModR12uCaveLife.KILL_REMAINS.get().defaultBlockState()
                            .setValue(KillRemainsBlock.STAGE, 1 + random.nextInt(2)), 2);
                    kill = true;
                } else {
                    level.setBlock(q, ModCaveWorld.GNAWED_BONES.get().defaultBlockState(), 2);
                }
                // The kill remains counts toward the six items.
                bones++;
                break;
            }
        }
    }
}
