/*
 * Places at most one packrat midden in the chunk of the context origin. It tries up to twelve
 * random columns, and each must have a warren span, a floor found by the cave floor search, a
 * valid floor spot and at least two ground neighbours. The first column that passes gets the
 * midden block, a random hoard and a capture record. When lairResidents is enabled, a packrat is
 * also placed on an adjacent free floor spot, with the midden as its home.
 */
package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.entity.r12u.warrens.ModR12uWarrens;
import com.weltatix.primitivecraft.entity.r12u.warrens.PackratMiddenBlockEntity;
import com.weltatix.primitivecraft.world.cave.CaveWorldGen;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A packrat midden: a heap of sticks, bones and scavenged odds placed on a
 * warren floor against the walls, with a packrat resident beside it when lair
 * residents are enabled.
 */
public class PackratMiddenFeature extends Feature<NoneFeatureConfiguration> {

    public PackratMiddenFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        var allowed = WarrensGen.inWarrens(level);
        ChunkPos chunk = ChunkPos.containing(context.origin());

        // Twelve tries bound the search; if none passes, place returns false.
        for (int t = 0; t < 12; t++) {
            int x = chunk.getMinBlockX() + random.nextInt(16);
            int z = chunk.getMinBlockZ() + random.nextInt(16);
            int[] span = WarrensSpan.span(level, x, z);
            if (span == null) continue;
            // The two span values bound the vertical range that the floor search scans in this
            // column.
            BlockPos floor = CaveWorldGen.floor(level, x, z, span[0], span[1], 2, random, allowed, WarrensGen::ground);
            if (floor == null || !WarrensGen.floorSpot(level, floor)) continue;
            if (walls(level, floor) < 2) continue; // a midden wants a wall to back it

            level.setBlock(floor, ModR12uWarrens.PACKRAT_MIDDEN.get().defaultBlockState(), 2);
            // The hoard is filled only when the block entity at the spot is a midden entity.
            // Sticks range from 2 to 6 (2 plus nextInt(5)), and bones from 1 to 3.
            if (level.getBlockEntity(floor) instanceof PackratMiddenBlockEntity midden) {
                // a small hoard of scavenged items
                midden.add(new ItemStack(Items.STICK, 2 + random.nextInt(5)));
                midden.add(new ItemStack(Items.BONE, 1 + random.nextInt(3)));
                if (random.nextFloat() < 0.5F) midden.add(new ItemStack(Items.FLINT, 1 + random.nextInt(2)));
                if (random.nextFloat() < 0.4F) midden.add(new ItemStack(Items.FEATHER, 1 + random.nextInt(2)));
                // In 15% of middens this adds 1 to 3 nuggets, split evenly between gold and iron.
                if (random.nextFloat() < 0.15F) midden.add(new ItemStack(random.nextBoolean() ? Items.GOLD_NUGGET : Items.IRON_NUGGET, 1 + random.nextInt(3)));
            }
            WarrensCaptureCommand.record("packrat_midden", floor);

            // one packrat on the first free floor spot beside the pile
            if (WarrensConfig.enabled("lairResidents")) {
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockPos out = floor.relative(d);
                    // A side qualifies only if it is a floor spot with air directly above, leaving
                    // headroom for the packrat.
                    if (!WarrensGen.floorSpot(level, out) || !level.getBlockState(out.above()).isAir()) continue;
                    var rat = WarrensGen.resident(level, ModR12uWarrens.PACKRAT.get(), out, random);
                    if (rat != null) rat.setHome(floor); // their home is the midden
                    // The loop breaks after the first qualifying side even when resident returns
                    // null, so at most one packrat is attempted.
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Counts only the four horizontal neighbours that WarrensGen.ground accepts, giving a result
     * from 0 to 4.
     */
    static int walls(WorldGenLevel level, BlockPos p) {
        int n = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) if (WarrensGen.ground(level.getBlockState(p.relative(d)))) n++;
        return n;
    }
}
