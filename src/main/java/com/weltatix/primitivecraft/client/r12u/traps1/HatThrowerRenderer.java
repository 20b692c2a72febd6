/*
 * Draws HatThrower entities through the shared rooted-plant renderer, using a HatThrowerModel
 * baked from LAYER and one texture for every state.
 */
package com.weltatix.primitivecraft.client.r12u.traps1;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderState;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderer;
import com.weltatix.primitivecraft.entity.r12u.traps1.HatThrower;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

public class HatThrowerRenderer extends RootedPlantRenderer<HatThrower, HatThrowerRenderer.State, HatThrowerModel> {
	/**
	 * Must be registered with HatThrowerModel.createBodyLayer so that bakeLayer in the constructor
	 * finds it.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("hat_thrower"), "main");
	private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/r12u_traps1/hat_thrower.png");

	/**
	 * Adds nothing to RootedPlantRenderState; it is the state type that both this renderer and
	 * HatThrowerModel are parameterised on.
	 */
	public static class State extends RootedPlantRenderState {
	}

	public HatThrowerRenderer(final EntityRendererProvider.Context context) {
		super(context, new HatThrowerModel(context.bakeLayer(LAYER)), 0.4F);
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public Identifier getTextureLocation(final State state) {
		return TEXTURE;
	}

}
