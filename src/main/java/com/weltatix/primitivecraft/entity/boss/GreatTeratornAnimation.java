package com.weltatix.primitivecraft.entity.boss;

import java.util.Arrays;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Animation state for the Great Teratorn.
 *
 * <p>Each tick, per-channel targets (0..1) are rebuilt from the bird's phase and motion, and
 * the channels ease toward them. One-shot beats are bump() curves over the time since their
 * event.
 */
public final class GreatTeratornAnimation {
    // ---- Channel indices: the contract between this state and the model. ----
    public static final int FLAP = 0;
    public static final int GLIDE = 1;
    public static final int DIVE = 2;
    public static final int FOLD = 3;
    public static final int MANTLE = 4;
    public static final int FLARE = 5;
    public static final int GROUND = 6;
    public static final int CARRY = 7;
    public static final int GRIP = 8;
    public static final int RETCH = 9;
    public static final int GAPE = 10;
    public static final int SCREECH = 11;
    public static final int DEAD = 12;
    /**
     * Channel indices also size the arrays; a new channel needs CHANNELS raised too.
     */
    public static final int WALK = 13; // stride magnitude 0..1
    public static final int CHANNELS = 14;

    /** Horizontal travel per unit of walk phase. */
    public static final float STRIDE = 2.2F;

    public final float[] now = new float[CHANNELS];
    public final float[] old = new float[CHANNELS];
    private final float[] target = new float[CHANNELS];

    /** Wing-beat clock (radians). */
    public float beat;
    public float beatO;
    /** Ground walk clock. */
    public float walkPhase;
    public float walkPhaseO;
    /** Heading-rate bank (radians) and vertical-velocity pitch. */
    public float bank;
    public float bankO;
    public float pitch;
    public float pitchO;

    /** Motion-blocking ground height below the bird. */
    public double groundY;
    /** Clearance above groundY. */
    public double height;

    private int age;
    /**
     * Event times start far in the past so no one-shot plays on the first ticks.
     */
    private int retchAt = -100;
    private int boneAt = -100;
    private int smashAt = -100;
    private int screechAt = -100;
    /**
     * NaN marks no previous yaw, so the first tick gets zero turn rate instead of a jump.
     */
    private float lastYaw = Float.NaN;
    private boolean started;

    /** Partial-tick lerp for the renderer. */
    public float get(int channel, float partialTick) {
        // old and now are swapped once per tick, so partialTick blends between the last two ticks.
        return Mth.lerp(partialTick, this.old[channel], this.now[channel]);
    }

    /** Starts a one-shot animation from its event id. */
    public void event(GreatTeratorn bird, byte id) {
        switch (id) {
            // Only ids 70 to 73 start a beat; other ids are ignored.
            case 70 -> this.retchAt = this.age;
            case 71 -> this.boneAt = this.age;
            case 72 -> this.smashAt = this.age;
            case 73 -> this.screechAt = this.age;
            default -> { }
        }
    }

    /** 0 before a, ramps to 1, holds through c, ramps to 0 by d — smooth edges. */
    public static float bump(float t, float a, float b, float c, float d) {
        if (t < a || t > d) {
            return 0.0F;
        }
        if (t < b) {
            return smooth((t - a) / Math.max(1.0E-6F, b - a));
        }
        if (t <= c) {
            return 1.0F;
        }
        return 1.0F - smooth((t - c) / Math.max(1.0E-6F, d - c));
    }

