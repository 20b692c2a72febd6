package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.BloodvineRenderer;
import com.weltatix.primitivecraft.entity.plant.Bloodvine;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * The Bloodvine Host body over {@link BloodvineMesh}: the root-knot with its eight hoop coils
 * ({@code hoop0..7}, five segments each), three stalks, six blooms and six three-segment tendrils.
 *
 * Everything posed here is a pure function of {@code plantState} + {@code stateTime} +
 * {@code holding} + {@code ageInTicks}: the knot breathes, the tendrils writhe while it tells,
 * flick out flat on the strike and pump while it holds and drains, and the coils tighten with them.
 */
public class BloodvineModel extends EntityModel<BloodvineRenderer.State> {

    /** Hoop coils around the knot, and the segments in each. */
    private static final int HOOPS = 8;
    /**
     * Each hoop is a chain of this many segments, each one the child of the one before, so a
     * rotation on a segment carries every later segment with it.
     */
    private static final int HOOP_SEGMENTS = 5;
    /** Blooms on the stalks and coils. */
    private static final int BLOOMS = 6;

    private final ModelPart knot;
    private final ModelPart[][] hoops = new ModelPart[HOOPS][HOOP_SEGMENTS];
    private final ModelPart[] stalks = new ModelPart[3];
    private final ModelPart[] blooms = new ModelPart[BLOOMS];
    private final ModelPart[][] tendrils = new ModelPart[BloodvineMesh.TENDRILS][3];

    public BloodvineModel(ModelPart root) {
        super(root);
        ModelPart base = root.getChild("base");
        this.knot = base.getChild("knot");
        for (int i = 0; i < HOOPS; i++) {
            ModelPart parent = knot.getChild("hoop" + i);
            for (int j = 0; j < HOOP_SEGMENTS; j++) {
                hoops[i][j] = parent.getChild("hoop" + i + "_" + j);
                // Descend into the part just found, so segment j is looked up under segment j-1,
                // matching how the mesh nests them.
                parent = hoops[i][j];
            }
        }
        for (int i = 0; i < stalks.length; i++) {
            stalks[i] = knot.getChild("stalk" + i);
        }
        // The blooms hang from different parents, as the mesh places them.
        blooms[0] = stalks[0].getChild("bloom0");
        blooms[1] = stalks[1].getChild("stalk1_top").getChild("bloom1");
        blooms[2] = stalks[2].getChild("bloom2");
        // Bloom indices must stay inside the 8 by 5 hoop grid. Blooms hung on coil segments ride
        // along with the clench those segments get.
        blooms[3] = hoops[2][2].getChild("bloom3");
        blooms[4] = hoops[5][1].getChild("bloom4");
        blooms[5] = hoops[7][3].getChild("bloom5");
        for (int i = 0; i < BloodvineMesh.TENDRILS; i++) {
            tendrils[i][0] = base.getChild("tendril" + i);
            tendrils[i][1] = tendrils[i][0].getChild("tendril" + i + "_1");
            tendrils[i][2] = tendrils[i][1].getChild("tendril" + i + "_2");
        }
    }

    public static LayerDefinition createBodyLayer() {
        // 128 by 128 must match the sheet that BloodvineMesh's texOffs were laid out on.
        return LayerDefinition.create(BloodvineMesh.create(), 128, 128);
    }

    /**
     * Smoothstep: clamped to 0..1, with zero slope at both ends.
     */
    private static float ease(float t) {
        t = Mth.clamp(t, 0.0f, 1.0f);
        // For example, t 0.25 gives 0.156 and t 0.5 gives 0.5. Inputs below 0 or above 1 give
        // exactly 0 or 1.
        return t * t * (3.0f - 2.0f * t);
    }

