package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.LashbriarRenderer;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/** The Lashbriar: four canes, each a chain of eight segments swaying at
 *  rest. The active cane (low two bits of
 *  {@link LashbriarRenderer.State#subState}) coils during the tell, snaps
 *  out in the strike, hooks while holding, and eases back to rest while
 *  recovering; bit 4 marks a snag. Growth hides segments not yet grown and
 *  scales the last shown one. Dying canes wilt toward a fixed pose. */
public class LashbriarModel extends EntityModel<LashbriarRenderer.State> {
    private static final int CANES = 4;
    private static final int SEG = 8;
    private final ModelPart[][] canes;
    private final float[] restBend = new float[SEG];
    private final float[] bend = new float[SEG];

    public LashbriarModel(ModelPart root) {
        super(root);
        ModelPart crown = root.getChild("crown");
        this.canes = new ModelPart[CANES][SEG];
        for (int i = 0; i < CANES; i++) {
            for (int j = 0; j < SEG; j++) {
                canes[i][j] = (j == 0 ? crown : canes[i][j - 1]).getChild("cane" + i + "_" + j);
            }
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(LashbriarMesh.create(), 256, 256);
    }

    /**
     * Smoothstep: clamped to 0..1, with zero slope at both ends, so ease(0.5) = 0.5 and ease(2) =
     * 1.
     */
    private static float ease(float t) {
        t = Mth.clamp(t, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    @Override
    public void setupAnim(LashbriarRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        float st = state.stateTime;
        // The low two bits pick the cane (0..3, matching CANES); bit value 4 is the snag flag.
        int active = state.subState & 3;
        boolean snag = (state.subState & 4) != 0;
        float aim = state.aimRel;
        // Death: over twenty ticks the canes wilt toward a fixed pose,
        // easing from whatever pose held at the moment of death.
        float wilt = Math.min(1.0f, state.deathTime / 20.0f);

        for (int i = 0; i < CANES; i++) {
            // Idle sway on every cane.
            float restYaw = LashbriarMesh.CANE_YAW[i]
                    + 0.035f * Mth.sin(age * 0.045f + i * 1.7f);
            float restP = LashbriarMesh.REST_PITCH[i]
                    + 0.015f * Mth.sin(age * 0.06f + i);
            for (int j = 0; j < SEG; j++) {
                restBend[j] = LashbriarMesh.REST_BEND[i][j]
                        + 0.008f * Mth.sin(age * 0.08f + j * 0.9f + i * 2.1f);
                // bend starts from the swaying rest, so states that leave it alone still sway.
                bend[j] = restBend[j];
            }
            float yaw = restYaw;
            float p0 = restP;

            if (i != active) {
                // The other canes dip slightly during the tell.
                if (state.plantState == RootedPlant.State.TELL) {
                    float w = ease(st / 17.0f);
                    p0 = restP - 0.06f * w;
                }
            } else {
                float split, k;
                switch (state.plantState) {
                    case TELL -> {
                        float u = Mth.clamp(st / 17.0f, 0.0f, 1.0f);
                        float w = ease(u);
                        // The u*1.6 factor makes the yaw reach aim at about 62% of the tell,
                        // before the coil finishes.
                        yaw = Mth.lerp(ease(u * 1.6f), restYaw, aim);
                        p0 = Mth.lerp(w, restP, -2.3f);
                        for (int j = 0; j < SEG; j++) {
                            bend[j] = Mth.lerp(w, restBend[j], LashbriarMesh.TELL_BEND[j]);
                        }
                        if (u > 0.7f) {
                            // Late in the tell the coiled cane trembles.
                            float q = (u - 0.7f) / 0.3f;
                            p0 += 0.02f * q * Mth.sin(age * 3.1f);
                            for (int j = 0; j < SEG; j++) {
                                bend[j] += 0.035f * q * Mth.sin(age * 2.6f + j);
                            }
                        }
                    }
                    case STRIKE -> {
                        float s = Mth.clamp(st / 3.0f, 0.0f, 1.0f);
                        yaw = aim; // snaps: no slewing during the strike
                        split = 0.45f;
                        if (s < split) {
                            // Coiled to mid pose, outer segments slightly later.
                            k = s / split;
                            p0 = Mth.lerp(ease(k), -2.3f, -0.95f);
                            for (int j = 0; j < SEG; j++) {
                                // The ease argument shrinks by 0.04 per segment so tips lag; the
                                // 1.3 factor still lets the last segment (j = 7, argument 1.3 -
                                // 0.28) reach 1 when k is 1.
                                bend[j] = Mth.lerp(ease(k * 1.3f - j * 0.04f),
                                        LashbriarMesh.TELL_BEND[j], LashbriarMesh.MID_BEND[j]);
                            }
                        } else {
                            k = (s - split) / (1.0f - split);
                            p0 = Mth.lerp(ease(k), -0.95f, 0.3f);
                            for (int j = 0; j < SEG; j++) {
                                bend[j] = Mth.lerp(ease(k * 1.3f - j * 0.04f),
                                        LashbriarMesh.MID_BEND[j], LashbriarMesh.EXT_BEND[j]);
                            }
                        }
                    }
                    case HOLDING -> {
                        float h = ease(st / 4.0f);
                        yaw = aim;
                        p0 = 0.3f;
                        for (int j = 0; j < SEG; j++) {
                            bend[j] = LashbriarMesh.EXT_BEND[j]
                                    + LashbriarMesh.HOOK_BEND[j] * h
                                    + 0.012f * Mth.sin(age * 1.9f + j);
                        }
                    }
                    case RECOVERING -> {
                        // Without a snag the extended pose lingers before
                        // retracting; a snagged cane retracts at once.
                        float lies = snag ? 0.0f : 20.0f;
                        // Negative values before the 20-tick linger clamp to 0, holding the
                        // extended pose; the retract then takes 6 ticks.
                        float r = ease((st - lies) / 6.0f);
                        yaw = Mth.lerp(r, aim, restYaw);
                        p0 = Mth.lerp(r, 0.3f, restP);
                        for (int j = 0; j < SEG; j++) {
                            float from = LashbriarMesh.EXT_BEND[j]
                                    + (snag ? LashbriarMesh.HOOK_BEND[j] : 0.0f);
                            bend[j] = Mth.lerp(r, from, restBend[j]);
                        }
                    }
                    default -> { // other states: just the sway in restYaw/p0/bend
                    }
                }
            }

            if (wilt > 0.0f) {
                p0 = Mth.lerp(wilt, p0, 0.5f);
                // Segment 0 is left out because its pitch comes from p0.
                for (int j = 1; j < SEG; j++) {
                    bend[j] = Mth.lerp(wilt, bend[j], 0.04f);
                }
            }

            ModelPart[] cane = canes[i];
            cane[0].xRot = p0;
            cane[0].yRot = yaw;
            for (int j = 1; j < SEG; j++) {
                cane[j].xRot = bend[j];
            }
            // Growth: hide the segments not yet grown (and their children)
            // and stretch the last shown one by its partial growth.
            for (int j = 0; j < SEG; j++) {
                // Visibility is reset on all segments first, since a hidden segment would
                // otherwise stay hidden once the cane regrows.
                cane[j].visible = true;
            }
            float g = state.growth[i];
            if (g < 1.0f) {
                // At least one segment always shows; for example g = 0.3 gives ceil(2.4) = 3
                // segments shown. Hiding segment 3 hides 4 to 7 as its children.
                int shown = Math.max(1, Mth.ceil(g * SEG));
                if (shown < SEG) {
                    cane[shown].visible = false;
                }
                // The last shown segment is stretched by its fractional growth: 2.4 - 2 = 0.4,
                // with a floor of 0.05 so it never collapses.
                cane[shown - 1].zScale = Math.max(0.05f, g * SEG - (shown - 1));
                cane[0].xRot += 0.25f * (1.0f - g); // young canes pitch further
            }
        }
    }
}
