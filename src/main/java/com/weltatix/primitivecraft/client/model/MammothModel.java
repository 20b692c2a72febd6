package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.MammothRenderState;
import com.weltatix.primitivecraft.entity.herd.gait.MammothGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/** Mammoth body volumes with quadruped legs driven by the gait spec. */
public class MammothModel extends EntityModel<MammothRenderState> {
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart trunk;
    private final ModelPart trunkMid;
    private final ModelPart trunkTip;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart leftTusk;
    private final ModelPart rightTusk;
    private final ModelPart tail;
    private final ModelPart leftHair;
    private final ModelPart rightHair;
    private final ModelPart pelt;
    private final ModelPart pack;
    private final HerdLegs legs;

    public MammothModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.trunk = head.getChild("trunk");
        this.trunkMid = trunk.getChild("trunk_mid");
        this.trunkTip = trunkMid.getChild("trunk_tip");
        this.leftEar = head.getChild("left_ear");
        this.rightEar = head.getChild("right_ear");
        this.leftTusk = head.getChild("left_tusk");
        this.rightTusk = head.getChild("right_tusk");
        this.tail = body.getChild("tail");
        this.leftHair = body.getChild("left_hair");
        this.rightHair = body.getChild("right_hair");
        this.pelt = body.getChild("pelt");
        this.pack = body.getChild("pack");
        // HerdLegs receives the body part and finds the leg parts itself, so the leg names in
        // MammothMesh must match what it looks up.
        this.legs = new HerdLegs(MammothGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(MammothMesh.create(), MammothMesh.TEXTURE_WIDTH, MammothMesh.TEXTURE_HEIGHT);
    }

    /** The calf uses the adult mesh scaled to half size. */
    public static LayerDefinition createCalfLayer() {
        // The calf layer shares the same part names, so this model class also drives the calf
        // mesh.
        return createBodyLayer().apply(MeshTransformer.scaling(0.5F));
    }

    @Override
    public void setupAnim(MammothRenderState state) {
        // The base call resets every part to its mesh pose first, which is why each change below
        // uses += or -= rather than setting the value.
        super.setupAnim(state);

        float age = state.ageInTicks;
        float p = state.phase;
        // Used with the gait phase p: 2 * TAU * p gives two bobs per stride (one per footfall
        // pair) and TAU * p gives one.
        float TAU = (float) (Math.PI * 2.0);

        // ---- Locomotion body motion: walk and run blended by state.run
        float walk = state.amount * (1.0F - state.run);
        // walk + run always equals amount, so shifting run from 0 to 1 moves the motion from the
        // walk terms to the run terms without changing its total strength.
        float run = state.amount * state.run;

        // Vertical bob: shallow at walk, deeper at run.
        body.y += 0.4F * walk * Mth.cos(2.0F * TAU * p)
                + run * (0.6F * Mth.cos(2.0F * TAU * p) + 0.3F);

        // ---- Head: look direction, gait bob, graze, trumpet and attack dip
        head.yRot += Mth.clamp(state.yRot, -30.0F, 30.0F) * (float) (Math.PI / 180.0);
        // Degree angles are clamped, then turned into radians. Pitch gets half the look angle. The
        // attack dip follows sin(attack * PI), so it is 0 when attack is 0 or 1 and deepest, 0.7
        // radians, when attack is 0.5.
        head.xRot += Mth.clamp(state.xRot, -20.0F, 20.0F) * (float) (Math.PI / 180.0) * 0.5F
                + (0.04F * walk + 0.06F * run) * Mth.sin(2.0F * TAU * p + 0.7F)
                + 0.35F * state.graze
                - 0.25F * state.trumpet
                - 0.7F * Mth.sin(state.attack * (float) Math.PI);

        // ---- Trunk: idle sway, trumpeting raise, grass curl
        trunk.xRot += 0.08F * Mth.sin(age * 0.06F) + 0.15F * state.amount * Mth.cos(TAU * p)
                - 1.9F * state.trumpet;
        // The trunk's sideways sway uses a slower period than its nod, so the two never settle
        // into a repeating pattern.
        trunk.zRot += 0.06F * Mth.sin(age * 0.045F);
        trunkMid.xRot += 0.10F * Mth.sin(age * 0.06F - 0.7F) - 0.6F * state.trumpet;
        trunkTip.xRot += 0.14F * Mth.sin(age * 0.06F - 1.4F) - 0.6F * state.trumpet - 0.4F * state.graze;

        // ---- Ears (fanning)
        leftEar.yRot += 0.15F * Mth.sin(age * 0.09F);
        // The right ear gets the opposite sign so both ears fan out and back together rather than
        // turning the same way.
        rightEar.yRot -= 0.15F * Mth.sin(age * 0.09F);

        // ---- Tail
        tail.zRot += 0.25F * Mth.sin(age * 0.12F);

        // ---- Wooly hair flaps: swing out as the legs sweep by (subtle)
        leftHair.zRot -= 0.05F * Math.abs(Mth.sin(TAU * p)) * state.amount;
        // abs() makes both flaps only swing outward, twice per stride; the opposite sign pushes
        // each one away from its own flank.
        rightHair.zRot += 0.05F * Math.abs(Mth.sin(TAU * p)) * state.amount;

        // ---- State-driven visibility: tusks, pelt and pack are adult-only
        leftTusk.visible = !state.isBaby;
        // Babies never show tusks, pelt or pack, whatever their saddled or hasPack flags say.
        rightTusk.visible = !state.isBaby;
        pelt.visible = state.saddled && !state.isBaby;
        pack.visible = state.hasPack && !state.isBaby;

        // ---- Four compound legs from the gait-spec engine
        legs.pose(p, state.amount, state.run);
    }
}
