package com.weltatix.primitivecraft.client.cave;

import com.weltatix.primitivecraft.client.model.GiantSalamanderMesh;
import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.GiantSalamanderGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Procedural animation over {@link GiantSalamanderMesh}. Walking counter-turns the chest and hips with a
 * wave lagging down the tail; swimming throws a sideways S-wave through the body and tail, lurking lowers
 * the body with a slow breath, and tell/strike/hold drive the head and jaw. The legs tuck up while swimming.
 */
public class GiantSalamanderModel extends EntityModel<GiantSalamanderRenderer.State> {

    /** Walk-wave yaw (rad) of the chest and hips counter-turn. */
    private static final float WAVE = 0.12F;
    /** Lateral S-wave frequency while swimming (rad/tick). */
    private static final float SWIM_RATE = 0.35F;
    /** Body drop (px) while lurking. */
    private static final float LURK_DROP = 0.8F;
    /** Snap-strike reach (px): the head lunges forward. */
    private static final float STRIKE_REACH = 1.5F;

    /** Leg plant tuck (px) while swimming: legs fold in (dz) and up (dy). */
    private static final float TUCK_DZ = 3.0F, TUCK_LIFT = 1.2F;

    private final ModelPart chest;
    private final ModelPart hips;
    private final ModelPart head;
    private final ModelPart jaw;
    /**
     * Each tail link is a child of the one before it, so its yRot adds onto its parent's; small
     * per-link angles add up toward the tip.
     */
    private final ModelPart[] tails = new ModelPart[3]; // tail1, tail2, tail3 (cumulative chain)
    private final InsectLegs legs;
    private final Map<String, float[]> plant = new HashMap<>();

    public GiantSalamanderModel(ModelPart root) {

        super(root);
        this.chest = root.getChild("chest");
        this.hips = root.getChild("hips");
        this.head = this.chest.getChild("head");
        this.jaw = this.head.getChild("jaw");
        ModelPart parent = this.hips;
        // Looks up tail1 under hips, tail2 under tail1 and tail3 under tail2; the mesh must nest
        // them in that order.
        for (int k = 0; k < 3; k++) {
            this.tails[k] = parent.getChild("tail" + (k + 1));
            parent = this.tails[k];
        }
        this.legs = new InsectLegs(GiantSalamanderGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(GiantSalamanderMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(GiantSalamanderRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        float swim = state.swim;
        float lurk = state.lurk;
        float tell = state.tell;
        float strike = state.strike;
        float hold = state.hold;

        float tau = (float) (Math.PI * 2.0D);

        // --- Walk gait: the chest and hips counter-turn; faded out while swimming ---
        float land = 1.0F - swim;
        float walk = state.amount * land;
        float wave = Mth.sin(tau * state.phase);
        this.chest.yRot += WAVE * walk * wave;
        // Opposite signs on the same wave make the chest and hips turn against each other, which
        // reads as a spine bend.
        this.hips.yRot -= WAVE * walk * wave;
        // The tail chain lags the walk wave link by link; swimming adds a stronger wave down the tail.
        for (int k = 0; k < 3; k++) {
            // Each link lags the one before by another 0.6 rad after a 1.2 rad start, so the wave
            // travels toward the tail tip.
            this.tails[k].yRot += walk * 0.14F * Mth.sin(tau * state.phase - 1.2F - 0.6F * k);
            // The swim wave uses age instead of gait phase, so it keeps moving while the
            // salamander swims in place; link k lags by 0.9·(k+1).
            this.tails[k].yRot += swim * 0.38F * Mth.sin(SWIM_RATE * age - 0.9F * (k + 1));
        }

        // Swim: the chest and hips sway with the tail wave, the hips trailing and a touch wider.
        this.chest.yRot += swim * 0.08F * Mth.sin(SWIM_RATE * age);
        this.hips.yRot += swim * 0.12F * Mth.sin(SWIM_RATE * age - 0.9F);

        // --- Lurk: the body lowers with a slow breathing bob ---
        float breath = LURK_DROP * lurk + 0.15F * Mth.sin(age * 0.05F) * lurk;
        this.chest.y += breath;
        this.hips.y += breath;
        this.head.xRot += 0.12F * lurk;           // chin low/searching when still

        // Tell: chin lifts, mouth opens (telegraph).
        this.head.xRot -= 0.22F * tell;
        this.jaw.xRot += tell * (0.1F + 0.08F * Mth.sin(age * 1.2F)); // tense open chop

        // Strike: head lunges forward and the jaw snaps wide.
        this.jaw.xRot += 0.95F * strike;
        this.head.xRot -= 0.25F * strike;
        this.head.z -= STRIKE_REACH * strike; // forward lunge

        // Hold: jaw slightly open with a shaking grind of the head and chest.
        this.jaw.xRot += 0.2F * hold;
        this.head.zRot += 0.3F * hold * Mth.sin(age * 0.5F);
        this.chest.zRot += 0.12F * hold * Mth.sin(age * 0.5F);

        // --- Head follows the look yaw (small; shed by strike / hold) ---
        this.head.yRot += net.minecraft.util.Mth.clamp(state.yRot, -40.0F, 40.0F)
                * ((float) Math.PI / 180.0F) * 0.4F * (1.0F - Math.max(strike, hold));

        this.plant.clear();
        // With no swim the map stays empty and the legs use their normal plant offsets.
        if (swim > 0.0F) {
            float[] tuck = {TUCK_DZ * swim, TUCK_LIFT * swim};
            for (InsectGait.Leg leg : GiantSalamanderGait.SPEC.legs()) {
                this.plant.put(leg.name(), tuck);
            }
        }
        // Stride fades with swimming while state.run is passed unscaled.
        this.legs.pose(state.phase, state.amount * land, state.run, this.plant);
    }
}
