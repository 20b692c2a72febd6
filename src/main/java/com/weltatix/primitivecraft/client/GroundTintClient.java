package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.config.WorldConfig;

import java.util.List;
import java.util.Set;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.color.block.BlockTintSources;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/**
 * Ground-cover wetness tint. Wraps vanilla's grass tint sources and shifts their color toward
 * a lush green where the ground is enclosed or near water, and toward a dry tawny where it is
 * open and raised. A continuous sin/cos pattern adds irregular patches.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class GroundTintClient {

	/** Wet endpoint. */
	private static final int GREEN = 0x5A8838;
	/** Dry endpoint. */
	private static final int TAWNY = 0xB4A060;

	private GroundTintClient() {
	}

	@SubscribeEvent
	static void onTints(RegisterColorHandlersEvent.BlockTintSources event) {
		event.register(List.of(new Moisture(BlockTintSources.grassBlock(), false)),
				Blocks.GRASS_BLOCK);
		// Each block group wraps its matching vanilla source, so the base color stays vanilla and
		// only the shift is added.
		event.register(List.of(new Moisture(BlockTintSources.grass(), false)),
				Blocks.SHORT_GRASS, Blocks.FERN, Blocks.BUSH);
		// Tall plants sample moisture at the lower half so both halves match.
		event.register(List.of(new Moisture(BlockTintSources.doubleTallGrass(), true)),
				Blocks.TALL_GRASS, Blocks.LARGE_FERN);
	}

	/** 0 = dry, 0.5 = neutral, 1 = wet. */
	public static float moisture(BlockAndTintGetter level, BlockPos pos) {
		int closed = 0;
		boolean nearWater = false;
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		for (int[] d : DIRS) {
			// Eight samples four blocks out, each voting once: +1 for anything above at y+2, −1
			// for air both above and at y−2, 0 otherwise. closed therefore ranges from −8 to 8.
			int x = pos.getX() + d[0] * 4, z = pos.getZ() + d[1] * 4;
			// Cover overhead counts as enclosed; open air below counts as exposed.
			if (!level.getBlockState(p.set(x, pos.getY() + 2, z)).isAir()) closed++;
			else if (level.getBlockState(p.set(x, pos.getY() - 2, z)).isAir()) closed--;
			// Water is looked for two blocks out at the same level or three out one block down;
			// one hit is enough, and later checks are skipped.
			if (!nearWater && (level.getFluidState(p.set(pos.getX() + d[0] * 2, pos.getY(),
							pos.getZ() + d[1] * 2)).is(FluidTags.WATER)
					|| level.getFluidState(p.set(pos.getX() + d[0] * 3, pos.getY() - 1,
							pos.getZ() + d[1] * 3)).is(FluidTags.WATER)))
				nearWater = true;
		}
		// Continuous patch pattern with a warped axis, so it doesn't read as tiling.
		float patch = (float) (Math.sin(pos.getX() * 0.26 + Math.sin(pos.getZ() * 0.11) * 2.0)
				* Math.cos(pos.getZ() * 0.23 + pos.getX() * 0.05));
		// Neutral 0.5 plus ±0.56 from enclosure, ±0.12 from pattern and 0.35 for water. Eight open
		// samples with no water give 0.5 − 0.56 − … and clamp to 0.
		float m = 0.5F + closed * 0.07F + patch * 0.12F + (nearWater ? 0.35F : 0.0F);
		return Math.max(0.0F, Math.min(1.0F, m));
	}

	/**
	 * Linear per-channel blend; the alpha byte of from is kept, since GREEN and TAWNY carry none.
	 */
	static int mix(int from, int to, float t) {
		int r = (int) (((from >> 16) & 0xFF) * (1 - t) + ((to >> 16) & 0xFF) * t);
		int g = (int) (((from >> 8) & 0xFF) * (1 - t) + ((to >> 8) & 0xFF) * t);
		int b = (int) ((from & 0xFF) * (1 - t) + (to & 0xFF) * t);
		return (from & 0xFF000000) | (r << 16) | (g << 8) | b;
	}

	/** Blends toward GREEN above 0.5 (up to 0.45) and toward TAWNY below it (up to 0.4). */
	public static int tint(int base, float moisture) {
		// Moisture 1 blends 45% toward GREEN; moisture 0 blends 40% toward TAWNY; exactly 0.5
		// leaves base unchanged.
		return moisture >= 0.5F
				? mix(base, GREEN, (moisture - 0.5F) * 2.0F * 0.45F)
				: mix(base, TAWNY, (0.5F - moisture) * 2.0F * 0.4F);
	}

	/**
	 * Wraps a vanilla grass-family tint source and applies the moisture tint to its in-world
	 * color when the ground tint option is on.
	 */
	private record Moisture(BlockTintSource base, boolean tall) implements BlockTintSource {
		@Override
		public int color(BlockState state) {
			return base.color(state);
		}

		@Override
		public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
			int c = base.colorInWorld(state, level, pos);
			// When the option is off, the vanilla color is returned untouched.
			if (!WorldConfig.on(WorldConfig.GROUND_TINT)) return c;
			// Only upper halves shift down one block, so both halves of a tall plant get the same
			// moisture reading.
			BlockPos ground = tall
					&& state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
					&& state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER
					? pos.below() : pos;
			return GroundTintClient.tint(c, GroundTintClient.moisture(level, ground));
		}

		@Override
		public int colorAsTerrainParticle(BlockState state, BlockAndTintGetter level, BlockPos pos) {
			// Particles and item colors keep the plain vanilla tint.
			return base.colorAsTerrainParticle(state, level, pos);
		}

		@Override
		public Set<Property<?>> relevantProperties() {
			return base.relevantProperties();
		}
	}

	/**
	 * Four cardinal and four diagonal offsets; each one's length is scaled in moisture.
	 */
	private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};
}
