package com.weltatix.primitivecraft.entity.boss;

import net.minecraft.util.Mth;

/**
 * Animation brain. {@link #compute} writes all 23 pose channels from the current phase
 * + elapsed ticks.
 *
 * <p>Authoring spaces:
 * <ul>
 *   <li>{@code crouch/hang/climb/...} are normalized 0..1 amounts.</li>
 *   <li>arms are posed per side with a weight {@code w} and joint angles
 *       {@code x, y, z, e, f}.</li>
 *   <li>timings are absolute ticks.</li>
 * </ul>
 */
public final class YetiPose {

    // --- timing constants (ticks) -----------------------------------------
    public static final int MELEE_TELL      = 6;
    public static final int MELEE_END       = 14;
    public static final int SMASH_TELL      = 10;
    public static final int SMASH_END       = 20;
    public static final int BOULDER_TEAR    = 12;   // tear starts
    public static final int BOULDER_RELEASE = 34;   // lob NOW
    public static final int BOULDER_END     = 60;
    public static final int BEAT_START      = 10;   // first rhythmic beat
    public static final int BEAT_END        = 50;
    public static final int BEAT_EVERY      = 5;    // ticks per beat
    public static final int CHEST_END       = 70;
    public static final int GRAB_TELL       = 10;   // windup before the lunge commits
    public static final int GRAB_HOLD       = 60;   // how long the hold is held
    public static final int GRAB_END        = 80;   // throw finishes
    public static final int DROP_TELL_TICKS = 20;
    public static final int LAND_TICKS      = 16;
    public static final int FLINCH_TICKS    = 16;
    public static final int PANIC_TICKS     = 60;
    public static final int STAGGER_TICKS   = 20;
    public static final int FRENZY_TICKS    = 60;
    public static final int ENTRANCE_TICKS  = 134;
    public static final int ENTRANCE_HANG   = 56;
    public static final int ENTRANCE_HAUL   = 70;
    public static final int DEATH_TICKS     = 60;    // flail 34t -> roll 50t -> prone 60t

    // Climb/hang geometry used when applying the climb and hang amounts.
    public static final float CLIMB_PITCH = 0.78f;  // forward lean at full climb
    public static final float CLIMB_SINK  = 9f;     // drop during the battle climb
    public static final float HANG_LIFT   = -12f;   // raise during the dangle

    public float rear, crouch, headPitch, headYaw, jaw, twist, climb, hang, tuck, offset, hold;
    public float lw, lx, ly, lz, le, lf, rw, rx, ry, rz, re, rf;
    public float back, roar, slump, roll, limp;

    /**
     * Hermite smoothstep after clamping, so any t below 0 gives 0 and above 1 gives 1; e.g. t =
     * 0.25 gives 0.0625 * 2.5 = 0.15625. Callers rely on the clamp to pass raw, unbounded ratios.
     */
    public static float smooth(float t) { t = Mth.clamp(t, 0f, 1f); return t * t * (3f - 2f * t); }

    /** 1 over [rise,hold], smoothing in before rise and out after hold, 0 outside [start,end]. */
    public static float bump(float t, float start, float rise, float hold, float end) {
        if (t < start || t > end) return 0f;
        // The 1e-6 floor keeps a zero-length ramp (rise == start) from dividing by zero; the ramp
        // then jumps straight to 1.
        if (t < rise) return smooth((t - start) / Math.max(1e-6f, rise - start));
        if (t <= hold) return 1f;
        // With hold == end the ramp-out never runs, because t > end already returned 0 and t ==
        // end gives smooth(0) = 1, so the curve drops from 1 to 0 in one step past end.
        return 1f - smooth((t - hold) / Math.max(1e-6f, end - hold));
    }

    /**
     * Order is part of the contract: 23 entries, body channels first, then left arm w,x,y,z,e,f,
     * then right arm. The death channels are not included and are read directly.
     */
    public float[] channels() {
        return new float[] {rear, crouch, headPitch, headYaw, jaw, twist, climb, hang, tuck, offset, hold,
                lw, lx, ly, lz, le, lf, rw, rx, ry, rz, re, rf};
    }

