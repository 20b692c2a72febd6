// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.FallenTreeConfiguration;

/**
 * The fallen_tree feature: a one-block stump at the origin and, a block away in a random horizontal direction, the
 * fallen log lying on solid ground, placed only where the whole log has room.
 */
public class FallenTreeFeature extends Feature<FallenTreeConfiguration> {
    public FallenTreeFeature(Codec<FallenTreeConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<FallenTreeConfiguration> context) {
        WorldGenLevel level = context.level();
        FallenTreeConfiguration config = context.config();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        if (!TreeFeature.validTreePos(level, origin) || !level.getBlockState(origin.below()).isSolid()) return false;
        Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        int length = config.logLength().sample(random);
        for (int i = 2; i < length + 2; i++) {
            BlockPos at = origin.relative(direction, i);
            if (!TreeFeature.validTreePos(level, at) || !level.getBlockState(at.below()).isSolid()) return false;
        }
        setBlock(level, origin, config.trunkProvider().getState(level, random, origin));
        for (int i = 2; i < length + 2; i++) {
            BlockPos at = origin.relative(direction, i);
            BlockState log = config.trunkProvider().getState(level, random, at);
            if (log.hasProperty(RotatedPillarBlock.AXIS)) log = log.setValue(RotatedPillarBlock.AXIS, direction.getAxis());
            setBlock(level, at, log);
        }
        return true;
    }
}
