package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The two projectiles the Great Teratorn spits, each a root part centred on its pivot: acid and
 * bone. TeratornProjectileRenderer draws one or the other.
 */
public final class TeratornProjectileMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 32;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        // Both projectiles hang off the root at zero pose. The acid's drip runs from the gob's
        // back face (z 2) to z 5. The bone is symmetric about the pivot: the shaft runs from z -5
        // to 5, with knuckles out to ±6.5, 13 long in all.
        PartDefinition root = mesh.getRoot();

        // Acid: a gob of stomach acid, centred on the pivot.
        root.addOrReplaceChild("acid",
                CubeListBuilder.create()
                        // gob of acid
                        .texOffs(23, 0).addBox(-2.0F, -2.0F, -2.0F, 4.0F, 4.0F, 4.0F)
                        // trailing drip
                        .texOffs(39, 0).addBox(-1.0F, -1.0F, 2.0F, 2.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Bone: a thrown-up bone, centred on the pivot and lying along z.
        root.addOrReplaceChild("bone",
                CubeListBuilder.create()
                        // shaft
                        .texOffs(0, 0).addBox(-0.75F, -0.75F, -5.0F, 1.5F, 1.5F, 10.0F)
                        // front knuckle
                        .texOffs(49, 0).addBox(-1.5F, -1.5F, -6.5F, 3.0F, 3.0F, 1.5F)
                        // back knuckle
                        .texOffs(0, 12).addBox(-1.5F, -1.5F, 5.0F, 3.0F, 3.0F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private TeratornProjectileMesh() {}
}
