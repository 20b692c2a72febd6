/*
 * Builds the part tree for a long straight-shelled cephalopod. The root's single "body" part holds
 * four shell boxes laid end to end along +z, and the head is attached at the shell's open -z end.
 * The head carries a hood on top, a funnel underneath and ten tentacles. Each tentacle is a
 * four-part chain, where every segment is a child of the one before it, so rotating a joint also
 * swings every segment beyond it. The tentacle bases form an evenly spaced ring around the mouth,
 * and each base is tilted slightly outward along its own direction from the centre.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Cameroceras mesh: a giant orthocone. The body is the long straight shell; the head carries the
 * hood, the funnel and ten four-segment tentacles t0 to t9.
 */
public final class CamerocerasMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 512;
    /**
     * Row 38 is where the second band of boxes starts. It sits just below the living chamber's
     * unwrap, which is 24 + 14 = 38 texels tall.
     */
    public static final int TEXTURE_HEIGHT = 256;

    /**
     * Each call returns a new MeshDefinition with new parts.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        // All parts are reached from the root through "body" and then "head".
        PartDefinition root = mesh.getRoot();

        // Body: the straight orthocone shell along +z; the head with its ring of tentacles sits at
        // the open front (-z).
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // living chamber of the shell
                        .texOffs(0, 0).addBox(-7.0F, -7.0F, -2.0F, 14.0F, 14.0F, 24.0F)
                        // straight chambered cone
                        .texOffs(76, 0).addBox(-6.0F, -6.0F, 22.0F, 12.0F, 12.0F, 22.0F)
                        // tapering apex
                        .texOffs(144, 0).addBox(-4.5F, -4.5F, 44.0F, 9.0F, 9.0F, 16.0F)
                        // shell tip
                        .texOffs(230, 0).addBox(-2.5F, -2.5F, 60.0F, 5.0F, 5.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 14.0F, 4.0F, 0.0F, 0.0F, 0.0F));
        // The head pivot at z -2 is the front face of the living chamber (-2 to 22 along z). The
        // head box spans -6 to 1, so it reaches 1 unit back into the shell and leaves no visible
        // seam.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(194, 0).addBox(-5.5F, -5.5F, -6.0F, 11.0F, 11.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        // Hood: the leathery shield that closes over the head.
        head.addOrReplaceChild("hood",
                CubeListBuilder.create().texOffs(0, 38).addBox(-6.0F, -2.0F, -6.0F, 12.0F, 3.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, -5.0F, -1.0F, 0.0F, 0.0F, 0.0F));
        // Funnel: the jet under the head.
        head.addOrReplaceChild("funnel",
                CubeListBuilder.create().texOffs(378, 38).addBox(-1.5F, 0.0F, -4.0F, 3.0F, 3.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, -2.0F, 0.3F, 0.0F, 0.0F));
        // Ten tentacles of four segments, set round the mouth; each base splays out a little from
        // the axis.
        PartDefinition t00 = head.addOrReplaceChild("t0_0",
                CubeListBuilder.create().texOffs(256, 0).addBox(-1.1F, -1.1F, -9.0F, 2.2F, 2.2F, 9.0F),
                PartPose.offsetAndRotation(3.8F, 1.24F, -5.5F, 0.068F, -0.209F, 0.0F));
        // Every child segment is offset by its parent's length along -z (9, then 7.5, then 6), so
        // each joint sits at its parent's tip. The thickness tapers from 2.2 to 1.8, 1.4 and 1.0,
        // giving a tentacle 27 long in all.
        PartDefinition t01 = t00.addOrReplaceChild("t0_1",
                CubeListBuilder.create().texOffs(38, 38).addBox(-0.9F, -0.9F, -7.5F, 1.8F, 1.8F, 7.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        // Third segments use texOffs 15 apart on row 38. That fits the 14.8-wide unwrap of a 1.4
        // by 6 box, since 2 × (1.4 + 6) = 14.8.
        PartDefinition t02 = t01.addOrReplaceChild("t0_2",
                CubeListBuilder.create().texOffs(228, 38).addBox(-0.7F, -0.7F, -6.0F, 1.4F, 1.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -7.5F, 0.0F, 0.0F, 0.0F));
        // The tip segment is 4.5 long and has no children, which ends the chain. Tip texOffs run
        // 11 apart, matching the unwrap width 2 × (1 + 4.5) = 11.
        t02.addOrReplaceChild("t0_3",
                CubeListBuilder.create().texOffs(392, 38).addBox(-0.5F, -0.5F, -4.5F, 1.0F, 1.0F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        // The ten base pivots lie on a circle of radius 4 around the head's axis, spaced 36° apart
        // and starting at 18°, so no tentacle sits on the horizontal midline. For this one at 54°:
        // 4·cos 54° ≈ 2.35 and 4·sin 54° ≈ 3.24.
        PartDefinition t10 = head.addOrReplaceChild("t1_0",
                CubeListBuilder.create().texOffs(279, 0).addBox(-1.1F, -1.1F, -9.0F, 2.2F, 2.2F, 9.0F),
                PartPose.offsetAndRotation(2.35F, 3.24F, -5.5F, 0.178F, -0.129F, 0.0F));
        // Second segments use texOffs 19 apart on row 38. The unwrap of a 1.8 by 7.5 box is 2 ×
        // (1.8 + 7.5) = 18.6 wide, so neighbours do not overlap.
        PartDefinition t11 = t10.addOrReplaceChild("t1_1",
                CubeListBuilder.create().texOffs(57, 38).addBox(-0.9F, -0.9F, -7.5F, 1.8F, 1.8F, 7.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition t12 = t11.addOrReplaceChild("t1_2",
                CubeListBuilder.create().texOffs(243, 38).addBox(-0.7F, -0.7F, -6.0F, 1.4F, 1.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -7.5F, 0.0F, 0.0F, 0.0F));
        t12.addOrReplaceChild("t1_3",
                CubeListBuilder.create().texOffs(403, 38).addBox(-0.5F, -0.5F, -4.5F, 1.0F, 1.0F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        // Here the angle is 90°, so the pivot is straight below the axis at y 4. The splay is then
        // all xRot (0.22) with no yRot.
        PartDefinition t20 = head.addOrReplaceChild("t2_0",
                CubeListBuilder.create().texOffs(302, 0).addBox(-1.1F, -1.1F, -9.0F, 2.2F, 2.2F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, -5.5F, 0.22F, 0.0F, 0.0F));
        PartDefinition t21 = t20.addOrReplaceChild("t2_1",
                CubeListBuilder.create().texOffs(76, 38).addBox(-0.9F, -0.9F, -7.5F, 1.8F, 1.8F, 7.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition t22 = t21.addOrReplaceChild("t2_2",
                CubeListBuilder.create().texOffs(258, 38).addBox(-0.7F, -0.7F, -6.0F, 1.4F, 1.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -7.5F, 0.0F, 0.0F, 0.0F));
        t22.addOrReplaceChild("t2_3",
                CubeListBuilder.create().texOffs(414, 38).addBox(-0.5F, -0.5F, -4.5F, 1.0F, 1.0F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        // The left half of the ring mirrors the right: x and the yRot sign flip, while y and xRot
        // stay the same.
        PartDefinition t30 = head.addOrReplaceChild("t3_0",
                CubeListBuilder.create().texOffs(325, 0).addBox(-1.1F, -1.1F, -9.0F, 2.2F, 2.2F, 9.0F),
                PartPose.offsetAndRotation(-2.35F, 3.24F, -5.5F, 0.178F, 0.129F, 0.0F));
        PartDefinition t31 = t30.addOrReplaceChild("t3_1",
                CubeListBuilder.create().texOffs(95, 38).addBox(-0.9F, -0.9F, -7.5F, 1.8F, 1.8F, 7.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition t32 = t31.addOrReplaceChild("t3_2",
                CubeListBuilder.create().texOffs(273, 38).addBox(-0.7F, -0.7F, -6.0F, 1.4F, 1.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -7.5F, 0.0F, 0.0F, 0.0F));
        t32.addOrReplaceChild("t3_3",
                CubeListBuilder.create().texOffs(425, 38).addBox(-0.5F, -0.5F, -4.5F, 1.0F, 1.0F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        // The first segments step their texOffs by 23 along row 0, from 256 up to 463. That covers
        // the 22.4-wide unwrap of a 2.2 by 9 box, since 2 × (2.2 + 9) = 22.4.
        PartDefinition t40 = head.addOrReplaceChild("t4_0",
                CubeListBuilder.create().texOffs(348, 0).addBox(-1.1F, -1.1F, -9.0F, 2.2F, 2.2F, 9.0F),
                PartPose.offsetAndRotation(-3.8F, 1.24F, -5.5F, 0.068F, 0.209F, 0.0F));
        PartDefinition t41 = t40.addOrReplaceChild("t4_1",
                CubeListBuilder.create().texOffs(114, 38).addBox(-0.9F, -0.9F, -7.5F, 1.8F, 1.8F, 7.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition t42 = t41.addOrReplaceChild("t4_2",
                CubeListBuilder.create().texOffs(288, 38).addBox(-0.7F, -0.7F, -6.0F, 1.4F, 1.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -7.5F, 0.0F, 0.0F, 0.0F));
        t42.addOrReplaceChild("t4_3",
                CubeListBuilder.create().texOffs(436, 38).addBox(-0.5F, -0.5F, -4.5F, 1.0F, 1.0F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        // Tentacles t5 to t9 are the upper half of the ring: each has negative y and a negative
        // xRot, so its tip also tilts upward, away from the axis.
        PartDefinition t50 = head.addOrReplaceChild("t5_0",
                CubeListBuilder.create().texOffs(371, 0).addBox(-1.1F, -1.1F, -9.0F, 2.2F, 2.2F, 9.0F),
                PartPose.offsetAndRotation(-3.8F, -1.24F, -5.5F, -0.068F, 0.209F, 0.0F));
        PartDefinition t51 = t50.addOrReplaceChild("t5_1",
                CubeListBuilder.create().texOffs(133, 38).addBox(-0.9F, -0.9F, -7.5F, 1.8F, 1.8F, 7.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition t52 = t51.addOrReplaceChild("t5_2",
                CubeListBuilder.create().texOffs(303, 38).addBox(-0.7F, -0.7F, -6.0F, 1.4F, 1.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -7.5F, 0.0F, 0.0F, 0.0F));
        t52.addOrReplaceChild("t5_3",
                CubeListBuilder.create().texOffs(447, 38).addBox(-0.5F, -0.5F, -4.5F, 1.0F, 1.0F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition t60 = head.addOrReplaceChild("t6_0",
                CubeListBuilder.create().texOffs(394, 0).addBox(-1.1F, -1.1F, -9.0F, 2.2F, 2.2F, 9.0F),
                PartPose.offsetAndRotation(-2.35F, -3.24F, -5.5F, -0.178F, 0.129F, 0.0F));
        PartDefinition t61 = t60.addOrReplaceChild("t6_1",
                CubeListBuilder.create().texOffs(152, 38).addBox(-0.9F, -0.9F, -7.5F, 1.8F, 1.8F, 7.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition t62 = t61.addOrReplaceChild("t6_2",
                CubeListBuilder.create().texOffs(318, 38).addBox(-0.7F, -0.7F, -6.0F, 1.4F, 1.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -7.5F, 0.0F, 0.0F, 0.0F));
        t62.addOrReplaceChild("t6_3",
                CubeListBuilder.create().texOffs(458, 38).addBox(-0.5F, -0.5F, -4.5F, 1.0F, 1.0F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        // This is the top of the ring at 270°: the pivot is at y -4, the tilt is xRot -0.22, and
        // there is no yRot.
        PartDefinition t70 = head.addOrReplaceChild("t7_0",
                CubeListBuilder.create().texOffs(417, 0).addBox(-1.1F, -1.1F, -9.0F, 2.2F, 2.2F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -4.0F, -5.5F, -0.22F, 0.0F, 0.0F));
        PartDefinition t71 = t70.addOrReplaceChild("t7_1",
                CubeListBuilder.create().texOffs(171, 38).addBox(-0.9F, -0.9F, -7.5F, 1.8F, 1.8F, 7.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition t72 = t71.addOrReplaceChild("t7_2",
                CubeListBuilder.create().texOffs(333, 38).addBox(-0.7F, -0.7F, -6.0F, 1.4F, 1.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -7.5F, 0.0F, 0.0F, 0.0F));
        t72.addOrReplaceChild("t7_3",
                CubeListBuilder.create().texOffs(469, 38).addBox(-0.5F, -0.5F, -4.5F, 1.0F, 1.0F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition t80 = head.addOrReplaceChild("t8_0",
                CubeListBuilder.create().texOffs(440, 0).addBox(-1.1F, -1.1F, -9.0F, 2.2F, 2.2F, 9.0F),
                PartPose.offsetAndRotation(2.35F, -3.24F, -5.5F, -0.178F, -0.129F, 0.0F));
        PartDefinition t81 = t80.addOrReplaceChild("t8_1",
                CubeListBuilder.create().texOffs(190, 38).addBox(-0.9F, -0.9F, -7.5F, 1.8F, 1.8F, 7.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition t82 = t81.addOrReplaceChild("t8_2",
                CubeListBuilder.create().texOffs(348, 38).addBox(-0.7F, -0.7F, -6.0F, 1.4F, 1.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -7.5F, 0.0F, 0.0F, 0.0F));
        t82.addOrReplaceChild("t8_3",
                CubeListBuilder.create().texOffs(480, 38).addBox(-0.5F, -0.5F, -4.5F, 1.0F, 1.0F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        // The splay is 0.22 rad out along the pivot's direction from the centre. xRot is 0.22·sin
        // of the angle and yRot is -0.22·cos of it; at 342° that gives -0.068 and -0.209. With the
        // box pointing toward -z, these signs push the tip toward +x and -y, the same side as the
        // pivot.
        PartDefinition t90 = head.addOrReplaceChild("t9_0",
                CubeListBuilder.create().texOffs(463, 0).addBox(-1.1F, -1.1F, -9.0F, 2.2F, 2.2F, 9.0F),
                PartPose.offsetAndRotation(3.8F, -1.24F, -5.5F, -0.068F, -0.209F, 0.0F));
        PartDefinition t91 = t90.addOrReplaceChild("t9_1",
                CubeListBuilder.create().texOffs(209, 38).addBox(-0.9F, -0.9F, -7.5F, 1.8F, 1.8F, 7.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -9.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition t92 = t91.addOrReplaceChild("t9_2",
                CubeListBuilder.create().texOffs(363, 38).addBox(-0.7F, -0.7F, -6.0F, 1.4F, 1.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -7.5F, 0.0F, 0.0F, 0.0F));
        // The last tip is added like the others. Any tentacle count that other code assumes, and
        // the t<i>_<j> names, have to stay in step with these ten chains.
        t92.addOrReplaceChild("t9_3",
                CubeListBuilder.create().texOffs(491, 38).addBox(-0.5F, -0.5F, -4.5F, 1.0F, 1.0F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));

        // The texture size is not stored in the mesh; callers pass the constants above when they
        // create the layer.
        return mesh;
    }

    /**
     * The class holds only static members, so the private constructor blocks instances.
     */
    private CamerocerasMesh() {}
}
