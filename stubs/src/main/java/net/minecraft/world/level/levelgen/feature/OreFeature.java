// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

/**
 * An ore vein. Vanilla's blob shape is not rebuilt: "size" tries at spots within a small cube round the origin put the
 * first matching target's state there, a spot touching air being dropped at the air-exposure chance.
 */
public class OreFeature extends Feature<OreConfiguration> {
    public OreFeature(Codec<OreConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<OreConfiguration> context) {
        OreConfiguration config = context.config();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        int reach = Math.max(1, (int) Math.ceil(Math.cbrt(config.size) / 2.0));
        boolean placed = false;
        for (int i = 0; i < config.size; i++) {
            BlockPos pos = context.origin().offset(random.nextInt(2 * reach + 1) - reach, random.nextInt(2 * reach + 1) - reach,
                    random.nextInt(2 * reach + 1) - reach);
            BlockState here = level.getBlockState(pos);
            for (OreConfiguration.TargetBlockState target : config.targetStates) {
                if (!target.target.test(here, random)) continue;
                if (config.discardChanceOnAirExposure > 0.0F && touchesAir(level, pos)
                        && random.nextFloat() < config.discardChanceOnAirExposure) break;
                level.setBlock(pos, target.state, 2);
                placed = true;
                break;
            }
        }
        return placed;
    }

    private static boolean touchesAir(WorldGenLevel level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (level.getBlockState(pos.relative(d)).isAir()) return true;
        }
        return false;
    }
}
