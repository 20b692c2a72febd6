/*
 * Builds the Stupendemys part tree: a body pivot carrying the stacked shell boxes, two horns, a
 * neck with head and jaw, a tail and four legs of three segments each. Every other part hangs from
 * the body, so moving the body in StupendemysModel carries the whole animal. That model finds each
 * part by the names given here through getChild, so renaming one here breaks its constructor.
 * StupendemysModel pairs the result with the texture size below and scales it for the young.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The Stupendemys' static mesh: a layered shell, horns, neck, head with jaw, tail and four legs
 * of upper, lower and foot parts. All motion is pose-driven by {@link StupendemysModel}.
 *
 * <p>UV layout: 256 x 128.
 */
public final class StupendemysMesh {
    /**
     * The UV sheet size passed to LayerDefinition.create; every texOffs below is placed within
     * this 256 by 128 sheet.
     */
    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Only static members are used, so the constructor is private.
     */
    private StupendemysMesh() {
    }

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body pivot sits 15 units down and parents every other part. Its boxes narrow from
        // the 30-wide rim to the 12-wide peak at y -9, with the plate below. The model adds to
        // body.y for the stride bob and the warning lift, and to its xRot for the tip back.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // shell rim
                        .texOffs(0, 0).addBox(-15.0F, -2.0F, -18.0F, 30.0F, 3.0F, 36.0F)
                        // carapace, tapering to the shell peak
                        .texOffs(132, 0).addBox(-13.0F, -5.0F, -16.0F, 26.0F, 3.0F, 32.0F)
                        .texOffs(112, 39).addBox(-10.0F, -8.0F, -13.0F, 20.0F, 3.0F, 26.0F)
                        .texOffs(0, 71).addBox(-6.0F, -9.0F, -9.0F, 12.0F, 1.0F, 18.0F)
                        // lower shell plate
                        .texOffs(0, 39).addBox(-13.0F, 1.0F, -15.0F, 26.0F, 2.0F, 30.0F),
                PartPose.offsetAndRotation(0.0F, 15.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The horns, parented to the body at the front corners of the shell
        body.addOrReplaceChild("left_horn",
                CubeListBuilder.create().texOffs(124, 71)
                        .addBox(-1.5F, -1.5F, -7.0F, 3.0F, 3.0F, 8.0F),
                PartPose.offsetAndRotation(11.5F, -3.0F, -16.5F, -0.25F, -0.35F, 0.0F));
        // Mirror of the left horn: x and yaw change sign, pitch stays the same. The model shows or
        // hides both horns together from the male flag.
        body.addOrReplaceChild("right_horn",
                CubeListBuilder.create().texOffs(146, 71)
                        .addBox(-1.5F, -1.5F, -7.0F, 3.0F, 3.0F, 8.0F),
                PartPose.offsetAndRotation(-11.5F, -3.0F, -16.5F, -0.25F, 0.35F, 0.0F));

        // Sits on the shell's front edge at z -17, pitched down 0.15; the model adds to its xRot
        // to rear up and to its yRot for the idle sway.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create()
                        .texOffs(60, 71).addBox(-3.0F, -3.0F, -10.0F, 6.0F, 6.0F, 11.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -17.0F, -0.15F, 0.0F, 0.0F));

