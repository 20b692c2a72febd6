// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure.structures;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

/**
 * A structure grown from a start pool (villages, outposts, cities): its settings, start pool, depth and start
 * height. Jigsaw assembly is not rebuilt, so it finds no generation point of its own.
 */
public class JigsawStructure extends Structure {
    /**
     * This stub reads only these fields; the game's codec also has others, such as
     * start_jigsaw_name and max_distance_from_center.
     */
    public static final MapCodec<JigsawStructure> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            settingsCodec(i),
            ResourceKey.codec(Registries.TEMPLATE_POOL).fieldOf("start_pool").forGetter(s -> s.startPool),
            Codec.intRange(0, 20).optionalFieldOf("size", 7).forGetter(s -> s.size),
            HeightProvider.CODEC.optionalFieldOf("start_height").forGetter(s -> s.startHeight))
            .apply(i, JigsawStructure::new));
    private final ResourceKey<StructureTemplatePool> startPool;
    private final int size;
    private final Optional<HeightProvider> startHeight;

    public JigsawStructure(StructureSettings settings, ResourceKey<StructureTemplatePool> startPool, int size,
            Optional<HeightProvider> startHeight) {
        super(settings);
        this.startPool = startPool;
        this.size = size;
        this.startHeight = startHeight;
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return StructureType.JIGSAW;
    }
}
