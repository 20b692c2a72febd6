package com.weltatix.primitivecraft.client.cave;

import com.weltatix.primitivecraft.client.model.HerdLegs;
import com.weltatix.primitivecraft.client.model.MarsupialLionMesh;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.gait.MarsupialLionGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Marsupial Lion pose: body, neck, head with jaw and ears, and a two-part tail,
 * with the legs driven by the shared {@link HerdLegs} solver.
 *
 * <p>On top of the walk/bound gait it layers the perch, tell, leap, pin, stand
 * and climb channels. Perch, leap, stand and climb blend each leg's joints
 * toward fixed target poses; climb alternates diagonal leg pairs through a
 * reach/pull cycle.
 */
public class MarsupialLionModel extends EntityModel<MarsupialLionRenderer.State> {
    /** Body drop when crouched. */
    private static final float CROUCH_DROP = 2.0F;
    /** Body drop when perched. */
    private static final float PERCH_DROP = 6.0F;
    /** Body drop when pinning. */
    private static final float PIN_DROP = 2.2F;
    /** Body rise when standing on the hindlegs (up = negative y). */
    private static final float STAND_RISE = -7.0F;
    /** Body shift toward the tail when standing. */
    private static final float STAND_BACK = 4.0F;
    /**
     * Body pitch when standing on the hindlegs, rad; negative tips the head up.
     */
    private static final float STAND_PITCH = -0.95F;
    /** Perch leg pose: [front, hind] × [upper, lower, foot]. */
    private static final float[][] LIE = {{-1.25F, 2.5F, -1.25F}, {-1.55F, 2.95F, -1.4F}};
    /** Leap leg pose: [front, hind] × [upper, lower, foot]. */
    private static final float[][] LEAP = {{-1.3F, 0.35F, 0.8F}, {0.95F, 0.5F, -0.4F}};
    /** Front leg pose while standing: [upper, lower, foot]. */
    private static final float[] STAND_FRONT = {-0.9F, -0.6F, 0.6F};
    /** Climb leg poses: [front, hind] × [reach, pull] × [upper, lower, foot]. */
    private static final float[][][] CLIMB_REACH = {{{-1.55F, 1.2F, 0.6F}, {-0.6F, 0.6F, 0.2F}},
            {{-0.4F, 1.5F, -0.3F}, {0.35F, 0.8F, 0.1F}}};
    /** Body pitch while climbing. */
    private static final float CLIMB_PITCH = -1.35F;
    /** Body rise while climbing (up = negative y). */
    private static final float CLIMB_RISE = -4.0F;
    /** Body shift while climbing (+ = toward the tail). */
    private static final float CLIMB_IN = -2.0F;
    /** Upper-leg splay while climbing. */
    private static final float CLIMB_SPLAY = 0.5F;
	private final ModelPart body;
	private final ModelPart neck;
    private final ModelPart head;
	private final ModelPart jaw;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
	private final ModelPart tail;
	private final ModelPart tailTip;
    private final HerdLegs legs;
    private final GaitSpec.Leg[] legSpecs;
    /** Per leg: upper, lower, foot. */
    private final ModelPart[][] legParts;

	public MarsupialLionModel(ModelPart root) {
		super(root);
        this.body = root.getChild("body");
        this.neck = this.body.getChild("neck");
        this.head = this.neck.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.leftEar = this.head.getChild("left_ear");
        this.rightEar = this.head.getChild("right_ear");
		this.tail = this.body.getChild("tail");
        this.tailTip = this.tail.getChild("tail_tip");
        this.legs = new HerdLegs(MarsupialLionGait.SPEC, this.body);
        this.legSpecs = MarsupialLionGait.SPEC.legs();
        this.legParts = new ModelPart[this.legSpecs.length][3];
        for (int i = 0; i < this.legSpecs.length; i++) {
            String name = this.legSpecs[i].name();
            ModelPart upper = this.body.getChild(name + "_upper");
            ModelPart lower = upper.getChild(name + "_lower");
            this.legParts[i] = new ModelPart[] {upper, lower, lower.getChild(name + "_foot")};
        }
	}

