// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Base of the events about one level. */
public abstract class LevelEvent extends Event {
    private final LevelAccessor level;

    protected LevelEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public static class Load extends LevelEvent {
        public Load(LevelAccessor level) {
            super(level);
        }
    }

    /** Asked with the spawn candidates of one category at a position; cancelling spawns nothing there. */
    public static class PotentialSpawns extends LevelEvent implements ICancellableEvent {
        private final MobCategory mobCategory;
        private final BlockPos pos;
        /**
         * This stub stores the list but gives listeners no access to it; NeoForge's class lets
         * them read, add and remove entries.
         */
        private final WeightedList<MobSpawnSettings.SpawnerData> spawns;

        public PotentialSpawns(LevelAccessor level, MobCategory category, BlockPos pos, WeightedList<MobSpawnSettings.SpawnerData> spawns) {
            super(level);
            this.mobCategory = category;
            this.pos = pos;
            this.spawns = spawns;
        }

        public MobCategory getMobCategory() {
            return mobCategory;
        }

        public BlockPos getPos() {
            return pos;
        }
    }
}
