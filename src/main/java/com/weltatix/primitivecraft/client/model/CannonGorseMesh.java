package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Cannon gorse mesh: the base with the crown, which carries three seed pods, each split into a left
 * and a right valve half.
 */
public final class CannonGorseMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Parts are stacked so each pivot is the top of the part below. The trunk top at y -10 carries
     * the crown, the bush top at -11 carries the pods, and each valve pivots at -2, the top of its
     * 2-high stem.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Base on the ground line (y 24): the root crown and the short trunk the crown sits on.
        PartDefinition base = root.addOrReplaceChild("base",
                CubeListBuilder.create()
                        // woody root crown
                        .texOffs(84, 0).addBox(-4.0F, -3.0F, -4.0F, 8.0F, 3.0F, 8.0F)
                        // trunk
                        .texOffs(116, 0).addBox(-1.5F, -10.0F, -1.5F, 3.0F, 7.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Crown: the spiny bush that turns to aim; the three seed pods ride on its top.
        PartDefinition crown = base.addOrReplaceChild("crown",
                CubeListBuilder.create()
                        // spiny gorse bush
                        .texOffs(0, 0).addBox(-6.0F, -8.0F, -6.0F, 12.0F, 8.0F, 12.0F)
                        // bush top
                        .texOffs(48, 0).addBox(-4.5F, -11.0F, -4.5F, 9.0F, 3.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Pods: each a stem with two valve halves that swell, crack and open on zRot.
        PartDefinition pod0 = crown.addOrReplaceChild("pod_0",
                CubeListBuilder.create()
                        // pod stem
                        .texOffs(54, 20).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -11.0F, -3.0F, -0.35F, 0.0F, 0.0F));
        // The left valve spans x 0 to 1.5 and the right -1.5 to 0, so the two meet at their shared
        // pivot. Turning them on zRot in opposite senses opens the seam between them.
        pod0.addOrReplaceChild("pod_0_l",
                CubeListBuilder.create().texOffs(0, 20).addBox(0.0F, -6.0F, -1.5F, 1.5F, 6.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        pod0.addOrReplaceChild("pod_0_r",
                CubeListBuilder.create().texOffs(9, 20).addBox(-1.5F, -6.0F, -1.5F, 1.5F, 6.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // pod_1 and pod_2 mirror each other at x ±2.6 with zRot -0.303 and 0.303, both tipped
        // 0.175 on xRot. pod_0 sits alone at the front with xRot -0.35.
        PartDefinition pod1 = crown.addOrReplaceChild("pod_1",
                CubeListBuilder.create()
                        // pod stem
                        .texOffs(58, 20).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(2.6F, -11.0F, 1.5F, 0.175F, 0.0F, -0.303F));
        pod1.addOrReplaceChild("pod_1_l",
                CubeListBuilder.create().texOffs(18, 20).addBox(0.0F, -6.0F, -1.5F, 1.5F, 6.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        pod1.addOrReplaceChild("pod_1_r",
                CubeListBuilder.create().texOffs(27, 20).addBox(-1.5F, -6.0F, -1.5F, 1.5F, 6.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition pod2 = crown.addOrReplaceChild("pod_2",
                CubeListBuilder.create()
                        // pod stem
                        .texOffs(62, 20).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-2.6F, -11.0F, 1.5F, 0.175F, 0.0F, 0.303F));
        pod2.addOrReplaceChild("pod_2_l",
                CubeListBuilder.create().texOffs(36, 20).addBox(0.0F, -6.0F, -1.5F, 1.5F, 6.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        pod2.addOrReplaceChild("pod_2_r",
                CubeListBuilder.create().texOffs(45, 20).addBox(-1.5F, -6.0F, -1.5F, 1.5F, 6.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private CannonGorseMesh() {}
}
