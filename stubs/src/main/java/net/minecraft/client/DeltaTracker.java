// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client;

/** How far into the current tick a frame is drawn. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** A tracker always at the given partial tick. */
    static DeltaTracker fixed(float partialTick) {
        return runsNormally -> partialTick;
    }
}
