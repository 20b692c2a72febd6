/*
 * Builds a rosette plant and returns it as a new MeshDefinition on each call, with every part
 * hanging from a flat hub on the ground line. Six leaf chains of stalk, blade and tip fan out
 * round the hub by yaw, and a two-part scape rises from its centre. Each child sits at its
 * parent's far end (blade at -6, tip at -5, scape top at -12), so a rotation on a stalk or the
 * scape moves everything beyond it. The six leaves differ only in rest yaw and texture offsets.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Dewlash mesh: a giant sundew. The base carries six three-part leaves (stalk, blade, tip) and the
 * flower scape.
 */
public final class DewlashMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * A box's UVs unwrap to a strip 2*(depth+width) wide and depth+height tall. The hub at (4, 0),
     * width and depth 6, fills u 4 to 28. Each stalk strip is 2*(6+1) = 14 wide, so the stalks
     * start at 28, 42, and so on up to 98, ending at 112. On the v 19 row, the leaf tips fill 0 to
     * 60, the flowers fill 60 to 68, and the zero-depth hair cards fill 68 to 116.
     */
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Every leaf, like the scape, is built pointing along -z or up from the hub. Only the leaf's
     * own yaw and the pitches along its chain decide where it ends up.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Base on the ground line (y 24): the hub of the sundew rosette.
        PartDefinition base = root.addOrReplaceChild("base",
                CubeListBuilder.create()
                        // rosette hub
                        .texOffs(4, 0).addBox(-3.0F, -2.0F, -3.0F, 6.0F, 2.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Six leaves round the hub, each a stalk, a sticky blade and a curling tip along -z;
        // DewlashModel sets their yaw and pitch.
        PartDefinition leaf0 = base.addOrReplaceChild("leaf0",
                CubeListBuilder.create().texOffs(28, 0).addBox(-0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.52F, 0.0F, 0.0F));
        // The blade joins at -6, the stalk's far end. Its hairs are a zero-depth box, a flat card
        // 1 unit tall standing just above the blade's top face at z -5. The pitches -0.52, 0.32
        // and 0.24 along the chain sum to 0.04, so the tip ends nearly level.
        PartDefinition leaf0Blade = leaf0.addOrReplaceChild("leaf0_blade",
                CubeListBuilder.create()
                        // blade
                        .texOffs(0, 13).addBox(-2.0F, -0.3F, -5.0F, 4.0F, 0.6F, 5.0F)
                        // glistening hairs
                        .texOffs(68, 19).addBox(-2.0F, -1.3F, -5.0F, 4.0F, 1.0F, 0.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.32F, 0.0F, 0.0F));
        // The tip is placed at -5, the far end of the 5-deep blade.
        leaf0Blade.addOrReplaceChild("leaf0_tip",
                CubeListBuilder.create().texOffs(111, 13).addBox(-1.5F, -0.3F, -3.0F, 3.0F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -5.0F, 0.24F, 0.0F, 0.0F));
        // The rest yaws run 0, 1.1172, 2.0444, 3.1816, 4.1288 and 5.286. The gaps alternate longer
        // and shorter (1.1172, 0.9272, 1.1372, 0.9472, 1.1572, 0.9972) rather than the even 1.0472
        // of a sixth turn.
        PartDefinition leaf1 = base.addOrReplaceChild("leaf1",
                CubeListBuilder.create().texOffs(42, 0).addBox(-0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.52F, 1.1172F, 0.0F));
        PartDefinition leaf1Blade = leaf1.addOrReplaceChild("leaf1_blade",
                CubeListBuilder.create()
                        // blade
                        .texOffs(18, 13).addBox(-2.0F, -0.3F, -5.0F, 4.0F, 0.6F, 5.0F)
                        // glistening hairs
                        .texOffs(76, 19).addBox(-2.0F, -1.3F, -5.0F, 4.0F, 1.0F, 0.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.32F, 0.0F, 0.0F));
        leaf1Blade.addOrReplaceChild("leaf1_tip",
                CubeListBuilder.create().texOffs(0, 19).addBox(-1.5F, -0.3F, -3.0F, 3.0F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -5.0F, 0.24F, 0.0F, 0.0F));
        PartDefinition leaf2 = base.addOrReplaceChild("leaf2",
                CubeListBuilder.create().texOffs(56, 0).addBox(-0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.52F, 2.0444F, 0.0F));
        PartDefinition leaf2Blade = leaf2.addOrReplaceChild("leaf2_blade",
                CubeListBuilder.create()
                        // blade
                        .texOffs(36, 13).addBox(-2.0F, -0.3F, -5.0F, 4.0F, 0.6F, 5.0F)
                        // glistening hairs
                        .texOffs(84, 19).addBox(-2.0F, -1.3F, -5.0F, 4.0F, 1.0F, 0.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.32F, 0.0F, 0.0F));
        leaf2Blade.addOrReplaceChild("leaf2_tip",
                CubeListBuilder.create().texOffs(12, 19).addBox(-1.5F, -0.3F, -3.0F, 3.0F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -5.0F, 0.24F, 0.0F, 0.0F));
        // A yaw of 3.1816 is just past a half turn, so at rest this leaf points nearly opposite
        // leaf0.
        PartDefinition leaf3 = base.addOrReplaceChild("leaf3",
                CubeListBuilder.create().texOffs(70, 0).addBox(-0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.52F, 3.1816F, 0.0F));
        PartDefinition leaf3Blade = leaf3.addOrReplaceChild("leaf3_blade",
                CubeListBuilder.create()
                        // blade
                        .texOffs(54, 13).addBox(-2.0F, -0.3F, -5.0F, 4.0F, 0.6F, 5.0F)
                        // glistening hairs
                        .texOffs(92, 19).addBox(-2.0F, -1.3F, -5.0F, 4.0F, 1.0F, 0.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.32F, 0.0F, 0.0F));
        leaf3Blade.addOrReplaceChild("leaf3_tip",
                CubeListBuilder.create().texOffs(24, 19).addBox(-1.5F, -0.3F, -3.0F, 3.0F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -5.0F, 0.24F, 0.0F, 0.0F));
        PartDefinition leaf4 = base.addOrReplaceChild("leaf4",
                CubeListBuilder.create().texOffs(84, 0).addBox(-0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.52F, 4.1288F, 0.0F));
        PartDefinition leaf4Blade = leaf4.addOrReplaceChild("leaf4_blade",
                CubeListBuilder.create()
                        // blade
                        .texOffs(72, 13).addBox(-2.0F, -0.3F, -5.0F, 4.0F, 0.6F, 5.0F)
                        // glistening hairs
                        .texOffs(100, 19).addBox(-2.0F, -1.3F, -5.0F, 4.0F, 1.0F, 0.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.32F, 0.0F, 0.0F));
        leaf4Blade.addOrReplaceChild("leaf4_tip",
                CubeListBuilder.create().texOffs(36, 19).addBox(-1.5F, -0.3F, -3.0F, 3.0F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -5.0F, 0.24F, 0.0F, 0.0F));
        PartDefinition leaf5 = base.addOrReplaceChild("leaf5",
                CubeListBuilder.create().texOffs(98, 0).addBox(-0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 0.0F, -0.52F, 5.286F, 0.0F));
        PartDefinition leaf5Blade = leaf5.addOrReplaceChild("leaf5_blade",
                CubeListBuilder.create()
                        // blade
                        .texOffs(90, 13).addBox(-2.0F, -0.3F, -5.0F, 4.0F, 0.6F, 5.0F)
                        // glistening hairs
                        .texOffs(108, 19).addBox(-2.0F, -1.3F, -5.0F, 4.0F, 1.0F, 0.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.32F, 0.0F, 0.0F));
        leaf5Blade.addOrReplaceChild("leaf5_tip",
                CubeListBuilder.create().texOffs(48, 19).addBox(-1.5F, -0.3F, -3.0F, 3.0F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -5.0F, 0.24F, 0.0F, 0.0F));
        // Scape: the flower stalk rising from the hub, with the flower cluster at its top.
        PartDefinition scape = base.addOrReplaceChild("scape",
                CubeListBuilder.create().texOffs(0, 0).addBox(-0.4F, -12.0F, -0.4F, 0.8F, 12.0F, 0.8F),
                PartPose.offsetAndRotation(0.5F, -1.5F, 0.5F, 0.18F, 0.0F, -0.12F));
        // The top joins at the scape box's end (y -12), and its -0.55 pitch bends the upper part.
        // The flower box spans y -5 to -3.5, which overlaps the 4-unit curled stem's top by 0.5.
        scape.addOrReplaceChild("scape_top",
                CubeListBuilder.create()
                        // curled tip
                        .texOffs(108, 13).addBox(-0.3F, -4.0F, -0.3F, 0.6F, 4.0F, 0.6F)
                        // flowers
                        .texOffs(60, 19).addBox(-1.0F, -5.0F, -1.0F, 2.0F, 1.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -12.0F, 0.0F, -0.55F, 0.0F, 0.0F));

        // A new MeshDefinition is built on every call.
        return mesh;
    }

    /**
     * Private constructor, since the class only offers the static factory and the constants.
     */
    private DewlashMesh() {}
}
