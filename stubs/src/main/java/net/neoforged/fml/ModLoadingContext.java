// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.fml;

/** Which mod is being built right now (set by the loader around each mod's construction). */
public class ModLoadingContext {
    /**
     * One instance is shared by all threads here, while FML keeps one context per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        if (active == null) {
            throw new IllegalStateException("No mod is being loaded");
        }
        return active;
    }

    public void setActiveContainer(ModContainer container) {
        this.active = container;
    }
}