    private void clear() {
        // Death channels (back, roar, slump, roll, limp) are deliberately left alone; only
        // computeDeath writes them.
        rear = crouch = headPitch = headYaw = jaw = twist = climb = hang = offset = hold = 0f;
        tuck = 0f;
        lw = lx = ly = lz = le = lf = rw = rx = ry = rz = re = rf = 0f;
    }

    /** side &gt; 0 poses the left arm, side &lt; 0 the right arm, 0 both. */
    private void arms(float w, float x, float y, float z, float e, float f, int side) {
        // side 0 satisfies both tests, so one call poses both arms identically.
        if (side >= 0) { lw = w; lx = x; ly = y; lz = z; le = e; lf = f; }
        if (side <= 0) { rw = w; rx = x; ry = y; rz = z; re = e; rf = f; }
    }

    /** Builds the pose for {@code phase} at {@code t} ticks in; {@code arg} is phase-specific. */
    public YetiPose compute(YetiPhase phase, float t, int arg) {
        clear();
        switch (phase) {
            case FLINCH -> {
                // Rear up, duck, turn away, throw the left arm up and across, then settle.
                float f = bump(t, 0, 4, FLINCH_TICKS - 5, FLINCH_TICKS);
                rear = 0.25f * f; crouch = 0.3f * f; headYaw = 0.55f * f; headPitch = 0.35f * f;
                arms(f, -2.3f, 0.7f, 0f, -1.9f, 0f, 1);
            }
            case MELEE -> {
                // arg 0 counts as the left arm; only negative values pick the right.
                int side = arg >= 0 ? 1 : -1;  // +1 = left arm, -1 = right arm
                if (t < MELEE_TELL) {
                    float a = smooth(t / MELEE_TELL);
                    arms(a, -2.75f, 0f, 0.25f, -1.0f, 0.3f, side);
                    rear = 0.3f * a;
                    // The side sign mirrors the coil, so a right-arm swing twists the other way.
                    twist = 0.3f * side * a; // torso coils behind the swinging arm
                } else if (t < MELEE_TELL + 3) {
                    // Snap across the midline.
                    float b = smooth((t - MELEE_TELL) / 3f);
                    arms(1f, -2.75f + 2.2f * b, 0.4f * b, 0.25f - 0.35f * b,
                            -1.0f + 0.8f * b, 0.3f, side);
                    rear = 0.3f * (1f - b);
                    crouch = 0.35f * b;
                    twist = side * (0.3f - 0.6f * b); // uncoil past centre to the hit
                } else {
                    // Denominator is 14 - 6 - 3 = 5 ticks of recovery; smooth clamps, so t past
                    // MELEE_END holds the final rest pose.
                    float c = smooth((t - MELEE_TELL - 3) / (MELEE_END - MELEE_TELL - 3));
                    arms(1f - c, -0.55f, 0.4f, -0.1f, -0.2f, 0.3f, side);
                    crouch = 0.35f * (1f - c);
                    twist = -0.3f * side * (1f - c);
                }
                jaw = 0.6f * bump(t, 2, MELEE_TELL, MELEE_TELL + 3, MELEE_END);
            }
            case SMASH -> {
                if (t < SMASH_TELL) {
                    float a = smooth(t / SMASH_TELL);
                    arms(a, -2.9f, 0f, 0f, -0.7f, 0f, 0);
                    rear = 0.65f * a;
                } else if (t < SMASH_TELL + 3) {
                    float b = smooth((t - SMASH_TELL) / 3f);
                    arms(1f, -2.9f + 2.4f * b, 0f, 0f, -0.7f + 0.6f * b, 0f, 0);
                    rear = 0.65f * (1f - b);
                    crouch = 0.6f * b;
                } else {
                    float c = smooth((t - SMASH_TELL - 3) / (SMASH_END - SMASH_TELL - 3));
                    arms(1f - c, -0.5f, 0f, 0f, -0.1f, 0f, 0);
                    crouch = 0.6f * (1f - c);
                }
                // The jaw timing for SMASH borrows BOULDER_TEAR, opening over ticks 4..10, held to
                // 12, closed by 20, which equals SMASH_END.
                jaw = bump(t, 4, BOULDER_TEAR - 2, BOULDER_TEAR, BOULDER_TEAR + 8);
            }
            case BOULDER -> {
                // Tear the boulder up, heave it overhead, then throw it.
                float tear = bump(t, 0, 6, BOULDER_TEAR + 4, BOULDER_TEAR + 10);
                float lift = bump(t, BOULDER_TEAR + 4, BOULDER_TEAR + 14, BOULDER_RELEASE, BOULDER_RELEASE + 4);
                float huck = bump(t, BOULDER_RELEASE, BOULDER_RELEASE + 3, BOULDER_RELEASE + 6, BOULDER_END);
                // Tear ends at tick 22 and huck starts at 34, so the two crouch terms never
                // overlap.
                crouch = 0.75f * tear + 0.25f * huck; // two-stance: ready (tear) + stood back up (huck)
                rear = 0.8f * lift;
                float overhead = Math.max(tear, Math.max(lift, huck));
                if (overhead > 0f) {
                    // Blend the arm angles of the three stages by their weights.
                    float tot = Math.max(1e-6f, tear + lift + huck);
                    float ax = (-0.55f * tear + -2.95f * lift + -1.1f * huck) / tot;
                    float ae = (-0.35f * tear + -0.75f * lift + -0.15f * huck) / tot;
                    arms(overhead, ax, 0f, 0f, ae, 0f, 0);
                }
                // The boulder is held over ticks [12, 34), released exactly on the BOULDER_RELEASE
                // tick.
                hold = t >= BOULDER_TEAR && t < BOULDER_RELEASE ? 1f : 0f;
                headPitch = 0.35f * tear - 0.2f * lift;
                jaw = bump(t, BOULDER_RELEASE - 3, BOULDER_RELEASE, BOULDER_RELEASE + 4, BOULDER_RELEASE + 12);
            }
            case CHEST_BEAT -> {
                rear = bump(t, 0, BEAT_START, BEAT_END + 8, CHEST_END);
                float mid = bump(t, BEAT_START - 4, BEAT_START, BEAT_END, BEAT_END + 4);
                // k counts beats since BEAT_START, 5 ticks each; at t = 17.5, k = 1.5, so the
                // right arm is at the peak of its hit.
                drumArms(mid, Math.max(0f, (t - BEAT_START) / BEAT_EVERY));
                float roar = bump(t, BEAT_END, BEAT_END + 3, CHEST_END - 12, CHEST_END - 6);
                // The roar overrides the drumming arms on both sides, using the larger weight so
                // the arms don't dip during the handover.
                if (roar > 0f) arms(Math.max(mid, roar), -0.6f, 0f, 1.5f * roar, -0.6f, 0f, 0);
                jaw = roar;
                headPitch = -0.45f * roar - 0.1f * mid;
                headYaw = 0.12f * mid * Mth.sin(t * 0.9f);
            }
            case GRAB -> {
                if (t < GRAB_TELL) {
                    // Windup: crouch and bring the right arm forward.
                    float c = smooth(t / GRAB_TELL);
                    crouch = 0.5f * c; // brace / coil
                    arms(c, -1.55f, 0.1f, 0f, -0.15f, 0.4f, -1);
                } else if (arg > 0 && t < GRAB_TELL + GRAB_HOLD) {
                    // Commit: grabbed. Stand tall, arm swings up to lift the
                    // target, and hold steady the rest of the grab.
                    float g = smooth((t - GRAB_TELL) / 6f);
                    crouch = 0.5f * (1f - g);
                    rear = 0.15f * g;
                    arms(1f, -1.55f + 0.75f * g, 0.1f, 0.35f * g, -0.15f - 0.75f * g, 0.4f, -1);
                    headYaw = -0.3f * g; // head turns aside
                } else if (arg > 0) {
                    // Throw: coil then huck the lifted target over the shoulder.
                    float th = (t - GRAB_TELL - GRAB_HOLD);
                    float coil = bump(th, 0, 4, 4, 7);
                    float snap = smooth((th - 4) / 3f) * (1f - smooth((th - 7) / 3f));
                    arms(1f - smooth((th - 7) / 3f), -0.8f - 1.9f * coil + 0.3f * snap, 0.1f, 0.35f * (1f - coil), -0.9f + 0.6f * coil, 0.4f, -1);
                    rear = 0.4f * coil;
                    crouch = 0.6f * snap;
                    jaw = Math.min(1f, coil + snap);
                } else {
                    float c = smooth((t - GRAB_TELL) / 10f);
                    arms(1f - c, -1.55f, 0.1f, 0f, -0.15f, 0.4f, -1);
                    crouch = 0.5f * (1f - c);
                }
                // Applied after the switch-branch jaw, so a throw roar isn't reduced by the windup
                // snarl.
                jaw = Math.max(jaw, 0.5f * bump(t, 0, 4, GRAB_TELL - 2, GRAB_TELL + 2));
            }
            case CLIMB, LEAVE -> {
                // arg == 1 sets the full climb lean.
                if (arg == 1) { climb = 1f; headPitch = -0.55f; }
            }
            case HANG -> hangPose(0f);
            case DROP_TELL -> hangPose(smooth(t / 8f));
            case POUNCE -> pouncePose();
            case LAND -> landedPose(t);
            case PANIC -> {
                float a = bump(t, 0, 5, PANIC_TICKS - 10, PANIC_TICKS);
                rear = 0.55f * a;
                arms(a, -1.2f + 0.5f * Mth.sin(t * 0.9f), 0f, 1.2f + 0.4f * Mth.sin(t * 0.7f), -1f, 0f, 1);
                arms(a, -1.2f + 0.5f * Mth.sin(t * 0.9f + (float) Math.PI), 0f, 1.2f + 0.4f * Mth.sin(t * 0.7f + (float) Math.PI), -1f, 0f, -1);
                headPitch = -0.5f * a;
                headYaw = 0.4f * Mth.sin(t * 0.5f) * a;
                jaw = 0.7f * a;
            }
            case STAGGER -> {
                float s = bump(t, 0, 3, STAGGER_TICKS - 8, STAGGER_TICKS);
                rear = 0.3f * s;
                crouch = 0.2f * s;
                headYaw = 0.3f * Mth.sin(t * 0.8f) * s;
                headPitch = 0.2f * s;
            }
            case FRENZY -> roarPose(t, FRENZY_TICKS);
            case ENTRANCE_DROP -> {
                if (t < ENTRANCE_HANG) {
                    // This stays at 0 until 10 ticks before ENTRANCE_HANG and reaches full coil 2
                    // ticks before it, e.g. t = 50 gives smooth(0.5) = 0.5.
                    hangPose(smooth((t - ENTRANCE_HANG + 10) / 8f));
                } else if (arg == 0) {
                    pouncePose();
                } else {
                    // arg = landing tick; the first 12 ticks after landing are
                    // still land-squash, then the roar takes over.
                    float sinceLand = t - arg;
                    landedPose(sinceLand);
                    if (sinceLand > 12) {
                        // The roar fills the rest of the entrance, but never runs shorter than 30
                        // ticks, even when landing happens late.
                        roarPose(sinceLand - 12, Math.max(30, ENTRANCE_TICKS - arg - 12));
                    }
                }
            }
            case ENTRANCE_CLIMB -> {
                float h = smooth(t / ENTRANCE_HAUL);
                // smooth clamps, so the offset reaches 0 at ENTRANCE_HAUL and stays there while
                // the roar plays.
                offset = -3f * (1f - h);
                if (t < ENTRANCE_HAUL) {
                    // Haul up: arms reach high, rear up and heave.
                    float reach = 1f - smooth((t - 25f) / 45f);
                    arms(1f, -2.8f * reach - 0.4f * (1f - reach), 0f, 0.25f, -0.4f * reach - 0.2f, 0f, 0);
                    rear = 0.7f * reach;
                    headPitch = -0.4f * reach;
                } else {
                    roarPose(t - ENTRANCE_HAUL, 64);
                }
            }
            default -> { }
        }
        return this;
    }

