package com.weltatix.primitivecraft.entity.r12u.traps1;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-side state for glued entities and entities carrying sticky seeds:
 * glued entities are held at their stick point and slowed, seed carriers are slowed per seed and
 * shed one seed at a time until none are left.
 */
public final class Traps1Glue {

	public static final Identifier GLUE_MOVEMENT = PrimitiveCraft.id("traps1_glue_movement");
	public static final Identifier GLUE_JUMP = PrimitiveCraft.id("traps1_glue_jump");
	public static final Identifier GLUE_FLIGHT = PrimitiveCraft.id("traps1_glue_flight");

	/** Seeds accumulate up to this; each held seed slows movement and degrades flight. */
	public static final int MAX_SEEDS = 5;
	/** Ground speed lost per held seed. */
	public static final double SEED_SLOW = 0.15;
	/** Flight speed lost per held seed. */
	public static final double SEED_FLIGHT_SLOW = 0.20;

	/** Ticks until the next seed sheds. */
	public static final int SHED_TICKS = 80;

	public static final Identifier SEED_MOVEMENT = PrimitiveCraft.id("traps1_seed_movement");
	public static final Identifier SEED_FLIGHT = PrimitiveCraft.id("traps1_seed_flight");

	private static final class Glued {
		Vec3 point;
		int ticksLeft;
		final boolean drop; // sink down until landed before being held
		boolean landed;

		Glued(Vec3 point, int ticks, boolean drop) {
			this.point = point;
			ticksLeft = ticks;
			this.drop = drop;
		}
	}

	private static final class Load {
		int seeds;
		int untilShed = SHED_TICKS;
	}

	/**
	 * Identity maps keyed by the entity object; entries must be removed on death, removal or
	 * server stop, or the entity stays referenced here.
	 */
	private static final Map<LivingEntity, Glued> GLUED = new IdentityHashMap<>();
	private static final Map<LivingEntity, Load> LOADS = new IdentityHashMap<>();

	private Traps1Glue() {
	}

	/**
	 * Whether glue or seeds can take hold: living, not removed, not a rooted plant, not a boss,
	 * and not a creative or spectator player.
	 */
	public static boolean canStick(LivingEntity entity) {
		if (!entity.isAlive() || entity.isRemoved() || entity instanceof RootedPlant
				|| entity.is(Tags.EntityTypes.BOSSES)) {
			return false;
		}
		return !(entity instanceof Player player && (player.isCreative() || player.isSpectator()));
	}

	/** Airborne and currently flying. */
	public static boolean isFlier(LivingEntity entity) {
		if (entity.onGround()) {
			return false;
		}
		if (entity instanceof FlyingAnimal flying) {
			return flying.isFlying();
		}
		if (entity instanceof Bat bat) {
			return !bat.isResting();
		}
		return entity instanceof Phantom || entity.is(ModR12uTraps1.FLIERS);
	}

	/** Pin {@code entity} for {@code ticks}; returns whether it took hold. An already glued entity gets its hold extended. */
	public static boolean glue(LivingEntity entity, int ticks, boolean drop) {
		if (entity.level().isClientSide() || !canStick(entity) || ticks <= 0) {
			return false;
		}
		Glued old = GLUED.get(entity);
		if (old != null) {
			// Re-gluing keeps the original stick point and drop flag; only the longer remaining
			// hold wins, so a short re-glue never shortens a long one.
			old.ticksLeft = Math.max(old.ticksLeft, ticks);
			return true;
		}
		GLUED.put(entity, new Glued(entity.position(), ticks, drop));
		// A multiplier of -1.0 with ADD_MULTIPLIED_TOTAL scales the attribute to zero, so the
		// entity cannot walk, jump or fly on its own while held.
		lock(entity, Attributes.MOVEMENT_SPEED, GLUE_MOVEMENT, -1.0);
		lock(entity, Attributes.JUMP_STRENGTH, GLUE_JUMP, -1.0);
		lock(entity, Attributes.FLYING_SPEED, GLUE_FLIGHT, -1.0);
		if (entity instanceof Mob mob) {
			mob.getNavigation().stop();
		}
		if (entity.level() instanceof ServerLevel level) {
			level.sendParticles(ParticleTypes.ITEM_SLIME, entity.getX(),
					entity.getY() + entity.getBbHeight() * 0.6, entity.getZ(), 10,
					entity.getBbWidth() * 0.4, entity.getBbHeight() * 0.3,
					entity.getBbWidth() * 0.4, 0.02);
		}
		return true;
	}

