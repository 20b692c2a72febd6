package com.weltatix.primitivecraft.client.r10.forestlife;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Spotted woodpecker mesh: body with the head, folded wings, the stiff tail and legs. Z- is
 * forward.
 */
public final class SpottedWoodpeckerMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 32;

    /**
     * This returns a new mesh on each call. The body's -0.6 pitch is undone by the +0.6 on the
     * head and legs, so those sit level against the root.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at y 19, tilted up as a woodpecker sits against a trunk.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -1.5F, -2.5F, 3.0F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 19.0F, 0.0F, -0.6F, 0.0F, 0.0F));
        // The bill starts at the head's front face, z -1.5. Its UVs run 4.8 wide from u 59 to
        // 63.8.
        body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head with the red nape
                        .texOffs(49, 0).addBox(-1.2F, -2.0F, -1.5F, 2.4F, 2.2F, 2.2F)
                        // chisel bill
                        .texOffs(59, 0).addBox(-0.3F, -1.2F, -3.3F, 0.6F, 0.6F, 1.8F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -2.5F, 0.6F, 0.0F, 0.0F));
        // Each wing hangs from a body side (x 1.5 or -1.5) and runs z -2 to 3, 0.5 past the body's
        // back.
        body.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(16, 0).addBox(0.0F, 0.0F, 0.0F, 0.5F, 2.5F, 5.0F),
                PartPose.offsetAndRotation(1.5F, -1.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(27, 0).addBox(-0.5F, 0.0F, 0.0F, 0.5F, 2.5F, 5.0F),
                PartPose.offsetAndRotation(-1.5F, -1.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        // The tail's pivot is the body's back face at z 2.5. Its 0.3 pitch leaves it at -0.3 rad
        // overall.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create()
                        // stiff propping tail
                        .texOffs(38, 0).addBox(-1.0F, -0.3F, 0.0F, 2.0F, 0.6F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.5F, 0.3F, 0.0F, 0.0F));
        body.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(0, 8).addBox(-0.3F, 0.0F, -0.5F, 0.6F, 1.5F, 1.0F),
                PartPose.offsetAndRotation(0.8F, 1.5F, -0.5F, 0.6F, 0.0F, 0.0F));
        body.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(4, 8).addBox(-0.3F, 0.0F, -0.5F, 0.6F, 1.5F, 1.0F),
                PartPose.offsetAndRotation(-0.8F, 1.5F, -0.5F, 0.6F, 0.0F, 0.0F));

        return mesh;
    }

    private SpottedWoodpeckerMesh() {}
}
