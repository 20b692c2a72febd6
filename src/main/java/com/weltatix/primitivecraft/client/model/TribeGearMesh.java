package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Mesh for tribe gear: a standard (a tall pole with a crossbar, a hanging panel and a topper carrying
 *  two antlers) and an atlatl with a nocked dart. Sheet {@value #TEXTURE_WIDTH}x{@value #TEXTURE_HEIGHT}. */
public final class TribeGearMesh {

    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Part names standard, std_right_antler, std_left_antler, atlatl and dart are what callers
     * look the parts up by.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The standard: pole, crossbar, panel, two side strips and a block on top with the antlers.
        PartDefinition standard = root.addOrReplaceChild("standard", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.5F, -26.0F, 3.5F, 1.0F, 40.0F, 1.0F)       // pole
                        .texOffs(24, 41).addBox(-10.5F, -22.0F, 3.25F, 13.0F, 1.0F, 1.0F)    // crossbar
                        .texOffs(86, 0).addBox(-9.5F, -20.5F, 4.25F, 11.0F, 11.0F, 1.0F)    // panel
                        .texOffs(8, 41).addBox(-10.5F, -21.0F, 3.25F, 1.0F, 6.0F, 1.0F)     // left strip
                        .texOffs(12, 41).addBox(1.5F, -21.0F, 3.25F, 1.0F, 6.0F, 1.0F)      // right strip
                        .texOffs(110, 0).addBox(-6.0F, -29.0F, 1.5F, 4.0F, 3.0F, 5.0F),      // topper
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Antler tilted -0.45 rad on z to lean outward; the left antler mirrors it with +0.45 and
        // mirrored tine offsets.
        standard.addOrReplaceChild("std_right_antler", CubeListBuilder.create()
                        .texOffs(0, 41).addBox(-0.5F, -7.0F, -0.5F, 1.0F, 7.0F, 1.0F)       // main beam
                        .texOffs(52, 41).addBox(-2.5F, -4.0F, -0.5F, 2.0F, 1.0F, 1.0F)       // outer tine
                        .texOffs(64, 41).addBox(0.5F, -6.0F, -0.5F, 1.0F, 1.0F, 1.0F),       // inner tine
                PartPose.offsetAndRotation(-5.5F, -29.0F, 4.0F, 0.0F, 0.0F, -0.45F));
        // Pivots at x -5.5 and -2.5 sit 1.5 in from each edge of the topper, which spans x -6 to
        // -2, and on its top face at y -29.
        standard.addOrReplaceChild("std_left_antler", CubeListBuilder.create()
                        .texOffs(4, 41).addBox(-0.5F, -7.0F, -0.5F, 1.0F, 7.0F, 1.0F)       // main beam
                        .texOffs(58, 41).addBox(0.5F, -4.0F, -0.5F, 2.0F, 1.0F, 1.0F)        // outer tine
                        .texOffs(68, 41).addBox(-1.5F, -6.0F, -0.5F, 1.0F, 1.0F, 1.0F),      // inner tine
                PartPose.offsetAndRotation(-2.5F, -29.0F, 4.0F, 0.0F, 0.0F, 0.45F));

        // The atlatl: shaft along Z with a hook at its front, carrying the dart.
        PartDefinition atlatl = root.addOrReplaceChild("atlatl", CubeListBuilder.create()
                        .texOffs(58, 0).addBox(-0.5F, -0.5F, -10.5F, 1.0F, 1.0F, 13.0F)      // shaft
                        .texOffs(72, 41).addBox(-0.5F, 0.5F, -10.5F, 1.0F, 1.0F, 1.0F),      // hook
                PartPose.offsetAndRotation(-1.0F, 9.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Child of the atlatl with zero offset, so it moves with the shaft; hiding or moving it
        // alone leaves the atlatl in place.
        atlatl.addOrReplaceChild("dart", CubeListBuilder.create()
                        .texOffs(4, 0).addBox(-0.5F, 0.5F, -9.5F, 1.0F, 1.0F, 26.0F)         // dart shaft
                        .texOffs(16, 41).addBox(-0.5F, 1.5F, -8.5F, 1.0F, 2.0F, 3.0F),       // dart head
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * Holds only static factories and is never instantiated.
     */
    private TribeGearMesh() {
    }
}
