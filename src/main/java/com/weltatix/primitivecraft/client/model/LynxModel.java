package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.LynxRenderer;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.wild.LynxGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/** The lynx — a cat rig with three-segment legs. */
public class LynxModel extends EntityModel<LynxRenderer.State> {
    /** Posture drops (pixels) toward the ground, per behavior. */
    private static final float CROUCH_DROP = 2f, PERCH_DROP = 4.6f, FEED_DROP = 3.2f, PIN_DROP = 1.6f;
    /** Per-end leg poses [front/hind]: {hip, knee, ankle} x rotation (rad).
     *  LIE — gathered as the body settles; LEAP — gathered tight mid-air. */
    private static final float[][] LIE = {
            {-1.25f, 2.5f, -1.25f},  {-1.55f, 2.95f, -1.4f}};
    private static final float[][] LEAP = {
            {-1.25f, 0.3f, 0.8f},    {0.95f, 0.5f, -0.4f}};
    /** Climb pose per joint [front/hind][reach/plant][joint{hip,knee,ankle}] — lerped over each
     *  climb step. */
    private static final float[][][] CLIMB_REACH = {
            {{-1.55f, 1.2f, 0.6f},  {-0.6f, 0.6f, 0.2f}},
            {{-0.4f, 1.5f, -0.3f},  {0.35f, 0.8f, 0.1f}}};
    /** Vertical climb: tilt upright, lift (px), pull in toward the wall, limb splay (rad). */
    private static final float CLIMB_PITCH = -1.35f, CLIMB_RISE = -2.5f, CLIMB_IN = -1f, CLIMB_SPLAY = 0.55f;

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart tail;
    /** Gait-driven leg posing, the leg specs and the parts each leg drives: {hip, knee, ankle}. */
    private final HerdLegs legs;
    private final GaitSpec.Leg[] legSpecs;
    private final ModelPart[][] legParts;

    public LynxModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = body.getChild("neck");
        this.head = neck.getChild("head");
        this.jaw = head.getChild("jaw");
        this.leftEar = head.getChild("left_ear");
        this.rightEar = head.getChild("right_ear");
        this.tail = body.getChild("tail");
        this.legs = new HerdLegs(LynxGait.SPEC, root.getChild("body"));
        this.legSpecs = LynxGait.SPEC.legs();
        this.legParts = new ModelPart[legSpecs.length][3];
        for (int i = 0; i < legSpecs.length; i++) {
            String n = legSpecs[i].name();
            ModelPart upper = root.getChild("body").getChild(n + "_upper");
            ModelPart lower = upper.getChild(n + "_lower");
            legParts[i] = new ModelPart[] {upper, lower, lower.getChild(n + "_foot")};
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(LynxMesh.create(), 64, 64);
    }

    /** The kitten variant — the adult rig scaled down around its root. */
    public static LayerDefinition createKittenLayer() {
        return createBodyLayer().apply(MeshTransformer.scaling(
                LynxGait.SPEC.youngScale()));
    }

