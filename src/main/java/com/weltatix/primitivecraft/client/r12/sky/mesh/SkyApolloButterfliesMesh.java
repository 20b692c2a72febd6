/*
 * Builds the mesh for a flock of eleven butterflies, each a separate root child b0 to b10 with a
 * head and two wings. MORPH selects each individual's texture band: the morph index times
 * LAYOUT_HEIGHT is added to every texOffs v-coordinate. The 32 by 64 texture therefore holds two
 * stacked 32-pixel layouts, one per MORPH_NAMES entry. Solid boxes omit their UP face and are
 * paired with a zero-height box at their maximum y that shows only the DOWN face.
 */
package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * Baked flock mesh for {@code apollo_butterflies}.
 */
public final class SkyApolloButterfliesMesh {
    public static final int TEXTURE_WIDTH = 32;
    /**
     * Twice LAYOUT_HEIGHT, leaving room for exactly the two morph bands.
     */
    public static final int TEXTURE_HEIGHT = 64;
    public static final int LAYOUT_HEIGHT = 32;
    public static final int COUNT = 11;
    public static final float SCALE = 0.5F;
    public static final boolean TRANSLUCENT = true;
    public static final String[] MORPH_NAMES = {"male", "female"};
    /**
     * One entry per body, so its length must equal COUNT; each value indexes MORPH_NAMES.
     */
    public static final int[] MORPH = {
        0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0,
    };

    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; i++) {
            // Bird 2 has morph 1, so m is 32 and its body samples from v 32 instead of 0.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // The body spans z -2 to 3; its flat face sits at y 0.5, the thin box's maximum y.
            PartDefinition b = root.addOrReplaceChild("b" + i, CubeListBuilder.create().texOffs(0, m).addBox(-0.5f, -0.5f, -2F, 1, 1, 5, NO_BOTTOM).texOffs(1, m).addBox(-0.5f, 0.5f, -2F, 1, 0, 5, FLAT), PartPose.ZERO);
            // Attached at the body's front edge z -2; the last box is a 3 by 2 plane of zero depth
            // showing only its NORTH face.
            b.addOrReplaceChild("head", CubeListBuilder.create().texOffs(24, 20 + m).addBox(-0.5f, -0.5f, -1F, 1, 1, 1, NO_BOTTOM).texOffs(25, 20 + m).addBox(-0.5f, 0.5f, -1F, 1, 0, 1, FLAT).texOffs(18, 20 + m).addBox(-1.5f, -2.5f, -1.5f, 3, 2, 0, FRONT), PartPose.offsetAndRotation(0f, -0.2f, -2F, 0f, 0f, 0f));
            // Forewing and hindwing overlap between z 2.5 and 3.5, and the hindwing is raised 0.01
            // so the two planes are not coplanar there.
            b.addOrReplaceChild("wing_left", CubeListBuilder.create().texOffs(0, 6 + m).addBox(0f, 0f, -1.5f, 6, 0, 5, FLAT).texOffs(0, 16 + m).addBox(0f, 0.01f, 2.5f, 5, 0, 4, FLAT), PartPose.offsetAndRotation(0.4f, -0.5f, -0.6f, 0f, 0f, 0f));
            // Mirror of the left wing, with boxes extending toward negative x.
            b.addOrReplaceChild("wing_right", CubeListBuilder.create().texOffs(0, 11 + m).addBox(-6f, 0f, -1.5f, 6, 0, 5, FLAT).texOffs(0, 20 + m).addBox(-5f, 0.01f, 2.5f, 5, 0, 4, FLAT), PartPose.offsetAndRotation(-0.4f, -0.5f, -0.6f, 0f, 0f, 0f));
        }
        return mesh;
    }

    /**
     * Not instantiable; only the constants and create are used.
     */
    private SkyApolloButterfliesMesh() {
    }
}
