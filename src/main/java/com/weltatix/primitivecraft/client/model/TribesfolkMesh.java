package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Tribesfolk mesh: the humanoid layout TribesfolkModel poses, head, body, arms and legs at the root
 * with the usual humanoid pivots. The child layer is this mesh at half size.
 */
public final class TribesfolkMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * At 128 columns, the rightmost box, right_leg at u 104, unwraps to 104 + 2 × (4 + 4) = 120.
     */
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The head pivots at the neck (y 0) with its box above, so it turns about the neck. The
        // hair shell is 0.5 larger on each side (9 against 8) and covers the top 3.
        root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head
                        .texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F)
                        // hair
                        .texOffs(0, 16).addBox(-4.5F, -8.5F, -4.5F, 9.0F, 3.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Humanoid layout at the usual 24-pixel height: torso from y 0 to 12, legs from 12 to 24.
        root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // torso with the hide wrap
                        .texOffs(32, 0).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The shoulders pivot at x ±5, y 2. The left arm spans x 4 to 8 and the right -8 to -4,
        // flush with the torso's sides, and both end at y 12, level with the hips.
        root.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(56, 0).addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offsetAndRotation(5.0F, 2.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(72, 0).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offsetAndRotation(-5.0F, 2.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The hips pivot at x ±1.9, so the 4-wide legs span -0.1 to 3.9 and -3.9 to 0.1,
        // overlapping by 0.2 at the middle. They end at y 24.
        root.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(88, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offsetAndRotation(1.9F, 12.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(104, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.offsetAndRotation(-1.9F, 12.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private TribesfolkMesh() {}
}
