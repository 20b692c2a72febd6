/*
 * Poses two-segment insect legs each frame from an InsectGait spec. For each spec leg in order,
 * the constructor finds its parent under the root, then name_upper and name_lower below that.
 * pose() asks spec.legPose for four angles per leg and writes them to those parts.
 */
package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

/** Two-segment procedural insect legs; all timing and leg posing come
 *  from the {@link InsectGait} spec. */
public final class InsectLegs {
    private final InsectGait spec;
    private final ModelPart[] parent;
    private final ModelPart[] upper;
    private final ModelPart[] lower;
    /**
     * Scratch arrays reused on every pose call: rot holds the parent rotation from
     * InsectGait.rotation, and out holds the upper's three angles plus the lower's z angle.
     */
    private final float[] rot = new float[9];
    private final float[] out = new float[4];

    public InsectLegs(InsectGait spec, ModelPart root) {
        this.spec = spec;
        int n = spec.legs().length;
        parent = new ModelPart[n];
        upper = new ModelPart[n];
        lower = new ModelPart[n];
        for (int i = 0; i < n; i++) {
            InsectGait.Leg leg = spec.legs()[i];
            parent[i] = root.getChild(leg.parent());
            upper[i] = parent[i].getChild(leg.name() + "_upper");
            lower[i] = upper[i].getChild(leg.name() + "_lower");
        }
    }

    public void pose(float phase, float amount, float run) {
        pose(phase, amount, run, Map.of());
    }

    /** {@code plant} optionally overrides a leg's foot plant point, keyed
     *  by leg name. */
    public void pose(float phase, float amount, float run,
                     Map<String, float[]> plant) {
        InsectGait.Leg[] legs = spec.legs();
        for (int i = 0; i < legs.length; i++) {
            ModelPart p = parent[i];
            // Legs whose onParent() is true skip this step, so rot keeps whatever the previous leg
            // with onParent() false wrote.
            if (!legs[i].onParent()) {
                InsectGait.rotation(p.xRot, p.yRot, p.zRot, rot);
            }
            spec.legPose(legs[i], phase, amount, run, rot,
                    p.x, p.y, p.z, plant.get(legs[i].name()), out);
            upper[i].xRot = out[0];
            upper[i].yRot = out[1];
            upper[i].zRot = out[2];
            lower[i].xRot = 0.0f;
            lower[i].yRot = 0.0f;
            lower[i].zRot = out[3];
        }
    }
}
