// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** The density functions noise generation reads: the climate ones and the final density. */
public record NoiseRouter(DensityFunction temperature, DensityFunction vegetation, DensityFunction continents,
        DensityFunction erosion, DensityFunction depth, DensityFunction ridges, DensityFunction finalDensity) {
    /** A router as a noise settings file writes it: each function inline; a function the file leaves out is 0. */
    public static final Codec<NoiseRouter> CODEC = RecordCodecBuilder.create(i -> i.group(
            field("temperature").forGetter(NoiseRouter::temperature),
            field("vegetation").forGetter(NoiseRouter::vegetation),
            field("continents").forGetter(NoiseRouter::continents),
            field("erosion").forGetter(NoiseRouter::erosion),
            field("depth").forGetter(NoiseRouter::depth),
            field("ridges").forGetter(NoiseRouter::ridges),
            field("final_density").forGetter(NoiseRouter::finalDensity)).apply(i, NoiseRouter::new));

    private static MapCodec<DensityFunction> field(String name) {
        // A missing field gives constant 0 here. Minecraft requires every router field.
        return DensityFunction.HOLDER_HELPER_CODEC.optionalFieldOf(name, DensityFunctions.constant(0.0));
    }

    /** Every function rebuilt by the visitor. */
    public NoiseRouter mapAll(DensityFunction.Visitor visitor) {
        return new NoiseRouter(temperature.mapAll(visitor), vegetation.mapAll(visitor), continents.mapAll(visitor),
                erosion.mapAll(visitor), depth.mapAll(visitor), ridges.mapAll(visitor), finalDensity.mapAll(visitor));
    }
}
