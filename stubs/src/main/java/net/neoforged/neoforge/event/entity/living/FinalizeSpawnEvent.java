// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted before a mob's finalizeSpawn; cancelling skips it, setSpawnCancelled stops the spawn. */
public class FinalizeSpawnEvent extends MobSpawnEvent implements ICancellableEvent {
    /**
     * NeoForge's FinalizeSpawnEvent has setDifficulty and setSpawnData; this stub gives no setters
     * for them.
     */
    private DifficultyInstance difficulty;
    private final EntitySpawnReason spawnType;
    private SpawnGroupData spawnData;

    public FinalizeSpawnEvent(Mob entity, ServerLevelAccessor level, double x, double y, double z,
            DifficultyInstance difficulty, EntitySpawnReason spawnType, SpawnGroupData spawnData) {
        super(entity, level, x, y, z);
        this.difficulty = difficulty;
        this.spawnType = spawnType;
        this.spawnData = spawnData;
    }

    public DifficultyInstance getDifficulty() {
        return difficulty;
    }

    public EntitySpawnReason getSpawnType() {
        return spawnType;
    }

    public SpawnGroupData getSpawnData() {
        return spawnData;
    }

    /** The flag is the mob's own (what addFreshEntity checks). */
    public void setSpawnCancelled(boolean cancel) {
        getEntity().setSpawnCancelled(cancel);
    }

    public boolean isSpawnCancelled() {
        return getEntity().isSpawnCancelled();
    }
}
