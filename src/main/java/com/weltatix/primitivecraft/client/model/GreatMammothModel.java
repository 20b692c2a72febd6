package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.GreatMammothRenderState;
import com.weltatix.primitivecraft.entity.boss.GreatMammothPose;
import com.weltatix.primitivecraft.entity.herd.gait.GreatMammothGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * The great mammoth, animated from the shared herd {@code amount/phase/run}
 * walk-run curve (timed by {@link GreatMammothGait}) plus a {@code pose}
 * overlay for rearing, pawing, sleeping and dying.
 *
 * <p>Parts are looked up once in the constructor; per-frame work adds
 * deltas on top of the reset pose.
 */
public class GreatMammothModel extends EntityModel<GreatMammothRenderState> {
    /**
     * Pose drop and the foot plant depths are in pose units; 8 model pixels make one, e.g. a sleep
     * slump of 2.7 units is 21.6 pixels.
     */
    private static final float U = 8f; // pose units to model pixels

    private final ModelPart body, head;
    private final ModelPart trunk, trunk2, trunk3, trunk4, trunkTip;
    private final ModelPart leftEar, rightEar;
    private final ModelPart tail;
    private final ModelPart leftSkirtFront, rightSkirtFront, leftSkirtRear, rightSkirtRear;
    private final ModelPart chestMane, rumpMane;
    private final HerdLegs legs;
    // per-frame foot plants (dz, lift) by leg, cleared and rebuilt for the active overlay
    private final Map<String, float[]> plant = new HashMap<>();

    public GreatMammothModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        ModelPart chest = body.getChild("chest");
        ModelPart barrel = body.getChild("barrel");
        ModelPart rump = barrel.getChild("rump");
        this.head = body.getChild("head");
        this.trunk = head.getChild("trunk");
        this.trunk2 = trunk.getChild("trunk_2");
        this.trunk3 = trunk2.getChild("trunk_3");
        this.trunk4 = trunk3.getChild("trunk_4");
        this.trunkTip = trunk4.getChild("trunk_tip");
        this.leftEar = head.getChild("left_ear");
        this.rightEar = head.getChild("right_ear");
        this.tail = rump.getChild("tail");
        this.leftSkirtFront = chest.getChild("left_skirt_front");
        this.rightSkirtFront = chest.getChild("right_skirt_front");
        this.leftSkirtRear = barrel.getChild("left_skirt_rear");
        this.rightSkirtRear = barrel.getChild("right_skirt_rear");
        this.chestMane = chest.getChild("chest_mane");
        this.rumpMane = rump.getChild("rump_mane");
        this.legs = new HerdLegs(GreatMammothGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(GreatMammothMesh.create(), 512, 512);
    }

    private void plantFoot(String leg, float dz, float lift) {
        plant.put(leg, new float[]{dz, lift});
    }

