package com.weltatix.primitivecraft.world.r10.wetlands;

import com.weltatix.primitivecraft.world.r10.core.R10Config;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

/**
 * Plain grass for the wetlands: in the listed biomes the grass loses its colour modifier (the
 * swamp's dark, blotched tint), so it takes the biome's own grass colour evenly, while the named
 * switch (such as {@code wetlands.ancientSwamp}) is on. Off, the vanilla tint stays.
 */
public record WetlandsGrassModifier(HolderSet<Biome> biomes, String toggle) implements BiomeModifier {

    /**
     * The JSON key is "switch", stored in the toggle component, and both keys are required.
     */
    public static final MapCodec<WetlandsGrassModifier> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(WetlandsGrassModifier::biomes),
            Codec.STRING.fieldOf("switch").forGetter(WetlandsGrassModifier::toggle)
    ).apply(i, WetlandsGrassModifier::new));

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Only the MODIFY phase acts, so each biome is edited once; the switch is read when the
        // biomes are modified.
        if (phase != Phase.MODIFY || !biomes.contains(biome) || !R10Config.enabled(toggle)) {
            // Biomes outside the list, or a switch that is off, leave the builder untouched, so
            // the vanilla tint stays.
            return;
        }
        builder.getSpecialEffects().grassColorModifier(BiomeSpecialEffects.GrassColorModifier.NONE);
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        // This is the codec registered for this record, and it has to be the one that decodes this
        // type.
        return ModR10Wetlands.PLAIN_GRASS.get();
    }
}
