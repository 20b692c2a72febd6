package com.weltatix.primitivecraft.world.r14.cold;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.block.cave.IcicleBlock;
import com.weltatix.primitivecraft.registry.ModCaveWorld;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * In the biomes listed by the tag, finds the lip of surface steps with a
 * drop of at least {@link #DROP} blocks inside the chunk, puts a snow or packed-ice
 * cornice beside it and hangs a short icicle row below that. At most
 * {@link #MAX_PER_CHUNK} groups per chunk.
 */
public class IcicleFringeFeature extends Feature<NoneFeatureConfiguration> {

    /** Which biomes grow icicles. */
    public static final TagKey<Biome> BIOMES = TagKey.create(Registries.BIOME, PrimitiveCraft.id("r14_cold/icicle_fringe"));

    /** When true, the biome tag check is skipped. */
    public static Boolean anyBiome;

    /** A step of at least this many blocks must exist to bother with the lip. */
    public static final int DROP = 5;

    /** How many icicle groups per chunk. */
    public static final int MAX_PER_CHUNK = 14;

    /**
     * Only the four horizontal neighbours are tried, so a lip is found across a straight edge,
     * never across a corner.
     */
    private static final Direction[] SIDES = { Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST };

    /** @param codec the feature's config codec */
    public IcicleFringeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        long t0 = System.nanoTime();
        try {
            return fringe(ctx);
        } finally {
            ColdCommand.FRINGE_NANOS.addAndGet(System.nanoTime() - t0);
            ColdCommand.FRINGE_CALLS.incrementAndGet();
        }
    }

    private boolean fringe(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();
        // Clearing the low four bits gives the chunk's minimum corner, e.g. x = 37 gives 32 and x
        // = -5 gives -16.
        int corner_x = origin.getX() & ~15;
        int corner_z = origin.getZ() & ~15;
        int growths = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        IcicleBlock icicle = (IcicleBlock) ModCaveWorld.ICICLE.get();
        // Columns run x-first, so column 17 is (corner + 1, corner + 1), and the scan stops once
        // MAX_PER_CHUNK groups have grown.
        for (int c = 0; c < 16 * 16 && growths < MAX_PER_CHUNK; ++c) {
            int x = corner_x + (c & 15);
            int z = corner_z + (c >> 4);
            // The heightmap holds the first free y, so subtracting one gives the topmost block of
            // the column.
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
            for (Direction side : SIDES) {
                int neighbour_x = x + side.getStepX();
                int neighbour_z = z + side.getStepZ();
                // Neighbours outside the chunk are skipped, so reads and writes stay within this
                // chunk's sixteen columns.
                if (neighbour_x < corner_x || neighbour_x > corner_x + 15) continue;
                if (neighbour_z < corner_z || neighbour_z > corner_z + 15) continue;
                int neighbour_y = level.getHeight(Heightmap.Types.WORLD_SURFACE, neighbour_x, neighbour_z) - 1;
                if (y - neighbour_y < DROP) continue;
                // Each qualifying side is kept with a 30 percent chance, drawn before the biome
                // lookup.
                if (random.nextFloat() > 0.3F) continue;
                if (!Boolean.TRUE.equals(anyBiome) && !level.getBiome(pos.set(x, y, z)).is(BIOMES)) continue;

                BlockState rim = level.getBlockState(pos.set(x, y, z));
                // A snow layer on top is passed over, so the lip block is the one beneath it.
                int rim_y = (rim.is(Blocks.SNOW)) ? y - 1 : y;
                BlockState rock = level.getBlockState(pos.set(x, rim_y, z));
                if (!(rock.is(BlockTags.ICE) || rock.is(Blocks.SNOW_BLOCK) || rock.is(BlockTags.BASE_STONE_OVERWORLD)
                        || rock.is(Blocks.POWDER_SNOW) || rock.is(Blocks.GRAVEL) || rock.is(BlockTags.DIRT))) continue;

                // the cornice goes beside the lip, over at least two more air blocks
                pos.set(neighbour_x, rim_y, neighbour_z);
                // The cornice spot and the two blocks under it must all be air, leaving room for
                // at least two icicle segments.
                if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.below()).isAir()
                        || !level.getBlockState(pos.below(2)).isAir()) continue;
                BlockState cornice = (rock.is(BlockTags.ICE)) ? Blocks.PACKED_ICE.defaultBlockState()
                        : Blocks.SNOW_BLOCK.defaultBlockState();
                level.setBlock(pos, cornice, 2);
                // A cornice gets one to three snow layers on top only when the block above is air.
                if (level.getBlockState(pos.above()).isAir())
                    level.setBlock(pos.above(), Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, 1 + random.nextInt(3)), 2);
                // icicle length: up to 1-4 blocks, stopped by non-air or by getting
                // within two blocks of the lower ground
                int length = 1 + random.nextInt(4);
                // Counts how many blocks below the cornice can take an icicle; it stops at the
                // rolled length, at the first non-air block, or once the tip would come within two
                // blocks of the lower ground.
                int drop_index = 0;
                while (drop_index < length
                        && level.getBlockState(pos.set(neighbour_x, rim_y - 1 - drop_index, neighbour_z)).isAir()
                        && rim_y - 1 - drop_index > neighbour_y + 2) drop_index++;
                // hang the icicle segments under the cornice
                for (int drop = 0; drop < drop_index; ++drop) {
                    // Each segment is given its index and the total count, so the icicle block can
                    // shape the base and the tip differently.
                    level.setBlock(pos.set(neighbour_x, rim_y - 1 - drop, neighbour_z),
                            icicle.segment(Direction.DOWN, drop, drop_index), 2);
                }
                ++growths;
                // One group per lip column at most; the remaining sides of this column are not
                // tried.
                break;
            }
        }
        // Reports success only when at least one group was placed.
        return growths > 0;
    }
}
