package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Aurochs mesh. Z- is out the muzzle at model yaw 0. Part tree: body, neck, head (ears, horns),
 * tail and tail_tuft, and three-part legs under the body named after the AurochsGait legs.
 */
public final class AurochsMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * AurochsModel looks up every named part here and HerdLegs reads name_upper, name_lower and
     * name_foot for each leg of AurochsGait.SPEC, so the names must stay in sync.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the spec rest height y 4; the hips of AurochsGait sit at y 5.4 to 5.6 below
        // it, inside the barrel.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // chest and shoulders
                        .texOffs(54, 0).addBox(-6.5F, -2.0F, -14.0F, 13.0F, 12.0F, 12.0F)
                        // shoulder hump
                        .texOffs(60, 26).addBox(-6.0F, -4.5F, -13.0F, 12.0F, 3.0F, 9.0F)
                        // barrel and rump
                        .texOffs(0, 0).addBox(-6.0F, -1.0F, -2.0F, 12.0F, 11.0F, 15.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Neck juts forward and down from the front of the chest.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(0, 26).addBox(-4.0F, -4.0F, -7.0F, 8.0F, 9.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 1.0F, -13.0F, 0.45F, 0.0F, 0.0F));
        // Head pitch adds to the neck's, giving 0.45 + 0.55 = 1.0 rad down at rest.
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // skull
                        .texOffs(32, 26).addBox(-3.5F, -3.5F, -6.0F, 7.0F, 7.0F, 7.0F)
                        // muzzle
                        .texOffs(42, 43).addBox(-2.5F, -2.0F, -11.0F, 5.0F, 5.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 1.0F, -6.0F, 0.55F, 0.0F, 0.0F));
        // Ears, horns and legs come in mirrored pairs. The right box extends from its pivot toward
        // -x and the yRot and zRot signs flip, so both sides match.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(82, 55).addBox(0.0F, -0.5F, -1.0F, 3.0F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(3.5F, -2.5F, -1.5F, 0.0F, 0.0F, 0.45F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(92, 55).addBox(-3.0F, -0.5F, -1.0F, 3.0F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(-3.5F, -2.5F, -1.5F, 0.0F, 0.0F, -0.45F));
        // Horns sweep out and forward from the poll; AurochsModel shrinks them for cows.
        head.addOrReplaceChild("left_horn",
                CubeListBuilder.create().texOffs(50, 55).addBox(0.0F, -1.0F, -1.0F, 6.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(3.0F, -3.0F, -2.5F, 0.0F, -0.35F, -0.35F));
        head.addOrReplaceChild("right_horn",
                CubeListBuilder.create().texOffs(66, 55).addBox(-6.0F, -1.0F, -1.0F, 6.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(-3.0F, -3.0F, -2.5F, 0.0F, 0.35F, 0.35F));
        // Tail hangs from the top of the rump; the tuft is pivoted at its end.
        PartDefinition tail = body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(62, 43).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 9.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, 12.5F, 0.25F, 0.0F, 0.0F));
        // The tuft pivot at 8.5 is half a pixel short of the tail's length of 9. The boxes overlap
        // there, so no gap opens when the tuft swings.
        tail.addOrReplaceChild("tail_tuft",
                CubeListBuilder.create().texOffs(42, 55).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 4.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 8.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The rest pitches of each leg cancel, so every foot box lies level. Hind: 0.2816 - 0.6119
        // + 0.3302 ≈ 0. Front: -0.2299 + 0.4989 - 0.2691 ≈ 0. With 7 from hip to knee, 6 from knee
        // to ankle and a foot 2 tall, the soles land at y 24. Hind: 9.6 + 7cos(0.2816) +
        // 6cos(0.3303) + 2 ≈ 24.0. Front: 9.4 + 6.82 + 5.78 + 2 ≈ 24.0. Changing one angle or
        // length lifts or sinks that foot.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(102, 26).addBox(-1.75F, -1.0F, -1.75F, 3.5F, 8.0F, 3.5F),
                PartPose.offsetAndRotation(3.8F, 5.6F, 10.5F, 0.2816F, 0.0F, 0.0F));
        // The knee pivot at y 7 is the upper box's bottom end (-1 plus 8). The ankle at y 6 is
        // likewise the lower box's bottom end (-0.5 plus 6.5, less half a pixel of overlap).
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(66, 43).addBox(-1.25F, -0.5F, -1.25F, 2.5F, 6.5F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -0.6119F, 0.0F, 0.0F));
        // The foot box reaches 2.4 forward and 1.6 back from the ankle, so the hoof points toward
        // -z.
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(106, 43).addBox(-1.5F, 0.0F, -2.4F, 3.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.3302F, 0.0F, 0.0F));
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(0, 43).addBox(-1.75F, -1.0F, -1.75F, 3.5F, 8.0F, 3.5F),
                PartPose.offsetAndRotation(4.0F, 5.4F, -9.5F, -0.2299F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(76, 43).addBox(-1.25F, -0.5F, -1.25F, 2.5F, 6.5F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, 0.4989F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(0, 55).addBox(-1.5F, 0.0F, -2.4F, 3.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.2691F, 0.0F, 0.0F));
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(14, 43).addBox(-1.75F, -1.0F, -1.75F, 3.5F, 8.0F, 3.5F),
                PartPose.offsetAndRotation(-3.8F, 5.6F, 10.5F, 0.2816F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(86, 43).addBox(-1.25F, -0.5F, -1.25F, 2.5F, 6.5F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -0.6119F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(14, 55).addBox(-1.5F, 0.0F, -2.4F, 3.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, 0.3302F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(28, 43).addBox(-1.75F, -1.0F, -1.75F, 3.5F, 8.0F, 3.5F),
                PartPose.offsetAndRotation(-4.0F, 5.4F, -9.5F, -0.2299F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(96, 43).addBox(-1.25F, -0.5F, -1.25F, 2.5F, 6.5F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, 0.4989F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(28, 55).addBox(-1.5F, 0.0F, -2.4F, 3.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 6.0F, 0.0F, -0.2691F, 0.0F, 0.0F));

        return mesh;
    }

    private AurochsMesh() {}
}
