// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.configurations.VegetationPatchConfiguration;

/**
 * The vegetation_patch feature: in each column within the radius (edge columns only by chance) the first surface
 * (floor or ceiling) within the vertical range gets its replaceable blocks turned to the ground state, depth blocks
 * deep, and by chance the vegetation feature on the free side. The waterlogged kind fills the inner floor cells with water.
 */
public class VegetationPatchFeature extends Feature<VegetationPatchConfiguration> {
    private final boolean waterlogged;

    public VegetationPatchFeature(Codec<VegetationPatchConfiguration> codec, boolean waterlogged) {
        super(codec);
        this.waterlogged = waterlogged;
    }

    @Override
    public boolean place(FeaturePlaceContext<VegetationPatchConfiguration> context) {
        WorldGenLevel level = context.level();
        VegetationPatchConfiguration config = context.config();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        Direction toGround = config.ceiling() ? Direction.UP : Direction.DOWN;
        int rx = config.xzRadius().sample(random) + 1;
        int rz = config.xzRadius().sample(random) + 1;
        List<BlockPos> surfaces = new ArrayList<>();
        for (int x = -rx; x <= rx; x++) {
            for (int z = -rz; z <= rz; z++) {
                boolean edgeX = x == -rx || x == rx;
                boolean edgeZ = z == -rz || z == rz;
                if (edgeX && edgeZ) continue;
                if ((edgeX || edgeZ) && random.nextFloat() >= config.extraEdgeColumnChance()) continue;
                BlockPos.MutableBlockPos pos = origin.offset(x, 0, z).mutable();
                for (int i = 0; i < config.verticalRange() && level.getBlockState(pos).isAir(); i++) pos.move(toGround);
                for (int i = 0; i < config.verticalRange() && !level.getBlockState(pos).isAir(); i++) pos.move(toGround.getOpposite());
                BlockPos ground = pos.relative(toGround);
                if (!level.getBlockState(pos).isAir() || !level.getBlockState(ground).is(config.replaceable())) continue;
                int depth = config.depth().sample(random) + (random.nextFloat() < config.extraBottomBlockChance() ? 1 : 0);
                BlockPos.MutableBlockPos cell = ground.mutable();
                for (int d = 0; d < depth && level.getBlockState(cell).is(config.replaceable()); d++) {
                    level.setBlock(cell, config.groundState().getState(level, random, cell), 2);
                    cell.move(toGround);
                }
                surfaces.add(pos.immutable());
            }
        }
        for (BlockPos pos : surfaces) {
            // Inner floor cells here take water and never get vegetation, unlike vanilla, whose
            // waterlogged patch also places vegetation on its water cells and waterlogs it.
            if (waterlogged && !config.ceiling() && Math.abs(pos.getX() - origin.getX()) < rx - 1
                    && Math.abs(pos.getZ() - origin.getZ()) < rz - 1) {
                level.setBlock(pos.below(), Blocks.WATER.defaultBlockState(), 2);
                continue;
            }
            if (random.nextFloat() < config.vegetationChance()) {
                config.vegetationFeature().value().place(level, context.chunkGenerator(), random, pos);
            }
        }
        return !surfaces.isEmpty();
    }
}
