// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

/** The values of a chunk section (block states or biomes), read only. */
public interface PalettedContainerRO<T> {
    T get(int x, int y, int z);

    /** Whether any value of the section matches (the host may answer true for false positives; the stand-in checks them all). */
    boolean maybeHas(Predicate<T> predicate);
}
