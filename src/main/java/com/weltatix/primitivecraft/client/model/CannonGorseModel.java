package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.CannonGorseRenderer;
import com.weltatix.primitivecraft.entity.plant.CannonGorse;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * The Cannon Gorse body: root/base/crown, three pods {@code pod_0..2},
 * and per pod a left and a right valve half ({@code pod_i_l},
 * {@code pod_i_r}).
 *
 * Everything posed here is a pure function of {@code plantState} +
 * {@code stateTime} + {@code subState} + {@code ageInTicks}. Pod swelling
 * is keyed off {@link CannonGorse#swellTicks}.
 */
public class CannonGorseModel extends EntityModel<CannonGorseRenderer.State> {

    /**
     * The pod scale at full swell is 1 + POD_SWELL = 1.45.
     */
    public static final float POD_SWELL = 0.45f;   // inflation bulk (pure scale)
    public static final float OPEN = 1.10f;        // valve angle of a spent husk (~63 deg)
    public static final float HUSK_FALL = 16f;     // husks dissolve over 16 ticks
    public static final float REGROW = 60f;        // then regrow over 60 ticks

    // Display phase of a single pod.
    private enum Pod { RIPE, SWELL, CRACK, HUSK, REGROW }

    private final ModelPart crown;
    private final ModelPart[] pods = new ModelPart[3];
    private final ModelPart[] left = new ModelPart[3];
    private final ModelPart[] right = new ModelPart[3];

    public CannonGorseModel(ModelPart root) {
        super(root);
        this.crown = root.getChild("base").getChild("crown");
        for (int i = 0; i < 3; i++) {
            pods[i] = crown.getChild("pod_" + i);
            left[i] = pods[i].getChild("pod_" + i + "_l");
            right[i] = pods[i].getChild("pod_" + i + "_r");
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(CannonGorseMesh.create(), 128, 128);
    }

    @Override
    public void setupAnim(CannonGorseRenderer.State s) {
        super.setupAnim(s);
        RootedPlant.State ps = s.plantState;
        float stateTime = s.stateTime;
        float t = s.ageInTicks;
        int n = s.subState;

        // Only dormant and recovering plants get the idle crown sway; other states set the crown
        // pitch outright below.
        boolean sessile = ps == RootedPlant.State.DORMANT || ps == RootedPlant.State.RECOVERING;
        // This is also the divisor for both swell progress values, so it has to stay above zero or
        // the clamps receive NaN or infinity.
        float swellTicks = CannonGorse.swellTicks(n);

        // ---- Crown ----------------------------------------------------
        // Turn the crown to its heading.
        crown.yRot += s.yRot * (float) (Math.PI / 180.0);
        if (sessile) {
            crown.zRot += 0.025f * Mth.sin(t * 0.07f);       // wind sway
            crown.xRot += 0.015f * Mth.sin(t * 0.05f + 1f);  // breathing
        }
        switch (ps) {
            case TELL -> {
                // Tilt back as the pod swells, then shiver until it bursts.
                float k = Mth.clamp(stateTime / swellTicks, 0f, 1f);
                // This assigns rather than adds, so it replaces the idle breathing pitch; the
                // shiver starts only once stateTime has passed swellTicks.
                crown.xRot = -0.10f * k + (stateTime > swellTicks
                        ? 0.012f * Mth.sin(t * 2.5f) : 0f);
            }
            // Over the first 1.5 ticks the crown goes from -0.10 to 0.15, then decays linearly
            // back to 0 over 2.5 ticks, reaching flat at stateTime 4.
            case STRIKE -> // recoil jolt, then settle flat
                    crown.xRot = stateTime < 1.5f
                            ? -0.10f + 0.25f * (stateTime / 1.5f)
                            : 0.15f * Math.max(0f, 1f - ((stateTime - 1.5f) / 2.5f));
            // A RECOVERING plant with subState 0 gets no recoil ease, only the idle sway.
            case RECOVERING -> // ease out of the recoil
                    crown.xRot += n > 0
                            ? 0.15f * Math.max(0f, 1f - (stateTime / 6f)) : 0f;
            default -> { }
        }
        if (s.deathTime > 0f) {   // topple and sink while dying
            // The topple saturates after 20 ticks of death time: 0.6 rad of pitch and 3 units of
            // drop.
            float k = Math.min(1f, s.deathTime / 20f);
            crown.xRot += 0.6f * k;
            crown.y += 3f * k;
        }

        // ---- Pods -------------------------------------------------------
        float swellProg = Mth.clamp(stateTime / swellTicks, 0f, 1f);
        for (int i = 0; i < 3; i++) {
            // Pods below subState are spent; the pod at subState is the active one.
            Pod ph = (ps == RootedPlant.State.TELL)
                    ? (i < n ? Pod.HUSK : i == n ? Pod.SWELL : Pod.RIPE)
                    : (ps == RootedPlant.State.STRIKE)
                            ? (i < n ? Pod.HUSK : i == n ? Pod.CRACK : Pod.RIPE)
                            : (ps == RootedPlant.State.RECOVERING) ? Pod.REGROW
                                    : (i < n ? Pod.HUSK : Pod.RIPE);

            float scale = 1f;       // whole-pod uniform scale (shrink rooted at base)
            float opening = 0f;     // valve angle (+outward)
            float shiver = 0f;

            switch (ph) {
                case RIPE -> { }
                case SWELL -> {
                    scale = 1f + POD_SWELL * swellProg;
                    // Shiver once mostly swollen.
                    shiver = swellProg > 0.6f ? 0.10f * Mth.sin(t * 3.1f + i) : 0f;
                }
                case CRACK -> {
                    // Valves slam open over 1.5 ticks, overshooting, then
                    // settle back slightly over the next 2.5 ticks.
                    scale = 1.12f;
                    float slam = Math.min(1f, stateTime / 1.5f);
                    float drift = Mth.clamp((stateTime - 1.5f) / 2.5f, 0f, 1f);
                    opening = 1.25f * slam - 0.15f * drift;
                }
                case HUSK -> {
                    // Spent husk stays open.
                    scale = 1.12f;
                    opening = OPEN;
                }
                case REGROW -> {
                    // Old husk dissolves over HUSK_FALL, then a new pod
                    // regrows over REGROW.
                    if (stateTime < HUSK_FALL) {
                        // The husk shrinks linearly from 1.12 to 0 over 16 ticks, for example to
                        // 0.56 at tick 8.
                        scale = 1.12f * (1f - stateTime / HUSK_FALL);
                        opening = OPEN;
                    } else {
                        // A regrowing pod reappears at a quarter of full size and reaches 1.0
                        // after 60 more ticks (stateTime 76); there is a jump from near 0 to 0.25
                        // at tick 16.
                        scale = 0.25f + 0.75f * Math.min(1f, (stateTime - HUSK_FALL) / REGROW);
                    }
                }
            }

            ModelPart pod = pods[i];
            pod.zRot += shiver;
            pod.xScale = scale;
            pod.zScale = scale;
            // Vertical growth lags the radial inflation slightly.
            pod.yScale = (ph == Pod.SWELL) ? scale * (1f - 0.4f * (scale - 1f)) : scale;
            // Hides pods that have all but vanished, which happens only in the last part of the
            // husk dissolve.
            pod.visible = scale > 0.02f;

            // The valve halves turn in opposite directions, so a single opening angle spreads them
            // apart symmetrically.
            left[i].yRot += opening;
            right[i].yRot -= opening;
        }
    }
}
