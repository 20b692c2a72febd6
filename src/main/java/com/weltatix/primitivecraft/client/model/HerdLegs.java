package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Baked legs for a {@link GaitSpec} creature: caches the per-leg parts once and reuses one
 * output array. Knows only the spec's four-value answer
 * ({@code z, thighPitch, shinPitch, footPitch}); the gait math stays in the spec.
 */
public final class HerdLegs {
    private final GaitSpec spec;
    private final ModelPart body;
    private final ModelPart[] upper, lower, foot;
    private final float[] out = new float[4];

    public HerdLegs(GaitSpec spec, ModelPart body) {
        this.spec = spec;
        this.body = body;
        // Parts are looked up once here; the mesh must hold name_upper, name_lower and name_foot
        // for every leg in the spec, nested in that order.
        int n = spec.legs().length;
        this.upper = new ModelPart[n];
        this.lower = new ModelPart[n];
        this.foot = new ModelPart[n];
        for (int i = 0; i < n; i++) {
            String name = spec.legs()[i].name();
            upper[i] = body.getChild(name + "_upper");
            lower[i] = upper[i].getChild(name + "_lower");
            foot[i] = lower[i].getChild(name + "_foot");
        }
    }

    /** Pose every leg at {@code phase} with no plant offsets. */
    public void pose(float phase, float amount, float run) {
        pose(phase, amount, run, java.util.Map.of());
    }

    /**
     * Pose every leg at {@code phase}, passing per-leg plant offsets for the named legs — the
     * leg name is the map key, so the call site never depends on leg order. Legs not present
     * in the map get a null offset.
     */
    public void pose(float phase, float amount, float run, java.util.Map<String, float[]> plant) {
        GaitSpec.Leg[] legs = spec.legs();
        for (int i = 0; i < legs.length; i++) {
            // The body's current y, z and xRot go to the spec, so any body pose applied before
            // this call affects the legs.
            spec.legPose(legs[i], phase, amount, run, body.y, body.z, body.xRot, plant.get(legs[i].name()), out);
            // These are assignments, not additions, so any earlier leg rotation is overwritten;
            // the out array is reused by every leg and call.
            upper[i].z = out[0];
            upper[i].xRot = out[1];
            lower[i].xRot = out[2];
            foot[i].xRot = out[3];
        }
    }
}
