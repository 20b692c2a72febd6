package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Snapjaw's static geometry: a square base plate, six leaves fanned around it,
 * and the trap on top with two hinged lobes, each carrying a tooth row.
 *
 * <p>Motion:
 * <ul>
 *   <li>{@code lobe_l} / {@code lobe_r} hinge on the trap and swing about Z.</li>
 *   <li>{@code teeth_l} / {@code teeth_r} pivot on the outer edge of their lobe.</li>
 *   <li>The trap itself can rise and turn about Y.</li>
 * </ul></p>
 */
public final class SnapjawMesh {
    /**
     * Every texOffs below has to fit inside this 128x128 sheet; changing the size here also
     * changes the layer created in SnapjawModel.createBodyLayer.
     */
    public static final int TEXTURE_WIDTH = 128;
    public static final int TEXTURE_HEIGHT = 128;

    /**
     * Holds only static geometry, so it is never instantiated.
     */
    private SnapjawMesh() {
    }

    /**
     * SnapjawModel looks up "base", "trap", "lobe_l", "lobe_r", "teeth_l" and "teeth_r" by name,
     * so renaming any of these breaks the model. The leaves are never animated.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // base plate 7x3x7, pivoted at ground level
        PartDefinition base = root.addOrReplaceChild("base",
                CubeListBuilder.create()
                        .texOffs(0, 25).addBox(-3.5F, -3.0F, -3.5F, 7.0F, 3.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // six leaves: each pivot's Y rotation is the leaf's heading, tilted slightly up;
        // leaf1 and leaf4 carry an extra knob at the tip
        base.addOrReplaceChild("leaf0",
                CubeListBuilder.create()
                        .texOffs(26, 42).addBox(-2.0F, -0.5F, -10.0F, 4.0F, 1.0F, 6.0F)
                        .texOffs(84, 25).addBox(-3.5F, -0.5F, -16.0F, 7.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -0.6F, 0.0F, -0.1F, 0.4363F, 0.0F));
        // Leaf headings step by 1.0472 rad (60 degrees) from 0.4363 (about 25 degrees), so the six
        // leaves sit evenly around the full circle.
        base.addOrReplaceChild("leaf1",
                CubeListBuilder.create()
                        .texOffs(46, 42).addBox(-2.0F, -0.5F, -10.0F, 4.0F, 1.0F, 6.0F)
                        .texOffs(0, 35).addBox(-3.5F, -0.5F, -16.0F, 7.0F, 1.0F, 6.0F)
                        .texOffs(20, 49).addBox(-1.5F, -2.5F, -20.0F, 3.0F, 3.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -0.6F, 0.0F, -0.1F, 1.4835F, 0.0F));
        // Heading is 0.4363 + 2 * 1.0472.
        base.addOrReplaceChild("leaf2",
                CubeListBuilder.create()
                        .texOffs(66, 42).addBox(-2.0F, -0.5F, -10.0F, 4.0F, 1.0F, 6.0F)
                        .texOffs(26, 35).addBox(-3.5F, -0.5F, -16.0F, 7.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -0.6F, 0.0F, -0.1F, 2.5307F, 0.0F));
        // Heading is 0.4363 + 3 * 1.0472.
        base.addOrReplaceChild("leaf3",
                CubeListBuilder.create()
                        .texOffs(86, 42).addBox(-2.0F, -0.5F, -10.0F, 4.0F, 1.0F, 6.0F)
                        .texOffs(52, 35).addBox(-3.5F, -0.5F, -16.0F, 7.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -0.6F, 0.0F, -0.1F, 3.5779F, 0.0F));
        // Heading is 0.4363 + 4 * 1.0472. It has the same tip knob as leaf1, with its own texture
        // offset.
        base.addOrReplaceChild("leaf4",
                CubeListBuilder.create()
                        .texOffs(106, 42).addBox(-2.0F, -0.5F, -10.0F, 4.0F, 1.0F, 6.0F)
                        .texOffs(78, 35).addBox(-3.5F, -0.5F, -16.0F, 7.0F, 1.0F, 6.0F)
                        .texOffs(34, 49).addBox(-1.5F, -2.5F, -20.0F, 3.0F, 3.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -0.6F, 0.0F, -0.1F, 4.6251F, 0.0F));
        // The last step, 0.4363 + 5 * 1.0472, stops one step short of wrapping back onto leaf0.
        base.addOrReplaceChild("leaf5",
                CubeListBuilder.create()
                        .texOffs(0, 49).addBox(-2.0F, -0.5F, -10.0F, 4.0F, 1.0F, 6.0F)
                        .texOffs(0, 42).addBox(-3.5F, -0.5F, -16.0F, 7.0F, 1.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -0.6F, 0.0F, -0.1F, 5.6723F, 0.0F));

        // trap assembly: pivot on top of the base plate; a long spine plus a stub below it
        PartDefinition trap = base.addOrReplaceChild("trap",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.0F, -1.5F, -11.0F, 4.0F, 3.0F, 22.0F)
                        .texOffs(48, 49).addBox(-1.5F, 1.5F, -2.0F, 3.0F, 2.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // lobes hinge on the spine's sides and rest tilted open by 0.31 rad;
        // stepped slabs give a rounded outline reaching 11 px out
        PartDefinition lobeL = trap.addOrReplaceChild("lobe_l",
                CubeListBuilder.create()
                        .texOffs(48, 56).addBox(0.0F, -1.0F, -10.0F, 6.0F, 2.0F, 3.0F)
                        .texOffs(62, 49).addBox(0.0F, -1.0F, -7.0F, 9.0F, 2.0F, 3.0F)
                        .texOffs(52, 0).addBox(0.0F, -1.0F, -4.0F, 11.0F, 2.0F, 8.0F)
                        .texOffs(86, 49).addBox(0.0F, -1.0F, 4.0F, 9.0F, 2.0F, 3.0F)
                        .texOffs(66, 56).addBox(0.0F, -1.0F, 7.0F, 6.0F, 2.0F, 3.0F)
                        // flat fringe plates along the stepped edge
                        .texOffs(56, 61).addBox(6.0F, 0.0F, -10.0F, 3.0F, 0.0F, 3.0F)
                        .texOffs(0, 61).addBox(9.0F, 0.0F, -7.0F, 4.0F, 0.0F, 3.0F)
                        .texOffs(14, 61).addBox(9.0F, 0.0F, 4.0F, 4.0F, 0.0F, 3.0F)
                        .texOffs(68, 61).addBox(6.0F, 0.0F, 7.0F, 3.0F, 0.0F, 3.0F)
                        // three small spikes on the lobe's upper face
                        .texOffs(104, 61).addBox(2.5F, -3.0F, -3.0F, 1.0F, 2.0F, 1.0F)
                        .texOffs(108, 61).addBox(2.5F, -3.0F, 2.0F, 1.0F, 2.0F, 1.0F)
                        .texOffs(112, 61).addBox(6.0F, -3.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(2.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.31F));
        // Mirror of lobe_l. Boxes extend toward -X, the pivot sits at the spine's other side (x =
        // -2), and the rest angle has the opposite sign. SnapjawModel relies on this sign flip
        // when it writes +angle here and -angle on the left.
        PartDefinition lobeR = trap.addOrReplaceChild("lobe_r",
                CubeListBuilder.create()
                        .texOffs(84, 56).addBox(-6.0F, -1.0F, -10.0F, 6.0F, 2.0F, 3.0F)
                        .texOffs(0, 56).addBox(-9.0F, -1.0F, -7.0F, 9.0F, 2.0F, 3.0F)
                        .texOffs(90, 0).addBox(-11.0F, -1.0F, -4.0F, 11.0F, 2.0F, 8.0F)
                        .texOffs(24, 56).addBox(-9.0F, -1.0F, 4.0F, 9.0F, 2.0F, 3.0F)
                        .texOffs(102, 56).addBox(-6.0F, -1.0F, 7.0F, 6.0F, 2.0F, 3.0F)
                        // flat fringe plates along the stepped edge
                        .texOffs(80, 61).addBox(-9.0F, 0.0F, -10.0F, 3.0F, 0.0F, 3.0F)
                        .texOffs(28, 61).addBox(-13.0F, 0.0F, -7.0F, 4.0F, 0.0F, 3.0F)
                        .texOffs(42, 61).addBox(-13.0F, 0.0F, 4.0F, 4.0F, 0.0F, 3.0F)
                        .texOffs(92, 61).addBox(-9.0F, 0.0F, 7.0F, 3.0F, 0.0F, 3.0F)
                        // three small spikes on the lobe's upper face
                        .texOffs(116, 61).addBox(-3.5F, -3.0F, -3.0F, 1.0F, 2.0F, 1.0F)
                        .texOffs(120, 61).addBox(-3.5F, -3.0F, 2.0F, 1.0F, 2.0F, 1.0F)
                        .texOffs(124, 61).addBox(-7.0F, -3.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-2.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.31F));

        // teeth: flat rows pivoted at the outer edge of each lobe
        lobeL.addOrReplaceChild("teeth_l",
                CubeListBuilder.create().texOffs(28, 25).addBox(0.0F, 0.0F, -4.5F, 5.0F, 0.0F, 9.0F),
                PartPose.offsetAndRotation(11.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.5F));
        // The pivot at x = -11 matches the outer face of the widest slab (-11 to 0), so the teeth
        // hinge exactly on the lobe's rim. The rest tilt of 0.5 equals SnapjawPose.TEETH_REST.
        lobeR.addOrReplaceChild("teeth_r",
                CubeListBuilder.create().texOffs(56, 25).addBox(-5.0F, 0.0F, -4.5F, 5.0F, 0.0F, 9.0F),
                PartPose.offsetAndRotation(-11.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5F));

        // The trap pivot at y = -3 sits on top of the 3 px base. Lobes hinge at x = +/-2, the
        // spine's half-width.
        return mesh;
    }
}
