package com.weltatix.primitivecraft.world.r10.hollows;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Bracket-fungus shelves stepping up a wall or column face. Each shelf cell is supported
 * by the face or by more fungus directly behind it.
 */
public class BracketFungusFeature extends Feature<NoneFeatureConfiguration> {

    public BracketFungusFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!HollowsConfig.enabled("bracketFungi")) return false;
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos floor = context.origin();
        if (!HollowsGen.open(level, floor) || !HollowsGen.solid(level, floor.below())) return false;
        return shelves(level, random, floor.above(1 + random.nextInt(3)), 1 + random.nextInt(3));
    }

    /**
     * Public hook: shelves stepping up the nearest solid face within six blocks of {@code first},
     * in up to {@code tiers} tiers. False when nothing was placed.
     */
    public static boolean shelves(WorldGenLevel level, RandomSource random, BlockPos first, int tiers) {
        // Look for a solid face across open air, up to six blocks away in a horizontal direction.
        Direction trunk = null;
        // The distance to the face found; the shelf row starts one block short of it, in the open
        // air against the face.
        int dist = 0;
        // Starting from a random direction and stepping around all four spreads shelves evenly
        // over faces.
        Direction start = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        for (int n = 0; n < 4 && trunk == null; n++) {
            Direction d = Direction.from2DDataValue((start.get2DDataValue() + n) % 4);
            for (int k = 1; k <= 6; k++) {
                BlockPos a = first.relative(d, k);
                if (HollowsGen.open(level, a)) continue;
                // A solid block right next to the start does not count, so the face must be at
                // least two blocks away; any other blocking block ends that direction.
                if (HollowsGen.solid(level, a) && k > 1) {
                    trunk = d;
                    dist = k;
                }
                break;
            }
        }
        if (trunk == null) return false;
        BlockPos trunkFace = first.relative(trunk, dist - 1);
        Direction fungusOut = trunk.getOpposite();
        float reach = 2.6F + random.nextFloat() * 1.6F;
        int placed = 0;
        // Each tier has 72% of the previous reach, and tiers stop once reach drops below 1.
        for (int tier = 0; tier < tiers && reach >= 1.0F; tier++, reach *= 0.72F) {
            // Tiers are stacked three or four blocks apart, chosen independently per tier.
            BlockPos shelf = trunkFace.above(tier * (3 + random.nextInt(2)));
            BlockPos onto = shelf.relative(trunk);
            if (!HollowsGen.solid(level, onto)) break; // the face ended
            placed += shelf(level, shelf, fungusOut, reach);
            // A second, narrower course one block higher is added only for shelves reaching two or
            // more.
            if (reach >= 2.0F) placed += shelf(level, shelf.above(), fungusOut, reach - 1.3F); // the second course
        }
        return placed > 0;
    }

    /**
     * Public hook: shelves on a column around {@code axis}. Walks inward from {@code reach} blocks
     * out in a random direction to the first solid face and grows up to two tiers there.
     * False when no face is found or nothing was placed.
     */
    public static boolean onColumn(WorldGenLevel level, RandomSource random, BlockPos axis, int reach) {
        Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        BlockPos outside = axis.relative(d, reach);
        // Walking starts reach blocks out; a solid block at that very first position means the
        // start is inside rock, and non-solid blockers give up.
        for (int k = 0; k < reach; k++) {
            BlockPos p = outside.relative(d.getOpposite(), k);
            if (HollowsGen.open(level, p)) continue;
            if (k == 0 || !HollowsGen.solid(level, p)) return false;
            float radius = 2.0F + random.nextFloat() * 1.2F;
            int placed = 0;
            for (int tier = 0; tier < 2 && radius >= 1.0F; tier++, radius *= 0.7F) {
                BlockPos row = p.relative(d).above(tier * 3);
                // A tier whose face is not solid is skipped, but the next tier is still tried.
                if (!HollowsGen.solid(level, row.relative(d.getOpposite()))) continue;
                placed += shelf(level, row, d, radius);
                if (radius >= 2.0F) placed += shelf(level, row.above(), d, radius - 1.3F); // the second course
            }
            return placed > 0;
        }
        return false;
    }

    /** One shelf course: a half-disc of fungus reaching out from the face. */
    static int shelf(WorldGenLevel level, BlockPos centre, Direction out, float radius) {
        BlockState fungus = ModR10Hollows.BRACKET_FUNGUS.get().defaultBlockState();
        Direction along = out.getClockWise();
        int reach = (int) Math.ceil(radius);
        int placed = 0;
        for (int u = -reach; u <= reach; u++) {
            for (int v = 0; v <= reach; v++) {
                // The half-cell offset on v keeps the row touching the face from being as wide as
                // the full diameter, rounding the shelf.
                if (u * u + (v + 0.5F) * (v + 0.5F) > radius * radius) continue;
                BlockPos at = centre.relative(along, u).relative(out, v);
                // Cells are placed nearest the face first, so each row can rest on the fungus
                // placed in the row before it.
                if (!HollowsGen.open(level, at) || !supported(level, at, out)) continue;
                level.setBlock(at, fungus, 18);
                placed++;
            }
        }
        return placed;
    }

    /** A shelf only stays where there's something behind it: the face, or more fungus. */
    private static boolean supported(WorldGenLevel level, BlockPos p, Direction out) {
        BlockPos back = p.relative(out.getOpposite());
        return HollowsGen.solid(level, back) || level.getBlockState(back).is(ModR10Hollows.BRACKET_FUNGUS.get());
    }
}
