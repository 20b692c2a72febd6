/*
 * Poses eight segment parts from per-segment data in the render state and swells each one's
 * cross-section in a wave that moves toward higher indices. Segment 0 also turns with the look yaw
 * while unattached.
 */
package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.GiantLeechRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Pose-only model for the giant leech. Segment positions and pitch come from the
 * render state; this class adds a girth pulse travelling along the body.
 */
public class GiantLeechModel extends EntityModel<GiantLeechRenderer.State> {
    private final ModelPart[] segments = new ModelPart[8];

    public GiantLeechModel(ModelPart root) {
        super(root);
        for (int i = 0; i < segments.length; i++) segments[i] = root.getChild("seg_" + i);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(GiantLeechMesh.create(), 64, 16);
    }

    @Override
    public void setupAnim(GiantLeechRenderer.State state) {
        super.setupAnim(state);
        // Three floats per segment: y, z, xRot.
        float[] pose = state.segments;
        int count = segments.length;
        for (int i = 0; i < count; i++) {
            ModelPart part = segments[i];
            part.x = 0.0F;
            // state.segments needs at least 24 floats, three per segment.
            part.y = pose[i * 3];
            part.z = pose[i * 3 + 1];
            part.xRot = pose[i * 3 + 2];
            // Each segment lags i/8 of a cycle, so segment 4 peaks half a cycle after segment 0.
            // Negative parts of the sine clamp to zero, so there is no swelling for half of each
            // cycle.
            float bulge = Math.max(0.0F, Mth.sin((float) Math.PI * 2.0F * (state.idle * 3.0F - (float) i / count)));
            float radial = state.girth * (1.0F + state.pulse * bulge * 0.12F);
            part.xScale = radial;
            part.yScale = radial;
        }
        if (!state.attached) {
            // Yaw is clamped to ±35° and then scaled by 0.6, so the segment turns at most 21°.
            segments[0].yRot += Mth.clamp(state.yRot, -35.0F, 35.0F) * ((float) Math.PI / 180.0F) * 0.6F;
        }
    }
}
