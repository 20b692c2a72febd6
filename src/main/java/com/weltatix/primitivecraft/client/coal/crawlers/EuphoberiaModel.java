/*
 * Poses a twelve-segment Euphoberia from a per-frame snapshot, then layers procedural motion on
 * top. setupAnim writes each segment's absolute transform from the State array, blends it toward a
 * flat ring as coil rises, rolls the spines, nods the head and antennae, and finally hands the leg
 * rig the gait values with a plant map that pins every leg while coiled. The constructor resolves
 * every part by name once.
 */
package com.weltatix.primitivecraft.client.coal.crawlers;

import com.weltatix.primitivecraft.client.model.EuphoberiaMesh;
import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.EuphoberiaChain;
import com.weltatix.primitivecraft.entity.fauna.gait.EuphoberiaGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/** Euphoberia model posing: segment chain, spine bristling and antenna motion. */
public class EuphoberiaModel extends EntityModel<EuphoberiaRenderer.State> {

    private final ModelPart[] segments = new ModelPart[12];
    /** Per mid segment {left, right} spine roots. */
    private final ModelPart[][] spines = new ModelPart[11][2];
    private final ModelPart head;
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] antennaTip = new ModelPart[2];
    private final InsectLegs legs;
    /** Reused plant map for the coiled pose. */
    private final Map<String, float[]> plant = new HashMap<>();

    public EuphoberiaModel(ModelPart root) {
        super(root);
        String[] sides = {"left", "right"};
        for (int k = 0; k < segments.length; k++) {
            this.segments[k] = root.getChild("seg_" + k);
            // Only segments 1 to 10 have spines, so row 0 of spines stays null and the spine loop
            // starts at 1.
            if (k >= 1 && k <= 10) {
                for (int i = 0; i < 2; i++) {
                    this.spines[k][i] = this.segments[k].getChild(sides[i] + "_spine_" + k);
                }
            }
        }
        this.head = this.segments[0].getChild("head");
        for (int i = 0; i < 2; i++) {
            this.antenna[i] = this.head.getChild(sides[i] + "_antenna");
            this.antennaTip[i] = this.antenna[i].getChild(sides[i] + "_antenna_tip");
        }
        this.legs = new InsectLegs(EuphoberiaGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(EuphoberiaMesh.create(), 128, 64);
    }

    /**
     * Converts an angle difference to degrees, wraps it into the range -180 to 180 and converts
     * back, so blends take the shorter way round: a difference of 6.0 radians (about 344 degrees)
     * becomes about -0.28 radians.
     */
    private static float wrap(float radians) {
        return Mth.wrapDegrees(radians * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD;
    }

    @Override
    public void setupAnim(EuphoberiaRenderer.State state) {
        super.setupAnim(state);
        float[] segmentData = state.segments;
        float coil = state.coil;

        // Pose the whole chain from the trail snapshot: six floats per segment,
        // position then rotation.
        for (int k = 0; k < segments.length; k++) {
            ModelPart seg = segments[k];
            // Assigned, not added: the snapshot replaces the rest pose, and k * 6 gives segment 3
            // the floats 18 to 23.
            seg.x = segmentData[k * 6];
            seg.y = segmentData[k * 6 + 1];
            seg.z = segmentData[k * 6 + 2];
            seg.xRot = segmentData[k * 6 + 3];
            seg.yRot = segmentData[k * 6 + 4];
            seg.zRot = segmentData[k * 6 + 5];
            if (coil > 0.0F) {
                // Blend the derived pose toward the flat coiled ring.
                seg.x += (EuphoberiaChain.COIL_X[k] - seg.x) * coil;
                seg.z += (EuphoberiaChain.COIL_Z[k] - seg.z) * coil;
                // Pitch and roll fade to zero as coil reaches 1; the snapshot height is never
                // blended.
                seg.xRot *= 1.0F - coil;
                seg.zRot *= 1.0F - coil;
                seg.yRot += wrap(EuphoberiaChain.COIL_YAW[k] - seg.yRot) * coil;
            }
        }

        float age = state.ageInTicks;
        float bristle = state.bristle;
        // Browsing fades as the gait speeds up: amount 0 gives 1, 0.2 gives 0.4, and one third or
        // more gives 0; bristling scales it further.
        float browse = Math.max(0.0F, 1.0F - state.amount * 3.0F) * (1.0F - bristle);
        // Spines roll up when bristling or coiled, with a per-segment sway.
        float up = 0.4F * Math.max(bristle, coil) + 0.25F * coil;
        // Roll is mirrored between sides, 0.65 radians fully coiled or 0.4 when only bristling,
        // and adding k to the sway phase staggers it along the body.
        for (int k = 1; k <= 10; k++) {
            spines[k][0].zRot += up;
            spines[k][1].zRot -= up;
            float sway = 0.06F * Mth.sin(age * 0.11F + k);
            spines[k][0].xRot += sway;
            spines[k][1].xRot += sway;
        }

        // Head-tracking plus a browsing nod in idle.
        head.yRot += Mth.clamp(state.yRot, -40.0F, 40.0F) * Mth.DEG_TO_RAD * 0.5F;
        // Clamping at zero keeps only the positive half-wave of the sine, so the nod pauses
        // between dips.
        float bob = Math.max(0.0F, Mth.sin(age * 0.35F));
        // Coiling tucks the head forward.
        head.xRot += 0.05F * Mth.sin(age * 0.09F) + 0.35F * browse * bob + 0.5F * coil;
        for (int i = 0; i < 2; i++) {
            float side = i == 0 ? 1.0F : -1.0F;
            float tap = Mth.sin(age * 0.3F + side) * 0.18F * (1.0F - coil);
            antenna[i].xRot += tap + 0.4F * browse * Math.max(0.0F, Mth.sin(age * 0.35F + 0.5F));
            // Antennae fold inward while coiled.
            antenna[i].yRot += side * 0.1F * Mth.sin(age * 0.17F + side) - side * 0.4F * coil;
            antennaTip[i].xRot += 0.12F * Mth.sin(age * 0.4F + side);
        }

        // Coiled: every leg plants tucked under the ring.
        plant.clear();
        // With the map cleared just above, it stays empty unless coiled, leaving every leg to the
        // gait.
        if (coil > 0.0F) {
            for (InsectGait.Leg leg : EuphoberiaGait.SPEC.legs()) {
                plant.put(leg.name(), new float[] {0.0F, 2.2F * coil});
            }
        }
        // Stepping fades out with coil so the planted offsets take over.
        legs.pose(state.phase, state.amount * (1.0F - coil), state.run, plant);
    }
}
