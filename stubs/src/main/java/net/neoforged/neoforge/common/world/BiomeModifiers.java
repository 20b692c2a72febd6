// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** NeoForge's own biome modifier types: neoforge:none, add/remove_features, add/remove_spawns, add/remove_spawn_costs. */
public final class BiomeModifiers {
    private static boolean registered;

    private BiomeModifiers() {
    }

    /** Registers the built-in types (as NeoForge does at start), once. */
    public static synchronized void bootstrap() {
        if (registered) return;
        registered = true;
        Registry<MapCodec<? extends BiomeModifier>> r = NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS;
        register(r, "none", NoneBiomeModifier.CODEC);
        register(r, "add_features", AddFeaturesBiomeModifier.CODEC);
        register(r, "remove_features", RemoveFeaturesBiomeModifier.CODEC);
        register(r, "add_spawns", AddSpawnsBiomeModifier.CODEC);
        register(r, "remove_spawns", RemoveSpawnsBiomeModifier.CODEC);
        register(r, "add_spawn_costs", AddSpawnCostsBiomeModifier.CODEC);
        register(r, "remove_spawn_costs", RemoveSpawnCostsBiomeModifier.CODEC);
    }

    private static void register(Registry<MapCodec<? extends BiomeModifier>> r, String name, MapCodec<? extends BiomeModifier> codec) {
        Identifier id = Identifier.fromNamespaceAndPath("neoforge", name);
        if (!r.containsKey(id)) Registry.register(r, id, codec);
    }

    /** A biome modifier of any registered type: {"type": id, ...its fields}. */
    public static final Codec<BiomeModifier> DIRECT_CODEC = Codec.lazyInitialized(() -> {
        // Here the built-in types are registered the first time this codec is used; NeoForge
        // registers them through its own registration at startup, before any data loads.
        bootstrap();
        return NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.byNameCodec().dispatch(BiomeModifier::codec, c -> c);
    });

    /** A spawner entry: {"type", "weight", "minCount", "maxCount"} (or {"data": {...}, "weight"}). */
    private static final Codec<Weighted<MobSpawnSettings.SpawnerData>> SPAWNER = RecordCodecBuilder.create(i -> i.group(
            MobSpawnSettings.SpawnerData.CODEC.optionalFieldOf("data").forGetter(w -> java.util.Optional.of(w.value())),
            net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.byNameCodec().optionalFieldOf("type").forGetter(w -> java.util.Optional.empty()),
            Codec.INT.optionalFieldOf("minCount", 1).forGetter(w -> w.value().minCount()),
            Codec.INT.optionalFieldOf("maxCount", 1).forGetter(w -> w.value().maxCount()),
            Codec.INT.fieldOf("weight").forGetter(Weighted::weight)).apply(i, (data, type, min, max, weight) -> new Weighted<>(
                    data.orElseGet(() -> new MobSpawnSettings.SpawnerData(type.orElseThrow(
                            () -> new IllegalArgumentException("a spawner needs a type")), min, max)), weight)));

    /** One entry or a list of them. */
    private static final Codec<List<Weighted<MobSpawnSettings.SpawnerData>>> SPAWNERS = Codec.withAlternative(SPAWNER.listOf(),
            SPAWNER.xmap(List::of, l -> l.get(0)));

    private static final Codec<Set<GenerationStep.Decoration>> STEPS = Codec.withAlternative(GenerationStep.Decoration.CODEC.listOf(),
            GenerationStep.Decoration.CODEC.xmap(List::of, l -> l.get(0))).xmap(
                    l -> l.isEmpty() ? EnumSet.noneOf(GenerationStep.Decoration.class) : EnumSet.copyOf(l), List::copyOf);

    public record NoneBiomeModifier() implements BiomeModifier {
        public static final MapCodec<NoneBiomeModifier> CODEC = MapCodec.unit(NoneBiomeModifier::new);

        @Override
        public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        }

