// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** The block state codec: {"Name": block id, "Properties": {name: value}}. */
final class BlockStateCodec {
    private BlockStateCodec() {
    }

    static Codec<BlockState> create() {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, BlockState state) {
                Map<String, T> map = new LinkedHashMap<>();
                map.put("Name", ops.createString(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString()));
                if (!state.getValues().isEmpty()) {
                    Map<String, T> props = new LinkedHashMap<>();
                    for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
                        props.put(e.getKey().getName(), ops.createString(name(e.getKey(), e.getValue())));
                    }
                    map.put("Properties", ops.createMap(props));
                }
                return DataResult.success(ops.createMap(map));
            }

            @Override
            public <T> DataResult<BlockState> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    T name = map.get("Name");
                    if (name == null) return DataResult.error(() -> "No key Name in " + input);
                    return ops.getStringValue(name).flatMap(id -> {
                        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
                        if (block == null) return DataResult.error(() -> "Unknown block: " + id);
                        BlockState state = block.defaultBlockState();
                        T props = map.get("Properties");
                        if (props != null) {
                            Optional<Map<String, T>> pm = ops.getMap(props).result();
                            if (pm.isPresent()) {
                                for (Map.Entry<String, T> e : pm.get().entrySet()) {
                                    Property<?> p = block.getStateDefinition().getProperty(e.getKey());
                                    Optional<String> v = ops.getStringValue(e.getValue()).result();
                                    if (p != null && v.isPresent()) state = with(state, p, v.get());
                                }
                            }
                        }
                        return DataResult.success(state);
                    });
                });
            }

            @Override
            public String toString() {
                return "BlockState";
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <V extends Comparable<V>> String name(Property<V> property, Comparable<?> value) {
        return property.getName((V) value);
    }

    private static <V extends Comparable<V>> BlockState with(BlockState state, Property<V> property, String text) {
        Optional<V> v = property.getValue(text);
        return v.isPresent() ? state.setValue(property, v.get()) : state;
    }
}
