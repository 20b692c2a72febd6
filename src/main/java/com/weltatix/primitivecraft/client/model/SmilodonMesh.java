/*
 * Builds the Smilodon's rest-pose part tree and returns it as a mesh definition. create() hangs
 * every part from a single body part. The neck, head and tail form chains, and addHip builds the
 * four three-part legs. Each child's offset is measured from its parent's pivot, so nested pitches
 * about x add up along a chain. SmilodonModel later finds these parts by the names given here, so
 * renaming a part breaks those lookups.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Smilodon geometry: body, neck and head with jaw, ears and two-part sabres, a two-part tail
 * and four upper/lower/foot legs.
 */
public final class SmilodonMesh {

    /**
     * Texture atlas size that SmilodonModel passes to LayerDefinition with this mesh; every
     * texOffs below plus its box unwrap must fit inside 128 by 128.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-5.0F, -5.0F, -10.0F, 10.0F, 10.0F, 9.0F)
                        .texOffs(52, 35).addBox(-4.0F, -6.5F, -9.0F, 8.0F, 2.0F, 7.0F) // shoulder hump
                        .texOffs(0, 19).addBox(-4.5F, -4.0F, -2.0F, 9.0F, 9.0F, 7.0F)
                        .texOffs(0, 35).addBox(-4.0F, -3.5F, 4.0F, 8.0F, 7.0F, 4.0F)
                        .texOffs(32, 19).addBox(-4.5F, -4.0F, 7.0F, 9.0F, 8.0F, 6.0F)
                        .texOffs(24, 35).addBox(4.6F, 3.5F, -1.0F, 0.0F, 3.0F, 7.0F)    // flanks
                        .texOffs(38, 35).addBox(-4.6F, 3.5F, -1.0F, 0.0F, 3.0F, 7.0F)
                        .texOffs(102, 54).addBox(-4.0F, 2.0F, -10.2F, 8.0F, 4.0F, 0.0F), // chest plane
                PartPose.offsetAndRotation(0.0F, 12.0F, -1.0F, 0.0F, 0.0F, 0.0F));

        // The neck pitches down 0.3 and the head below pitches back -0.3, so at rest the head's
        // net pitch relative to the body is zero.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(62, 19)
                        .addBox(-3.0F, -3.0F, -5.5F, 6.0F, 7.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -2.5F, -8.5F, 0.3F, 0.0F, 0.0F));

        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(86, 19).addBox(-4.0F, -4.0F, -5.0F, 8.0F, 6.0F, 6.0F)
                        .texOffs(0, 54).addBox(-2.5F, -5.0F, -4.0F, 5.0F, 1.0F, 5.0F)
                        .texOffs(50, 46).addBox(-5.0F, -1.5F, -3.5F, 10.0F, 4.0F, 3.0F)  // cheeks
                        .texOffs(0, 46).addBox(-2.5F, -1.5F, -9.0F, 5.0F, 4.0F, 4.0F)
                        .texOffs(76, 54).addBox(-1.5F, -2.5F, -8.5F, 3.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -5.0F, -0.3F, 0.0F, 0.0F));

        // The jaw pivots at the back of the muzzle, so a positive xRot swings its front end
        // downward to open the mouth.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(106, 35)
                        .addBox(-2.0F, 0.0F, -5.0F, 4.0F, 2.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 2.5F, -3.5F, 0.0F, 0.0F, 0.0F));

        // The ears mirror each other on x at plus and minus 3; the boxes are identical and only
        // the texture column differs.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(0, 60)
                        .addBox(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(3.0F, -4.0F, -1.5F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(6, 60)
                        .addBox(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-3.0F, -4.0F, -1.5F, 0.0F, 0.0F, 0.0F));

        // Sabres: a base with a tip child angled further back.
        PartDefinition leftSabre = head.addOrReplaceChild("left_sabre",
                CubeListBuilder.create().texOffs(90, 54)
                        .addBox(-0.5F, 0.0F, -1.0F, 1.0F, 3.0F, 2.0F),
                PartPose.offsetAndRotation(1.9F, 2.0F, -7.3F, 0.12F, 0.0F, 0.0F));
        // The tip's pivot sits at y 3, the bottom of the 3-tall base box, so it hangs from the
        // base's end. Its 0.3 pitch adds to the base's 0.12 for 0.42 in total relative to the
        // head.
        leftSabre.addOrReplaceChild("left_sabre_tip",
                CubeListBuilder.create().texOffs(118, 54)
                        .addBox(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.3F, 0.0F, 0.0F));
        PartDefinition rightSabre = head.addOrReplaceChild("right_sabre",
                CubeListBuilder.create().texOffs(96, 54)
                        .addBox(-0.5F, 0.0F, -1.0F, 1.0F, 3.0F, 2.0F),
                PartPose.offsetAndRotation(-1.9F, 2.0F, -7.3F, 0.12F, 0.0F, 0.0F));
        rightSabre.addOrReplaceChild("right_sabre_tip",
                CubeListBuilder.create().texOffs(122, 54)
                        .addBox(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.3F, 0.0F, 0.0F));

        // z 12.5 places the tail pivot just inside the rear box, which spans z 7 to 13. The tail
        // is pitched -0.75 so it lifts away from the body.
        PartDefinition tail = body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(52, 54)
                        .addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 12.5F, -0.75F, 0.0F, 0.0F));
        // The tip pivot at z 3.5 falls inside the 4-long tail box, so the two segments overlap and
        // leave no gap when bent.
        tail.addOrReplaceChild("tail_tip",
                CubeListBuilder.create().texOffs(64, 54)
                        .addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.5F, -0.3F, 0.0F, 0.0F));

        // In each leg the hip, calf and paw pitches sum to about zero. For the front legs, -0.2299
        // + 0.8969 - 0.6669 = 0.0001, and the hind legs cancel the same way, so the paws sit level
        // while the joints stay bent.
        addHip(body, "left_front", 3.4F, -2.0F, -5.5F, -0.2299F, 0.8969F, -0.6669F,
                38, 0, 18, 46, 76, 46, true);
        addHip(body, "right_front", -3.4F, -2.0F, -5.5F, -0.2299F, 0.8969F, -0.6669F,
                60, 0, 34, 46, 96, 46, true);
        addHip(body, "left_hind", 3.4F, -1.5F, 10.5F, 0.3245F, -0.823F, 0.4986F,
                82, 0, 82, 35, 20, 54, false);
        addHip(body, "right_hind", -3.4F, -1.5F, 10.5F, 0.3245F, -0.823F, 0.4986F,
                102, 0, 94, 35, 36, 54, false);

        return mesh;
    }

    /** Adds an upper -> lower -> foot leg chain to the body. */
    private static void addHip(PartDefinition body, String limb, float hipX, float hipY, float hipZ,
                               float hipPitch, float calfPitch, float pawPitch,
                               int hideU, int hideV, int calfU, int calfV, int pawU, int pawV, boolean front) {
        // Front upper legs are 12 long and hind upper legs 10.5; each child offset below is
        // derived from these lengths.
        float hideLen = front ? 12.0F : 10.5F;
        PartDefinition hip = body.addOrReplaceChild(limb + "_upper",
                CubeListBuilder.create().texOffs(hideU, hideV)
                        .addBox(front ? -2.5F : -2.0F, front ? -2.5F : -3.0F, -3.0F,
                                front ? 5.0F : 4.0F, hideLen, 6.0F),
                PartPose.offsetAndRotation(hipX, hipY, hipZ, hipPitch, 0.0F, 0.0F));
        // Each child starts where its parent's box ends. A front upper box spans y -2.5 to 9.5, so
        // the calf sits at 9.5. A hind upper box spans -3 to 7.5, so its calf sits at 7.5.
        PartDefinition calf = hip.addOrReplaceChild(limb + "_lower",
                CubeListBuilder.create().texOffs(calfU, calfV)
                        .addBox(front ? -2.0F : -1.5F, -0.5F, front ? -2.0F : -1.5F,
                                front ? 4.0F : 3.0F, front ? 4.0F : 5.5F, front ? 4.0F : 3.0F),
                PartPose.offsetAndRotation(0.0F, front ? 9.5F : 7.5F, 0.0F, calfPitch, 0.0F, 0.0F));
        // The foot pivots at the bottom of the calf box. A front calf box spans -0.5 to 3.5 and a
        // hind one -0.5 to 5.0. Front paws are 5 deep instead of 4.
        calf.addOrReplaceChild(limb + "_foot",
                CubeListBuilder.create().texOffs(pawU, pawV)
                        .addBox(front ? -2.5F : -2.0F, 0.0F, front ? -4.0F : -3.0F, front ? 5.0F : 4.0F, 2.0F, 4.0F + (front ? 1.0F : 0.0F)),
                PartPose.offsetAndRotation(0.0F, front ? 3.5F : 5.0F, 0.0F, pawPitch, 0.0F, 0.0F));
    }

    /**
     * Holds only static members; no instances are meant to exist.
     */
    private SmilodonMesh() {
        // static mesh definition
    }
}
