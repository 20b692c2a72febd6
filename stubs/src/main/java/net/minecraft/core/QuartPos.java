// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core;

/** Quarter-resolution (4x4x4) coordinates, as biomes use. */
public final class QuartPos {
    private QuartPos() {
    }

    public static int fromBlock(int block) {
        return block >> 2;
    }

    public static int toBlock(int quart) {
        return quart << 2;
    }

    public static int fromSection(int section) {
        return section << 2;
    }

    public static int toSection(int quart) {
        return quart >> 2;
    }
}
