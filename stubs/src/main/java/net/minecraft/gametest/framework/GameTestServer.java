// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.gametest.framework;

import net.minecraft.server.MinecraftServer;

/** The dedicated game test server (the stand-in runs tests on its one server instead; this only marks the type). */
public class GameTestServer extends MinecraftServer {
}
