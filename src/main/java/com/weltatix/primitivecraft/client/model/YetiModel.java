package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.YetiRenderState;
import com.weltatix.primitivecraft.entity.boss.YetiPose;
import com.weltatix.primitivecraft.entity.herd.gait.YetiGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Yeti model built from {@link YetiMesh}. The hind legs are driven by
 * {@link HerdLegs}; body, chest, head and jaw get procedural bob, sway and breath;
 * the front arms blend toward the targets in the {@link YetiPose}; and the boulder
 * in the right fist shows only while it is held.
 */
public class YetiModel extends EntityModel<YetiRenderState> {

    private final ModelPart body;
    private final ModelPart chest;
    private final ModelPart head;
    private final ModelPart jaw;
    /** The boulder part in the right fist — visible only while holding. */
    private final ModelPart boulder;
    /** [0] = left, [1] = right — upper arms. */
    private final ModelPart[] upper = new ModelPart[2];
    /** [0] = left, [1] = right — forearms. */
    private final ModelPart[] lower = new ModelPart[2];
    /** [0] = left, [1] = right — fists. */
    private final ModelPart[] fist = new ModelPart[2];
    private final HerdLegs legs;

    /** Reused pin targets for the hind legs. */
    private final Map<String, float[]> plant = new HashMap<>();

    public YetiModel(ModelPart root) {
        super(root);
        this.body  = root.getChild("body");
        // The chest is reached through "torso", but torso itself is never animated here, so its
        // mesh lean stays fixed.
        this.chest = body.getChild("torso").getChild("chest");
        this.head  = chest.getChild("head");
        this.jaw   = head.getChild("jaw");
        String[] sides = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            this.upper[i] = body.getChild(sides[i] + "_front_upper");
            this.lower[i] = upper[i].getChild(sides[i] + "_front_lower");
            this.fist[i]  = lower[i].getChild(sides[i] + "_front_foot");
        }
        // Only the right fist holds the boulder, so it must be index 1 in the sides order.
        this.boulder = fist[1].getChild("boulder");
        this.legs = new HerdLegs(YetiGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(YetiMesh.create(), 256, 256);
    }

