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
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final ServerClockManager clockManager = new ServerClockManager(this);
    private final net.minecraft.world.level.storage.DimensionDataStorage dataStorage = new net.minecraft.world.level.storage.DimensionDataStorage();
    private net.minecraft.world.item.crafting.RecipeManager recipeManager;
    private net.minecraft.server.packs.resources.ResourceManager resourceManager;
    private net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager structureManager;
    /** Read by name by the mod's terrain preview (as the host's fields): runs tasks at once, and a storage that saves nothing. */
    private final java.util.concurrent.Executor executor = Runnable::run;
    private final net.minecraft.world.level.storage.LevelStorageSource.LevelStorageAccess storageSource =
        new net.minecraft.world.level.storage.LevelStorageSource(java.nio.file.Path.of("").toAbsolutePath()).new LevelStorageAccess("world");
    private final net.minecraft.world.level.storage.ServerLevelData overworldData = new net.minecraft.world.level.storage.ServerLevelData() {
    };
    private final net.minecraft.world.level.storage.WorldData worldData = () -> overworldData;
    private int tickCount;
    private long totalTickNanos;

    public MinecraftServer() {
        this(DEFAULT_SEED);
    }

    public MinecraftServer(long seed) {
        // As the host's server start: the data-driven worldgen registries come from the data files.
        net.minecraft.core.DataFiles.loadWorldgen();
        // As the host's server opens its world's save folder: what the mod writes into the world goes there.
        try {
            java.nio.file.Files.createDirectories(getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // Only the overworld is made here; the host also makes the nether and the end, so getLevel
        // for those gives null in this stub.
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

    public net.minecraft.world.level.storage.WorldData getWorldData() {
        return worldData;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ServerClockManager clockManager() {
        return clockManager;
    }

    public net.minecraft.world.level.storage.DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** The recipes (read on first use, after ModifyRecipeJsonsEvent listeners changed the JSONs, as the host). */
    public synchronized net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        if (recipeManager == null) {
            var jsons = new java.util.LinkedHashMap<>(net.minecraft.world.item.crafting.RecipeManager.readRecipeJsons());
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.ModifyRecipeJsonsEvent(jsons));
            recipeManager = new net.minecraft.world.item.crafting.RecipeManager(jsons);
        }
        return recipeManager;
    }

    /** The server's data: every data/ file on the class path. */
    public synchronized net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = new net.minecraft.server.packs.resources.ClasspathResourceManager(net.minecraft.server.packs.PackType.SERVER_DATA);
        }
        return resourceManager;
    }

    public synchronized net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureManager() {
        if (structureManager == null) structureManager = new net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager();
        return structureManager;
    }

    /** The game directory (the working directory of the start). */
    public java.nio.file.Path getServerDirectory() {
        return java.nio.file.Path.of("").toAbsolutePath();
    }

    /** Where the world's files are: the stand-in saves nothing, so this is under the game directory's "world" folder. */
    public java.nio.file.Path getWorldPath(net.minecraft.world.level.storage.LevelResource resource) {
        return getServerDirectory().resolve("world").resolve(resource.id()).normalize();
    }

    public void setDifficulty(net.minecraft.world.Difficulty difficulty, boolean forced) {
        // The forced flag is ignored here; the host leaves a locked difficulty unchanged unless
        // forced.
        for (ServerLevel level : getAllLevels()) level.setDifficulty(difficulty);
    }

    /** Sets the weather of every level (the durations are not counted down by the stand-in). */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        for (ServerLevel level : getAllLevels()) {
            level.setRainLevel(raining ? 1.0F : 0.0F);
            level.setThunderLevel(thundering ? 1.0F : 0.0F);
        }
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
        // Averaged over every tick since start; the host averages only the last 100 ticks.
        return tickCount == 0 ? 0L : totalTickNanos / tickCount;
    }

    /** The console's source: at the overworld's origin, all permissions. */
    public CommandSourceStack createCommandSourceStack() {
        // The host places its console source at the overworld's spawn point, not at the origin.
        return new CommandSourceStack(overworld(), Vec3.ZERO, 0.0F, 0.0F, null, Commands.LEVEL_OWNERS, "Server",
            Component.literal("Server"), this, false);
    }

    @Override
    public String toString() {
        return "MinecraftServer[" + levels.size() + " level(s), tick " + tickCount + "]";
    }
}
