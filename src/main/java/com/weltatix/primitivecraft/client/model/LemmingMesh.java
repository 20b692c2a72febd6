/*
 * Builds the rest-pose part tree of a small four-legged model. create() fills a fresh
 * MeshDefinition whose root holds one "body" part. The head hangs from the body and carries the
 * jaw and whiskers, and a short tail sits at the body's rear. Four three-part legs (upper, lower,
 * foot) hang from the body's underside, each child pivoting where its parent segment ends. Each
 * call builds a new tree with no shared state.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Lemming mesh: a round body with a head (jaw, whiskers), a stub tail and short legs named after
 * the LemmingGait legs. Z- is forward.
 */
public final class LemmingMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * With the 64 width, the body box at (0, 0) unwraps to 2·(7 + 5) = 24 by 7 + 4 = 11 texels.
     * The head therefore starts at u 24 and the row of feet and small boxes at v 11, clear of it.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /** LemmingModel looks up every named part; its baby layer scales this mesh. */
    public static MeshDefinition create() {
        // Parents are created before their children because each child is attached through the
        // PartDefinition returned for its parent.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the LemmingGait rest y 20; the stubby legs hang from its underside.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // round body
                        .texOffs(0, 0).addBox(-2.5F, -2.0F, -3.0F, 5.0F, 4.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 1.0F, 0.0F, 0.0F, 0.0F));
        // The body box spans z -3 to 4 in its own frame, so the head pivot at z -3 sits on the
        // body's front face, 0.5 above its centre. The head box reaches 2.5 forward from there.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head
                        .texOffs(24, 0).addBox(-2.0F, -1.5F, -2.5F, 4.0F, 3.0F, 3.0F)
                        // left ear tuft
                        .texOffs(20, 11).addBox(1.0F, -2.5F, -0.5F, 1.0F, 1.0F, 1.0F)
                        // right ear tuft
                        .texOffs(24, 11).addBox(-2.0F, -2.5F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -3.0F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(54, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 0.5F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 1.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        // Zero depth makes this a flat 5-by-1 plane across the snout at z -2.5, the head box's
        // front face. Its unwrap is 2·(0 + 5) = 10 wide, starting at u 48.
        head.addOrReplaceChild("whiskers",
                CubeListBuilder.create().texOffs(48, 11).addBox(-2.5F, 0.0F, 0.0F, 5.0F, 1.0F, 0.0F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -2.5F, 0.0F, 0.0F, 0.0F));
        // The tail pivot at z 4 is the body's rear face, and the 0.3 rad x rotation tips the
        // 1-unit stub upward.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(28, 11).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.0F, 0.3F, 0.0F, 0.0F));
        // Each leg is three nested parts: the upper box ends 0.6 below its pivot, where the lower
        // pivots, and the lower likewise puts the foot 0.6 lower. Hind legs pitch the upper by
        // +0.5857, the lower by -1.1714 and the foot by +0.5857. The three add to zero, so the
        // foot lies level at rest. Front legs use the same numbers with every sign flipped.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(38, 0).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 1.6F, 1.0F),
                PartPose.offsetAndRotation(2.2F, 2.0F, 2.5F, 0.5857F, 0.0F, 0.0F));
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(32, 11).addBox(-0.4F, -0.5F, -0.4F, 0.8F, 1.1F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 0.6F, 0.0F, -1.1714F, 0.0F, 0.0F));
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(0, 11).addBox(-0.6F, 0.0F, -0.72F, 1.2F, 0.4F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 0.6F, 0.0F, 0.5857F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(42, 0).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 1.6F, 1.0F),
                PartPose.offsetAndRotation(-2.0F, 2.0F, -2.0F, -0.5857F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(36, 11).addBox(-0.4F, -0.5F, -0.4F, 0.8F, 1.1F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 0.6F, 0.0F, 1.1714F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(5, 11).addBox(-0.6F, 0.0F, -0.72F, 1.2F, 0.4F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 0.6F, 0.0F, -0.5857F, 0.0F, 0.0F));
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(46, 0).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 1.6F, 1.0F),
                PartPose.offsetAndRotation(-2.2F, 2.0F, 2.5F, 0.5857F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(40, 11).addBox(-0.4F, -0.5F, -0.4F, 0.8F, 1.1F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 0.6F, 0.0F, -1.1714F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(10, 11).addBox(-0.6F, 0.0F, -0.72F, 1.2F, 0.4F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 0.6F, 0.0F, 0.5857F, 0.0F, 0.0F));
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(50, 0).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 1.6F, 1.0F),
                PartPose.offsetAndRotation(2.0F, 2.0F, -2.0F, -0.5857F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(44, 11).addBox(-0.4F, -0.5F, -0.4F, 0.8F, 1.1F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 0.6F, 0.0F, 1.1714F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(15, 11).addBox(-0.6F, 0.0F, -0.72F, 1.2F, 0.4F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 0.6F, 0.0F, -0.5857F, 0.0F, 0.0F));

        return mesh;
    }

    private LemmingMesh() {}
}
