package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.SteppeBisonRenderer;
import com.weltatix.primitivecraft.entity.wild.SteppeBisonGait;
import com.weltatix.primitivecraft.entity.wild.SteppeBisonStride;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * The Steppe Bison in motion. Animates the shared {@link SteppeBisonGait} legs with the stride from
 * {@link SteppeBisonStride}, the walk/trot/gallop body bounce, grazing, panic
 * {@link SteppeBisonRenderer.State#alarm alarms} and the raised tail of a stampede. The
 * {@link SteppeBisonRenderer.State#yRot yRot} is clamped and turns the neck and head, eased out
 * while grazing.
 */
public class SteppeBisonModel extends EntityModel<SteppeBisonRenderer.State> {
    private static final float COW_HORN = 0.75F;
    private static final float BULL_HORN = 1.25F;

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart leftHorn;
    private final ModelPart rightHorn;
    private final ModelPart tail;
    private final ModelPart tailTuft;
    private final ModelPart[] upper;
    private final ModelPart[] lower;
    private final ModelPart[] foot;
    /**
     * Scratch buffer reused on every frame; legPose fills its four slots as hip z, upper, lower
     * and foot pitch, in that order.
     */
    private final float[] legOut = new float[4];
    /**
     * Filled by SteppeBisonStride.weights with the walk, trot and gallop shares of the blend, in
     * that order.
     */
    private final float[] weights = new float[3];

    public SteppeBisonModel(final ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = this.body.getChild("neck");
        this.head = this.neck.getChild("head");
        this.leftEar = this.head.getChild("left_ear");
        this.rightEar = this.head.getChild("right_ear");
        this.leftHorn = this.head.getChild("left_horn");
        this.rightHorn = this.head.getChild("right_horn");
        this.tail = this.body.getChild("tail");
        this.tailTuft = this.tail.getChild("tail_tuft");
        // Part names come from the shared leg list, so the mesh must define "<leg>_upper",
        // "<leg>_lower" and "<leg>_foot" for every entry, or getChild fails here at construction.
        final SteppeBisonStride.Leg[] legs = SteppeBisonGait.LEGS;
        this.upper = new ModelPart[legs.length];
        this.lower = new ModelPart[legs.length];
        this.foot = new ModelPart[legs.length];
        for (int i = 0; i < legs.length; i++) {
            this.upper[i] = this.body.getChild(legs[i].name() + "_upper");
            this.lower[i] = this.upper[i].getChild(legs[i].name() + "_lower");
            this.foot[i] = this.lower[i].getChild(legs[i].name() + "_foot");
        }
    }

    public static LayerDefinition createBodyLayer() {
        // The 128 x 128 size must match the UV layout SteppeBisonMesh was built against.
        return LayerDefinition.create(SteppeBisonMesh.create(), 128, 128);
    }

    /** The calf: the same mesh at half scale. */
    public static LayerDefinition createCalfLayer() {
        // Scaling the whole layer shrinks the offsets as well as the boxes, so the calf keeps the
        // adult's proportions before setupAnim enlarges its head.
        return createBodyLayer().apply(MeshTransformer.scaling(0.5F));
    }

    @Override
    public void setupAnim(final SteppeBisonRenderer.State state) {
        // The base call resets every part to its mesh pose first; that is why all the offsets
        // below can use += without building up from frame to frame.
        super.setupAnim(state);
        final float phase = state.phase;
        final float amount = state.amount;
        final float age = state.ageInTicks;
        final float pi = (float) Math.PI;
        final float twoPi = 2.0F * pi;
        // Two full cycles per stride: the walk sway and the trot bounce beat twice for each
        // footfall cycle, while the gallop uses one.
        final float twoPhase = 2.0F * twoPi * phase;

        // Each of walk, trot and gallop is scaled by amount, so a standing animal (amount 0) gets
        // no gait motion at all.
        SteppeBisonStride.weights(state.blend, this.weights);
        final float walk = amount * this.weights[0];
        final float trot = amount * this.weights[1];
        final float gallop = amount * this.weights[2];
        final float graze = state.graze;
        final float alarm = state.alarm;
        final float stampede = state.stampede;

        /* ---- the torso moves with the gait: gentle sway at the walk, two-beat
         * bounce at the trot, the leap of a gallop ------------------------------ */
        this.body.y += walk * 0.25F * Mth.cos(twoPhase)
                + trot * (0.25F + 0.45F * Mth.cos(twoPhase))
                + gallop * (0.8F + 0.9F * Mth.sin(twoPi * phase));
        // Body y and xRot are set before the legs are posed, because legPose reads them to keep
        // the feet planted under the moved torso; reordering would detach the legs.
        this.body.xRot += gallop * 0.06F * Mth.cos(twoPi * phase);

        /* ---- the neck swings with the stride, stretches to graze, nods while
         * browsing, and slung low, the head sweeps from side to side ------------ */
        this.neck.xRot += walk * 0.08F * Mth.sin(twoPhase)
                + trot * 0.05F * Mth.sin(twoPhase)
                - gallop * 0.12F * Mth.cos(twoPi * phase); // head up reaching
        // At graze 1 the neck drops 0.75 rad and the head another 0.35 rad, about 63 degrees in
        // all before the nod.
        this.neck.xRot += graze * 0.75F;
        this.head.xRot += graze * 0.35F + graze * 0.06F * Mth.sin(age * 0.9F);
        this.head.yRot += graze * 0.12F * Mth.sin(age * 0.07F);

        /* ---- panic: the head comes up ------------------------------------------ */
        this.neck.xRot -= alarm * 0.45F;
        this.head.xRot -= alarm * 0.15F;
        // A stampede lowers the neck a little again, partly offsetting the raised alarm head.
        this.neck.xRot += stampede * 0.12F;

        /* ---- neck and head turn toward the clamped yaw, eased out while grazing */
        final float bend = Mth.clamp(state.yRot, -45.0F, 45.0F) * ((float) Math.PI / 180.0F);
        // The (1 - graze) factor fades the look-turn out entirely at graze 1, leaving the grazing
        // sweep alone.
        this.neck.yRot += bend * 0.5F * (1.0F - graze);
        this.head.yRot += bend * 0.35F * (1.0F - graze);

        /* ---- the head follows the clamped pitch, eased out while grazing ------- */
        final float look = 1.0F - graze;
        this.head.xRot += Mth.clamp(state.xRot, -30.0F, 30.0F) * ((float) Math.PI / 180.0F) * 0.5F * look;

        /* ---- restless ears: a brief flick, rarely ------------------------------- */
        this.leftEar.zRot += 0.4F * (float) Math.pow(Math.max(0.0F, Mth.sin(age * 0.11F)), 16.0);
        this.rightEar.zRot -= 0.4F * (float) Math.pow(Math.max(0.0F, Mth.sin(age * 0.11F + 2.0F)), 16.0);

        /* ---- the tail swishes, and is raised when alarmed or stampeding -------- */
        final float swish = Mth.sin(age * 0.08F) * (1.0F - stampede);
        this.tail.zRot += 0.14F * swish + 0.05F * walk * Mth.sin(twoPi * phase);
        this.tail.xRot += 0.9F * alarm + 1.3F * stampede;
        this.tailTuft.zRot += 0.25F * swish;
        this.tailTuft.xRot -= 0.7F * stampede;

        /* ---- horns: the bull's great spread, the cow's short points ------------ */
        final float horn = state.bull ? BULL_HORN : COW_HORN;
        // Scale is assigned, not added, every frame; the horns are hidden on calves but their
        // scale is still set.
        for (final ModelPart h : new ModelPart[]{this.leftHorn, this.rightHorn}) {
            h.xScale = horn;
            h.yScale = horn;
            h.zScale = horn;
        }
        this.leftHorn.visible = !state.isBaby;
        this.rightHorn.visible = !state.isBaby;

        /* ---- calves: a bigger head --------------------------------------------- */
        if (state.isBaby) {
            // The calf layer is already half size, so this gives the head about 0.675 of the adult
            // size against 0.5 for the body.
            this.head.xScale = 1.35F;
            this.head.yScale = 1.35F;
            this.head.zScale = 1.35F;
        }

        /* ---- legs: each posed by the stride from the phase, gait blend and body pose */
        final SteppeBisonStride.Leg[] legs = SteppeBisonGait.LEGS;
        for (int i = 0; i < legs.length; i++) {
            // The null argument and the reused legOut array are shared across all four legs; each
            // result is copied out before the next leg overwrites it.
            SteppeBisonStride.legPose(legs[i], phase, amount, state.blend,
                    this.body.y, this.body.z, this.body.xRot, null, this.legOut);
            // The hip z and joint angles are assigned, not added, so the stride replaces the mesh
            // rest angles for these parts.
            this.upper[i].z = this.legOut[0];
            this.upper[i].xRot = this.legOut[1];
            this.lower[i].xRot = this.legOut[2];
            this.foot[i].xRot = this.legOut[3];
        }
    }
}
