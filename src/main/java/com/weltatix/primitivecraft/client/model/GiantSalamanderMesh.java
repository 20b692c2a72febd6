/*
 * Builds the giant salamander's part tree for a 64 by 64 texture from two root parts set one
 * behind the other along z. The chest carries the head, which holds the jaw, and the two front
 * legs; the hips carry a chain of three tail segments and the two hind legs. Because chest and
 * hips are siblings, moving or turning one does not carry the other. Each leg is an upper part
 * with a lower part hinged near its end.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Giant salamander mesh: two root parts, the chest (head with jaw, front legs) and the hips
 * (three-part tail, hind legs), with the GiantSalamanderGait legs placed under each. Z- is forward.
 */
public final class GiantSalamanderMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * At rest the chest box spans world z -6 to 0 and the hips box 0 to 6, so the two halves meet
     * at z 0.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Chest pivot at the GiantSalamanderGait rest (y 21, z -3); the front legs hang from it.
        PartDefinition chest = root.addOrReplaceChild("chest",
                CubeListBuilder.create()
                        // broad flat chest
                        .texOffs(0, 0).addBox(-3.5F, -1.5F, -3.0F, 7.0F, 3.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 21.0F, -3.0F, 0.0F, 0.0F, 0.0F));
        // The head pivots at z -3, the chest box's front face, since the chest box runs z -3 to 3.
        // The head also sits 0.3 above the chest pivot.
        PartDefinition head = chest.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // wide flat head
                        .texOffs(28, 9).addBox(-3.5F, -1.2F, -4.0F, 7.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -0.3F, -3.0F, 0.0F, 0.0F, 0.0F));
        // The jaw pivot at y 0.8 is the head box's underside, since the head box runs y -1.2 to
        // 0.8. Its 3.5-deep box, starting from pivot z -0.5, ends at z -4, flush with the head's
        // front.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(0, 16).addBox(-3.0F, 0.0F, -3.5F, 6.0F, 0.6F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.8F, -0.5F, 0.0F, 0.0F, 0.0F));
        // Upper legs are 3.6 long, running y -0.6 to 3.0, and the lower part hinges at y 3.0, the
        // upper box's end.
        PartDefinition leftFrontUpper = chest.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(19, 16).addBox(-0.6F, -0.6F, -0.6F, 1.2F, 3.6F, 1.2F),
                PartPose.offsetAndRotation(3.0F, 0.5F, 0.5F, -0.2021F, -0.003F, -1.8039F));
        leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(39, 16).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.5F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 1.589F));
        // The right leg shares the left leg's yaw, and its pitch and roll each add to the left
        // leg's to give -π: -0.2021 + -2.9395 and -1.8039 + -1.3377. Changing one side's angles
        // without the matching change on the other breaks this pairing.
        PartDefinition rightFrontUpper = chest.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(24, 16).addBox(-0.6F, -0.6F, -0.6F, 1.2F, 3.6F, 1.2F),
                PartPose.offsetAndRotation(-3.0F, 0.5F, 0.5F, -2.9395F, -0.003F, -1.3377F));
        rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(43, 16).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.5F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 1.589F));

        // Hips pivot at z 3 behind the chest; the hind legs and the tail hang from them.
        PartDefinition hips = root.addOrReplaceChild("hips",
                CubeListBuilder.create()
                        // hips and wrinkled flanks
                        .texOffs(26, 0).addBox(-3.0F, -1.5F, -3.0F, 6.0F, 3.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 3.0F, 0.0F, 0.0F, 0.0F));
        // The first tail segment starts at z 3, the rear face of the hips. Segment widths step
        // 3.2, 2.4 and 1.6, and each height is 0.85 of its width (2.72, 2.04, 1.36), so the tail
        // narrows and flattens toward the tip.
        PartDefinition tail1 = hips.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(0, 9).addBox(-1.6F, -1.6F, 0.0F, 3.2F, 2.72F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -0.3F, 3.0F, 0.0F, 0.0F, 0.0F));
        // Each segment is 4 long but offset by only 3.8, so consecutive segments overlap by 0.2 at
        // each joint.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(15, 9).addBox(-1.2F, -1.2F, 0.0F, 2.4F, 2.04F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.8F, 0.0F, 0.0F, 0.0F));
        tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(50, 9).addBox(-0.8F, -0.8F, 0.0F, 1.6F, 1.36F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.8F, 0.0F, 0.0F, 0.0F));
        // The hind legs sit at x ±2.5, inside the sides of the hips at ±3. They keep the same
        // pairing as the front legs: 0.1887 + 2.9529 = π and -1.8074 + -1.3342 = -π.
        PartDefinition leftHindUpper = hips.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(29, 16).addBox(-0.6F, -0.6F, -0.6F, 1.2F, 3.6F, 1.2F),
                PartPose.offsetAndRotation(2.5F, 0.5F, 0.5F, 0.1887F, -0.0163F, -1.8074F));
        leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(47, 16).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.5F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 1.5951F));
        PartDefinition rightHindUpper = hips.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(34, 16).addBox(-0.6F, -0.6F, -0.6F, 1.2F, 3.6F, 1.2F),
                PartPose.offsetAndRotation(-2.5F, 0.5F, 0.5F, 2.9529F, -0.0163F, -1.3342F));
        rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(51, 16).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.5F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 1.5951F));

        return mesh;
    }

    private GiantSalamanderMesh() {}
}
