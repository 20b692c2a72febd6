package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.GroundSlothRenderer;
import com.weltatix.primitivecraft.entity.herd.gait.GroundSlothGait;

import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Ground sloth. Eats by rearing onto its hindquarters, reaching up, pulling vines down and
 * chewing, and swipes with one front paw as its melee attack.
 */
public class GroundSlothModel extends EntityModel<GroundSlothRenderer.State> {
    /** How far the hips fold for the full rear (radians). */
    private static final float REAR_HIPS = 1.15F;
    /** Claw pitch added at full rear. */
    private static final float CLAWS_OUT = -2.6F;

    /** Rearing front-arm pitch for {upper arm, forearm, foot}; the arms lerp toward it. */
    private static final float[] REAR_ARM = {-2.1F, -0.5F, 0.2F};

    private final ModelPart hips;
    private final ModelPart belly;
    private final ModelPart chest;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart tongue;
    private final ModelPart leftEar;
    private final ModelPart tail;
    private final ModelPart tailMid;
    private final ModelPart tailTip;
    private final HerdLegs legs;
    /** Front limbs as {upper arm, forearm, foot}, [0] = left, [1] = right. */
    private final ModelPart[][] arms = new ModelPart[2][];
    private final ModelPart[] claws = new ModelPart[2];
    private final float[] target = new float[3];

    public GroundSlothModel(ModelPart root) {
        super(root);
        this.hips = root.getChild("hips");
        this.belly = this.hips.getChild("belly");
        this.chest = this.belly.getChild("chest");
        this.neck = this.chest.getChild("neck");
        this.head = this.neck.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.tongue = this.jaw.getChild("tongue");
        this.leftEar = this.head.getChild("left_ear");
        this.tail = this.hips.getChild("tail");
        this.tailMid = this.tail.getChild("tail_mid");
        this.tailTip = this.tailMid.getChild("tail_tip");
        this.legs = new HerdLegs(GroundSlothGait.SPEC, this.hips);
        String[] sides = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            ModelPart upper = this.hips.getChild(sides[i] + "_front_upper");
            ModelPart lower = upper.getChild(sides[i] + "_front_lower");
            ModelPart foot = lower.getChild(sides[i] + "_front_foot");
            this.arms[i] = new ModelPart[] {upper, lower, foot};
            this.claws[i] = foot.getChild(sides[i] + "_front_claws");
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(GroundSlothMesh.create(), 256, 256);
    }

    /** The sloth baby: the whole mesh at half size. */
    public static LayerDefinition createYoungLayer() {
        return createBodyLayer().apply(MeshTransformer.scaling(0.5F));
    }

