package com.weltatix.primitivecraft.entity.r12u.depths;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Computed sight lines from a player's position: which kinds of sight are in
 * view, how many creatures can be seen, how lit the surfaces and nearby
 * floors are, and how far the view reaches.
 */
public final class DepthsView {
	/** The kinds of sight, each carried by an {@code r13u_depths_interesting/}
	 *  block tag. */
	public static final List<String> KINDS = List.of("life", "bones", "glow", "traps", "landmark");

	private static TagKey<Block> tag(String kind) {
		return TagKey.create(Registries.BLOCK, PrimitiveCraft.id("r13u_depths_interesting/" + kind));
	}

	public record Result(int rays, double litShare, double floorLight, double meanFree,
			java.util.Map<String, Integer> sights, int creatures, java.util.Set<String> creatureKinds) {
		/** Distinct kinds of sight in view: block kinds seen twice or more, plus
		 *  one kind for any creature in sight. */
		public int kinds() {
			// A kind needs at least 2 ray hits to count, so one stray block does not register.
			int n = 0;
			for (int v : sights.values()) n += v >= 2 ? 1 : 0;
			return n + (creatures > 0 ? 1 : 0);
		}
	}

	public static Result look(ServerLevel level, ServerPlayer player) {
		Vec3 eye = player.getEyePosition();
		java.util.Map<String, Integer> sights = new java.util.TreeMap<>();
		int rays = 0, lit = 0, hits = 0;
		double free = 0;
		// A 36 x 9 fan of 40-block rays, pitches from -40 to +40 degrees.
		for (int yi = 0; yi < 36; yi++)
			for (int pi = 0; pi < 9; pi++) {
				// Yaw steps 0..350 in tens, covering a full circle; pitch steps -40..+40, giving
				// 324 rays.
				float yaw = yi * 10.0F;
				float pitch = -40.0F + pi * 10.0F;
				Vec3 to = eye.add(Vec3.directionFromRotation(pitch, yaw).scale(40));
				BlockHitResult hit = level.clip(new ClipContext(eye, to,
						ClipContext.Block.OUTLINE,
						player.isEyeInFluid(FluidTags.WATER) ? ClipContext.Fluid.NONE : ClipContext.Fluid.ANY,
						CollisionContext.empty()));
				rays++;
				// A ray that misses counts its full 40 blocks of free sight.
				if (hit.getType() == HitResult.Type.MISS) { free += 40; continue; }
				free += hit.getLocation().distanceTo(eye);
				hits++;
				BlockPos at = hit.getBlockPos();
				// The face light is read at the face, not in the solid block
				// behind it.
				BlockPos face = at.relative(hit.getDirection());
				if (level.getBrightness(LightLayer.BLOCK, face) >= 4) lit++;
				String kind = classify(level.getBlockState(at));
				if (kind != null) sights.merge(kind, 1, Integer::sum);
			}
		// Creatures in view: live mobs other than rooted plants within 40
		// blocks, with a clear line from the eye to their middle.
		int creatures = 0;
		java.util.Set<String> kinds = new java.util.TreeSet<>();
		for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(40),
				m -> m.isAlive() && !(m instanceof com.weltatix.primitivecraft.entity.plant.RootedPlant))) {
			Vec3 c = mob.position().add(0, mob.getBbHeight() * 0.5, 0);
			// COLLIDER ignoring fluids lets creatures be seen through water.
			BlockHitResult hit = level.clip(new ClipContext(eye, c,
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
			// A hit within about 1.4 blocks of the mob's centre, squared distance under 2, still
			// counts as in sight.
			if (hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceToSqr(c) < 2) {
				creatures++;
				// Counted is every visible mob, but kinds keep only distinct entity type paths.
				kinds.add(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
						.getKey(mob.getType()).getPath());
			}
		}
		// Floor light: the mean block light over the first air-above-solid
		// floor in each sampled column around the feet.
		double sum = 0;
		int n = 0;
		BlockPos feet = player.blockPosition();
		for (int dx = -12; dx <= 12; dx += 2)
			for (int dz = -12; dz <= 12; dz += 2)
				for (int dy = -4; dy <= 4; dy++) {
					BlockPos p = feet.offset(dx, dy, dz);
					if (level.getBlockState(p).isAir()
							&& level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) {
						sum += level.getBrightness(LightLayer.BLOCK, p);
						n++;
						break;
					}
				}
		// Zero hits or zero floors give 0 rather than dividing by zero; rays is always 324.
		return new Result(rays, hits == 0 ? 0 : (double) lit / hits,
				n == 0 ? 0 : sum / n, free / rays, sights, creatures, kinds);
	}

	/** What a viewed block is: lava reads as glow, water as water, otherwise
	 *  its tagged kind of sight, or null. */
	static String classify(BlockState state) {
		if (state.getFluidState().is(FluidTags.LAVA)) return "glow";
		if (state.getFluidState().is(FluidTags.WATER)) return "water";
		// Tags are tried in KINDS order, so a block in several tags takes the first kind.
		for (String kind : KINDS) if (state.is(tag(kind))) return kind;
		return null;
	}

	public static void report(ServerLevel level, ServerPlayer player, String label, Consumer<String> out) {
		Result r = look(level, player);
		out.accept(String.format(java.util.Locale.ROOT,
				"view %s at %s in %s: %d kinds of sight (%s), %d creatures in sight %s; lit surfaces %.0f%%, floor light %.1f; sight lines %.1f blocks",
				label, player.blockPosition().toShortString(),
				DepthsLife.layer(level, player.blockPosition()), r.kinds(), r.sights(), r.creatures(),
				r.creatureKinds(),
				100 * r.litShare(), r.floorLight(), r.meanFree()));
	}

	public static List<String> kindsOf(Result r) {
		List<String> out = new java.util.ArrayList<>();
		// Same threshold of two as kinds(), but creatures are not included here.
		r.sights().forEach((k, v) -> { if (v >= 2) out.add(k); });
		return out;
	}

	private DepthsView() {}
}
