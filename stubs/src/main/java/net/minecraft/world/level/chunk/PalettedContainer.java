// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

/** The values of a 16x16x16 section (4x4x4 for biomes), read through the section's accessor. */
public class PalettedContainer<T> implements PalettedContainerRO<T> {
    /** Reads the value at section-local coordinates. */
    public interface Reader<T> {
        T get(int x, int y, int z);
    }

    private final int size;
    private final Reader<T> reader;

    public PalettedContainer(int size, Reader<T> reader) {
        this.size = size;
        this.reader = reader;
    }

    @Override
    public T get(int x, int y, int z) {
        return reader.get(x, y, z);
    }

    @Override
    public boolean maybeHas(Predicate<T> predicate) {
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int z = 0; z < size; z++) {
                    if (predicate.test(reader.get(x, y, z))) return true;
                }
            }
        }
        return false;
    }
}
