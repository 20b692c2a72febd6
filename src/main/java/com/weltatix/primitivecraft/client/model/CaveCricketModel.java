package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.CaveCricketRenderer;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.CaveCricketGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * The cave cricket's pose: the walking body bob, the crouch and hush settle,
 * the nose-up tilt of the hop, head tracking, the chirp's abdomen tremor, the
 * antennae's independent sway and the hop's planted leg attitude.
 */
public class CaveCricketModel extends EntityModel<CaveCricketRenderer.State> {
    /** Uniform scale applied to the baked mesh. */
    public static final float MESH_SCALE = 0.6f;

    // Per leg pair, the planted offsets at full hop, scaled by the hop amount.
    private static final Map<String, float[]> HOP_PLANT = Map.of(
            "front", new float[]{-2.0f, 2.2f},
            "middle", new float[]{-0.5f, 1.8f},
            "hind", new float[]{4.0f, 1.4f});

    /**
     * Each part's rest pose is restored by super.setupAnim before the additive offsets below, so
     * they never accumulate across frames.
     */
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart abdomen;
    private final ModelPart abdomenTip;
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] antennaMid = new ModelPart[2];
    private final ModelPart[] antennaTip = new ModelPart[2];
    private final ModelPart[] cercus = new ModelPart[2];

    private final InsectLegs legs;
    private final Map<String, float[]> plant = new HashMap<>();

    public CaveCricketModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.abdomen = this.body.getChild("abdomen");
        this.abdomenTip = this.abdomen.getChild("abdomen_tip");
        // Index 0 is the left side and index 1 the right; the sway loop below mirrors its sign by
        // this index.
        String[] side = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            this.antenna[i] = this.head.getChild(side[i] + "_antenna");
            this.antennaMid[i] = this.antenna[i].getChild(side[i] + "_antenna_mid");
            this.antennaTip[i] = this.antennaMid[i].getChild(side[i] + "_antenna_tip");
            this.cercus[i] = this.abdomenTip.getChild(side[i] + "_cercus");
        }
        // InsectLegs receives the root, not the body, so leg part lookups start from the mesh
        // root.
        this.legs = new InsectLegs(CaveCricketGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        // The 0.6 scale is applied to the baked mesh, so every pivot and offset in the mesh
        // shrinks with it.
        return LayerDefinition.create(CaveCricketMesh.create(), 64, 64)
                .apply(MeshTransformer.scaling(MESH_SCALE));
    }

    @Override
    public void setupAnim(CaveCricketRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        float hop = state.hop;
        float crouch = state.crouch;
        float hush = state.hush;
        // Walking motion fades as run rises; at amount 1 and run 0.25 the bob weight is 0.75.
        float walk = state.amount * (1f - state.run);

        // Walking bob; the body dips while crouched or hushed.
        this.body.y += 0.12f * walk * Mth.cos(4f * Mth.TWO_PI * state.phase);
        // Crouch and hush add up: both at full drop the body 1.3 + 0.8 = 2.1 units.
        this.body.y += 1.3f * crouch + 0.8f * hush;
        this.body.xRot += -0.12f * crouch;

        // Nose up into the hop.
        this.body.xRot += -0.25f * hop;

        // Head follows the look yaw at half strength, with a slow idle nod.
        this.head.yRot += Mth.clamp(state.yRot, -40f, 40f) * Mth.DEG_TO_RAD * 0.5f;
        // The idle nod fades to nothing at full hush.
        this.head.xRot += 0.08f * Mth.sin(age * 0.11f) * (1f - hush);

        // The chirp: a faint abdomen tremor, echoed weaker at the tip.
        float tremor = 0.06f * state.chirp * Mth.sin(age * 2.6f);
        this.abdomen.xRot += tremor;
        this.abdomenTip.xRot += tremor * 0.6f;

        // Antennae: lazy, independent sway per side, stilled and laid back
        // while hushed, lifted during the hop; the cerci twitch gently.
        for (int i = 0; i < 2; i++) {
            // s is +1 for the left antenna and -1 for the right, mirroring yaw and offsetting each
            // side's phase so the two never sway in step.
            float s = i == 0 ? 1f : -1f;
            float sway = (0.18f * Mth.sin(age * 0.13f + s * 1.3f)
                    + 0.08f * Mth.sin(age * 0.31f + s)) * (1f - hush);
            // At full hush the sway term is zero and each antenna is swung back by 0.25 radians,
            // outward by side.
            this.antenna[i].yRot += s * sway - s * 0.25f * hush;
            this.antenna[i].xRot += (0.10f * Mth.sin(age * 0.09f + s) * (1f - hush)
                    + 0.20f * hush - 0.15f * hop);
            this.antennaMid[i].xRot += 0.08f * Mth.sin(age * 0.17f + s) * (1f - hush);
            this.antennaTip[i].xRot += 0.10f * Mth.sin(age * 0.23f + s * 2f) * (1f - hush);
            this.cercus[i].yRot += s * 0.08f * Mth.sin(age * 0.2f);
        }

        // Hop attitude: each leg's plant offset is looked up by the part of
        // its name after the first underscore, and the stride fades out.
        this.plant.clear();
        // With no hop the map stays empty, so the legs get no plant offsets at all.
        if (hop > 0f) {
            for (InsectGait.Leg leg : CaveCricketGait.SPEC.legs()) {
                // A leg named "left_hind" looks up "hind"; a name whose suffix is not front,
                // middle or hind gives null here and throws on v[0].
                float[] v = HOP_PLANT.get(leg.name().substring(leg.name().indexOf('_') + 1));
                this.plant.put(leg.name(), new float[]{v[0] * hop, v[1] * hop});
            }
        }
        // The stride fades as hop rises and is gone at hop 1, leaving only the planted offsets.
        this.legs.pose(state.phase, state.amount * (1f - hop), state.run, this.plant);
    }
}
