package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Reticulated python mesh: the head and a nested chain of six body segments along +z. */
public final class ReticulatedPythonMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 32;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The head leads; seg1 to seg6 are nested behind it, each pivoted at the end of the one
        // before, so the model's hang, coil and glide rotations carry down the body.
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head
                        .texOffs(0, 21).addBox(-2.0F, -1.5F, -5.0F, 4.0F, 3.0F, 5.0F)
                        // snout
                        .texOffs(18, 21).addBox(-1.5F, -1.0F, -7.0F, 3.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 21.0F, -18.0F, 0.0F, 0.0F, 0.0F));
        // seg1 pivots at the head's back face (the head box ends at z 0), 0.2 lower.
        PartDefinition seg1 = head.addOrReplaceChild("seg1",
                CubeListBuilder.create().texOffs(20, 11).addBox(-1.5F, -1.2F, 0.0F, 3.0F, 3.0F, 6.2F),
                PartPose.offsetAndRotation(0.0F, 0.2F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Each box is 6.2 deep, but the next pivot is only 6 on, so neighbours overlap by 0.2.
        // From the head at z -18, seg6 starts at -18 + 5 × 6 = 12 and ends at 18.2; the snout
        // starts at -25.
        PartDefinition seg2 = seg1.addOrReplaceChild("seg2",
                CubeListBuilder.create().texOffs(42, 0).addBox(-1.8F, -1.5F, 0.0F, 3.6F, 3.6F, 6.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 6.0F, 0.0F, 0.0F, 0.0F));
        // Girth rises to 4 at seg3 and seg4, then tapers to 2.4 at seg6.
        PartDefinition seg3 = seg2.addOrReplaceChild("seg3",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -1.7F, 0.0F, 4.0F, 4.0F, 6.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 6.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg4 = seg3.addOrReplaceChild("seg4",
                CubeListBuilder.create().texOffs(21, 0).addBox(-2.0F, -1.7F, 0.0F, 4.0F, 4.0F, 6.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 6.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg5 = seg4.addOrReplaceChild("seg5",
                CubeListBuilder.create().texOffs(0, 11).addBox(-1.7F, -1.4F, 0.0F, 3.4F, 3.4F, 6.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 6.0F, 0.0F, 0.0F, 0.0F));
        // seg6 is the tip. A further segment would nest under it at z 6 so that it inherits the
        // chain's rotations.
        seg5.addOrReplaceChild("seg6",
                CubeListBuilder.create().texOffs(39, 11).addBox(-1.2F, -0.9F, 0.0F, 2.4F, 2.4F, 6.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 6.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private ReticulatedPythonMesh() {}
}
