// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import org.jspecify.annotations.Nullable;

/** What spawns naturally in a biome: weighted spawners per category, and spawn costs. */
public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings(0.1F, Map.of(), Map.of());
    private final float creatureGenerationProbability;
    private final Map<MobCategory, WeightedList<SpawnerData>> spawners;
    private final Map<EntityType<?>, MobSpawnCost> mobSpawnCosts;

    public MobSpawnSettings(float creatureGenerationProbability, Map<MobCategory, WeightedList<SpawnerData>> spawners,
            Map<EntityType<?>, MobSpawnCost> mobSpawnCosts) {
        this.creatureGenerationProbability = creatureGenerationProbability;
        this.spawners = new EnumMap<>(MobCategory.class);
        this.spawners.putAll(spawners);
        this.mobSpawnCosts = new HashMap<>(mobSpawnCosts);
    }

    public WeightedList<SpawnerData> getMobs(MobCategory category) {
        WeightedList<SpawnerData> list = spawners.get(category);
        return list != null ? list : WeightedList.of();
    }

    public @Nullable MobSpawnCost getMobSpawnCost(EntityType<?> type) {
        return mobSpawnCosts.get(type);
    }

    /** Every spawn cost (NeoForge reads them to copy the settings into a builder). */
    public Map<EntityType<?>, MobSpawnCost> getMobSpawnCosts() {
        return java.util.Collections.unmodifiableMap(mobSpawnCosts);
    }

    public float getCreatureProbability() {
        return creatureGenerationProbability;
    }

    /** One spawn entry: the entity type and the group size. */
    public record SpawnerData(EntityType<?> type, int minCount, int maxCount) {
        /**
         * This stub has no check that minCount is at most maxCount. Vanilla's codec rejects such
         * an entry.
         */
        public static final Codec<SpawnerData> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ENTITY_TYPE.byNameCodec().fieldOf("type").forGetter(SpawnerData::type),
                Codec.intRange(1, 256).fieldOf("minCount").forGetter(SpawnerData::minCount),
                Codec.intRange(1, 256).fieldOf("maxCount").forGetter(SpawnerData::maxCount)).apply(i, SpawnerData::new));
    }

    /** The charge a spawn puts on the area and the budget it may use. */
    public record MobSpawnCost(double energyBudget, double charge) {
        public static final Codec<MobSpawnCost> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.DOUBLE.fieldOf("energy_budget").forGetter(MobSpawnCost::energyBudget),
                Codec.DOUBLE.fieldOf("charge").forGetter(MobSpawnCost::charge)).apply(i, MobSpawnCost::new));
    }
}
