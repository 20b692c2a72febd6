package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.WildBoarRenderer;
import com.weltatix.primitivecraft.entity.herd.gait.WildBoarGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * The wild boar — body, head with snout, ears and tusks, tail and an optional
 * saddle. Head motion layers:
 *
 * <ul>
 *   <li><b>Rooting</b> ({@link WildBoarRenderer.State#root}) — the head dips
 *       and the snout twitches.</li>
 *   <li><b>Gore arc</b> ({@link WildBoarRenderer.State#gore}) — a {@code sin}
 *       lift-and-twist of the head.</li>
 * </ul>
 *
 * A charge lowers the head and lays the ears back ({@code charge}).
 *
 * <p>The legs are posed by {@link HerdLegs} from {@link WildBoarGait#SPEC},
 * sharing the phase and amount with the body bob.
 */
public class WildBoarModel extends EntityModel<WildBoarRenderer.State> {
    private final ModelPart body, head, snout;
    private final ModelPart leftEar, rightEar, leftTusk, rightTusk, tail, saddle;
    private final HerdLegs legs;

    public WildBoarModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        head = body.getChild("head");
        snout = head.getChild("snout");
        leftEar = head.getChild("left_ear");
        rightEar = head.getChild("right_ear");
        leftTusk = snout.getChild("left_tusk");
        rightTusk = snout.getChild("right_tusk");
        tail = body.getChild("tail");
        saddle = body.getChild("saddle");
        legs = new HerdLegs(WildBoarGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(WildBoarMesh.create(), 128, 64);
    }

    /** Piglet layer: the adult mesh scaled by the gait's young scale. */
    public static LayerDefinition createPigletLayer() {
        return createBodyLayer().apply(MeshTransformer.scaling(WildBoarGait.SPEC.youngScale()));
    }

    @Override
    public void setupAnim(WildBoarRenderer.State s) {
        super.setupAnim(s);
        float phase = s.phase, amount = s.amount, run = s.run, age = s.ageInTicks;
        float tau = (float) (Math.PI * 2);
        // Walking and running shares sum to amount, so the bob blends smoothly from walk to run as
        // run goes 0 to 1.
        float walk = amount * (1 - run);  // walking share of the motion

        // body bob twice per stride; running bobs harder and sinks the body
        body.y += 0.18F * walk * Mth.cos(2 * tau * phase)
                + amount * run * (0.35F * Mth.cos(2 * tau * phase) + 0.3F);
        head.xRot += 0.06F * walk * Mth.sin(2 * tau * phase);

        // rooting — head dips down, snout twitches
        head.xRot += 0.45F * s.root;
        snout.xRot += 0.2F * s.root * Mth.sin(age * 0.9F);
        // charge — head down, ears back
        head.xRot += 0.3F * s.charge;
        leftEar.xRot -= 0.5F * s.charge;
        rightEar.xRot -= 0.5F * s.charge;
        // gore arc — lift and twist of the head over the gore progress
        if (s.gore > 0) {
            // Mirroring gore as 1-gore makes the arc peak at gore 0.5 and return to zero at both
            // ends; gore 0 skips the block.
            float arc = Mth.sin(Mth.PI * (1 - s.gore));
            head.xRot -= 0.65F * arc;
            head.zRot += 0.25F * arc;
        }
        // Head yaw is clamped to ±45° and then scaled by 0.7, so the head turns at most about
        // 31.5°.
        float yaw = Mth.clamp(s.yRot, -45, 45) * Mth.DEG_TO_RAD;
        head.yRot += yaw * 0.7F;
        head.xRot += Mth.clamp(s.xRot, -30, 30) * Mth.DEG_TO_RAD * 0.6F;
        // ear flick — the 16th power of the positive half-sine gives a short,
        // occasional twitch instead of a steady swing
        leftEar.zRot += 0.3F * (float) Math.pow(Math.max(0, Mth.sin(age * 0.15F)), 16);
        tail.zRot += 0.4F * Mth.sin(age * 0.5F) * (0.3F + 0.7F * amount);

        // Tusks show only on adult tuskers.
        leftTusk.visible = s.tusker && !s.isBaby;
        rightTusk.visible = s.tusker && !s.isBaby;
        saddle.visible = s.saddled;
        // The enlarged baby head is applied after the piglet layer's overall scaling.
        if (s.isBaby) { head.xScale = 1.35F; head.yScale = 1.35F; head.zScale = 1.35F; }

        // the legs swing through the shared phase per the gait spec
        legs.pose(phase, amount, run);
    }
}
