package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.GiantBeaverRenderer;
import com.weltatix.primitivecraft.entity.herd.gait.GiantBeaverGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Pose driver for the beaver (see {@link GiantBeaverMesh}). Legs are driven by
 * {@link HerdLegs}; this model adds the body bounce, tail and head motion, and the
 * gnaw and swim poses.
 *
 * <ul>
 *   <li><b>Walk / gallop</b> — drives {@link HerdLegs}, with a body hop on the run.</li>
 *   <li><b>Gnaw</b> — sits the body back on its haunches, tips the head down, chews with the
 *       jaw and plants the front paws forward.</li>
 *   <li><b>Swim</b> — sinks the body, stops the walk cycle and paddles the feet.</li>
 * </ul>
 */
public class GiantBeaverModel extends EntityModel<GiantBeaverRenderer.State> {
    /**
     * Gnaw sit pose: body pitch in radians, then downward and backward shifts in model units, all
     * scaled by state.gnaw.
     */
    private static final float SIT_PITCH = 0.95F;
    private static final float SIT_DROP = 1.2F;
    private static final float SIT_BACK = 3.0F;
    /**
     * Swim sink in model units; positive y moves the body down.
     */
    private static final float SWIM_SINK = 3.0F;

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftEar;
    private final ModelPart tail;
    private final ModelPart tailBlade;
    /** Gait engine that animates the four legs. */
    private final HerdLegs legs;
    /** Forefeet (children of the lower legs), pitched while gnawing. */
    private final ModelPart leftFrontPaw;
    private final ModelPart rightFrontPaw;
    /**
     * Reused per frame and cleared at the start of each leg pass, so no plant entry survives from
     * an earlier frame.
     */
    private final Map<String, float[]> plant = new HashMap<>();

