// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

/** A keyed store of an entity's synched values; setting a changed value tells the entity (onSyncedDataUpdated). */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Object holder;
    private final Object[] values;
    private final EntityDataAccessor<?>[] accessors;
    private boolean dirty;

    private SynchedEntityData(Object holder, Object[] values, EntityDataAccessor<?>[] accessors) {
        this.holder = holder;
        this.values = values;
        this.accessors = accessors;
    }

    /** Ids count up through the class hierarchy: a subclass's first id follows the last of its nearest superclass that has any. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(owner)) {
            id = LAST_ID.get(owner) + 1;
        } else {
            int found = -1;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) {
                    found = LAST_ID.get(c);
                    break;
                }
            }
            id = found + 1;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        LAST_ID.put(owner, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        int id = accessor.id();
        if (id >= values.length || accessors[id] == null) throw new IllegalArgumentException("Unknown data accessor id " + id + " for " + holder);
        return (T) values[id];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        T old = get(accessor);
        if (force || !Objects.equals(old, value)) {
            values[accessor.id()] = value;
            dirty = true;
            if (holder instanceof Entity e) e.onSyncedDataUpdated(accessor);
        }
    }

    /**
     * Nothing here ever clears this flag, unlike the game, where packing the dirty values resets
     * it, so once any value has changed this stays true.
     */
    public boolean isDirty() {
        return dirty;
    }

    public static class Builder {
        private final Object holder;
        private final Object[] values = new Object[255];
        private final EntityDataAccessor<?>[] accessors = new EntityDataAccessor<?>[255];
        private int size;

        public Builder(Object holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (accessors[id] != null) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            accessors[id] = accessor;
            values[id] = value;
            size = Math.max(size, id + 1);
            return this;
        }

        /**
         * The game's build throws when an id below the highest defined one was left undefined;
         * this stub keeps such gaps, and get then rejects those ids.
         */
        public SynchedEntityData build() {
            Object[] v = new Object[size];
            EntityDataAccessor<?>[] a = new EntityDataAccessor<?>[size];
            System.arraycopy(values, 0, v, 0, size);
            System.arraycopy(accessors, 0, a, 0, size);
            return new SynchedEntityData(holder, v, a);
        }
    }
}
