package com.weltatix.primitivecraft.client.r10.forestlife;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The Barbary Macaque model: a stocky, nearly tailless monkey on four long limbs. It walks with a
 * diagonal gait, climbs upright with its arms reaching up the trunk, and shows its threat display
 * as an open-mouthed, head-bobbing stare.
 */
public class BarbaryMacaqueModel extends EntityModel<BarbaryMacaqueRenderer.State> {
    private final ModelPart body, head, jaw, tail;
    private final ModelPart leftArm, rightArm, leftLeg, rightLeg;

    /**
     * getChild throws if a name is missing, so these names must match createBodyLayer. The baby
     * layer is the same mesh scaled, so one set of names serves both models.
     */
    public BarbaryMacaqueModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        head = body.getChild("head");
        jaw = head.getChild("jaw");
        tail = body.getChild("tail");
        leftArm = body.getChild("left_arm");
        rightArm = body.getChild("right_arm");
        leftLeg = body.getChild("left_leg");
        rightLeg = body.getChild("right_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at y 14; the limbs hang 9 pixels from just under it, down to the ground at 24.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -3.0F, -5.0F, 6.0F, 6.0F, 10.0F),
                PartPose.offset(0.0F, 14.0F, 0.0F));
        // The head hinges at the front top of the body, whose box runs z -5 to 5.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head
                        .texOffs(32, 0).addBox(-2.5F, -4.5F, -4.0F, 5.0F, 5.0F, 4.0F)
                        // muzzle
                        .texOffs(50, 0).addBox(-1.5F, -2.0F, -5.5F, 3.0F, 2.0F, 2.0F)
                        // left ear
                        .texOffs(32, 9).addBox(2.5F, -3.5F, -2.0F, 1.0F, 2.0F, 1.0F)
                        // right ear
                        .texOffs(36, 9).addBox(-3.5F, -3.5F, -2.0F, 1.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, -2.0F, -5.0F));
        // The lower jaw hinges under the muzzle; it drops open for the threat display.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(50, 5).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 1.0F, 2.0F),
                PartPose.offset(0.0F, 0.0F, -3.5F));
        // Only a stub of a tail.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(32, 16).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 5.0F, -0.4F, 0.0F, 0.0F));
        body.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(0, 16).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F),
                PartPose.offset(2.0F, 1.0F, -3.5F));
        body.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(8, 16).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F),
                PartPose.offset(-2.0F, 1.0F, -3.5F));
        body.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(16, 16).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F),
                PartPose.offset(2.0F, 1.0F, 3.5F));
        body.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(24, 16).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F),
                PartPose.offset(-2.0F, 1.0F, 3.5F));

        // 64x32 is the texture size the UVs above are laid out against.
        return LayerDefinition.create(mesh, 64, 32);
    }

    public static LayerDefinition createBabyLayer() {
        // Baby is the adult mesh scaled to 60%, so both layers share one set of part names.
        return createBodyLayer().apply(MeshTransformer.scaling(0.6f));
    }

    @Override
    public void setupAnim(BarbaryMacaqueRenderer.State state) {
        // The += and -= below add to the rest pose and rely on super resetting every part first;
        // otherwise the offsets would pile up from frame to frame.
        super.setupAnim(state);

        float pos = state.walkAnimationPos * 0.8f;
        // Capped at 1 so fast movement cannot over-swing the limbs.
        float amount = Math.min(1.0f, state.walkAnimationSpeed * 1.4f);
        float age = state.ageInTicks;
        float threat = state.threat;

        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        // The rest xRot is -0.4, so the tail sways between -0.5 and -0.3.
        tail.xRot += Mth.sin(age * 0.1f) * 0.1f;

        // Climbing returns early, so the threat display never shows while climbing.
        if (state.climbing) {
            // Upright against the trunk, the arms reaching up it hand over hand.
            body.xRot = -1.3f;
            // Shifts the body toward the trunk face.
            body.z -= 1.0f;
            // The arms swing between -2.65 and -1.75 radians, and each leg moves opposite the arm
            // on its own side.
            float reach = Mth.cos(age * 0.6f) * 0.45f;
            leftArm.xRot = -2.2f + reach;
            rightArm.xRot = -2.2f - reach;
            leftLeg.xRot = 0.8f - reach;
            rightLeg.xRot = 0.8f + reach;
            // Keeps the face turned out from the bark rather than pressed into it.
            head.xRot = 1.0f + state.xRot * Mth.DEG_TO_RAD * 0.3f;
            // Climbing skips the walking gait below, which would overwrite these limb angles.
            return;
        }

        // Diagonal gait: each arm swings with the opposite leg.
        float swing = Mth.cos(pos) * 0.9f * amount;
        // At full amount the limbs swing ±0.9 radians.
        leftArm.xRot = swing;
        rightLeg.xRot = swing;
        rightArm.xRot = -swing;
        leftLeg.xRot = -swing;
        // A slight roll of the shoulders with each step.
        body.zRot = Mth.sin(pos) * 0.05f * amount;

        // Threat display: the body leans forward onto braced, splayed arms, the head thrusts out
        // low and bobs, and the mouth gapes.
        body.xRot += 0.15f * threat;
        // threat runs 0..1. At full threat the arms splay 0.2 and tilt 0.15 more, the head moves 1
        // pixel forward and tilts 0.2, and the jaw opens 0.7 radians. At 0 the pose stays the
        // same.
        leftArm.zRot -= 0.2f * threat;
        rightArm.zRot += 0.2f * threat;
        leftArm.xRot -= 0.15f * threat;
        rightArm.xRot -= 0.15f * threat;
        head.z -= 1.0f * threat;
        head.xRot += 0.2f * threat;
        // The bob is ±0.6 pixel and repeats about every 5.7 ticks (2π / 1.1).
        head.y += Mth.sin(age * 1.1f) * 0.6f * threat;
        // Positive xRot swings the jaw's front edge down, because its box reaches forward (-Z)
        // from the hinge.
        jaw.xRot += 0.7f * threat;
    }
}
