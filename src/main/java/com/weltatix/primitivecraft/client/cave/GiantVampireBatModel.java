package com.weltatix.primitivecraft.client.cave;

import com.weltatix.primitivecraft.client.model.GiantVampireBatMesh;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Procedural animation over {@link GiantVampireBatMesh}. The wings beat in flight and fold while hanging
 * or crawling; drink and nick drive the head and jaw. All contributions are added on top of each other.
 */
public class GiantVampireBatModel extends EntityModel<GiantVampireBatRenderer.State> {

    /** Wing-beat rate (rad/tick) while flapping. */
    private static final float FLAP_RATE = 1.15F;
    /** Hang lift (px): shifts the inverted body while hanging. */
    private static final float HANG_LIFT = -1.0F;
    /** Crawl descent (px): body settles toward the ground while crawling. */
    private static final float CRAWL_DROP = 3.5F;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart[] wing = new ModelPart[2];
    private final ModelPart[] tip = new ModelPart[2];
    private final ModelPart[] leg = new ModelPart[2];

    public GiantVampireBatModel(ModelPart root) {

        super(root);
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.leftEar = this.head.getChild("left_ear");
        this.rightEar = this.head.getChild("right_ear");
        String[] sides = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            this.wing[i] = this.body.getChild(sides[i] + "_wing");
            this.tip[i] = this.wing[i].getChild(sides[i] + "_wing_tip");
            this.leg[i] = this.body.getChild(sides[i] + "_leg");
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(GiantVampireBatMesh.create(), 64, 32);
    }

    @Override
    public void setupAnim(GiantVampireBatRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        float hang = state.hang;
        float crawl = state.crawl;
        float drink = state.drink;
        float nick = state.nick;

        // One beat drives both bones with a lag: a strong primary sweep + a softer, out-of-phase tip rhythm.
        float beat = Mth.sin(age * FLAP_RATE);
        float lag = Mth.sin(age * FLAP_RATE - 0.9F);

        // --- Wings fold while hanging or crawling and beat in flight ---
        float fold = Math.max(hang, crawl);
        float fly = 1.0F - fold;
        // Every fly term is scaled by (1 − fold), so hanging or crawling at full strength stops
        // the bob, the flight pitch and the beat.
        this.body.y += -0.8F * fly * beat; // bob with the beat in flight
        this.body.xRot += -0.12F * fly;  // slight pitch in flight

        for (int i = 0; i < 2; i++) {
            float side = (i == 0) ? 1.0F : -1.0F;
            // Mirrored per side: the beat while flying, a fixed roll when folded.
            this.wing[i].zRot += side * (fly * (-0.10F + 0.85F * beat) + fold * 1.00F);
            // Sweep the folded wings and their tips back along the body.
            this.wing[i].yRot += side * (fold * 0.55F);
            this.tip[i].zRot += side * (fly * 0.45F * lag);
            // The large −2.75 rad tip yaw folds the tip back along the wing; it is mirrored per
            // side like the wing.
            this.tip[i].yRot += side * (-fold * 2.75F);
        }

        // --- Legs: tucked in flight, gathered in a crawl, pulled back under a hang ---
        for (int i = 0; i < 2; i++) {
            // Together with the extra −0.6·hang below, the legs turn −1.2 rad at full hang,
            // pointing toward the ceiling.
            this.leg[i].xRot += 0.5F * fly + 0.4F * crawl - 0.6F * hang;
        }

        // --- Hang: flip the body fully upside-down (180 deg) then settle ---
        this.body.xRot += (float) Math.PI * hang;
        this.body.y -= HANG_LIFT * hang;  // (- * -) lifts the inverted body up to the ceiling
        for (int i = 0; i < 2; i++) {
            this.leg[i].xRot += -0.6F * hang; // extra tuck on the ceiling
        }

        // --- Crawl: drop toward the ground with a slow sway ---
        this.body.y += CRAWL_DROP * crawl;
        this.body.xRot += 0.12F * crawl + 0.05F * crawl * Mth.sin(age * 0.4F); // low stalking crawl

        // --- Drink: dip the snout down (head + jaw) in a steady rhythm ---
        this.head.xRot += 0.55F * drink + 0.15F * drink * Mth.sin(age * 1.3F);
        // max(0, sin) opens the jaw only on the positive half of each head-dip cycle and never
        // closes it past rest.
        this.jaw.xRot += 0.25F * drink * Math.max(0.0F, Mth.sin(age * 1.3F));

        // --- Nick bite: a head dart toward the prey + a jaw snap ---
        this.head.xRot += 0.45F * nick;
        this.jaw.xRot += 0.60F * nick;
        // Head y is offset downward (+y) on the bite together with the head and jaw pitch.
        this.head.y += 0.6F * nick;       // dart the fangs forward on the bite

        // --- Ears: a constant, low-frequency tilt so the bat always reads alive ---
        this.leftEar.zRot += 0.15F * Mth.sin(age * 0.21F);
        // The two ears use phases 1.3 rad apart and opposite signs, so they twitch out of step.
        this.rightEar.zRot -= 0.15F * Mth.sin(age * 0.21F + 1.3F);

        // --- Head follows the look direction (shed by drink/nick) ---
        float look = 1.0F - Math.max(drink, nick);
        this.head.yRot += net.minecraft.util.Mth.clamp(state.yRot, -50.0F, 50.0F)
                * ((float) Math.PI / 180.0F) * 0.7F * look;
        this.head.xRot += net.minecraft.util.Mth.clamp(state.xRot, -40.0F, 40.0F)
                * ((float) Math.PI / 180.0F) * 0.5F * look;
    }
}
