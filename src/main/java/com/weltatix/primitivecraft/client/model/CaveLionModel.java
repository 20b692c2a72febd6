package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.CaveLionRenderer;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.gait.CaveLionGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * The cave lion's pose: the walking and galloping body motion, the stalking
 * crouch, lying down to rest, the roar, the bite and forepaw swat, tail and
 * ear fidgets, head tracking, the male's ruff and the enlarged cub head.
 */
public class CaveLionModel extends EntityModel<CaveLionRenderer.State> {
    /** How far the body drops at full crouch. */
    private static final float CROUCH_DROP = 3f;

    /** How far the body drops when lying down to rest. */
    private static final float REST_DROP = 6.5f;

    /** The lying-down leg pitch (radians) for the upper, lower and foot
     *  segments of the front and hind legs. */
    private static final float[] LIE_FRONT = {-1.45f, 0.05f, 1.40f};
    /**
     * Lying pitches are absolute targets, not offsets; they replace the stepped pose in proportion
     * to rest.
     */
    private static final float[] LIE_HIND = {-1.20f, 2.30f, -1.10f};

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftEar;
    private final ModelPart ruff;
    private final ModelPart tail;
    private final ModelPart tailTip;
    private final HerdLegs legs;
    /**
     * Cached in CaveLionGait.SPEC leg order; index 1 is taken as the swatting forepaw below.
     */
    private final ModelPart[][] legParts;
    private final boolean[] front;

    public CaveLionModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = this.body.getChild("neck");
        this.head = this.neck.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.leftEar = this.head.getChild("left_ear");
        this.ruff = this.neck.getChild("ruff");
        this.tail = this.body.getChild("tail");
        this.tailTip = this.tail.getChild("tail_mid").getChild("tail_tip");

        this.legs = new HerdLegs(CaveLionGait.SPEC, this.body);

        // The leg parts, cached in gait order for the lying-down and swat poses.
        GaitSpec.Leg[] specLegs = CaveLionGait.SPEC.legs();
        this.legParts = new ModelPart[specLegs.length][];
        this.front = new boolean[specLegs.length];
        for (int i = 0; i < specLegs.length; i++) {
            String name = specLegs[i].name();
            ModelPart upper = this.body.getChild(name + "_upper");
            ModelPart lower = upper.getChild(name + "_lower");
            this.legParts[i] = new ModelPart[]{upper, lower, lower.getChild(name + "_foot")};
            // Front or hind is decided by the leg name containing "front"; anything else gets the
            // hind lying pose.
            this.front[i] = name.contains("front");
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(CaveLionMesh.create(), 128, 128);
    }

    public static LayerDefinition createCubLayer() {
        return createBodyLayer().apply(MeshTransformer.scaling(0.5f));
    }

