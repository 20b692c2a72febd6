package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Helicoprion mesh: trunk with the head (jaw carrying the tooth whorl), pectoral fins, a dorsal fin
 * and the three-part tail ending in the caudal fin. Z- is forward.
 */
public final class HelicoprionMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 64;

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Trunk pivot at y 18; the head leads along -z and the tail chain follows along +z.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // trunk
                        .texOffs(0, 0).addBox(-3.0F, -3.5F, -6.0F, 6.0F, 7.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 18.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivots on the trunk's front face (z -6), and its box spans -6..0, so it sits
        // flush ahead of the trunk.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(68, 0).addBox(-2.5F, -3.0F, -6.0F, 5.0F, 5.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        // The jaw pivots at head y 2, the bottom of the head box. The whorl box (y -1.5..0.5)
        // rises 1.5 above the jaw's top into the head.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create()
                        // lower jaw
                        .texOffs(0, 19).addBox(-2.0F, 0.0F, -5.5F, 4.0F, 1.5F, 5.5F)
                        // the tooth whorl at the front of the jaw
                        .texOffs(19, 19).addBox(-0.5F, -1.5F, -5.0F, 1.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 2.0F, -0.5F, 0.0F, 0.0F, 0.0F));
        // The fins pivot on the trunk's side faces at x ±3. Left spans 0..5 and right -5..0, so
        // both extend outward, and their z rolls are mirrored.
        body.addOrReplaceChild("left_fin",
                CubeListBuilder.create().texOffs(37, 19).addBox(0.0F, -0.3F, -1.0F, 5.0F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(3.0F, 2.0F, -3.0F, 0.0F, 0.0F, 0.5F));
        body.addOrReplaceChild("right_fin",
                CubeListBuilder.create().texOffs(53, 19).addBox(-5.0F, -0.3F, -1.0F, 5.0F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(-3.0F, 2.0F, -3.0F, 0.0F, 0.0F, -0.5F));
        // Tail: three segments and the caudal fin, each pivoted at the end of the one before.
        PartDefinition tail1 = body.addOrReplaceChild("tail1",
                CubeListBuilder.create().texOffs(46, 0).addBox(-2.5F, -3.0F, 0.0F, 5.0F, 6.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, 6.0F, 0.0F, 0.0F, 0.0F));
        // Each segment pivots half a unit before the previous box ends (tail1 0..6, tail2 at 5.5),
        // so the segments overlap and stay joined when swung.
        PartDefinition tail2 = tail1.addOrReplaceChild("tail2",
                CubeListBuilder.create().texOffs(90, 0).addBox(-2.0F, -2.5F, 0.0F, 4.0F, 5.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 5.5F, 0.0F, 0.0F, 0.0F));
        PartDefinition tail3 = tail2.addOrReplaceChild("tail3",
                CubeListBuilder.create().texOffs(108, 0).addBox(-1.2F, -1.5F, 0.0F, 2.4F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.5F, 0.0F, 0.0F, 0.0F));
        // The trunk at (0, 0) takes 2*(6+12) = 36 by 7+12 = 19. So the caudal starts at u 36 and
        // the second UV row at v 19.
        tail3.addOrReplaceChild("caudal",
                CubeListBuilder.create()
                        // tall crescent fin
                        .texOffs(36, 0).addBox(-0.4F, -5.0F, 0.0F, 0.8F, 10.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.5F, 0.0F, 0.0F, 0.0F));
        // The pivot y -3.5 is the top face of the trunk (y -3.5..3.5), so the fin rises from it.
        body.addOrReplaceChild("dorsal",
                CubeListBuilder.create().texOffs(29, 19).addBox(-0.3F, -3.0F, 0.0F, 0.6F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -3.5F, -1.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private HelicoprionMesh() {}
}
