package com.weltatix.primitivecraft.client.coal.swamp;

import com.weltatix.primitivecraft.client.model.AdelophthalmusMesh;
import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.AdelophthalmusGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Swimmer with a chain of six body segments ending in a telson, plus paddles
 * and grasp claws on the body. Modes: the default <b>crawl</b> on the gait
 * legs, <b>swimming</b> (legs tucked, paddles sweeping, segments in a wave),
 * and the <b>strike</b> (tell, lunge and claw grab).
 */
public class AdelophthalmusModel extends EntityModel<AdelophthalmusRenderer.State> {
    /**
     * Angle offsets below are in radians and distance offsets in model units. Rotations are added
     * with += rather than assigned, so each one stacks on the pose restored by super.setupAnim.
     */
    private static final float SWIM_RATE = 0.4F; // paddle & body wave rate per tick
    private static final float TUCK_DZ = 2F;
    private static final float TUCK_LIFT = 1.4F;
    private static final float REAR = 0.35F; // body pitch up during the tell
    private static final float SPREAD = 0.9F; // claw abduction
    private static final float LUNGE = 1.5F;

    /**
     * Each name is looked up as a child of the one before it, so the segments form a nested chain
     * and rotating one also carries every later segment and the telson.
     */
    private static final String[] SEGS = {"seg1", "seg2", "seg3", "seg4", "seg5", "seg6"};

    private final ModelPart body;
    private final ModelPart[] paddles = new ModelPart[2];
    private final ModelPart[] grabs = new ModelPart[2];
    private final ModelPart[] segs = new ModelPart[SEGS.length];
    private final ModelPart telson;
    private final InsectLegs legs;
    /**
     * Cleared and refilled every frame, so a leg left out of the map gets no override from the
     * previous frame.
     */
    private final Map<String, float[]> plant = new HashMap<>();

    public AdelophthalmusModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        paddles[0] = body.getChild("left_paddle");
        paddles[1] = body.getChild("right_paddle");
        grabs[0] = body.getChild("left_grab");
        grabs[1] = body.getChild("right_grab");
        ModelPart parent = body;
        // Walks down the chain, so the telson is found under the last segment and not under the
        // body.
        for (int k = 0; k < SEGS.length; k++) {
            segs[k] = parent.getChild(SEGS[k]);
            parent = segs[k];
        }
        telson = parent.getChild("telson");
        this.legs = new InsectLegs(AdelophthalmusGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(AdelophthalmusMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(AdelophthalmusRenderer.State state) {
        super.setupAnim(state);

        final float age = state.ageInTicks;
        final float swim = state.swim;
        final float strike = state.strike;
        // The strike keeps the tell pose held, so the pose does not collapse while the lunge is
        // still playing out.
        final float tell = Math.max(state.tell, strike);
        // Swimming fades the crawl out. For example amount 0.8 with swim 0.5 gives walk 0.4.
        final float walk = state.amount * (1F - swim);

        final float stroke = Mth.sin(age * SWIM_RATE);

        // Paddles: mirrored strokes while swimming, spread during the tell.
        for (int i = 0; i < 2; i++) {
            // Left is +1 and right is -1, so both sides mirror each other about the body's centre
            // line.
            final float sx = i == 0 ? 1F : -1F;
            paddles[i].yRot += sx * swim * 0.55F * stroke;
            paddles[i].zRot += sx * swim * 0.25F * Mth.sin(age * SWIM_RATE + 1.2F);
            paddles[i].yRot += sx * 0.35F * tell; // spread wide for the ambush
            // Claws swing outward and up during the tell; the strike brings
            // them back in and down.
            grabs[i].yRot -= sx * SPREAD * tell * (1F - strike);
            grabs[i].xRot -= 0.45F * tell * (1F - strike);
            grabs[i].yRot += sx * 0.3F * strike;
            grabs[i].xRot += 0.25F * strike;
        }

        // Body segments: wave while swimming, side sway while crawling.
        for (int k = 0; k < SEGS.length; k++) {
            // Each later segment lags by 0.7 rad, so the wave travels down the body toward the
            // telson.
            segs[k].xRot += swim * 0.12F * Mth.sin(age * SWIM_RATE - 0.7F * (k + 1));
            segs[k].yRot += walk * 0.06F * Mth.sin(Mth.TWO_PI * state.phase - 0.8F * k);
            segs[k].xRot += 0.07F * tell; // curl tightens for the strike
        }
        telson.xRot += 0.25F * tell;

        // With a full strike, half of the rear is kept: 0.35 × (1 − 0.5) = 0.175 rad.
        body.xRot -= REAR * tell * (1F - 0.5F * strike);
        body.z -= LUNGE * strike;
        body.y += 0.6F * state.rest;
        // Head-turn yaw is clamped to ±40°, then scaled to 0.2. At 40° that gives about 0.14 rad
        // of body turn.
        body.yRot += Mth.clamp(state.yRot, -40F, 40F) * Mth.DEG_TO_RAD * 0.2F;

        plant.clear();
        if (swim > 0F || tell > 0F) {
            // All legs share a single array holding the tuck offset and lift. It is built only
            // when swimming or telling, so crawling leaves the gait legs unmodified.
            float[] tip = new float[]{TUCK_DZ * swim, TUCK_LIFT * swim + 0.6F * tell};
            for (InsectGait.Leg leg : AdelophthalmusGait.SPEC.legs()) {
                plant.put(leg.name(), tip);
            }
        }
        this.legs.pose(state.phase, walk, state.run, plant);
    }
}
