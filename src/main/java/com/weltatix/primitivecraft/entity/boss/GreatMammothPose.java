package com.weltatix.primitivecraft.entity.boss;

import net.minecraft.util.Mth;

/**
 * Pose controller for the Great Mammoth's animated rig.
 *
 * <p>Each phase sets a handful of pose channels from the ticks elapsed within it; channels not
 * touched by the phase stay at rest (0).
 */
public final class GreatMammothPose {
    // ---- phase timing (ticks) ----------------------------------------------
    public static final int SWEEP_TELL = 20;
    /**
     * Strike and grab lengths are not scaled by the tell factor; only the tell durations are.
     */
    public static final int SWEEP_STRIKE = 8;
    public static final int SWEEP_END = 44;

    public static final int STOMP_TELL = 30;
    public static final int STOMP_END = 60;

    public static final int CHARGE_TELL = 30;

    public static final int GRAB_TELL = 16;
    public static final int GRAB_STRIKE = 6;
    public static final int GRAB_LIFT = 12;
    public static final int GRAB_HOLD = 22;
    public static final int GRAB_END = 70;

    /** Brace hold length and its jab cycle. */
    public static final int BRACE_TICKS = 160;
    public static final int BRACE_JAB = 50;

    public static final int WAKE_TICKS = 90;
    public static final int TRUMPET_TICKS = 60;
    public static final int SETTLE_TICKS = 60;

    public static final int BREAK_TELL = 16;

    // ---- channels -----------------------------------------------------------
    /** Raised rear — 0 flat, 1 fully reared. */
    public float rear;
    /** Sleep pose — 1 dormant, 0 fully upright. */
    public float sleep;
    /** Brace crouch — 0 standing .. 1 fully braced. */
    public float brace;
    /** Head deviation about its bone. */
    public float headPitch;
    public float headYaw;
    /** Trunk channels. */
    public float trunk;
    public float trunkMid;
    public float trunkTip;
    /** Head drop. */
    public float drop;
    /** Forepaw raise (0..1). */
    public float paw;
    /** Transient head shake. */
    public float shake;
    /** 0..1 lick extension. */
    public float lick;
    /** Ear spread scale (0 flat -> 1 open). */
    public float ears;
    /** Tail raise scale (0 resting -> 1 alert). */
    public float tail;
    /** 1 while the trunk is holding. */
    public float grabHold;
    // ---- death-only channels (computeDeath) -------------------------------
    /** Kneel after the stagger. */
    public float kneel;
    /** Death trumpet. */
    public float trumpet;
    /** Body fold during the collapse. */
    public float fold;
    /** Collapse roll onto its side. */
    public float roll;
    /** Trunk limpness. */
    public float limp;
    /** Trunk sway during the death. */
    public float sway;

