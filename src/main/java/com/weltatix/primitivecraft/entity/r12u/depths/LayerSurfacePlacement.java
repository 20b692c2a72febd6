/*
 * Turns one column into placement positions for a feature: getPositions asks candidates for every
 * matching block of the column at the origin's x and z, then returns them all or a random subset.
 * candidates walks upward with a three-block window (below, here, above), so each step reads only
 * one new block, and the surface kind decides which of the three must be solid, air or water.
 * candidates is static and takes every setting as an argument, so it can be called without an
 * instance.
 */
package com.weltatix.primitivecraft.entity.r12u.depths;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Scans the column from the bottom of the world up to the surface for spots
 * of the given kind (floor with headroom, ceiling with room below, or water
 * source with air above) inside the biome tag. Only the first connected run
 * of in-biome spots is kept, and at most {@code picks} of them are chosen at
 * random.
 */
public class LayerSurfacePlacement extends PlacementModifier {

    public enum Surface implements StringRepresentable {
        FLOOR("floor"),
        CEILING("ceiling"),
        WATER("water");

        public static final Codec<Surface> CODEC = StringRepresentable.fromEnum(Surface::values);

        private final String name;

        Surface(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * Headroom is limited to 1..32 and defaults to 2; picks is limited to 1..16 and defaults to 1,
     * so a decoded placement always asks for at least one position.
     */
    public static final MapCodec<LayerSurfacePlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Surface.CODEC.fieldOf("surface").forGetter(placement -> placement.surface),
            TagKey.hashedCodec(Registries.BIOME).fieldOf("biomes").forGetter(placement -> placement.biomes),
            Codec.intRange(1, 32).optionalFieldOf("headroom", 2).forGetter(placement -> placement.headroom),
            Codec.intRange(1, 16).optionalFieldOf("picks", 1).forGetter(placement -> placement.picks)).apply(instance, LayerSurfacePlacement::new));

    private final Surface surface;
    private final TagKey<Biome> biomes;
    private final int headroom;
    private final int picks;

    public LayerSurfacePlacement(Surface surface, TagKey<Biome> biomes, int headroom, int picks) {
        this.surface = surface;
        this.biomes = biomes;
        this.headroom = headroom;
        this.picks = picks;
    }

    @Override
    public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos origin) {
        WorldGenLevel level = context.getLevel();
        List<BlockPos> candidates = candidates(level, origin.getX(), origin.getZ(), surface, biomes, headroom);
        // With no more candidates than picks, every candidate is returned in bottom-up order and
        // the random source is not used.
        if (candidates.size() <= picks) {
            return candidates.stream();
        }

        List<BlockPos> out = new ArrayList<>();
        // Picks are drawn without replacement by removing each chosen entry: with 5 candidates and
        // picks 2 the draws are nextInt(5) then nextInt(4). The output follows draw order, not
        // height.
        for (int i = 0; i < picks; i++) {
            out.add(candidates.remove(random.nextInt(candidates.size())));
        }
        return out.stream();
    }

    /** The matching positions of one column, from the bottom up. */
    public static List<BlockPos> candidates(WorldGenLevel level, int x, int z, Surface surface, TagKey<Biome> biomes, int headroom) {
        List<BlockPos> found = new ArrayList<>();
        // The scan stops below the higher of the two surface heightmaps and never goes above maxY
        // - 2, so the block read as above stays inside the world.
        int top = Math.min(level.getMaxY() - 2, Math.max(level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z),
                level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z)));

        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(x, level.getMinY() + 1, z);
        BlockState below = level.getBlockState(at.setY(level.getMinY()));
        BlockState here = level.getBlockState(at.setY(level.getMinY() + 1));

        // If top is at or below minY + 1 the loop does not run and an empty list is returned.
        for (int y = level.getMinY() + 1; y < top; y++) {
            BlockState above = level.getBlockState(at.setY(y + 1));

            boolean hit = switch (surface) {
                // A floor spot needs an air block with an upward-sturdy block beneath it, and room
                // must then find headroom - 1 further air blocks above it; headroom 2 checks only
                // y + 1.
                case FLOOR -> here.isAir() && sturdy(level, at.setY(y - 1), below, Direction.UP) && room(level, at, x, y, z, 1, headroom);
                // Mirror of the floor case: the sturdy block is above, facing down, and room
                // checks the air blocks below.
                case CEILING -> here.isAir() && sturdy(level, at.setY(y + 1), above, Direction.DOWN) && room(level, at, x, y, z, -1, headroom);
                case WATER -> here.getFluidState().is(FluidTags.WATER) && here.getFluidState().isSource() && above.isAir();
            };

            if (hit) {
                BlockPos pos = new BlockPos(x, y, z);
                // A hit outside the tag before any in-tag hit is skipped, but one after it ends
                // the scan, so only the first run survives. Heights that are not hits do not end
                // the run.
                if (level.getBiome(pos).is(biomes)) {
                    found.add(pos);
                } else if (!found.isEmpty()) {
                    return found;
                }
            }

            // Shifting the window reuses states already read, so the next iteration only fetches
            // the new above.
            below = here;
            here = above;
        }

        return found;
    }

    private static boolean sturdy(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState state, Direction face) {
        return !state.isAir() && state.getFluidState().isEmpty() && state.isFaceSturdy(level, pos, face);
    }

    /**
     * at is the same mutable position the scan uses; every later read sets its y again first, so
     * moving it here does no harm. With headroom 1 the loop is empty and room returns true.
     */
    private static boolean room(WorldGenLevel level, BlockPos.MutableBlockPos at, int x, int y, int z, int step, int headroom) {
        for (int i = 1; i < headroom; i++) {
            if (!level.getBlockState(at.set(x, y + i * step, z)).isAir()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public PlacementModifierType<?> type() {
        return ModR12uDepths.LAYER_SURFACE.get();
    }
}
