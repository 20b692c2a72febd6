/*
 * Poses a sixteen-segment body from per-segment transforms computed before rendering, then adds
 * rear-up and crush offsets to the front five segments, the head and the antennae, and drives the
 * legs through InsectLegs. The constructor looks up parts by name in the baked tree, so the mesh
 * must define seg_0 to seg_15, a head under seg_0 and both antennae under the head. setupAnim
 * assigns each segment's position and rotation outright before adding the offsets, so the offsets
 * must come after that loop or they would be overwritten.
 */
package com.weltatix.primitivecraft.client.shell;

import com.weltatix.primitivecraft.client.model.ArthropleuraMesh;
import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.entity.fauna.gait.ArthropleuraGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class ArthropleuraModel extends EntityModel<ArthropleuraRenderer.State> {
    /**
     * Index k matches the k-th block of six floats in the render state's segments array: 16
     * segments × 6 = 96 floats.
     */
    private final ModelPart[] segments = new ModelPart[16];
    private final ModelPart head;
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] antennaTip = new ModelPart[2];
    private final InsectLegs legs;

    public ArthropleuraModel(ModelPart root) {
        super(root);
        for (int k = 0; k < segments.length; k++) segments[k] = root.getChild("seg_" + k);
        head = segments[0].getChild("head");
        String[] sides = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            antenna[i] = head.getChild(sides[i] + "_antenna");
            antennaTip[i] = antenna[i].getChild(sides[i] + "_antenna_tip");
        }
        legs = new InsectLegs(ArthropleuraGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(ArthropleuraMesh.create(), 128, 128);
    }

    @Override
    public void setupAnim(ArthropleuraRenderer.State state) {
        super.setupAnim(state);
        // Per segment the layout is x, y, z, xRot, yRot, zRot at offsets 6k to 6k+5, so segment 15
        // reads indices 90 to 95, the last of the 96.
        float[] segmentValues = state.segments;
        for (int k = 0; k < segments.length; k++) {
            var seg = segments[k];
            seg.x = segmentValues[6 * k];
            seg.y = segmentValues[6 * k + 1];
            seg.z = segmentValues[6 * k + 2];
            seg.xRot = segmentValues[6 * k + 3];
            seg.yRot = segmentValues[6 * k + 4];
            seg.zRot = segmentValues[6 * k + 5];
        }
        float age = state.ageInTicks;
        float rear = state.rear, crush = state.crush;
        for (int k = 0; k < 5; k++) {
            float w = (5 - k) / 5f; // 1 at the head segment → 0.2 at the fifth
            // The squared weight makes the lift fall off fast: at rear = 1 segment 0 drops y by 9,
            // while segment 4 (w = 0.2) drops it by only 0.36.
            segments[k].y -= rear * 9f * w * w;
            segments[k].xRot += -rear * 0.55f * w + crush * 0.25f * w;
        }
        // Head yaw follows the look direction, clamped to ±40° and converted to radians, then
        // halved: a 60° look gives 40°, about 0.70 rad, so the head turns about 0.35 rad.
        float yaw = net.minecraft.util.Mth.clamp(state.yRot, -40.0f, 40.0f)
                * (float) (Math.PI / 180f);
        head.yRot += yaw * 0.5f;
        head.xRot += 0.05f * net.minecraft.util.Mth.sin(age * 0.09f) + 0.4f * crush - 0.2f * rear;
        for (int i = 0; i < 2; i++) {
            float side = (i == 0) ? 1 : -1;
            float sway = net.minecraft.util.Mth.sin(age * 0.2f + side) * 0.14f
                    + net.minecraft.util.Mth.sin(age * 0.5f + 2 * side) * 0.05f;
            antenna[i].yRot += side * sway + side * 0.3f * rear;
            antenna[i].xRot += 0.08f * net.minecraft.util.Mth.sin(age * 0.16f + side) - 0.3f * rear;
            antennaTip[i].xRot += 0.14f * net.minecraft.util.Mth.sin(age * 0.3f + side);
        }
        // While rearing, the leg phase keeps advancing with age (0.08 per tick at rear = 1), and
        // the amount is at least rear, so the legs move even when the gait is still.
        legs.pose(state.phase + rear * age * 0.08f,
                Math.max(state.amount, rear), state.run);
    }
}
