/*
 * Renders the red squirrel with an adult model and a baby model baked from separate layers and one
 * shared texture. Each frame it copies the entity's climbing flag into the render state for the
 * model to read.
 */
package com.weltatix.primitivecraft.client.r10.forestlife;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r10.forestlife.RedSquirrel;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class RedSquirrelRenderer
        extends AgeableMobRenderer<RedSquirrel, RedSquirrelRenderer.State, RedSquirrelModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("red_squirrel"), "main");
    public static final ModelLayerLocation BABY_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("red_squirrel_baby"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/red_squirrel/red_squirrel.png");

    /**
     * Adds the climbing flag that switches the model to its trunk pose.
     */
    public static class State extends LivingEntityRenderState {
        public boolean climbing;
    }

    public RedSquirrelRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius, 0.25.
        super(context, new RedSquirrelModel(context.bakeLayer(LAYER)),
                new RedSquirrelModel(context.bakeLayer(BABY_LAYER)), 0.25f);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(RedSquirrel entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Read every frame so the pose follows climbing as soon as it changes.
        state.climbing = entity.isClimbing();
    }
}
