/*
 * Builds the Diplocaulus part tree: create() returns a new MeshDefinition whose root has one
 * child, body, and every other part hangs below it, directly or through head, tail1, tail2 or a
 * leg's upper segment. Each PartPose offset is measured in the parent's frame, so posing a parent
 * carries its whole subtree with it. No state is kept between calls.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Diplocaulus mesh: a flat body with the boomerang-shaped head (jaw), a three-part tail and the
 * four DiplocaulusGait legs. Z- is forward.
 */
public final class DiplocaulusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * A box w×h×d unwraps to 2(d+w) by d+h texels. The body at (0,0) covers 28 by 10.6, so tail1
     * starts at u 28 and the head row at v 11. The left horn at u 48 is 16 wide and ends exactly
     * at u 64.
     */
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the DiplocaulusGait rest (y 21); the four short legs hang from it.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // flat body
                        .texOffs(0, 0).addBox(-3.0F, -1.5F, -4.0F, 6.0F, 2.6F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivot z -4 is the body's front face, since the body box spans z -4 to 4. The
        // skull runs z -4 to 0 from there. Each horn spans 5 units outward from the skull's x ±3
        // sides, so horns and skull meet edge to edge.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // skull
                        .texOffs(0, 11).addBox(-3.0F, -1.2F, -4.0F, 6.0F, 2.0F, 4.0F)
                        // left horn of the boomerang head
                        .texOffs(48, 11).addBox(-8.0F, -0.8F, -1.5F, 5.0F, 1.2F, 3.0F)
                        // right horn
                        .texOffs(0, 17).addBox(3.0F, -0.8F, -1.5F, 5.0F, 1.2F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -0.3F, -4.0F, 0.0F, 0.0F, 0.0F));
        // The jaw hinge at y 0.8 is the skull's underside (-1.2 + 2.0). Its box runs from pivot z
        // -0.5 to z -4, flush with the skull's front.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(31, 11).addBox(-2.5F, 0.0F, -3.5F, 5.0F, 0.6F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.8F, -0.5F, 0.0F, 0.0F, 0.0F));
        // tail1 pivots on the body's rear face (z 4). tail2 and tail3 pivot at 3.8, 0.2 inside
        // their 4-long parent box, so each joint overlaps slightly. Widths taper 3.4, 2.4, 1.4 and
        // heights taper 2.89, 2.04, 1.19.
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(28, 0).addBox(-1.7F, -1.7F, 0.0F, 3.4F, 2.89F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -0.3F, 4.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(43, 0).addBox(-1.2F, -1.2F, 0.0F, 2.4F, 2.04F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.8F, 0.0F, 0.0F, 0.0F));
        tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(20, 11).addBox(-0.7F, -0.7F, 0.0F, 1.4F, 1.19F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.8F, 0.0F, 0.0F, 0.0F));
        // The uppers pivot at y 1.0, just above the body's underside at 1.1. Each lower hinges at
        // y 2.0, the far end of the upper box (-0.5 + 2.5). The hind poses flip the sign of the
        // front's x and y angles and keep its z angle.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(16, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.5F, 1.0F),
                PartPose.offsetAndRotation(3.0F, 1.0F, -2.5F, -0.2439F, -0.0231F, -1.6635F));
        leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(20, 17).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 2.4F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.4224F));
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(24, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.5F, 1.0F),
                PartPose.offsetAndRotation(2.5F, 1.0F, 2.5F, 0.2439F, 0.0231F, -1.6635F));
        leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(28, 17).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 2.4F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.4224F));
        // The right uppers pair with the left ones by angle sums. For x, -0.2439 + -2.8977 gives
        // -3.1416, and for z, -1.6635 + -1.4781 gives the same. The y angle is kept, and all four
        // lowers use the same 1.4224.
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(32, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.5F, 1.0F),
                PartPose.offsetAndRotation(-3.0F, 1.0F, -2.5F, -2.8977F, -0.0231F, -1.4781F));
        rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(36, 17).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 2.4F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.4224F));
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(40, 17).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 2.5F, 1.0F),
                PartPose.offsetAndRotation(-2.5F, 1.0F, 2.5F, 2.8977F, 0.0231F, -1.4781F));
        rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(44, 17).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 2.4F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.4224F));

        return mesh;
    }

    private DiplocaulusMesh() {}
}
