package com.weltatix.primitivecraft.client.jungle;

import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.client.model.PulmonoscorpiusMesh;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.PulmonoscorpiusGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Pulmonoscorpius: giant scorpion. Topology and rest posture are read from
 * {@link PulmonoscorpiusMesh}; locomotion comes from {@link PulmonoscorpiusGait#SPEC}
 * via {@link InsectLegs}. Pose channels: {@code amount}/{@code run} drive the walk;
 * {@code tell} raises the body, draws the pedipalps up and cocks the tail;
 * {@code strike} swings the tail and telson forward and snaps the pincers in;
 * {@code buried} sinks the body and spreads each leg tip on the ground.
 */
public class PulmonoscorpiusModel extends EntityModel<PulmonoscorpiusRenderer.State> {

    // Per-segment tail pitch for the cocked tell and for the strike (rad).
    private static final float[] TAIL_COCK = {0.35F, 0.00F, -0.15F, -0.20F, -0.20F};
    /**
     * Indexed like the tail array, from tail1 at the root to tail5 before the telson.
     */
    private static final float[] TAIL_STAB = {0.15F, 0.25F, 0.25F, 0.20F, 0.20F};
    /**
     * A positive y moves down in model space, so this sinks the body; RAISE is subtracted, so the
     * tell lifts it.
     */
    private static final float BURY = 6.0F;                 // body drop when buried
    private static final float RAISE = 1.5F;                // body raise on the tell
    private static final float OPEN = 0.7F;                 // pedipalp open angle (rad)

    // Per-leg ground-plane tip offset when buried (dx, dz), indexed by the trailing digit of the leg name.
    private static final float[][] BURY_TIPS = {{2.0F, -2.0F}, {1.0F, -2.5F}, {-1.0F, -2.5F}, {-2.0F, -2.0F}};

    private final ModelPart body;
    private final ModelPart mesosoma;
    private final ModelPart[] tail = new ModelPart[5];
    private final ModelPart telson;
    private final ModelPart[] arm = new ModelPart[2];
    private final ModelPart[] forearm = new ModelPart[2];
    private final ModelPart[] hand = new ModelPart[2];
    private final ModelPart[] pincer = new ModelPart[2];
    private final InsectLegs legs;
    /**
     * Reused on every frame and cleared before each pose, so no plant offset carries over from the
     * last frame.
     */
    private final Map<String, float[]> plant = new HashMap<>();

    public PulmonoscorpiusModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.mesosoma = body.getChild("mesosoma");
        this.tail[0] = mesosoma.getChild("tail1");
        for (int i = 1; i < 5; i++) {
            tail[i] = tail[i - 1].getChild("tail" + (i + 1));
        }
        this.telson = tail[4].getChild("telson");
        String[] side = {"left", "right"};
        for (int s = 0; s < 2; s++) {
            arm[s] = body.getChild(side[s] + "_arm");
            forearm[s] = arm[s].getChild(side[s] + "_forearm");
            hand[s] = forearm[s].getChild(side[s] + "_hand");
            pincer[s] = hand[s].getChild(side[s] + "_pincer");
        }
        // Built from root rather than body, so InsectLegs finds the leg parts by itself from the
        // root.
        this.legs = new InsectLegs(PulmonoscorpiusGait.SPEC, root);
    }

    /** Pulmonoscorpius is drawn at twice unit scale. */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(PulmonoscorpiusMesh.create(), 128, 64)
                .apply(MeshTransformer.scaling(2.0F));
    }

    @Override
    public void setupAnim(PulmonoscorpiusRenderer.State s) {
        super.setupAnim(s);
        float t = s.ageInTicks;
        float phase = s.phase;
        float tell = s.tell;
        float strike = s.strike;
        float buried = s.buried;
        // Buried fades out the walk and idle motions: every walk and idle term is scaled by surf.
        float surf = 1.0F - buried; // surface pose weight
        // The bob and tail wave fade as run rises, while legs.pose still gets the full amount.
        float walk = s.amount * (1.0F - s.run); // walk share of the gait

        // --- Walk bob + tell raise + buried sink ---
        body.y += 0.15F * walk * Mth.cos(Mth.TWO_PI * 2.0F * phase)
                + BURY * buried - RAISE * tell;
        body.xRot += -0.08F * tell + 0.08F * strike;
        mesosoma.xRot += 0.03F * walk * Mth.sin(Mth.TWO_PI * phase); // body rock

        // --- Tail: idle wave, cocked on the tell, swung forward on the strike ---
        for (int i = 0; i < 5; i++) {
            tail[i].xRot += TAIL_COCK[i] * tell + TAIL_STAB[i] * strike
                    + 0.04F * Mth.sin(t * 0.12F - i * 0.6F) * surf * (1.0F - tell); // idle drift, surface only
            tail[i].yRot += 0.06F * walk * Mth.sin(Mth.TWO_PI * phase - i * 0.5F);
        }
        telson.xRot += 0.30F * strike - 0.20F * tell;

        // --- Pedipalps: raised and spread on the tell, pulled in and shut on the strike ---
        for (int i = 0; i < 2; i++) {
            // Index 0 is left; sgn mirrors every yaw onto the right side.
            float sgn = i == 0 ? 1.0F : -1.0F;
            arm[i].xRot += -0.35F * tell - 0.10F * strike
                    + 0.25F * buried;
            arm[i].yRot += sgn * (0.35F * tell - 0.15F * strike)
                    + sgn * 0.20F * buried;
            forearm[i].yRot += -sgn * (0.45F * tell + 0.70F * strike);
            hand[i].xRot += 0.10F * Mth.sin(t * 0.09F + sgn) * surf * (1.0F - Math.max(tell, strike));
            // Pincer opens on the tell and closes on the strike; otherwise a small idle twitch on the surface.
            pincer[i].yRot += sgn * (0.70F * tell * (1.0F - strike) + 0.10F * (1.0F + Mth.sin(t * 0.20F + sgn)) * surf * (1.0F - Math.max(tell, strike)));
        }

        // --- Gait, with the leg tips spread while buried ---
        plant.clear();
        // Offsets are only added while burial has started; at buried 0 the map is empty and the
        // legs use the plain gait.
        if (buried > 0.0F) {
            for (InsectGait.Leg leg : PulmonoscorpiusGait.SPEC.legs()) {
                float[] b = BURY_TIPS[leg.name().charAt(leg.name().length() - 1) - '0'];
                plant.put(leg.name(), new float[]{b[0] * buried, b[1] * buried});
            }
        }
        // Gait amount is scaled by surf, so a fully buried scorpion does not step.
        legs.pose(phase, s.amount * surf, s.run, plant);
    }
}
