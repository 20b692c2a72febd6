package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The boulder the Yeti throws: one rock centred on the root. YetiBoulderModel is static and looks
 * no part up.
 */
public final class YetiBoulderMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 256;
    /**
     * The core unwraps to 2*(24+24) = 96 by 24+24 = 48, which is why the other boxes start at u 96
     * and v 48. The back slab at u 204 takes 2*(2+20) = 44 and ends at 248, inside the 256 width.
     */
    public static final int TEXTURE_HEIGHT = 256;

    /**
     * The slabs are 20 across on a 24 core, leaving a 2-pixel step at every edge, and stand out 2,
     * so the rock spans -14 to 14 on each axis.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // One lumpy rock centred on the pivot, a core block with a slab on each face so its outline
        // reads round.
        root.addOrReplaceChild("boulder",
                CubeListBuilder.create()
                        // core block
                        .texOffs(0, 0).addBox(-12.0F, -12.0F, -12.0F, 24.0F, 24.0F, 24.0F)
                        // top face
                        .texOffs(0, 48).addBox(-10.0F, -14.0F, -10.0F, 20.0F, 2.0F, 20.0F)
                        // bottom face
                        .texOffs(80, 48).addBox(-10.0F, 12.0F, -10.0F, 20.0F, 2.0F, 20.0F)
                        // left face
                        .texOffs(96, 0).addBox(-14.0F, -10.0F, -10.0F, 2.0F, 20.0F, 20.0F)
                        // right face
                        .texOffs(140, 0).addBox(12.0F, -10.0F, -10.0F, 2.0F, 20.0F, 20.0F)
                        // front face
                        .texOffs(160, 48).addBox(-10.0F, -10.0F, -14.0F, 20.0F, 20.0F, 2.0F)
                        // back face
                        .texOffs(204, 48).addBox(-10.0F, -10.0F, 12.0F, 20.0F, 20.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * Only static members; the class is never instantiated.
     */
    private YetiBoulderMesh() {}
}
