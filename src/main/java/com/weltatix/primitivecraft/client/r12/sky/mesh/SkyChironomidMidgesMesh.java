/*
 * Builds the mesh for a swarm of forty midges as root children b0 to b39, each a tiny body with
 * two flat wings. MORPH assigns each individual one of two 16-pixel bands in a 16 by 32 texture by
 * adding morph times LAYOUT_HEIGHT to every texture offset.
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
 * Baked flock mesh for {@code chironomid_midges}.
 */
public final class SkyChironomidMidgesMesh {
    public static final int TEXTURE_WIDTH = 16;
    public static final int TEXTURE_HEIGHT = 32;
    public static final int LAYOUT_HEIGHT = 16;
    /**
     * The largest count of these meshes, so it is the cheapest shape: three parts per body.
     */
    public static final int COUNT = 40;
    public static final float SCALE = 0.3F;
    public static final boolean TRANSLUCENT = true;
    public static final String[] MORPH_NAMES = {"dark", "green"};
    /**
     * Forty entries, written in rows of ten, one per body.
     */
    public static final int[] MORPH = {
        0, 0, 1, 0, 1, 0, 1, 1, 1, 0,
        0, 1, 0, 1, 0, 0, 0, 1, 0, 0,
        0, 1, 0, 1, 0, 0, 1, 0, 0, 0,
        0, 1, 1, 0, 0, 0, 0, 0, 1, 1,
    };

    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; i++) {
            // A green individual (morph 1) samples from v 16 instead of 0.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // A 1 by 1 by 3 body spanning z -1 to 2.
            PartDefinition b = root.addOrReplaceChild("b" + i, CubeListBuilder.create().texOffs(0, m).addBox(-0.5f, -0.5f, -1f, 1, 1, 3, NO_BOTTOM).texOffs(1, m).addBox(-0.5f, 0.5f, -1f, 1, 0, 3, FLAT), PartPose.ZERO);
            // A 2 by 1 flat wing yawed by -0.5 radians, about 29 degrees; the right wing mirrors
            // it with +0.5 and negative x.
            b.addOrReplaceChild("wing_left", CubeListBuilder.create().texOffs(8, m).addBox(0f, 0f, 0f, 2, 0, 1, FLAT), PartPose.offsetAndRotation(0.4f, -0.5f, -0.5f, 0f, -0.5f, 0f));
            b.addOrReplaceChild("wing_right", CubeListBuilder.create().texOffs(0, 4 + m).addBox(-2f, 0f, 0f, 2, 0, 1, FLAT), PartPose.offsetAndRotation(-0.4f, -0.5f, -0.5f, 0f, 0.5f, 0f));
        }
        return mesh;
    }

    /**
     * Not instantiable; only the constants and create are used.
     */
    private SkyChironomidMidgesMesh() {
    }
}
