/*
 * Builds one model tree holding COUNT snowy-owl-shaped birds that share identical geometry and
 * differ only in which vertical texture band they sample. create() walks the bird indices, reads
 * each bird's morph from MORPH, turns it into a v offset of MORPH[i] * LAYOUT_HEIGHT, and hangs a
 * body part named "b" + i from the root. Under each body sit a head, a tail, two wings with a tip
 * part each, and legs. Every solid box leaves out its Direction.UP face and is paired with a
 * zero-height box that draws only Direction.DOWN in that plane. Each call builds and returns a new
 * MeshDefinition.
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
 * Sky population mesh for snowy owls: COUNT birds, each a root child named "b" + index,
 * textured from the layout band of its morph.
 */
public final class SkySnowyOwlMesh {
    /**
     * One LAYOUT_HEIGHT band per morph is stacked down the texture: two morphs × 64 = 128,
     * matching TEXTURE_HEIGHT.
     */
    public static final int TEXTURE_WIDTH = 64, TEXTURE_HEIGHT = 128, LAYOUT_HEIGHT = 64;
    public static final int COUNT = 4;
    public static final float SCALE = 1.35F;
    public static final boolean TRANSLUCENT = false;
    /** Morph variant names; MORPH holds the morph index of each bird. */
    public static final String[] MORPH_NAMES = {"male", "female"};
    /**
     * Needs at least COUNT entries, each a valid index into MORPH_NAMES, because create() indexes
     * it by bird number; a shorter array throws ArrayIndexOutOfBoundsException. Here only bird 2
     * uses morph 1.
     */
    public static final int[] MORPH = {0, 0, 1, 0};

    /**
     * Every face except Direction.UP, which in the library's cube layout is the face at the box's
     * largest y.
     */
    private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
    /**
     * Only Direction.DOWN; used on zero-height boxes placed at the y where a NO_BOTTOM box ends,
     * so they occupy the plane of the face that box leaves out.
     */
    private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
    private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
    private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

    private SkySnowyOwlMesh() {
    }

    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // All birds are built at PartPose.ZERO. Their names "b0" to "b3" differ, so no
        // addOrReplaceChild call replaces an earlier bird.
        for (int i = 0; i < COUNT; i++) {
            // Vertical texture offset of this bird's morph band.
            int m = MORPH[i] * LAYOUT_HEIGHT;
            // Each cap's u is its box's u plus the box width, so the cap's DOWN face samples the
            // texture area the box's omitted UP face would have used: the body at u 0, width 5,
            // depth 7 has UP at u 12–17, and the cap at u 5 has DOWN at 5 + 7 = 12 to 17.
            PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
                            .texOffs(0, 0 + m).addBox(-2.5F, -2.5F, -3.5F, 5.0F, 5.0F, 7.0F, NO_BOTTOM)
                            .texOffs(5, 0 + m).addBox(-2.5F, 2.5F, -3.5F, 5.0F, 0.0F, 7.0F, FLAT),
                    PartPose.ZERO);
            // The head pivot at z -3.5 is the body's front face, so the head box (z -4 to 0) and
            // the 1×1×1 box ahead of it (z -5 to -4) stick out forward.
            body.addOrReplaceChild("head", CubeListBuilder.create()
                            .texOffs(24, 0 + m).addBox(-2.5F, -2.0F, -4.0F, 5.0F, 4.0F, 4.0F, NO_BOTTOM)
                            .texOffs(29, 0 + m).addBox(-2.5F, 2.0F, -4.0F, 5.0F, 0.0F, 4.0F, FLAT)
                            .texOffs(4, 25 + m).addBox(-0.5F, -0.8F, -5.0F, 1.0F, 1.0F, 1.0F, NO_BOTTOM)
                            .texOffs(5, 25 + m).addBox(-0.5F, 0.2F, -5.0F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -0.5F, -3.5F, 0.0F, 0.0F, 0.0F));
            // The tail pivot sits 0.5 inside the body's back face at z 3.5 and is pitched 0.05
            // rad.
            body.addOrReplaceChild("tail", CubeListBuilder.create()
                            .texOffs(44, 19 + m).addBox(-2.0F, 0.0F, 0.0F, 4.0F, 1.0F, 3.0F, NO_BOTTOM)
                            .texOffs(48, 19 + m).addBox(-2.0F, 1.0F, 0.0F, 4.0F, 0.0F, 3.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, -1.5F, 3.0F, 0.05F, 0.0F, 0.0F));
            PartDefinition wing_left = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
                            .texOffs(0, 12 + m).addBox(0.0F, 0.0F, 0.0F, 7.0F, 1.0F, 6.0F, NO_BOTTOM)
                            .texOffs(7, 12 + m).addBox(0.0F, 1.0F, 0.0F, 7.0F, 0.0F, 6.0F, FLAT),
                    PartPose.offsetAndRotation(2.2F, -2.0F, -1.96F, 0.0F, 0.0F, 0.0F));
            // The tip hangs from the wing's outer edge: its x offset of 7 equals the wing width,
            // and its yaw of -0.12 rad is mirrored by +0.12 on the right tip.
            wing_left.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
                            .texOffs(0, 19 + m).addBox(0.0F, 0.0F, 0.0F, 6.0F, 1.0F, 5.0F, NO_BOTTOM)
                            .texOffs(6, 19 + m).addBox(0.0F, 1.0F, 0.0F, 6.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(7.0F, 0.0F, 0.2F, 0.0F, -0.12F, 0.0F));
            // Mirror of the left wing: boxes run from x -7 to 0 and the pivot is at x -2.2.
            PartDefinition wing_right = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
                            .texOffs(26, 12 + m).addBox(-7.0F, 0.0F, 0.0F, 7.0F, 1.0F, 6.0F, NO_BOTTOM)
                            .texOffs(33, 12 + m).addBox(-7.0F, 1.0F, 0.0F, 7.0F, 0.0F, 6.0F, FLAT),
                    PartPose.offsetAndRotation(-2.2F, -2.0F, -1.96F, 0.0F, 0.0F, 0.0F));
            wing_right.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
                            .texOffs(22, 19 + m).addBox(-6.0F, 0.0F, 0.0F, 6.0F, 1.0F, 5.0F, NO_BOTTOM)
                            .texOffs(28, 19 + m).addBox(-6.0F, 1.0F, 0.0F, 6.0F, 0.0F, 5.0F, FLAT),
                    PartPose.offsetAndRotation(-7.0F, 0.0F, 0.2F, 0.0F, 0.12F, 0.0F));
            // Two 1×2×1 boxes at x -1.5 and 0.5 share one part, pitched 1.45 rad (about 83°) about
            // its pivot.
            body.addOrReplaceChild("legs", CubeListBuilder.create()
                            .texOffs(58, 19 + m).addBox(-1.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                            .texOffs(59, 19 + m).addBox(-1.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT)
                            .texOffs(0, 25 + m).addBox(0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
                            .texOffs(1, 25 + m).addBox(0.5F, 2.0F, -0.5F, 1.0F, 0.0F, 1.0F, FLAT),
                    PartPose.offsetAndRotation(0.0F, 2.0F, 0.84F, 1.45F, 0.0F, 0.0F));
        }
        return mesh;
    }
}
