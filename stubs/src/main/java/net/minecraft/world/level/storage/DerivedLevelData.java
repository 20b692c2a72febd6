// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage;

/** The level data of an extra level: the world's data with its own overworld data. */
public class DerivedLevelData implements ServerLevelData {
    private final WorldData worldData;
    private final ServerLevelData wrapped;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        this.worldData = worldData;
        this.wrapped = wrapped;
    }

    public WorldData worldData() {
        return worldData;
    }

    public ServerLevelData wrapped() {
        return wrapped;
    }
}
