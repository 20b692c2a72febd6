// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.PointedDripstoneConfiguration;

/** The pointed_dripstone feature: in open space under rock it hangs one (or two) long, else on rock it stands. */
public class PointedDripstoneFeature extends Feature<PointedDripstoneConfiguration> {
    public PointedDripstoneFeature(Codec<PointedDripstoneConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<PointedDripstoneConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        if (!DripstoneUtils.isEmpty(level.getBlockState(origin))) return false;
        Direction tip;
        if (DripstoneUtils.isBase(level.getBlockState(origin.above()))) tip = Direction.DOWN;
        else if (DripstoneUtils.isBase(level.getBlockState(origin.below()))) tip = Direction.UP;
        else return false;
        // Only this one base block is set. The host also spreads dripstone blocks round the base
        // at the config's spread chances.
        level.setBlock(origin.relative(tip.getOpposite()), Blocks.DRIPSTONE_BLOCK.defaultBlockState(), 2);
        int length = context.random().nextFloat() < context.config().chanceOfTallerDripstone() ? 2 : 1;
        return DripstoneUtils.growPointedDripstone(level, origin, tip, length) > 0;
    }
}
