package com.weltatix.primitivecraft.client.tribe;

import com.weltatix.primitivecraft.client.model.BoneSpikesMesh;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.EvokerFangsRenderState;
import net.minecraft.util.Mth;

/**
 * The Evoker's fangs as bone spikes. Animates by sliding up out of the ground as the attack starts,
 * and sinking back at the end, so the spike erupts and retracts instead of popping in and snapping
 * out.
 */
public class BoneSpikesModel extends EntityModel<EvokerFangsRenderState> {

    private final ModelPart base;

    public BoneSpikesModel(ModelPart root) {
        super(root);
        this.base = root.getChild("base");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(BoneSpikesMesh.create(), 64, 32);
    }

    @Override
    public void setupAnim(EvokerFangsRenderState s) {
        super.setupAnim(s);
        // biteProgress runs 0 → 1 over the fang's life. Rise fast at the start (the eruption),
        // hold, then sink quickly at the end.
        float t = s.biteProgress;
        // At t = 0.2 this gives 0.6, and after the ease-out 1 - 0.4³ = 0.936. Anything past t =
        // 1/3 is fully raised.
        float rise = Mth.clamp(t * 3f, 0f, 1f); // full up by ~1/3 in
        rise = 1f - (1f - rise) * (1f - rise) * (1f - rise); // ease-out
        // At t = 0.925 rise is halved, and at t = 1 it reaches 0, so the spike ends fully sunk.
        if (t > 0.85f) rise *= (1f - t) / 0.15f; // retract in the final 15%
        // The base offset is added to the reset pose, so a rise of 0 means 18 px below the rest
        // position.
        this.base.y += 18f * (1f - rise); // sink up to 18 model px below the resting place
    }
}
