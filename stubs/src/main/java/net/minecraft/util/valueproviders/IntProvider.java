// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** An int drawn from a random source (within getMinValue..getMaxValue). */
public abstract class IntProvider {
    public abstract int sample(RandomSource random);

    public abstract int getMinValue();

    public abstract int getMaxValue();
}
