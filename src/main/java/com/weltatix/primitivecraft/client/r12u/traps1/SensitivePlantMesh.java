/*
 * Builds the sensitive plant's model geometry as one tree of parts: a root clump at ground level,
 * five stems of different heights, flat frond blades on the stems, and a few flowers and seed
 * pods. Each child is posed relative to its parent, so tilting a stem carries its fronds, flowers
 * and pods with it. SensitivePlantModel looks up rootstock, stem_a to stem_e and frond_<k> by
 * these exact names, so renaming any of them breaks the animation. UV offsets are packed by hand
 * into the sheet, so resizing a box means re-checking its neighbours.
 */
package com.weltatix.primitivecraft.client.r12u.traps1;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The sensitive plant: a low root clump that pushes five ferny stems up, counter-tilted so the
 * clump reads lopsided.
 */
public final class SensitivePlantMesh {

    /**
     * The widest UV row ends exactly at u=128: the rootstock at u 96 has a 24-pixel footprint
     * reaching 120, and the two pod strips at 120 and 124 fill the last 8.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * The lowest boxes are the 1-pixel nubs at v 156, each 2 pixels tall in UV, so the layout uses
     * rows down to 158.
     */
    public static final int TEXTURE_HEIGHT = 256;

    /**
     * Returns a new MeshDefinition on each call; the texture size is applied separately in
     * SensitivePlantModel.createBodyLayer.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The pivot at y=24 puts the clump on the model's ground line, and its 2-tall box rises
        // from 24 to 22; all five stems hang off this part, so moving it moves the whole plant.
        PartDefinition rootstock = root.addOrReplaceChild("rootstock",
                CubeListBuilder.create().texOffs(96, 132).addBox(-3.0F, -2.0F, -3.0F, 6.0F, 2.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Each stem pivots at y=-1, inside the clump, and its column runs upward from the pivot
        // while the x and z rotations lean it; stems a and d lean one way about z, b and e the
        // other. The four nubs sit at fixed fractions of stem height, one per side: for this
        // 24-tall stem, +X at 0.3 gives -7.2, -X at 0.55 gives -13.2, +Z at 0.75 gives -18 and -Z
        // at 0.42 gives -10.08.
        PartDefinition stem_a = rootstock.addOrReplaceChild("stem_a",
                CubeListBuilder.create().texOffs(8, 0).addBox(-1.0F, -24.0F, -1.0F, 2.0F, 24.0F, 2.0F)
                        .texOffs(80, 149)
                        .addBox(1.0F, -7.2F, -0.5F, 1.0F, 1.0F, 1.0F)
                        .texOffs(84, 149).addBox(-2.0F, -13.2F, -0.5F, 1.0F, 1.0F, 1.0F)
                        .texOffs(88, 149).addBox(-0.5F, -18.0F, 1.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(92, 149).addBox(-0.5F, -10.08F, -2.0F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(-1.5F, -1.0F, -1.0F, -0.12F, 0.0F, 0.28F));

        // The tallest stem at 28; the same fractions give -8.4, -15.4, -21 and -11.76, so resizing
        // a stem means rescaling its nubs too.
        PartDefinition stem_b = rootstock.addOrReplaceChild("stem_b",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.0F, -28.0F, -1.0F, 2.0F, 28.0F, 2.0F)
                        .texOffs(96, 149)
                        .addBox(1.0F, -8.4F, -0.5F, 1.0F, 1.0F, 1.0F)
                        .texOffs(100, 149).addBox(-2.0F, -15.4F, -0.5F, 1.0F, 1.0F, 1.0F)
                        .texOffs(104, 149).addBox(-0.5F, -21.0F, 1.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(108, 149).addBox(-0.5F, -11.76F, -2.0F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(1.5F, -1.0F, -0.5F, 0.06F, 0.0F, -0.3F));

        // Nearly upright sideways at 0.04 rad about z; its lean comes mostly from the 0.3 rad
        // xRot.
        PartDefinition stem_c = rootstock.addOrReplaceChild("stem_c",
                CubeListBuilder.create().texOffs(16, 0).addBox(-1.0F, -22.0F, -1.0F, 2.0F, 22.0F, 2.0F)
                        .texOffs(112, 149)
                        .addBox(1.0F, -6.6F, -0.5F, 1.0F, 1.0F, 1.0F)
                        .texOffs(116, 149).addBox(-2.0F, -12.1F, -0.5F, 1.0F, 1.0F, 1.0F)
                        .texOffs(120, 149).addBox(-0.5F, -16.5F, 1.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(124, 149).addBox(-0.5F, -9.24F, -2.0F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 1.5F, 0.3F, 0.0F, 0.04F));

        // The shortest stem, 17 tall, with the steepest lean at 0.42 rad about z.
        PartDefinition stem_d = rootstock.addOrReplaceChild("stem_d",
                CubeListBuilder.create().texOffs(32, 0).addBox(-1.0F, -17.0F, -1.0F, 2.0F, 17.0F, 2.0F)
                        .texOffs(0, 156)
                        .addBox(1.0F, -5.1F, -0.5F, 1.0F, 1.0F, 1.0F)
                        .texOffs(4, 156).addBox(-2.0F, -9.35F, -0.5F, 1.0F, 1.0F, 1.0F)
                        .texOffs(8, 156).addBox(-0.5F, -12.75F, 1.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(12, 156).addBox(-0.5F, -7.14F, -2.0F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(-1.0F, -1.0F, 1.0F, 0.22F, 0.0F, 0.42F));

        // Leans -0.4 rad about z from x=1, the opposite side of stem_d's x=-1.
        PartDefinition stem_e = rootstock.addOrReplaceChild("stem_e",
                CubeListBuilder.create().texOffs(24, 0).addBox(-1.0F, -19.0F, -1.0F, 2.0F, 19.0F, 2.0F)
                        .texOffs(16, 156)
                        .addBox(1.0F, -5.7F, -0.5F, 1.0F, 1.0F, 1.0F)
                        .texOffs(20, 156).addBox(-2.0F, -10.45F, -0.5F, 1.0F, 1.0F, 1.0F)
                        .texOffs(24, 156).addBox(-0.5F, -14.25F, 1.0F, 1.0F, 1.0F, 1.0F)
                        .texOffs(28, 156).addBox(-0.5F, -7.98F, -2.0F, 1.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(1.0F, -1.0F, 1.0F, 0.26F, 0.0F, -0.4F));

        // Every frond is the same 7 by 17 box with zero height, a flat blade reaching 17 pixels
        // along -Z from a pivot on the stem's axis; yRot swings it around the stem and the small
        // negative xRot lifts its tip slightly. Each blade's UV footprint is 48 by 17, so frond
        // rows step down by 17 from v 30, below the 30-tall stem strips. This one sits at u 40,
        // just right of the five 8-wide stem strips.
        stem_a.addOrReplaceChild("frond_0", CubeListBuilder.create()
                .texOffs(40, 0).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -9.0F, 0.0F, -0.1F, 1.3F, 0.0F));
        stem_a.addOrReplaceChild("frond_1", CubeListBuilder.create()
                .texOffs(0, 30).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -16.0F, 0.0F, -0.18F, -0.4F, 0.0F));
        stem_a.addOrReplaceChild("frond_2", CubeListBuilder.create()
                .texOffs(48, 30).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -23.0F, 0.0F, -0.05F, 2.4F, 0.0F));

        // Pivots at -11, -19 and -27, the last just under the 28-pixel tip where flower_1 sits.
        stem_b.addOrReplaceChild("frond_3", CubeListBuilder.create()
                .texOffs(0, 47).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -11.0F, 0.0F, -0.12F, -1.6F, 0.0F));
        stem_b.addOrReplaceChild("frond_4", CubeListBuilder.create()
                .texOffs(48, 47).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -19.0F, 0.0F, -0.2F, 0.6F, 0.0F));
        stem_b.addOrReplaceChild("frond_5", CubeListBuilder.create()
                .texOffs(0, 64).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -27.0F, 0.0F, -0.08F, -2.8F, 0.0F));

        // The yRot values 3.0, 2.0 and -2.2 fan this stem's blades in different directions.
        stem_c.addOrReplaceChild("frond_6", CubeListBuilder.create()
                .texOffs(48, 64).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -8.0F, 0.0F, -0.14F, 3.0F, 0.0F));
        stem_c.addOrReplaceChild("frond_7", CubeListBuilder.create()
                .texOffs(0, 81).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -15.0F, 0.0F, -0.06F, 2.0F, 0.0F));
        stem_c.addOrReplaceChild("frond_8", CubeListBuilder.create()
                .texOffs(48, 81).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -21.0F, 0.0F, -0.16F, -2.2F, 0.0F));

        // The two shortest stems, d and e, carry only two fronds each.
        stem_d.addOrReplaceChild("frond_9", CubeListBuilder.create()
                .texOffs(0, 98).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -9.0F, 0.0F, -0.1F, 0.9F, 0.0F));
        stem_d.addOrReplaceChild("frond_10", CubeListBuilder.create()
                .texOffs(48, 98).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -16.0F, 0.0F, -0.12F, 2.2F, 0.0F));

        stem_e.addOrReplaceChild("frond_11", CubeListBuilder.create()
                .texOffs(0, 115).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -10.0F, 0.0F, -0.14F, -0.9F, 0.0F));
        stem_e.addOrReplaceChild("frond_12", CubeListBuilder.create()
                .texOffs(48, 115).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -18.0F, 0.0F, -0.1F, -2.4F, 0.0F));

        // Two extra fronds on the tallest stems.
        stem_a.addOrReplaceChild("frond_13", CubeListBuilder.create()
                .texOffs(0, 132).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -12.0F, 0.0F, -0.2F, 0.3F, 0.0F));
        // At -7, below frond_3, so stem_b's blades span most of its height.
        stem_b.addOrReplaceChild("frond_14", CubeListBuilder.create()
                .texOffs(48, 132).addBox(-3.5F, 0.0F, -17.0F, 7.0F, 0.0F, 17.0F), PartPose.offsetAndRotation(0.0F, -7.0F, 0.0F, -0.08F, 2.7F, 0.0F));

        // Each flower is a 1x2x1 stalk under a 3-wide head, built upward from its pivot; -24 puts
        // it on stem_a's 24-pixel tip. SensitivePlantModel does not collect flowers or pods, so
        // they move only with their stem.
        stem_a.addOrReplaceChild("flower_0", CubeListBuilder.create()
                .texOffs(64, 149).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F).texOffs(8, 149)
                .addBox(-1.5F, -5.0F, -1.5F, 3.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(0.5F, -24.0F, 0.5F, 0.0F, 0.0F, 0.0F));
        stem_b.addOrReplaceChild("flower_1", CubeListBuilder.create()
                .texOffs(68, 149).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F).texOffs(20, 149)
                .addBox(-1.5F, -5.0F, -1.5F, 3.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(-0.5F, -28.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        stem_c.addOrReplaceChild("flower_2", CubeListBuilder.create()
                .texOffs(72, 149).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F).texOffs(32, 149)
                .addBox(-1.5F, -5.0F, -1.5F, 3.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(0.0F, -22.0F, -0.5F, 0.0F, 0.0F, 0.0F));
        // A second flower on stem_b, part-way down at -20 and offset 1.5 and 1 to the side rather
        // than on the tip.
        stem_b.addOrReplaceChild("flower_3", CubeListBuilder.create()
                .texOffs(76, 149).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F).texOffs(44, 149)
                .addBox(-1.5F, -5.0F, -1.5F, 3.0F, 3.0F, 3.0F), PartPose.offsetAndRotation(1.5F, -20.0F, 1.0F, 0.0F, 0.0F, 0.0F));

        // The pod boxes run from y 0 to 6 and 5, downward from the pivot, so the pivot at -18
        // marks their tops, shifted 1.5 in x.
        stem_a.addOrReplaceChild("pods_0", CubeListBuilder.create()
                .texOffs(120, 132).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 6.0F, 1.0F).texOffs(56, 149)
                .addBox(0.5F, 0.0F, -0.5F, 1.0F, 5.0F, 1.0F).texOffs(124, 132)
                .addBox(-0.5F, 0.0F, 0.5F, 1.0F, 6.0F, 1.0F), PartPose.offsetAndRotation(1.5F, -18.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The same pod cluster mirrored to x=-1.5 on stem_c.
        stem_c.addOrReplaceChild("pods_1", CubeListBuilder.create()
                .texOffs(0, 149).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 6.0F, 1.0F).texOffs(60, 149)
                .addBox(0.5F, 0.0F, -0.5F, 1.0F, 5.0F, 1.0F).texOffs(4, 149)
                .addBox(-0.5F, 0.0F, 0.5F, 1.0F, 6.0F, 1.0F), PartPose.offsetAndRotation(-1.5F, -17.0F, 0.5F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * The class only holds a static builder and size constants, so it is never instantiated.
     */
    private SensitivePlantMesh() {
    }
}
