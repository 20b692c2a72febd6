// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.gametest.framework;

/** A failed game test assertion (ends the test as failed with this message). */
public class GameTestAssertException extends RuntimeException {
    private final int tick;

    public GameTestAssertException(String message, int tick) {
        super(message);
        this.tick = tick;
    }

    public int tick() {
        return tick;
    }
}
