package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.SmilodonRenderer;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.gait.SmilodonGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;

/**
 * Smilodon model. {@code setupAnim} poses the parts purely from {@link SmilodonRenderer.State}:
 * gait, stalk crouch, pounce, pin, attack, tail and ear motion, head look, and the legs.
 */
public class SmilodonModel extends EntityModel<SmilodonRenderer.State> {

    /** Front leg pounce pose (upper, lower, foot xRot). */
    private static final float[] LEAP_FRONT = {-1.25F, 0.55F, 0.60F};
    /** Hind leg pounce pose (upper, lower, foot xRot). */
    private static final float[] LEAP_HIND = {1.05F, -0.35F, 0.45F};
    /** Front leg pin pose (upper, lower, foot xRot). */
    private static final float[] PIN_FRONT = {-0.75F, 0.45F, 0.25F};

    /** How far the body drops at full stalk. */
    private static final float CROUCH_DROP = 4.5F;

    // Leg rig read from SmilodonGait.SPEC.
    private final HerdLegs legs;
    /**
     * One row per SPEC leg, ordered upper, lower, foot, as blend expects.
     */
    private final ModelPart[][] legParts;
    /**
     * True for legs whose SPEC name contains "front"; these take the front leap pose and the pin
     * pose.
     */
    private final boolean[] front;

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart leftSabre;
    private final ModelPart rightSabre;
    private final ModelPart tail;
    private final ModelPart tailTip;

    public SmilodonModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = body.getChild("neck");
        this.head = neck.getChild("head");
        this.jaw = head.getChild("jaw");
        this.leftEar = head.getChild("left_ear");
        this.rightEar = head.getChild("right_ear");
        this.leftSabre = head.getChild("left_sabre");
        this.rightSabre = head.getChild("right_sabre");
        this.tail = body.getChild("tail");
        this.tailTip = tail.getChild("tail_tip");
        // HerdLegs gets the body and the same SPEC, so its leg order matches legParts.
        this.legs = new HerdLegs(SmilodonGait.SPEC, body);

        GaitSpec.Leg[] specLegs = SmilodonGait.SPEC.legs();
        this.legParts = new ModelPart[specLegs.length][];
        this.front = new boolean[specLegs.length];
        for (int i = 0; i < specLegs.length; i++) {
            String name = specLegs[i].name();
            ModelPart upper = body.getChild(name + "_upper");
            ModelPart lower = upper.getChild(name + "_lower");
            this.legParts[i] = new ModelPart[]{upper, lower, lower.getChild(name + "_foot")};
            // Only the name decides front or hind, so a SPEC name must contain "front" to get
            // front poses.
            this.front[i] = name.contains("front");
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(SmilodonMesh.create(), SmilodonMesh.TEXTURE_WIDTH, SmilodonMesh.TEXTURE_HEIGHT);
    }

    /** The cub: the body layer at half scale. */
    public static LayerDefinition createCubLayer() {
        // Uniform scaling of the adult layer; setupAnim then enlarges the cub's head by 1.35 on
        // its own.
        return createBodyLayer().apply(MeshTransformer.scaling(0.5F));
    }

