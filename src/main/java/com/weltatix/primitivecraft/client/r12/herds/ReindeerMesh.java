/*
 * Builds the reindeer's geometry as a part tree rooted at the body, which carries the neck, the
 * tail and four three-segment legs; the head, ears and branched antlers hang from the neck. Each
 * child's PartPose is relative to its parent, so offsets and rotations add up down the chain, and
 * moving a parent moves everything below it. create returns a new MeshDefinition on each call, and
 * HerdsR12Client registers it for both the adult layer and the scaled young layer.
 */
package com.weltatix.primitivecraft.client.r12.herds;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Visual-only mesh for the reindeer. */
public final class ReindeerMesh {
    /**
     * This is the sheet size the texOffs values are laid out on. The top row ends with the rump at
     * u 94, which spans 2 × (6 + 7) = 26 pixels and finishes at 120, inside 128.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * addOrReplaceChild keys each part by name under its parent, so every name here is unique
     * within its parent; reusing a name would replace the earlier part.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body boxes and the neck are packed along the top row. The chest at u 0 spans 2 × (10
        // + 8) = 36 pixels, so the barrel starts at 36, and its own 36 pixels bring the neck to
        // 72. The chest's depth plus height, 10 + 9 = 19, is where the second row of offsets
        // starts at v 19. The body pivot sits 10 units down with no rotation, and every other part
        // is placed relative to it.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        // chest
                        .texOffs(0, 0).addBox(-4.0F, -4.5F, -11.0F, 8.0F, 9.0F, 10.0F)
                        // barrel
                        .texOffs(36, 0).addBox(-4.0F, -4.0F, -2.0F, 8.0F, 8.0F, 10.0F)
                        // rump
                        .texOffs(94, 0).addBox(-3.5F, -4.5F, 7.0F, 7.0F, 8.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 10.0F, 0.0F, 0.0F, 0.00F, 0.0F));

        // neck, tilted forward
        PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
                        .texOffs(72, 0).addBox(-2.5F, -8.0F, -3.0F, 5.0F, 9.0F, 6.0F)
                        // throat
                        .texOffs(84, 19).addBox(-2.0F, -6.0F, -4.0F, 4.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, -10.0F, 0.75F, 0.00F, 0.0F));

        // The head pitches a further 0.05 on top of the neck's 0.75, for 0.80 relative to the
        // body. Its second box reaches z -8, forward of the first.
        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(52, 19).addBox(-2.0F, -2.5F, -3.5F, 4.0F, 4.0F, 4.0F)
                        .texOffs(68, 19).addBox(-1.5F, -1.5F, -8.0F, 3.0F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, -7.5F, -0.5F, 0.05F, 0.00F, 0.0F));
        // The ears are mirror images: their x offsets are ±2, and both their Y and Z rotations
        // change sign. Each box extends away from the centre line, from 0 to 2 on the left and
        // from -2 to 0 on the right.
        head.addOrReplaceChild("left_ear", CubeListBuilder.create()
                        .texOffs(12, 41).addBox(0.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(2.0F, -2.0F, 0.0F, 0.00F, 0.30F, 0.30F));
        head.addOrReplaceChild("right_ear", CubeListBuilder.create()
                        .texOffs(18, 41).addBox(-2.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(-2.0F, -2.0F, 0.0F, 0.00F, -0.30F, -0.30F));

        // antlers: beam with a forked, tined top, plus a bez tine and a shovel on each side
        PartDefinition left_antler = head.addOrReplaceChild("left_antler", CubeListBuilder.create()
                        .texOffs(0, 33).addBox(-0.5F, -7.0F, -0.5F, 1.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(1.2F, -2.5F, -1.0F, -1.05F, 0.00F, 0.35F));
        // The top pivots at y -7, the tip of the 7-high beam. Its 0.95 pitch against the beam's
        // -1.05 leaves a net -0.10 relative to the head.
        left_antler.addOrReplaceChild("left_antler_top", CubeListBuilder.create()
                        .texOffs(8, 33).addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F)
                        // fork
                        .texOffs(64, 33).addBox(-0.5F, -7.0F, -1.5F, 1.0F, 2.0F, 3.0F)
                        // upper tine
                        .texOffs(102, 33).addBox(-0.5F, -4.0F, 0.5F, 1.0F, 1.0F, 2.0F)
                        // lower tine
                        .texOffs(108, 33).addBox(-0.5F, -2.0F, 0.5F, 1.0F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -7.0F, 0.0F, 0.95F, 0.00F, -0.10F));
        // The bez branches halfway up the beam at y -4 and pitches -0.30, giving a net -1.35
        // relative to the head.
        left_antler.addOrReplaceChild("left_antler_bez", CubeListBuilder.create()
                        .texOffs(86, 33).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -4.0F, 0.0F, -0.30F, 0.00F, 0.25F));
        // The shovel starts low on the beam at y -1.5. Its 1.75 pitch gives a net 0.70 relative to
        // the head, the opposite sign from the beam.
        left_antler.addOrReplaceChild("left_shovel", CubeListBuilder.create()
                        .texOffs(90, 33).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F)
                        // shovel plate
                        .texOffs(114, 33).addBox(-1.0F, -5.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, 0.0F, 1.75F, 0.00F, -0.30F));

        // The right antler repeats the left with x and Z rotations negated and its own texture
        // offsets, so the two sides stay symmetric only if both are edited.
        PartDefinition right_antler = head.addOrReplaceChild("right_antler", CubeListBuilder.create()
                        .texOffs(4, 33).addBox(-0.5F, -7.0F, -0.5F, 1.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(-1.2F, -2.5F, -1.0F, -1.05F, 0.00F, -0.35F));
        // These are the same four boxes as left_antler_top, in the same order. The tine at u 120
        // takes 2 × (2 + 1) = 6 pixels and ends at u 126, close to the 128-pixel edge, so the next
        // offsets wrap to row v 41.
        right_antler.addOrReplaceChild("right_antler_top", CubeListBuilder.create()
                        .texOffs(12, 33).addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F)
                        .texOffs(72, 33).addBox(-0.5F, -7.0F, -1.5F, 1.0F, 2.0F, 3.0F)
                        .texOffs(120, 33).addBox(-0.5F, -4.0F, 0.5F, 1.0F, 1.0F, 2.0F)
                        .texOffs(0, 41).addBox(-0.5F, -2.0F, 0.5F, 1.0F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -7.0F, 0.0F, 0.95F, 0.00F, 0.10F));
        right_antler.addOrReplaceChild("right_antler_bez", CubeListBuilder.create()
                        .texOffs(94, 33).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -4.0F, 0.0F, -0.30F, 0.00F, -0.25F));
        right_antler.addOrReplaceChild("right_shovel", CubeListBuilder.create()
                        .texOffs(98, 33).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F)
                        .texOffs(6, 41).addBox(-1.0F, -5.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, 0.0F, 1.75F, 0.00F, 0.30F));

        // The tail hangs at z 12.5, just inside the rump's back face at 13, and is pitched 0.60.
        body.addOrReplaceChild("tail", CubeListBuilder.create()
                        .texOffs(80, 33).addBox(-1.0F, 0.0F, -0.5F, 2.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -3.5F, 12.5F, 0.60F, 0.00F, 0.0F));

        // front legs
        PartDefinition left_front_upper = body.addOrReplaceChild("left_front_upper", CubeListBuilder.create()
                        .texOffs(28, 19).addBox(-1.5F, -4.0F, -1.5F, 3.0F, 9.0F, 3.0F),
                PartPose.offsetAndRotation(2.6F, 4.0F, -8.5F, -0.5368F, 0.00F, 0.0F));
        // Down the leg the pitches are -0.5368, 1.1410 and -0.6043, which sum to -0.0001. With the
        // body unrotated, the foot therefore ends up essentially level.
        PartDefinition left_front_lower = left_front_upper.addOrReplaceChild("left_front_lower", CubeListBuilder.create()
                        .texOffs(94, 19).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 1.1410F, 0.00F, 0.0F));
        // The foot pivots 4.5 units down the lower leg, at the bottom of the 5.5-high box that
        // starts at y -1.
        left_front_lower.addOrReplaceChild("left_front_foot", CubeListBuilder.create()
                        .texOffs(16, 33).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -0.6043F, 0.00F, 0.0F));

        PartDefinition right_front_upper = body.addOrReplaceChild("right_front_upper", CubeListBuilder.create()
                        .texOffs(40, 19).addBox(-1.5F, -4.0F, -1.5F, 3.0F, 9.0F, 3.0F),
                PartPose.offsetAndRotation(-2.6F, 4.0F, -8.5F, -0.5368F, 0.00F, 0.0F));
        PartDefinition right_front_lower = right_front_upper.addOrReplaceChild("right_front_lower", CubeListBuilder.create()
                        .texOffs(102, 19).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 1.1410F, 0.00F, 0.0F));
        right_front_lower.addOrReplaceChild("right_front_foot", CubeListBuilder.create()
                        .texOffs(28, 33).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -0.6043F, 0.00F, 0.0F));

        // hind legs
        PartDefinition left_hind_upper = body.addOrReplaceChild("left_hind_upper", CubeListBuilder.create()
                        .texOffs(0, 19).addBox(-1.5F, -5.0F, -2.0F, 3.0F, 10.0F, 4.0F),
                PartPose.offsetAndRotation(2.5F, 4.0F, 9.0F, 0.5368F, 0.00F, 0.0F));
        // The hind legs use the same three pitches with every sign flipped: 0.5368 - 1.1410 +
        // 0.6043 = 0.0001. They bend the other way from the front legs and still leave the foot
        // level.
        PartDefinition left_hind_lower = left_hind_upper.addOrReplaceChild("left_hind_lower", CubeListBuilder.create()
                        .texOffs(110, 19).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, -1.1410F, 0.00F, 0.0F));
        left_hind_lower.addOrReplaceChild("left_hind_foot", CubeListBuilder.create()
                        .texOffs(40, 33).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.6043F, 0.00F, 0.0F));

        // The right hind leg mirrors the left at x -2.5 with the same rotations; only the texture
        // offsets differ.
        PartDefinition right_hind_upper = body.addOrReplaceChild("right_hind_upper", CubeListBuilder.create()
                        .texOffs(14, 19).addBox(-1.5F, -5.0F, -2.0F, 3.0F, 10.0F, 4.0F),
                PartPose.offsetAndRotation(-2.5F, 4.0F, 9.0F, 0.5368F, 0.00F, 0.0F));
        PartDefinition right_hind_lower = right_hind_upper.addOrReplaceChild("right_hind_lower", CubeListBuilder.create()
                        .texOffs(118, 19).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, -1.1410F, 0.00F, 0.0F));
        right_hind_lower.addOrReplaceChild("right_hind_foot", CubeListBuilder.create()
                        .texOffs(52, 33).addBox(-1.5F, 0.0F, -2.0F, 3.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.6043F, 0.00F, 0.0F));

        return mesh;
    }

    private ReindeerMesh() {}
}
