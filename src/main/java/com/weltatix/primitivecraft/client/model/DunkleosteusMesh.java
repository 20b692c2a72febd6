package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

// Dunkleosteus mesh: armored head with a hinged jaw, side and dorsal plates, two pectoral fins, a three-segment tail and a two-lobed caudal fin. Everything hangs off body.
public final class DunkleosteusMesh {
    /**
     * Must match the texOffs used below and the size passed to LayerDefinition.create.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // -- body shell -------------------------------------------------------
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-5.5f, -5f, 0f, 11f, 10f, 7f)
                        .texOffs(80, 29).addBox(-4.5f, 4.5f, 0.5f, 9f, 2f, 6f)
                        .texOffs(68, 17).addBox(-6f, -3f, 0.5f, 1f, 6f, 5f)
                        .texOffs(80, 17).addBox(5f, -3f, 0.5f, 1f, 6f, 5f),
                PartPose.offsetAndRotation(0f, 17.2f, -3f, 0f, 0f, 0f));

        // -- head: armored shell, visor, snout, cheeks, jaw hinges, eyes ------
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(64, 0).addBox(-5f, -0.5f, -5f, 10f, 8f, 5f) // occ shell
                        .texOffs(0, 29).addBox(-4.5f, 0.5f, -8f, 9f, 7f, 3f) // visor
                        .texOffs(24, 29).addBox(-3.5f, 1.5f, -11f, 7f, 6f, 3f) // snout
                        .texOffs(24, 39).addBox(-6f, 1.5f, -8f, 2f, 3f, 3f) // cheek pad L
                        .texOffs(34, 39).addBox(4f, 1.5f, -8f, 2f, 3f, 3f) // cheek pad R
                        .texOffs(0, 39).addBox(-5.5f, 4f, -7f, 1f, 3f, 5f) // heavy jaw hinge L
                        .texOffs(12, 39).addBox(4.5f, 4f, -7f, 1f, 3f, 5f) // heavy jaw hinge R
                        .texOffs(56, 47).addBox(-3f, 7f, -11f, 2f, 2f, 1f) // eye L
                        .texOffs(62, 47).addBox(1f, 7f, -11f, 2f, 2f, 1f) // eye R
                        .texOffs(62, 39).addBox(-3.5f, 7f, -10f, 7f, 1f, 4f), // chin bar
                PartPose.offsetAndRotation(0f, -4f, 0f, 0f, 0f, 0f));

        // Lower jaw, hinged under the head.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create()
                        .texOffs(0, 17).addBox(-4.5f, 0f, -9f, 2f, 3f, 9f) // bone L
                        .texOffs(22, 17).addBox(2.5f, 0f, -9f, 2f, 3f, 9f) // bone R
                        .texOffs(36, 47).addBox(-4.5f, 0f, -10f, 9f, 3f, 1f) // toe plate
                        .texOffs(68, 47).addBox(-2f, -2f, -10f, 2f, 2f, 1f) // teeth L
                        .texOffs(74, 47).addBox(0f, -2f, -10f, 2f, 2f, 1f) // teeth R
                        .texOffs(92, 17).addBox(-2.5f, 0.5f, -9f, 5f, 2f, 8f), // roof dark
                PartPose.offsetAndRotation(0f, 7f, -1f, 0f, 0f, 0f));

        // -- armor plate flanks ----------------------------------------------
        body.addOrReplaceChild("plate_l", CubeListBuilder.create()
                .texOffs(44, 17).addBox(0f, 0f, 0f, 1f, 7f, 5f)
                .texOffs(20, 47).addBox(0f, 5f, 5f, 1f, 2f, 3f), // strap
                PartPose.offsetAndRotation(5.5f, -3f, 1f, 0f, 0f, 0f));
        // Mirror of plate_l: box grows toward -x from a pivot at -5.5 so the plate hinges on its
        // outer edge.
        body.addOrReplaceChild("plate_r", CubeListBuilder.create()
                .texOffs(56, 17).addBox(-1f, 0f, 0f, 1f, 7f, 5f)
                .texOffs(28, 47).addBox(-1f, 5f, 5f, 1f, 2f, 3f), // strap
                PartPose.offsetAndRotation(-5.5f, -3f, 1f, 0f, 0f, 0f));
        // Sits on top of the body; the model rotates it on xRot to flare.
        body.addOrReplaceChild("plate_d", CubeListBuilder.create()
                .texOffs(110, 29).addBox(-1f, -2f, 0f, 2f, 2f, 6f)
                .texOffs(44, 39).addBox(-0.5f, -4f, 2f, 1f, 2f, 4f), // dorsal spines
                PartPose.offsetAndRotation(0f, -5f, 0.5f, 0f, 0f, 0f));

        // -- pectoral fins (forward-angled, subtle) --------------------------
        body.addOrReplaceChild("pec_l", CubeListBuilder.create()
                .texOffs(84, 39).addBox(0f, 0f, -1f, 6f, 1f, 4f),
                PartPose.offsetAndRotation(5f, 4f, 6f, 0f, 0.35f, -0.55f));
        // Mirror of pec_l with yaw and roll negated.
        body.addOrReplaceChild("pec_r", CubeListBuilder.create()
                .texOffs(104, 39).addBox(-6f, 0f, -1f, 6f, 1f, 4f),
                PartPose.offsetAndRotation(-5f, 4f, 6f, 0f, -0.35f, 0.55f));

        // -- tail chain (drives the swim wag) --------------------------------
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                CubeListBuilder.create()
                        .texOffs(36, 0).addBox(-4.5f, -4.5f, 0f, 9f, 9f, 5f) // armored root
                        .texOffs(62, 29).addBox(-0.5f, -9.5f, 1f, 1f, 5f, 4f) // dorsal keel
                        .texOffs(0, 47).addBox(-3f, 4.5f, 1f, 2f, 2f, 3f) // armor nub L
                        .texOffs(10, 47).addBox(1f, 4.5f, 1f, 2f, 2f, 3f), // armor nub R
                PartPose.offsetAndRotation(0f, 0f, 7f, 0f, 0f, 0f));
        // Each tail segment pivots at the far end of its parent (z 5), so yaw bends chain down the
        // tail.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(102, 0)
                        .addBox(-3.5f, -3.5f, 0f, 7f, 7f, 5f),
                PartPose.offsetAndRotation(0f, 0f, 5f, 0f, 0f, 0f));
        // tail3 carries both caudal lobes, so they inherit all three segment swings.
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create()
                        .texOffs(44, 29).addBox(-2.5f, -2.5f, 0f, 5f, 5f, 4f)
                        .texOffs(54, 39).addBox(-0.5f, 2.5f, 0f, 1f, 3f, 3f),
                PartPose.offsetAndRotation(0f, 0f, 5f, 0f, 0f, 0f));

        // -- caudal fin: upturned + downturned lobes, swept back by default --
        tail3.addOrReplaceChild("fin_up", CubeListBuilder.create()
                .texOffs(94, 0).addBox(-0.5f, -10f, -1.5f, 1f, 10f, 3f),
                PartPose.offsetAndRotation(0f, -1f, 3.5f, -0.72f, 0f, 0f));
        // Rest rotations here are kept; the model adds its offsets onto them.
        tail3.addOrReplaceChild("fin_low", CubeListBuilder.create()
                .texOffs(72, 29).addBox(-0.5f, 0f, -1.5f, 1f, 6f, 3f),
                PartPose.offsetAndRotation(0f, 1f, 3.5f, 0.85f, 0f, 0f));

        // Part names here must match the getChild names in DunkleosteusModel and its constructor
        // fails on a mismatch.
        return mesh;
    }

    private DunkleosteusMesh() {
    }
}
