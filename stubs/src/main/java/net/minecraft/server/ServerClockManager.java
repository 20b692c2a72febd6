// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.clock.WorldClock;

/** The world clocks: the stand-in has one, the overworld's day time. */
public class ServerClockManager {
    private final MinecraftServer server;

    public ServerClockManager(MinecraftServer server) {
        this.server = server;
    }

    public long getTotalTicks(Holder<WorldClock> clock) {
        return server.overworld().getDayTime();
    }

    public void setTotalTicks(Holder<WorldClock> clock, long ticks) {
        for (ServerLevel level : server.getAllLevels()) level.setDayTime(ticks);
    }
}
