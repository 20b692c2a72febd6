/*
 * Draws Stupendemys with an adult and a young StupendemysModel, choosing a plain or scarred
 * texture per entity. extractRenderState copies gait, swim and attack values plus two flags into a
 * State each frame. getTextureLocation then reads scarred from that State, so it depends on
 * extraction having filled it.
 */
package com.weltatix.primitivecraft.client.refuge;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.StupendemysModel;
import com.weltatix.primitivecraft.entity.refuge.Stupendemys;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class StupendemysRenderer extends AgeableMobRenderer<Stupendemys, StupendemysRenderer.State, StupendemysModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("stupendemys"), "main");
    /**
     * Registered in RefugesClient with createYoungLayer; AgeableMobRenderer uses the young model
     * for baby entities.
     */
    public static final ModelLayerLocation YOUNG_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("stupendemys_young"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/stupendemys/stupendemys.png");
    private static final Identifier SCARRED =
            PrimitiveCraft.id("textures/entity/stupendemys/stupendemys_scarred.png");

    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float swim;
        public float swimPhase;
        public float warn;
        public float bite;
        public boolean male;
        public boolean scarred;
    }

    public StupendemysRenderer(EntityRendererProvider.Context ctx) {
        // The adult model comes first and the young second; 1.0F is the shadow radius.
        super(ctx, new StupendemysModel(ctx.bakeLayer(LAYER)),
                new StupendemysModel(ctx.bakeLayer(YOUNG_LAYER)), 1.0F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State s) {
        // scarred is read straight from the entity, so babies can also get the scarred texture.
        return s.scarred ? SCARRED : TEXTURE;
    }

    @Override
    public void extractRenderState(Stupendemys entity, State s, float partialTicks) {
        super.extractRenderState(entity, s, partialTicks);
        s.phase = entity.gait().phase(partialTicks);
        s.amount = entity.gait().amount(partialTicks);
        s.run = entity.gait().run(partialTicks);
        // Taken without partialTicks, unlike the other animation values.
        s.swim = entity.getSwimAnim();
        s.swimPhase = entity.getSwimPhase(partialTicks);
        s.warn = entity.getWarnAnim(partialTicks);
        s.bite = entity.getBiteAnim(partialTicks);
        // A male baby still gets false, so male marks only adult males.
        s.male = entity.isMale() && !entity.isBaby();
        s.scarred = entity.isScarred();
    }
}
