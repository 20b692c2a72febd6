// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.color.block;

/** The game's grass tints; with one biome everywhere in the stand-in, grass has the plains colour. */
public final class BlockTintSources {
    private static final int PLAINS_GRASS = 0x91BD59;

    private BlockTintSources() {
    }

    public static BlockTintSource grassBlock() {
        return state -> PLAINS_GRASS;
    }

    public static BlockTintSource grass() {
        return state -> PLAINS_GRASS;
    }

    public static BlockTintSource doubleTallGrass() {
        return state -> PLAINS_GRASS;
    }
}
