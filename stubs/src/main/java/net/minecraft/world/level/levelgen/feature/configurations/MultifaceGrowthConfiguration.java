// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.MultifaceBlock;

/** A multiface block (lichen, hoarfrost...) grown on the faces of the blocks it may cling to. */
public record MultifaceGrowthConfiguration(MultifaceBlock placeBlock, int searchRange, boolean canPlaceOnFloor,
        boolean canPlaceOnCeiling, boolean canPlaceOnWall, float chanceOfSpreading, HolderSet<Block> canBePlacedOn)
        implements FeatureConfiguration {
    /**
     * Unlike the game's class, this stub derives no list of valid directions from the floor,
     * ceiling and wall flags; it only holds the decoded values.
     */
    public static final Codec<MultifaceGrowthConfiguration> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.BLOCK.byNameCodec().comapFlatMap(b -> b instanceof MultifaceBlock m
                    ? com.mojang.serialization.DataResult.success(m)
                    : com.mojang.serialization.DataResult.<MultifaceBlock>error(() -> "Not a multiface block: " + b), m -> (Block) m)
                    .fieldOf("block").forGetter(MultifaceGrowthConfiguration::placeBlock),
            Codec.intRange(1, 64).optionalFieldOf("search_range", 10).forGetter(MultifaceGrowthConfiguration::searchRange),
            Codec.BOOL.optionalFieldOf("can_place_on_floor", false).forGetter(MultifaceGrowthConfiguration::canPlaceOnFloor),
            Codec.BOOL.optionalFieldOf("can_place_on_ceiling", false).forGetter(MultifaceGrowthConfiguration::canPlaceOnCeiling),
            Codec.BOOL.optionalFieldOf("can_place_on_wall", false).forGetter(MultifaceGrowthConfiguration::canPlaceOnWall),
            Codec.floatRange(0.0F, 1.0F).optionalFieldOf("chance_of_spreading", 0.5F).forGetter(MultifaceGrowthConfiguration::chanceOfSpreading),
            RegistryCodecs.homogeneousList(Registries.BLOCK).fieldOf("can_be_placed_on").forGetter(MultifaceGrowthConfiguration::canBePlacedOn))
            .apply(i, MultifaceGrowthConfiguration::new));
}
