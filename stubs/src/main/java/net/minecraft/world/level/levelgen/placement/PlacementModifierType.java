// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

/** The registered type of a placement modifier: its codec. The vanilla types that data files name are registered here. */
public interface PlacementModifierType<P extends PlacementModifier> {
    /**
     * Only these types are registered in this stub; the game also registers others, such as
     * random_offset.
     */
    PlacementModifierType<BiomeFilter> BIOME_FILTER = register("biome", () -> BiomeFilter.CODEC);
    PlacementModifierType<BlockPredicateFilter> BLOCK_PREDICATE_FILTER = register("block_predicate_filter", () -> BlockPredicateFilter.CODEC);
    PlacementModifierType<CountPlacement> COUNT = register("count", () -> CountPlacement.CODEC);
    PlacementModifierType<HeightmapPlacement> HEIGHTMAP = register("heightmap", () -> HeightmapPlacement.CODEC);
    PlacementModifierType<HeightRangePlacement> HEIGHT_RANGE = register("height_range", () -> HeightRangePlacement.CODEC);
    PlacementModifierType<InSquarePlacement> IN_SQUARE = register("in_square", () -> InSquarePlacement.CODEC);
    PlacementModifierType<RarityFilter> RARITY_FILTER = register("rarity_filter", () -> RarityFilter.CODEC);

    MapCodec<P> codec();

    private static <P extends PlacementModifier> PlacementModifierType<P> register(String name, PlacementModifierType<P> type) {
        return Registry.register(BuiltInRegistries.PLACEMENT_MODIFIER_TYPE, name, type);
    }
}
