/*
 * Builds the xiphactinus's cube geometry, UV layout and rest pose as a part tree rooted at "body".
 * The belly, head, paired fins and first tail segment hang from the body, and the jaw hangs from
 * the head. The tail continues as a chain tail1 → tail2 → tail3 → caudal, with the two caudal
 * lobes at its end. Each tail segment attaches at its parent's rear face, so a rotation on one
 * tail part swings every part behind it.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Builds the xiphactinus's mesh in code: body with belly, head with lower jaw
 * and teeth, pectoral and pelvic fins, and a three-segment tail ending in the
 * caudal fin. "left"/"right" are the fish's anatomical sides.
 */
public final class XiphactinusMesh {

    /**
     * The body's 9×14×14 box needs a strip 2·(9+14)=46 wide and 14+14=28 tall. That is why tail1
     * starts at u=46 and tail2 and belly at v=28; tail1's own 2·(7+10)=34 then ends at u=80, where
     * the head begins.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The one-pixel box spanning y -8 to -7 sits directly on the main block's top face at
        // y=-7.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.5f, -7.0f, -7.0f, 9.0f, 14.0f, 14.0f)
                        .texOffs(0, 46).addBox(-3.0f, -8.0f, -6.0f, 6.0f, 1.0f, 12.0f),
                PartPose.offsetAndRotation(0.0f, 17.0f, -4.0f, 0.0f, 0.0f, 0.0f));

        // The pivot y=7 is the body's bottom face, and the box starts one pixel above it,
        // overlapping the body so no seam shows.
        body.addOrReplaceChild("belly", CubeListBuilder.create()
                        .texOffs(48, 28).addBox(-4.0f, -1.0f, -6.0f, 8.0f, 3.0f, 12.0f),
                PartPose.offsetAndRotation(0.0f, 7.0f, 0.0f, 0.0f, 0.0f, 0.0f));

        // Attached at the body's front face, z=-7. The snout box (z -10 to -8) butts against the
        // head block's front at -8, and three small boxes hang below the snout's bottom face at
        // y=1.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(80, 0).addBox(-4.0f, -6.0f, -8.0f, 8.0f, 10.0f, 8.0f)
                        .texOffs(0, 59).addBox(-3.5f, -7.0f, -6.0f, 7.0f, 1.0f, 6.0f)
                        .texOffs(102, 46).addBox(-3.0f, -5.0f, -10.0f, 6.0f, 6.0f, 2.0f)
                        .texOffs(16, 66).addBox(-2.5f, 1.0f, -10.0f, 1.0f, 2.0f, 1.0f)
                        .texOffs(20, 66).addBox(1.5f, 1.0f, -10.0f, 1.0f, 2.0f, 1.0f)
                        .texOffs(32, 66).addBox(-0.5f, 1.0f, -10.0f, 1.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, -1.0f, -7.0f, 0.0f, 0.0f, 0.0f));

        // Lower jaw, hinged slightly open, with its teeth.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(88, 28).addBox(-3.0f, -1.0f, -12.0f, 6.0f, 3.0f, 12.0f)
                        .texOffs(66, 46).addBox(-2.5f, 2.0f, -10.0f, 5.0f, 1.0f, 8.0f)
                        .texOffs(24, 66).addBox(-3.0f, -3.0f, -11.5f, 1.0f, 2.0f, 1.0f) // long front fangs
                        .texOffs(28, 66).addBox(2.0f, -3.0f, -11.5f, 1.0f, 2.0f, 1.0f)
                        .texOffs(36, 66).addBox(-1.5f, -2.0f, -12.0f, 1.0f, 1.0f, 1.0f) // small front teeth
                        .texOffs(40, 66).addBox(0.5f, -2.0f, -12.0f, 1.0f, 1.0f, 1.0f)
                        .texOffs(44, 66).addBox(-3.0f, -2.0f, -8.5f, 1.0f, 1.0f, 1.0f)
                        .texOffs(48, 66).addBox(2.0f, -2.0f, -8.5f, 1.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, 4.0f, -1.0f, -0.38f, 0.0f, 0.0f));

        // fins
        body.addOrReplaceChild("left_fin", CubeListBuilder.create()
                        .texOffs(44, 59).addBox(0.0f, -0.5f, -1.5f, 12.0f, 1.0f, 4.0f),
                PartPose.offsetAndRotation(4.5f, 5.0f, -5.0f, 0.0f, -0.6f, 0.55f));
        // Mirror of left_fin: the box runs from x=-12 to 0 instead of 0 to 12, the pivot sits on
        // the opposite side face at x=-4.5, and yaw and roll change sign.
        body.addOrReplaceChild("right_fin", CubeListBuilder.create()
                        .texOffs(76, 59).addBox(-12.0f, -0.5f, -1.5f, 12.0f, 1.0f, 4.0f),
                PartPose.offsetAndRotation(-4.5f, 5.0f, -5.0f, 0.0f, 0.6f, -0.55f));
        // Pelvic fins pivot on the body's bottom face (y=7), 3 pixels from the midline, and the
        // right one mirrors these signs.
        body.addOrReplaceChild("left_pelvic", CubeListBuilder.create()
                        .texOffs(108, 59).addBox(0.0f, -0.5f, -1.0f, 5.0f, 1.0f, 3.0f),
                PartPose.offsetAndRotation(3.0f, 7.0f, 4.0f, 0.0f, -0.4f, 0.8f));
        body.addOrReplaceChild("right_pelvic", CubeListBuilder.create()
                        .texOffs(0, 66).addBox(-5.0f, -0.5f, -1.0f, 5.0f, 1.0f, 3.0f),
                PartPose.offsetAndRotation(-3.0f, 7.0f, 4.0f, 0.0f, 0.4f, -0.8f));

        // Tail segments taper back from the body to the caudal fin.
        PartDefinition tail1 = body.addOrReplaceChild("tail1", CubeListBuilder.create()
                        .texOffs(46, 0).addBox(-3.5f, -6.0f, 0.0f, 7.0f, 12.0f, 10.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 7.0f, 0.0f, 0.0f, 0.0f));

        // Attaches at z=10, tail1's rear end; block heights taper 14, 12, 9, 5 and 4 from the body
        // to the caudal.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2", CubeListBuilder.create()
                        .texOffs(0, 28).addBox(-2.5f, -4.5f, 0.0f, 5.0f, 9.0f, 9.0f),
                PartPose.offsetAndRotation(0.0f, -0.5f, 10.0f, 0.0f, 0.0f, 0.0f));

        // Pivots on tail2's top face (y=-4.5); the anal fin pivots on its bottom (y=4.5), with
        // nearly mirrored pitches of -0.5 and 0.55.
        tail2.addOrReplaceChild("dorsal_fin", CubeListBuilder.create()
                        .texOffs(56, 46).addBox(-0.5f, -7.0f, 0.0f, 1.0f, 7.0f, 4.0f)
                        .texOffs(36, 59).addBox(-0.5f, -3.0f, 4.0f, 1.0f, 3.0f, 3.0f),
                PartPose.offsetAndRotation(0.0f, -4.5f, 1.0f, -0.5f, 0.0f, 0.0f));

        tail2.addOrReplaceChild("anal_fin", CubeListBuilder.create()
                        .texOffs(92, 46).addBox(-0.5f, 0.0f, 0.0f, 1.0f, 5.0f, 4.0f),
                PartPose.offsetAndRotation(0.0f, 4.5f, 2.0f, 0.55f, 0.0f, 0.0f));

        // Its z=9 equals tail2's length, just as caudal's z=7 equals tail3's.
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3", CubeListBuilder.create()
                        .texOffs(36, 46).addBox(-1.5f, -2.5f, 0.0f, 3.0f, 5.0f, 7.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 9.0f, 0.0f, 0.0f, 0.0f));

        PartDefinition caudal = tail3.addOrReplaceChild("caudal", CubeListBuilder.create()
                        .texOffs(26, 59).addBox(-1.0f, -2.0f, -1.0f, 2.0f, 4.0f, 3.0f),
                PartPose.offsetAndRotation(0.0f, 0.0f, 7.0f, 0.0f, 0.0f, 0.0f));
        // The lobes are mirror images across the horizontal: offsets y ∓1.5, boxes reaching 14
        // pixels up or down, pitches ∓0.62, so both tips sweep the same way along z and form a
        // fork.
        caudal.addOrReplaceChild("fin_upper", CubeListBuilder.create()
                        .texOffs(28, 28).addBox(-0.5f, -14.0f, -1.5f, 1.0f, 14.0f, 4.0f),
                PartPose.offsetAndRotation(0.0f, -1.5f, 0.5f, -0.62f, 0.0f, 0.0f));
        caudal.addOrReplaceChild("fin_lower", CubeListBuilder.create()
                        .texOffs(38, 28).addBox(-0.5f, 0.0f, -1.5f, 1.0f, 14.0f, 4.0f),
                PartPose.offsetAndRotation(0.0f, 1.5f, 0.5f, 0.62f, 0.0f, 0.0f));

        return mesh;
    }

    private XiphactinusMesh() {
    }
}
