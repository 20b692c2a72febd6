package com.weltatix.primitivecraft.world.r10.warrens;

import com.weltatix.primitivecraft.entity.wild.WolfSpider;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.weltatix.primitivecraft.registry.wild.WolfSpiderModule;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Wolf spider silk galleries. Cave silk sheets the walls and ceiling of a
 * warren chamber, mixed with cobwebs, egg sacs and gnawed bones, and a mother
 * wolf spider may nest there.
 */
public class SilkGalleryFeature extends Feature<NoneFeatureConfiguration> {

    public SilkGalleryFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        long t0 = System.nanoTime();
        // The time is recorded whether or not anything was placed, and the placed flag is passed
        // as 1 or 0.
        boolean placed = placeOnce(context);
        WarrensCaptureCommand.time("silk_gallery", System.nanoTime() - t0, placed ? 1L : 0L);
        return placed;
    }

    private boolean placeOnce(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        var allowed = WarrensGen.inWarrens(level);

        BlockPos spot = WarrensGen.chamber(level, ChunkPos.containing(context.origin()),
                context.random(), 6, 35, allowed);
        // The sheet is centred two blocks above the chamber spot with a horizontal radius from 6
        // to 9. The gallery counts as placed only if at least one block went down.
        if (spot != null && sheet(level, spot.above(2), 6 + context.random().nextInt(4), context.random(), allowed) != 0) {
            WarrensCaptureCommand.record("silk", spot.above(2));
            // a mother wolf spider with her brood guards the gallery
            if (WarrensConfig.enabled("lairResidents") && context.random().nextFloat() < 0.7F
                    && WarrensGen.roomFor(level, spot, 1)) {
                WolfSpider mother = WarrensGen.resident(level, WolfSpiderModule.TYPE.get(), spot, context.random());
                if (mother != null) mother.setBrood(3 + context.random().nextInt(4));
            }
            return true;
        }
        return false;
    }

    /**
     * An ellipsoid of silk around {@code center}, thinning towards its edge,
     * with the odd cobweb, egg sac or bone. Returns the number of blocks placed.
     */
    public static int sheet(WorldGenLevel level, BlockPos center, int radius, RandomSource random,
                            java.util.function.Predicate<BlockPos> allowed) {
        BlockState silk = ModR10Warrens.CAVE_SILK.get().defaultBlockState();
        int placed = 0;
        // The vertical radius is two thirds of the horizontal one but never less than 3. For
        // radius 6, ry is 4; for radius 9, ry is 6.
        int ry = Math.max(3, radius * 2 / 3);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dy = -ry; dy <= ry; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // d is the normalised ellipsoid distance: 0 at the centre and 1 on the
                    // surface.
                    double d = (double) (dx * dx + dz * dz) / (radius * radius)
                            + (double) (dy * dy) / (ry * ry);
                    if (d > 1.0) continue;
                    // Beyond d = 0.7 the skip chance rises linearly to 0.9 at the surface. At d =
                    // 0.85 it is 0.45.
                    if (d > 0.7 && random.nextFloat() < (d - 0.7F) * 3) continue; // the lip thins
                    m.setWithOffset(center, dx, dy, dz);
                    // Only air inside the allowed area that WarrensGen.dry accepts is filled, so
                    // existing blocks are never replaced.
                    if (!level.getBlockState(m).isAir() || !allowed.test(m) || !WarrensGen.dry(level, m)) continue;

                    BlockPos p = m.immutable();

                    // a cobweb clump in a corner under a solid ceiling
                    int sides = 0;
                    // A corner means at least two horizontal neighbours occlude and the block
                    // above is solid too.
                    for (Direction h : Direction.Plane.HORIZONTAL) {
                        if (level.getBlockState(p.relative(h)).canOcclude()) sides++;
                    }
                    if (sides >= 2 && level.getBlockState(p.above()).canOcclude()
                            && random.nextFloat() < 0.18F) {
                        level.setBlock(p, Blocks.COBWEB.defaultBlockState(), 2); // a clump, not a sheet
                        placed++;
                        continue;
                    }

                    // an egg sac hanging from the ceiling over open space
                    if (WarrensGen.ceilingSpot(level, p) && !level.getBlockState(p.below()).canOcclude()
                            && random.nextFloat() < 0.07F) {
                        level.setBlock(p, ModR10Warrens.EGG_SAC.get().defaultBlockState(), 2);
                        placed++;
                        continue;
                    }

                    // a gnawed bone or two on the silk-strewn floor
                    if (WarrensGen.floorSpot(level, p) && random.nextFloat() < 0.03F) {
                        level.setBlock(p, ModCaveWorld.GNAWED_BONES.get().defaultBlockState(), 2);
                        placed++;
                        continue;
                    }

                    // otherwise: silk on the faces it can attach to
                    BlockState sheet = silk;
                    boolean any = false;
                    for (Direction face : Direction.values()) {
                        float chance = face == Direction.DOWN ? 0.15F : 0.65F;
                        if (random.nextFloat() < chance
                                && MultifaceBlock.canAttachTo(level, face, p.relative(face),
                                level.getBlockState(p.relative(face)))) {
                            sheet = sheet.setValue(MultifaceBlock.getFaceProperty(face), true);
                            any = true;
                        }
                    }
                    if (any) {
                        level.setBlock(p, sheet, 2);
                        placed++;
                    }
                }
            }
        }
        return placed;
    }
}
