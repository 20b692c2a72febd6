/*
 * Builds the woolly rhino's cube geometry, UV layout and rest pose as one part tree under a "body"
 * root. From the body hang a neck–head chain carrying a three-segment horn, a brow horn and ears,
 * a tail with a tuft, and four legs. The private rhino helper makes each leg so that only the
 * mirrored offsets and texture columns vary. WoollyRhinoModel looks parts up by these string names
 * with getChild, so renaming a part here breaks that lookup. Each child's offset lies in its
 * parent's rotated frame, so tilting a parent carries all its descendants.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Builds the woolly rhino's mesh in code. Left/right are the animal's own
 * anatomical sides.
 */
public final class WoollyRhinoMesh {

    /**
     * The sheet size all texOffs values are laid out for, passed to LayerDefinition.create by the
     * model; a box's UV strip is 2·(width+depth) wide.
     */
    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Returns a new MeshDefinition on each call, so the calf layer scales its own copy rather than
     * a shared one.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Units are model pixels with y growing downward. The hips strip at u=116 is 2·(21+14)=70
        // wide and ends where the barrel's starts at u=186; the barrel's 2·(20+12)=64 then runs to
        // u=250, inside 256. The zero-width wool planes at x=±10.7 sit just outside the hips'
        // ±10.5 faces, and the chest patch at z=-16.1 lies just in front of the barrel's z=-16
        // face, so no flat card lies on a box surface.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(186, 0).addBox(-10.0f, -9.0f, -16.0f, 20.0f, 18.0f, 12.0f)   // barrel
                .texOffs(0, 60).addBox(-7.0f, -13.0f, -15.0f, 14.0f, 5.0f, 10.0f)      // wool ridge
                .texOffs(142, 75).addBox(-5.0f, -15.0f, -13.0f, 10.0f, 2.0f, 6.0f)     // dome cap
                .texOffs(116, 0).addBox(-10.5f, -7.0f, -5.0f, 21.0f, 17.0f, 14.0f)     // hips
                .texOffs(0, 38).addBox(-9.0f, -6.0f, 8.0f, 18.0f, 14.0f, 8.0f)         // rump
                .texOffs(0, 0).addBox(10.7f, 5.0f, -15.0f, 0.0f, 9.0f, 29.0f)          // side wool left
                .texOffs(58, 0).addBox(-10.7f, 5.0f, -15.0f, 0.0f, 9.0f, 29.0f)        // side wool right
                .texOffs(218, 60).addBox(-8.0f, 3.0f, -16.1f, 16.0f, 9.0f, 0.0f),       // chest patch
                PartPose.offsetAndRotation(0.0f, 6.0f, 0.0f, 0.0f, 0.0f, 0.0f));

        // Neck + head. The horn bends forward through horn_mid and horn_tip.
        PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
                .texOffs(52, 38).addBox(-6.0f, -5.0f, -7.0f, 12.0f, 12.0f, 8.0f),       // fat neck
                PartPose.offsetAndRotation(0.0f, -4.0f, -15.0f, 0.2f, 0.0f, 0.0f));
        // At rest the neck's 0.2 and the head's 0.15 pitch add to 0.35 radians relative to the
        // body.
        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(92, 38).addBox(-5.0f, -5.0f, -9.0f, 10.0f, 10.0f, 10.0f)      // cranium
                .texOffs(48, 60).addBox(-4.0f, -3.0f, -15.0f, 8.0f, 8.0f, 6.0f)        // wide muzzle
                .texOffs(112, 75).addBox(-3.5f, -1.0f, -18.0f, 7.0f, 6.0f, 3.0f),      // broad nose
                PartPose.offsetAndRotation(0.0f, 2.0f, -6.0f, 0.15f, 0.0f, 0.0f));
        // Sits at z=-15, the muzzle's front edge. Pitch 0.7 and then -0.25 on each later segment
        // give cumulative pitches of 0.7, 0.45 and 0.2 radians for base, mid and tip.
        PartDefinition horn = head.addOrReplaceChild("horn", CubeListBuilder.create()
                .texOffs(76, 60).addBox(-2.0f, -7.0f, -3.5f, 4.0f, 7.0f, 7.0f),        // broad horn base
                PartPose.offsetAndRotation(0.0f, -2.5f, -15.0f, 0.7f, 0.0f, 0.0f));
        PartDefinition hornMid = horn.addOrReplaceChild("horn_mid", CubeListBuilder.create()
                .texOffs(98, 60).addBox(-1.5f, -7.0f, -2.5f, 3.0f, 7.0f, 5.0f),        // leans forward
                PartPose.offsetAndRotation(0.0f, -6.5f, -0.5f, -0.25f, 0.0f, 0.0f));
        // Child of horn_mid, so when the model hides horn_mid on calves the tip goes with it;
        // y=-6.5 overlaps the 7-tall mid box by half a pixel, leaving no gap at the joint.
        hornMid.addOrReplaceChild("horn_tip", CubeListBuilder.create()
                .texOffs(132, 75).addBox(-1.0f, -6.0f, -1.5f, 2.0f, 6.0f, 3.0f),
                PartPose.offsetAndRotation(0.0f, -6.5f, -0.5f, -0.25f, 0.0f, 0.0f));
        head.addOrReplaceChild("brow_horn", CubeListBuilder.create()
                .texOffs(174, 75).addBox(-1.5f, -4.0f, -1.5f, 3.0f, 4.0f, 3.0f),       // smaller forehead horn
                PartPose.offsetAndRotation(0.0f, -5.0f, -7.0f, 0.3f, 0.0f, 0.0f));
        head.addOrReplaceChild("left_ear", CubeListBuilder.create()                    // small low ears
                .texOffs(198, 75).addBox(-1.0f, -3.0f, -1.0f, 2.0f, 4.0f, 2.0f),
                PartPose.offsetAndRotation(4.0f, -5.0f, -1.0f, 0.0f, 0.0f, -0.4f));
        head.addOrReplaceChild("right_ear", CubeListBuilder.create()
                .texOffs(206, 75).addBox(-1.0f, -3.0f, -1.0f, 2.0f, 4.0f, 2.0f),
                PartPose.offsetAndRotation(-4.0f, -5.0f, -1.0f, 0.0f, 0.0f, 0.4f));

        // Tail: a short stalk with a tuft.
        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(210, 60).addBox(-1.0f, 0.0f, 0.0f, 2.0f, 8.0f, 2.0f),
                PartPose.offsetAndRotation(0.0f, -4.0f, 16.0f, 0.25f, 0.0f, 0.0f));
        tail.addOrReplaceChild("tail_tuft", CubeListBuilder.create()
                .texOffs(186, 75).addBox(-1.5f, 0.0f, -1.5f, 3.0f, 4.0f, 3.0f),
                PartPose.offsetAndRotation(0.0f, 7.5f, 0.5f, 0.0f, 0.0f, 0.0f));

        // Legs: upper, lower and foot at each corner.
        rhino(body, "left_front", true, 6.5f, 6.0f, -10.0f, 196, 114, 0);
        // Left and right legs differ only in the sign of x. Texture columns step by the strip
        // width: front uppers (7×7) need 28, hence 196 and 224; hind uppers (8×8) need 32, hence
        // 132 and 164; lowers step by 24 and feet by 28.
        rhino(body, "right_front", true, -6.5f, 6.0f, -10.0f, 224, 138, 28);
        rhino(body, "left_hind", false, 6.5f, 6.0f, 11.0f, 132, 162, 56);
        rhino(body, "right_hind", false, -6.5f, 6.0f, 11.0f, 164, 186, 84);

        return mesh;
    }

    /**
     * A single leg: upper, lower and foot. {@code front} legs angle the upper
     * segment back and bend the knee forward; hind legs mirror those angles
     * and get a thicker upper segment.
     */
    private static void rhino(PartDefinition body, String name, boolean front, float x, float y, float z,
                              int upperU, int lowerU, int footU) {
        // Both upper boxes end at y=6.5, the lower segment's offset, so changing an upper's height
        // means moving that offset too.
        PartDefinition upper = body.addOrReplaceChild(name + "_upper",
                front ? CubeListBuilder.create()
                        .texOffs(upperU, 38).addBox(-3.5f, -3.0f, -3.5f, 7.0f, 9.5f, 7.0f)
                        : CubeListBuilder.create()
                        .texOffs(upperU, 38).addBox(-4.0f, -4.0f, -4.0f, 8.0f, 10.5f, 8.0f),
                front ? PartPose.offsetAndRotation(x, y, z, -0.3526f, 0.0f, 0.0f)
                        : PartPose.offsetAndRotation(x, y, z, 0.3526f, 0.0f, 0.0f));
        PartDefinition lower = upper.addOrReplaceChild(name + "_lower", CubeListBuilder.create()
                .texOffs(lowerU, 60).addBox(-3.0f, -0.5f, -3.0f, 6.0f, 5.0f, 6.0f),
                front ? PartPose.offsetAndRotation(0.0f, 6.5f, 0.0f, 0.875f, 0.0f, 0.0f)
                        : PartPose.offsetAndRotation(0.0f, 6.5f, 0.0f, -0.875f, 0.0f, 0.0f));
        // The pitches cancel along the chain: -0.3526 + 0.875 - 0.5223 ≈ 0 for front legs and the
        // negated sum for hind legs, so each sole ends nearly level with the body.
        lower.addOrReplaceChild(name + "_foot", CubeListBuilder.create()
                .texOffs(footU, 75).addBox(-3.5f, 0.0f, -4.0f, 7.0f, 2.0f, 7.0f),
                front ? PartPose.offsetAndRotation(0.0f, 4.5f, 0.0f, -0.5223f, 0.0f, 0.0f)
                        : PartPose.offsetAndRotation(0.0f, 4.5f, 0.0f, 0.5223f, 0.0f, 0.0f));
    }

    private WoollyRhinoMesh() {}
}
