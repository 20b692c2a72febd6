// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.jspecify.annotations.Nullable;

/** Drops the template's blocks of the listed kinds. */
public class BlockIgnoreProcessor extends StructureProcessor {
    public static final MapCodec<BlockIgnoreProcessor> CODEC = BuiltInRegistries.BLOCK.byNameCodec().listOf().fieldOf("blocks")
            .xmap(BlockIgnoreProcessor::new, p -> p.toIgnore);
    /**
     * A bare holder for the codec, where the game's processor returns its type registered in the
     * processor type registry.
     */
    private static final StructureProcessorType<BlockIgnoreProcessor> TYPE = () -> CODEC;
    /** Drops structure blocks. */
    public static final BlockIgnoreProcessor STRUCTURE_BLOCK = new BlockIgnoreProcessor(List.of(Blocks.STRUCTURE_BLOCK));
    private final List<Block> toIgnore;

    public BlockIgnoreProcessor(List<Block> toIgnore) {
        this.toIgnore = List.copyOf(toIgnore);
    }

    @Override
    public StructureTemplate.@Nullable StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings) {
        return toIgnore.contains(current.state().getBlock()) ? null : current;
    }

    @Override
    protected StructureProcessorType<?> getType() {
        return TYPE;
    }
}
