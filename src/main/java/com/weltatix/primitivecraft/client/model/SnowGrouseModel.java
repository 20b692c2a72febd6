package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.SnowGrouseRenderer;
import com.weltatix.primitivecraft.entity.herd.gait.SnowGrouseGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

public class SnowGrouseModel extends EntityModel<SnowGrouseRenderer.State> {
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart tail;
    private final ModelPart leftComb;
    private final ModelPart rightComb;
    private final HerdLegs legs;

    public SnowGrouseModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.leftWing = this.body.getChild("left_wing");
        this.rightWing = this.body.getChild("right_wing");
        this.tail = this.body.getChild("tail");
        this.leftComb = this.head.getChild("left_comb");
        this.rightComb = this.head.getChild("right_comb");
        // The legs are posed off the same body part and the same gait spec as the head bob, so
        // they share one cycle.
        this.legs = new HerdLegs(SnowGrouseGait.SPEC, this.body); // one cycle, one set of phases
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(SnowGrouseMesh.create(), 64, 64);
    }

    public static LayerDefinition createChickLayer() {
        LayerDefinition full = createBodyLayer();
        // chick is the adult mesh scaled down uniformly
        return full.apply(MeshTransformer.scaling(SnowGrouseGait.SPEC.youngScale()));
    }

    /**
     * Forward/back head bob along z. Two strokes per gait cycle via
     * {@code u = frac(2*phase)}: a slow travel over 70% of the stroke, then a
     * quick return over the remaining 30%. The reach scales with the gait cycle
     * (capped at 1.5), fades with {@code amount}, and vanishes at full {@code run}.
     */
    static float headBob(float phase, float amount, float run) {
        float cycle = SnowGrouseGait.SPEC.cycle(run);
        float u = Mth.frac(2.0f * phase);
        float reach = Math.min(1.5f, 0.35f * cycle) * amount * (1.0f - run);
        // The two linear pieces meet, so there is no jump. At u = 0 the value is -reach/2, at 0.7
        // it is +reach/2, and it is back to -reach/2 at 1. For example, cycle 4 gives reach
        // min(1.5, 1.4) = 1.4.
        return (u < 0.7f) ? reach * (u / 0.7f - 0.5f) : reach * (0.5f - (u - 0.7f) / 0.3f);
    }

    @Override
    public void setupAnim(SnowGrouseRenderer.State state) {
        super.setupAnim(state);
        // body and head follow the gait phase so the bob stays locked to the legs
        float phase = state.phase;
        float amount = state.amount;
        float run = state.run;
        float age = state.ageInTicks;
        float tau = (float) (Math.PI * 2.0);

        // cos(2 * tau * phase) completes two periods per cycle, matching the two head strokes.
        this.body.y += 0.25f * amount * Mth.cos(2.0f * tau * phase); // two dips per cycle
        this.body.xRot -= 0.12f * amount * run;                      // forward lean on the run
        this.head.z += headBob(phase, amount, run);                  // head bob at the gait frequency

        // max(0, sin) keeps only the downward nod. The period is about 7.9 ticks.
        this.head.xRot += 0.6f * state.peck * Math.max(0.0f, Mth.sin(age * 0.8f)); // peck, positive half-wave only
        this.head.yRot += state.yRot * ((float) Math.PI / 180.0f);
        this.head.xRot += state.xRot * ((float) Math.PI / 180.0f);
        // (sin + 1) keeps flap between 0 and 2 * flapSpeed, so the wings only ever lift.
        float flap = (Mth.sin(state.flap) + 1.0f) * state.flapSpeed;
        this.leftWing.zRot -= flap;
        this.rightWing.zRot += flap;
        // Raising the positive half-wave to the 6th power narrows it into a brief flick, about
        // every 31 ticks.
        this.tail.xRot -= 0.15f * (float) Math.pow(Math.max(0.0f, Mth.sin(age * 0.2f)), 6.0); // occasional tail flick
        // adult-only decor is hidden on chicks
        this.tail.visible = !state.isBaby;
        this.leftComb.visible = !state.isBaby;
        this.rightComb.visible = !state.isBaby;
        if (state.isBaby) {
            // enlarge the chick's head
            this.head.xScale = 1.5f;
            this.head.yScale = 1.5f;
            this.head.zScale = 1.5f;
        }

        this.legs.pose(phase, amount, run); // legs follow the same gait phase
    }
}
