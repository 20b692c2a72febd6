package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.NooseRootRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * The Noose Root model: a crown, a noose made of three chained segments
 * ending in a loop, and six two-part strands that sway around it.
 *
 * <p>The pose depends on the plant state:
 *
 * <ul>
 *   <li><b>dormant</b> -- slow sway with a periodic twitch of the noose tip,
 *       faster and with a larger loop in sub-state 1;</li>
 *   <li><b>tell</b> -- the noose coils back and the loop widens;</li>
 *   <li><b>strike</b> -- the noose snaps out toward the aim, or shapes itself
 *       around a caught target;</li>
 *   <li><b>holding</b> -- the loop stays tight around the target and pulses
 *       periodically;</li>
 *   <li><b>digesting</b> -- slow sway with a slightly stretched noose;</li>
 *   <li><b>recovering</b> -- either regrows from a cut noose (sub-state 4) or
 *       settles back after a damped wobble.</li>
 * </ul>
 *
 * <p>The noose segments are laid out by forward kinematics in the
 * {@code noose} part's local space: each segment starts at the end of the
 * previous one, and the loop sits at the tip of the chain.
 */
public class NooseRootModel extends EntityModel<NooseRootRenderer.State> {
    /**
     * Chain layout: SEGS segments of SEG units, 3 × 9 = 27 units at stretch 1, followed by the
     * loop 9.5 units past the tip.
     */
    public static final float NOOSE_Y = 23.5F;
    /** Length of each noose segment before stretching. */
    public static final float SEG = 9.0F;
    public static final int SEGS = 3;
    /** Distance from the chain tip to the loop centre. */
    public static final float LOOP_CENTRE = 9.5F;
    /** Loop tilt, in radians, used when the noose holds a target. */
    public static final float LOOP_TILT = 1.25F;

    /**
     * One phase per strand; the array's length sets the strand count, so the mesh must define
     * strand0 to strand5 with an _a and _b part for each.
     */
    private static final float[] PHASE = {0.0F, 1.7F, 3.1F, 4.4F, 2.3F, 5.2F};

    private final ModelPart crown;
    private final ModelPart noose;
    private final ModelPart loop;
    private final ModelPart[] segments = new ModelPart[SEGS];
    private final ModelPart[] strandUpper = new ModelPart[PHASE.length];
    private final ModelPart[] strandLower = new ModelPart[PHASE.length];

