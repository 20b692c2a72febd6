package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Noose Root mesh: the crown, the noose (three segments and the loop as siblings under it) and six
 * two-part strands, all at the root.
 */
public final class NooseRootMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * Strips are 2 × (w + d) wide and d + h tall. The crown (8 × 3 × 8) fills u 0–32 and v 0–11,
     * so noose1 starts at u 32 and the bars at v 11. The last strand tip ends at u 127.2.
     */
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Builds a new definition on every call. A duplicate name under one parent would replace the
     * earlier part.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Crown on the ground line (y 24).
        root.addOrReplaceChild("crown",
                CubeListBuilder.create()
                        // knotted root crown
                        .texOffs(0, 0).addBox(-4.0F, -3.0F, -4.0F, 8.0F, 3.0F, 8.0F)
                        // crown top
                        .texOffs(60, 0).addBox(-2.5F, -5.0F, -2.5F, 5.0F, 2.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Noose pivot at NooseRootModel.NOOSE_Y; the model sets its rotation and lays noose1 to
        // noose3 and the loop out by forward kinematics along its +y, so they are siblings, not a
        // chain. At rest the pivot is turned over so the noose stands up.
        PartDefinition noose = root.addOrReplaceChild("noose", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 23.5F, 0.0F, 3.1416F, 0.0F, 0.0F));
        // Each segment box starts at its pivot and runs 9 along +y. The offsets 0, 9 and 18 and
        // the loop's 27 stack them end to end. Under the π turn the tip lands at model y 23.5 - 27
        // = -3.5, above the crown top at 19.
        noose.addOrReplaceChild("noose1",
                CubeListBuilder.create().texOffs(32, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 9.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Widths taper 2, 1.6, 1.2 with the origin at minus half, so every segment stays on the +y
        // axis the model lays them along.
        noose.addOrReplaceChild("noose2",
                CubeListBuilder.create().texOffs(40, 0).addBox(-0.8F, 0.0F, -0.8F, 1.6F, 9.0F, 1.6F),
                PartPose.offsetAndRotation(0.0F, 9.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The loop pivot sits at 27, where noose3 ends. Its bars span 4.5 to 14.5 past that,
        // centred at 9.5, and leave an 8 by 8 opening between them.
        noose.addOrReplaceChild("noose3",
                CubeListBuilder.create().texOffs(47, 0).addBox(-0.6F, 0.0F, -0.6F, 1.2F, 9.0F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 18.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Loop: a ring centred 9.5 past the chain tip (NooseRootModel.LOOP_CENTRE).
        noose.addOrReplaceChild("loop",
                CubeListBuilder.create()
                        // top bar
                        .texOffs(0, 11).addBox(-5.0F, 4.5F, -0.5F, 10.0F, 1.0F, 1.0F)
                        // bottom bar
                        .texOffs(22, 11).addBox(-5.0F, 13.5F, -0.5F, 10.0F, 1.0F, 1.0F)
                        // side bar
                        .texOffs(52, 0).addBox(-5.0F, 5.5F, -0.5F, 1.0F, 8.0F, 1.0F)
                        // side bar
                        .texOffs(56, 0).addBox(4.0F, 5.5F, -0.5F, 1.0F, 8.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 27.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Six swaying root strands round the crown, each in two parts.
        PartDefinition strand0A = root.addOrReplaceChild("strand0_a",
                CubeListBuilder.create().texOffs(80, 0).addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(1.03F, 23.0F, -3.34F, -0.287F, 0.0F, -0.089F));
        // The b part pivots at y -6, the top of the a box (-6 to 0), and continues upward from
        // there.
        strand0A.addOrReplaceChild("strand0_b",
                CubeListBuilder.create().texOffs(104, 0).addBox(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F),
                PartPose.offsetAndRotation(0.0F, -6.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // The strand pivots lie on a circle of radius 3.5, 60° apart, inside the crown's ±4 box at
        // y 23. Each leans 0.3 rad in all, split over x and z by its place on the circle: √(0.067²
        // + 0.293²) ≈ 0.30.
        PartDefinition strand1A = root.addOrReplaceChild("strand1_a",
                CubeListBuilder.create().texOffs(84, 0).addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(3.41F, 23.0F, -0.78F, -0.067F, 0.0F, -0.293F));
        strand1A.addOrReplaceChild("strand1_b",
                CubeListBuilder.create().texOffs(108, 0).addBox(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F),
                PartPose.offsetAndRotation(0.0F, -6.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        PartDefinition strand2A = root.addOrReplaceChild("strand2_a",
                CubeListBuilder.create().texOffs(88, 0).addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(2.38F, 23.0F, 2.57F, 0.22F, 0.0F, -0.204F));
        strand2A.addOrReplaceChild("strand2_b",
                CubeListBuilder.create().texOffs(112, 0).addBox(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F),
                PartPose.offsetAndRotation(0.0F, -6.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Strands 3 to 5 repeat strands 0 to 2 with x, z and both angles negated.
        PartDefinition strand3A = root.addOrReplaceChild("strand3_a",
                CubeListBuilder.create().texOffs(92, 0).addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(-1.03F, 23.0F, 3.34F, 0.287F, 0.0F, 0.089F));
        strand3A.addOrReplaceChild("strand3_b",
                CubeListBuilder.create().texOffs(116, 0).addBox(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F),
                PartPose.offsetAndRotation(0.0F, -6.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        PartDefinition strand4A = root.addOrReplaceChild("strand4_a",
                CubeListBuilder.create().texOffs(96, 0).addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(-3.41F, 23.0F, 0.78F, 0.067F, 0.0F, 0.293F));
        strand4A.addOrReplaceChild("strand4_b",
                CubeListBuilder.create().texOffs(120, 0).addBox(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F),
                PartPose.offsetAndRotation(0.0F, -6.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        PartDefinition strand5A = root.addOrReplaceChild("strand5_a",
                CubeListBuilder.create().texOffs(100, 0).addBox(-0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(-2.38F, 23.0F, -2.57F, -0.22F, 0.0F, 0.204F));
        strand5A.addOrReplaceChild("strand5_b",
                CubeListBuilder.create().texOffs(124, 0).addBox(-0.4F, -5.0F, -0.4F, 0.8F, 5.0F, 0.8F),
                PartPose.offsetAndRotation(0.0F, -6.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        return mesh;
    }

    private NooseRootMesh() {}
}
