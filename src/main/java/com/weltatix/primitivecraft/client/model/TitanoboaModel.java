package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.refuge.TitanoboaRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/** The titanoboa's rig: the shell of {@link TitanoboaMesh} — twelve cube segments, the head, the hinged
 *  jaw, the tongue. Each segment's position, pitch, yaw and cross-section scale are copied from
 *  {@link TitanoboaRenderer.State#segments}; the head is placed at the neck position and turned by the
 *  look angles; the jaw hinges on gape. */
public class TitanoboaModel extends EntityModel<TitanoboaRenderer.State> {

    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart tongue;
    /**
     * Length 12 drives both the child lookup loop and the read of state.segments, which must hold
     * at least 72 floats.
     */
    private final ModelPart[] segments = new ModelPart[12];

    public TitanoboaModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.jaw = head.getChild("jaw");
        tongue = jaw.getChild("tongue");
        for (int k = 0; k < segments.length; k++) {
            // Indexes 0 to 11 must exist as children named seg_0 to seg_11 in the mesh.
            segments[k] = root.getChild("seg_" + k);
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(TitanoboaMesh.create(), TitanoboaMesh.TEXTURE_WIDTH, TitanoboaMesh.TEXTURE_HEIGHT);
    }

    @Override
    public void setupAnim(TitanoboaRenderer.State state) {
        super.setupAnim(state);
        // Six floats per segment: x, y, z, xRot, yRot, cross-section scale.
        float[] f = state.segments;
        for (int k = 0; k < segments.length; k++) {
            ModelPart seg = segments[k];
            // Segment k's values start at k*6: segment 2 reads indices 12 to 17.
            seg.x = f[k * 6];
            seg.y = f[k * 6 + 1];
            seg.z = f[k * 6 + 2];
            seg.xRot = f[k * 6 + 3];
            seg.yRot = f[k * 6 + 4];
            // Only the cross-section scales; z scale stays as reset, so segment length is
            // unchanged.
            seg.xScale = f[k * 6 + 5];
            seg.yScale = f[k * 6 + 5];
        }
        // Head sits at the neck position, pitched by the look angle, the rear-up and the gape, and
        // turned by the clamped look yaw.
        head.x = state.neckX;
        head.y = state.neckY;
        head.z = state.neckZ;
        head.xRot += state.xRot * Mth.DEG_TO_RAD + -0.55F * state.rear + -0.15F * state.gape;
        // Yaw clamped to ±30 degrees and halved, so the head turns at most 15 degrees.
        head.yRot += Mth.clamp(state.yRot, -30.0F, 30.0F) * Mth.DEG_TO_RAD * 0.5F;
        jaw.xRot += 0.8F * state.gape;
        // Floor of 0.05 keeps the tongue from collapsing to zero length when state.tongue is 0 or
        // below.
        tongue.zScale = Math.max(0.05F, state.tongue);
        tongue.xRot += 0.25F * state.tongue;
    }
}
