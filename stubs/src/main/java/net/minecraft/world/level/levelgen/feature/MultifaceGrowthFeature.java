// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.MultifaceGrowthConfiguration;

/**
 * Grows the multiface block at the origin, if it is air, with a face on every allowed side whose neighbour it may
 * cling to (the search for a spot and the spreading are not rebuilt).
 */
public class MultifaceGrowthFeature extends Feature<MultifaceGrowthConfiguration> {
    public MultifaceGrowthFeature(Codec<MultifaceGrowthConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<MultifaceGrowthConfiguration> context) {
        MultifaceGrowthConfiguration config = context.config();
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        if (!level.getBlockState(origin).isAir()) return false;
        BlockState state = config.placeBlock().defaultBlockState();
        boolean any = false;
        for (Direction d : Direction.values()) {
            boolean allowed = d == Direction.DOWN ? config.canPlaceOnFloor()
                    : d == Direction.UP ? config.canPlaceOnCeiling() : config.canPlaceOnWall();
            BlockPos next = origin.relative(d);
            BlockState neighbour = level.getBlockState(next);
            if (!allowed || !config.canBePlacedOn().contains(neighbour.getBlock().builtInRegistryHolder())
                    || !MultifaceBlock.canAttachTo(level, d, next, neighbour) || !state.hasProperty(MultifaceBlock.getFaceProperty(d))) {
                continue;
            }
            state = state.setValue(MultifaceBlock.getFaceProperty(d), true);
            any = true;
        }
        if (any) level.setBlock(origin, state, 2);
        return any;
    }
}
