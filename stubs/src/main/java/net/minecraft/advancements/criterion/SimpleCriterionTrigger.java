// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.advancements.criterion;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * A trigger whose instances are tested when code triggers it for a player. The stand-in has no advancement
 * listeners: it records which players had a matching instance among those added with addInstance.
 */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final List<T> instances = new ArrayList<>();
    private final List<ServerPlayer> triggered = new ArrayList<>();

    public void addInstance(T instance) {
        instances.add(instance);
    }

    /**
     * Ignores each instance's player() predicate, which vanilla also matches against the player.
     */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        for (T instance : instances) {
            if (test.test(instance)) {
                triggered.add(player);
                return;
            }
        }
    }

    public List<ServerPlayer> triggeredPlayers() {
        return List.copyOf(triggered);
    }

    public interface SimpleInstance {
        Optional<ContextAwarePredicate> player();
    }
}
