// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

/** The height range noise generation fills and its cell size. */
public record NoiseSettings(int minY, int height, int noiseSizeHorizontal, int noiseSizeVertical) {
    public static final NoiseSettings OVERWORLD_NOISE_SETTINGS = new NoiseSettings(-64, 384, 1, 2);
}
