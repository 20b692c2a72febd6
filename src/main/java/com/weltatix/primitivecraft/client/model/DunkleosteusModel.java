package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.ocean.DunkleosteusRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

// Swim wag scaled by the swim amount, with a growing phase lag down the tail so the body flows; pecs flap, armor plates flare with the plates amount. Gape opens the jaw with a small quiver; snap drives a quick bite via snapCurve. All offsets are added to the mesh's default rotations.
public class DunkleosteusModel extends EntityModel<DunkleosteusRenderer.State> {

    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart plateL;
    private final ModelPart plateR;
    private final ModelPart plateD;
    private final ModelPart pecL;
    private final ModelPart pecR;
    private final ModelPart tail1;
    private final ModelPart tail2;
    private final ModelPart tail3;
    private final ModelPart finUp;
    private final ModelPart finLow;

    public DunkleosteusModel(ModelPart root) {
        super(root);
        ModelPart body = root.getChild("body");
        head = body.getChild("head");
        jaw = head.getChild("jaw");
        plateL = body.getChild("plate_l");
        plateR = body.getChild("plate_r");
        plateD = body.getChild("plate_d");
        pecL = body.getChild("pec_l");
        pecR = body.getChild("pec_r");
        tail1 = body.getChild("tail1");
        tail2 = tail1.getChild("tail2");
        tail3 = tail2.getChild("tail3");
        finUp = tail3.getChild("fin_up");
        finLow = tail3.getChild("fin_low");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(DunkleosteusMesh.create(), DunkleosteusMesh.TEXTURE_WIDTH, DunkleosteusMesh.TEXTURE_HEIGHT);
    }

    private static float smooth(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    // Bite curve over ticks 0..10: eases up to 1 by tick 2, holds until tick 6, eases back to 0 by tick 10; 0 outside that range.
    public static float snapCurve(float t) {
        if (t < 0f || t > 10f) {
            return 0f;
        }
        if (t < 2f) {
            return smooth(t / 2f);
        }
        if (t < 6f) {
            return 1f;
        }
        return 1f - smooth((t - 6f) / 4f);
    }

    @Override
    public void setupAnim(DunkleosteusRenderer.State s) {
        super.setupAnim(s);

        // -- swim wag: amplitude grows with the swim amount -------------------
        float tail = s.tail;
        // Amplitude never falls below 0.35, so the tail keeps wagging when swim is 0.
        float a = 0.35f + 0.65f * s.swim;
        tail1.yRot += 0.16f * a * Mth.sin(tail);
        // Each segment lags 0.9 rad more and swings wider, giving the travelling wave.
        tail2.yRot += 0.26f * a * Mth.sin(tail - 0.9f);
        tail3.yRot += 0.36f * a * Mth.sin(tail - 1.8f);
        finUp.yRot += 0.42f * a * Mth.sin(tail - 2.7f);
        finLow.yRot += 0.42f * a * Mth.sin(tail - 2.7f);
        head.yRot += -0.05f * a * Mth.sin(tail + 0.9f);

        // -- fins: plates flare open; pecs flap -------------------------------
        float plates = s.plates;
        float flap = 0.18f * Mth.sin(tail * 0.5f);  // pec steering component
        // Pec flap is mirrored left and right; plates lower both pecs by 0.25 rad.
        pecL.zRot += flap - 0.25f * plates;
        pecR.zRot += -flap + 0.25f * plates;
        plateL.zRot += -0.62f * plates;
        plateR.zRot += 0.62f * plates;
        plateD.xRot += -0.42f * plates;

        // -- bite: gape held / snap-curve plus subtle feeding quiver --------
        float g = smooth(s.gape);
        float quiver = 0.04f * Mth.sin(s.ageInTicks * 1.7f) * g;
        float sn = snapCurve(s.snap);
        // Offsets use +=, relying on super.setupAnim resetting parts to their mesh pose each
        // frame. Example: full gape and full snap open the jaw by 0.06 + 0.22 + 0.75 = 1.03 rad
        // plus quiver.
        jaw.xRot += 0.06f + 0.22f * g + quiver + 0.75f * sn; // lower jaw drops wide
        // Head lifts as the jaw drops, widening the bite.
        head.xRot += -0.08f * g - 0.28f * sn;             // snapping jaw lifts the visor
    }
}
