/*
 * Builds the gluewort's part tree: a hub box on the ground line carrying eight identical leaves
 * turned at equal steps around it, each leaf with a tip segment, two standing lips and, on three
 * of them, a small crawler box, plus two jointed flower stalks. Each child's offset is measured
 * from its parent's pivot and its rotations stack on the parent's, so turning a leaf carries its
 * tip, lips and crawler with it. Part names are the keys other code looks parts up by, and
 * addOrReplaceChild replaces an earlier child of the same name, so every name here must stay
 * unique.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Gluewort mesh: a giant butterwort. The base carries eight leaves (each with its tip and two
 * lips), three crawlers riding on leaves 0, 3 and 5, and two flower scapes.
 */
public final class GluewortMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * A box unwraps 2*(width+depth) across and depth+height down from its texOffs; a leaf at (90,
     * 0), 5x0.8x9, reaches u 118 and v 9.8, and a tip at (115, 41), 4x0.8x2.5, reaches u 128
     * exactly, the sheet's edge.
     */
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Each call builds a new tree; a part attaches to whichever local handle it is added through,
     * so a crawler or lip moved to another leaf handle changes its parent and its rest pose.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Base on the ground line (y 24): the hub of the butterwort rosette.
        PartDefinition base = root.addOrReplaceChild("base",
                CubeListBuilder.create()
                        // rosette hub
                        .texOffs(34, 41).addBox(-3.0F, -2.0F, -3.0F, 6.0F, 2.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Eight flat leaves lying round the hub along -z, each with a tip and a rolled lip on
        // either edge that GluewortModel clamps shut on zRot.
        PartDefinition leaf0 = base.addOrReplaceChild("leaf0",
                CubeListBuilder.create()
                        // flat greasy leaf
                        .texOffs(6, 0).addBox(-2.5F, -0.4F, -9.0F, 5.0F, 0.8F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.1F, 0.0F, 0.0F));
        // The tip's offset z -9 equals the leaf box's far end, so the narrower 4-wide tip
        // continues the leaf; it adds no rotation, so the leaf's own pose carries it at rest.
        leaf0.addOrReplaceChild("leaf0_tip",
                CubeListBuilder.create().texOffs(76, 41).addBox(-2.0F, -0.4F, -2.5F, 4.0F, 0.8F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        // The lip pivot sits on the leaf's right-hand edge (x 2.5, half the leaf's width of 5) at
        // its top face (y -0.4); the box stands from y -1.5 up to the pivot and runs z -8.5 to
        // -0.5, inside the leaf's 9-long span.
        leaf0.addOrReplaceChild("leaf0_lip_l",
                CubeListBuilder.create().texOffs(0, 21).addBox(0.0F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The mirror of the other lip: pivot at x -2.5 and a box from x -0.5 to 0, so both lips
        // grow outward from the pivot's edge line.
        leaf0.addOrReplaceChild("leaf0_lip_r",
                CubeListBuilder.create().texOffs(17, 21).addBox(-0.5F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(-2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        // One of the three crawlers; GluewortModel finds it under whichever leaf holds it.
        leaf0.addOrReplaceChild("crawler0",
                CubeListBuilder.create()
                        // assassin bug nymph pacing the leaf
                        .texOffs(58, 51).addBox(-0.6F, -0.8F, -1.0F, 1.2F, 0.8F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -0.4F, -5.0F, 0.0F, 0.0F, 0.0F));
        // Leaf yaws step by 0.7854 (about pi/4): 0, 0.7854, 1.5708 and so on up to 5.4978 for
        // leaf7, so the eight leaves sit 45 degrees apart; every leaf shares the same y -1.0
        // offset and -0.1 xRot.
        PartDefinition leaf1 = base.addOrReplaceChild("leaf1",
                CubeListBuilder.create()
                        // flat greasy leaf
                        .texOffs(34, 0).addBox(-2.5F, -0.4F, -9.0F, 5.0F, 0.8F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.1F, 0.7854F, 0.0F));
        // Leaves 1 to 7 repeat leaf0's tip and lip offsets and box sizes exactly; only texOffs and
        // yaw differ, so a shape change must be made on all eight.
        leaf1.addOrReplaceChild("leaf1_tip",
                CubeListBuilder.create().texOffs(89, 41).addBox(-2.0F, -0.4F, -2.5F, 4.0F, 0.8F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        leaf1.addOrReplaceChild("leaf1_lip_l",
                CubeListBuilder.create().texOffs(34, 21).addBox(0.0F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        leaf1.addOrReplaceChild("leaf1_lip_r",
                CubeListBuilder.create().texOffs(51, 21).addBox(-0.5F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(-2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        // A quarter turn (1.5708) from leaf0.
        PartDefinition leaf2 = base.addOrReplaceChild("leaf2",
                CubeListBuilder.create()
                        // flat greasy leaf
                        .texOffs(62, 0).addBox(-2.5F, -0.4F, -9.0F, 5.0F, 0.8F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.1F, 1.5708F, 0.0F));
        leaf2.addOrReplaceChild("leaf2_tip",
                CubeListBuilder.create().texOffs(102, 41).addBox(-2.0F, -0.4F, -2.5F, 4.0F, 0.8F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        leaf2.addOrReplaceChild("leaf2_lip_l",
                CubeListBuilder.create().texOffs(68, 21).addBox(0.0F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        leaf2.addOrReplaceChild("leaf2_lip_r",
                CubeListBuilder.create().texOffs(85, 21).addBox(-0.5F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(-2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        // At 2.3562 (3 pi/4); this leaf holds crawler1, so crawler numbers do not match leaf
        // numbers.
        PartDefinition leaf3 = base.addOrReplaceChild("leaf3",
                CubeListBuilder.create()
                        // flat greasy leaf
                        .texOffs(90, 0).addBox(-2.5F, -0.4F, -9.0F, 5.0F, 0.8F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.1F, 2.3562F, 0.0F));
        leaf3.addOrReplaceChild("leaf3_tip",
                CubeListBuilder.create().texOffs(115, 41).addBox(-2.0F, -0.4F, -2.5F, 4.0F, 0.8F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        leaf3.addOrReplaceChild("leaf3_lip_l",
                CubeListBuilder.create().texOffs(102, 21).addBox(0.0F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Lip UVs step 17 apart (2*(0.5+8)); after leaf3_lip_l at u 102 the next would reach
        // 119+17 = 136, past 128, so this one restarts the row at (0, 31).
        leaf3.addOrReplaceChild("leaf3_lip_r",
                CubeListBuilder.create().texOffs(0, 31).addBox(-0.5F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(-2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        // One of the three crawlers; GluewortModel finds it under whichever leaf holds it.
        leaf3.addOrReplaceChild("crawler1",
                CubeListBuilder.create()
                        // assassin bug nymph pacing the leaf
                        .texOffs(65, 51).addBox(-0.6F, -0.8F, -1.0F, 1.2F, 0.8F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -0.4F, -5.0F, 0.0F, 0.0F, 0.0F));
        // A half turn (3.1416), pointing opposite leaf0; leaf UVs step 28 apart, so after leaf3
        // ends at u 118 this one starts a new row at (0, 11).
        PartDefinition leaf4 = base.addOrReplaceChild("leaf4",
                CubeListBuilder.create()
                        // flat greasy leaf
                        .texOffs(0, 11).addBox(-2.5F, -0.4F, -9.0F, 5.0F, 0.8F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.1F, 3.1416F, 0.0F));
        // The v 41 row of tips ends at u 128 with leaf3_tip, so tips 4 to 7 continue on the v 51
        // row, 13 apart.
        leaf4.addOrReplaceChild("leaf4_tip",
                CubeListBuilder.create().texOffs(0, 51).addBox(-2.0F, -0.4F, -2.5F, 4.0F, 0.8F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        leaf4.addOrReplaceChild("leaf4_lip_l",
                CubeListBuilder.create().texOffs(17, 31).addBox(0.0F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        leaf4.addOrReplaceChild("leaf4_lip_r",
                CubeListBuilder.create().texOffs(34, 31).addBox(-0.5F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(-2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        // At 3.927 (5 pi/4); this leaf holds crawler2.
        PartDefinition leaf5 = base.addOrReplaceChild("leaf5",
                CubeListBuilder.create()
                        // flat greasy leaf
                        .texOffs(28, 11).addBox(-2.5F, -0.4F, -9.0F, 5.0F, 0.8F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.1F, 3.927F, 0.0F));
        leaf5.addOrReplaceChild("leaf5_tip",
                CubeListBuilder.create().texOffs(13, 51).addBox(-2.0F, -0.4F, -2.5F, 4.0F, 0.8F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        leaf5.addOrReplaceChild("leaf5_lip_l",
                CubeListBuilder.create().texOffs(51, 31).addBox(0.0F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        leaf5.addOrReplaceChild("leaf5_lip_r",
                CubeListBuilder.create().texOffs(68, 31).addBox(-0.5F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(-2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        // One of the three crawlers; GluewortModel finds it under whichever leaf holds it.
        leaf5.addOrReplaceChild("crawler2",
                CubeListBuilder.create()
                        // assassin bug nymph pacing the leaf
                        .texOffs(72, 51).addBox(-0.6F, -0.8F, -1.0F, 1.2F, 0.8F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -0.4F, -5.0F, 0.0F, 0.0F, 0.0F));
        // At 4.7124 (3 pi/2).
        PartDefinition leaf6 = base.addOrReplaceChild("leaf6",
                CubeListBuilder.create()
                        // flat greasy leaf
                        .texOffs(56, 11).addBox(-2.5F, -0.4F, -9.0F, 5.0F, 0.8F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.1F, 4.7124F, 0.0F));
        leaf6.addOrReplaceChild("leaf6_tip",
                CubeListBuilder.create().texOffs(26, 51).addBox(-2.0F, -0.4F, -2.5F, 4.0F, 0.8F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        leaf6.addOrReplaceChild("leaf6_lip_l",
                CubeListBuilder.create().texOffs(85, 31).addBox(0.0F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        leaf6.addOrReplaceChild("leaf6_lip_r",
                CubeListBuilder.create().texOffs(102, 31).addBox(-0.5F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(-2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        // At 5.4978 (7 pi/4), the last step before a full turn that would lie on leaf0.
        PartDefinition leaf7 = base.addOrReplaceChild("leaf7",
                CubeListBuilder.create()
                        // flat greasy leaf
                        .texOffs(84, 11).addBox(-2.5F, -0.4F, -9.0F, 5.0F, 0.8F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.1F, 5.4978F, 0.0F));
        leaf7.addOrReplaceChild("leaf7_tip",
                CubeListBuilder.create().texOffs(39, 51).addBox(-2.0F, -0.4F, -2.5F, 4.0F, 0.8F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        leaf7.addOrReplaceChild("leaf7_lip_l",
                CubeListBuilder.create().texOffs(0, 41).addBox(0.0F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        leaf7.addOrReplaceChild("leaf7_lip_r",
                CubeListBuilder.create().texOffs(17, 41).addBox(-0.5F, -1.5F, -8.5F, 0.5F, 1.5F, 8.0F),
                PartPose.offsetAndRotation(-2.5F, -0.4F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Two flower scapes, each with a nodding top that carries the violet flower.
        PartDefinition scapeA = base.addOrReplaceChild("scape_a",
                CubeListBuilder.create().texOffs(0, 0).addBox(-0.3F, -10.0F, -0.3F, 0.6F, 10.0F, 0.6F),
                PartPose.offsetAndRotation(0.8F, -1.5F, 0.5F, 0.0F, 0.0F, -0.08F));
        // The stalk box spans y -10 to 0, so the top's offset y -10 puts its pivot at the stalk's
        // end; the stalk itself starts at y -1.5, inside the 2-high hub.
        PartDefinition scapeATop = scapeA.addOrReplaceChild("scape_a_top",
                CubeListBuilder.create().texOffs(52, 51).addBox(-0.3F, -3.0F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, -10.0F, 0.0F, 0.5F, 0.0F, 0.0F));
        // Offset y -3 is the top segment's far end; its 0.4 xRot adds to the segment's 0.5, so at
        // rest the flower stands 0.9 radians about x from the stalk's own frame.
        scapeATop.addOrReplaceChild("flower_a",
                CubeListBuilder.create().texOffs(58, 41).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.4F, 0.0F, 0.0F));
        // The second stalk's pivot mirrors the first in x and z (-0.8, -0.5), and its zRot has the
        // opposite sign (0.1 against -0.08), so the two lean in opposite directions.
        PartDefinition scapeB = base.addOrReplaceChild("scape_b",
                CubeListBuilder.create().texOffs(3, 0).addBox(-0.3F, -10.0F, -0.3F, 0.6F, 10.0F, 0.6F),
                PartPose.offsetAndRotation(-0.8F, -1.5F, -0.5F, 0.0F, 0.0F, 0.1F));
        // Same joint layout as the first stalk: pivot at the stalk's far end and the same 0.5 nod.
        PartDefinition scapeBTop = scapeB.addOrReplaceChild("scape_b_top",
                CubeListBuilder.create().texOffs(55, 51).addBox(-0.3F, -3.0F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, -10.0F, 0.0F, 0.5F, 0.0F, 0.0F));
        scapeBTop.addOrReplaceChild("flower_b",
                CubeListBuilder.create().texOffs(67, 41).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.4F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * The private constructor keeps the class to its static factory.
     */
    private GluewortMesh() {}
}
