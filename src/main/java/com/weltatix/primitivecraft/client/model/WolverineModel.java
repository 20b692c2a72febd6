package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.WolverineRenderer;
import com.weltatix.primitivecraft.entity.wild.WolverineGait;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Wolverine, procedural only:
 * <ul>
 *   <li><b>Walk / run</b> (amount, run): body bob and pitch, neck and head
 *       counter-motion, tail swing.</li>
 *   <li><b>Snarl</b> (snarl): posture drop, ears flattened, tail up and
 *       fluffed, jaw open.</li>
 *   <li><b>Carry</b> (held item): lowered neck, jaw slightly open.</li>
 *   <li><b>Raid</b> (raid): crouched stalk, head low, front paws planted.</li>
 *   <li><b>Eat</b>: body drops, head down, chewing.</li>
 *   <li><b>Sleep</b> (rest): body drops, legs folded under, tail wrapped,
 *       head tucked, ears back, slow breathing.</li>
 * </ul>
 */
public class WolverineModel extends EntityModel<WolverineRenderer.State> {
    /**
     * Body offsets in model pixels; positive y moves the body down, toward the ground.
     */
    private static final float SNARL_DROP = 1.2F;
    private static final float EAT_DROP = 4.0F;
    private static final float REST_DROP = 4.6F;
    private static final float RAID_PITCH = 0.42F;

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart tail;
    private final ModelPart tailBrush;
    private final HerdLegs legs;
    /**
     * Per-leg overrides keyed by leg prefix; cleared and refilled every frame before being handed
     * to the legs.
     */
    private final Map<String, float[]> plant = new HashMap<>();

    public WolverineModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = body.getChild("neck");
        this.head = neck.getChild("head");
        this.jaw = head.getChild("jaw");
        this.leftEar = head.getChild("left_ear");
        this.rightEar = head.getChild("right_ear");
        this.tail = body.getChild("tail");
        this.tailBrush = tail.getChild("tail_brush");
        // The leg helper takes the body, not the root, so leg segments follow body bob and pitch.
        this.legs = new HerdLegs(WolverineGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(WolverineMesh.create(), WolverineMesh.TEXTURE_WIDTH, WolverineMesh.TEXTURE_HEIGHT);
    }

    /** Kit layer: the adult geometry scaled to 0.6. */
    public static LayerDefinition createKitLayer() {
        // Scales every part uniformly, pivots included, so the kit keeps adult proportions.
        return createBodyLayer().apply(MeshTransformer.scaling(0.6F));
    }

    /**
     * Applies the pivot chain from the root down to the jaw, so a held item
     * can be placed in the mouth.
     */
    public void translateToMouth(PoseStack poseStack) {
        // Order must follow the hierarchy from root to jaw; skipping a part would leave the item
        // off the mouth.
        root().translateAndRotate(poseStack);
        body.translateAndRotate(poseStack);
        neck.translateAndRotate(poseStack);
        head.translateAndRotate(poseStack);
        jaw.translateAndRotate(poseStack);
    }