    private void drumArms(float mid, float k) {
        // |sin(pi*k)| peaks at every half beat; the integer part of k alternates which arm
        // strikes, so even beats hit with the left and odd beats with the right.
        float hit = Math.abs(Mth.sin((float) Math.PI * k));
        float lHit = (((int) k) % 2 == 0) ? hit : 0f;
        float rHit = (((int) k) % 2 == 1) ? hit : 0f;
        arms(mid, -1.05f - 0.25f * lHit, 0.55f, 0.45f, -1.55f - 0.45f * lHit, 0f, 1);
        arms(mid, -1.05f - 0.25f * rHit, 0.55f, 0.45f, -1.55f - 0.45f * rHit, 0f, -1);
    }

    // Hanging pose. The `coil` amount blends from the plain hang toward the
    // coiled pose, so DROP_TELL blends smoothly.
    private void hangPose(float coil) {
        hang = 1f;
        rear = 1f;
        arms(1f, -2.95f, 0f, 0.22f, -0.25f - 0.7f * coil, 0f, 0);
        tuck = coil;
        headPitch = 0.55f + 0.35f * coil;
    }

    private void pouncePose() {
        rear = 0.35f;
        arms(1f, -1.3f, 0f, 0.9f, -0.3f, 0f, 0);
        tuck = 0.6f; // legs gather under for the landing
        jaw = 1f;
        headPitch = 0.25f;
    }

