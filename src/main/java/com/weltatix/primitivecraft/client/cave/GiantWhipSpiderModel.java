package com.weltatix.primitivecraft.client.cave;

import com.weltatix.primitivecraft.client.model.GiantWhipSpiderMesh;
import com.weltatix.primitivecraft.entity.cave.GiantWhipSpiderGait;
import com.weltatix.primitivecraft.entity.cave.GiantWhipSpiderStride;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Giant Whip Spider pose: an abdomen on the shared {@code body}, the two
 * {@code *_whip{1-3}} chains jointed end-to-end, and the two raptorial
 * {@code *_palp} arms with their {@code *_palp_hand}.
 *
 * <p>The tell swings the whips wide and raises the palps, the strike snaps the
 * palps and hands in, and the hold keeps them closed. The legs are posed by
 * {@link GiantWhipSpiderStride} from the {@link InsectGait} spec.
 */
public class GiantWhipSpiderModel extends EntityModel<GiantWhipSpiderRenderer.State> {

    /** The idle whip-sweep rate, per tick. */
    private static final float SWEEP_RATE = 0.09F;
    /** Palp raise at the tell's peak, rad. */
    private static final float TELL_RAISE = 1.0F;
    /** Hand swing at the strike's peak, rad. */
    private static final float STRIKE_OUT = 1.3F;
    /** Body drop at full crouch. */
    private static final float CROUCH = 1.5F;

    private static final String[] SIDES = {"left", "right"};

    private final ModelPart body;
    private final ModelPart abdomen;
    private final ModelPart[] palp = new ModelPart[2];    // left, right
    private final ModelPart[] hand = new ModelPart[2];
    /** [side][segment]: whip1 = proximal, whip3 = the tip. */
    private final ModelPart[][] whip = new ModelPart[2][3];
    private final ModelPart[] upper;
    private final ModelPart[] lower;

    /**
     * Scratch buffers reused each frame; rot holds nine values and out the four leg angles.
     */
    private final float[] rot = new float[9];
    private final float[] out = new float[4];

    public GiantWhipSpiderModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.abdomen = this.body.getChild("abdomen");
        for (int i = 0; i < 2; i++) {
            this.palp[i] = this.body.getChild(SIDES[i] + "_palp");
            this.hand[i] = this.palp[i].getChild(SIDES[i] + "_palp_hand");
            ModelPart parent = this.body;
            for (int k = 0; k < 3; k++) {
                // Each segment is a child of the one before, so whip2 and whip3 inherit the
                // rotations added above them.
                this.whip[i][k] = parent.getChild(SIDES[i] + "_whip" + (k + 1));
                parent = this.whip[i][k];
            }
        }
        InsectGait.Leg[] legs = GiantWhipSpiderGait.SPEC.legs();
        this.upper = new ModelPart[legs.length];
        this.lower = new ModelPart[legs.length];
        for (int i = 0; i < legs.length; i++) {
            // The mesh must name a part after every leg in the gait spec, with a _lower child, or
            // getChild fails.
            this.upper[i] = this.body.getChild(legs[i].name() + "_upper");
            this.lower[i] = this.upper[i].getChild(legs[i].name() + "_lower");
        }
    }

    /** The shared {@link GiantWhipSpiderMesh} geometry. */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(GiantWhipSpiderMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(GiantWhipSpiderRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        float tell = state.tell;      // tell: whips wide, palps raised
        float strike = state.strike;  // strike: palps and hands snap in
        float hold = state.hold;      // hold: palps closed on the catch
        // Whip sweep damping: a crouch quiets the sweep unless telling.
        float crouch = 1.0F - 0.7F * state.crouch * (1.0F - tell);
        // The head turn is clamped to ±50° before it swings the whips and palps, so a wide look
        // cannot twist the chain past that.
        float yaw = Mth.clamp(state.yRot, -50.0F, 50.0F) * Mth.DEG_TO_RAD;

        // ── Body: crouch drop plus a bob at twice the stride frequency ──
        this.body.y += 1.5F * state.crouch
                + 0.2F * state.amount * Mth.sin(12.566371F * state.phase);
        this.abdomen.xRot += 0.04F * Mth.sin(age * 0.1F); // idle lazy bob

        // ── Whips and palps ──
        // The idle sweep fades under the tell, which spreads the whips wide;
        // both sides follow the head yaw.
        for (int i = 0; i < 2; i++) {
            float side = i == 0 ? 1.0F : -1.0F;
            // The right side runs half a cycle behind the left, so the two whips sweep in opposite
            // phase.
            float sweep = Mth.sin(age * SWEEP_RATE + (side > 0 ? 0.0F : Mth.PI));
            // The side sign mirrors the yaw, so both whips open outward; the yaw term is added
            // unmirrored, so both follow the head the same way.
            this.whip[i][0].yRot += side * (0.35F * sweep * crouch * (1.0F - tell)
                    + 0.42F * tell) + yaw * 0.5F;
            this.whip[i][0].xRot += 0.08F * Mth.sin(age * 0.13F + side) * (1.0F - tell)
                    - 0.1F * tell;
            // The sweep ripples down the chain.
            this.whip[i][1].yRot += side * 0.2F * Mth.sin(age * SWEEP_RATE * 1.7F + side) * crouch;
            // The faster rates and offsets down the chain keep the segments out of step, so the
            // sweep reads as a ripple rather than a rigid swing.
            this.whip[i][2].yRot += side * 0.25F * Mth.sin(age * SWEEP_RATE * 2.3F + 2 * side) * crouch;
            // The palps: raised by the tell, swung in by the strike and hold.
            this.palp[i].xRot += -TELL_RAISE * tell - 0.3F * strike + 0.15F * hold;
            this.palp[i].yRot += side * (0.3F * tell - 0.35F * strike - 0.1F * hold)
                    + yaw * 0.3F;
            this.hand[i].yRot += side * (1.4F * tell + STRIKE_OUT * strike + 0.25F * hold);
        }
        // The tell pitches the body up, the strike forward.
        this.body.xRot += -0.12F * tell + 0.06F * strike;

        // ── Legs: posed from the body's final rotation and position ──
        InsectGait spec = GiantWhipSpiderGait.SPEC;
        // The body rotation is packed into rot for every leg in this frame.
        InsectGait.rotation(this.body.xRot, this.body.yRot, this.body.zRot, this.rot);
        InsectGait.Leg[] legs = spec.legs();
        // While climbing the legs keep moving at a fixed 0.6, whatever the ground speed.
        float amount = state.climbing ? 0.6F : state.amount;
        for (int i = 0; i < legs.length; i++) {
            GiantWhipSpiderStride.legPose(spec, legs[i], state.phase, amount,
                    state.run, this.rot, this.body.x, this.body.y, this.body.z, null, this.out);
            this.upper[i].xRot = this.out[0];
            this.upper[i].yRot = this.out[1];
            this.upper[i].zRot = this.out[2];
            // The lower segments are reset outright each frame, not added to, so only zRot from
            // the solver bends the knee.
            this.lower[i].xRot = 0.0F;
            this.lower[i].yRot = 0.0F;
            this.lower[i].zRot = this.out[3];
        }
    }
}
