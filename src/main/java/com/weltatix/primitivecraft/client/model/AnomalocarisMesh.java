/*
 * Builds a fresh MeshDefinition for an anomalocaris, sized for a 128 by 64 texture, and keeps no
 * state between calls. The head and the ten segments hang straight off the root at pivot y 20, so
 * each can be posed on its own. Each appendage is a chain in which every joint is a child of the
 * one before it, so a rotation on one joint carries all joints beyond it. Flaps and the tail are
 * children of their segment, so they follow that segment's pose. Parts are named by string, so any
 * code that looks them up must use exactly these spellings.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Anomalocaris mesh: the head (mouth, eyes, two great appendages of four joints, each with a spine)
 * and ten root body segments with side flaps, the last one carrying the tail fan.
 */
public final class AnomalocarisMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * The tightest fit is spine_r_3: its 0.2 by 1.2 by 0.2 box unwraps to 0.8 wide and 1.4 tall,
     * so from u 127, v 15 it ends near u 127.8, v 16.4, inside 128 by 64.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Returns a new tree on each call, so callers may bake or alter it without affecting later
     * calls.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Head in front of seg_0, with the round mouth underneath, stalked eyes and the two great
        // appendages.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.0F, -1.5F, -3.5F, 6.0F, 2.8F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 20.0F, -9.5F, 0.0F, 0.0F, 0.0F));
        // The head box runs from y -1.5 to 1.3, so the mouth pivot at y 1.3 sits on its underside.
        // The disc hangs 0.5 below it and spans z -3.2 to -0.8, inside the head's depth of -3.5 to
        // 0.
        head.addOrReplaceChild("mouth",
                CubeListBuilder.create().texOffs(102, 12).addBox(-1.2F, 0.0F, -1.2F, 2.4F, 0.5F, 2.4F),
                PartPose.offsetAndRotation(0.0F, 1.3F, -2.0F, 0.0F, 0.0F, 0.0F));
        // Pivot x 3.0 is the head's side face. The box runs from 0 to 2 in x, so the stalk sticks
        // out 2 units. eye_r mirrors it with a box from -2 to 0.
        head.addOrReplaceChild("eye_l",
                CubeListBuilder.create().texOffs(84, 7).addBox(0.0F, -0.8F, -0.8F, 2.0F, 1.6F, 1.6F),
                PartPose.offsetAndRotation(3.0F, -1.0F, -1.5F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("eye_r",
                CubeListBuilder.create().texOffs(92, 7).addBox(-2.0F, -0.8F, -0.8F, 2.0F, 1.6F, 1.6F),
                PartPose.offsetAndRotation(-3.0F, -1.0F, -1.5F, 0.0F, 0.0F, 0.0F));
        // The pivot at z -3.4 sits just inside the head's front face at -3.5. The joint extends
        // 2.2 forward from there.
        PartDefinition appL0 = head.addOrReplaceChild("app_l_0",
                CubeListBuilder.create().texOffs(100, 7).addBox(-0.5F, -0.5F, -2.2F, 1.0F, 1.0F, 2.2F),
                PartPose.offsetAndRotation(1.2F, 0.5F, -3.4F, 0.35F, 0.0F, 0.0F));
        // The spine hangs from the joint's lower face at y 0.5, at z -1.1, half of the 2.2 joint
        // length. The other spines follow the same rule: -0.95, -0.8 and -0.65 are half of 1.9,
        // 1.6 and 1.3.
        appL0.addOrReplaceChild("spine_l_0",
                CubeListBuilder.create().texOffs(120, 15).addBox(-0.1F, 0.0F, -0.1F, 0.2F, 1.2F, 0.2F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -1.1F, 0.25F, 0.0F, 0.0F));
        // The offset z -2.2 equals the parent joint's length, so this joint pivots at its parent's
        // tip. Each joint adds xRot 1.05 to its parent's, so at rest the last joint is turned 0.35
        // + 3 × 1.05 = 3.5 radians relative to the head.
        PartDefinition appL1 = appL0.addOrReplaceChild("app_l_1",
                CubeListBuilder.create().texOffs(86, 15).addBox(-0.5F, -0.5F, -1.9F, 1.0F, 1.0F, 1.9F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -2.2F, 1.05F, 0.0F, 0.0F));
        appL1.addOrReplaceChild("spine_l_1",
                CubeListBuilder.create().texOffs(121, 15).addBox(-0.1F, 0.0F, -0.1F, 0.2F, 1.2F, 0.2F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -0.95F, 0.25F, 0.0F, 0.0F));
        // Joint lengths shrink by 0.3 per step (2.2, 1.9, 1.6, 1.3), and each offset is the
        // previous length.
        PartDefinition appL2 = appL1.addOrReplaceChild("app_l_2",
                CubeListBuilder.create().texOffs(92, 15).addBox(-0.5F, -0.5F, -1.6F, 1.0F, 1.0F, 1.6F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -1.9F, 1.05F, 0.0F, 0.0F));
        appL2.addOrReplaceChild("spine_l_2",
                CubeListBuilder.create().texOffs(122, 15).addBox(-0.1F, 0.0F, -0.1F, 0.2F, 1.2F, 0.2F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -0.8F, 0.25F, 0.0F, 0.0F));
        // This is the last joint. Only its spine hangs below it.
        PartDefinition appL3 = appL2.addOrReplaceChild("app_l_3",
                CubeListBuilder.create().texOffs(110, 15).addBox(-0.5F, -0.5F, -1.3F, 1.0F, 1.0F, 1.3F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -1.6F, 1.05F, 0.0F, 0.0F));
        appL3.addOrReplaceChild("spine_l_3",
                CubeListBuilder.create().texOffs(123, 15).addBox(-0.1F, 0.0F, -0.1F, 0.2F, 1.2F, 0.2F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -0.65F, 0.25F, 0.0F, 0.0F));
        // The right chain uses the same boxes, offsets and angles as the left, with only the pivot
        // x negated. The boxes are centred on x, so no mirroring of the box is needed.
        PartDefinition appR0 = head.addOrReplaceChild("app_r_0",
                CubeListBuilder.create().texOffs(107, 7).addBox(-0.5F, -0.5F, -2.2F, 1.0F, 1.0F, 2.2F),
                PartPose.offsetAndRotation(-1.2F, 0.5F, -3.4F, 0.35F, 0.0F, 0.0F));
        // The eight spines take u 120 to 127, one pixel apart. Each unwraps to 0.8 wide, so
        // neighbouring patches do not overlap.
        appR0.addOrReplaceChild("spine_r_0",
                CubeListBuilder.create().texOffs(124, 15).addBox(-0.1F, 0.0F, -0.1F, 0.2F, 1.2F, 0.2F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -1.1F, 0.25F, 0.0F, 0.0F));
        // Like the left chain, each joint pivots at its parent's tip, z -2.2 here.
        PartDefinition appR1 = appR0.addOrReplaceChild("app_r_1",
                CubeListBuilder.create().texOffs(98, 15).addBox(-0.5F, -0.5F, -1.9F, 1.0F, 1.0F, 1.9F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -2.2F, 1.05F, 0.0F, 0.0F));
        appR1.addOrReplaceChild("spine_r_1",
                CubeListBuilder.create().texOffs(125, 15).addBox(-0.1F, 0.0F, -0.1F, 0.2F, 1.2F, 0.2F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -0.95F, 0.25F, 0.0F, 0.0F));
        PartDefinition appR2 = appR1.addOrReplaceChild("app_r_2",
                CubeListBuilder.create().texOffs(104, 15).addBox(-0.5F, -0.5F, -1.6F, 1.0F, 1.0F, 1.6F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -1.9F, 1.05F, 0.0F, 0.0F));
        appR2.addOrReplaceChild("spine_r_2",
                CubeListBuilder.create().texOffs(126, 15).addBox(-0.1F, 0.0F, -0.1F, 0.2F, 1.2F, 0.2F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -0.8F, 0.25F, 0.0F, 0.0F));
        PartDefinition appR3 = appR2.addOrReplaceChild("app_r_3",
                CubeListBuilder.create().texOffs(115, 15).addBox(-0.5F, -0.5F, -1.3F, 1.0F, 1.0F, 1.3F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -1.6F, 1.05F, 0.0F, 0.0F));
        // This is the last spine on the right chain. Its patch at u 127 is the one closest to the
        // sheet's right edge.
        appR3.addOrReplaceChild("spine_r_3",
                CubeListBuilder.create().texOffs(127, 15).addBox(-0.1F, 0.0F, -0.1F, 0.2F, 1.2F, 0.2F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -0.65F, 0.25F, 0.0F, 0.0F));

        // Ten body segments DZ = 2.2 apart along +z, each with a swimming flap on either side that
        // droops and beats on zRot.
        PartDefinition seg0 = root.addOrReplaceChild("seg_0",
                CubeListBuilder.create().texOffs(31, 0).addBox(-3.5F, -1.2F, -1.1F, 7.0F, 2.4F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.0F, -8.0F, 0.0F, 0.0F, 0.0F));
        // The pivot x 3.5 is half of seg_0's 7.0 width, so the flap hinges on the segment's side.
        // Its depth of 2.2 and z range of -1.1 to 1.1 match the segment's.
        seg0.addOrReplaceChild("flap_l_0",
                CubeListBuilder.create().texOffs(114, 7).addBox(0.0F, -0.2F, -1.1F, 3.5F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(3.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.12F));
        // This is the mirror of flap_l_0: the box extends toward -x and the zRot is negated, so
        // both flaps droop alike.
        seg0.addOrReplaceChild("flap_r_0",
                CubeListBuilder.create().texOffs(0, 12).addBox(-3.5F, -0.2F, -1.1F, 3.5F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(-3.5F, 0.0F, 0.0F, 0.0F, 0.0F, -0.12F));

        // Segment k sits at z -8.0 + 2.2k; here k = 1 gives -5.8. Each box is exactly 2.2 deep, so
        // neighbours meet face to face: seg_0 ends at -6.9, where seg_1 begins.
        PartDefinition seg1 = root.addOrReplaceChild("seg_1",
                CubeListBuilder.create().texOffs(50, 0).addBox(-3.3F, -1.2F, -1.1F, 6.6F, 2.4F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.0F, -5.8F, 0.0F, 0.0F, 0.0F));
        // Flap pivots always equal the segment's half-width (3.3 here). Flap length drops by 0.15
        // per segment, from 3.5 down to 2.15.
        seg1.addOrReplaceChild("flap_l_1",
                CubeListBuilder.create().texOffs(12, 12).addBox(0.0F, -0.2F, -1.1F, 3.35F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(3.3F, 0.0F, 0.0F, 0.0F, 0.0F, 0.12F));
        seg1.addOrReplaceChild("flap_r_1",
                CubeListBuilder.create().texOffs(24, 12).addBox(-3.35F, -0.2F, -1.1F, 3.35F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(-3.3F, 0.0F, 0.0F, 0.0F, 0.0F, -0.12F));

        // Segment width drops by 0.4 per step, from 7.0 at seg_0 to 3.4 at seg_9.
        PartDefinition seg2 = root.addOrReplaceChild("seg_2",
                CubeListBuilder.create().texOffs(68, 0).addBox(-3.1F, -1.2F, -1.1F, 6.2F, 2.4F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.0F, -3.6F, 0.0F, 0.0F, 0.0F));
        seg2.addOrReplaceChild("flap_l_2",
                CubeListBuilder.create().texOffs(36, 12).addBox(0.0F, -0.2F, -1.1F, 3.2F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(3.1F, 0.0F, 0.0F, 0.0F, 0.0F, 0.12F));
        seg2.addOrReplaceChild("flap_r_2",
                CubeListBuilder.create().texOffs(47, 12).addBox(-3.2F, -0.2F, -1.1F, 3.2F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(-3.1F, 0.0F, 0.0F, 0.0F, 0.0F, -0.12F));

        PartDefinition seg3 = root.addOrReplaceChild("seg_3",
                CubeListBuilder.create().texOffs(85, 0).addBox(-2.9F, -1.2F, -1.1F, 5.8F, 2.4F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.0F, -1.4F, 0.0F, 0.0F, 0.0F));
        seg3.addOrReplaceChild("flap_l_3",
                CubeListBuilder.create().texOffs(58, 12).addBox(0.0F, -0.2F, -1.1F, 3.05F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(2.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.12F));
        seg3.addOrReplaceChild("flap_r_3",
                CubeListBuilder.create().texOffs(69, 12).addBox(-3.05F, -0.2F, -1.1F, 3.05F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(-2.9F, 0.0F, 0.0F, 0.0F, 0.0F, -0.12F));

        // With k = 4, -8.0 + 8.8 gives z 0.8.
        PartDefinition seg4 = root.addOrReplaceChild("seg_4",
                CubeListBuilder.create().texOffs(101, 0).addBox(-2.7F, -1.2F, -1.1F, 5.4F, 2.4F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 0.8F, 0.0F, 0.0F, 0.0F));
        seg4.addOrReplaceChild("flap_l_4",
                CubeListBuilder.create().texOffs(80, 12).addBox(0.0F, -0.2F, -1.1F, 2.9F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(2.7F, 0.0F, 0.0F, 0.0F, 0.0F, 0.12F));
        seg4.addOrReplaceChild("flap_r_4",
                CubeListBuilder.create().texOffs(91, 12).addBox(-2.9F, -0.2F, -1.1F, 2.9F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(-2.7F, 0.0F, 0.0F, 0.0F, 0.0F, -0.12F));

        // The first row of segment patches ends here, so seg_5 starts a new row at v 7, below the
        // head and first segments, which are 7 tall on the sheet.
        PartDefinition seg5 = root.addOrReplaceChild("seg_5",
                CubeListBuilder.create().texOffs(0, 7).addBox(-2.5F, -1.2F, -1.1F, 5.0F, 2.4F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 3.0F, 0.0F, 0.0F, 0.0F));
        seg5.addOrReplaceChild("flap_l_5",
                CubeListBuilder.create().texOffs(112, 12).addBox(0.0F, -0.2F, -1.1F, 2.75F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(2.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.12F));
        seg5.addOrReplaceChild("flap_r_5",
                CubeListBuilder.create().texOffs(0, 15).addBox(-2.75F, -0.2F, -1.1F, 2.75F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(-2.5F, 0.0F, 0.0F, 0.0F, 0.0F, -0.12F));

        PartDefinition seg6 = root.addOrReplaceChild("seg_6",
                CubeListBuilder.create().texOffs(15, 7).addBox(-2.3F, -1.2F, -1.1F, 4.6F, 2.4F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 5.2F, 0.0F, 0.0F, 0.0F));
        seg6.addOrReplaceChild("flap_l_6",
                CubeListBuilder.create().texOffs(10, 15).addBox(0.0F, -0.2F, -1.1F, 2.6F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(2.3F, 0.0F, 0.0F, 0.0F, 0.0F, 0.12F));
        seg6.addOrReplaceChild("flap_r_6",
                CubeListBuilder.create().texOffs(20, 15).addBox(-2.6F, -0.2F, -1.1F, 2.6F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(-2.3F, 0.0F, 0.0F, 0.0F, 0.0F, -0.12F));

        // The flap length here is 3.5 - 7 × 0.15 = 2.45.
        PartDefinition seg7 = root.addOrReplaceChild("seg_7",
                CubeListBuilder.create().texOffs(29, 7).addBox(-2.1F, -1.2F, -1.1F, 4.2F, 2.4F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 7.4F, 0.0F, 0.0F, 0.0F));
        seg7.addOrReplaceChild("flap_l_7",
                CubeListBuilder.create().texOffs(30, 15).addBox(0.0F, -0.2F, -1.1F, 2.45F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(2.1F, 0.0F, 0.0F, 0.0F, 0.0F, 0.12F));
        seg7.addOrReplaceChild("flap_r_7",
                CubeListBuilder.create().texOffs(40, 15).addBox(-2.45F, -0.2F, -1.1F, 2.45F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(-2.1F, 0.0F, 0.0F, 0.0F, 0.0F, -0.12F));

        PartDefinition seg8 = root.addOrReplaceChild("seg_8",
                CubeListBuilder.create().texOffs(42, 7).addBox(-1.9F, -1.2F, -1.1F, 3.8F, 2.4F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 9.6F, 0.0F, 0.0F, 0.0F));
        seg8.addOrReplaceChild("flap_l_8",
                CubeListBuilder.create().texOffs(50, 15).addBox(0.0F, -0.2F, -1.1F, 2.3F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(1.9F, 0.0F, 0.0F, 0.0F, 0.0F, 0.12F));
        seg8.addOrReplaceChild("flap_r_8",
                CubeListBuilder.create().texOffs(59, 15).addBox(-2.3F, -0.2F, -1.1F, 2.3F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(-1.9F, 0.0F, 0.0F, 0.0F, 0.0F, -0.12F));

        // With k = 9, -8.0 + 19.8 gives z 11.8, so the segment's back face is at 12.9.
        PartDefinition seg9 = root.addOrReplaceChild("seg_9",
                CubeListBuilder.create().texOffs(54, 7).addBox(-1.7F, -1.2F, -1.1F, 3.4F, 2.4F, 2.2F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 11.8F, 0.0F, 0.0F, 0.0F));
        seg9.addOrReplaceChild("flap_l_9",
                CubeListBuilder.create().texOffs(68, 15).addBox(0.0F, -0.2F, -1.1F, 2.15F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(1.7F, 0.0F, 0.0F, 0.0F, 0.0F, 0.12F));
        seg9.addOrReplaceChild("flap_r_9",
                CubeListBuilder.create().texOffs(77, 15).addBox(-2.15F, -0.2F, -1.1F, 2.15F, 0.4F, 2.2F),
                PartPose.offsetAndRotation(-1.7F, 0.0F, 0.0F, 0.0F, 0.0F, -0.12F));
        // The offset z 1.1 is seg_9's back face, so both tail boxes start where the segment ends.
        // The blade is 5 long against the fan's 3, so it reaches 2 past the fan, to z 17.9 in root
        // space at rest.
        seg9.addOrReplaceChild("tail",
                CubeListBuilder.create()
                        // tail fan
                        .texOffs(66, 7).addBox(-3.0F, -0.2F, 0.0F, 6.0F, 0.4F, 3.0F)
                        // central tail blade
                        .texOffs(19, 0).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.1F, 0.0F, 0.0F, 0.0F));

        // The tree is returned unbaked, so texture size is applied by whoever creates the layer
        // from it.
        return mesh;
    }

    /**
     * The class only holds the static factory and constants, so it cannot be instantiated.
     */
    private AnomalocarisMesh() {}
}
