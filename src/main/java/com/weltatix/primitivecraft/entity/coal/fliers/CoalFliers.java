package com.weltatix.primitivecraft.entity.coal.fliers;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Shared helpers for the Coal Forest fliers: entity tags, threat detection, the direction to flee in, and the underground test.
 */
public final class CoalFliers {

	private static TagKey<EntityType<?>> tag(String name) {
		return TagKey.create(Registries.ENTITY_TYPE, PrimitiveCraft.id(name));
	}

	/** Coal Forest insects. */
	public static final TagKey<EntityType<?>> INSECTS = tag("coal_forest_insects");
	/** Coal Forest small prey. */
	public static final TagKey<EntityType<?>> SMALL_PREY = tag("coal_forest_small_prey");
	/** Coal Forest small hunters. */
	public static final TagKey<EntityType<?>> SMALL_HUNTERS = tag("coal_forest_small_hunters");
	/** Coal Forest big hunters. */
	public static final TagKey<EntityType<?>> BIG_HUNTERS = tag("coal_forest_big_hunters");
	/** What makes a flying animal scatter and flee. */
	public static final TagKey<EntityType<?>> THREATS = tag("coal_fliers_threats");

	/** Whether an entity is a living, non-spectator entity tagged as a threat. */
	public static boolean isThreat(@Nullable Entity entity) {
		// Only living, non-spectator entities whose type is in the THREATS tag count.
		return entity instanceof LivingEntity living && living.isAlive() && !living.isSpectator() && entity.typeHolder().is(THREATS);
	}

	/** The closest threat within {@code range} of the mob, or null. */
	public static @Nullable LivingEntity nearestThreat(Mob mob, double range) {
		// The inflated box is a coarse first filter; the squared-distance check below trims its
		// corners down to a true sphere.
		AABB box = mob.getBoundingBox().inflate(range);
		List<LivingEntity> found = mob.level().getEntitiesOfClass(LivingEntity.class, box, CoalFliers::isThreat);
		LivingEntity best = null;
		// Starting at range squared means an entity exactly at range can still be chosen, because
		// the comparison is <=.
		double bestD = range * range;
		for (LivingEntity e : found) {
			double d = e.distanceToSqr(mob);
			if (d <= bestD) { bestD = d; best = e; }
		}
		return best;
	}

	/** A flat (XZ) unit vector pointing from the threat to {@code pos}; random when perfectly stacked on it. */
	public static Vec3 flatAway(Vec3 threatPos, Vec3 pos, RandomSource random) {
		Vec3 d = new Vec3(pos.x - threatPos.x, 0, pos.z - threatPos.z);
		// Below this squared length (0.01 blocks apart) the direction is too unstable to
		// normalise, so a random flat angle is used instead.
		if (d.lengthSqr() < 1.0E-4) {
			double angle = random.nextDouble() * Math.PI * 2;
			return new Vec3(Math.cos(angle), 0, Math.sin(angle));
		}
		return d.normalize();
	}

	/** Whether {@code pos} lies below the world surface heightmap. */
	public static boolean underground(LevelAccessor level, BlockPos pos) {
		// A position at the surface height or above counts as not underground, so open caves
		// exposed to the sky fail this test.
		return pos.getY() < level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, pos).getY();
	}

	private CoalFliers() {}
}
