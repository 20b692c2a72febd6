package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.AdderRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Articulated model for the adder. Sixteen chained segments ({@code seg_0..seg_15})
 * are posed directly from the renderer state, six floats per segment
 * ({@code x,y,z,xRot,yRot,zRot}). The head hangs off the first segment and carries
 * the jaw, fangs and tongue; the jaw opens, the fangs swing down and the tongue
 * flicks out, and the head turns toward the look direction.
 */
public class AdderModel extends EntityModel<AdderRenderer.State> {

    /**
     * One part per six-float group in the state's packed array, so that array must hold at least
     * 96 floats.
     */
    private final ModelPart[] segments = new ModelPart[16];
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftFang;
    private final ModelPart rightFang;
    private final ModelPart tongue;

    public AdderModel(ModelPart root) {
        super(root);
        // Child names run seg_0 to seg_15; a missing name makes the lookup fail at construction.
        for (int i = 0; i < segments.length; i++) segments[i] = root.getChild("seg_" + i);
        head = segments[0].getChild("head");
        jaw = head.getChild("jaw");
        leftFang = head.getChild("left_fang");
        rightFang = head.getChild("right_fang");
        tongue = head.getChild("tongue");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(AdderMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(AdderRenderer.State state) {
        super.setupAnim(state);

        // Set each segment transform directly from the state's packed floats.
        float[] p = state.segments;
        // Plain assignment rather than +=, so segment transforms never accumulate across frames;
        // every other part here adds onto its pose.
        for (int i = 0; i < segments.length; i++) {
            ModelPart s = segments[i];
            s.x = p[i * 6];
            s.y = p[i * 6 + 1];
            s.z = p[i * 6 + 2];
            s.xRot = p[i * 6 + 3];
            s.yRot = p[i * 6 + 4];
            s.zRot = p[i * 6 + 5];
        }

        // Jaw articulation: head, jaw and fangs all follow the same opening amount.
        float o = state.jaw;
        // Head yaw follows the look direction (clamped).
        head.yRot += Mth.clamp(state.yRot, -35f, 35f) * Mth.DEG_TO_RAD * 0.7f;
        // With o = 1 the head tilts 0.25 rad on top of up to 0.3 of the clamped pitch, at most 20°
        // × 0.3 = 6°.
        head.xRot += 0.25f * o + Mth.clamp(state.xRot, -20f, 20f) * Mth.DEG_TO_RAD * 0.3f;
        jaw.xRot += 1.05f * o;          // drop the lower jaw wide
        leftFang.xRot += -1.5f * o;     // swing the fangs down + forward
        rightFang.xRot += -1.5f * o;

        // Tongue: flicks forward from the mouth (and quivers).
        float t = state.tongue;
        // Negative z pushes the tongue forward; at t = 1 it reaches 3.6 pixels out.
        tongue.z -= 3.6f * t;
        // The quiver scales with t, so a retracted tongue (t = 0) sits still.
        tongue.xRot += 0.12f * t * Mth.sin(t * 9.0f);
        // Flatten the tongue slab.
        tongue.xScale = 0.4f;
        tongue.zScale = 0.8f;
    }
}
