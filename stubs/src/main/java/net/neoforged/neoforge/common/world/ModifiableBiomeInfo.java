// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.common.world;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/** A biome's settings as the biome modifiers see them. */
public class ModifiableBiomeInfo {
    private final BiomeInfo originalBiomeInfo;
    private BiomeInfo modifiedBiomeInfo;

    public ModifiableBiomeInfo(BiomeInfo originalBiomeInfo) {
        this.originalBiomeInfo = originalBiomeInfo;
    }

    public BiomeInfo get() {
        return modifiedBiomeInfo != null ? modifiedBiomeInfo : originalBiomeInfo;
    }

    public BiomeInfo getOriginalBiomeInfo() {
        return originalBiomeInfo;
    }

    /** Runs every modifier over the biome, phase by phase, and keeps the result. */
    public void applyBiomeModifiers(Holder<Biome> biome, List<BiomeModifier> modifiers) {
        BiomeInfo.Builder builder = BiomeInfo.Builder.copyOf(originalBiomeInfo);
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values()) {
            for (BiomeModifier modifier : modifiers) {
                modifier.modify(biome, phase, builder);
            }
        }
        modifiedBiomeInfo = builder.build();
    }

    /**
     * This record holds the builders themselves, unlike NeoForge's BiomeInfo, which holds built
     * climate, effects, generation and spawn settings. Here build() wraps the same builder
     * objects, so any later change to one of them also shows in the result.
     */
    public record BiomeInfo(ClimateSettingsBuilder climateSettings, BiomeSpecialEffectsBuilder effects,
            BiomeGenerationSettingsBuilder generationSettings, MobSpawnSettingsBuilder mobSpawnSettings) {

        public static class Builder {
            private final ClimateSettingsBuilder climateSettings;
            private final BiomeSpecialEffectsBuilder effects;
            private final BiomeGenerationSettingsBuilder generationSettings;
            private final MobSpawnSettingsBuilder mobSpawnSettings;

            public Builder(ClimateSettingsBuilder climateSettings, BiomeSpecialEffectsBuilder effects,
                    BiomeGenerationSettingsBuilder generationSettings, MobSpawnSettingsBuilder mobSpawnSettings) {
                this.climateSettings = climateSettings;
                this.effects = effects;
                this.generationSettings = generationSettings;
                this.mobSpawnSettings = mobSpawnSettings;
            }

            public static Builder copyOf(BiomeInfo info) {
                return new Builder(info.climateSettings().copy(), info.effects().copy(), info.generationSettings().copy(),
                        info.mobSpawnSettings().copy());
            }

            public ClimateSettingsBuilder getClimateSettings() {
                return climateSettings;
            }

            public BiomeSpecialEffectsBuilder getSpecialEffects() {
                return effects;
            }

            public BiomeGenerationSettingsBuilder getGenerationSettings() {
                return generationSettings;
            }

            public MobSpawnSettingsBuilder getMobSpawnSettings() {
                return mobSpawnSettings;
            }

            public BiomeInfo build() {
                return new BiomeInfo(climateSettings, effects, generationSettings, mobSpawnSettings);
            }
        }
    }
}
