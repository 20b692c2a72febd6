// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

/** The density functions noise generation reads: the climate ones and the final density. */
public record NoiseRouter(DensityFunction temperature, DensityFunction vegetation, DensityFunction continents,
        DensityFunction erosion, DensityFunction depth, DensityFunction ridges, DensityFunction finalDensity) {
}
