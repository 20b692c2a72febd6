// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.clock.WorldClock;

/** A dimension's shape: light, ceiling, coordinate scale, its height range and the clock its time runs on. */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, double coordinateScale, int minY, int height,
        int logicalHeight, Optional<Holder<WorldClock>> defaultClock) {
    /**
     * The clock is not written: it is a holder of the level's own clock registry. A type read from data runs on the
     * stand-in's one clock, the overworld's day time.
     */
    public static final Codec<DimensionType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.fieldOf("has_skylight").forGetter(DimensionType::hasSkyLight),
            Codec.BOOL.fieldOf("has_ceiling").forGetter(DimensionType::hasCeiling),
            Codec.DOUBLE.fieldOf("coordinate_scale").forGetter(DimensionType::coordinateScale),
            Codec.INT.fieldOf("min_y").forGetter(DimensionType::minY),
            Codec.INT.fieldOf("height").forGetter(DimensionType::height),
            Codec.INT.fieldOf("logical_height").forGetter(DimensionType::logicalHeight))
            .apply(i, (sky, ceiling, scale, minY, height, logical) -> new DimensionType(sky, ceiling, scale, minY, height, logical,
                    MappedRegistry.<DimensionType>forKey(Registries.DIMENSION_TYPE).getOrThrow(BuiltinDimensionTypes.OVERWORLD).value().defaultClock())));
}
