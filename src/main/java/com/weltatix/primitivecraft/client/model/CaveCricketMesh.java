/*
 * Builds the cave cricket's part tree and returns it as a new MeshDefinition on each call. The
 * thorax box is the parent of the head, the abdomen and all six legs, so moving or tilting the
 * body carries every other part with it. Each chain puts a child at or just short of its parent
 * box's far end, so a rotation at one joint moves every segment beyond it. Part names are the keys
 * the model and gait code use, and texture offsets are laid out on the 64 by 64 sheet.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Cave cricket mesh: a humped body with the head (three-part antennae) and the abdomen (tip with
 * cerci), and the six CaveCricketGait legs under the body, each name_upper then name_lower, built
 * along +Y. Z- is forward.
 */
public final class CaveCricketMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * A box's UVs unwrap to a strip 2*(depth+width) wide and depth+height tall from its texOffs.
     * For example, the thorax at (4, 0) with sizes 4, 3 and 5 covers u 4 to 22 and v 0 to 8, which
     * is why the abdomen's strip starts at u 22.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * CaveCricketModel draws this at 0.6 scale and InsectLegs poses the legs every frame, so their
     * rest angles are only the standing pose.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        // addOrReplaceChild keys children by name, so reusing a name under the same parent
        // replaces the earlier part instead of adding a second one.
        PartDefinition root = mesh.getRoot();

        // Body pivot at the CaveCricketGait rest (y 19.5); the six legs hang from it.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // humped thorax
                        .texOffs(4, 0).addBox(-2.0F, -1.5F, -3.0F, 4.0F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 19.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivot at z -3 lies on the thorax's front face (that box runs z -3 to 2), and
        // the head box runs z -2.5 to 0, so the head sits in front of that face.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(49, 9).addBox(-1.5F, -1.5F, -2.5F, 3.0F, 3.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.35F, 0.0F, 0.0F));
        // The antenna is three segments of 5, 6 and 7 along -z, and each child is offset by its
        // parent's full length, so the tip ends 18 units out. The pitches -0.3, 0.15 and 0.15 sum
        // to zero, so at rest the tip segment is parallel to the head's axis.
        PartDefinition leftAntenna = head.addOrReplaceChild("left_antenna",
                CubeListBuilder.create().texOffs(0, 17).addBox(-0.2F, -0.2F, -5.0F, 0.4F, 0.4F, 5.0F),
                PartPose.offsetAndRotation(0.8F, -1.0F, -2.3F, -0.3F, -0.25F, 0.0F));
        PartDefinition leftAntennaMid = leftAntenna.addOrReplaceChild("left_antenna_mid",
                CubeListBuilder.create().texOffs(23, 9).addBox(-0.2F, -0.2F, -6.0F, 0.4F, 0.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -5.0F, 0.15F, 0.0F, 0.0F));
        leftAntennaMid.addOrReplaceChild("left_antenna_tip",
                CubeListBuilder.create().texOffs(39, 0).addBox(-0.2F, -0.2F, -7.0F, 0.4F, 0.4F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.15F, 0.0F, 0.0F));
        // The right antenna is the left one with the x offset negated and the yaw sign flipped
        // (0.25 against -0.25). A change to one antenna needs the same mirrored change on the
        // other.
        PartDefinition rightAntenna = head.addOrReplaceChild("right_antenna",
                CubeListBuilder.create().texOffs(11, 17).addBox(-0.2F, -0.2F, -5.0F, 0.4F, 0.4F, 5.0F),
                PartPose.offsetAndRotation(-0.8F, -1.0F, -2.3F, -0.3F, 0.25F, 0.0F));
        PartDefinition rightAntennaMid = rightAntenna.addOrReplaceChild("right_antenna_mid",
                CubeListBuilder.create().texOffs(36, 9).addBox(-0.2F, -0.2F, -6.0F, 0.4F, 0.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -5.0F, 0.15F, 0.0F, 0.0F));
        rightAntennaMid.addOrReplaceChild("right_antenna_tip",
                CubeListBuilder.create().texOffs(0, 9).addBox(-0.2F, -0.2F, -7.0F, 0.4F, 0.4F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.15F, 0.0F, 0.0F));
        // The abdomen pivot at z 2 is the thorax's rear face, and its box runs 4.5 back from
        // there. The tip is placed at 4.3, so it overlaps by 0.2 and no gap opens when the
        // segments bend.
        PartDefinition abdomen = body.addOrReplaceChild("abdomen",
                CubeListBuilder.create().texOffs(22, 0).addBox(-1.8F, -1.2F, 0.0F, 3.6F, 3.0F, 4.5F),
                PartPose.offsetAndRotation(0.0F, -0.5F, 2.0F, -0.1F, 0.0F, 0.0F));
        PartDefinition abdomenTip = abdomen.addOrReplaceChild("abdomen_tip",
                CubeListBuilder.create().texOffs(46, 17).addBox(-1.2F, -0.8F, 0.0F, 2.4F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.2F, 4.3F, 0.0F, 0.0F, 0.0F));
        // The cerci pivot at z 1.8 of the 2-deep tip box and splay apart by yaws of 0.3 and -0.3.
        abdomenTip.addOrReplaceChild("left_cercus",
                CubeListBuilder.create().texOffs(55, 17).addBox(-0.2F, -0.2F, 0.0F, 0.4F, 0.4F, 3.0F),
                PartPose.offsetAndRotation(0.8F, 0.0F, 1.8F, 0.2F, 0.3F, 0.0F));
        abdomenTip.addOrReplaceChild("right_cercus",
                CubeListBuilder.create().texOffs(0, 23).addBox(-0.2F, -0.2F, 0.0F, 0.4F, 0.4F, 3.0F),
                PartPose.offsetAndRotation(-0.8F, 0.0F, 1.8F, 0.2F, -0.3F, 0.0F));
        // Each upper box runs from -0.4 to 3.5 along its own +Y, and the lower joint sits at 3.5,
        // the box's far end. The lower box then reaches 4.5, so a front or middle leg is 8 units
        // from hip to foot before posing.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(30, 17).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 3.9F, 0.8F),
                PartPose.offsetAndRotation(1.5F, 0.9F, -2.2F, -0.5376F, -0.4291F, -1.6057F));
        // The lower's zRot bends back against the upper's: -1.6057 plus 1.707 leaves about 0.10
        // rad about Z between the two segments.
        leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(22, 17).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.707F));
        PartDefinition leftMiddleUpper = body.addOrReplaceChild("left_middle_upper",
                CubeListBuilder.create().texOffs(34, 17).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 3.9F, 0.8F),
                PartPose.offsetAndRotation(1.7F, 0.9F, -0.2F, 0.0185F, 0.0863F, -1.8999F));
        leftMiddleUpper.addOrReplaceChild("left_middle_lower",
                CubeListBuilder.create().texOffs(24, 17).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.9234F));
        // The hind upper runs to 6.5 and its lower reaches 7.5, making this pair the longest. They
        // are set slightly higher (y 0.6) and behind the middle pair, at z 1.4.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(15, 9).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 6.9F, 0.8F),
                PartPose.offsetAndRotation(1.7F, 0.6F, 1.4F, 1.0688F, 0.5885F, -1.7277F));
        leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(0, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 7.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, 0.0F, 0.0F, 1.9474F));
        // The right uppers reuse the left uppers' numbers in another Euler form. yRot is the same,
        // xRot is pi minus the left value (within one full turn), and zRot is minus pi minus the
        // left value. Here -3.1416 + 0.5376 gives -2.604 and -3.1416 + 1.6057 gives -1.5359. Keep
        // this relation when editing either side.
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(38, 17).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 3.9F, 0.8F),
                PartPose.offsetAndRotation(-1.5F, 0.9F, -2.2F, -2.604F, -0.4291F, -1.5359F));
        // Each lower joint keeps the same zRot as its left partner, so only the uppers differ
        // between the sides.
        rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(26, 17).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.707F));
        PartDefinition rightMiddleUpper = body.addOrReplaceChild("right_middle_upper",
                CubeListBuilder.create().texOffs(42, 17).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 3.9F, 0.8F),
                PartPose.offsetAndRotation(-1.7F, 0.9F, -0.2F, 3.1231F, 0.0863F, -1.2417F));
        rightMiddleUpper.addOrReplaceChild("right_middle_lower",
                CubeListBuilder.create().texOffs(28, 17).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0F, 0.0F, 1.9234F));
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(19, 9).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 6.9F, 0.8F),
                PartPose.offsetAndRotation(-1.7F, 0.6F, 1.4F, 2.0727F, 0.5885F, -1.4139F));
        rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(2, 0).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 7.75F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 6.5F, 0.0F, 0.0F, 0.0F, 1.9474F));

        // A new MeshDefinition is built on every call, and nothing is cached here.
        return mesh;
    }

    /**
     * Private constructor, since the class only offers the static factory and the constants.
     */
    private CaveCricketMesh() {}
}
