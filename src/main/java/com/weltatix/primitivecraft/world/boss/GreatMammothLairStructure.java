package com.weltatix.primitivecraft.world.boss;

import com.weltatix.primitivecraft.config.GreatMammothConfig;
import com.weltatix.primitivecraft.registry.ModBosses;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The Great Mammoth's lair as a world structure: one {@link GreatMammothLairPiece} centred on the
 * surface in the middle of the start chunk, which builds the bowl of
 * {@link GreatMammothLair#WORLD_RADIUS} and spawns the boss. Nothing generates while the lair is
 * switched off in the Great Mammoth config.
 */
public class GreatMammothLairStructure extends Structure {

    /** Only the structure settings (biomes, step, terrain adaptation) come from data. */
    public static final MapCodec<GreatMammothLairStructure> CODEC = simpleCodec(GreatMammothLairStructure::new);

    public GreatMammothLairStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        // Read at each generation point, so switching the lair off stops new lairs; ones already
        // placed stay.
        if (!GreatMammothConfig.lairEnabled()) return Optional.empty();
        ChunkPos chunk = context.chunkPos();
        // The middle block of the chunk, eight blocks in from its minimum corner on each axis.
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        // The piece shapes the bowl from the world surface, so the centre sits on that surface.
        int y = context.chunkGenerator().getFirstOccupiedHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
        BlockPos centre = new BlockPos(x, y, z);
        // The layout seed comes from the structure's own random, so a world seed always gives the
        // same lair at the same place.
        long seed = context.random().nextLong();
        // The piece is added only when the structure is built, with the centre and seed fixed here
        // so each build matches.
        return Optional.of(new GenerationStub(centre, b -> b.addPiece(new GreatMammothLairPiece(centre, seed))));
    }

    @Override
    public StructureType<?> type() {
        return ModBosses.LAIR_STRUCTURE.get();
    }
}