    @Override
    public void setupAnim(BloodvineRenderer.State s) {
        // This runs first because every += and *= below builds on the pose the parts hold at this
        // point. That must be the baked pose each frame, or the offsets pile up.
        super.setupAnim(s);
        RootedPlant.State ps = s.plantState;
        float st = s.stateTime;
        float t = s.ageInTicks;

        // ---- Weights of each behaviour ---------------------------------
        // tell: the tendrils rise off the ground and writhe; it eases in over 10 ticks.
        float tell = ps == RootedPlant.State.TELL ? ease(st / 10f) : 0f;
        // strike: a flick out that peaks after 2 ticks and has settled by STRIKE_TICKS.
        float strike = 0f;
        if (ps == RootedPlant.State.STRIKE) {
            // Ramps from 0 to 1 over ticks 0 to 2 (st 1 gives 0.5), then falls linearly to 0 at
            // STRIKE_TICKS. The max holds it at 0 after that.
            strike = st < 2f ? st / 2f
                    : Math.max(0f, 1f - (st - 2f) / (Bloodvine.STRIKE_TICKS - 2f));
        }
        // grip: coils and tendrils clench while prey is held and drained.
        float grip = (ps == RootedPlant.State.HOLDING || s.holding) ? 1f : 0f;
        // fed: the knot sits swollen while digesting and shrinks back over the last quarter.
        float fed = 0f;
        if (ps == RootedPlant.State.DIGESTING) {
            // The first factor swells over 10 ticks. Because ease clamps the negative input, the
            // second factor stays 1 until 0.75 × DIGEST_TICKS, then falls to 0 at DIGEST_TICKS.
            fed = ease(st / 10f) * (1f - ease((st - Bloodvine.DIGEST_TICKS * 0.75f) / (Bloodvine.DIGEST_TICKS * 0.25f)));
        }
        // recover: a slack droop that lifts back to rest over RECOVER_TICKS.
        float recover = ps == RootedPlant.State.RECOVERING
                ? 1f - ease(st / Bloodvine.RECOVER_TICKS) : 0f;
        // Rises from 0 to 1 over the first 20 ticks of dying (deathTime 10 gives 0.5), then holds
        // at 1.
        float wilt = Math.min(1f, s.deathTime / 20f);

        // ---- Knot ------------------------------------------------------------
        // A slow breath at rest, a faster throb while telling, the drain pump while holding.
        float breath = Mth.sin(t * 0.06f);
        // The negative half of the sine is cut to 0, so the pump beats about every 18 ticks (2π /
        // 0.35) with a rest between beats.
        float pump = Math.max(0f, Mth.sin(t * 0.35f));
        // At rest swell stays within 0.97 to 1.03. Full grip at a pump peak adds 0.10 and full fed
        // adds 0.18. Height takes 0.6 of the change, so swell 1.10 gives yScale 1.06.
        float swell = 1f + 0.03f * breath + 0.05f * tell * Mth.sin(t * 0.6f)
                + 0.10f * grip * pump + 0.18f * fed - 0.08f * strike;
        knot.xScale = swell;
        knot.zScale = swell;
        // Height lags the girth a little, so the pulse reads as a squeeze rather than a zoom.
        knot.yScale = 1f + (swell - 1f) * 0.6f - 0.35f * wilt;
        knot.yRot += 0.04f * Mth.sin(t * 0.031f);

        // ---- Hoop coils: tighten while gripping, quiver while telling --------
        for (int i = 0; i < HOOPS; i++) {
            // i × 0.9 offsets each hoop's phase so the coils do not quiver in step.
            float quiver = 0.03f * tell * Mth.sin(t * 1.7f + i * 0.9f);
            // Each joint of the arch bends a little further, pulling the coil in over the knot.
            float clench = 0.05f * grip * (0.6f + 0.4f * pump) + 0.04f * strike + quiver
                    - 0.06f * recover - 0.12f * wilt;
            // j starts at 1 so segment 0 keeps its baked seat on the knot. Because the segments
            // are chained, the bends add up: clench 0.05 turns the last segment 0.2 rad past its
            // baked angle.
            for (int j = 1; j < HOOP_SEGMENTS; j++) {
                hoops[i][j].zRot += clench;
            }
        }

        // ---- Stalks and blooms --------------------------------------------------
        for (int i = 0; i < stalks.length; i++) {
            // Wilt fades the sway and splays the stalks apart: stalks 0 and 2 by +0.5 rad, stalk 1
            // by -0.5 rad.
            stalks[i].zRot += 0.05f * Mth.sin(t * 0.05f + i * 2.1f) * (1f - wilt) + 0.5f * wilt * (i % 2 == 0 ? 1f : -1f);
            stalks[i].xRot += 0.03f * Mth.sin(t * 0.043f + i) + 0.15f * tell + 0.2f * recover;
        }
        for (int i = 0; i < BLOOMS; i++) {
            // Blooms flush while the Host feeds and pulse with the drain.
            float bloom = 1f + 0.25f * fed + 0.15f * grip * pump + 0.04f * Mth.sin(t * 0.08f + i * 1.3f);
            // Full wilt halves each bloom.
            bloom *= 1f - 0.5f * wilt;
            blooms[i].xScale = bloom;
            blooms[i].yScale = bloom;
            blooms[i].zScale = bloom;
        }

        // ---- Tendrils -----------------------------------------------------------
        for (int i = 0; i < BloodvineMesh.TENDRILS; i++) {
            float wave = BloodvineMesh.TENDRIL_WAVE[i];
            // A slow sideways sway at rest; each tendril carries its own signed multiplier so
            // neighbours never swing together.
            float sway = wave * 0.25f * Mth.sin(t * 0.05f + i * 1.1f);
            // Writhing while telling runs faster and travels down the tendril.
            float writhe = tell * wave * Mth.sin(t * 0.45f + i * 1.3f);
            ModelPart root = tendrils[i][0];
            // The root takes writhe at half strength. The two segments below take it at 0.9 and
            // 1.2.
            root.yRot += sway + 0.5f * writhe;
            // Lifting off the ground while telling, flat and straight on the strike, pressed down
            // while holding, slack while recovering and dying.
            root.xRot += -0.30f * tell + 0.05f * strike + 0.08f * grip + 0.10f * recover + 0.15f * wilt;
            // Segment 0 is the root posed above; k runs over the two chained segments below it.
            for (int k = 1; k < 3; k++) {
                ModelPart seg = tendrils[i][k];
                // The strike straightens the baked S-curve so the tendrils whip out flat.
                seg.yRot *= 1f - 0.8f * strike;
                // This comes after the scaling above, so the strike flattens only the baked curve
                // and not the writhe. k × 0.9 lags each segment's phase, so the wave runs toward
                // the tip.
                seg.yRot += writhe * (0.6f + 0.3f * k) * Mth.sin(t * 0.45f + i * 1.3f - k * 0.9f);
                // Tips curl up while telling and clench inward while gripping.
                seg.xRot += -0.25f * tell * k - 0.10f * grip * (0.5f + 0.5f * pump) + 0.10f * wilt;
            }
        }
    }
}