        @Override
        public MapCodec<? extends BiomeModifier> codec() {
            return CODEC;
        }
    }

    public record AddFeaturesBiomeModifier(HolderSet<Biome> biomes, HolderSet<PlacedFeature> features, GenerationStep.Decoration step)
            implements BiomeModifier {
        public static final MapCodec<AddFeaturesBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Biome.LIST_CODEC.fieldOf("biomes").forGetter(AddFeaturesBiomeModifier::biomes),
                PlacedFeature.LIST_CODEC.fieldOf("features").forGetter(AddFeaturesBiomeModifier::features),
                GenerationStep.Decoration.CODEC.fieldOf("step").forGetter(AddFeaturesBiomeModifier::step))
                .apply(i, AddFeaturesBiomeModifier::new));

        @Override
        public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            if (phase == Phase.ADD && biomes.contains(biome)) {
                features.forEach(f -> builder.getGenerationSettings().addFeature(step, f));
            }
        }

        @Override
        public MapCodec<? extends BiomeModifier> codec() {
            return CODEC;
        }
    }

    public record RemoveFeaturesBiomeModifier(HolderSet<Biome> biomes, HolderSet<PlacedFeature> features,
            Set<GenerationStep.Decoration> steps) implements BiomeModifier {
        public static final MapCodec<RemoveFeaturesBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Biome.LIST_CODEC.fieldOf("biomes").forGetter(RemoveFeaturesBiomeModifier::biomes),
                PlacedFeature.LIST_CODEC.fieldOf("features").forGetter(RemoveFeaturesBiomeModifier::features),
                STEPS.optionalFieldOf("steps", EnumSet.allOf(GenerationStep.Decoration.class)).forGetter(RemoveFeaturesBiomeModifier::steps))
                .apply(i, RemoveFeaturesBiomeModifier::new));

        @Override
        public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            if (phase == Phase.REMOVE && biomes.contains(biome)) {
                for (GenerationStep.Decoration step : steps) {
                    builder.getGenerationSettings().getFeatures(step).removeIf(features::contains);
                }
            }
        }

        @Override
        public MapCodec<? extends BiomeModifier> codec() {
            return CODEC;
        }
    }

    public record AddSpawnsBiomeModifier(HolderSet<Biome> biomes, List<Weighted<MobSpawnSettings.SpawnerData>> spawners)
            implements BiomeModifier {
        public static final MapCodec<AddSpawnsBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Biome.LIST_CODEC.fieldOf("biomes").forGetter(AddSpawnsBiomeModifier::biomes),
                SPAWNERS.fieldOf("spawners").forGetter(AddSpawnsBiomeModifier::spawners))
                .apply(i, AddSpawnsBiomeModifier::new));

        @Override
        public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            if (phase == Phase.ADD && biomes.contains(biome)) {
                for (Weighted<MobSpawnSettings.SpawnerData> spawner : spawners) {
                    MobCategory category = spawner.value().type().getCategory();
                    builder.getMobSpawnSettings().addSpawn(category, spawner.weight(), spawner.value());
                }
            }
        }

        @Override
        public MapCodec<? extends BiomeModifier> codec() {
            return CODEC;
        }
    }

    public record RemoveSpawnsBiomeModifier(HolderSet<Biome> biomes, HolderSet<EntityType<?>> entityTypes) implements BiomeModifier {
        public static final MapCodec<RemoveSpawnsBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Biome.LIST_CODEC.fieldOf("biomes").forGetter(RemoveSpawnsBiomeModifier::biomes),
                RegistryCodecs.homogeneousList(Registries.ENTITY_TYPE).fieldOf("entity_types").forGetter(RemoveSpawnsBiomeModifier::entityTypes))
                .apply(i, RemoveSpawnsBiomeModifier::new));

        @Override
        public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            if (phase == Phase.REMOVE && biomes.contains(biome)) {
                for (MobCategory category : MobCategory.values()) {
                    builder.getMobSpawnSettings().getSpawner(category).removeIf(
                            w -> entityTypes.contains(w.value().type().builtInRegistryHolder()));
                }
            }
        }

        @Override
        public MapCodec<? extends BiomeModifier> codec() {
            return CODEC;
        }
    }

    public record AddSpawnCostsBiomeModifier(HolderSet<Biome> biomes, HolderSet<EntityType<?>> entityTypes,
            MobSpawnSettings.MobSpawnCost spawnCost) implements BiomeModifier {
        public static final MapCodec<AddSpawnCostsBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Biome.LIST_CODEC.fieldOf("biomes").forGetter(AddSpawnCostsBiomeModifier::biomes),
                RegistryCodecs.homogeneousList(Registries.ENTITY_TYPE).fieldOf("entity_types").forGetter(AddSpawnCostsBiomeModifier::entityTypes),
                MobSpawnSettings.MobSpawnCost.CODEC.fieldOf("spawn_cost").forGetter(AddSpawnCostsBiomeModifier::spawnCost))
                .apply(i, AddSpawnCostsBiomeModifier::new));

        @Override
        public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            if (phase == Phase.ADD && biomes.contains(biome)) {
                for (Holder<EntityType<?>> type : entityTypes) {
                    builder.getMobSpawnSettings().addMobCharge(type.value(), spawnCost.charge(), spawnCost.energyBudget());
                }
            }
        }

        @Override
        public MapCodec<? extends BiomeModifier> codec() {
            return CODEC;
        }
    }

    public record RemoveSpawnCostsBiomeModifier(HolderSet<Biome> biomes, HolderSet<EntityType<?>> entityTypes) implements BiomeModifier {
        public static final MapCodec<RemoveSpawnCostsBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Biome.LIST_CODEC.fieldOf("biomes").forGetter(RemoveSpawnCostsBiomeModifier::biomes),
                RegistryCodecs.homogeneousList(Registries.ENTITY_TYPE).fieldOf("entity_types").forGetter(RemoveSpawnCostsBiomeModifier::entityTypes))
                .apply(i, RemoveSpawnCostsBiomeModifier::new));

        @Override
        public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            if (phase == Phase.REMOVE && biomes.contains(biome)) {
                for (Holder<EntityType<?>> type : entityTypes) {
                    builder.getMobSpawnSettings().getMobSpawnCosts().remove(type.value());
                }
            }
        }

        @Override
        public MapCodec<? extends BiomeModifier> codec() {
            return CODEC;
        }
    }
}
