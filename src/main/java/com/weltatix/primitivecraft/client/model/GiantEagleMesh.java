/*
 * Builds the giant eagle's part tree for a 128 by 128 texture. A body at the root carries the
 * neck, tail, both wings and both legs, and each of these except the tail carries one more part: a
 * head, a wing tip or a foot. Every offset and rotation is relative to the parent, so posing a
 * parent moves everything under it.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Giant eagle mesh: body with the neck and head, tail, two-part wings (wing and tip) and legs with
 * taloned feet. Z- is forward; the wings spread along x.
 */
public final class GiantEagleMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Builds a new tree on each call. Only pitch is set on the body, neck, tail, legs and feet, so
     * each part's world pitch is the sum of its own and its ancestors'.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at y 13, pitched slightly up as a perched eagle stands.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-3.5F, -3.0F, -5.0F, 7.0F, 6.0F, 11.0F),
                PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, -0.2F, 0.0F, 0.0F));
        // The neck hinges on the body's front face, since the body box runs z -5 to 6, and 1 below
        // the body's top. Its pitch of 0.2 cancels the body's -0.2, leaving the neck at zero world
        // pitch.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(80, 17).addBox(-2.0F, -2.0F, -3.0F, 4.0F, 4.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, -5.0F, 0.2F, 0.0F, 0.0F));
        // The head pivots at z -3, the front end of the neck box. The beak box runs z -5.5 to
        // -3.5, so it starts where the head box ends and juts 2 ahead of it.
        neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head
                        .texOffs(0, 17).addBox(-2.0F, -2.0F, -3.5F, 4.0F, 3.5F, 4.0F)
                        // hooked beak
                        .texOffs(13, 25).addBox(-0.8F, -1.0F, -5.5F, 1.6F, 2.2F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -3.0F, 0.0F, 0.0F, 0.0F));
        // The tail pivot at z 6 is the body's rear face. Adding the body's -0.2 gives the tail a
        // world pitch of -0.3.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(104, 0).addBox(-2.5F, -0.5F, 0.0F, 5.0F, 1.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, 6.0F, -0.1F, 0.0F, 0.0F));
        // UVs follow the box unwrap, 2 × (depth + width) wide by depth + height tall. The 7×6×11
        // body at (0, 0) takes u 0 to 36 and v 0 to 17, so this wing starts at u 36. Each 34-wide
        // wing and the 24-wide tail then end the top row at exactly 128. The wing pivot at x 3.5
        // is the body's side face.
        PartDefinition leftWing = body.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(36, 0).addBox(0.0F, -0.4F, 0.0F, 10.0F, 0.8F, 7.0F),
                PartPose.offsetAndRotation(3.5F, -2.0F, -4.0F, 0.0F, 0.0F, 0.0F));
        // The tip's x offset of 10 equals the wing box width, so the tip hinges at the wing's
        // outer edge. One side reaches 3.5 + 10 + 10 = 23.5 from the centre, a span of 47.
        leftWing.addOrReplaceChild("left_wing_tip",
                CubeListBuilder.create().texOffs(16, 17).addBox(0.0F, -0.4F, 0.0F, 10.0F, 0.8F, 5.6F),
                PartPose.offsetAndRotation(10.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition rightWing = body.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(70, 0).addBox(-10.0F, -0.4F, 0.0F, 10.0F, 0.8F, 7.0F),
                PartPose.offsetAndRotation(-3.5F, -2.0F, -4.0F, 0.0F, 0.0F, 0.0F));
        rightWing.addOrReplaceChild("right_wing_tip",
                CubeListBuilder.create().texOffs(48, 17).addBox(-10.0F, -0.4F, 0.0F, 10.0F, 0.8F, 5.6F),
                PartPose.offsetAndRotation(-10.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The legs hang from y 2.5, just inside the body's underside at 3. The leg pitch of 0.2
        // cancels the body's -0.2, giving the legs zero world pitch.
        PartDefinition leftLeg = body.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(94, 17).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(2.0F, 2.5F, 1.0F, 0.2F, 0.0F, 0.0F));
        // The foot pivot at y 5 is the lower end of the leg box. Its -0.2 leaves the foot at a net
        // -0.2, and its box reaches 2.5 forward.
        leftLeg.addOrReplaceChild("left_foot",
                CubeListBuilder.create()
                        // talons
                        .texOffs(110, 17).addBox(-1.5F, 0.0F, -2.5F, 3.0F, 1.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, -0.2F, 0.0F, 0.0F));
        PartDefinition rightLeg = body.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(102, 17).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(-2.0F, 2.5F, 1.0F, 0.2F, 0.0F, 0.0F));
        rightLeg.addOrReplaceChild("right_foot",
                CubeListBuilder.create()
                        // talons
                        .texOffs(0, 25).addBox(-1.5F, 0.0F, -2.5F, 3.0F, 1.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, -0.2F, 0.0F, 0.0F));

        return mesh;
    }

    private GiantEagleMesh() {}
}
