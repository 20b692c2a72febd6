package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Giant leech mesh: eight flattened root segments, front sucker first. */
public final class GiantLeechMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 16;

    /**
     * seg_1 to seg_5 are 2 wide, and each takes 2·(1.6+2) = 7.2 of an 8-wide slot starting at u 0.
     * The narrower end pieces seg_0, seg_6 and seg_7 (6.4 each) follow at u 40, 47 and 54, ending
     * at 60.4. Every patch is 2.8 tall (1.6+1.2), inside the 16-high sheet.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Eight segments; GiantLeechModel sets each one's y, z and pitch from the body frames every
        // frame, so these anchors are only a flat rest layout.
        root.addOrReplaceChild("seg_0",
                CubeListBuilder.create().texOffs(40, 0).addBox(-0.8F, -0.6F, -0.8F, 1.6F, 1.2F, 1.6F),
                PartPose.offsetAndRotation(0.0F, 23.0F, -4.5F, 0.0F, 0.0F, 0.0F));

        // The rest anchors step 1.3 along z while each box is 1.6 deep, so neighbours overlap by
        // 0.3 and leave no gap. seg_0 is frontmost at z -4.5.
        root.addOrReplaceChild("seg_1",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.0F, -0.6F, -0.8F, 2.0F, 1.2F, 1.6F),
                PartPose.offsetAndRotation(0.0F, 23.0F, -3.2F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_2",
                CubeListBuilder.create().texOffs(8, 0).addBox(-1.0F, -0.6F, -0.8F, 2.0F, 1.2F, 1.6F),
                PartPose.offsetAndRotation(0.0F, 23.0F, -1.9F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_3",
                CubeListBuilder.create().texOffs(16, 0).addBox(-1.0F, -0.6F, -0.8F, 2.0F, 1.2F, 1.6F),
                PartPose.offsetAndRotation(0.0F, 23.0F, -0.6F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_4",
                CubeListBuilder.create().texOffs(24, 0).addBox(-1.0F, -0.6F, -0.8F, 2.0F, 1.2F, 1.6F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 0.7F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_5",
                CubeListBuilder.create().texOffs(32, 0).addBox(-1.0F, -0.6F, -0.8F, 2.0F, 1.2F, 1.6F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 2.0F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_6",
                CubeListBuilder.create().texOffs(47, 0).addBox(-0.8F, -0.6F, -0.8F, 1.6F, 1.2F, 1.6F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 3.3F, 0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("seg_7",
                CubeListBuilder.create().texOffs(54, 0).addBox(-0.8F, -0.6F, -0.8F, 1.6F, 1.2F, 1.6F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 4.6F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private GiantLeechMesh() {}
}
