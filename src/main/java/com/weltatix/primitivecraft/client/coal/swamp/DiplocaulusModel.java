package com.weltatix.primitivecraft.client.coal.swamp;

import com.weltatix.primitivecraft.client.model.DiplocaulusMesh;
import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.DiplocaulusGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Body with a head and jaw in front and a three-part tail chain behind.
 * Modes: the default <b>crawl</b> with a body and tail wave, <b>swimming</b>
 * (legs tucked, tail sculling), <b>glide</b> pitch, the hunt <b>tell</b>
 * (head sway with an open jaw), the <b>bite</b> that thrusts the head
 * forward, and <b>rooting</b> with the head lowered and bobbing.
 */
public class DiplocaulusModel extends EntityModel<DiplocaulusRenderer.State> {
    /**
     * Angle offsets are in radians, distance offsets in model units. All of them are added on top
     * of the pose reset by super.setupAnim.
     */
    private static final float WAVE = 0.1F; // rad — walking body S-wave
    private static final float SWIM_RATE = 0.3F; // tail wave rate per tick
    private static final float TUCK_DZ = 2.5F;
    private static final float TUCK_LIFT = 1.2F;
    private static final float GAPE = 0.6F; // rad — jaw drop
    private static final float LUNGE = 2F;

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart[] tails = new ModelPart[3];
    private final InsectLegs legs;
    private final Map<String, float[]> plant = new HashMap<>();

    public DiplocaulusModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        head = body.getChild("head");
        jaw = head.getChild("jaw");
        ModelPart parent = body;
        for (int k = 0; k < 3; k++) {
            // The segments are named "tail1" to "tail3" and nested, each one a child of the
            // previous segment.
            tails[k] = parent.getChild("tail" + (k + 1));
            parent = tails[k];
        }
        this.legs = new InsectLegs(DiplocaulusGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(DiplocaulusMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(DiplocaulusRenderer.State state) {
        super.setupAnim(state);

        final float age = state.ageInTicks;
        final float swim = state.swim;
        final float bite = state.bite;
        // The bite holds the tell pose so the raised head and the jaw stay blended into the
        // thrust.
        final float tell = Math.max(state.tell, bite);
        final float root = state.root;
        // Swimming fades the crawl wave and the gait legs out.
        final float walk = state.amount * (1F - swim);

        // Body S-wave + tail wave: gait-driven while crawling, age-driven
        // while swimming.
        final float wave = Mth.sin(Mth.TWO_PI * state.phase);
        body.yRot += WAVE * walk * wave;
        for (int k = 0; k < 3; k++) {
            // Each tail segment lags the body wave by another 0.6 rad, starting 1.2 rad behind it.
            tails[k].yRot += walk * 0.16F * Mth.sin(Mth.TWO_PI * state.phase - 1.2F - 0.6F * k);
            tails[k].yRot += swim * 0.34F * Mth.sin(age * SWIM_RATE - 0.9F * (k + 1));
        }
        body.yRot += 0.06F * swim * Mth.sin(age * SWIM_RATE);
        head.xRot -= 0.3F * state.glide; // glide-angle pitch
        body.xRot -= 0.12F * state.glide;

        // Tell: head raised and swaying side to side.
        head.xRot -= 0.25F * tell;
        // The sway fades out as the bite builds, so the thrust goes straight ahead.
        head.yRot += 0.3F * tell * Mth.sin(age * 0.6F) * (1F - bite);
        // Bite: jaw opens during the tell, then the head thrusts forward.
        jaw.xRot += GAPE * tell * (1F - bite);
        head.z -= LUNGE * bite;
        jaw.xRot += 0.1F * bite;
        // Root: head lowered, bobbing side to side.
        head.xRot += 0.3F * root;
        head.yRot += 0.35F * root * Mth.sin(age * 0.25F);
        jaw.xRot += 0.15F * root;
        // Head tracking is suppressed by whichever of tell or root is stronger. At 40° with no
        // tell or root, it adds about 0.21 rad.
        head.yRot += Mth.clamp(state.yRot, -40F, 40F) * Mth.DEG_TO_RAD * 0.3F * (1F - Math.max(tell, root));

        plant.clear();
        if (swim > 0F) {
            // Only swimming tucks the legs here. The tell and rooting leave them on the gait.
            float[] tip = new float[]{TUCK_DZ * swim, TUCK_LIFT * swim};
            for (InsectGait.Leg leg : DiplocaulusGait.SPEC.legs()) {
                plant.put(leg.name(), tip);
            }
        }
        this.legs.pose(state.phase, walk, state.run, plant);
    }
}
