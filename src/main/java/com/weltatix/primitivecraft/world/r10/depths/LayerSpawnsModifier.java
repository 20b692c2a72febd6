package com.weltatix.primitivecraft.world.r10.depths;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

/**
 * Per-biome spawn override: in the listed biomes, drops every spawner entry
 * whose entity type is in {@code remove} or is re-added by {@code set}, then
 * adds the {@code set} entries to their entity types' categories.
 */
public record LayerSpawnsModifier(
        HolderSet<Biome> biomes,
        HolderSet<EntityType<?>> remove,
        WeightedList<MobSpawnSettings.SpawnerData> set
) implements BiomeModifier {

    /**
     * Both remove and set are optional and default to empty. With both empty, the modifier changes
     * nothing.
     */
    public static final MapCodec<LayerSpawnsModifier> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(LayerSpawnsModifier::biomes),
            RegistryCodecs.homogeneousList(Registries.ENTITY_TYPE).optionalFieldOf("remove", HolderSet.empty())
                    .forGetter(LayerSpawnsModifier::remove),
            WeightedList.codec(MobSpawnSettings.SpawnerData.CODEC).optionalFieldOf("set", WeightedList.of())
                    .forGetter(LayerSpawnsModifier::set)
    ).apply(i, LayerSpawnsModifier::new));

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Only the MODIFY phase acts, so each biome is edited once.
        if (phase != Phase.MODIFY || !biomes.contains(biome)) {
            return;
        }
        MobSpawnSettingsBuilder spawns = builder.getMobSpawnSettings();
        // The types are collected first so that the removal below clears every category before any
        // new entry is added.
        Set<EntityType<?>> adding = new HashSet<>();
        for (Weighted<MobSpawnSettings.SpawnerData> entry : set.unwrap()) {
            adding.add(entry.value().type());
        }
        // Drop existing entries for removed types and for types about to be re-added.
        for (MobCategory category : MobCategory.values()) {
            // Every category is swept because an existing entry for the same type may sit in a
            // different category from the one the type reports.
            spawns.getSpawner(category).removeIf(w -> adding.contains(w.value().type())
                    || remove.contains(w.value().type().builtInRegistryHolder()));
        }
        // Then add the configured entries under each entity type's own category.
        for (Weighted<MobSpawnSettings.SpawnerData> entry : set.unwrap()) {
            // Entries go under the type's own category, whatever category they were listed under
            // before.
            spawns.getSpawner(entry.value().type().getCategory()).add(entry);
        }
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        return ModR10Depths.LAYER_SPAWNS.get();
    }
}
