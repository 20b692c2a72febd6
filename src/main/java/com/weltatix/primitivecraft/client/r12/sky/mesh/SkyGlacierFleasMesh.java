package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * Cube mesh definition for the Sky Glacier Fleas (60 boids, fixed parts).
 *
 * <p>Texture layout: {@code 16 x 32}. Two independent morphs vertically;
 * one physical texture holds a separate band per morph. The band is
 * selected via the {@code m} offset (0 = first morph, 16 = second).</p>
 */
public final class SkyGlacierFleasMesh {
    /**
     * Half-sized layout: two 16-row bands in a 16 x 32 texture.
     */
    public static final int TEXTURE_WIDTH  = 16;
    public static final int TEXTURE_HEIGHT = 32;
    public static final int LAYOUT_HEIGHT  = 16;
    /**
     * Sixty boids, so MORPH must hold at least 60 entries; each must be 0 or 1.
     */
    public static final int COUNT          = 60;
    /**
     * Small scale shrinks the 2 x 1 x 3 body to a speck.
     */
    public static final float SCALE        = 0.28F;
    public static final boolean TRANSLUCENT = false;

    public static final String[] MORPH_NAMES = {
            "black", "brown"
    };
    /** Morph index per boid, into {@link #MORPH_NAMES}. */
    public static final int[] MORPH = new int[] {
            0,0,1,0,1,0,1,1,1,0,0,1,0,1,0,0,0,1,0,0,
            0,1,0,1,0,0,1,0,0,0,0,1,1,0,0,0,0,0,1,1,
            0,0,1,0,0,1,1,0,1,1,0,0,0,0,0,1,0,1,0,0,
    };

    // Face sets for addBox: NO_BOTTOM omits the UP face, FLAT keeps only
    // the DOWN face.
    private static final Set<Direction> NO_BOTTOM =
            EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT  = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE  = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; i++) {
            // Brown (1) reads rows 16 to 31, black rows 0 to 15.
            final int m = MORPH[i] * LAYOUT_HEIGHT;
            // Body is only 1 high, so its flat underside sits at y 0.5 = -0.5 + 1.
            final PartDefinition body = root.addOrReplaceChild("b" + i,
                    CubeListBuilder.create()
                            .texOffs(0, 0 + m).addBox(-1F, -0.5F, -1.5F, 2, 1, 3, NO_BOTTOM)
                            .texOffs(2, 0 + m).addBox(-1F, 0.5F, -1.5F, 2, 0, 3, FLAT)
                    , PartPose.ZERO);
            // Wings are single flat 1 x 1 planes with no tip children, attached at the body's
            // lower edge (y 0.5).
            body.addOrReplaceChild("wing_left",
                    CubeListBuilder.create()
                            .texOffs(10, 0 + m).addBox(0F, 0F, 0F, 1, 0, 1, FLAT)
                    , PartPose.offsetAndRotation(0.5F, 0.5F, 0.5F, 0F, 0F, 0F));
            body.addOrReplaceChild("wing_right",
                    CubeListBuilder.create()
                            .texOffs(0, 4 + m).addBox(-1F, 0F, 0F, 1, 0, 1, FLAT)
                    , PartPose.offsetAndRotation(-0.5F, 0.5F, 0.5F, 0F, 0F, 0F));
        }
        return mesh;
    }

    private SkyGlacierFleasMesh() {}
}