    /**
     * Smoothstep on the clamped input: 0.5 maps to 0.5, 0.25 to 0.15625; inputs outside 0..1 hold
     * at the ends.
     */
    public static float smooth(float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /** 0 before a, ramps to 1, holds through c, ramps to 0 by d. Smooth every edge. */
    public static float bump(float t, float a, float b, float c, float d) {
        if (t < a || t > d) {
            return 0.0F;
        }
        if (t < b) {
            // The 1e-6 floor avoids a divide by zero when a and b coincide, turning that edge into
            // an instant step.
            return smooth((t - a) / Math.max(1.0E-6F, b - a));
        }
        if (t <= c) {
            return 1.0F;
        }
        return 1.0F - smooth((t - c) / Math.max(1.0E-6F, d - c));
    }

    private void clear() {
        this.rear = this.sleep = this.brace = 0.0F;
        this.headPitch = this.headYaw = 0.0F;
        this.trunk = this.trunkMid = this.trunkTip = 0.0F;
        this.drop = this.paw = this.shake = this.lick = 0.0F;
        this.ears = this.tail = this.grabHold = 0.0F;
    }

    /**
     * Computes all channels for the given tick of the given phase.
     *
     * @param phase current phase
     * @param ticks ticks elapsed within the phase
     * @param side  phase argument: its sign picks the sweep direction, and a positive value
     *              makes the grab lift and hold
     * @param tell  tell-duration scale
     */
    public GreatMammothPose compute(GreatMammothPhase phase, float ticks, int side, float tell) {
        // Every call starts from rest, so a phase only needs to set the channels it uses; death
        // channels are not cleared here.
        this.clear();
        switch (phase) {
            case SLEEPING -> this.sleep = 1.0F;
            case SETTLE -> this.sleep = smooth(ticks / SETTLE_TICKS);
            case WAKING -> {
                // Wakes up, rears with the trunk raised, then shakes it off.
                this.sleep = 1.0F - smooth(ticks / 30.0F);
                this.rear = bump(ticks, 30.0F, 48.0F, 58.0F, 66.0F);
                float up = bump(ticks, 34.0F, 44.0F, 60.0F, 70.0F);
                this.trunk = -1.7F * up;
                this.trunkMid = -0.8F * up;
                this.trunkTip = -0.7F * up;
                this.headPitch = -0.3F * bump(ticks, 30.0F, 44.0F, 58.0F, 66.0F)
                        + 0.12F * bump(ticks, 64.0F, 68.0F, 72.0F, 80.0F);
                this.ears = bump(ticks, 30.0F, 40.0F, 70.0F, 85.0F);
                this.tail = bump(ticks, 30.0F, 40.0F, 70.0F, 85.0F);
                this.shake = 0.18F * bump(ticks, 72.0F, 74.0F, 82.0F, 88.0F) * Mth.sin(ticks * 1.3F);
            }
            case TUSK_SWEEP -> {
                // A side of 0 sweeps the same way as a positive side.
                float s = side >= 0 ? 1.0F : -1.0F;
                float tl = SWEEP_TELL * tell;
                if (ticks < tl) {
                    // Wind-up: tusks load toward the sweep side.
                    float k = smooth(ticks / tl);
                    this.headYaw = 0.55F * s * k;
                    this.headPitch = -0.22F * k;
                    this.trunk = -0.5F * k;
                } else if (ticks < tl + SWEEP_STRIKE) {
                    // The strike is linear in k for trunk and uses a sine for pitch, which peaks
                    // mid-strike at -0.22 + 0.42 = 0.2.
                    float k = (ticks - tl) / SWEEP_STRIKE;
                    this.headYaw = s * (0.55F - 1.25F * smooth(k));
                    this.headPitch = -0.22F + 0.42F * Mth.sin((float) Math.PI * k);
                    this.trunk = -0.5F + 0.9F * k;
                } else {
                    // Recovery: overshoot bleeds off.
                    float k = smooth((ticks - tl - SWEEP_STRIKE) / 16.0F);
                    // Starts at -0.7s, continuing past the strike's end of 0.55 - 1.25 = -0.7, so
                    // there is no jump entering recovery.
                    this.headYaw = -0.7F * s * (1.0F - k);
                    this.headPitch = 0.0F;
                    this.trunk = 0.4F * (1.0F - k);
                }
                this.ears = 1.0F;
            }
            case STOMP, BRACE_BREAK -> {
                // Rear up and come down. Same closer; only the tell differs.
                float tl = (phase == GreatMammothPhase.STOMP ? STOMP_TELL : BREAK_TELL) * tell;
                // Comes down in only 4 ticks after the tell, giving the fast slam.
                this.rear = ticks < tl ? smooth(ticks / tl) : 1.0F - smooth((ticks - tl) / 4.0F);
                this.trunk = -1.5F * this.rear;
                this.trunkMid = -0.7F * this.rear;
                this.trunkTip = -0.6F * this.rear;
                // Brief head whip on the impact.
                this.headPitch = -0.25F * this.rear
                        + 0.25F * bump(ticks, tl + 2.0F, tl + 4.0F, tl + 10.0F, tl + 22.0F);
                this.ears = 1.0F;
                this.tail = this.rear;
            }
            case CHARGE -> {
                // Head down; the forepaw paws the ground during the tell.
                float tl = CHARGE_TELL * tell;
                float low = smooth(ticks / 10.0F);
                this.headPitch = 0.45F * low;
                this.trunk = 0.35F * low;
                this.trunkTip = -0.5F * low;
                if (ticks < tl) {
                    // Two full paw cycles over the tell; negative half-waves are cut so the paw
                    // only lifts.
                    this.paw = Math.max(0.0F, Mth.sin(ticks / tl * 2.0F * Mth.TWO_PI));
                }
                this.ears = 1.0F;
                this.tail = 1.0F;
            }
            case TRUNK_GRAB -> {
                float tl = GRAB_TELL * tell;
                if (ticks < tl) {
                    float k = smooth(ticks / tl);
                    this.trunk = -1.35F * k;
                    this.trunkMid = -0.9F * k;
                    this.trunkTip = -0.9F * k;
                    this.headPitch = -0.2F * k;
                } else if (ticks < tl + GRAB_STRIKE) {
                    // The strike.
                    float k = smooth((ticks - tl) / GRAB_STRIKE);
                    this.trunk = -1.35F + 0.85F * k;
                    this.trunkMid = -0.9F + 0.8F * k;
                    this.trunkTip = -0.9F + 0.6F * k;
                    this.headPitch = -0.2F + 0.45F * k;
                } else if (side > 0 && ticks < tl + GRAB_STRIKE + GRAB_LIFT + GRAB_HOLD) {
                    // Lift and hold: trunk arcs up.
                    float k = smooth((ticks - tl - GRAB_STRIKE) / GRAB_LIFT);
                    this.trunk = -0.5F - 1.05F * k;
                    this.trunkMid = -0.1F - 0.25F * k;
                    this.trunkTip = -0.3F + 0.05F * k;
                    this.headPitch = 0.25F - 0.5F * k;
                    this.grabHold = 1.0F;
                } else {
                    // Ease back to rest, from the held pose or straight from the strike.
                    float done = tl + GRAB_STRIKE + (side > 0 ? GRAB_LIFT + GRAB_HOLD : 0);
                    float k = smooth((ticks - done) / 12.0F);
                    this.trunk = (side > 0 ? -1.55F : -0.5F) * (1.0F - k);
                    this.trunkMid = (side > 0 ? -0.35F : -0.1F) * (1.0F - k);
                    this.trunkTip = (side > 0 ? -0.25F : -0.3F) * (1.0F - k);
                    this.headPitch = (side > 0 ? -0.25F : 0.25F) * (1.0F - k);
                }
                this.ears = 1.0F;
            }
            case BRACE -> {
                float b = bump(ticks, 0.0F, 12.0F, BRACE_TICKS - 12.0F, BRACE_TICKS);
                this.brace = b;
                // Jab cycles every 50 ticks; jabs stop 14 ticks before the brace ends so none
                // lands during the release ramp.
                float cyc = ticks % BRACE_JAB;
                boolean jabbing = ticks < BRACE_TICKS - 14.0F;
                // Lift ramps 28 to 40 and the strike peaks at 42 to 43 inside each cycle.
                float jab = jabbing ? bump(cyc, 28.0F, 40.0F, 40.0F, 46.0F) : 0.0F;
                float strike = jabbing ? bump(cyc, 40.0F, 42.0F, 43.0F, 48.0F) : 0.0F;
                // Head lifts on each jab, then snaps down on the strike.
                this.headPitch = 0.36F * b - 0.22F * jab + 0.3F * strike;
                this.drop = 1.5F * b;
                this.ears = b;
                this.trunk = 0.3F * b;
                this.trunkTip = -0.6F * b;
            }
            case LICK -> {
                // Trunk sweeps up with a wavering tip.
                float k = smooth(ticks / 12.0F);
                this.lick = k;
                this.headPitch = -0.35F * k;
                this.trunk = -1.1F * k;
                this.trunkMid = -0.9F * k;
                this.trunkTip = -0.6F * k + 0.25F * k * Mth.sin(ticks * 0.35F);
            }
            case STUNNED -> {
                float k = bump(ticks, 0.0F, 6.0F, 40.0F, 50.0F);
                this.headPitch = 0.4F * k;
                this.shake = 0.16F * k * Mth.sin(ticks * 0.55F);
                this.drop = 0.35F * k;
                this.trunk = 0.25F * k;
            }
            case TRUMPET -> {
                // Rear up and hold, trunk raised, head back.
                float r = bump(ticks, 0.0F, 14.0F, 34.0F, 44.0F);
                float up = bump(ticks, 4.0F, 14.0F, 40.0F, 52.0F);
                this.rear = 0.55F * r;
                this.trunk = -1.8F * up;
                this.trunkMid = -0.8F * up;
                this.trunkTip = -0.7F * up;
                this.headPitch = -0.32F * r;
                this.ears = 1.0F;
                this.tail = 1.0F;
            }
            default -> { }
        }
        return this;
    }

    /**
     * Death channels for the given death tick: kneel, a trumpet, then the fold, the roll onto
     * its side and a limp trunk, with a brief sway at the start.
     */
    public GreatMammothPose computeDeath(float dt) {
        // Death channels run on overlapping windows: kneel by 30, trumpet 34 to 70, fold 60 to
        // 100, then roll and limp from 100.
        this.kneel = smooth(dt / 30.0F);
        this.trumpet = bump(dt, 34.0F, 44.0F, 56.0F, 70.0F);
        this.fold = smooth((dt - 60.0F) / 40.0F);
        this.roll = smooth((dt - 100.0F) / 25.0F);
        this.limp = smooth((dt - 100.0F) / 30.0F);
        this.sway = 0.08F * bump(dt, 0.0F, 5.0F, 25.0F, 32.0F) * Mth.sin(dt * 0.6F);
        return this;
    }

    /**
     * Height of the head's underside above ground for the current pose, never below 0.2.
     */
    public float headBottom() {
        float h = 6.1F
                + 3.6F * this.rear
                - 6.0F * Math.max(0.0F, this.headPitch)
                + 2.0F * Math.max(0.0F, -this.headPitch)
                - this.drop
                - 2.7F * this.sleep;
        // Floor of 0.2 keeps the head underside above ground even when sleep, drop and pitch
        // together would push it lower.
        return Math.max(0.2F, h);
    }

    /** Forward reach of the head at the current rear and pitch. */
    public float headForward() {
        return 6.6F - 2.2F * this.rear + 1.4F * Math.max(0.0F, this.headPitch);
    }
}
