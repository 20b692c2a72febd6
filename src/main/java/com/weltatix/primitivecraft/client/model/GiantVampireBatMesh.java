/*
 * Builds the giant vampire bat's part tree for a 64 by 32 texture. One body at the root holds the
 * head, two wings and two legs. The head holds the jaw and both ears, and each wing holds a tip
 * part hinged at its outer edge. All offsets are relative to the parent, so posing the body moves
 * the whole bat.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Giant vampire bat mesh: body with the head (jaw, ears), two-part membrane wings and hind legs. Z-
 * is forward.
 */
public final class GiantVampireBatMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 32;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at y 16; the wings spread along x from the shoulders.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -1.5F, -3.0F, 4.0F, 3.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 16.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivots at z -3, the body box's front face, since the body box runs z -3 to 3.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(24, 9).addBox(-1.5F, -1.5F, -2.5F, 3.0F, 3.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -3.0F, 0.0F, 0.0F, 0.0F));
        // The jaw box spans z -3 to -2 in head space, reaching 0.5 past the head's front at -2.5.
        // It hangs from y 1, inside the lower half of the head.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(40, 15).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 0.5F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 1.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        // Ears pivot on the head's top at y -1.5. This ear rolls +0.2 and the other -0.2, and
        // their box x ranges mirror each other (-0.5 to 1.0 against -1.0 to 0.5), so the pair is
        // symmetric.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(24, 15).addBox(-0.5F, -2.5F, -0.3F, 1.5F, 2.5F, 0.6F),
                PartPose.offsetAndRotation(1.0F, -1.5F, -1.0F, 0.0F, 0.0F, 0.2F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(29, 15).addBox(-1.0F, -2.5F, -0.3F, 1.5F, 2.5F, 0.6F),
                PartPose.offsetAndRotation(-1.0F, -1.5F, -1.0F, 0.0F, 0.0F, -0.2F));
        // UVs follow the box unwrap, 2 × (depth + width) by depth + height. The 4×3×6 body at (0,
        // 0) covers u 0 to 20 and v 0 to 9, so this wing starts at u 20 and the right wing at v 9.
        // The wing pivot at x 2 is the body's side face.
        PartDefinition leftWing = body.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(20, 0).addBox(0.0F, -0.15F, 0.0F, 7.0F, 0.3F, 5.0F),
                PartPose.offsetAndRotation(2.0F, -1.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        // The tip offset of 7 equals the wing box width, so the tip hinges at the wing's edge. One
        // side then reaches 2 + 7 + 8 = 17, a span of 34. Both membranes are 0.3 thick and centred
        // on the pivot height.
        leftWing.addOrReplaceChild("left_wing_tip",
                CubeListBuilder.create().texOffs(35, 9).addBox(0.0F, -0.15F, 0.0F, 8.0F, 0.3F, 4.0F),
                PartPose.offsetAndRotation(7.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition rightWing = body.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(0, 9).addBox(-7.0F, -0.15F, 0.0F, 7.0F, 0.3F, 5.0F),
                PartPose.offsetAndRotation(-2.0F, -1.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        rightWing.addOrReplaceChild("right_wing_tip",
                CubeListBuilder.create().texOffs(0, 15).addBox(-8.0F, -0.15F, 0.0F, 8.0F, 0.3F, 4.0F),
                PartPose.offsetAndRotation(-7.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The legs hang from y 1.5, the body's underside, near its rear at z 2.5 of 3.
        body.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(34, 15).addBox(-0.3F, 0.0F, -0.3F, 0.6F, 2.5F, 0.6F),
                PartPose.offsetAndRotation(1.0F, 1.5F, 2.5F, 0.3F, 0.0F, 0.0F));
        body.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(37, 15).addBox(-0.3F, 0.0F, -0.3F, 0.6F, 2.5F, 0.6F),
                PartPose.offsetAndRotation(-1.0F, 1.5F, 2.5F, 0.3F, 0.0F, 0.0F));

        return mesh;
    }

    private GiantVampireBatMesh() {}
}
