// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common.world;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

/** A biome's natural spawns and spawn costs, as modifiers change them. */
public class MobSpawnSettingsBuilder {
    private final Map<MobCategory, List<Weighted<MobSpawnSettings.SpawnerData>>> spawners = new EnumMap<>(MobCategory.class);
    private final Map<EntityType<?>, MobSpawnSettings.MobSpawnCost> mobSpawnCosts = new LinkedHashMap<>();
    private float creatureGenerationProbability = 0.1F;

    /** A builder holding a biome's spawn settings. */
    public static MobSpawnSettingsBuilder of(MobSpawnSettings settings) {
        MobSpawnSettingsBuilder builder = new MobSpawnSettingsBuilder();
        builder.creatureGenerationProbability = settings.getCreatureProbability();
        for (MobCategory category : MobCategory.values()) {
            List<Weighted<MobSpawnSettings.SpawnerData>> list = settings.getMobs(category).unwrap();
            if (!list.isEmpty()) builder.spawners.put(category, new ArrayList<>(list));
        }
        builder.mobSpawnCosts.putAll(settings.getMobSpawnCosts());
        return builder;
    }

    public MobSpawnSettingsBuilder copy() {
        MobSpawnSettingsBuilder copy = new MobSpawnSettingsBuilder();
        spawners.forEach((category, list) -> copy.spawners.put(category, new ArrayList<>(list)));
        copy.mobSpawnCosts.putAll(mobSpawnCosts);
        copy.creatureGenerationProbability = creatureGenerationProbability;
        return copy;
    }

    /**
     * This build only makes lists for categories that hold one. Vanilla's MobSpawnSettings builder
     * starts with an empty list for every category, so every category gets one there.
     */
    public MobSpawnSettings build() {
        Map<MobCategory, net.minecraft.util.random.WeightedList<MobSpawnSettings.SpawnerData>> lists = new EnumMap<>(MobCategory.class);
        spawners.forEach((category, list) -> lists.put(category, net.minecraft.util.random.WeightedList.of(List.copyOf(list))));
        return new MobSpawnSettings(creatureGenerationProbability, lists, mobSpawnCosts);
    }

    public MobSpawnSettingsBuilder creatureGenerationProbability(float probability) {
        this.creatureGenerationProbability = probability;
        return this;
    }

    /** The category's list itself: changing it changes the biome's spawns. */
    public List<Weighted<MobSpawnSettings.SpawnerData>> getSpawner(MobCategory category) {
        return spawners.computeIfAbsent(category, c -> new ArrayList<>());
    }

    public MobSpawnSettingsBuilder addSpawn(MobCategory category, int weight, MobSpawnSettings.SpawnerData data) {
        getSpawner(category).add(new Weighted<>(data, weight));
        return this;
    }

    public MobSpawnSettingsBuilder addMobCharge(EntityType<?> type, double charge, double energyBudget) {
        mobSpawnCosts.put(type, new MobSpawnSettings.MobSpawnCost(energyBudget, charge));
        return this;
    }

    public Map<EntityType<?>, MobSpawnSettings.MobSpawnCost> getMobSpawnCosts() {
        return mobSpawnCosts;
    }
}
