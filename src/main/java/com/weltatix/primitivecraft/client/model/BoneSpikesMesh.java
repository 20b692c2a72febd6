package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Bone spikes mesh: one static part, the base with its spikes. */
public final class BoneSpikesMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 32;

    /**
     * Every spike box ends at y -2, the top of the 2-high footing (for example -12 + 10 and -14 +
     * 12), so each spike stands on it. A spike made taller must start higher by the same amount.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Base on the ground line (y 24): a footing of lashed bones with sharpened bone spikes
        // standing up from it.
        root.addOrReplaceChild("base",
                CubeListBuilder.create()
                        // lashed footing
                        .texOffs(0, 0).addBox(-6.0F, -2.0F, -6.0F, 12.0F, 2.0F, 12.0F)
                        // spike
                        .texOffs(56, 0).addBox(-4.5F, -12.0F, -0.5F, 1.0F, 10.0F, 1.0F)
                        // spike
                        .texOffs(48, 0).addBox(-1.5F, -14.0F, -3.5F, 1.0F, 12.0F, 1.0F)
                        // spike
                        .texOffs(60, 0).addBox(2.5F, -11.0F, -2.5F, 1.0F, 9.0F, 1.0F)
                        // spike
                        .texOffs(52, 0).addBox(0.5F, -13.0F, 2.5F, 1.0F, 11.0F, 1.0F)
                        // spike
                        .texOffs(0, 14).addBox(-3.5F, -10.0F, 3.0F, 1.0F, 8.0F, 1.0F)
                        // spike
                        .texOffs(4, 14).addBox(4.0F, -9.0F, 1.5F, 1.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private BoneSpikesMesh() {}
}
