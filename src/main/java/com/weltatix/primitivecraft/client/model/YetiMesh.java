package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Yeti mesh, 256×256 texture. A pelvis carries a forward-leaning torso, chest,
 * head and jaw, two long front arms ending in fists (the right fist holds the
 * boulder) and two folded hind legs ending in paws. Zero-thickness boxes are
 * flat overlay planes set just proud of the faces they cover.
 */
public final class YetiMesh {

    /**
     * These must match the size passed to LayerDefinition.create, or the texOffs regions will
     * sample the wrong pixels.
     */
    public static final int TEXTURE_WIDTH  = 256;
    public static final int TEXTURE_HEIGHT = 256;

    /**
     * Builds the full mesh definition.
     *
     * @return the populated mesh definition
     */
    public static MeshDefinition create() {
        final MeshDefinition mesh = new MeshDefinition();
        final PartDefinition root = mesh.getRoot();

        // The pelvis is the root of every limb and of the torso, so moving it carries the whole
        // yeti with it.
        final PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // === PELVIS — block, underside slab and rear plane ===
                        .texOffs(0, 66).addBox(-9.0F, -6.0F, -5.0F, 18.0F, 12.0F, 12.0F)
                        .texOffs(150, 109).addBox(-8.0F, 5.0F, -4.0F, 16.0F, 2.0F, 10.0F)
                        .texOffs(102, 109).addBox(-8.0F, -5.0F, 7.05F, 16.0F, 13.0F, 0.0F),
                PartPose.offsetAndRotation(0.0F, 4.8F, 12.0F, 0.0F, 0.0F, 0.0F));
        final PartDefinition torso = body.addOrReplaceChild("torso",
                CubeListBuilder.create()
                        // === STOMACH — main block with a front plane ===
                        .texOffs(0, 0).addBox(-10.0F, -19.0F, -8.0F, 20.0F, 21.0F, 15.0F)
                        .texOffs(104, 90).addBox(-8.0F, -15.0F, -8.05F, 16.0F, 18.0F, 0.0F)
                        // --- side planes on both flanks ---
                        .texOffs(72, 36).addBox(-10.05F, -16.0F, -6.0F, 0.0F, 17.0F, 12.0F)
                        .texOffs(96, 36).addBox(10.05F, -16.0F, -6.0F, 0.0F, 17.0F, 12.0F),
                // leans forward at the waist
                PartPose.offsetAndRotation(0.0F, -2.0F, 0.0F, 0.62F, 0.0F, 0.0F));
        // The chest hangs 18 units above the torso pivot, near the top of the 21-tall stomach, and
        // adds 0.18 rad to the torso's 0.62 rad lean.
        final PartDefinition chest = torso.addOrReplaceChild("chest",
                CubeListBuilder.create()
                        // === BARREL — the wide shoulder block ===
                        .texOffs(70, 0).addBox(-14.0F, -11.0F, -9.0F, 28.0F, 14.0F, 18.0F)
                        // upper chest block above the barrel
                        .texOffs(136, 90).addBox(-10.0F, -16.0F, -4.0F, 20.0F, 5.0F, 12.0F)
                        // hump on top
                        .texOffs(52, 125).addBox(-6.0F, -19.0F, -1.0F, 12.0F, 3.0F, 8.0F)
                        // --- overlay planes: back, front and both sides of the barrel ---
                        .texOffs(196, 66).addBox(-13.0F, -15.0F, 9.05F, 26.0F, 20.0F, 0.0F)
                        .texOffs(132, 125).addBox(-12.0F, -3.0F, -9.05F, 24.0F, 10.0F, 0.0F)
                        .texOffs(162, 0).addBox(14.05F, -10.0F, -8.0F, 0.0F, 15.0F, 16.0F)
                        .texOffs(194, 0).addBox(-14.05F, -10.0F, -8.0F, 0.0F, 15.0F, 16.0F),
                PartPose.offsetAndRotation(0.0F, -18.0F, 0.0F, 0.18F, 0.0F, 0.0F));
        final PartDefinition head = chest.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // === SKULL ===
                        .texOffs(64, 90).addBox(-6.0F, -9.0F, -4.0F, 12.0F, 10.0F, 8.0F)
                        // === CROWN — three stepped tiers on top of the skull ===
                        .texOffs(212, 125).addBox(-5.0F, -12.0F, -3.0F, 10.0F, 3.0F, 6.0F)
                        .texOffs(160, 137).addBox(-3.0F, -14.0F, -2.0F, 6.0F, 2.0F, 4.0F)
                        .texOffs(180, 137).addBox(-1.0F, -16.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                        // brow ridge
                        .texOffs(128, 137).addBox(-6.5F, -5.0F, -7.0F, 13.0F, 3.0F, 3.0F)
                        // === FACE and MUZZLE ===
                        .texOffs(86, 137).addBox(-5.0F, -2.0F, -6.0F, 10.0F, 5.0F, 2.0F)
                        .texOffs(28, 137).addBox(-4.5F, 0.0F, -9.0F, 9.0F, 5.0F, 4.0F)
                        // --- detail: nose, then two upper fangs below the muzzle ---
                        .texOffs(196, 137).addBox(-2.0F, -1.5F, -9.5F, 4.0F, 2.0F, 1.0F)
                        .texOffs(188, 137).addBox(2.5F, 4.5F, -8.6F, 1.0F, 3.0F, 1.0F)
                        .texOffs(192, 137).addBox(-3.5F, 4.5F, -8.6F, 1.0F, 3.0F, 1.0F)
                        // --- overlay planes: both sides and the back of the head ---
                        .texOffs(184, 36).addBox(6.05F, -10.0F, -6.0F, 0.0F, 16.0F, 10.0F)
                        .texOffs(204, 36).addBox(-6.05F, -10.0F, -6.0F, 0.0F, 16.0F, 10.0F)
                        .texOffs(28, 125).addBox(-6.0F, -10.0F, 4.05F, 12.0F, 12.0F, 0.0F),
                // tilted back to offset the forward lean of torso and chest
                PartPose.offsetAndRotation(0.0F, -10.0F, -8.0F, -0.70F, 0.0F, 0.0F));
        // YetiModel finds this by the name "jaw" under "head", so renaming it here means renaming
        // it there too.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create()
                        // jaw hangs down from its hinge under the face
                        .texOffs(0, 137).addBox(-4.0F, 0.0F, -6.0F, 8.0F, 3.0F, 6.0F)
                        // --- teeth: two lower fangs rising from the jaw line ---
                        .texOffs(206, 137).addBox(2.0F, -2.0F, -5.8F, 1.0F, 2.0F, 1.0F)
                        .texOffs(210, 137).addBox(-3.0F, -2.0F, -5.8F, 1.0F, 2.0F, 1.0F)
                        // front overlay plane hanging below the chin
                        .texOffs(110, 137).addBox(-4.5F, 2.0F, -6.05F, 9.0F, 7.0F, 0.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, -2.0F, 0.0F, 0.0F, 0.0F));

        // === LEFT FRONT UPPER ARM ===
        final PartDefinition left_front_upper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create()
                        // === LIMB — shoulder + upper arm column ===
                        .texOffs(0, 36).addBox(-4.5F, -4.0F, -4.5F, 9.0F, 21.0F, 9.0F)
                        // --- overlay plane on its +Z face ---
                        .texOffs(200, 90).addBox(-4.5F, 2.0F, 4.55F, 9.0F, 16.0F, 0.0F),
                PartPose.offsetAndRotation(12.0F, -17.28F, -15.36F, 0.2408F, 0.0F, 0.0F));
        // === LEFT FRONT FOREARM ===
        final PartDefinition left_front_lower = left_front_upper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create()
                        .texOffs(120, 36).addBox(-4.0F, -2.0F, -4.0F, 8.0F, 19.0F, 8.0F)
                        // --- overlay plane on its +Z face ---
                        .texOffs(236, 90).addBox(-4.0F, 1.0F, 4.05F, 8.0F, 16.0F, 0.0F),
                PartPose.offsetAndRotation(0.0F, 17.0F, 0.0F, -0.7345F, 0.0F, 0.0F));
        // === LEFT FRONT FIST ===
        left_front_lower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(202, 109).addBox(-3.5F, 0.0F, -4.5F, 7.0F, 5.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 17.0F, 0.0F, 0.4936F, 0.0F, 0.0F));
        // === LEFT HIND THIGH — folded forward; the calf folds back under it ===
        final PartDefinition left_hind_upper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create()
                        // === LIMB — hip + thigh column ===
                        .texOffs(112, 66).addBox(-5.0F, -3.0F, -5.5F, 10.0F, 13.0F, 11.0F)
                        // --- overlay plane on the +Z face ---
                        .texOffs(92, 125).addBox(-5.0F, -1.0F, 5.55F, 10.0F, 11.0F, 0.0F),
                PartPose.offsetAndRotation(7.36F, 0.0F, 0.8F, -0.6266F, 0.0F, 0.0F));
        // === LEFT HIND CALF ===
        final PartDefinition left_hind_lower = left_hind_upper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create()
                        .texOffs(0, 90).addBox(-4.0F, -1.0F, -4.0F, 8.0F, 11.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 10.0F, 0.0F, 1.2533F, 0.0F, 0.0F));
        // === LEFT HIND PAW ===
        left_hind_lower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(34, 109).addBox(-3.5F, 0.0F, -9.0F, 7.0F, 3.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 10.0F, 0.0F, -0.6266F, 0.0F, 0.0F));

        // === RIGHT FRONT UPPER ARM — mirror of the left ===
        final PartDefinition right_front_upper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create()
                        // === LIMB — shoulder + upper arm column ===
                        .texOffs(36, 36).addBox(-4.5F, -4.0F, -4.5F, 9.0F, 21.0F, 9.0F)
                        // --- overlay plane on its +Z face ---
                        .texOffs(218, 90).addBox(-4.5F, 2.0F, 4.55F, 9.0F, 16.0F, 0.0F),
                PartPose.offsetAndRotation(-12.0F, -17.28F, -15.36F, 0.2408F, 0.0F, 0.0F));
        // === RIGHT FRONT FOREARM ===
        final PartDefinition right_front_lower = right_front_upper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create()
                        .texOffs(152, 36).addBox(-4.0F, -2.0F, -4.0F, 8.0F, 19.0F, 8.0F)
                        // --- overlay plane on its +Z face ---
                        .texOffs(0, 109).addBox(-4.0F, 1.0F, 4.05F, 8.0F, 16.0F, 0.0F),
                PartPose.offsetAndRotation(0.0F, 17.0F, 0.0F, -0.7345F, 0.0F, 0.0F));
        // === RIGHT FRONT FIST — carries the boulder ===
        final PartDefinition right_front_foot = right_front_lower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create()
                        .texOffs(0, 125).addBox(-3.5F, 0.0F, -4.5F, 7.0F, 5.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 17.0F, 0.0F, 0.4936F, 0.0F, 0.0F));

        // === RIGHT HIND THIGH — mirror of the left ===
        final PartDefinition right_hind_upper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create()
                        .texOffs(154, 66).addBox(-5.0F, -3.0F, -5.5F, 10.0F, 13.0F, 11.0F)
                        .texOffs(112, 125).addBox(-5.0F, -1.0F, 5.55F, 10.0F, 11.0F, 0.0F),
                PartPose.offsetAndRotation(-7.36F, 0.0F, 0.8F, -0.6266F, 0.0F, 0.0F));
        // === RIGHT HIND CALF — mirror of the left ===
        final PartDefinition right_hind_lower = right_hind_upper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create()
                        .texOffs(32, 90).addBox(-4.0F, -1.0F, -4.0F, 8.0F, 11.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 10.0F, 0.0F, 1.2533F, 0.0F, 0.0F));
        // === RIGHT HIND PAW — mirror of the left ===
        right_hind_lower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(68, 109).addBox(-3.5F, 0.0F, -9.0F, 7.0F, 3.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 10.0F, 0.0F, -0.6266F, 0.0F, 0.0F));

        // === THE BOULDER — held in the right fist ===
        right_front_foot.addOrReplaceChild("boulder",
                CubeListBuilder.create()
                        .texOffs(60, 66).addBox(-7.0F, -6.0F, -6.0F, 14.0F, 12.0F, 12.0F)
                        // flat crown
                        .texOffs(180, 125).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 2.0F, 8.0F)
                        // side lumps
                        .texOffs(16, 109).addBox(-8.0F, -3.0F, -4.0F, 1.0F, 7.0F, 8.0F)
                        .texOffs(134, 109).addBox(7.0F, -3.0F, -3.0F, 1.0F, 6.0F, 7.0F)
                        // underside slab
                        .texOffs(54, 137).addBox(-4.0F, 6.0F, -4.0F, 9.0F, 1.0F, 7.0F),
                PartPose.offsetAndRotation(12.0F, 3.0F, -1.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * Holds only static factory members and is never instantiated.
     */
    private YetiMesh() {
    }
}
