package com.weltatix.primitivecraft.client.r12u.traps1;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/** Procedural plump-melon bloom over its pan, with a crust shown while recovering. */
public class WatermelonSnowModel extends EntityModel<WatermelonSnowRenderer.State> {

    private final ModelPart bloom;
    private final ModelPart pan;
    private final ModelPart crust;

    /**
     * Each getChild name must match a part that WatermelonSnowMesh creates; a missing name fails
     * here when the model is built, not later during rendering.
     */
    public WatermelonSnowModel(final ModelPart root) {
        super(root);
        this.bloom = root.getChild("bloom");
        this.pan = this.bloom.getChild("pan");
        this.crust = this.bloom.getChild("crust");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(WatermelonSnowMesh.create(), 128, 128);
    }

    @Override
    public void setupAnim(final WatermelonSnowRenderer.State state) {
        super.setupAnim(state);
        float t = state.ageInTicks;
        boolean holding = (state.plantState == RootedPlant.State.HOLDING);
        // The pan boils while HOLDING or while sub-state bit 0 is set
        boolean boil = holding || (state.subState & 1) != 0;
        // Frost crust in the recovery phase
        this.crust.visible = state.plantState == RootedPlant.State.RECOVERING;
        // Boiling shimmer of the pan: bob + pulse, stronger while HOLDING
        if (boil) {
            // Adds onto the pan's reset pose, which super.setupAnim restores each frame. HOLDING
            // bobs by ±0.35 at 0.9 rad/tick; the sub-state boil bobs by ±0.2 at 0.4 rad/tick.
            this.pan.y += (holding ? 0.35F : 0.2F) * Mth.sin(t * (holding ? 0.9F : 0.4F));
            // The xz scale swings between 0.94 and 1.06 while HOLDING and between 0.97 and 1.03
            // otherwise. y is left alone so the pan stays flat.
            float s = 1.0F + (holding ? 0.06F : 0.03F) * Mth.sin(t * 0.5F);
            this.pan.xScale = s;
            this.pan.zScale = s;
        }
        // Death: bloom shrinks horizontally
        if (state.deathTime > 0.0F) {
            // Death shrink example: deathTime 10 gives 1 − 0.5·0.7 = 0.65. From 20 ticks on, the
            // bloom holds at 0.3 width.
            float k = 1.0F - Math.min(1.0F, state.deathTime / 20.0F) * 0.7F;
            this.bloom.xScale = k;
            this.bloom.zScale = k;
        }
    }
}
