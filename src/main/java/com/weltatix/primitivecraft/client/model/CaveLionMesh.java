/*
 * Builds the cave lion's quadruped part tree and returns it as a new MeshDefinition on each call.
 * It is rooted at a body made of two boxes, chest and loins, from which the neck, tail and four
 * three-segment legs branch. Each chain places its child at or near the far end of the parent box,
 * so a rotation set at a joint carries down to the paws, the tail tip or the jaw. The rest pitches
 * along each leg sum to about zero, which leaves the paw flat.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Cave lion mesh. Z- is out the muzzle at model yaw 0. Part tree: body, neck (head with jaw and
 * ears, ruff), a three-part tail and three-part legs under the body named after the CaveLionGait
 * legs.
 */
public final class CaveLionMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * A box's UVs unwrap to a strip 2*(depth+width) wide and depth+height tall. The chest at (0,
     * 0), width 8 and depth 10, fills u 0 to 36, and the loins fill 36 to 72. The front uppers
     * fill 72 to 82 and 82 to 92, and the skull fills 92 to 116, so the top row tiles without
     * overlap.
     */
    public static final int TEXTURE_HEIGHT = 128;

    /** CaveLionModel looks up every named part here; its cub layer is this mesh at half size. */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at y 11; the hips of CaveLionGait sit at y -1, inside the body, so the long
        // legs hang from the top of the flanks.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // chest
                        .texOffs(0, 0).addBox(-4.0F, -4.5F, -9.0F, 8.0F, 9.0F, 10.0F)
                        // loins and hips
                        .texOffs(36, 0).addBox(-3.5F, -4.0F, 1.0F, 7.0F, 8.0F, 11.0F),
                PartPose.offsetAndRotation(0.0F, 11.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The neck pivot sits just behind the chest's front face (the chest ends at z -9). Its
        // 0.35 pitch is undone by the head's -0.35, so at rest the head faces level: 0.35 - 0.35 =
        // 0.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(0, 19).addBox(-2.5F, -2.5F, -5.0F, 5.0F, 5.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, -8.5F, 0.35F, 0.0F, 0.0F));
        // The skull spans z -5 to 1 and the muzzle extends it forward to z -8, both in head space.
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // skull
                        .texOffs(92, 0).addBox(-3.0F, -3.0F, -5.0F, 6.0F, 5.0F, 6.0F)
                        // muzzle
                        .texOffs(84, 19).addBox(-2.0F, -1.5F, -8.0F, 4.0F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -4.5F, -0.35F, 0.0F, 0.0F));
        // The jaw box spans z -8 to -4 in head space, which matches the muzzle's front edge at -8.
        // Its pivot is at the jaw's back end, so a pitch here swings the front of the jaw.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(0, 30).addBox(-1.5F, 0.0F, -4.0F, 3.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 1.5F, -4.0F, 0.0F, 0.0F, 0.0F));
        // The ear boxes are mirror images, spanning x -0.5 to 1.5 on the left and -1.5 to 0.5 on
        // the right, so each extends away from the midline. They carry opposite rolls of 0.2 and
        // -0.2.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(70, 30).addBox(-0.5F, -1.5F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(2.0F, -3.0F, -1.5F, 0.0F, 0.0F, 0.2F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(76, 30).addBox(-1.5F, -1.5F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-2.0F, -3.0F, -1.5F, 0.0F, 0.0F, -0.2F));
        // Ruff: a collar of longer fur round the neck.
        neck.addOrReplaceChild("ruff",
                CubeListBuilder.create().texOffs(22, 19).addBox(-3.5F, -3.5F, -2.5F, 7.0F, 7.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -2.0F, 0.0F, 0.0F, 0.0F));
        // The tail roots at z 11.5, just inside the loins' rear face at 12. Each segment is
        // attached 0.5 short of its parent's end (5.5 of 6, 4.5 of 5) so the joints overlap. The
        // pitches 0.6, 0.3 and 0.2 add up to 1.1 by the tip.
        PartDefinition tail = body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(80, 19).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 11.5F, 0.6F, 0.0F, 0.0F));
        PartDefinition tailMid = tail.addOrReplaceChild("tail_mid",
                CubeListBuilder.create().texOffs(114, 19).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 5.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.3F, 0.0F, 0.0F));
        tailMid.addOrReplaceChild("tail_tip",
                CubeListBuilder.create().texOffs(62, 30).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.2F, 0.0F, 0.0F));
        // The hind hips at z 11.5 and the front shoulders at z -6.5 are 18 apart. The hind upper
        // runs from -1 to 7 and the lower joint sits at 7; the lower runs from -0.5 to 5.5 and the
        // foot sits at 5.5.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(44, 19).addBox(-1.25F, -1.0F, -1.25F, 2.5F, 8.0F, 2.5F),
                PartPose.offsetAndRotation(3.2F, -1.0F, 11.5F, 0.2507F, 0.0F, 0.0F));
        // The rest pitches 0.2507, -0.5718 and 0.3212 sum to 0.0001, so the hind paw lies flat.
        // Changing one joint's rest angle needs the others adjusted to keep that sum.
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(64, 19).addBox(-1.0F, -0.5F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -0.5718F, 0.0F, 0.0F));
        // The foot box runs z -2.1 to 1.4, so most of the paw lies forward of the ankle pivot.
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(14, 30).addBox(-1.25F, 0.0F, -2.1F, 2.5F, 1.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.3212F, 0.0F, 0.0F));
        // The front upper is 10 long (to 9) and the lower is 4 long (to 3.5). Its pitches -0.1737
        // + 0.6342 - 0.4605 come to 0, so this paw is flat too.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(72, 0).addBox(-1.25F, -1.0F, -1.25F, 2.5F, 10.0F, 2.5F),
                PartPose.offsetAndRotation(3.2F, -1.0F, -6.5F, -0.1737F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(98, 19).addBox(-1.0F, -0.5F, -1.0F, 2.0F, 4.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 9.0F, 0.0F, 0.6342F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(26, 30).addBox(-1.25F, 0.0F, -2.1F, 2.5F, 1.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.4605F, 0.0F, 0.0F));
        // The right legs copy the left legs with x negated and every rotation unchanged, since
        // these chains only pitch.
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(54, 19).addBox(-1.25F, -1.0F, -1.25F, 2.5F, 8.0F, 2.5F),
                PartPose.offsetAndRotation(-3.2F, -1.0F, 11.5F, 0.2507F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(72, 19).addBox(-1.0F, -0.5F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -0.5718F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(38, 30).addBox(-1.25F, 0.0F, -2.1F, 2.5F, 1.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.3212F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(82, 0).addBox(-1.25F, -1.0F, -1.25F, 2.5F, 10.0F, 2.5F),
                PartPose.offsetAndRotation(-3.2F, -1.0F, -6.5F, -0.1737F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(106, 19).addBox(-1.0F, -0.5F, -1.0F, 2.0F, 4.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 9.0F, 0.0F, 0.6342F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(50, 30).addBox(-1.25F, 0.0F, -2.1F, 2.5F, 1.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.4605F, 0.0F, 0.0F));

        // A new MeshDefinition is built on every call.
        return mesh;
    }

    /**
     * Private constructor, since the class exposes only the factory and the constants.
     */
    private CaveLionMesh() {}
}
