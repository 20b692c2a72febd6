/*
 * Draws BirdcatcherTree entities through the shared rooted-plant renderer, using a
 * BirdcatcherTreeModel baked from LAYER and one texture for every state. The culling box is
 * widened so the crown's overhang stays drawn.
 */
package com.weltatix.primitivecraft.client.r12u.traps1;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderState;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderer;
import com.weltatix.primitivecraft.entity.r12u.traps1.BirdcatcherTree;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

public class BirdcatcherTreeRenderer extends RootedPlantRenderer<BirdcatcherTree, BirdcatcherTreeRenderer.State, BirdcatcherTreeModel> {
	/**
	 * Must be registered with BirdcatcherTreeModel.createBodyLayer so that bakeLayer in the
	 * constructor finds it.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("birdcatcher_tree"), "main");
	private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/r12u_traps1/birdcatcher_tree.png");

	public static class State extends RootedPlantRenderState {
	}

	public BirdcatcherTreeRenderer(final EntityRendererProvider.Context context) {
		super(context, new BirdcatcherTreeModel(context.bakeLayer(LAYER)), 1.1F);
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	protected AABB getBoundingBoxForCulling(final BirdcatcherTree tree) {
		// Adds 2 blocks on each horizontal side and 0.3 vertically, because the crown's side boxes
		// reach 28 units (1.75 blocks) out from the trunk.
		return tree.getBoundingBox().inflate(2.0, 0.3, 2.0);
	}

	@Override
	public Identifier getTextureLocation(final State state) {
		return TEXTURE;
	}

}
