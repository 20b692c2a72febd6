/*
 * Builds the part tree for a small bird model, in which everything hangs from one level body part
 * at the root. The head carries a separate jaw part, and the tail and both legs hang directly off
 * the body. Each wing is a two-part chain whose tip starts where the inner panel ends. create
 * returns a new MeshDefinition each call, holding only rest poses.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Oilbird mesh: body with the head (jaw), tail, two-part wings and short legs. Z- is forward; the
 * wings spread along x.
 */
public final class OilbirdMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * The 4 by 3 by 6 body at (0, 0) unwraps to 20 by 9, which is why the head starts at u 20 and
     * the second row at v 9.
     */
    public static final int TEXTURE_HEIGHT = 32;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at y 19; the oilbird roosts and flies with its body level.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.0F, -1.5F, -3.0F, 4.0F, 3.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 19.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head hangs off the body's front face at z -3 and its box extends forward, to z -2.5.
        // The bill box continues from there to -3.8.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head
                        .texOffs(20, 0).addBox(-1.5F, -1.5F, -2.5F, 3.0F, 3.0F, 2.5F)
                        // hooked bill
                        .texOffs(17, 14).addBox(-0.6F, -0.6F, -3.8F, 1.2F, 1.2F, 1.3F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -3.0F, 0.0F, 0.0F, 0.0F));
        // The jaw's pivot is on its back edge at the head's front, 0.7 down, so an xRot swings it
        // open under the bill. The bill spans y -0.6 to 0.6, and the jaw spans 0.7 to 1.1.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(28, 14).addBox(-0.5F, 0.0F, -1.2F, 1.0F, 0.4F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 0.7F, -2.5F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(18, 9).addBox(-1.5F, -0.3F, 0.0F, 3.0F, 0.6F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, 3.0F, 0.0F, 0.0F, 0.0F));
        // The box starts at x 0, so the pivot is the wing root on the body's side (half-width 2),
        // and a zRot raises or lowers the whole wing. The tip's offset of 5 equals this box's
        // width.
        PartDefinition leftWing = body.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(31, 0).addBox(0.0F, -0.25F, 0.0F, 5.0F, 0.5F, 4.0F),
                PartPose.offsetAndRotation(2.0F, -1.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        leftWing.addOrReplaceChild("left_wing_tip",
                CubeListBuilder.create().texOffs(32, 9).addBox(0.0F, -0.25F, 0.0F, 5.0F, 0.5F, 3.2F),
                PartPose.offsetAndRotation(5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // This mirrors the left wing by placing its boxes on negative x. The tip is 3.2 deep
        // against 4, aligned on the front edge, so the wing narrows only at the back.
        PartDefinition rightWing = body.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(0, 9).addBox(-5.0F, -0.25F, 0.0F, 5.0F, 0.5F, 4.0F),
                PartPose.offsetAndRotation(-2.0F, -1.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        rightWing.addOrReplaceChild("right_wing_tip",
                CubeListBuilder.create().texOffs(0, 14).addBox(-5.0F, -0.25F, 0.0F, 5.0F, 0.5F, 3.2F),
                PartPose.offsetAndRotation(-5.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The legs hang from the body's underside (y 1.5) and are 1.5 long, so the feet end at y
        // 22 in model space.
        body.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(22, 14).addBox(-0.3F, 0.0F, -0.3F, 0.6F, 1.5F, 0.6F),
                PartPose.offsetAndRotation(1.0F, 1.5F, 0.5F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(25, 14).addBox(-0.3F, 0.0F, -0.3F, 0.6F, 1.5F, 0.6F),
                PartPose.offsetAndRotation(-1.0F, 1.5F, 0.5F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private OilbirdMesh() {}
}
