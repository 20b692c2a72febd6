package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.GiantEagleRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Per-frame pose driver for the eagle (see {@link GiantEagleMesh}). Blends the flap, glide,
 * dive, carry, perch and strike poses supplied by the renderer state.
 */
public class GiantEagleModel extends EntityModel<GiantEagleRenderer.State> {
    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart tail;
    /** [left,right] wings, each with a tip child. */
    private final ModelPart[] wings = new ModelPart[2];
    private final ModelPart[] tips = new ModelPart[2];
    /** [left,right] legs, each with a foot child. */
    private final ModelPart[] legs = new ModelPart[2];
    private final ModelPart[] feet = new ModelPart[2];

    public GiantEagleModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = this.body.getChild("neck");
        this.head = this.neck.getChild("head");
        this.tail = this.body.getChild("tail");
        String[] sides = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            wings[i] = body.getChild(sides[i] + "_wing");
            tips[i] = wings[i].getChild(sides[i] + "_wing_tip");
            legs[i] = body.getChild(sides[i] + "_leg");
            feet[i] = legs[i].getChild(sides[i] + "_foot");
        }
    }

    public static LayerDefinition createBodyLayer() {
        // Texture size must match the eagle mesh's sheet.
        return LayerDefinition.create(GiantEagleMesh.create(), 128, 128);
    }

    @Override
    public void setupAnim(GiantEagleRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        float flap = state.flap;
        float glide = state.glide;
        float dive = state.dive;
        float carry = state.carry;
        float perch = state.perch;
        float strike = state.strike;
        // Shared beat at 0.6 rad per tick; the tip uses the same rate 0.9 behind so it trails the
        // wing.
        float beat = Mth.sin(age * 0.6F);
        // Strongest of the airborne blends.
        float fly = Math.max(flap, Math.max(glide, dive));

        // Flight attitude from the renderer, raised in the air, tipped forward when perched.
        body.xRot += state.pitch;
        body.zRot += state.bank;
        // Negative y is up, so flight lifts the body by up to 2 units.
        body.y -= 2.0F * fly;
        body.xRot -= 0.55F * perch;

        for (int i = 0; i < 2; i++) {
            float sign = i == 0 ? 1.0F : -1.0F;
            ModelPart wing = wings[i];
            ModelPart tip = tips[i];
            // Flap beat (tip trailing behind the wing) and a slow soaring sway while gliding.
            wing.zRot += -sign * (flap * (0.75F * beat + 0.1F) + glide * (0.06F + 0.04F * Mth.sin(age * 0.08F)));
            // Tip lags the wing beat by 0.9 radians, producing a whip through the stroke.
            tip.zRot += -sign * flap * 0.45F * Mth.sin(age * 0.6F - 0.9F);
            wing.yRot += sign * flap * 0.12F * Mth.cos(age * 0.6F);
            // Dive: wings swept back.
            wing.yRot += sign * 0.9F * dive;
            wing.zRot += -sign * 0.35F * dive;
            tip.yRot += sign * 0.5F * dive;
            // Perch: wings folded along the body, tips shortened.
            wing.yRot += -sign * 1.38F * perch;
            wing.zRot += sign * 0.35F * perch;
            tip.yRot += -sign * 0.12F * perch;
            // tip.xScale is assigned, not added; at perch=1 the tip is 0.45 of its length.
            tip.xScale = 1.0F - 0.55F * perch;
            // Legs tucked in flight, reaching forward on a strike or while carrying.
            legs[i].xRot += 1.1F * fly * (1.0F - carry) * (1.0F - strike) - 0.9F * strike - 0.2F * carry + 0.55F * perch;
            feet[i].xRot += 0.4F * fly * (1.0F - carry) - 0.6F * strike + 0.3F * carry;
        }

        // Tail steers with the flap, fans out while gliding.
        tail.xRot += -0.15F * dive + 0.1F * flap * Mth.sin(age * 0.6F + 1.5F) + 0.25F * perch;
        // Tail widens up to 1.3 times at full glide.
        tail.xScale = 1.0F + 0.3F * glide;
        neck.xRot += 0.3F * dive + 0.35F * perch + 0.15F * strike;
        head.xRot += -0.3F * dive + 0.1F * perch;
        // While perched the head scans slowly and follows the look direction.
        head.yRot += 0.4F * Mth.sin(age * 0.05F) * perch
                + Mth.clamp(state.yRot, -50.0F, 50.0F) * Mth.DEG_TO_RAD * 0.5F * perch;
    }
}
