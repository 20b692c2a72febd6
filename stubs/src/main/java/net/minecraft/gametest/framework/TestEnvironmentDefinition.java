// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.gamerules.GameRuleMap;
import net.minecraft.world.level.gamerules.GameRules;

/** Something set up in the level before a test and undone after it; setup returns what teardown needs. */
public interface TestEnvironmentDefinition<SavedDataType> {
    SavedDataType setup(ServerLevel level);

    default void teardown(ServerLevel level, SavedDataType saved) {
    }

    /** Runs setup then, with its result, teardown (the runner does not know the saved type). */
    @SuppressWarnings("unchecked")
    static Runnable apply(TestEnvironmentDefinition<?> definition, ServerLevel level) {
        TestEnvironmentDefinition<Object> d = (TestEnvironmentDefinition<Object>) definition;
        Object saved = d.setup(level);
        return () -> d.teardown(level, saved);
    }

    record AllOf(List<Holder<TestEnvironmentDefinition<?>>> definitions) implements TestEnvironmentDefinition<List<Runnable>> {
        @Override
        public List<Runnable> setup(ServerLevel level) {
            List<Runnable> undo = new ArrayList<>();
            for (Holder<TestEnvironmentDefinition<?>> h : definitions) {
                if (h.isBound()) undo.add(0, apply(h.value(), level));
            }
            return undo;
        }

        @Override
        public void teardown(ServerLevel level, List<Runnable> undo) {
            for (Runnable r : undo) r.run();
        }
    }

    /** Sets the given game rules; teardown puts the old values back. */
    record SetGameRules(GameRuleMap gameRulesMap) implements TestEnvironmentDefinition<GameRuleMap> {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public GameRuleMap setup(ServerLevel level) {
            GameRules rules = level.getGameRules();
            GameRuleMap old = GameRuleMap.of();
            for (var rule : gameRulesMap.keySet()) old.set((net.minecraft.world.level.gamerules.GameRule) rule, rules.get(rule));
            rules.setAll(gameRulesMap, level.getServer());
            return old;
        }

        @Override
        public void teardown(ServerLevel level, GameRuleMap old) {
            level.getGameRules().setAll(old, level.getServer());
        }
    }

    /** Sets the weather (rain and thunder levels); teardown restores them. */
    record Weather(Type weather) implements TestEnvironmentDefinition<float[]> {
        @Override
        public float[] setup(ServerLevel level) {
            float[] old = {level.getRainLevel(1.0F), level.getThunderLevel(1.0F)};
            level.setRainLevel(weather == Type.CLEAR ? 0.0F : 1.0F);
            level.setThunderLevel(weather == Type.THUNDER ? 1.0F : 0.0F);
            return old;
        }

        @Override
        public void teardown(ServerLevel level, float[] old) {
            level.setRainLevel(old[0]);
            level.setThunderLevel(old[1]);
        }

        public enum Type {
            CLEAR,
            RAIN,
            THUNDER
        }
    }
}
