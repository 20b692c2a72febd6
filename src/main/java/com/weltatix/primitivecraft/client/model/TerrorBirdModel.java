package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.refuge.TerrorBirdRenderer;
import com.weltatix.primitivecraft.entity.refuge.TerrorBirdGait;

import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/** The terror bird's rig: torso, neck, head, jaw, wings and tail are posed here, the legs by
 *  {@link HerdLegs}. A kick re-poses the right leg towards a fixed foot target and blends it in by
 *  the kick amount. */
public class TerrorBirdModel extends EntityModel<TerrorBirdRenderer.State> {

    /** Foot target handed to {@link HerdLegs} for the kicking right leg. */
    private static final float[] KICK_FOOT = {-7.0F, 8.0F};

    private final ModelPart body;
    private final ModelPart neck1;
    private final ModelPart neck2;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart tail;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    /**
     * Right-leg chain kept apart so the kick can read and overwrite the pose HerdLegs just
     * produced.
     */
    private final ModelPart[] right = new ModelPart[3]; // upper, lower, foot
    private final HerdLegs legs;
    /**
     * Scratch buffer reused every frame: upper-leg z, then the three leg pitches, taken before the
     * kick re-pose.
     */
    private final float[] normal = new float[4];

    public TerrorBirdModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck1 = body.getChild("neck1");
        this.neck2 = neck1.getChild("neck2");
        this.head = neck2.getChild("head");
        this.jaw = head.getChild("jaw");
        this.tail = body.getChild("tail");
        this.leftWing = body.getChild("left_wing");
        this.rightWing = body.getChild("right_wing");
        this.right[0] = body.getChild("right_leg_upper");
        this.right[1] = right[0].getChild("right_leg_lower");
        this.right[2] = right[1].getChild("right_leg_foot");
        this.legs = new HerdLegs(TerrorBirdGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(TerrorBirdMesh.create(), TerrorBirdMesh.TEXTURE_WIDTH, TerrorBirdMesh.TEXTURE_HEIGHT);
    }

    @Override
    public void setupAnim(TerrorBirdRenderer.State state) {
        // Resets all parts to their mesh poses first, so the += below add to the rest pose rather
        // than piling up across frames.
        super.setupAnim(state);
        float tau = (float) (Math.PI * 2.0D);
        float phase = state.phase;
        // Walk and gallop share the movement amount by run: amount 1 with run 0.25 gives walk 0.75
        // and gallop 0.25.
        float walk = state.amount * (1.0F - state.run);
        float gallop = state.amount * state.run;
        float tell = state.tell;
        float strike = state.strike;
        float kick = state.kick;

        // Torso: leans with the gallop, tell and kick, and bobs twice per stride.
        body.xRot += 0.18F * gallop + 0.05F * tell - 0.06F * kick;
        // Frequency tau*2 gives two bobs per unit of phase; a gallop bobs nearly twice as deep as
        // a walk.
        body.y += 0.5F * walk * Mth.sin(tau * 2.0F * phase) + 0.9F * gallop * Mth.sin(tau * 2.0F * phase);

        // Neck and head: sway with the walk, stretch with the gallop, cock back on the tell and
        // drive down on the strike; the head tracks the look yaw except during the strike.
        neck1.xRot += 0.12F * walk * Mth.sin(tau * 2.0F * phase + 0.6F) + 0.35F * gallop - 0.55F * tell + 0.75F * strike;
        neck2.xRot += -0.1F * walk * Mth.sin(tau * 2.0F * phase + 0.6F) - 0.15F * gallop - 0.35F * tell + 0.4F * strike;
        head.xRot += -0.18F * gallop + 0.35F * tell + 0.25F * strike;
        // Look yaw is clamped to ±40 degrees then scaled by 0.6, so the head turns at most 24
        // degrees; a full strike cancels it.
        head.yRot += Mth.clamp(state.yRot, -40.0F, 40.0F) * Mth.DEG_TO_RAD * 0.6F * (1.0F - strike);

        // Jaw: opens on the tell and the strike.
        jaw.xRot += 0.3F * tell + 0.55F * strike;

        // Tail: lifts with the gallop.
        tail.xRot += -0.2F * gallop;

        // Wings: flap with the gallop and spread on the tell.
        float flap = 0.25F * gallop * Mth.sin(tau * 2.0F * phase) + 0.4F * tell;
        leftWing.zRot -= flap;
        rightWing.zRot += flap;

        // Normal leg pose; it must run before the kick block, which reads its result as the
        // unkicked pose.
        legs.pose(phase, state.amount, state.run);

        if (kick > 0.0F) {
            // Remember the normal right-leg pose, re-pose with the kick target, then blend between them.
            normal[0] = right[0].z;
            normal[1] = right[0].xRot;
            normal[2] = right[1].xRot;
            normal[3] = right[2].xRot;
            // Second solve overwrites the right leg with the kick target; the other legs come out
            // as before from the same inputs.
            legs.pose(phase, state.amount, state.run, Map.of("right_leg", KICK_FOOT));
            // kick 0 keeps the normal pose, kick 1 the full kick pose, 0.5 halfway between.
            right[0].z = Mth.lerp(kick, normal[0], right[0].z);
            right[0].xRot = Mth.lerp(kick, normal[1], right[0].xRot);
            right[1].xRot = Mth.lerp(kick, normal[2], right[1].xRot);
            right[2].xRot = Mth.lerp(kick, normal[3], right[2].xRot);
        }
    }
}
