// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A mob that becomes angry at whoever hurts it, until a game time. */
public interface NeutralMob {
    long getPersistentAngerEndTime();

    void setPersistentAngerEndTime(long endTime);

    EntityReference<LivingEntity> getPersistentAngerTarget();

    void setPersistentAngerTarget(EntityReference<LivingEntity> target);

    void startPersistentAngerTimer();

    void setTarget(LivingEntity target);

    LivingEntity getTarget();

    default void addPersistentAngerSaveData(ValueOutput output) {
        output.putLong("anger_end_time", this.getPersistentAngerEndTime());
        EntityReference.store(this.getPersistentAngerTarget(), output, "angry_at");
    }

    default void readPersistentAngerSaveData(Level level, ValueInput input) {
        this.setPersistentAngerEndTime(input.getLongOr("anger_end_time", -1L));
        this.setPersistentAngerTarget(EntityReference.read(input, "angry_at"));
        this.setTarget(EntityReference.getLivingEntity(this.getPersistentAngerTarget(), level));
    }

    default void updatePersistentAnger(ServerLevel level, boolean stopWhenTargetGone) {
        LivingEntity target = this.getTarget();
        EntityReference<LivingEntity> ref = this.getPersistentAngerTarget();
        if (target != null && target.isDeadOrDying()) {
            this.stopBeingAngry();
        } else if (target == null && ref != null) {
            LivingEntity found = EntityReference.getLivingEntity(ref, level);
            if (found != null) {
                this.setTarget(found);
            } else if (stopWhenTargetGone) {
                this.stopBeingAngry();
            }
        }
        if (this.getPersistentAngerEndTime() > 0L && level.getGameTime() >= this.getPersistentAngerEndTime()) {
            this.stopBeingAngry();
        }
    }

    default boolean isAngry() {
        return this.getPersistentAngerEndTime() > 0L && this.getPersistentAngerTarget() != null;
    }

    /**
     * Only the stored target and the end time count here; Minecraft first requires that the mob
     * can attack the entity.
     */
    default boolean isAngryAt(LivingEntity entity, ServerLevel level) {
        EntityReference<LivingEntity> ref = this.getPersistentAngerTarget();
        return ref != null && ref.matches(entity) && (this.getPersistentAngerEndTime() <= 0L || level.getGameTime() < this.getPersistentAngerEndTime());
    }

    default void stopBeingAngry() {
        this.setTarget(null);
        this.setPersistentAngerTarget(null);
        this.setPersistentAngerEndTime(-1L);
    }

    Level level();

    default void setTimeToRemainAngry(long ticks) {
        this.setPersistentAngerEndTime(this.level().getGameTime() + ticks);
    }
}
