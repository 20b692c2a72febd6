package com.weltatix.primitivecraft.client.r16;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Snake model: a head with a hinged jaw, then a chain of {@code seg#} body parts, each
 * parented to the one before it and tapering toward the tail.
 */
public class WonambiModel extends EntityModel<WonambiRenderer.State> {

    /**
     * Sets the length of both the baking loop in create() and the lookup loop in the constructor,
     * which must agree on the seg0 to seg8 names.
     */
    public static final int SEGMENTS = 9;
    /** Length of each segment box, also the offset from one segment to the next. */
    public static final int LENGTH = 8;

    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart[] body = new ModelPart[SEGMENTS];

    public WonambiModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.jaw = head.getChild("jaw");
        // Each segment is looked up under the one before it, following the parent chain that
        // create() builds.
        ModelPart p = root;
        for (int i = 0; i < SEGMENTS; i++) {
            p = p.getChild("seg" + i);
            body[i] = p;
        }
    }

    public static LayerDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-2.5F, -3.0F, -6.0F, 5.0F, 3.0F, 6.0F),
                PartPose.offset(0.0F, 23.0F, -3.0F));
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(0, 10).addBox(-2.5F, 0.0F, -5.0F, 5.0F, 1.0F, 5.0F),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        PartDefinition parent = root;
        // Only seg0 uses this start point (y 24, z -3). Every later segment sits LENGTH further
        // back from its parent, so the tail end is at -3 + 9 × 8 = 69.
        float z = -3.0F;
        for (int i = 0; i < SEGMENTS; i++) {
            // Segments taper in three steps: seg0 to seg4 are 5 wide and 4 high, seg5 and seg6 are
            // 4 × 3, and seg7 and seg8 are 3 × 2.
            int w = i < 5 ? 5 : (i < 7 ? 4 : 3);
            int h = i < 5 ? 4 : (i < 7 ? 3 : 2);
            int u = i < 5 ? 0 : (i < 7 ? 28 : 0);
            int v = i < 7 ? 20 : 34;
            // Each box spans from -h up to 0, so a segment's underside rests on its offset line.
            // Because segments are chained, each one inherits its parent's rotation.
            parent = parent.addOrReplaceChild("seg" + i,
                    CubeListBuilder.create().texOffs(u, v)
                            .addBox(-w / 2.0F, -h, 0.0F, w, h, (float) LENGTH),
                    PartPose.offset(0.0F, i == 0 ? 24.0F : 0.0F, i == 0 ? z : (float) LENGTH));
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(WonambiRenderer.State s) {
        super.setupAnim(s);
        float t = s.ageInTicks;
        // Walk speed is scaled by 2.5 and capped, so any speed of 0.4 or more counts as full
        // movement.
        float move = Math.min(1.0F, s.walkAnimationSpeed * 2.5F);
        // The head turns only half of the state's yaw.
        head.yRot = s.yRot * Mth.DEG_TO_RAD * 0.5F;
        head.xRot = s.xRot * Mth.DEG_TO_RAD;
        // Idle jaw shows ~3° by default, slow gape breathing; wide when coiling.
        jaw.xRot = s.coiling ? 0.50F : (0.05F + Mth.sin(t * 0.08F) * 0.03F);
        for (int i = 0; i < SEGMENTS; i++) {
            ModelPart seg = body[i];
            if (s.coiling) {
                seg.yRot = 0.62F;
                seg.xRot = -0.08F;
            } else {
                // Travelling wave down the body, faster and wider while moving.
                float wave = 0.25F + 0.25F * move;
                // The phase lags 0.75 rad per segment, and child rotations add onto their parents.
                // The amplitude runs from 0.25 to 0.5 rad and the rate from 0.15 to 0.4 per tick
                // as move rises from 0 to 1.
                seg.yRot = Mth.sin(t * (0.15F + 0.25F * move) - i * 0.75F) * wave;
                seg.xRot = 0.0F;
            }
        }
    }
}
