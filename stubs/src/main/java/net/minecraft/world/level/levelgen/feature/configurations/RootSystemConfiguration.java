// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** A tree (the feature) on a column of roots grown up through the ground, with hanging roots below. */
public record RootSystemConfiguration(Holder<PlacedFeature> treeFeature, int requiredVerticalSpaceForTree, int rootRadius,
        TagKey<Block> rootReplaceable, BlockStateProvider rootStateProvider, int rootPlacementAttempts, int rootColumnMaxHeight,
        int hangingRootRadius, int hangingRootsVerticalSpan, BlockStateProvider hangingRootStateProvider,
        int hangingRootPlacementAttempts, BlockPredicate allowedTreePosition) implements FeatureConfiguration {
    /**
     * The game's codec also reads a required "allowed_vertical_water_for_tree" field; this stub
     * has no such field, so the key is ignored when decoding and never written when encoding.
     */
    public static final Codec<RootSystemConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            PlacedFeature.CODEC.fieldOf("feature").forGetter(RootSystemConfiguration::treeFeature),
            Codec.intRange(1, 64).fieldOf("required_vertical_space_for_tree").forGetter(RootSystemConfiguration::requiredVerticalSpaceForTree),
            Codec.intRange(1, 64).fieldOf("root_radius").forGetter(RootSystemConfiguration::rootRadius),
            TagKey.hashedCodec(Registries.BLOCK).fieldOf("root_replaceable").forGetter(RootSystemConfiguration::rootReplaceable),
            BlockStateProvider.CODEC.fieldOf("root_state_provider").forGetter(RootSystemConfiguration::rootStateProvider),
            Codec.intRange(1, 256).fieldOf("root_placement_attempts").forGetter(RootSystemConfiguration::rootPlacementAttempts),
            Codec.intRange(1, 4096).fieldOf("root_column_max_height").forGetter(RootSystemConfiguration::rootColumnMaxHeight),
            Codec.intRange(1, 64).fieldOf("hanging_root_radius").forGetter(RootSystemConfiguration::hangingRootRadius),
            Codec.intRange(0, 16).fieldOf("hanging_roots_vertical_span").forGetter(RootSystemConfiguration::hangingRootsVerticalSpan),
            BlockStateProvider.CODEC.fieldOf("hanging_root_state_provider").forGetter(RootSystemConfiguration::hangingRootStateProvider),
            Codec.intRange(1, 256).fieldOf("hanging_root_placement_attempts").forGetter(RootSystemConfiguration::hangingRootPlacementAttempts),
            BlockPredicate.CODEC.fieldOf("allowed_tree_position").forGetter(RootSystemConfiguration::allowedTreePosition))
            .apply(i, RootSystemConfiguration::new));
}
