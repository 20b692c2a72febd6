package com.weltatix.primitivecraft.client.shell;

import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.client.model.SpiderCrabMesh;
import com.weltatix.primitivecraft.entity.fauna.gait.SpiderCrabGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * A spider crab with the legs stepped by the shared
 * {@link com.weltatix.primitivecraft.client.model.InsectLegs} rig ({@link SpiderCrabGait}).
 *
 * <p>The crab-specific posing layered on top of the gait — threat tell, harpoon pin, crouch,
 * chelipeds — lives here.
 *
 * <p>The mesh and the gait live in
 * {@link com.weltatix.primitivecraft.client.model.SpiderCrabMesh} and
 * {@link com.weltatix.primitivecraft.entity.fauna.gait.SpiderCrabGait}.
 */
public class SpiderCrabModel extends EntityModel<SpiderCrabRenderer.State> {

    // Authoring values (model px).
    private static final float RISE = 5f; // stand height when walking
    /**
     * Crouch and tell both move body.y by this amount but in opposite directions, so a tell of 1
     * raises the body 5 px and a crouch of 1 lowers it 5 px.
     */
    private static final float CROUCH = 5f; // idle crouch squash
    private static final float PIN_DROP = 3f; // harpoon-pin sinks along the spear
    private static final float FRONT_UP_DZ = -5f; // tell: front feet drawn under the body
    private static final float FRONT_UP_LIFT = 11f; // tell: front feet rise off the ground
    private static final float PIN_SPLAY = -6f; // pin: the front pair spreads wide

    /**
     * Index 0 is the left side and index 1 the right side. These strings build the child part
     * names, so they must match the names in SpiderCrabMesh.
     */
    private static final String[] SIDES = {"left", "right"};

    private final ModelPart body;
    private final ModelPart[] cheliped = new ModelPart[2]; // [0]=left [1]=right
    private final ModelPart[] hand = new ModelPart[2];
    private final ModelPart[] pincer = new ModelPart[2];

    private final InsectLegs legs;

    public SpiderCrabModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        for (int s = 0; s < 2; s++) {
            this.cheliped[s] = body.getChild(SIDES[s] + "_cheliped");
            this.hand[s] = cheliped[s].getChild(SIDES[s] + "_hand");
            this.pincer[s] = hand[s].getChild(SIDES[s] + "_pincer");
        }
        // The gait rides the model-root coordinates every part and pivot lives in.
        this.legs = new InsectLegs(SpiderCrabGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(SpiderCrabMesh.create(), 128, 64);
    }

    // Reused every frame; cleared instead of reallocating the map per render.
    private final Map<String, float[]> plant = new HashMap<>();

    @Override
    public void setupAnim(SpiderCrabRenderer.State s) {
        super.setupAnim(s);
        float age = s.ageInTicks;
        float tell = s.tell;
        float pin = s.pin;
        float crouch = s.crouch;
        // Head yaw is clamped to ±40° before the conversion to radians, so the claws turn toward
        // the target by at most 40° × 0.2, about 8°.
        float relYaw = Mth.clamp(s.yRot, -40f, 40f) * Mth.DEG_TO_RAD;

        // ── Body: stride bob, rise on tell, sink on crouch and pin ──
        body.y += 0.3f * s.amount * Mth.sin(2f * Mth.TWO_PI * s.phase)
                - CROUCH * tell
                + CROUCH * crouch
                + PIN_DROP * pin;
        body.xRot += (-0.12f * tell) + (0.08f * pin); // lunge thrust / harpooned slump
        body.yRot += (0.04f * pin) * Mth.sin(age * 0.8f); // slow "stuck" wriggle

        // ── Claws: live sway + lunge, driven by tell/pin/crouch ──
        for (int i = 0; i < 2; i++) {
            // Living claw sway.
            float sway = 0.04f * Mth.sin(age * 0.06f + (i == 0 ? 1f : -1f));
            // Tell swings the claw up by 1 rad to strike, and pin drops it back.
            cheliped[i].xRot += (-1.0f * tell) + (0.35f * pin) - (0.10f * crouch) + sway; // strike
            // The sign flips for each side so the two claws open or close as mirror images.
            cheliped[i].yRot += (i == 0 ? 1f : -1f) * (0.35f * tell - 0.25f * pin + 0.20f * crouch)
                    + relYaw * 0.2f;
            hand[i].xRot += 0.45f * tell - 0.20f * pin - 0.30f * crouch;
            // Slow claw flex, muted by crouch.
            pincer[i].xRot += 0.20f * Mth.sin(age * 0.10f + (i == 0 ? 1f : -1f)) * (1f - crouch);
        }

        // Tuck: seat every leg on the crouch foothold.
        if (crouch > 0f) {
            // Every leg shares this one array. The legs only read it, and it is rebuilt on every
            // frame.
            float[] tuck = {0f, -CROUCH * crouch};
            plant.clear();
            for (var leg : SpiderCrabGait.SPEC.legs()) plant.put(leg.name(), tuck);
        } else {
            // When there is no crouch, clearing the map drops the tuck footholds left from the
            // last frame, so the legs go back to the gait.
            plant.clear();
        }

        // Tell / pin: shift and lift the front pair of feet.
        if (tell > 0f || pin > 0f) {
            // This replaces the crouch tuck for the front pair only. With tell = 1 and pin = 0 the
            // foot moves -5 px on z and rises 11 px.
            float[] out = {FRONT_UP_DZ * tell + PIN_SPLAY * pin, FRONT_UP_LIFT * tell};
            plant.put("left_leg_1", out);
            plant.put("right_leg_1", out);
        }

        // Suppress the walking step under any explicit pose (tell / pin / crouch take the limbs over)
        float still = Math.max(tell, Math.max(pin, crouch));
        // The strongest explicit pose sets how much of the gait is kept. Any pose at 1 freezes the
        // stride amount at 0, and the plant footholds still place the feet.
        legs.pose(s.phase, s.amount * (1f - still), s.run, plant);
    }
}
