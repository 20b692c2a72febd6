package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.ocean.BasilosaurusRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The basilosaurus rig: a long head with a hinged jaw, then thirteen root-level body segments
 * ({@code seg_0..seg_12}), each spanning one chord of the spine and tapering toward the tail, with
 * the small fore flippers on {@code seg_1}, the vestigial hind limbs on {@code seg_9} and the fluke
 * on {@code seg_12}. Each segment's position, pitch and yaw are copied from
 * {@link BasilosaurusRenderer.State#segments}; the head is placed at the neck position and turned
 * by the look angles; the jaw hinges on gape.
 */
public class BasilosaurusModel extends EntityModel<BasilosaurusRenderer.State> {

    /**
     * Length 13 drives the baking loop, the child lookup loop and the read of state.segments,
     * which must hold at least 65 floats.
     */
    public static final int SEGMENTS = 13;
    /**
     * Chord length in model pixels: the spine's joint spacing of 1.125 blocks. Each box runs one
     * pixel past both of its joints so the bends close without a gap.
     */
    public static final float CHORD = 18.0F;

    /** Cross-section of each segment, width and height, thickest just behind the flippers. */
    private static final int[] WIDTH = {18, 20, 21, 21, 20, 19, 17, 15, 13, 11, 9, 7, 5};
    /**
     * Both arrays are indexed by segment and need SEGMENTS entries each. Their values also place
     * the flippers and hind limbs.
     */
    private static final int[] HEIGHT = {20, 22, 23, 23, 22, 20, 18, 16, 14, 12, 10, 8, 6};

    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart[] segments = new ModelPart[SEGMENTS];
    private final ModelPart leftFlipper;
    private final ModelPart rightFlipper;
    private final ModelPart leftHind;
    private final ModelPart rightHind;
    private final ModelPart fluke;

    /**
     * Every name read here must exist in the tree built by createBodyLayer. seg_1, seg_9 and the
     * last segment carry the children fetched below.
     */
    public BasilosaurusModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.jaw = head.getChild("jaw");
        for (int k = 0; k < SEGMENTS; k++) {
            segments[k] = root.getChild("seg_" + k);
        }
        this.leftFlipper = segments[1].getChild("left_flipper");
        this.rightFlipper = segments[1].getChild("right_flipper");
        this.leftHind = segments[9].getChild("left_hind");
        this.rightHind = segments[9].getChild("right_hind");
        this.fluke = segments[SEGMENTS - 1].getChild("fluke");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The head points forward (-Z) from the neck joint: the skull behind, the long snout ahead.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                        // skull
                        .texOffs(84, 176).addBox(-7.0F, -6.0F, -14.0F, 14.0F, 12.0F, 16.0F)
                        // upper snout
                        .texOffs(150, 176).addBox(-4.0F, -3.0F, -30.0F, 8.0F, 5.0F, 16.0F),
                PartPose.offset(0.0F, 12.0F, 0.0F));
        // The jaw hinges under the back of the snout; its box reaches the snout's tip.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                        .texOffs(200, 176).addBox(-4.0F, 0.0F, -18.0F, 8.0F, 3.0F, 16.0F),
                PartPose.offset(0.0F, 2.0F, -12.0F));

        // Segments sit at the root, one chord apart at rest; setupAnim moves each onto its chord.
        // Each box is centred on the chord and runs from one pixel ahead of its joint to one past
        // the next.
        for (int k = 0; k < SEGMENTS; k++) {
            float w = WIDTH[k];
            float h = HEIGHT[k];
            // Three boxes to a row of the 256-wide sheet; each footprint fits in 84 by 44.
            int u = (k % 3) * 84;
            // Rows fall at v 0, 44, 88, 132 and 176. seg_12 sits alone on the last row with a
            // footprint 50 wide, which leaves u 84 onward in that row for the head and jaw boxes.
            int v = (k / 3) * 44;
            // At rest segment k spans z from 18k - 1 to 18k + 19, so neighbours overlap by two
            // pixels.
            root.addOrReplaceChild("seg_" + k, CubeListBuilder.create()
                            .texOffs(u, v).addBox(-w / 2.0F, -h / 2.0F, -1.0F, w, h, CHORD + 2.0F),
                    PartPose.offset(0.0F, 12.0F, k * CHORD));
        }

        // Fore flippers angled down and out from the lower flanks of seg_1.
        PartDefinition seg1 = root.getChild("seg_1");
        seg1.addOrReplaceChild("left_flipper", CubeListBuilder.create()
                        .texOffs(84, 206).addBox(0.0F, -1.0F, 0.0F, 10.0F, 2.0F, 6.0F),
                PartPose.offsetAndRotation(WIDTH[1] / 2.0F, 6.0F, 3.0F, 0.0F, 0.3F, 0.6F));
        seg1.addOrReplaceChild("right_flipper", CubeListBuilder.create()
                        .texOffs(116, 206).addBox(-10.0F, -1.0F, 0.0F, 10.0F, 2.0F, 6.0F),
                PartPose.offsetAndRotation(-WIDTH[1] / 2.0F, 6.0F, 3.0F, 0.0F, -0.3F, -0.6F));
        // The tiny hind limbs under seg_9.
        PartDefinition seg9 = root.getChild("seg_9");
        seg9.addOrReplaceChild("left_hind", CubeListBuilder.create()
                        .texOffs(220, 206).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(2.5F, HEIGHT[9] / 2.0F, 8.0F, 0.6F, 0.0F, -0.3F));
        seg9.addOrReplaceChild("right_hind", CubeListBuilder.create()
                        .texOffs(226, 206).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(-2.5F, HEIGHT[9] / 2.0F, 8.0F, 0.6F, 0.0F, 0.3F));
        // The horizontal fluke past the end of the last segment.
        root.getChild("seg_" + (SEGMENTS - 1)).addOrReplaceChild("fluke", CubeListBuilder.create()
                        .texOffs(150, 206).addBox(-12.0F, -0.5F, 0.0F, 24.0F, 1.0F, 8.0F),
                PartPose.offset(0.0F, 0.0F, CHORD));

        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    public void setupAnim(BasilosaurusRenderer.State state) {
        // This call must stay first, because the += offsets below build on the pose it leaves.
        // Segment values and the head position are assigned outright.
        super.setupAnim(state);
        // Five floats per segment: x, y, z, pitch, yaw.
        float[] f = state.segments;
        // state.segments must hold at least 65 floats (13 × 5); a shorter array throws
        // ArrayIndexOutOfBoundsException in this loop.
        for (int k = 0; k < SEGMENTS; k++) {
            ModelPart seg = segments[k];
            // Segment k's values start at k*5: segment 2 reads indices 10 to 14.
            seg.x = f[k * 5];
            seg.y = f[k * 5 + 1];
            seg.z = f[k * 5 + 2];
            seg.xRot = f[k * 5 + 3];
            seg.yRot = f[k * 5 + 4];
        }
        // Head sits at the neck position, pitched by the look angle, the rear-up and the gape, and
        // turned by the clamped look yaw.
        head.x = state.neckX;
        head.y = state.neckY;
        head.z = state.neckZ;
        // Negative xRot raises the snout. Each unit of rear lifts it by 0.5 rad and each unit of
        // gape by 0.12, while the jaw drops 0.9 rad per unit of gape. A gape therefore opens both
        // ways.
        head.xRot += state.xRot * Mth.DEG_TO_RAD - 0.5F * state.rear - 0.12F * state.gape;
        // Yaw clamped to ±30 degrees and halved, so the head turns at most 15 degrees.
        head.yRot += Mth.clamp(state.yRot, -30.0F, 30.0F) * Mth.DEG_TO_RAD * 0.5F;
        jaw.xRot += 0.9F * state.gape;

        // The flippers scull slowly, and flare out while rearing.
        float scull = 0.18F * Mth.sin(state.ageInTicks * 0.12F);
        // zRot changes with opposite signs on the two sides so the flippers flare as a mirrored
        // pair. xRot changes with the same sign so they pitch together.
        leftFlipper.zRot += scull + 0.4F * state.rear;
        rightFlipper.zRot -= scull + 0.4F * state.rear;
        leftFlipper.xRot += 0.5F * scull;
        rightFlipper.xRot += 0.5F * scull;
        // The hind limbs only trail loosely.
        leftHind.xRot += 0.1F * Mth.sin(state.ageInTicks * 0.09F);
        // The one-radian phase offset keeps the two hind limbs out of step, each on a period of
        // about 70 ticks.
        rightHind.xRot += 0.1F * Mth.sin(state.ageInTicks * 0.09F + 1.0F);
        // The fluke continues the bend between the last two chords, so the tail stroke carries
        // through to its tip.
        fluke.xRot += f[(SEGMENTS - 1) * 5 + 3] - f[(SEGMENTS - 2) * 5 + 3];
    }
}
