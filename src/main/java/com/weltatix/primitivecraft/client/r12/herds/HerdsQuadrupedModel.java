package com.weltatix.primitivecraft.client.r12.herds;

import com.weltatix.primitivecraft.client.model.HerdLegs;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/** Declarative quadruped model, driven by a {@link Pose}. */
public class HerdsQuadrupedModel extends EntityModel<HerdsQuadrupedRenderer.State> {

    /** Per-species pose constants and gait wiring consumed by {@link HerdsQuadrupedModel}. */
    public record Pose(
            float bob,
            float gallopBob,
            float gallopLift,
            float neckGallop,
            float grazeNeck,
            float grazeHead,
            float tailRun,
            float femaleScale,
            float babyHead,
            float sneeze,
            String[] horns,
            String[][] tree,
            GaitSpec gait) {}

    private final Pose p;
    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart tail;
    private final ModelPart[] horns;
    private final HerdLegs legs;

    public HerdsQuadrupedModel(ModelPart root, Pose pose) {
        super(root);
        this.p = pose;

        // tree entries are {part, parent}; an empty parent means the root
        Map<String, ModelPart> parts = new HashMap<>();
        for (String[] e : pose.tree()) {
            // Entries must list a parent before its children; a parent not yet in the map gives
            // null and throws here. Names must match the baked layer exactly.
            ModelPart parent = e[1].isEmpty() ? root : parts.get(e[1]);
            parts.put(e[0], parent.getChild(e[0]));
        }
        this.body = parts.get("body");
        this.neck = parts.get("neck");
        this.head = parts.get("head");
        this.leftEar = parts.get("left_ear");
        this.rightEar = parts.get("right_ear");
        this.tail = parts.get("tail");
        this.horns = new ModelPart[pose.horns().length];
        for (int i = 0; i < this.horns.length; i++) {
            this.horns[i] = parts.get(pose.horns()[i]);
        }
        // Legs are posed relative to the body, so the body part must appear in the tree.
        this.legs = new HerdLegs(pose.gait(), body);
    }

    private static float flick(float x) {
        // Raising a clamped sine to the 16th power keeps it near zero most of the cycle with a
        // short spike, giving a brief ear twitch instead of a steady wave.
        return (float) Math.pow(Math.max(0.0F, Mth.sin(x)), 16.0);
    }

    @Override
    public void setupAnim(HerdsQuadrupedRenderer.State state) {
        super.setupAnim(state);
        final float phase = state.phase;     // gait cycle position, multiplied by TAU below
        final float amount = state.amount; // 0 standing .. 1 full locomotion
        final float run = state.run;   // 0 walk .. 1 sprint = continuous blend
        final float age = state.ageInTicks;
        final float TAU = (float) (Math.PI * 2.0);

        // body bounce: double-frequency bob while walking, blended into a gallop bob as run rises
        final float walk = amount * (1.0F - run);
        // walk + gallop equals amount, so the two bobs crossfade rather than stack; e.g. amount 1,
        // run 0.25 gives walk 0.75 and gallop 0.25.
        final float gallop = amount * run;
        this.body.y += p.bob() * walk * Mth.cos(2.0F * TAU * phase)
                + gallop * (p.gallopBob() * Mth.sin(TAU * phase) + p.gallopLift());
        this.body.xRot += 0.06F * gallop * Mth.cos(TAU * phase); // pitch with the gallop cycle

        // neck pumps with head bob walking and thrusts out while galloping; grazing lowers neck and head
        this.neck.xRot += 0.08F * walk * Mth.sin(2.0F * TAU * phase) - 0.12F * gallop * Mth.cos(TAU * phase)
                + p.neckGallop() * gallop;
        this.neck.xRot += p.grazeNeck() * state.graze;
        this.head.xRot += p.grazeHead() * state.graze;
        if (state.sneeze > 0.0F) {
            // sneeze counts down from 1 to 0, so the jerk goes 0, peaks at 1 halfway, and returns
            // to 0.
            final float jerk = Mth.sin(Mth.PI * (1.0F - state.sneeze));
            this.head.xRot += p.sneeze() * jerk; // head snapping toward the ground
            this.neck.xRot -= 0.5F * p.sneeze() * jerk; // neck braces against it
        }

        // head tracking: follow look direction, adding on top of the gallop/graze pose above; clamped so it never inverts
        final float yaw = Mth.clamp(state.yRot, -45.0F, 45.0F) * (Mth.PI / 180.0F);
        this.neck.yRot += yaw * 0.5F;
        this.head.yRot += yaw * 0.4F;
        this.head.xRot += Mth.clamp(state.xRot, -30.0F, 30.0F) * (Mth.PI / 180.0F) * 0.5F;

        // idle micro-motion: offset ear flicks so they don't mirror, occasional tail lift and slow tail sway
        this.leftEar.zRot += 0.4F * flick(age * 0.11F);
        // The extra 2.0 phase shift keeps the right ear from flicking in time with the left.
        this.rightEar.zRot -= 0.4F * flick((age * 0.11F) + 2.0F);
        this.tail.xRot += 0.1F * (float) Math.pow(Math.max(0.0F, Mth.sin(age * 0.05F)), 8.0) + p.tailRun() * gallop;
        this.tail.zRot += 0.12F * Mth.sin(age * 0.08F) + 0.06F * walk * Mth.sin(TAU * phase);

        // horns hidden on young; full size on males, scaled by femaleScale on females
        final float k = state.isBaby ? 0.0F : (state.male ? 1.0F : p.femaleScale());
        for (ModelPart horn : this.horns) {
            horn.visible = k > 0.0F;
            horn.xScale = k;
            horn.yScale = k;
            horn.zScale = k;
        }

        // juveniles get a uniformly rescaled head (children of the head included)
        if (state.isBaby) {
            this.head.xScale = p.babyHead();
            this.head.yScale = p.babyHead();
            this.head.zScale = p.babyHead();
        }

        this.legs.pose(phase, amount, run);
    }

}
