package com.weltatix.primitivecraft.entity.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Shared hold mechanic for ambush predators. {@link #start} pins the
 * victim by zeroing its movement speed, jump strength and gravity;
 * {@link #tick} keeps it at the grip point and ends the hold when the
 * cap runs out or the victim is no longer holdable; {@link #release}
 * removes every pin again.
 */
public final class CaveFaunaGrip {

	/**
	 * Modifier ids derive from the kind, so two grips built with the same kind share ids and can
	 * remove each other's pins from a victim.
	 */
	private final Identifier moveId;
	private final Identifier jumpId;
	private final Identifier gravId;
	/** Damage the held victim must deal to the owner to break free. */
	private final float escapeDamage;

	/** Held victim; non-null while a hold is active. */
	private @Nullable LivingEntity held;
	/** Ticks the current hold has lasted. */
	private int ticks;
	/** Hold timeout, set at {@link #start}. */
	private int cap;
	/**
	 * Health the held victim has taken from the owner in this hold; reset at each start.
	 */
	private float victimDamage;

	public CaveFaunaGrip(final String kind, final float escapeDamage) {
		this.moveId = PrimitiveCraft.id(kind + "_hold_movement");
		this.jumpId = PrimitiveCraft.id(kind + "_hold_jump");
		this.gravId = PrimitiveCraft.id(kind + "_hold_gravity");
		this.escapeDamage = escapeDamage;
	}

	public @Nullable LivingEntity held() {
		return held;
	}

	public int ticks() {
		return ticks;
	}

	public int cap() {
		return cap;
	}

	/**
	 * Whether {@code e} may be held: alive, in the owner's level, not a
	 * spectator, and not a creative or spectator player.
	 */
	public static boolean holdable(final LivingEntity e, final Entity owner) {
		return e.isAlive()
				&& e.level() == owner.level()
				&& !e.isSpectator()
				&& !(e instanceof Player player
						&& (player.isCreative() || player.isSpectator()));
	}

	/**
	 * Pin {@code victim}, superseding any hold in progress.
	 *
	 * @param cap the hold timeout in ticks
	 * @param point where the victim is held
	 */
	public void start(final LivingEntity victim, final int cap, final Vec3 point) {
		// Releasing first strips the previous victim's pins, so switching victims never leaves one
		// frozen.
		release();
		this.held = victim;
		this.ticks = 0;
		this.cap = cap;
		this.victimDamage = 0;
		pin(victim, point);
	}

	/**
	 * Advance the hold, re-pinning at {@code point}. Releases the victim
	 * once the cap is reached or it is no longer {@link #holdable}.
	 *
	 * @return whether the hold is still active
	 */
	public boolean tick(final Entity owner, final Vec3 point) {
		final LivingEntity victim = held;
		if (victim == null) {
			return false;
		}
		// The counter advances before the comparison, so a cap of 60 ends the hold on the 60th
		// tick; a cap of 0 or 1 ends it on the first tick.
		if (!holdable(victim, owner) || ++ticks >= cap) {
			release();
			return false;
		}
		pin(victim, point);
		return true;
	}

	/**
	 * Damage the held victim deals to the owner accumulates until it
	 * reaches {@code escapeDamage}; damage from any other attacker
	 * except the owner itself releases the victim at once.
	 *
	 * @return whether the victim was released
	 */
	public boolean onOwnerHurt(final DamageSource source, final float lost, final Entity owner) {
		final LivingEntity victim = held;
		// A zero or negative loss (absorbed or healed) neither counts toward escape nor frees the
		// victim.
		if (victim == null || lost <= 0) {
			return false;
		}
		final Entity attacker = source.getEntity();
		// Only the held victim's own damage accumulates; with escapeDamage 4, two hits that each
		// cost 2 health free it.
		if (attacker == victim) {
			this.victimDamage += lost;
			if (this.victimDamage >= escapeDamage) {
				release();
				return true;
			}
			return false;
		}
		// Damage with no entity behind it, such as drowning or a fall, never breaks the hold.
		if (attacker != null && attacker != owner) {
			release();
			return true;
		}
		return false;
	}

	/**
	 * Let the victim go: every pin undone and its fall distance reset.
	 */
	public void release() {
		// State is cleared before the victim is touched, so held() is null even when the victim
		// has no attributes.
		final LivingEntity victim = this.held;
		this.held = null;
		this.ticks = 0;
		if (victim == null) {
			return;
		}
		// Each id is removed from all three attributes; removing an absent modifier is harmless,
		// so the three lists need not match.
		for (final Holder<Attribute> attribute : List.of(
				Attributes.MOVEMENT_SPEED, Attributes.JUMP_STRENGTH, Attributes.GRAVITY)) {
			final AttributeInstance instance = victim.getAttribute(attribute);
			if (instance != null) {
				instance.removeModifier(this.moveId);
				instance.removeModifier(this.jumpId);
				instance.removeModifier(this.gravId);
			}
		}
		// Pins cancel gravity, so without this reset a victim dropped mid-air could take fall
		// damage from distance built before the hold.
		victim.resetFallDistance();
	}

	/** Whether {@code victim} carries this grip's movement pin. */
	public boolean isPinned(final LivingEntity victim) {
		final AttributeInstance instance = victim.getAttribute(Attributes.MOVEMENT_SPEED);
		// Only the movement pin is checked; jump and gravity pins are assumed to travel with it.
		return instance != null && instance.hasModifier(this.moveId);
	}

	/**
	 * Zero speed, jump and gravity and pull the victim to the grip point,
	 * teleporting it there if it is more than 2.5 blocks away.
	 */
	private void pin(final LivingEntity victim, final Vec3 point) {
		lock(victim, Attributes.MOVEMENT_SPEED, this.moveId);
		lock(victim, Attributes.JUMP_STRENGTH, this.jumpId);
		lock(victim, Attributes.GRAVITY, this.gravId);
		// A ridden victim would follow its vehicle instead of the grip point.
		if (victim.isPassenger()) {
			victim.stopRiding();
		}
		final Vec3 d = point.subtract(victim.position());
		// Beyond 2.5 blocks a nudge cannot keep up, so the victim is snapped there; closer in it
		// gets 60% of the gap as velocity each tick, e.g. a 1-block gap gives 0.6 blocks per tick.
		if (d.length() > 2.5) {
			victim.teleportTo(point.x, point.y, point.z);
			victim.setDeltaMovement(Vec3.ZERO);
		} else {
			victim.setDeltaMovement(d.scale(0.6));
		}
		victim.resetFallDistance();
		// Forces a velocity sync to clients, which players need because they move themselves.
		victim.hurtMarked = true;
		if (victim instanceof Mob mob) {
			mob.getNavigation().stop();
		}
	}

	private static void lock(final LivingEntity victim, final Holder<Attribute> attribute, final Identifier id) {
		final AttributeInstance instance = victim.getAttribute(attribute);
		// The check stops the same id being added again on every tick's re-pin.
		if (instance != null && !instance.hasModifier(id)) {
			instance.addTransientModifier(new AttributeModifier(
					id, -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		}
	}
}
