// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.gamerules;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

/** The game rules of a level, each starting at its default. */
public final class GameRules {
    public static final GameRule<Boolean> ADVANCE_TIME = new GameRule<>("advance_time", true);
    public static final GameRule<Boolean> MOB_DROPS = new GameRule<>("mob_drops", true);
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mob_griefing", true);
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>("random_tick_speed", 3);
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>("spawn_mobs", true);
    public static final GameRule<Boolean> SPAWN_MONSTERS = new GameRule<>("spawn_monsters", true);
    public static final GameRule<Boolean> SPREAD_VINES = new GameRule<>("spread_vines", true);

    private final Map<GameRule<?>, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        Object v = values.get(rule);
        return v == null ? rule.defaultValue() : (T) v;
    }

    /**
     * The server is ignored here. In Minecraft it is used to run the rule's change callbacks.
     */
    public <T> void set(GameRule<T> rule, T value, MinecraftServer server) {
        values.put(rule, value);
    }

    /** Takes every value the map holds. */
    @SuppressWarnings("unchecked")
    public void setAll(GameRuleMap map, MinecraftServer server) {
        for (GameRule<?> rule : map.keySet()) values.put(rule, map.get((GameRule<Object>) rule));
    }
}
