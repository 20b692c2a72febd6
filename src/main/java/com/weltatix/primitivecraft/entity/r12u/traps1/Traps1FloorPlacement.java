package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Places at most one position per origin column: scans down from just under the surface
 * for dry, solid floor blocks with at least {@code minHeadroom} air blocks above them whose
 * space above lies in the given biome, and picks one of those floors at random.
 */
public class Traps1FloorPlacement extends PlacementModifier {
	public static final MapCodec<Traps1FloorPlacement> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
			TagKey.hashedCodec(Registries.BIOME).fieldOf("biome").forGetter(p -> p.biome),
			Codec.intRange(1, 32).fieldOf("min_headroom").forGetter(p -> p.minHeadroom))
			.apply(i, Traps1FloorPlacement::new));
	private final TagKey<Biome> biome;
	private final int minHeadroom;

	public Traps1FloorPlacement(TagKey<Biome> biome, int minHeadroom) {
		this.biome = biome;
		this.minHeadroom = minHeadroom;
	}

	@Override
	public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos origin) {
		int x = origin.getX();
		int z = origin.getZ();
		// The scan starts 3 blocks below the worldgen ocean-floor height, so surface floors are
		// never chosen.
		int top = context.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z) - 3;
		// The lowest layer of the world is never examined as a floor.
		int bottom = context.getMinY() + 1;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		int air = 0;
		int found = 0;
		// This sentinel means no floor qualified, and the method then returns an empty stream.
		int pick = Integer.MIN_VALUE;
		for (int y = top; y >= bottom; y--) {
			BlockState s = context.getBlockState(p.set(x, y, z));
			if (s.isAir()) {
				air++;
			} else {
				// Reservoir sampling: every qualifying floor is equally likely to be picked.
				if (air >= this.minHeadroom && s.getFluidState().isEmpty() && s.blocksMotion()
						&& context.getLevel().getBiome(p.set(x, y + 1, z)).is(this.biome) && random.nextInt(++found) == 0) {
					pick = y + 1;
				}
				// Any non-air block ends the headroom run, including fluid and non-solid blocks.
				air = 0;
			}
		}
		return pick == Integer.MIN_VALUE ? Stream.empty() : Stream.of(new BlockPos(x, pick, z));
	}

	@Override
	public PlacementModifierType<?> type() {
		return ModR12uTraps1.FLOOR_PLACEMENT.get();
	}
}
