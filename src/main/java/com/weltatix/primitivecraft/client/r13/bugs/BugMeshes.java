package com.weltatix.primitivecraft.client.r13.bugs;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The meshes of the bug critters, one factory per kind. Each names only the parts
 * BugCritterModel animates for its kind: the stag beetle's head with jaw_l and jaw_r and its legs,
 * the locust's leg_lf, leg_rf and root hind legs, the strider's legs and the silkmoth caterpillar's
 * s1 to s6. Y 24 is the ground; Z- is forward.
 */
final class BugMeshes {

    /** Stag beetle: the body with the head and its two jaws, and all six legs in one part. */
    public static LayerDefinition stagBeetle() {
        // Part names below are the ones BugCritterModel looks up for the stag beetle, so a rename
        // here needs the same rename there.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The pivot is at y 22.5 and the shell box is 1.6 tall, so the shell spans y 21.7 to 23.3,
        // 0.7 above the ground at 24.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // glossy elytra
                        .texOffs(0, 0).addBox(-1.5F, -0.8F, -1.5F, 3.0F, 1.6F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 22.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivot sits on the shell's front face (z -1.5), and its box reaches 1.3 further
        // forward, to z -2.8 in body space.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(15, 0).addBox(-1.2F, -0.6F, -1.3F, 2.4F, 1.2F, 1.3F),
                PartPose.offsetAndRotation(0.0F, -0.2F, -1.5F, 0.0F, 0.0F, 0.0F));
        // The antler-like jaws; the model shrinks them on the female and snaps them on yRot.
        head.addOrReplaceChild("jaw_l",
                CubeListBuilder.create().texOffs(23, 0).addBox(-0.25F, -0.25F, -2.5F, 0.5F, 0.5F, 2.5F),
                PartPose.offsetAndRotation(0.7F, 0.0F, -1.2F, 0.0F, -0.15F, 0.0F));
        // This mirrors jaw_l, with x and yRot flipped in sign (-0.7 against 0.7, 0.15 against
        // -0.15 rad), so the pair is symmetric about the head's centre line.
        head.addOrReplaceChild("jaw_r",
                CubeListBuilder.create().texOffs(0, 7).addBox(-0.25F, -0.25F, -2.5F, 0.5F, 0.5F, 2.5F),
                PartPose.offsetAndRotation(-0.7F, 0.0F, -1.2F, 0.0F, 0.15F, 0.0F));
        // Legs: all six in one part, which the model swivels as the beetle walks.
        body.addOrReplaceChild("legs",
                CubeListBuilder.create()
                        // left fore leg
                        .texOffs(6, 7).addBox(1.2F, 0.0F, -1.5F, 1.5F, 0.3F, 0.3F)
                        // left middle leg
                        .texOffs(10, 7).addBox(1.2F, 0.0F, 0.0F, 1.5F, 0.3F, 0.3F)
                        // left hind leg
                        .texOffs(14, 7).addBox(1.2F, 0.0F, 1.5F, 1.5F, 0.3F, 0.3F)
                        // right fore leg
                        .texOffs(18, 7).addBox(-2.7F, 0.0F, -1.5F, 1.5F, 0.3F, 0.3F)
                        // right middle leg
                        .texOffs(22, 7).addBox(-2.7F, 0.0F, 0.0F, 1.5F, 0.3F, 0.3F)
                        // right hind leg
                        .texOffs(26, 7).addBox(-2.7F, 0.0F, 1.5F, 1.5F, 0.3F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 0.6F, 0.5F, 0.0F, 0.0F, 0.0F));

        // All four kinds use a 32 by 16 texture, and every texOffs above is in texels of that
        // size.
        return LayerDefinition.create(mesh, 32, 16);
    }

