// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure.placement;

/** Where a structure set may start. */
public abstract class StructurePlacement {
    private final int salt;

    protected StructurePlacement(int salt) {
        this.salt = salt;
    }

    public int salt() {
        return salt;
    }
}
