package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * Sky population mesh for clouded yellows: COUNT butterflies, each a root child named "b" + index,
 * textured from the layout band of its morph.
 */
public final class SkyCloudedYellowsMesh {
    /** 2 morph bands of 32 rows fill the 64-row texture exactly. */
    public static final int TEXTURE_WIDTH = 32, TEXTURE_HEIGHT = 64, LAYOUT_HEIGHT = 32;
    /**
     * MORPH must provide at least 11 entries, or create() throws ArrayIndexOutOfBoundsException.
     */
    public static final int COUNT = 11;
    public static final float SCALE = 0.5F;
    public static final boolean TRANSLUCENT = true;
    /** Morph variant names; MORPH holds the morph index of each butterfly. */
    public static final String[] MORPH_NAMES = {"male", "female"};
    /**
     * One entry per butterfly; 0 selects the male band and 1 the female band, offset 32 rows down.
     */
    public static final int[] MORPH = {0, 1, 0, 0, 1, 0, 1, 0, 1, 1, 0};

    /** Each solid box has a zero-height FLAT box at its lower Y edge. */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    /**
     * FLAT boxes emit only their DOWN face, so each zero-height box renders as a single quad.
     */
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);

    private SkyCloudedYellowsMesh() {
    }

    /**
     * Builds 11 butterflies named "b0".."b10". Unique names keep addOrReplaceChild from replacing
     * any of them.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // COUNT bounds the loop, not MORPH.length, and the parts are built b0 to b10 in order.
        for (int i = 0; i < COUNT; i++) {
            // Vertical texture offset of this butterfly's morph band.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // For b1, MORPH[1] is 1, so m is 32 and every texOffs of that butterfly reads from row
            // 32 on. The solid box spans y -0.5 to 0.5, and its FLAT box lies at y 0.5.
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                            .texOffs(0, 0 + m).addBox(-0.5F, -0.5F, -2.0F, 1.0F, 1.0F, 5.0F, NO_BOTTOM)
                            .texOffs(1, 0 + m).addBox(-0.5F, 0.5F, -2.0F, 1.0F, 0.0F, 5.0F, FLAT),
                    PartPose.ZERO);
            // The head pivot at z -2 is the body's front face, and the head box reaches 1 further
            // forward.
            body.addOrReplaceChild("head", CubeListBuilder.create()
                            .texOffs(0, 15 + m).addBox(-0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 1.0F, NO_BOTTOM)
                            .texOffs(1, 15 + m).addBox(-0.5F, 0.5F, -1.0F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.2F, -2.0F, 0.0F, 0.0F, 0.0F));
            // Each wing is a forewing and a hindwing plane; the model flaps them on zRot.
            body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                            .texOffs(12, 0 + m).addBox(0.0F, 0.0F, -1.5F, 5.0F, 0.0F, 4.5F, FLAT)
                            .texOffs(0, 11 + m).addBox(0.0F, 0.01F, 2.5F, 4.5F, 0.0F, 3.5F, FLAT),
                    PartPose.offsetAndRotation(0.4F, -0.5F, -0.6F, 0.0F, 0.0F, 0.0F));
            // The right wing repeats the left with boxes growing toward -x from x -0.4. On both
            // wings the hindwing sits 0.01 below the forewing, so the overlapping strip at z 2.5
            // to 3.0 is not coplanar.
            body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                            .texOffs(0, 6 + m).addBox(-5.0F, 0.0F, -1.5F, 5.0F, 0.0F, 4.5F, FLAT)
                            .texOffs(16, 11 + m).addBox(-4.5F, 0.01F, 2.5F, 4.5F, 0.0F, 3.5F, FLAT),
                    PartPose.offsetAndRotation(-0.4F, -0.5F, -0.6F, 0.0F, 0.0F, 0.0F));
        }
        return mesh;
    }
}
