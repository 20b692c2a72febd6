/*
 * Builds the Cave Bear's part tree from scratch on each call to create(), so every caller gets its
 * own MeshDefinition. Each child's offset and rotation are relative to its parent's pivot, so
 * moving the body carries the neck, head and all four leg chains with it. CaveBearModel finds each
 * leg by the gait spec's leg name plus the suffixes "_upper", "_lower" and "_foot", and also looks
 * up body, neck, head, jaw and left_ear by name, so renaming any of these breaks the model's part
 * lookups.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Cave Bear mesh. Z- is out the snout at model yaw 0.
 *
 * Part tree: body → neck → head (jaw, ears), and four legs under the body:
 *   left_front_upper  → left_front_lower  → left_front_foot
 *   right_front_upper → right_front_lower → right_front_foot
 *   left_hind_upper   → left_hind_lower   → left_hind_foot
 *   right_hind_upper  → right_hind_lower  → right_hind_foot
 * CaveBearModel looks the leg parts up by the gait spec's leg names, so
 * these names must stay in sync with CaveBearGait.
 */
public final class CaveBearMesh {

    /**
     * Texture size passed to LayerDefinition.create; the head's UV strip at x=100 is 2*(6+8)=28
     * pixels wide and ends exactly at 128, so a narrower texture would cut it off.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body pivot sits 9 units down from the root; every other part hangs from it, so
        // standing and sleeping only have to move this one part to carry the whole bear.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // chest block
                        .texOffs(46, 0).addBox(-6.0F, -6.0F, -12.0F, 12.0F, 12.0F, 10.0F)
                        // shoulder hump along the back
                        .texOffs(0, 53).addBox(-4.5F, -8.0F, -11.0F, 9.0F, 3.0F, 8.0F)
                        // midsection
                        .texOffs(0, 0).addBox(-6.5F, -5.0F, -3.0F, 13.0F, 12.0F, 10.0F)
                        // rump
                        .texOffs(90, 0).addBox(-5.5F, -5.0F, 6.0F, 11.0F, 11.0F, 7.0F)
                        // tail tuft — tiny nub behind the hips
                        .texOffs(66, 64).addBox(-1.5F, -4.0F, 12.5F, 3.0F, 3.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 9.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Neck — angled down, carrying the head low.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create()
                        .texOffs(0, 40).addBox(-3.5F, -3.5F, -5.0F, 7.0F, 7.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, -11.0F, 0.35F, 0.0F, 0.0F));

        // The neck pitches 0.35 down and the head -0.30 back up, leaving the head only 0.05 below
        // level at rest.
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head block 8x7x6
                        .texOffs(100, 22).addBox(-4.0F, -4.0F, -5.0F, 8.0F, 7.0F, 6.0F)
                        // snout
                        .texOffs(26, 64).addBox(-2.5F, -1.5F, -10.0F, 5.0F, 4.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.5F, -0.30F, 0.0F, 0.0F));

        // CaveBearModel opens the jaw for its roar by pitching this part, so the pivot sits on the
        // underside of the head at y=2.5.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(46, 64).addBox(-2.0F, 0.0F, -6.0F, 4.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 2.5F, -4.0F, 0.0F, 0.0F, 0.0F));

        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(76, 64).addBox(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(3.0F, -4.0F, -1.5F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(82, 64).addBox(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-3.0F, -4.0F, -1.5F, 0.0F, 0.0F, 0.0F));

        // Front legs at (±4.5, 1, -7).
        PartDefinition lfu = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(52, 22).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 11.0F, 6.0F),
                PartPose.offsetAndRotation(4.5F, 1.0F, -7.0F, 0.3877F, 0.0F, 0.0F));
        // The lower leg pivots 8 units down the upper box, which is 11 tall starting at -3, so the
        // joint sits at its bottom end.
        PartDefinition lfl = lfu.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(26, 40).addBox(-2.5F, -1.0F, -2.5F, 5.0F, 6.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 8.0F, 0.0F, -0.9699F, 0.0F, 0.0F));
        // The three front rest pitches 0.3877, -0.9699 and 0.5823 sum to about zero, so the paw
        // lies flat relative to the body; changing one of them tilts the foot unless another is
        // changed to match.
        lfl.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(90, 53).addBox(-3.0F, 0.0F, -5.0F, 6.0F, 2.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.5823F, 0.0F, 0.0F));

        PartDefinition rfu = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(76, 22).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 11.0F, 6.0F),
                PartPose.offsetAndRotation(-4.5F, 1.0F, -7.0F, 0.3877F, 0.0F, 0.0F));
        PartDefinition rfl = rfu.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(46, 40).addBox(-2.5F, -1.0F, -2.5F, 5.0F, 6.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 8.0F, 0.0F, -0.9699F, 0.0F, 0.0F));
        rfl.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(0, 64).addBox(-3.0F, 0.0F, -5.0F, 6.0F, 2.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.5823F, 0.0F, 0.0F));

        // Hind legs at (±4.5, 1, +9) under the rump.
        PartDefinition lhu = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(0, 22).addBox(-3.0F, -3.5F, -3.5F, 6.0F, 11.0F, 7.0F),
                PartPose.offsetAndRotation(4.5F, 1.0F, 9.0F, -0.3349F, 0.0F, 0.0F));
        // The hind pivot at y=1, z=9 matches HIP_Y and HIP_Z in CaveBearModel, which rotates the
        // body about this point when the bear stands, so moving the hind legs means changing those
        // constants too.
        PartDefinition lhl = lhu.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(66, 40).addBox(-2.5F, -1.0F, -2.5F, 5.0F, 6.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.7996F, 0.0F, 0.0F));
        // As with the front legs, -0.3349 + 0.7996 - 0.4647 comes to zero, so the hind foot rests
        // level.
        lhl.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(34, 53).addBox(-3.0F, 0.0F, -6.0F, 6.0F, 2.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, -0.4647F, 0.0F, 0.0F));

        PartDefinition rhu = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(26, 22).addBox(-3.0F, -3.5F, -3.5F, 6.0F, 11.0F, 7.0F),
                PartPose.offsetAndRotation(-4.5F, 1.0F, 9.0F, -0.3349F, 0.0F, 0.0F));
        PartDefinition rhl = rhu.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(86, 40).addBox(-2.5F, -1.0F, -2.5F, 5.0F, 6.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.7996F, 0.0F, 0.0F));
        rhl.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(62, 53).addBox(-3.0F, 0.0F, -6.0F, 6.0F, 2.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, -0.4647F, 0.0F, 0.0F));

        // The sleep and stand poses in CaveBearModel lerp the xRot of each upper, lower and foot
        // part toward fixed targets, so these rest pitches are only the starting point of those
        // blends.
        return mesh;
    }


    /**
     * The class has only the static create(), so no instance is made.
     */
    private CaveBearMesh() {}
}
