// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.function.Predicate;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * A condition on a loot roll, written as {"condition": type id, ...}. The stand-in loads no loot
 * data and knows no condition types, so its codec reads and writes none (empty lists work).
 */
public interface LootItemCondition extends Predicate<LootContext> {
    Codec<LootItemCondition> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LootItemCondition condition) {
            return DataResult.error(() -> "No loot condition types in the stand-in: " + condition);
        }

        @Override
        public <T> DataResult<LootItemCondition> parse(DynamicOps<T> ops, T input) {
            return DataResult.error(() -> "No loot condition types in the stand-in: " + input);
        }
    };

    @Override
    boolean test(LootContext context);
}
