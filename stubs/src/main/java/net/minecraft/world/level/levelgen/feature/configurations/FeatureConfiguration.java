// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature.configurations;

/** Marker of a feature's configuration. */
public interface FeatureConfiguration {
}
