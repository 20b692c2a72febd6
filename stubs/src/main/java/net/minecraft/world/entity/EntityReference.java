// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A reference to an entity by UUID, resolved through the level (the entity is kept while it is alive). */
public final class EntityReference<T extends Entity> {
    private final UUID uuid;
    private T entity;

    private EntityReference(UUID uuid, T entity) {
        this.uuid = uuid;
        this.entity = entity;
    }

    public static <T extends Entity> EntityReference<T> of(T entity) {
        return new EntityReference<>(entity.getUUID(), entity);
    }

    public static <T extends Entity> EntityReference<T> of(UUID uuid) {
        return new EntityReference<>(uuid, null);
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public boolean matches(Entity entity) {
        return this.uuid.equals(entity.getUUID());
    }

    @SuppressWarnings("unchecked")
    public T getEntity(Level level, Class<T> type) {
        if (this.entity != null && !this.entity.isRemoved()) {
            return this.entity;
        }
        Entity found = level.getEntity(this.uuid);
        if (type.isInstance(found)) {
            this.entity = (T) found;
            return this.entity;
        }
        return null;
    }

    public static LivingEntity getLivingEntity(EntityReference<LivingEntity> reference, Level level) {
        return reference != null ? reference.getEntity(level, LivingEntity.class) : null;
    }

    public static <T extends Entity> void store(EntityReference<T> reference, ValueOutput output, String key) {
        if (reference != null) {
            output.putString(key, reference.uuid.toString());
        }
    }

    public static <T extends Entity> EntityReference<T> read(ValueInput input, String key) {
        String id = input.getStringOr(key, "");
        if (id.isEmpty()) {
            return null;
        }
        try {
            return new EntityReference<>(UUID.fromString(id), null);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityReference<?> other && other.uuid.equals(this.uuid);
    }

    @Override
    public int hashCode() {
        return this.uuid.hashCode();
    }
}
