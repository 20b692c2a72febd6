// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.attribute.EnvironmentAttributeMap;

/** A biome: its climate (temperature, downfall, rain), colours, features and spawns. */
public final class Biome {
    /** A biome by its registered id. */
    public static final Codec<Holder<Biome>> CODEC = Codec.lazyInitialized(
            () -> MappedRegistry.<Biome>forKey(Registries.BIOME).holderByNameCodec());
    public static final Codec<HolderSet<Biome>> LIST_CODEC = Codec.lazyInitialized(() -> RegistryCodecs.homogeneousList(Registries.BIOME));

    /** Public as the mod reaches it (NeoForge makes it so). */
    public EnvironmentAttributeMap attributes;
    private final int grassColor;
    private final BiomeGenerationSettings generationSettings;
    private final MobSpawnSettings mobSettings;
    /** NeoForge: the settings as the biome modifiers left them (the original ones until they run). */
    private final net.neoforged.neoforge.common.world.ModifiableBiomeInfo modifiableBiomeInfo;
    /** The modified settings built from the info they were built from (rebuilt when the modifiers run again). */
    private net.neoforged.neoforge.common.world.ModifiableBiomeInfo.BiomeInfo builtFrom;
    private BiomeGenerationSettings builtGeneration;
    private MobSpawnSettings builtMobs;

    public Biome(boolean hasPrecipitation, float baseTemperature, float downfall, int grassColor, int waterColor,
            EnvironmentAttributeMap attributes, BiomeGenerationSettings generationSettings, MobSpawnSettings mobSettings) {
        this.grassColor = grassColor;
        this.attributes = attributes;
        this.generationSettings = generationSettings;
        this.mobSettings = mobSettings;
        this.modifiableBiomeInfo = new net.neoforged.neoforge.common.world.ModifiableBiomeInfo(
                new net.neoforged.neoforge.common.world.ModifiableBiomeInfo.BiomeInfo(
                        new net.neoforged.neoforge.common.world.ClimateSettingsBuilder(hasPrecipitation, baseTemperature, downfall),
                        new net.neoforged.neoforge.common.world.BiomeSpecialEffectsBuilder(waterColor),
                        net.neoforged.neoforge.common.world.BiomeGenerationSettingsBuilder.of(generationSettings),
                        net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder.of(mobSettings)));
    }

    public net.neoforged.neoforge.common.world.ModifiableBiomeInfo modifiableBiomeInfo() {
        return modifiableBiomeInfo;
    }

    private net.neoforged.neoforge.common.world.ModifiableBiomeInfo.BiomeInfo info() {
        return modifiableBiomeInfo.get();
    }

    /** Builds the modified feature and spawn lists once for each state of the info. */
    private synchronized void build() {
        var info = info();
        if (builtFrom == info) return;
        builtFrom = info;
        if (info == modifiableBiomeInfo.getOriginalBiomeInfo()) {
            builtGeneration = generationSettings;
            builtMobs = mobSettings;
        } else {
            builtGeneration = info.generationSettings().build(generationSettings);
            builtMobs = info.mobSpawnSettings().build();
        }
    }

    public float getBaseTemperature() {
        return info().climateSettings().getTemperature();
    }

    public float getDownfall() {
        return info().climateSettings().getDownfall();
    }

    public boolean hasPrecipitation() {
        return info().climateSettings().hasPrecipitation();
    }

    /** The "frozen" temperature modifier of the biome's data file: warmer (0.2) patches where two noises are low. */
    public boolean frozenTemperature;
    private static final net.minecraft.world.level.levelgen.synth.SimplexNoise FROZEN_NOISE =
            new net.minecraft.world.level.levelgen.synth.SimplexNoise(net.minecraft.util.RandomSource.create(3456L));
    private static final net.minecraft.world.level.levelgen.synth.SimplexNoise INFO_NOISE =
            new net.minecraft.world.level.levelgen.synth.SimplexNoise(net.minecraft.util.RandomSource.create(2345L));

    /** The temperature at a height: it falls off by 0.00125 a block above sea level + 17. */
    public float getHeightAdjustedTemperature(BlockPos pos, int seaLevel) {
        int y = pos.getY();
        int above = y - (seaLevel + 17);
        float base = getBaseTemperature();
        if (frozenTemperature) {
            double patch = FROZEN_NOISE.getValue(pos.getX() * 0.05, pos.getZ() * 0.05) * 7.0
                    + INFO_NOISE.getValue(pos.getX() * 0.2, pos.getZ() * 0.2);
            if (patch < 0.3 && INFO_NOISE.getValue(pos.getX() * 0.09, pos.getZ() * 0.09) < 0.8) base = 0.2F;
        }
        // Unlike Minecraft, no per-column temperature noise is added to the height above sea level
        // + 17: 40 blocks above always lowers 0.8 to 0.75 here.
        return above > 0 ? base - above * 0.00125F : base;
    }

    public boolean coldEnoughToSnow(BlockPos pos, int seaLevel) {
        return getHeightAdjustedTemperature(pos, seaLevel) < 0.15F;
    }

    public boolean warmEnoughToRain(BlockPos pos, int seaLevel) {
        return !coldEnoughToSnow(pos, seaLevel);
    }

    public Precipitation getPrecipitationAt(BlockPos pos, int seaLevel) {
        if (!hasPrecipitation()) {
            return Precipitation.NONE;
        }
        return coldEnoughToSnow(pos, seaLevel) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public int getGrassColor(double x, double z) {
        return info().effects().getGrassColorOverride().orElse(grassColor);
    }

    public int getWaterColor() {
        return info().effects().getWaterColor();
    }

    public EnvironmentAttributeMap getAttributes() {
        return attributes;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        build();
        return builtGeneration;
    }

    public MobSpawnSettings getMobSettings() {
        build();
        return builtMobs;
    }

    public enum Precipitation {
        NONE, RAIN, SNOW
    }
}
