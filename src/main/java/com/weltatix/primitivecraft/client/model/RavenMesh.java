package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Raven mesh for the tribe's raven: body with the head, tail, folded wings and the legs. Z- is
 * forward.
 */
public final class RavenMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Both sides of the sheet are sized for the unwrap: the tail at u 43 unwraps to 43 + 2 × (2.4
     * + 4) = 55.8 of the 64 columns.
     */
    public static final int TEXTURE_HEIGHT = 32;

    /**
     * Builds a new tree on every call. The head, tail and legs each pitch 0.2 against the body's
     * -0.2 tilt, so they sit level (0.2 - 0.2 = 0). The wings have no pitch of their own, so they
     * lean with the body.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at y 19.5, tilted up a little as a perched raven.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 5.5F),
                PartPose.offsetAndRotation(0.0F, 19.5F, 0.0F, -0.2F, 0.0F, 0.0F));
        // The pivot is on the body's front face (z -3). The bill's box starts at z -2, the head
        // box's front, and juts 1.8 beyond it.
        body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head
                        .texOffs(0, 9).addBox(-1.2F, -1.5F, -2.0F, 2.4F, 2.4F, 2.2F)
                        // heavy bill
                        .texOffs(14, 9).addBox(-0.5F, -0.7F, -3.8F, 1.0F, 1.0F, 1.8F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -3.0F, 0.2F, 0.0F, 0.0F));
        // The pivot is at z 2.5, the body box's back face (-3 + 5.5).
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(43, 0).addBox(-1.2F, -0.3F, 0.0F, 2.4F, 0.6F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, 2.5F, 0.2F, 0.0F, 0.0F));
        // Wings folded along the flanks; the model opens them on zRot to flap.
        body.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(17, 0).addBox(0.0F, 0.0F, 0.0F, 0.5F, 2.5F, 6.0F),
                PartPose.offsetAndRotation(1.5F, -1.0F, -2.5F, 0.0F, 0.0F, 0.0F));
        // This mirrors left_wing: its box runs from x -0.5 to 0, so each wing lies flush on a
        // flank at x ±1.5. Both are 6 long from z -2.5, so they reach 1 past the body's back.
        body.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(30, 0).addBox(-0.5F, 0.0F, 0.0F, 0.5F, 2.5F, 6.0F),
                PartPose.offsetAndRotation(-1.5F, -1.0F, -2.5F, 0.0F, 0.0F, 0.0F));
        // The pivot is at y 1.5, the underside of the body box. Both legs are boxes of this one
        // part, so they can only move together.
        body.addOrReplaceChild("legs",
                CubeListBuilder.create()
                        // left leg
                        .texOffs(10, 9).addBox(0.4F, 0.0F, -0.3F, 0.5F, 3.0F, 0.5F)
                        // right leg
                        .texOffs(12, 9).addBox(-0.9F, 0.0F, -0.3F, 0.5F, 3.0F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 1.5F, 0.0F, 0.2F, 0.0F, 0.0F));

        return mesh;
    }

    private RavenMesh() {}
}
