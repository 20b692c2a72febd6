// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.util.context.ContextKey;

/** Which values a kind of loot roll requires and which it allows (the host's ContextKeySet). */
public final class LootContextParamSet {
    private final Set<ContextKey<?>> required;
    private final Set<ContextKey<?>> allowed;

    private LootContextParamSet(Set<ContextKey<?>> required, Set<ContextKey<?>> allowed) {
        this.required = Set.copyOf(required);
        this.allowed = Set.copyOf(allowed);
    }

    public Set<ContextKey<?>> required() {
        return required;
    }

    public Set<ContextKey<?>> allowed() {
        return allowed;
    }

    static final class Builder {
        private final Set<ContextKey<?>> required = new LinkedHashSet<>();
        private final Set<ContextKey<?>> allowed = new LinkedHashSet<>();

        Builder required(ContextKey<?> key) {
            required.add(key);
            allowed.add(key);
            return this;
        }

        Builder optional(ContextKey<?> key) {
            allowed.add(key);
            return this;
        }

        LootContextParamSet build() {
            return new LootContextParamSet(required, allowed);
        }
    }
}