        // Placed near the neck box's far end, which reaches z -10. The pitch of +0.15 cancels the
        // neck's -0.15, so at rest the head is level with the body. The two zero-width boxes at x
        // ±3.5 are flat side panels.
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(94, 71).addBox(-3.5F, -3.0F, -7.0F, 7.0F, 6.0F, 8.0F)
                        .texOffs(208, 90).addBox(-2.5F, -1.5F, -9.0F, 5.0F, 3.0F, 2.0F)
                        .texOffs(222, 90).addBox(3.5F, -2.0F, -5.0F, 0.0F, 2.0F, 2.0F)
                        .texOffs(226, 90).addBox(-3.5F, -2.0F, -5.0F, 0.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -9.5F, 0.15F, 0.0F, 0.0F));
        // The pivot is at the jaw box's rear edge, so an added xRot swings the jaw about that
        // edge; the model adds 0.6 per unit of warn and 0.8 per unit of bite.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(0, 90)
                        .addBox(-3.0F, 0.0F, -7.5F, 6.0F, 2.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 1.5F, -1.5F, 0.0F, 0.0F, 0.0F));

        // Pivots on the shell's rear edge at z 17 with its box growing backward, pitched 0.3; the
        // model adds a yRot sway on land.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create()
                        .texOffs(28, 90).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 17.0F, 0.3F, 0.0F, 0.0F));

        // Legs: an upper stump under the shell's edge, a lower segment and a flat foot plate.
        // Front and hind legs bend in opposite directions.
        PartDefinition lfu = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(168, 71)
                        .addBox(-2.0F, -2.5F, -2.0F, 4.0F, 6.5F, 4.0F),
                PartPose.offsetAndRotation(11.5F, 1.5F, -10.0F, -0.4851F, 0.0F, 0.0F));
        // Each joint sits at the bottom of its parent box: -2.5 + 6.5 = 4 for the lower, -0.5 + 4
        // = 3.5 for the foot. The rest pitches sum to zero (-0.4851 + 1.0472 - 0.5621 = 0), so the
        // foot plate lies parallel to the body.
        PartDefinition lfl = lfu.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(48, 90)
                        .addBox(-2.0F, -0.5F, -2.0F, 4.0F, 4.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 1.0472f, 0.0F, 0.0F));
        // The plate reaches from z -4.5 to 1.5, so most of it lies forward of the ankle.
        lfl.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(112, 90)
                        .addBox(-3.0F, 0.0F, -4.5F, 6.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.5621F, 0.0F, 0.0F));

        // Mirror of the left front leg at x -11.5 with the same pitches.
        PartDefinition rfu = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(184, 71)
                        .addBox(-2.0F, -2.5F, -2.0F, 4.0F, 6.5F, 4.0F),
                PartPose.offsetAndRotation(-11.5F, 1.5F, -10.0F, -0.4851F, 0.0F, 0.0F));
        PartDefinition rfl = rfu.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(64, 90)
                        .addBox(-2.0F, -0.5F, -2.0F, 4.0F, 4.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 1.0472f, 0.0F, 0.0F));
        rfl.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(136, 90)
                        .addBox(-3.0F, 0.0F, -4.5F, 6.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.5621F, 0.0F, 0.0F));

        // Hind legs sit at z 11 and x ±11, and every pitch is negated, so the knee bends the other
        // way. The rest pitches still sum to zero.
        PartDefinition lhu = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(200, 71)
                        .addBox(-2.0F, -2.5F, -2.0F, 4.0F, 6.5F, 4.0F),
                PartPose.offsetAndRotation(11.0F, 1.5F, 11.0F, 0.4851F, 0.0F, 0.0F));
        PartDefinition lhl = lhu.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(80, 90)
                        .addBox(-2.0F, -0.5F, -2.0F, 4.0F, 4.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -1.0472f, 0.0F, 0.0F));
        lhl.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(160, 90)
                        .addBox(-3.0F, 0.0F, -4.5F, 6.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.5621F, 0.0F, 0.0F));

        // Mirror of the left hind leg at x -11.
        PartDefinition rhu = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(216, 71)
                        .addBox(-2.0F, -2.5F, -2.0F, 4.0F, 6.5F, 4.0F),
                PartPose.offsetAndRotation(-11.0F, 1.5F, 11.0F, 0.4851F, 0.0F, 0.0F));
        PartDefinition rhl = rhu.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(96, 90)
                        .addBox(-2.0F, -0.5F, -2.0F, 4.0F, 4.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -1.0472f, 0.0F, 0.0F));
        rhl.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(184, 90)
                        .addBox(-3.0F, 0.0F, -4.5F, 6.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.5621F, 0.0F, 0.0F));

        // Each call builds a new definition tree.
        return mesh;
    }
}
