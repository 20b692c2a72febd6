/*
 * Builds the hat thrower's part tree from the ground up. A mat on the ground line carries one
 * cluster, the cluster carries four stalks, and each stalk carries a vesicle that in turn carries
 * a cap. Because each part hangs from the one before it, turning the cluster swings all four
 * stalks, and moving a vesicle carries its cap along. create() keeps no state and returns a new
 * MeshDefinition on every call. Names must stay distinct within a parent, since addOrReplaceChild
 * replaces a same-named child.
 */
package com.weltatix.primitivecraft.client.r12u.traps1;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Hat thrower mesh: a Pilobolus-like fungus. The base carries the cluster with four stalks, each
 * with its vesicle and the cap it throws.
 */
public final class HatThrowerMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Each level rests on the one below. The cluster sits at y -2 on the base, the top of the mat
     * box (y -2 to 0). Each stalk stands at y -1, the top of the cluster box (y -1 to 0).
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Base on the ground line (y 24).
        PartDefinition base = root.addOrReplaceChild("base",
                CubeListBuilder.create()
                        // mycelial mat
                        .texOffs(0, 0).addBox(-4.0F, -2.0F, -4.0F, 8.0F, 2.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Cluster: turns to aim; the four stalks stand on it.
        PartDefinition cluster = base.addOrReplaceChild("cluster",
                CubeListBuilder.create().texOffs(36, 10).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 1.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Four translucent stalks, each topped by a vesicle that swells and fires its cap.
        PartDefinition stalk0 = cluster.addOrReplaceChild("stalk_0",
                CubeListBuilder.create().texOffs(40, 0).addBox(-0.5F, -7.0F, -0.5F, 1.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(0.92F, -1.0F, -0.92F, -0.085F, 0.0F, -0.085F));
        // A vesicle's y offset equals its stalk's length (-7 here), which places it on the stalk
        // tip.
        PartDefinition vesicle0 = stalk0.addOrReplaceChild("vesicle_0",
                CubeListBuilder.create().texOffs(48, 0).addBox(-1.5F, -3.0F, -1.5F, 3.0F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -7.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The cap pivot at y -3 is the top of the 3-unit vesicle box. As the vesicle's child, the
        // cap moves with any change to the vesicle's pose.
        vesicle0.addOrReplaceChild("cap_0",
                CubeListBuilder.create()
                        // black spore cap
                        .texOffs(52, 10).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 1.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Stalks sit at corners ±0.92 and tilt ±0.085 rad on x and z, with signs taken from each
        // corner's quadrant, so the four mirror one another. Lengths alternate: stalks 0 and 2 are
        // 7 units, and 1 and 3, the other diagonal, are 8.5.
        PartDefinition stalk1 = cluster.addOrReplaceChild("stalk_1",
                CubeListBuilder.create().texOffs(32, 0).addBox(-0.5F, -8.5F, -0.5F, 1.0F, 8.5F, 1.0F),
                PartPose.offsetAndRotation(0.92F, -1.0F, 0.92F, 0.085F, 0.0F, -0.085F));
        // The offset of -8.5 matches this taller stalk, so the vesicle still lands on its tip.
        PartDefinition vesicle1 = stalk1.addOrReplaceChild("vesicle_1",
                CubeListBuilder.create().texOffs(0, 10).addBox(-1.5F, -3.0F, -1.5F, 3.0F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -8.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        vesicle1.addOrReplaceChild("cap_1",
                CubeListBuilder.create()
                        // black spore cap
                        .texOffs(0, 16).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 1.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition stalk2 = cluster.addOrReplaceChild("stalk_2",
                CubeListBuilder.create().texOffs(44, 0).addBox(-0.5F, -7.0F, -0.5F, 1.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(-0.92F, -1.0F, 0.92F, 0.085F, 0.0F, 0.085F));
        PartDefinition vesicle2 = stalk2.addOrReplaceChild("vesicle_2",
                CubeListBuilder.create().texOffs(12, 10).addBox(-1.5F, -3.0F, -1.5F, 3.0F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -7.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        vesicle2.addOrReplaceChild("cap_2",
                CubeListBuilder.create()
                        // black spore cap
                        .texOffs(12, 16).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 1.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition stalk3 = cluster.addOrReplaceChild("stalk_3",
                CubeListBuilder.create().texOffs(36, 0).addBox(-0.5F, -8.5F, -0.5F, 1.0F, 8.5F, 1.0F),
                PartPose.offsetAndRotation(-0.92F, -1.0F, -0.92F, -0.085F, 0.0F, 0.085F));
        PartDefinition vesicle3 = stalk3.addOrReplaceChild("vesicle_3",
                CubeListBuilder.create().texOffs(24, 10).addBox(-1.5F, -3.0F, -1.5F, 3.0F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -8.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        vesicle3.addOrReplaceChild("cap_3",
                CubeListBuilder.create()
                        // black spore cap
                        .texOffs(24, 16).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 1.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Nothing is cached, so each call yields a separate tree.
        return mesh;
    }

    /**
     * Holds only the static builder and is never instantiated.
     */
    private HatThrowerMesh() {}
}
