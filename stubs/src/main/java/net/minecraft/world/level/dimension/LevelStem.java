// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** A dimension of a world: its type and generator (and, if given, its own seed). */
public final class LevelStem {
    public static final ResourceKey<LevelStem> OVERWORLD =
            ResourceKey.create(Registries.LEVEL_STEM, Identifier.withDefaultNamespace("overworld"));
    private final Holder<DimensionType> type;
    private final ChunkGenerator generator;
    private final OptionalLong seed;

    public LevelStem(Holder<DimensionType> type, ChunkGenerator generator) {
        this(type, generator, OptionalLong.empty());
    }

    public LevelStem(Holder<DimensionType> type, ChunkGenerator generator, OptionalLong seed) {
        this.type = type;
        this.generator = generator;
        this.seed = seed;
    }

    public Holder<DimensionType> type() {
        return type;
    }

    public ChunkGenerator generator() {
        return generator;
    }

    public OptionalLong seed() {
        return seed;
    }
}
