package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.SnapjawRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Drives the trap's lobes, teeth and height from the plant state and its timers.
 * Lobe and teeth angles are radians about Z (0.31 = open); the pure solver is
 * {@link #pose}. The trap's heading comes from the render state's turn angle.
 */
public class SnapjawModel extends EntityModel<SnapjawRenderer.State> {
    /**
     * Only the moving parts are kept. The base and leaves keep their mesh pose.
     */
    private final ModelPart trap;
    private final ModelPart lobeL;
    private final ModelPart lobeR;
    private final ModelPart teethL;
    private final ModelPart teethR;

    public SnapjawModel(ModelPart root) {
        super(root);
        final ModelPart base = root.getChild("base");
        this.trap = base.getChild("trap");
        this.lobeL = this.trap.getChild("lobe_l");
        this.lobeR = this.trap.getChild("lobe_r");
        this.teethL = this.lobeL.getChild("teeth_l");
        this.teethR = this.lobeR.getChild("teeth_r");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(SnapjawMesh.create(), SnapjawMesh.TEXTURE_WIDTH, SnapjawMesh.TEXTURE_HEIGHT);
    }

    @Override
    public void setupAnim(SnapjawRenderer.State state) {
        super.setupAnim(state);
        // The state is matched by enum name, so renaming a plant state constant silently falls
        // through to the idle open pose.
        float[] p = pose(state.plantState.name(), state.stateTime, state.subState, state.ageInTicks);
        // Left gets the negated angle, because its mesh hinge opens toward -Z rotation.
        this.lobeL.zRot = -p[0];
        this.lobeR.zRot = p[0];
        this.teethL.zRot = -p[1];
        this.teethR.zRot = p[1];
        // Model Y grows downward, so subtracting lifts the trap. This is a change from the mesh
        // pose, not an absolute height.
        this.trap.y -= p[2]; // only the trap rises; the base stays put
        // The render state carries degrees. The part needs radians.
        this.trap.yRot = state.trapTurn * ((float) Math.PI / 180.0F);
    }

    private static final float OPEN = SnapjawPose.OPEN;
    private static final float REST = SnapjawPose.TEETH_REST;

    /**
     * The clamp lets callers pass times before the delay or after the end: k < 0 gives 0 and k > 1
     * gives 1.
     */
    private static float smooth(float k) {
        k = Mth.clamp(k, 0.0F, 1.0F);
        return k * k * (3.0F - 2.0F * k); // smoothstep
    }

    private static float chewPulse(float t) {
        // positiveModulo keeps the phase in [0, 20) even for t < 16. The pulse peaks at t = 16,
        // 36, 56 and so on. For example, t = 17 gives 0.667 and t = 19 gives 0.
        float phase = Mth.positiveModulo(t - 16.0F, SnapjawPose.CHEW_INTERVAL);
        return Math.max(0.0F, 1.0F - phase / 3.0F); // 3-tick decaying bump once per chew interval
    }

    /**
     * The state table as a pure solver: {lobe angle, teeth angle, trap rise} in
     * radians/pixels. {@code t} is the time in the current state; {@code sub}
     * selects the strike outcome (1 = caught) and the recovery variant; {@code age}
     * drives the idle breathing.
     */
    public static float[] pose(String state, float t, int sub, float age) {
        final float shut = SnapjawPose.SHUT;
        final float wedge = SnapjawPose.CLAMP;
        final float pried = SnapjawPose.PRIED;
        switch (state) {
            case "TELL": {
                // lobes lift and quiver, teeth bristle, trap rises
                float k = Math.min(1.0F, t / SnapjawPose.TELL_TICKS);
                return new float[]{OPEN + SnapjawPose.TELL_RISE * k + 0.04F * Mth.sin(t * 2.6F),
                        REST + SnapjawPose.TELL_BRISTLE * k, SnapjawPose.TELL_LIFT * k};
            }
            case "STRIKE": {
                // quadratic ease-in snap; a miss shuts fully with a short overshoot,
                // a catch stops at the clamp angle
                boolean caught = sub == 1;
                float target = caught ? wedge : shut;
                float extra = caught ? SnapjawPose.TEETH_CLAMP : SnapjawPose.TEETH_SHUT;
                // The snap completes in 2 ticks. At t = 1, e = 0.25, so a miss is at 0.31 + 1.35 *
                // 0.25, about 0.65.
                float k = Math.min(1.0F, t / SnapjawPose.SNAP_TICKS);
                float e = k * k;
                // The strict > keeps over at 0 through t = 2. It then jumps to about 0.07 and
                // decays linearly to 0 at t = 4. It does not depend on caught.
                float over = t > SnapjawPose.SNAP_TICKS ? 0.07F * Math.max(0.0F, 1.0F - (t - SnapjawPose.SNAP_TICKS) / SnapjawPose.SNAP_TICKS) : 0.0F;
                // The trap drops from the tell's lift back to 0 as the snap completes.
                return new float[]{OPEN + (target - OPEN) * e + over, REST + extra * e,
                        SnapjawPose.TELL_LIFT * (1.0F - e)};
            }
            case "HOLDING": {
                // periodic chew pulse plus a small tremble
                float pulse = chewPulse(t);
                return new float[]{wedge + 0.10F * pulse + 0.02F * Mth.sin(t * 1.7F),
                        REST + SnapjawPose.TEETH_CLAMP + 0.10F * pulse, 0.0F};
            }
            case "DIGESTING":
                // slow grinding breath while shut
                return new float[]{shut + 0.03F * Mth.sin(t * 0.08F), REST + SnapjawPose.TEETH_SHUT, 0.0F};
            case "RECOVERING": {
                float a0;
                float e0;
                float d0;
                float t0;
                switch (sub) {
                    case 3: // reopen quickly from the clamp
                        a0 = wedge;
                        e0 = SnapjawPose.TEETH_CLAMP;
                        d0 = 0.0F;
                        t0 = 8.0F;
                        break;
                    case 4: // reopen slowly from fully shut, no delay
                        a0 = shut;
                        e0 = SnapjawPose.TEETH_SHUT;
                        d0 = 0.0F;
                        t0 = 50.0F;
                        break;
                    case 2: // settle from pried open; teeth come up from below rest
                        a0 = pried;
                        // The negative extra starts the teeth at 0.25, below rest, and eases them
                        // up to 0.5.
                        e0 = -0.25F;
                        d0 = 0.0F;
                        t0 = 50.0F;
                        break;
                    default: // delayed reopen from fully shut
                        a0 = shut;
                        e0 = SnapjawPose.TEETH_SHUT;
                        d0 = 20.0F;
                        // The default is a 20 tick hold, then a 40 tick ramp. At t = 40, r =
                        // smooth(0.5) = 0.5.
                        t0 = SnapjawPose.RECOVER_TICKS - 20.0F;
                        break;
                }
                float r = smooth((t - d0) / t0);
                // r runs 0 to 1, blending the lobe from a0 to OPEN and fading the teeth extra to
                // zero.
                return new float[]{a0 + (OPEN - a0) * r, REST + e0 * (1.0F - r), 0.0F};
            }
            default: // open: idle breathing
                return new float[]{OPEN + 0.025F * Mth.sin(age * 0.06F), REST, 0.0F};
        }
    }
}
