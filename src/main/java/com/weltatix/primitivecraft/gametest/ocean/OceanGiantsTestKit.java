package com.weltatix.primitivecraft.gametest.ocean;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Shared helpers for the sea-giant tests: a water tank, a check that its chunks
 * are ticking, and a boat with a rider in it.
 */
public final class OceanGiantsTestKit {
	public static final int PAD = 40;

	/**
	 * Builds a pool over x0..x1, z0..z1: a stone floor, glass walls one block
	 * outside the box, water up to the given depth and a layer of air above it.
	 * Forces the chunks the pool covers to stay loaded. Returns the surface height.
	 */
	public static int tank(final GameTestHelper helper, final int x0, final int z0, final int x1, final int z1, final int depth) {
		for (int x = x0 - 1; x <= x1 + 1; x++) {
			for (int z = z0 - 1; z <= z1 + 1; z++) {
				final boolean wall = x < x0 || x > x1 || z < z0 || z > z1;
				helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
				// The loop runs to depth + 1 so that the top layer inside the walls is air. This
				// clears anything left there from earlier, and the walls stand one block higher
				// than the water.
				for (int y = 1; y <= depth + 1; y++) {
					helper.setBlock(new BlockPos(x, y, z), wall ? Blocks.GLASS : y <= depth ? Blocks.WATER : Blocks.AIR);
				}
			}
		}
		// Force-load every chunk the box covers.
		final BlockPos a = helper.absolutePos(new BlockPos(x0 - 1, 0, z0 - 1));
		final BlockPos b = helper.absolutePos(new BlockPos(x1 + 1, 0, z1 + 1));
		// Chunk coordinates come from absolute block positions shifted right by 4, so a box that
		// straddles a 16-block boundary forces both chunks. Min and max are taken because
		// absolutePos can rotate the test structure and swap which corner is smaller.
		for (int cx = Math.min(a.getX(), b.getX()) >> 4; cx <= Math.max(a.getX(), b.getX()) >> 4; cx++) {
			for (int cz = Math.min(a.getZ(), b.getZ()) >> 4; cz <= Math.max(a.getZ(), b.getZ()) >> 4; cz++) {
				helper.getLevel().setChunkForced(cx, cz, true);
			}
		}
		// The surface is the first air layer above the water. With depth 15 it is y 16, and with
		// depth 0 it is y 1, which is a dry floor with no water.
		return depth + 1;
	}

	/** Whether every chunk the box touches is entity-ticking. */
	public static boolean ticking(final GameTestHelper helper, final int x0, final int z0, final int x1, final int z1) {
		// Steps 16 blocks at a time from the outer wall and runs one step past the far edge.
		// Math.min clamps each probe back onto the far wall, so the last chunk is always checked
		// even when the width is not a multiple of 16.
		for (int x = x0 - 1; x <= x1 + 17; x += 16) {
			for (int z = z0 - 1; z <= z1 + 17; z += 16) {
				final BlockPos p = helper.absolutePos(new BlockPos(Math.min(x, x1 + 1), 1, Math.min(z, z1 + 1)));
				if (!helper.getLevel().isPositionEntityTicking(p)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * An oak boat on the surface with a rider of the given type; a mob rider has
	 * its AI switched off, and the rider is mounted with force.
	 */
	public static Boat boat(final GameTestHelper helper, final double x, final int surface, final double z,
			final EntityType<? extends LivingEntity> riderType) {
		// Sit the hull slightly below the surface.
		final Vec3 at = helper.absoluteVec(new Vec3(x, surface - 0.45, z));
		// The boat is created and added by hand rather than through helper.spawn. snapTo takes the
		// absolute position computed above.
		final Boat boat = EntityType.OAK_BOAT.create(helper.getLevel(), EntitySpawnReason.COMMAND);
		boat.snapTo(at.x, at.y, at.z, 0, 0);
		helper.getLevel().addFreshEntity(boat);
		// The rider spawns above the boat and is then mounted with force. Where it spawns only
		// matters until startRiding moves it.
		final LivingEntity rider = helper.spawn(riderType, new Vec3(x, surface + 0.5, z));
		if (rider instanceof Mob mob) {
			// Keep the rider from moving on its own.
			mob.setNoAi(true);
		}
		rider.startRiding(boat, true, true);
		return boat;
	}

	private OceanGiantsTestKit() {
	}
}
