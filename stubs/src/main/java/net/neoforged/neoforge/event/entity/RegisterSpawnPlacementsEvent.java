// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Collects the spawn placement of each entity type; the loader hands them to SpawnPlacements.
 * AND / OR combine with what was registered earlier in this event (REPLACE drops it).
 */
public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, Entry<?>> entries = new LinkedHashMap<>();

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacementType placementType,
            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        @SuppressWarnings("unchecked")
        Entry<T> old = (Entry<T>) entries.get(entityType);
        SpawnPlacements.SpawnPredicate<T> combined = predicate;
        if (old != null && operation == Operation.AND) {
            combined = (type, level, reason, pos, random) -> old.predicate().test(type, level, reason, pos, random)
                    && predicate.test(type, level, reason, pos, random);
        } else if (old != null && operation == Operation.OR) {
            combined = (type, level, reason, pos, random) -> old.predicate().test(type, level, reason, pos, random)
                    || predicate.test(type, level, reason, pos, random);
        }
        entries.put(entityType, new Entry<>(entityType, placementType, heightmap, combined));
    }

    /** Hands every registration to SpawnPlacements. */
    public void apply() {
        for (Entry<?> entry : entries.values()) {
            entry.apply();
        }
    }

    private record Entry<T extends Entity>(EntityType<T> type, SpawnPlacementType placementType, Heightmap.Types heightmap,
            SpawnPlacements.SpawnPredicate<T> predicate) {
        void apply() {
            SpawnPlacements.register(type, placementType, heightmap, predicate);
        }
    }

    public enum Operation {
        REPLACE,
        OR,
        AND
    }
}