    public NooseRootModel(ModelPart root) {
        super(root);
        crown = root.getChild("crown");
        noose = root.getChild("noose");
        // The segment parts are named noose1 to noose3, so the index is shifted by one.
        for (int k = 0; k < SEGS; k++) {
            segments[k] = noose.getChild("noose" + (k + 1));
        }
        loop = noose.getChild("loop");
        for (int i = 0; i < PHASE.length; i++) {
            strandUpper[i] = root.getChild("strand" + i + "_a");
            strandLower[i] = strandUpper[i].getChild("strand" + i + "_b");
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(NooseRootMesh.create(), 128, 128);
    }

    /** Smoothstep over the clamped range [0, 1]. */
    private static float ease(float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /** Segment stretch so that the straight chain plus the loop spans
     *  {@code reach}; never below 0.25. */
    private static float stretchFor(float reach, float loopScale) {
        // For example, a reach of 36 with loopScale 1 gives (36 − 9.5) / 27 ≈ 0.98. A short reach
        // is floored at 0.25, so the chain never collapses to nothing.
        return Math.max(0.25F, (reach - LOOP_CENTRE * loopScale) / (SEGS * SEG));
    }

    /** Chain angle, segment stretch and loop angle that place the tilted
     *  loop's centre at {@code reach}. */
    private static float[] holdShape(float reach, float loopScale, float tilt) {
        // The loop is tilted, so its centre is offset both along the chain (ly) and sideways (lz).
        // The chain points at (ly, lz), and its length divided by 27 gives the stretch. Returns
        // {chain angle, stretch, loop angle}.
        float ly = reach - LOOP_CENTRE * loopScale * Mth.cos(tilt);
        float lz = -LOOP_CENTRE * loopScale * Mth.sin(tilt);
        return new float[] {
                (float) Math.atan2(lz, ly),
                Math.max(0.25F, (float) Math.sqrt(ly * ly + lz * lz) / (SEGS * SEG)),
                tilt
        };
    }

    @Override
    public void setupAnim(NooseRootRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;

        float baseX = 0.0F;
        float baseZ = 0.0F;
        float baseY = state.hasAim ? state.aimYaw : 0.0F;
        // Bend angles: b[0] to b[2] are added before each segment and b[3] before the loop. The
        // angles accumulate, so each one bends everything after it.
        float[] b = new float[4];
        float stretch = 1.0F;
        float loopScale = 1.0F;
        // Strand sway amplitude multiplier.
        float sway = 1.0F;
        // Strand and crown quiver strength.
        float shake = 0.0F;
        float crownPulse = 0.0F;
        boolean cut = false;

        // Loop size when closed around a target, from the victim's width.
        float hold = Mth.clamp(state.victimWidth * 2.0F, 0.8F, 1.8F);

        // Every case overwrites only some of the defaults; whatever a case leaves out keeps the
        // rest pose set above.
        switch (state.plantState) {
            case DORMANT -> {
                baseX = 0.06F * Mth.sin(age * 0.05F + 1.3F);
                baseZ = 0.05F * Mth.sin(age * 0.037F);
                // Periodic twitch of the tip, more frequent in sub-state 1.
                float period = state.subState == 1 ? 16.0F : 80.0F;
                // The twitch lasts 6 ticks and decays linearly. Age is modulo 16 or 80, so the
                // twitch repeats on that period.
                float tw = age % period;
                float jerk = tw < 6.0F ? 0.4F * (1.0F - tw / 6.0F) * Mth.sin(tw * 2.4F) : 0.0F;
                b[1] = 0.07F * Mth.sin(age * 0.06F - 0.7F);
                b[2] = 0.07F * Mth.sin(age * 0.06F - 1.4F) + jerk * 0.6F;
                b[3] = 0.10F * Mth.sin(age * 0.06F - 2.1F) + jerk;
                loopScale = state.subState == 1 ? 1.12F : 1.0F;
                sway = state.subState == 1 ? 1.6F : 1.0F;
            }
            case TELL -> {
                float w = ease(state.stateTime / 10.0F);
                baseX = -0.40F * w + 0.07F * w * Mth.sin(age * 3.1F); // coil cocked and quivering
                b[1] = -0.80F * w;
                b[2] = -0.85F * w;
                b[3] = -0.75F * w;
                loopScale = 1.0F + 0.25F * w; // loop widens before the strike
                sway = 2.0F;
                shake = 0.03F * w;
            }
            case STRIKE -> {
                // Snaps from the fully cocked TELL pose to the strike pose.
                float u = Mth.clamp(state.stateTime / 3.0F, 0.0F, 1.0F);
                // These start values equal TELL's pose at w = 1 (−0.40, −0.80, −0.85, −0.75, loop
                // 1.25), so a finished tell flows into the strike without a jump.
                float e = 1.0F - (1.0F - u) * (1.0F - u); // ease-out: hard then settling
                boolean caught = state.subState == 2 && state.hasAim;
                float toLoop = caught ? hold : 1.0F;
                float rope = 0.0F;
                float ring = 0.0F;
                float ts;
                if (caught) {
                    float[] shape = holdShape(state.reach, toLoop, LOOP_TILT);
                    rope = shape[0];
                    ts = shape[1];
                    ring = shape[2];
                } else {
                    ts = state.hasAim ? stretchFor(state.reach, 1.0F) : 1.25F;
                }
                baseX = Mth.lerp(e, -0.40F, state.hasAim ? state.aimPitch : 0.70F);
                b[1] = Mth.lerp(e, -0.80F, 0.0F);
                b[0] = Mth.lerp(e, 0.0F, rope);
                b[2] = Mth.lerp(e, -0.85F, 0.0F);
                // b[3] is relative to the chain's running angle, so subtracting rope leaves the
                // loop at the absolute tilt ring.
                b[3] = Mth.lerp(e, -0.75F, ring - rope);
                stretch = Mth.lerp(e, 1.0F, ts);
                loopScale = Mth.lerp(e, 1.25F, toLoop);
                sway = 2.0F;
            }
            case HOLDING -> {
                // The loop tightens in a short pulse every 30 ticks.
                float holdTick = state.stateTime + 3.0F;
                float since = holdTick % 30.0F;
                float pulse = holdTick >= 30.0F ? Math.max(0.0F, 1.0F - since / 6.0F) : 0.0F;
                loopScale = hold * (1.0F - 0.12F * pulse); // the constriction
                if (state.hasAim) {
                    // The shape is recomputed from the pulsing loopScale so that the loop centre
                    // stays on the target while the loop shrinks.
                    float[] shape = holdShape(state.reach, loopScale, LOOP_TILT);
                    stretch = shape[1];
                    baseX = state.aimPitch;
                    b[0] = shape[0];
                    b[3] = shape[2] - b[0];
                } else {
                    stretch = 0.25F;
                }
                sway = 1.5F;
                shake = 0.02F + 0.04F * pulse;
                crownPulse = pulse;
            }
            case DIGESTING -> {
                baseX = 0.08F * Mth.sin(age * 0.04F);
                baseZ = 0.06F * Mth.sin(age * 0.031F);
                b[1] = 0.10F * Mth.sin(age * 0.05F - 0.8F);
                b[2] = 0.12F * Mth.sin(age * 0.05F - 1.6F);
                b[3] = 0.15F * Mth.sin(age * 0.05F - 2.4F);
                stretch = 1.15F;
                loopScale = 1.05F;
            }
            case RECOVERING -> {
                if (state.subState == 4) {
                    // Regrowth over 100 ticks: the noose stretches back out and the loop regrows.
                    float r = Mth.clamp(state.stateTime / 100.0F, 0.0F, 1.0F);
                    stretch = Mth.lerp(r, 0.25F, 1.0F);
                    loopScale = Mth.lerp(r, 0.15F, 1.0F);
                    // Below 35% of the regrowth, that is the first 35 ticks, the last segment and
                    // the loop are hidden.
                    cut = r < 0.35F; // tip and loop hidden early in regrowth
                    b[1] = 0.05F * Mth.sin(age * 0.2F);
                    b[2] = 0.05F * Mth.sin(age * 0.2F - 0.6F);
                    b[3] = 0.05F * Mth.sin(age * 0.2F - 1.2F);
                } else {
                    // Damped wobble back to rest.
                    float total = state.subState == 5 ? 60.0F : 40.0F;
                    float r = Mth.clamp(state.stateTime / total, 0.0F, 1.0F);
                    // cos(r·10) swings through about 1.6 cycles while the amplitude falls to zero
                    // at r = 1, so the noose settles without a jump.
                    baseX = 0.55F * (1.0F - r) * Mth.cos(r * 10.0F);
                    stretch = Mth.lerp(r, 1.2F, 1.0F);
                    float c = 0.3F * (1.0F - r);
                    b[1] = c * Mth.sin(r * 12.0F);
                    b[2] = c * Mth.sin(r * 12.0F - 0.8F);
                    b[3] = c * Mth.sin(r * 12.0F - 1.6F);
                }
            }
        }

        // a. the noose base orientation.
        noose.xRot = baseX;
        noose.yRot = baseY;
        noose.zRot = baseZ;

        // Chain the segments end to end, accumulating the bend angles.
        float y = 0.0F;
        float z = 0.0F;
        float phi = 0.0F;
        // This is forward kinematics in the noose part's local space: each segment is placed at
        // the previous segment's end, and its stretched length SEG·stretch advances the point
        // along the angle phi.
        for (int k = 0; k < SEGS; k++) {
            ModelPart seg = segments[k];
            phi += b[k];
            seg.x = 0.0F;
            seg.y = y;
            seg.z = z;
            seg.xRot = phi;
            seg.yScale = stretch;
            y += SEG * stretch * Mth.cos(phi);
            z += SEG * stretch * Mth.sin(phi);
        }

        // b. the loop sits at the tip of the chain.
        phi += b[SEGS];
        loop.x = 0.0F;
        loop.y = y;
        loop.z = z;
        loop.xRot = phi;
        loop.xScale = loopScale;
        loop.yScale = loopScale;
        loop.zScale = loopScale;
        // Only the last segment is hidden when cut; the first two stay visible as the stump.
        segments[2].visible = !cut;
        loop.visible = !cut;

        // c. strands sway independently, each with its own phase and frequency.
        for (int i = 0; i < PHASE.length; i++) {
            float amp = 0.035F * sway;
            // Frequencies run from 0.045 to 0.080, and each strand has its own phase, so the
            // strands never sway in step.
            float f = 0.045F + 0.007F * i;
            float quiver = shake * Mth.sin(age * 2.7F + PHASE[i] * 3.0F);
            strandUpper[i].xRot = amp * Mth.sin(age * f + PHASE[i]) + quiver;
            strandUpper[i].zRot = amp * Mth.cos(age * f * 0.8F + PHASE[i]);
            strandLower[i].xRot = 1.3F * amp * Mth.sin(age * f - 0.9F + PHASE[i]);
            strandLower[i].zRot = 0.6F * amp * Mth.cos(age * f * 0.7F + PHASE[i]);
        }

        // crown quivers and squashes with the hold pulse.
        crown.yRot = shake * Mth.sin(age * 3.3F);
        crown.xScale = 1.0F + 0.03F * crownPulse;
        crown.yScale = 1.0F - 0.03F * crownPulse;
        crown.zScale = 1.0F + 0.03F * crownPulse;
    }
}
