// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The server: one overworld level (seeded), the command dispatcher, the players; tickServer() runs one game tick. */
public class MinecraftServer {
    public static final long DEFAULT_SEED = 20261212L;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private int tickCount;
    private long totalTickNanos;

    public MinecraftServer() {
        this(DEFAULT_SEED);
    }

    public MinecraftServer(long seed) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, seed));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.global();
    }

    /**
     * One game tick: ServerTickEvent.Pre, then each level (LevelTickEvent.Pre, its tick: time, scheduled and random
     * block ticks, entities; LevelTickEvent.Post), then ServerTickEvent.Post, as the host posts them.
     */
    public void tickServer() {
        long start = System.nanoTime();
        tickCount++;
        var bus = net.neoforged.neoforge.common.NeoForge.EVENT_BUS;
        bus.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels()) {
            bus.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Pre(level));
            level.tick(() -> true);
            bus.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Post(level));
        }
        bus.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(this));
        totalTickNanos += System.nanoTime() - start;
    }

    public int getTickCount() {
        return tickCount;
    }

    public long getAverageTickTimeNanos() {
        return tickCount == 0 ? 0L : totalTickNanos / tickCount;
    }

    /** The console's source: at the overworld's origin, all permissions. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(overworld(), Vec3.ZERO, 0.0F, 0.0F, null, Commands.LEVEL_OWNERS, "Server",
            Component.literal("Server"), this, false);
    }

    @Override
    public String toString() {
        return "MinecraftServer[" + levels.size() + " level(s), tick " + tickCount + "]";
    }
}
