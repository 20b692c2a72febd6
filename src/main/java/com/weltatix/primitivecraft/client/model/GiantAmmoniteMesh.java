/*
 * Builds the resting shape of a coiled-shell creature: one shell part on the root with three
 * boxes, a head on the shell's front face, and ten arms of three chained segments on the head. The
 * arm bases sit on a ring round the head's front face and tilt outward from it. Each middle and
 * tip segment hinges at the far end of the one before it with the same small curl. Offsets are
 * pixels from the parent's pivot with y growing downward, so posing the shell carries the head and
 * all thirty arm segments.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Giant ammonite mesh: the coiled shell with the head at its aperture and ten three-segment arms.
 */
public final class GiantAmmoniteMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * Height of the same sheet. The shell's unwrap fills rows 0 to 40, and the arm strips fill the
     * rows down to 59.2, where the tips at v 56, each 3.2 tall, end.
     */
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Returns a fresh tree on each call. Parts that get children are kept in locals because
     * addOrReplaceChild returns the part it adds, and a name repeated under one parent replaces
     * the earlier part.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Shell pivot at y 12: a tall planispiral coil standing on edge, the aperture facing -z.
        PartDefinition shell = root.addOrReplaceChild("shell",
                CubeListBuilder.create()
                        // coiled shell
                        .texOffs(0, 0).addBox(-4.0F, -10.0F, -8.0F, 8.0F, 20.0F, 20.0F)
                        // keel over the top
                        .texOffs(56, 0).addBox(-3.0F, -12.0F, -5.0F, 6.0F, 2.0F, 14.0F)
                        // outer whorl
                        .texOffs(96, 0).addBox(-3.5F, -8.0F, 12.0F, 7.0F, 14.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 12.0F, 2.0F, 0.0F, 0.0F, 0.0F));
        // Pivots on the shell box's front face (z -8), 5 below the shell pivot. Its box reaches 4
        // further forward, which gives the arms a base plane at z -4 in head space. On the sheet
        // it sits at (0, 40), straight under the shell's unwrap, which is 2×(8+20) = 56 wide and
        // 20+20 = 40 tall. The keel and the whorl follow at u 56 and at 56 + 2×(6+14) = 96.
        PartDefinition head = shell.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 40).addBox(-3.0F, -3.0F, -4.0F, 6.0F, 6.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, -8.0F, 0.0F, 0.0F, 0.0F));
        // Ten arms of three segments round the mouth, spread evenly at rest.
        PartDefinition arm00 = head.addOrReplaceChild("arm_0_0",
                CubeListBuilder.create().texOffs(20, 40).addBox(-0.6F, -0.6F, -4.0F, 1.2F, 1.2F, 4.0F),
                PartPose.offsetAndRotation(1.9F, 0.62F, -4.0F, -0.108F, 0.333F, 0.0F));
        // The middle segment hinges at z -4, the far end of the base, and the tip hinges at z
        // -3.2, the far end of the middle. Each adds xRot 0.1, so an arm reaches 4 + 3.2 + 2.4 =
        // 9.6 before the curl.
        PartDefinition arm01 = arm00.addOrReplaceChild("arm_0_1",
                CubeListBuilder.create().texOffs(11, 50).addBox(-0.5F, -0.5F, -3.2F, 1.0F, 1.0F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.1F, 0.0F, 0.0F));
        arm01.addOrReplaceChild("arm_0_2",
                CubeListBuilder.create().texOffs(101, 50).addBox(-0.4F, -0.4F, -2.4F, 0.8F, 0.8F, 2.4F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.2F, 0.1F, 0.0F, 0.0F));
        // The base of arm i lies on a ring of radius 2 at angle θ = 18° + 36°·i. Arm 1 at 54°
        // gives (2·cos 54°, 2·sin 54°) = (1.18, 1.62). Its outward tilt is xRot = -0.35·sin θ and
        // yRot = 0.35·cos θ, here -0.283 and 0.206. Arm 0 at 18° gives 1.9, 0.62, -0.108 and 0.333
        // the same way.
        PartDefinition arm10 = head.addOrReplaceChild("arm_1_0",
                CubeListBuilder.create().texOffs(31, 40).addBox(-0.6F, -0.6F, -4.0F, 1.2F, 1.2F, 4.0F),
                PartPose.offsetAndRotation(1.18F, 1.62F, -4.0F, -0.283F, 0.206F, 0.0F));
        // Bases unwrap to 2×(1.2+4) = 10.4 wide and step by 11 from u 20. Middles unwrap to 8.4
        // and step by 9 from u 11, and tips unwrap to 6.4 and step by 7. The base of arm 9 wraps
        // to (0, 50), and tips 3 to 9 move to row 56.
        PartDefinition arm11 = arm10.addOrReplaceChild("arm_1_1",
                CubeListBuilder.create().texOffs(20, 50).addBox(-0.5F, -0.5F, -3.2F, 1.0F, 1.0F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.1F, 0.0F, 0.0F));
        arm11.addOrReplaceChild("arm_1_2",
                CubeListBuilder.create().texOffs(108, 50).addBox(-0.4F, -0.4F, -2.4F, 0.8F, 0.8F, 2.4F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.2F, 0.1F, 0.0F, 0.0F));
        // At θ = 90° the ring point is (0, 2): sin θ = 1 and cos θ = 0 give xRot -0.35 and yRot 0.
        // With y growing downward, this is the lowest arm.
        PartDefinition arm20 = head.addOrReplaceChild("arm_2_0",
                CubeListBuilder.create().texOffs(42, 40).addBox(-0.6F, -0.6F, -4.0F, 1.2F, 1.2F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 2.0F, -4.0F, -0.35F, 0.0F, 0.0F));
        PartDefinition arm21 = arm20.addOrReplaceChild("arm_2_1",
                CubeListBuilder.create().texOffs(29, 50).addBox(-0.5F, -0.5F, -3.2F, 1.0F, 1.0F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.1F, 0.0F, 0.0F));
        arm21.addOrReplaceChild("arm_2_2",
                CubeListBuilder.create().texOffs(115, 50).addBox(-0.4F, -0.4F, -2.4F, 0.8F, 0.8F, 2.4F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.2F, 0.1F, 0.0F, 0.0F));
        // Mirrors arm 1 across x = 0 at θ = 126°: the x offset and yRot change sign and the other
        // values stay.
        PartDefinition arm30 = head.addOrReplaceChild("arm_3_0",
                CubeListBuilder.create().texOffs(53, 40).addBox(-0.6F, -0.6F, -4.0F, 1.2F, 1.2F, 4.0F),
                PartPose.offsetAndRotation(-1.18F, 1.62F, -4.0F, -0.283F, -0.206F, 0.0F));
        PartDefinition arm31 = arm30.addOrReplaceChild("arm_3_1",
                CubeListBuilder.create().texOffs(38, 50).addBox(-0.5F, -0.5F, -3.2F, 1.0F, 1.0F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.1F, 0.0F, 0.0F));
        arm31.addOrReplaceChild("arm_3_2",
                CubeListBuilder.create().texOffs(0, 56).addBox(-0.4F, -0.4F, -2.4F, 0.8F, 0.8F, 2.4F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.2F, 0.1F, 0.0F, 0.0F));
        PartDefinition arm40 = head.addOrReplaceChild("arm_4_0",
                CubeListBuilder.create().texOffs(64, 40).addBox(-0.6F, -0.6F, -4.0F, 1.2F, 1.2F, 4.0F),
                PartPose.offsetAndRotation(-1.9F, 0.62F, -4.0F, -0.108F, -0.333F, 0.0F));
        PartDefinition arm41 = arm40.addOrReplaceChild("arm_4_1",
                CubeListBuilder.create().texOffs(47, 50).addBox(-0.5F, -0.5F, -3.2F, 1.0F, 1.0F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.1F, 0.0F, 0.0F));
        arm41.addOrReplaceChild("arm_4_2",
                CubeListBuilder.create().texOffs(7, 56).addBox(-0.4F, -0.4F, -2.4F, 0.8F, 0.8F, 2.4F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.2F, 0.1F, 0.0F, 0.0F));
        // Mirrors arm 4 across y = 0 at θ = 198°: the y offset and xRot change sign, so sin θ =
        // -0.309 gives xRot +0.108.
        PartDefinition arm50 = head.addOrReplaceChild("arm_5_0",
                CubeListBuilder.create().texOffs(75, 40).addBox(-0.6F, -0.6F, -4.0F, 1.2F, 1.2F, 4.0F),
                PartPose.offsetAndRotation(-1.9F, -0.62F, -4.0F, 0.108F, -0.333F, 0.0F));
        PartDefinition arm51 = arm50.addOrReplaceChild("arm_5_1",
                CubeListBuilder.create().texOffs(56, 50).addBox(-0.5F, -0.5F, -3.2F, 1.0F, 1.0F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.1F, 0.0F, 0.0F));
        arm51.addOrReplaceChild("arm_5_2",
                CubeListBuilder.create().texOffs(14, 56).addBox(-0.4F, -0.4F, -2.4F, 0.8F, 0.8F, 2.4F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.2F, 0.1F, 0.0F, 0.0F));
        PartDefinition arm60 = head.addOrReplaceChild("arm_6_0",
                CubeListBuilder.create().texOffs(86, 40).addBox(-0.6F, -0.6F, -4.0F, 1.2F, 1.2F, 4.0F),
                PartPose.offsetAndRotation(-1.18F, -1.62F, -4.0F, 0.283F, -0.206F, 0.0F));
        PartDefinition arm61 = arm60.addOrReplaceChild("arm_6_1",
                CubeListBuilder.create().texOffs(65, 50).addBox(-0.5F, -0.5F, -3.2F, 1.0F, 1.0F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.1F, 0.0F, 0.0F));
        arm61.addOrReplaceChild("arm_6_2",
                CubeListBuilder.create().texOffs(21, 56).addBox(-0.4F, -0.4F, -2.4F, 0.8F, 0.8F, 2.4F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.2F, 0.1F, 0.0F, 0.0F));
        // At θ = 270° the point is (0, -2), the top of the ring, and the tilt is all xRot, +0.35.
        PartDefinition arm70 = head.addOrReplaceChild("arm_7_0",
                CubeListBuilder.create().texOffs(97, 40).addBox(-0.6F, -0.6F, -4.0F, 1.2F, 1.2F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, -4.0F, 0.35F, 0.0F, 0.0F));
        PartDefinition arm71 = arm70.addOrReplaceChild("arm_7_1",
                CubeListBuilder.create().texOffs(74, 50).addBox(-0.5F, -0.5F, -3.2F, 1.0F, 1.0F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.1F, 0.0F, 0.0F));
        arm71.addOrReplaceChild("arm_7_2",
                CubeListBuilder.create().texOffs(28, 56).addBox(-0.4F, -0.4F, -2.4F, 0.8F, 0.8F, 2.4F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.2F, 0.1F, 0.0F, 0.0F));
        PartDefinition arm80 = head.addOrReplaceChild("arm_8_0",
                CubeListBuilder.create().texOffs(108, 40).addBox(-0.6F, -0.6F, -4.0F, 1.2F, 1.2F, 4.0F),
                PartPose.offsetAndRotation(1.18F, -1.62F, -4.0F, 0.283F, 0.206F, 0.0F));
        PartDefinition arm81 = arm80.addOrReplaceChild("arm_8_1",
                CubeListBuilder.create().texOffs(83, 50).addBox(-0.5F, -0.5F, -3.2F, 1.0F, 1.0F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.1F, 0.0F, 0.0F));
        arm81.addOrReplaceChild("arm_8_2",
                CubeListBuilder.create().texOffs(35, 56).addBox(-0.4F, -0.4F, -2.4F, 0.8F, 0.8F, 2.4F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.2F, 0.1F, 0.0F, 0.0F));
        PartDefinition arm90 = head.addOrReplaceChild("arm_9_0",
                CubeListBuilder.create().texOffs(0, 50).addBox(-0.6F, -0.6F, -4.0F, 1.2F, 1.2F, 4.0F),
                PartPose.offsetAndRotation(1.9F, -0.62F, -4.0F, 0.108F, 0.333F, 0.0F));
        PartDefinition arm91 = arm90.addOrReplaceChild("arm_9_1",
                CubeListBuilder.create().texOffs(92, 50).addBox(-0.5F, -0.5F, -3.2F, 1.0F, 1.0F, 3.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.1F, 0.0F, 0.0F));
        arm91.addOrReplaceChild("arm_9_2",
                CubeListBuilder.create().texOffs(42, 56).addBox(-0.4F, -0.4F, -2.4F, 0.8F, 0.8F, 2.4F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.2F, 0.1F, 0.0F, 0.0F));

        return mesh;
    }

    private GiantAmmoniteMesh() {}
}
