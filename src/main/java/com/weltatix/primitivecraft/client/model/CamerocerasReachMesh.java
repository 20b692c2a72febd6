package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Parts of the Cameroceras reach arm, drawn by CamerocerasRenderer one at a time along the arm: the
 * segment and the club at its end. Both sit at the root and point along -z.
 */
public final class CamerocerasReachMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 512;
    public static final int TEXTURE_HEIGHT = 256;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // One arm segment, 8 long along -z: at the renderer's 1.35 scale that is its 0.675-block
        // step.
        root.addOrReplaceChild("seg",
                CubeListBuilder.create().texOffs(38, 0).addBox(-1.5F, -1.5F, -8.0F, 3.0F, 3.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Both parts pivot at the origin with no rotation, which leaves all placement to the
        // renderer. The hook rides the club's top face: it spans y -4.0 to -2.5, meeting the club
        // top at -2.5.
        root.addOrReplaceChild("club",
                CubeListBuilder.create()
                        // club, centred on the tip by the renderer's shift
                        .texOffs(0, 0).addBox(-2.5F, -2.5F, -14.0F, 5.0F, 5.0F, 14.0F)
                        // hook
                        .texOffs(60, 0).addBox(-0.5F, -4.0F, -13.0F, 1.0F, 1.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private CamerocerasReachMesh() {}
}
