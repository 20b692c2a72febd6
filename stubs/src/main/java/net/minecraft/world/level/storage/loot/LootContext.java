// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage.loot;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.context.ContextKey;

/** One loot roll in progress: its parameters, its random and the table being rolled. */
public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private final Identifier queriedLootTableId;

    public LootContext(LootParams params, RandomSource random, Identifier queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public RandomSource getRandom() {
        return random;
    }

    public float getLuck() {
        return params.getLuck();
    }

    public boolean hasParameter(ContextKey<?> key) {
        return params.hasParameter(key);
    }

    public <T> T getParameter(ContextKey<T> key) {
        return params.getParameter(key);
    }

    public <T> Optional<T> getOptionalParameter(ContextKey<T> key) {
        return params.getOptionalParameter(key);
    }

    /** NeoForge: the id of the table being rolled. */
    public Identifier getQueriedLootTableId() {
        return queriedLootTableId;
    }
}
