package com.weltatix.primitivecraft.client.coal.fliers;

import com.weltatix.primitivecraft.client.model.GerarusMesh;
import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.GerarusGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

/**
 * Gerarus - a hopping insect. The gait drives the walking legs; crouch sinks and pitches the
 * body, the hop fans and flutters the wings and plants each leg pair toward its mid-leap
 * offset, and feed dips the head and works the palps.
 */
public class GerarusModel extends EntityModel<GerarusRenderer.State> {

    private static final float FLUTTER_RATE = 1.4f; // forewing vibration rate
    private static final float WING_OPEN = 1.25f; // fan outward in flight
    private static final float HIND_OPEN = 1.4f; // hindwings deploy wider
    private static final float FLUTTER_AMP = 0.45f; // forewing vibration at full hop
    private static final float HIND_LAG = 0.9f; // hindwing flick trails the forewing

    /**
     * Keys are the part of a leg name after the first '_', so names like "left_front" map to
     * "front"; any gait leg whose suffix is not listed here gives a null lookup.
     */
    private static final Map<String, float[]> HOP_PLANT = Map.of( // per-pair plant offsets at full hop
            "front", new float[] {-2.5f, 2.4f},
            "middle", new float[] {-0.5f, 2.0f},
            "hind", new float[] {4.5f, 1.6f});
    private static final String[] SIDES = {"left", "right"};

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart palps;
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] antennaTip = new ModelPart[2];
    private final ModelPart[] cercus = new ModelPart[2];
    private final ModelPart[] wing = new ModelPart[2]; // forewings, index 0 = left
    private final ModelPart[] hindwing = new ModelPart[2];
    private final InsectLegs legs;
    private final Map<String, float[]> plant = new HashMap<>();

    public GerarusModel(ModelPart root) {
        super(root, RenderTypes::entityTranslucent); // wing membranes alpha-blend over the insect body
        this.body = root.getChild("body");
        ModelPart pronotum = body.getChild("pronotum");
        this.head = pronotum.getChild("head");
        this.palps = head.getChild("palps");
        ModelPart abdomenTip = body.getChild("abdomen").getChild("abdomen_tip");
        for (int i = 0; i < 2; i++) {
            String s = SIDES[i];
            this.antenna[i] = head.getChild(s + "_antenna");
            this.antennaTip[i] = antenna[i].getChild(s + "_antenna_tip");
            this.cercus[i] = abdomenTip.getChild(s + "_cercus");
            this.wing[i] = body.getChild(s + "_wing");
            this.hindwing[i] = body.getChild(s + "_hindwing");
        }
        this.legs = new InsectLegs(GerarusGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        // Adult mesh scaled to 0.6; the baby layer reuses the same mesh at 0.3, half the adult
        // size.
        return LayerDefinition.create(GerarusMesh.create(), 64, 64).apply(MeshTransformer.scaling(0.6f));
    }

    /** Same parts, scaled to the nymph's size. */
    public static LayerDefinition createBabyLayer() {
        return LayerDefinition.create(GerarusMesh.create(), 64, 64).apply(MeshTransformer.scaling(0.3f));
    }

    @Override
    public void setupAnim(GerarusRenderer.State s) {
        super.setupAnim(s);
        float t = s.ageInTicks;
        float hop = s.hop;
        float crouch = s.crouch;
        float feed = s.feed;
        // Walk bob fades out as run rises; with amount = 1 and run = 1 it is zero.
        float walk = s.amount * (1f - s.run);

        // body bobs with the walk, sinks when crouching or feeding, pitches with crouch, hop and feed
        body.y += 0.12f * walk * Mth.cos(2f * Mth.TWO_PI * s.phase) + 1.2f * crouch + 0.6f * feed;
        body.xRot += -0.10f * crouch - 0.22f * hop + 0.12f * feed;
        head.xRot += 0.45f * feed + 0.06f * Mth.sin(t * 0.12f) * (1f - feed); // graze; calm droop
        head.yRot += Mth.clamp(s.yRot, -40f, 40f) * Mth.DEG_TO_RAD * 0.5f * (1f - feed);
        palps.xRot += 0.35f * feed * Math.max(0f, Mth.sin(t * 1.1f)); // palps work while feeding

        for (int i = 0; i < 2; i++) {
            float sgn = i == 0 ? 1f : -1f;
            float lazy = (Mth.sin(t * 0.13f + sgn * 1.3f) * 0.16f + Mth.sin(t * 0.29f + sgn) * 0.07f) * (1f - 0.6f * feed);
            antenna[i].yRot += sgn * lazy;
            antenna[i].xRot += 0.08f * Mth.sin(t * 0.09f + sgn) + 0.35f * feed - 0.2f * hop;
            antennaTip[i].xRot += 0.1f * Mth.sin(t * 0.21f + sgn * 2f) + 0.2f * feed;
            cercus[i].yRot += sgn * 0.08f * Mth.sin(t * 0.2f);
            // fan out only while hopping, flutter the forewing, and the hindwing trails with a lagged flick
            wing[i].yRot += sgn * WING_OPEN * hop;
            // The 0.25 offset keeps the wing held open while sin swings it ±0.45 around that.
            wing[i].zRot += -sgn * hop * (0.25f + FLUTTER_AMP * Mth.sin(t * FLUTTER_RATE));
            hindwing[i].yRot += sgn * HIND_OPEN * hop;
            // The hindwing follows the same stroke 0.9 rad later, which is about 0.64 ticks at
            // rate 1.4.
            hindwing[i].zRot += -sgn * hop * (0.25f + FLUTTER_AMP * Mth.sin(t * FLUTTER_RATE - HIND_LAG));
        }

        // while hopping, each leg is planted toward its pair's offset, scaled by the hop amount
        plant.clear();
        if (hop > 0f) {
            for (InsectGait.Leg leg : GerarusGait.SPEC.legs()) {
                float[] v = HOP_PLANT.get(leg.name().substring(leg.name().indexOf('_') + 1));
                // A new array per leg is needed because the offsets scale with hop; at hop = 0.5
                // the hind pair gets {2.25, 0.8}.
                plant.put(leg.name(), new float[] {v[0] * hop, v[1] * hop});
            }
        }
        // Gait amount is scaled by (1 - hop), which hands the legs from stepping to planting as
        // the hop grows.
        legs.pose(s.phase, s.amount * (1f - hop), s.run, plant);
    }
}
