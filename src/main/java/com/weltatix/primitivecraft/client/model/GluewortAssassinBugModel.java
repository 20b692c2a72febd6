package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.GluewortAssassinBugRenderer;
import com.weltatix.primitivecraft.entity.plant.GluewortAssassinBugGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Pose-only model for the gluewort assassin bug.
 *
 * <p>MESH_SCALE = 0.5f: the mesh is authored at double size and shrunk when the
 * layer is built.</p>
 *
 * <p>{@link InsectLegs} poses the legs; this class does not write leg parts.</p>
 */
public class GluewortAssassinBugModel extends EntityModel<GluewortAssassinBugRenderer.State> {

    /**
     * Applied to the whole layer, pivots included, so positions the model writes are in scaled
     * units.
     */
    public static final float MESH_SCALE = 0.5F;

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart beak;
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] antennaTip = new ModelPart[2];
    private final InsectLegs legs;

    public GluewortAssassinBugModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.beak = head.getChild("beak");
        String[] nodes = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            this.antenna[i] = head.getChild(nodes[i] + "_antenna");
            this.antennaTip[i] = antenna[i].getChild(nodes[i] + "_antenna_tip");
        }
        // InsectLegs takes the root rather than body, so it finds its leg parts from the top of
        // the tree.
        this.legs = new InsectLegs(GluewortAssassinBugGait.SPEC, root);
    }

    /** Body layer scaled by MESH_SCALE. */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(GluewortAssassinBugMesh.create(), 64, 64)
                .apply(MeshTransformer.scaling(MESH_SCALE));
    }

    @Override
    public void setupAnim(GluewortAssassinBugRenderer.State state) {
        super.setupAnim(state);
        float t = state.ageInTicks;

        // Walk bounce, twice per gait cycle.
        float walk = state.amount * (1.0F - state.run);
        // cos(4π·phase) completes two periods per cycle, giving one bounce per step pair; there is
        // no gallop term.
        body.y += 0.10F * walk * Mth.cos(4.0F * (float) Math.PI * state.phase);
        head.yRot += Mth.clamp(state.yRot, -40.0F, 40.0F) * ((float) Math.PI / 180.0F) * 0.5F;

        // Stab strike: peck down; body dips, antennae flick.
        float s = Mth.sin((float) Math.PI * Mth.clamp(state.bite, 0.0F, 1.0F));
        head.xRot += 0.35F * s;
        // The beak swings much further than the head and in the opposite direction, so it flicks
        // forward while the head dips.
        beak.xRot += -1.90F * s;
        body.xRot += 0.08F * s;

        // Asymmetric antenna sweep from a sum of two sines.
        for (int i = 0; i < 2; i++) {
            // side flips the sign per antenna, and the unequal frequencies (0.21, 0.43) keep the
            // sum from repeating in step.
            float side = (i == 0) ? 1.0F : -1.0F;
            float sparkle = Mth.sin(t * 0.21F + side * 1.1F) * 0.15F
                    + Mth.sin(t * 0.43F + side) * 0.06F;
            antenna[i].yRot += side * sparkle;
            // Subtracting 0.30·s lifts both antennae during a strike, against the head's downward
            // peck.
            antenna[i].xRot += 0.12F * Mth.sin(t * 0.15F + side) - 0.30F * s;
            antennaTip[i].xRot += 0.10F * Mth.sin(t * 0.27F + side * 2.0F);
        }

        // Leg cycle.
        legs.pose(state.phase, state.amount, state.run);
    }
}
