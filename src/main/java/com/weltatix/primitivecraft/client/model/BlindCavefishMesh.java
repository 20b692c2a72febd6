package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Blind cavefish mesh: a body and a tail that BlindCavefishModel beats on yRot. Z- is forward. */
public final class BlindCavefishMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 32;
    public static final int TEXTURE_HEIGHT = 32;

    /**
     * Nose to fin tip is 9.5 pixels: body 5, tail stock 2.5 and fin 2.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at y 21; the fish is small (its hitbox is half a block long).
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // pale, eyeless body
                        .texOffs(0, 0).addBox(-1.0F, -1.5F, -3.5F, 2.0F, 3.0F, 5.0F)
                        // dorsal fin
                        .texOffs(27, 0).addBox(-0.2F, -2.5F, -1.0F, 0.4F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 21.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The tail pivot at z 1.5 is the body box's back face (-3.5 plus 5), so the tail swings
        // from the body's rear edge. The fin starts at 2.5, where the stock ends.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create()
                        // tail stock
                        .texOffs(19, 0).addBox(-0.7F, -1.0F, 0.0F, 1.4F, 2.0F, 2.5F)
                        // tail fin
                        .texOffs(14, 0).addBox(-0.2F, -2.0F, 2.5F, 0.4F, 4.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.5F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private BlindCavefishMesh() {}
}
