package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.HornetRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

/**
 * The hornet's pose: the body bobs in flight, wings beat when flying and fold when landed,
 * legs tuck in flight and splay on the ground, the antennae sway, and the abdomen and stinger
 * curl for the windup and strike. Carrying shows the prey and gathers the front legs.
 */
public class HornetModel extends EntityModel<HornetRenderer.State> {
    /** The adult render size as a model-space mesh scale. */
    public static final float MESH_SCALE = 0.7F;

    private static final float FLAP = 2.1F; // wing beat rate (radians per tick)

    private static final String[] SIDES = {"left", "right"};
    private static final String[] KINDS = {"front", "middle", "hind"};
    // Per pair {femur x, femur z, shin x}: flight pose (tucked) vs ground pose (spread stance).
    private static final float[][] LEG_HANG = {{-0.55F, 0.45F, 0.85F}, {0.15F, 0.55F, 0.55F}, {0.75F, 0.4F, 0.35F}};
    private static final float[][] LEG_STAND = {{-0.6F, 1.15F, -0.55F}, {0.1F, 1.25F, -0.75F}, {0.7F, 1.15F, -0.8F}};

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart abdomen;
    private final ModelPart abdomenTip;
    private final ModelPart stinger;
    private final ModelPart prey;
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] antennaTip = new ModelPart[2];
    private final ModelPart[] wing = new ModelPart[2];
    private final ModelPart[] hindwing = new ModelPart[2];
    /** Indexed [side][pair]. */
    private final ModelPart[][] femur = new ModelPart[2][3];
    private final ModelPart[][] shin = new ModelPart[2][3];

    public HornetModel(ModelPart root) {
        // Translucent rendering is chosen in place of the default render type.
        super(root, RenderTypes::entityTranslucent);
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.abdomen = this.body.getChild("abdomen");
        this.abdomenTip = this.abdomen.getChild("abdomen_tip");
        this.stinger = this.abdomenTip.getChild("stinger");
        this.prey = this.body.getChild("prey");
        for (int i = 0; i < 2; i++) {
            String s = SIDES[i];
            this.antenna[i] = this.head.getChild(s + "_antenna");
            this.antennaTip[i] = this.antenna[i].getChild(s + "_antenna_tip");
            this.wing[i] = this.body.getChild(s + "_wing");
            this.hindwing[i] = this.body.getChild(s + "_hindwing");
            for (int k = 0; k < 3; k++) {
                this.femur[i][k] = this.body.getChild(s + "_" + KINDS[k] + "_leg");
                this.shin[i][k] = this.femur[i][k].getChild(s + "_" + KINDS[k] + "_shin");
            }
        }
    }

    /** Baked at {@link #MESH_SCALE}. */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(HornetMesh.create(), 64, 64)
                .apply(MeshTransformer.scaling(MESH_SCALE));
    }

    /** The baby: the adult mesh at half the adult scale. */
    public static LayerDefinition createBabyLayer() {
        // Baby scale is 0.7 × 0.5 = 0.35 of the raw mesh.
        return LayerDefinition.create(HornetMesh.create(), 64, 64)
                .apply(MeshTransformer.scaling(MESH_SCALE * 0.5F));
    }

    @Override
    public void setupAnim(HornetRenderer.State s) {
        super.setupAnim(s);
        float age = s.ageInTicks, fly = s.flying, ang = s.angry, wind = s.windup, strike = s.strike;
        boolean carrying = s.carrying;
        // The strongest of anger, windup and strike drives rouse, so the calm motions scale down
        // by whichever is highest.
        float rouse = Math.max(ang, Math.max(wind, strike));
        float still = 1.0F - rouse;

        // Body: the hovering bob in flight, the lean as it rouses, the lunge on the strike.
        float bob = Mth.cos(age * 0.18F);
        // Hover bob only shows in flight and disappears as the hornet rouses.
        this.body.y += -bob * 0.9F * fly * still;
        this.body.xRot += (-0.06F + bob * (float) Math.PI * 0.025F) * fly * still;
        this.body.xRot += 0.12F * ang - 0.42F * wind + 0.38F * strike;
        this.body.y += -0.8F * wind + 0.6F * strike;

        // Abdomen: a slight droop in calm flight, curling under for the windup and strike,
        // with the stinger pitched along and pulled in while calm.
        this.abdomen.xRot += -0.18F * fly * still + 0.12F * ang
                - 0.95F * wind - 1.15F * strike;
        this.abdomenTip.xRot += -0.10F * ang - 0.75F * wind - 0.45F * strike;
        this.stinger.xRot += -0.20F * wind;
        // The stinger draws in by 1.2 when fully calm and sits out when roused.
        this.stinger.z += -1.2F * still;

        // Head: look tracking plus the windup and strike pitch.
        this.head.yRot += Mth.clamp(s.yRot, -40.0F, 40.0F) * Mth.DEG_TO_RAD * 0.6F;
        this.head.xRot += s.xRot * Mth.DEG_TO_RAD * 0.5F + 0.18F * wind - 0.1F * strike;

        this.prey.visible = carrying;

        // Antennae sway while calm and raise when roused.
        for (int i = 0; i < 2; i++) {
            float side = i == 0 ? 1.0F : -1.0F;
            // Antennae raise by the larger of anger and windup, not their sum.
            this.antenna[i].xRot += 0.12F * Mth.sin(age * 0.13F + side) * still + 0.35F * Math.max(ang, wind);
            this.antenna[i].yRot += 0.10F * side * Mth.sin(age * 0.21F + side * 2.0F) * still - 0.15F * side * Math.max(ang, wind);
            this.antennaTip[i].xRot += 0.10F * Mth.sin(age * 0.17F + side * 1.4F) * still;

            // Wings beat while flying and fold back when landed; the hindwing folds a little less.
            float beat = Mth.cos(age * FLAP) * (float) Math.PI * 0.15F;
            foldOrBeat(this.wing[i], side, beat, fly, 1.0F);
            // The hindwing folds back 0.78 as far as the forewing.
            foldOrBeat(this.hindwing[i], side, beat, fly, 0.78F);

            // Legs: blend between the flight tuck and the ground stance, with a faint swing
            // in calm flight.
            for (int k = 0; k < 3; k++) {
                // Hind legs swing twice as far as the others during calm flight.
                float swing = (k == 2 ? 0.08F : 0.04F) * bob * fly * still;
                // Each stance value lerps from the ground pose at fly = 0 to the tucked flight
                // pose at fly = 1.
                float fx = LEG_HANG[k][0] * fly + LEG_STAND[k][0] * (1 - fly) + swing;
                float fz = LEG_HANG[k][1] * fly + LEG_STAND[k][1] * (1 - fly);   // splay
                float sx = LEG_HANG[k][2] * fly + LEG_STAND[k][2] * (1 - fly);
                // Front legs hug the carried prey and pull in for the windup; the hind legs
                // kick back on the windup and strike.
                if (k == 0) { fx += -0.55F * (carrying ? 1 : 0) - 0.5F * wind - 0.2F * strike; fz += -0.25F * (carrying ? 1 : 0); sx += 0.5F * (carrying ? 1 : 0) + 0.2F * wind; }
                else if (k == 1) { fx += -0.2F * wind; }
                else { fx += 0.25F * wind + 0.3F * strike; sx += -0.2F * strike; }
                // Anger pitches every leg forward.
                fx += -0.25F * ang;
                this.femur[i][k].xRot += fx;
                // Splay is mirrored by side so both legs spread outward.
                this.femur[i][k].zRot += -side * fz;
                this.shin[i][k].xRot += sx;
            }
        }
    }

    /** Wing beat in flight, folded back by {@code open} on the ground. */
    private void foldOrBeat(ModelPart w, float side, float beat, float fly, float open) {
        // The 0.08 offset lifts the beat centre in flight; on the ground only a 0.05 droop
        // remains.
        w.zRot += -side * (beat + 0.08F) * fly + side * 0.05F * (1 - fly); // beat in flight, slight droop when landed
        w.yRot += -side * open * (1 - fly);                                  // fold back when landed
        // Wings drop by 0.30 once fully landed.
        w.y += 0.30F * (1 - fly);
    }
}
