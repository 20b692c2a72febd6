/*
 * Builds the coat's part tree in a fresh MeshDefinition on each call: a body carrying seven boxes,
 * a neck and small head chained beneath it, and then empty parts for ears, horns, tail and legs.
 * The parts carry only pivots and rotations, so each child's pose is relative to its parent and
 * rotations add up down each chain. MuskOxModel.createCoatLayer pairs the returned mesh with the
 * two texture constants to make the layer.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The shaggy outer coat. It uses the same part hierarchy as the base
 * {@link MuskOxMesh} (same names, pivots and rotations), so it animates
 * through {@code MuskOxModel.setupAnim} unchanged.
 */
public final class MuskOxCoatMesh {
    /**
     * Every texOffs must fit within this 128 by 128 sheet. With the usual box unwrap of 2*(w+d) by
     * d+h, the head box at (86, 54) sized 8x2x4 covers u 86..110 and v 54..60.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * MuskOxModel looks up body, neck, head, left_ear, left_horn, right_horn and tail by these
     * exact names, so renaming a part breaks that lookup. addOrReplaceChild replaces any sibling
     * with the same name, so names must stay unique under each parent.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The main boxes span x -6..6, y -6..6 and z -12..12, split at z 0. The flat skirts sit
        // 0.05 outside those faces so that they don't share a plane with them. The side skirts
        // hang from y 4 to 10, below the box bottom at 6.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 30).addBox(-6.0F, -6.0F, -12.0F, 12.0F, 12.0F, 12.0F)
                .texOffs(0, 54).addBox(-5.0F, -8.5F, -11.0F, 10.0F, 3.0F, 9.0F)
                .texOffs(48, 30).addBox(-6.0F, -5.5F, 0.0F, 12.0F, 11.0F, 12.0F)
                .texOffs(0, 0).addBox(6.05F, 4.0F, -12.0F, 0.0F, 6.0F, 24.0F)
                .texOffs(48, 0).addBox(-6.05F, 4.0F, -12.0F, 0.0F, 6.0F, 24.0F)
                .texOffs(62, 54).addBox(-6.0F, 4.0F, -12.05F, 12.0F, 6.0F, 0.0F)
                .texOffs(38, 54).addBox(-6.0F, 3.0F, 12.05F, 12.0F, 7.0F, 0.0F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The neck pivots at the front of the body and is pitched down 0.55 rad. The head inherits
        // that pitch and adds its own -0.15.
        PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
                .texOffs(96, 30).addBox(-4.0F, -4.0F, -5.5F, 8.0F, 9.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, -10.0F, 0.55F, 0.0F, 0.0F));

        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(86, 54).addBox(-4.0F, -5.5F, -3.5F, 8.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 2.0F, -4.0F, -0.15F, 0.0F, 0.0F));
        // The remaining parts are empty; they mirror the base rig so the
        // model's part lookups and animation work on the coat as well.
        head.addOrReplaceChild("left_ear", CubeListBuilder.create(), PartPose.offsetAndRotation(3.5F, -2.0F, -0.5F, 0.0F, 0.0F, 0.6F));
        head.addOrReplaceChild("right_ear", CubeListBuilder.create(), PartPose.offsetAndRotation(-3.5F, -2.0F, -0.5F, 0.0F, 0.0F, -0.6F));
        // Each horn tip is a child of its horn, so its pose is applied on top of the horn's pose.
        // The left and right z rotations mirror each other in sign.
        PartDefinition left_horn = head.addOrReplaceChild("left_horn", CubeListBuilder.create(),
                PartPose.offsetAndRotation(3.6F, -4.0F, -2.5F, 0.0F, 0.0F, -0.45F));
        left_horn.addOrReplaceChild("left_horn_tip", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -0.45F, 0.0F, -1.75F));
        PartDefinition right_horn = head.addOrReplaceChild("right_horn", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-3.6F, -4.0F, -2.5F, 0.0F, 0.0F, 0.45F));
        right_horn.addOrReplaceChild("right_horn_tip", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -0.45F, 0.0F, 1.75F));
        body.addOrReplaceChild("tail", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, -3.0F, 11.0F, 0.3F, 0.0F, 0.0F));
        // Each leg chains upper, lower and foot. The pitches sum to zero, since -0.3085 + 0.6527 -
        // 0.3442 = 0, which leaves the foot level with the body at rest. The hind legs use the
        // same values with the signs flipped.
        PartDefinition left_front_upper = body.addOrReplaceChild("left_front_upper", CubeListBuilder.create(),
                PartPose.offsetAndRotation(3.2F, 6.0F, -7.0F, -0.3085F, 0.0F, 0.0F));
        PartDefinition left_front_lower = left_front_upper.addOrReplaceChild("left_front_lower", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.6527F, 0.0F, 0.0F));
        left_front_lower.addOrReplaceChild("left_front_foot", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -0.3442F, 0.0F, 0.0F));
        PartDefinition right_front_upper = body.addOrReplaceChild("right_front_upper", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-3.2F, 6.0F, -7.0F, -0.3085F, 0.0F, 0.0F));
        PartDefinition right_front_lower = right_front_upper.addOrReplaceChild("right_front_lower", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.6527F, 0.0F, 0.0F));
        right_front_lower.addOrReplaceChild("right_front_foot", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -0.3442F, 0.0F, 0.0F));
        PartDefinition left_hind_upper = body.addOrReplaceChild("left_hind_upper", CubeListBuilder.create(),
                PartPose.offsetAndRotation(3.2F, 6.0F, 7.5F, 0.3085F, 0.0F, 0.0F));
        PartDefinition left_hind_lower = left_hind_upper.addOrReplaceChild("left_hind_lower", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, -0.6527F, 0.0F, 0.0F));
        left_hind_lower.addOrReplaceChild("left_hind_foot", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.3442F, 0.0F, 0.0F));
        PartDefinition right_hind_upper = body.addOrReplaceChild("right_hind_upper", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-3.2F, 6.0F, 7.5F, 0.3085F, 0.0F, 0.0F));
        PartDefinition right_hind_lower = right_hind_upper.addOrReplaceChild("right_hind_lower", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, -0.6527F, 0.0F, 0.0F));
        right_hind_lower.addOrReplaceChild("right_hind_foot", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.3442F, 0.0F, 0.0F));

        return mesh;
    }

    private MuskOxCoatMesh() {
    }
}