    @Override
    public void setupAnim(YetiRenderState s) {
        super.setupAnim(s);
        YetiPose p = s.pose;
        float TAU = Mth.TWO_PI;
        float ph  = s.phase;
        // limpa and runa always add up to amount, so walk and run motion crossfade as run goes
        // from 0 to 1.
        float limpa = s.amount * (1f - s.run);     // walking share of the gait
        float runa  = s.amount * s.run;             // running share of the gait
        float breath = Mth.sin(s.ageInTicks * 0.08f);
        float cl = p.climb, hg = p.hang;
        // At climb 1 the gait bob in body.y drops out completely.
        float gwalk = 1f - cl;   // climbing suppresses the gait bob

        // ---- body ----
        body.y += (0.7f * limpa * Mth.cos(2f * TAU * ph)
                  + runa * (1.2f * Mth.cos(TAU * ph) + 0.6f)) * gwalk;
        // This offset is not scaled by gwalk, so breath, crouch and the 9-unit climb drop always
        // apply.
        body.y += 0.3f * breath + 4.0f * p.crouch + 9.0f * cl;
        body.xRot += -0.72f * p.rear + 0.12f * p.crouch + 0.78f * cl
                  + 0.05f * runa * Mth.sin(TAU * ph);

        // ---- torso ----
        chest.yRot += p.twist;
        chest.zRot += 0.05f * limpa * Mth.sin(TAU * ph + 0.5f);
        chest.xRot += 0.02f * breath;

        // ---- head ----
        float headYaw  = Mth.clamp(s.yRot * Mth.DEG_TO_RAD, -0.6f, 0.6f);
        float nodPitch = 0.06f * s.amount * Mth.sin(2f * TAU * ph + 0.9f);
        head.xRot += p.headPitch + nodPitch + 0.43f * p.rear - 0.39f * cl;
        head.yRot += headYaw + p.headYaw - 0.6f * p.twist;

        // ---- jaw ----
        jaw.xRot += 0.55f * p.jaw + 0.03f * Math.max(0f, breath);

        // ---- arm targets from the pose ----
        float lx = p.lx, rx = p.rx, lw = p.lw, rw = p.rw;
        float ly = p.ly, ry = p.ry, lz = p.lz, rz = p.rz;
        float le = p.le, re = p.re, lf = p.lf, rf = p.rf;
        // Cleared every frame so hind-leg pins from an earlier hang or tuck pose do not persist.
        plant.clear();

        if (hg > 0f) {
            // ---- HANG: arms swing in counter-phase, the chest rolls with them,
            //      and the hind legs dangle, drawn up by tuck ----
            float bp = Mth.sin(TAU * ph) * s.amount;
            lx += 0.35f * bp;
            rx -= 0.35f * bp;
            chest.zRot += 0.06f * bp;
            float bye = 2.0f * p.tuck;
            // Both legs share one array; at tuck 0 the pin is {0, -12}, and at tuck 1 it is {2,
            // 6}.
            float[] dangle = {bye, -12.0f * (1f - p.tuck) + 6.0f * p.tuck};
            plant.put("left_hind", dangle);
            plant.put("right_hind", dangle);
        } else if (p.tuck > 0f) {
            // ---- TUCK: hind feet drawn up ----
            float[] claw = {-3.0f * p.tuck, 7.0f * p.tuck};
            plant.put("left_hind", claw);
            plant.put("right_hind", claw);
        }

        // ---- DEATH: body arches and slumps, both arms fall to a fixed pose ----
        if (s.dying > 0f) {
            body.xRot += -0.4f * p.back + 0.35f * p.slump;
            body.y += 6.0f * p.slump;
            head.xRot += -0.5f * p.roar + 0.5f * p.limp;
            jaw.xRot += 0.5f * p.roar + 0.25f * p.limp;
            // Death overrides every arm target set above, including the hang swing, and blends by
            // p.back.
            lw = rw = p.back;
            lx = rx = -0.7f; ly = ry = 0f; lz = rz = 1.1f; le = re = -0.4f; lf = rf = 0f;
        }

        // Arm pitch targets are given relative to the world, so the body's pitch is subtracted.
        float base = body.xRot;
        float legPhase = cl > 0f ? s.climbPhase : ph;
        // While climbing, legs follow climbPhase at full amount with no running share.
        legs.pose(legPhase, cl > 0f ? 1f : s.amount, s.run * (1f - cl), plant);

        arm(0, lw, lx, ly, lz, le, lf, base);   // left arm
        arm(1, rw, rx, ry, rz, re, rf, base);   // right arm

        // ---- boulder ----
        boolean holding = p.hold > 0.5f;
        boulder.visible = holding;
    }

    /** Blend an arm toward its pose targets by weight {@code w}; the upper-arm pitch cancels the body pitch. */
    private void arm(int i, float w, float x, float y, float z, float le, float fx, float root) {
        // At weight 0 the arm keeps whatever rotation the base setup gave it.
        if (w <= 0f) return;
        float sign = i == 0 ? 1f : -1f;

        var ut = upper[i];
        // The upper arm lerps toward x - root, so its world pitch reaches x. With w 1, x -0.7 and
        // body pitch 0.2, the local pitch becomes -0.9.
        ut.xRot += (x - root - ut.xRot) * w;
        ut.yRot += sign * y * w;
        // Roll is mirrored per side, so a positive z moves both arms the same way.
        ut.zRot += -sign * z * w;
        // Lerp the position back toward rest rather than assigning it.
        float qz = ut.getInitialPose().z();
        // At w 1 the upper arm snaps back to its mesh Z offset, and at w 0 its current Z is kept.
        ut.z = qz + (ut.z - qz) * (1f - w);

        var lt = lower[i];
        lt.xRot += (le - lt.xRot) * w;

        var f = fist[i];
        f.xRot += (fx - f.xRot) * w;
    }
}
