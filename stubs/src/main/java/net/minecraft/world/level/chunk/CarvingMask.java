// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.chunk;

import java.util.BitSet;

/** Which blocks of a chunk carvers have cut (chunk-local x and z, world y). */
public class CarvingMask {
    private final int minY;
    private final BitSet mask;

    public CarvingMask(int height, int minY) {
        this.minY = minY;
        this.mask = new BitSet(256 * height);
    }

    private int index(int x, int y, int z) {
        return (x & 15) | (z & 15) << 4 | (y - minY) << 8;
    }

    public void set(int x, int y, int z) {
        mask.set(index(x, y, z));
    }

    public boolean get(int x, int y, int z) {
        return mask.get(index(x, y, z));
    }
}