	public static boolean isGlued(LivingEntity entity) {
		return GLUED.containsKey(entity);
	}

	/** Ticks left on the hold; 0 when not glued. */
	public static int glueLeft(LivingEntity entity) {
		Glued g = GLUED.get(entity);
		return g == null ? 0 : g.ticksLeft;
	}

	public static void unglue(LivingEntity entity) {
		if (GLUED.remove(entity) != null) {
			clear(entity, GLUE_MOVEMENT, GLUE_JUMP, GLUE_FLIGHT);
		}
	}

	/** Take on up to {@code seeds} more seeds; returns the new total. */
	public static int addSeeds(LivingEntity entity, int seeds) {
		// Returns the current count unchanged when nothing can be added, never 0 by default.
		if (entity.level().isClientSide() || !canStick(entity) || seeds <= 0) {
			return seeds(entity);
		}
		Load load = LOADS.computeIfAbsent(entity, e -> new Load());
		// The total is capped at MAX_SEEDS; e.g. 4 held plus 3 added gives 5. Any successful add
		// restarts the shed timer.
		load.seeds = Math.min(MAX_SEEDS, load.seeds + seeds);
		load.untilShed = SHED_TICKS;
		applySeeds(entity, load.seeds);
		return load.seeds;
	}

	public static int seeds(LivingEntity entity) {
		Load load = LOADS.get(entity);
		return load == null ? 0 : load.seeds;
	}

	public static void clearSeeds(LivingEntity entity) {
		if (LOADS.remove(entity) != null) {
			clear(entity, SEED_MOVEMENT, SEED_FLIGHT);
		}
	}

	private static void applySeeds(LivingEntity entity, int seeds) {
		set(entity, Attributes.MOVEMENT_SPEED, SEED_MOVEMENT, -SEED_SLOW * seeds);
		set(entity, Attributes.FLYING_SPEED, SEED_FLIGHT, -SEED_FLIGHT_SLOW * seeds);
	}

	public static void onServerTick(ServerTickEvent.Post event) {
		if (!GLUED.isEmpty()) {
			// Iterates over a copy because tickGlue and tickLoad remove entries from the maps they
			// are walking.
			for (var e : new ArrayList<>(GLUED.entrySet())) {
				tickGlue(e.getKey(), e.getValue());
			}
		}
		if (!LOADS.isEmpty()) {
			for (var e : new ArrayList<>(LOADS.entrySet())) {
				tickLoad(e.getKey(), e.getValue());
			}
		}
	}

	private static void tickGlue(LivingEntity entity, Glued g) {
		// The pre-decrement runs only when the earlier checks pass, so a hold of N ticks ends on
		// the Nth server tick.
		if (entity.isRemoved() || !entity.isAlive() || !canStick(entity) || --g.ticksLeft <= 0) {
			unglue(entity);
			// unglue skips attribute cleanup work that matters only for live entities, but the map
			// entry must still go so a removed entity is not held.
			if (entity.isRemoved()) {
				GLUED.remove(entity);
			}
			return;
		}
		// Dragged too far from the stick point: the hold breaks.
		if (entity.position().distanceToSqr(g.point) > 16.0) {
			unglue(entity);
			return;
		}
		// Sink down until landed, then hold.
		if (g.drop && !g.landed) {
			// Tests the bounding box moved to the stick point and 0.34 lower; the point sinks one
			// step per tick until the entity is on ground or the step would collide.
			if (!entity.onGround() && entity.level().noCollision(entity,
					entity.getBoundingBox().move(g.point.subtract(entity.position()))
							.move(0, -0.34, 0))) {
				g.point = g.point.add(0, -0.34, 0);
				// Resets fall distance each sinking step so the forced descent does not deal fall
				// damage on landing.
				entity.resetFallDistance();
			} else {
				g.landed = true;
			}
		}
		// Far off or still sinking: teleport to the point; close by: pull velocity toward it.
		Vec3 d = g.point.subtract(entity.position());
		// 0.25 is squared: beyond half a block, or while still sinking, the entity is teleported
		// instead of nudged.
		if (d.lengthSqr() > 0.25 || (g.drop && !g.landed)) {
			entity.teleportTo(g.point.x, g.point.y, g.point.z);
			entity.setDeltaMovement(Vec3.ZERO);
		} else {
			// Halves the horizontal offset each tick and allows only downward vertical motion, so
			// the entity can settle but not jump free.
			entity.setDeltaMovement(d.x * 0.5, Math.min(0.0, entity.getDeltaMovement().y), d.z * 0.5);
			if (entity instanceof ServerPlayer) {
				// Velocity set on the server reaches a player's client only when hurtMarked is
				// set.
				entity.hurtMarked = true;
			}
		}
		if (entity instanceof Mob mob) {
			mob.getNavigation().stop();
		}
	}

