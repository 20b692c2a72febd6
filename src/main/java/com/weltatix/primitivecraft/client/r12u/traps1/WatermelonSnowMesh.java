package com.weltatix.primitivecraft.client.r12u.traps1;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Watermelon snow: a flat bloom with side lobes, a smaller pan and a wide crust layered on top.
 */
public final class WatermelonSnowMesh {

    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Offset Y 24 puts the bloom on the ground plane. The main slab spans X -16..16 and Z
        // -14..14, and the lobes extend the outline out to X ±21 and Z -19..18.
        PartDefinition bloom = root.addOrReplaceChild("bloom",
                CubeListBuilder.create()
                        .texOffs(0, 31).addBox(-16.0F, -1.0F, -14.0F, 32.0F, 1.0F, 28.0F)
                        .texOffs(0, 60).addBox(-21.0F, -1.0F, -7.0F, 5.0F, 1.0F, 14.0F)
                        .texOffs(90, 60).addBox(16.0F, -1.0F, -8.0F, 5.0F, 1.0F, 12.0F)
                        .texOffs(0, 75).addBox(-8.0F, -1.0F, -19.0F, 14.0F, 1.0F, 5.0F)
                        .texOffs(38, 75).addBox(-6.0F, -1.0F, 14.0F, 12.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // A smaller pan raised slightly above the bloom.
        bloom.addOrReplaceChild("pan",
                CubeListBuilder.create()
                        .texOffs(38, 60).addBox(-7.0F, -1.4F, -6.0F, 14.0F, 1.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // A thin crust layer spanning the whole bloom, above the pan.
        bloom.addOrReplaceChild("crust",
                CubeListBuilder.create().texOffs(0, 0).addBox(-17.0F, -1.8F, -15.0F, 34.0F, 1.0F, 30.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private WatermelonSnowMesh() {
    }
}