    @Override
    public void setupAnim(LynxRenderer.State state) {
        // The super call resets every part to its default pose; everything below adds onto that
        // base, so the blocks stack.
        super.setupAnim(state);
        float phase = state.phase;
        float amount = state.amount;
        float run = state.run;
        float age = state.ageInTicks;
        float sta = state.stalk;
        float per = state.perch;
        float tel = state.tell;
        float lea = state.leap;
        float pin = state.pin;
        float fed = state.feed;
        float hiss = state.hiss;
        float climb = state.climb;
        float TAU = (float) (Math.PI * 2.0);

        // 1 on the ground .. 0 climbing or leaping.
        float ground = 1f - Math.max(climb, lea);
        // Walk and run split the amount by run and both fade off the ground; at amount 1, run
        // 0.25, ground 1 this gives walkA 0.75 and runA 0.25.
        float walkA = amount * (1f - run) * ground, runA = amount * run * ground;

        // A walk (gentle two-beat bob) or a bounding gallop (body rise and arch).
        body.y += 0.25f * walkA * Mth.cos(2f * TAU * phase)
                + runA * (0.8f * Mth.sin(TAU * phase) + 0.4f);
        body.xRot += 0.10f * runA * Mth.cos(TAU * phase);
        neck.xRot += 0.04f * walkA * Mth.sin(2f * TAU * phase + 0.8f) - 0.10f * runA * Mth.cos(TAU * phase);   // head leads the gallop
        head.xRot -= 0.04f * walkA * Mth.sin(2f * TAU * phase + 0.8f) - 0.08f * runA * Mth.cos(TAU * phase);
        tail.xRot -= 0.30f * runA;
        tail.yRot += 0.10f * walkA * Mth.sin(TAU * phase);

        // Stalking: belly low, head forward, tail low.
        body.y += CROUCH_DROP * sta;
        neck.xRot += 0.3f * sta;
        head.xRot -= 0.3f * sta;
        tail.xRot += 0.2f * sta;

        // Perching and feeding: the body settles low; the legs fold into the lie pose below.
        float lie = Math.max(per, fed);
        body.y += PERCH_DROP * per + FEED_DROP * fed;
        neck.xRot += 0.45f * per + 0.75f * fed;
        head.xRot += 0.25f * per + 0.35f * fed;
        tail.xRot -= 0.55f * per;

        // Tell: raised crouch with a body sway, a tail sway and twitching ears.
        float bobT = Mth.sin(age * 1.6f);
        body.y -= 1.2f * tel;
        body.xRot += 0.14f * tel;
        body.yRot += 0.06f * tel * bobT;
        tail.yRot += 0.35f * tel * Mth.sin(age * 1.1f);
        leftEar.zRot += tel * (0.35f + 0.35f * Mth.sin(age * 2.3f));
        rightEar.zRot -= tel * (0.35f + 0.35f * Mth.sin(age * 2.3f + 1.7f));
        leftEar.xRot -= 0.25f * tel;
        rightEar.xRot -= 0.25f * tel;

        // Pounce: the body pitches into the leap, neck and head up, tail swung.
        body.xRot += 0.35f * lea;
        neck.xRot -= 0.30f * lea;
        head.xRot -= 0.10f * lea;
        tail.xRot += 0.70f * lea;

        // Pinned prey: the body drops, neck and head bend down and the head jerks side to side.
        body.y += PIN_DROP * pin;
        body.xRot += 0.08f * pin;
        neck.xRot += 0.55f * pin;
        head.xRot += 0.35f * pin;
        head.yRot += 0.12f * pin * Mth.sin(age * 1.1f);
        // Feeding: a slow head sway.
        head.yRot += 0.20f * fed * Mth.sin(age * 0.35f);

        // Hiss: ears flat against the head, head down + forward, body sunk, tail swung.
        leftEar.xRot += 1.0f * hiss;
        rightEar.xRot += 1.0f * hiss;
        leftEar.zRot -= 0.5f * hiss;
        rightEar.zRot += 0.5f * hiss;
        neck.xRot += 0.35f * hiss;
        head.xRot -= 0.45f * hiss;
        body.y += 0.8f * hiss;
        tail.xRot += 0.30f * hiss;

        // Wall climb: the body tips up toward the wall and shifts in; the legs are driven below.
        body.xRot += CLIMB_PITCH * climb;
        body.y += CLIMB_RISE * climb;
        body.z += CLIMB_IN * climb;
        neck.xRot += 0.55f * climb;
        head.xRot += 0.3f * climb;
        tail.xRot += 0.5f * climb;
        body.zRot += 0.06f * climb * Mth.sin(TAU * state.climbPhase);   // climbing weight-shift

        // The mouth: opened by the bite, the leap, the pin and the hiss, and in gentle gulps while
        // feeding. The sources add up.
        jaw.xRot += 0.8f * state.bite + 0.6f * lea + 0.35f * pin + 0.9f * hiss
                + fed * (0.15f + 0.15f * Mth.sin(age * 0.9f));

        // A sparse idle twitch.
        float tw = (float) Math.pow(Math.max(0f, Mth.sin(age * 0.13f + 1.0f)), 20.0);
        // Raising sin to the 20th power leaves it near zero except close to its peaks, so twitches
        // are brief and rare; the tell suppresses them.
        leftEar.zRot += 0.3f * tw * (1f - tel);

        // Slow idle tail sway, off while climbing.
        tail.yRot += 0.08f * Mth.sin(age * 0.07f) * (1f - climb);

        // Head tracking fades out while climbing, pinning or feeding.
        float trk = 1f - Math.max(climb, Math.max(pin, fed));
        // Look angles are clamped in degrees before conversion, then scaled down so the head
        // follows only part of the look.
        head.yRot += Mth.clamp(state.yRot, -45f, 45f) * (float) (Math.PI / 180.0) * 0.6f * trk;
        head.xRot += Mth.clamp(state.xRot, -40f, 40f) * (float) (Math.PI / 180.0) * 0.5f * trk;

        if (state.isBaby) {
            head.xScale = 1.4f;
            head.yScale = 1.4f;
            head.zScale = 1.4f;
        }

        // Gait amount is cut by both ground and lie, so striding fades out while airborne, perched
        // or feeding.
        legs.pose(phase, amount * ground * (1f - lie), run);

        // The climb legs: each leg alternates reach and plant with the climb phase (diagonal pairs
        // in step); the lie, leap and climb poses blend over the gait pose.
        float climbPh = state.climbPhase - Mth.floor(state.climbPhase);
        for (int i = 0; i < legSpecs.length; i++) {
            String name = legSpecs[i].name();
            // Leg roles come from spec name substrings, so spec names must contain front/hind and
            // left/right for these rules to apply.
            int end = name.contains("front") ? 0 : 1;
            float side = name.startsWith("left") ? 1f : -1f;
            // Left-front and right-hind share offset 0 and the other diagonal is half a cycle off,
            // so diagonal pairs reach together.
            float duty = (name.equals("left_front") || name.equals("right_hind")) ? 0f : 0.5f;
            // Load runs 0 at phase 0 to 1 at phase 0.5 and back: at climbPh 0.25 with duty 0 it is
            // 0.5, halfway between reach and plant.
            float load = 0.5f - 0.5f * Mth.cos(TAU * (climbPh + duty));
            ModelPart[] parts = legParts[i];
            for (int k = 0; k < 3; k++) {
                float climbX = Mth.lerp(load, CLIMB_REACH[end][0][k], CLIMB_REACH[end][1][k]);
                float rx = parts[k].xRot;
                // The blends run in sequence, each pulling toward its target by its weight, so
                // later poses override earlier ones; at climb 1 the climb pose wins whatever lie
                // and leap are.
                rx += (LIE[end][k] - rx) * lie;
                rx += (LEAP[end][k] - rx) * lea;
                rx += (climbX - rx) * climb;
                parts[k].xRot = rx;
            }
            // Wall pose: legs splay out sideways.
            parts[0].zRot += side * CLIMB_SPLAY * climb;
            // The gait strides forward/back; fade that out as the cat leaves the ground.
            float hipZ = legSpecs[i].hipZ();
            // Pulls the hip's z back toward its spec rest value in proportion to lost ground
            // contact; at ground 0 the stride offset is gone.
            parts[0].z = hipZ + (parts[0].z - hipZ) * ground;
        }
        // Pinning: the front legs pull back.
        if (pin > 0f) {
            for (int i = 0; i < legSpecs.length; i++) {
                if (legSpecs[i].name().contains("front")) {
                    legParts[i][0].xRot -= 0.55f * pin;
                    legParts[i][1].xRot -= 0.35f * pin;
                }
            }
        }
    }
}
