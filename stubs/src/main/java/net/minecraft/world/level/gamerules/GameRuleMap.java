// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.gamerules;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Values for some game rules (the others keep theirs). */
public final class GameRuleMap {
    private final Map<GameRule<?>, Object> values;

    private GameRuleMap(Map<GameRule<?>, Object> values) {
        this.values = values;
    }

    public static GameRuleMap of() {
        return new GameRuleMap(new LinkedHashMap<>());
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.get(rule);
    }

    public boolean has(GameRule<?> rule) {
        return values.containsKey(rule);
    }

    public Set<GameRule<?>> keySet() {
        return values.keySet();
    }

    public static final class Builder {
        private final Map<GameRule<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(GameRule<T> rule, T value) {
            values.put(rule, value);
            return this;
        }

        public GameRuleMap build() {
            return new GameRuleMap(new LinkedHashMap<>(values));
        }
    }
}
