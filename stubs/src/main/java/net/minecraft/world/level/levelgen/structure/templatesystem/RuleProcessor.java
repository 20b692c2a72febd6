// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** Applies the first matching rule to each template block. */
public class RuleProcessor extends StructureProcessor {
    /** Not readable: the stand-in's rule tests have no codec (rules are built in code). */
    public static final MapCodec<RuleProcessor> CODEC = null;
    private static final StructureProcessorType<RuleProcessor> TYPE = () -> CODEC;
    private final List<ProcessorRule> rules;

    public RuleProcessor(List<? extends ProcessorRule> rules) {
        this.rules = List.copyOf(rules);
    }

    @Override
    public StructureTemplate.@Nullable StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings) {
        // Seeded from the position so a template places the same way each time.
        RandomSource random = RandomSource.create(current.pos().asLong());
        BlockState world = level.getBlockState(current.pos());
        for (ProcessorRule rule : rules) {
            if (rule.test(current.state(), world, random)) {
                return new StructureTemplate.StructureBlockInfo(current.pos(), rule.getOutputState(), current.nbt());
            }
        }
        return current;
    }

    @Override
    protected StructureProcessorType<?> getType() {
        return TYPE;
    }
}
