// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage.loot;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** The level and the named values a loot roll is given. */
public class LootParams {
    private final ServerLevel level;
    private final Map<ContextKey<?>, Object> params;
    private final LootContextParamSet paramSet;
    private final float luck;

    private LootParams(ServerLevel level, Map<ContextKey<?>, Object> params, LootContextParamSet paramSet, float luck) {
        this.level = level;
        this.params = params;
        this.paramSet = paramSet;
        this.luck = luck;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public LootContextParamSet getParamSet() {
        return paramSet;
    }

    public boolean hasParameter(ContextKey<?> key) {
        return params.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(ContextKey<T> key) {
        T v = (T) params.get(key);
        if (v == null) throw new java.util.NoSuchElementException(String.valueOf(key));
        return v;
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> getOptionalParameter(ContextKey<T> key) {
        return Optional.ofNullable((T) params.get(key));
    }

    public float getLuck() {
        return luck;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<ContextKey<?>, Object> params = new IdentityHashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(ContextKey<T> key, T value) {
            params.put(key, value);
            return this;
        }

        public <T> Builder withOptionalParameter(ContextKey<T> key, T value) {
            if (value == null) params.remove(key);
            else params.put(key, value);
            return this;
        }

        public Builder withLuck(float luck) {
            this.luck = luck;
            return this;
        }

        public LootParams create(LootContextParamSet paramSet) {
            // No check is made against paramSet here. Minecraft throws when a required parameter
            // is missing or when a parameter the set does not allow is given; here any parameters
            // are accepted.
            return new LootParams(level, new IdentityHashMap<>(params), paramSet, luck);
        }
    }
}
