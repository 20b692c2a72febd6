/*
 * Builds the part tree for a slime-like mob: a mound body on the ground line, seven lobes spaced
 * evenly around it with a tip on each, and six spore heads on the mound's top. Every part hangs
 * from body, so a pose or scale applied to body carries the lobes, tips and spores with it. Each
 * call to create builds a fresh MeshDefinition, and the two constants give the sheet size that the
 * texOffs values are laid out on.
 */
package com.weltatix.primitivecraft.client.r12u.traps2;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Many-headed slime mesh: the body with seven two-part lobes and six stalked spore heads. */
public final class ManyHeadedSlimeMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Each box's UV net is 2·(width+depth) wide and depth+height tall from its texOffs corner; the
     * mound's 8 by 5 by 8 box takes 32 by 13, so the first full lobe row starts at v 13.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Part names are how parts are found later, and addOrReplaceChild with a name already used on
     * the same parent replaces that part, so every name must stay unique under its parent.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body on the ground line (y 24); ManyHeadedSlimeModel pulses its scale.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // gelatinous mound
                        .texOffs(0, 0).addBox(-4.0F, -5.0F, -4.0F, 8.0F, 5.0F, 8.0F)
                        // crown of the mound
                        .texOffs(32, 0).addBox(-2.5F, -6.5F, -2.5F, 5.0F, 1.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Seven pseudopod lobes reaching out along their -z, each with a tip.
        PartDefinition lobe0 = body.addOrReplaceChild("lobe0",
                CubeListBuilder.create().texOffs(52, 0).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -3.0F, 0.0F, 0.0F, 0.0F));
        // Each tip is offset 4 along the lobe's -z, the far end of the lobe box, and has no
        // rotation of its own, so it carries the lobe straight on; the arm reaches 3 + 4 + 2.5 =
        // 9.5 from the centre, past the mound's edge at 4.
        lobe0.addOrReplaceChild("lobe0_tip",
                CubeListBuilder.create().texOffs(12, 19).addBox(-0.7F, -0.7F, -2.5F, 1.4F, 1.4F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.0F, 0.0F, 0.0F));
        // Lobe offsets lie on a circle of radius 3 at steps of 2π/7 (0.8976 rad), and each yaw is
        // minus that angle so the lobe's -z points radially outward; lobe1 at 0.8976 rad sits at
        // (3·sin, −3·cos) = (2.35, −1.87).
        PartDefinition lobe1 = body.addOrReplaceChild("lobe1",
                CubeListBuilder.create().texOffs(0, 13).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(2.35F, -1.0F, -1.87F, 0.0F, -0.8976F, 0.0F));
        lobe1.addOrReplaceChild("lobe1_tip",
                CubeListBuilder.create().texOffs(20, 19).addBox(-0.7F, -0.7F, -2.5F, 1.4F, 1.4F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.0F, 0.0F, 0.0F));
        // The y offset of −1 puts each 2-high lobe box between −2 and 0 above the body origin, so
        // its underside rests on the ground line.
        PartDefinition lobe2 = body.addOrReplaceChild("lobe2",
                CubeListBuilder.create().texOffs(12, 13).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(2.92F, -1.0F, 0.67F, 0.0F, -1.7952F, 0.0F));
        lobe2.addOrReplaceChild("lobe2_tip",
                CubeListBuilder.create().texOffs(28, 19).addBox(-0.7F, -0.7F, -2.5F, 1.4F, 1.4F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition lobe3 = body.addOrReplaceChild("lobe3",
                CubeListBuilder.create().texOffs(24, 13).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(1.3F, -1.0F, 2.7F, 0.0F, -2.6928F, 0.0F));
        lobe3.addOrReplaceChild("lobe3_tip",
                CubeListBuilder.create().texOffs(36, 19).addBox(-0.7F, -0.7F, -2.5F, 1.4F, 1.4F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.0F, 0.0F, 0.0F));
        // The yaws keep falling past −π in steps of −0.8976; the angle is periodic, so −3.5904
        // aims the same way as 2.6928.
        PartDefinition lobe4 = body.addOrReplaceChild("lobe4",
                CubeListBuilder.create().texOffs(36, 13).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(-1.3F, -1.0F, 2.7F, 0.0F, -3.5904F, 0.0F));
        lobe4.addOrReplaceChild("lobe4_tip",
                CubeListBuilder.create().texOffs(44, 19).addBox(-0.7F, -0.7F, -2.5F, 1.4F, 1.4F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition lobe5 = body.addOrReplaceChild("lobe5",
                CubeListBuilder.create().texOffs(48, 13).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(-2.92F, -1.0F, 0.67F, 0.0F, -4.488F, 0.0F));
        lobe5.addOrReplaceChild("lobe5_tip",
                CubeListBuilder.create().texOffs(52, 19).addBox(-0.7F, -0.7F, -2.5F, 1.4F, 1.4F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.0F, 0.0F, 0.0F));
        // Lobe boxes need a 12 by 6 net each, so five fit along v 13, lobe0 uses the strip at u 52
        // beside the crown, and lobe6 starts the v 19 row, which pushes the last tip down to v 25.
        PartDefinition lobe6 = body.addOrReplaceChild("lobe6",
                CubeListBuilder.create().texOffs(0, 19).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(-2.35F, -1.0F, -1.87F, 0.0F, -5.3856F, 0.0F));
        lobe6.addOrReplaceChild("lobe6_tip",
                CubeListBuilder.create().texOffs(0, 25).addBox(-0.7F, -0.7F, -2.5F, 1.4F, 1.4F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.0F, 0.0F, 0.0F));
        // Six stalked spore heads round the top, shown only while it digests.
        body.addOrReplaceChild("spore0",
                CubeListBuilder.create()
                        // stalk
                        .texOffs(44, 25).addBox(-0.2F, -2.0F, -0.2F, 0.4F, 2.0F, 0.4F)
                        // head
                        .texOffs(8, 25).addBox(-0.7F, -3.2F, -0.7F, 1.4F, 1.2F, 1.4F),
                PartPose.offsetAndRotation(1.25F, -5.0F, -2.17F, 0.0F, 0.0F, 0.0F));
        // Spore bases lie on a circle of radius 2.5 at 60° steps, at y −5, the mound's top face;
        // with no rotation each stalk stands straight up.
        body.addOrReplaceChild("spore1",
                CubeListBuilder.create()
                        // stalk
                        .texOffs(46, 25).addBox(-0.2F, -2.0F, -0.2F, 0.4F, 2.0F, 0.4F)
                        // head
                        .texOffs(14, 25).addBox(-0.7F, -3.2F, -0.7F, 1.4F, 1.2F, 1.4F),
                PartPose.offsetAndRotation(2.5F, -5.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The stalk runs 2 up and the head spans −3.2 to −2, so the head sits on the stalk's top,
        // 0.5 above the crown's top at −6.5.
        body.addOrReplaceChild("spore2",
                CubeListBuilder.create()
                        // stalk
                        .texOffs(48, 25).addBox(-0.2F, -2.0F, -0.2F, 0.4F, 2.0F, 0.4F)
                        // head
                        .texOffs(20, 25).addBox(-0.7F, -3.2F, -0.7F, 1.4F, 1.2F, 1.4F),
                PartPose.offsetAndRotation(1.25F, -5.0F, 2.17F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("spore3",
                CubeListBuilder.create()
                        // stalk
                        .texOffs(50, 25).addBox(-0.2F, -2.0F, -0.2F, 0.4F, 2.0F, 0.4F)
                        // head
                        .texOffs(26, 25).addBox(-0.7F, -3.2F, -0.7F, 1.4F, 1.2F, 1.4F),
                PartPose.offsetAndRotation(-1.25F, -5.0F, 2.17F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("spore4",
                CubeListBuilder.create()
                        // stalk
                        .texOffs(52, 25).addBox(-0.2F, -2.0F, -0.2F, 0.4F, 2.0F, 0.4F)
                        // head
                        .texOffs(32, 25).addBox(-0.7F, -3.2F, -0.7F, 1.4F, 1.2F, 1.4F),
                PartPose.offsetAndRotation(-2.5F, -5.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("spore5",
                CubeListBuilder.create()
                        // stalk
                        .texOffs(54, 25).addBox(-0.2F, -2.0F, -0.2F, 0.4F, 2.0F, 0.4F)
                        // head
                        .texOffs(38, 25).addBox(-0.7F, -3.2F, -0.7F, 1.4F, 1.2F, 1.4F),
                PartPose.offsetAndRotation(-1.25F, -5.0F, -2.17F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * The constructor is private, so no instances can be made and the class is used only through
     * create and the constants.
     */
    private ManyHeadedSlimeMesh() {}
}
