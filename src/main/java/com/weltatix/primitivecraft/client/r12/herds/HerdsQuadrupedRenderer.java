/*
 * Renders any HerdsGrazer species with HerdsQuadrupedModel. An adult and a young model are baked
 * from two layers but share one Pose, and textures are picked by age first and sex second.
 * extractRenderState copies gait, sex, graze and sneeze values into State for the model's
 * setupAnim to read.
 */
package com.weltatix.primitivecraft.client.r12.herds;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.HerdRenderState;
import com.weltatix.primitivecraft.entity.r12.herds.HerdsGrazer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

public class HerdsQuadrupedRenderer<T extends HerdsGrazer>
        extends AgeableMobRenderer<T, HerdsQuadrupedRenderer.State, HerdsQuadrupedModel> {

    public static class State extends HerdRenderState {
        public boolean male;
        public float graze;
        public float sneeze;
    }

    private final Identifier maleTexture;
    private final Identifier femaleTexture;
    private final Identifier youngTexture;

    public HerdsQuadrupedRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer,
            ModelLayerLocation young, HerdsQuadrupedModel.Pose pose,
            float shadow, String species, String maleSuffix, String femaleSuffix, String youngSuffix) {
        super(context,
                new HerdsQuadrupedModel(context.bakeLayer(layer), pose),
                new HerdsQuadrupedModel(context.bakeLayer(young), pose),
                shadow);
        // Texture paths follow textures/entity/<species>/<species>_<suffix>.png; species elk with
        // male suffix bull gives textures/entity/elk/elk_bull.png.
        this.maleTexture = PrimitiveCraft.id("textures/entity/" + species + "/" + species + "_" + maleSuffix + ".png");
        this.femaleTexture = PrimitiveCraft.id("textures/entity/" + species + "/" + species + "_" + femaleSuffix + ".png");
        this.youngTexture = PrimitiveCraft.id("textures/entity/" + species + "/" + species + "_" + youngSuffix + ".png");
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // Age is checked first, so a baby uses youngTexture whatever its sex.
        return state.isBaby ? youngTexture : (state.male ? maleTexture : femaleTexture);
    }

    @Override
    public void extractRenderState(T entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // readGait fills the phase, amount and run fields that the model's bob and leg motion
        // read. The model feeds sneeze into sin(PI * (1 - sneeze)), so 0.5 gives the full head
        // snap and 1 gives none.
        state.readGait(entity, partialTicks);
        state.male = entity.isMale();
        state.graze = entity.getGrazeAnim(partialTicks);
        state.sneeze = entity.getSneezeAnim(partialTicks);
    }

}