    @Override
    public void setupAnim(SmilodonRenderer.State state) {
        // super.setupAnim resets the parts to their rest pose, which is why every step below adds
        // to the current values with += and -= instead of setting them.
        super.setupAnim(state);
        float ageInTicks = state.ageInTicks;
        float phase = state.phase;
        float twoPi = (float) (Math.PI * 2.0);

        // Split locomotion into walk and gallop weights.
        float walk = state.amount * (1.0F - state.run);
        float gallop = state.amount * state.run;
        float crouch = state.stalk;
        float pounce = state.pounce;
        float pin = state.pin;

        // Gait: body bounce and pitch, neck and head sway.
        body.y += 0.35F * walk * net.minecraft.util.Mth.cos(twoPi * 2.0F * phase)
                + gallop * (net.minecraft.util.Mth.sin(twoPi * phase) + 0.6F);
        body.xRot += 0.08F * gallop * net.minecraft.util.Mth.cos(twoPi * phase);
        neck.zRot += 0.04F * walk * net.minecraft.util.Mth.sin(twoPi * phase);
        neck.xRot += 0.05F * walk * net.minecraft.util.Mth.sin(twoPi * 2.0F * phase + 0.8F)
                - 0.12F * gallop * net.minecraft.util.Mth.cos(twoPi * phase);
        head.xRot -= 0.05F * walk * net.minecraft.util.Mth.sin(twoPi * 2.0F * phase + 0.8F)
                - 0.10F * gallop * net.minecraft.util.Mth.cos(twoPi * phase);

        // Stalk and pin lower the body and lay the ears back.
        body.y += CROUCH_DROP * crouch + 1.5F * pin;
        body.xRot += 0.06F * crouch;
        neck.xRot += 0.30F * crouch;
        head.xRot -= 0.36F * crouch;
        // Ears use crouch + pin, so both at full strength fold them by 1.4 rad.
        leftEar.xRot += 0.70F * (crouch + pin);
        rightEar.xRot += 0.70F * (crouch + pin);
        leftEar.zRot -= 0.40F * (crouch + pin);
        rightEar.zRot += 0.40F * (crouch + pin);
        tail.xRot += 0.35F * crouch;
        // Pounce: body, neck, head and tail stretch out.
        body.xRot -= 0.22F * pounce;
        neck.xRot -= 0.20F * pounce;
        head.xRot -= 0.15F * pounce;
        tail.xRot -= 0.55F * pounce;

        // Pin: head and neck bear down and shake side to side.
        float shake = net.minecraft.util.Mth.sin(ageInTicks * 1.30F);
        body.xRot += 0.12F * pin;
        neck.xRot += 0.45F * pin;
        head.xRot += 0.25F * pin;
        head.yRot += 0.18F * pin * shake;
        neck.yRot += 0.08F * pin * shake;

        // Attack: t runs 0 -> 1 as attack decays; the jaw gapes early and the head stabs late.
        float t = state.attack > 0.0F ? 1.0F - state.attack : 0.0F;
        // Jaw opens and closes over the first 1/1.6 of the attack, about t 0 to 0.625, then stays
        // shut.
        float maw = t > 0.0F ? net.minecraft.util.Mth.sin((float) Math.PI
                * Math.min(1.0F, t * 1.6F)) : 0.0F;
        // The stab runs over t 0.35 to 1.0; at t 0.675 it peaks at 1.
        float shakeHit = t > 0.0F ? net.minecraft.util.Mth.sin((float) Math.PI
                * net.minecraft.util.Mth.clamp((t - 0.35F) / 0.65F, 0.0F, 1.0F)) : 0.0F;

        jaw.xRot += 1.25F * maw + 0.90F * pounce + 0.12F * crouch + 0.50F * pin;
        head.xRot += -0.35F * maw + 0.55F * shakeHit;
        neck.xRot += 0.25F * shakeHit;

        // Tail: idle sway, stalk sweep, gallop swing, and a sparse flick from a sharpened sine.
        float flick = (float) Math.pow(Math.max(0.0F, net.minecraft.util.Mth.sin(ageInTicks * 0.09F)), 12.0);
        tail.yRot += 0.18F * net.minecraft.util.Mth.sin(ageInTicks * 0.07F)
                + 0.12F * crouch * net.minecraft.util.Mth.sin(ageInTicks * 0.60F)
                + 0.15F * gallop * net.minecraft.util.Mth.sin(twoPi * phase);
        tail.xRot -= 0.35F * flick;
        tailTip.yRot += 0.80F * flick * net.minecraft.util.Mth.sin(ageInTicks * 0.90F)
                + 0.35F * crouch * net.minecraft.util.Mth.sin(ageInTicks * 0.90F);

        // Occasional left ear twitch.
        float earTwitch = (float) Math.pow(Math.max(0.0F, net.minecraft.util.Mth.sin(ageInTicks * 0.13F + 1.0F)), 20.0);
        leftEar.zRot += 0.35F * earTwitch;

        // Look: clamped yaw split between neck and head, clamped pitch on the head.
        float yaw = net.minecraft.util.Mth.clamp(state.yRot, -45.0F, 45.0F) * ((float) Math.PI / 180.0F);
        neck.yRot += yaw * 0.4F;
        head.yRot += yaw * 0.6F;
        head.xRot += net.minecraft.util.Mth.clamp(state.xRot, -30.0F, 30.0F) * ((float) Math.PI / 180.0F) * 0.5F;

        // Cubs: larger head, no sabres.
        if (state.isBaby) {
            // Scale is set only for cubs; adult values come from the reset in super.setupAnim.
            head.xScale = 1.35F;
            head.yScale = 1.35F;
            head.zScale = 1.35F;
        }
        // Set every frame in both directions so a part reused for an adult shows its sabres again.
        leftSabre.visible = !state.isBaby;
        rightSabre.visible = !state.isBaby;

        // Legs: gait pose first, then blended toward the pounce and pin poses.
        legs.pose(phase, state.amount, state.run);

        for (int i = 0; i < legParts.length; i++) {
            blend(legParts[i], front[i] ? LEAP_FRONT : LEAP_HIND, pounce);
            if (front[i]) {
                // Pin blends after pounce, so with both active the front legs end nearer the pin
                // pose.
                blend(legParts[i], PIN_FRONT, pin);
            }
        }
    }

    /** Blends the xRot of an upper/lower/foot chain toward {@code target} by {@code weight}. */
    private static void blend(ModelPart[] parts, float[] target, float weight) {
        // Weight 0 leaves the gait pose untouched; weight 1 replaces it, since lerp at 1 returns
        // the target.
        if (weight <= 0.0F) {
            return;
        }
        for (int k = 0; k < 3; k++) {
            parts[k].xRot = net.minecraft.util.Mth.lerp(weight, parts[k].xRot, target[k]);
        }
    }
}
