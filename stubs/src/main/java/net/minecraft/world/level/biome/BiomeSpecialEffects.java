// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.biome;

/** A biome's visual effects; the stand-in only carries the grass colour modifier kinds. */
public final class BiomeSpecialEffects {
    private BiomeSpecialEffects() {
    }

    public enum GrassColorModifier {
        NONE,
        DARK_FOREST,
        SWAMP
    }
}
