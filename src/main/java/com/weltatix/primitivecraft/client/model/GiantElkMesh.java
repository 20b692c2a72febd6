/*
 * Builds the static part tree for the giant elk at adult size and returns it as a MeshDefinition.
 * A single body part carries everything else: the neck and head (ears, and two antlers, each a
 * beam with a brow tine and a palm with four tines), the tail, the saddle and four three-part
 * legs. GiantElkModel looks up body, neck, head, left_ear, left_antler, right_antler, tail and
 * saddle by these exact names, so renaming a part here breaks those getChild calls. Texture
 * offsets are laid out for the 128×128 sheet declared by the two constants.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Static mesh definition for the giant elk, authored at adult size. The calf variant
 * scales it through a mesh transformer in {@link GiantElkModel#createCalfLayer()}.
 *
 * <p>Everything hangs off {@code body}; each leg is an {@code upper + lower + foot}
 * chain.</p>
 */
public final class GiantElkMesh {

    /**
     * GiantElkModel passes these to LayerDefinition.create, and every texOffs plus its box unwrap
     * must fit inside them. For example, the chest box 11×12×13 at (0,0) unwraps to 2×(13+11)=48
     * wide, so the rump starts at u=48. The rump's 2×(12+10)=44 then puts the neck at u=92.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Each call builds a new tree. The calf layer is this same tree passed through a scaling
     * transformer, so any change here also changes the calf.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        // Only body is attached to the unnamed root, so moving or rotating body in GiantElkModel
        // carries every other part with it.
        PartDefinition root = mesh.getRoot();

        // ── body ─────────────────────────────────────────────────────────────
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // chest
                        .texOffs(0, 0).addBox(-5.5f, -6.0f, -15.0f, 11.0f, 12.0f, 13.0f)
                        .texOffs(24, 45).addBox(-4.0f, -8.5f, -14.0f, 8.0f, 3.0f, 11.0f)
                        // rump
                        .texOffs(48, 0).addBox(-5.0f, -5.5f, -2.0f, 10.0f, 11.0f, 12.0f)
                        .texOffs(76, 25).addBox(-4.5f, -5.5f, 9.0f, 9.0f, 10.0f, 7.0f),
                PartPose.ZERO);

        // ── neck / head ──────────────────────────────────────────────────────
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create()
                        .texOffs(92, 0).addBox(-3.0f, -12.0f, -4.0f, 6.0f, 13.0f, 7.0f)
                        .texOffs(16, 45).addBox(0.0f, -9.0f, -5.05f, 0.0f, 11.0f, 4.0f),
                PartPose.offsetAndRotation(0.0f, -3.0f, -14.0f, 0.55f, 0.0f, 0.0f));

        // The pivot sits near the top of the neck box, which spans y -12..1. The head's -0.75
        // pitch partly cancels the neck's 0.55, leaving the head at a net -0.2 rad relative to the
        // body at rest.
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(42, 60).addBox(-2.5f, -3.0f, -4.0f, 5.0f, 5.0f, 5.0f)
                        .texOffs(62, 60).addBox(-2.0f, -2.0f, -10.0f, 4.0f, 4.0f, 6.0f),
                PartPose.offsetAndRotation(0.0f, -11.0f, -1.0f, -0.75f, 0.0f, 0.0f));

        // Ears angle outward from the sides of the skull.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create()
                        .texOffs(32, 80).addBox(0.0f, -0.5f, -1.0f, 3.0f, 1.0f, 2.0f),
                PartPose.offsetAndRotation(2.5f, -2.5f, 0.0f, 0.0f, 0.3f, -0.7f));
        // Mirrors the left ear: the x offset and the y and z rotations flip sign, and the box
        // extends toward -x. GiantElkModel only animates left_ear, so this ear keeps this rest
        // pose.
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create()
                        .texOffs(42, 80).addBox(-3.0f, -0.5f, -1.0f, 3.0f, 1.0f, 2.0f),
                PartPose.offsetAndRotation(-2.5f, -2.5f, 0.0f, 0.0f, -0.3f, 0.7f));

        // Each antler is a beam with a brow tine, ending in a flat palm that carries
        // the upper tines.
        // ── left antler ─────────────────────────────────────────────────────
        PartDefinition leftAntler = head.addOrReplaceChild("left_antler",
                CubeListBuilder.create().texOffs(102, 71).addBox(0.0f, -1.0f, -1.0f, 6.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(2.0f, -3.0f, -1.5f, 0.0f, -0.35f, -0.55f));
        // The tine pivots 1.5 units along the 6-unit beam and is yawed 0.9 rad off it. It is a
        // child of left_antler, and a hidden ModelPart does not render its children, so
        // GiantElkModel hiding the antler also hides this tine, the palm and its tines.
        leftAntler.addOrReplaceChild("left_brow_tine",
                CubeListBuilder.create().texOffs(60, 80).addBox(0.0f, -0.5f, -0.5f, 4.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(1.5f, 0.0f, -0.5f, 0.0f, 0.9f, -0.2f));
        // Palm is a flat plate spanning z -4..4.
        PartDefinition leftPalm = leftAntler.addOrReplaceChild("left_palm",
                CubeListBuilder.create().texOffs(82, 60).addBox(0.0f, -0.5f, -4.0f, 11.0f, 1.0f, 8.0f),
                PartPose.offsetAndRotation(5.5f, 0.0f, 0.0f, 0.0f, -0.25f, 0.35f));
        // Tines rise from the palm's top face, heights 3/4/3/2 along its length.
        leftPalm.addOrReplaceChild("left_tines",
                CubeListBuilder.create()
                        .texOffs(16, 80).addBox(2.0f, -3.0f, 0.0f, 1.0f, 3.0f, 1.0f)
                        .texOffs(94, 71).addBox(5.0f, -4.0f, 0.0f, 1.0f, 4.0f, 1.0f)
                        .texOffs(20, 80).addBox(8.0f, -3.0f, 1.0f, 1.0f, 3.0f, 1.0f)
                        .texOffs(52, 80).addBox(10.0f, -2.0f, 3.0f, 1.0f, 2.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, -0.5f, -4.0f, 0.0f, 0.0f, 0.0f));

        // ── right antler (mirror of the left) ───────────────────────────────
        PartDefinition rightAntler = head.addOrReplaceChild("right_antler",
                CubeListBuilder.create().texOffs(0, 80).addBox(-6.0f, -1.0f, -1.0f, 6.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(-2.0f, -3.0f, -1.5f, 0.0f, 0.35f, 0.55f));
        // Mirrors the left brow tine: the box spans x -4..0, and the x offset and the y and z
        // rotations are negated.
        rightAntler.addOrReplaceChild("right_brow_tine",
                CubeListBuilder.create().texOffs(70, 80).addBox(-4.0f, -0.5f, -0.5f, 4.0f, 1.0f, 1.0f),
                PartPose.offsetAndRotation(-1.5f, 0.0f, -0.5f, 0.0f, -0.9f, 0.2f));
        // Right palm extends toward -x; tines mirror the left side.
        PartDefinition rightPalm = rightAntler.addOrReplaceChild("right_palm",
                CubeListBuilder.create()
                        .texOffs(0, 71).addBox(-11.0f, -0.5f, -4.0f, 11.0f, 1.0f, 8.0f),
                PartPose.offsetAndRotation(-5.5f, 0.0f, 0.0f, 0.0f, 0.25f, -0.35f));
        // Tine boxes sit at x -3, -6, -9 and -11, mirroring the left's 2, 5, 8 and 10 shifted by
        // their 1-unit width. For example, the left box covers x 2..3, and this one covers -3..-2.
        // The y offset of -0.5 places their bases on the palm's top face, which spans y -0.5..0.5.
        rightPalm.addOrReplaceChild("right_tines",
                CubeListBuilder.create()
                        .texOffs(24, 80).addBox(-3.0f, -3.0f, 0.0f, 1.0f, 3.0f, 1.0f)
                        .texOffs(98, 71).addBox(-6.0f, -4.0f, 0.0f, 1.0f, 4.0f, 1.0f)
                        .texOffs(28, 80).addBox(-9.0f, -3.0f, 1.0f, 1.0f, 3.0f, 1.0f)
                        .texOffs(56, 80).addBox(-11.0f, -2.0f, 3.0f, 1.0f, 2.0f, 1.0f),
                PartPose.offsetAndRotation(0.0f, -0.5f, -4.0f, 0.0f, 0.0f, 0.0f));

        // ── tail ──────────────────────────────────────────────────────────────
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(38, 71).addBox(-1.0f, 0.0f, -1.0f, 2.0f, 4.0f, 2.0f),
                PartPose.offsetAndRotation(0.0f, -4.5f, 16.0f, 0.45f, 0.0f, 0.0f));

        // ── saddle ────────────────────────────────────────────────────────────
        body.addOrReplaceChild("saddle",
                CubeListBuilder.create()
                        .texOffs(0, 60).addBox(-5.5f, -0.5f, -5.0f, 11.0f, 1.0f, 10.0f)
                        .texOffs(108, 25).addBox(-5.6f, 0.5f, -4.0f, 0.0f, 7.0f, 8.0f)
                        .texOffs(0, 45).addBox(5.6f, 0.5f, -4.0f, 0.0f, 7.0f, 8.0f),
                PartPose.offsetAndRotation(0.0f, -5.5f, 2.0f, 0.0f, 0.0f, 0.0f));

        // ── forelegs (upper + lower + foot) ─────────────────────────────────
        PartDefinition lfu = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(40, 25).addBox(-2.0f, -4.0f, -2.5f, 4.0f, 13.0f, 5.0f),
                PartPose.offsetAndRotation(3.8f, 5.3f, -10.0f, -0.3824f, 0.0f, 0.0f));
        // The y offset of 9 is the bottom of the upper box (-4+13). The 0.7648 pitch is twice the
        // upper's -0.3824, so it undoes the upper's tilt and bends the same amount the other way.
        PartDefinition lfl = lfu.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(62, 45).addBox(-1.0f, -1.0f, -1.0f, 2.0f, 10.0f, 2.0f),
                PartPose.offsetAndRotation(0.0f, 9.0f, 0.0f, 0.7648f, 0.0f, 0.0f));
        // The foot pivots at the bottom of the lower box (-1+10=9). Its -0.3824 makes the chain's
        // pitches sum to zero (-0.3824+0.7648-0.3824), so the foot rests level with the body.
        lfl.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(46, 71).addBox(-1.5f, 0.0f, -2.0f, 3.0f, 2.0f, 3.0f),
                PartPose.offsetAndRotation(0.0f, 9.0f, 0.0f, -0.3824f, 0.0f, 0.0f));

        // Same geometry as the left foreleg with x negated. The texture offset differs, so each
        // leg maps to its own UV region.
        PartDefinition rfu = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(58, 25).addBox(-2.0f, -4.0f, -2.5f, 4.0f, 13.0f, 5.0f),
                PartPose.offsetAndRotation(-3.8f, 5.3f, -10.0f, -0.3824f, 0.0f, 0.0f));
        // Same knee offset and bend as the left foreleg.
        PartDefinition rfl = rfu.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(70, 45).addBox(-1.0f, -1.0f, -1.0f, 2.0f, 10.0f, 2.0f),
                PartPose.offsetAndRotation(0.0f, 9.0f, 0.0f, 0.7648f, 0.0f, 0.0f));
        // Completes a zero-sum pitch chain, as on the left.
        rfl.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(58, 71).addBox(-1.5f, 0.0f, -2.0f, 3.0f, 2.0f, 3.0f),
                PartPose.offsetAndRotation(0.0f, 9.0f, 0.0f, -0.3824f, 0.0f, 0.0f));

        // ── hind legs (upper + lower + foot, angled opposite to the forelegs) ─
        PartDefinition lbu = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(0, 25).addBox(-2.0f, -5.0f, -3.0f, 4.0f, 14.0f, 6.0f),
                PartPose.offsetAndRotation(3.6f, 5.3f, 12.0f, 0.3824f, 0.0f, 0.0f));
        // Hind pitches are the forelegs' negated (+0.3824, -0.7648, +0.3824). They still sum to
        // zero, but the joint bends the opposite way.
        PartDefinition lbl = lbu.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(78, 45).addBox(-1.0f, -1.0f, -1.0f, 2.0f, 10.0f, 2.0f),
                PartPose.offsetAndRotation(0.0f, 9.0f, 0.0f, -0.7648f, 0.0f, 0.0f));
        // The foot's +0.3824 levels the hind chain.
        lbl.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(70, 71).addBox(-1.5f, 0.0f, -2.0f, 3.0f, 2.0f, 3.0f),
                PartPose.offsetAndRotation(0.0f, 9.0f, 0.0f, 0.3824f, 0.0f, 0.0f));

        // The hind upper box is taller and deeper (y -5..9) and pivots at x ±3.6 instead of ±3.8.
        // Its bottom is still y 9, so the lower leg keeps the same 9-unit offset.
        PartDefinition rbu = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(20, 25).addBox(-2.0f, -5.0f, -3.0f, 4.0f, 14.0f, 6.0f),
                PartPose.offsetAndRotation(-3.6f, 5.3f, 12.0f, 0.3824f, 0.0f, 0.0f));
        // Same bend as the left hind lower.
        PartDefinition rbl = rbu.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(86, 45).addBox(-1.0f, -1.0f, -1.0f, 2.0f, 10.0f, 2.0f),
                PartPose.offsetAndRotation(0.0f, 9.0f, 0.0f, -0.7648f, 0.0f, 0.0f));
        // Levels the right hind chain.
        rbl.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(82, 71).addBox(-1.5f, 0.0f, -2.0f, 3.0f, 2.0f, 3.0f),
                PartPose.offsetAndRotation(0.0f, 9.0f, 0.0f, 0.3824f, 0.0f, 0.0f));

        // The mesh carries no texture size yet; GiantElkModel pairs it with the two constants when
        // it builds the layer.
        return mesh;
    }

    /**
     * The class has only static members and cannot be instantiated.
     */
    private GiantElkMesh() {}
}