    @Override
    public void setupAnim(CaveLionRenderer.State s) {
        super.setupAnim(s);
        float age = s.ageInTicks;
        float phase = s.phase;
        float twoPi = Mth.TWO_PI;
        float walk = s.amount * (1f - s.run);
        float gallop = s.amount * s.run;
        float crouch = s.crouch;
        float rest = s.rest;
        float roar = s.roar;

        // Walk bob at twice the stride rate, a gallop that rocks the body once
        // per stride; neck, head and tail follow the rhythm.
        this.body.y += 0.35f * walk * Mth.cos(2f * twoPi * phase) + gallop * (Mth.sin(twoPi * phase) + 0.6f);
        this.body.xRot += 0.08f * gallop * Mth.cos(twoPi * phase);
        this.neck.zRot += 0.04f * walk * Mth.sin(twoPi * phase);
        this.neck.xRot += 0.05f * walk * Mth.sin(2f * twoPi * phase + 0.8f) - 0.1f * gallop * Mth.cos(twoPi * phase);
        this.head.xRot -= 0.05f * walk * Mth.sin(2f * twoPi * phase + 0.8f) - 0.08f * gallop * Mth.cos(twoPi * phase);
        this.tail.yRot += 0.12f * walk * Mth.sin(twoPi * phase) + 0.2f * gallop * Mth.sin(twoPi * phase);
        this.tail.xRot -= 0.5f * gallop;

        // The stalking crouch: belly low, head to the sights, tail settled.
        this.body.y += CROUCH_DROP * crouch;
        this.neck.xRot += 0.25f * crouch;
        this.head.xRot -= 0.3f * crouch;
        this.tail.xRot += 0.3f * crouch;

        // Resting: the body sinks, the head comes up and the tail curls to
        // the flank; the legs fold further down.
        this.body.y += REST_DROP * rest;
        this.neck.xRot -= 0.25f * rest;
        this.head.xRot += 0.2f * rest;
        this.tail.yRot += 0.9f * rest;
        this.tail.xRot += 0.6f * rest;

        // The roar: head thrown up, jaw wide open.
        this.neck.xRot -= 0.45f * roar;
        this.head.xRot -= 0.25f * roar;
        this.jaw.xRot += 1f * roar;
        this.body.xRot -= 0.06f * roar;

        // Attack swing: the bite.
        float swing = s.attack > 0f ? 1f - s.attack : 0f;
        float bite = swing > 0f ? Mth.sin(Mth.PI * swing) : 0f;
        this.jaw.xRot += 0.9f * bite;
        this.head.xRot += 0.25f * bite;
        this.neck.xRot += 0.2f * bite;

        // Rare tail-tip flicks over a slow tail sway, and an occasional ear twitch.
        float zap = (float) Math.pow(Math.max(0f, Mth.sin(age * 0.08f)), 10);
        this.tail.yRot += 0.15f * Mth.sin(age * 0.06f);
        this.tailTip.yRot += 0.6f * zap * Mth.sin(age * 0.7f);
        this.leftEar.zRot += 0.35f * (float) Math.pow(Math.max(0f, Mth.sin(age * 0.13f + 1f)), 20);

        // Head tracking, clamped, shared between neck and head.
        float yaw = Mth.clamp(s.yRot, -45f, 45f) * Mth.DEG_TO_RAD;
        this.neck.yRot += yaw * 0.4f;
        this.head.yRot += yaw * 0.6f;
        this.head.xRot += Mth.clamp(s.xRot, -30f, 30f) * Mth.DEG_TO_RAD * 0.5f;

        // Set every frame, so a cub that grows into a male shows the ruff without other state.
        this.ruff.visible = s.male && !s.isBaby;
        if (s.isBaby) {
            // Cubs get an enlarged head.
            this.head.xScale = 1.35f;
            this.head.yScale = 1.35f;
            this.head.zScale = 1.35f;
        }

        // Lying and swat adjustments must follow pose, which would otherwise overwrite them.
        this.legs.pose(phase, s.amount, s.run);

        // Lying down: blend each leg segment's pitch toward the lying pose.
        if (rest > 0f) {
            for (int i = 0; i < this.legParts.length; i++) {
                float[] d = this.front[i] ? LIE_FRONT : LIE_HIND;
                for (int k = 0; k < 3; k++) {
                    // At rest 1 the stepped stride is fully replaced; at 0.5 each pitch lands
                    // halfway.
                    this.legParts[i][k].xRot = Mth.lerp(rest, this.legParts[i][k].xRot, d[k]);
                }
            }
        }

        // The swat: one forepaw raised, peaking earlier than the bite.
        float paw = swing > 0f ? Mth.sin(Mth.PI * Math.min(1f, swing * 1.4f)) : 0f;
        if (paw > 0f) {
            ModelPart[] fl = this.legParts[1];
            fl[0].xRot -= 1.3f * paw;
            fl[1].xRot -= 0.4f * paw;
            fl[0].zRot -= 0.25f * paw;
        }
    }
}
