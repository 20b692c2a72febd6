package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Part tree of the megalania model: body with neck, head and jaw, a four-segment tail and four three-part legs.
 *
 * <p>Texture map is 256x128.
 */
public final class MegalaniaMesh {
    /**
     * Texture dimensions are passed to LayerDefinition.create by MegalaniaModel; every texOffs
     * below must fit inside 256x128.
     */
    public static final int TEXTURE_HEIGHT = 128;
    public static final int TEXTURE_WIDTH = 256;

    /**
     * Builds the full part tree; part names here are looked up with getChild by MegalaniaModel, so
     * renaming a part breaks model construction.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body is a horizontal box at y 9-19; everything hangs off this one transform.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-6, -5, -12, 12, 10, 26),
                PartPose.offset(0, 24 - 10, 0));

        // Neck pivots at the front face of the body (z -12), one unit above its centre.
        PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
                        .texOffs(162, 0).addBox(-4, -4, -9, 8, 7, 10),
                PartPose.offset(0, -1, -12));
        // Head pivots 8 units forward of the neck pivot, near the neck box's front face at z -9.
        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 36).addBox(-4, -3, -7, 8, 6, 8)     // skull
                        .texOffs(176, 36).addBox(-3, -2, -12, 6, 4, 5)  // snout
                        // flat side plates and small detail cubes
                        .texOffs(98, 50).addBox(4, -2, -5, 0, 2, 2)
                        .texOffs(102, 50).addBox(-4, -2, -5, 0, 2, 2)
                        .texOffs(106, 50).addBox(-3, 2, -11, 1, 1, 1)
                        .texOffs(110, 50).addBox(2, 2, -11, 1, 1, 1)
                        .texOffs(114, 50).addBox(-3, 2, -8, 1, 1, 1)
                        .texOffs(118, 50).addBox(2, 2, -8, 1, 1, 1)
                        .texOffs(122, 50).addBox(-3, 2, -5, 1, 1, 1)
                        .texOffs(126, 50).addBox(2, 2, -5, 1, 1, 1),
                PartPose.offset(0, -0.5F, -8));

        // The jaw hinges behind the snout; the pouch under it is scaled by the model to inflate.
        PartDefinition jaw = head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(60, 36).addBox(-3.5F, 0, -10, 7, 2, 10),
                PartPose.offset(0, 2.5F, -2));
        // Pouch hangs 2 units below the jaw pivot so scaling it grows it downward and outward from
        // the jaw.
        jaw.addOrReplaceChild("pouch", CubeListBuilder.create()
                        .texOffs(150, 36).addBox(-3, 0, -5, 6, 2, 7),
                PartPose.offset(0, 2, -2));
        // Tongue pivots 9 units forward along the jaw; its box extends back toward the pivot, so z
        // scaling shortens it toward the tip.
        jaw.addOrReplaceChild("tongue", CubeListBuilder.create()
                        .texOffs(80, 50).addBox(-1, 0, -6, 2, 0, 7),
                PartPose.offset(0, 0, -9));

        // Four segments, thick at the rump and thinning toward the tip.
        PartDefinition tail1 = body.addOrReplaceChild("tail1", CubeListBuilder.create()
                        .texOffs(76, 0).addBox(-5, -4, -1, 10, 8, 13),
                PartPose.offset(0, -1, 14));
        // Each tail segment pivots 12 units behind the previous one and 0.5 lower, matching the
        // previous box's length of 13 starting at z -1.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2", CubeListBuilder.create()
                        .texOffs(122, 0).addBox(-3.5F, -3, -1, 7, 6, 13),
                PartPose.offset(0, 0.5F, 12));
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3", CubeListBuilder.create()
                        .texOffs(198, 0).addBox(-2.5F, -2, -1, 5, 4, 12),
                PartPose.offset(0, 0.5F, 12));
        // The tip segment sits 11 back because tail3 is only 12 long.
        tail3.addOrReplaceChild("tail4", CubeListBuilder.create()
                        .texOffs(32, 36).addBox(-1.5F, -1, -1, 3, 3, 11),
                PartPose.offset(0, 0.5F, 11));

        // Limbs: hips 7 blocks to each side, front pair at z -8, hind pair at z 9.
        limb(body, "left_front", 7, -8, true, 94, 198, 0);
        // Right side mirrors the left by negating x; each leg gets its own texture columns so the
        // limbs don't share UVs.
        limb(body, "right_front", -7, -8, true, 108, 210, 20);
        limb(body, "left_hind", 7, 9, false, 122, 222, 40);
        limb(body, "right_hind", -7, 9, false, 136, 234, 60);

        return mesh;
    }

    /**
     * Adds one upper/lower/foot chain. Front and hind legs use the same joint angles with opposite signs.
     */
    private static void limb(PartDefinition body, String name, float x, float hipZ, boolean front,
                             int upperU, int lowerU, int footU) {
        // Sign flips every joint angle, so front knees bend the opposite way from hind knees; for
        // example, the upper joint is -0.5368 rad in front and +0.5368 rad behind.
        float s = front ? -1 : 1;

        // Hip sits 1 unit below body centre; the 7-long upper box ends at y 5, where the lower
        // joint pivots.
        PartDefinition upper = body.addOrReplaceChild(name + "_upper", CubeListBuilder.create()
                        .texOffs(upperU, 36).addBox(-1.5F, -2, -2, 3, 7, 4),
                PartPose.offsetAndRotation(x, 1, hipZ, s * 0.5368F, 0, 0));
        // Lower box ends at y 4.5, where the foot pivots.
        PartDefinition lower = upper.addOrReplaceChild(name + "_lower", CubeListBuilder.create()
                        .texOffs(lowerU, 36).addBox(-1.5F, -0.5F, -1.5F, 3, 5, 3),
                PartPose.offsetAndRotation(0, 5, 0, -s * 1.141F, 0, 0));
        // Looked up by name as "..._foot" by MegalaniaModel.
        lower.addOrReplaceChild(name + "_foot", CubeListBuilder.create()
                        .texOffs(footU, 50).addBox(-2, 0, -5.5F, 4, 1, 6),
                PartPose.offsetAndRotation(0, 4.5F, 0, s * 0.6043F, 0, 0));
    }

    /**
     * Static factory only.
     */
    private MegalaniaMesh() {
    }
}
