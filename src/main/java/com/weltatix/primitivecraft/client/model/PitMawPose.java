package com.weltatix.primitivecraft.client.model;

/**
 * Pose constants for the Pit Maw model.
 */
public final class PitMawPose {

	private PitMawPose() {
	}

	// ---- angles (rad) ------------------------------------------------------

	/** How far the flaps open on a deep plant. */
	public static final float FLAP_OPEN = 1.45f;
	/** How far the flaps open on a shallow plant. */
	public static final float FLAP_SHALLOW_MAX = 0.30f;
	/** Flap opening while telling. */
	public static final float FLAP_TELL = 0.08f;
	/** Quiver amplitude and rate while telling. */
	public static final float QUIVER = 0.07f;
	public static final float QUIVER_RATE = 2.7f;
	/** Jitter amplitude while telling. */
	public static final float JITTER = 0.35f;
	/** Digest bulge of the flaps (negative = closing). */
	public static final float BULGE = -0.10f;
	/** Flap opening when wedged open. */
	public static final float STUCK = 0.32f;
	/** Stalk lean during a strike. */
	public static final float LEAN_IN = 0.42f;
	/** Stalk droop while holding and digesting. */
	public static final float DROOP = 0.22f;
	/** Idle stalk sway amplitude. */
	public static final float SWAY = 0.05f;
	/** Flower nod factor. */
	public static final float NOD = 0.30f;
	/** Screw rotation per tick. */
	public static final float SCREW_RATE = 0.12f;
	/** Height factor of a torn stalk. */
	public static final float STUB = 0.28f;

	// ---- durations (ticks) -------------------------------------------------

	public static final float STRIKE_TICKS = 6f;
	/**
	 * These durations must keep OPEN_TICKS below CLOSE_FROM, and CLOSE_FROM below STRIKE_TICKS,
	 * for the strike phases to run in order; equal STRIKE_TICKS and CLOSE_FROM would divide by
	 * zero.
	 */
	public static final float OPEN_TICKS = 2f;
	public static final float CLOSE_FROM = 3f;
	/**
	 * Ticks between bite pulses while holding.
	 */
	public static final float DIGEST_INTERVAL = 20f;
	public static final float RECOVER_TICKS = 60f;
	public static final float SPIT_TICKS = 10f;

	/** How far the grounded plant sinks. */
	public static final float SINK = 9.6f;
}
