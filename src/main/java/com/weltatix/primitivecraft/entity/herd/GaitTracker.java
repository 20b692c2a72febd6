package com.weltatix.primitivecraft.entity.herd;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Gait phase tracker: derives stride phase, leg amount, and run factor from the entity's per-tick
 * horizontal motion so the legs swing in time with the body. Call {@link #tick} once per tick,
 * then read the smoothed values at the partial tick you are rendering.
 */
public final class GaitTracker {
	/** Settles within a few ticks. */
	private static final float SPEED_SMOOTH = 0.3F;

	private final GaitSpec spec;
	private float phase;
	private float phaseO;
	private float speed;
	private float amount;
	private float amountO;
	private float run;
	private float runO;

	public GaitTracker(GaitSpec spec) {
		this.spec = spec;
	}

	public void tick(Entity entity, float scale) {
		this.phaseO = this.phase;
		this.amountO = this.amount;
		this.runO = this.run;

		double dx = entity.getX() - entity.xo;
		double dz = entity.getZ() - entity.zo;
		float dist = (float) Math.sqrt(dx * dx + dz * dz);
		// Ignore teleports (anything past two blocks a tick) and riding.
		if (dist > 2.0F || entity.isPassenger()) dist = 0.0F;
		// Moves 30% of the way to the new distance each tick; a step from 0 to 0.2 reads 0.06,
		// then 0.102.
		this.speed += (dist - this.speed) * SPEED_SMOOTH;
		float speed = this.speed;

		// Smooth run transition keyed to the entity's horizontal speed (blocks/tick).
		float t = Mth.clamp((speed - this.spec.runFrom()) / (this.spec.runTo() - this.spec.runFrom()), 0.0F, 1.0F);
		// Smoothstep eases the run factor in and out; halfway between runFrom and runTo gives 0.5.
		this.run = t * t * (3.0F - 2.0F * t);

		// Phase advances by distance covered, scaled by the current cycle length. scale converts
		// the 16ths cycle to content-space blocks: 1 at root size, the young factor under a baby.
		this.phase += dist / (this.spec.cycle(this.run) * scale / 16.0F);

		// Leg swing amount follows the smoothed speed, so stopping eases into the rest pose.
		this.amount = Mth.clamp(speed / this.spec.fullSpeed(), 0.0F, 1.0F);

		// Wrap to keep float precision from drifting on long-running entities.
		if (this.phase > 4096.0F) {
			// Both values shift together so the interpolation between them stays correct across
			// the wrap.
			this.phase -= 4096.0F;
			this.phaseO -= 4096.0F;
		}
	}

	public float phase(float partialTick) {
		return Mth.lerp(partialTick, this.phaseO, this.phase);
	}

	public float amount(float partialTick) {
		return Mth.lerp(partialTick, this.amountO, this.amount);
	}

	public float run(float partialTick) {
		return Mth.lerp(partialTick, this.runO, this.run);
	}

	/** Smoothed speed in blocks per tick. */
	public float speed() {
		return this.speed;
	}
}
