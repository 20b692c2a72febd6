package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.entity.herd.HerdAnimal;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Gait values a herd animal's renderer copies out of the entity by {@link #readGait} for the
 * model to read.
 */
public class HerdRenderState extends LivingEntityRenderState {
	/** Walk cycle phase. */
	public float phase;
	/** Gait strength. */
	public float amount;
	/** Run blend. */
	public float run;

	/**
	 * Reads the gait at partialTicks so the model interpolates between ticks.
	 */
	public void readGait(HerdAnimal animal, float partialTicks) {
		this.phase = animal.gait().phase(partialTicks);
		this.amount = animal.gait().amount(partialTicks);
		this.run = animal.gait().run(partialTicks);
	}
}
