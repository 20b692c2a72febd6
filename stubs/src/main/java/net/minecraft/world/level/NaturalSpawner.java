// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import net.minecraft.world.entity.MobCategory;

/** Natural mob spawning (the stand-in spawns nothing on its own; it only keeps the counts of a pass). */
public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /** The counts of one spawn pass: spawnable chunks and mobs per category. */
    public static class SpawnState {
        private final int spawnableChunkCount;
        private final Object2IntOpenHashMap<MobCategory> mobCategoryCounts;

        public SpawnState(int spawnableChunkCount, Object2IntOpenHashMap<MobCategory> mobCategoryCounts) {
            this.spawnableChunkCount = spawnableChunkCount;
            this.mobCategoryCounts = mobCategoryCounts;
        }

        public int getSpawnableChunkCount() {
            return spawnableChunkCount;
        }

        public Object2IntMap<MobCategory> getMobCategoryCounts() {
            return Object2IntMaps.unmodifiable(mobCategoryCounts);
        }
    }
}
