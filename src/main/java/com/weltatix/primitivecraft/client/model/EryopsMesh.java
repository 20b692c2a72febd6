package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Amphibian model: a broad low skull with two raised eye ridges, a lower jaw with a throat
 * plate, a three-part tapering tail, and four legs of upper leg, shank and flat foot each.
 */
public final class EryopsMesh {
    /**
     * Holds only static members and is never instantiated.
     */
    private EryopsMesh() {}

    /**
     * Texture size that the box UV offsets below are laid out against; a layer built from this
     * mesh must use the same size, or faces sample the wrong texels.
     */
    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Builds a fresh mesh on every call. Children are attached to their parents, so moving or
     * rotating the body carries the head, jaw, tail and all legs with it.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ===== Body — long low barrel along Z =====
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                // 0  trunk
                .texOffs(0, 0)
                .addBox(-9.0F, -5.0F, -10.0F, 18.0F, 10.0F, 20.0F), PartPose.offset(0.0F, 11.0F, 0.0F));

        // ===== Head — wide low toad skull, attached to body front =====
        // Nested so the head inherits the body's transform.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                // 76 skull
                .texOffs(76, 0)
                .addBox(-8.0F, -3.5F, -12.0F, 16.0F, 6.0F, 12.0F)
                // 112 upper snout plate
                .texOffs(112, 44).addBox(-6.0F, -2.5F, -15.0F, 12.0F, 4.0F, 3.0F)
                // 142 eye ridges (twin, side by side)
                .texOffs(142, 44).addBox(4.0F, -4.5F, -8.0F, 3.0F, 1.0F, 3.0F)
                .texOffs(154, 44).addBox(-7.0F, -4.5F, -8.0F, 3.0F, 1.0F, 3.0F)
                // 166 small knobs along the lower edge of the skull
                .texOffs(166, 44).addBox(-5.5F, 2.5F, -14.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(170, 44).addBox(4.5F, 2.5F, -14.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(174, 44).addBox(-7.0F, 2.5F, -11.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(178, 44).addBox(6.0F, 2.5F, -11.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(182, 44).addBox(-7.0F, 2.5F, -8.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(186, 44).addBox(6.0F, 2.5F, -8.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(190, 44).addBox(-7.0F, 2.5F, -5.0F, 1.0F, 1.0F, 1.0F)
                .texOffs(194, 44).addBox(6.0F, 2.5F, -5.0F, 1.0F, 1.0F, 1.0F),
                PartPose.offset(0.0F, -1.5F, -10.0F));

        // 132 lower jaw, with the throat plate hanging beneath it
        PartDefinition jaw = head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(132, 0).addBox(-7.5F, 0.0F, -14.0F, 15.0F, 3.0F, 14.0F), PartPose.offset(0.0F, 2.5F, -1.0F));
        // Child of the jaw, so the throat plate moves with the jaw when it opens. Its offset of 3
        // down equals the jaw box height, which puts the plate right under the jaw.
        jaw.addOrReplaceChild("throat", CubeListBuilder.create()
                .texOffs(200, 30).addBox(-5.0F, 0.0F, -6.0F, 10.0F, 1.0F, 9.0F), PartPose.offset(0.0F, 3.0F, -6.0F));

        // ===== Tail — long deep, tapering =====
        PartDefinition tail1 = body.addOrReplaceChild("tail1", CubeListBuilder.create()
                .texOffs(190, 0).addBox(-6.0F, -4.0F, -1.0F, 12.0F, 8.0F, 9.0F), PartPose.offset(0.0F, -1.0F, 10.0F));
        // Each tail segment is offset along Z by the length of its parent box less one, so the
        // boxes overlap by one unit and no gap opens when the segments bend. For example, tail1
        // spans Z -1 to 8 and tail2 is placed at 8.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2", CubeListBuilder.create()
                .texOffs(0, 30).addBox(-4.0F, -3.0F, -1.0F, 8.0F, 6.0F, 8.0F), PartPose.offset(0.0F, 0.5F, 8.0F));
        // The last tail segment narrows again, from 8 x 6 to 5 x 4, which gives the taper.
        tail2.addOrReplaceChild("tail3", CubeListBuilder.create()
                .texOffs(112, 30).addBox(-2.5F, -2.0F, -1.0F, 5.0F, 4.0F, 7.0F), PartPose.offset(0.0F, 0.5F, 7.0F));

        // ===== Legs — upper leg, shank and foot =====
        // Upper leg: 5 x 9 x 5. Lower leg: 4 x 6.5 x 4.
        // Foot: 7 x 1 x 7 flat plate.

        // 32 left front = +X — upper leg pitched forward, shank bent back, foot laid flat again.
        PartDefinition left_front_upper = body.addOrReplaceChild("left_front_upper", CubeListBuilder.create()
                .texOffs(32, 30).addBox(-2.5F, -2.0F, -2.5F, 5.0F, 9.0F, 5.0F), PartPose.offsetAndRotation(10.0F, 1.0F, -6.5F, -0.5153F, 0.0F, 0.0F));
        // 136 left front shank
        PartDefinition left_front_lower = left_front_upper.addOrReplaceChild("left_front_lower", CubeListBuilder.create()
                .texOffs(136, 30).addBox(-2.0F, -0.5F, -2.0F, 4.0F, 6.5F, 4.0F), PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, 1.1279F, 0.0F, 0.0F));
        // The three leg rotations cancel out: -0.5153 + 1.1279 - 0.6126 = 0, so the foot lies
        // level in the body's frame.
        left_front_lower.addOrReplaceChild("left_front_foot", CubeListBuilder.create()
                .texOffs(0, 44).addBox(-3.5F, 0.0F, -6.5F, 7.0F, 1.0F, 7.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.6126F, 0.0F, 0.0F));
        // Mirror of the left front leg across X. Only the X offset and the texture offsets change.
        PartDefinition right_front_upper = body.addOrReplaceChild("right_front_upper", CubeListBuilder.create()
                .texOffs(52, 30).addBox(-2.5F, -2.0F, -2.5F, 5.0F, 9.0F, 5.0F), PartPose.offsetAndRotation(-10.0F, 1.0F, -6.5F, -0.5153F, 0.0F, 0.0F));
        // 152 right front shank
        PartDefinition right_front_lower = right_front_upper.addOrReplaceChild("right_front_lower", CubeListBuilder.create()
                .texOffs(152, 30).addBox(-2.0F, -0.5F, -2.0F, 4.0F, 6.5F, 4.0F), PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, 1.1279F, 0.0F, 0.0F));
        right_front_lower.addOrReplaceChild("right_front_foot", CubeListBuilder.create()
                .texOffs(28, 44).addBox(-3.5F, 0.0F, -6.5F, 7.0F, 1.0F, 7.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.6126F, 0.0F, 0.0F));
        // Hind legs use the same angles as the front legs with their signs flipped, so they pitch
        // backward; the sum is still zero, which keeps the feet flat.
        PartDefinition left_hind_upper = body.addOrReplaceChild("left_hind_upper", CubeListBuilder.create()
                .texOffs(72, 30).addBox(-2.5F, -2.0F, -2.5F, 5.0F, 9.0F, 5.0F), PartPose.offsetAndRotation(10.0F, 1.0F, 7.0F, 0.5153F, 0.0F, 0.0F));
        // 168 left hind shank
        PartDefinition left_hind_lower = left_hind_upper.addOrReplaceChild("left_hind_lower", CubeListBuilder.create()
                .texOffs(168, 30).addBox(-2.0F, -0.5F, -2.0F, 4.0F, 6.5F, 4.0F), PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -1.1279F, 0.0F, 0.0F));
        // The foot box runs from Z -6.5 to 0.5, so it reaches forward from the ankle; the flipped
        // pitch sets the toe angle for the hind leg.
        left_hind_lower.addOrReplaceChild("left_hind_foot", CubeListBuilder.create()
                .texOffs(56, 44).addBox(-3.5F, 0.0F, -6.5F, 7.0F, 1.0F, 7.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.6126F, 0.0F, 0.0F));
        // Mirror of the left hind leg across X.
        PartDefinition right_hind_upper = body.addOrReplaceChild("right_hind_upper", CubeListBuilder.create()
                .texOffs(92, 30).addBox(-2.5F, -2.0F, -2.5F, 5.0F, 9.0F, 5.0F), PartPose.offsetAndRotation(-10.0F, 1.0F, 7.0F, 0.5153F, 0.0F, 0.0F));
        // 184 right hind shank
        PartDefinition right_hind_lower = right_hind_upper.addOrReplaceChild("right_hind_lower", CubeListBuilder.create()
                .texOffs(184, 30).addBox(-2.0F, -0.5F, -2.0F, 4.0F, 6.5F, 4.0F), PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -1.1279F, 0.0F, 0.0F));
        // Last part attached; the hierarchy is complete once this returns.
        right_hind_lower.addOrReplaceChild("right_hind_foot", CubeListBuilder.create()
                .texOffs(84, 44).addBox(-3.5F, 0.0F, -6.5F, 7.0F, 1.0F, 7.0F), PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.6126F, 0.0F, 0.0F));

        // The texture size is not stored in the mesh, so the caller must pair it with
        // TEXTURE_WIDTH and TEXTURE_HEIGHT.
        return mesh;
    }
}
