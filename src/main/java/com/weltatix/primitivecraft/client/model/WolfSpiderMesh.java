/*
 * Builds the wolf spider's part tree and returns it as an unbaked MeshDefinition. Everything hangs
 * from the body part: the head carries the chelicerae and palps, the abdomen carries six brood
 * cubes, and each of the eight legs is an upper segment with its lower segment as a child, so the
 * lower follows the upper's rotation. Each child's offset is in its parent's space, and the names
 * are the keys ModelPart.getChild looks up. Moving a parent box therefore needs its children's
 * offsets moved too, and a rename needs the matching lookup renamed.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Wolf spider mesh: cephalothorax with the head (chelicerae, palps), the abdomen carrying six brood
 * spiderlings, and the eight WolfSpiderGait legs (name_upper then name_lower, along +Y).
 */
public final class WolfSpiderMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    /** The spiderling layer is this mesh at 0.3 scale; InsectLegs poses the legs. */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        // Body is the only child of the root, so posing the body carries every other part with it.
        PartDefinition root = mesh.getRoot();

        // Cephalothorax pivot at the WolfSpiderGait rest (y 17); the eight legs hang from it.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // cephalothorax
                        .texOffs(0, 13).addBox(-3.0F, -2.0F, -3.5F, 6.0F, 3.5F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 17.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivot at z -3.5 sits on the cephalothorax box's front face, since that box runs
        // from z -3.5 to 2.5. The eye block spans z -2 to 0, so it lies forward of the pivot and
        // swings about that joint.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // eye block
                        .texOffs(48, 13).addBox(-2.0F, -1.5F, -2.0F, 4.0F, 3.0F, 2.0F)
                        // the two big rear eyes
                        .texOffs(5, 27).addBox(-1.0F, -2.0F, -1.5F, 2.0F, 0.5F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -3.5F, 0.0F, 0.0F, 0.0F));
        // Chelicera boxes run from y 0 to 2.5, so they hang down from a pivot under the head
        // front, tilted by the 0.2 xRot. The two differ only in the sign of the x offset and in
        // their texOffs.
        head.addOrReplaceChild("left_chelicera",
                CubeListBuilder.create().texOffs(58, 23).addBox(-0.6F, 0.0F, -0.8F, 1.2F, 2.5F, 1.2F),
                PartPose.offsetAndRotation(0.8F, 1.0F, -1.8F, 0.2F, 0.0F, 0.0F));
        head.addOrReplaceChild("right_chelicera",
                CubeListBuilder.create().texOffs(0, 27).addBox(-0.6F, 0.0F, -0.8F, 1.2F, 2.5F, 1.2F),
                PartPose.offsetAndRotation(-0.8F, 1.0F, -1.8F, 0.2F, 0.0F, 0.0F));
        // Palp boxes run from z -3 to 0, so they point forward from the pivot. The yRot of -0.3 on
        // the left and 0.3 on the right angles the pair symmetrically.
        head.addOrReplaceChild("left_palp",
                CubeListBuilder.create().texOffs(0, 23).addBox(-0.4F, -0.4F, -3.0F, 0.8F, 0.8F, 3.0F),
                PartPose.offsetAndRotation(1.6F, 1.0F, -1.5F, -0.5F, -0.3F, 0.0F));
        head.addOrReplaceChild("right_palp",
                CubeListBuilder.create().texOffs(8, 23).addBox(-0.4F, -0.4F, -3.0F, 0.8F, 0.8F, 3.0F),
                PartPose.offsetAndRotation(-1.6F, 1.0F, -1.5F, -0.5F, 0.3F, 0.0F));
        // The abdomen pivot at z 2.5 is the cephalothorax box's back face, and its box runs back
        // from there to z 9.5. Its -0.15 xRot also tilts the brood, because they are its children.
        PartDefinition abdomen = body.addOrReplaceChild("abdomen",
                CubeListBuilder.create().texOffs(6, 0).addBox(-3.0F, -2.5F, 0.0F, 6.0F, 5.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, 2.5F, -0.15F, 0.0F, 0.0F));
        // Brood: spiderlings riding on the abdomen; the model shows them only on a carrying mother.
        abdomen.addOrReplaceChild("brood_0",
                CubeListBuilder.create().texOffs(16, 23).addBox(-0.8F, -0.8F, -0.8F, 1.6F, 1.6F, 1.6F),
                PartPose.offsetAndRotation(-1.0F, -3.3F, 1.0F, 0.0F, 0.0F, 0.0F));
        // The brood sit in three pairs at x -1 and 1, at z 1, 3 and 5 along the 7-deep abdomen. At
        // y -3.3 each 1.6 cube's underside is at -2.5, the abdomen box's top, so they rest on its
        // back. Their texOffs step 7 pixels along row 23, giving each cube its own patch.
        abdomen.addOrReplaceChild("brood_1",
                CubeListBuilder.create().texOffs(23, 23).addBox(-0.8F, -0.8F, -0.8F, 1.6F, 1.6F, 1.6F),
                PartPose.offsetAndRotation(1.0F, -3.3F, 1.0F, 0.0F, 0.0F, 0.0F));
        abdomen.addOrReplaceChild("brood_2",
                CubeListBuilder.create().texOffs(30, 23).addBox(-0.8F, -0.8F, -0.8F, 1.6F, 1.6F, 1.6F),
                PartPose.offsetAndRotation(-1.0F, -3.3F, 3.0F, 0.0F, 0.0F, 0.0F));
        abdomen.addOrReplaceChild("brood_3",
                CubeListBuilder.create().texOffs(37, 23).addBox(-0.8F, -0.8F, -0.8F, 1.6F, 1.6F, 1.6F),
                PartPose.offsetAndRotation(1.0F, -3.3F, 3.0F, 0.0F, 0.0F, 0.0F));
        abdomen.addOrReplaceChild("brood_4",
                CubeListBuilder.create().texOffs(44, 23).addBox(-0.8F, -0.8F, -0.8F, 1.6F, 1.6F, 1.6F),
                PartPose.offsetAndRotation(-1.0F, -3.3F, 5.0F, 0.0F, 0.0F, 0.0F));
        abdomen.addOrReplaceChild("brood_5",
                CubeListBuilder.create().texOffs(51, 23).addBox(-0.8F, -0.8F, -0.8F, 1.6F, 1.6F, 1.6F),
                PartPose.offsetAndRotation(1.0F, -3.3F, 5.0F, 0.0F, 0.0F, 0.0F));
        // Leg boxes hang along +Y from their pivot. This upper box spans y -0.5 to 8.5, so the
        // lower segment's pivot at 8.5 lands on its end and the knee turns about that point. The
        // lower segment's only rotation is its zRot at that knee.
        PartDefinition leftLeg1Upper = body.addOrReplaceChild("left_leg_1_upper",
                CubeListBuilder.create().texOffs(24, 13).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 9.0F, 1.0F),
                PartPose.offsetAndRotation(3.0F, 0.5F, -1.2F, -0.4945F, -0.4664F, -1.5809F));
        leftLeg1Upper.addOrReplaceChild("left_leg_1_lower",
                CubeListBuilder.create().texOffs(32, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 10.85F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 8.5F, 0.0F, 0.0F, 0.0F, 1.2454F));
        // The same joint rule applies to the 8-long uppers of legs 2 and 3: each spans -0.5 to
        // 7.5, so its lower segment pivots at 7.5.
        PartDefinition leftLeg2Upper = body.addOrReplaceChild("left_leg_2_upper",
                CubeListBuilder.create().texOffs(32, 13).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(3.4F, 0.6F, 0.5F, -0.1395F, -0.2254F, -1.6845F));
        leftLeg2Upper.addOrReplaceChild("left_leg_2_lower",
                CubeListBuilder.create().texOffs(46, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 9.85F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.0F, 0.0F, 1.0364F));
        PartDefinition leftLeg3Upper = body.addOrReplaceChild("left_leg_3_upper",
                CubeListBuilder.create().texOffs(36, 13).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(3.4F, 0.6F, 2.2F, 0.1392F, 0.1622F, -1.7121F));
        leftLeg3Upper.addOrReplaceChild("left_leg_3_lower",
                CubeListBuilder.create().texOffs(49, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 9.85F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.0F, 0.0F, 1.0627F));
        // Leg 4 is the longest: its upper ends at 9.5, where the 11.85-long lower segment pivots.
        PartDefinition leftLeg4Upper = body.addOrReplaceChild("left_leg_4_upper",
                CubeListBuilder.create().texOffs(38, 0).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 10.0F, 1.0F),
                PartPose.offsetAndRotation(3.0F, 0.5F, 3.8F, 0.5143F, 0.3934F, -1.7062F));
        leftLeg4Upper.addOrReplaceChild("left_leg_4_lower",
                CubeListBuilder.create().texOffs(0, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 11.85F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 9.5F, 0.0F, 0.0F, 0.0F, 1.2899F));
        // Each right leg copies its left twin's pivot with x negated and keeps the same yRot. Its
        // xRot and zRot each sum with the left's to π in magnitude: here -0.4945 + -2.6471 and
        // -1.5809 + -1.5607 both give -3.1416. The lower segments reuse the left values unchanged,
        // so any edit to one side should be made to both.
        PartDefinition rightLeg1Upper = body.addOrReplaceChild("right_leg_1_upper",
                CubeListBuilder.create().texOffs(28, 13).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 9.0F, 1.0F),
                PartPose.offsetAndRotation(-3.0F, 0.5F, -1.2F, -2.6471F, -0.4664F, -1.5607F));
        rightLeg1Upper.addOrReplaceChild("right_leg_1_lower",
                CubeListBuilder.create().texOffs(35, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 10.85F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 8.5F, 0.0F, 0.0F, 0.0F, 1.2454F));
        PartDefinition rightLeg2Upper = body.addOrReplaceChild("right_leg_2_upper",
                CubeListBuilder.create().texOffs(40, 13).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(-3.4F, 0.6F, 0.5F, -3.0021F, -0.2254F, -1.4571F));
        rightLeg2Upper.addOrReplaceChild("right_leg_2_lower",
                CubeListBuilder.create().texOffs(52, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 9.85F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.0F, 0.0F, 1.0364F));
        PartDefinition rightLeg3Upper = body.addOrReplaceChild("right_leg_3_upper",
                CubeListBuilder.create().texOffs(44, 13).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(-3.4F, 0.6F, 2.2F, 3.0024F, 0.1622F, -1.4295F));
        rightLeg3Upper.addOrReplaceChild("right_leg_3_lower",
                CubeListBuilder.create().texOffs(55, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 9.85F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.0F, 0.0F, 1.0627F));
        PartDefinition rightLeg4Upper = body.addOrReplaceChild("right_leg_4_upper",
                CubeListBuilder.create().texOffs(42, 0).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 10.0F, 1.0F),
                PartPose.offsetAndRotation(-3.0F, 0.5F, 3.8F, 2.6273F, 0.3934F, -1.4353F));
        rightLeg4Upper.addOrReplaceChild("right_leg_4_lower",
                CubeListBuilder.create().texOffs(3, 0).addBox(-0.35F, -0.35F, -0.35F, 0.7F, 11.85F, 0.7F),
                PartPose.offsetAndRotation(0.0F, 9.5F, 0.0F, 0.0F, 0.0F, 1.2899F));

        // Only the part tree is returned; the texture size is supplied where the LayerDefinition
        // is built from it.
        return mesh;
    }

    /**
     * Only a static factory, so instances are never made.
     */
    private WolfSpiderMesh() {}
}
