/*
 * Builds the glyptodon's part tree, which GlyptodonModel wraps into a layer at the declared sheet
 * size and also scales down for its young layer. Every part hangs under the single root child
 * "body", so the offsets of head, tail and legs are relative to the body pivot and move with it
 * when the model shifts body.y for gait and hunker. The model's constructor looks up "body",
 * "head", "tail" and "tail_tip" by these exact names, so renaming any of them breaks it. Each leg
 * is a three-deep chain whose joint pitches cancel out, leaving the foot level.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Builds the {@link GlyptodonModel}'s layer definition on a 128x128 sheet: a
 * stepped, domed shell over a low body with flat rims along its sides, a squat
 * head with small ears, a two-part tail and four three-part legs.
 */
public final class GlyptodonMesh {

    /**
     * Read by GlyptodonModel.createBodyLayer; every texOffs below must fit inside this 128x128
     * sheet.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body pivot sits 13 pixels down from the root. The dome box spans x from -7.5 to 7.5,
        // so the zero-width rims at plus and minus 7.6 sit just outside it as flat panels.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 48).addBox(-5.0F, -2.0F, -8.0F, 10.0F, 5.0F, 16.0F)      // underbelly
                        .texOffs(0, 0).addBox(-7.5F, -5.0F, -10.0F, 15.0F, 6.0F, 20.0F)      // dome body
                        .texOffs(40, 26).addBox(-6.5F, -8.0F, -9.0F, 13.0F, 3.0F, 18.0F)     // upper shell
                        .texOffs(52, 48).addBox(-5.0F, -10.0F, -7.0F, 10.0F, 2.0F, 14.0F)    // shell crown
                        .texOffs(48, 69).addBox(-3.0F, -11.0F, -4.0F, 6.0F, 1.0F, 8.0F)      // spine ridge
                        .texOffs(70, 0).addBox(-7.6F, 1.0F, -10.0F, 0.0F, 2.0F, 20.0F)       // side rim
                        .texOffs(0, 26).addBox(7.6F, 1.0F, -10.0F, 0.0F, 2.0F, 20.0F),       // side rim
                PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The head pivot at z -9 sits just inside the dome's front face at -10. From that pivot
        // the skull reaches forward to -5 and the snout to -7.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(76, 69) // skull
                        .addBox(-2.5F, -2.0F, -5.0F, 5.0F, 4.0F, 5.0F)
                        .texOffs(48, 79) // head plate
                        .addBox(-3.0F, -2.5F, -4.5F, 6.0F, 1.0F, 4.0F)
                        .texOffs(16, 86) // snout
                        .addBox(-1.5F, -0.5F, -7.0F, 3.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -9.0F, 0.0F, 0.0F, 0.0F));
        // The ears are mirrored: each box extends outward from its pivot, and they tilt away from
        // each other by an equal and opposite 0.4 rad roll.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(26, 86).addBox(0.0F, -1.0F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(2.5F, -1.5F, -1.0F, 0.0F, 0.0F, -0.4F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(30, 86).addBox(-1.0F, -1.0F, -0.5F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(-2.5F, -1.5F, -1.0F, 0.0F, 0.0F, 0.4F));

        // The tail pivot at z 9.5 sits just inside the rear face at 10. It starts pitched 0.35
        // rad, and the model's hunker adds to this.
        PartDefinition tail = body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(96, 69).addBox(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 9.5F, 0.35F, 0.0F, 0.0F));
        // The tip pivot sits 3.5 along a 4-long tail box, so the two segments overlap by 0.5. The
        // tip adds 0.2 rad, for 0.55 in all.
        tail.addOrReplaceChild("tail_tip",
                CubeListBuilder.create().texOffs(112, 69).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.5F, 0.2F, 0.0F, 0.0F));

        // The front leg joint pitches are -0.2396, 0.4792 and -0.2396, which sum to zero, so the
        // foot ends flat. Each child pivot sits 3.5 below its parent's.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(100, 48).addBox(-2.0F, -2.5F, -2.0F, 4.0F, 6.0F, 4.0F),
                PartPose.offsetAndRotation(3.8F, 3.2F, -5.5F, -0.2396F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(0, 79).addBox(-1.5F, -0.5F, -1.5F, 3.0F, 4.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.4792F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(68, 79).addBox(-2.0F, 0.0F, -2.5F, 4.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.2396F, 0.0F, 0.0F));

        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(0, 69).addBox(-2.0F, -2.5F, -2.0F, 4.0F, 6.0F, 4.0F),
                PartPose.offsetAndRotation(-3.8F, 3.2F, -5.5F, -0.2396F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(12, 79).addBox(-1.5F, -0.5F, -1.5F, 3.0F, 4.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.4792F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(84, 79).addBox(-2.0F, 0.0F, -2.5F, 4.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.2396F, 0.0F, 0.0F));

        // The hind legs use the same magnitudes with the signs flipped (0.2396 - 0.4792 + 0.2396 =
        // 0), so the knee bends the other way while the foot stays flat.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(16, 69).addBox(-2.0F, -2.5F, -2.0F, 4.0F, 6.0F, 4.0F),
                PartPose.offsetAndRotation(3.8F, 3.2F, 5.5F, 0.2396F, 0.0F, 0.0F));
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(24, 79).addBox(-1.5F, -0.5F, -1.5F, 3.0F, 4.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.4792F, 0.0F, 0.0F));
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(100, 79).addBox(-2.0F, 0.0F, -2.5F, 4.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.2396F, 0.0F, 0.0F));

        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(32, 69).addBox(-2.0F, -2.5F, -2.0F, 4.0F, 6.0F, 4.0F),
                PartPose.offsetAndRotation(-3.8F, 3.2F, 5.5F, 0.2396F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(36, 79).addBox(-1.5F, -0.5F, -1.5F, 3.0F, 4.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.4792F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(0, 86).addBox(-2.0F, 0.0F, -2.5F, 4.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.2396F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * The private constructor leaves only the static create method and the size constants in use.
     */
    private GlyptodonMesh() {
    }
}
