package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.LemmingRenderer;
import com.weltatix.primitivecraft.entity.wild.LemmingGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Lemming pose driver. Body, head, jaw, whiskers and tail are animated directly; the legs are
 * posed by {@link HerdLegs} from the gait phase, with optional planted paw targets while sitting.
 *
 * <p>The gait input is the phase/amount/run triple carried by the render state.
 */
public class LemmingModel extends EntityModel<LemmingRenderer.State> {
    /**
     * Alarm shifts, applied in full at alarm 1: pitch in radians subtracted from the body, raise
     * subtracted from y (up in model space), back added to z.
     */
    private static final float ALARM_PITCH = 1.2f;
    private static final float ALARM_RAISE = 1.1f;
    private static final float ALARM_BACK = 2.0f;

    /**
     * Gnaw shifts, milder than alarm's; when both are up they stack, since each is scaled
     * separately.
     */
    private static final float GNAW_PITCH = 0.7f;
    private static final float GNAW_RAISE = 1.0f;
    private static final float GNAW_BACK = 1.2f;

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart whiskers;
    private final ModelPart tail;
    private final ModelPart leftFrontPaw;
    private final ModelPart rightFrontPaw;
    private final HerdLegs legs;
    /**
     * Reused each frame and cleared first, so a key from a sitting frame never outlasts the pose.
     */
    private final Map<String, float[]> plant = new HashMap<>();

    public LemmingModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.whiskers = this.head.getChild("whiskers");
        this.tail = this.body.getChild("tail");
        this.legs = new HerdLegs(LemmingGait.SPEC, this.body);
        this.leftFrontPaw = this.body.getChild("left_front_upper").getChild("left_front_lower").getChild("left_front_foot");
        this.rightFrontPaw = this.body.getChild("right_front_upper").getChild("right_front_lower").getChild("right_front_foot");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(LemmingMesh.create(), 64, 64);
    }

    public static LayerDefinition createBabyLayer() {
        return createBodyLayer().apply(MeshTransformer.scaling(LemmingGait.SPEC.youngScale()));
    }

    @Override
    public void setupAnim(LemmingRenderer.State state) {
        // The parent resets every part to its default pose first, which is why each += and -=
        // below adds to a fresh value instead of piling up across frames.
        super.setupAnim(state);
        float phase = state.phase;
        float amount = state.amount;
        float run = state.run;
        float age = state.ageInTicks;
        float alarm = state.alarm;
        float gnaw = state.gnaw;
        float tau = (float) (Math.PI * 2.0);
        // Sit is the stronger of the two poses, so walk, bound and still all fade to zero as
        // either one reaches 1.
        float sit = Math.max(alarm, gnaw);
        // Walk and bound split amount by run: at amount 1 and run 0.25, walk is 0.75 and bound
        // 0.25.
        float walk = amount * (1.0f - run) * (1.0f - sit);
        float bound = amount * run * (1.0f - sit);
        float still = (1.0f - amount) * (1.0f - sit);

        // --- vertical bob: twice per cycle while walking, once per cycle while bounding ---
        this.body.y += walk * 0.1f * Mth.cos(2.0f * tau * phase);
        // The +0.3 offset keeps this term at or above zero, so bounding only ever lowers the body,
        // from 0 at sin -1 to 0.6 at sin 1.
        this.body.y += bound * (0.3f * Mth.sin(tau * phase) + 0.3f);

        // --- spine pitch while bounding ---
        this.body.xRot += bound * 0.1f * Mth.cos(tau * phase);

        // --- head bob through the stride ---
        this.head.xRot += walk * 0.05f * Mth.sin(2.0f * tau * phase) - bound * 0.1f * Mth.cos(tau * phase);

        // --- tail sways through the stride ---
        this.tail.yRot += walk * 0.2f * Mth.sin(tau * phase);

        // --- resting life: head tilt and whisker twitch ---
        this.head.xRot += still * 0.05f * Mth.sin(age * 0.9f);
        // Scaled by (1 - amount) only, not still, so whiskers keep twitching while sitting.
        this.whiskers.xRot += (1.0f - amount) * 0.12f * Mth.sin(age * 1.7f);

        // --- alarm: reared back, head up, mouth open ---
        this.body.xRot -= alarm * ALARM_PITCH;
        this.body.y -= alarm * ALARM_RAISE;
        this.body.z += alarm * ALARM_BACK;
        this.head.xRot += alarm * 0.55f;
        this.jaw.xRot += alarm * 0.45f;

        // --- gnaw: reared back, chewing jaw, slow head sway ---
        this.body.xRot -= gnaw * GNAW_PITCH;
        this.body.y -= gnaw * GNAW_RAISE;
        this.body.z += gnaw * GNAW_BACK;
        this.head.xRot += gnaw * 0.75f;
        this.jaw.xRot += gnaw * (0.1f + 0.12f * Mth.sin(age * 2.6f));
        this.head.yRot += gnaw * 0.1f * Mth.sin(age * 0.5f);

        // --- head look: damped yaw/pitch, attenuated by the alarm/gnaw poses ---
        this.head.yRot += Mth.clamp(state.yRot, -40.0f, 40.0f) * (float) (Math.PI / 180.0) * 0.6f * (1.0f - sit);
        this.head.xRot += Mth.clamp(state.xRot, -30.0f, 30.0f) * (float) (Math.PI / 180.0) * 0.5f * (1.0f - sit);

        // Head scale is set only for babies and never reset here, so this relies on the per-frame
        // reset to return adults to 1.
        if (state.isBaby) {
            this.head.xScale = 1.3f;
            this.head.yScale = 1.3f;
            this.head.zScale = 1.3f;
        }

        this.plant.clear();
        // Plant entries are {z, lift}: hind paws sit at zero, front paws move back and up with the
        // pose.
        if (sit > 0.0f) {
            // Hind paws stay planted; front paws get a per-pose plant target.
            float fz = -1.0f * alarm - 1.6f * gnaw;
            // At full alarm the front paws get z -1.0 and lift 3.4; at full gnaw, -1.6 and 3.0.
            float fl = 3.4f * alarm + 3.0f * gnaw;
            this.plant.put("left_hind", new float[]{0.0f, 0.0f});
            this.plant.put("right_hind", new float[]{0.0f, 0.0f});
            this.plant.put("left_front", new float[]{fz, fl});
            this.plant.put("right_front", new float[]{fz, fl});
        }
        // Stride amount fades out while sitting.
        this.legs.pose(phase, amount * (1.0f - sit), run, this.plant);

        // Tilt the front paws by the sitting intensity.
        this.leftFrontPaw.xRot -= sit * 1.2f;
        // Runs after legs.pose so the tilt is added on top of the leg solve and isn't overwritten
        // by it.
        this.rightFrontPaw.xRot -= sit * 1.2f;
    }
}
