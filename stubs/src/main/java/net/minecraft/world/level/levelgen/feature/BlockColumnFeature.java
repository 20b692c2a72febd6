// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.BlockColumnConfiguration;

/**
 * The block_column feature: each layer's height is rolled, the column runs from the origin in the direction as far
 * as the predicate allows (cut from the base, or from the tip unless prioritize_tip), and its layers are set in order.
 */
public class BlockColumnFeature extends Feature<BlockColumnConfiguration> {
    public BlockColumnFeature(Codec<BlockColumnConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<BlockColumnConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockColumnConfiguration config = context.config();
        RandomSource random = context.random();
        int n = config.layers().size();
        int[] heights = new int[n];
        int total = 0;
        for (int i = 0; i < n; i++) {
            heights[i] = config.layers().get(i).height().sample(random);
            total += heights[i];
        }
        if (total == 0) return false;
        BlockPos.MutableBlockPos pos = context.origin().mutable();
        int room = 0;
        while (room < total && config.allowedPlacement().test(level, pos)) {
            room++;
            pos.move(config.direction());
        }
        if (room == 0) return false;
        // Trim the missing length off the layers: from the base when the tip has priority, else from the tip.
        int cut = total - room;
        for (int k = 0; k < n && cut > 0; k++) {
            int i = config.prioritizeTip() ? k : n - 1 - k;
            int take = Math.min(heights[i], cut);
            heights[i] -= take;
            cut -= take;
        }
        pos.set(context.origin());
        for (int i = 0; i < n; i++) {
            for (int h = 0; h < heights[i]; h++) {
                level.setBlock(pos, config.layers().get(i).state().getState(level, random, pos), 2);
                pos.move(config.direction());
            }
        }
        return true;
    }
}
