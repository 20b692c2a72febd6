/*
 * Builds the part tree for a small gliding reptile: one body part under the root carries the head
 * with its frill, a three-segment tail, four flat fan planes and four two-segment legs, and each
 * pivot is measured from its parent. Each create() call builds a fresh tree and keeps no state.
 */
package com.weltatix.primitivecraft.client.coal.oddities;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Weigeltisaurus mesh: a gliding reptile. The body carries the head (frill), a three-part tail, two
 * gliding fans on either side and the four WeigeltisaurusGait legs. Z- is forward.
 */
public final class WeigeltisaurusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Row 0 holds the body, tail and head unwraps, at most 8 tall. The fans and two upper legs
     * start at v 8. The other upper legs, the lower legs and the frill start at v 11, below the
     * fans' 2.5-tall unwraps.
     */
    public static final int TEXTURE_HEIGHT = 32;

    /**
     * Offsets chain along u by the 2×(depth+width) unwrap: the body's 2×(6+3) = 18 ends at tail1's
     * u 18, tail1's 9.8 reaches 27.8 before the head at 28, and the head's 9 ends at tail2's 37.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the WeigeltisaurusGait rest (y 21.6).
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.5F, -1.0F, -3.0F, 3.0F, 2.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 21.6F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivots at the body's front face (z −3) and runs forward. Its frill box spans z
        // −0.3 to 0 at the head's back end and rises 0.6 above the head's top.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(28, 0).addBox(-1.0F, -1.0F, -2.5F, 2.0F, 1.6F, 2.5F),
                PartPose.offsetAndRotation(0.0F, -0.3F, -3.0F, 0.0F, 0.0F, 0.0F));
        // Frill: the spiky crest behind the skull.
        head.addOrReplaceChild("frill",
                CubeListBuilder.create().texOffs(14, 11).addBox(-2.0F, -1.0F, 0.0F, 4.0F, 1.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, -0.6F, -0.3F, 0.0F, 0.0F, 0.0F));
        // Each tail segment is 0.85 times as tall as it is wide (1.4 → 1.19, 1.0 → 0.85, 0.6 →
        // 0.51). Each later segment starts at z 3.3, 0.2 inside its parent's 3.5-long box, so
        // neighbours overlap at the joints.
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(18, 0).addBox(-0.7F, -0.7F, 0.0F, 1.4F, 1.19F, 3.5F),
                PartPose.offsetAndRotation(0.0F, -0.2F, 3.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(37, 0).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 0.85F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.3F, 0.0F, 0.0F, 0.0F));
        tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(46, 0).addBox(-0.3F, -0.3F, 0.0F, 0.6F, 0.51F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.3F, 0.0F, 0.0F, 0.0F));
        // Gliding membranes on rod-like bones, folded against the flank at rest.
        body.addOrReplaceChild("left_fan_front",
                CubeListBuilder.create().texOffs(0, 8).addBox(0.0F, 0.0F, 0.0F, 4.5F, 0.0F, 2.5F),
                PartPose.offsetAndRotation(1.5F, -0.8F, -2.0F, 0.0F, 0.0F, 0.9F));
        // The fans are zero-thickness planes at the body's flanks (x ±1.5), just under its top.
        // The right ones extend toward −x and take the negated z turn (0.9 rad, about 52°), so
        // each side mirrors the other. Each unwrap is 2×(2.5+4.5) = 14 wide, hence u 0, 14, 28 and
        // 42.
        body.addOrReplaceChild("right_fan_front",
                CubeListBuilder.create().texOffs(14, 8).addBox(-4.5F, 0.0F, 0.0F, 4.5F, 0.0F, 2.5F),
                PartPose.offsetAndRotation(-1.5F, -0.8F, -2.0F, 0.0F, 0.0F, -0.9F));
        // The rear fans pivot at z 0.5, where the front fans' 2.5-deep planes from z −2 end, so
        // the two fans on a side meet edge to edge.
        body.addOrReplaceChild("left_fan_rear",
                CubeListBuilder.create().texOffs(28, 8).addBox(0.0F, 0.0F, 0.0F, 4.5F, 0.0F, 2.5F),
                PartPose.offsetAndRotation(1.5F, -0.8F, 0.5F, 0.0F, 0.0F, 0.9F));
        body.addOrReplaceChild("right_fan_rear",
                CubeListBuilder.create().texOffs(42, 8).addBox(-4.5F, 0.0F, 0.0F, 4.5F, 0.0F, 2.5F),
                PartPose.offsetAndRotation(-1.5F, -0.8F, 0.5F, 0.0F, 0.0F, -0.9F));
        // Each upper box runs from −0.3 to 2.0 along y, and its lower segment pivots at y 2.0,
        // that box's far end. The hind lowers are 2.45 long, against 2.25 for the front ones.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(56, 8).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.3F, 0.6F),
                PartPose.offsetAndRotation(1.5F, 0.6F, -1.8F, -0.2291F, -0.0376F, -1.783F));
        leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(6, 11).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.6343F));
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(59, 8).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.3F, 0.6F),
                PartPose.offsetAndRotation(1.5F, 0.6F, 1.8F, 0.2349F, 0.0701F, -1.8556F));
        leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(8, 11).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.45F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.6069F));
        // The right legs mirror the left with π offsets on x and z and the same y. Front: x −(π −
        // 0.2291) = −2.9125 and z −(π − 1.783) = −1.3586. Hind: x π − 0.2349 = 2.9067 and z −(π −
        // 1.8556) = −1.286.
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(0, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.3F, 0.6F),
                PartPose.offsetAndRotation(-1.5F, 0.6F, -1.8F, -2.9125F, -0.0376F, -1.3586F));
        rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(10, 11).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.6343F));
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(3, 11).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 2.3F, 0.6F),
                PartPose.offsetAndRotation(-1.5F, 0.6F, 1.8F, 2.9067F, 0.0701F, -1.286F));
        // The lower legs' 2-wide unwraps sit at u 6, 8, 10 and 12, so the last one ends at 14,
        // where the frill's row begins.
        rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(12, 11).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 2.45F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 1.6069F));

        return mesh;
    }

    /**
     * The private constructor leaves create() as the only entry point.
     */
    private WeigeltisaurusMesh() {}
}