    @Override
    public void setupAnim(WolverineRenderer.State state) {
        // Resets every part to its rest pose first, so all the += below are offsets from the mesh
        // values.
        super.setupAnim(state);
        float phase = state.phase;
        float t = state.ageInTicks;
        float tau = Mth.TWO_PI;
        float snarl = state.snarl;
        float eat = state.eat;
        float rest = state.rest;
        float raid = state.raid;
        // Carrying is all or nothing, with no fade.
        float carry = state.heldItem.isEmpty() ? 0.0F : 1.0F;
        // Eat, rest and raid poses fade out locomotion and head tracking.
        float still = 1.0F - Math.max(eat, Math.max(rest, raid));
        // Walk and lope split the movement amount by run, so together they always equal amount
        // times still.
        float walk = state.amount * (1.0F - state.run) * still;
        float lope = state.amount * state.run * still;

        // ── Locomotion ───────
        body.y += 0.25F * walk * Mth.cos(2.0F * tau * phase)
                + lope * (0.9F * Mth.sin(tau * phase) + 0.6F);
        body.xRot += 0.12F * lope * Mth.cos(tau * phase);
        neck.xRot += 0.05F * walk * Mth.sin(2.0F * tau * phase + 0.6F) - 0.14F * lope * Mth.cos(tau * phase);
        head.xRot -= 0.03F * walk * Mth.sin(2.0F * tau * phase + 0.6F) - 0.08F * lope * Mth.cos(tau * phase);
        tail.yRot += 0.12F * walk * Mth.sin(tau * phase);
        tail.xRot += 0.3F * lope - 0.1F * lope * Mth.cos(tau * phase);

        // ── Snarl ─────────────
        body.y += SNARL_DROP * snarl;                      // posture drop
        // Snarl terms are written each frame from the reset pose, so the snarl blends linearly
        // with its weight.
        body.xRot += 0.10F * snarl;                        // weight forward
        neck.xRot += 0.25F * snarl;
        head.xRot -= 0.35F * snarl;                        // head up
        jaw.xRot += snarl * (0.55F + 0.08F * Mth.sin(t * 1.7F));  // jaw open, quivering
        leftEar.xRot += 0.7F * snarl;                      // ears flattened
        rightEar.xRot += 0.7F * snarl;
        tail.xRot += 0.55F * snarl;                        // tail up
        float bristle = 1.0F + 0.2F * snarl;
        // Scale is reset only where the base call restores it; it is set directly rather than
        // added.
        tailBrush.xScale = bristle;
        tailBrush.yScale = bristle;
        tailBrush.zScale = bristle;

        // Attack snap: jaw opens and closes, neck lunges forward.
        float t2 = state.attack > 0.0F ? 1.0F - state.attack : 0.0F;
        // Attack counts down from 1; the snap is a half sine, 0 at start and end, peaking when t2
        // is 0.5.
        float snap = t2 > 0.0F ? Mth.sin(Mth.PI * t2) : 0.0F;
        // Jaw term peaks early: at t2 0.25 it is 0.8 times 0.707 times 0.75, about 0.42 rad.
        jaw.xRot += 0.8F * snap * (1.0F - t2);
        neck.xRot -= 0.25F * snap;
        head.xRot += 0.1F * snap;
        body.z -= 1.2F * snap;

        // ── Body poses ─────────
        // Carry: neck lowered, jaw slightly open.
        neck.xRot -= 0.22F * carry * (1.0F - eat);
        // Carry is faded by eat so the open-jaw and lowered-neck carry pose does not stack with
        // the eating pose.
        jaw.xRot += 0.15F * carry * (1.0F - eat);

        // Raid: crouched stalk — body lowered, head down, sniffing.
        body.xRot -= 0.42F * raid;
        body.y -= 0.5F * raid;
        neck.xRot += 0.55F * raid;
        head.xRot += 0.25F * raid + 0.08F * raid * Mth.sin(t * 0.9F);  // ground sniffing
        jaw.xRot += 0.2F * raid * Math.max(0.0F, Mth.sin(t * 0.9F));   // follows the sniff
        tail.xRot -= 0.25F * raid;

        // Eat: head down, slow chewing.
        body.y += EAT_DROP * eat;
        neck.xRot += 0.12F * eat;
        head.xRot += -0.05F * eat + 0.1F * eat * Mth.sin(t * 0.8F);
        head.zRot += 0.15F * eat * Mth.sin(t * 0.4F);
        jaw.xRot += eat * (0.15F + 0.15F * Math.max(0.0F, Mth.sin(t * 1.6F)));
        tail.xRot -= 0.25F * eat;

        // Sleep: full curl — body to the ground, tail wrapped around,
        // head tucked, ears back, slow breathing.
        body.y += REST_DROP * rest;
        neck.xRot += 0.10F * rest;
        neck.yRot += 0.45F * rest;                         // neck curls toward the tail
        head.zRot -= 0.25F * rest;                         // tucked toward the curl
        tail.yRot -= 0.9F * rest;                          // tail wraps around
        tail.xRot -= 0.35F * rest;
        tailBrush.yRot -= 0.6F * rest;                     // brush curls further
        leftEar.xRot += 0.3F * rest;
        rightEar.xRot += 0.3F * rest;
        // Breathing is scaled by rest, so it vanishes when awake.
        body.y += 0.12F * Mth.sin(t * 0.1F) * rest;        // slow breathing

        // ── Idle: short ear flicks, slow tail sway ──
        leftEar.yRot += 0.18F * (float) Math.pow(Math.max(0.0F, Mth.sin(t * 0.13F)), 16.0);
        rightEar.yRot -= 0.18F * (float) Math.pow(Math.max(0.0F, Mth.sin(t * 0.13F + 2.0F)), 16.0);
        tail.zRot += 0.1F * Mth.sin(t * 0.08F) * (1.0F - rest);

        // ── Head tracking — standing only ────────
        float look = still;
        // Angles are clamped in degrees before conversion, limiting neck plus head yaw to 45 times
        // 0.8, so 36 degrees.
        float yaw = Mth.clamp(state.yRot, -45.0F, 45.0F) * Mth.DEG_TO_RAD;
        neck.yRot += yaw * 0.45F * look;
        head.yRot += yaw * 0.35F * look;
        head.xRot += Mth.clamp(state.xRot, -30.0F, 30.0F) * Mth.DEG_TO_RAD * 0.5F * look;

        // Enlarges only the head; with the 0.6 kit layer the head ends at 0.78 of adult size.
        if (state.isBaby) {
            head.xScale = 1.3F;
            head.yScale = 1.3F;
            head.zScale = 1.3F;
        }

        // ── Raid: per-leg overrides plant the front paws ahead ──
        plant.clear();
        if (raid > 0.0F) {
            plant.put("left_front", new float[]{-1.0F * raid, 7.0F * raid});
            plant.put("right_front", new float[]{-1.4F * raid, 6.4F * raid});
            plant.put("left_hind", new float[]{0.0F, 0.0F});
            plant.put("right_hind", new float[]{0.0F, 0.0F});
        }

        // ── Eat/rest: fold every leg under the body ────────────────
        float folded = Math.max(eat, rest);
        // Runs after the raid block, so while folded every leg entry is overwritten and folding
        // wins over raid.
        if (folded > 0.0F) {
            plant.put("left_front", new float[]{-3.2F * folded, 0.0F});
            plant.put("right_front", new float[]{-2.6F * folded, 0.0F});
            plant.put("left_hind", new float[]{2.6F * folded, 0.0F});
            plant.put("right_hind", new float[]{2.2F * folded, 0.0F});
        }

        // Movement amount is faded by still, so poses that stop locomotion also stop the stride.
        legs.pose(phase, state.amount * still, state.run, plant);
    }
}
