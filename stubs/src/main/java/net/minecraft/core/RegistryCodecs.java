// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class RegistryCodecs {
    private RegistryCodecs() {
    }

    /** A holder written as the id of a registered element, or inline as the element itself (a direct holder). */
    public static <E> Codec<Holder<E>> idOrInline(ResourceKey<? extends Registry<E>> registryKey, Codec<E> direct) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, Holder<E> input) {
                return input.unwrapKey().isPresent()
                    ? MappedRegistry.<E>forKey(registryKey).holderByNameCodec().encodeStart(ops, input)
                    : direct.encodeStart(ops, input.value());
            }

            @Override
            public <T> DataResult<Holder<E>> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
                return ops.getStringValue(input).isSuccess()
                    ? MappedRegistry.<E>forKey(registryKey).holderByNameCodec().parse(ops, input)
                    : direct.parse(ops, input).map(Holder::direct);
            }
        };
    }

    /** A holder set written as "#tag", one id, or a list of ids (elements looked up in the registry of the key). */
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registryKey) {
        // Elements come from the global registry whatever the ops are; the game takes them from
        // RegistryOps and fails with other ops.
        Codec<HolderSet<E>> list = Identifier.CODEC.listOf().comapFlatMap(ids -> {
            MappedRegistry<E> registry = MappedRegistry.forKey(registryKey);
            List<Holder<E>> out = new ArrayList<>();
            for (Identifier id : ids) {
                var h = registry.get(id);
                if (h.isEmpty()) return DataResult.error(() -> "Unknown element " + id + " in " + registryKey.identifier());
                out.add(h.get());
            }
            return DataResult.success(HolderSet.direct(out));
        }, set -> set.stream().map(h -> h.unwrapKey().orElseThrow().identifier()).toList());
        Codec<HolderSet<E>> single = Codec.STRING.comapFlatMap(s -> {
            MappedRegistry<E> registry = MappedRegistry.forKey(registryKey);
            if (s.startsWith("#")) {
                return Identifier.read(s.substring(1)).map(id -> (HolderSet<E>) registry.getOrThrow(TagKey.create(registryKey, id)));
            }
            return Identifier.read(s).flatMap(id -> registry.get(id).<DataResult<HolderSet<E>>>map(h -> DataResult.success(HolderSet.direct(h)))
                .orElseGet(() -> DataResult.error(() -> "Unknown element " + id + " in " + registryKey.identifier())));
        }, set -> "#" + set.unwrapKey().orElseThrow().location());
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, HolderSet<E> input) {
                return input.unwrapKey().isPresent() ? single.encodeStart(ops, input) : list.encodeStart(ops, input);
            }

            @Override
            public <T> DataResult<HolderSet<E>> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
                DataResult<HolderSet<E>> r = single.parse(ops, input);
                // A string is one id or a tag: its own error, not a list's, tells what is wrong.
                return r.isSuccess() || ops.getStringValue(input).isSuccess() ? r : list.parse(ops, input);
            }
        };
    }
}
