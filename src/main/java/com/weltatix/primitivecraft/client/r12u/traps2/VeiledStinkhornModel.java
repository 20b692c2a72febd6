package com.weltatix.primitivecraft.client.r12u.traps2;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Procedural model for the veiled stinkhorn.
 *
 * <p>
 * An egg state (DORMANT, and TELL where the egg wobbles) and an erect state (a
 * volva rim, a stalk and a cap). STRIKE raises the stalk, DIGESTING swells the
 * cap and shows the orbiting flies, RECOVERING and DYING lay the stalk over.
 * </p>
 *
 * <p>
 * <b>Animation contract:</b> reads ONLY {@link VeiledStinkhornRenderer.State}.
 * {@link #setupAnim} mutates the baked {@link ModelPart}s in place.
 * </p>
 */
public class VeiledStinkhornModel extends EntityModel<VeiledStinkhornRenderer.State> {

    private final ModelPart egg;
    private final ModelPart rim;
    private final ModelPart stalk;
    private final ModelPart stalkTop;
    private final ModelPart cap;
    private final ModelPart[] flies = new ModelPart[3];

    public VeiledStinkhornModel(final ModelPart root) {
        super(root);

        ModelPart volva = root.getChild("volva");
        this.egg = volva.getChild("egg");
        this.rim = volva.getChild("rim");
        this.stalk = volva.getChild("stalk");
        this.stalkTop = this.stalk.getChild("stalk_top");
        this.cap = this.stalkTop.getChild("cap");

        for (int k = 0; k < 3; k++) {
            this.flies[k] = this.cap.getChild("fly" + k);
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(VeiledStinkhornMesh.create(), 128, 64);
    }

    @Override
    public void setupAnim(final VeiledStinkhornRenderer.State state) {
        super.setupAnim(state);

        float age = state.ageInTicks;
        float t = state.stateTime;
        RootedPlant.State s = state.plantState;

        // The egg and the erect parts are mutually exclusive; every branch sets all three
        // visibilities so nothing stays stale.
        boolean egg = s == RootedPlant.State.DORMANT || s == RootedPlant.State.TELL;
        this.egg.visible = egg;
        this.rim.visible = !egg;
        this.stalk.visible = !egg;

        if (egg) {
            // Only the egg shows. TELL sways it, ramping up over 10 ticks.
            float w = s == RootedPlant.State.TELL ? Math.min(1.0F, t / 10.0F) : 0.0F;
            this.egg.zRot += 0.08F * Mth.sin(age * 0.9F) * w;
            this.egg.xRot += 0.05F * Mth.cos(age * 1.1F) * w;
            // Returns early, so the stalk, cap and fly poses are not animated in the egg states.
            return;
        }

        // Erect: ramp the stalk up over 20 ticks of STRIKE,
        // full height otherwise.
        float rise = s == RootedPlant.State.STRIKE ? Mth.clamp(t / 20.0F, 0.05F, 1.0F) : 1.0F;
        // Gleba bloom fraction: full at STRIKE, subState / 100 during
        // DIGESTING, 0 otherwise.
        float gleba = s == RootedPlant.State.DIGESTING ? state.subState / 100.0F
                : s == RootedPlant.State.STRIKE ? 1.0F : 0.0F;
        // The slump builds over 60 ticks of RECOVERING.
        float droop = s == RootedPlant.State.RECOVERING ? Math.min(1.0F, t / 60.0F) : 0.0F;
        float death = Math.min(1.0F, state.deathTime / 20.0F);

        this.stalk.yScale = rise;

        // Cap swell with the gleba fraction. Uniform scale reads as the gleba
        // ballooning.
        float c = 0.75F + 0.25F * gleba;
        this.cap.xScale = c;
        this.cap.yScale = c;
        this.cap.zScale = c;

        // Slump (RECOVERING) or collapse (DYING): lay the stalk over.
        // The stalk top bends further while recovering.
        float flop = Math.max(droop, death);
        this.stalk.xRot += 0.9F * flop;
        // Recovering only, so a dying stalk bends at the base alone.
        this.stalkTop.xRot += 0.6F * droop;

        // Flies orbit the cap while digesting.
        boolean flying = s == RootedPlant.State.DIGESTING;
        for (int k = 0; k < 3; k++) {
            this.flies[k].visible = flying;
            // A 2.1 rad spacing puts the three flies about a third of a circle apart.
            float a = age * 0.25F + k * 2.1F;
            this.flies[k].x += 2.0F * Mth.cos(a);
            // The vertical bob runs 1.7× faster than the orbit, so the paths aren't flat circles.
            this.flies[k].y += Mth.sin(a * 1.7F);
            this.flies[k].z += 2.0F * Mth.sin(a);
        }
    }
}
