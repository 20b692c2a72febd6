package com.weltatix.primitivecraft.client.r12u.traps2;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Procedural model for the many-headed slime.
 *
 * <p>
 * A pulsing gelatinous body ringed by seven pseudopod lobes, each with a tip,
 * and a ring of heads that show only while it digests.
 * </p>
 *
 * <p>
 * All animation reads only {@link ManyHeadedSlimeRenderer.State}.
 * </p>
 */
public class ManyHeadedSlimeModel extends EntityModel<ManyHeadedSlimeRenderer.State> {

    private static final int LOBES = 7;
    private static final int HEADS = 6;

    private final ModelPart body;
    private final ModelPart[] lobe = new ModelPart[LOBES];
    private final ModelPart[] lobeTip = new ModelPart[LOBES];
    private final ModelPart[] heads = new ModelPart[HEADS];

    /**
     * Part names are built from the index ("lobe0".."lobe6", "lobeK_tip", "spore0".."spore5").
     * Changing LOBES or HEADS needs matching parts in ManyHeadedSlimeMesh.
     */
    public ManyHeadedSlimeModel(final ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        for (int k = 0; k < LOBES; k++) {
            this.lobe[k] = this.body.getChild("lobe" + k);
            this.lobeTip[k] = this.lobe[k].getChild("lobe" + k + "_tip");
        }
        for (int k = 0; k < HEADS; k++) {
            this.heads[k] = this.body.getChild("spore" + k);
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(ManyHeadedSlimeMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(final ManyHeadedSlimeRenderer.State state) {
        super.setupAnim(state);

        float age = state.ageInTicks;
        float t = state.stateTime;
        // Sub-state 1: lobes 0, 1 and 6 reach out, the others draw back.
        float strike = state.subState == 1 ? 1.0F : 0.0F;
        // TELL = swell/arm (progress 0->1 across the first 10 ticks).
        float arm = state.plantState == RootedPlant.State.TELL
                ? Math.min(1.0F, t / 10.0F) : 0.0F;
        // HOLDING = pseudopods curl shut around the mob.
        float grip = state.plantState == RootedPlant.State.HOLDING ? 0.6F : 0.0F;
        // DIGESTING = the heads show.
        boolean feed = state.plantState == RootedPlant.State.DIGESTING;
        // DYING = deflates / slumps to jelly.
        float deflate = Math.min(1.0F, state.deathTime / 20.0F);

        // --- Slow idle pulse: the body breathes ---
        float pulse = Mth.sin(age * 0.16F);
        this.body.xScale = 1.0F - 0.04F * pulse;
        // Arming raises the height by up to 0.6 on top of the ±0.10 breathing, so a fully armed
        // body peaks at 1.7.
        this.body.yScale = 1.0F + 0.10F * pulse + 0.6F * arm;
        // Multiplied after the sum, so deflation also scales away the arm swell. At deathTime 20
        // or more, the height is 0.3 of the result.
        this.body.yScale *= 1.0F - 0.7F * deflate; // flatten into a puddle
        this.body.zScale = 1.0F - 0.04F * pulse;

        // --- Lobes: each oscillates out of phase ---
        for (int k = 0; k < LOBES; k++) {
            float wave = Mth.sin(age * 0.16F - k * 0.9F);
            // In strike, lobes 0, 1 and 6 reach +0.35 and the others −0.175. Example: lobe 3 at
            // wave −1 gives 1 − 0.12 − 0.175 = 0.705.
            float reach = 1.0F + 0.12F * wave + 0.35F * strike * (k == 0 || k == 1 || k == 6 ? 1.0F : -0.5F);
            this.lobe[k].yScale = 1.0F + 0.20F * wave;
            // The 0.4 floor keeps a lobe from collapsing flat or going negative when the wave and
            // draw-back combine.
            this.lobe[k].zScale = Math.max(0.4F, reach);
            // Curling while gripping or arming.
            this.lobe[k].xRot += -0.9F * grip - 0.25F * arm;
            // Tips curl further while gripping.
            this.lobeTip[k].xRot += -0.8F * grip;
        }

        // --- Heads: visible only while digesting ---
        for (int k = 0; k < HEADS; k++) {
            // Always reassigned, so the heads hide again as soon as DIGESTING ends.
            this.heads[k].visible = feed;
        }
    }
}
