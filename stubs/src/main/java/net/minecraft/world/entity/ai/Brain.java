// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** Memories only (no behaviours run in the stand-in). */
public class Brain<E> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return this.memories.get(type) != null;
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        this.memories.remove(type);
    }
}
