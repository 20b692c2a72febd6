// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** Keeps the position when the biome there has the feature being placed. */
public class BiomeFilter extends PlacementFilter {
    private static final BiomeFilter INSTANCE = new BiomeFilter();
    public static final MapCodec<BiomeFilter> CODEC = MapCodec.unit(() -> INSTANCE);

    private BiomeFilter() {
    }

    public static BiomeFilter biome() {
        return INSTANCE;
    }

    @Override
    protected boolean shouldPlace(PlacementContext context, RandomSource random, BlockPos origin) {
        // Only a feature placed with the biome check carries itself as the top feature; then the biome at
        // the position must list it. Placed without the check, every position passes.
        PlacedFeature feature = context.topFeature().orElse(null);
        // With no top feature every position passes here; vanilla throws instead.
        return feature == null || context.getLevel().getBiome(origin).value().getGenerationSettings().hasFeature(feature);
    }

    @Override
    public PlacementModifierType<?> type() {
        return PlacementModifierType.BIOME_FILTER;
    }
}
