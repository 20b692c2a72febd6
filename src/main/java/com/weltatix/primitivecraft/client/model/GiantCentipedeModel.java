package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.GiantCentipedeRenderer;
import com.weltatix.primitivecraft.entity.fauna.gait.GiantCentipedeGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Per-frame pose driver for the centipede (see {@link GiantCentipedeMesh}).
 * <p>Each body segment takes its position and rotation from the chain pose the renderer
 * supplies in the state. On top of that this model adds the head look and strike lunge,
 * the fang and antenna motion, the tail-leg twitch, and the leg gait via {@link InsectLegs}.
 */
public class GiantCentipedeModel extends EntityModel<GiantCentipedeRenderer.State> {
    /**
     * Fourteen segments named seg_0..seg_13; seg_0 holds the head and the last holds the tail
     * legs.
     */
    private final ModelPart[] segments = new ModelPart[14];
    private final ModelPart head;
    /** [left,right] fangs, each a parent+tip pair. */
    private final ModelPart[] fang = new ModelPart[2];
    private final ModelPart[] fangTip = new ModelPart[2];
    /** [left,right] antennae, each a parent+tip pair. */
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] antennaTip = new ModelPart[2];
    /** [left,right] tail legs on the last segment. */
    private final ModelPart[] tailLeg = new ModelPart[2];
    /** Legs along both flanks. */
    private final InsectLegs legs;

    public GiantCentipedeModel(ModelPart root) {
        super(root);
        // Throws if the mesh lacks any seg_k child; the count must match the mesh.
        for (int k = 0; k < segments.length; k++) segments[k] = root.getChild("seg_" + k);
        this.head = segments[0].getChild("head");
        String[] sides = {"left", "right"};
        for (int i = 0; i < 2; i++) {
            fang[i] = head.getChild(sides[i] + "_fang");
            fangTip[i] = fang[i].getChild(sides[i] + "_fang_tip");
            antenna[i] = head.getChild(sides[i] + "_antenna");
            antennaTip[i] = antenna[i].getChild(sides[i] + "_antenna_tip");
            tailLeg[i] = segments[segments.length - 1].getChild(sides[i] + "_tail_leg");
        }
        // InsectLegs gets the root, not a segment, so it finds its own leg parts.
        this.legs = new InsectLegs(GiantCentipedeGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        // Texture size must match the sheet the centipede mesh was laid out for.
        return LayerDefinition.create(GiantCentipedeMesh.create(), 128, 128);
    }

    @Override
    public void setupAnim(GiantCentipedeRenderer.State state) {
        super.setupAnim(state);

        // Apply the chain pose: six floats per segment (x, y, z, xRot, yRot, zRot).
        float[] f = state.segments;
        // state.segments needs at least 6*14 = 84 floats; a shorter array throws. Positions are
        // assigned, not added, so the chain fully replaces the rest pose.
        for (int k = 0; k < segments.length; k++) {
            ModelPart seg = segments[k];
            seg.x = f[6 * k];
            seg.y = f[6 * k + 1];
            seg.z = f[6 * k + 2];
            seg.xRot = f[6 * k + 3];
            seg.yRot = f[6 * k + 4];
            seg.zRot = f[6 * k + 5];
        }

        float age = state.ageInTicks;
        float hunt = state.hunt;

        // Strike arc: a single half-sine over the strike's progress.
        float t = state.strike > 0.0F ? (1.0F - state.strike) : 0.0F;
        // strike counts down from 1 to 0; lunge peaks at 1 when strike is 0.5 and is 0 when no
        // strike.
        float lunge = t > 0.0F ? Mth.sin((float) Math.PI * t) : 0.0F;

        // Head look, clamped to ±40° yaw and ±30° pitch.
        float yaw = Mth.clamp(state.yRot, -40.0F, 40.0F) * Mth.DEG_TO_RAD;
        float pitch = Mth.clamp(state.xRot, -30.0F, 30.0F) * Mth.DEG_TO_RAD;
        head.yRot += yaw * 0.6F;
        // Head dips while hunting and lunges forward on the strike.
        head.xRot += pitch * 0.4F - 0.22F * hunt + 0.35F * lunge;
        head.z -= 0.8F * lunge;

        // Fangs spread while hunting and close on the strike. Sign mirrors per side (L +, R -).
        for (int i = 0; i < 2; i++) {
            float side = i == 0 ? 1.0F : -1.0F;
            // At lunge=1 splay is -0.35, so fangs cross inward past rest to close.
            float splay = 0.45F * hunt * (1.0F - lunge) - 0.35F * lunge;
            fang[i].yRot += side * splay;
            fangTip[i].yRot += side * 0.25F * hunt * (1.0F - lunge);

            // Antennae: idle sweep from two out-of-phase waves, spread further while hunting.
            float wave = Mth.sin(age * 0.21F + side) * 0.12F + Mth.sin(age * 0.53F + 2.0F * side) * 0.05F;
            antenna[i].yRot += side * wave + side * 0.15F * hunt;
            antenna[i].xRot += 0.08F * Mth.sin(age * 0.17F + side) - 0.2F * hunt; // pitch up while hunting
            // Tip bob.
            antennaTip[i].xRot += 0.12F * Mth.sin(age * 0.29F + side);

            // Tail legs twitch idly and lift when running.
            tailLeg[i].yRot += side * 0.08F * Mth.sin(age * 0.13F + side);
            tailLeg[i].xRot += 0.06F * Mth.sin(age * 0.19F) + 0.15F * state.amount * state.run;
        }

        // Leg gait, applied after the segment and head pose.
        legs.pose(state.phase, state.amount, state.run);
    }
}
