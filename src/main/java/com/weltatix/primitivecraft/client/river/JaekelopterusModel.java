package com.weltatix.primitivecraft.client.river;

import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.client.model.JaekelopterusMesh;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.JaekelopterusGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/** Jaekelopterus, built from {@link JaekelopterusMesh}. The walking legs are posed by {@link InsectLegs} from the
 * gait phase; while swimming or burying every leg is tucked to a fixed plant offset. The body bobs and sinks,
 * the abdomen segments ripple, the paddles stroke while swimming and the chelicerae carry the tell and grab
 * poses read from the render state. */
public class JaekelopterusModel extends EntityModel<JaekelopterusRenderer.State> {

    /** Vertical drop of the body, in px, when fully buried. */
    private static final float SINK = 6.0f;
    /** Swim stroke rate per tick. */
    private static final float SWIM_RATE = 0.32f;
    /** Pinch oscillation rate per tick. */
    private static final float PINCH_RATE = (float) (Math.PI / 10);
    /** Forward offset of the tucked legs while swimming. */
    private static final float TUCK_DZ = 2.5f;
    /** Lift of the tucked legs while swimming. */
    private static final float TUCK_LIFT = 3.0f;

    private static final String[] SIDES = {"left", "right"};

    private final ModelPart body;
    private final ModelPart[] segs = new ModelPart[6];
    private final ModelPart telson;
    private final ModelPart[] chelicera = new ModelPart[2];
    private final ModelPart[] chela = new ModelPart[2];
    private final ModelPart[] finger = new ModelPart[2];
    private final ModelPart[] paddle = new ModelPart[2];
    private final ModelPart[] blade = new ModelPart[2];
    private final InsectLegs legs;
    private final Map<String, float[]> plant = new HashMap<>();

    public JaekelopterusModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        ModelPart parent = this.body;
        for (int i = 0; i < 6; i++) {
            this.segs[i] = parent.getChild("seg" + (i + 1));
            parent = this.segs[i];
        }
        this.telson = parent.getChild("telson");
        for (int i = 0; i < 2; i++) {
            this.chelicera[i] = this.body.getChild(SIDES[i] + "_chelicera");
            this.chela[i] = this.chelicera[i].getChild(SIDES[i] + "_chela");
            this.finger[i] = this.chela[i].getChild(SIDES[i] + "_finger");
            this.paddle[i] = this.body.getChild(SIDES[i] + "_paddle");
            this.blade[i] = this.paddle[i].getChild(SIDES[i] + "_paddle_blade");
        }
        this.legs = new InsectLegs(JaekelopterusGait.SPEC, root);
    }

    /** Registers the model at {@link JaekelopterusRenderer#LAYER}. */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(JaekelopterusMesh.create(), 128, 64);
    }

    @Override
    public void setupAnim(JaekelopterusRenderer.State s) {
        super.setupAnim(s);
        float age = s.ageInTicks;
        float swim = s.swim;
        float bury = s.bury;
        float tell = s.tell;
        float grab = s.grab;
        // Walking weight drops as the run blend rises, so the bob and sway apply only at walking
        // pace.
        float walk = s.amount * (1.0f - s.run);
        float onLand = 1.0f - swim;
        // Look yaw is clamped to ±40° before it turns the chelicerae, and only a quarter of it is
        // applied.
        float yawRad = Mth.clamp(s.yRot, -40f, 40f) * Mth.DEG_TO_RAD;

        // The body bobs with the walk on land, sinks as it buries and rises slightly during a tell.
        this.body.y += 0.25f * walk * Mth.sin(4 * Mth.TWO_PI * s.phase) * onLand + SINK * bury - 1.5f * tell;

        // The body pitches up on a tell and shakes while gripping; the abdomen ripples while swimming, idles
        // gently on land and sways with the walk.
        this.body.xRot += -0.16f * tell + 0.04f * grab;
        this.body.yRot += 0.05f * grab * Mth.sin(age * 0.9f);
        for (int i = 0; i < 6; i++) {
            this.segs[i].xRot += swim * 0.14f * Mth.sin(age * SWIM_RATE - i * 0.75f)
                    + onLand * 0.02f * Mth.sin(age * 0.08f - i * 0.5f);
            this.segs[i].yRot += onLand * walk * 0.05f * Mth.sin(Mth.TWO_PI * s.phase - i * 0.6f);
        }
        this.telson.xRot += swim * 0.22f * Mth.sin(age * SWIM_RATE - 4.5f);

        // Paddles stroke while swimming and fold back on land or when buried. The chelicerae raise on a tell,
        // follow the head yaw, and the fingers idle open, snap open on a tell and pinch while gripping.
        float flutter = grab * 0.4f * Math.max(0.0f, Mth.sin(age * PINCH_RATE));
        float idle = (0.12f + 0.10f * Mth.sin(age * 0.11f)) * (1.0f - tell) * (1.0f - grab) * (1.0f - bury);
        float stroke = Mth.sin(age * SWIM_RATE);
        for (int i = 0; i < 2; i++) {
            float side = i == 0 ? 1.0f : -1.0f;
            this.paddle[i].yRot += side * (swim * (0.45f * stroke - 0.1f) - 0.25f * bury - 0.5f * onLand * (1.0f - bury));
            this.paddle[i].xRot += swim * 0.25f * Mth.cos(age * SWIM_RATE);
            this.blade[i].yRot += side * swim * 0.3f * Mth.sin(age * SWIM_RATE - 0.8f);
            this.chelicera[i].xRot += -0.75f * tell + 0.12f * grab + 0.22f * bury + 0.04f * Mth.sin(age * 0.07f + side) * (1.0f - tell);
            this.chelicera[i].yRot += yawRad * 0.25f;
            this.chela[i].xRot += 0.35f * tell - 0.05f * grab;
            this.finger[i].xRot += idle + 0.95f * tell + flutter - 0.08f * grab;
        }

        // While swimming or burying every leg is tucked to the same plant offset instead of walking.
        this.plant.clear();
        if (swim > 0.0f || bury > 0.0f) {
            // All legs share a single array. The tuck lowers by the bury depth so the feet stay in
            // step with the sinking body.
            float[] tuck = {TUCK_DZ * swim, TUCK_LIFT * swim - bury * SINK};
            for (InsectGait.Leg leg : JaekelopterusGait.SPEC.legs()) this.plant.put(leg.name(), tuck);
        }
        // The gait amount is scaled to zero while swimming or fully buried, which leaves the plant
        // offsets in control of the legs.
        this.legs.pose(s.phase, s.amount * onLand * (1.0f - bury), s.run, this.plant);
    }
}