	private static void tickLoad(LivingEntity entity, Load load) {
		if (entity.isRemoved()) {
			LOADS.remove(entity);
			return;
		}
		// Dead, no longer stickable, or in water drops every seed and its modifiers at once.
		if (!entity.isAlive() || !canStick(entity) || entity.isInWater()) {
			clearSeeds(entity); // water washes the seeds off
			return;
		}
		// One seed sheds every SHED_TICKS ticks; 5 seeds last 400 ticks without new hits.
		if (--load.untilShed <= 0) {
			load.seeds--;
			load.untilShed = SHED_TICKS;
			if (load.seeds <= 0) {
				clearSeeds(entity);
				return;
			}
			applySeeds(entity, load.seeds);
		}
		// Particles once per second, one per held seed.
		if (entity.tickCount % 20 == 0 && entity.level() instanceof ServerLevel level) {
			level.sendParticles(ParticleTypes.FALLING_HONEY, entity.getX(),
					entity.getY() + entity.getBbHeight() * 0.7, entity.getZ(), load.seeds,
					entity.getBbWidth() * 0.4, entity.getBbHeight() * 0.25, entity.getBbWidth() * 0.4, 0);
		}
	}

	public static void onServerStopping(ServerStoppingEvent event) {
		GLUED.clear();
		LOADS.clear();
	}

	/** Every entity currently glued or carrying seeds. */
	public static List<LivingEntity> carriers() {
		List<LivingEntity> out = new ArrayList<>(GLUED.keySet());
		// Entities both glued and carrying seeds are listed once.
		LOADS.keySet().stream().filter(e -> !GLUED.containsKey(e)).forEach(out::add);
		return out;
	}

	private static void lock(LivingEntity entity, Holder<Attribute> attribute, Identifier id,
													 double amount) {
		set(entity, attribute, id, amount);
	}

	/** Set a modifier, replacing one with a different amount — the seed slow changes with the count. */
	private static void set(LivingEntity entity, Holder<Attribute> attribute, Identifier id,
													double amount) {
		AttributeInstance instance = entity.getAttribute(attribute);
		if (instance == null) {
			return;
		}
		AttributeModifier old = instance.getModifier(id);
		// Skips removal and re-adding when the amount is unchanged, since seed slows are reapplied
		// on every add.
		if (old != null && old.amount() == amount) {
			return;
		}
		instance.removeModifier(id);
		instance.addTransientModifier(new AttributeModifier(id,
				Math.max(-1.0, amount), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
	}

	private static void clear(LivingEntity entity, Identifier... ids) {
		// Removes each id from all three attributes; ids absent on an attribute are simply not
		// there to remove.
		for (Holder<Attribute> attribute : List.of(Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH,
				Attributes.FLYING_SPEED)) {
			AttributeInstance instance = entity.getAttribute(attribute);
			if (instance != null) {
				for (Identifier id : ids) {
					instance.removeModifier(id);
				}
			}
		}
	}
}
