/*
 * Builds the model tree for a swarm of snow fleas. create() adds COUNT small bodies under the root
 * as "b0" to "b59", each with two one-unit wing plates. MORPH[i] times LAYOUT_HEIGHT shifts every
 * texOffs of a body into the first or second 16-row band. All bodies are posed at PartPose.ZERO,
 * so the mesh places them at the same origin.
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
 * Swarm mesh of {@link #COUNT} snow fleas (slate + blue), each a child "b{index}" of the root with
 * parts wing_left/wing_right. SLATE/BLUE texture bands at v=0 / v=16.
 */
public final class SkySnowFleasMesh {

    public static final int TEXTURE_WIDTH = 16;
    /**
     * Twice LAYOUT_HEIGHT, so the two 16-row bands fill the texture: 2 * 16 = 32.
     */
    public static final int TEXTURE_HEIGHT = 32;
    public static final int LAYOUT_HEIGHT = 16;
    public static final int COUNT = 60;
    public static final float SCALE = 0.28F;
    public static final boolean TRANSLUCENT = false;
    public static final String[] MORPH_NAMES = {"slate","blue"};
    /**
     * Holds 60 entries, matching COUNT; the loop reads MORPH[i] for each body, so a shorter array
     * would throw ArrayIndexOutOfBoundsException.
     */
    public static final int[] MORPH = {0,0,1,0,1,0,1,1,1,0,0,0,0,1,0,0,0,0,0,0,0,0,0,1,0,0,1,0,0,0,0,1,0,0,0,0,0,0,1,1,0,0,1,0,0,1,1,0,1,1,0,0,0,0,0,1,0,0,0,0};

    /**
     * Every Direction but UP, so the solid body box draws five faces.
     */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; ++i) {
            // MORPH[2] = 1 gives m = 16, so body 2 reads from (0, 16) and its right wing from (0,
            // 20).
            int m = MORPH[i] * LAYOUT_HEIGHT;
        // The solid box spans x -1..1, y -0.5..0.5, z -1.5..1.5; the FLAT plane lies at its y-max,
        // 0.5, with texture from u 2.
        PartDefinition body = root.addOrReplaceChild("b" + i,
            // body w2 h1 l3: top(u0), bottom(u2)
            CubeListBuilder.create()
                .texOffs(0, 0 + m).addBox(-1.0F, -0.5F, -1.5F, 2.0F, 1.0F, 3.0F, NO_BOTTOM)
                .texOffs(2, 0 + m).addBox(-1.0F, 0.5F, -1.5F, 2.0F, 0.0F, 3.0F, FLAT),
            PartPose.ZERO);

        // Offset (0.5, 0.5, 0.5) sits on the body's y-max plane in its rear half. The 1x1 plate
        // spans x 0.5..1.5, so it sticks half a unit past the body side at x 1.
        body.addOrReplaceChild("wing_left",
            // wing_left size[1,1]: top(v0)
            CubeListBuilder.create()
                .texOffs(10, 0 + m).addBox(0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, FLAT),
            PartPose.offsetAndRotation(0.5F, 0.5F, 0.5F, 0.0F, 0.0F, 0.0F));

        // Mirrors the left wing: the plate spans x -1.5..-0.5 in body space and reads from the v 4
        // row.
        body.addOrReplaceChild("wing_right",
            // wing_right size[1,1]: top(v4)
            CubeListBuilder.create()
                .texOffs(0, 4 + m).addBox(-1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, FLAT),
            PartPose.offsetAndRotation(-0.5F, 0.5F, 0.5F, 0.0F, 0.0F, 0.0F));

        }
        // Each call builds a new MeshDefinition holding all 60 bodies.
        return mesh;
    }

    private SkySnowFleasMesh() {
    }
}