    /**
     * Migratory locust: the body with the head and fore legs, and the long jumping hind legs at the
     * root.
     */
    public static LayerDefinition migratoryLocust() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body pivot is at y 22. The hind legs are not its children, so the body's own pose
        // never moves them.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // body
                        .texOffs(0, 0).addBox(-0.8F, -0.8F, -2.0F, 1.6F, 1.6F, 4.5F)
                        // folded wings
                        .texOffs(13, 0).addBox(-0.9F, -1.0F, -1.0F, 1.8F, 0.3F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 22.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 7).addBox(-0.7F, -0.7F, -1.2F, 1.4F, 1.6F, 1.2F),
                PartPose.offsetAndRotation(0.0F, -0.1F, -2.0F, 0.3F, 0.0F, 0.0F));
        // The fore legs hang from the body and splay by mirrored zRot, -0.6 here and 0.6 on
        // leg_rf.
        body.addOrReplaceChild("leg_lf",
                CubeListBuilder.create().texOffs(6, 7).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 1.5F, 0.3F),
                PartPose.offsetAndRotation(0.7F, 0.6F, -1.2F, 0.0F, 0.0F, -0.6F));
        body.addOrReplaceChild("leg_rf",
                CubeListBuilder.create().texOffs(8, 7).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 1.5F, 0.3F),
                PartPose.offsetAndRotation(-0.7F, 0.6F, -1.2F, 0.0F, 0.0F, 0.6F));

        // Long jumping hind legs, hung from the root; the model cocks them back to flash.
        root.addOrReplaceChild("leg_lh",
                CubeListBuilder.create().texOffs(24, 0).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 3.5F, 0.5F),
                PartPose.offsetAndRotation(0.8F, 21.5F, 0.8F, 0.9F, 0.0F, -0.2F));

        // This mirrors leg_lh. With xRot 0.9 the 3.5-long leg drops only about 2.2 (3.5 × cos 0.9)
        // below its hip at y 21.5, before the zRot splay.
        root.addOrReplaceChild("leg_rh",
                CubeListBuilder.create().texOffs(26, 0).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 3.5F, 0.5F),
                PartPose.offsetAndRotation(-0.8F, 21.5F, 0.8F, 0.9F, 0.0F, 0.2F));

        return LayerDefinition.create(mesh, 32, 16);
    }

    /** Water strider: the slender body with the head and its six long legs in one part. */
    public static LayerDefinition waterStrider() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The pivot is at y 22.5 and the legs part sits 0.3 lower, at 22.8. The rowing legs run
        // from 0.4 to 6.4 out on each side, so the strider spans 12.8 across at rest.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // slender body
                        .texOffs(0, 0).addBox(-0.5F, -0.4F, -2.0F, 1.0F, 0.8F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 22.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(10, 0).addBox(-0.4F, -0.4F, -0.8F, 0.8F, 0.7F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        // Legs: all six in one part, the long middle pair rowing; the model stretches it out and
        // in.
        body.addOrReplaceChild("legs",
                CubeListBuilder.create()
                        // left fore leg
                        .texOffs(11, 6).addBox(0.4F, 0.0F, -2.0F, 1.5F, 0.2F, 0.2F)
                        // right fore leg
                        .texOffs(15, 6).addBox(-1.9F, 0.0F, -2.0F, 1.5F, 0.2F, 0.2F)
                        // left rowing leg
                        .texOffs(14, 0).addBox(0.4F, 0.0F, -0.5F, 6.0F, 0.2F, 0.2F)
                        // right rowing leg
                        .texOffs(0, 5).addBox(-6.4F, 0.0F, -0.5F, 6.0F, 0.2F, 0.2F)
                        // left steering leg
                        .texOffs(13, 5).addBox(0.4F, 0.0F, 1.0F, 5.0F, 0.2F, 0.2F)
                        // right steering leg
                        .texOffs(0, 6).addBox(-5.4F, 0.0F, 1.0F, 5.0F, 0.2F, 0.2F),
                PartPose.offsetAndRotation(0.0F, 0.3F, 0.0F, 0.0F, 0.0F, 0.0F));

        return LayerDefinition.create(mesh, 32, 16);
    }

    /** Wild silkmoth caterpillar: the head end with the s1 to s6 segment chain. */
    public static LayerDefinition wildSilkmoth() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body: the caterpillar's head end; the six segments chain back from it, each the child of
        // the one before, so the ripple rolls down the body.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // head capsule
                        .texOffs(0, 0).addBox(-0.8F, -1.0F, -1.5F, 1.6F, 1.8F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 23.0F, -2.5F, 0.0F, 0.0F, 0.0F));
        // s1 starts on the head capsule's back face (z 0) with no offset of its own. Each later
        // segment sits 1.0 behind its parent while its box is 1.1 deep, so neighbours overlap by
        // 0.1 and no gap opens when one bends.
        PartDefinition s1 = body.addOrReplaceChild("s1",
                CubeListBuilder.create().texOffs(7, 0).addBox(-0.9F, -1.1F, 0.0F, 1.8F, 1.9F, 1.1F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition s2 = s1.addOrReplaceChild("s2",
                CubeListBuilder.create().texOffs(13, 0).addBox(-0.9F, -1.1F, 0.0F, 1.8F, 1.9F, 1.1F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition s3 = s2.addOrReplaceChild("s3",
                CubeListBuilder.create().texOffs(19, 0).addBox(-0.9F, -1.1F, 0.0F, 1.8F, 1.9F, 1.1F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition s4 = s3.addOrReplaceChild("s4",
                CubeListBuilder.create().texOffs(25, 0).addBox(-0.9F, -1.1F, 0.0F, 1.8F, 1.9F, 1.1F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition s5 = s4.addOrReplaceChild("s5",
                CubeListBuilder.create().texOffs(0, 4).addBox(-0.9F, -1.1F, 0.0F, 1.8F, 1.9F, 1.1F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F));
        // The tail segment is narrower, 1.4 wide against 1.8. The chain ends 6.1 behind the body
        // pivot, so head front to tail tip is 7.6 (z -4.0 to 3.6).
        s5.addOrReplaceChild("s6",
                CubeListBuilder.create().texOffs(6, 4).addBox(-0.7F, -1.1F, 0.0F, 1.4F, 1.9F, 1.1F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F));

        return LayerDefinition.create(mesh, 32, 16);
    }

    /**
     * Only static factories; no instances.
     */
    private BugMeshes() {}
}
