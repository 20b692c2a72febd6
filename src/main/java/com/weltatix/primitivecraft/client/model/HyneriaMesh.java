/*
 * Builds the Hyneria part tree as a new MeshDefinition for a 128 by 64 sheet. The trunk is the
 * root's only child. The head and jaw lead along -z, the pectoral fins sit on the trunk, and four
 * tail segments chain along +z to the caudal fin. The dorsal and pelvic fins are children of the
 * first two tail segments, so they move with whichever segment carries them. Every rest rotation
 * is zero except the fin rolls, so the rest pose is a straight fish.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Hyneria mesh: a big lobe-finned fish. The trunk carries the head (jaw), the pectoral fins and the
 * four-part tail (first dorsal and pelvic fins on tail1, second dorsal on tail2) ending in the
 * caudal fin. Z- is forward.
 */
public final class HyneriaMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * The top row packs at 2(depth + width) texels per box: the trunk takes 2(10 + 8) = 36 from u
     * 0, tail1 runs 36 to 66, the caudal 66 to 77.6 and the head 78 to 108.
     */
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Trunk pivot at y 17; the heavy head leads along -z and the tail chain follows along +z.
        PartDefinition trunk = root.addOrReplaceChild("trunk",
                CubeListBuilder.create()
                        // thick forebody
                        .texOffs(0, 0).addBox(-4.0F, -4.0F, -7.0F, 8.0F, 8.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 17.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        // The head pivots on the trunk's front face (trunk box z -7 to 3), 0.5 lower. The jaw
        // below hinges at y 2.5, the skull box's underside (-3.5 + 6).
        PartDefinition head = trunk.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // broad flat skull
                        .texOffs(78, 0).addBox(-4.0F, -3.5F, -7.0F, 8.0F, 6.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -7.0F, 0.0F, 0.0F, 0.0F));
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(47, 18).addBox(-3.5F, 0.0F, -6.0F, 7.0F, 1.5F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 2.5F, -1.0F, 0.0F, 0.0F, 0.0F));
        // The pectorals root on the trunk's sides at x ±4, y 3, with mirrored boxes and mirrored
        // rolls of ±0.6.
        trunk.addOrReplaceChild("left_pectoral",
                CubeListBuilder.create()
                        // lobed fin
                        .texOffs(107, 18).addBox(0.0F, -0.5F, -1.5F, 6.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(4.0F, 3.0F, -4.0F, 0.0F, 0.0F, 0.6F));
        trunk.addOrReplaceChild("right_pectoral",
                CubeListBuilder.create()
                        // lobed fin
                        .texOffs(0, 31).addBox(-6.0F, -0.5F, -1.5F, 6.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(-4.0F, 3.0F, -4.0F, 0.0F, 0.0F, -0.6F));
        // Tail1 starts at the trunk's rear face, z 3. Each later pivot sits 0.5 short of its
        // parent's box length (8 gives 7.5, 7 gives 6.5, 6 gives 5.5, 5 gives 4.5). The caudal
        // root therefore lands at z -2 + 3 + 7.5 + 6.5 + 5.5 + 4.5 = 25 in root space.
        PartDefinition tail1 = trunk.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(36, 0).addBox(-3.5F, -3.5F, 0.0F, 7.0F, 7.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F));
        // The dorsals stand on the top faces of their segments, y -3.5 on tail1 and -3 on tail2.
        // The pelvics hang at y 3, just inside tail1's ±3.5 sides, with mirrored ±0.5 rolls.
        tail1.addOrReplaceChild("dorsal1",
                CubeListBuilder.create().texOffs(89, 18).addBox(-0.4F, -3.0F, 0.0F, 0.8F, 3.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -3.5F, 2.0F, 0.0F, 0.0F, 0.0F));
        tail1.addOrReplaceChild("left_pelvic",
                CubeListBuilder.create().texOffs(20, 31).addBox(0.0F, -0.5F, -1.0F, 4.0F, 1.0F, 3.0F),
                PartPose.offsetAndRotation(3.0F, 3.0F, 4.0F, 0.0F, 0.0F, 0.5F));
        tail1.addOrReplaceChild("right_pelvic",
                CubeListBuilder.create().texOffs(34, 31).addBox(-4.0F, -0.5F, -1.0F, 4.0F, 1.0F, 3.0F),
                PartPose.offsetAndRotation(-3.0F, 3.0F, 4.0F, 0.0F, 0.0F, -0.5F));
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(0, 18).addBox(-3.0F, -3.0F, 0.0F, 6.0F, 6.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 7.5F, 0.0F, 0.0F, 0.0F));
        tail2.addOrReplaceChild("dorsal2",
                CubeListBuilder.create().texOffs(99, 18).addBox(-0.4F, -2.5F, 0.0F, 0.8F, 2.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 3.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(26, 18).addBox(-2.2F, -2.2F, 0.0F, 4.4F, 4.4F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 6.5F, 0.0F, 0.0F, 0.0F));
        PartDefinition tail4 = tail3.addOrReplaceChild("tail4",
                CubeListBuilder.create().texOffs(73, 18).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 5.5F, 0.0F, 0.0F, 0.0F));
        tail4.addOrReplaceChild("caudal",
                CubeListBuilder.create()
                        // rounded tail fin
                        .texOffs(66, 0).addBox(-0.4F, -4.5F, 0.0F, 0.8F, 9.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.5F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private HyneriaMesh() {}
}
