package com.weltatix.primitivecraft.client.cave;

import com.weltatix.primitivecraft.client.model.GiantCaveOwlMesh;
import com.weltatix.primitivecraft.client.model.HerdLegs;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.gait.GiantCaveOwlGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Procedural animation over {@link GiantCaveOwlMesh}. The server-driven {@code roost} / {@code tell} /
 * {@code glide} / {@code flap} / {@code strike} / {@code carry} anims <b>blend</b> additively on top of the
 * walk gait.
 */
public class GiantCaveOwlModel extends EntityModel<GiantCaveOwlRenderer.State> {

    /** Wing-beat rate (rad/tick) while flapping. */
    private static final float FLAP_RATE = 0.9F;
    /** Full wing spread (rad). */
    private static final float SPREAD = -1.45F;
    /** Talon tuck offset/lift (px) while airborne or carrying. */
    private static final float TUCK_DZ = -2.5F;
    private static final float TUCK_LIFT = 2.5F;

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart tail;
    private final ModelPart[] wing = new ModelPart[2];
    private final ModelPart[] primaries = new ModelPart[2];
    private final HerdLegs legs;
    private final GaitSpec.Leg[] legSpecs;
    private final ModelPart[] feet;
    private final Map<String, float[]> plant = new HashMap<>();

    public GiantCaveOwlModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.tail = this.body.getChild("tail");
        String[] sides = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            this.wing[i] = this.body.getChild(sides[i] + "_wing");
            this.primaries[i] = this.wing[i].getChild(sides[i] + "_primaries");
        }
        this.legs = new HerdLegs(GiantCaveOwlGait.SPEC, this.body);
        this.legSpecs = GiantCaveOwlGait.SPEC.legs();
        this.feet = new ModelPart[this.legSpecs.length];
        for (int i = 0; i < this.legSpecs.length; i++) {
            String n = this.legSpecs[i].name();
            this.feet[i] = this.body.getChild(n + "_upper").getChild(n + "_lower").getChild(n + "_foot");
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(GiantCaveOwlMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(GiantCaveOwlRenderer.State state) {
        super.setupAnim(state);
        float phase = state.phase;
        float amount = state.amount;
        float run = state.run;
        float age = state.ageInTicks;
        float roost = state.roost;
        float tell = state.tell;
        float glide = state.glide;
        float flap = state.flap;
        float strike = state.strike;
        float carry = state.carry;
        float tau = (float) (Math.PI * 2.0D);

        // --- Walk / run gait: a light hop + a waddle + a tail sway, faded out in the air ---
        float air = Math.max(glide, flap);
        // ground drops to 0 once either glide or flap reaches 1, so the gait, hop and sprint pitch
        // all fade out in the air; with inputs in 0..1 it stays in 0..1.
        float ground = 1.0F - air;
        float walk = amount * (1.0F - run) * ground;
        float sprint = amount * run * ground;
        // 2·tau·phase gives two hops per gait cycle, one per footfall, while the waddle and tail
        // sway take one cycle.
        this.body.y += 0.30F * walk * Mth.cos(2.0F * tau * phase);
        this.head.zRot += 0.06F * walk * Mth.sin(tau * phase);   // a little waddle-bob as it steps
        this.tail.yRot += 0.12F * walk * Mth.sin(tau * phase);
        this.body.xRot += 0.35F * sprint;
        this.head.xRot -= 0.30F * sprint;

        // --- Server-driven timers, all additive ---
        this.body.xScale = 1.0F + 0.03F * roost;
        this.body.zScale = 1.0F + 0.03F * roost;

        this.body.xRot += 0.35F * tell;
        this.head.xRot += 0.25F * tell;

        this.body.xRot += 0.55F * glide - 0.25F * strike;
        this.head.xRot -= 0.45F * glide - 0.20F * strike;

        // Open the wings while gliding, flapping, sprinting or telegraphing, with the flap beat on top.
        float beat = Mth.sin(age * FLAP_RATE);
        // The wings open to whichever input is strongest, not their sum; sprinting opens them at
        // most 45% and the tell at most 25%, e.g. sprint 1 with tell 1 gives open 0.45.
        float open = Math.max(Math.max(glide, flap), Math.max(0.45F * sprint, 0.25F * tell));
        for (int w = 0; w < 2; w++) {
            // The right wing uses the mirrored sign, so one SPREAD value opens both wings outward.
            float side = (w == 0) ? 1.0F : -1.0F;
            this.wing[w].zRot += side * (SPREAD * open + flap * 0.70F * beat);
            this.wing[w].xRot += -0.20F * glide;  // slight sweep while gliding
            this.primaries[w].zRot += side * (-0.20F * open + flap * 0.35F * Mth.sin(age * FLAP_RATE - 0.8F));
        }

        this.tail.xRot -= 0.7F * air;

        // --- Head look plus the idle scan swivel while roosting; damped on the strike and while gliding ---
        float look = 1.0F - Math.max(strike, glide * 0.5F);
        // Yaw is capped at ±70° before the degree-to-radian conversion; the roost-scaled swivel is
        // added after the clamp, so it can turn the head past that limit.
        float yaw = net.minecraft.util.Mth.clamp(state.yRot, -70.0F, 70.0F) * ((float) Math.PI / 180.0F)
                + state.swivel * roost;
        this.head.yRot += yaw * look;
        this.head.xRot += net.minecraft.util.Mth.clamp(state.xRot, -40.0F, 40.0F) * ((float) Math.PI / 180.0F) * 0.60F * look;

        // --- Talons: tucked through the leg plant offsets while airborne or carrying ---
        this.plant.clear();
        float k = Math.max(air, carry);
        if (k > 0.0F) {
            // One array is shared by every leg: all talons get the same offset. A strike pulls
            // them further forward (e.g. k=1, strike=1 gives dz −4.0) and carrying adds extra
            // lift.
            float[] tuck = {TUCK_DZ * k - 1.5F * strike, TUCK_LIFT * k + 1.0F * carry};
            for (GaitSpec.Leg leg : this.legSpecs) {
                this.plant.put(leg.name(), tuck);
            }
        }
        // Leg stride is scaled by ground, so the legs stop walking in the air while the tuck
        // offsets still apply.
        this.legs.pose(phase, amount * ground, run, this.plant);

        if (strike > 0.0F) {
            for (ModelPart foot : this.feet) {
                foot.xRot -= 0.8F * strike;  // curl the talons under as contact nears
            }
        }
    }
}
