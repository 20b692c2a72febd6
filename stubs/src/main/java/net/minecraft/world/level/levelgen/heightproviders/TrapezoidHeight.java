// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

/** A height between two anchors, most often in the middle: the sum of two even draws (a flat top of "plateau" width). */
public class TrapezoidHeight extends HeightProvider {
    public static final MapCodec<TrapezoidHeight> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            VerticalAnchor.CODEC.fieldOf("min_inclusive").forGetter(p -> p.minInclusive),
            VerticalAnchor.CODEC.fieldOf("max_inclusive").forGetter(p -> p.maxInclusive),
            Codec.INT.optionalFieldOf("plateau", 0).forGetter(p -> p.plateau)).apply(i, TrapezoidHeight::new));
    private final VerticalAnchor minInclusive;
    private final VerticalAnchor maxInclusive;
    private final int plateau;

    private TrapezoidHeight(VerticalAnchor minInclusive, VerticalAnchor maxInclusive, int plateau) {
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
        this.plateau = plateau;
    }

    @Override
    public int sample(RandomSource random, WorldGenerationContext context) {
        int min = minInclusive.resolveY(context);
        int max = maxInclusive.resolveY(context);
        // An empty range silently returns the lower height in this stub, while Minecraft's version
        // also logs a warning.
        if (min > max) {
            return min;
        }
        int range = max - min;
        if (plateau >= range) {
            return min + random.nextInt(range + 1);
        }
        int slope = (range - plateau) / 2;
        int rest = range - slope;
        return min + random.nextInt(rest + 1) + random.nextInt(slope + 1);
    }

    @Override
    public HeightProviderType<?> getType() {
        return HeightProviderType.TRAPEZOID;
    }
}
