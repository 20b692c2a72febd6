// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A noise preset: heights, default block and fluid, router, surface rule, sea level and switches. */
public record NoiseGeneratorSettings(NoiseSettings noiseSettings, BlockState defaultBlock, BlockState defaultFluid,
        NoiseRouter noiseRouter, SurfaceRules.RuleSource surfaceRule, int seaLevel, boolean aquifersEnabled,
        boolean oreVeinsEnabled) {
    public static final ResourceKey<NoiseGeneratorSettings> OVERWORLD =
            ResourceKey.create(Registries.NOISE_SETTINGS, Identifier.withDefaultNamespace("overworld"));

    static {
        // The stand-in's plain overworld: climate 0 everywhere and solid stone up to y = 62 (the level's flat floor).
        NoiseRouter router = new NoiseRouter(DensityFunctions.constant(0.0), DensityFunctions.constant(0.0),
                DensityFunctions.constant(0.0), DensityFunctions.constant(0.0), DensityFunctions.constant(0.0),
                DensityFunctions.constant(0.0), DensityFunctions.yGradient(62, 0.5, 1.0));
        // The surface rule is null in this stub, unlike Minecraft's overworld preset, which has
        // one.
        Registry.register(MappedRegistry.<NoiseGeneratorSettings>forKey(Registries.NOISE_SETTINGS), OVERWORLD,
                new NoiseGeneratorSettings(NoiseSettings.OVERWORLD_NOISE_SETTINGS, Blocks.STONE.defaultBlockState(),
                        Blocks.WATER.defaultBlockState(), router, null, 63, true, true));
    }

    public boolean isAquifersEnabled() {
        return aquifersEnabled;
    }
}
