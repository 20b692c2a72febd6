// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.foliageplacers;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/**
 * The dark oak's crown: a flat canopy round the (two-wide) top, a layer of radius+2 at the trunk's top and radius+1
 * above it, corners cut.
 */
public class DarkOakFoliagePlacer extends FoliagePlacer {
    public static final MapCodec<DarkOakFoliagePlacer> CODEC = RecordCodecBuilder.mapCodec(i -> foliagePlacerParts(i).apply(i, DarkOakFoliagePlacer::new));

    public DarkOakFoliagePlacer(net.minecraft.util.valueproviders.IntProvider radius, net.minecraft.util.valueproviders.IntProvider offset) {
        super(radius, offset);
    }

    @Override
    protected FoliagePlacerType<?> type() {
        return FoliagePlacerType.DARK_OAK_FOLIAGE_PLACER;
    }

    @Override
    protected void createFoliage(WorldGenLevel level, FoliageSetter setter, RandomSource random, TreeConfiguration config,
            int treeHeight, FoliageAttachment attachment, int foliageHeight, int leafRadius, int offset) {
        BlockPos top = attachment.pos().above(offset);
        int extra = attachment.doubleTrunk() ? 1 : 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Every attachment gets only these two rows, radius+2 then radius+1, and corners are cut
        // only where both offsets reach the radius. Minecraft's dark oak placer gives a two-wide
        // trunk more: a radius+3 row, a row above it and sometimes a fourth.
        for (int y = -1; y <= 0; y++) {
            int r = leafRadius + (y < 0 ? 2 : 1);
            for (int dx = -r; dx <= r + extra; dx++) {
                for (int dz = -r; dz <= r + extra; dz++) {
                    if (shouldSkipLocation(random, dx > 0 ? dx - extra : dx, y, dz > 0 ? dz - extra : dz, r, attachment.doubleTrunk())) continue;
                    tryPlaceLeaf(level, setter, random, config, p.setWithOffset(top, dx, y, dz));
                }
            }
        }
    }

    @Override
    public int foliageHeight(RandomSource random, int treeHeight, TreeConfiguration config) {
        // This stub fixes the height at 2 rows, matching the two rows drawn above, where
        // Minecraft's dark oak placer returns 4.
        return 2;
    }

    @Override
    protected boolean shouldSkipLocation(RandomSource random, int dx, int y, int dz, int radius, boolean doubleTrunk) {
        return Math.abs(dx) == radius && Math.abs(dz) == radius;
    }
}