    @Override
    public void setupAnim(GreatMammothRenderState state) {
        super.setupAnim(state);
        GreatMammothPose overlay = state.pose;
        float animationPosition = state.ageInTicks;
        float animationSpeed = state.phase;
        // animationSpeed holds the gait phase, not a speed; the stride terms use one or two full
        // turns per phase cycle.
        float tau = (float) (Math.PI * 2.0);
        float walk = state.amount * (1f - state.run);
        float run = state.amount * state.run;
        float breathe = Mth.sin(animationPosition * 0.05f);
        float sleep = overlay.sleep;
        body.y += (walk * 0.5f * Mth.cos(2f * tau * animationSpeed)
                + run * (0.8f * Mth.cos(2f * tau * animationSpeed) + 0.5f));
        // slow barrel breathing, deepening at rest
        body.y += 0.25f * breathe * (0.4f + 0.6f * sleep);
        // pose drop and rear, plus the sleeping slump
        body.y += overlay.drop * U + sleep * 2.7f * U;
        body.xRot += -0.58f * overlay.rear + 0.03f * sleep;

        float look = Mth.clamp(state.yRot, -25f, 25f) * (float) (Math.PI / 180.0);
        head.xRot += (0.035f * walk + 0.05f * run) * Mth.sin(2f * tau * animationSpeed + 0.7f)
                + overlay.headPitch + 0.1f * sleep + 0.02f * breathe;
        head.yRot += look + overlay.headYaw + overlay.shake;

        // trunk: a slow wave runs down the segments, plus the pose's trunk angles
        trunk.xRot += 0.06f * Mth.sin(animationPosition * 0.05f)
                + 0.1f * state.amount * Mth.cos(tau * animationSpeed) + overlay.trunk + (-0.55f * sleep);
        trunk.zRot += 0.05f * Mth.sin(animationPosition * 0.037f);
        trunk2.xRot += 0.07f * Mth.sin(animationPosition * 0.05f - 0.7f) + overlay.trunkMid + 0.3f * sleep;
        trunk3.xRot += 0.08f * Mth.sin(animationPosition * 0.05f - 1.2f) + 0.5f * overlay.trunkMid + 0.35f * sleep;
        trunk4.xRot += 0.09f * Mth.sin(animationPosition * 0.05f - 1.6f) + 0.5f * overlay.trunkTip + 0.3f * sleep;
        trunkTip.xRot += 0.12f * Mth.sin(animationPosition * 0.05f - 2f) + overlay.trunkTip;

        // flapping ears, spread by the pose's ears amount
        leftEar.yRot += 0.1f * Mth.sin(animationPosition * 0.07f) - 0.5f * overlay.ears;
        rightEar.yRot += -0.1f * Mth.sin(animationPosition * 0.07f) + 0.5f * overlay.ears;

        // tail swish, damped as the pose raises the tail
        tail.xRot += -0.9f * overlay.tail;
        tail.zRot += 0.22f * Mth.sin(animationPosition * 0.09f) * (1f - overlay.tail);

        // skirt sway on the gait + spread while sleeping; manes settle in sleep
        float sw = 0.05f * Math.abs(Mth.sin(tau * animationSpeed)) * state.amount;
        leftSkirtFront.zRot += -sw + (-0.3f * sleep);
        rightSkirtFront.zRot += sw + 0.3f * sleep;
        leftSkirtRear.zRot += -sw * 0.8f + (-0.3f * sleep);
        rightSkirtRear.zRot += sw * 0.8f + 0.3f * sleep;
        chestMane.xRot += -0.04f * state.amount * Mth.sin(2f * tau * animationSpeed) + 0.25f * overlay.rear + (-0.6f * sleep);
        rumpMane.xRot += 0.6f * sleep;

        // plant legs
        plant.clear();
        if (overlay.rear > 0f) { // rearing lifts the forelegs
            float r = overlay.rear;
            plantFoot("left_front", -16f * r, 33.6f * r);
            plantFoot("right_front", -11.2f * r, 28.8f * r);
        }
        if (overlay.paw > 0f) { // paw with the right forefoot
            // Pawing replaces any rearing plant for the right forefoot, because later puts
            // overwrite earlier ones.
            plantFoot("right_front", -9.6f * overlay.paw, 11.2f * overlay.paw);
        }
        if (sleep > 0f) { // curl the four feet under the body
            String[] names = {"left_front", "right_front", "left_hind", "right_hind"};
            float[] dzs = {1.2f, 1.2f, -1f, -1f};
            for (int i = 0; i < 4; i++) {
                float[] prev = plant.getOrDefault(names[i], new float[]{0f, 0f});
                // Sleep blends from whatever plant is already set toward the tucked position, e.g.
                // sleep 0.5 on a rearing foreleg halves its dz and lift and adds half the tuck.
                plantFoot(names[i], prev[0] * (1f - sleep) + dzs[i] * U * sleep, prev[1] * (1f - sleep));
            }
        }
        if (state.dying > 0f) {
            // death: the forelegs kneel, then the hind legs fold; the head and
            // trunk follow the last trumpet, then go limp
            float kneel = overlay.kneel, fold = overlay.fold;
            body.xRot += 0.22f * kneel - 0.22f * fold; // pitch forward on the knees, back as it folds
            body.y += (1.7f * kneel + 1.6f * fold) * U; // sink, then flatten, to the ground
            head.xRot += 0.25f * kneel - 0.55f * overlay.trumpet + 0.45f * overlay.limp;
            head.yRot += overlay.sway;
            trunk.xRot += -1.6f * overlay.trumpet + 0.4f * overlay.limp;
            trunk2.xRot += -0.7f * overlay.trumpet + 0.3f * overlay.limp;
            trunkTip.xRot += -0.6f * overlay.trumpet;
            // Dying plants are put last, so they override the rear, paw and sleep plants for all
            // four legs.
            plantFoot("left_front", 12.8f * kneel, 0f); // legs fold under as it goes down
            plantFoot("right_front", 12.8f * kneel, 0f);
            plantFoot("left_hind", -9.6f * fold, 0f);
            plantFoot("right_hind", -9.6f * fold, 0f);
        }

        legs.pose(animationSpeed, state.amount, state.run, plant);
    }
}
