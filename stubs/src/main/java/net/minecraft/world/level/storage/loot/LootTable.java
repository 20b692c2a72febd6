// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * A loot table. The stand-in loads no loot data, so the tables it knows have no pools and roll
 * nothing; the table keeps its random sequence id and the kind of roll it is for.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(Optional.empty());
    /** {"type": "minecraft:generic", "pools": [], "random_sequence": id?}. */
    public static final Codec<LootTable> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, LootTable table) {
            Map<String, T> map = new java.util.LinkedHashMap<>();
            map.put("type", ops.createString("minecraft:generic"));
            map.put("pools", ops.createList(java.util.stream.Stream.empty()));
            table.randomSequence.ifPresent(id -> map.put("random_sequence", ops.createString(id.toString())));
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<LootTable> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).map(map -> {
                T seq = map.get("random_sequence");
                Optional<Identifier> id = seq == null ? Optional.empty()
                        : ops.getStringValue(seq).result().map(Identifier::parse);
                return new LootTable(id);
            });
        }
    };

    private final Optional<Identifier> randomSequence;

    public LootTable(Optional<Identifier> randomSequence) {
        this.randomSequence = randomSequence;
    }

    public Optional<Identifier> getRandomSequence() {
        return randomSequence;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, params.getLevel().getRandom());
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(params, RandomSource.create(seed));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        getRandomItems(params, random, out::add);
        return out;
    }

    /** Rolls the pools into the consumer (no pools here: nothing is rolled). */
    public void getRandomItems(LootParams params, RandomSource random, Consumer<ItemStack> output) {
    }
}
