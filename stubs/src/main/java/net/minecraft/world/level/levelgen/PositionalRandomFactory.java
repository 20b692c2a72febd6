// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** Makes a random source for a position (or a name) from one seed. */
public class PositionalRandomFactory {
    private final long seed;

    public PositionalRandomFactory(long seed) {
        this.seed = seed;
    }

    public RandomSource at(int x, int y, int z) {
        // Seeds differ from Minecraft's for the same position.
        long h = seed ^ (x * 3129871L) ^ ((long) z * 116129781L) ^ y;
        return new XoroshiroRandomSource(h * h * 42317861L + h * 11L);
    }

    public RandomSource fromHashOf(String name) {
        return new XoroshiroRandomSource(seed ^ name.hashCode() * 0x9E3779B97F4A7C15L);
    }
}
