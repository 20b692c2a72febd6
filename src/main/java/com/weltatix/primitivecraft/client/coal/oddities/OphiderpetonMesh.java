/*
 * Builds the ophiderpeton part tree: a head with a child jaw, and eight body parts hung directly
 * on the root rather than chained. Because the parts are siblings, OphiderpetonModel can set each
 * part's x, y, z, pitch and yaw outright from the render state every frame. That also overwrites
 * the head's offset, so the offsets given here only show the rest layout.
 */
package com.weltatix.primitivecraft.client.coal.oddities;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The {@code ophiderpeton} mesh: head plus eight body parts that receive the
 * elementwise pose of {@link OphiderpetonRenderer}.
 */
public final class OphiderpetonMesh
{
    /**
     * The texture must span the widest UV strip: seg_3 at u 54 with a 3x2x2 box takes 2*(3+2) = 10
     * columns and ends exactly at 64.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 32;

    public static MeshDefinition create()
    {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.5F, -1.0F, -3.0F, 3.0F, 1.0F, 3.0F)
                        .texOffs(32, 4).addBox(-1.0F, -1.0F, -4.0F, 2.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, -2.5F, 0.0F, 0.0F, 0.0F));
        // The jaw box hangs below the head pivot (y 0 to 1) and hinges 0.5 px behind it, so a
        // positive xRot in the model opens it downward.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(12, 0).addBox(-1.5F, 0.0F, -2.5F, 3.0F, 1.0F, 3.0F)
                        .texOffs(38, 4).addBox(-1.0F, 0.0F, -3.5F, 2.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -0.5F, 0.0F, 0.0F, 0.0F));

        // Body parts from the neck back, each posed at its joint by the renderer.
        root.addOrReplaceChild("seg_0", CubeListBuilder.create()
                        .texOffs(24, 0).addBox(-1.5F, -1.0F, -0.25F, 3.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("seg_1", CubeListBuilder.create()
                        .texOffs(34, 0).addBox(-1.5F, -1.0F, -0.25F, 3.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, -0.25F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("seg_2", CubeListBuilder.create()
                        .texOffs(44, 0).addBox(-1.5F, -1.0F, -0.25F, 3.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 1.5F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("seg_3", CubeListBuilder.create()
                        .texOffs(54, 0).addBox(-1.5F, -1.0F, -0.25F, 3.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 3.25F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("seg_4", CubeListBuilder.create()
                        .texOffs(0, 4).addBox(-1.5F, -1.0F, -0.25F, 3.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 5.0F, 0.0F, 0.0F, 0.0F));
        // From here the body tapers: 2 px wide, then 1 px tall with its top at the pivot, then 1
        // px wide at the tail tip.
        root.addOrReplaceChild("seg_5", CubeListBuilder.create()
                        .texOffs(10, 4).addBox(-1.0F, -1.0F, -0.25F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 6.75F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("seg_6", CubeListBuilder.create()
                        .texOffs(18, 4).addBox(-1.0F, 0.0F, -0.25F, 2.0F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 8.5F, 0.0F, 0.0F, 0.0F));
        root.addOrReplaceChild("seg_7", CubeListBuilder.create()
                        .texOffs(26, 4).addBox(-0.5F, 0.0F, -0.25F, 1.0F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 23.0F, 10.25F, 0.0F, 0.0F, 0.0F));
        return mesh;
    }

    private OphiderpetonMesh()
    {
    }
}
