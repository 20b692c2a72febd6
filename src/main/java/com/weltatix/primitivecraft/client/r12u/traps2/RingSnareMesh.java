/*
 * Builds the part tree for a trap: a flat knot on the ground line, eight thin stalks splayed
 * evenly around its edge, and four square rings standing farther out. Every stalk and ring is a
 * direct child of knot, so a transform on knot moves them all, while each ring keeps a pose of its
 * own. Each call to create returns a fresh MeshDefinition laid out for the sheet size in the two
 * constants.
 */
package com.weltatix.primitivecraft.client.r12u.traps2;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Ring snare mesh: a nematode-trapping fungus. The knot carries eight stalks and four loops. */
public final class RingSnareMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * The knot's 5 by 2 by 5 box unwraps to 2·(5+5) = 20 by 5+2 = 7, so the stalks start at u 20
     * and the ring bars at v 7.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * addOrReplaceChild with a name already used on the same parent replaces the earlier part, so
     * the stalk and loop names must stay distinct.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Knot on the ground line (y 24); the stalks splay out from it and the loops lie round it.
        PartDefinition knot = root.addOrReplaceChild("knot",
                CubeListBuilder.create()
                        // hyphal knot
                        .texOffs(0, 0).addBox(-2.5F, -2.0F, -2.5F, 5.0F, 2.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Eight stalks leaning outward.
        knot.addOrReplaceChild("stalk0",
                CubeListBuilder.create().texOffs(20, 0).addBox(-0.3F, -6.0F, -0.3F, 0.6F, 6.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -2.0F, 0.5F, 0.0F, 0.0F));
        // Stalk bases lie on a circle of radius 2 at 45° steps, with the diagonal ones at 2/√2 ≈
        // 1.41, all at y −1, halfway up the knot.
        knot.addOrReplaceChild("stalk1",
                CubeListBuilder.create().texOffs(23, 0).addBox(-0.3F, -6.0F, -0.3F, 0.6F, 6.0F, 0.6F),
                PartPose.offsetAndRotation(1.41F, -1.0F, -1.41F, 0.354F, 0.0F, 0.354F));
        // A 0.5 rad lean tips each stalk's top away from the knot: zRot 0.5 at x = 2 swings it
        // toward +x, and xRot 0.5 at z = −2 swings it toward −z.
        knot.addOrReplaceChild("stalk2",
                CubeListBuilder.create().texOffs(26, 0).addBox(-0.3F, -6.0F, -0.3F, 0.6F, 6.0F, 0.6F),
                PartPose.offsetAndRotation(2.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.5F));
        // Diagonal stalks split the lean into about 0.5/√2 ≈ 0.354 on each of xRot and zRot, with
        // signs that follow the base's quadrant.
        knot.addOrReplaceChild("stalk3",
                CubeListBuilder.create().texOffs(29, 0).addBox(-0.3F, -6.0F, -0.3F, 0.6F, 6.0F, 0.6F),
                PartPose.offsetAndRotation(1.41F, -1.0F, 1.41F, -0.354F, 0.0F, 0.354F));
        knot.addOrReplaceChild("stalk4",
                CubeListBuilder.create().texOffs(32, 0).addBox(-0.3F, -6.0F, -0.3F, 0.6F, 6.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, -1.0F, 2.0F, -0.5F, 0.0F, 0.0F));
        knot.addOrReplaceChild("stalk5",
                CubeListBuilder.create().texOffs(35, 0).addBox(-0.3F, -6.0F, -0.3F, 0.6F, 6.0F, 0.6F),
                PartPose.offsetAndRotation(-1.41F, -1.0F, 1.41F, -0.354F, 0.0F, -0.354F));
        knot.addOrReplaceChild("stalk6",
                CubeListBuilder.create().texOffs(38, 0).addBox(-0.3F, -6.0F, -0.3F, 0.6F, 6.0F, 0.6F),
                PartPose.offsetAndRotation(-2.0F, -1.0F, 0.0F, 0.0F, 0.0F, -0.5F));
        knot.addOrReplaceChild("stalk7",
                CubeListBuilder.create().texOffs(41, 0).addBox(-0.3F, -6.0F, -0.3F, 0.6F, 6.0F, 0.6F),
                PartPose.offsetAndRotation(-1.41F, -1.0F, -1.41F, 0.354F, 0.0F, -0.354F));
        // Four constricting rings standing on the ground; the model shrinks them to tighten.
        knot.addOrReplaceChild("loop0",
                CubeListBuilder.create()
                        // top bar
                        .texOffs(0, 7).addBox(-2.5F, -2.5F, -0.25F, 5.0F, 0.5F, 0.5F)
                        // bottom bar
                        .texOffs(11, 7).addBox(-2.5F, 2.0F, -0.25F, 5.0F, 0.5F, 0.5F)
                        // side bar
                        .texOffs(44, 0).addBox(-2.5F, -2.0F, -0.25F, 0.5F, 4.0F, 0.5F)
                        // side bar
                        .texOffs(46, 0).addBox(2.0F, -2.0F, -0.25F, 0.5F, 4.0F, 0.5F),
                PartPose.offsetAndRotation(4.24F, -3.0F, -4.24F, 0.0F, -0.7854F, 0.0F));
        // Rings sit at radius 6 (4.24·√2) on the four diagonals, centred at y −3; the yaw starts
        // at −π/4 and steps by −π/2, which turns each ring's face toward the knot.
        knot.addOrReplaceChild("loop1",
                CubeListBuilder.create()
                        // top bar
                        .texOffs(22, 7).addBox(-2.5F, -2.5F, -0.25F, 5.0F, 0.5F, 0.5F)
                        // bottom bar
                        .texOffs(33, 7).addBox(-2.5F, 2.0F, -0.25F, 5.0F, 0.5F, 0.5F)
                        // side bar
                        .texOffs(48, 0).addBox(-2.5F, -2.0F, -0.25F, 0.5F, 4.0F, 0.5F)
                        // side bar
                        .texOffs(50, 0).addBox(2.0F, -2.0F, -0.25F, 0.5F, 4.0F, 0.5F),
                PartPose.offsetAndRotation(4.24F, -3.0F, 4.24F, 0.0F, -2.3562F, 0.0F));
        // The bars tile a 5 by 5 frame around a 4 by 4 opening: the top and bottom bars span the
        // full width, and the side bars fill only y −2 to 2 between them, so no two overlap.
        knot.addOrReplaceChild("loop2",
                CubeListBuilder.create()
                        // top bar
                        .texOffs(44, 7).addBox(-2.5F, -2.5F, -0.25F, 5.0F, 0.5F, 0.5F)
                        // bottom bar
                        .texOffs(0, 8).addBox(-2.5F, 2.0F, -0.25F, 5.0F, 0.5F, 0.5F)
                        // side bar
                        .texOffs(52, 0).addBox(-2.5F, -2.0F, -0.25F, 0.5F, 4.0F, 0.5F)
                        // side bar
                        .texOffs(54, 0).addBox(2.0F, -2.0F, -0.25F, 0.5F, 4.0F, 0.5F),
                PartPose.offsetAndRotation(-4.24F, -3.0F, 4.24F, 0.0F, -3.927F, 0.0F));
        // Top and bottom bars need an 11 by 1 net and are packed 11 apart along v 7, then continue
        // on v 8; side bars need a 2 by 4.5 net and are packed 2 apart from u 44.
        knot.addOrReplaceChild("loop3",
                CubeListBuilder.create()
                        // top bar
                        .texOffs(11, 8).addBox(-2.5F, -2.5F, -0.25F, 5.0F, 0.5F, 0.5F)
                        // bottom bar
                        .texOffs(22, 8).addBox(-2.5F, 2.0F, -0.25F, 5.0F, 0.5F, 0.5F)
                        // side bar
                        .texOffs(56, 0).addBox(-2.5F, -2.0F, -0.25F, 0.5F, 4.0F, 0.5F)
                        // side bar
                        .texOffs(58, 0).addBox(2.0F, -2.0F, -0.25F, 0.5F, 4.0F, 0.5F),
                PartPose.offsetAndRotation(-4.24F, -3.0F, -4.24F, 0.0F, -5.4978F, 0.0F));

        return mesh;
    }

    private RingSnareMesh() {}
}
