// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;

/** The dimensions a world is made with. */
public record WorldDimensions(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
    public Optional<LevelStem> get(ResourceKey<LevelStem> key) {
        return Optional.ofNullable(dimensions.get(key));
    }

    /** Whether the overworld is one the game calls stable (a noise generator); the mod hooks this. */
    public static boolean isStableOverworld(LevelStem dimension) {
        // Minecraft also checks type, settings and biomes.
        return dimension.generator() instanceof NoiseBasedChunkGenerator;
    }
}
