// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.SpringConfiguration;

/**
 * The spring_feature: the fluid goes into a valid block (above a valid block if needed) whose horizontal sides
 * count exactly the rock and open (air) sides the config asks for.
 */
public class SpringFeature extends Feature<SpringConfiguration> {
    public SpringFeature(Codec<SpringConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<SpringConfiguration> context) {
        WorldGenLevel level = context.level();
        SpringConfiguration config = context.config();
        BlockPos origin = context.origin();
        if (!level.getBlockState(origin.above()).is(config.validBlocks())) return false;
        if (config.requiresBlockBelow() && !level.getBlockState(origin.below()).is(config.validBlocks())) return false;
        if (!level.getBlockState(origin).isAir() && !level.getBlockState(origin).is(config.validBlocks())) return false;
        int rock = 0;
        int holes = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            var side = level.getBlockState(origin.relative(direction));
            if (side.is(config.validBlocks())) rock++;
            else if (side.isAir()) holes++;
        }
        // The host also counts the block below toward rock and schedules a fluid tick after
        // placing. This stub does neither.
        if (!level.getBlockState(origin.below()).is(config.validBlocks()) && level.getBlockState(origin.below()).isAir()) holes++;
        if (rock != config.rockCount() || holes != config.holeCount()) return false;
        level.setBlock(origin, config.state(), 2);
        return true;
    }
}