    public static LayerDefinition createBodyLayer() {
		// Geometry is declared once in MarsupialLionMesh.
		return LayerDefinition.create(MarsupialLionMesh.create(), 128, 64);
    }

    @Override
    public void setupAnim(MarsupialLionRenderer.State state) {
        super.setupAnim(state);
        float phase = state.phase;
        float amount = state.amount;
        float run = state.run;
        float age = state.ageInTicks;
        float perch = state.perch;
        float tell = state.tell;
        float leap = state.leap;
        float pin = state.pin;
        float stand = state.stand;
        float climb = state.climb;
        float tau = Mth.TWO_PI;
        // A climb or leap lifts the spider off the ground, so ground falls to 0 and the walk,
        // bound and leg-solver inputs fade with it.
        float ground = 1.0F - Math.max(climb, leap);

        // ── Body: walk bob, bound, perched lounging ──
        float walk = amount * (1.0F - run) * ground;
        float bound = amount * run * ground;
        // The 0.5 bound term is a steady drop, so a bounding body also sits lower on average.
        this.body.y += 1.0F * bound * Mth.sin(tau * phase) + 0.5F * bound
                + 0.35F * walk * Mth.cos(2.0F * tau * phase);
        this.body.xRot += 0.08F * bound * Mth.cos(tau * phase);
        this.neck.xRot += 0.05F * walk * Mth.sin(2.0F * tau * phase + 0.8F)
                - 0.1F * bound * Mth.cos(tau * phase);
        this.head.xRot -= 0.05F * walk * Mth.sin(2.0F * tau * phase + 0.8F)
                - 0.08F * bound * Mth.cos(tau * phase);
        this.tail.xRot -= 0.25F * bound;     // tucked up while bounding
        this.tail.yRot += 0.1F * walk * Mth.sin(tau * phase);
        this.body.y += perch * PERCH_DROP;   // the perch lounge: body down, tail curled
        this.neck.xRot += perch * 0.45F;
        this.head.xRot += perch * 0.25F;
        this.tail.xRot -= perch * 0.5F;
        this.tail.yRot += perch * 0.5F;

        // ── Behaviour channels on top ──
        // tell: crouch low, pitch forward, lash the tail, flatten the ears.
        float lash = Mth.sin(age * 1.4F);
        this.body.y += CROUCH_DROP * tell;
        this.body.xRot += 0.12F * tell;
        this.tail.yRot += 0.45F * tell * lash;
        this.tailTip.yRot += 0.4F * tell * Mth.sin(age * 1.4F - 0.9F);
        this.leftEar.xRot += 0.6F * tell;
        this.rightEar.xRot += 0.6F * tell;
        // leap: pitch the body, tail out behind.
        this.body.xRot += 0.35F * leap;
        this.neck.xRot -= 0.3F * leap;
        this.tail.xRot += 0.6F * leap;
        // pin: pressed down onto the prey, head worrying side to side.
        this.body.y += PIN_DROP * pin;
        this.body.xRot += 0.1F * pin;
        this.neck.xRot += 0.5F * pin;
        this.head.xRot += 0.3F * pin;
        this.head.yRot += 0.12F * pin * Mth.sin(age * 1.1F);
        // stand: rocked upright on the hindlegs.
        this.body.xRot += STAND_PITCH * stand;
        this.body.y += STAND_RISE * stand;
        this.body.z += STAND_BACK * stand;
        this.neck.xRot += 0.55F * stand;
        this.head.xRot += 0.35F * stand;
        this.tail.xRot += 1.05F * stand;     // counterweight behind the rock
        this.tailTip.xRot -= 0.2F * stand;
        // climb: body pitched up onto the surface.
        this.body.xRot += CLIMB_PITCH * climb;
        this.body.y += CLIMB_RISE * climb;
        this.body.z += CLIMB_IN * climb;
        this.neck.xRot += 0.5F * climb;
        this.head.xRot += 0.3F * climb;
        this.tail.xRot += 0.55F * climb;
        // The body rolls with the climb cycle.
        this.body.zRot += 0.05F * climb * Mth.sin(tau * state.climbPhase);
        // jaw: opened by bite, leap, pin, stand and tell.
        this.jaw.xRot += 0.55F * leap + 0.35F * pin + 0.75F * state.bite + 0.7F * stand
                + 0.25F * tell;
        // The occasional ear flick: a sharp peak once per slow cycle.
        float twitch = (float) Math.pow(Math.max(0.0F, Mth.sin(age * 0.13F + 1.0F)), 20.0F);
        // Only the left ear flicks, and not during the tell, when the ears lie flat.
        this.leftEar.zRot += 0.2F * twitch * (1.0F - tell);
        // Idle tail sway.
        this.tail.yRot += 0.06F * Mth.sin(age * 0.07F) * (1.0F - climb);

        // ── Head: look direction (suppressed while climbing or pinning) ──
        float look = 1.0F - Math.max(climb, pin);
        // Turn and pitch are clamped and scaled down, then faded to nothing while climbing or
        // pinning.
        this.head.yRot += Mth.clamp(state.yRot, -45.0F, 45.0F) * Mth.DEG_TO_RAD * 0.6F * look;
        this.head.xRot += Mth.clamp(state.xRot, -40.0F, 40.0F) * Mth.DEG_TO_RAD * 0.5F * look;

        // ── Legs: shared walk/bound solver ──
        this.legs.pose(phase, amount * ground * (1.0F - perch), run);

        // ── Leg poses: blend toward the perch, leap, stand and climb targets ──
        float q = state.climbPhase - Mth.floor(state.climbPhase);
        for (int i = 0; i < this.legSpecs.length; i++) {
            String legName = this.legSpecs[i].name();
            // Leg names must contain "front" or start with "left" to be placed; all others count
            // as hind or right.
            int end = legName.contains("front") ? 0 : 1;
            float side = legName.startsWith("left") ? 1.0F : -1.0F;
            boolean diag = legName.equals("left_front") || legName.equals("right_hind");
            // Reach/pull cycle 0→1→0, the two diagonal pairs a half cycle apart.
            float pull = 0.5F - 0.5F * Mth.cos(tau * (q + (diag ? 0.0F : 0.5F)));
            ModelPart[] parts = this.legParts[i];
            for (int k = 0; k < 3; k++) {
                float reach = Mth.lerp(pull, CLIMB_REACH[end][0][k], CLIMB_REACH[end][1][k]);
                float v = parts[k].xRot;
                // The blends run in order perch, leap, stand, climb, so at full amount a later
                // target overrides an earlier one.
                v += (LIE[end][k] - v) * perch;
                v += (LEAP[end][k] - v) * leap;
                // Standing poses only the forelegs; the hindlegs keep the gait pose.
                if (end == 0) v += (STAND_FRONT[k] - v) * stand;
                v += (reach - v) * climb;
                parts[k].xRot = v;
            }
            parts[0].zRot += side * CLIMB_SPLAY * climb;
            // Pull the hip back toward its rest z while off the ground.
            float hipZ = this.legSpecs[i].hipZ();
            // At ground 0 the hip sits exactly at its rest z; at 1 the solver's z is kept.
            parts[0].z = hipZ + (parts[0].z - hipZ) * ground;
        }
        // While pinning, the forelegs reach forward over the prey.
        if (pin > 0.0F) {
            for (int i = 0; i < this.legSpecs.length; i++) {
                if (this.legSpecs[i].name().contains("front")) {
                    this.legParts[i][0].xRot -= 0.55F * pin;
                    this.legParts[i][1].xRot -= 0.35F * pin;
                }
            }
        }
    }
}