    public static float smooth(float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /** Rebuilds channel targets from the phase and eases toward them. */
    public void tick(GreatTeratorn bird) {
        this.age++;
        // Snapshot before easing so get() can interpolate between the previous and current tick.
        System.arraycopy(this.now, 0, this.old, 0, CHANNELS);
        this.beatO = this.beat;
        this.walkPhaseO = this.walkPhase;
        this.bankO = this.bank;
        this.pitchO = this.pitch;

        // Targets start at 0 every tick; a channel no phase sets eases back to rest.
        Arrays.fill(this.target, 0.0F);
        float[] g = this.target;
        Vec3 v = bird.position().subtract(bird.xo, bird.yo, bird.zo);
        float hs = (float) v.horizontalDistance();
        float vy = (float) v.y;
        int t = bird.getPhaseTicks();
        this.groundY = bird.level().getHeight(
                Heightmap.Types.MOTION_BLOCKING,
                Mth.floor(bird.getX()),
                Mth.floor(bird.getZ()));
        // Clearance is clamped at 0, so the bird below the heightmap reads as on the ground.
        this.height = Math.max(0.0, bird.getY() - this.groundY);

        float beatRate = 0.30F;
        boolean flying = true;
        GreatTeratornPhase phase = bird.getPhase();
        if (bird.isDeadOrDying()) {
            // Death: stay aloft through the fall; only landing gives the full corpse pose.
            if (bird.onGround() || this.height < 0.5) {
                g[DEAD] = 1.0F;
                flying = false;
            } else {
                g[GLIDE] = 0.5F;
                g[DEAD] = 0.35F;
            }
        } else {
            switch (phase) {
                case ENTRANCE -> {
                    // Glide in, flare and touch down as the invulnerability runs out.
                    int inv = bird.getInvulnerableTicks();
                    g[GLIDE] = 1.0F;
                    if (inv < 40) {
                        // Flare starts at 40 invulnerable ticks and is full by 16; flapping joins
                        // from 34 and is full by 24.
                        g[FLARE] = smooth((40 - inv) / 24.0F);
                        g[FLAP] = 0.55F * smooth((34 - inv) / 10.0F);
                        g[GLIDE] = 1.0F - g[FLARE];
                    }
                    if (inv < 8) {
                        g[GROUND] = smooth((8 - inv) / 8.0F);
                    }
                }
                case ARRIVAL -> {
                    g[GROUND] = 1.0F;
                    g[MANTLE] = 1.0F;
                    flying = false;
                }
                case SOAR -> {
                    // Rising = flap harder; settling into orbit = glide.
                    float climb = Mth.clamp((vy - 0.02F) * 8.0F + (0.3F - hs) * 2.5F, 0.0F, 1.0F);
                    g[FLAP] = climb;
                    g[GLIDE] = 1.0F - 0.7F * climb;
                }
                case SWOOP -> {
                    // Tip over into a held dive.
                    g[DIVE] = t < 14 ? smooth(t / 14.0F) : 1.0F;
                    g[GLIDE] = 1.0F - g[DIVE];
                    g[FLARE] = bump(t, 0, 4, 6, 11) * 0.5F;
                }
                case CARRY -> {
                    g[FLAP] = 1.0F;
                    g[CARRY] = 1.0F;
                    g[GRIP] = 1.0F;
                    beatRate = 0.36F; // hauls harder
                }
                case GUST -> {
                    // Two flare-then-beat pumps.
                    if (bird.isGrounded()) {
                        g[GROUND] = 1.0F;
                        g[MANTLE] = 0.3F;
                        flying = false;
                    }
                    // Summed bumps do not overlap, so each stays within 0..1.
                    g[FLARE] = bump(t, 0, 11, 14, 17) + bump(t, 19, 26, 28, 31);
                    g[FLAP] = bump(t, 13, 15, 19, 24) + bump(t, 27, 29, 33, 38);
                }
                case LANDING -> {
                    float near = Mth.clamp(1.0F - (float) this.height / 5.0F, 0.0F, 1.0F);
                    g[GLIDE] = 1.0F - near;
                    g[FLARE] = near;
                    g[FLAP] = 0.5F * near;
                }
                case GROUND -> {
                    g[GROUND] = 1.0F;
                    g[MANTLE] = 1.0F;
                    g[WALK] = Mth.clamp(hs * 4.0F, 0.0F, 1.0F);
                    g[FLAP] = 0.3F * g[WALK];
                    // Rising off the ground: flap with the legs partly tucked.
                    if (!bird.onGround() && vy > 0.05F) {
                        g[FLAP] = 1.0F;
                        g[GROUND] = 0.4F;
                    }
                    flying = !bird.onGround();
                }
                case TAKEOFF -> {
                    g[GROUND] = 1.0F - smooth(t / 10.0F);
                    g[FLAP] = 1.0F;
                    g[FLARE] = 0.4F * (1.0F - smooth(t / 16.0F));
                    beatRate = 0.38F;
                }
            }

            // One-shot beats, timed from their events.
            float dr = this.age - this.retchAt;
            g[RETCH] = bump(dr, 0, 4, 6, 8);
            g[GAPE] = bump(dr, 7, 8, 10, 15);
            float db = this.age - this.boneAt;
            // Grounded throws keep the carry and grip poses unchanged.
            if (!phase.onFoot()) {
                // Airborne throw: raise the carry and grip poses briefly.
                g[CARRY] = Math.max(g[CARRY], bump(db, 0, 3, 6, 10));
                g[GRIP] = Math.max(g[GRIP], bump(db, 0, 2, 4, 6));
            }
            float ds = this.age - this.smashAt;
            g[FLARE] = Math.max(g[FLARE], bump(ds, 0, 3, 4, 7));
            g[FLAP] = Math.max(g[FLAP], bump(ds, 5, 6, 9, 14));
            float dc = this.age - this.screechAt;
            g[SCREECH] = bump(dc, 0, 4, 18, 26);
        }

        // Ease toward targets (instant on the first tick).
        float rate = this.started ? 0.22F : 1.0F;
        for (int c = 0; c < CHANNELS; c++) {
            // Posture channels ease ~1.7x slower than actions.
            float r = (c == GROUND || c == FOLD || c == MANTLE || c == DEAD) ? rate * 0.6F : rate;
            // Targets are clamped to 0..1 here, so overlapping bumps cannot overshoot.
            this.now[c] += (Mth.clamp(g[c], 0.0F, 1.0F) - this.now[c]) * r;
        }

        // ---- Continuous clocks ----
        if (phase == GreatTeratornPhase.GUST && !bird.isDeadOrDying()) {
            // Beat angle is driven by the phase tick (not accumulated) so the gust
            // pumps line up with the phase clock.
            float s1 = smooth((t - 13) / 3.0F); // first downstroke
            float s2 = smooth((t - 27) / 3.0F); // second downstroke
            float up1 = smooth((t - 18) / 8.0F); // recovery after the first
            // The pose runs from half pi down by pi per downstroke, so each pump crosses pi once
            // near ticks 15 and 29.
            this.beat = Mth.HALF_PI - (float) Math.PI * (s1 - up1 + s2);
        } else {
            // Beat speed ranges from 35% of beatRate with wings still to the full rate at full
            // flap.
            this.beat += beatRate * (0.35F + 0.65F * this.now[FLAP]);
        }

        // Crossing pi is the downstroke; play the flap sound on it while the
        // wings are engaged.
        float flap = this.now[FLAP];
        float b0 = Mth.positiveModulo(this.beatO, Mth.TWO_PI);
        float b1 = Mth.positiveModulo(this.beat, Mth.TWO_PI);
        // Guarantee a downstroke at each gust pump.
        boolean downstroke = (b0 < (float) Math.PI && b1 >= (float) Math.PI)
                || (phase == GreatTeratornPhase.GUST && (t == 15 || t == 29));
        if (downstroke && flap > 0.3F && !bird.isDeadOrDying()) {
            bird.level().playLocalSound(bird.getX(), bird.getY() + 2.0, bird.getZ(),
                    SoundEvents.ENDER_DRAGON_FLAP,
                    SoundSource.HOSTILE,
                    2.0F + 3.5F * flap, 0.5F + bird.getRandom().nextFloat() * 0.12F, false);
        }

        // Ground stride advances with displacement so legs plant in sync.
        this.walkPhase += hs / STRIDE;

        // Bank: turn rate from heading delta; pitch: vertical velocity.
        float yaw = bird.getYRot();
        // wrapDegrees keeps a turn across the ±180 seam small instead of near 360.
        float dyaw = Float.isNaN(this.lastYaw) ? 0.0F : Mth.wrapDegrees(yaw - this.lastYaw);
        this.lastYaw = yaw;
        // Example: a 5 degree turn in one tick banks -0.25 radians; larger turns cap at 0.45.
        float wantBank = flying ? Mth.clamp(-dyaw * 0.05F, -0.45F, 0.45F) : 0.0F;
        float wantPitch = flying ? Mth.clamp(-vy * 1.6F, -0.45F, 0.6F) : 0.0F;
        if (phase == GreatTeratornPhase.SWOOP && t >= 14) {
            wantPitch = Math.max(wantPitch, 0.45F); // hold nose-down through the dive
        }
        if (bird.isDeadOrDying() && !flying) {
            wantPitch = 0.0F;
        }
        this.bank += (wantBank - this.bank) * (this.started ? 0.12F : 1.0F);
        this.pitch += (wantPitch - this.pitch) * (this.started ? 0.12F : 1.0F);
        // Set last so every first-tick snap above uses the instant rate.
        this.started = true;
    }
}
