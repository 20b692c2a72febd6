/*
 * Wraps the yeti's boulder mesh in a model that adds no animation of its own, so the boulder
 * renders in the pose its mesh defines.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/**
 * Static model for the yeti's boulder, built from {@link YetiBoulderMesh}.
 */
public class YetiBoulderModel extends EntityModel<EntityRenderState> {

    public YetiBoulderModel(ModelPart root) {
        super(root);
    }

    /**
     * Uses the same 256 by 256 texture size as the yeti mesh.
     */
    public static LayerDefinition createLayer() {
        return LayerDefinition.create(YetiBoulderMesh.create(), 256, 256);
    }
}
