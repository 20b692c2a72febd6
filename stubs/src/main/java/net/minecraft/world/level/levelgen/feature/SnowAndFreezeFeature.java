// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.Fluids;

/**
 * The freeze_top_layer feature: over the origin's chunk, each column's top water source turns to ice and a snow
 * layer falls on the ground where the biome is cold enough to snow there.
 */
public class SnowAndFreezeFeature extends Feature<NoneFeatureConfiguration> {
    public SnowAndFreezeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        int x0 = origin.getX() & ~15;
        int z0 = origin.getZ() & ~15;
        BlockPos.MutableBlockPos top = new BlockPos.MutableBlockPos();
        for (int x = x0; x < x0 + 16; x++) {
            for (int z = z0; z < z0 + 16; z++) {
                top.set(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
                BlockPos below = top.below();
                Biome biome = level.getBiome(top).value();
                if (!biome.coldEnoughToSnow(below, level.getSeaLevel())) continue;
                BlockState under = level.getBlockState(below);
                if (under.is(Blocks.WATER) && level.getFluidState(below).is(Fluids.WATER) && level.getFluidState(below).isSource()) {
                    level.setBlock(below, Blocks.ICE.defaultBlockState(), 2);
                } else if (level.getBlockState(top).isAir() && Blocks.SNOW.defaultBlockState().canSurvive(level, top)) {
                    level.setBlock(top, Blocks.SNOW.defaultBlockState(), 2);
                }
            }
        }
        return true;
    }
}
