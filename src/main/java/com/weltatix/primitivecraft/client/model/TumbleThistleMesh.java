package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Tumble thistle mesh: the plant with its spiky ball and the stem, which TumbleThistleModel rolls
 * as one.
 */
public final class TumbleThistleMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Plant pivot at the centre of the ball, 4 up, so the model can roll the whole plant about
        // it.
        PartDefinition plant = root.addOrReplaceChild("plant", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The ball is centred on the plant pivot at y 20. The core spans ±3.5 and the crosspieces
        // ±4, so the lowest tip touches y 24. The stem spans y 22 to 24 (20 + 2 + box 0 to 2),
        // inside the ball at rest. With the ball lifted 2, the tip rises to 22, the stem's top.
        plant.addOrReplaceChild("ball",
                CubeListBuilder.create()
                        // tangle of dry stems
                        .texOffs(0, 0).addBox(-3.5F, -3.5F, -3.5F, 7.0F, 7.0F, 7.0F)
                        // spiky crosspieces
                        .texOffs(16, 14).addBox(-4.0F, -2.0F, -2.0F, 8.0F, 4.0F, 4.0F)
                        .texOffs(0, 14).addBox(-2.0F, -4.0F, -2.0F, 4.0F, 8.0F, 4.0F)
                        .texOffs(28, 0).addBox(-2.0F, -2.0F, -4.0F, 4.0F, 4.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Stem: the stalk that still roots the plant; while it shows, the model lifts the ball 2
        // onto it.
        plant.addOrReplaceChild("stem",
                CubeListBuilder.create().texOffs(40, 14).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private TumbleThistleMesh() {}
}
