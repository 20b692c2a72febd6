/*
 * Builds the mesh for eight skuas as root children b0 to b7, each with a head and beak, tail,
 * jointed wings and folded legs. As in the other flock meshes, MORPH times LAYOUT_HEIGHT shifts
 * every texture offset into one of two 64-pixel bands of a 64 by 128 texture, chosen per bird.
 * Each wing is a two-part chain: the tip is a child of the inner wing, so any rotation applied to
 * the inner part also carries the tip. Volumes omit their UP face and are paired with a
 * zero-height box showing only the DOWN face.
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
 * Baked flock mesh for {@code arctic_skuas}.
 */
public final class SkyArcticSkuasMesh {
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 128;
    public static final int LAYOUT_HEIGHT = 64;
    public static final int COUNT = 8;
    /**
     * Larger than the insect meshes' scales, which are all below 1.
     */
    public static final float SCALE = 1.35F;
    public static final boolean TRANSLUCENT = false;
    public static final String[] MORPH_NAMES = {"pale", "dark"};
    /**
     * Eight entries, one per body, matching COUNT.
     */
    public static final int[] MORPH = {
        0, 0, 1, 0, 1, 0, 1, 1,
    };

    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        for (int i = 0; i < COUNT; i++) {
            // A dark bird (morph 1) samples 64 pixels lower, for example the body at v 64.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // A 4 by 3 by 7 body centred on the origin, spanning z -3.5 to 3.5.
            PartDefinition b = root.addOrReplaceChild("b" + i, CubeListBuilder.create().texOffs(0, m).addBox(-2f, -1.5f, -3.5f, 4, 3, 7, NO_BOTTOM).texOffs(4, m).addBox(-2f, 1.5f, -3.5f, 4, 0, 7, FLAT), PartPose.ZERO);
            // Pivot at the body's front face z -3.5; the second pair is a narrower beak running
            // from z -5 to -3, ahead of the head box.
            b.addOrReplaceChild("head", CubeListBuilder.create().texOffs(20, 10 + m).addBox(-1f, -1f, -3f, 2, 2, 3, NO_BOTTOM).texOffs(22, 10 + m).addBox(-1f, 1f, -3f, 2, 0, 3, FLAT).texOffs(20, 15 + m).addBox(-0.5f, -0.4f, -5f, 1, 1, 2, NO_BOTTOM).texOffs(21, 15 + m).addBox(-0.5f, 0.6f, -5f, 1, 0, 2, FLAT), PartPose.offsetAndRotation(0f, -0.5f, -3.5f, 0f, 0f, 0f));
            // A single flat plane behind the body, tilted by 0.05 radians of pitch.
            b.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(22, m).addBox(-1.5f, 0f, 0f, 3, 0, 6, FLAT), PartPose.offsetAndRotation(0f, -0.5f, 3f, 0.05f, 0f, 0f));
            // Pivot at x 1.7, just inside the body's half-width of 2, so the wing root overlaps
            // the body.
            PartDefinition wl = b.addOrReplaceChild("wing_left", CubeListBuilder.create().texOffs(40, m).addBox(0f, 0f, 0f, 6, 1, 4, NO_BOTTOM).texOffs(46, m).addBox(0f, 1f, 0f, 6, 0, 4, FLAT), PartPose.offsetAndRotation(1.7f, -1f, -1.96f, 0f, 0f, 0f));
            // Starts at the inner wing's outer end x 6; a yaw of -0.4 radians angles it relative
            // to the inner wing, and the right tip uses +0.4.
            wl.addOrReplaceChild("wing_left_tip", CubeListBuilder.create().texOffs(30, 10 + m).addBox(0f, 0f, 0f, 7, 1, 3, NO_BOTTOM).texOffs(37, 10 + m).addBox(0f, 1f, 0f, 7, 0, 3, FLAT), PartPose.offsetAndRotation(6f, 0f, 0.2f, 0f, -0.4f, 0f));
            PartDefinition wr = b.addOrReplaceChild("wing_right", CubeListBuilder.create().texOffs(0, 10 + m).addBox(-6f, 0f, 0f, 6, 1, 4, NO_BOTTOM).texOffs(6, 10 + m).addBox(-6f, 1f, 0f, 6, 0, 4, FLAT), PartPose.offsetAndRotation(-1.7f, -1f, -1.96f, 0f, 0f, 0f));
            wr.addOrReplaceChild("wing_right_tip", CubeListBuilder.create().texOffs(0, 15 + m).addBox(-7f, 0f, 0f, 7, 1, 3, NO_BOTTOM).texOffs(7, 15 + m).addBox(-7f, 1f, 0f, 7, 0, 3, FLAT), PartPose.offsetAndRotation(-6f, 0f, 0.2f, 0f, 0.4f, 0f));
            // Two 1 by 2 by 1 legs share one part; pitching it by 1.45 radians, about 83 degrees,
            // lays them nearly level.
            b.addOrReplaceChild("legs", CubeListBuilder.create().texOffs(26, 15 + m).addBox(-1.5f, 0f, -0.5f, 1, 2, 1, NO_BOTTOM).texOffs(27, 15 + m).addBox(-1.5f, 2f, -0.5f, 1, 0, 1, FLAT).texOffs(30, 15 + m).addBox(0.5f, 0f, -0.5f, 1, 2, 1, NO_BOTTOM).texOffs(31, 15 + m).addBox(0.5f, 2f, -0.5f, 1, 0, 1, FLAT), PartPose.offsetAndRotation(0f, 1f, 0.84f, 1.45f, 0f, 0f));
        }
        return mesh;
    }

    /**
     * Not instantiable; only the constants and create are used.
     */
    private SkyArcticSkuasMesh() {
    }
}
