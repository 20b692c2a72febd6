// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** A level accessor on the server side: it knows its server level. */
public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();

    /** Adds the entity and every passenger riding it. */
    default void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) addFreshEntityWithPassengers(passenger);
    }
}