    @Override
    public void setupAnim(GroundSlothRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        float phase = state.phase;    // distance-driven walk phase
        final float TWO_PI = (float) (Math.PI * 2.0);
        float rear = state.rear;
        float browse = state.browse;
        // Walking and running split one stride amount by the run fraction, and both fade out as
        // the rear comes in, so a full rear (rear = 1) kills all gait motion.
        float walkAmt = state.amount * (1.0F - state.run) * (1.0F - rear); // rear is standing still
        float runAmt = state.amount * state.run * (1.0F - rear);

        // Walking: hunched shuffle, nodding head, undulating body.
        float body = Mth.sin(TWO_PI * phase);
        // The bounce runs at twice the stride rate, one dip per footfall; running adds a constant
        // 0.4 lift on top of a deeper 0.7 bob.
        this.hips.y += 0.5F * walkAmt * Mth.cos(2.0F * TWO_PI * phase)
                + runAmt * (0.7F * Mth.cos(2.0F * TWO_PI * phase) + 0.4F);
        this.belly.zRot += 0.06F * (walkAmt + runAmt) * body;
        this.chest.zRot -= 0.025F * (walkAmt + runAmt) * body;
        this.neck.zRot -= 0.04F * (walkAmt + runAmt) * body;
        this.neck.xRot += 0.05F * walkAmt * Mth.sin(2.0F * TWO_PI * phase + 0.5F);
        this.tail.yRot += 0.10F * (walkAmt + runAmt) * body;

        // Rear: the whole body folds back onto the hindquarters, with the neck and head
        // pitched to stay facing forward.
        this.hips.xRot -= REAR_HIPS * rear;
        this.neck.xRot += 0.55F * rear;
        this.head.xRot += 0.25F * rear;
        this.tail.xRot += 1.0F * rear;
        this.tailMid.xRot += 0.15F * rear;
        this.tailTip.xRot += 0.2F * rear;

        // Chewing: a slow browse-chew plus a pick gnaw while it works a vine down.
        // Everything scales with browse.
        float pick = Mth.sin(age * 0.16F);
        float gnaw = Math.max(0.0F, Mth.sin(age * 0.5F));
        this.head.xRot -= browse * (0.35F + 0.10F * Mth.sin(age * 0.3F));
        this.jaw.xRot += browse * (0.25F + 0.20F * gnaw);
        this.tongue.z -= browse * (3.0F + 2.0F * gnaw);
        this.tongue.xRot -= browse * 0.3F;

        // Idle life: breathing, head-look, ear twitch, tail sway.
        float breathe = Mth.sin(age * 0.08F);
        this.belly.yScale = 1.0F + 0.012F * breathe;
        this.belly.xScale = 1.0F + 0.008F * breathe;
        // Idle look-around fades once movement plus rear reaches 1; with amount 0.6 and rear 0.5
        // the sum clamps to 1 and idle is 0.
        float idle = 1.0F - Math.min(1.0F, state.amount + rear);
        // Look yaw is clamped to ±40 degrees, then split half to the neck and half to the head.
        float lookY = Mth.clamp(state.yRot, -40.0F, 40.0F) * Mth.DEG_TO_RAD;
        this.neck.yRot += 0.22F * idle * Mth.sin(age * 0.021F) + lookY * 0.5F;
        this.head.yRot += lookY * 0.5F;
        // Sniffing: head dips and the jaw works (combines with browsing).
        this.head.xRot -= state.sniff * (0.25F + 0.05F * Mth.sin(age * 1.7F));
        this.jaw.xRot += 0.06F * Math.max(0.0F, Mth.sin(age * 0.25F)) * (1.0F - browse)
                + 0.04F * state.sniff * Math.max(0.0F, Mth.sin(age * 1.7F));
        // Raising the non-negative sine to the 16th power leaves a short, sharp twitch near each
        // peak and near-zero the rest of the cycle.
        this.leftEar.zRot -= 0.4F * (float) Math.pow(Math.max(0.0F, Mth.sin(age * 0.11F)), 16.0);
        this.tail.yRot += 0.08F * Mth.sin(age * 0.05F) * (1.0F - rear);
        this.tailTip.yRot += 0.12F * Mth.sin(age * 0.05F - 1.0F);

        // The baby head scale is set, not added, so it overrides whatever the base pose held.
        if (state.isBaby) {
            this.head.xScale = 1.3F;
            this.head.yScale = 1.3F;
            this.head.zScale = 1.3F;
        }

        // Feet: the legs follow the gait, or one front paw digs a scratch offset.
        float scratch = state.scratch;
        if (scratch > 0.0F) {
            // The scratching front paw gets a plant offset; the other legs pose normally.
            String digging = state.scratchLeft ? "left_front" : "right_front";
            // The plant offset is keyed by leg name, so the string must match a leg name in the
            // gait spec or no leg gets the offset.
            this.legs.pose(phase, state.amount, state.run, java.util.Map.of(digging, new float[] {
                    5.0F * scratch,
                    scratch * (9.0F + 1.5F * Mth.sin(age * 0.9F))}));
        } else {
            this.legs.pose(phase, state.amount, state.run);
        }

        // Front arms: lerp toward the reared pose, full while browsing.
        float armBlend = rear * (1.0F - browse) + browse;
        for (int i = 0; i < 2; i++) {
            boolean left = i == 0;
            float side = left ? 1.0F : -1.0F;
            // The right paw takes the opposite sign, so the two paws pull in alternation.
            float reach = left ? pick : -pick;
            // While browsing the paws alternate pulling.
            this.target[0] = REAR_ARM[0] - browse * (0.25F + 0.30F * reach); // upper arm
            this.target[1] = REAR_ARM[1] - browse * (0.30F + 0.25F * Math.max(0.0F, reach)); // forearm
            this.target[2] = REAR_ARM[2]; // foot
            for (int k = 0; k < 3; k++)
                this.arms[i][k].xRot = Mth.lerp(armBlend, this.arms[i][k].xRot, this.target[k]);
            this.arms[i][0].zRot -= 0.15F * side * rear;
            this.claws[i].xRot += CLAWS_OUT * rear;

            // Only the paw on the scratching side gets the dig pose.
            if (scratch > 0.0F && left == state.scratchLeft) {
                // The digging paw: shoulder out, claws scrabbling.
                this.arms[i][0].zRot += 0.3F * side * scratch;
                this.claws[i].xRot += 0.6F * scratch * Math.max(0.0F, Mth.sin(age * 0.9F));
            }
        }

        if (state.swipe > 0.0F) {
            // swipe counts down from 1 to 0, so t runs 0 to 1; the phases are wind 0..0.40, rake
            // 0.40..0.75, recover 0.75..1.
            float t = 1.0F - state.swipe; // 0 → 1 over the swipe
            float wind = smooth(t / 0.40F);
            float rake = smooth((t - 0.40F) / 0.35F);
            float recover = smooth((t - 0.75F) / 0.25F);
            // At t = 0.5, wind = 1 and rake = smooth(0.286) ≈ 0.20, so readys ≈ 0.80 while slashes
            // ≈ 0.20.
            float readys = wind * (1.0F - rake);     // 0 → 1: pull the arm up and back
            float slashes = rake * (1.0F - recover); // 0 → 1 → 0: sweep forward down through
            ModelPart[] arm = this.arms[state.swipeLeft ? 0 : 1];
            float side = state.swipeLeft ? 1.0F : -1.0F;
            arm[0].xRot += -0.4F * readys + 1.5F * slashes;             // shoulder pull-back, then forward reach
            // The inward term goes from -1.0 at the start of the rake to +1.1 at its end, sweeping
            // the arm across.
            arm[0].zRot += side * (0.9F * readys + (-1.0F + 2.1F * rake) * slashes); // arm out, sweep inward
            arm[1].xRot -= 0.7F * readys - 0.4F * slashes;              // forearm fold during the swing
            this.chest.zRot += side * 0.3F * (readys - slashes); // weight shift behind the swing
            // Jaw opens and head comes up while the swipe is active.
            float alive = readys + slashes;
            this.jaw.xRot += 0.5F * alive;
            this.head.xRot -= 0.2F * alive;
        }
    }

    /** Hermite smoothstep on a clamped 0..1 ramp, so sub-animations blend continuously. */
    private static float smooth(float x) {
        float t = Mth.clamp(x, 0.0F, 1.0F);
        // Inputs at or below 0 give 0 and at or above 1 give 1, so a phase that has not started or
        // has finished holds steady.
        return t * t * (3.0F - 2.0F * t);
    }
}
