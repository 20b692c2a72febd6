// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** A patch of ground (floor or ceiling) within a radius, its blocks turned to the ground state, with vegetation on it. */
public record VegetationPatchConfiguration(TagKey<Block> replaceable, BlockStateProvider groundState,
        Holder<PlacedFeature> vegetationFeature, String surface, IntProvider depth, float extraBottomBlockChance,
        int verticalRange, float vegetationChance, IntProvider xzRadius, float extraEdgeColumnChance)
        implements FeatureConfiguration {
    /**
     * Unlike the game, whose codec accepts only "floor" or "ceiling", this stub reads "surface" as
     * any string.
     */
    public static final Codec<VegetationPatchConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            TagKey.hashedCodec(Registries.BLOCK).fieldOf("replaceable").forGetter(VegetationPatchConfiguration::replaceable),
            BlockStateProvider.CODEC.fieldOf("ground_state").forGetter(VegetationPatchConfiguration::groundState),
            PlacedFeature.CODEC.fieldOf("vegetation_feature").forGetter(VegetationPatchConfiguration::vegetationFeature),
            Codec.STRING.fieldOf("surface").forGetter(VegetationPatchConfiguration::surface),
            IntProviders.codec(1, 128).fieldOf("depth").forGetter(VegetationPatchConfiguration::depth),
            Codec.floatRange(0.0F, 1.0F).fieldOf("extra_bottom_block_chance").forGetter(VegetationPatchConfiguration::extraBottomBlockChance),
            Codec.intRange(1, 256).fieldOf("vertical_range").forGetter(VegetationPatchConfiguration::verticalRange),
            Codec.floatRange(0.0F, 1.0F).fieldOf("vegetation_chance").forGetter(VegetationPatchConfiguration::vegetationChance),
            IntProviders.codec(0, 16).fieldOf("xz_radius").forGetter(VegetationPatchConfiguration::xzRadius),
            Codec.floatRange(0.0F, 1.0F).fieldOf("extra_edge_column_chance").forGetter(VegetationPatchConfiguration::extraEdgeColumnChance))
            .apply(i, VegetationPatchConfiguration::new));

    /**
     * Only exactly "ceiling" matches, case-sensitively; any other string, such as "Ceiling", gives
     * a floor patch.
     */
    public boolean ceiling() {
        return surface.equals("ceiling");
    }
}
