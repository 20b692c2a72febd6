// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * The server level's chunks: the stand-in loads no chunks (every chunk is there), and generates no terrain; its
 * generator is the one its level's stem gave, for the code that asks.
 */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private RandomState randomState;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.getChunk(chunkX, chunkZ);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    /** The noise state of the generator's settings for this level's seed. */
    public RandomState randomState() {
        if (randomState == null) {
            NoiseGeneratorSettings settings = getGenerator() instanceof NoiseBasedChunkGenerator noise
                ? noise.generatorSettings().value()
                : RegistryAccess.global().lookupOrThrow(Registries.NOISE_SETTINGS).getValueOrThrow(NoiseGeneratorSettings.OVERWORLD);
            randomState = RandomState.create(settings, RegistryAccess.global().lookupOrThrow(Registries.NOISE), level.getSeed());
        }
        return randomState;
    }

    /** The mobs of the level counted by category, as the last natural spawn pass would have seen them. */
    public NaturalSpawner.SpawnState getLastSpawnState() {
        Object2IntOpenHashMap<MobCategory> counts = new Object2IntOpenHashMap<>();
        for (Entity e : level.getAllEntities()) {
            if (e instanceof Mob) counts.addTo(e.getType().getCategory(), 1);
        }
        // The spawnable-chunk count is fixed at 1 here; the host passes the real count, which
        // scales each category's mob cap.
        return new NaturalSpawner.SpawnState(1, counts);
    }
}
