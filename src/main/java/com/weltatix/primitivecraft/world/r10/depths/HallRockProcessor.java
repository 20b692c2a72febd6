package com.weltatix.primitivecraft.world.r10.depths;

import com.weltatix.primitivecraft.registry.ModWorld;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jspecify.annotations.Nullable;

/**
 * Swaps template rock for the depths' own stone: deepslate and cobbled
 * deepslate become a position-hashed mix of iron flowstone and scoria, tuff
 * becomes iron flowstone and calcite becomes travertine. The hash keeps the
 * result stable per position. Behind the {@code depthsWalls} toggle; when off,
 * blocks pass through unchanged.
 */
public class HallRockProcessor extends StructureProcessor {

    /**
     * The processor has no settings, so a unit codec is enough.
     */
    public static final MapCodec<HallRockProcessor> CODEC = MapCodec.unit(HallRockProcessor::new);

    /**
     * The target position, not the template position, feeds the hash. The same world cell
     * therefore always gets the same block, whichever template or rotation places it.
     */
    @Override
    public StructureTemplate.@Nullable StructureBlockInfo processBlock(
            LevelReader reader, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo original,
            StructureTemplate.StructureBlockInfo current,
            StructurePlaceSettings settings
    ) {
        // When the toggle is off, every block passes through, including those that would otherwise
        // be swapped.
        if (!R10DepthsConfig.enabled("depthsWalls")) {
            return current;
        }
        BlockState state = current.state();
        BlockPos target = current.pos();
        BlockState replacement;
        if (state.is(Blocks.DEEPSLATE) || state.is(Blocks.COBBLED_DEEPSLATE)) {
            // About a quarter iron flowstone, the rest scoria.
            replacement = CaveCoatFeature.hash(target.getX(), target.getY(), target.getZ(), 31L) < 0.25
                    ? ModR10Depths.IRON_FLOWSTONE.get().defaultBlockState()
                    : ModR10Depths.SCORIA.get().defaultBlockState();
        } else if (state.is(Blocks.TUFF)) {
            replacement = ModR10Depths.IRON_FLOWSTONE.get().defaultBlockState();
        } else if (state.is(Blocks.CALCITE)) {
            replacement = ModWorld.TRAVERTINE.get().defaultBlockState();
        } else {
            return current;
        }
        // The original NBT is carried over so that block-entity data on the replaced cell is kept.
        return new StructureTemplate.StructureBlockInfo(target, replacement, current.nbt());
    }

    @Override
    protected StructureProcessorType<?> getType() {
        return ModR10Depths.HALL_ROCK.get();
    }
}
