/*
 * Builds the dog's part tree as a new MeshDefinition for a 64 by 64 sheet. The body is the root's
 * only child. It carries the mane, the head with its jaw and ears, the tail and four three-segment
 * legs, and each leg hangs directly from the body. Offsets are in parent space, so a pose on the
 * body carries everything, and each leg's three pitches are chosen so its foot ends level. The
 * right-hand parts repeat the left ones with x negated, and the roll signs flipped on the ears.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Ice Age dog mesh: body with mane, head (jaw, ears), tail and three-part legs. The part names and
 * pivots are the ones IceAgeDogArmorMesh and IceAgeDogCollarMesh repeat, since IceAgeDogModel bakes
 * all three.
 */
public final class IceAgeDogMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Row v 0 holds the chest (u 0 to 26) and the loins (26 to 49). Row v 13 is filled to the
     * sheet edge: mane 0 to 22, head 22 to 40, tail 40 to 48, left hind upper 48 to 56 and left
     * front upper 56 to 64, each 2(depth + width) wide.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Each call builds and returns a separate tree.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot 13 units down from the root, as in IceAgeDogArmorMesh and IceAgeDogCollarMesh,
        // so the overlays follow the body.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // chest
                        .texOffs(0, 0).addBox(-3.0F, -3.5F, -6.5F, 6.0F, 6.0F, 7.0F)
                        // loins
                        .texOffs(26, 0).addBox(-2.5F, -3.0F, 0.0F, 5.0F, 5.0F, 6.5F),
                PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The mane spans z -7 to -3 in body space. It reaches 0.5 past the chest's front face (z
        // -6.5) and 0.5 past each of the chest's sides.
        body.addOrReplaceChild("mane",
                CubeListBuilder.create().texOffs(0, 13).addBox(-3.5F, -3.8F, -2.0F, 7.0F, 6.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -5.0F, 0.0F, 0.0F, 0.0F));
        // The head pivots 7.5 ahead of the body pivot, 1 unit past the chest's front face, and 2.5
        // higher.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // skull
                        .texOffs(22, 13).addBox(-2.5F, -2.5F, -3.5F, 5.0F, 5.0F, 4.0F)
                        // muzzle
                        .texOffs(16, 23).addBox(-1.5F, -0.5F, -7.0F, 3.0F, 2.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, -2.5F, -7.5F, 0.0F, 0.0F, 0.0F));
        // The jaw box spans y 1.5 to 2.5 and z -7 to -3.5 in head space. That puts it directly
        // under the muzzle, whose underside is at y 1.5 and which has the same z span.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(0, 30).addBox(-1.5F, -1.0F, -3.5F, 3.0F, 1.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 2.5F, -3.5F, 0.0F, 0.0F, 0.0F));
        // The ears mirror each other at x ±2 with rolls of ±0.15. Edit the pair together.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(49, 30).addBox(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(2.0F, -3.0F, -1.0F, 0.0F, 0.0F, 0.15F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(55, 30).addBox(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-2.0F, -3.0F, -1.0F, 0.0F, 0.0F, -0.15F));
        // The tail roots at z 7, 0.5 behind the loins' end at 6.5. Its box hangs along +y from
        // that pivot, so the 0.75 pitch swings it away from vertical.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(40, 13).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 7.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 7.0F, 0.75F, 0.0F, 0.0F));
        // Leg joints sit at the box ends: the upper box spans y -1 to 4 with the lower pivot at 4,
        // and the lower box spans -0.5 to 4 with the foot at 4. The hind pitches 0.3176, -0.6351
        // and 0.3176 sum to about zero. Each 4-unit segment then drops 4 × cos 0.3176 ≈ 3.8, so
        // the 1-unit foot bottoms out at 13 + 2.4 + 3.8 + 3.8 + 1 = 24, the entity model's ground
        // level.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(48, 13).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(1.8F, 2.4F, 5.5F, 0.3176F, 0.0F, 0.0F));
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(29, 23).addBox(-0.75F, -0.5F, -0.75F, 1.5F, 4.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -0.6351F, 0.0F, 0.0F));
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(13, 30).addBox(-1.0F, 0.0F, -1.5F, 2.0F, 1.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.3176F, 0.0F, 0.0F));
        // The front legs use the hind pitches with opposite signs, so they also sum to about zero
        // and reach the same y 24. Their bend points the other way from the hind legs. They sit at
        // z -4.5 and x ±2, slightly wider than the hind pair at ±1.8.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(56, 13).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(2.0F, 2.4F, -4.5F, -0.3176F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(35, 23).addBox(-0.75F, -0.5F, -0.75F, 1.5F, 4.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.6351F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(22, 30).addBox(-1.0F, 0.0F, -1.5F, 2.0F, 1.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -0.3176F, 0.0F, 0.0F));
        // The right legs repeat the left with x negated and identical boxes and angles, since the
        // legs rotate only about x.
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(0, 23).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(-1.8F, 2.4F, 5.5F, 0.3176F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(41, 23).addBox(-0.75F, -0.5F, -0.75F, 1.5F, 4.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -0.6351F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(31, 30).addBox(-1.0F, 0.0F, -1.5F, 2.0F, 1.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.3176F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(8, 23).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(-2.0F, 2.4F, -4.5F, -0.3176F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(47, 23).addBox(-0.75F, -0.5F, -0.75F, 1.5F, 4.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.6351F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(40, 30).addBox(-1.0F, 0.0F, -1.5F, 2.0F, 1.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -0.3176F, 0.0F, 0.0F));

        return mesh;
    }

    private IceAgeDogMesh() {}
}
