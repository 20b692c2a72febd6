package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.WolfSpiderRenderer;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.wild.WolfSpiderGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * The wolf spider. The legs are posed by {@link InsectLegs}; while in the den,
 * lunging or striking, each leg gets a plant point blended from the
 * {@link WolfSpiderGait} tip tables and the walk motion.
 *
 * <p>Up to six brood parts on the abdomen show according to {@code brood};
 * the two rear leg pairs are hidden when {@code den > DEN_HIDE}.
 */
public class WolfSpiderModel extends EntityModel<WolfSpiderRenderer.State> {
    /** Den strength above which the rear leg pairs are hidden. */
    public static final float DEN_HIDE = 0.6F;
    private static final int BROOD = 6;

    private final ModelPart body, head, abdomen;
    private final ModelPart[] chelicera = new ModelPart[2];   // [L, R]
    private final ModelPart[] palp = new ModelPart[2];        // [L, R]
    private final ModelPart[] brood = new ModelPart[BROOD];
    /** Upper segments of the rear two leg pairs. */
    private final ModelPart[] backLegs = new ModelPart[4];
    private final InsectLegs legs;
    /** Reused scratch — no per-frame allocation. */
    private final Map<String, float[]> plant = new HashMap<>();
    private final float[] motion = new float[2];

    public WolfSpiderModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        head = body.getChild("head");
        abdomen = body.getChild("abdomen");
        String[] sides = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            chelicera[i] = head.getChild(sides[i] + "_chelicera");
            palp[i] = head.getChild(sides[i] + "_palp");
            backLegs[i * 2] = body.getChild(sides[i] + "_leg_3_upper");
            backLegs[i * 2 + 1] = body.getChild(sides[i] + "_leg_4_upper");
        }
        for (int i = 0; i < BROOD; i++) brood[i] = abdomen.getChild("brood_" + i);
        legs = new InsectLegs(WolfSpiderGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(WolfSpiderMesh.create(), 64, 64);
    }

    /** Spiderling layer — the adult mesh scaled to 0.3. */
    public static LayerDefinition createSpiderlingLayer() {
        return createBodyLayer().apply(MeshTransformer.scaling(0.3F));
    }

    @Override
    public void setupAnim(WolfSpiderRenderer.State s) {
        super.setupAnim(s);
        float age = s.ageInTicks, phase = s.phase, amount = s.amount, run = s.run;
        float den = s.den, tell = s.tell, strike = s.strike, lunge = s.lunge;
        float hunt = s.hunt, drag = s.drag;
        float walk = amount * (1 - run);  // walking share of the motion

        // ── torso: walk bob, hunting crouch, den hunker ──
        body.y += 0.15F * amount * Mth.cos(4 * (float) Math.PI * phase)
                + 0.6F * hunt * (1 - den);
        body.xRot += -0.42F * den - 0.12F * tell + 0.10F * strike - 0.08F * lunge;
        // Den pushes the body back by up to 4 units, while strike pulls it forward by 1.2.
        body.z += -1.2F * strike + 4.0F * den;
        // head tracking, suppressed while in the den
        head.yRot += Mth.clamp(s.yRot, -60, 60) * Mth.DEG_TO_RAD * 0.4F * (1 - den);
        head.xRot += s.xRot * Mth.DEG_TO_RAD * 0.3F * (1 - den) + 0.15F * drag - 0.10F * tell;

        // ── mouthparts: chelicerae open while hunting or telling ──
        float gape = Math.max(0.5F * hunt, tell) * (1 - strike);
        for (int i = 0; i < 2; i++) {
            float side = i == 0 ? 1 : -1;
            // chelicerae spread sideways and pitch with gape, strike and drag
            chelicera[i].zRot += -side * 0.30F * gape;
            chelicera[i].xRot += -0.35F * gape + 0.30F * strike - 0.45F * drag;
            // palps: idle tapping, raised on tell and strike, spread on tell/drag
            float tap = Mth.sin(age * 0.21F + side * 1.4F) * (0.18F * (1 - den) + 0.06F);
            palp[i].xRot += tap - 0.35F * tell - 0.30F * strike;
            palp[i].yRot += side * (0.15F * tell + 0.10F * drag);
        }

        // ── abdomen sway + brood ──
        abdomen.xRot += -0.06F * hunt + 0.03F * walk * Mth.sin(2 * (float) Math.PI * phase)
                + 0.02F * Mth.sin(age * 0.07F) * (1 - amount);
        abdomen.yRot += 0.05F * walk * Mth.sin(2 * (float) Math.PI * phase);
        for (int i = 0; i < BROOD; i++) {
            // brood counts visible parts from index 0; any value of 6 or more shows all six.
            brood[i].visible = i < s.brood;
            // the brood bobs on the abdomen
            brood[i].y += -0.25F * Math.abs(Mth.sin(age * 0.3F + i * 1.7F)) * (0.3F + amount);
        }

        // ── legs: hide the rear pairs deep in the den ──
        for (ModelPart back : backLegs) back.visible = den <= DEN_HIDE;

        // Plant points: den, lunge and strike tip tables blended by weight,
        // mixed with the remaining share of the walk motion.
        plant.clear();
        // Weights are ranked: den overrides lunge, and both override strike, e.g. den 0.5 with
        // lunge 1 gives wLunge 0.5.
        float wDen = den, wLunge = lunge * (1 - den), wStrike = strike * (1 - den) * (1 - lunge);
        if (wDen > 0 || wLunge > 0 || wStrike > 0) {
            for (InsectGait.Leg leg : WolfSpiderGait.SPEC.legs()) {
                // The pair index comes from the final digit of the leg name, so leg names must end
                // in 1 to 4.
                int pair = leg.name().charAt(leg.name().length() - 1) - '1';  // 0..3
                float weight = 0, dz = 0, lift = 0;
                if (wDen > 0) {
                    float tz = WolfSpiderGait.DEN_TIPS[pair][0], tl = WolfSpiderGait.DEN_TIPS[pair][1];
                    // Shorter tell and strike tables cover only the front pairs; the other legs
                    // skip those terms.
                    if (pair < WolfSpiderGait.TELL_TIPS.length) {
                        tz += (WolfSpiderGait.TELL_TIPS[pair][0] - tz) * tell;
                        tl += (WolfSpiderGait.TELL_TIPS[pair][1] - tl) * tell;
                    }
                    weight += wDen;
                    dz += wDen * tz;
                    lift += wDen * tl;
                }
                if (wLunge > 0) {
                    weight += wLunge;
                    dz += wLunge * WolfSpiderGait.LUNGE_TIPS[pair][0];
                    lift += wLunge * WolfSpiderGait.LUNGE_TIPS[pair][1];
                }
                if (wStrike > 0 && pair < WolfSpiderGait.STRIKE_TIPS.length) {
                    weight += wStrike;
                    dz += wStrike * WolfSpiderGait.STRIKE_TIPS[pair][0];
                    lift += wStrike * WolfSpiderGait.STRIKE_TIPS[pair][1];
                }
                if (weight > 0) {
                    // footMotion writes into the shared two-element buffer, which is then copied
                    // into a new array for the map.
                    WolfSpiderGait.SPEC.footMotion(leg, phase, run, motion);
                    // keep the walk motion for whatever weight is left over
                    float keep = Math.max(0, 1 - weight);
                    plant.put(leg.name(), new float[]{
                            motion[0] * amount * keep + dz,
                            motion[1] * amount * keep + lift});
                }
            }
        }
        legs.pose(phase, amount, run, plant);
    }
}
