/*
 * Sways the body's tail child around its y axis on a sine of the entity's age, added on top of the
 * pose set by the parent setupAnim.
 */
package com.weltatix.primitivecraft.client.r12u.depths;

import com.weltatix.primitivecraft.client.model.BlindCavefishMesh;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;

/**
 * Drives the shared fish pose, adding a tail sway that is stronger out of water.
 */
public class BlindCavefishModel extends EntityModel<LivingEntityRenderState> {

    private static final float TAIL_RATE = 0.6f;
    private static final float TAIL_SWING = 0.45f;

    private final ModelPart tail;

    public BlindCavefishModel(ModelPart root) {
        super(root);
        // The mesh must have a part named tail under a part named body.
        this.tail = root.getChild("body").getChild("tail");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(BlindCavefishMesh.create(), 32, 32);
    }

    @Override
    public void setupAnim(LivingEntityRenderState state) {
        super.setupAnim(state);

        float amp = state.isInWater ? 1.0f : 1.5f;
        // The period is 2π/0.6, about 10.5 ticks. The peak swing is 0.45 rad in water and 0.675
        // rad out of it.
        tail.yRot += -amp * TAIL_SWING * Mth.sin(TAIL_RATE * state.ageInTicks);
    }
}
