/*
 * Builds the part tree for a dead insect host lying just above the ground, with four chained
 * fungal stalks rising from its back and six legs splayed beneath it. Husk is the root's only
 * child and parents everything else; each stalk parents its tip, and each tip parents its spore
 * head, so bending a stalk carries the rest of its chain. Each call to create returns a fresh
 * MeshDefinition laid out for the sheet size in the two constants.
 */
package com.weltatix.primitivecraft.client.r12u.traps2;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Zombie fungus mesh: the husk of a dead host with four stalks (tip and spore head each) and its
 * six legs.
 */
public final class ZombieFungusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * The abdomen's 4 by 3.5 by 6 box unwraps to 2·(4+6) = 20 by 6+3.5 = 9.5, so the head box
     * starts at u 20 and the next row of parts at v 10.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * A name already used on the same parent would replace that part, so names must stay unique.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Husk: the fungus-filled body of the host insect, lying 2 above the ground line.
        PartDefinition husk = root.addOrReplaceChild("husk",
                CubeListBuilder.create()
                        // head and thorax of the dead host
                        .texOffs(20, 0).addBox(-1.5F, -1.5F, -4.0F, 3.0F, 3.0F, 3.0F)
                        // bloated abdomen
                        .texOffs(0, 0).addBox(-2.0F, -2.0F, -1.0F, 4.0F, 3.5F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 22.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Four fungal stalks burst from the husk, each with a tip bearing a spore head.
        PartDefinition stalk0 = husk.addOrReplaceChild("stalk0",
                CubeListBuilder.create().texOffs(32, 0).addBox(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F),
                PartPose.offsetAndRotation(0.39F, -1.8F, 0.08F, -0.23F, 0.0F, -0.097F));
        // Stalk bases lie on a circle of radius 1 around x 0, z 1, at y −1.8, just inside the
        // abdomen's top at −2; each tip starts at its stalk's end, −5.
        PartDefinition stalk0Tip = stalk0.addOrReplaceChild("stalk0_tip",
                CubeListBuilder.create().texOffs(16, 10).addBox(-0.3F, -3.0F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, -5.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head spans −2 to 0 from the tip's end at −3, so it sits on the tip; neither tip nor
        // head adds rotation, so both follow the stalk's lean.
        stalk0Tip.addOrReplaceChild("spore_head0",
                CubeListBuilder.create().texOffs(48, 0).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Each stalk leans about 0.25 rad (√(0.23² + 0.097²)) back toward that centre, opposite to
        // its base offset, so over 8 units of stalk and tip the four cross above the husk.
        PartDefinition stalk1 = husk.addOrReplaceChild("stalk1",
                CubeListBuilder.create().texOffs(36, 0).addBox(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F),
                PartPose.offsetAndRotation(0.92F, -1.8F, 1.39F, 0.097F, 0.0F, -0.23F));
        PartDefinition stalk1Tip = stalk1.addOrReplaceChild("stalk1_tip",
                CubeListBuilder.create().texOffs(19, 10).addBox(-0.3F, -3.0F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, -5.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        stalk1Tip.addOrReplaceChild("spore_head1",
                CubeListBuilder.create().texOffs(56, 0).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition stalk2 = husk.addOrReplaceChild("stalk2",
                CubeListBuilder.create().texOffs(40, 0).addBox(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F),
                PartPose.offsetAndRotation(-0.39F, -1.8F, 1.92F, 0.23F, 0.0F, 0.097F));
        // Stalks need a 3.2 by 5.8 net and are packed 4 apart from u 32; tips need a 2.4 by 3.6
        // net and are packed 3 apart from u 16 on v 10; heads need an 8 by 4 net, fill u 48 to 64,
        // then wrap to v 10.
        PartDefinition stalk2Tip = stalk2.addOrReplaceChild("stalk2_tip",
                CubeListBuilder.create().texOffs(22, 10).addBox(-0.3F, -3.0F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, -5.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        stalk2Tip.addOrReplaceChild("spore_head2",
                CubeListBuilder.create().texOffs(0, 10).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        PartDefinition stalk3 = husk.addOrReplaceChild("stalk3",
                CubeListBuilder.create().texOffs(44, 0).addBox(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F),
                PartPose.offsetAndRotation(-0.92F, -1.8F, 0.61F, -0.097F, 0.0F, 0.23F));
        PartDefinition stalk3Tip = stalk3.addOrReplaceChild("stalk3_tip",
                CubeListBuilder.create().texOffs(25, 10).addBox(-0.3F, -3.0F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, -5.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        stalk3Tip.addOrReplaceChild("spore_head3",
                CubeListBuilder.create().texOffs(8, 10).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Six stiff legs of the host, splayed out.
        husk.addOrReplaceChild("leg_l0",
                CubeListBuilder.create().texOffs(28, 10).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 3.0F, 0.5F),
                PartPose.offsetAndRotation(1.5F, 1.0F, -2.5F, 0.0F, 0.0F, -0.8F));
        // Legs hang from y 1 at z −2.5, −0.5 and 1.5; zRot ±0.8 turns each 3-long leg outward on
        // its own side, about 2.15 out and 2.1 down, and the left and right legs differ only in
        // the signs of x and zRot.
        husk.addOrReplaceChild("leg_r0",
                CubeListBuilder.create().texOffs(30, 10).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 3.0F, 0.5F),
                PartPose.offsetAndRotation(-1.5F, 1.0F, -2.5F, 0.0F, 0.0F, 0.8F));
        husk.addOrReplaceChild("leg_l1",
                CubeListBuilder.create().texOffs(32, 10).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 3.0F, 0.5F),
                PartPose.offsetAndRotation(1.5F, 1.0F, -0.5F, 0.0F, 0.0F, -0.8F));
        husk.addOrReplaceChild("leg_r1",
                CubeListBuilder.create().texOffs(34, 10).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 3.0F, 0.5F),
                PartPose.offsetAndRotation(-1.5F, 1.0F, -0.5F, 0.0F, 0.0F, 0.8F));
        husk.addOrReplaceChild("leg_l2",
                CubeListBuilder.create().texOffs(36, 10).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 3.0F, 0.5F),
                PartPose.offsetAndRotation(1.5F, 1.0F, 1.5F, 0.0F, 0.0F, -0.8F));
        // Leg nets are 2 by 3.5 each, packed 2 apart from u 28 on v 10.
        husk.addOrReplaceChild("leg_r2",
                CubeListBuilder.create().texOffs(38, 10).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 3.0F, 0.5F),
                PartPose.offsetAndRotation(-1.5F, 1.0F, 1.5F, 0.0F, 0.0F, 0.8F));

        return mesh;
    }

    private ZombieFungusMesh() {}
}
