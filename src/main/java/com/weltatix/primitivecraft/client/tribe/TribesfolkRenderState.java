package com.weltatix.primitivecraft.client.tribe;

import com.weltatix.primitivecraft.tribe.TribeLand;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** The per-frame render state of one tribesfolk. */
public class TribesfolkRenderState extends ArmedEntityRenderState {
	/** The base face texture. */
	public Identifier skin = TribeTextures.base(TribeLand.STEPPE, 0);

	/** Textures drawn over the face. */
	public final List<Identifier> overlays = new ArrayList<>(3);

	/**
	 * Picks the switch case in TribesfolkModel.setupAnim; the order of these values has no effect
	 * there.
	 */
	public Gesture gesture = Gesture.IDLE;
	public boolean unhappy;
	public boolean riding;
	public boolean aggressive;
	/**
	 * Not read by the model or gear layer.
	 */
	public boolean converting;

	/** Ticks the item has been in use; drives the crossbow charge. */
	public float ticksUsing;
	/** The crossbow charge duration in ticks. */
	public int chargeDuration;
	/** The attack swing progress. */
	public float swing;

	/** The gear texture; null when no gear is drawn. */
	public @Nullable Identifier gear;
	/** Which gear pieces to draw. */
	public boolean standard;
	/**
	 * These flags only take effect while gear is non-null.
	 */
	public boolean atlatl;
	public boolean dartLoaded; // Whether a dart sits on the atlatl.
	/**
	 * Used unclamped as a lerp factor, so values outside 0..1 push the pose past the load or aim
	 * angles.
	 */
	public float atlatlDraw;   // Load progress from 0 to 1, used by ATLATL_LOAD.

	/** The render scale of the model. */
	public float modelScale = 15F / 16F;

	/** The arm pose to play. */
	public enum Gesture {
		IDLE,
		HOLD_OUT,
		/**
		 * CROSSED and IDLE have no case of their own in setupAnim and keep the walk pose.
		 */
		CROSSED,
		ATTACK_ARMED,
		REACH,
		SPELL,
		BOW,
		CROSSBOW_HOLD,
		CROSSBOW_CHARGE,
		CELEBRATE,
		DRINK,
		ATLATL_CARRY,
		ATLATL_AIM,
		ATLATL_LOAD,
	}
}
