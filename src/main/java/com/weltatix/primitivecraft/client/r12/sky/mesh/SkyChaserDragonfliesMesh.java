/*
 * Builds the mesh for fourteen dragonflies as root children b0 to b13, each with a head, a long
 * tail and four separate wing planes. MORPH picks one of two 32-pixel bands in a 32 by 64 texture
 * per individual by adding morph times LAYOUT_HEIGHT to every texture offset. The wings are four
 * independent parts rather than one shared plane.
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
 * Baked flock mesh for {@code chaser_dragonflies}.
 */
public final class SkyChaserDragonfliesMesh {
    public static final int TEXTURE_WIDTH = 32;
    public static final int TEXTURE_HEIGHT = 64;
    public static final int LAYOUT_HEIGHT = 32;
    public static final int COUNT = 14;
    /**
     * Individuals are drawn at 0.45 scale.
     */
    public static final float SCALE = 0.45F;
    public static final boolean TRANSLUCENT = true;
    public static final String[] MORPH_NAMES = {"male", "female"};
    /**
     * Fourteen entries, one per body, matching COUNT.
     */
    public static final int[] MORPH = {
        0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 0, 1, 0, 1,
    };

    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; i++) {
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // A short 2 by 2 by 3 thorax spanning z -1.5 to 1.5; head and tail attach at its two
            // ends.
            PartDefinition b = root.addOrReplaceChild("b" + i, CubeListBuilder.create().texOffs(14, m).addBox(-1f, -1f, -1.5f, 2, 2, 3, NO_BOTTOM).texOffs(16, m).addBox(-1f, 1f, -1.5f, 2, 0, 3, FLAT), PartPose.ZERO);
            b.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 7 + m).addBox(-1.5f, -1f, -2f, 3, 2, 2, NO_BOTTOM).texOffs(3, 7 + m).addBox(-1.5f, 1f, -2f, 3, 0, 2, FLAT), PartPose.offsetAndRotation(0f, -0.2f, -1.5f, 0f, 0f, 0f));
            // A 1 by 1 by 6 abdomen extending back from z 1.5, pitched by 0.06 radians.
            b.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(0, m).addBox(-0.5f, -0.5f, 0f, 1, 1, 6, NO_BOTTOM).texOffs(1, m).addBox(-0.5f, 0.5f, 0f, 1, 0, 6, FLAT), PartPose.offsetAndRotation(0f, -0.2f, 1.5f, 0.06f, 0f, 0f));
            // Forewings sit at z -1 and hindwings at z 0.4. Forewings yaw by -0.08 on the left and
            // hindwings by 0.1, which spreads the pairs apart at their outer ends.
            b.addOrReplaceChild("wing_left", CubeListBuilder.create().texOffs(10, 7 + m).addBox(0f, 0f, 0f, 7, 0, 2, FLAT), PartPose.offsetAndRotation(0.8f, -1f, -1f, 0f, -0.08f, 0f));
            b.addOrReplaceChild("hindwing_left", CubeListBuilder.create().texOffs(0, 11 + m).addBox(0f, 0f, 0f, 7, 0, 2, FLAT), PartPose.offsetAndRotation(0.8f, -1f, 0.4f, 0f, 0.1f, 0f));
            // Right-side wings extend toward negative x and use the opposite yaw signs to mirror
            // the left pair.
            b.addOrReplaceChild("wing_right", CubeListBuilder.create().texOffs(0, 13 + m).addBox(-7f, 0f, 0f, 7, 0, 2, FLAT), PartPose.offsetAndRotation(-0.8f, -1f, -1f, 0f, 0.08f, 0f));
            b.addOrReplaceChild("hindwing_right", CubeListBuilder.create().texOffs(0, 15 + m).addBox(-7f, 0f, 0f, 7, 0, 2, FLAT), PartPose.offsetAndRotation(-0.8f, -1f, 0.4f, 0f, -0.1f, 0f));
        }
        return mesh;
    }

    /**
     * Not instantiable; only the constants and create are used.
     */
    private SkyChaserDragonfliesMesh() {
    }
}
