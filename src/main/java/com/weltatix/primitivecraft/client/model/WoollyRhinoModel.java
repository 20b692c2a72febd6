package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.WoollyRhinoRenderer;
import com.weltatix.primitivecraft.entity.herd.gait.WoollyRhinoGait;

import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Woolly rhino model: the barrel body, legs driven by the herd gait, a tail
 * wag, and poses layered on top from the render state:
 * <ul>
 *   <li>{@code charge}: body lean, neck and head dropped, ears pinned, tail
 *       raised;</li>
 *   <li>{@code warn}: head snorts and tosses, body hops, tail flicks, and the
 *       right foreleg paws the ground ({@link #pawFoot});</li>
 *   <li>{@code winded}: neck and head lowered, chest heaving
 *       ({@code body.xScale} carries the breathing), ear flicker;</li>
 *   <li>{@code toss}: neck and head scoop upward while it runs.</li>
 * </ul>
 */
public class WoollyRhinoModel extends EntityModel<WoollyRhinoRenderer.State> {

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart hornMid;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart tail;
    /**
     * Built over the body so the leg poses are set on the leg parts that hang from it.
     */
    private final HerdLegs legs;

    public WoollyRhinoModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = body.getChild("neck");
        this.head = neck.getChild("head");
        this.hornMid = head.getChild("horn").getChild("horn_mid");
        this.leftEar = head.getChild("left_ear");
        this.rightEar = head.getChild("right_ear");
        this.tail = body.getChild("tail");
        this.legs = new HerdLegs(WoollyRhinoGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(WoollyRhinoMesh.create(), WoollyRhinoMesh.TEXTURE_WIDTH, WoollyRhinoMesh.TEXTURE_HEIGHT);
    }

    /** The calf layer: the same mesh at 0.5×. */
    public static LayerDefinition createCalfLayer() {
        // Scaling the whole layer halves every box and offset, so the calf keeps the adult's
        // proportions; setupAnim then enlarges the calf head by 1.3.
        return createBodyLayer().apply(MeshTransformer.scaling(0.5f));
    }

    @Override
    public void setupAnim(WoollyRhinoRenderer.State state) {
        // The call to super resets every part to its mesh pose, which is why the code below can
        // add to rotations with += each frame without them building up.
        super.setupAnim(state);
        float time = state.ageInTicks;
        float phase = state.phase;
        float tau = (float) (2.0 * Math.PI);
        // walk and trot share amount by run: with amount 1 and run 0.25, walk is 0.75 and trot
        // 0.25.
        float walk = state.amount * (1.0f - state.run);
        float trot = state.amount * state.run;
        float charge = state.charge;
        float warn = state.warn;
        float winded = state.winded;

        // Gait bob and sway.
        body.y += 0.3f * walk * Mth.cos(2.0f * tau * phase)
                + trot * (0.8f * Mth.cos(2.0f * tau * phase) + 0.5f);
        body.xRot += 0.03f * trot * Mth.sin(2.0f * tau * phase);
        neck.xRot += 0.06f * walk * Mth.sin(2.0f * tau * phase + 0.6f)
                + 0.08f * trot * Mth.sin(2.0f * tau * phase + 0.9f);
        head.xRot += 0.04f * walk * Mth.sin(2.0f * tau * phase + 1.2f);

        // Tail: the walking wag.
        tail.zRot += 0.15f * walk * Mth.sin(tau * phase);

        // Charge: head down, ears pinned.
        body.xRot += 0.05f * charge;
        neck.xRot += 0.2f * charge;
        head.xRot += 0.15f * charge;
        leftEar.xRot += 0.7f * charge;   // ears flat
        rightEar.xRot += 0.7f * charge;
        tail.xRot -= 1.2f * charge;

        // Warn: snorting head, tossing neck.
        float snort = (float) Math.pow(Math.max(0.0f, Mth.sin(time * 0.35f)), 6.0); // sharp snort pulses
        float jab = Mth.sin(time * 0.22f);                                           // slow head toss
        head.xRot -= warn * (0.35f * snort + 0.15f);
        neck.yRot += warn * 0.35f * jab;
        head.zRot += warn * 0.25f * jab;
        body.xRot -= warn * 0.03f;
        // Keeping only the positive half of the sine and squaring it gives short hops with pauses
        // between them.
        float bounce = Math.max(0.0f, Mth.sin(time * 0.09f * tau));
        body.y += warn * 0.3f * bounce * bounce;                                     // rhythmic hop
        tail.yRot += warn * 0.4f * Mth.sin(time * 0.9f);                             // tail flicks

        // Toss: scoop the neck and head while toss runs down from 1.
        if (state.toss > 0.0f) {
            // As toss falls from 1 to 0 the scoop goes 0 to 1 to 0, peaking at toss 0.5.
            float scoop = Mth.sin((float) Math.PI * (1.0f - state.toss));
            neck.xRot -= 0.45f * scoop;
            head.xRot -= 0.7f * scoop;
        }

        // Winded: chest heaving (body.xScale carries the breathing), neck
        // and head lowered.
        neck.xRot += 0.2f * winded;
        head.xRot += 0.15f * winded;
        // Assigned, not added, so it overwrites the scale each frame and returns to 1 when winded
        // is 0.
        body.xScale = 1.0f + 0.035f * winded * Mth.sin(time * 0.7f);
        // Raising to the 20th power keeps the flick near zero except close to each sine peak, so
        // it reads as an occasional twitch.
        leftEar.zRot -= 0.3f * (float) Math.pow(Math.max(0.0f, Mth.sin(time * 0.13f)), 20.0); // occasional ear flick

        // Head look, clamped to ±40° and faded out while charging.
        float yaw = Mth.clamp(state.yRot, -40.0f, 40.0f) * Mth.DEG_TO_RAD * (1.0f - charge);
        neck.yRot += yaw * 0.5f;
        head.yRot += yaw * 0.4f;

        // Calves get a bigger head and no mid horn section.
        if (state.isBaby) {
            head.xScale = 1.3f;
            head.yScale = 1.3f;
            head.zScale = 1.3f;
        }
        // Set every frame, so an adult shows the mid horn again on the next frame.
        hornMid.visible = !state.isBaby;

        // Legs. While warning, the right foreleg follows the paw-scrape curve.
        if (warn > 0.0f) {
            float[] scrape = pawFoot(time);
            // Offsets are scaled by warn, so the scrape fades in and out with it.
            legs.pose(phase, state.amount, state.run,
                    Map.of("right_front", new float[] {scrape[0] * warn, scrape[1] * warn}));
        } else {
            legs.pose(phase, state.amount, state.run);
        }
    }

    /**
     * The paw-scrape curve; {@code frac(age × 0.09)} is the position within
     * the cycle:
     * <ul>
     *   <li><b>back   (35%)</b>: forward {@code -3·sin(π·u/2)}, lift {@code 2.5·sin(π·u)}</li>
     *   <li><b>drag   (40%)</b>: forward {@code -3 + 5u}, lift 0</li>
     *   <li><b>return (25%)</b>: forward {@code 2 - 2u}, lift {@code 0.6·sin(π·u)}</li>
     * </ul>
     *
     * @return {forward, lift} offsets
     */
    private static float[] pawFoot(float time) {
        // At 0.09 per tick a cycle lasts about 11 ticks.
        float cycle = Mth.frac(time * 0.09f);
        if (cycle < 0.35f) {
            float u = cycle / 0.35f;
            return new float[] {-3.0f * Mth.sin((float) Math.PI * u / 2.0f), 2.5f * Mth.sin((float) Math.PI * u)};
        }
        if (cycle < 0.75f) {
            float u = (cycle - 0.35f) / 0.40f;
            // At u 0 this gives -3, where the back phase ended, and at u 1 it gives 2, where the
            // return starts, so the foot does not jump.
            return new float[] {-3.0f + 5.0f * u, 0.0f};
        }
        float u = (cycle - 0.75f) / 0.25f;
        return new float[] {2.0f - 2.0f * u, 0.6f * Mth.sin((float) Math.PI * u)};
    }
}
