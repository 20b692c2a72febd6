// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/** A column of layers (each a height and a block) grown from the origin in a direction, while the predicate allows. */
public record BlockColumnConfiguration(List<Layer> layers, Direction direction, BlockPredicate allowedPlacement, boolean prioritizeTip)
        implements FeatureConfiguration {
    public static final Codec<BlockColumnConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            Layer.CODEC.listOf().fieldOf("layers").forGetter(BlockColumnConfiguration::layers),
            Direction.CODEC.fieldOf("direction").forGetter(BlockColumnConfiguration::direction),
            BlockPredicate.CODEC.fieldOf("allowed_placement").forGetter(BlockColumnConfiguration::allowedPlacement),
            Codec.BOOL.fieldOf("prioritize_tip").forGetter(BlockColumnConfiguration::prioritizeTip))
            .apply(i, BlockColumnConfiguration::new));

    public record Layer(IntProvider height, BlockStateProvider state) {
        public static final Codec<Layer> CODEC = RecordCodecBuilder.create(i -> i.group(
                IntProviders.codec(0, 4096).fieldOf("height").forGetter(Layer::height),
                BlockStateProvider.CODEC.fieldOf("provider").forGetter(Layer::state))
                .apply(i, Layer::new));
    }
}
