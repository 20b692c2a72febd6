// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.presets;

import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;

/** A world type: its dimensions. */
public class WorldPreset {
    private final Map<ResourceKey<LevelStem>, LevelStem> dimensions;

    public WorldPreset(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
        this.dimensions = Map.copyOf(dimensions);
    }

    public WorldDimensions createWorldDimensions() {
        return new WorldDimensions(dimensions);
    }

    public Optional<LevelStem> overworld() {
        return Optional.ofNullable(dimensions.get(LevelStem.OVERWORLD));
    }
}
