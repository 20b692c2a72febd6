/*
 * Builds the roach's part tree, a new MeshDefinition on each create() call, with every part hung
 * under the single body part so that a body pose moves the whole animal. The head owns two antenna
 * chains, each a base with a tip pivoted at the base's far end. Each leg is an upper segment on
 * the body flank with a lower segment pivoted at the upper box's far end. The names passed to
 * addOrReplaceChild are the keys a model fetches parts by, so renaming a part here means renaming
 * it where it is looked up.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Roachoid mesh: a Carboniferous roach. The flat body carries the pronotum, the head with two-part
 * antennae, folded wings, cerci and the six RoachoidGait legs.
 */
public final class RoachoidMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the RoachoidGait rest (y 21.5).
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // flat body
                        .texOffs(0, 0).addBox(-2.5F, -1.0F, -2.0F, 5.0F, 1.6F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 21.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Pronotum: the shield over the head.
        body.addOrReplaceChild("pronotum",
                CubeListBuilder.create().texOffs(32, 8).addBox(-2.8F, -0.4F, -2.5F, 5.6F, 0.8F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -0.9F, -2.0F, 0.0F, 0.0F, 0.0F));
        // The head pivots at z -3.8, ahead of the body box's front face at z -2 and inside the
        // pronotum's span of z -4.5 to -1.5, with a 0.5 xRot at rest.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(50, 8).addBox(-1.2F, -0.8F, -1.5F, 2.4F, 1.6F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.8F, 0.5F, 0.0F, 0.0F));
        // The base box runs from z -3 to its pivot at 0, so the tip attached at z -3 starts
        // exactly where the base ends; the bases have mirrored x offsets and yRot -0.4 and +0.4,
        // which splay them apart.
        PartDefinition leftAntenna = head.addOrReplaceChild("left_antenna",
                CubeListBuilder.create().texOffs(0, 14).addBox(-0.15F, -0.15F, -3.0F, 0.3F, 0.3F, 3.0F),
                PartPose.offsetAndRotation(0.6F, -0.3F, -1.4F, -0.1F, -0.4F, 0.0F));
        // The tip is 4 long and adds its own 0.15 xRot to the base's, so the antenna bends at the
        // joint.
        leftAntenna.addOrReplaceChild("left_antenna_tip",
                CubeListBuilder.create().texOffs(4, 8).addBox(-0.15F, -0.15F, -4.0F, 0.3F, 0.3F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));
        PartDefinition rightAntenna = head.addOrReplaceChild("right_antenna",
                CubeListBuilder.create().texOffs(7, 14).addBox(-0.15F, -0.15F, -3.0F, 0.3F, 0.3F, 3.0F),
                PartPose.offsetAndRotation(-0.6F, -0.3F, -1.4F, -0.1F, 0.4F, 0.0F));
        rightAntenna.addOrReplaceChild("right_antenna_tip",
                CubeListBuilder.create().texOffs(13, 8).addBox(-0.15F, -0.15F, -4.0F, 0.3F, 0.3F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));
        // Folded forewings covering the back; the model lifts them on zRot.
        body.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(22, 0).addBox(-0.2F, 0.0F, 0.0F, 2.6F, 0.0F, 7.5F),
                PartPose.offsetAndRotation(0.2F, -1.1F, -1.5F, 0.0F, -0.08F, 0.0F));
        // Both wings are zero-height planes at y -1.1, just above the body top at -1.0. Each spans
        // 2.6 out from the centre line and runs 7.5 back from z -1.5 to z 6, past the body's rear
        // face at z 4.
        body.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(43, 0).addBox(-2.4F, 0.0F, 0.0F, 2.6F, 0.0F, 7.5F),
                PartPose.offsetAndRotation(-0.2F, -1.1F, -1.5F, 0.0F, 0.08F, 0.0F));
        // The cerci pivot at z 4, the body box's rear face, with yRot of opposite sign on each
        // side.
        body.addOrReplaceChild("left_cercus",
                CubeListBuilder.create().texOffs(30, 14).addBox(-0.2F, -0.2F, 0.0F, 0.4F, 0.4F, 2.0F),
                PartPose.offsetAndRotation(0.8F, 0.0F, 4.0F, 0.0F, 0.3F, 0.0F));
        body.addOrReplaceChild("right_cercus",
                CubeListBuilder.create().texOffs(35, 14).addBox(-0.2F, -0.2F, 0.0F, 0.4F, 0.4F, 2.0F),
                PartPose.offsetAndRotation(-0.8F, 0.0F, 4.0F, 0.0F, -0.3F, 0.0F));
        // The upper box runs from y -0.3 to 2.5, and the lower segment pivots at 2.5, the upper
        // box's far end. The middle and hind legs follow the same rule at 3.0 and 3.5, so a longer
        // upper box needs its lower offset moved with it.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(14, 14).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.8F, 0.6F),
                PartPose.offsetAndRotation(2.2F, 0.4F, -2.0F, -0.6676F, -0.4498F, -1.5578F));
        // The lower box ends at y 3.0 in its own frame (-0.225 + 3.225); the middle and hind
        // lowers end at 3.5 and 4.5.
        leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(26, 14).addBox(-0.225F, -0.225F, -0.225F, 0.45F, 3.225F, 0.45F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.374F));
        // The middle and hind hips sit at x ±2.6, 0.1 outside the body's 2.5 half-width, while the
        // front hips at ±2.2 lie inside it.
        PartDefinition leftMiddleUpper = body.addOrReplaceChild("left_middle_upper",
                CubeListBuilder.create().texOffs(17, 14).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.3F, 0.6F),
                PartPose.offsetAndRotation(2.6F, 0.4F, 0.0F, 0.0064F, 0.0569F, -2.1196F));
        leftMiddleUpper.addOrReplaceChild("left_middle_lower",
                CubeListBuilder.create().texOffs(28, 8).addBox(-0.225F, -0.225F, -0.225F, 0.45F, 3.725F, 0.45F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 1.9055F));
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(22, 8).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(2.6F, 0.4F, 2.0F, 0.6232F, 0.556F, -1.8835F));
        leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(0, 8).addBox(-0.225F, -0.225F, -0.225F, 0.45F, 4.725F, 0.45F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.619F));
        // The right angles are not the left ones negated. yRot is the same on both sides, each
        // right zRot is -π minus the left one (front: -π + 1.5578 = -1.5838), and each right xRot
        // is π or -π minus the left one (front: -π + 0.6676 = -2.474). With these pairings every
        // lower segment has the same zRot on both sides.
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(20, 14).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.8F, 0.6F),
                PartPose.offsetAndRotation(-2.2F, 0.4F, -2.0F, -2.474F, -0.4498F, -1.5838F));
        rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(28, 14).addBox(-0.225F, -0.225F, -0.225F, 0.45F, 3.225F, 0.45F),
                PartPose.offsetAndRotation(0.0F, 2.5F, 0.0F, 0.0F, 0.0F, 1.374F));
        PartDefinition rightMiddleUpper = body.addOrReplaceChild("right_middle_upper",
                CubeListBuilder.create().texOffs(23, 14).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.3F, 0.6F),
                PartPose.offsetAndRotation(-2.6F, 0.4F, 0.0F, 3.1352F, 0.0569F, -1.022F));
        rightMiddleUpper.addOrReplaceChild("right_middle_lower",
                CubeListBuilder.create().texOffs(30, 8).addBox(-0.225F, -0.225F, -0.225F, 0.45F, 3.725F, 0.45F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 1.9055F));
        // Hind pair check: 2.5184 = π - 0.6232 and -1.2581 = -π + 1.8835.
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(25, 8).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.8F, 0.6F),
                PartPose.offsetAndRotation(-2.6F, 0.4F, 2.0F, 2.5184F, 0.556F, -1.2581F));
        rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(2, 8).addBox(-0.225F, -0.225F, -0.225F, 0.45F, 4.725F, 0.45F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.619F));

        return mesh;
    }

    private RoachoidMesh() {}
}