    private void landedPose(float t) {
        float s = bump(t, 0, 1, 4, LAND_TICKS);
        crouch = s;
        headPitch = 0.25f * s;
    }

    private void roarPose(float t, float dur) {
        float r = bump(t, 0, 8, dur - 10, dur);
        // max() keeps a stronger rear already set before the roar, such as by landedPose.
        rear = Math.max(rear, r);
        // Wide arms out, then drum.
        float spread = bump(t, 4, 10, 26, 30);
        float drum = bump(t, 26, 30, dur - 12, dur - 6);
        if (spread > 0f) arms(spread, -0.6f, 0f, 1.55f, -0.55f, 0f, 0);
        // Drum beats are 3 ticks apart here, faster than the 5-tick chest beat.
        if (drum > 0f) drumArms(drum, Math.max(0f, (t - 30) / 3f));
        jaw = Math.max(jaw, bump(t, 4, 8, 24, 30));
        headPitch = -0.5f * bump(t, 4, 8, 24, 30);
    }

    /** Death timeline (elapsed ticks since death): back up and roar, stagger, then
     *  crash into a slow roll and slide into the prone corpse pose. */
    public void computeDeath(float t) {
        // Resets the death channels when t is zero or negative. smooth would clamp them to 0
        // anyway, but this also skips the work.
        if (t <= 0f) { back = roar = slump = roll = limp = 0f; return; }
        back = bump(t, 0, 6, 12, 22);
        roar = bump(t, 3, 7, 14, 20);
        // The stages overlap: back and roar end by tick 22, slump runs 16..34, then roll 34..50
        // and limp 34..52.
        slump = smooth((t - 16f) / 18f);
        roll = smooth((t - 34f) / 16f);
        limp = smooth((t - 34f) / 18f);
    }
}
