// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.server;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;

/** The server of a single-player world (the stand-in makes none: getSingleplayerServer() is null). */
public class IntegratedServer extends MinecraftServer {
    /** Runs the task now (one thread in the stand-in) and gives its completion. */
    public CompletableFuture<Void> submit(Runnable task) {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }
}