    public GiantBeaverModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.leftEar = this.head.getChild("left_ear");
        this.tail = this.body.getChild("tail");
        this.tailBlade = this.tail.getChild("tail_blade");
        // HerdLegs receives the body part, so leg poses follow body bounce, pitch and sit offsets
        // applied earlier in setupAnim.
        this.legs = new HerdLegs(GiantBeaverGait.SPEC, this.body);
        // The paws get an extra gnaw pitch on top of whatever HerdLegs writes.
        ModelPart frl = this.body.getChild("left_front_upper").getChild("left_front_lower");
        this.leftFrontPaw = frl.getChild("left_front_foot");
        ModelPart frr = this.body.getChild("right_front_upper").getChild("right_front_lower");
        this.rightFrontPaw = frr.getChild("right_front_foot");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(GiantBeaverMesh.create(), GiantBeaverMesh.TEXTURE_WIDTH, GiantBeaverMesh.TEXTURE_HEIGHT);
    }

    /** The kit is the same rig scaled by the gait spec's young scale. */
    public static LayerDefinition createKitLayer() {
        // Whole mesh scaled by youngScale; the enlarged kit head comes from per-frame head scaling
        // in setupAnim.
        return createBodyLayer().apply(MeshTransformer.scaling(GiantBeaverGait.SPEC.youngScale()));
    }

    @Override
    public void setupAnim(GiantBeaverRenderer.State state) {
        // super.setupAnim resets parts first, so every += below adds to the rest pose rather than
        // accumulating over frames.
        super.setupAnim(state);
        float phase = state.phase;
        float amount = state.amount;
        float run = state.run;
        float t = state.ageInTicks;
        float swim = state.swim;
        float gnaw = state.gnaw;
        float twoPi = (float) (Math.PI * 2.0D);

        // Walk and gallop blends, both faded out while swimming.
        float amp = amount * (1.0F - run) * (1.0F - swim);
        // Walk and gallop weights sum to amount*(1-swim), so run cross-fades between them; with
        // run=0.5 and amount=1 each gets 0.5.
        float gal = amount * run * (1.0F - swim);

        // Soft double-frequency bob while walking, plus a hop at stride frequency on the gallop.
        body.y += amp * 0.15F * Mth.cos(2.0F * twoPi * phase)
            + gal * (0.6F * Mth.sin(twoPi * phase) + 0.4F);
        // Gallop pitch rocking, with the head counter-rocking.
        body.xRot += 0.08F * gal * Mth.cos(twoPi * phase);
        // The gallop term has the opposite sign of the body pitch term, so the head holds level
        // while the body rocks.
        head.xRot += 0.05F * amp * Mth.sin(2.0F * twoPi * phase) - 0.08F * gal * Mth.cos(twoPi * phase);
        // Tail wag while walking, raised on the gallop.
        tail.yRot += 0.1F * amp * Mth.sin(twoPi * phase);
        tail.xRot -= 0.25F * gal;

        // Gnaw — settle the body back onto its haunches.
        body.xRot -= SIT_PITCH * gnaw;
        body.y += SIT_DROP * gnaw;
        // Positive z moves the body toward the tail, shifting its weight back onto the haunches.
        body.z += SIT_BACK * gnaw;

        tail.xRot += 0.35F * gnaw;        // tail planted as a prop behind the seated body
        tailBlade.xRot += 0.45F * gnaw;   // blade laid along the ground
        head.xRot += 0.7F * gnaw;         // tip the muzzle forward and down into the work
        head.zRot += 0.35F * gnaw;        // head cocked sideways to bite
        // Chewing: jaw held open and snapping, head slowly working side to side.
        jaw.xRot += gnaw * (0.15F + 0.12F * Mth.sin(t * 2.4F));
        // Slow head sway at 0.6 rad per tick against a jaw snap at 2.4, so the chew does not line
        // up with the sway.
        head.yRot += 0.12F * gnaw * Mth.sin(t * 0.6F);

        // Swim — sink into the water, head up, tail trailing with a sculling blade.
        body.y += SWIM_SINK * swim;
        body.xRot -= 0.12F * swim;
        head.xRot -= 0.25F * swim;
        tail.xRot -= 0.55F * swim;
        // Blade pitch oscillates between 0.15 and 0.55 radians at full swim.
        tailBlade.xRot += 0.35F * swim + 0.2F * swim * Mth.sin(t * 0.5F);

        // Look direction, suppressed while gnawing.
        head.yRot += Mth.clamp(state.yRot, -40.0F, 40.0F) * Mth.DEG_TO_RAD * 0.6F * (1.0F - gnaw);
        // Look input is degrees, clamped, then converted; at gnaw=1 it contributes nothing so the
        // bite pose stays fixed.
        head.xRot += Mth.clamp(state.xRot, -30.0F, 30.0F) * Mth.DEG_TO_RAD * 0.5F * (1.0F - gnaw);

        // Occasional short ear twitch: the high power keeps only the peaks of the sine.
        leftEar.zRot += 0.15F * (float) Math.pow(Math.max(0.0F, Mth.sin(t * 0.11F)), 12.0D);
        // Kits get an enlarged head.
        if (state.isBaby) {
            // Applied only to kits; adult frames are reset by super.setupAnim, so the scale never
            // leaks.
            head.xScale = 1.30F;
            head.yScale = 1.30F;
            head.zScale = 1.30F;
        }

        // ---- Leg pose via HerdLegs, with per-leg plant overrides ----
        plant.clear();
        // Plant entries are pairs; their meaning is defined by HerdLegs.pose.
        if (gnaw > 0.0F) {
            // Front paws reach forward and down onto the log; hind legs stay neutral.
            plant.put("left_front",  new float[]{0 - 2.5F * gnaw, 7.0F * gnaw});
            plant.put("right_front", new float[]{0 - 2.5F * gnaw, 7.0F * gnaw});
            plant.put("left_hind",   new float[]{0, 0});
            plant.put("right_hind",  new float[]{0, 0});
        }
        // Swim paddle — fronts held forward, hinds kick in opposite phase.
        if (swim > 0.0F) {
            float kick = Mth.sin(t * 0.45F);
            // Swim entries overwrite the gnaw entries for the same keys, so swimming wins when
            // both are active.
            plant.put("left_front",  new float[]{-2.0F * swim, 3.0F * swim});
            plant.put("right_front", new float[]{-2.0F * swim, 3.0F * swim});
            // Hind first values swing between -1 and 4 times swim in opposite phase left to right.
            plant.put("left_hind",   new float[]{swim * (1.5F + 2.5F * kick), swim * (3.5F - kick)});
            plant.put("right_hind",  new float[]{swim * (1.5F - 2.5F * kick), swim * (3.5F + kick)});
        }
        // The walk cycle fades out while swimming or gnawing.
        legs.pose(phase, amount * (1.0F - swim) * (1.0F - gnaw), run, plant);

        // Forefeet pitched to press onto the log while gnawing.
        leftFrontPaw.xRot -= 1.3F * gnaw;
        // Added after legs.pose so HerdLegs cannot overwrite the paw pitch.
        rightFrontPaw.xRot -= 1.3F * gnaw;
    }
}
